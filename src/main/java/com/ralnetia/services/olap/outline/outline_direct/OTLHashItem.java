package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * An entry of the outline's name map: a member, the alias table the name belongs to (-1 for the
 * member name itself) and the name as it was spelled.
 */
class OTLHashItem implements Serializable
{
    private EssOtlMbrItem m_item;
    private short m_sAliasTableIndex;
    private String m_szString;

    OTLHashItem(EssOtlMbrItem item, int iAliasTableIndex, String szString)
    {
        m_item = item;
        m_sAliasTableIndex = (short) iAliasTableIndex;
        m_szString = szString;
    }

    EssOtlMbrItem getMbrItem()
    {
        return m_item;
    }

    short getAliasTableIndex()
    {
        return m_sAliasTableIndex;
    }

    String getString()
    {
        return m_szString;
    }
}
