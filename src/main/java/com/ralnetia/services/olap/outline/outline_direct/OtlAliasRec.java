package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * An alias of a member in one alias table together with its combination (the member combination
 * the alias stands for).
 */
public class OtlAliasRec implements Serializable
{
    private String m_szAlias;
    private String m_szCombination;

    public OtlAliasRec(String szAlias, String szCombination)
    {
        m_szAlias = szAlias;
        m_szCombination = szCombination;
    }

    public String getAlias()
    {
        return m_szAlias;
    }

    public String getCombination()
    {
        return m_szCombination;
    }

    public void setCombination(String szCombination)
    {
        m_szCombination = szCombination;
    }
}
