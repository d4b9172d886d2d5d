package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * An axis of an MDX result: the size of its tuples and the dimensions in them.
 */
public class EssMdxGetAxisInfoResult implements Serializable
{
    private int m_tupleSize;
    private long[] m_essDimIds;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMdxGetAxisInfoResult()
    {
    }

    public EssMdxGetAxisInfoResult(int tupleSize, long[] essDimIds)
    {
        m_tupleSize = tupleSize;
        m_essDimIds = essDimIds;
    }

    public int getTupleSize()
    {
        return m_tupleSize;
    }

    public long[] getEssDimIds()
    {
        return m_essDimIds;
    }
}
