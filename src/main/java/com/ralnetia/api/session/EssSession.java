package com.ralnetia.api.session;

import java.io.Serializable;

/**
 * A client session signed on to the server, as the session list shows it: its id, user and domain.
 */
public class EssSession implements Serializable
{
    private String m_sessionId;
    private String m_userName;
    private String m_domainName;

    public EssSession(String sessionId, String userName, String domainName)
    {
        m_sessionId = sessionId;
        m_userName = userName;
        m_domainName = domainName;
    }

    public String getSessionId()
    {
        return m_sessionId;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getDomainName()
    {
        return m_domainName;
    }
}
