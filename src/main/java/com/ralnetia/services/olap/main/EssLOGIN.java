package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Result of a login to the OLAP server: the context handle that later calls pass.
 */
public class EssLOGIN implements Serializable
{
    private long m_hCtx;

    public EssLOGIN(long hCtx)
    {
        m_hCtx = hCtx;
    }

    public long getHCtx()
    {
        return m_hCtx;
    }
}
