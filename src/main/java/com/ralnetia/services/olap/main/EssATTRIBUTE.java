package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A client setting of the server by name, and its value.
 */
public class EssATTRIBUTE implements Serializable
{
    private String m_attribute;
    private short m_value;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssATTRIBUTE()
    {
    }

    public EssATTRIBUTE(String attribute, short value)
    {
        m_attribute = attribute;
        m_value = value;
    }

    public String getAttribute()
    {
        return m_attribute;
    }

    public short getValue()
    {
        return m_value;
    }
}
