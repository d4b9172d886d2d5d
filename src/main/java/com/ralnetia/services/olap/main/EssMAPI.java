package com.ralnetia.services.olap.main;

/**
 * The main API of the native route (indirect mode): the calls the JNI client library serves,
 * on handles (Init's instance handle, Login's context handle). The library is loaded by the
 * classes of that route (EssGAPI.initAPI, EssOtlAPI.initAPI); in direct mode, which this program
 * runs in, the same calls go through EssMAPIDir instead.
 */
public class EssMAPI
{
    /** Lock that Init, Term and the opening of grid connections of the native route share. */
    public static final Object inittermlock = new Object();

    public static native long Init(Object init, boolean useMultiThread) throws EssMAPIException;

    public static native void Term(long hInst) throws EssMAPIException;

    public static native EssLOGIN Login(long hInst, String server, String user, String password)
        throws EssMAPIException;

    public static native void Logout(long hCtx) throws EssMAPIException;

    public static native long SetActive(long hCtx, String appName, String dbName) throws EssMAPIException;

    public static native EssPROCSTATE GetProcessState(long hCtx) throws EssMAPIException;

    public static native void CreateApplicationEx(long hCtx, String appName, short type) throws EssMAPIException;

    public static native void DeleteApplication(long hCtx, String appName) throws EssMAPIException;

    public static native void CreateDatabase(long hCtx, String appName, String dbName, short dbType,
                                             boolean caseSensitive) throws EssMAPIException;

    public static native void LockObject(long hCtx, long objectType, String appName, String dbName,
                                         String objectName) throws EssMAPIException;

    public static native void UnlockObject(long hCtx, long objectType, String appName, String dbName,
                                           String objectName) throws EssMAPIException;

    public static native void GetObject(long hCtx, long objectType, String appName, String dbName,
                                        String objectName, String localFile, boolean lock)
        throws EssMAPIException;

    public static native void PutObject(long hCtx, long objectType, String appName, String dbName,
                                        String objectName, String localFile, boolean unlock)
        throws EssMAPIException;

    // Drill-through (the handle that DTAPIInit gives)

    public static native long DTAPIInit(int reserved) throws EssMAPIException;

    public static native void DTAPISetConnection(long hDT, String[] emc, String connection)
        throws EssMAPIException;

    public static native void DTAPISetInfo(long hDT, EssDTAPIINFO info) throws EssMAPIException;

    public static native EssDTAPIINFO DTAPIGetInfo(long hDT) throws EssMAPIException;

    public static native void DTAPIConnect(long hDT) throws EssMAPIException;

    public static native EssDTAPIREPORT[] DTAPIGetReports(long hDT) throws EssMAPIException;

    public static native void DTAPIExecuteReport(long hDT, long reportIndex) throws EssMAPIException;

    public static native EssDTAPICOLUMN[] DTAPIGetColumns(long hDT) throws EssMAPIException;

    public static native EssDTAPIDATAArray DTAPIGetData(long hDT) throws EssMAPIException;

    public static native void DTAPIExit(long hDT) throws EssMAPIException;
}
