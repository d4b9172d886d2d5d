package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssLOGIN;

/**
 * A session's login to the OLAP server through the main API: an instance of its own and one
 * login under it, made with the session's user and password on the session's actual server.
 * It remembers whether the session made an application and database active on it.
 */
public class EssMainConnectionContext
{
    private HASSession m_session;
    private long m_hInst = 0;
    private long m_hCtx = 0;
    private boolean m_active = false;

    EssMainConnectionContext(HASSession session)
    {
        m_session = session;
    }

    /**
     * Logs in, unless the context is already open. In MyAnalytics mode the login goes to the
     * local server.
     */
    public void open() throws EssException
    {
        if (isOpen())
            return;
        try {
            m_hInst = EssOlapMainService.Init(new EssINIT());
            String server = m_session.getActualOlapServerName();
            EssLOGIN login = m_session.getMyAnalyticsMode()
                ? EssOlapMainService.LoginToMyAnalytics(m_hInst, server, m_session.getUserName(), m_session.getOlapPassword())
                : EssOlapMainService.Login(m_hInst, server, m_session.getUserName(), m_session.getOlapPassword());
            m_hCtx = login.getHCtx();
        }
        catch (Exception e) {
            if (m_hInst != 0)
                EssOlapMainService.Term(m_hInst);
            m_hInst = 0;
            throw EssOrbPluginDirect.ex_olap(null, e);
        }
    }

    public boolean isOpen()
    {
        return m_hCtx != 0;
    }

    /**
     * Logs out. The context is closed even when the server refuses the logout.
     *
     * @param reportErrors  throw the server's refusal instead of passing it by
     */
    public void close(boolean reportErrors) throws EssException
    {
        if (!isOpen())
            return;
        try {
            EssOlapMainService.Logout(m_hCtx);
        }
        catch (Exception e) {
            if (reportErrors)
                throw EssOrbPluginDirect.ex_olap(null, e);
        }
        finally {
            // Term also lets go a login the server did not log out.
            EssOlapMainService.Term(m_hInst);
            m_hInst = 0;
            m_hCtx = 0;
            m_active = false;
        }
    }

    /**
     * @return the context handle of the login (0 when closed)
     */
    public long getConnection()
    {
        return m_hCtx;
    }

    /**
     * @return the login itself; null when closed or when the server has dropped it
     */
    public Connection getMainConnection()
    {
        return (m_hCtx == 0) ? null : Connection.getConnection(m_hCtx);
    }

    /**
     * @return true once an application and database have been made active on this login
     */
    public boolean getIfActive()
    {
        return m_active;
    }

    /**
     * Records that the login has an active application and database (the server keeps which).
     */
    public void setIfActive(String appName, String dbName)
    {
        m_active = true;
    }
}
