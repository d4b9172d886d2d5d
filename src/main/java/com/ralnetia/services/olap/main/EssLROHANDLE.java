package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Handle of a linked object: the cell it is attached to and the object id.
 */
public class EssLROHANDLE implements Serializable
{
    private EssCELLADDR m_cellAddr;
    private long m_hObject;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssLROHANDLE()
    {
    }

    public EssLROHANDLE(EssCELLADDR cellAddr, long hObject)
    {
        m_cellAddr = cellAddr;
        m_hObject = hObject;
    }

    public long getHObject()
    {
        return m_hObject;
    }
}
