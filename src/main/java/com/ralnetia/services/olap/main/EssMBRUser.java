package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * The user a dimension build runs as.
 */
public class EssMBRUser implements Serializable
{
    private String m_userName;
    private String m_password;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssMBRUser()
    {
    }

    public EssMBRUser(String userName, String password)
    {
        m_userName = userName;
        m_password = password;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getPassword()
    {
        return m_password;
    }
}
