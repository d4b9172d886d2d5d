package com.ralnetia.services.olap.main;

/**
 * A user record with the password and the external sign-on it uses: the protocol and the connection
 * parameters of the provider.
 */
public class EssUSERINFOEX extends EssUSERINFO
{
    private String m_password;
    private String m_protocol;
    private String m_connparam;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    EssUSERINFOEX()
    {
    }

    public String getPassword()
    {
        return m_password;
    }

    public String getProtocol()
    {
        return m_protocol;
    }

    public String getConnparam()
    {
        return m_connparam;
    }
}
