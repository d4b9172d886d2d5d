package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A security filter: whether it is active and the access it grants.
 */
public class EssFilter implements Serializable
{
    private boolean m_active;
    private int m_access;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssFilter()
    {
    }

    public boolean getActive()
    {
        return m_active;
    }

    public int getAccess()
    {
        return m_access;
    }
}
