/*
 * Maps the numeric handles that the server's services pass around onto the Java route's Connection
 * objects, and forwards each call to EssMAPIDir, or to EssMAPI for the native calls a caller asks
 * for. initAPI runs first and fixes the route. Init then hands out an instance handle, and its
 * entry in s_instances collects the context handles of the logins and local contexts made under
 * it. Nearly every other call resolves its context handle through getContext, which refuses an
 * unregistered handle, and passes its arguments on unchanged. Logout and DeleteLocalContext drop a
 * context from its instance's list, and Term and termAPI log out whatever is left. A few calls do
 * work of their own, such as the cross-server copies that pass each object through a temporary
 * file and ListUsersEx's name-pattern filter.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.datasource.EssFilterRow;
import com.ralnetia.api.datasource.EssLOADBUFFER;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssAPPInfo;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssATTRIBUTE;
import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssAppInfoEx;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssDBFILEINFO;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssDBSTATE;
import com.ralnetia.services.olap.main.EssDBSTATS;
import com.ralnetia.services.olap.main.EssDimensionInfo;
import com.ralnetia.services.olap.main.EssFilter;
import com.ralnetia.services.olap.main.EssGLOBAL;
import com.ralnetia.services.olap.main.EssGroupInfo;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssLOCKINFO;
import com.ralnetia.services.olap.main.EssLOGIN;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssLocationAlias;
import com.ralnetia.services.olap.main.EssMAPI;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMBRALT;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssMemberCalcInfo;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.EssNamedSet;
import com.ralnetia.services.olap.main.EssOBJINFO;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import com.ralnetia.services.olap.main.EssRequestInfo;
import com.ralnetia.services.olap.main.EssUDFList;
import com.ralnetia.services.olap.main.EssUSERAPP;
import com.ralnetia.services.olap.main.EssUSERDB;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.ralnetia.services.olap.main.EssVARIABLE;
import com.ralnetia.services.olap.main.EssVERSION;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;
import com.ralnetia.services.olap.outline.EssAppDB;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssObjectDef;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The main API of the OLAP server as the server's services call it: every call names its login by
 * a context handle (hCtx) and its API instance by an instance handle (hInst), as the native API
 * does. In direct mode the handles are turned into the connections of the Java route and the call
 * is handed to EssMAPIDir:
 * <ul>
 * <li>an instance handle comes from Init and stays valid until Term; the table below keeps, for
 *     each instance, the contexts logged in under it, and Term logs out those still open;</li>
 * <li>a context handle is the handle under which a login (or a local context, or a grid
 *     connection made from a login) is registered (Connection.registerConnection); Logout takes it
 *     out again.</li>
 * </ul>
 * A handle that names nothing is refused with error 1100036. Only the calls that a caller asks to
 * make through the native library (useJNI) go to EssMAPI, and only when the API was initialized
 * for the native route.
 */
public class EssOlapMainService
{
    /** Server errors carry their message text (as the native API's message callback gives it). */
    public static boolean s_useMapiCallBack = true;

    /**
     * Starts as the Java route, so an Init or a useJNI call made before initAPI goes to
     * EssMAPIDir. initAPI replaces it with the service.olap.direct setting. It decides both the
     * default useJNI value of Init(EssINIT) and whether any useJNI request is honoured.
     */
    private static boolean s_direct = true;
    /**
     * Set only after initAPI succeeds and cleared by termAPI, so the settings are read once per
     * initialization. A failed library load leaves it false, so the next initAPI reads the
     * settings and tries again.
     */
    private static boolean s_inited = false;
    /**
     * Serializes initAPI's check-and-set and termAPI's reset of s_inited, so two first callers
     * cannot both read the settings and load the library.
     */
    private static final Object s_initLock = new Object();

    /** Open instances: instance handle -> context handles logged in under it. */
    private static final Hashtable s_instances = new Hashtable();
    /**
     * Last instance handle given out. Init pre-increments it under the s_instances lock, so the
     * first handle is 1001, the next 1002, and so on. Nothing resets it, not even termAPI, so
     * handles keep climbing across re-initializations within one run.
     */
    private static long s_lastInstance = 1000;

    /** Every object type, as ListObjects takes a mask. */
    private static final long ALL_OBJECT_TYPES = 0x1FFFFFFFL;

    // ------------------------------------------------------------------
    // API, instances and logins
    // ------------------------------------------------------------------

    /**
     * Chooses the route once: service.olap.direct (the Java route), or the native library, which
     * is then loaded here.
     */
    public static void initAPI(RalnetiaProperties config) throws EssMAPIException
    {
        // The whole check, read and load runs under s_initLock, so concurrent first callers load
        // the library once and all see one route.
        synchronized (s_initLock) {
            // Later calls return at once, even when the settings have changed since, until termAPI
            // clears the flag.
            if (s_inited)
                return;
            s_direct = config.getBooleanValue("service.olap.direct");
            // Only the native route needs the library; the Java route loads nothing here.
            if (!s_direct) {
                try {
                    // The name comes from Constants; System.loadLibrary looks for the platform's
                    // file of that name on the library path.
                    System.loadLibrary(Constants.getJNILibraryName());
                }
                catch (UnsatisfiedLinkError e) {
                    // UnsatisfiedLinkError is an Error that callers would not catch as an
                    // EssMAPIException, so it is turned into one. The message names the platform
                    // file that System.mapLibraryName builds (for a name x: libx.so on Linux,
                    // x.dll on Windows). s_inited stays false, so a later initAPI tries again.
                    throw new EssMAPIException(EssMessage.getLocalizedMessageString("Cannot_load_library",
                        System.mapLibraryName(Constants.getJNILibraryName())));
                }
            }
            // The native route reports error numbers only; their text comes from EssErrorMessages.
            s_useMapiCallBack = s_direct;
            // Set last, after any library load, so a failure above leaves the API uninitialized.
            s_inited = true;
        }
    }

    /**
     * Ends the API: every instance still open is terminated (its logins logged out).
     */
    public static void termAPI()
    {
        // The keys are copied under the table's lock and Term is called outside it. Term removes
        // entries from s_instances, and removing entries while iterating the live key set would
        // make the iterator fail with ConcurrentModificationException.
        Object[] handles;
        synchronized (s_instances) {
            handles = s_instances.keySet().toArray();
        }
        // Term(long) ends only the instances recorded in s_instances, which are the Java-route
        // ones. Instances made by EssMAPI are not in the table and are not ended here.
        for (int i = 0; i < handles.length; i++)
            Term(((Long) handles[i]).longValue());
        // Clearing the flag lets the next initAPI read service.olap.direct again and possibly
        // switch route.
        synchronized (s_initLock) {
            s_inited = false;
        }
    }

    /**
     * useJNI defaults to the route initAPI chose: the native library when service.olap.direct was
     * false, the Java route otherwise.
     */
    public static long Init(EssINIT init) throws EssMAPIException
    {
        return Init(init, !s_direct);
    }

    /**
     * @param useJNI  make the instance in the native library (only when the API runs the native route)
     */
    public static long Init(EssINIT init, boolean useJNI) throws EssMAPIException
    {
        // Both conditions are needed. A caller that asks for the native library while the API runs
        // the Java route is served by the Java route instead, and its instance is recorded below
        // like any other.
        if (useJNI && !s_direct)
            return EssMAPI.Init(init, true);
        // EssMAPIDir is initialized before a handle is allocated. If it throws, the counter is not
        // advanced and nothing is added to the table.
        EssMAPIDir.Init(init);
        synchronized (s_instances) {
            // The increment and the insert happen under the same lock, so two concurrent Init
            // calls never get the same handle and no handle is visible before its list exists.
            long hInst = ++s_lastInstance;
            // The empty Vector receives the context handles that addContext records for each
            // sign-on made under this instance.
            s_instances.put(Long.valueOf(hInst), new Vector());
            return hInst;
        }
    }

    /**
     * Terminates an instance; logins made under it and still open are logged out first (a failed
     * logout does not stop the others). An unknown handle is let go.
     */
    public static void Term(long hInst)
    {
        // The entry is removed before any logout. A Login that checks the instance after this
        // point is refused, and a second Term of the same handle finds nothing.
        Vector contexts;
        synchronized (s_instances) {
            contexts = (Vector) s_instances.remove(Long.valueOf(hInst));
        }
        // An unknown or already terminated handle returns here without calling EssMAPIDir.Term.
        if (contexts == null)
            return;
        for (int i = 0; i < contexts.size(); i++) {
            // A context handle that is no longer in Connection's registry resolves to null and is
            // skipped rather than ending the loop.
            Connection conn = Connection.getConnection(((Long) contexts.elementAt(i)).longValue());
            if (conn == null)
                continue;
            // Each context's failure is caught on its own, so the remaining contexts are still
            // closed. The failing connection is unregistered so that its handle no longer resolves
            // anywhere.
            try {
                // The connection's own local flag decides the call: local contexts have no server
                // login, so they are deleted instead of logged out.
                if (conn.getLocal())
                    EssMAPIDir.DeleteLocalContext(conn);
                else
                    EssMAPIDir.Logout(conn);
            }
            catch (EssMAPIException e) {
                // the login is given up with its instance
                Connection.unregisterConnection(conn);
            }
        }
        // EssMAPIDir.Term runs only after every recorded context has been handled, and only for
        // handles that were found in the table.
        EssMAPIDir.Term(hInst);
    }

