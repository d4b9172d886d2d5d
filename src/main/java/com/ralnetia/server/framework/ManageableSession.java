package com.ralnetia.server.framework;

import com.ralnetia.api.session.EssSession;

/**
 * A session that HASSessionManager keeps: its ids (given when it is registered), when it was last
 * used, and how many requests are using it now.
 */
public abstract class ManageableSession
{
    /**
     * Kinds of sessions: JAPI is a client of the Java API signed on to the server.
     */
    public enum ESessionType
    {
        JAPI
    }

    private int m_sessionId;
    private String m_stringSessionId;
    private long m_lastAccessTime = System.currentTimeMillis();
    private int m_useCount = 0;

    public abstract ESessionType getType();

    /**
     * @return the session as the session list shows it to clients
     */
    public abstract EssSession getSessionInfo();

    /**
     * Gives up what the session holds (its logins, open outlines and cube views). Called once,
     * when the manager destroys the session.
     */
    protected abstract void close();

    public int getSessionID()
    {
        return m_sessionId;
    }

    /**
     * @return the id that clients pass with every call
     */
    public String getStringSessionID()
    {
        return m_stringSessionId;
    }

    void setSessionID(int sessionId, String stringSessionId)
    {
        m_sessionId = sessionId;
        m_stringSessionId = stringSessionId;
    }

    long getLastAccessTime()
    {
        return m_lastAccessTime;
    }

    int getUseCount()
    {
        return m_useCount;
    }

    /**
     * A request starts (+1) or ends (-1) using the session; either counts as a use.
     */
    void addUse(int delta)
    {
        m_useCount += delta;
        m_lastAccessTime = System.currentTimeMillis();
    }
}
