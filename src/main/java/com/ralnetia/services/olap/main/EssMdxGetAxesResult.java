package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Axes of an MDX result: the id of each axis and the id of the slicer axis.
 */
public class EssMdxGetAxesResult implements Serializable
{
    private long[] m_axesIds;
    private long m_axisEssId;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMdxGetAxesResult()
    {
    }

    public EssMdxGetAxesResult(long[] axesIds, long axisEssId)
    {
        m_axesIds = axesIds;
        m_axisEssId = axisEssId;
    }

    public long[] getAxesIds()
    {
        return m_axesIds;
    }

    public long getAxisEssId()
    {
        return m_axisEssId;
    }
}
