package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The sessions signed on to the server, by the id their clients pass with each call. A request
 * borrows its session for the time of the call and returns it afterwards. A session that no
 * request uses and that has been idle for longer than the session timeout is destroyed the next
 * time the manager is asked for sessions.
 */
public class HASSessionManager
{
    /** Idle time in seconds after which a session ends (system.session.timeout); 0 keeps sessions. */
    public static int s_sessionTimeout = 0;

    private static final Hashtable s_sessions = new Hashtable();
    private static int s_lastSessionId = 0;

    /**
     * Takes a new session in and gives it its ids.
     *
     * @return the id its client passes with every call
     */
    public static synchronized String registerSession(ManageableSession session)
    {
        expireIdleSessions();
        String sid = UUID.randomUUID().toString();
        session.setSessionID(++s_lastSessionId, sid);
        s_sessions.put(sid, session);
        return sid;
    }

    /**
     * Hands the session of an id to a request, which must give it back with returnSession.
     *
     * @exception EssException no session has this id (never signed on, signed off, or timed out)
     */
    public static synchronized ManageableSession borrowSession(String sid) throws EssException
    {
        expireIdleSessions();
        ManageableSession session = (sid == null) ? null : (ManageableSession) s_sessions.get(sid);
        if (session == null)
            throw new EssException(DsfResourceBundle.sm_getString(
                "Invalid_session_id._One_possibility_is_that_the_client_is_signed_on_by_a_different_instance_of_enterprise_server,_than_what_is_serving_now."));
        session.addUse(1);
        return session;
    }

    /**
     * Takes back a borrowed session; null (nothing was borrowed) is let go.
     */
    public static synchronized void returnSession(ManageableSession session)
    {
        if (session != null && session.getUseCount() > 0)
            session.addUse(-1);
    }

    /**
     * Ends a session: it leaves the manager and gives up what it holds.
     *
     * @param force  end it even while a request uses it (as sign-off does from within its own call)
     * @exception EssException the session is in use and force is not set
     */
    public static void destroySession(ManageableSession session, boolean force) throws EssException
    {
        synchronized (HASSessionManager.class) {
            if (!force && session.getUseCount() > 0)
                throw new EssException(DsfResourceBundle.sm_getString("Session_is_in_use."));
            if (s_sessions.remove(session.getStringSessionID()) == null)
                return;
        }
        session.close();
    }

    public static synchronized ManageableSession[] getAllSessions()
    {
        expireIdleSessions();
        return (ManageableSession[]) s_sessions.values().toArray(new ManageableSession[s_sessions.size()]);
    }

    private static void expireIdleSessions()
    {
        if (s_sessionTimeout <= 0)
            return;
        long oldest = System.currentTimeMillis() - s_sessionTimeout * 1000L;
        ArrayList expired = new ArrayList();
        for (Object s : s_sessions.values()) {
            ManageableSession session = (ManageableSession) s;
            if (session.getUseCount() == 0 && session.getLastAccessTime() < oldest)
                expired.add(session);
        }
        for (int i = 0; i < expired.size(); i++) {
            ManageableSession session = (ManageableSession) expired.get(i);
            s_sessions.remove(session.getStringSessionID());
            DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Session_timed_out") + ": "
                                         + session.getSessionID());
            session.close();
        }
    }
}
