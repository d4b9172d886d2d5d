/*
 * Holds a named set as a mutable bean whose name and short type code are filled in through setters
 * after construction.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A named set of an MDX query.
 */
public class EssNamedSet implements Serializable
{
    private String m_name;
    private short m_type;

    public EssNamedSet()
    {
    }

    /**
     * A null type becomes 0 instead of failing on unboxing; the setType(short) overload below
     * stores its value directly.
     */
    public void setType(Short type)
    {
        m_type = (type == null) ? 0 : type.shortValue();
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public short getType()
    {
        return m_type;
    }

    public void setType(short type)
    {
        m_type = type;
    }
}
