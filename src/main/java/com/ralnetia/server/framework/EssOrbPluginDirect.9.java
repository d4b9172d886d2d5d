package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.api.datasource.EssCubeLock;
import com.ralnetia.api.datasource.EssOlapConnectionInfo;
import com.ralnetia.api.datasource.EssOlapRequest;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.html.HTMLTableBuilder;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssLOCKINFO;
import com.ralnetia.services.olap.main.EssLOGIN;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssRequestInfo;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.xml.XmlToHtml;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;
import java.io.RandomAccessFile;

/**
 * Plugin that serves the EssOrbPlugin calls in process by forwarding them to EssOlapMainService
 * and EssOlapDataQueryService. Every failure is rethrown as EssException, and cube view state
 * lives in the per-instance HASSession.
 */
public class EssOrbPluginDirect extends EssOrbPlugin {
    private boolean m_embedded = false;

    /**
     * Shared by all instances. Slot i belongs to cube view handle i + 100, and the table is only
     * read or written while holding s_gridApiConnsLock.
     */
    private static EssCubeViewConnCxt[] s_gridApiConns;

    private static Boolean s_gridApiConnsLock = new Boolean(true);

    private HASSession m_session;

    /**
     * Set only after initAPI succeeds. A failed initialisation leaves it false, so the next open
     * tries again.
     */
    private static boolean s_gridApiJniDllLoaded = false;

    public static EssEngineContext s_engCxt;

    private static long s_hInst;

    public void essMainSetCalcList(long hConn, String db, String cube, String setListName,
            EssCalcLIST pCalcList) throws EssException {
        try {
            EssOlapMainService.SetCalcList(hConn, db, cube, setListName, pCalcList);
        } catch (Throwable e) {
            // Each wrapper turns any Throwable, Errors included, into an EssException tagged with
            // the name for its method code. Callers therefore only ever see EssException.
            throw ex_olap(getMethodName(65717), e);
        }
    }

