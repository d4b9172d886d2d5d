package com.brinera.dsf.server.framework;

import com.brinera.dsf.api.DsfException;
import com.brinera.dsf.api.DsfSession;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * DS session manager.
 *
 */
public class DsfSessionManager
{
    /* Member variables */
    private int m_maxSessions;
    private DsfSession[] m_sessions;
    private Object m_lock = new Object(); 

    /*
     * server instance id.
     * Every run of the server gets a different id, derived from the time the server started up.
     */
    private int m_serverInstanceId;

    /*
     * A session id holds the session index in its low 20 bits and, above them, a random key drawn
     * for that session when it is stored in its slot.
     */
    private int[] m_sessKeys;
    private SecureRandom m_random = new SecureRandom();

    /**
     * Constructor initializes this session manager with sessions array to hold number of session objects
     * specified by the argument.
     * 
     * @param   i_maxSessions  Maximum number of sessions that this manager can hold per server instance.
     * @exception   DsfException   Thrown in case of error.
     */
    public DsfSessionManager(int i_maxSessions) throws DsfException
    {
        m_maxSessions = i_maxSessions;
        m_sessions = new DsfSession[m_maxSessions];
        m_sessKeys = new int[m_maxSessions];
        initServerInstanceId();
    }

    /**
     * Create a session and return its id.
     *
     * @param   i_userName  User making the session.
     * @param   i_object    Context object to be attached to this session.
     * @return  newly created session id.
     * @exception   DsfException   Thrown in case of error.
     */
    public int createSession(String i_userName, Object i_object) throws DsfException
    {
        return(getSessIdFromSessIndex(getSessIndexForSession(new DsfSession(i_userName, i_object))));
    }

    /**
     * Retrieves the context object of a session.
     *
     * @param   i_iSessionId    Id of requested session.
     * @return  The context object of the session.
     * @exception   DsfException   Thrown in case of error.
     */
    public Object getSession(int i_iSessionId) throws DsfException
    {
        synchronized (m_lock)
        {
            int sessIndex = assertSessIdIsValidAndGetSessIndex(i_iSessionId);
            return(m_sessions[sessIndex].getObject());
        }
    }

    /**
     * Delete a session.
     *
     * @param   i_iSessionId Id of session to be deleted.
     * @exception   DsfException   Thrown in case of error.
     */
    public void deleteSession(int i_iSessionId) throws DsfException
    {
        synchronized (m_lock)
        {
            int sessIndex = assertSessIdIsValidAndGetSessIndex(i_iSessionId);
            m_sessions[sessIndex] = null;
        }
    }

    /**
     * Returns the current server instance's index in the sessions array for the given session id.
     * 
     * @param   i_iSessionId    Session id for which index needs to be returned.
     * @return  Session index in the array.
     */
    public int getSessIndexFromSessId(int i_iSessionId)
    {
        return(i_iSessionId & 0xfffff);
    }

    /**
     * Return copies of all sessions. Session objects are not cloned.
     *
     * @return Copies of all sessions
     * @exception   DsfException   Thrown in case of error.
     */
    public DsfSession[] getSessions() throws DsfException
    {
        Vector v = new Vector();

        synchronized (m_lock)
        {
            for (int iIndex = 0; iIndex < m_sessions.length ; ++iIndex)
            {
                if (m_sessions[iIndex] != null)
                    v.addElement(new DsfSession(m_sessions[iIndex].getUserName(), null));
            }
        }
        int iSize = v.size();
        DsfSession[] sessions = new DsfSession[iSize];
        for (int iIndexTmp = 0; iIndexTmp < iSize; ++iIndexTmp)
            sessions[iIndexTmp] = (DsfSession) v.elementAt(iIndexTmp);

        return sessions;
    }

