package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * An error of a dimension build: its type, the member and the record it came from.
 */
public class EssMBRERR implements Serializable
{
    private short m_errType;
    private String m_name;
    private String m_record;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMBRERR()
    {
    }

    public short getErrType()
    {
        return m_errType;
    }

    public String getName()
    {
        return m_name;
    }

    public String getRecord()
    {
        return m_record;
    }
}
