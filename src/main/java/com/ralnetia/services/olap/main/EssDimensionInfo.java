package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A dimension of a database: its number, type and tag, declared and actual size.
 */
public class EssDimensionInfo implements Serializable
{
    private String m_dimName;
    private long m_dimNumber;
    private short m_dimType;
    private short m_dimTag;
    private long m_declaredDimSize;
    private long m_actualDimSize;
    private String m_description;
    private short m_dimDataType;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssDimensionInfo()
    {
    }

    public String getDimName()
    {
        return m_dimName;
    }

    public long getDimNumber()
    {
        return m_dimNumber;
    }

    public short getDimType()
    {
        return m_dimType;
    }

    public short getDimTag()
    {
        return m_dimTag;
    }

    public long getDeclaredDimSize()
    {
        return m_declaredDimSize;
    }

    public long getActualDimSize()
    {
        return m_actualDimSize;
    }

    public String getDescription()
    {
        return m_description;
    }

    public short getDimDataType()
    {
        return m_dimDataType;
    }
}