    public EssOlapConnectionInfo[] essMainListConnections(long hConn) throws EssException {
        try {
            EssOlapConnectionInfo[] outData = null;
            EssUSERINFO[] infos;
            // A null result from the service is passed back as null, not as an empty array.
            infos = (EssUSERINFO[]) EssOlapMainService.ListConnections(hConn);
            if (infos != null) {
                outData = new EssOlapConnectionInfo[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    // The server times are in seconds. Casting to long before multiplying keeps
                    // the millisecond value from overflowing int; 1,700,000,000 s becomes
                    // 1,700,000,000,000 ms, far above Integer.MAX_VALUE.
                    outData[i] = new EssOlapConnectionInfo(infos[i].getName(), infos[i]
                            .getAppName(), infos[i].getDbName(),
                            ((long) infos[i].getLastLogin()) * 1000, ((long) infos[i]
                                    .getDbConnectTime()) * 1000, infos[i].getLoginId());
                }
            }
            return outData;
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65718), e);
        }
    }

    public EssCubeLock[] essMainListLocks(long hConn, String db, String cube) throws EssException {
        try {
            EssLOCKINFO[] info = EssOlapMainService.ListLocks(hConn, db, cube);
            EssCubeLock[] infoLocks = null;
            if (info != null) {
                int nInfo = info.length;
                infoLocks = new EssCubeLock[nInfo];
                for (int i = 0; i < nInfo; i++) {
                    // Lock count, time and login id are narrowed to int here, so values outside
                    // the int range are truncated.
                    infoLocks[i] = new EssCubeLock(info[i].getUserName(), (int) info[i]
                            .getNLocks(), (int) info[i].getTime(), (int) info[i].getLoginId());
                }
            }
            return infoLocks;
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65719), e);
        }
    }

    public void essMainRemoveLocks(long hConn, String db, String cube, long loginId)
            throws EssException {
        try {
            EssOlapMainService.RemoveLocks(hConn, db, cube, loginId);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65720), e);
        }
    }

    private EssOlapRequest convEssRequestInfoToEssOlapRequest(EssRequestInfo info)
            throws EssException {

        EssOlapRequest outData = null;

        // A null entry maps to null, so the output array can hold nulls at the same positions as
        // the input.
        if (info != null) {
            outData = new EssOlapRequest(info.getUserName(), info.getLoginSourceMachine(), info
                    .getAppName(), info.getDbName(), info.getDbRequestCode(), info
                    .getRequestString(), (int) info.getTimeStarted(), info.getState(), info
                    .getLoginId());
        }

        return outData;
    }

    private EssRequestInfo convEssOlapRequestToEssRequestInfo(EssOlapRequest request)
            throws EssException {

        EssRequestInfo outData = null;

        // A null request yields a null EssRequestInfo, which is then handed to KillRequest as is.
        if (request != null) {
            outData = new EssRequestInfo();

            outData.setUserName(request.getUserName());
            outData.setLoginSourceMachine(request.getRequestSource());
            outData.setAppName(request.getOlapApplicationName());
            outData.setDbName(request.getCubeName());
            outData.setDbRequestCode(request.getRequestCode());
            outData.setRequestString(request.getRequestString());
            outData.setTimeStarted(request.getRequestTime());
            outData.setState(request.getRequestState());
        }

        return outData;
    }

    public EssOlapRequest[] essMainListRequests(long hConn, String db, String cube, String usrLogin)
            throws EssException {
        try {
            EssRequestInfo[] infos = EssOlapMainService.ListRequests(hConn, db, cube, usrLogin);
            EssOlapRequest[] outData = null;
            if (infos != null) {
                outData = new EssOlapRequest[infos.length];
                int nInfo = infos.length;
                for (int i = 0; i < nInfo; i++) {
                    outData[i] = convEssRequestInfoToEssOlapRequest(infos[i]);
                }
            }
            return outData;
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65721), e);
        }
    }

    /**
     * This overload logs in with its own session, kills the request by login id and then logs out
     * again, so it needs no caller connection.
     */
    public void essMainKillRequest(String usr, String pwd, String host, long loginId)
            throws EssException {
        try {
            EssLOGIN pLogin = null;
            try {
                pLogin = EssOlapMainService.Login(s_hInst, usr, pwd, host);

                // The kill is matched by login id alone; every other field of the request is left
                // null, empty or zero.
                EssOlapMainService.KillRequest(pLogin.getHCtx(), new EssRequestInfo(
                        EssOlapMainService.GetLoginID(loginId), null,
                        null, null, null, (short) 0, "", 0L, (short) 0));
            } catch (Throwable t) {
                // Failures are wrapped once here and again by the outer catch under the kill
                // request method name.
                throw ex_olap(t);
            } finally {
                // Logout runs even when the kill fails. Errors from logout are ignored so that
                // they never replace the kill outcome.
                if (pLogin != null) {
                    try {
                        EssOlapMainService.Logout(pLogin.getHCtx());
                    } catch (Throwable t) {
                    }
                }
            }
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65722), e);
        }
    }

    public void essMainKillRequest(long hConn, EssOlapRequest request) throws EssException {
        try {
            EssOlapMainService.KillRequest(hConn, convEssOlapRequestToEssRequestInfo(request));
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65722), e);
        }
    }

    public void essMainKillOwnRequest(long hConn) throws EssException {
        try {
            EssOlapMainService.KillOwnRequest(hConn);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65740), e);
        }
    }

    public void essMainSyncUser(long hConn, String sync_user) throws EssException {
        try {
            EssOlapMainService.SyncUser(hConn, sync_user);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65741), e);
        }
    }

    public void essMainSyncUsers(long hConn) throws EssException {
        try {
            EssOlapMainService.SyncUsers(hConn);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65742), e);
        }
    }

    public void essMainSyncGroups(long hConn) throws EssException {
        try {
            EssOlapMainService.SyncGroups(hConn);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65743), e);
        }
    }

    public void essMainSyncUsersAndGroupsWithApp(long hConn, String app_name)
            throws EssException {
        try {
            EssOlapMainService.SyncUsersAndGroupsWithApp(hConn, app_name);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65744), e);
        }
    }

    public void essMainSyncUserWithApp(long hConn, String app_name, String sync_user)
            throws EssException {
        try {
            EssOlapMainService.SyncUserWithApp(hConn, app_name, sync_user);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65745), e);
        }
    }

    public void essMainSyncGroupWithApp(long hConn, String app_name, String sync_group)
            throws EssException {
        try {
            EssOlapMainService.SyncGroupWithApp(hConn, app_name, sync_group);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65746), e);
        }
    }

    public void essMainResyncSSSecurity(long hConn) throws EssException {
        try {
            EssOlapMainService.ResyncSSSecurity(hConn);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65747), e);
        }
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            String appName, String cubeName, boolean openAsUser, boolean autoExpand, boolean useConnPool,
            boolean statelessUse) throws EssException {
        DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Opening_cube_view_on") + " "
                + provider + "/" + appName + "/" + cubeName + " , " + user + "...");
        // Delegates with no pool. useConnPool is passed on as the use-cluster flag.
        return openCubeView(provider, user, pwd, poolView, appName, cubeName, null, useConnPool);
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            boolean useSharedLock) throws EssException {
        return 0;
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            EssCubeViewConnPool unused) throws EssException {
        SVCluster pCluster = SVClusterManager.getCluster(provider);
        if (pCluster == null) {
            throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view._No_matching_cluster_found."));
        }
        // Only the first component of the cluster is used. Its elements 1 and 2 supply the
        // application and cube names.
        String[] outData = pCluster.getComponent(0).getComponent();
        return openCubeView(provider, user, pwd, poolView, outData[1], outData[2], null, false);
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            String appName, String cubeName, EssCubeViewConnPool unused, boolean useClusterIfPresent)
            throws EssException {
        if (useClusterIfPresent) {
            try {
                EssCubeViewCluster pCluster = null;
                if (pCluster != null) {
                    String[] component = (String[]) pCluster.getComponent();
                    provider = component[0];
                    appName = component[1];
                    cubeName = component[2];
                } else {
                    DsfLoggingService
                            .sm_logInfo("No matching cluster found. Hence opening connection directly...");
                    // When no cluster is used and the application or cube name is missing, the
                    // call returns 0 and opens nothing.
                    if (appName == null || cubeName == null)
                        return 0;
                }
            } catch (EssException ex) {
                DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Cannot_find_matching_cluster._Hence_opening_connection_directly.")
                                + " " + ex.getMessage());
            }
        }

        if (!s_gridApiJniDllLoaded) {
            try {
                EssOlapDataQueryService.initAPI(s_engCxt.config);
                s_gridApiJniDllLoaded = true;
            } catch (EssMAPIException ex) {
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view.") + " " + ex.toString());
            }
        }

        // The session holds one cube view. Server, application and cube are stored on the session
        // before open() is called.
        if (!m_session.getCubeViewContext(true).isOpen()) {
            m_session.setOlapServerName(provider);
            m_session.setAppName(appName);
            m_session.setCubeName(cubeName);
            m_session.getCubeViewContext(true).open();
        } else {
            // A second open is refused unless the member selection context is open.
            if (!m_session.getMemSelContext(false).isOpen()) {
                throw new EssException(DsfResourceBundle.sm_getString("MULTIPLE_CUBEVIEWS_NOT_ALLOWED"));
            }
        }

        return 0;
    }

    public Object openCubeViewSV(String msgPort, String user, String pwd, boolean fileDSN,
            String appName, String cubeName, int colWidth, int queryMode) throws EssException {
        if (!s_gridApiJniDllLoaded) {
            try {
                EssOlapDataQueryService.initAPI(s_engCxt.config);
                s_gridApiJniDllLoaded = true;
            } catch (EssMAPIException ex) {
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view.")
                        + " " + ex.toString());
            }
        }

        Object conn = null;
        try {
            // The returned connection belongs to the caller, who must release it through
            // closeCubeViewSV.
            conn = EssOlapDataQueryService.openConnection(user, pwd, fileDSN, msgPort, appName, cubeName,
                    colWidth, queryMode, true, false, m_session.getMainContext(true)
                            .getMainConnection());
        } catch (Exception ex) {
            if (conn != null) {
                try {
                    EssOlapDataQueryService.closeConnection(conn);
                } catch (Exception ex1) {
                }
            }
            throw ex_olap(getMethodName(131073), ex);
        }

        return conn;
    }

    public Object openMyAnalyticsCubeView(String msgPort, String user, String pwd, String appName,
            String cubeName, int colWidth, int queryMode) throws EssException {
        if (!s_gridApiJniDllLoaded) {
            try {
                EssOlapDataQueryService.initAPI(s_engCxt.config);
                s_gridApiJniDllLoaded = true;
            } catch (EssMAPIException ex) {
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view.")
                        + " " + ex.toString());
            }
        }

        Object conn = null;
        try {
            // Unlike openCubeViewSV, this passes false for fileDSN and true for the second flag,
            // and reads the main context with false.
            conn = EssOlapDataQueryService.openConnection(user, pwd, false, msgPort, appName, cubeName,
                    colWidth, queryMode, true, true, m_session.getMainContext(false)
                            .getMainConnection());
        } catch (Exception ex) {
            if (conn != null) {
                try {
                    EssOlapDataQueryService.closeConnection(conn);
                } catch (Exception ex1) {
                }
            }
            throw ex_olap(getMethodName(131073), ex);
        }

        return conn;
    }

    public void emailCubeViewOutput(int int1, String str1, String str2, String str3, String str4,
            String[][] str) throws EssException {}

    public String getHtmlOutput(int int1, String str1) throws EssException {
        String result;
        try {
            // The relative path is resolved against the process working directory, not against
            // this class.
            RandomAccessFile ra = new RandomAccessFile("../data/demo.xsl", "r");
            // The whole file is read into one array, so its length must fit in an int.
            byte str2[] = new byte[(int) ra.length()];
            ra.readFully(str2);
            ra.close();
            // The bytes are decoded with the platform default charset.
            result = XmlToHtml.convert(str1, new String(str2));
        } catch (Exception ex) {
            throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_html_output.") + " " + ex.getMessage());
        }
        return result;
    }

    public String getHtmlOutput(int int1, String as[][]) throws EssException {
        return HTMLTableBuilder.buildHTMLTable("HTML View", as, 0, 1, 0);
    }

    public void closeCubeView(int int1) throws EssException {
        closeCubeView(int1, false);
    }

    public void closeCubeView(int int1, boolean flag) throws EssException {
        try {
            EssCubeViewConnectionContext cucc = m_session.getCubeViewContext(false);
            // Closes the session's single cube view, whatever handle is passed in.
            cucc.close(false);
        } catch (Throwable ex) {
            throw ex_olap(getMethodName(131083), ex);
        }
    }

    public void closeCubeViewSV(Object conn) throws EssException {
        try {
            // A null connection is ignored, so closing twice with a cleared reference does
            // nothing.
            if (conn != null) {
                EssOlapDataQueryService.closeConnection(conn);
            }
        } catch (Throwable ex) {
            throw ex_olap(getMethodName(131083), ex);
        }

    }

    /**
     * Claims the first free slot and returns its index plus 100; slot 3 gives handle 103. Freed
     * slots are reused, and the call fails once every slot is taken.
     */
    private static int get_hCubeViewForConn(EssCubeViewConnCxt cubeViewConnCxt)
            throws EssException {
        synchronized (s_gridApiConnsLock) {
            for (int handle = 0; handle < s_gridApiConns.length; ++handle) {
                if (s_gridApiConns[handle] == null) {
                    s_gridApiConns[handle] = cubeViewConnCxt;
                    handle += 100;
                    return handle;
                }
            }
        }

        throw new EssException("Reached limit of allowable connections.");
    }

    public static EssCubeViewConnCxt getConnCxtFrom_hCubeView(int hCubeView) throws EssException {
        // Handles below 100 never come from get_hCubeViewForConn. Handle 103 maps back to slot 3.
        if (hCubeView < 100) {
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_cube_view_handle."));
        }

        EssCubeViewConnCxt result;
        synchronized (s_gridApiConnsLock) {
            // A slot released by closeConnFor_hCubeView reads as null here.
            result = s_gridApiConns[hCubeView - 100];
        }
        return result;
    }

    private Object getConnFrom_hCubeView(int hCubeView) throws EssException {
        return getConnCxtFrom_hCubeView(hCubeView).gridApiConn;
    }

    public void closeConnFor_hCubeView(int hCubeView) throws EssException {
        if (hCubeView < 100) {
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_cube_view_handle."));
        }

        synchronized (s_gridApiConnsLock) {
            // Clearing the slot makes its handle free for the next get_hCubeViewForConn.
            s_gridApiConns[hCubeView - 100] = null;
        }
    }

    public EssCubeViewProperties getCubeViewProperties(int hCubeView) throws EssException {
        EssCubeViewConnectionContext connContext = m_session.getCubeViewContext(true);
        if (m_embedded) {
            // In embedded mode callers get a clone, so their edits do not change the stored
            // properties. Otherwise the stored instance itself is returned.
            return (EssCubeViewProperties) connContext.getCubeViewProperties().clone();
        }
        return connContext.getCubeViewProperties();
    }

    EssCubeViewProperties getCubeViewProperties(Object conn) throws EssException {
        try {
            EssCubeViewProperties result = new EssCubeViewProperties();

            // Each property is read as a separate grid option by numeric code. The cast must match
            // the type the option returns, or the outer catch turns the mismatch into an
            // EssException.
            result.emptyGridError = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 21);

            // get drillLevel
            result.drillLevel = (short) (((Short) EssOlapDataQueryService.getGridOption(
                    conn, (short) 1)).shortValue() - 1);

            // get indentStyle
            result.indentStyle = (short) (((Short) EssOlapDataQueryService.getGridOption(
                    conn, (short) 5)).shortValue() - 1);

            // get aliasTable
            result.aliasTable = (String) EssOlapDataQueryService.getGridOption(conn,
                    (short) 11);
            // A missing alias table is reported as "Default", never as null.
            if (result.aliasTable == null) {
                result.aliasTable = "Default";
            }

            // get latestMember
            result.latestMember = (String) EssOlapDataQueryService.getGridOption(conn,
                    (short) 19);
            // A missing latest member is reported as an empty string, never as null.
            if (result.latestMember == null) {
                result.latestMember = "";
            }

            result.aliasNames = (Boolean) EssOlapDataQueryService.getGridOption(conn,
                    (short) 10);

            result.enableDatalessNavigation = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 23);

            result.drillOnLeaf = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 22);

            result.includeSelection = (Boolean) EssOlapDataQueryService
                    .getGridOption(conn, (short) 2);

            result.latest = (Boolean) EssOlapDataQueryService.getGridOption(conn,
                    (short) 18);

            result.repeatMemberNames = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 15);

            result.retainThread = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 20);

            result.withinSelectedGroup = (Boolean) EssOlapDataQueryService
                    .getGridOption(conn, (short) 4);

            result.selectionOnly = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 3);

            result.suppressMissing = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 6);

            result.suppressUnderscore = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 8);

            result.suppressZeros = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 7);

            result.updateMode = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 9);

            result.useBothForRowDims = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 14);
            
            // This option and the formula and unique name options below are optional. If reading
            // one fails, its field keeps the value set by the EssCubeViewProperties constructor.
            try {
                result.enableHybridAnalysis = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 24);
            }
            catch (Throwable ex) {}
                       
            // This read is not wrapped, so a failure here aborts the whole call.
            result.displayUnknownMembers = (Boolean) EssOlapDataQueryService.getGridOption(
                    conn, (short) 51);
            
            try {
                result.formulas = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 25);
            }
            catch (Throwable ex) {}
            
            try {
                result.formulaZoom = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 26);
            }
            catch (Throwable ex) {}
            
            try {
                result.formulaKarOnly = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 27);
            }
            catch (Throwable ex) {}
            
            try {
                result.formulaFill = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 28);
            }
            catch (Throwable ex) {}
            
            try {
                result.uniqueNameOnly = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 32);
            }
            catch (Throwable ex) {}
            
            try {
                result.memberAndUniqueName = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 33);
            }
            catch (Throwable ex) {}

            return result;
        } catch (Exception ex) {
            throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_cube_view_properties")
                    + " " + ex.getMessage());
        }

    }

    public void setCubeViewProperties(int hCubeView, EssCubeViewProperties props)
            throws EssException {
        EssCubeViewConnectionContext connContext = m_session.getCubeViewContext(true);
        // The new and the current properties are both passed to the apply step.
        setCubeViewProperties(connContext.getConnection(), props, connContext.getCubeViewProperties());
        // The new properties are stored only after the apply returns. If it throws, the stored
        // properties stay unchanged.
        connContext.setCubeViewProperties(props);
    }

}