    /**
     * @param useJNI  the instance was made in the native library
     */
    public static void Term(long hInst, boolean useJNI) throws EssMAPIException
    {
        // Same routing rule as Init(EssINIT, boolean). A native instance passed here with useJNI
        // false reaches Term(long), is not in the table, and nothing is ended, so pass the useJNI
        // value used by Init.
        if (useJNI && !s_direct)
            EssMAPI.Term(hInst);
        else
            Term(hInst);
    }

    /**
     * Logs in to an OLAP server (name, or name:port of its agent) under an instance.
     */
    public static EssLOGIN Login(long hInst, String server, String userName, String password)
        throws EssMAPIException
    {
        // The instance is checked before the server is contacted, so a bad instance handle costs
        // no network sign-on.
        checkInstance(hInst);
        // The two trailing nulls fill EssMAPIDir.Login's further arguments. addContext records the
        // new connection under hInst and wraps its context handle in the EssLOGIN returned.
        return addContext(hInst, EssMAPIDir.Login(server, userName, password, null, null));
    }

    /**
     * The Java route always logs in as a Unicode client (Constants.ifdefAD_UTF8), so the mode
     * changes nothing there.
     */
    public static EssLOGIN Login(long hInst, String server, String userName, String password,
                                 boolean bUnicodeMode) throws EssMAPIException
    {
        // bUnicodeMode is not passed on; the four-argument Login does all the work.
        return Login(hInst, server, userName, password);
    }

    /**
     * The Java route sends its own locale in the login handshake, so the client's locale is not
     * passed on.
     */
    public static EssLOGIN Login(long hInst, String server, String userName, String password,
                                 boolean bUnicodeMode, String clientLocale) throws EssMAPIException
    {
        // clientLocale is not passed on, and the call falls through both shorter overloads to the
        // four-argument Login.
        return Login(hInst, server, userName, password, bUnicodeMode);
    }

    /**
     * Logs in and changes the user's password in the same request.
     */
    public static EssLOGIN LoginSetPassword(long hInst, String server, String userName, String password,
                                            String newPassword) throws EssMAPIException
    {
        // Same flow as Login: check the instance, sign on, record the context. Term then logs this
        // login out like any other.
        checkInstance(hInst);
        return addContext(hInst, EssMAPIDir.LoginSetPassword(server, userName, password, newPassword));
    }

    /**
     * Logs in to the local (personal) server on this machine.
     */
    public static EssLOGIN LoginToMyAnalytics(long hInst, String server, String userName, String password)
        throws EssMAPIException
    {
        checkInstance(hInst);
        // The only difference from Login's call is the extra trailing true given to
        // EssMAPIDir.Login. The resulting context is recorded in the same way.
        return addContext(hInst, EssMAPIDir.Login(server, userName, password, null, null, true));
    }

    public static void InitMyAnalytics(long hInst, String userName, String password, String portNameWithSession)
        throws EssMAPIException
    {
        // No context is made or recorded here. The instance handle itself goes to EssMAPIDir,
        // after being checked against the table.
        checkInstance(hInst);
        EssMAPIDir.InitMyAnalytics(hInst, userName, password, portNameWithSession);
    }

    public static void Logout(long hCtx) throws EssMAPIException
    {
        // getContext refuses an unknown handle with 1100036 before anything is sent. The context
        // is taken off its instance's list only after the logout succeeds, so a failed logout
        // leaves it recorded and Term tries again later.
        EssMAPIDir.Logout(getContext(hCtx));
        removeContext(hCtx);
    }

    /**
     * Makes a context for objects kept on this machine (no server).
     *
     * @return the context handle
     */
    public static long CreateLocalContext(long hInst, String userName, String password)
        throws EssMAPIException
    {
        checkInstance(hInst);
        // The EssLOGIN built by addContext is unwrapped to its context handle. That number is what
        // DeleteLocalContext and the other calls take afterwards.
        return addContext(hInst, EssMAPIDir.CreateLocalContext(userName, password)).getHCtx();
    }

    public static void DeleteLocalContext(long hCtx) throws EssMAPIException
    {
        // Same order as Logout: delete first, then forget the handle. A failure leaves the context
        // recorded, and Term deletes local contexts rather than logging them out.
        EssMAPIDir.DeleteLocalContext(getContext(hCtx));
        removeContext(hCtx);
    }

    public static void ShutdownServer(long hInst, String server, String userName, String password)
        throws EssMAPIException
    {
        // The shutdown signs on with its own credentials rather than with an existing context;
        // only the instance handle is checked here.
        checkInstance(hInst);
        EssMAPIDir.ShutdownServer(server, userName, password);
    }

