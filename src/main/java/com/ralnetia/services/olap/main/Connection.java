package com.ralnetia.services.olap.main;

import com.ralnetia.services.olap.main.main_direct.EssNetClient;
import com.ralnetia.services.olap.outline.outline_direct.EssOtlOutline;

import java.util.HashMap;
import java.util.Map;

/**
 * A login to an OLAP server in direct mode: the network client it talks through, the login id the
 * server gave, the agent host, and the application and database made active by SetActive together
 * with the port and charset of that application's server process.
 *
 * Every call that starts talking over the connection asks isConnected first. A connection counts
 * as connected while it is registered under its context handle (registerConnection); Logout,
 * DeleteLocalContext and a server that drops the login (adFreeSession) take it out again.
 *
 * The state tells what the open request expects next:
 * <pre>
 *   0  idle: a new request may start
 *   1  a request that takes its input piece by piece (report, update, calc script) has begun
 *   2  output is waiting to be read (GetString)
 *   3  a process runs on the server (GetProcessState polls it)
 *   6  a drill-through request found no linked object
 * </pre>
 */
public class Connection
{
    /** State argument of isConnected that accepts any state. */
    static final int ANY_STATE = 98;

    /** Live connections by context handle. */
    private static final Map<Long, Connection> s_connections = new HashMap<Long, Connection>();

    private static long s_lastHandle = 100;

    private long m_apiHandle;
    private long m_contextHandle;
    private long m_instanceHandle;

    private EssNetClient m_session;
    private int m_loginID;
    private String m_userName;
    private String m_password;
    private String m_cssToken;
    private String m_serverName;
    private int m_serverVersion;
    private String m_serverLocaleDescription;

    private String m_appName;
    private String m_dbName;
    private int m_access;
    private int m_appType;
    private String m_appLocale;
    private int m_serverPort;
    private String m_nativeCharset = Constants.getEncoding();
    private final boolean m_bNative = Constants.getIfNative();

    private boolean m_local;
    private short m_state;
    private boolean m_flag;

    /** Outlines opened on this connection, by outline handle. */
    private final Map<Long, EssOtlOutline> m_outlines = new HashMap<Long, EssOtlOutline>();

    /** Release, version and revision of the server, as the login reply gives them. */
    public short[] version;

    /**
     * @param apiHandle       Handle of the API instance.
     * @param contextHandle   Handle under which the connection is registered; registerConnection
     *                        gives a new one when another connection holds it.
     * @param instanceHandle  Handle that Init returned.
     */
    public Connection(long apiHandle, long contextHandle, long instanceHandle)
    {
        m_apiHandle = apiHandle;
        m_contextHandle = contextHandle;
        m_instanceHandle = instanceHandle;
    }

    /**
     * Registers a connection under its context handle. A connection keeps its handle while no
     * other registered connection holds it, so a connection that takes the place of another
     * (a grid connection built from a login) keeps the handle of the one it replaces.
     */
    public static void registerConnection(Connection conn)
    {
        synchronized (s_connections)
        {
            Connection other = s_connections.get(Long.valueOf(conn.m_contextHandle));
            if (conn.m_contextHandle == 0 || (other != null && other != conn))
            {
                do
                    s_lastHandle++;
                while (s_connections.containsKey(Long.valueOf(s_lastHandle)));
                conn.m_contextHandle = s_lastHandle;
            }
            s_connections.put(Long.valueOf(conn.m_contextHandle), conn);
        }
    }

    /**
     * Takes a connection out of the registry; its handle stays as it is.
     */
    public static void unregisterConnection(Connection conn)
    {
        if (conn == null)
            return;
        synchronized (s_connections)
        {
            Long key = Long.valueOf(conn.m_contextHandle);
            if (s_connections.get(key) == conn)
                s_connections.remove(key);
        }
    }

    /**
     * @return  The connection registered under a context handle; null when none is.
     */
    public static Connection getConnection(long contextHandle)
    {
        synchronized (s_connections)
        {
            return s_connections.get(Long.valueOf(contextHandle));
        }
    }

    /**
     * @return  True while the connection is registered under its context handle.
     */
    public boolean isConnected()
    {
        synchronized (s_connections)
        {
            return m_contextHandle != 0 && s_connections.get(Long.valueOf(m_contextHandle)) == this;
        }
    }

    public boolean isConnected(int state, boolean bLocal, String procName) throws EssMAPIException
    {
        return isConnected(state, bLocal, procName, false);
    }

    /**
     * Tells whether a call may start on this connection.
     *
     * @param state     State the call expects (98: any state).
     * @param bLocal    The call also serves a local context.
     * @param procName  Name of the call, for the message.
     * @param bAgent    The call goes to the agent, or handles a local context itself; a local
     *                  context passes when bLocal or bAgent is set.
     * @return  False when the connection is not registered or is a local context the call does
     *          not serve.
     * @throws EssMAPIException  The connection is in another state than the call expects.
     */
    public boolean isConnected(int state, boolean bLocal, String procName, boolean bAgent)
        throws EssMAPIException
    {
        if (!isConnected())
            return false;
        if (m_local && !bLocal && !bAgent)
            return false;
        if (state != ANY_STATE && m_state != state)
            throw new EssMAPIException(new EssMessage(1030002, 4, procName, String.valueOf(m_state)));
        return true;
    }

    /**
     * Refuses a call to the agent on a connection that has none: a local context, or one
     * without a server name.
     */
    public void checkAgentValidity(String procName) throws EssMAPIException
    {
        if (m_local || m_serverName == null || m_serverName.length() == 0)
            throw new EssMAPIException(new EssMessage(1030001, 4, procName, null));
    }

