package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * One of the eight dynamic time series members of an outline (H-T-D ... D-T-D): whether it is
 * enabled, the generation of the time dimension it aggregates to (-1 when disabled) and its
 * alias in each of the ten alias tables.
 */
class DTSMbrItem implements Serializable
{
    private boolean m_bEnabled;
    private int m_iGen = -1;
    private String[] m_szAliasNames = new String[10];

    boolean getEnabled()
    {
        return m_bEnabled;
    }

    void setEnabled(boolean bEnabled)
    {
        m_bEnabled = bEnabled;
    }

    void setGen(int iGen)
    {
        m_iGen = iGen;
    }

    /**
     * @return  The aliases by alias table index; the array itself is changed by callers.
     */
    String[] getAliasNames()
    {
        return m_szAliasNames;
    }
}
