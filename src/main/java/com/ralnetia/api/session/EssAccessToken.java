package com.ralnetia.api.session;

import java.io.Serializable;

/**
 * A token a client signs on with instead of a password, as an outside sign-on service issued it.
 */
public class EssAccessToken implements Serializable
{
    private String m_token;

    public EssAccessToken(String token)
    {
        m_token = token;
    }

    public String getToken()
    {
        return m_token;
    }
}