    /**
     * Refuses a call to the application server when no database has been made active.
     */
    public void checkServerValidity(String procName) throws EssMAPIException
    {
        checkAgentValidity(procName);
        if (m_serverPort <= 0 || m_appName == null || m_appName.length() == 0)
            throw new EssMAPIException(new EssMessage(EssMessage.AD_MSGLD_NOACTIVEDB, 4, procName, null));
    }

    /**
     * The server no longer knows the login (message 1051021 or 1051007): the connection gives it
     * up and leaves the registry, so later calls find it not connected.
     */
    public void adFreeSession(int errorNum)
    {
        unregisterConnection(this);
        m_loginID = 0;
        m_state = 0;
    }

    public EssNetClient getSession()
    {
        return m_session;
    }

    public void setSession(EssNetClient session)
    {
        m_session = session;
    }

    public int getLoginID()
    {
        return m_loginID;
    }

    public void setLoginID(int loginID)
    {
        m_loginID = loginID;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public void setUserName(String userName)
    {
        m_userName = userName;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String password)
    {
        m_password = password;
    }

    /**
     * Keeps the token of an external sign-on that the login was made with.
     */
    public void setCSSToken(String token)
    {
        m_cssToken = token;
    }

    /**
     * @return  Host name of the agent.
     */
    public String getServerName()
    {
        return m_serverName;
    }

    public void setServerName(String serverName)
    {
        m_serverName = serverName;
    }

    /**
     * @return  Server version in the encoding the login chose (see EssMAPIDir.internalLogin).
     */
    public int getServerVersion()
    {
        return m_serverVersion;
    }

    public void setServerVersion(int serverVersion)
    {
        m_serverVersion = serverVersion;
    }

    public String getServerLocaleDescription()
    {
        return m_serverLocaleDescription;
    }

    public void setServerLocaleDescription(String desc)
    {
        m_serverLocaleDescription = desc;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public void setAppName(String appName)
    {
        m_appName = appName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public void setDbName(String dbName)
    {
        m_dbName = dbName;
    }

    /**
     * Keeps the access the user has to the active database.
     */
    public void setAccess(int access)
    {
        m_access = access;
    }

    /**
     * @return  Type of the active application (2: its strings go in the application's charset).
     */
    public int getAppType()
    {
        return m_appType;
    }

    public void setAppType(Short appType)
    {
        m_appType = (appType == null) ? 0 : appType.intValue();
    }

    public void setAppLocale(String appLocale)
    {
        m_appLocale = appLocale;
    }

    /**
     * @return  Port of the active application's server process; 0 before SetActive.
     */
    public int getServerPort()
    {
        return m_serverPort;
    }

    public void setServerPort(int serverPort)
    {
        m_serverPort = serverPort;
    }

    /**
     * @return  Charset of the active application; the client's encoding before SetActive.
     */
    public String getNativeCharset()
    {
        return m_nativeCharset;
    }

    public void setNativeCharset(String charset)
    {
        m_nativeCharset = charset;
    }

    /**
     * @return  Whether strings for the active application go in its charset (application type
     *          2, as the update and calc paths of EssAPIRept test it).
     */
    public boolean getIfAppNative()
    {
        return m_appType == 2;
    }

    /**
     * @return  Whether the client ran with a native encoding when the connection was made.
     */
    public boolean getIfNative()
    {
        return m_bNative;
    }

    /**
     * @return  True for a local context (CreateLocalContext): it has no server, and object calls
     *          work on local files.
     */
    public boolean getLocal()
    {
        return m_local;
    }

    public void setLocal(boolean local)
    {
        m_local = local;
    }

    public int getState()
    {
        return m_state;
    }

    public void setState(short state)
    {
        m_state = state;
    }

    /**
     * @return  The flag that BeginReport keeps for EndReport: whether the output is read later.
     */
    public boolean getFlag()
    {
        return m_flag;
    }

    public void setFlag(boolean flag)
    {
        m_flag = flag;
    }

    public long getAPIHandle()
    {
        return m_apiHandle;
    }

    public long getContextHandle()
    {
        return m_contextHandle;
    }

    public void setContextHandle(int contextHandle)
    {
        m_contextHandle = contextHandle;
    }

    public long getInstanceHandle()
    {
        return m_instanceHandle;
    }

    /**
     * Keeps an outline opened on this connection.
     *
     * @return  The handle the outline calls of this connection take: the outline's hash code.
     */
    public long addOutline(EssOtlOutline otl)
    {
        long handle = otl.hashCode();
        synchronized (m_outlines)
        {
            m_outlines.put(Long.valueOf(handle), otl);
        }
        return handle;
    }

    /**
     * @param procName  Name of the call, for the message.
     * @return  The outline opened on this connection under the handle.
     * @throws EssMAPIException  1060001 when no outline of this connection has that handle.
     */
    public EssOtlOutline getOutline(long hOtl, String procName) throws EssMAPIException
    {
        EssOtlOutline otl;
        synchronized (m_outlines)
        {
            otl = m_outlines.get(Long.valueOf(hOtl));
        }
        if (otl == null)
            throw new EssMAPIException(new EssMessage(1060001, 4, procName, null));
        return otl;
    }

    /**
     * Forgets a closed outline; its handle is no longer valid.
     */
    public void removeOutline(long hOtl)
    {
        synchronized (m_outlines)
        {
            m_outlines.remove(Long.valueOf(hOtl));
        }
    }
}