    /**
    * Gets the session information.
    *
    * @return
    *      Session information.
    */
    public String getSessionsInfo() throws DsfException
    {
        int iMaxSessions = m_sessions.length;
        int iCountOfSessionsInUse = 0;

        synchronized(m_lock)
        {
            for (int iIndex = 0; iIndex < iMaxSessions ; ++iIndex)
            {
                if (m_sessions[iIndex] != null)
                    ++iCountOfSessionsInUse;
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append("Count of maximum allowed sessions: ");
        sb.append(iMaxSessions);
        sb.append(", ");
        sb.append("Count of sessions in use: ");
        sb.append(iCountOfSessionsInUse);
        sb.append(".");

        return sb.toString();
    }
    
    /**
     * Init server instance id.
     *
     */
    private void initServerInstanceId()
    {
        /*
         * Init the server instance id.
         * Every run of the server gets a different id, derived from the time the server started up.
         */
        m_serverInstanceId = new Random(new Date().getTime()).nextInt() % 255;
        DsfLoggingService.sm_logInfo("\nServer instance id: " + m_serverInstanceId);
    }
    
    /**
     * Returns the index into the array of session objects or error if session id is invalid.
     * 
     * @param   i_iSessionId    Id of session for which index needs to be returned.
     * @return  Session index for the given session id.
     * @exception   DsfException   Thrown in case of error.
     */
    private int assertSessIdIsValidAndGetSessIndex(int i_iSessionId) throws DsfException
    {
        int sessIndex = getSessIndexFromSessId(i_iSessionId);
        int serverId = getServerInstanceIdFromSessId(i_iSessionId, sessIndex);
        if(sessIndex >= m_sessions.length || serverId != m_sessKeys[sessIndex])
        {
            throw new DsfException(
                    DsfResourceBundle.sm_getString("Invalid_session_id._" +
                    "One_possibility_is_that_the_client_is_signed_on_by_a_" +
                    "different_instance_of_enterprise_server,_than_what_is_serving_now."),
                    6);
        }
        if(sessIndex >= m_sessions.length || m_sessions[sessIndex] == null)
        {
            throw new DsfException(
                    DsfResourceBundle.sm_getString("Invalid_session_id._" +
                    "One_possibility_is_that_the_client_is_signed_on_by_a_" +
                    "different_instance_of_enterprise_server,_than_what_is_serving_now."),
                    6);
        }
        return sessIndex;
    }

    /**
     * Returns the key part (the bits above the session index) of the given session ID.
     * 
     * @param   i_iSessionId    Id of session for which the key needs to be returned.
     * @return  Key part of the given session id.
     */
    private int getServerInstanceIdFromSessId(int i_iSessionId)
    {
        int iSessionIndex = getSessIndexFromSessId(i_iSessionId);

        return(i_iSessionId - iSessionIndex)/1048576;
    }

    /**
     * Returns the key part (the bits above the session index) of the given session ID.
     *
     * @param   i_sessId       Id of session for which the key needs to be returned.
     * @param   i_sessIndex    Session index contained in the session id.
     * @return  Key part of the given session id.
     */
    private int getServerInstanceIdFromSessId(int i_sessId, int i_sessIndex)
    {
        return(i_sessId - i_sessIndex)/1048576;
    }
    
    /**
     * Return the session id from the session index and the key of its slot.
     * 
     * @param   i_iSessIndex    Session index for which session id needs to be computed and returned.
     * @return  Session id.
     */
    private int getSessIdFromSessIndex(int i_iSessIndex)
    {
        return(m_sessKeys[i_iSessIndex] * 1048576 + i_iSessIndex);
    }

    /**
     * Store the given session in the enterprise server instance's session array empty slot.
     * Returns index into session array, if a free slot is found; otherwise, throws error.
     * 
     * @param   i_session   Session that needs to be persisted to a session array slot.
     * @return  Index into session array, if a free slot is found.
     * @exception   DsfException   Thrown in case of error.
     */
    private int getSessIndexForSession(DsfSession i_session) throws DsfException
    {
        synchronized(m_lock)
        {
            for(int iIndex = 0; iIndex < m_sessions.length; ++iIndex)
            {
                if (m_sessions[iIndex] == null)
                {
                    m_sessions[iIndex] = i_session;
                    m_sessKeys[iIndex] = m_random.nextInt(4096) - 2048;
                    return(iIndex);
                }
            }
        }
        throw new DsfException(DsfResourceBundle.sm_getString("Reached_limit_of_allowable_connections."));
    }
 
}