    /**
     * @return the connection logged in under a context handle
     */
    static Connection getContext(long hCtx) throws EssMAPIException
    {
        // Connection keeps the registry of context handles. Every forwarding method below passes
        // through here, so each refuses an unregistered handle with the same error 1100036 before
        // EssMAPIDir is reached.
        Connection conn = Connection.getConnection(hCtx);
        if (conn == null)
            throw new EssMAPIException(1100036, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        return conn;
    }

    private static void checkInstance(long hInst) throws EssMAPIException
    {
        // Hashtable.containsKey synchronizes on the table itself, so no extra lock is taken. A
        // handle that Term has removed is refused from then on.
        if (!s_instances.containsKey(Long.valueOf(hInst)))
            throw new EssMAPIException(1100036, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
    }

    private static EssLOGIN addContext(long hInst, Connection conn) throws EssMAPIException
    {
        // A sign-on that yields no connection is reported as an invalid handle rather than
        // recorded.
        if (conn == null)
            throw new EssMAPIException(1100036, 4, EssMessage.getLocalizedMessageString("Invalid_Handle"));
        synchronized (s_instances) {
            Vector contexts = (Vector) s_instances.get(Long.valueOf(hInst));
            // If the instance was terminated between checkInstance and this point, its list is
            // gone. The new context is then not recorded, so Term will not log it out, but its
            // handle is still returned.
            if (contexts != null)
                contexts.add(Long.valueOf(conn.getContextHandle()));
        }
        // The EssLOGIN carries the connection's context handle, the same number that getContext
        // later looks up in Connection's registry.
        return new EssLOGIN(conn.getContextHandle());
    }

    private static void removeContext(long hCtx)
    {
        synchronized (s_instances) {
            // Contexts do not record their instance, so every instance's list is scanned.
            // Vector.remove drops the first Long equal in value to hCtx, and a handle found in no
            // list is passed over.
            for (Object contexts : s_instances.values())
                ((Vector) contexts).remove(Long.valueOf(hCtx));
        }
    }

    // ------------------------------------------------------------------
    // Calls that differ from EssMAPIDir's
    // ------------------------------------------------------------------

    /**
     * Copies an application on one server: hCtx is the login that receives the copy, hSrcCtx the
     * login that owns the source (its login id goes with the request).
     */
    public static void CopyApplication(long hCtx, long hSrcCtx, String srcAppName, String dstAppName)
        throws EssMAPIException
    {
        // Both handles must be registered. hCtx is resolved first, so when both are bad the error
        // concerns hCtx. Only the source login's id goes with the request, not its connection.
        EssMAPIDir.CopyApplication(getContext(hCtx), getContext(hSrcCtx).getLoginID(), srcAppName, dstAppName);
    }

    public static void CopyDatabase(long hCtx, long hSrcCtx, String srcAppName, String srcDbName,
                                    String dstAppName, String dstDbName) throws EssMAPIException
    {
        // Same rule as CopyApplication: the receiving login sends the request, and the source
        // login contributes only its login id.
        EssMAPIDir.CopyDatabase(getContext(hCtx), getContext(hSrcCtx).getLoginID(), srcAppName, srcDbName,
                                dstAppName, dstDbName);
    }

    /**
     * Copies an application from one server to another: the application is made on the target,
     * then its own objects and each of its databases are copied (see CopyDatabaseAcrossServers).
     *
     * @param dataDir   folder for the files the objects pass through
     * @param bReplace  an application of that name on the target is deleted first
     */
    public static void CopyApplicationAcrossServers(long hSrcCtx, long hDstCtx, String srcAppName,
                                                    String dstAppName, String dataDir, boolean bReplace)
        throws EssMAPIException
    {
        // The target is resolved first; the source is resolved only when its objects are needed. A
        // bad source handle is therefore reported after the target application has already been
        // created.
        Connection dst = getContext(hDstCtx);
        // The name check ignores case, and nothing is deleted when the name is absent, so bReplace
        // with a new name does no harm.
        if (bReplace && contains(EssMAPIDir.ListApplications(dst), dstAppName))
            EssMAPIDir.DeleteApplication(dst, dstAppName);
        EssMAPIDir.CreateApplication(dst, dstAppName);
        // Empty database names make copyObjects list and store the application's own objects
        // rather than a database's.
        copyObjects(getContext(hSrcCtx), dst, srcAppName, "", dstAppName, "", dataDir);
        // The source is looked up again here. A null database list means no databases are copied.
        EssAppDB[] dbs = EssMAPIDir.ListDatabases(getContext(hSrcCtx), srcAppName);
        // Each database keeps its name and is copied with bReplace false, since the application
        // was just created on the target.
        for (int i = 0; dbs != null && i < dbs.length; i++)
            CopyDatabaseAcrossServers(hSrcCtx, hDstCtx, srcAppName, dstAppName, dbs[i].getDbName(),
                                      dbs[i].getDbName(), dataDir, false);
    }

    /**
     * Copies a database from one server to another: the database is made on the target with the
     * source's type, and every object of the source (outline, calculation and report scripts,
     * rules...) is fetched into a file in dataDir and stored on the target. Data is not copied.
     *
     * @param bReplace  a database of that name on the target is deleted first
     */
    public static void CopyDatabaseAcrossServers(long hSrcCtx, long hDstCtx, String srcAppName,
                                                 String dstAppName, String srcDbName, String dstDbName,
                                                 String dataDir, boolean bReplace) throws EssMAPIException
    {
        Connection src = getContext(hSrcCtx);
        Connection dst = getContext(hDstCtx);
        // The target's databases are listed, and the one whose name equals dstDbName, ignoring
        // case, is deleted. With no match nothing is deleted, and a null list is skipped.
        if (bReplace) {
            EssAppDB[] dbs = EssMAPIDir.ListDatabases(dst, dstAppName);
            for (int i = 0; dbs != null && i < dbs.length; i++)
                if (dbs[i].getDbName().equalsIgnoreCase(dstDbName))
                    EssMAPIDir.DeleteDatabase(dst, dstAppName, dstDbName);
        }
        // The source database's type is read first so the target is created with the same type.
        // The overload without the case-sensitivity flag is used.
        short dbType = EssMAPIDir.GetDatabaseInfo(src, srcAppName, srcDbName).getDbType();
        EssMAPIDir.CreateDatabase(dst, dstAppName, dstDbName, dbType);
        // Objects keep their names in the target database, since copyObjects stores each under the
        // name it had on the source.
        copyObjects(src, dst, srcAppName, srcDbName, dstAppName, dstDbName, dataDir);
    }

    private static void copyObjects(Connection src, Connection dst, String srcAppName, String srcDbName,
                                    String dstAppName, String dstDbName, String dataDir) throws EssMAPIException
    {
        // ALL_OBJECT_TYPES asks for every type at once. Each object gets its own temporary file,
        // and a null list copies nothing.
        EssOBJINFO[] objects = EssMAPIDir.ListObjects(src, ALL_OBJECT_TYPES, srcAppName, srcDbName);
        for (int i = 0; objects != null && i < objects.length; i++) {
            File temp;
            try {
                // A null dataDir lets File.createTempFile use the JVM's default temporary folder
                // (java.io.tmpdir); the file names look like ess<digits>.obj.
                temp = File.createTempFile("ess", ".obj", (dataDir == null) ? null : new File(dataDir));
            }
            catch (IOException e) {
                // A failure to create a file stops the copy with the I/O message, and objects
                // already stored on the target stay there.
                throw new EssMAPIException(e.getMessage());
            }
            try {
                // The object keeps its type and name on the target; GetObject's false and
                // PutObject's true are fixed flags.
                long type = objects[i].getType();
                String name = objects[i].getName();
                EssMAPIDir.GetObject(src, type, srcAppName, srcDbName, name, temp.getPath(), false);
                // The target object is locked before it is stored; only the failure path below
                // unlocks it explicitly.
                EssMAPIDir.LockObject(dst, type, dstAppName, dstDbName, name);
                try {
                    EssMAPIDir.PutObject(dst, type, dstAppName, dstDbName, name, temp.getPath(), true);
                }
                catch (EssMAPIException e) {
                    // On a failed store the target object is unlocked so it is not left locked. An
                    // error from the unlock itself is swallowed, so the store's error is the one
                    // rethrown.
                    try {
                        EssMAPIDir.UnlockObject(dst, type, dstAppName, dstDbName, name);
                    }
                    catch (EssMAPIException ignored) {
                        // the store's own error is the one reported
                    }
                    throw e;
                }
            }
            finally {
                // The temporary file is deleted whether or not the copy succeeded; the result of
                // delete is not checked.
                temp.delete();
            }
        }
    }

    private static boolean contains(String[] names, String name)
    {
        // The comparison ignores case, and a null array contains no name.
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equalsIgnoreCase(name))
                return true;
        return false;
    }

    /**
     * Lists the users of an application or database whose names match a pattern ('*' any
     * characters, '?' one character, any case); a null or empty pattern lists them all.
     */
    public static EssUSERINFO[] ListUsersEx(long hCtx, String appName, String dbName, String filter)
        throws EssMAPIException
    {
        // An unfiltered request returns EssMAPIDir's result as it is, null included.
        EssUSERINFO[] users = EssMAPIDir.ListUsers(getContext(hCtx), appName, dbName);
        if (users == null || filter == null || filter.length() == 0)
            return users;
        // The filter becomes a case-insensitive regular expression that must match the whole name,
        // since String.matches is used. For "a*n" it builds (?i)\Qa\E.*\Qn\E, which accepts
        // "Admin" but not "Admins".
        StringBuffer regex = new StringBuffer("(?i)");
        for (int i = 0; i < filter.length(); i++) {
            // Every character other than '*' and '?' is wrapped by Pattern.quote, so dots,
            // brackets or plus signs in a filter match only themselves.
            char c = filter.charAt(i);
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        ArrayList matched = new ArrayList();
        // Users with a null name are left out. The expression text is rebuilt from the buffer on
        // each test, but it never changes.
        for (int i = 0; i < users.length; i++)
            if (users[i].getName() != null && users[i].getName().matches(regex.toString()))
                matched.add(users[i]);
        // When nothing matches, an empty array is returned rather than null.
        return (EssUSERINFO[]) matched.toArray(new EssUSERINFO[matched.size()]);
    }

    /**
     * The Java route keeps no outline change records between calls (PartitionGetOtlChanges hands
     * them over whole), so there is nothing to free beyond checking the handle.
     */
    public static void PartitionFreeOtlChanges(long hCtx) throws EssMAPIException
    {
        // Only the handle check runs: an unregistered handle still fails with 1100036, and a
        // registered one returns at once.
        getContext(hCtx);
    }

    /**
     * Sets the users a filter applies to. The list name is not part of the request.
     */
    public static void SetFilterList(long hCtx, String appName, String dbName, String filterName,
                                     String listName, String[] users) throws EssMAPIException
    {
        // getContext runs first, so an invalid handle fails before anything is sent. The users
        // array goes on unchanged.
        EssMAPIDir.SetFilterList(getContext(hCtx), appName, dbName, filterName, users);
    }

    /**
     * @param useJNI  the context is one of the native library's
     */
    public static void UnlockObject(long hCtx, long objectType, String appName, String dbName,
                                    String objectName, boolean useJNI) throws EssMAPIException
    {
        // As with Init and Term, useJNI counts only on the native route. Otherwise the
        // five-argument UnlockObject resolves hCtx as a Java-route context.
        if (useJNI && !s_direct)
            EssMAPI.UnlockObject(hCtx, objectType, appName, dbName, objectName);
        else
            UnlockObject(hCtx, objectType, appName, dbName, objectName);
    }

    /**
     * Builds the local file name of an object under the client folder (SetPath). No login is
     * needed; the Java route keeps every local object under the client folder, so the sub-major
     * type names no folder of its own.
     */
    public static String GetLocalPath(int subMajorType, int objectType, String appName, String dbName,
                                      String objectName, boolean mustWrite) throws EssMAPIException
    {
        // No context is resolved: EssMAPIDir gets null for the connection, and subMajorType is not
        // forwarded.
        return EssMAPIDir.GetLocalPath(null, objectType, appName, dbName, objectName, mustWrite);
    }

    /**
     * Spans the relational source of the active database (on) or stops spanning it (off).
     */
    public static void spanRelationalSource(long hCtx, boolean span) throws EssMAPIException
    {
        // The handle is resolved in each branch, so an invalid one fails the same way whether
        // spanning is turned on or off. EssMemSelContext.open calls the on branch before opening
        // its query outline.
        if (span)
            EssMAPIDir.SetSpanRelationalSource(getContext(hCtx));
        else
            EssMAPIDir.ClrSpanRelationalSource(getContext(hCtx));
    }

    public static String getCalcFunctions(long hCtx) throws EssMAPIException
    {
        // The function list comes back from EssMAPIDir as a single string.
        return EssMAPIDir.ListCalcFunctions(getContext(hCtx));
    }

    /**
     * Registers a custom-defined function of an application (empty name: of the server), as
     * EssMAPIDir.CreateCustomFunction takes it.
     */
    public static void createCDF(long hCtx, String appName, String functionName, String javaSpec,
                                 int javaFlag, String classPath, String description) throws EssMAPIException
    {
        // Every argument, javaFlag and the class path included, goes to EssMAPIDir unchanged;
        // nothing is checked here.
        EssMAPIDir.CreateCustomFunction(getContext(hCtx), appName, functionName, javaSpec, javaFlag, classPath,
                                        description);
    }

    public static void deleteCDF(long hCtx, String appName, String functionName) throws EssMAPIException
    {
        // The application and function names are passed as given, an empty application name
        // included.
        EssMAPIDir.DeleteCustomFunction(getContext(hCtx), appName, functionName);
    }

    /**
     * Registers a custom-defined macro, as EssMAPIDir.CreateCustomMacro takes it.
     */
    public static void createCDM(long hCtx, String appName, String macroName, String macro, String category,
                                 String description, String arguments) throws EssMAPIException
    {
        // All six strings are forwarded unchanged after the handle check.
        EssMAPIDir.CreateCustomMacro(getContext(hCtx), appName, macroName, macro, category, description,
                                     arguments);
    }

    public static void deleteCDM(long hCtx, String appName, String macroName) throws EssMAPIException
    {
        // The application and macro names are passed as given.
        EssMAPIDir.DeleteCustomMacro(getContext(hCtx), appName, macroName);
    }

    /**
     * Lists the custom functions of the active application, one row (name, syntax, description)
     * each.
     *
     * @param functionFlag  the list filter of the request as a number; empty for every function
     */
    public static String[][] getCDM_CDF(long hCtx, String functionFlag) throws EssMAPIException
    {
        // A null or blank flag selects filter 55. Anything else must be a decimal integer,
        // possibly padded with spaces, or Integer.parseInt throws an unchecked
        // NumberFormatException rather than an EssMAPIException. For " 7 " the filter is 7.
        int filter = (functionFlag == null || functionFlag.trim().length() == 0)
            ? 55 : Integer.parseInt(functionFlag.trim());
        EssUDFList[] list = EssMAPIDir.GetUDFListEx(getContext(hCtx), filter);
        // A null list gives a table of zero rows instead of null, so callers can loop without a
        // check.
        String[][] rows = new String[(list == null) ? 0 : list.length][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new String[] { list[i].getName(), list[i].getSyntax(), list[i].getDescription() };
        return rows;
    }

    /**
     * Runs an MDX query on the active database and returns all its data as the client API reads
     * it. The live query key and the operation info belong to the client's own handling of the
     * result and are not sent.
     */
    public static Serializable executeRawMdxQuery(long hCtx, String mdxQuery, String liveQueryKey,
                                                  Serializable opInfo) throws EssMAPIException
    {
        // The query is created on the resolved context. If creation throws, there is no query to
        // free.
        long hQuery = EssMAPIDir.EssMdxNewQuery(getContext(hCtx), mdxQuery);
        try {
            EssMAPIDir.EssMdxExecuteQuery(hQuery);
            // The result is read while the query is still open. The finally block frees the query
            // afterwards, also when execution or fetching throws.
            return EssMAPIDir.EssGetAllDataForJAPI(hQuery);
        }
        finally {
            EssMAPIDir.EssMdxFreeQuery(hQuery);
        }
    }

    // ------------------------------------------------------------------
    // Calls handed to EssMAPIDir as they are
    // ------------------------------------------------------------------

    public static EssRequestInfo[] ListRequests(long hCtx, String appName, String dbName, String userName) throws EssMAPIException
    {
        // Every method from here on resolves its handle with getContext and passes the rest
        // unchanged. Each therefore throws 1100036 for an unregistered context before the server
        // is asked; any other error is EssMAPIDir's own.
        return EssMAPIDir.ListRequests(getContext(hCtx), appName, dbName, userName);
    }

    public static void KillRequest(long hCtx, EssRequestInfo requestInfo) throws EssMAPIException
    {
        // The EssRequestInfo is forwarded as it is; the handle only names the login that sends the
        // request.
        EssMAPIDir.KillRequest(getContext(hCtx), requestInfo);
    }

    public static void KillOwnRequest(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.KillOwnRequest(getContext(hCtx));
    }

    public static void SetPath(String path) throws EssMAPIException
    {
        // No handle is involved, so nothing is checked here; the path applies to EssMAPIDir as a
        // whole rather than to one login.
        EssMAPIDir.SetPath(path);
    }

    public static void ValidateDB(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        EssMAPIDir.ValidateDB(getContext(hCtx), appName, dbName);
    }

    public static void ValidateHCtx(long hCtx) throws EssMAPIException
    {
        // An unregistered handle fails in getContext; only a registered connection reaches
        // EssMAPIDir.
        EssMAPIDir.ValidateHCtx(getContext(hCtx));
    }

    public static void UnloadDatabase(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        EssMAPIDir.UnloadDatabase(getContext(hCtx), appName, dbName);
    }

    public static void UnloadApplication(long hCtx, String appName) throws EssMAPIException
    {
        EssMAPIDir.UnloadApplication(getContext(hCtx), appName);
    }

    public static void SetAlias(long hCtx, String aliasTabName) throws EssMAPIException
    {
        // The alias table name goes on unchanged; RemoveAlias and GetAlias below use the same
        // context.
        EssMAPIDir.SetAlias(getContext(hCtx), aliasTabName);
    }

    public static void ResetPerfStats(long hCtx, long statId, long resetFlag) throws EssMAPIException
    {
        EssMAPIDir.ResetPerfStats(getContext(hCtx), statId, resetFlag);
    }

    public static void RenameApplication(long hCtx, String oldName, String newName) throws EssMAPIException
    {
        EssMAPIDir.RenameApplication(getContext(hCtx), oldName, newName);
    }

    public static void RenameDatabase(long hCtx, String appName, String dbName, String newDatabaseName) throws EssMAPIException
    {
        EssMAPIDir.RenameDatabase(getContext(hCtx), appName, dbName, newDatabaseName);
    }

    public static void RemoveAlias(long hCtx, String aliasTabName) throws EssMAPIException
    {
        EssMAPIDir.RemoveAlias(getContext(hCtx), aliasTabName);
    }

    public static void QueryDatabaseMembers(long hCtx, String dbName) throws EssMAPIException
    {
        EssMAPIDir.QueryDatabaseMembers(getContext(hCtx), dbName);
    }

    public static void LoadDatabase(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        EssMAPIDir.LoadDatabase(getContext(hCtx), appName, dbName);
    }

    public static void LoadAlias(long hCtx, String alias, String dbName) throws EssMAPIException
    {
        EssMAPIDir.LoadAlias(getContext(hCtx), alias, dbName);
    }

    public static void LoadApplication(long hCtx, String appName) throws EssMAPIException
    {
        EssMAPIDir.LoadApplication(getContext(hCtx), appName);
    }

    public static EssLOCKINFO[] ListLocks(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.ListLocks(getContext(hCtx), appName, dbName);
    }

    public static void RemoveLocks(long hCtx, String appName, String dbName, long flags) throws EssMAPIException
    {
        // The flags value is passed through untouched; this class gives it no meaning.
        EssMAPIDir.RemoveLocks(getContext(hCtx), appName, dbName, flags);
    }

    public static EssAppDB[] ListDatabases(long hCtx, String appName) throws EssMAPIException
    {
        // The copy methods call EssMAPIDir.ListDatabases directly with connections they already
        // resolved, rather than going through this wrapper.
        return EssMAPIDir.ListDatabases(getContext(hCtx), appName);
    }

    public static EssAppDB[] ListCurrencyDatabases(long hCtx, String appName) throws EssMAPIException
    {
        return EssMAPIDir.ListCurrencyDatabases(getContext(hCtx), appName);
    }

    public static EssUSERINFO[] ListConnections(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.ListConnections(getContext(hCtx));
    }

    public static String[] ListAliases(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.ListAliases(getContext(hCtx));
    }

    public static String[] ListApplications(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.ListApplications(getContext(hCtx));
    }

    public static long GetStatBufSize(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetStatBufSize(getContext(hCtx));
    }

    public static EssMemberInfo GetMemberInfo(long hCtx, String memberName) throws EssMAPIException
    {
        return EssMAPIDir.GetMemberInfo(getContext(hCtx), memberName);
    }

    public static EssMemberCalcInfo GetMemberCalc(long hCtx, String memberName) throws EssMAPIException
    {
        return EssMAPIDir.GetMemberCalc(getContext(hCtx), memberName);
    }

    public static EssDimensionInfo[] GetDimensionInfo(long hCtx, String appName) throws EssMAPIException
    {
        return EssMAPIDir.GetDimensionInfo(getContext(hCtx), appName);
    }

    public static EssDBSTATE GetDatabaseState(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.GetDatabaseState(getContext(hCtx), appName, dbName);
    }

    public static EssAttributeInfo GetAttributeInfo(long hCtx, String attributeDimName) throws EssMAPIException
    {
        return EssMAPIDir.GetAttributeInfo(getContext(hCtx), attributeDimName);
    }

    public static EssAttributeSpecs GetAttributeSpecifications(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetAttributeSpecifications(getContext(hCtx));
    }

    public static EssAttributeInfo[] GetAssociatedAttributesInfo(long hCtx, String parentDimension, String parentMember) throws EssMAPIException
    {
        return EssMAPIDir.GetAssociatedAttributesInfo(getContext(hCtx), parentDimension, parentMember);
    }

    public static EssAppInfoEx[] GetApplicationInfoEx(long hCtx, String appName) throws EssMAPIException
    {
        return EssMAPIDir.GetApplicationInfoEx(getContext(hCtx), appName);
    }

    public static void SetApplicationState(long hCtx, String appName, EssAPPState state) throws EssMAPIException
    {
        EssMAPIDir.SetApplicationState(getContext(hCtx), appName, state);
    }

    public static EssAPPInfo GetApplicationInfo(long hCtx, String appName) throws EssMAPIException
    {
        return EssMAPIDir.GetApplicationInfo(getContext(hCtx), appName);
    }

    public static EssActiveInfo GetActive(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetActive(getContext(hCtx));
    }

    public static String GetAlias(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetAlias(getContext(hCtx));
    }

    public static void ArchiveBegin(long hCtx, String appName, String dbName, String path) throws EssMAPIException
    {
        EssMAPIDir.ArchiveBegin(getContext(hCtx), appName, dbName, path);
    }

    public static void ArchiveEnd(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        EssMAPIDir.ArchiveEnd(getContext(hCtx), appName, dbName);
    }

    public static void CalcFile(long hCtx, long hCtx2, String appName, String dbName, String calcFile, boolean calcWait) throws EssMAPIException
    {
        // Two contexts are resolved before the call, hCtx first, so its error is the one reported
        // when both are unregistered. UpdateFile, CopyObject, CopyFilter, ReportFile and
        // SetDefaultCalcFile below follow the same order.
        EssMAPIDir.CalcFile(getContext(hCtx), getContext(hCtx2), appName, dbName, calcFile, calcWait);
    }

    public static void CancelProcess(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.CancelProcess(getContext(hCtx));
    }

    public static EssATTRIBUTE[] CheckAttributes(long hCtx, String[] attributeMemberList) throws EssMAPIException
    {
        return EssMAPIDir.CheckAttributes(getContext(hCtx), attributeMemberList);
    }

    public static boolean CheckMemberName(long hCtx, String memberName) throws EssMAPIException
    {
        return EssMAPIDir.CheckMemberName(getContext(hCtx), memberName);
    }

    public static void ClearActive(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.ClearActive(getContext(hCtx));
    }

    public static void ClearAliases(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.ClearAliases(getContext(hCtx));
    }

    public static void ClearDatabase(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.ClearDatabase(getContext(hCtx));
    }

    public static void CreateDatabase(long hCtx, String appName, String dbName, short dbType, boolean caseSensitiveFlag) throws EssMAPIException
    {
        // This overload passes caseSensitiveFlag; CopyDatabaseAcrossServers uses the four-argument
        // EssMAPIDir.CreateDatabase instead.
        EssMAPIDir.CreateDatabase(getContext(hCtx), appName, dbName, dbType, caseSensitiveFlag);
    }

    public static void DeleteDatabase(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        EssMAPIDir.DeleteDatabase(getContext(hCtx), appName, dbName);
    }

    public static void CreateApplication(long hCtx, String appName) throws EssMAPIException
    {
        // CopyApplicationAcrossServers calls the same EssMAPIDir method on its target connection.
        EssMAPIDir.CreateApplication(getContext(hCtx), appName);
    }

    public static void CreateApplicationEx(long hCtx, String appName, short type) throws EssMAPIException
    {
        EssMAPIDir.CreateApplicationEx(getContext(hCtx), appName, type);
    }

    public static void convertApplicationToUnicode(long hCtx, String appName) throws EssMAPIException
    {
        EssMAPIDir.ConvertApplicationToUnicode(getContext(hCtx), appName);
    }

    public static void DeleteApplication(long hCtx, String appName) throws EssMAPIException
    {
        // The same EssMAPIDir call that CopyApplicationAcrossServers makes when bReplace finds the
        // name.
        EssMAPIDir.DeleteApplication(getContext(hCtx), appName);
    }

    public static long GetAPIVersion()
    {
        // No handle is involved and no checked exception is declared; the version comes straight
        // from EssMAPIDir.
        return EssMAPIDir.GetAPIVersion();
    }

    public static void BuildDimension(long hCtx, EssObjectDef t1, EssObjectDef t2, EssMBRUser user, String fileName) throws EssMAPIException
    {
        EssMAPIDir.BuildDimension(getContext(hCtx), t1, t2, user, fileName);
    }

    public static void BeginIncrementalBuildDim(long hCtx) throws EssMAPIException
    {
        // No state is kept here between BeginIncrementalBuildDim, IncrementalBuildDim and
        // EndIncrementalBuildDim. Whatever ties them together is held by the connection the handle
        // resolves to, so one handle joins the three calls.
        EssMAPIDir.BeginIncrementalBuildDim(getContext(hCtx));
    }

    public static void IncrementalBuildDim(long hCtx, EssObjectDef t1, EssObjectDef t2, String userName, String password, int longArg, String errorFile, StringBuffer errorBuffer) throws EssMAPIException
    {
        // The credentials, error file and error buffer are forwarded as they are; errorBuffer is
        // passed by reference, so EssMAPIDir can append to the caller's buffer.
        EssMAPIDir.IncrementalBuildDim(getContext(hCtx), t1, t2, userName, password, longArg, errorFile, errorBuffer);
    }

    public static void EndIncrementalBuildDim(long hCtx, String fileName, short shortArg, StringBuffer errorBuffer) throws EssMAPIException
    {
        // Like IncrementalBuildDim, the caller's StringBuffer is handed on, not copied.
        EssMAPIDir.EndIncrementalBuildDim(getContext(hCtx), fileName, shortArg, errorBuffer);
    }

    public static void BeginStreamBuildDim(long hCtx, EssObjectDef t1, int longArg, String fileName) throws EssMAPIException
    {
        // Begin and EndStreamBuildDim share no state in this class; both rely on the same resolved
        // connection.
        EssMAPIDir.BeginStreamBuildDim(getContext(hCtx), t1, longArg, fileName);
    }

    public static void EndStreamBuildDim(long hCtx, StringBuffer errorBuffer) throws EssMAPIException
    {
        EssMAPIDir.EndStreamBuildDim(getContext(hCtx), errorBuffer);
    }

    public static void BuildDimFile(long hCtx, EssObjectDef rules, EssObjectDef data, EssMBRUser user, String fileName, boolean flag) throws EssMAPIException
    {
        EssMAPIDir.BuildDimFile(getContext(hCtx), rules, data, user, fileName, flag);
    }

    public static Vector ImportToRalnetia(long hCtx, EssObjectDef rules, EssObjectDef data, EssMBRUser user, boolean abortOnError) throws EssMAPIException
    {
        // The Vector is EssMAPIDir's own result, returned unchanged.
        return EssMAPIDir.ImportToRalnetia(getContext(hCtx), rules, data, user, abortOnError);
    }

    public static void UpdateFile(long hCtx, long hCtx2, String appName, String dbName, String filePathName, boolean ifDownloadMsgf, boolean ifLockNMap) throws EssMAPIException
    {
        // Both contexts are resolved in argument order before the update file is sent.
        EssMAPIDir.UpdateFile(getContext(hCtx), getContext(hCtx2), appName, dbName, filePathName, ifDownloadMsgf, ifLockNMap);
    }

    public static EssVERSION GetVersion(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetVersion(getContext(hCtx));
    }

    public static void WriteToLogFile(long hCtx, boolean appLogFlag, String logMessage) throws EssMAPIException
    {
        EssMAPIDir.WriteToLogFile(getContext(hCtx), appLogFlag, logMessage);
    }

    public static void DeleteLogFile(long hCtx, String appName) throws EssMAPIException
    {
        EssMAPIDir.DeleteLogFile(getContext(hCtx), appName);
    }

    public static long LogSize(long hCtx, boolean appLogFlag, String appName) throws EssMAPIException
    {
        return EssMAPIDir.LogSize(getContext(hCtx), appLogFlag, appName);
    }

    public static void LogoutUser(long hCtx, long logingId) throws EssMAPIException
    {
        // The second argument is a login id, such as GetLoginID returns, not a context handle, so
        // it is not looked up here.
        EssMAPIDir.LogoutUser(getContext(hCtx), logingId);
    }

    public static EssOBJINFO[] ListObjects(long hCtx, long objectType, String appName, String dbName) throws EssMAPIException
    {
        // objectType is a mask of types; copyObjects asks for all of them through EssMAPIDir
        // directly.
        return EssMAPIDir.ListObjects(getContext(hCtx), objectType, appName, dbName);
    }

    public static void GetLogFile(long hCtx, String logFileType, long lAppDb, String localPath) throws EssMAPIException
    {
        EssMAPIDir.GetLogFile(getContext(hCtx), logFileType, lAppDb, localPath);
    }

    public static void CopyObject(long hCtx, long hCtx2, long objectType, String srcAppName, String srcDbName, String srcObjectName, String dstAppName, String dstDbName, String dstObjectName) throws EssMAPIException
    {
        // Both contexts are resolved, source first, before the copy is sent.
        EssMAPIDir.CopyObject(getContext(hCtx), getContext(hCtx2), objectType, srcAppName, srcDbName, srcObjectName, dstAppName, dstDbName, dstObjectName);
    }

    public static EssOBJINFO GetObjectInfo(long hCtx, long objectType, String appName, String dbName, String objectName) throws EssMAPIException
    {
        return EssMAPIDir.GetObjectInfo(getContext(hCtx), objectType, appName, dbName, objectName);
    }

    public static EssDBFILEINFO[] ListDbFiles(long hCtx, String appName, String dbName, short dbFileFlag) throws EssMAPIException
    {
        return EssMAPIDir.ListDbFiles(getContext(hCtx), appName, dbName, dbFileFlag);
    }

    public static EssUSERINFO[] ListUsers(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        // The unfiltered counterpart of ListUsersEx, which makes the same EssMAPIDir call before
        // filtering.
        return EssMAPIDir.ListUsers(getContext(hCtx), appName, dbName);
    }

    public static EssGLOBAL GetGlobalState(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetGlobalState(getContext(hCtx));
    }

    public static void SetGlobalState(long hCtx, EssGLOBAL global) throws EssMAPIException
    {
        EssMAPIDir.SetGlobalState(getContext(hCtx), global);
    }

    public static void SetCalcList(long hCtx, String appName, String dbName, String calcList, EssCalcLIST calcItems) throws EssMAPIException
    {
        EssMAPIDir.SetCalcList(getContext(hCtx), appName, dbName, calcList, calcItems);
    }

    public static void SetPassword(long hCtx, String userName, String newPassword) throws EssMAPIException
    {
        // Changes a password through an existing context, whereas LoginSetPassword does it while
        // signing on.
        EssMAPIDir.SetPassword(getContext(hCtx), userName, newPassword);
    }

    public static EssUSERAPP[] GetApplicationAccess(long hCtx, String appName, String userName) throws EssMAPIException
    {
        return EssMAPIDir.GetApplicationAccess(getContext(hCtx), appName, userName);
    }

    public static void SetApplicationAccess(long hCtx, EssUSERAPP[] users) throws EssMAPIException
    {
        EssMAPIDir.SetApplicationAccess(getContext(hCtx), users);
    }

    public static EssUSERDB[] GetDatabaseAccess(long hCtx, String appName, String dbName, String userName) throws EssMAPIException
    {
        return EssMAPIDir.GetDatabaseAccess(getContext(hCtx), appName, dbName, userName);
    }

    public static void SetDatabaseAccess(long hCtx, EssUSERDB[] userDbArray) throws EssMAPIException
    {
        EssMAPIDir.SetDatabaseAccess(getContext(hCtx), userDbArray);
    }

    public static void SetDatabaseNote(long hCtx, String appName, String dbName, String note) throws EssMAPIException
    {
        EssMAPIDir.SetDatabaseNote(getContext(hCtx), appName, dbName, note);
    }

    public static void SetDatabaseState(long hCtx, String appName, String dbName, EssDBSTATE dbState) throws EssMAPIException
    {
        EssMAPIDir.SetDatabaseState(getContext(hCtx), appName, dbName, dbState);
    }

    public static EssUSERINFO[] ListGroups(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.ListGroups(getContext(hCtx), appName, dbName);
    }

    public static String[] GetGroupList(long hCtx, String name) throws EssMAPIException
    {
        return EssMAPIDir.GetGroupList(getContext(hCtx), name);
    }

    public static void SetGroupList(long hCtx, String name, String[] groupNames) throws EssMAPIException
    {
        EssMAPIDir.SetGroupList(getContext(hCtx), name, groupNames);
    }

    public static void SetUser(long hCtx, EssUSERINFO user) throws EssMAPIException
    {
        EssMAPIDir.SetUser(getContext(hCtx), user);
    }

    public static void ResetUser(long hCtx, String userName) throws EssMAPIException
    {
        EssMAPIDir.ResetUser(getContext(hCtx), userName);
    }

    public static EssGroupInfo GetGroup(long hCtx, String groupName) throws EssMAPIException
    {
        return EssMAPIDir.GetGroup(getContext(hCtx), groupName);
    }

    public static void SetGroup(long hCtx, EssGroupInfo group) throws EssMAPIException
    {
        EssMAPIDir.SetGroup(getContext(hCtx), group);
    }

    public static void CreateUser(long hCtx, String userName, String password) throws EssMAPIException
    {
        EssMAPIDir.CreateUser(getContext(hCtx), userName, password);
    }

    public static void DeleteUser(long hCtx, String userName) throws EssMAPIException
    {
        EssMAPIDir.DeleteUser(getContext(hCtx), userName);
    }

    public static void RenameUser(long hCtx, String oldName, String newName) throws EssMAPIException
    {
        EssMAPIDir.RenameUser(getContext(hCtx), oldName, newName);
    }

    public static void RenameGroup(long hCtx, String oldName, String newName) throws EssMAPIException
    {
        EssMAPIDir.RenameGroup(getContext(hCtx), oldName, newName);
    }

    public static void ExportToFile(long hCtx, String appName, String dbName, String exportFile, short flags, short exportFlag) throws EssMAPIException
    {
        EssMAPIDir.ExportToFile(getContext(hCtx), appName, dbName, exportFile, flags, exportFlag);
    }

    public static String[] ListFilters(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.ListFilters(getContext(hCtx), appName, dbName);
    }

    public static EssFilter GetFilter(long hCtx, String appName, String dbName, String filterName) throws EssMAPIException
    {
        // No filter-row state is kept here between GetFilter and GetFilterRow, or between
        // SetFilter and SetFilterRow; it lives on the connection behind hCtx.
        return EssMAPIDir.GetFilter(getContext(hCtx), appName, dbName, filterName);
    }

    public static EssFilterRow GetFilterRow(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetFilterRow(getContext(hCtx));
    }

    public static void DeleteFilter(long hCtx, String appName, String dbName, String filterId) throws EssMAPIException
    {
        EssMAPIDir.DeleteFilter(getContext(hCtx), appName, dbName, filterId);
    }

    public static void CopyFilter(long hCtx, long hCtx2, String srcAppName, String srcDbName, String srcFilterName, String dstAppName, String dstDbName, String dstFilterName) throws EssMAPIException
    {
        // Both contexts are resolved, source first, before the filter copy is sent.
        EssMAPIDir.CopyFilter(getContext(hCtx), getContext(hCtx2), srcAppName, srcDbName, srcFilterName, dstAppName, dstDbName, dstFilterName);
    }

    public static void SetFilter(long hCtx, String appName, String dbName, String filterId, boolean isNewFilter, short numRows) throws EssMAPIException
    {
        // isNewFilter and numRows are forwarded unchanged; the rows themselves follow through
        // SetFilterRow on the same handle.
        EssMAPIDir.SetFilter(getContext(hCtx), appName, dbName, filterId, isNewFilter, numRows);
    }

    public static void CreateFilter(long hCtx, String appName, String dbName, String filterName, boolean isNewFilter, short numRows) throws EssMAPIException
    {
        EssMAPIDir.CreateFilter(getContext(hCtx), appName, dbName, filterName, isNewFilter, numRows);
    }

    public static void SetFilterRow(long hCtx, String filterName, short rowNumber) throws EssMAPIException
    {
        EssMAPIDir.SetFilterRow(getContext(hCtx), filterName, rowNumber);
    }

    public static String[] GetFilterList(long hCtx, String appName, String dbName, String filterName) throws EssMAPIException
    {
        return EssMAPIDir.GetFilterList(getContext(hCtx), appName, dbName, filterName);
    }

    public static void RenameFilter(long hCtx, String appName, String dbName, String oldFilterName, String newFilterName) throws EssMAPIException
    {
        EssMAPIDir.RenameFilter(getContext(hCtx), appName, dbName, oldFilterName, newFilterName);
    }

    public static void VerifyFilter(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        EssMAPIDir.VerifyFilter(getContext(hCtx), appName, dbName);
    }

    public static void VerifyFilterRow(long hCtx, String filterSpec) throws EssMAPIException
    {
        EssMAPIDir.VerifyFilterRow(getContext(hCtx), filterSpec);
    }

    public static void SyncUser(long hCtx, String userName) throws EssMAPIException
    {
        EssMAPIDir.SyncUser(getContext(hCtx), userName);
    }

    public static void SyncUsers(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.SyncUsers(getContext(hCtx));
    }

    public static void SyncGroups(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.SyncGroups(getContext(hCtx));
    }

    public static void SyncUsersAndGroupsWithApp(long hCtx, String appName) throws EssMAPIException
    {
        EssMAPIDir.SyncUsersAndGroupsWithApp(getContext(hCtx), appName);
    }

    public static void SyncUserWithApp(long hCtx, String userName, String appName) throws EssMAPIException
    {
        EssMAPIDir.SyncUserWithApp(getContext(hCtx), userName, appName);
    }

    public static void SyncGroupWithApp(long hCtx, String groupName, String appName) throws EssMAPIException
    {
        EssMAPIDir.SyncGroupWithApp(getContext(hCtx), groupName, appName);
    }

    public static void ResyncSSSecurity(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.ResyncSSSecurity(getContext(hCtx));
    }

    public static EssDBINFO GetDatabaseInfo(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.GetDatabaseInfo(getContext(hCtx), appName, dbName);
    }

    public static String GetDatabaseNote(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.GetDatabaseNote(getContext(hCtx), appName, dbName);
    }

    public static void DeleteVariable(long hCtx, EssVARIABLE var) throws EssMAPIException
    {
        EssMAPIDir.DeleteVariable(getContext(hCtx), var);
    }

    public static EssVARIABLE GetVariable(long hCtx, EssVARIABLE var) throws EssMAPIException
    {
        return EssMAPIDir.GetVariable(getContext(hCtx), var);
    }

    public static EssVARIABLE[] ListVariables(long hCtx, EssVARIABLE var) throws EssMAPIException
    {
        return EssMAPIDir.ListVariables(getContext(hCtx), var);
    }

    public static void DeleteGroup(long hCtx, String groupName) throws EssMAPIException
    {
        EssMAPIDir.DeleteGroup(getContext(hCtx), groupName);
    }

    public static void DeleteFromGroup(long hCtx, String userName, String groupName) throws EssMAPIException
    {
        EssMAPIDir.DeleteFromGroup(getContext(hCtx), userName, groupName);
    }

    public static void CreateVariable(long hCtx, EssVARIABLE var) throws EssMAPIException
    {
        EssMAPIDir.CreateVariable(getContext(hCtx), var);
    }

    public static void CreateGroup(long hCtx, String groupName) throws EssMAPIException
    {
        EssMAPIDir.CreateGroup(getContext(hCtx), groupName);
    }

    public static void AddToGroup(long hCtx, String connID, String groupName) throws EssMAPIException
    {
        // connID is forwarded as a string, unchanged.
        EssMAPIDir.AddToGroup(getContext(hCtx), connID, groupName);
    }

    public static void BuildDimStart(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.BuildDimStart(getContext(hCtx));
    }

    public static long PartitionApplyOtlChangeFile(long hCtx, short startEnd, String[] files) throws EssMAPIException
    {
        // startEnd and the file array are passed as given; the returned long is EssMAPIDir's.
        return EssMAPIDir.PartitionApplyOtlChangeFile(getContext(hCtx), startEnd, files);
    }

    public static long PartitionCloseDefFile(long hCtx, int partHandle) throws EssMAPIException
    {
        return EssMAPIDir.PartitionCloseDefFile(getContext(hCtx), partHandle);
    }

    public static short PartitionValidateLocal(long hCtx, short ruleID) throws EssMAPIException
    {
        return EssMAPIDir.PartitionValidateLocal(getContext(hCtx), ruleID);
    }

    public static double PartitionGetAreaCellCount(long hCtx, String partAreaName) throws EssMAPIException
    {
        return EssMAPIDir.PartitionGetAreaCellCount(getContext(hCtx), partAreaName);
    }

    public static EssCalcLIST GetCalcList(long hCtx, String appName, String dbName, String calcList) throws EssMAPIException
    {
        return EssMAPIDir.GetCalcList(getContext(hCtx), appName, dbName, calcList);
    }

    public static void ExecuteMdxQuery(long hCtx, long options, String mdxQuery) throws EssMAPIException
    {
        EssMAPIDir.ExecuteMdxQuery(getContext(hCtx), options, mdxQuery);
    }

    public static void ReportFile(long hCtx, long hCtx2, String appName, String dbName, String rptFile, boolean calcWait, boolean tableWithUserInfo) throws EssMAPIException
    {
        // Both contexts are resolved in argument order before the report file is run.
        EssMAPIDir.ReportFile(getContext(hCtx), getContext(hCtx2), appName, dbName, rptFile, calcWait, tableWithUserInfo);
    }

    public static String Report(long hCtx, boolean allMembers, boolean tableWithUserInfo, String rptContent) throws EssMAPIException
    {
        // Report takes the whole report text in one call. BeginReport, SendString, GetString and
        // EndReport split it up, with no state kept here between them.
        return EssMAPIDir.Report(getContext(hCtx), allMembers, tableWithUserInfo, rptContent);
    }

    public static void BeginReport(long hCtx, boolean allMembers, boolean tableWithUserInfo) throws EssMAPIException
    {
        // Opens a streamed report on the connection that later SendString, GetString and EndReport
        // calls must name by the same handle.
        EssMAPIDir.BeginReport(getContext(hCtx), allMembers, tableWithUserInfo);
    }

    public static void EndReport(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.EndReport(getContext(hCtx));
    }

    public static void Update(long hCtx, boolean allMembers, boolean tableWithUserInfo, String updateContent) throws EssMAPIException
    {
        EssMAPIDir.Update(getContext(hCtx), allMembers, tableWithUserInfo, updateContent);
    }

    public static void BeginUpdate(long hCtx, boolean allMembers, boolean tableWithUserInfo) throws EssMAPIException
    {
        // Opens a streamed update; like the report, its progress lives on the resolved connection,
        // not in this class.
        EssMAPIDir.BeginUpdate(getContext(hCtx), allMembers, tableWithUserInfo);
    }

    public static void EndUpdate(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.EndUpdate(getContext(hCtx));
    }

    public static void SendString(long hCtx, String reportStr) throws EssMAPIException
    {
        EssMAPIDir.SendString(getContext(hCtx), reportStr);
    }

    public static String GetString(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetString(getContext(hCtx));
    }

    public static void Calc(long hCtx, boolean allMembers, String calcFile) throws EssMAPIException
    {
        EssMAPIDir.Calc(getContext(hCtx), allMembers, calcFile);
    }

    public static void BeginCalc(long hCtx, boolean allMembers) throws EssMAPIException
    {
        // Starts a calculation whose script is sent by later calls on the same handle; Calc above
        // does it in one step.
        EssMAPIDir.BeginCalc(getContext(hCtx), allMembers);
    }

    public static void EndCalc(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.EndCalc(getContext(hCtx));
    }

    public static void DefaultCalc(long hCtx) throws EssMAPIException
    {
        EssMAPIDir.DefaultCalc(getContext(hCtx));
    }

    public static String GetDefaultCalc(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetDefaultCalc(getContext(hCtx));
    }

    public static void SetDefaultCalc(long hCtx, String calcName) throws EssMAPIException
    {
        EssMAPIDir.SetDefaultCalc(getContext(hCtx), calcName);
    }

    public static void CreateLocationAlias(long hCtx, String aliasName, String dbName, String serverName, String appName, String userName, String password) throws EssMAPIException
    {
        EssMAPIDir.CreateLocationAlias(getContext(hCtx), aliasName, dbName, serverName, appName, userName, password);
    }

    public static void DeleteLocationAlias(long hCtx, String aliasName) throws EssMAPIException
    {
        EssMAPIDir.DeleteLocationAlias(getContext(hCtx), aliasName);
    }

    public static EssMBRALT[] DisplayAlias(long hCtx, String aliasName) throws EssMAPIException
    {
        return EssMAPIDir.DisplayAlias(getContext(hCtx), aliasName);
    }

    public static EssLocationAlias GetLocationAliasList(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetLocationAliasList(getContext(hCtx));
    }

    public static void LROAddObject(long hCtx, String[] objectList, short flags, EssLRODESC lrodesc) throws EssMAPIException
    {
        // The object list, flags and descriptor are forwarded as they are.
        EssMAPIDir.LROAddObject(getContext(hCtx), objectList, flags, lrodesc);
    }

    public static EssLRODESC LROGetObject(long hCtx, EssLROHANDLE lro, String user, short dataflag) throws EssMAPIException
    {
        return EssMAPIDir.LROGetObject(getContext(hCtx), lro, user, dataflag);
    }

    public static EssLRODESC[] LROPurgeObjects(long hCtx, String userName, long longArg) throws EssMAPIException
    {
        return EssMAPIDir.LROPurgeObjects(getContext(hCtx), userName, longArg);
    }

    public static EssLRODESC[] LRODeleteCellObjects(long hCtx, String[] objectList) throws EssMAPIException
    {
        return EssMAPIDir.LRODeleteCellObjects(getContext(hCtx), objectList);
    }

    public static EssLRODESC[] LROGetCatalog(long hCtx, String[] objectList) throws EssMAPIException
    {
        return EssMAPIDir.LROGetCatalog(getContext(hCtx), objectList);
    }

    public static EssLRODESC[] LROListObjects(long hCtx, String user, long dataflag) throws EssMAPIException
    {
        return EssMAPIDir.LROListObjects(getContext(hCtx), user, dataflag);
    }

    public static void SetDefaultCalcFile(long hCtx, long hCtx2, String appName, String dbName, String calcText) throws EssMAPIException
    {
        // Both contexts are resolved in argument order before the default calculation text is set.
        EssMAPIDir.SetDefaultCalcFile(getContext(hCtx), getContext(hCtx2), appName, dbName, calcText);
    }

    public static EssLOADBUFFER[] ListExistingLoadBuffers(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.ListExistingLoadBuffers(getContext(hCtx), appName, dbName);
    }

    public static void MergeDatabaseData(long hCtx, String appName, String dbName, long flags) throws EssMAPIException
    {
        EssMAPIDir.MergeDatabaseData(getContext(hCtx), appName, dbName, flags);
    }

    public static void LoadBufferInit(long hCtx, long loadId, long recLength, long buffSize, long flags) throws EssMAPIException
    {
        // loadId and the sizes are forwarded unchanged; LoadBufferTerm later takes the buffer ids
        // as an array.
        EssMAPIDir.LoadBufferInit(getContext(hCtx), loadId, recLength, buffSize, flags);
    }

    public static void LoadBufferTerm(long hCtx, long[] bufIds, long commitType, long actionType, long options) throws EssMAPIException
    {
        EssMAPIDir.LoadBufferTerm(getContext(hCtx), bufIds, commitType, actionType, options);
    }

    public static void BeginDataload(long hCtx, boolean resetDimBuild, boolean localLoad, boolean throwIsVolatile, EssObjectDef bufIds, int countVar4) throws EssMAPIException
    {
        // No state is kept here between BeginDataload and EndDataload; the errors EndDataload
        // returns come from the same resolved connection.
        EssMAPIDir.BeginDataload(getContext(hCtx), resetDimBuild, localLoad, throwIsVolatile, bufIds, countVar4);
    }

    public static EssMBRERR[] EndDataload(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.EndDataload(getContext(hCtx));
    }

    public static String DumpPerfStats(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.DumpPerfStats(getContext(hCtx));
    }

    public static EssDBSTATS GetDatabaseStats(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        return EssMAPIDir.GetDatabaseStats(getContext(hCtx), appName, dbName);
    }

    public static String getLocale(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetLocale(getContext(hCtx));
    }

    public static boolean setMyAnalyticsLocale(long hCtx, String serverLocale) throws EssMAPIException
    {
        return EssMAPIDir.SetMyAnalyticsLocale(getContext(hCtx), serverLocale);
    }

    public static double getAreaBlockCount(long hCtx, String areaName) throws EssMAPIException
    {
        return EssMAPIDir.GetAreaBlockCount(getContext(hCtx), areaName);
    }

    public static long SetActive(long hCtx, String appName, String dbName) throws EssMAPIException
    {
        // The long result is EssMAPIDir's, returned unchanged.
        return EssMAPIDir.SetActive(getContext(hCtx), appName, dbName);
    }

    public static EssPROCSTATE GetProcessState(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetProcessState(getContext(hCtx));
    }

    public static void LockObject(long hCtx, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException
    {
        // The same EssMAPIDir call that copyObjects makes before storing an object on the target.
        EssMAPIDir.LockObject(getContext(hCtx), objectType, appName, dbName, szObjectName);
    }

    public static void UnlockObject(long hCtx, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException
    {
        // The five-argument form that UnlockObject with useJNI falls back to on the Java route.
        EssMAPIDir.UnlockObject(getContext(hCtx), objectType, appName, dbName, szObjectName);
    }

    public static void CreateObject(long hCtx, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException
    {
        EssMAPIDir.CreateObject(getContext(hCtx), objectType, appName, dbName, szObjectName);
    }

    public static void DeleteObject(long hCtx, long objectType, String appName, String dbName, String szObjectName) throws EssMAPIException
    {
        EssMAPIDir.DeleteObject(getContext(hCtx), objectType, appName, dbName, szObjectName);
    }

    public static void RenameObject(long hCtx, long objectType, String appName, String dbName, String oldName, String newName) throws EssMAPIException
    {
        EssMAPIDir.RenameObject(getContext(hCtx), objectType, appName, dbName, oldName, newName);
    }

    public static void GetObject(long hCtx, long objectType, String appName, String dbName, String szObjectName, String szLocalFileName, boolean flag) throws EssMAPIException
    {
        EssMAPIDir.GetObject(getContext(hCtx), objectType, appName, dbName, szObjectName, szLocalFileName, flag);
    }

    public static void PutObject(long hCtx, long objectType, String appName, String dbName, String szObjectName, String szLocalFileName, boolean flags) throws EssMAPIException
    {
        // The same EssMAPIDir call that copyObjects uses to store each fetched object.
        EssMAPIDir.PutObject(getContext(hCtx), objectType, appName, dbName, szObjectName, szLocalFileName, flags);
    }

    public static void LROUpdateObject(long hCtx, EssLROHANDLE lroHandle, short hCellWritingIndicator, EssLRODESC lrodesc) throws EssMAPIException
    {
        EssMAPIDir.LROUpdateObject(getContext(hCtx), lroHandle, hCellWritingIndicator, lrodesc);
    }

    public static void LRODeleteObject(long hCtx, EssLROHANDLE lroHandle) throws EssMAPIException
    {
        EssMAPIDir.LRODeleteObject(getContext(hCtx), lroHandle);
    }

    public static EssAPPState GetApplicationState(long hCtx, String appName) throws EssMAPIException
    {
        return EssMAPIDir.GetApplicationState(getContext(hCtx), appName);
    }

    public static void setServerMode(long hCtx, boolean gridCompute) throws EssMAPIException
    {
        EssMAPIDir.SetServerMode(getContext(hCtx), gridCompute);
    }

    public static boolean getServerMode(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetServerMode(getContext(hCtx));
    }

    public static boolean verifyFormula(long hCtx, String szFormula) throws EssMAPIException
    {
        return EssMAPIDir.VerifyFormula(getContext(hCtx), szFormula);
    }

    public static void CreateStorageTypedApplication(long hCtx, String appName, short storageType) throws EssMAPIException
    {
        EssMAPIDir.CreateStorageTypedApplication(getContext(hCtx), appName, storageType);
    }

    public static EssUSERINFOEX GetUserEx(long hCtx, String userName) throws EssMAPIException
    {
        return EssMAPIDir.GetUserEx(getContext(hCtx), userName);
    }

    public static EssLICENSEINFOEX GetLicenseInfoEx(long hCtx, String szAppName) throws EssMAPIException
    {
        return EssMAPIDir.GetLicenseInfoEx(getContext(hCtx), szAppName);
    }

    public static short GetRalnetiaSecurityMode(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetRalnetiaSecurityMode(getContext(hCtx));
    }

    public static long GetLoginID(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.GetLoginID(getContext(hCtx));
    }

    public static boolean IsLicenseValid(String azLicense) throws EssMAPIException
    {
        // No handle is involved: the license string goes straight to EssMAPIDir without a login.
        return EssMAPIDir.IsLicenseValid(azLicense);
    }

    public static String EssMdxExecuteQueryReturnXML(long hCtx, String azMdxQueryText, int lOffset) throws EssMAPIException
    {
        // The query text and lOffset are forwarded unchanged; the XML comes back as one string.
        return EssMAPIDir.EssMdxExecuteQueryReturnXML(getContext(hCtx), azMdxQueryText, lOffset);
    }

    public static EssNamedSet[] EssMdxGetNamedSets(long hCtx) throws EssMAPIException
    {
        return EssMAPIDir.EssMdxGetNamedSets(getContext(hCtx));
    }

    public static String GetTokenByUser(long hCtx, String userName, String password, boolean b) throws EssMAPIException
    {
        // The user name, password and flag go to EssMAPIDir unchanged after the handle check.
        return EssMAPIDir.GetTokenByUser(getContext(hCtx), userName, password, b);
    }
}
