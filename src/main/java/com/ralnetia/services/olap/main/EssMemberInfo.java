package com.ralnetia.services.olap.main;

import com.ralnetia.services.olap.outline.EssAttributeValue;

import java.io.Serializable;

/**
 * A member of the outline: its names and place (level, generation, dimension, parent, first child
 * and siblings), how it adds up into its parent, its comment and its attribute value.
 */
public class EssMemberInfo implements Serializable
{
    private String m_mbrName;
    private short m_level;
    private short m_generation;
    private short m_unaryCalc;
    private String m_crMbrName;
    private String m_description;
    private String m_dimName;
    private boolean m_attributed;
    private String m_parentMbrName;
    private String m_childMbrName;
    private String m_prevMbrName;
    private String m_nextMbrName;
    private long m_mbrNumber;
    private long m_dimNumber;
    private EssAttributeValue m_attribute;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMemberInfo()
    {
    }

    public String getMbrName()
    {
        return m_mbrName;
    }

    public short getLevel()
    {
        return m_level;
    }

    public short getGeneration()
    {
        return m_generation;
    }

    public short getUnaryCalc()
    {
        return m_unaryCalc;
    }

    public String getCrMbrName()
    {
        return m_crMbrName;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getDimName()
    {
        return m_dimName;
    }

    public boolean getAttributed()
    {
        return m_attributed;
    }

    public String getParentMbrName()
    {
        return m_parentMbrName;
    }

    public String getChildMbrName()
    {
        return m_childMbrName;
    }

    public String getPrevMbrName()
    {
        return m_prevMbrName;
    }

    public String getNextMbrName()
    {
        return m_nextMbrName;
    }

    public long getMbrNumber()
    {
        return m_mbrNumber;
    }

    public long getDimNumber()
    {
        return m_dimNumber;
    }

    public EssAttributeValue getAttribute()
    {
        return m_attribute;
    }
}
