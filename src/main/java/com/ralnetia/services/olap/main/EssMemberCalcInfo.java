package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * The formula of a member and the formula it had before.
 */
public class EssMemberCalcInfo implements Serializable
{
    private String m_calcStr;
    private String m_lastCalcStr;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMemberCalcInfo()
    {
    }

    public String getCalcStr()
    {
        return m_calcStr;
    }

    public String getLastCalcStr()
    {
        return m_lastCalcStr;
    }
}
