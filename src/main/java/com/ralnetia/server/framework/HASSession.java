package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.services.olap.main.Connection;

/**
 * A client signed on to the server (the server side of a Java API session). It keeps the user's
 * credentials and the server, application and cube the client works on, and holds one context of
 * each kind through which the plugin reaches the OLAP server: the main login, an open outline, a
 * member selection, a cube view and a MaxL session.
 *
 * When the client signs on to a service that is a cluster, the session works on one component of
 * the cluster at a time (the "actual" server, application and cube); an error that the settings
 * name for fail-over moves it to the next component.
 */
public class HASSession extends ManageableSession
{
    /** State of a cluster component that an administrator has taken out of use. */
    private static final int COMPONENT_DISABLED = 2;

    private EssOrbPluginDirect m_orbPlugin;
    private String m_userName;
    private String m_password;
    private String m_olapPassword;
    private boolean m_passwordToken = false;
    private String m_domainName;
    private String m_olapServerName;
    private String m_appName;
    private String m_cubeName;
    private boolean m_myAnalyticsMode = false;

    private SVCluster m_cluster;
    private int m_curComponent = 0;

    private final EssMainConnectionContext m_mainContext;
    private final EssOtlConnectionContext m_otlContext;
    private final EssMemSelContext m_memSelContext;
    private final EssCubeViewConnectionContext m_cubeViewContext;
    private final EssMaxlContext m_maxlContext;

    /**
     * Signs a user on. A user of the domain store (no OLAP password) is checked by the store;
     * an OLAP user is checked by the OLAP server at the first login of the session.
     *
     * @param olapPassword  the password for the OLAP server, or null for a domain store user
     * @param service       the service signed on to; a cluster name puts the session in cluster mode
     * @exception EssException the domain store refuses the user
     */
    public HASSession(String userName, String password, String olapPassword, String service,
                      EssOrbPluginDirect orbPlugin) throws EssException
    {
        m_orbPlugin = orbPlugin;
        m_userName = userName;
        m_password = password;
        m_olapPassword = olapPassword;
        if (olapPassword == null) {
            String[] signOn = EssOrbPluginDirect.s_engCxt.domStore.verifyPassword(userName, password, null);
            m_domainName = signOn[0];
            // An outside authenticator answers with a token that stands for the password from now on.
            if (signOn.length > 2 && signOn[2] != null) {
                m_password = signOn[2];
                m_passwordToken = true;
            }
        }
        if (service != null && service.length() > 0)
            m_cluster = SVClusterManager.getCluster(service);

        m_mainContext = new EssMainConnectionContext(this);
        m_otlContext = new EssOtlConnectionContext(this);
        m_memSelContext = new EssMemSelContext(this);
        m_cubeViewContext = new EssCubeViewConnectionContext(this);
        m_maxlContext = new EssMaxlContext(this);
    }

    public ESessionType getType()
    {
        return ESessionType.JAPI;
    }

    public EssSession getSessionInfo()
    {
        return new EssSession(getStringSessionID(), m_userName, m_domainName);
    }

    public EssOrbPluginDirect getOrbPlugin()
    {
        return m_orbPlugin;
    }

    public String getUserName()
    {
        return m_userName;
    }

    /**
     * @return the password the session's logins to the OLAP server use
     */
    String getOlapPassword()
    {
        return (m_olapPassword != null) ? m_olapPassword : m_password;
    }

    /**
     * The user's password was changed on the OLAP server; later logins use the new one.
     */
    public void setPassword(String password)
    {
        m_password = password;
        if (m_olapPassword != null)
            m_olapPassword = password;
    }

    /**
     * @return true when the session holds an authenticator's token instead of the password
     */
    public boolean isPasswordToken()
    {
        return m_passwordToken;
    }

