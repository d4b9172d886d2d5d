package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A row of a security filter: the member specification and the access it gives.
 */
public class EssFilterRow implements Serializable
{
    private String m_rowString;
    private short m_access;

    public EssFilterRow(String rowString, short access)
    {
        m_rowString = rowString;
        m_access = access;
    }

    public String getRowString()
    {
        return m_rowString;
    }

    public short getAccess()
    {
        return m_access;
    }
}
