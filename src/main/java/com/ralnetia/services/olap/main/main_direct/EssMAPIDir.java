/*
 * Exposes the OLAP client calls as static methods: many forward to EssAPIApp, EssAPISec,
 * EssAPIRept, EssAPIData, EssAPIFile, EssAPIObj, EssAPIMCube or EssAPIMisc, and the rest talk to
 * the server directly through the EssNetClient session held by a Connection. A direct call usually
 * checks the connection and its arguments, connects to the agent port or to the application server
 * port that SetActive records, and sends a numbered request with its argument count and typed
 * arguments. It then reads the response, hands it to checkNetError, reads the reply values, and
 * disconnects and closes in a finally block. The login methods create and register the Connection
 * that most other calls take, so one of them must run first, and SetActive then selects the
 * application and database. Local contexts skip the network and work on files under the client
 * directory that adGetDbPath builds. Data-source connections and MDX queries live in static tables
 * and are handed out as numeric handles.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.api.datasource.EssFilterRow;
import com.ralnetia.api.datasource.EssLOADBUFFER;
import com.ralnetia.services.olap.grid.grid_direct.ServerAsDll;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EsbLicense;
import com.ralnetia.services.olap.main.EssAPPInfo;
import com.ralnetia.services.olap.main.EssAPPOPGState;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssATTRIBUTE;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssAllowedStorageTypes;
import com.ralnetia.services.olap.main.EssAppInfoEx;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssCalcStats;
import com.ralnetia.services.olap.main.EssConnectInfo;
import com.ralnetia.services.olap.main.EssDBFILEINFO;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssDBSTATE;
import com.ralnetia.services.olap.main.EssDBSTATS;
import com.ralnetia.services.olap.main.EssDTAPICOLUMN;
import com.ralnetia.services.olap.main.EssDTAPIDATAArray;
import com.ralnetia.services.olap.main.EssDTAPIINFO;
import com.ralnetia.services.olap.main.EssDTAPIREPORT;
import com.ralnetia.services.olap.main.EssDimensionInfo;
import com.ralnetia.services.olap.main.EssEXTUSERINFO;
import com.ralnetia.services.olap.main.EssFilter;
import com.ralnetia.services.olap.main.EssGLOBAL;
import com.ralnetia.services.olap.main.EssGroupInfo;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssLOCKINFO;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssLimits;
import com.ralnetia.services.olap.main.EssLocationAlias;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMBRALT;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssMdxGetAxesResult;
import com.ralnetia.services.olap.main.EssMemberCalcInfo;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssNamedSet;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.main.EssOBJINFO;
import com.ralnetia.services.olap.main.EssPART;
import com.ralnetia.services.olap.main.EssPARTCONNECTINFO;
import com.ralnetia.services.olap.main.EssPARTDEFINED;
import com.ralnetia.services.olap.main.EssPARTDEFInvalid;
import com.ralnetia.services.olap.main.EssPARTINFO;
import com.ralnetia.services.olap.main.EssPARTOTLCHGFILE;
import com.ralnetia.services.olap.main.EssPARTOTLQUERY;
import com.ralnetia.services.olap.main.EssPARTOTLREAD;
import com.ralnetia.services.olap.main.EssPARTOTLSELECTCHG;
import com.ralnetia.services.olap.main.EssPARTOTLSelectApply;
import com.ralnetia.services.olap.main.EssPARTREPL;
import com.ralnetia.services.olap.main.EssPARTSLCT;
import com.ralnetia.services.olap.main.EssPARTSLCTValidate;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssPartitionDefFileInfo;
import com.ralnetia.services.olap.main.EssRATEINFO;
import com.ralnetia.services.olap.main.EssRequestInfo;
import com.ralnetia.services.olap.main.EssUDFImplInfo;
import com.ralnetia.services.olap.main.EssUDFList;
import com.ralnetia.services.olap.main.EssUDMImplInfo;
import com.ralnetia.services.olap.main.EssUSERAPP;
import com.ralnetia.services.olap.main.EssUSERDB;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.ralnetia.services.olap.main.EssUserPWKey;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.olap.main.EssVARIABLE;
import com.ralnetia.services.olap.main.EssVERSION;
import com.ralnetia.services.olap.outline.EssAppDB;
import com.ralnetia.services.olap.server.misc.ShrSec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EssMAPIDir {
    /**
     * Offset added to a slot index in s_mainDTConns to form a data-source handle. Slot 0 becomes
     * handle 100, and any handle below 100 is rejected as invalid.
     */
    private static final int DT_HANDLE_BASE = 100;
    /**
     * Starting capacity in bytes of the buffer that the *Complete report methods grow while they
     * collect streamed output.
     */
    private static final int BYTEARRAYINITSIZE = 20480;
    /**
     * Slots for open data-source connections, where a null slot is free. With 1000 slots, valid
     * handles run from 100 to 1099.
     */
    private static EssDTConnection[] s_mainDTConns = new EssDTConnection[1000];
    /**
     * Monitor object that guards allocation and release of slots in s_mainDTConns.
     */
    private static Boolean s_mainDTConnsLock = new Boolean(true);

    /**
     * Reads the static default agent port kept on EssNetClient. setDefaultAgentPort writes the
     * same static field, so a change applies to the whole process, not to one connection.
     */
    public static int getDefaultAgentPort() {
        return EssNetClient.DEFAULT_AGENT_PORT;
    }

    public static void setDefaultAgentPort(int agentPort) {
        EssNetClient.DEFAULT_AGENT_PORT = agentPort;
    }

    /**
     * Forwards to EssAPIRept. ListConnectionsAndRequests merges this result with ListConnections
     * by login ID.
     */
    public static EssRequestInfo[] ListRequests(Connection contextHandle, String appName, String dbName, String userName) throws EssMAPIException {
        return EssAPIRept.ListRequests(contextHandle, appName, dbName, userName);
    }

    public static void KillRequest(Connection contextHandle, EssRequestInfo requestInfo) throws EssMAPIException {
        EssAPIRept.KillRequest(contextHandle, requestInfo);
    }

    public static void KillOwnRequest(Connection contextHandle) throws EssMAPIException {
        EssAPIRept.KillOwnRequest(contextHandle);
    }

    public static String ListCalcFunctions(Connection contextHandle) throws EssMAPIException {
        return EssAPIRept.ListCalcFunctions(contextHandle);
    }

    /**
     * Turns the outcome of the last response into an exception. When the session holds a message,
     * its error number is checked first: 1051021 or 1051007 makes the connection release its
     * session through adFreeSession. A message level of 4 or more then throws, and lower levels
     * return quietly. Without a message, a nonzero status in the receive header throws after the
     * same release check. A null conn skips the release, which is how the login paths call it
     * before any Connection exists.
     */
    public static void checkNetError(Connection conn, EssNetClient net) throws EssMAPIException {
        EssMessage msgObj = net.getLastMesg();
        if (msgObj != null) {
            int msgLevel = msgObj.getMsgLevel();
            int errorNum = msgObj.getErrorNo();
            // The release runs even for a message below level 4. A low-level message carrying one
            // of these two numbers therefore frees the session without raising an exception.
            if (conn != null && (errorNum == 1051021 || errorNum == 1051007)) {
                conn.adFreeSession(errorNum);
            }
            if (msgLevel >= 4) {
                throw new EssMAPIException(msgObj);
            }
        } else {
            // Without a message the header status decides the outcome. A status of 0 is success,
            // and any other value is thrown as the error number.
            int status = net.getReceiveHeader().getStatus();
            if (status != 0) {
                if (conn != null && (status == 1051021 || status == 1051007)) {
                    conn.adFreeSession(status);
                }
                throw new EssMAPIException(status);
            }
        }
    }

    /**
     * Derives a client ID from the local host name followed by the user.name property. The
     * characters are folded as hash = hash * 33 + c, written as (hash << 5) + hash + c, and int
     * overflow wraps. For "ab" that gives 97, then 97 * 33 + 98 = 3299. A negative result is
     * negated. If the host name cannot be resolved, StringBuffer.append writes "null" in its
     * place, so the ID then depends on the user name alone.
     */
    static int getSendID() throws EssMAPIException {
        String localAddress = null;
        String ipAddress = null;
        String user = System.getProperty("user.name");

        try {
            localAddress = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
        }

        StringBuffer clientIDBuf = new StringBuffer();
        String clientIDStr = clientIDBuf.append(localAddress).append(user).toString();

        int hash = 0;
        char[] chars = clientIDStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            hash = (hash << 5) + hash + chars[i];
        }
        if (hash < 0)
            hash *= -1;

        return hash;
    }

    /**
     * Sets a JVM system property that every later System.getProperty call in the process sees,
     * including the user.name lookup in getSendID.
     */
    public static void setEnvironmentProperty(String key, String value) {
        System.setProperty(key, value);
    }

    /**
     * Stores the client root path in Constants.ARBORPATH, the root under which adGetDbPath builds
     * local object paths. A null or empty path is ignored and leaves the previous value in place.
     * A path longer than Constants.ESS_PATHLEN throws message 1030009 naming the path.
     */
    public static void SetPath(String path) throws EssMAPIException {
        if (path != null && !path.equals("")) {
            if (path.length() > Constants.ESS_PATHLEN) {
                throw new EssMAPIException(new EssMessage(1030009, 4, path, "EssSetPath"));
            }
            Constants.ARBORPATH = path;
        }
    }

    public static void ValidateDB(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        EssAPIFile.ValidateDB(contextHandle, appName, dbName);
    }

    public static void ValidateHCtx(Connection contextHandle) throws EssMAPIException {
        EssAPIApp.ValidateHCtx(contextHandle);
    }

    public static void UnloadDatabase(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        EssAPIApp.UnloadDatabase(contextHandle, appName, dbName);
    }

    public static void UnloadApplication(Connection contextHandle, String appName) throws EssMAPIException {
        EssAPIApp.UnloadApplication(contextHandle, appName);
    }

    public static void SetAlias(Connection contextHandle, String aliasTabName) throws EssMAPIException {
        EssAPIApp.SetAlias(contextHandle, aliasTabName);
    }

    public static void ResetPerfStats(Connection contextHandle, long statId, long resetFlag) throws EssMAPIException {
        EssAPIMisc.ResetPerfStats(contextHandle, statId, resetFlag);
    }

    public static void RenameApplication(Connection contextHandle, String oldName, String newName) throws EssMAPIException {
        EssAPIApp.RenameApplication(contextHandle, oldName, newName);
    }

    public static void RenameDatabase(Connection contextHandle, String appName, String dbName, String newDatabaseName) throws EssMAPIException {
        EssAPIApp.RenameDatabase(contextHandle, appName, dbName, newDatabaseName);
    }

    public static void RemoveAlias(Connection contextHandle, String aliasTabName) throws EssMAPIException {
        EssAPIApp.RemoveAlias(contextHandle, aliasTabName);
    }

    public static void QueryDatabaseMembers(Connection contextHandle, String dbName) throws EssMAPIException {
        EssAPIApp.QueryDatabaseMembers(contextHandle, dbName);
    }

    /**
     * Both span-relational setters forward to EssAPIMisc.SpanRelationalSource and differ only in
     * the flag: true here, false in ClrSpanRelationalSource.
     */
    public static void SetSpanRelationalSource(Connection contextHandle) throws EssMAPIException {
        EssAPIMisc.SpanRelationalSource(contextHandle, true);
    }

    public static void ClrSpanRelationalSource(Connection contextHandle) throws EssMAPIException {
        EssAPIMisc.SpanRelationalSource(contextHandle, false);
    }

    public static void LoadDatabase(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        EssAPIApp.LoadDatabase(contextHandle, appName, dbName);
    }

    public static void LoadAlias(Connection contextHandle, String alias, String dbName) throws EssMAPIException {
        EssAPIApp.LoadAlias(contextHandle, alias, dbName);
    }

    public static void LoadApplication(Connection contextHandle, String appName) throws EssMAPIException {
        EssAPIApp.LoadApplication(contextHandle, appName);
    }

    public static EssLOCKINFO[] ListLocks(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPISec.ListLocks(contextHandle, appName, dbName);
    }

    public static void RemoveLocks(Connection contextHandle, String appName, String dbName, long flags) throws EssMAPIException {
        EssAPISec.RemoveLocks(contextHandle, appName, dbName, flags);
    }

    public static EssAppDB[] ListDatabases(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.ListDatabases(contextHandle, appName);
    }

    public static EssAppDB[] ListCurrencyDatabases(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.ListCurrencyDatabases(contextHandle, appName);
    }

    /**
     * Returns the connection list that ListConnectionsAndRequests joins with the request list.
     */
    public static EssUSERINFO[] ListConnections(Connection contextHandle) throws EssMAPIException {
        return EssAPISec.ListConnections(contextHandle);
    }

    public static String[] ListAliases(Connection contextHandle) throws EssMAPIException {
        return EssAPIApp.ListAliases(contextHandle);
    }

    public static String[] ListApplications(Connection contextHandle) throws EssMAPIException {
        return EssAPIApp.ListApplications(contextHandle);
    }

    public static long GetStatBufSize(Connection contextHandle) throws EssMAPIException {
        return EssAPIMisc.GetStatBufSize(contextHandle);
    }

    public static EssMemberInfo GetMemberInfo(Connection contextHandle, String memberName) throws EssMAPIException {
        return EssAPIApp.GetMemberInfo(contextHandle, memberName);
    }

    public static EssMemberCalcInfo GetMemberCalc(Connection contextHandle, String memberName) throws EssMAPIException {
        return EssAPIApp.GetMemberCalc(contextHandle, memberName);
    }

    public static EssDimensionInfo[] GetDimensionInfo(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.GetDimensionInfo(contextHandle, appName);
    }

    public static EssDBSTATE GetDatabaseState(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPIApp.GetDatabaseState(contextHandle, appName, dbName);
    }

    public static EssRATEINFO[] GetCurrencyRateInfo(Connection contextHandle) throws EssMAPIException {
        return EssAPIApp.GetCurrencyRateInfo(contextHandle);
    }

    public static EssAttributeInfo GetAttributeInfo(Connection contextHandle, String attributeDimName) throws EssMAPIException {
        return EssAPIApp.GetAttributeInfo(contextHandle, attributeDimName);
    }

    public static EssAttributeSpecs GetAttributeSpecifications(Connection contextHandle) throws EssMAPIException {
        return EssAPIApp.GetAttributeSpecifications(contextHandle);
    }

    public static EssAttributeInfo[] GetAssociatedAttributesInfo(Connection contextHandle, String parentDimension, String parentMember) throws EssMAPIException {
        return EssAPIApp.GetAssociatedAttributesInfo(contextHandle, parentDimension, parentMember);
    }

    public static EssAppInfoEx[] GetApplicationInfoEx(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.GetApplicationInfoEx(contextHandle, appName);
    }

    public static void SetApplicationState(Connection contextHandle, String appName, EssAPPState state) throws EssMAPIException {
        EssAPIApp.SetApplicationState(contextHandle, appName, state);
    }

    public static EssAPPInfo GetApplicationInfo(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.GetApplicationInfo(contextHandle, appName);
    }

    public static EssAPPOPGState GetApplicationOPGState(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.GetApplicationOPGState(contextHandle, appName);
    }

    public static EssActiveInfo GetActive(Connection contextHandle) throws EssMAPIException {
        return EssAPIApp.GetActive(contextHandle);
    }

    public static String GetAlias(Connection contextHandle) throws EssMAPIException {
        return EssAPIApp.GetAlias(contextHandle);
    }

    public static void ArchiveBegin(Connection contextHandle, String appName, String dbName, String path) throws EssMAPIException {
        EssAPIApp.ArchiveBegin(contextHandle, appName, dbName, path);
    }

    public static void ArchiveEnd(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        EssAPIApp.ArchiveEnd(contextHandle, appName, dbName);
    }

    public static void CalcFile(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String calcFile, boolean calcWait) throws EssMAPIException {
        EssAPIFile.CalcFile(contextHandle, contextHandle2, appName, dbName, calcFile, calcWait);
    }

    public static void CancelProcess(Connection contextHandle) throws EssMAPIException {
        EssAPIMisc.CancelProcess(contextHandle);
    }

    public static int CancelProcessReport(Connection contextHandle) throws EssMAPIException {
        return EssAPIMisc.CancelProcessReport(contextHandle);
    }

    public static EssATTRIBUTE[] CheckAttributes(Connection contextHandle, String[] attributeMemberList) throws EssMAPIException {
        return EssAPIMisc.CheckAttributes(contextHandle, attributeMemberList);
    }

    public static boolean CheckMemberName(Connection contextHandle, String memberName) throws EssMAPIException {
        return EssAPIMisc.CheckMemberName(contextHandle, memberName);
    }

    public static void ClearActive(Connection contextHandle) throws EssMAPIException {
        EssAPIApp.ClearActive(contextHandle);
    }

    public static void ClearAliases(Connection contextHandle) throws EssMAPIException {
        EssAPIApp.ClearAliases(contextHandle);
    }

    public static void ClearDatabase(Connection contextHandle) throws EssMAPIException {
        EssAPIApp.ClearDatabase(contextHandle);
    }

    public static void CopyDatabase(Connection contextHandle, long options, String srcAppName, String srcDbName, String dstAppName, String dstDbName) throws EssMAPIException {
        EssAPIApp.CopyDatabase(contextHandle, options, srcAppName, srcDbName, dstAppName, dstDbName);
    }

    public static void CopyApplication(Connection contextHandle, long lOptions, String srcAppName, String dstAppName) throws EssMAPIException {
        EssAPIApp.CopyApplication(contextHandle, lOptions, srcAppName, dstAppName);
    }

    /**
     * Defaults the case-sensitivity flag to false. The five-argument overload passes the caller's
     * flag through unchanged.
     */
    public static void CreateDatabase(Connection contextHandle, String appName, String dbName, short dbType) throws EssMAPIException {
        EssAPIApp.CreateDatabase(contextHandle, appName, dbName, dbType, false);
    }

    public static void CreateDatabase(Connection contextHandle, String appName, String dbName, short dbType, boolean caseSensitiveFlag) throws EssMAPIException {
        EssAPIApp.CreateDatabase(contextHandle, appName, dbName, dbType, caseSensitiveFlag);
    }

    public static void DeleteDatabase(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        EssAPIApp.DeleteDatabase(contextHandle, appName, dbName);
    }

    public static void CreateApplication(Connection contextHandle, String appName) throws EssMAPIException {
        EssAPIApp.CreateApplication(contextHandle, appName);
    }

    public static void CreateApplicationEx(Connection contextHandle, String appName, short type) throws EssMAPIException {
        EssAPIApp.CreateApplicationEx(contextHandle, appName, type);
    }

    public static void ConvertApplicationToUnicode(Connection contextHandle, String appName) throws EssMAPIException {
        EssAPIApp.ConvertApplicationToUnicode(contextHandle, appName);
    }

    public static void DeleteApplication(Connection contextHandle, String appName) throws EssMAPIException {
        EssAPIApp.DeleteApplication(contextHandle, appName);
    }

    /**
     * Performs no work, and the eli argument is not read.
     */
    public static void Term(long eli) {
    }

    /**
     * Returns the fixed value 10 without reading essInit or opening any connection. The login
     * methods in this class build their Connection objects themselves.
     */
    public static long Init(EssINIT essInit) throws EssMAPIException {
        return 10L;
    }

    public static long GetAPIVersion() {
        return Constants.ESS_API_VERSION;
    }

    public static boolean GetAppRunningMode(Connection contextHandle, String appName) throws EssMAPIException {
        return EssAPIApp.GetAppRunningMode(contextHandle, appName);
    }

    /**
     * Asks the application server to reset the active database. Unlike agent calls, it connects
     * with the server port and native charset kept on the connection, so SetActive must have run
     * first. On success the connection state becomes 3 and the session is left connected;
     * GetProcessState checks for that state and sends on the session without reconnecting. Any
     * failure sets state 0, disconnects, closes the session and rethrows, wrapping exceptions from
     * other libraries in an EssMAPIException.
     */
    public static void EssResetDatabase(Connection contextHandle) throws EssMAPIException {
        String procName = "EssResetDatabase";
        if (contextHandle != null && contextHandle.isConnected(0, false, procName)) {
            EssNetClient net = contextHandle.getSession();
            // The version gate runs before any traffic, so servers recorded below this value fail
            // at once with 1030730 naming the procedure.
            if (contextHandle.getServerVersion() < 413952) {
                throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));
            }
            try {
                contextHandle.checkServerValidity(procName);
                // This call connects to the application server port and native charset stored on
                // the connection, not to the agent port used by most calls here.
                net.connect(contextHandle.getServerName(), contextHandle.getServerPort(), contextHandle.getIfAppNative(), contextHandle.getNativeCharset());
                net.adNetSendRequest(11045, 0, contextHandle.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
                contextHandle.setState((short) 3);
            } catch (Exception e ) {
                contextHandle.setState((short) 0);
                try {
                    net.reqDisconnect();
                } catch (IOException e2) {                    
                }
                net.close();
                if (e instanceof EssMAPIException) {
                    throw (EssMAPIException) e;
                } else {
                    throw new EssMAPIException(e.getMessage());
                }
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Runs a dimension build through EssAPIData.adBuildDim with request 11050, no flag, no error
     * file and a new error buffer. Build errors written to that buffer are not returned to the
     * caller.
     */
    public static void BuildDimension(Connection contextHandle, EssObjectDef t1, EssObjectDef t2, EssMBRUser user, String fileName) throws EssMAPIException {
        EssAPIData.adBuildDim(contextHandle, t1, t2, user, fileName, "BuildDimension", 11050, 0, 0, null, new StringBuffer());
    }

    public static void BeginIncrementalBuildDim(Connection contextHandle) throws EssMAPIException {
        EssAPIData.BeginIncrementalBuildDim(contextHandle);
    }

    /**
     * Builds an EssMBRUser only when userName is non-empty, so an empty name sends no user and the
     * password is then ignored. A null errorBuffer is replaced with a fresh one whose contents
     * stay inside this call. The file name passed on is empty, the request is 11057, and longArg
     * and errorFile are forwarded.
     */
    public static void IncrementalBuildDim(Connection contextHandle, EssObjectDef t1, EssObjectDef t2, String userName, String password, int longArg, String errorFile, StringBuffer errorBuffer) throws EssMAPIException {
        EssMBRUser user = null;
        if (userName != null && userName.length() > 0) {
            user = new EssMBRUser(userName, password);
        }
        if (errorBuffer == null)
            errorBuffer = new StringBuffer();
        EssAPIData.adBuildDim(contextHandle, t1, t2, user, "", "BuildDimFile", 11057, 0, longArg, errorFile, errorBuffer);
    }

    /**
     * A null errorBuffer is replaced so that EssAPIData always receives a buffer. Callers who want
     * the error text must pass their own buffer.
     */
    public static void EndIncrementalBuildDim(Connection contextHandle, String fileName, short shortArg, StringBuffer errorBuffer) throws EssMAPIException {
        if (errorBuffer == null)
            errorBuffer = new StringBuffer();
        EssAPIData.EndIncrementalBuildDim(contextHandle, fileName, shortArg, errorBuffer);
    }

    public static void BeginStreamBuildDim(Connection contextHandle, EssObjectDef t1, int longArg, String fileName) throws EssMAPIException {
        EssAPIData.BeginStreamBuildDim(contextHandle, t1, longArg, fileName);
    }

    /**
     * Same null handling as EndIncrementalBuildDim: a missing buffer is replaced and its contents
     * are not returned.
     */
    public static void EndStreamBuildDim(Connection contextHandle, StringBuffer errorBuffer) throws EssMAPIException {
        if (errorBuffer == null)
            errorBuffer = new StringBuffer();
        EssAPIData.EndStreamBuildDim(contextHandle, errorBuffer);
    }

    /**
     * Takes the same path as BuildDimension but uses request 11051 and sends the boolean flag as 1
     * or 0.
     */
    public static void BuildDimFile(Connection contextHandle, EssObjectDef rules, EssObjectDef data, EssMBRUser user, String fileName, boolean flag) throws EssMAPIException {
        EssAPIData.adBuildDim(contextHandle, rules, data, user, fileName, "BuildDimFile", 11051, flag ? 1 : 0, 0, null, new StringBuffer());
    }

    public static Vector ImportToRalnetia(Connection contextHandle, EssObjectDef rules, EssObjectDef data, EssMBRUser user, boolean abortOnError) throws EssMAPIException {
        return EssAPIData.ImportToRalnetia(contextHandle, rules, data, user, abortOnError);
    }

    public static void UpdateFile(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String filePathName, boolean ifDownloadMsgf, boolean ifLockNMap) throws EssMAPIException {
        EssAPIFile.UpdateFile(contextHandle, contextHandle2, appName, dbName, filePathName, ifDownloadMsgf, ifLockNMap);
    }

    public static void UpdateFileUtf8(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String filePathName, boolean ifDownloadMsgf, boolean ifLockNMap) throws EssMAPIException {
        EssAPIFile.UpdateFileUtf8(contextHandle, contextHandle2, appName, dbName, filePathName, ifDownloadMsgf, ifLockNMap);
    }

    /**
     * Reuses the version cached on the connection when there is one. Only the login path forces a
     * fresh request.
     */
    public static EssVERSION GetVersion(Connection contextHandle) throws EssMAPIException {
        return GetVersion(contextHandle, false);
    }

    /**
     * Fetches the server version triple over the agent port with request 10020 and caches the
     * short array in contextHandle.version. The request is sent only when nothing is cached or
     * bIsLogin is set; otherwise the cached array is turned into an EssVERSION directly. Whenever
     * a request was made, the session is disconnected and closed. The result is null when no array
     * is available.
     */
    static EssVERSION GetVersion(Connection contextHandle, boolean bIsLogin) throws EssMAPIException {
        EssVERSION essVersion = null;
        String procName = "EssGetVersion";
        if (contextHandle == null || contextHandle.isConnected(0, false, procName)) {
            if (contextHandle.version == null || bIsLogin) {
                contextHandle.checkAgentValidity(procName);
                EssNetClient net = contextHandle.getSession();
                try {
                    net.connect(contextHandle.getServerName(), net.getAgentPort());
                    net.adNetSendRequest(10020, 0, contextHandle.getLoginID());
                    net.adNetReceiveResponse();
                    checkNetError(contextHandle, net);
                    // The first three shorts of the reply become the three EssVERSION fields. The
                    // same array is kept for later calls.
                    contextHandle.version = (short[]) net.adNetReceiveData((short) 4);
                } catch (IOException e) {
                    throw new EssMAPIException(e.getMessage());
                } finally {
                    try {
                        net.reqDisconnect();
                    } catch (IOException e) {
                        // do nothing
                    }
                    net.close();
                }
            }
            if (contextHandle.version != null) {
                essVersion = new EssVERSION(contextHandle.version[0], contextHandle.version[1], contextHandle.version[2]);
            }
            return essVersion;
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Logs in while changing the user's password, using two agent exchanges on a fresh
     * EssNetClient. Request 10075, tagged with the getSendID value, returns whether passwords must
     * be encrypted. After reconnecting, request 15024 carries six arguments: a false flag, the
     * user name, the old and new password bytes, and the API version twice. The reply gives the
     * login ID, the version triple and a database count. The new Connection is registered, and the
     * session is disconnected and closed in the finally block.
     */
    private static Connection internalLoginSetPassword(String serverName, String userName, String password, String newpassword, int serverPort) throws EssMAPIException {
        String procName = "EssLoginSetPassword";
        Connection connHandle = null;
        int loginId = 0;
        // In the encrypted path, EssEncrypt writes into these 256-byte buffers and the lengths
        // record how many bytes it filled. In the plain path, the arrays are replaced by the
        // encoded password bytes and the lengths become their sizes.
        byte[] encPwd = new byte[256];
        byte[] encNewPwd = new byte[256];
        int encLen = 0;
        int newEncLen = 0;
        String pwd;
        String newpwd;
        int clientID;
        EssNetClient net = null;

        EssUtilsDir.checkServerName(null, serverName, procName, 1);
        EssUtilsDir.checkUserName(null, userName, procName, 2);
        EssUtilsDir.checkNull(null, password, procName, 3);
        EssUtilsDir.checkNull(null, newpassword, procName, 4);
        try {
            net = new EssNetClient();
            // A port of 0 keeps the client's default agent port.
            if (serverPort != 0)
                net.setAgentPort(serverPort);
            clientID = getSendID();            
            net.connect(serverName, net.getAgentPort());
            // No login exists yet, so the request is tagged with the client ID from getSendID
            // instead of a login ID.
            net.adNetSendRequest(10075, 0, clientID);
            net.adNetReceiveResponse();
            checkNetError(null, net);
            Boolean bResult = (Boolean) net.adNetReceiveData((short) 9);

            if (bResult.booleanValue()) {
                encLen = new ShrSec().EssEncrypt(password, encPwd);
                pwd = EssUtils.getString(encPwd, 0, encLen, Constants.getIfNative(), Constants.getEncoding());
                newEncLen = new ShrSec().EssEncrypt(newpassword, encNewPwd);
                newpwd = EssUtils.getString(encNewPwd, 0, newEncLen, Constants.getIfNative(), Constants.getEncoding());
            } else {
                pwd = password;
                newpwd = newpassword;
                encLen = (encPwd = (byte[]) EssUtils.getBytesWithUTFSignature(password, true, Constants.getEncoding(), false, true)).length;
                newEncLen = (encNewPwd = (byte[]) EssUtils.getBytesWithUTFSignature(newpassword, true, Constants.getEncoding(), false, true)).length;
            }
            // The password-mode exchange and the login request use separate connections, so the
            // session is dropped and reopened here.
            net.reqDisconnect();
            net.close();
            net.connect(serverName, net.getAgentPort());
            net.adNetSendRequest(15024, 6, clientID);
            net.adNetSendData(new Boolean(false), 9, 1);
            net.adNetSendData(userName, 10, 0);

            // UTF-8 builds send the password bytes with type code 16 and other builds with 10.
            // Each path in this class that sends a password makes the same choice.
            if (Constants.ifdefAD_UTF8()) {
                net.adNetSendData(encPwd, 16, encLen);
                net.adNetSendData(encNewPwd, 16, newEncLen);
            } else {
                net.adNetSendData(encPwd, 10, encLen);
                net.adNetSendData(encNewPwd, 10, newEncLen);
            }
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);
            net.adNetReceiveResponse();
            checkNetError(null, net);
            // The reply is read in a fixed order: login ID, then the version triple, then the
            // database count, then that many records.
            loginId = ((Integer) net.adNetReceiveData((short) 11)).intValue();
            short[] nTempVer = (short[]) net.adNetReceiveData((short) 4);
            short nDBCount = ((Short) net.adNetReceiveData((short) 4)).shortValue();

            // The database records are read one by one and discarded; nothing from them is stored
            // on the connection.
            if (nDBCount > 0) {
                EssAppDB essAppDB;
                for (int i = 0; i < nDBCount; i++) {
                    essAppDB = (EssAppDB) net.adNetReceiveStruct((short) 63);
                }
            }
            // The Connection is built only after the server accepted the login. A thrown error
            // leaves it null, and nothing is registered.
            connHandle = new Connection(10L, 10L, 10L);
            connHandle.setSession(net);
            connHandle.setUserName(userName);
            connHandle.setLoginID(loginId);
            connHandle.setServerName(serverName);
            connHandle.version = nTempVer;
            // The session is linked back to its owning connection before the connection is
            // registered.
            net.setOwnerConnection(connHandle);
            Connection.registerConnection(connHandle);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            if (net != null) {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        }
        return connHandle;
    }

    /**
     * Port 0 selects the default agent port. The five-argument overload passes an explicit port.
     */
    public static Connection LoginSetPassword(String serverName, String userName, String password, String newpassword) throws EssMAPIException {
        return internalLoginSetPassword(serverName, userName, password, newpassword, 0);
    }

    public static Connection LoginSetPassword(String serverName, String userName, String password, String newpassword, int serverPort) throws EssMAPIException {
        return internalLoginSetPassword(serverName, userName, password, newpassword, serverPort);
    }

    /**
     * Writes a message to a server log through request 12103 on the agent port. The message is
     * sent first and appLogFlag second, unchanged. checkNull rejects a null message before any
     * traffic.
     */
    public static void WriteToLogFile(Connection contextHandle, boolean appLogFlag, String logMessage) throws EssMAPIException {
        String procName = "EssWriteToLogFile";
        if (contextHandle == null || contextHandle.isConnected(0, false, procName, true)) {
            EssUtilsDir.checkNull(contextHandle, logMessage, procName, 3);
            EssNetClient net = contextHandle.getSession();
            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(12103, 2, contextHandle.getLoginID());
                net.adNetSendData(logMessage, 10, 0);
                net.adNetSendData(new Boolean(appLogFlag), 9, 1);
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Asks the agent to delete a log through request 12101. A null appName is sent as an empty
     * string, a non-empty one is validated first, and an empty one is sent without validation.
     */
    public static void DeleteLogFile(Connection contextHandle, String appName) throws EssMAPIException {
        String procName = "EssDeleteLogFile";
        String app = appName;
        if (contextHandle == null || contextHandle.isConnected(0, true, procName, true)) {
            if (appName == null)
                app = "";
            else if (appName.length() > 0) {
                EssUtilsDir.checkAppName(contextHandle, appName, procName, 2);
                app = appName;
            }
            EssNetClient net = contextHandle.getSession();
            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(12101, 1, contextHandle.getLoginID());
                net.adNetSendData(app, 10, 0);
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Uses the default agent port. The overload that takes a port encodes it into the server name.
     */
    public static void ShutdownServer(String serverName, String userName, String password) throws EssMAPIException {
        internalShutdownServer(serverName, userName, password);
    }

    public static void ShutdownServer(String serverName, String userName, String password, int serverPort) throws EssMAPIException {
        // Joins the name and port as "name:port" so that internalShutdownServer can split them
        // again. ShutdownServer("srv", u, p, 1423) yields "srv:1423", while port 0 yields "srv:0",
        // which eSSExtractServerandPort rejects with 1030026.
        internalShutdownServer(new StringBuffer().append(serverName).append(":").append(serverPort).toString(), userName, password);
    }

    /**
     * Shuts down a server in three agent exchanges without registering a login. Request 10075
     * decides whether the password is encrypted. Request 10089 sends a short 3 and the fixed
     * locale string; its reply values are read but not kept. Request 13005 then carries the user
     * name, the password bytes and the API version. The final check passes connHandle, a local
     * Connection that is never registered.
     */
    private static void internalShutdownServer(String serverName, String userName, String password) throws EssMAPIException {
        String procName = "EssShutdownServer";
        Connection connHandle = new Connection(10L, 10L, 10L);
        byte[] encPwd = new byte[256];
        int sendID = 0;
        int encLen = 0;
        String[] szServer = new String[1];
        int[] nPort = new int[1];
        // serverName is replaced by its host part, and a port parsed from "name:port" overrides
        // the default agent port.
        eSSExtractServerandPort(serverName, szServer, nPort, procName);
        serverName = szServer[0];
        int serverPort = nPort[0];
        EssUtilsDir.checkServerName(connHandle, serverName, procName, 2);
        EssUtilsDir.checkUserName(connHandle, userName, procName, 3);
        EssUtilsDir.checkNull(connHandle, password, procName, 4);
        EssNetClient net = null;
        try {
            net = new EssNetClient();
            if (serverPort != 0)
                net.setAgentPort(serverPort);
            sendID = getSendID();
            net.connect(serverName, net.getAgentPort());
            net.adNetSendRequest(10075, 0, sendID);
            net.adNetReceiveResponse();
            checkNetError(null, net);
            Boolean bResult = (Boolean) net.adNetReceiveData((short) 9);
            String pwd;
            if (bResult.booleanValue()) {
                encLen = new ShrSec().EssEncrypt(password, encPwd);
            } else {
                pwd = password;
                encLen = (encPwd = (byte[]) EssUtils.getBytesWithUTFSignature(password, true, Constants.getEncoding(), false, true)).length;
            }
            // serverLocale is set to 17 and immediately compared to 17, so the locale exchange
            // below always runs.
            int serverLocale = 17;
            String localeString = adGlobGetLocaleString();
            if (serverLocale == 17) {
                // net.init() is called before each follow-on request that goes out on the already
                // open connection.
                net.init();
                net.adNetSendRequest(10089, 2, sendID);
                net.adNetSendData(new Short((short) 3), 4, 2);
                net.adNetSendData(localeString, 16, 0);
    
                net.adNetReceiveResponse();
                checkNetError(null, net);
                short shsTemp;
                byte[] svrLocaleTemp;
                int method;
                shsTemp = ((Short) net.adNetReceiveData((short) 4)).shortValue();
                method = ((Integer) net.adNetReceiveData((short) 6)).shortValue();
                svrLocaleTemp = (byte[]) net.adNetReceiveData((short) 16);
                EssUtils.getString(svrLocaleTemp, Constants.getIfNative(), Constants.getEncoding());
            }
            net.reqDisconnect();
            net.close();
            net.connect(serverName, net.getAgentPort());
            // The shutdown request declares three arguments: user name, password bytes and API
            // version, sent in that order.
            net.adNetSendRequest(13005, 3, sendID);
            net.adNetSendData(userName, 10, 0);
    
            if (Constants.ifdefAD_UTF8()) {
                net.adNetSendData(encPwd, 16, encLen);
            } else {
                net.adNetSendData(encPwd, 10, encLen);
            }
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);
            net.adNetReceiveResponse();
            // Only this last check passes a connection, so the session-release error numbers act
            // on the unregistered connHandle.
            checkNetError(connHandle, net);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            if (net != null) {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        }
    }

    /**
     * Returns the size the agent reports for a log, using request 12104 with appName and
     * appLogFlag. appName is validated only when non-empty. The size arrives as an Integer and is
     * widened to long.
     */
    public static long LogSize(Connection contextHandle, boolean appLogFlag, String appName) throws EssMAPIException {
        String procName = "EssLogSize";
        long logSize = 0;
        if (contextHandle == null || contextHandle.isConnected(0, false, procName, true)) {
            if (appName != null && appName.length() > 0)
                EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            EssNetClient net = contextHandle.getSession();
            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(12104, 2, contextHandle.getLoginID());
                net.adNetSendData(appName, 10, 0);
                net.adNetSendData(new Boolean(appLogFlag), 9, 1);
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
                logSize = ((Integer) net.adNetReceiveData((short) 6)).longValue();
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
            return logSize;
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Asks the agent, through request 10002, to log out the session with the given login ID. The
     * ID is narrowed to int before sending, so only its low 32 bits reach the server.
     */
    public static void LogoutUser(Connection contextHandle, long logingId) throws EssMAPIException {
        if (contextHandle == null || contextHandle.isConnected(0, false, "EssLogoutUser", true)) {
            EssNetClient net = contextHandle.getSession();
            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10002, 1, contextHandle.getLoginID());
                net.adNetSendData(new Integer((int) logingId), 6, 4);
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    public static EssOBJINFO[] ListObjects(Connection contextHandle, long objectType, String appName, String dbName) throws EssMAPIException {
        return EssAPIObj.ListObjects(contextHandle, objectType, appName, dbName);
    }

    public static Connection CreateLocalContext(String userName, String password) throws EssMAPIException {
        return internalCreateLocalContext(userName, password, 0);
    }

    public static Connection CreateLocalContext(String userName, String password, int serverPort) throws EssMAPIException {
        return internalCreateLocalContext(userName, password, serverPort);
    }

    /**
     * Creates a local Connection without any server traffic. It sets the agent port on the session
     * when one is given, stores the user name, sets the local flag and registers the connection.
     * The object methods CreateObject, DeleteObject, RenameObject, GetObject and PutObject test
     * getLocal and then work on files under adGetDbPath instead of the network. The password is
     * neither stored nor checked.
     */
    private static Connection internalCreateLocalContext(String userName, String password, int serverPort) throws EssMAPIException {
        Connection connHandle = null;
        try {
            EssNetClient net = new EssNetClient();
            if (serverPort != 0)
                net.setAgentPort(serverPort);
            connHandle = new Connection(10L, 10L, 10L);
            connHandle.setSession(net);
            connHandle.setUserName(userName);
            connHandle.setLocal(true);
            net.setOwnerConnection(connHandle);
            Connection.registerConnection(connHandle);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Unregisters the context without sending any request. A context that fails the connection
     * check throws 1030001.
     */
    public static void DeleteLocalContext(Connection contextHandle) throws EssMAPIException {
        if (contextHandle == null || contextHandle.isConnected(0, true, "EssDeleteLocalContext"))
            Connection.unregisterConnection(contextHandle);
        else
            throw new EssMAPIException(1030001);
    }

    public static String GetLocalPath(Connection contextHandle, long eol, String appName, String dbName, String objectName, boolean mustWrite) throws EssMAPIException {
        return EssAPIObj.GetLocalPath(contextHandle, eol, appName, dbName, objectName, mustWrite);
    }

    public static void GetLogFile(Connection contextHandle, String logFileType, long lAppDb, String localPath) throws EssMAPIException {
        EssAPIObj.GetLogFile(contextHandle, logFileType, lAppDb, localPath);
    }

    public static void CopyObject(Connection contextHandle1, Connection contextHandle2, long objectType, String srcAppName, String srcDbName, String srcObjectName, String dstAppName, String dstDbName, String dstObjectName) throws EssMAPIException {
        EssAPIObj.CopyObject(contextHandle1, contextHandle2, objectType, srcAppName, srcDbName, srcObjectName, dstAppName, dstDbName, dstObjectName);
    }

    public static EssOBJINFO GetObjectInfo(Connection contextHandle, long objectType, String appName, String dbName, String objectName) throws EssMAPIException {
        return EssAPIObj.GetObjectInfo(contextHandle, objectType, appName, dbName, objectName);
    }

    public static EssDBFILEINFO[] ListDbFiles(Connection contextHandle, String appName, String dbName, short dbFileFlag) throws EssMAPIException {
        return EssAPIObj.ListDbFiles(contextHandle, appName, dbName, dbFileFlag);
    }

    public static EssUSERINFO[] ListUsers(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPISec.ListUsers(contextHandle, appName, dbName);
    }

    public static EssGLOBAL GetGlobalState(Connection contextHandle) throws EssMAPIException {
        return EssAPISec.GetGlobalState(contextHandle);
    }

    public static void SetGlobalState(Connection contextHandle, EssGLOBAL global) throws EssMAPIException {
        EssAPISec.SetGlobalState(contextHandle, global);
    }

    public static void SetCalcList(Connection contextHandle, String appName, String dbName, String calcList, EssCalcLIST calcItems) throws EssMAPIException {
        EssAPISec.SetCalcList(contextHandle, appName, dbName, calcList, calcItems);
    }

    public static void SetPassword(Connection contextHandle, String userName, String newPassword) throws EssMAPIException {
        EssAPISec.SetPassword(contextHandle, userName, newPassword);
    }

    public static EssUSERAPP[] GetApplicationAccess(Connection contextHandle, String appName, String userName) throws EssMAPIException {
        return EssAPISec.GetApplicationAccess(contextHandle, appName, userName);
    }

    public static void SetApplicationAccess(Connection contextHandle, EssUSERAPP[] users) throws EssMAPIException {
        EssAPISec.SetApplicationAccess(contextHandle, users);
    }

    public static EssUSERDB[] GetDatabaseAccess(Connection contextHandle, String appName, String dbName, String userName) throws EssMAPIException {
        return EssAPISec.GetDatabaseAccess(contextHandle, appName, dbName, userName);
    }

    public static void SetDatabaseAccess(Connection contextHandle, EssUSERDB[] userDbArray) throws EssMAPIException {
        EssAPISec.SetDatabaseAccess(contextHandle, userDbArray);
    }

    public static void SetDatabaseNote(Connection contextHandle, String appName, String dbName, String note) throws EssMAPIException {
        EssAPIApp.SetDatabaseNote(contextHandle, appName, dbName, note);
    }

    public static void SetDatabaseState(Connection contextHandle, String appName, String dbName, EssDBSTATE dbState) throws EssMAPIException {
        EssAPIApp.SetDatabaseState(contextHandle, appName, dbName, dbState);
    }

    public static EssUSERINFO[] ListGroups(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPISec.ListGroups(contextHandle, appName, dbName);
    }

    public static String[] GetGroupList(Connection contextHandle, String name) throws EssMAPIException {
        return EssAPISec.GetGroupList(contextHandle, name);
    }

    public static void SetGroupList(Connection contextHandle, String name, String[] groupNames) throws EssMAPIException {
        EssAPISec.SetGroupList(contextHandle, name, groupNames);
    }

    public static EssUSERINFO GetUser(Connection contextHandle, String userName) throws EssMAPIException {
        return EssAPISec.GetUser(contextHandle, userName);
    }

    public static void SetUser(Connection contextHandle, EssUSERINFO user) throws EssMAPIException {
        EssAPISec.SetUser(contextHandle, user);
    }

    public static void ResetUser(Connection contextHandle, String userName) throws EssMAPIException {
        EssAPISec.ResetUser(contextHandle, userName);
    }

    /**
     * Groups are read through the user call. The EssUSERINFO returned for the group name is copied
     * field by field into an EssGroupInfo. SetGroup performs the reverse copy and saves through
     * SetUser.
     */
    public static EssGroupInfo GetGroup(Connection contextHandle, String groupName) throws EssMAPIException {
        EssUSERINFO userInfo = EssAPISec.GetUser(contextHandle, groupName);
        return new EssGroupInfo(userInfo.getName(), userInfo.getAppName(), userInfo.getDbName(), userInfo.IsLogIn(), userInfo.getType(), userInfo.getAccess(), userInfo.getMaxAccess(), userInfo.getExpiration(), userInfo.getLastLogin(), userInfo.getDbConnectTime(),
                userInfo.getFailCount(), userInfo.getLoginId(), userInfo.getDescription(), userInfo.getEMailID(), userInfo.IsLockedOut(), userInfo.IsPwdChgNow());
    }

    /**
     * The sixteen values are copied in the same order GetGroup reads them, so a group that is read
     * and written back keeps every field.
     */
    public static void SetGroup(Connection contextHandle, EssGroupInfo group) throws EssMAPIException {
        EssUSERINFO userInfo = new EssUSERINFO(group.getName(), group.getAppName(), group.getDbName(), group.IsLogIn(), group.getType(), group.getAccess(), group.getMaxAccess(), group.getExpiration(), group.getLastLogin(), group.getDbConnectTime(),
                group.getFailCount(), group.getLoginId(), group.getDescription(), group.getEMailID(), group.IsLockedOut(), group.IsPwdChgNow());

        EssAPISec.SetUser(contextHandle, userInfo);
    }

    public static void CreateUser(Connection contextHandle, String userName, String password) throws EssMAPIException {
        EssAPISec.CreateUser(contextHandle, userName, password);
    }

    public static void DeleteUser(Connection contextHandle, String userName) throws EssMAPIException {
        EssAPISec.DeleteUser(contextHandle, userName);
    }

    public static void RenameUser(Connection contextHandle, String oldName, String newName) throws EssMAPIException {
        EssAPISec.RenameUser(contextHandle, oldName, newName);
    }

    /**
     * Group renames go through the same EssAPISec call as user renames.
     */
    public static void RenameGroup(Connection contextHandle, String oldName, String newName) throws EssMAPIException {
        EssAPISec.RenameUser(contextHandle, oldName, newName);
    }

    public static void ExportToFile(Connection contextHandle, String appName, String dbName, String exportFile, short flags, short exportFlag) throws EssMAPIException {
        EssAPIFile.ExportToFile(contextHandle, appName, dbName, exportFile, flags, exportFlag);
    }

    public static String[] ListFilters(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPISec.ListFilters(contextHandle, appName, dbName);
    }

    public static EssFilter GetFilter(Connection contextHandle, String appName, String dbName, String filterName) throws EssMAPIException {
        return EssAPISec.GetFilter(contextHandle, appName, dbName, filterName);
    }

    public static EssFilterRow GetFilterRow(Connection contextHandle) throws EssMAPIException {
        return EssAPISec.GetFilterRow(contextHandle);
    }

    public static void DeleteFilter(Connection contextHandle, String appName, String dbName, String filterId) throws EssMAPIException {
        EssAPISec.DeleteFilter(contextHandle, appName, dbName, filterId);
    }

    public static void CopyFilter(Connection contextHandle, Connection contextHandle2, String srcAppName, String srcDbName, String srcFilterName, String dstAppName, String dstDbName, String dstFilterName) throws EssMAPIException {
        EssAPISec.CopyFilter(contextHandle, contextHandle2, srcAppName, srcDbName, srcFilterName, dstAppName, dstDbName, dstFilterName);
    }

    public static void SetFilter(Connection contextHandle, String appName, String dbName, String filterId, boolean isNewFilter, short numRows) throws EssMAPIException {
        EssAPISec.SetFilter(contextHandle, appName, dbName, filterId, isNewFilter, numRows);
    }

    public static void CreateFilter(Connection contextHandle, String appName, String dbName, String filterName, boolean isNewFilter, short numRows) throws EssMAPIException {
        EssAPISec.CreateFilter(contextHandle, appName, dbName, filterName, isNewFilter, numRows);
    }

    public static void SetFilterRow(Connection contextHandle, String filterName, short rowNumber) throws EssMAPIException {
        EssAPISec.SetFilterRow(contextHandle, filterName, rowNumber);
    }

    public static String[] GetFilterList(Connection contextHandle, String appName, String dbName, String filterName) throws EssMAPIException {
        return EssAPISec.GetFilterList(contextHandle, appName, dbName, filterName);
    }

    public static void SetFilterList(Connection contextHandle, String appName, String dbName, String filterName, String[] rows) throws EssMAPIException {
        EssAPISec.SetFilterList(contextHandle, appName, dbName, filterName, rows);
    }

    public static void RenameFilter(Connection contextHandle, String appName, String dbName, String oldFilterName, String newFilterName) throws EssMAPIException {
        EssAPISec.RenameFilter(contextHandle, appName, dbName, oldFilterName, newFilterName);
    }

    public static void VerifyFilter(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        EssAPISec.VerifyFilter(contextHandle, appName, dbName);
    }

    public static void VerifyFilterRow(Connection contextHandle, String filterSpec) throws EssMAPIException {
        EssAPISec.VerifyFilterRow(contextHandle, filterSpec);
    }

    public static void SyncUser(Connection contextHandle, String userName) throws EssMAPIException {
        EssAPISec.SyncUser(contextHandle, userName);
    }

    public static void SyncUsers(Connection contextHandle) throws EssMAPIException {
        EssAPISec.SyncUsers(contextHandle);
    }

    public static void SyncGroups(Connection contextHandle) throws EssMAPIException {
        EssAPISec.SyncGroups(contextHandle);
    }

    public static void SyncUsersAndGroupsWithApp(Connection contextHandle, String appName) throws EssMAPIException {
        EssAPISec.SyncUsersAndGroupsWithApp(contextHandle, appName);
    }

    public static void SyncUserWithApp(Connection contextHandle, String userName, String appName) throws EssMAPIException {
        EssAPISec.SyncUserWithApp(contextHandle, userName, appName);
    }

    public static void SyncGroupWithApp(Connection contextHandle, String groupName, String appName) throws EssMAPIException {
        EssAPISec.SyncGroupWithApp(contextHandle, groupName, appName);
    }

    public static void ResyncSSSecurity(Connection contextHandle) throws EssMAPIException {
        EssAPISec.ResyncSSSecurity(contextHandle);
    }

    public static EssDBINFO GetDatabaseInfo(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPIApp.GetDatabaseInfo(contextHandle, appName, dbName);
    }

    public static EssDBINFO[] GetDatabaseInfoEx(Connection contextHandle, String app, String db) throws EssMAPIException {
        return EssAPIApp.GetDatabaseInfoEx(contextHandle, app, db);
    }

    public static String GetDatabaseNote(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPIApp.GetDatabaseNote(contextHandle, appName, dbName);
    }

    public static void DeleteVariable(Connection contextHandle, EssVARIABLE var) throws EssMAPIException {
        EssAPISec.DeleteVariable(contextHandle, var);
    }

    public static EssVARIABLE GetVariable(Connection contextHandle, EssVARIABLE var) throws EssMAPIException {
        return EssAPISec.GetVariable(contextHandle, var);
    }

    public static EssVARIABLE[] ListVariables(Connection contextHandle, EssVARIABLE var) throws EssMAPIException {
        return EssAPISec.ListVariables(contextHandle, var);
    }

    public static void DeleteGroup(Connection contextHandle, String groupName) throws EssMAPIException {
        EssAPISec.DeleteGroup(contextHandle, groupName);
    }

    public static void DeleteFromGroup(Connection contextHandle, String userName, String groupName) throws EssMAPIException {
        EssAPISec.DeleteFromGroup(contextHandle, userName, groupName);
    }

    public static void CreateVariable(Connection contextHandle, EssVARIABLE var) throws EssMAPIException {
        EssAPISec.CreateVariable(contextHandle, var);
    }

    public static void CreateGroup(Connection contextHandle, String groupName) throws EssMAPIException {
        EssAPISec.CreateGroup(contextHandle, groupName);
    }

    public static void AddToGroup(Connection contextHandle, String connID, String groupName) throws IllegalArgumentException, EssMAPIException {
        EssAPISec.AddToGroup(contextHandle, connID, groupName);
    }

    public static void BuildDimStart(Connection contextHandle) throws EssMAPIException {
        EssAPIData.BuildDimStart(contextHandle);
    }

    public static long PartitionApplyOtlChangeFile(Connection contextHandle, short startEnd, String[] files) throws EssMAPIException {
        return EssAPIMCube.PartitionApplyOtlChangeFile(contextHandle, startEnd, files);
    }

    public static long PartitionCloseDefFile(Connection contextHandle, int partHandle) throws EssMAPIException {
        return EssAPIMCube.PartitionCloseDefFile(contextHandle, partHandle);
    }

    public static long PartitionReplaceDefFile(Connection contextHandle) throws EssMAPIException {
        return EssAPIMCube.PartitionReplaceDefFile(contextHandle);
    }

    /**
     * The ruleID argument is not forwarded; EssAPIMCube.PartitionValidateLocal receives only the
     * connection.
     */
    public static short PartitionValidateLocal(Connection contextHandle, short ruleID) throws EssMAPIException {
        return EssAPIMCube.PartitionValidateLocal(contextHandle);
    }

    public static double PartitionGetAreaCellCount(Connection contextHandle, String partAreaName) throws EssMAPIException {
        return EssAPIMCube.PartitionGetAreaCellCount(contextHandle, partAreaName);
    }

    public static EssPARTINFO[] PartitionGetList(Connection contextHandle, EssPARTSLCT partSlct) throws EssMAPIException {
        return EssAPIMCube.PartitionGetList(contextHandle, partSlct);
    }

    public static EssPARTOTLCHGFILE PartitionGetOtlChanges(Connection contextHandle, EssPARTOTLQUERY partOtlQuery) throws EssMAPIException {
        return EssAPIMCube.PartitionGetOtlChanges(contextHandle, partOtlQuery);
    }

    public static long PartitionGetReplCells(Connection contextHandle, EssPARTREPL partRepl) throws EssMAPIException {
        return EssAPIMCube.PartitionGetReplCells(contextHandle, partRepl);
    }

    public static EssPartitionDefFileInfo PartitionNewDefFile(Connection contextHandle, String partFileExt, EssPARTCONNECTINFO partConnInfo) throws EssMAPIException {
        return EssAPIMCube.PartitionNewDefFile(contextHandle, partFileExt, partConnInfo);
    }

    public static EssPartitionDefFileInfo PartitionOpenDefFile(Connection contextHandle, String fileName) throws EssMAPIException {
        return EssAPIMCube.PartitionOpenDefFile(contextHandle, fileName);
    }

    public static long PartitionPurgeOtlChangeFile(Connection contextHandle, EssPARTDEFINED partDef, long timeStamp) throws EssMAPIException {
        return EssAPIMCube.PartitionPurgeOtlChangeFile(contextHandle, partDef, timeStamp);
    }

    public static EssPART PartitionReadDefFile(Connection contextHandle, int partNum) throws EssMAPIException {
        return EssAPIMCube.PartitionReadDefFile(contextHandle, partNum);
    }

    public static long PartitionResetOtlChangeTime(Connection contextHandle, EssPARTDEFINED partDef2, EssPARTDEFINED partDef) throws EssMAPIException {
        return EssAPIMCube.PartitionResetOtlChangeTime(contextHandle, partDef2, partDef);
    }

    public static long PartitionWriteDefFile(Connection contextHandle, int partNum, EssPART part) throws EssMAPIException {
        return EssAPIMCube.PartitionWriteDefFile(contextHandle, partNum, part);
    }

    public static void PartitionPutReplCells(Connection contextHandle, EssPARTREPL partRepl) throws EssMAPIException {
        EssAPIMCube.PartitionPutReplCells(contextHandle, partRepl);
    }

    public static EssPARTDEFInvalid[] PartitionValidateDefinition(Connection contextHandle, EssPARTSLCTValidate partSlctValidate, String szBuffer) throws EssMAPIException {
        return EssAPIMCube.PartitionValidateDefinition(contextHandle, partSlctValidate, szBuffer);
    }

    public static void PartitionApplyOtlChangeRecs(Connection contextHandle, EssPARTOTLSelectApply partOtlSelectApply) throws EssMAPIException {
        EssAPIMCube.PartitionApplyOtlChangeRecs(contextHandle, partOtlSelectApply);
    }

    public static EssPARTOTLREAD PartitionReadOtlChangeFile(Connection contextHandle, EssPARTOTLSELECTCHG PartOtlSelectChg) throws EssMAPIException {
        return EssAPIMCube.PartitionReadOtlChangeFile(contextHandle, PartOtlSelectChg);
    }

    public static EssCalcLIST GetCalcList(Connection contextHandle, String appName, String dbName, String calcList) throws EssMAPIException {
        return EssAPISec.GetCalcList(contextHandle, appName, dbName, calcList);
    }

    public static void ExecuteMdxQuery(Connection contextHandle, long options, String mdxQuery) throws EssMAPIException {
        EssAPIRept.ExecuteMdxQuery(contextHandle, options, mdxQuery);
    }

    public static void ReportMdxFile(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String mdxFile, boolean calcWait, boolean tableWithUserInfo, long options, long accessLevel) throws EssMAPIException {
        EssAPIRept.ReportMdxFile(contextHandle, contextHandle2, appName, dbName, mdxFile, calcWait, tableWithUserInfo, options, accessLevel);
    }

    /**
     * Runs the query and then drains its output by calling GetStringAsByteArray until it returns
     * null, appending each chunk to a growing byte array. When a chunk would not fit, the array
     * doubles once and the filled bytes are copied over. For example, with 20480 bytes of capacity
     * and 20000 held, a 1000-byte chunk needs 21000 and triggers a 40960-byte array. The bytes are
     * then decoded with the platform default charset.
     */
    public static String ExecuteMdxQueryComplete(Connection contextHandle, long options, String mdxQuery) throws EssMAPIException {
        EssAPIRept.ExecuteMdxQuery(contextHandle, options, mdxQuery);
        byte[] response = new byte[BYTEARRAYINITSIZE];
        byte[] buffer;
        int length = 0;

        // Reading stops at the first null chunk. An empty array still counts as a chunk and adds
        // nothing.
        while (((buffer = GetStringAsByteArray(contextHandle)) != null)) {
            if ((buffer.length + length) > response.length) {
                byte[] t = new byte[2 * response.length];
                System.arraycopy(response, 0, t, 0, length);
                response = t;
                t = null;
            }
            System.arraycopy(buffer, 0, response, length, buffer.length);
            length += buffer.length;

        }
        // The String constructor with an offset and a length decodes only the filled prefix, not
        // the spare capacity.
        return new String(response, 0, length);
    }

    /**
     * Collects the MDX file report output with the same doubling loop as ExecuteMdxQueryComplete.
     */
    public static String ReportMdxFileComplete(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String mdxFile, boolean calcWait, boolean tableWithUserInfo, long options, long accessLevel) throws EssMAPIException {
        EssAPIRept.ReportMdxFile(contextHandle, contextHandle2, appName, dbName, mdxFile, calcWait, tableWithUserInfo, options, accessLevel);
        byte[] response = new byte[BYTEARRAYINITSIZE];
        byte[] buffer;
        int length = 0;

        while (((buffer = GetStringAsByteArray(contextHandle)) != null)) {
            if ((buffer.length + length) > response.length) {
                byte[] t = new byte[2 * response.length];
                System.arraycopy(response, 0, t, 0, length);
                response = t;
                t = null;
            }
            System.arraycopy(buffer, 0, response, length, buffer.length);
            length += buffer.length;

        }
        return new String(response, 0, length);
    }

    public static void ReportFile(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String rptFile, boolean calcWait, boolean tableWithUserInfo) throws EssMAPIException {
        EssAPIFile.ReportFile(contextHandle, contextHandle2, appName, dbName, rptFile, calcWait, tableWithUserInfo);
    }

    /**
     * Runs the report file and gathers all of its output with the same doubling loop as
     * ExecuteMdxQueryComplete.
     */
    public static String ReportFileComplete(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String rptFile, boolean calcWait, boolean tableWithUserInfo) throws EssMAPIException {
        EssAPIFile.ReportFile(contextHandle, contextHandle2, appName, dbName, rptFile, calcWait, tableWithUserInfo);
        byte[] response = new byte[BYTEARRAYINITSIZE];
        byte[] buffer;
        int length = 0;

        while (((buffer = GetStringAsByteArray(contextHandle)) != null)) {
            if ((buffer.length + length) > response.length) {
                byte[] t = new byte[2 * response.length];
                System.arraycopy(response, 0, t, 0, length);
                response = t;
                t = null;
            }
            System.arraycopy(buffer, 0, response, length, buffer.length);
            length += buffer.length;

        }
        return new String(response, 0, length);
    }

    /**
     * When allMembers is set, reads the first output string at once and returns it; otherwise
     * returns null. Only one GetString call is made here. ReportComplete is the variant that keeps
     * reading until the output runs out.
     */
    public static String Report(Connection contextHandle, boolean allMembers, boolean tableWithUserInfo, String rptContent) throws EssMAPIException {
        EssAPIRept.Report(contextHandle, allMembers, tableWithUserInfo, rptContent);
        if (allMembers) {
            return EssAPIRept.GetString(contextHandle);
        } else {
            return null;
        }
    }

    /**
     * Builds the report request on an EssNetClientASAD instead of a socket. Four arguments are
     * sent: a zero file index, allMembers, tableWithUserInfo and the report text. The value
     * returned by sending the report text is passed to ServerAsDll.CallSSReport, and a non-null
     * result becomes the client's ASAD buffer before the response is read. With allMembers set,
     * the connection state becomes 2. The local buffer variable is never assigned, so the method
     * returns null.
     */
    public static String ReportASAD(Connection contextHandle, boolean allMembers, boolean tableWithUserInfo, String rptContent) throws EssMAPIException {
        String buffer = null;
        short ndxFile = 0;
        String procName = "ReportASAD";
        try {
            EssNetClientASAD net = new EssNetClientASAD();
            net.adNetSendRequest(10100, 4, contextHandle.getLoginID());
            net.adNetSendData(new Short(ndxFile), 4, 2);
            net.adNetSendData(new Boolean(allMembers), 9, 1);
            net.adNetSendData(new Boolean(tableWithUserInfo), 9, 1);

            byte[] byteDataBuffer = ServerAsDll.CallSSReport(net.adNetSendData(rptContent, 10, 0));
            if (byteDataBuffer != null) {
                net.setASADBuffer(byteDataBuffer);
            }
            net.adNetReceiveResponse();
            if (allMembers) {
                contextHandle.setState((short) 2);
            }
        } catch (IOException e) {
            System.out.println("Exception : " + e.getMessage());
            throw new EssMAPIException(e.getMessage());
        }
        return buffer;
    }

    /**
     * Sends the report content and then gathers all of its output with the same doubling loop as
     * ExecuteMdxQueryComplete.
     */
    public static String ReportComplete(Connection contextHandle, boolean allMembers, boolean tableWithUserInfo, String rptContent) throws EssMAPIException {
        EssAPIRept.Report(contextHandle, allMembers, tableWithUserInfo, rptContent);
        byte[] response = new byte[BYTEARRAYINITSIZE];
        byte[] buffer;
        int length = 0;

        while (((buffer = GetStringAsByteArray(contextHandle)) != null)) {
            if ((buffer.length + length) > response.length) {
                byte[] t = new byte[2 * response.length];
                System.arraycopy(response, 0, t, 0, length);
                response = t;
                t = null;
            }
            System.arraycopy(buffer, 0, response, length, buffer.length);
            length += buffer.length;

        }
        return new String(response, 0, length);
    }

    public static void BeginReport(Connection contextHandle, boolean allMembers, boolean tableWithUserInfo) throws EssMAPIException {
        EssAPIRept.BeginReport(contextHandle, allMembers, tableWithUserInfo);
    }

    public static void EndReport(Connection contextHandle) throws EssMAPIException {
        EssAPIRept.EndReport(contextHandle);
    }

    public static void Update(Connection contextHandle, boolean allMembers, boolean tableWithUserInfo, String updateContent) throws EssMAPIException {
        EssAPIRept.Update(contextHandle, allMembers, tableWithUserInfo, updateContent);
    }

    public static void UpdateUtf8(Connection connection, boolean allMembers, boolean tableWithUserInfo, String updateContent)
            throws EssMAPIException {
        EssAPIRept.UpdateUTF8(connection, allMembers, tableWithUserInfo, updateContent);
    }

    public static void BeginUpdate(Connection contextHandle, boolean allMembers, boolean tableWithUserInfo) throws EssMAPIException {
        EssAPIRept.BeginUpdate(contextHandle, allMembers, tableWithUserInfo);
    }

    public static void BeginUpdateUtf8(Connection connection, boolean allMembers, boolean tableWithUserInfo) throws EssMAPIException {
        EssAPIRept.BeginUpdateUTF8(connection, allMembers, tableWithUserInfo);
    }

    public static void EndUpdate(Connection contextHandle) throws EssMAPIException {
        EssAPIRept.EndUpdate(contextHandle);
    }

    public static void SendString(Connection contextHandle, String reportStr) throws EssMAPIException {
        EssAPIRept.SendString(contextHandle, reportStr);
    }

    /**
     * Returns one piece of output. The *Complete methods use GetStringAsByteArray in a loop
     * instead.
     */
    public static String GetString(Connection contextHandle) throws EssMAPIException {
        return EssAPIRept.GetString(contextHandle);
    }

    /**
     * Returns null when the connection passes isConnected(2, ...), the state value that ReportASAD
     * stores with setState. Otherwise it throws 1030001.
     */
    public static String GetStringASAD(Connection contextHandle) throws EssMAPIException {
        String procName = "EssGetString";
        String returnVal = null;
        if (!contextHandle.isConnected(2, false, procName)) {
            throw new EssMAPIException(1030001);
        } else {
            return returnVal;
        }
    }

    /**
     * The *Complete methods in this class treat a null result from this call as the end of the
     * output.
     */
    public static byte[] GetStringAsByteArray(Connection contextHandle) throws EssMAPIException {
        return EssAPIRept.GetStringAsByteArray(contextHandle);
    }

    public static void Calc(Connection contextHandle, boolean allMembers, String calcFile) throws EssMAPIException {
        EssAPIRept.Calc(contextHandle, allMembers, calcFile);
    }

    public static void BeginCalc(Connection contextHandle, boolean allMembers) throws EssMAPIException {
        EssAPIRept.BeginCalc(contextHandle, allMembers);
    }

    public static void EndCalc(Connection contextHandle) throws EssMAPIException {
        EssAPIRept.EndCalc(contextHandle);
    }

    public static void DefaultCalc(Connection contextHandle) throws EssMAPIException {
        EssAPIRept.DefaultCalc(contextHandle);
    }

    public static String GetDefaultCalc(Connection contextHandle) throws EssMAPIException {
        return EssAPIRept.GetDefaultCalc(contextHandle);
    }

    public static void SetDefaultCalc(Connection contextHandle, String calcName) throws EssMAPIException {
        EssAPIRept.SetDefaultCalc(contextHandle, calcName);
    }

    public static void CreateLocationAlias(Connection contextHandle, String aliasName, String dbName, String serverName, String appName, String userName, String password) throws EssMAPIException {
        EssAPIRept.CreateLocationAlias(contextHandle, aliasName, dbName, serverName, appName, userName, password);
    }

    public static void DeleteLocationAlias(Connection contextHandle, String aliasName) throws EssMAPIException {
        EssAPIRept.DeleteLocationAlias(contextHandle, aliasName);
    }

    public static EssMBRALT[] DisplayAlias(Connection contextHandle, String aliasName) throws EssMAPIException {
        return EssAPIRept.DisplayAlias(contextHandle, aliasName);
    }

    public static EssLocationAlias GetLocationAliasList(Connection contextHandle) throws EssMAPIException {
        return EssAPIRept.GetLocationAliasList(contextHandle);
    }

    public static void LROAddObject(Connection contextHandle, String[] objectList, short flags, EssLRODESC lrodesc) throws EssMAPIException {
        EssAPIRept.LROAddObject(contextHandle, objectList, flags, lrodesc);
    }

    public static EssLRODESC LROGetObject(Connection contextHandle, EssLROHANDLE lro, String user, short dataflag) throws EssMAPIException {
        return EssAPIRept.LROGetObject(contextHandle, lro, user, dataflag);
    }

    public static EssLRODESC[] LROPurgeObjects(Connection contextHandle, String userName, long longArg) throws EssMAPIException {
        return EssAPIRept.LROPurgeObjects(contextHandle, userName, longArg);
    }

    public static EssLRODESC[] LRODeleteCellObjects(Connection contextHandle, String[] objectList) throws EssMAPIException {
        return EssAPIRept.LRODeleteCellObjects(contextHandle, objectList);
    }

    public static EssLRODESC[] LROGetCatalog(Connection contextHandle, String[] objectList) throws EssMAPIException {
        return EssAPIRept.LROGetCatalog(contextHandle, objectList);
    }

    public static EssLRODESC[] LROListObjects(Connection contextHandle, String user, long dataflag) throws EssMAPIException {
        return EssAPIRept.LROListObjects(contextHandle, user, dataflag);
    }

    public static void SetDefaultCalcFile(Connection contextHandle, Connection contextHandle2, String appName, String dbName, String calcText) throws EssMAPIException {
        EssAPIFile.SetDefaultCalcFile(contextHandle, contextHandle2, appName, dbName, calcText);
    }

    public static EssLOADBUFFER[] ListExistingLoadBuffers(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPIData.ListExistingLoadBuffers(contextHandle, appName, dbName);
    }

    public static void MergeDatabaseData(Connection contextHandle, String appName, String dbName, long flags) throws EssMAPIException {
        EssAPIData.MergeDatabaseData(contextHandle, appName, dbName, flags);
    }

    public static void LoadBufferInit(Connection contextHandle, long loadId, long recLength, long buffSize, long flags)
            throws EssMAPIException {
        EssAPIData.LoadBufferInit(contextHandle, loadId, recLength, buffSize, flags);
    }

    public static void LoadBufferTerm(Connection contextHandle, long[] bufIds, long commitType, long actionType, long options) throws EssMAPIException {
        EssAPIData.LoadBufferTerm(contextHandle, bufIds, commitType, actionType, options);
    }

    public static void BeginDataload(Connection contextHandle, boolean resetDimBuild, boolean localLoad, boolean throwIsVolatile, EssObjectDef bufIds, int countVar4) throws EssMAPIException {
        EssAPIData.BeginDataload(contextHandle, resetDimBuild, localLoad, throwIsVolatile, bufIds, countVar4);
    }

    public static void BeginDataloadEx(Connection contextHandle, boolean resetDimBuild, boolean partitioned, boolean isDataCheckFlag, EssObjectDef loadBufs, boolean supposedMaxRows)
            throws EssMAPIException {
        EssAPIData.BeginDataloadEx(contextHandle, resetDimBuild, partitioned, isDataCheckFlag, loadBufs, supposedMaxRows);
    }

    public static EssMBRERR[] EndDataload(Connection contextHandle) throws EssMAPIException {
        return EssAPIData.EndDataload(contextHandle);
    }

    /**
     * Checks the statistics buffer size first. EssAPIMisc.DumpPerfStats is called only when that
     * size is positive; otherwise the method returns null.
     */
    public static String DumpPerfStats(Connection contextHandle) throws EssMAPIException {
        if (EssAPIMisc.GetStatBufSize(contextHandle) > 0) {
            return EssAPIMisc.DumpPerfStats(contextHandle);
        } else {
            return null;
        }
    }

    public static EssDBSTATS GetDatabaseStats(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        return EssAPIApp.GetDatabaseStats(contextHandle, appName, dbName);
    }

    /**
     * Sends no request. It returns the locale description that the login methods in this class
     * store, which is the third token of the locale reply in UTF-8 builds.
     */
    public static String GetLocale(Connection conn) throws EssMAPIException {
        conn.checkServerValidity("EssGetLocaleText");
        return conn.getServerLocaleDescription();
    }

    /**
     * Sends the locale name with request 10079 on the agent port and reads a Boolean reply. The
     * method returns the negation of that reply, so a server value of false yields true. checkNull
     * rejects a null serverLocale before the session is used.
     */
    public static boolean SetMyAnalyticsLocale(Connection conn, String serverLocale) throws EssMAPIException {
        String procName = "EssMyAnalyticsSetLocale";
        Boolean bLocaleChanged = null;
        EssNetClient net = null; 
        try {
            EssUtilsDir.checkNull(conn, serverLocale, procName, 2);
            conn.checkServerValidity(procName);
            net = conn.getSession();
            net.connect(conn.getServerName(), net.getAgentPort());
            net.adNetSendRequest(10079, 1, conn.getLoginID());
            net.adNetSendData(serverLocale, 10, 0);

            net.adNetReceiveResponse();
            checkNetError(conn, net);
            bLocaleChanged = (Boolean) net.adNetReceiveData((short) 9);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            if (net != null) {
                try {
                    net.reqDisconnect();
                } catch (IOException e1) {
                }
                net.close();
            }
        }

        bLocaleChanged = new Boolean(!bLocaleChanged.booleanValue());
        return bLocaleChanged.booleanValue();
    }

    /**
     * Asks the application server for the block count of a named area with request 20500, using
     * the port and charset that SetActive records. The count arrives as a Double.
     */
    public static double GetAreaBlockCount(Connection conn, String areaName) throws EssMAPIException {
        String procName = "GetAreaBlockCount";
        double dBlockCount = 0.0;

        if (conn.isConnected(0, false, procName)) {
            EssUtilsDir.checkNull(conn, areaName, procName, 2);
            EssNetClient net = conn.getSession();
        
            try {
                net.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
                net.adNetSendRequest(20500, 1, conn.getLoginID());
                net.adNetSendData(areaName, 10, 0);

                net.adNetReceiveResponse();
                checkNetError(conn, net);
                dBlockCount = ((Double) net.adNetReceiveData((short) 8)).doubleValue();
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                if (net != null) {
                    try {
                        net.reqDisconnect();
                    } catch (IOException e) {
                    }
                    net.close();
                }
            }
        } else {
            throw new EssMAPIException(1030001);
        }

        return dBlockCount;
    }

    /**
     * Logs in to localhost with the built-in account through the MyOlap path of Login, then
     * validates userName and TCPpassword against that connection. When portNameWithSession is
     * given, request 10078 sends the user name, the encrypted password and the port string;
     * without it, only the login and logout happen. The helper connection is logged out on
     * success. The finally block logs it out again only if an error left conn set, and it ignores
     * errors from that second logout.
     */
    public static void InitMyAnalytics(long LCI, String userName, String TCPpassword, String portNameWithSession) throws EssMAPIException {
        String procName = "EssInitMyAnalytics";
        Connection conn = null;
        
        try {
            conn = EssMAPIDir.Login("localhost","MyAnalytic$","MYANALYTICS_PASSWORD",null,null, true);
            EssUtilsDir.checkUserName(conn, userName, procName, 3);
            EssUtilsDir.checkPassword(conn, TCPpassword, procName, 4);

            if(portNameWithSession != null)
            {
                conn.checkAgentValidity(procName);
                // This path always encrypts the password with ShrSec.EssEncrypt into a 1024-byte
                // buffer. It does not make the encryption-mode request that the login paths make.
                byte[] encPwd = new byte[1024];
                String pwd = null;
                int newEncLen;
        
                newEncLen = new ShrSec().EssEncrypt(TCPpassword, encPwd);
                pwd = new String(encPwd, 0, newEncLen);
        
                EssNetClient net = conn.getSession();
                net.setMyOlapEnabled(true);
                int clientID = getSendID();            
                net.connect("localhost", net.getAgentPort());
                net.adNetSendRequest(10078, 3, conn.getLoginID());
                net.adNetSendData(userName, 10, 0);
                if(Constants.ifdefAD_UTF8())
                    net.adNetSendData(encPwd, 16, newEncLen);
                else
                    net.adNetSendData(encPwd, 10, newEncLen);
                net.adNetSendData(portNameWithSession, 10, 0);
                net.adNetReceiveResponse();
                checkNetError(conn, net);
                
                net.reqDisconnect();
                net.close();
            }
            EssMAPIDir.Logout(conn);
            // Clearing conn tells the finally block that the logout has already happened.
            conn = null;
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        } finally {
            if(conn != null) {
                try {
                    EssMAPIDir.Logout(conn);
                } catch (EssMAPIException e) {
                }
            }
        }
    }

    /**
     * This overload always enables MyOlap mode, which makes internalLogin use localhost as the
     * host. The reserved flag is not read.
     */
    public static Connection Login(String serverName, String userName, String password, String clusterName, String nodeName, boolean reserved) throws EssMAPIException {
        Connection connHandle = null;
        try {
            connHandle = internalLogin(serverName, userName, password, clusterName, nodeName, new EssNetClient(), true, true);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Here reserved selects MyOlap mode. A nonzero serverPort sets the agent port, but a port
     * written as name:port in serverName overrides it inside internalLogin.
     */
    public static Connection Login(String serverName, String userName, String password, String clusterName, String nodeName, int serverPort, boolean reserved) throws EssMAPIException {
        String procName = "EssLogin";
        Connection connHandle = null;
        try {
            EssNetClient net = new EssNetClient();
            if (serverPort != 0)
                net.setAgentPort(serverPort);
            connHandle = internalLogin(serverName, userName, password, clusterName, nodeName, net, true, reserved);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Standard login that asks for the cluster list, with MyOlap mode off.
     */
    public static Connection Login(String serverName, String userName, String password, String clusterName, String nodeName) throws EssMAPIException {
        Connection connHandle = null;
        try {
            connHandle = internalLogin(serverName, userName, password, clusterName, nodeName, new EssNetClient(), true, false);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Logs in without the cluster list (request 10095 instead of 10004) and with no cluster or
     * node filter. A Connection is therefore created whenever the server accepts the login.
     */
    public static Connection LoginNoList(String serverName, String userName, String password) throws EssMAPIException {
        Connection connHandle = null;
        try {
            connHandle = internalLogin(serverName, userName, password, null, null, new EssNetClient(), false, false);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Same as the five-argument Login but sets an explicit agent port first; a port inside
     * serverName still overrides it.
     */
    public static Connection Login(String serverName, String userName, String password, String clusterName, String nodeName, int serverPort)
            throws EssMAPIException {
        String procName = "EssLogin";
        Connection connHandle = null;
        try {
            EssNetClient net = new EssNetClient();
            if (serverPort != 0)
                net.setAgentPort(serverPort);
            connHandle = internalLogin(serverName, userName, password, clusterName, nodeName, net, true, false);
        } catch (IOException e) {
            System.out.println("Exception : " + e.getMessage());
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Performs the agent login on the supplied client and returns a registered Connection. It
     * returns null when a requested cluster and node pair is not in the server's list. Request
     * 10075 first tells whether to encrypt the password. UTF-8 builds then ask for the server's
     * locale and version with 10094. The login request follows with the locale, user, password and
     * API version. After the reply is checked the socket is closed and the server version stored;
     * the path without UTF-8 needs a GetVersion round trip for that, so it runs after
     * registration.
     */
    private static Connection internalLogin(String serverName, String userName, String password, String clusterName, String nodeName, EssNetClient net, boolean listCluster, boolean isMyOlap) throws EssMAPIException {
        String procName = "EssLogin";
        Object buffer = null;
        Connection connHandle = null;
        byte[] encPwd = new byte[256];
        String pwd = null;
        int newEncLen = 0;
        int clientID = 0;
        String szTempVal = null;
        long serverLocale = 0L;
        String szServerLocale = null;
        String szServer;
        int nServerPort;

        try {
            String[] szServer2 = new String[1];
            int[] nPort = new int[1];
            // MyOlap mode must be set on the client before the login request, because the request
            // code below is chosen from net.isMyOlapEnabled().
            net.setMyOlapEnabled(isMyOlap);
            eSSExtractServerandPort(serverName, szServer2, nPort, procName);
            // In MyOlap mode the host part of serverName is replaced by localhost, but a port
            // given as name:port still applies.
            szServer = isMyOlap ? "localhost" : szServer2[0];
            nServerPort = nPort[0];
            if (nServerPort != 0)
                net.setAgentPort(nServerPort);
            EssUtilsDir.checkServerName(null, szServer, procName, 2);
            clientID = getSendID();

            net.connect(szServer, net.getAgentPort());
            net.adNetSendRequest(10075, 0, clientID);
            net.adNetReceiveResponse();
            checkNetError(null, net);
            boolean bUseEncryptPwd = ((Boolean) net.adNetReceiveData((short) 9)).booleanValue();
            String pwd2;
            // ShrSec.EssEncrypt fills encPwd and returns the byte count. Otherwise the password's
            // UTF bytes replace the buffer and their length is used.
            if (bUseEncryptPwd) {
                newEncLen = new ShrSec().EssEncrypt(password, encPwd);
                pwd2 = new String(encPwd, 0, newEncLen);
            } else {
                pwd2 = password;
                newEncLen = (encPwd = (byte[]) EssUtils.getBytesWithUTFSignature(password, true, Constants.getEncoding(), false, true)).length;
            }

            int serverLocaleStatus = 17;
            String szServerLocaleAndStatus = adGlobGetLocaleString();
            if (Constants.ifdefAD_UTF8()) {
                if (serverLocaleStatus == 17) {
                    net.init();
                    net.adNetSendRequest(10094, 0, clientID);
                    net.adNetReceiveResponse();
                    checkNetError(null,net);
                    // The reply is a space-separated string of up to three tokens. The first must
                    // parse as a short and is discarded. The second becomes serverLocale, which is
                    // later stored as the server version. The third is kept as the locale
                    // description. For the reply "1 500 X", serverLocale becomes 500 and the
                    // description becomes "X". A non-numeric first or second token throws
                    // NumberFormatException out of this method.
                    String szServerLocaleAndVersion = EssUtils.getString((byte[]) net.adNetReceiveData((short) 16), Constants.getIfNative(), Constants.getEncoding());

                    StringTokenizer st = new StringTokenizer(szServerLocaleAndVersion, " ");
                    int nLocaleLen = 0;
                    if (st.hasMoreTokens()) {
                        String apiVersion = st.nextToken();
                        Short apiVersionShort = Short.parseShort(apiVersion);
                    }
                    if (st.hasMoreTokens()) {
                        String apiVerStr = st.nextToken();
                        serverLocale = Integer.parseInt(apiVerStr);
                    }
                    if (st.hasMoreTokens())
                        szServerLocale = st.nextToken();
                }
            }
            // init() is called again before the login request, whether or not the locale exchange
            // ran.
            net.init();
            EssUtilsDir.checkUserName(null, userName, procName, 3);
            EssUtilsDir.checkPassword(null, password, procName, 4);

            // serverLocaleStatus is set to 17 above, so this block always runs. The request
            // declares seven arguments: a short 3, the locale string, a false flag, the user name,
            // the password bytes and the API version twice.
            if (serverLocaleStatus == 17) {
                int bFeatures = 0x00;
                int requestCode;
                if (!net.isMyOlapEnabled())
                    requestCode = listCluster ? 10004 : 10095;
                else {
                    // MyOlap logins compare the version taken from the locale reply with
                    // ESS_API_VERSION_BECKETT and throw 1030730 below it. Outside UTF-8 builds,
                    // serverLocale is still 0 at this point.
                    if (serverLocale < Constants.ESS_API_VERSION_BECKETT)
                        throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));

                    requestCode = listCluster ? 10076 : 10077;
                }
                net.adNetSendRequest(requestCode, 7, clientID);
                net.adNetSendData(new Short((short) 3), 4, 2);
                net.adNetSendData(szServerLocaleAndStatus, 16, 0);
            }
            // The false flag is followed by the user name in this path. LoginEx and LoginExAs send
            // their custom token after the flag instead.
            net.adNetSendData(new Boolean(false), 9, 1);
            net.adNetSendData(userName, 10, 0);

            if (Constants.ifdefAD_UTF8()) {
                net.adNetSendData(encPwd, 16, newEncLen);
            } else {
                net.adNetSendData(encPwd, 10, newEncLen);
            }
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);

            net.adNetReceiveResponse();
            checkNetError(null, net);
            // The reply order is fixed: login ID, then the version triple, then the database
            // count, then the database records, which are read only when filtering.
            int loginID = ((Integer) net.adNetReceiveData((short) 11)).intValue();
            short[] nTempVer = (short[]) net.adNetReceiveData((short) 4);
            // Servers older than 7.1 are refused. A triple starting with 6.x or 7.0 throws, while
            // 7.1 and later pass.
            if ((nTempVer[0] < 7) || (nTempVer[0] == 7) && (nTempVer[1] < 1)) {
                throw EssMAPIException.create("The_OLAP_server_version_is_older_than_71_and_is_not_supported_in_Direct_mode");
            }
            short nDBCount = ((Short) net.adNetReceiveData((short) 4)).shortValue();
            boolean bMatched = true;

            // The filter applies only when both clusterName and nodeName are given and the server
            // listed at least one database. Each entry is compared case-insensitively by
            // application and database name, and the scan stops at the first match. If nothing
            // matches, bMatched stays false, no Connection is created and the method returns null.
            if ((clusterName != null) && (nodeName != null) && (nDBCount > 0)) {
                bMatched = false;
                EssAppDB essAppDB;
                for (int i = 0; i < nDBCount; i++) {
                    essAppDB = (EssAppDB) net.adNetReceiveStruct((short) 63);
                    if (clusterName.equalsIgnoreCase(essAppDB.getAppName()) && nodeName.equalsIgnoreCase(essAppDB.getDbName())) {
                        bMatched = true;
                        break;
                    }
                }
            }
            // The password is stored on the connection here. LoginEx and LoginExAs store the
            // custom token instead.
            if (bMatched) {
                connHandle = new Connection(10L, 10L ,10L);
                connHandle.setSession(net);
                connHandle.setUserName(userName);
                connHandle.setPassword(password);
                connHandle.setLoginID(loginID);
                connHandle.setServerName(szServer);
                connHandle.version = nTempVer;
                net.setOwnerConnection(connHandle);
                Connection.registerConnection(connHandle);
            }
            // The login socket is released before the version lookup, which opens its own agent
            // connection through GetVersion.
            net.reqDisconnect();
            net.close();
            if (connHandle != null) {
                // UTF-8 builds take the server version from the locale reply. Otherwise GetVersion
                // supplies release, version and revision, packed as release << 16 | version << 12
                // | revision << 8, so 7.1.2 becomes 0x71200. The version gates elsewhere in this
                // class compare against this stored value.
                if (Constants.ifdefAD_UTF8()) {
                    connHandle.setServerVersion((int) serverLocale);
                } else {
                    EssVERSION essVersion = GetVersion(connHandle);
                    if (essVersion != null)
                        connHandle.setServerVersion((essVersion.getRelease()<<16) | (essVersion.getVersion()<<12) | (essVersion.getRevision()<<8));
                }
                // szServerLocale stays null unless the UTF-8 locale reply had a third token.
                connHandle.setServerLocaleDescription(szServerLocale);
            }
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Logs in with an extra token argument through request 10032. It follows the same encryption
     * check, locale exchange and version handling as internalLogin. The login request declares
     * eight arguments: the locale short and string, a false flag, the user name, the password
     * bytes, the token and the API version twice. No cluster filter applies, so any accepted login
     * yields a registered Connection holding the user name and password.
     */
    public static Connection LoginAs(String serverName, String userName, String password, String token) throws EssMAPIException {
        String procName = "EssLoginAs";
        Object buffer = null;
        Connection connHandle = null;
        byte[] szEncPwd = new byte[256];
        String pwd = null;
        int newEncLen = 0;
        int clientID = 0;
        String szTempVal = null;
        long serverLocale = 0L;
        String szServerLocale = null;

        try {
            EssNetClient net = new EssNetClient();
            String[] szServer = new String[1];
            int[] nPort = new int[1];
            eSSExtractServerandPort(serverName, szServer, nPort, procName);
            serverName = szServer[0];
            int nServerPort = nPort[0];
            if (nServerPort != 0)
                net.setAgentPort(nServerPort);

            EssUtilsDir.checkServerName(null, serverName, procName, 2);
            clientID = getSendID();

            net.connect(serverName, net.getAgentPort());
            net.adNetSendRequest(10075, 0, clientID);
            net.adNetReceiveResponse();
            checkNetError(null, net);
            boolean bUseEncryptPwd = ((Boolean) net.adNetReceiveData((short) 9)).booleanValue();

            if (bUseEncryptPwd) {
                newEncLen = new ShrSec().EssEncrypt(password, szEncPwd);
                pwd = new String(szEncPwd, 0, newEncLen);
            } else {
                pwd = password;
                newEncLen = (szEncPwd = (byte[]) EssUtils.getBytesWithUTFSignature(password, true, Constants.getEncoding(), false, true)).length;
            }

            int serverLocaleStatus = 17;
            String szServerLocaleAndStatus = adGlobGetLocaleString();
            if (Constants.ifdefAD_UTF8()) {
                if (serverLocaleStatus == 17) {
                    net.init();
                    net.adNetSendRequest(10094, 0, clientID);
                    net.adNetReceiveResponse();
                    checkNetError(null, net);
                    String szServerLocaleAndVersion = EssUtils.getString((byte[]) net.adNetReceiveData((short) 16), Constants.getIfNative(), Constants.getEncoding());

                    StringTokenizer st = new StringTokenizer(szServerLocaleAndVersion, " ");
                    int nLocaleLen = 0;
                    if (st.hasMoreTokens()) {
                        String apiVersion = st.nextToken();
                        Short apiVersionShort = Short.parseShort(apiVersion);
                    }
                    if (st.hasMoreTokens()) {
                        String apiVerStr = st.nextToken();
                        serverLocale = Integer.parseInt(apiVerStr);
                    }
                    if (st.hasMoreTokens())
                        szServerLocale = st.nextToken();

                }
            }
            net.init();

            EssUtilsDir.checkUserName(null, userName, procName, 3);
            EssUtilsDir.checkPassword(null, password, procName, 4);

            if (serverLocaleStatus == 17) {
                net.adNetSendRequest(10032, 8, clientID);
                net.adNetSendData(new Short((short) 3), 4, 2);
                net.adNetSendData(szServerLocaleAndStatus, 16, 0);
            } else {
                net.adNetSendRequest(10032, 6, clientID);
            }
            net.adNetSendData(new Boolean(false), 9, 1);
            net.adNetSendData(userName, 10, 0);

            if (Constants.ifdefAD_UTF8()) {
                net.adNetSendData(szEncPwd, 16, newEncLen);
            } else {
                net.adNetSendData(szEncPwd, 10, newEncLen);
            }
            net.adNetSendData(token, 10, 4);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 5);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 5);

            net.adNetReceiveResponse();
            checkNetError(null, net);
            int loginID = ((Integer) net.adNetReceiveData((short) 11)).intValue();
            short[] nTempVer = (short[]) net.adNetReceiveData((short) 4);
            // Same 7.1 minimum as internalLogin.
            if ((nTempVer[0] < 7) || (nTempVer[0] == 7) && (nTempVer[1] < 1)) {
                throw EssMAPIException.create("The_OLAP_server_version_is_older_than_71_and_is_not_supported_in_Direct_mode");
            }
            short nDBCount = ((Short) net.adNetReceiveData((short) 4)).shortValue();
            boolean bMatched = true;

            if (bMatched) {
                connHandle = new Connection(10L, 10L ,10L);
                connHandle.setSession(net);
                connHandle.setUserName(userName);
                connHandle.setPassword(password);
                connHandle.setLoginID(loginID);
                connHandle.setServerName(serverName);
                connHandle.version = nTempVer;
                net.setOwnerConnection(connHandle);
                Connection.registerConnection(connHandle);
            }
            net.reqDisconnect();
            net.close();
            if (connHandle != null) {
                if (Constants.ifdefAD_UTF8()) {
                    connHandle.setServerVersion((int) serverLocale);
                } else {
                    EssVERSION essVersion = GetVersion(connHandle);
                    if (essVersion != null)
                        connHandle.setServerVersion((essVersion.getRelease()<<16) | (essVersion.getVersion()<<12) | (essVersion.getRevision()<<8));
                }
                connHandle.setServerLocaleDescription(szServerLocale);
            }
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Logs in with a custom token instead of a user name and password. After the password-mode
     * request, UTF-8 builds send request 10098 with a short 1 and then fetch the locale and
     * version with 10094. The login request 10015 declares six arguments: the locale short and
     * string, a false flag, the token and the API version twice. appName and dbName act as the
     * filter pair, and null is returned when both are given and no listed database matches.
     */
    public static Connection LoginEx(String serverName, String customToken, String appName, String dbName) throws EssMAPIException {
        String procName = "EssLoginEx";
        Object buffer = null;
        Connection connHandle = null;
        byte[] szEncPwd = new byte[256];
        String pwd = null;
        int newEncLen = 0;
        int clientID = 0;
        String szTempVal = null;
        long serverLocale = 0L;
        String szServerLocale = null;
        String szServer;
        int nServerPort;
        try {
            String[] szServer2 = new String[1];
            int[] nPort = new int[1];
            eSSExtractServerandPort(serverName, szServer2, nPort, procName);
            szServer = szServer2[0];
            nServerPort = nPort[0];
            EssNetClient net = new EssNetClient();
            if (nServerPort != 0)
                net.setAgentPort(nServerPort);

            EssUtilsDir.checkServerName(null, szServer, procName, 2);
            EssUtilsDir.checkNull(null, customToken, procName, 3);
            clientID = getSendID();

            net.connect(szServer, net.getAgentPort());
            net.adNetSendRequest(10075, 0, clientID);
            net.adNetReceiveResponse();
            checkNetError(null, net);

            boolean bUseEncryptPwd = ((Boolean) net.adNetReceiveData((short) 9)).booleanValue();
            boolean bMatched = true;

            int serverLocaleStatus = 17;

            if (Constants.ifdefAD_UTF8()) {
                if (serverLocaleStatus == 17) {
                    net.init();
                    net.adNetSendRequest(10098, 1, clientID);
                    net.adNetSendData(new Short((short) 1), 4, 2);
                    net.adNetReceiveResponse();
                    checkNetError(null,net);
                }
            }
            String szServerLocaleAndStatus = adGlobGetLocaleString();
            if (Constants.ifdefAD_UTF8()) {
                if (serverLocaleStatus == 17) {
                    net.init();
                    net.adNetSendRequest(10094, 0, clientID);
                    net.adNetReceiveResponse();
                    checkNetError(null,net);
                    String szServerLocaleAndVersion = EssUtils.getString((byte[]) net.adNetReceiveData((short) 16), Constants.getIfNative(), Constants.getEncoding());
                    StringTokenizer st = new StringTokenizer(szServerLocaleAndVersion, " ");
                    int nLocaleLen = 0;

                    if (st.hasMoreTokens()) {
                        String apiVersion = st.nextToken();
                        Short apiVersionShort = Short.parseShort(apiVersion);
                    }
                    if (st.hasMoreTokens()) {
                        String apiVerStr = st.nextToken();
                        serverLocale = Integer.parseInt(apiVerStr);
                    }
                    if (st.hasMoreTokens())
                        szServerLocale = st.nextToken();
                }
            }
            net.init();
            if (serverLocaleStatus == 17) {
                int bFeatures = 0x00;
                net.adNetSendRequest(10015, 6, clientID);
                net.adNetSendData(new Short((short) 3), 4, 2);
                net.adNetSendData(szServerLocaleAndStatus, 16, 0);
            }
            net.adNetSendData(new Boolean(false), 9, 1);
            net.adNetSendData(customToken, 16, 0);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);

            net.adNetReceiveResponse();
            checkNetError(null, net);
            int loginID = ((Integer) net.adNetReceiveData((short) 11)).intValue();
            short[] nTempVer = (short[]) net.adNetReceiveData((short) 4);
            short nDBCount = ((Short) net.adNetReceiveData((short) 4)).shortValue();
            bMatched = true;

            // Filtering works as in internalLogin: both names must be non-null and the server must
            // list at least one database.
            if ((appName != null) && (dbName != null) && (nDBCount > 0)) {
                bMatched = false;
                EssAppDB essAppDB;
                for (int i = 0; i < nDBCount; i++) {
                    essAppDB = (EssAppDB) net.adNetReceiveStruct((short) 63);
                    if (appName.equalsIgnoreCase(essAppDB.getAppName()) && dbName.equalsIgnoreCase(essAppDB.getDbName())) {
                        bMatched = true;
                        break;
                    }
                }
            }
            if (bMatched) {
                connHandle = new Connection(10L, 10L, 10L);
                connHandle.setSession(net);
                // The custom token is stored in place of a user name and password.
                connHandle.setCSSToken(customToken);
                connHandle.setLoginID(loginID);
                connHandle.setServerName(szServer);
                connHandle.version = nTempVer;
                net.setOwnerConnection(connHandle);
                Connection.registerConnection(connHandle);
            }
            net.reqDisconnect();
            net.close();
            if (connHandle != null) {
                if (Constants.ifdefAD_UTF8()) {
                    connHandle.setServerVersion((int) serverLocale);
                } else {
                    EssVERSION essVersion = GetVersion(connHandle);
                    if (essVersion != null)
                        connHandle.setServerVersion((essVersion.getRelease()<<16) | (essVersion.getVersion()<<12) | (essVersion.getRevision()<<8));
                }
                connHandle.setServerLocaleDescription(szServerLocale);
            }
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Token login that also names a user. Request 10026 declares seven arguments: the locale short
     * and string, a false flag, the token, the user name and the API version twice. It follows
     * LoginEx for the 10098 and 10094 exchanges and for version handling, but reads no database
     * records and applies no filter. The connection stores the token; the user name is not stored
     * on it.
     */
    public static Connection LoginExAs(String serverName, String customToken, String userName) throws EssMAPIException {
        String procName = "EssLoginExAs";
        Object buffer = null;
        Connection connHandle = null;
        byte[] szEncPwd = new byte[256];
        String pwd = null;
        int newEncLen = 0;
        int clientID = 0;
        String szTempVal = null;
        long serverLocale = 0L;
        String szServerLocale = null;
        String szServer;
        int nServerPort;
        try {
            String[] szServer2 = new String[1];
            int[] nPort = new int[1];
            eSSExtractServerandPort(serverName, szServer2, nPort, procName);
            szServer = szServer2[0];
            nServerPort = nPort[0];
            EssNetClient net = new EssNetClient();
            if (nServerPort != 0)
                net.setAgentPort(nServerPort);

            EssUtilsDir.checkServerName(null, szServer, procName, 2);
            EssUtilsDir.checkNull(null, customToken, procName, 3);
            clientID = getSendID();

            net.connect(szServer, net.getAgentPort());
            net.adNetSendRequest(10075, 0, clientID);
            net.adNetReceiveResponse();
            checkNetError(null, net);

            boolean bUseEncryptPwd = ((Boolean) net.adNetReceiveData((short) 9)).booleanValue();
            boolean bMatched = true;

            int serverLocaleStatus = 17;
            if (Constants.ifdefAD_UTF8()) {
                if (serverLocaleStatus == 17) {
                    net.init();
                    net.adNetSendRequest(10098, 1, clientID);
                    net.adNetSendData(new Short((short) 1), 4, 2);
                    net.adNetReceiveResponse();
                    checkNetError(null, net);
                }
            }
            String szServerLocaleAndStatus = adGlobGetLocaleString();
            if (Constants.ifdefAD_UTF8()) {
                if (serverLocaleStatus == 17) {
                    net.init();
                    net.adNetSendRequest(10094, 0, clientID);
                    net.adNetReceiveResponse();
                    checkNetError(null, net);
                    String szServerLocaleAndVersion = EssUtils.getString((byte[]) net.adNetReceiveData((short) 16), Constants.getIfNative(), Constants.getEncoding());
                    StringTokenizer st = new StringTokenizer(szServerLocaleAndVersion, " ");
                    int nLocaleLen = 0;

                    if (st.hasMoreTokens()) {
                        String apiVersion = st.nextToken();
                        Short apiVersionShort = Short.parseShort(apiVersion);
                    }
                    if (st.hasMoreTokens()) {
                        String apiVerStr = st.nextToken();
                        serverLocale = Integer.parseInt(apiVerStr);
                    }
                    if (st.hasMoreTokens())
                        szServerLocale = st.nextToken();
                }
            }
            net.init();
            if (serverLocaleStatus == 17) {
                int bFeatures = 0x00;
                net.adNetSendRequest(10026, 7, clientID);
                net.adNetSendData(new Short((short) 3), 4, 2);
                net.adNetSendData(szServerLocaleAndStatus, 16, 0);
            } else {
                net.adNetSendRequest(10026, 5, clientID);
            }
            net.adNetSendData(new Boolean(false), 9, 1);
            net.adNetSendData(customToken, 16, 0);
            net.adNetSendData(userName, 10, 0);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);
            net.adNetSendData(new Integer(Constants.ESS_API_VERSION), 6, 4);

            net.adNetReceiveResponse();
            checkNetError(null, net);
            int loginID = ((Integer) net.adNetReceiveData((short) 11)).intValue();
            short[] nTempVer = (short[]) net.adNetReceiveData((short) 4);
            short nDBCount = ((Short) net.adNetReceiveData((short) 4)).shortValue();
            bMatched = true;

            if (bMatched) {
                connHandle = new Connection(10L, 10L, 10L);
                connHandle.setSession(net);
                connHandle.setCSSToken(customToken);
                connHandle.setLoginID(loginID);
                connHandle.setServerName(szServer);
                connHandle.version = nTempVer;
                net.setOwnerConnection(connHandle);
                Connection.registerConnection(connHandle);
            }
            net.reqDisconnect();
            net.close();
            if (connHandle != null) {
                if (Constants.ifdefAD_UTF8()) {
                    connHandle.setServerVersion((int) serverLocale);
                } else {
                    EssVERSION essVersion = GetVersion(connHandle);
                    if (essVersion != null) {
                        connHandle.setServerVersion((essVersion.getRelease()<<16) | (essVersion.getVersion()<<12) | (essVersion.getRevision()<<8));
                    }
                }
                connHandle.setServerLocaleDescription(szServerLocale);
            }
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return connHandle;
    }

    /**
     * Returns the fixed locale string that each login path sends with its request.
     */
    static String adGlobGetLocaleString() {
        return adGlobGetLocaleAndStatus("English_UnitedStates.UTF-8@Default");

    }

    /**
     * Returns a fixed language name; no system locale is consulted.
     */
    public static String adGlobGetLangString() {
        return "English";
    }

    /**
     * szLocale is not read. SetActive therefore stores this same constant as the application
     * locale, whatever description the server sent.
     */
    static String adGlobGetLocaleAndStatus(String szLocale) {
        return "English_UnitedStates.UTF-8@Default";
    }

    /**
     * Splits "host:port" into szServer[0] and nPort[0], using one-element arrays as out
     * parameters. Without a colon, the whole string is the host and the port is 0, which means the
     * default agent port. A null serverName leaves both arrays untouched. "srv:1423" gives "srv"
     * and 1423, while ":1423" fails with 1030022, "srv:" with 1030023, "srv:0" with 1030026 and
     * "srv:70000" with 1030028.
     */
    private static void eSSExtractServerandPort(String serverName, String[] szServer, int[] nPort, String procName) throws EssMAPIException {
        int nLen = 0;
        String szTempVal = null;

        if (serverName != null) {
            // Only the first colon splits the string. "a:b:1" gives host "a" and port text "b:1",
            // which the digit scan rejects with 1030024.
            int nPosition = serverName.indexOf(":");
            if (nPosition >= 0) {
                szServer[0] = serverName.substring(0, nPosition);
                szTempVal = serverName.substring(nPosition + 1);

                nLen = EssUtils.getLength(szTempVal, false, null);
                // When EssUtils.getLength reports 10 or more for the port text, 1030027 is thrown
                // before any parsing.
                if (nLen >= 10)
                    throw new EssMAPIException(new EssMessage(1030027, 4, (new StringBuffer().append(9).append("")).toString(), procName));

                // Whitespace passes this scan but not Integer.parseInt. "srv: 12" therefore leaves
                // serverPort at 0 after the caught NumberFormatException, and 1030026 follows.
                for (int i = 0; i < szTempVal.length(); i++) {
                    if (Character.isWhitespace(szTempVal.charAt(i)))
                        continue;
                    if (!Character.isDigit(szTempVal.charAt(i))) {
                        throw new EssMAPIException(new EssMessage(1030024, 4, serverName, procName));
                    }
                }
                int serverPort = 0;
                try {
                    serverPort = Integer.parseInt(szTempVal);
                } catch (NumberFormatException e) {
                }
                // The checks run in this order, so a missing host is reported before a missing,
                // zero or too-large port.
                if (szServer[0] == null || szServer[0].length() == 0)
                    throw new EssMAPIException(new EssMessage(1030022, 4, serverName, procName));
                else if (szTempVal == null || szTempVal.length() == 0)
                    throw new EssMAPIException(new EssMessage(1030023, 4, serverName, procName));
                else if (serverPort == 0)
                    throw new EssMAPIException(new EssMessage(1030026, 4, serverName, procName));
                else if (serverPort > 65535)
                    throw new EssMAPIException(new EssMessage(1030028, 4, (new StringBuffer().append(65535).append("")).toString(), procName));
                nPort[0] = serverPort;
            } else {
                szServer[0] = serverName;
                nPort[0] = 0;
            }
        }
    }

    /**
     * Selects the application and database on the agent with request 10011 and records the result
     * on the connection. Empty names become null before validation. The reply holds the access
     * level, then the application type and locale description in UTF-8 builds, and finally the
     * application server port. All of these are stored along with the chosen names, and the access
     * level is returned. The stored port and native charset are what EssResetDatabase,
     * GetAreaBlockCount and the link-object requests connect with.
     */
    public static long SetActive(Connection contextHandle, String appName, String dbName) throws EssMAPIException {
        String procName = "EssSetActive";
        int longArg = 0;
        if (contextHandle.isConnected(0, false, procName, true)) {
            if ("".equals(appName))
                appName = null;
            if ("".equals(dbName))
                dbName = null;
            EssUtilsDir.checkAppName(contextHandle, appName, procName, 2);
            EssUtilsDir.checkDbName(contextHandle, dbName, procName, 3);
            EssNetClient net = contextHandle.getSession();
            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10011, 2, contextHandle.getLoginID());
                net.adNetSendData(appName, 10, 0);
                net.adNetSendData(dbName, 10, 0);
    
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);

                int access = 0;
                // The access level and the port may arrive as either Integer or Short, so both are
                // accepted. A Short is widened with its sign.
                Object intobj = net.adNetReceiveData((short) 4);
                if (intobj instanceof Integer) {
                    access = ((Integer) intobj).intValue();
                } else {
                    access = ((Short) intobj).shortValue();
                }
                contextHandle.setAccess(access);
            
                if (Constants.ifdefAD_UTF8()) {
                    contextHandle.setAppType((Short) net.adNetReceiveData((short) 4));
                    byte[] szLocaleAndStatus = (byte[]) net.adNetReceiveData((short) 16);
                    // The locale bytes are decoded with the native flag set and then trimmed. The
                    // charset derived from this description becomes the connection's native
                    // charset, while the stored application locale is the fixed constant from
                    // adGlobGetLocaleAndStatus.
                    String localeDesc = EssUtils.getString(szLocaleAndStatus, 0, szLocaleAndStatus.length, true, Constants.getEncoding()).trim();
                    contextHandle.setAppLocale(adGlobGetLocaleAndStatus(localeDesc));
                    contextHandle.setNativeCharset(EssUtilsDir.getCharsetForEssLocale(localeDesc));
                }

                Object portObj = net.adNetReceiveData((short) 4);
                int nServerPort = 0;
                if (portObj instanceof Integer) {
                    nServerPort = ((Integer) portObj).intValue();
                } else {
                    nServerPort = ((Short) portObj).shortValue();
                }
                // The port stored here is the one used by calls that connect to the application
                // server instead of the agent.
                contextHandle.setServerPort(nServerPort);
                contextHandle.setAppName(appName);
                contextHandle.setDbName(dbName);
                return access;
            } catch (IOException e) {
                System.out.println("Exception : " + e.getMessage());
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Sends request 10001, and only after the response passes checkNetError unregisters the
     * connection and zeroes its context handle. The socket is disconnected and closed on this
     * success path only; if the request fails, the connection stays registered.
     */
    public static void Logout(Connection contextHandle) throws EssMAPIException {
        String procName = "EssLogout";
        try {
            if (contextHandle != null && !contextHandle.isConnected(0, false, procName, true))
                throw new EssMAPIException(1030001);
            EssNetClient net = contextHandle.getSession();
            net.connect(contextHandle.getServerName(), net.getAgentPort());
            net.adNetSendRequest(10001, 0, contextHandle.getLoginID());

            net.adNetReceiveResponse();
            checkNetError(contextHandle, net);
            Connection.unregisterConnection(contextHandle);
            contextHandle.setContextHandle(0);
            net.reqDisconnect();
            net.close();
        } catch (IOException e) {
            System.out.println("Exception : " + e.getMessage());
            throw new EssMAPIException(e.getMessage());
        }
    }

    /**
     * Polls a running operation with request 10500 on the already open session, after isConnected
     * is checked with 3, the state value EssResetDatabase sets. The reply struct is an
     * EssPROCSTATE. When its state is 0, a further response is read, the connection moves to state
     * 2 and the socket is closed without a disconnect request. While the state is nonzero the
     * session stays open for the next poll. Any failure sets state 0, disconnects, closes and
     * rethrows.
     */
    public static EssPROCSTATE GetProcessStateReport(Connection contextHandle) throws EssMAPIException {
        String procName = "EssGetProcessStateReport";
        EssPROCSTATE nState = new EssPROCSTATE();
        nState.setState((short) 1);

        if (contextHandle.isConnected(3, false, procName, false)) {
            EssNetClient net = contextHandle.getSession();

            try {
                net.adNetSendRequest(10500, 0, contextHandle.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);

                nState = (EssPROCSTATE) net.adNetReceiveStruct((short) 59);
                if ((nState != null) && (nState.getState() == 0)) {
                    net.adNetReceiveResponse();
                    contextHandle.setState((short) 2);
                    net.close();
                }
            } catch (Exception e) {
                try {
                    contextHandle.setState((short) 0);
                    net.reqDisconnect();
                    net.close();
                } catch (IOException ioe) {
                }
                if (e instanceof EssMAPIException) {
                    throw (EssMAPIException) e;
                } else {
                    throw new EssMAPIException(e.getMessage());
                }
            }
        } else {
            throw new EssMAPIException(1030001);
        }
        return nState;
    }

    /**
     * Polls like GetProcessStateReport. When the reply state is 0, it sets the connection state to
     * 0 and disconnects, instead of reading a further response.
     */
    public static EssPROCSTATE GetProcessState(Connection contextHandle) throws EssMAPIException {
        String procName = "EssGetProcessState";
        EssPROCSTATE nState = new EssPROCSTATE();
        nState.setState((short) 1);

        if (contextHandle.isConnected(3, false, procName, false)) {
            EssNetClient net = contextHandle.getSession();

            try {
                net.adNetSendRequest(10500, 0, contextHandle.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);

                nState = (EssPROCSTATE) net.adNetReceiveStruct((short) 59);
                if ((nState != null) && (nState.getState() == 0)) {
                    contextHandle.setState((short) 0);
                    net.reqDisconnect();
                    net.close();
                }

            } catch (Exception e) {
                try {
                    contextHandle.setState((short) 0);
                    net.reqDisconnect();
                    net.close();
                } catch (IOException ioe) {
                }
                if (e instanceof EssMAPIException) {
                    throw (EssMAPIException) e;
                } else {
                    throw new EssMAPIException(e.getMessage());
                }
            }
        } else {
            throw new EssMAPIException(1030001);
        }
        return nState;
    }

    /**
     * Validates the object type and names, then asks the agent to lock the object with request
     * 11304. appName must be non-null but may be empty, in which case it is not validated. A null
     * dbName is sent as an empty string.
     */
    public static void LockObject(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException {
        String procName = "EssLockObject";
        if (contextHandle != null && contextHandle.isConnected(0, false, procName, true)) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkNull(contextHandle, appName, procName, 3);
            if (appName.length() > 0)
                EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            if (dbName != null && dbName.length() > 0)
                EssUtilsDir.checkDbName(contextHandle, dbName, procName, 4);
            EssUtilsDir.checkObjectName(contextHandle, szObjectName, procName, 5);
            if (dbName == null)
                dbName = "";
            // The local check comes after validation, so local contexts still get argument errors
            // but never reach the network.
            if (contextHandle.getLocal())
                return;
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(11304, 4, contextHandle.getLoginID());
                net.adNetSendData(new Integer((int) objectType), 6, 4);
                net.adNetSendData(appName, 10, 0);
                net.adNetSendData(dbName, 10, 0);
                net.adNetSendData(szObjectName, 10, 0);

                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Mirror of LockObject using request 11305. Local contexts also return without traffic, and
     * the agent check runs only for remote ones.
     */
    public static void UnlockObject(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException {
        String procName = "EssUnlockObject";
        if (contextHandle != null && contextHandle.isConnected(0, false, procName, true)) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkNull(contextHandle, appName, procName, 3);
            if (appName.length() > 0)
                EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            if (dbName != null && dbName.length() > 0)
                EssUtilsDir.checkDbName(contextHandle, dbName, procName, 4);
            EssUtilsDir.checkObjectName(contextHandle, szObjectName, procName, 5);
            if (dbName == null)
                dbName = "";
            EssNetClient net = contextHandle.getSession();

            if (contextHandle.getLocal()) {
                return;
            }

            try {
                contextHandle.checkAgentValidity(procName);
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(11305, 4, contextHandle.getLoginID());
                net.adNetSendData(new Integer((int) objectType), 6, 4);
                net.adNetSendData(appName, 10, 0);
                net.adNetSendData(dbName, 10, 0);
                net.adNetSendData(szObjectName, 10, 0);

                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Remote contexts send request 11306 with the type, application, database and object name.
     * Local contexts create the file themselves: adGetObjPath builds the path and creates missing
     * directories, a file that does not exist is created, and the result must be writable. Either
     * failure throws 1030201 naming the path. An existing writable file is left as it is.
     */
    public static void CreateObject(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException {
        String procName = "EssCreateObject";

        if (contextHandle != null && contextHandle.isConnected(0, true, procName)) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            if (dbName != null && dbName.length() > 0)
                EssUtilsDir.checkDbName(contextHandle, dbName, procName, 4);
            EssUtilsDir.checkObjectName(contextHandle, szObjectName, procName, 5);

            if (dbName == null)
                dbName = "";
            EssNetClient net = contextHandle.getSession();

            try {
                if (contextHandle.getLocal()) {
                    String szLocalPath = adGetObjPath(contextHandle, objectType, appName, dbName, szObjectName, true);
                    File fp = new File(szLocalPath);
                    if (!fp.exists()) {
                        if (!fp.createNewFile())
                            throw new EssMAPIException(new EssMessage(1030201, 4, szLocalPath, null));
                    }
                    if (fp.exists() && !fp.canWrite())
                        throw new EssMAPIException(new EssMessage(1030201, 4, szLocalPath, null));
                } else {
                    contextHandle.checkAgentValidity(procName);
                    net.connect(contextHandle.getServerName(), net.getAgentPort());
                    net.adNetSendRequest(11306, 4, contextHandle.getLoginID());
                    net.adNetSendData(new Integer((int) objectType), 6, 4);
                    net.adNetSendData(appName, 10, 0);
                    net.adNetSendData(dbName, 10, 0);
                    net.adNetSendData(szObjectName, 10, 0);

                    net.adNetReceiveResponse();
                    checkNetError(contextHandle, net);
                }
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Object name validation is skipped when objectType has bit 0x20000 set. Local contexts delete
     * the file at adGetObjPath without creating directories, so a missing client, application or
     * database directory throws from adGetDbPath. A missing file is not an error, but a failed
     * delete throws 1030202. Remote contexts send request 11307.
     */
    public static void DeleteObject(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException {
        String procName = "EssDeleteObject";

        if (contextHandle.isConnected(0, false, procName, true)) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            if (dbName != null && dbName.length() > 0)
                EssUtilsDir.checkDbName(contextHandle, dbName, procName, 4);
            if ((objectType & 0x20000L) == 0) {
                EssUtilsDir.checkObjectName(contextHandle, szObjectName, procName, 5);
            }

            if (dbName == null)
                dbName = "";
            EssNetClient net = contextHandle.getSession();

            try {
                if (contextHandle.getLocal()) {
                    String szLocalPath = adGetObjPath(contextHandle, objectType, appName, dbName, szObjectName, false);
                    File fp = new File(szLocalPath);
                    if (fp.exists()) {
                        if (!fp.delete()) {
                            throw new EssMAPIException(new EssMessage(1030202, 4, szLocalPath, null));
                        }
                    }
                } else {
                    contextHandle.checkAgentValidity(procName);
                    net.connect(contextHandle.getServerName(), net.getAgentPort());
                    net.adNetSendRequest(11307, 4, contextHandle.getLoginID());
                    net.adNetSendData(new Integer((int) objectType), 6, 4);
                    net.adNetSendData(appName, 10, 0);
                    net.adNetSendData(dbName, 10, 0);
                    net.adNetSendData(szObjectName, 10, 0);

                    net.adNetReceiveResponse();
                    checkNetError(contextHandle, net);
                }
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Local contexts rename the file between the two adGetObjPath paths and throw 1030203 with the
     * old name if File.renameTo fails, which includes a source that does not exist. Remote
     * contexts send request 11309 with five arguments, the old name before the new one.
     */
    public static void RenameObject(Connection contextHandle, long objectType, String appName, String dbName, String oldName, String newName) throws EssMAPIException {
        String procName = "EssRenameObject";

        if (contextHandle.isConnected(0, false, procName, true)) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            if (dbName != null && dbName.length() > 0)
                EssUtilsDir.checkDbName(contextHandle, dbName, procName, 4);
            EssUtilsDir.checkObjectName(contextHandle, oldName, procName, 5);
            EssUtilsDir.checkObjectName(contextHandle, newName, procName, 6);

            if (dbName == null)
                dbName = "";
            EssNetClient net = contextHandle.getSession();

            try {
                if (contextHandle.getLocal()) {
                    String szLocalPath = adGetObjPath(contextHandle, objectType, appName, dbName, oldName, false);
                    File fp = new File(szLocalPath);

                    String szLocalNewPath = adGetObjPath(contextHandle, objectType, appName, dbName, newName, false);
                    if (!fp.renameTo(new File(szLocalNewPath))) {
                        throw new EssMAPIException(new EssMessage(1030203, 4, oldName, null));
                    }
                } else {
                    contextHandle.checkAgentValidity(procName);
                    net.connect(contextHandle.getServerName(), net.getAgentPort());
                    net.adNetSendRequest(11309, 5, contextHandle.getLoginID());
                    net.adNetSendData(new Integer((int) objectType), 6, 4);
                    net.adNetSendData(appName, 10, 0);
                    net.adNetSendData(dbName, 10, 0);
                    net.adNetSendData(oldName, 10, 0);
                    net.adNetSendData(newName, 10, 0);

                    net.adNetReceiveResponse();
                    checkNetError(contextHandle, net);
                }
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Downloads an object into szLocalFileName. For remote contexts, request 11311 sends the type,
     * names and flag, and the reply streams as pairs of a Short block size and a byte block, each
     * written in turn. For objectType 1, a block size of 8192 throws 1030025. Local contexts copy
     * the file from adGetObjPath instead. Any failure closes the local file, deletes it and
     * rethrows as an EssMAPIException.
     */
    public static void GetObject(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName, String szLocalFileName, boolean flag) throws EssMAPIException {
        String procName = "EssGetObject";
        long sourceByte = 0L;
        if (contextHandle.isConnected()) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkNull(contextHandle, appName, procName, 3);
            if (appName.length() > 0)
                EssUtilsDir.checkAppName(contextHandle, appName, procName, 3);
            if (dbName != null && dbName.length() > 0)
                EssUtilsDir.checkDbName(contextHandle, dbName, procName, 4);
            EssUtilsDir.checkObjectName(contextHandle, szObjectName, procName, 5);
            EssUtilsDir.checkNull(contextHandle, szLocalFileName, procName, 6);

            if (dbName == null)
                dbName = "";
            RandomAccessFile rafObjData = null;
            EssNetClient net = contextHandle.getSession();
            try {
                if (!contextHandle.getLocal()) {
                    try {
                        // The local file is opened before the request, so an unwritable path fails
                        // with 1030201 before the server is contacted.
                        rafObjData = new RandomAccessFile(szLocalFileName, "rw");
                    } catch (IOException e) {
                        throw new EssMAPIException(new EssMessage(1030201, 4, szLocalFileName, null));
                    } //End of try for rafObjData
                    contextHandle.checkAgentValidity(procName);
                    net.connect(contextHandle.getServerName(), net.getAgentPort());
                    net.adNetSendRequest(11311, 5, contextHandle.getLoginID());
                    net.adNetSendData(new Integer((int) objectType), 6, 4);
                    net.adNetSendData(appName, 10, 0);
                    net.adNetSendData(dbName, 10, 0);
                    net.adNetSendData(szObjectName, 10, 0);
                    net.adNetSendData(new Boolean(flag), 9, 1);

                    net.adNetReceiveResponse();
                    checkNetError(contextHandle, net);
                    Short shsBlockSize = null;
                    int totalBlock = 0;
                    // The loop ends when either the size or the data block that follows it reads
                    // as null.
                    while ((shsBlockSize = (Short) net.adNetReceiveData((short) 4)) != null) {
                        int nBlockSize = shsBlockSize.intValue();
                        if ((objectType == 1) && (nBlockSize == 8192)) {
                            throw new EssMAPIException(new EssMessage(1030025, 4, procName, null));
                        }
                        Object temp = net.adNetReceiveData((short) 12);
                        byte[] byteArrayBuffer = (byte[]) temp;
                        if (temp == null)
                            break;
                        totalBlock += byteArrayBuffer.length;
                        rafObjData.write(byteArrayBuffer);
                    }
                    rafObjData.close();
                } else {
                    String localPath = adGetObjPath(contextHandle, objectType, appName, dbName, szObjectName, false);
                    EssUtilsDir.eSSCopyFile(contextHandle, localPath, szLocalFileName);
                }
            } catch (Exception e) {
                if (rafObjData != null) {
                    try {
                        rafObjData.close();
                    } catch (IOException e2) {
                    }
                }
                // The local file is deleted on any failure, whether the error came from the
                // server, the stream or the local copy.
                File obj = new File(szLocalFileName);
                int nTempLen = 0;
                if (obj.exists()) {
                    obj.delete();
                }
                if (e instanceof EssMAPIException) {
                    throw (EssMAPIException) e;
                } else {
                    throw new EssMAPIException(e.getMessage());
                }
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Uploads szLocalFileName as an object. Local contexts copy the file to adGetObjPath, creating
     * directories as needed. Remote contexts send request 11303, check the first response, then
     * stream the file in 1000-byte pieces, each sent as a Short size followed by the bytes. A null
     * marker follows before the final response is read. A 2500-byte file goes out as 1000, 1000
     * and 500. Errors reading the file become 1030200 naming the file.
     */
    public static void PutObject(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName, String szLocalFileName, boolean flags) throws EssMAPIException {
        String procName = "EssPutObject";

        if (contextHandle.isConnected()) {
            EssUtilsDir.checkObjectType(contextHandle, objectType, false, procName, 2);
            EssUtilsDir.checkNull(contextHandle, appName, procName, 3);
            EssUtilsDir.checkNull(contextHandle, szObjectName, procName, 5);
            EssUtilsDir.checkObjectName(contextHandle, szObjectName, procName, 5);
            EssUtilsDir.checkNull(contextHandle, szLocalFileName, procName, 6);
            if (dbName == null)
                dbName = "";
            EssNetClient net = contextHandle.getSession();

            try {
                if (contextHandle.getLocal()) {
                    String szLocalPath = adGetObjPath(contextHandle, objectType, appName, dbName, szObjectName, true);
                    EssUtilsDir.eSSCopyFile(contextHandle, szLocalFileName, szLocalPath);
                } else {
                    contextHandle.checkAgentValidity(procName);
                    net.connect(contextHandle.getServerName(), net.getAgentPort());
                    net.adNetSendRequest(11303, 5, contextHandle.getLoginID());
                    net.adNetSendData(new Integer((int) objectType), 6, 4);
                    net.adNetSendData(appName, 10, 0);
                    net.adNetSendData(dbName, 10, 0);
                    net.adNetSendData(szObjectName, 10, 0);
                    net.adNetSendData(new Boolean(flags), 9, 1);
                    // Both responses here are checked through the return code and the session's
                    // last message, not through checkNetError, so no session release takes place
                    // on these errors.
                    if (net.adNetReceiveResponse() != 0) {
                        EssMessage mesgObj = net.getLastMesg();
                        throw new EssMAPIException(mesgObj);
                    }
                    net.setArgsCount(-1);
                    int dataSize = 1000;
                    int totalBytes = 0;
                    RandomAccessFile raf = null;
                    byte[] bytearrayBuffer = null;
                    try {
                        raf = new RandomAccessFile(szLocalFileName, "r");
                        // The file length is cast to int, and the loop counts down from that value
                        // in steps of dataSize.
                        totalBytes = (int) raf.length();
                        bytearrayBuffer = new byte[dataSize];
                        while (totalBytes > 0) {
                            // The last piece is shorter, so the buffer is reallocated to the
                            // remaining size because readFully fills the whole array.
                            if (totalBytes < dataSize) {
                                dataSize = totalBytes;
                                bytearrayBuffer = new byte[dataSize];
                            }
                            raf.readFully(bytearrayBuffer);
                            net.adNetSendData(new Short((short) dataSize), 4, 2);
                            net.adNetSendData(bytearrayBuffer, 12, dataSize);
                            totalBytes -= dataSize;
                        } //end of while
                        net.adNetSendData(null, 0, 0);
                    } catch (IOException e) {
                        throw new EssMAPIException(new EssMessage(1030200, 4, szLocalFileName, null));
                    } finally {
                        if (raf != null)
                            raf.close();
                    }
                    if (net.adNetReceiveResponse() != 0) {
                        EssMessage mesgObj = net.getLastMesg();
                        throw new EssMAPIException(mesgObj);
                    }
                }
            } catch (IOException e) {
                System.out.println("Exception : " + e.getMessage());
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Updates a linked reporting object. hCellWritingIndicator must be 1 to 3, and object types 0
     * and 2 accept only 2. When the indicator is 1, or 3 with type 1, a source file is checked
     * against the application's size limit, stored as a temporary object of type 134217728 (which
     * getObjSuffix maps to .lro) and locked. Request 15403 then updates the link. With a source,
     * the old object is removed and the temporary object is unlocked and renamed to the
     * descriptor's handle number.
     */
    public static void LROUpdateObject(Connection contextHandle, EssLROHANDLE lroHandle, short hCellWritingIndicator, EssLRODESC lrodesc) throws EssMAPIException {
        String procName = "EssLROUpdateObject";
        boolean srcExist = true;
        boolean lockObject = false;
        String szCurAppName;
        String szCurDbName;
        String szTempObjectName = null;
        EssAPPState nappState;
        String lroFileName;
        if (contextHandle.isConnected()) {
            EssUtilsDir.checkNull(contextHandle, lroHandle, procName, 2);
            EssUtilsDir.checkNull(contextHandle, lrodesc, procName, 4);

            // Indicators outside 1 to 3 are rejected with 1030715, which names the indicator.
            if ((hCellWritingIndicator < 1) || (hCellWritingIndicator > 3)) {
                throw new EssMAPIException(new EssMessage(1030715, 4, (new StringBuffer().append("").append(hCellWritingIndicator)).toString(), null));
            }

            short nObjType = lrodesc.getObjType();
            // For example, type 0 with indicator 3 throws 1030718, type 2 with indicator 1 throws
            // 1030721, and type 1 may use any indicator from 1 to 3.
            if (nObjType == 0 && hCellWritingIndicator != 2) {
                throw new EssMAPIException(new EssMessage(1030718, 4, (new StringBuffer().append("").append(hCellWritingIndicator)).toString(), null));
            } else if (nObjType == 2 && hCellWritingIndicator != 2) {
                throw new EssMAPIException(new EssMessage(1030721, 4, (new StringBuffer().append("").append(hCellWritingIndicator)).toString(), null));
            }

            if (hCellWritingIndicator == 1 || (hCellWritingIndicator == 3 && nObjType == 1)) {
                srcExist = true;
            } else {
                srcExist = false;
            }
            szCurAppName = contextHandle.getAppName();
            szCurDbName = contextHandle.getDbName();
            boolean renamed = false;
            try {
            if (srcExist) {
                // The application state is read only when a source file is uploaded, since only
                // that path checks the size limit.
                nappState = GetApplicationState(contextHandle, contextHandle.getAppName());
                if (nappState == null) {
                    throw EssMAPIException.create("Cannot_get_Application_state");
                } else {
                    lroFileName = lrodesc.getInfo()[0];
                    // The limit is in units of 1024 bytes, so a limit of 100 allows files up to
                    // 102400 bytes, and a limit of 0 or less skips the check. The file path is the
                    // first info entry of the descriptor.
                    if (nappState.getLroSizeLimit() > 0) {
                        File temp = new File(lroFileName);
                        if (temp.length() > 1024 * nappState.getLroSizeLimit()) {
                            throw new EssMAPIException(new EssMessage(1030712, 4, (new StringBuffer().append("").append(nappState.getLroSizeLimit())).toString(), null));
                        }
                    }
                    // eSSCreateTempObject supplies the temporary name in the current application
                    // and database. The finally block unlocks and deletes this object only while
                    // lockObject is true.
                    szTempObjectName = EssAPIRept.eSSCreateTempObject(contextHandle, 134217728L, szCurAppName, szCurDbName);
                    LockObject(contextHandle, 134217728L, szCurAppName, szCurDbName, szTempObjectName);
                    lockObject = true;
                    PutObject(contextHandle, 134217728L, szCurAppName, szCurDbName, szTempObjectName, lroFileName, false);
                }
            }
            // The link update runs for every accepted indicator, with or without a source upload.
            EssReqUpdateLinkObject(contextHandle, lroHandle, hCellWritingIndicator, lrodesc);

            if (srcExist) {
                EssRemoveLRO(contextHandle, lroHandle);
                // The new object name is the descriptor's handle number written as decimal text,
                // the same form EssRemoveLRO uses to find objects.
                String szNewObjectName = lrodesc.getHObject().getHObject() + "";
                // lockObject is cleared before the unlock and rename, so from this point on the
                // finally block leaves the temporary object alone.
                lockObject = false;
                UnlockObject(contextHandle, 134217728L, szCurAppName, szCurDbName, szTempObjectName);
                RenameObject(contextHandle, 134217728L, szCurAppName, szCurDbName, szTempObjectName, szNewObjectName);
                renamed = true;
            }
            } finally {
            if (szTempObjectName != null) {
                if (lockObject) {
                    UnlockObject(contextHandle, 134217728L, szCurAppName, szCurDbName, szTempObjectName);
                    if (!renamed) {
                        DeleteObject(contextHandle, 134217728L, szCurAppName, szCurDbName, szTempObjectName);
                    }
                }
            }
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Sends the delete-link request and removes the stored object as well only when the returned
     * descriptor has status bit 0x10 set.
     */
    public static void LRODeleteObject(Connection contextHandle, EssLROHANDLE lroHandle) throws EssMAPIException {
        String procName = "EssLRODeleteObject";
        if (contextHandle.isConnected()) {
            EssUtilsDir.checkNull(contextHandle, lroHandle, procName, 2);
            EssLRODESC lrodesc = EssReqDeleteLinkObject(contextHandle, lroHandle);

            if ((lrodesc != null) && ((lrodesc.getStatus() & 0x10) > 0)) {
                EssRemoveLRO(contextHandle, lroHandle);
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Sends request 15402 with the handle struct to the application server port recorded by
     * SetActive and returns the descriptor struct from the reply. A null descriptor throws
     * 1140003.
     */
    private static EssLRODESC EssReqDeleteLinkObject(Connection contextHandle, EssLROHANDLE lroHandle) throws EssMAPIException {
        Object buffer = null;
        EssLRODESC lrodesc = null;
        if (contextHandle.isConnected()) {
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), contextHandle.getServerPort(), contextHandle.getIfAppNative(), contextHandle.getNativeCharset());
                net.adNetSendRequest(15402, 1, contextHandle.getLoginID());
                net.adNetSendStruct(lroHandle, 89);
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
                lrodesc = (EssLRODESC) net.adNetReceiveStruct((short) 88);
                if (lrodesc == null) {
                    throw new EssMAPIException(new EssMessage(1140003, 4));
                }
            } catch (IOException e) {

                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {

                }
                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
        return lrodesc;
    }

    /**
     * Sends request 15403 to the application server with the handle and the indicator. For
     * indicators 2 and 3 the descriptor struct is appended, which is why the declared argument
     * count rises from 2 to 3.
     */
    private static void EssReqUpdateLinkObject(Connection contextHandle, EssLROHANDLE lroHandle, short hCellWritingIndicator, EssLRODESC lrodesc) throws EssMAPIException {
        String procName = "EssReqUpdateLinkObject";
        if (contextHandle.isConnected()) {
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), contextHandle.getServerPort(), contextHandle.getIfAppNative(), contextHandle.getNativeCharset());
                net.adNetSendRequest(15403, ((hCellWritingIndicator > 1) ? 3 : 2), contextHandle.getLoginID());
                net.adNetSendStruct(lroHandle, 89);
                net.adNetSendData(new Short(hCellWritingIndicator), 4, 2);
                if (hCellWritingIndicator > 1) {
                    net.adNetSendStruct(lrodesc, 88);
                }
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Deletes, through DeleteObject, the type-134217728 object named by the handle's number in the
     * connection's current application and database.
     */
    public static void EssRemoveLRO(Connection contextHandle, EssLROHANDLE lroHandle) throws EssMAPIException {
        String procName = "EssRemoveLRO";
        String lroHandleStr = null;
        if (contextHandle.isConnected()) {
            EssUtilsDir.checkNull(contextHandle, lroHandle, procName, 2);
            lroHandleStr = lroHandle.getHObject() + "";
            DeleteObject(contextHandle, 134217728L, contextHandle.getAppName(), contextHandle.getDbName(), lroHandleStr);
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Reads the application state struct with request 12001 on the agent port. LROUpdateObject
     * uses it to get the size limit.
     */
    public static EssAPPState GetApplicationState(Connection contextHandle, String appName) throws EssMAPIException, IllegalArgumentException {
        Object buffer = null;
        String procName = "EssGetApplicationState";

        if (contextHandle != null && contextHandle.isConnected(0, false, procName)) {
            EssUtilsDir.checkAppName(contextHandle, appName, procName, 2);
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(12001, 1, contextHandle.getLoginID());
                net.adNetSendData(appName, 10, 0);

                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
                buffer = net.adNetReceiveStruct((short) 55);

                return (EssAPPState) buffer;
            } catch (IOException e) {
                System.out.println("Exception : " + e.getMessage());
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Builds an object's local path from the database directory given by adGetDbPath, the object
     * name (or * when the name is null) and the suffix from getObjSuffix. With application App,
     * database Db, type 1 and name Test, the path ends in client/App/Db/Test.otl. A null or empty
     * appName returns the object name as given, without a directory or suffix.
     */
    static String adGetObjPath(Connection contextHandle, long objectType, String appName, String dbName, String szObjectName, boolean fCreateThisDir) throws EssMAPIException {
        String szLocalPath;
        String szDirectoryPath;
        String szFullPath;
        if (appName == null || appName.length() == 0) {
            szFullPath = new String(szObjectName);
            return szFullPath;
        }
        szDirectoryPath = adGetDbPath(contextHandle, appName, dbName, fCreateThisDir);
        if (szObjectName != null) {
            szLocalPath = (new StringBuffer().append(szDirectoryPath).append(szObjectName)).toString();
        } else {
            szLocalPath = (new StringBuffer().append(szDirectoryPath).append("*")).toString();
        }
        szFullPath = szLocalPath + getObjSuffix(objectType);
        return szFullPath;

    }

    /**
     * Adds one entry per set type bit, keyed and valued by its extension, and returns the table
     * size. Entries already in the table are counted too, and bits without an extension are
     * ignored. On an empty table, a mask of 0x1 | 0x8 adds .otl and .rul and returns 2.
     */
    static int adGetExtensions(long objectType, Hashtable hashTable) {
        int nCount = 0;

        if ((objectType & 0x01) > 0)
            hashTable.put(".otl", ".otl");
        if ((objectType & 0x02) > 0)
            hashTable.put(".csc", ".csc");
        if ((objectType & 0x04) > 0)
            hashTable.put(".rep", ".rep");
        if ((objectType & 0x08) > 0)
            hashTable.put(".rul", ".rul");
        if ((objectType & 0x10) > 0)
            hashTable.put(".alt", ".alt");
        if ((objectType & 0x20) > 0)
            hashTable.put(".str", ".str");
        if ((objectType & 0x40) > 0)
            hashTable.put(".bka", ".bka");
        if ((objectType & 0x80) > 0)
            hashTable.put(".bkb", ".bkb");
        if ((objectType & 0x100) > 0)
            hashTable.put(".xls", ".xls");
        if ((objectType & 0x200) > 0)
            hashTable.put(".wk1", ".wk1");
        if ((objectType & 0x400) > 0)
            hashTable.put(".wk3", ".wk3");
        if ((objectType & 0X8000) > 0)
            hashTable.put(".wk4", ".wk4");
        if ((objectType & 0x800) > 0)
            hashTable.put(".txt", ".txt");
        if ((objectType & 0x10000) > 0)
            hashTable.put(".wiz", ".wiz");
        if ((objectType & 0x4000000L) > 0)
            hashTable.put(".sel", ".sel");
        if ((objectType & 0x8000000L) > 0)
            hashTable.put(".lro", ".lro");
        if ((objectType & 0x10000000L) > 0)
            hashTable.put(".eqd", ".eqd");
        if ((objectType & 0x2000000L) > 0)
            hashTable.put(".opg", ".opg");

        return hashTable.size();
    }

    /**
     * Maps a single type bit to its extension; combined masks and unknown values give an empty
     * string. The long is cast to int first, so only its low 32 bits are matched. adGetExtensions
     * is the variant that handles combined masks.
     */
    static String getObjSuffix(long objectType) {
        String suffix = "";
        switch ((int) objectType) {
            case 1:
                suffix = ".otl";
                break;
            case 2:
                suffix = ".csc";
                break;
            case 4:
                suffix = ".rep";
                break;
            case 8:
                suffix = ".rul";
                break;
            case 16:
                suffix = ".alt";
                break;
            case 32:
                suffix = ".str";
                break;
            case 64:
                suffix = ".bka";
                break;
            case 128:
                suffix = ".bkb";
                break;
            case 256:
                suffix = ".xls";
                break;
            case 512:
                suffix = ".wk1";
                break;
            case 1024:
                suffix = ".wk3";
                break;
            case 32768:
                suffix = ".wk4";
                break;
            case 2048:
                suffix = ".txt";
                break;
            case 65536:
                suffix = ".wiz";
                break;
            case 67108864:
                suffix = ".sel";
                break;
            case 134217728:
                suffix = ".lro";
                break;
            case 268435456:
                suffix = ".eqd";
                break;
            case 33554432:
                suffix = ".opg";
                break;

        }//switch

        return suffix;
    }

    /**
     * Builds root/client/app/db/ with a trailing separator, skipping the application or database
     * level when that name is empty. The root is Constants.ARBORPATH trimmed, or a fixed default
     * when it is unset. Each missing level is created when fCreateThisDir is true and otherwise
     * reported with its own message, such as 1030208 for a missing application directory. With
     * root /r, application App and database Db, the result is /r/client/App/Db/.
     */
    static String adGetDbPath(Connection contextHandle, String szAppName, String szDbName, boolean fCreateThisDir) throws EssMAPIException {
        Object buffer = null;
        String szRoot = null;

        String szArborPath = Constants.ARBORPATH;
        // ARBORPATH is the value that SetPath stores. It is trimmed before use.
        if (szArborPath == null) {
            szRoot = "C:\\Hyperion\\Ralnetia70";
        } else {
            szRoot = szArborPath.trim();
        }
        String szDirectoryName = File.separator;

        String szLocalPath = (new StringBuffer().append(szRoot).append(szDirectoryName).append("client")).toString();
        if (!EssUtilsDir.fileExists(szLocalPath)) {
            if (!fCreateThisDir) {
                throw new EssMAPIException(new EssMessage(1030205, 4, szLocalPath, null));
            }

            // mkdir creates only one level, so the levels are handled from the top down and each
            // parent exists before its child is made.
            if (!(new File(szLocalPath)).mkdir()) {
                throw new EssMAPIException(new EssMessage(1030204, 4, szLocalPath, null));
            }
        }

        if (szAppName != null && szAppName.length() != 0) {
            szLocalPath = (new StringBuffer().append(szLocalPath).append(szDirectoryName).append(szAppName)).toString();
            if (!EssUtilsDir.fileExists(szLocalPath)) {
                if (!fCreateThisDir)
                    throw new EssMAPIException(new EssMessage(1030208, 4, szAppName, null));
                if (!(new File(szLocalPath)).mkdir()) {
                    throw new EssMAPIException(new EssMessage(1030206, 4, szAppName, null));
                }
            }
        }

        if (szDbName != null && szDbName.length() != 0) {
            szLocalPath = (new StringBuffer().append(szLocalPath).append(szDirectoryName).append(szDbName)).toString();
            if (!EssUtilsDir.fileExists(szLocalPath)) {
                if (!fCreateThisDir)
                    throw new EssMAPIException(new EssMessage(1030211, 4, szDbName, null));
                if (!(new File(szLocalPath)).mkdir()) {
                    throw new EssMAPIException(new EssMessage(1030209, 4, szDbName, null));
                }
            }

        }

        // The trailing separator lets adGetObjPath append the object name directly.
        szLocalPath = (new StringBuffer().append(szLocalPath).append(szDirectoryName)).toString();
        return szLocalPath;
    }

    /**
     * Creates a new empty file with prefix ess and the type's suffix in the database directory,
     * creating directories as needed, and returns only the file name. The file stays on disk after
     * the call.
     */
    static String getTempName(Connection contextHandle, long objectType, String appName, String dbName) throws EssMAPIException {
        String procName = "GetTempName";
        Object szLocalPath = null;
        try {
            szLocalPath = adGetDbPath(contextHandle, appName, dbName, true);
            File fpTemp = File.createTempFile("ess", getObjSuffix(objectType), new File((String) szLocalPath));
            return fpTemp.getName();
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
    }

    /**
     * Fetches a user's password key with request 10008. The reply is an Integer key followed by a
     * byte array whose first two bytes form the platform token, low byte first, so the bytes
     * {0x34, 0x12} give the token 0x1234.
     */
    public static EssUserPWKey GetUserKey(Connection contextHandle, String userName) throws EssMAPIException {
        Object buffer = null;
        String procName = "EssGetUserKey";

        if (contextHandle != null && contextHandle.isConnected(0, false, procName)) {
            EssUtilsDir.checkUserName(contextHandle, userName, procName, 3);
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10008, 1, contextHandle.getLoginID());
                net.adNetSendData(userName, 10, 0);

                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);

                int ulTempKey = ((Integer) net.adNetReceiveData((short) 5)).intValue();
                byte[] temp = (byte[]) net.adNetReceiveData((short) 0);
                short usTempToken = (short) (((temp[1] & 0xFF) << 8) | (temp[0] & 0xFF));

                return new EssUserPWKey(ulTempKey, usTempToken);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Writes the key back with request 10009, splitting the token into its low byte and then its
     * high byte, the inverse of GetUserKey: 0x1234 is sent as {0x34, 0x12}.
     */
    public static void SetUserKey(Connection contextHandle, String userName, EssUserPWKey userPWKey) throws EssMAPIException {
        String procName = "EssSetUserKey";

        if (contextHandle != null && contextHandle.isConnected(0, false, procName)) {
            EssUtilsDir.checkUserName(contextHandle, userName, procName, 3);
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10009, 3, contextHandle.getLoginID());
                net.adNetSendData(userName, 10, 0);
                net.adNetSendData(new Integer(userPWKey.getKey()), 5, 4);

                short temp = userPWKey.getPlatformToken();
                net.adNetSendData(new byte[]{(byte) temp, (byte) (temp >> 8)}, 0, 2);

                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Computes the key locally through EssUtils.createPWKey without contacting the server. A null
     * or empty password throws IllegalArgumentException.
     */
    public static long GetPasswordKey(Connection contextHandle, String password, short platformToken) {
        if (password != null && password.length() != 0) {
            return EssUtils.createPWKey(password, platformToken);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Joins ListConnections with ListRequests by login ID. Each connection becomes a record and
     * takes its request details from the first request with the same login ID; a connection
     * without one gets the request string "none". Requests not taken by any connection are
     * appended unchanged. With connections of IDs 5 and 7 and requests of IDs 7 and 9, the result
     * is connection 5 with "none", connection 7 with its request, then request 9. No rows at all
     * gives null.
     */
    public static EssRequestInfo[] ListConnectionsAndRequests(Connection contextHandle, String appName, String dbName, String userName) throws EssMAPIException {
        EssRequestInfo[] records = null;
        int n = 0;
        Vector rows = new Vector();
        EssUSERINFO[] connections = ListConnections(contextHandle);
        EssRequestInfo[] requests = ListRequests(contextHandle, appName, dbName, userName);
        int connNum = 0;
        int reqNum = 0;

        if (connections != null)
            connNum = connections.length;
        if (requests != null)
            reqNum = requests.length;

        // reqTaken marks the requests merged into a connection, so the second pass appends only
        // the rest.
        boolean[] reqTaken = new boolean[reqNum];
        for (int i=0; i < connNum; i++) {
            if (connections[i] != null) {
                EssRequestInfo rec = new EssRequestInfo();
                rec.setUserName(connections[i].getName());
                rec.setAppName(connections[i].getAppName());
                rec.setDbName(connections[i].getDbName());
                rec.setLoginTime(connections[i].getLastLogin());
                rec.setDbConnectTime(connections[i].getDbConnectTime());
                // The original login ID is kept for matching. Only the stored value maps -1 to 0,
                // so a -1 connection still matches requests whose ID is -1.
                long loginId = connections[i].getLoginId();
                
                // Change no login session to 0
                if (loginId == -1) {
                    rec.setLoginId(0);
                } else {
                    rec.setLoginId(loginId);
                }
                // The source machine defaults to empty and is replaced only by a matched request.
                rec.setLoginSourceMachine("");
            
                int j = 0;
                for (; j < reqNum; j++) {
                    if (loginId != requests[j].getLoginId()) {
                        continue;
                    } else {
                        reqTaken[j] = true;
                        rec.setRequestString(requests[j].getRequestString());
                        rec.setTimeStarted(requests[j].getTimeStarted());
                        rec.setLoginSourceMachine(requests[j].getLoginSourceMachine());
                        rec.setState(requests[j].getState());
                        break;
                    }
                }
                // j reaches reqNum only when no request matched this connection.
                if (j == reqNum) {
                    rec.setRequestString("none");
                }
                rows.addElement(rec);
            }
        }
        for (int i=0; i < reqNum; i++) {
            if (!reqTaken[i]) {
                rows.addElement(requests[i]);
            }
        }
        int m = rows.size();
        // An empty result stays null instead of becoming a zero-length array.
        if (m > 0) {
            records = new EssRequestInfo[m];
            rows.toArray(records);
        }
        return records;
    }

    /**
     * Requires a recorded server version of at least 0x70000, which under the packing the login
     * methods use without UTF-8 is release 7. Sends request 10017 with a short of 2 for grid
     * compute and 1 otherwise.
     */
    public static void SetServerMode(Connection contextHandle, boolean gridCompute) throws EssMAPIException {
        String procName = "EssSetServerMode";

        if (contextHandle != null && contextHandle.isConnected(0, false, procName)) {
            if (contextHandle.getServerVersion() < 0x70000) {
                throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));
            }
            EssNetClient net = contextHandle.getSession();
            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10017, 1, contextHandle.getLoginID());
                int LCIData = gridCompute ? 2 : 1;
                net.adNetSendData(new Short((short) LCIData), 4, 2);
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Reads the mode short with request 10018. Only the value 2 counts as grid compute, matching
     * what SetServerMode sends.
     */
    public static boolean GetServerMode(Connection contextHandle) throws EssMAPIException {
        boolean gridCompute = false;
        String procName = "EssGetServerMode";
        if (contextHandle != null && contextHandle.isConnected(0, false, procName)) {
            if (contextHandle.getServerVersion() < 0x70000) {
                throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));
            }
            EssNetClient net = contextHandle.getSession();

            try {
                net.connect(contextHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10018, 0, contextHandle.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(contextHandle, net);

                int LCIData = ((Short) net.adNetReceiveData((short) 4)).shortValue();
                gridCompute = (LCIData == 2);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
        return gridCompute;
    }

    /**
     * Each name-length limit is reported as its constant minus 1, so a constant of 80 would be
     * reported as 79. The remaining values are fixed numbers passed as they are.
     */
    public static EssLimits GetAPILimitsAndVersion() {
        return new EssLimits(Constants.ESS_API_VERSION, (short) (Constants.ESS_MBRNAMELEN - 1),
                (short)(Constants.ESS_FTRNAMELEN - 1), (short)10, (short)(Constants.ESS_ALIASNAMELEN - 1),
                (short)(Constants.ESS_SVRNAMELEN - 1), (short)(Constants.ESS_APPNAMELEN - 1), (short)(Constants.ESS_DBNAMELEN - 1),
                (short)(Constants.ESS_USERNAMELEN - 1), (short)(Constants.ESS_PASSWORDLEN - 1), (short)(Constants.ESS_DESCLEN - 1),
                (short)(Constants.ESS_OBJNAMELEN - 1), (short)(Constants.ESS_FILENAMELEN - 1), (short)(Constants.ESS_VARVALUELEN - 1),
                (short)(Constants.ESS_MBRCOMMENTLEN - 1), (short)(Constants.ESS_MBRCOMMENTEXLEN - 1), (short)2400, (short)2052,
                (short)254, (short)29);
    }

    public static void SetHATrace(Connection contextHandle, short modMask, short traceLevel, long maxTrcFileSize, long trcFileTimeout) throws EssMAPIException {
        EssAPIMisc.SetHATrace(contextHandle, modMask, traceLevel, maxTrcFileSize, trcFileTimeout);
    }

    public static void ShMemImport(Connection contextHandle, long lBuf1, long lBuf2, String szStringArg) throws EssMAPIException {
        EssAPIData.ShMemImport(contextHandle, lBuf1, lBuf2, szStringArg);
    }

    public static boolean VerifyFormula(Connection contextHandle, String szFormula) throws EssMAPIException {
        return EssAPIRept.verifyFormula(contextHandle, szFormula);
    }

    public static EssAllowedStorageTypes GetAllowedStorageTypes(Connection connHandle) throws EssMAPIException {
        return EssAPIApp.GetAllowedStorageTypes(connHandle);
    }

    public static void CreateStorageTypedApplication(Connection connHandle, String appName, short storageType) throws EssMAPIException, IllegalArgumentException {
        EssAPIApp.eSSCreateStorageTypedApplication(connHandle, appName, storageType);
    }

    public static String CalcStats(Connection connHandle, EssCalcStats pInputStats, long Adv) throws EssMAPIException {
        return EssAPIApp.CalcStats(connHandle, pInputStats, Adv);
    }

    public static void CreateExtUser(Connection connHandle, String userName, String password, String externalName, String externalType) throws EssMAPIException {
        EssAPISec.CreateExtUser(connHandle, userName, password, externalName, externalType);
    }

    public static EssUSERINFO[] ListExtUsers(Connection connHandle, String szExtId, String szExtType, String szAnamEnum) throws EssMAPIException {
        return EssAPISec.ListExtUsers(connHandle, szExtId, szExtType, szAnamEnum);
    }

    public static EssUSERINFOEX GetUserEx(Connection connHandle, String userName) throws EssMAPIException {
        return EssAPISec.GetUserEx(connHandle, userName);
    }

    public static void SetUserEx(Connection connHandle, EssUSERINFOEX userInfo) throws EssMAPIException {
        EssAPISec.SetUserEx(connHandle, userInfo);
    }

    public static void SetExtUser(Connection connHandle, short extType, String userName, String password, String externalName, String externalType) throws EssMAPIException {
        EssAPISec.SetExtUser(connHandle, extType, userName, password, externalName, externalType);
    }

    public static EssEXTUSERINFO GetExtUser(Connection connHandle, String lastname) throws EssMAPIException {
        return EssAPISec.GetExtUser(connHandle, lastname);
    }

    public static EssLICENSEINFOEX GetLicenseInfoEx(Connection connHandle, String szAppName) throws EssMAPIException {
        return EssAPISec.GetLicenseInfoEx(connHandle, szAppName);
    }

    public static short GetRalnetiaSecurityMode(Connection connHandle) throws EssMAPIException {
        return EssAPISec.GetRalnetiaSecurityMode(connHandle);
    }

    public static EssConnectInfo[] ListLogins(Connection connHandle) throws EssMAPIException {
        return EssAPISec.ListLogins(connHandle);
    }

    /**
     * Uses the same 0x70000 version gate as SetServerMode. Request 10014 returns the locale string
     * from the server, unlike GetLocale, which reads the value stored at login.
     */
    public static String EssGetServerLocaleString(Connection connHandle) throws EssMAPIException {
        Object buffer = null;
        String procName = "EssGetServerLocaleString";

        if (connHandle != null && connHandle.isConnected(0, false, procName)) {
            if (connHandle.getServerVersion() < 0x70000) {
                throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));
            }
            connHandle.checkAgentValidity(procName);
            EssNetClient net = connHandle.getSession();

            try {
                net.connect(connHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10014, 0, connHandle.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(connHandle, net);
                return (String) net.adNetReceiveData((short) 10);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * Sends request 10085 with no arguments after the same version gate. Nothing is read from the
     * reply beyond the error check.
     */
    public static void EssUpdateBakFile(Connection connHandle) throws EssMAPIException {

        String procName = "EssUpdateBakFile";

        if (connHandle != null && connHandle.isConnected(0, false, procName)) {
            if (connHandle.getServerVersion() < 0x70000) {
                throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));
            }
            connHandle.checkAgentValidity(procName);
            EssNetClient net = connHandle.getSession();

            try {
                net.connect(connHandle.getServerName(), net.getAgentPort());
                net.adNetSendRequest(10085, 0, connHandle.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(connHandle, net);
            } catch (IOException e) {
                throw new EssMAPIException(e.getMessage());
            } finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }

                net.close();
            }
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    public static long GetLoginID(Connection connHandle) throws EssMAPIException {
        return EssAPISec.GetLoginID(connHandle);
    }

    /**
     * Stores the connection in the first free slot while holding the lock and returns
     * DT_HANDLE_BASE plus the slot index. With slots 0 to 2 in use, the handle is 103. When all
     * 1000 slots are taken, an exception with the localized limit message is thrown.
     */
    private static int get_hDTApiForConn(EssDTConnection dtcon) throws EssMAPIException {
        int hd;
        synchronized (s_mainDTConnsLock) {
            for (int i = 0; i < s_mainDTConns.length; i++) {
                if (s_mainDTConns[i] == null) {
                    s_mainDTConns[i] = dtcon;
                    hd = DT_HANDLE_BASE + i;
                    return hd;
                }
            }
        }
        throw new EssMAPIException(EssMessage.getLocalizedMessageString("Reached_limit_of_allowable_DT_connections"));
    }

    /**
     * Maps a handle back to its slot by subtracting DT_HANDLE_BASE. A handle below the base, or
     * one whose slot is empty, throws the invalid-handle error.
     */
    private static EssDTConnection getDTConnFrom_hContext(long hContext) throws EssMAPIException {
        if (hContext < DT_HANDLE_BASE || s_mainDTConns[(int)hContext - DT_HANDLE_BASE] == null)
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));

        return s_mainDTConns[(int)hContext - DT_HANDLE_BASE];
    }

    /**
     * Closes the connection and frees its slot while holding the lock. The slot is cleared even
     * when Close throws, so the handle number becomes available again either way, and the
     * IOException is rethrown as an EssMAPIException.
     */
    private static void closeConnFor_hContext(long hContext) throws EssMAPIException {
        if (hContext < DT_HANDLE_BASE)
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));

        synchronized (s_mainDTConnsLock) {
            if (s_mainDTConns[(int)hContext - DT_HANDLE_BASE] == null)
                throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDDTHANDLE, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
            try {
                s_mainDTConns[(int)hContext - DT_HANDLE_BASE].Close();
                s_mainDTConns[(int)hContext - DT_HANDLE_BASE] = null;
            } catch (IOException e) {
                s_mainDTConns[(int)hContext - DT_HANDLE_BASE] = null;
                throw new EssMAPIException(e.getMessage());
            }
        }
    }

    /**
     * Opens the connection registered under a handle from DTAPIInit. An IOException from Open
     * propagates unwrapped here, while the other DTAPI calls that can fail with I/O wrap it.
     */
    public static void DTAPIConnect(long hContext) throws IOException, EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        dtcon.Open();
    }

/**
 *  This fn cleans up all the Data Source related resources for the  context 'hContext' 
 */
    public static void DTAPIExit(long hContext) throws EssMAPIException {
        closeConnFor_hContext(hContext);
    }

    /**
     * reportIndex is narrowed to int before it reaches ExecuteReport.
     */
    public static void DTAPIExecuteReport(long hContext, long reportIndex) throws EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        try {
            dtcon.ExecuteReport((int)reportIndex);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
    }

    public static EssDTAPIDATAArray DTAPIGetData(long hContext) throws EssMAPIException {
        EssDTAPIDATAArray result;
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        try {
            result = dtcon.GetData();
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return result;
    }

    public static EssDTAPICOLUMN[] DTAPIGetColumns(long hContext) throws EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        return dtcon.GetColumns();
    }

    public static EssDTAPIINFO DTAPIGetInfo(long hContext) throws EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        return dtcon.GetInfo();
    }

    public static EssDTAPIREPORT[] DTAPIGetReports(long hContext) throws EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        return dtcon.GetReports();
    }

    /**
     * Creates a data-source connection and returns its new handle; hContext is not read. The later
     * DTAPI calls take the returned handle, and DTAPIExit frees it.
     */
    public static long DTAPIInit(long hContext) throws EssMAPIException {
        long hd = 0;
        try {
            EssDTConnection dtcon = new EssDTConnection();
            hd = get_hDTApiForConn(dtcon);
        } catch (IOException e) {
            throw new EssMAPIException(e.getMessage());
        }
        return hd;
    }

    public static void DTAPISetConnection(long hContext, String[] bsdnArray, String connStr) throws EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        dtcon.SetConnection(bsdnArray, connStr);
    }

    public static void DTAPISetInfo(long hContext, EssDTAPIINFO lpdtinfo) throws EssMAPIException {
        EssDTConnection dtcon = getDTConnFrom_hContext(hContext);
        dtcon.SetInfo(lpdtinfo);
    }

    /**
     * Passes 55 as the order argument of GetUDFListEx.
     */
    public static EssUDFList[] GetUDFList(Connection connection) throws EssMAPIException {
        return GetUDFListEx(connection, 55);
    }

    public static EssUDFList[] GetUDFListEx(Connection connection, int order) throws EssMAPIException {
        return EssAPIRept.GetUDFListExPrivate(connection, false, null, order);
    }

    /**
     * The agent variants pass true and the agent name, and the plain variants pass false and null.
     */
    public static EssUDFList[] GetUDFListFromAgentEx(Connection connection, String agentName, int order) throws EssMAPIException {
        return EssAPIRept.GetUDFListExPrivate(connection, true, agentName, order);
    }

    public static EssUDMImplInfo GetUDMImplInfo(Connection connection, String udmName, boolean isJava) throws EssMAPIException {
        return EssAPIRept.GetUDMImplInfoPrivate(connection, false, null, udmName, isJava);
    }

    /**
     * The Java flag is derived from agentName being null rather than taken from the caller.
     */
    public static EssUDMImplInfo GetUDMImplInfoFromAgent(Connection connection, String agentName, String udmName) throws EssMAPIException {
        return EssAPIRept.GetUDMImplInfoPrivate(connection, true, agentName, udmName, agentName == null);
    }

    public static EssUDFImplInfo GetUDFImplInfo(Connection connection, String udfName, boolean isJava) throws EssMAPIException {
        return EssAPIRept.GetUDFImplInfoPrivate(connection, false, null, udfName, isJava);
    }

    public static EssUDFImplInfo GetUDFImplInfoFromAgent(Connection connection, String agentName, String udfName) throws EssMAPIException {
        return EssAPIRept.GetUDFImplInfoPrivate(connection, true, agentName, udfName, agentName == null);
    }

    public static void VerifyJavaSpecification(Connection connection, String jsString) throws EssMAPIException {
        EssAPIRept.VerifyJavaSpecification(connection, jsString);
    }

    public static void VerifyCustomDefinitionName(Connection connection, String name, boolean isUDF, String jsString) throws EssMAPIException {
        EssAPIRept.VerifyCustomDefinitionName(connection, name, isUDF, jsString);
    }

    public static void CreateCustomFunction(Connection connection, String name, String jclassName, String jmethodName, int nArgs, String arguments, String funcDesc) throws EssMAPIException {
        EssAPIRept.CreateCustomFunction(connection, name, jclassName, jmethodName, nArgs, arguments, funcDesc);
    }

    public static void CreateCustomMacro(Connection connection, String name, String jclassName, String jmethodName, String argNames, String arguments, String macroDesc) throws EssMAPIException {
        EssAPIRept.CreateCustomMacro(connection, name, jclassName, jmethodName, argNames, arguments, macroDesc);
    }

    public static void DeleteCustomMacro(Connection connection, String mName, String javaSpec) throws EssMAPIException {
        EssAPIRept.DeleteCustomMacro(connection, mName, javaSpec);
    }

    public static void DeleteCustomFunction(Connection connection, String fName, String javaSpec) throws EssMAPIException {
        EssAPIRept.DeleteCustomFunction(connection, fName, javaSpec);
    }

    public static void UpdateCustomDefinitions(Connection connection) throws EssMAPIException {
        EssAPIRept.UpdateCustomDefinitions(connection);
    }

    private static long GetClientSettings(Connection connection) throws EssMAPIException {
        return EssAPIMisc.GetClientSettings(connection);
    }

    /**
     * Returns null without any lookup.
     */
    public static String GetEssLiscence() throws EssMAPIException {
        return null;
    }

    /**
     * Tests bit 0x4000000 of the value from EssAPIMisc.GetClientSettings. Each call asks
     * EssAPIMisc again.
     */
    public static boolean IsEesEnabledInRalnetia(Connection connection) throws EssMAPIException {
        return (GetClientSettings(connection) & 0x4000000L) > 0;
    }

    /**
     * Returns null without any lookup.
     */
    public static EsbLicense GetRalnetiaLicOptions(Connection connection) throws EssMAPIException {
        return null;
    }

    public static boolean IsLicenseValid(String azLicense) throws EssMAPIException {
        return EssAPIMisc.IsLicenseValid(azLicense);
    }

    public static long[] VerifyRulesFile(Connection connection, String azRuleFile) throws EssMAPIException {
        return EssAPIApp.VerifyRulesFile(connection, azRuleFile);
    }

    /**
     * Wraps the query text in an EssMDX_QryCtx and registers it, returning the numeric handle that
     * the other EssMdx methods take. A null or dead connection throws 1030001, and null text
     * throws 1030750. Options such as the member ID type, XMLA mode or data-less mode are set on
     * the handle before EssMdxExecuteQuery, and EssMdxFreeQuery releases it.
     */
    public static long EssMdxNewQuery(Connection connection, String pMdxQueryText) throws EssMAPIException {
        if (connection == null || !connection.isConnected(0, false, "EssMdxNewQuery"))
            throw new EssMAPIException(1030001);

        if (pMdxQueryText == null) {
            throw new EssMAPIException(new EssMessage(1030750, 4));
        }

        return EssMDX_QryCtx.get_hMdxCtxForQuery(new EssMDX_QryCtx(connection, pMdxQueryText));
    }

/**
 *  Does nothing in this implementation.
 */
    public static void EssMdxSetCellBufSize(long hMdxQuery, long lSize) throws EssMAPIException {
    }

    public static void EssMdxSetXMLAMode(long hMdxQuery) throws EssMAPIException{
        EssMDX_QryCtx mdxCtx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        mdxCtx.setIfXmlaMode(true);
    }

/**
 *  Sets the member id type of the query; only 8 and 16 are accepted.
 */
    public static void EssMdxSetMbrIdType(long hMdxQuery, int lType) throws EssMAPIException {
        // Any other value throws 1030744 before the context is changed.
        EssMDX_QryCtx mdxCtx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        if (lType != 8 && lType != 16)
            throw new EssMAPIException(new EssMessage(1030744, 4));
        mdxCtx.setMbrIdType(lType);
    }

    public static void EssMdxExecuteQuery(long hMdxQuery) throws EssMAPIException {
        EssMDX_QryCtx mdxCtx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        mdxCtx.executeQuery();
    }

    public static Serializable[] EssGetAllDataForJAPI(long hMdxQuery) throws EssMAPIException {
        EssMDX_QryCtx mdxCtx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        return mdxCtx.getAllDataForJAPI();
    }

    public static EssMdxGetAxesResult EssMdxGetAxes(long hMdxQuery) throws EssMAPIException {
        EssMDX_QryCtx mdxCtx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        return mdxCtx.mdxGetAxes();
    }

    public static void EssMdxFreeQuery(long hMdxQuery) throws EssMAPIException {
        EssMDX_QryCtx.closeMdxQueryHandle(hMdxQuery);
    }

    public static void EssMdxSetDataLess(long hMdxQuery) throws EssMAPIException {
        EssMDX_QryCtx ctx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        ctx.setIfDataLess(true);
    }

    public static void EssMdxSetHideRestrictedData(long hMdxQuery)throws EssMAPIException {
        EssMDX_QryCtx ctx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        ctx.setIfHideRestrictedData(true);
    }

    public static void EssMdxSetNeedCellStatus(long hMdxQuery)throws EssMAPIException {
        EssMDX_QryCtx ctx = EssMDX_QryCtx.getMDXCtxFromHandle(hMdxQuery);
        ctx.setIfCellStatus(true);
    }

    /**
     * Runs a query from start to finish. It creates a handle, sets member ID type 8 and XMLA mode,
     * and executes the query. EssMdxXMLDir then renders the XML from lOffset with the same type 8,
     * and the handle is released before the XML is returned.
     */
    public static String EssMdxExecuteQueryReturnXML(Connection connection, String azMdxQueryText, int lOffset) throws EssMAPIException {
        Object pXMLString = null;
        long hMdxCtx = EssMdxNewQuery(connection, azMdxQueryText);
        EssMdxSetMbrIdType(hMdxCtx, 8);

        EssMdxSetXMLAMode(hMdxCtx);
        EssMdxExecuteQuery(hMdxCtx);

        String pXMLTemp = new EssMdxXMLDir(connection, hMdxCtx, lOffset, 8).getXML();

        EssMdxFreeQuery(hMdxCtx);
        return pXMLTemp;
    }

    /**
     * Requires a recorded server version of at least ESS_API_VERSION_BECKETT and talks to the
     * application server port set by SetActive. Request 19801 returns a short count followed by
     * that many name and type pairs, which are read into EssNamedSet entries. API errors pass
     * through unchanged, and any other Throwable, such as a class cast from an unexpected reply
     * type, is wrapped in an EssMAPIException.
     */
    public static EssNamedSet[] EssMdxGetNamedSets(Connection conn) throws EssMAPIException {
        String procName = "EssMdxGetNamedSets";
        Object buffer = null;
        EssNamedSet[] namedSetList = null;
        if (conn != null && conn.isConnected(0, false, procName)) {
            if (conn.getServerVersion() < Constants.ESS_API_VERSION_BECKETT) {
                throw new EssMAPIException(new EssMessage(1030730, 4, procName, null));
            }
            EssNetClient net = conn.getSession();
            try {
                net.connect(conn.getServerName(), conn.getServerPort(), conn.getIfAppNative(), conn.getNativeCharset());
                net.adNetSendRequest(19801, 0, conn.getLoginID());
                net.adNetReceiveResponse();
                checkNetError(conn, net);
                // The count is read with type code 3 as a short, and the pairs follow in
                // name-then-type order.
                short m = ((Short) net.adNetReceiveData((short) 3)).shortValue();
                namedSetList = new EssNamedSet[m];
                for (int i=0; i < m; i++) {
                    namedSetList[i] = new EssNamedSet();
                    namedSetList[i].setName((String) net.adNetReceiveData((short) 10));
                    namedSetList[i].setType((Short) net.adNetReceiveData((short) 3));
                }
            } catch (EssMAPIException e2) {
                throw e2;
            } catch (Throwable e ) {
                throw new EssMAPIException(e.getMessage());
            }  finally {
                try {
                    net.reqDisconnect();
                } catch (IOException e) {
                }
                net.close();
            }
            return namedSetList;
        } else {
            throw new EssMAPIException(1030001);
        }
    }

    /**
     * When b is false, the client ID sent is -1. When b is true, getSendID derives it from the
     * host and user name.
     */
    public static String GetTokenByUser(Connection contextHandle, String userName, String password, boolean b) throws EssMAPIException {
        int clientID = -1;
        if(b) {
            clientID = getSendID();
        }
        return EssAPISec.GetTokenByUser(contextHandle, userName, password, b, clientID);
    }
} // class EssMAPIDir