    public void setOlapServerName(String olapServerName)
    {
        m_olapServerName = olapServerName;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public void setAppName(String appName)
    {
        m_appName = appName;
    }

    public String getCubeName()
    {
        return m_cubeName;
    }

    public void setCubeName(String cubeName)
    {
        m_cubeName = cubeName;
    }

    /**
     * @return the server the session's logins go to: in cluster mode the current component's
     */
    public String getActualOlapServerName() throws EssException
    {
        return isClusterMode() ? getCurrentClusterComponent().getComponent()[0] : m_olapServerName;
    }

    public String getActualAppName() throws EssException
    {
        return isClusterMode() ? getCurrentClusterComponent().getComponent()[1] : m_appName;
    }

    public String getActualCubeName() throws EssException
    {
        return isClusterMode() ? getCurrentClusterComponent().getComponent()[2] : m_cubeName;
    }

    /**
     * In this mode the session's logins go to the local (personal) server.
     */
    public void setMyAnalyticsMode(boolean myAnalyticsMode)
    {
        m_myAnalyticsMode = myAnalyticsMode;
    }

    public boolean getMyAnalyticsMode()
    {
        return m_myAnalyticsMode;
    }

    public boolean isClusterMode()
    {
        return m_cluster != null;
    }

    public SVCluster getCluster()
    {
        return m_cluster;
    }

    public SVClusterComp getCurrentClusterComponent() throws EssException
    {
        return m_cluster.getComponent(m_curComponent);
    }

    // The contexts. With reconnect set, a context whose login the OLAP server has dropped is
    // opened again before it is handed out.

    public EssMainConnectionContext getMainContext(boolean reconnect) throws EssException
    {
        if (reconnect && m_mainContext.isOpen() && m_mainContext.getMainConnection() == null)
            reopen(m_mainContext);
        return m_mainContext;
    }

    public EssOtlConnectionContext getOtlContext(boolean reconnect) throws EssException
    {
        if (reconnect && m_otlContext.isOpen() && lost(m_otlContext.getConnection())) {
            m_otlContext.close(false);
            m_otlContext.open();
        }
        return m_otlContext;
    }

    public EssMemSelContext getMemSelContext(boolean reconnect) throws EssException
    {
        if (reconnect && m_memSelContext.isOpen() && lost(m_memSelContext.getConnection())) {
            m_memSelContext.close(false);
            m_memSelContext.open();
        }
        return m_memSelContext;
    }

    public EssCubeViewConnectionContext getCubeViewContext(boolean reconnect) throws EssException
    {
        if (reconnect && m_cubeViewContext.isOpen() && lost(m_cubeViewContext.getConnection()))
            reopenCubeView();
        return m_cubeViewContext;
    }

    public EssMaxlContext getMaxlContext(boolean reconnect) throws EssException
    {
        if (reconnect && m_maxlContext.isOpen() && m_maxlContext.getMainConnection() == null)
            reopen(m_maxlContext);
        return m_maxlContext;
    }

    private static boolean lost(Object conn)
    {
        return (conn instanceof Connection) && !((Connection) conn).isConnected();
    }

    private static void reopen(EssMainConnectionContext context) throws EssException
    {
        context.close(false);
        context.open();
    }

    /**
     * Decides what a failed call does next (EssOrbPluginDirect._invokeProtected retries it unless
     * this throws). An error the settings name for a retry on the same component waits a little;
     * one named for a reconnect also logs the session's contexts in again; in cluster mode one
     * named for the next component moves the session to the next component in use and logs its
     * contexts in there.
     *
     * @return true when the session moved to another component
     * @exception EssException the error, when none of the settings names it
     */
    public boolean handleExceptionForFailOver(EssException e, int retryTime) throws EssException
    {
        int code = e.getCode();
        if (EssOrbPluginDirect.isRetryOnSameSvcCompError(code)) {
            pause();
            return false;
        }
        if (EssOrbPluginDirect.isReconnectRetryOnSameSvcCompError(code)) {
            pause();
            reconnectAll();
            return false;
        }
        if (isClusterMode() && EssOrbPluginDirect.isRetryOnNextSvcCompError(code) && moveToNextComponent()) {
            reconnectAll();
            return true;
        }
        throw e;
    }

    private static void pause()
    {
        try {
            Thread.sleep(EssOrbPluginDirect.s_retrySleepInterval);
        }
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean moveToNextComponent() throws EssException
    {
        int count = m_cluster.getCountComponents();
        for (int i = 1; i < count; i++) {
            int next = (m_curComponent + i) % count;
            if (m_cluster.getComponent(next).getState() != COMPONENT_DISABLED) {
                m_curComponent = next;
                return true;
            }
        }
        return false;
    }

    /**
     * Logs every open context in again, on the session's actual server.
     */
    private void reconnectAll() throws EssException
    {
        if (m_mainContext.isOpen())
            reopen(m_mainContext);
        if (m_maxlContext.isOpen())
            reopen(m_maxlContext);
        if (m_otlContext.isOpen()) {
            m_otlContext.close(false);
            m_otlContext.open();
        }
        if (m_memSelContext.isOpen()) {
            m_memSelContext.close(false);
            m_memSelContext.open();
        }
        if (m_cubeViewContext.isOpen())
            reopenCubeView();
    }

    /**
     * The view opens again with the properties it had.
     */
    private void reopenCubeView() throws EssException
    {
        EssCubeViewProperties props = m_cubeViewContext.getCubeViewProperties();
        m_cubeViewContext.close(false);
        m_cubeViewContext.setCubeViewProperties(props);
        m_cubeViewContext.open();
    }

    /**
     * The session ends: its cube view, outlines (unlocked) and logins are given up; errors of the
     * server are not reported.
     */
    protected void close()
    {
        try {
            m_cubeViewContext.close(false);
        }
        catch (EssException e) {
        }
        try {
            m_memSelContext.close(false);
        }
        catch (EssException e) {
        }
        try {
            m_otlContext.close(true);
        }
        catch (EssException e) {
        }
        try {
            m_maxlContext.close(false);
        }
        catch (EssException e) {
        }
        try {
            m_mainContext.close(false);
        }
        catch (EssException e) {
        }
    }
}
