/*
 * Connects client API calls to the OLAP engine in direct mode. The static initialize and terminate
 * methods set up and tear down state shared by the whole engine: configuration, the main and
 * outline APIs, the domain store, clusters, security providers and the event service. Each
 * instance serves one HASSession. Instance methods fall into families: domain store operations
 * over numbered object types; outline editing and member selection, which always act on the
 * session's own contexts; thin essMain wrappers that pass a handle to EssOlapMainService and turn
 * failures into EssException through ex_olap; and cube view grid operations picked by a numeric
 * operation code. Static state such as s_engCxt, s_hInst and the grid connection table is shared
 * by all instances, so initialize must run first, and setHASSession or signOn must come before any
 * method that reads m_session.
 */
package com.ralnetia.server.framework;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.datasource.EssOlapUserProperties;
import com.ralnetia.api.domain.EssDomainProperties;
import com.ralnetia.api.domain.EssUserProperties;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.api.session.IRalnetia;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import com.ralnetia.api.domain.EssApplicationProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.services.olap.main.EssLICENSEINFOEX;
import com.ralnetia.services.olap.main.EssUSERINFOEX;
import com.ralnetia.api.session.EssAccessToken;
import com.ralnetia.services.olap.main.EssLOGIN;
import com.ralnetia.services.olap.main.EssMBRALT;
import com.ralnetia.services.olap.main.EssVERSION;
import com.ralnetia.api.datasource.EssApplicationInformation;
import com.ralnetia.api.datasource.EssApplicationState;
import com.ralnetia.api.datasource.EssLOADBUFFER;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.datasource.EssiObjectDef;
import com.ralnetia.services.olap.main.EssAPPInfo;
import com.ralnetia.services.olap.main.EssAPPState;
import com.ralnetia.services.olap.main.EssATTRIBUTE;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.main.EssActiveInfo;
import com.ralnetia.services.olap.main.EssAppInfoEx;
import com.ralnetia.services.olap.outline.EssAttributeInfo;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.main.EssUSERINFO;
import com.ralnetia.api.datasource.EssCubeInformation;
import com.ralnetia.api.datasource.EssCubeRequestInfo;
import com.ralnetia.api.datasource.EssCubeState;
import com.ralnetia.api.datasource.EssCubeStatistics;
import com.ralnetia.api.metadata.EssDimensionProperties;
import com.ralnetia.services.olap.outline.EssAppDB;
import com.ralnetia.services.olap.main.EssDBINFO;
import com.ralnetia.services.olap.main.EssDBREQINFO;
import com.ralnetia.services.olap.main.EssDBSTATE;
import com.ralnetia.services.olap.main.EssDBSTATS;
import com.ralnetia.services.olap.main.EssDimensionInfo;
import com.ralnetia.services.olap.main.EssMBRERR;
import com.ralnetia.services.olap.main.EssMBRUser;
import com.ralnetia.services.olap.main.EssMemberCalcInfo;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssRATEINFO;
import com.ralnetia.services.olap.main.EssTIMERECORD;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.services.olap.main.EssDBFILEINFO;
import com.ralnetia.services.olap.main.EssGLOBAL;
import com.ralnetia.services.olap.main.EssGroupInfo;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssLocationAlias;
import com.ralnetia.services.olap.main.EssOBJINFO;
import com.ralnetia.services.olap.main.EssPROCSTATE;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;
import com.ralnetia.api.datasource.EssFilterRow;
import com.ralnetia.services.olap.main.EssCalcLIST;
import com.ralnetia.services.olap.main.EssFilter;
import com.ralnetia.services.olap.main.EssNamedSet;
import com.ralnetia.services.olap.main.EssUSERAPP;
import com.ralnetia.services.olap.main.EssUSERDB;
import com.ralnetia.services.olap.main.EssVARIABLE;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.api.datasource.EssCubeLock;
import com.ralnetia.api.datasource.EssOlapConnectionInfo;
import com.ralnetia.api.datasource.EssOlapRequest;
import com.ralnetia.services.html.HTMLTableBuilder;
import com.ralnetia.services.olap.main.EssLOCKINFO;
import com.ralnetia.services.olap.main.EssRequestInfo;
import com.ralnetia.services.xml.XmlToHtml;
import com.ralnetia.api.dataquery.EssGridRange;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.EssGValueWithFields;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGLROInfo;
import com.ralnetia.services.olap.xml.EssXMLToGrid;
import java.io.IOException;
import com.ralnetia.api.base.EssApiResourceBundle;
import com.ralnetia.api.base.EssValueAny;
import com.ralnetia.api.dataquery.EssLinkedPartition;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDrillData;

// Direct ORB plugin: initializes and terminates the engine, handles sessions,
// and serves the domain store operations for servers, domains, users, groups and services.
public class EssOrbPluginDirect extends EssOrbPlugin
{
    private int m_hEngine;

    // Whether the plugin runs in embedded mode.
    private boolean m_embedded = false;

    /**
     * Login name stored by setUserName; nothing else in this class reads it, and signOn records
     * the logon name separately as the UserName property.
     */
    private String  m_userName;

    /**
     * Set to true near the end of initialize and handed to Constants.setDirectOnly. The
     * conditional retrieve and conditional zoom-in operations take
     * s_condRetrieve_and_condZoomIn_Lock only while this is false.
     */
    public static boolean s_direct = false;

    // Max number of JAPI sessions allowed
    private static int s_maxSessions;

    // Maintains reference to all java api objects related to each gridAPI connection
    private static EssCubeViewConnCxt[] s_gridApiConns;
    /**
     * Monitor for every read and write of s_gridApiConns. It is one Boolean instance created here,
     * so all threads synchronize on the same object.
     */
    private static Boolean s_gridApiConnsLock = new Boolean(true);

    /**
     * True when the JVM default locale's display language is not English. ex_olap and the cube
     * view error paths then drop their English prefixes and keep only error numbers and engine
     * messages.
     */
    static boolean s_localized;

    /**
     * When false, initialize neither sets the session timeout nor starts the cluster monitor, even
     * outside embedded mode.
     */
    static boolean s_startMonitorThread = true;
    /**
     * Set through setExternalize. When true, objects of type 4 are listed with their properties
     * and may be modified even in cas mode. addMembers and removeMembers do not consult it.
     */
    private boolean isExternalize=false;

    /**
     * This field is the only source of the outline context for every method below, so all calls made
     * through one instance act on the same session's outline.
     * essMainSetActive and essMainListApplications dereference this without a null check, so it
     * must be set before either is called.
     * Read by the variable methods without a null check. essMainSetPassword checks it for null
     * before updating the stored password.
     * Supplies the cluster-mode flag and the connection for cube view operations.
     */
    private HASSession m_session;

    /**
     * Method id of the last call made through _invokeProtected in cluster mode, used only for the
     * debug log line. Despite the prefix it is an instance field, so each plugin has its own.
     */
    int s_currentMethodId = 0;

    /**
     * Cap on failovers to another component in _invokeProtected; when the count reaches it, the
     * last exception is rethrown.
     */
    private static final int MAX_RETRIES_ON_NEXT_COMPONENT = 10;

    /**
     * Offset added to a slot index in s_gridApiConns to form a cube view handle. The handle
     * methods use the literal 100, which has the same value, so the two must change together.
     */
    private static final int HANDLE_BASE = 100;

    // Is the Grid API JNI Dll loaded?
    private static boolean s_gridApiJniDllLoaded = false;

    /**
     * Volatile so that the unlocked fast-path reads in initialize and terminate see a value
     * written under s_initLock by another thread.
     */
    private static volatile boolean s_isInited = false;

    /**
     * Used for controlling lock to initialization.
     */
    private static Boolean s_initLock = new Boolean(true);

    /* mainAPI lock for Login/Logout. */
    private static Boolean m_mainApiLoginLogoutLock = new Boolean(true);

    // guards conditional retrieve and conditional zoom-in when not running direct
	public static Boolean s_condRetrieve_and_condZoomIn_Lock= new Boolean(true);
    /**
     * Row limit read from service.olap.dataQuery.grid.maxRows during initialize;
     * setGridMaxRowsAndCols may replace it with a positive value.
     */
    public static int s_gridMaxRows = 0;
    /**
     * Column limit read from service.olap.dataQuery.grid.maxColumns, with the same override rule
     * as s_gridMaxRows.
     */
    public static int s_gridMaxColumns = 0;

    /**
     * Holds the engine context.
     */
    public static EssEngineContext s_engCxt;

    /**
     * Instance handle returned by EssOlapMainService.Init during initialize. Local contexts and
     * several logins use it instead of creating their own instance, and terminate passes it to
     * Term when it is non-zero.
     */
    private static long s_hInst;

    /**
     * Never assigned in this class, so it keeps the default false. It is passed as the create-user
     * flag by the essMainLogin and essMainLoginSV overloads that take no explicit flag.
     */
    private static boolean s_createUsrIfNotExisting;
    /**
     * Also never assigned here and therefore false; it is passed as the change-password flag by
     * the same overloads.
     */
    private static boolean s_changePwdIfMismatch;
    /**
     * Seeded from the current time; syncCubeReplicas draws from it to name its export file.
     */
    private static Random  rand = new Random(new Date().getTime());

    /**
     * Maximum number of retries on the same component.
     */
    static int s_retryTime;

    /**
     * Sleep interval between retries.
     */
    static int s_retrySleepInterval = 20;

    /**
     * Error codes read from system.faultTolerance.reconnectRetryOnSameSvcComp.onErrorCodes. If the
     * property can't be read, initialize only logs it and the field keeps its previous value.
     */
    private static int[] s_reconnectRetryOnSameSvcCompErrCodes;

    /**
     * Codes for retry on the same component, read from
     * system.faultTolerance.retryOnSameSvcComp.onErrorCodes; a read failure is only logged.
     */
    private static int[] s_retryOnSameSvcCompErrCodes;
    /**
     * Codes for retry on the next component, read from
     * system.faultTolerance.retryOnNextSvcComp.onErrorCodes. isRetryOnNextSvcCompError also
     * accepts both same-component lists.
     */
    private static int[] s_retryOnNextSvcCompErrCodes;
    /**
     * Cluster monitor interval from system.cluster.monitorInterval, or 30 when the property can't
     * be read; it is passed to SVClusterMonitor.start.
     */
    public static int s_monitorInterval;

    /**
     * Counter used to name temporary files in the data directory. It starts at 1 and advances only
     * through the synchronized getNextNumber.
     */
    private static long fileNameCount = 1;
    /**
     * Initializes the engine.
     *
     * @param engCxt the engine context
     * @exception EssException Exception while initializing engine API
     */
    public static void initialize(EssEngineContext engCxt) throws EssException
    {
    	// Initialization is double-checked. The unlocked test returns quickly once the engine is
    	// up, and the second test under s_initLock stops two threads that both passed the first
    	// test from running setup twice. s_isInited is set only as the last step, so a failure
    	// anywhere leaves it false and the next call repeats the whole sequence.
    	if(s_isInited)return ;
        try
        {
            if(!s_isInited)
            {
                synchronized(s_initLock)
                {
                    if(!s_isInited)
                    {
                    	// The context is stored first because every later step reads configuration
                    	// through s_engCxt.
                    	s_engCxt=engCxt;
                    	s_maxSessions=engCxt.config.getIntValue("server.maxSessions");
                    	// One slot per allowed session. get_hCubeViewForConn hands out handles
                    	// from these slots, so server.maxSessions caps how many grid connections
                    	// can be registered at once.
                    	s_gridApiConns = new EssCubeViewConnCxt[s_maxSessions];

                        s_engCxt.config.getProperties();
                        Constants.setEncoding(s_engCxt.config.getStringValue("system.i18n.encoding"));
                        // initialize Grid service
                        s_gridMaxRows = s_engCxt.config.getIntValue("service.olap.dataQuery.grid.maxRows");
                        s_gridMaxColumns = s_engCxt.config.getIntValue("service.olap.dataQuery.grid.maxColumns");

                        // initialize main api
                        EssOlapMainService.initAPI(engCxt.config);
                        // The main and outline APIs are both initialized before Init creates the
                        // engine instance handle that later logins share.
                        EssOlapPluginOutlineApi.initAPI(engCxt.config);
	    	    		
                        s_hInst = EssOlapMainService.Init(new EssINIT());

                        if (s_engCxt.config.getBooleanValue("system.log.info"))
                            s_engCxt.config.printAll();

                        // Assert that evaluation license is not expired
                        try
                        {
                        	// License problems are only logged, so an invalid or expired
                        	// evaluation key does not stop startup; it just leaves
                        	// clusterEvalLiceseExists false.
                        	assertLicenseIsValid(engCxt);
                        }
                        catch(Throwable th)
                        {
                        	DsfLoggingService.sm_logError(th);
                        }

                        // set the number of retries
                        try
                        {
                            s_retryTime = s_engCxt.config.getIntValue("system.faultTolerance.retryTime");

                        }   catch (Throwable th)
                        {
                            // Fallback of 10 same-component retries when the property is missing
                            // or malformed; _invokeProtected stops retrying when its counter
                            // reaches this value.
                            s_retryTime = 10;
                        }

                        try
                        {
                          // Read inside its own try so that a bad list only logs an error and the
                          // later settings are still read.
                          s_reconnectRetryOnSameSvcCompErrCodes =s_engCxt.config.getIntArrayValue("system.faultTolerance.reconnectRetryOnSameSvcComp.onErrorCodes");
                        }catch (Throwable th)
                        {
                        	String defaultMessage = "Error: Invalid specification for property system.faultTolerance.reconnectRetryOnSameSvcComp.onErrorCodes\n";
                        	DsfLoggingService.sm_logError(defaultMessage);
                        }

                        // set the monitor interval for checking the service components
                        try
                        {
                            s_monitorInterval = s_engCxt.config.getIntValue("system.cluster.monitorInterval");
                        }
                        catch (Throwable th)
                        {
                            s_monitorInterval = 30;
                        }

                        // Not for EMBEDDED mode
                        int sessionTimeout = 0;
                        try
                        {
                        	// A missing or malformed timeout counts as 0.
                        	sessionTimeout = s_engCxt.config.getIntValue("system.session.timeout");
                        }
                        catch (Exception e)
                        {
                            sessionTimeout = 0;
                        }
                        // The timeout is split into 30-unit monitor ticks. For example, 600 gives
                        // 20 ticks, while anything below 30, including 0, gives 0, which the start
                        // call below raises to 1.
                        int monitorTicks  = (sessionTimeout/30);
                        // Embedded mode never sets the session timeout or starts the monitor, and
                        // neither does a cleared s_startMonitorThread.
                        if (!s_engCxt.serverFramework.getOrbString().equalsIgnoreCase("EMBEDDED") &&
                          s_startMonitorThread)
                        {
                            // Set the session timeout
                            HASSessionManager.s_sessionTimeout = sessionTimeout;

                            // Start the SV cluster monitor
                              SVClusterMonitor.start(s_monitorInterval,(monitorTicks > 0) ? monitorTicks : 1);
                        }

                        try
                        {
                          s_retryOnNextSvcCompErrCodes =s_engCxt.config.getIntArrayValue("system.faultTolerance.retryOnNextSvcComp.onErrorCodes");
                        }catch (Throwable th)
                        {
                        	String defaultMessage = "Error: Invalid specification for property system.faultTolerance.retryOnNextSvcComp.onErrorCodes\n";
                        	DsfLoggingService.sm_logError(defaultMessage);
                        }

                        try
                        {
                        	s_retryOnSameSvcCompErrCodes =s_engCxt.config.getIntArrayValue("system.faultTolerance.retryOnSameSvcComp.onErrorCodes");
                        }catch (Throwable th)
                        {
                        	String defaultMessage = "Error: Invalid specification for property system.faultTolerance.retryOnSameSvcComp.onErrorCodes\n";
                        	DsfLoggingService.sm_logError(defaultMessage);
                        }

                        String s_domainStoreType =s_engCxt.config.getDomainStoreType();
                        // Only the file domain store type is accepted, compared without case after
                        // trimming. Any other type aborts initialization with an exception before
                        // the domain store exists, so s_isInited stays false.
                        if(s_domainStoreType.trim().equalsIgnoreCase("file") == false){
                        	String defaultMessage = "Error: Invalid specification for property domain.store.type\n";
                            String message = new StringBuffer().append(defaultMessage).append(DsfResourceBundle.sm_getString("Invalid_domain_store_type.")).toString();
                            throw new EssException(message);
                        }
                        // Created before addDefaultServer runs, since that method reads and writes
                        // s_engCxt.domStore.
                        s_engCxt.domStore =  new EssDomainStore(s_engCxt.config);
                        // Allow cluster table updates
                        SVClusterManager.s_enableCusterUpdates  =
                             s_engCxt.config.getBooleanValue("devuser.enableClusterUpdates");

                        if(SVClusterManager.s_enableCusterUpdates)
                            DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Cluster_updates_are_allowed."));

                        // Create SV clusters
                        try
                        {
                        	// Errors from cluster creation are logged with their message, and
                        	// startup continues without them.
                        	SVClusterManager.createAllSVClusters();

                        }catch(Throwable th){
                        	DsfLoggingService.sm_logError(new StringBuffer().append(th.getMessage()).append("\n").toString());
                        }

                        // Direct mode is recorded before the security providers and the event
                        // service start.
                        s_direct = true;
                        Constants.setDirectOnly(s_direct);

                        // initialize the Native Security providers
                        try
                        {
                        	EssNativeSecurity.initializeProviders(s_engCxt.config);
                        } catch (Throwable t)
                        {
                        	DsfLoggingService.sm_logError(t.getMessage());
                        }


                        // determine whether the locale is localized
                        String lang = Locale.getDefault().getDisplayLanguage();

                        // Any display language other than English, judged from the JVM default
                        // locale, switches messages to their localized form.
                        if(!lang.equalsIgnoreCase("English"))
                            s_localized = true;

                        // add default localhost server unless running in embedded mode
                        if (!s_engCxt.serverFramework.getOrbString().equalsIgnoreCase("EMBEDDED") &&
                          s_engCxt.config.getBooleanValue("smartview.webservice.autoadd.RalnetiaLocalhost.server"))
                          addDefaultServer();

                        // The event service is started last, just before s_isInited is set.
                        EssEventService.startService();
                        s_isInited = true;
                    }
                }
            }
        }catch (Exception e)
        {
        	// Any Exception, including the domain store type error above, is rethrown as a new
        	// EssException that carries only its message; Errors are not caught here.
        	throw new EssException(e.getMessage());
        }
    }


    /**
     * Add a default localhost server (only if one doesn't already exist).
     */
    private static void addDefaultServer()
        throws EssException
    {
        // Object type 2 holds servers in the domain store. Each stored name is compared without
        // case against both the literal localhost and the resolved host name, so either form
        // counts as already present.
        boolean exists = false;

        // Get server names
        String[] servers =
        s_engCxt.domStore.getObjectNames(2, null);

        // Resolve the default localhost name
        String localHostServerName = EssObject.getFinalHostName("localhost");

        if(servers != null)
        {
            for(int i=0; i<servers.length; i++)
            {
                if(servers[i].equalsIgnoreCase("localhost") ||
                  servers[i].equalsIgnoreCase(localHostServerName))
                {
                    exists = true;
                    break;
                }
            }
        }

        // The server is created under the resolved host name, not the literal localhost, and with
        // no parent.
        if(exists == false)
            // not already there - create it
            s_engCxt.domStore.createObject(EssObject.getFinalHostName("localhost"), 2, null);
    }


    /**
     * Asserts that the evaluation license is not expired.
     *
     * @param engCxt the engine context
     * @exception EssException exception while checking for the valid license
     */
    private static void assertLicenseIsValid(EssEngineContext engCxt) throws EssException
    {
    	// Cleared first so that every exit path except a valid, unexpired key leaves it false;
    	// checkOlapClusterComponentIsValid reads this flag.
    	engCxt.clusterEvalLiceseExists = false;
        String licenseKey = engCxt.config.getStringValue("licenseKey");
        // A missing key, or the placeholder value, means there is no evaluation license: the
        // method returns with the flag still false.
        if(licenseKey == null || licenseKey.equalsIgnoreCase("xxxxx"))
            return;

        try
        {
            // The engine validates the key before its embedded date is read. Both an invalid key
            // and an engine error end in EssException, which initialize only logs.
            boolean isValid = EssOlapMainService.IsLicenseValid(licenseKey);
            if(isValid == false)
                throw new EssException(DsfResourceBundle.sm_getString("The_evaluation_license_key_that_you_have_specified_in_the_ralnetia.properties_file_is_not_valid."));
        }catch (EssMAPIException e)
        {
            // couldn't verify
            throw new EssException(new StringBuffer().append(DsfResourceBundle.sm_getString("Cannot_verify_the_evaluation_license_key.")).append(" ").append(e.getMessage()).toString());
        }


        java.util.Date expiryDt = null;
        try
        {
            // the evaluation license key ends with its expiry date as MMDDYY

            licenseKey = licenseKey.trim();  // just in case

            // The last six characters are read as MMDDYY. A key shorter than six characters makes
            // substring throw, and the catch below turns that into the invalid-key exception, just
            // as it does for non-numeric digits.
            String dateStr = licenseKey.substring(licenseKey.length() - 6);  // extract from the
            // last 6 digits

            // create the date from the MMDDYY
            String month = dateStr.substring (0, 2);
            String date = dateStr.substring (2, 4);
            String year =  dateStr.substring (4, 6);
            // The deprecated Date constructor counts years from 1900 and months from 0. So 100 is
            // added to the two-digit year, placing it in 2000 to 2099, and 1 is subtracted from
            // the month.
            int iYear = 100 + (Integer.parseInt (year));
            int iMonth = Integer.parseInt (month) - 1;
            int iDate = Integer.parseInt (date);

            expiryDt = new java.util.Date (iYear, iMonth, iDate);
        } catch (Throwable th)
        {
            throw new EssException(DsfResourceBundle.sm_getString("The_evaluation_license_key_that_you_have_specified_in_the_ralnetia.properties_file_is_not_valid."));
        }

        // The expiry is compared with midnight at the start of the encoded day, so the flag is set
        // only up to that instant.
        java.util.Date today = new java.util.Date ();

        /* The license has not expired; mark a flag to avoid having to look again for
         cluster services. */
        if(!today.after(expiryDt))
            engCxt.clusterEvalLiceseExists = true;

    }


    /**
     * Terminates the Ralnetia engine.
     *
     * @exception EssException Exception while terminating engine API
     */
    public static void terminate() throws EssException
    {
    	// Mirrors initialize: an unlocked fast check, then a recheck under the same s_initLock.
    	// Each shutdown step has its own try, so a failing step is logged and the rest still run.
    	// s_isInited is cleared last, which allows a later initialize to start over.
    	if(!s_isInited)return ;
       System.out.println(DsfResourceBundle.sm_getString("Shutting_down_the_server"));
       synchronized(s_initLock)
       {
       	if(s_isInited)
       	{
           try
           {
        	   EssOlapMetaDataService.terminate();
           }catch(Exception e)
           {
        	   DsfLoggingService.sm_logError(e);
           }

           try
           {
        	   // s_hInst is 0 if Init never ran, and Term is then skipped.
        	   if(s_hInst != 0)
        		   EssOlapMainService.Term(s_hInst);
           }
           catch(Exception e)
           {
        	   DsfLoggingService.sm_logError(e);
           }


           try
           {
        	   s_engCxt.domStore.terminate();
           }catch(Exception e)
           {
        	   DsfLoggingService.sm_logError(e);
           }

           try
           {
               EssEventService.stopService();

           } catch (Throwable th)
           {
        	   DsfLoggingService.sm_logError(th);
           }

           try
           {

        	   EssNativeSecurity.terminateProviders();
           }catch(Exception e)
           {
        	   DsfLoggingService.sm_logError(e);
           }

           try
           {

               EssOlapMainService.termAPI();
           }catch(Exception e){
        	   DsfLoggingService.sm_logError(e);
           }

           try
           {

              //  terminate the cluster monitor thread
               SVClusterMonitor.terminate();
           }catch(Exception e)
           {
        	   DsfLoggingService.sm_logError(e);
           }

           s_isInited = false;
       	}
       }
    }


    /**
     * The no-argument form defaults to embedded mode.
     */
    public EssOrbPluginDirect() throws EssException {
        this(true);
    }


    /**
     * The embedded flag affects only isEmbeddedMode and whether getCubeViewProperties returns a
     * clone.
     */
    public EssOrbPluginDirect(boolean embedded) throws EssException {
        m_embedded = embedded;
    }

    /**
     * Binds this plugin to an existing session and copies its string id into m_sessId. Most later
     * calls read the session from m_session, so this or signOn must come first.
     */
    public void setHASSession(HASSession session)
    {
        m_session = session;
        m_sessId = session.getStringSessionID();
    }

    /**
     * Stores the name only; no session or domain store state changes.
     */
    public void setUserName(String userName) throws EssException {
        m_userName = userName;
    }

    /**
     * Reports the plugin type by looking up its string name in the enum.
     */
    public IRalnetia.EEssOrbPluginType getType() throws EssException {
        return IRalnetia.EEssOrbPluginType.sm_fromString("DIRECT");
    }
    
    public boolean isEmbeddedMode() {
        return m_embedded;
    }

    /**
     * This plugin does not take generic invocations; every call throws.
     */
    public Serializable invokeMethod(Serializable data[]) throws EssException {
        throw new EssException("Not implemented.");
    }

    /**
     * Runs _invokeMethod. On an EssException it asks the session whether the error caused a
     * failover to another component. Failovers and same-component retries are counted separately,
     * and the call repeats until either limit is hit, at which point the last exception is
     * rethrown. With s_retryTime at 10, the tenth non-failover error is thrown, and the tenth
     * failover is thrown as well.
     */
    public Serializable _invokeProtected(Serializable data[]) throws EssException
    {
        int failovers = 0;
        int retryTime = 0;

        while(failovers < MAX_RETRIES_ON_NEXT_COMPONENT)//10 unsuccessful restarts
        {
            try
            {
                // Cluster mode only: takes the method id from data[0] and logs which component
                // will run the call, so data[0] must hold an Integer in that mode.
                if (m_session.isClusterMode())
                {
                    s_currentMethodId =(Integer)data[0];

                    String compName[] = m_session.getCurrentClusterComponent().getComponent();
                    DsfLoggingService.sm_logDebug("Executing_on_component", new Object[]{new Integer(m_session.getSessionID()), getMethodName(s_currentMethodId), compName[0], compName[1], compName[2],new Integer(m_session.getCurrentClusterComponent().getState())});
                }
                return _invokeMethod(data);
            }catch (EssException e)
            {
            	// Without a session there is no failover handling, so the error goes straight back
            	// to the caller.
            	if (m_session != null)
            	{
            		// retryTime is passed in so the session knows how many same-component retries
            		// have already happened.
            		boolean isFailover =  m_session.handleExceptionForFailOver(e, retryTime);
            		if (isFailover)
            		{
            			failovers++;
            		}else
            		{
            			retryTime++;
            		}
            	    // An equality test is enough because each counter grows by exactly one per
            	    // pass through the catch.
            	    if (failovers == MAX_RETRIES_ON_NEXT_COMPONENT || retryTime == s_retryTime)
                		throw(e);
            	}else
            	{
            		throw(e);
            	}
            }
        }
        return null;
    }


    public Serializable messengerServiceRequest(Serializable data[]) throws EssException{

    	// Forwards the request unchanged to the messenger service.
    	return EssMessengerService.invokeMethod(data);
    }

    // User
    public String signOn(String domainName, String logonName, String password, boolean isOlapUser, String service,  String arch, boolean forceLogoff, String locale) throws EssException {
        // A domain name must be given even though only the logon name, password and service reach
        // the session. For an OLAP user the password is also passed as the third argument; for
        // other users that argument is null.
        if (!EssObject.isNameSpecified(domainName)) {
            throw new EssException(DsfResourceBundle.sm_getString("You_need_to_specify_a_domain_name."));
        }
        HASSession session = new HASSession(logonName, password, ((isOlapUser)? password : null), service, this);
        // The id the session manager registers becomes this plugin's session id and is returned to
        // the caller.
        m_sessId = HASSessionManager.registerSession(session);
        m_session = session;
        // The UserName property set here is read back by the LRO create and update operations to
        // stamp the owner.
        setPropertyValue("UserName", logonName);
        return m_sessId;
    }

    // User
    public void changePassword(String newPwd) throws EssException {
    }

    // Session
    public EssSession[] getSessions() throws EssException {
        try
        {
            // Only sessions of type JAPI are reported; other session types from the manager are
            // skipped. Any failure is reported through ex_olap with method id 7.
            ManageableSession[] sessions = HASSessionManager.getAllSessions();

            //java api sessions array
            ArrayList jsessions = new ArrayList();

            for(int i=0; i<sessions.length; i++)
                {
                    if(sessions[i].getType() == ManageableSession.ESessionType.JAPI)
                    {
                        jsessions.add(sessions[i].getSessionInfo());
                    }
                }

               // Sized from the filtered list, so the typed array has no trailing empty slots.
               EssSession[] ret = new EssSession[jsessions.size()];

               jsessions.toArray(ret);

               return ret;
        }
        catch (Throwable t)
        {
            throw ex_olap(getMethodName(7), t);
        }
      }

    // Session
    public void signOff() throws EssException {
        // An EssException from destroying the session is swallowed, so the plugin always forgets
        // its session: m_sessId and m_session are cleared either way.
        try {
            HASSessionManager.destroySession(m_session, true);
        }
        catch (EssException e) {
        }
        m_sessId = null;
        m_session = null;
    }

    // Task
    public void rexec(String server, String password, String cmd, String arg, String in, String out, String err) throws EssException {
    }

    // System
    public String getAIMServicePropertyValue(String property) throws EssException {
        return null;
    }

    // Domain Server
    public void addServer(String domainName, String serverName) throws EssException {
    }

    // Domain Server
    public void removeServer(String domainName, String serverName) throws EssException {
    }

    // Domain Server
    public String[] getServerNames(String domainName) throws EssException {
        return null;
    }



	public void createDomainStoreObject(String name, int type, String parentName, Serializable properties) throws EssException{
		// Forwards to the shared domain store. The type numbers used in this class are 1 for
		// domains under a server, 2 for servers, 3 for users under a domain and 5 for services
		// under a domain; type 4 is the one the cas checks refuse.
		s_engCxt.domStore.createObject(name, type, parentName, properties);
	}


	public void deleteDomainStoreObject(String name, int type, String parentName) throws EssException {
		s_engCxt.domStore.deleteObject(name, type, parentName);
	}


	public String[] getDomainStoreObjectNames(String parentName, int objectType) throws EssException {

		// The parent name and the type swap order when they are handed to the store.
		return s_engCxt.domStore.getObjectNames(objectType, parentName);
	}


	public Serializable[] getDomainStoreObjects(String parentName, int objectType) throws EssException {
		String[] names = getDomainStoreObjectNames(parentName, objectType);
	    // A null name list yields an empty array. Otherwise the array length always matches the
	    // name count; when properties are skipped, every slot stays null rather than the array
	    // shrinking.
	    int len = ((names != null)? names.length : 0);
		Serializable[] objects = new Serializable[len];
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
	    // group properties are left empty in cas mode unless externalizing
	    if(!(objectType==4 && iscasEnabled && !isExternalize))
	    {
	    	// Each entry costs one domain store read, and entries keep the order in which the
	    	// names were returned.
	    	for (int i = 0; i < len; i++) {
	            objects[i] = getDomainStoreObjectProperties(names[i], objectType, parentName);
	        }
	    }
        return objects;
	}

	/**
	 * Returns properties of an object.
	 *
	 * @param name the name of the object whose properties need to be retrieved
	 * @param objectType the type of the object (user, server, etc.)
	 * @param parentName the name of the parent of the object
	 * @return the properties of the object
	 * @exception EssException exception while getting the properties
	 */
	public Serializable getDomainStoreObjectProperties(String name, int objectType, String parentName) throws EssException{
		return s_engCxt.domStore.getObjectProperties(name, objectType, parentName);
	}


	/**
	 * Sets the properties of an object.
	 *
	 * @param name the name of the object whose properties need to be set
	 * @param objectType the type of the object (user, server, etc.)
	 * @param properties the properties to set
	 * @param parentName the name of the parent of the object
	 * @param overwrite true if the properties of the object need to be set irrespective of whether someone changed it since the last write
	 * @exception EssException exception while setting the properties
	 */
	public void setDomainStoreObjectProperties(String name, int objectType, Serializable properties, String parentName, boolean overwrite) throws EssException {
		// Type 4 changes are refused in cas mode unless isExternalize is set; the refusal is
		// logged at info level before it is thrown.
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
		if(iscasEnabled && objectType == 4 && !isExternalize)
		{
			String errorMessage = DsfResourceBundle.sm_getString("Cannot_modify_group_in_cas_mode");
			DsfLoggingService.sm_logInfo(errorMessage);
			throw new EssException(errorMessage);
		}
		s_engCxt.domStore.setObjectProperties(name, objectType, properties, parentName, overwrite);
	}


	public void addMembers(String name, int objectType, String parentName, String[] memberNames) throws EssException {
		// Unlike setDomainStoreObjectProperties, this check ignores isExternalize, so in cas mode
		// membership of type 4 objects can't change at all.
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
		if(iscasEnabled && objectType==4)
		{
			String errorMessage = DsfResourceBundle.sm_getString("Cannot_add_users_to_group_in_cas_mode");
			DsfLoggingService.sm_logInfo(errorMessage);
			throw new EssException(errorMessage);
		}
		s_engCxt.domStore.addMembers(name, objectType, parentName, memberNames);

	}

	public void removeMembers(String name, int objectType, String parentName, String[] memberNames) throws EssException{
		// Same cas rule as addMembers: removals from type 4 objects are refused in cas mode,
		// whatever isExternalize says.
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
		if(iscasEnabled && objectType==4)
		{
			String errorMessage = DsfResourceBundle.sm_getString("Cannot_delete_users_from_group_in_cas_mode");
			DsfLoggingService.sm_logInfo(errorMessage);
			throw new EssException(errorMessage);
		}
		s_engCxt.domStore.removeMembers(name, objectType, parentName, memberNames);

	}


	public String[] getMemberNames(String name, int objectType, String parentName) throws EssException{
		return s_engCxt.domStore.getMemberNames(name, objectType, parentName);
	}



	// User
	public void addUser(String domainName, String logonName, String password) throws EssException {
		// The public form adds a user with zero access and role flags.
		addUser(domainName, logonName, password, 0L, (short)0);
	}

	// User
	private void addUser(String domainName, String logonName, String password, long accessFlags, short roleFlags) throws
		EssException {
		// The logon name system, in any letter case, is created with the admin flag; everyone else
		// is not.
		boolean isAdmin = logonName.equalsIgnoreCase("system");
		EssUserProperties properties =
			new EssUserProperties(logonName, password, "", "", 0, domainName,
								  isAdmin, (byte)0, accessFlags, roleFlags, "", "", "");
            // Users are stored as type 3 with the domain as parent, the same key that getUser,
            // setUser and removeUser use.
            s_engCxt.domStore.createObject(logonName, 3, domainName,properties);
	}

	// User
	public void removeUser(String domainName, String logonName) throws EssException {
	    s_engCxt.domStore.deleteObject(logonName, 3, domainName);
	}

	// User
	public String[] getUserNames(String domainName) throws EssException {
		return s_engCxt.domStore.getObjectNames(3, domainName);
	}

	// User
	public EssUserProperties getUser(String domainName, String logonName) throws EssException {
		return (EssUserProperties)s_engCxt.domStore.getObjectProperties(logonName, 3, domainName);
	}

	// User
	public void setUser(String domainName, String logonName, EssUserProperties properties) throws EssException {
		// Protects the system user: properties that would drop its admin role are refused,
		// whatever else they change.
		if (logonName.equalsIgnoreCase("system") && !properties.isRoleAdmin) {
			throw new EssException(DsfResourceBundle.sm_getString("The_role_for_the_user_system_cannot_be_changed."));
		}
		s_engCxt.domStore.setObjectProperties(logonName, 3, properties, domainName);
	}

	// User
	public EssOlapUserProperties getOlapUser(String domainName, String logonName) throws EssException {
	    // Reads the same type 3 record as getUser; the stored object must be an
	    // EssOlapUserProperties for the cast to succeed.
	    return (EssOlapUserProperties)s_engCxt.domStore.getObjectProperties(logonName, 3, domainName);
	}


	// Domain
	public void addDomain(String serverName, String domainName) throws EssException {
	    // Domains are type 1 with the server as parent.
	    s_engCxt.domStore.createObject(domainName, 1, serverName);
	}

	// Domain
	public EssDomainProperties getDomainProperties(String serverName, String domainName) throws EssException {
		return (EssDomainProperties) s_engCxt.domStore.getObjectProperties(domainName, 1, serverName);
	}

	// Domain
	public void setDomainProperties(String domainName, EssDomainProperties properties, String serverName) throws EssException {
		s_engCxt.domStore.setObjectProperties(domainName, 1, properties, serverName);
	}

	// Domain
	public void removeDomain(String serverName, String domainName) throws EssException {
		s_engCxt.domStore.deleteObject(domainName, 1, serverName);
	}

	// Domain
	public String[] getDomainNames(String serverName) throws EssException {
		return s_engCxt.domStore.getObjectNames(1, serverName);
	}

	// Domain
	public void addService(String domainName, String serviceName) throws EssException {
	    // Services are type 5 with the domain as parent, matching getService and setService.
	    s_engCxt.domStore.createObject(serviceName, 5, domainName);
	}

	// Domain
	public void removeService(String domainName, String serviceName) throws EssException {
	    s_engCxt.domStore.deleteObject(serviceName, 5, domainName);
	}

	// Domain
	public String[] getServiceNames(String domainName) throws EssException {
	    return s_engCxt.domStore.getObjectNames(5, domainName);
	}


	
	public EssApplicationProperties  getService(String szDomain, String szAppName)		    
		    																		  throws EssException {

	  	// 5 is the domain store object type for services
	  	return (EssApplicationProperties) s_engCxt.domStore.getObjectProperties(szAppName, 
	  					   														5,
				                                              										szDomain);
	}

	public void setService(String szDomain, String szAppName, EssApplicationProperties appInfo)		    
	    																		  throws EssException {

	  	 // Replaces the type 5 record for the service with the given application properties.
	  	 s_engCxt.domStore.setObjectProperties(szAppName, 
	  					   						   5,
	  					   						   appInfo,
		                                           szDomain);
	}

	public void addServiceComponent(String szDomainName, String szServiceName, String szComponentName)		    
	    																		  throws EssException {
	   													
	  
	}

	public void removeServiceComponent(String szDomainName, String szServiceName, String szComponentName)		    
	    																		  throws EssException {
	   												
	  
	}

	/**
	 * Returns a one-element list with a fixed name, whatever domain or service is asked for.
	 */
	public String[] getServiceComponentNames(String szDomainName, String szServiceName) {
		String sComponentStored[] = new String[1];
		sComponentStored[0] = "sample-component";
		return sComponentStored;		
	}
	
	public String[] getIntegrationServiceComponentNames (String szDomainName, String szServiceName)
	throws EssException
	{
		return null;
	}

	public void openAllClustersAndConnectionPools() throws EssException {
	}
	
	public void closeAllClustersAndConnectionPools() throws EssException {		
	}
    
    public void synchronizeUser_fromSecFileToDomain(long lConnection, String szUserID, String szPassword, String szDomain, String szSecFile)
														throws EssException {
		try {																
			// Reads the user from the security file side through the given connection; its email
			// and access rights feed the domain store record created below.
			EssUSERINFOEX sSecFileUser = EssOlapMainService.GetUserEx(lConnection, szUserID);
			boolean bIsAdmin = false;
			EssUserProperties sDomStoreUser = null;
			
			// Only the low 16 bits of the access word count, and the user is admin only when all
			// of them are set. For example, 0x1FFFF masks to 0xFFFF and is admin, while 0x00FF is
			// not.
			if ((sSecFileUser.getAccess() & 0x000000000000FFFF) == 0xFFFF) {
				bIsAdmin = true;
			}
					
			// If the user already exists in the domain store, the record is read and left
			// unchanged; only a missing user is created.
			try {
		 		// 3 is the domain store object type for users
		 		sDomStoreUser = (EssUserProperties) s_engCxt.domStore.getObjectProperties(szUserID,
		 																	 			   3,
		                                                                                   szDomain);
			}
			catch (EssException e) {
				// error code 1: the user does not exist in the domain store yet
				if (e.getCode() == 1)  {
					// The new record takes the given password, the security file's email and the
					// computed admin flag; every other field is blank or zero.
					EssUserProperties sNewUser =  new EssUserProperties(	szUserID,
															 				szPassword, 
															 				"", 
															 		 		sSecFileUser.getEMailID(),
	                                                             			0,
							     									 		szDomain,
							     									 		bIsAdmin,
																	 		(byte) 0,
							     									 		0,
	                                                                		(short) 0,
																	 		"",
							     									 		"",
							     									 		""                                                         		   					   							 							 				
							 											);
			
			 		createDomainStoreObject(szUserID, 3, szDomain, sNewUser);
			 	} 
				else {
			 		throw e;
			 	}
			}				
							 		
		}
		catch (Throwable t) {
	      // Any failure, including a rethrown lookup error, is wrapped with the fixed description.
	      throw ex_olap("Cannot sync user from security file to domain. ", t);
	    }
    }
    
	public Object [] syncSecurityStores(boolean bFromSecFile, String szSecurityObj, String szDomainKey, String szUserID,
	                                    boolean bKeepUsers, String szPassword, String szOlapAdminPwd)
											throws EssException {
		return null;							
	}

	public void syncCubeReplicas(String szPrimaryCube, String szReplicas[]) throws EssException {
		// The primary cube and each replica are given as server/app/cube paths; parts 0, 1 and 2
		// are used as server, application and cube.
		String [] cubeParts = EssObject.convStrToStrArr(szPrimaryCube , "/");
		
		String szOlapAdmin, szOlapAdminPwd;
		// Every login in this method uses the engine context's OLAP admin name and password.
		szOlapAdmin = s_engCxt.olapAdminName;
		szOlapAdminPwd = s_engCxt.olapAdminPwd;
		long lHandle = 0;
		long lConnection = 0;
		
		// The file name is ees followed by a random number below 100000, for example ees4821. The
		// export goes to that name plus .txt in the data directory, and the bare name is reused as
		// the server object name on each replica.
		String szTmpFile = "ees" + Math.abs(rand.nextInt()) % 100000;
		String szExportFile = s_engCxt.config.getStringValue("system.dataDir") + "/" + szTmpFile + ".txt";
		boolean bTmpFileCreated = false;
		System.out.println(DsfResourceBundle.sm_getString("Exporing_Data_from_the_main_cube") + " " +  szPrimaryCube + 
						   DsfResourceBundle.sm_getString("to_file") +  " " + szExportFile);
		try {
			// Export phase: log in, set the cube active, export, log out. A failure here aborts
			// the whole sync, after logging out and removing the export file if it was produced.
			long lConnectInfo[] = essMainLogin(cubeParts[0], szOlapAdmin, szOlapAdminPwd, false, false, false);
			lConnection = lConnectInfo[0];
			lHandle = lConnectInfo[1];
			essMainSetActive(lHandle, cubeParts[1], cubeParts[2]);
			essMainExportToFile(lHandle, cubeParts[1], cubeParts[2], szExportFile, (short) 1, false);
			// Set only after the export returns, so cleanup removes the file only when it was
			// actually produced.
			bTmpFileCreated = true;
			essMainLogout(lConnection, lHandle, 0);
			// Zeroed after logout so that the catch block does not log out a second time.
			lHandle = 0;
		}
		catch (EssException e) {
			if (lHandle != 0) {
				try {
					essMainLogout(lConnection, lHandle, 0);
				}
				catch (Exception ex) {
					System.out.println(DsfResourceBundle.sm_getString("Cannot_disconnect_from_analytic_server") + " " +
							ex.getMessage());
				}
			}
			if (bTmpFileCreated == true) {
				System.out.println(DsfResourceBundle.sm_getString("Deleting_the_file") + " " + szExportFile);
				java.io.File fileHandle = new java.io.File(szExportFile);
				fileHandle.delete();
			}
			throw new EssException(DsfResourceBundle.sm_getString("Cannot_export_data_from_primary_cube.") + " " +
									e.getMessage());	
		}

		// Import phase, once per replica: upload the export as object type 2048 under the
		// temporary name, clear the cube, load from that object, then delete it. A failure on one
		// replica is printed, and the loop moves on to the next.
		for (int i = 0; i < szReplicas.length; i++) {
			cubeParts = EssObject.convStrToStrArr(szReplicas[i], "/");

			try {
				long lMainConnectInfo[] = essMainLogin(cubeParts[0], szOlapAdmin, szOlapAdminPwd, false, false, false);
				lConnection = lMainConnectInfo[0];
				lHandle = lMainConnectInfo[1];
				essMainSetActive(lHandle, cubeParts[1], cubeParts[2]);
				// 2048 is the object type of the exported data file
				essMainPutObject(lHandle, 2048, cubeParts[1], cubeParts[2], szTmpFile, 
							 												szExportFile, null, true);
				essMainClearDatabase(lHandle);
				essMainUpdateFile(lHandle, lHandle, cubeParts[1], cubeParts[2], szTmpFile, true, false);
				essMainDeleteObject(lHandle, 2048, cubeParts[1], cubeParts[2], szTmpFile);
				essMainLogout(lConnection, lHandle, 0);
				lHandle = 0;
				System.out.println(DsfResourceBundle.sm_getString("Synchronized_cube_replica") + " " +
						szReplicas[i] +  ".");
			}
			catch (EssException e) {
				System.out.println(DsfResourceBundle.sm_getString("Error_Cannot_synchronize_cube_replicas") + szReplicas[i] +
			    					e.getMessage());
				if (lHandle != 0) {
					try {
						essMainLogout(lConnection, lHandle, 0);
					}
					catch (Exception ex) {
						System.out.println(DsfResourceBundle.sm_getString("Cannot_disconnect_from_analytic_server") + " " +
										ex.getMessage());
					}
				}
			}
		}

		// The local export file is removed once every replica has been tried, whether or not each
		// one succeeded.
		if (bTmpFileCreated == true) {
			System.out.println(DsfResourceBundle.sm_getString("Deleting_the_file") + " " + szExportFile);
			java.io.File fileHandle = new java.io.File(szExportFile);
			fileHandle.delete();
		}
	}    
	
	public long openMaxlSession (String szDomain, String szAppName, String szClientName, boolean bUseOrbSession)
			throws EssException {
		// The MaxL context lives in the session, so the arguments are not read and the handle
		// returned is the session's.
		EssMaxlContext maxlContext = m_session.getMaxlContext(true);
		maxlContext.open();
		return maxlContext.getMaxlHandle();
	}
  
	public java.io.Serializable executeMaxlStatement (long lMaxlHandle, String szStatement, int iMode, int iFlags)
			throws EssException {
		try {
			// The handle argument is not read; the statement runs on the session's own MaxL
			// context.
			long handle = m_session.getMaxlContext(true).getMaxlHandle();
    	return EssOlapMaxlService.executeMaxlStatement(handle, szStatement, iMode, iFlags);
		}
		catch (Throwable t) {
			throw ex_olap(getMethodName(327682), t);
		}
	}

	public void closeMaxlSession (long lMaxlHandle)
			throws EssException {
		// Closes the session's MaxL context; the handle argument isn't read.
		m_session.getMaxlContext(false).close(false);
	}
	
	public java.io.Serializable resultsetNext (long lMaxlHandle, int iRows)
			throws EssException {
		try {
			// As with executeMaxlStatement, rows come from the session's MaxL context, not from
			// the passed handle.
			long maxlHandle = m_session.getMaxlContext(true).getMaxlHandle();
    	return EssOlapMaxlService.resultsetNext(maxlHandle, iRows);
		}
		catch (Throwable t) {
			throw ex_olap(getMethodName(327684), t);
		}
	}
 
	public Long essMainGetLoginID (long lConnection) throws EssException {
    try {
      return new Long(EssOlapMainService.GetLoginID(lConnection));
    }
    catch (Throwable t) {
      throw ex_olap(getMethodName(65737), t);
    }
  }

	public void copyApplicationAcrossServers(
		 String szSrcServer, 
		 String szDstServer,
		 String szSrcApplication,
		 String szDstApplication,
		 String szAdminUser,
		 String szAdminPassword)	 
		throws EssException {
        // Delegates with null cube names; true selects the application branch of the shared
        // method.
        copyAppOrCubeAcrossServers(true, szSrcServer, szDstServer,
            szSrcApplication, szDstApplication, null, null,
            szAdminUser, szAdminPassword);
    }

    public void copyCubeAcrossServers(
     String szSrcServer,
     String szDstServer,
     String szSrcApplication,
     String szDstApplication,
     String szSrcCube,
     String szDstCube,
     String szAdminUser,
     String szAdminPassword)
        throws EssException {
        copyAppOrCubeAcrossServers(false, szSrcServer, szDstServer,
            szSrcApplication, szDstApplication, szSrcCube, szDstCube,
            szAdminUser, szAdminPassword);
    }

	public void copyAppOrCubeAcrossServers(
     boolean bCopyApplication,
     String szSrcServer,
     String szDstServer,
     String szSrcApplication,
     String szDstApplication,
     String szSrccube,
     String szDstCube,
     String szAdminUser,
     String szAdminPassword)
        throws EssException {
        long lSrcMainConnection[] = null;
        long lDstMainConnection[] = null;
        // Server names are compared without case. When they are equal, only one login is made and
        // its context serves both sides of the copy.
        boolean bSameServer = szSrcServer.equalsIgnoreCase(szDstServer);
        try {
            // essMainLogin returns the instance handle, the context handle and an unused 0; index
            // 1 is the context passed to the copy calls.
            lSrcMainConnection = essMainLogin(szSrcServer, szAdminUser, szAdminPassword, false, false, false);
            if( !bSameServer)
                  lDstMainConnection = essMainLogin(szDstServer, szAdminUser, szAdminPassword, false, false, false);
            // Copies across servers stage their data through system.dataDir; copies on the same
            // server call the plain copy operations.
            if( bCopyApplication) {
                if( bSameServer)
                	EssOlapMainService.CopyApplication(
                 		lSrcMainConnection[1],
                        lSrcMainConnection[1],
                        szSrcApplication,
                        szDstApplication);
                else
                	EssOlapMainService.CopyApplicationAcrossServers(
                 lSrcMainConnection[1],  
                 lDstMainConnection[1],
                 szSrcApplication,
                 szDstApplication,
                 s_engCxt.config.getStringValue("system.dataDir"),
                 false);
            } else {
                if( bSameServer)
                	EssOlapMainService.CopyDatabase(
                 lSrcMainConnection[1],
                 lSrcMainConnection[1],
                 szSrcApplication,
                 szSrccube,
                 szDstApplication,
                 szDstCube);
                else
                	EssOlapMainService.CopyDatabaseAcrossServers(
                                lSrcMainConnection[1],
                                lDstMainConnection[1],
                                szSrcApplication,
                                szDstApplication,
                                szSrccube,
                                szDstCube,
                                s_engCxt.config.getStringValue("system.dataDir"),
                                false);
            }
        }
        catch(Throwable t) {
            // Method id 39 supplies the operation name in the error text.
            throw ex_olap(getMethodName(39), t);
        }
        finally {
            // Each login is logged out in finally, even when the copy failed. Logout errors are
            // printed, not thrown, so they can't replace the copy error.
            if( lSrcMainConnection != null) {
                try {
                        essMainLogout(lSrcMainConnection[0], lSrcMainConnection[1], 0);
                }
                catch(EssException e) {
                        System.out.println(DsfResourceBundle.sm_getString("Error") + 
							": " + e.getMessage());
                }
            }
            if( lDstMainConnection != null) {
                try {
                        essMainLogout(lDstMainConnection[0], lDstMainConnection[1], 0);
                }
                catch(EssException e) {
                        System.out.println(DsfResourceBundle.sm_getString("Error") +
							" : " + e.getMessage());
                }
            }
        }
    }

    public void checkOlapClusterComponentIsValid(
      String szDomain, String szService, String szAnalyticServerName,
      String szAdminName, String szAdminPwd)
        throws EssException {
		// A server counts as usable in a cluster when its extended license reports EDS, or when
		// startup found a current evaluation license.
		long lConnection = 0;
		boolean isEds = false;
        try {
            try {
                EssLICENSEINFOEX licenseInfoEx = 
                 EssOlapMainService.GetLicenseInfoEx(lConnection,
                                          szAnalyticServerName);
                if (licenseInfoEx != null) {
                    isEds = licenseInfoEx.isEDS();
                }
            } catch (Throwable e) {
                 if(e instanceof EssMAPIException) {
                    // check if license info ex api is supported by aserver
                    EssMAPIException mapie = (EssMAPIException)e;
                    // Error 1051002 from the license call is reported as the server not supporting
                    // the extended license query, and the engine's own message is logged; any
                    // other error is rethrown as it is.
                    if( mapie.getErrorNo() == 
                        1051002) {
                        String szError = DsfResourceBundle.sm_getString
                             ("Analytic_Server_doesnt_support_GetLicenseInfoEx",
                              szAnalyticServerName);
                        DsfLoggingService.sm_logError(szError +
                            "(Ralnetia Error Details: " + 
                             mapie.getErrorMessage() + ')');
                        throw new EssException(szError);
                    } else {
                        throw e;
                    }
                 } else {
                    throw e;
                 }
            }
            // The component is rejected only when neither license is present.
            if( !s_engCxt.clusterEvalLiceseExists && !isEds) {
               String szError = DsfResourceBundle.sm_getString
                  ("Specified_analytic_server_is_not_licensed_for_use_in_a_cluster_environment."); 
               throw new EssException(szError);
            }
        } catch (Throwable e) {
                // All errors, including the ones thrown above, go through ex_olap without a method
                // description.
                throw ex_olap(e);
        } finally {
            if( lConnection != 0) {
                try {
                  EssOlapMainService.Logout(lConnection);
                }
                catch(Throwable e) {
                }
            }
        }
    }

    public int openOutline(
			String szServer
		,	String szUser
		, 	String szDomain
		, 	boolean bUserNameBased
		, 	String szApp
		,	String szDb
		,	String szOtl
		,	boolean bReadOnly
		,	boolean bTemp
		,	boolean bAsTxt
		,   boolean bSharedDb
		,	EssOutlineProperties sOutlineProperties
		,	boolean bIsShared
		,	boolean bIsRemote
	) throws EssException 
	{ 
		DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Opening_outline_on") + " " + szServer + "/" +
					 szApp + "/" + szDb + " " + DsfResourceBundle.sm_getString("for_user") + " " + szUser + "..."); 

		// Stores the app and cube names on the session before opening, so the outline context
		// works on them. The returned outline id is always 1, and the int id passed to later
		// outline calls is not read.
		EssOtlConnectionContext oOtlCtx = m_session.getOtlContext(true);
		m_session.setAppName(szApp);
		m_session.setCubeName(szDb);
		oOtlCtx.setProperties(szOtl, bReadOnly, bTemp, bAsTxt, bSharedDb, sOutlineProperties, bIsShared, bIsRemote);
		oOtlCtx.open();
		return (1);
	}

	public void closeOutline(int outline, boolean aPersistOtlContext) throws EssException 
	{ 
		// aPersistOtlContext is inverted on the way in: persisting the context means close(false).
		m_session.getOtlContext(false).close(!aPersistOtlContext);
	}

	public void writeOutline(int outline) throws EssException
	{
		// Writes to the session's actual app and cube names rather than taking them from
		// arguments.
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.writeOutline
			(otlContext.getConnection(), otlContext.getHandle(), m_session.getActualAppName(), m_session.getActualCubeName());
	}
	
	public void restructureCube(int iDb, String szApp, String szDb, short iRestructureType) throws EssException
	{
		// App and cube come from the arguments here, unlike writeOutline.
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.restructureCube
			(otlContext.getConnection(), otlContext.getHandle(), szApp, szDb, iRestructureType);
	}
	
	public long createDimension(
		int iDb
	,	EssMemberProperties memberProperties
	,	long lPos
	,	String szDim) throws EssException 
	{ 
		// The int id argument is not read. Every outline method in this class acts on the outline
		// context held by m_session, so openOutline must have run first.
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		long id = EssOlapMetaDataService.createDimension
			(otlContext.getConnection(), otlContext.getHandle(), memberProperties, lPos, szDim);
		return id;
	}

	/**
	 * The member handles taken here are those returned by the find, add and navigation methods.
	 */
	public java.io.Serializable [] getChildMemberNames(int iDb, long lMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.getChildMemberNames(otlContext.getConnection(), otlContext.getHandle(), lMember);	
	}

	public java.io.Serializable []getChildMembers(int iDb, long lMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.getChildMembers(otlContext.getConnection(), otlContext.getHandle(), lMember);	
	}

	/**
	 * Shared members are looked up by name rather than by handle.
	 */
	public EssMemberProperties[] getSharedMembers(int iDb, String szMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.getSharedMembers(otlContext.getConnection(), otlContext.getHandle(), szMember);	
	}
	
	public void verifyFormula(int iDb, String szFormula) throws EssException 
	{ 
		// Member names in the formula are wrapped by the outline service first; the wrapped text
		// is then checked on the main connection, which must already be open.
		String convertedFormula = wrapMemberNames(iDb, szFormula);

		long lConnection = getMainConnection();
		essMainVerifyFormula(lConnection, convertedFormula);
	}

	private void verifyMemberFormulas(int iDb, long lMbr, java.util.Vector vFailures) throws EssException
	{
		// Depth-first walk of the outline: check this member's formula, then recurse into the
		// first child and follow next-sibling links until the handle is 0. A formula that fails is
		// recorded in vFailures and the walk continues; errors from the traversal calls themselves
		// end the walk.
		EssMemberProperties memberProperties = essOtlGetMemberInfo(iDb, lMbr);
		
		String szOtlFormula = null;
		// A member with no properties, or without a formula, is not checked.
		if (memberProperties != null)
			szOtlFormula = memberProperties.formula;

		if (szOtlFormula != null)
		{
			try
			{
				verifyFormula(iDb, szOtlFormula);
			}
			catch	(EssException e)
			{
				vFailures.add("Formula verification failed for member " + memberProperties.szMember + ". " + e.getNativeMessage());
			}
		}

		long lChild = essOtlGetChild(iDb, lMbr);
		while (lChild != 0)
		{
			verifyMemberFormulas(iDb, lChild, vFailures);
			lChild = essOtlGetNextSibling(iDb, lChild);
		}
	}

	public java.util.Vector verifyOutline(int iDb, boolean bIncludeFormulas) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		// Structural problems come from the outline service; formula problems are appended to the
		// same vector.
		java.util.Vector vFailures = EssOlapMetaDataService.
		    		verifyOutline(otlContext.getConnection(), otlContext.getHandle());	
		
		if (bIncludeFormulas)
		{
			// A vector is created only when formulas will be checked and the service returned
			// none.
			if (vFailures == null)
				vFailures = new java.util.Vector();

			// Top-level members are visited through the first-member and next-sibling links, each
			// as the root of a recursive walk.
			long lMbr = essOtlGetFirstMember(iDb);
			while (lMbr != 0)
			{
				verifyMemberFormulas(iDb, lMbr, vFailures);
				lMbr = essOtlGetNextSibling(iDb, lMbr);
			}
		}

		// Can be null when formulas are not included and the service returned null.
		return vFailures;
	}

	public String wrapMemberNames(int iDb, String szFormula) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		wrapMemberNames(otlContext.getConnection(), otlContext.getHandle(), szFormula);	
	}

	public EssOutlineProperties essOtlGetOutlineInfo(int iDb) throws EssException
	{
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.essOtlGetOutlineInfo
			(otlContext.getConnection(), otlContext.getHandle());		
	}

	public void essOtlSetOutlineInfo(int iDb, EssOutlineProperties oProperties) throws EssException 
						{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
    		essOtlSetOutlineInfo(otlContext.getConnection(), otlContext.getHandle(), oProperties);	
	}

	public void essOtlSortChildren(int iDb, long lMember, short iSortOpt) throws EssException 
	{  
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
	            essOtlSortChildren(otlContext.getConnection(), otlContext.getHandle(), 
	            				   lMember, iSortOpt);	
	}
	
	public int essOtlGenerateCurrencyOutline(int iDb) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		essOtlGenerateCurrencyOutline(otlContext.getConnection(), otlContext.getHandle());	
	}
	
	public long essOtlGetUpdateTime(int iDb) throws EssException
	{
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		m_session.getAppName();
		m_session.getCubeName();
		return EssOlapMetaDataService.
		    		essOtlGetUpdateTime(otlContext.getConnection(), otlContext.getHandle());	
	}

	/**
	 * Adds a member positioned relative to existing member handles and returns the new member's
	 * handle.
	 */
	public long essOtlAddMember(
		int iDb
	,	EssMemberProperties memberProperties
	,	long lPos
	,	long lMbr) throws EssException
{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		   essOtlAddMember(otlContext.getConnection(), otlContext.getHandle(), memberProperties, lPos, lMbr);	
	}

	/**
	 * Variant that also passes a shared member name along with the position handles.
	 */
	public long essOtlAddMemberAndID(
		int iDb
	,	EssMemberProperties memberProperties
	,	String szSharedMbr
	,	long lPos
	,	long lMbr) throws EssException
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		   essOtlAddMemberAndID(otlContext.getConnection(), otlContext.getHandle(), memberProperties, szSharedMbr, lPos, lMbr);	
	}

	public long essOtlAddDimension(
		int iDb
	,	EssMemberProperties memberProperties
	,	long lPos
	,	String szSharedMbr
) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
		    		   essOtlAddDimension(otlContext.getConnection(), otlContext.getHandle(), memberProperties, lPos, szSharedMbr);	
	}

	public void essOtlDeleteMember(int iDb, long lMember, short iMemberType) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
	    			essOtlDeleteMember(otlContext.getConnection(), otlContext.getHandle(), lMember, iMemberType);
	}

	public void essOtlDeleteDimension(int iDb, long lMember, String szSharedMbr) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
    			essOtlDeleteDimension(otlContext.getConnection(), otlContext.getHandle(), lMember, szSharedMbr);
	}

	public void essOtlRenameMember(int iDb, long lMember, String szNewName) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
    			essOtlRenameMember(otlContext.getConnection(), otlContext.getHandle(), lMember, szNewName);
	}

	public void essOtlMoveMember(int iDb, long lMember, long lNewParent, long lNewSibling) throws EssException 
	                        			  { 
			EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
			EssOlapMetaDataService.
	    			essOtlMoveMember(otlContext.getConnection(), otlContext.getHandle(), lMember, lNewParent, lNewSibling);
		}

	/**
	 * Name-based overload of essOtlMoveMember, for callers that hold names rather than handles.
	 */
	public void essOtlMoveMember(int iDb, String szMember, String szNewParent, String szNewSibling) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		EssOlapMetaDataService.
			essOtlMoveMember(otlContext.getConnection(), otlContext.getHandle(), szMember, szNewParent, szNewSibling);
	}

	/**
	 * Handles found here feed the navigation, info and formula calls below.
	 */
	public long essOtlFindMember(int iDb, String szMember) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
			essOtlFindMember(otlContext.getConnection(), otlContext.getHandle(), szMember);
	}

	public long essOtlFindAlias(int iDb, String szAliasTable, String szAlias) throws EssException 
	{ 
		EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
		return EssOlapMetaDataService.
			   essOtlFindAlias(otlContext.getConnection(), otlContext.getHandle(), szAliasTable, szAlias);
	}



  /**
   * From here on, the first argument, named connectionId or sessionID, is likewise not read; the
   * outline context in m_session decides which outline each call acts on.
   */
  public EssMemberProperties essOtlGetMemberInfo(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberInfo(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String[] essOtlGetRelatedMemberNames(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetRelatedMemberNames(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public EssMemberProperties[] essOtlGetMembers(int connectionId, String[] memberPaths)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMembers(otlContext.getConnection(), otlContext.getHandle(), memberPaths);
  }

  public EssMemberProperties essOtlFindMemberInfoOnId(int connectionId, String uniqueId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlFindMemberInfoOnId(otlContext.getConnection(), otlContext.getHandle(), uniqueId);
  }

  public void essOtlSetMemberInfo(int connectionId, long handle, EssMemberProperties props)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberInfo(otlContext.getConnection(), otlContext.getHandle(), handle, props);
  }

  public long essOtlGetFirstMember(int connectionId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetFirstMember(otlContext.getConnection(), otlContext.getHandle());
  }

  /**
   * verifyMemberFormulas stops on a 0 handle, so a 0 result from this call or from
   * essOtlGetNextSibling is taken to mean there is no further member.
   */
  public long essOtlGetChild(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetChild(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetParent(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetParent(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetNextSibling(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNextSibling(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetPrevSibling(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetPrevSibling(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long essOtlGetNextSharedMember(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNextSharedMember(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String essOtlGetMemberLastFormula(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberLastFormula(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String essOtlGetMemberFormula(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberFormula(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public void essOtlSetMemberFormula(int connectionId, long handle, String formula)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberFormula(otlContext.getConnection(), otlContext.getHandle(), handle, formula);
  }

  public void essOtlDeleteMemberFormula(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteMemberFormula(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  /**
   * Alias calls name the alias table explicitly; the member is given by handle.
   */
  public String essOtlGetMemberAlias(int connectionId, long handle, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberAlias(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable);
  }

  public void essOtlSetMemberAlias(int connectionId, long handle, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberAlias(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias);
  }

  public void essOtlDeleteMemberAlias(int connectionId, long handle, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteMemberAlias(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable);
  }

  public String essOtlGetMemberCommentEx(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetMemberCommentEx(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public void essOtlSetMemberCommentEx(int connectionId, long handle, String comment)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberCommentEx(otlContext.getConnection(), otlContext.getHandle(), handle, comment);
  }

  public String[] essOtlGetUserAttributes(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetUserAttributes(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public String[] essOtlGetDimensionUserAttributes(int connectionId, String dimName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(otlContext.getConnection(), otlContext.getHandle(), dimName);
  }

  public void essOtlSetUserAttribute(int connectionId, long handle, String attrName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetUserAttribute(otlContext.getConnection(), otlContext.getHandle(), handle, attrName);
  }

  public void essOtlDeleteUserAttribute(int connectionId, long handle, String attrName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteUserAttribute(otlContext.getConnection(), otlContext.getHandle(), handle, attrName);
  }

  /**
   * Alias combinations are keyed by member handle, alias table and alias; the get calls return
   * them as string arrays.
   */
  public void essOtlAddAliasCombination(int connectionId, long handle, String aliasTable, String alias, String combination)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAddAliasCombination(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias, combination);
  }

  public void essOtlDeleteAliasCombination(int connectionId, long handle, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteAliasCombination(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias);
  }

  public String[] essOtlGetAliasCombinations(int connectionId, long handle, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAliasCombinations(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable);
  }

  public String[] essOtlGetNextAliasCombination(int connectionId, long handle, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNextAliasCombination(otlContext.getConnection(), otlContext.getHandle(), handle, aliasTable, alias);
  }

  /**
   * Alias table management works on the whole table by name rather than on single members.
   */
  public void essOtlCreateAliasTable(int connectionId, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlCreateAliasTable(otlContext.getConnection(), otlContext.getHandle(), aliasTable);
  }

  public void essOtlCopyAliasTable(int connectionId, String targetDimName, String sourceDimName, boolean overwrite)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlCopyAliasTable(otlContext.getConnection(), otlContext.getHandle(), targetDimName, sourceDimName, overwrite);
  }

  public void essOtlRenameAliasTable(int connectionId, String oldName, String newName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlRenameAliasTable(otlContext.getConnection(), otlContext.getHandle(), oldName, newName);
  }

  public void essOtlClearAliasTable(int connectionId, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlClearAliasTable(otlContext.getConnection(), otlContext.getHandle(), aliasTable);
  }

  public void essOtlDeleteAliasTable(int connectionId, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteAliasTable(otlContext.getConnection(), otlContext.getHandle(), aliasTable);
  }

  /**
   * Generation and level names are keyed by dimension name and a short number; the Ex and plural
   * getters return arrays rather than a single name.
   */
  public void essOtlSetGenName(int connectionId, String dimName, short genNum, String genName, boolean overwrite)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetGenName(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum, genName, overwrite);
  }

  public String essOtlGetGenName(int connectionId, String dimName, short genNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetGenName(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum);
  }

  public String[] essOtlGetGenNameEx(int connectionId, String dimName, short genNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetGenNameEx(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum);
  }

  public String[] essOtlGetGenNames(int connectionId, String dimName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetGenNames(otlContext.getConnection(), otlContext.getHandle(), dimName);
  }

  public void essOtlDeleteGenName(int connectionId, String dimName, short genNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteGenName(otlContext.getConnection(), otlContext.getHandle(), dimName, genNum);
  }

  public void essOtlSetLevelName(int connectionId, String dimName, short levelNum, String levelName, boolean overwrite)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetLevelName(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum, levelName, overwrite);
  }

  public String essOtlGetLevelName(int connectionId, String dimName, short levelNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetLevelName(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum);
  }

  public String[] essOtlGetLevelNameEx(int connectionId, String dimName, short levelNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetLevelNameEx(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum);
  }

  public String[] essOtlGetLevelNames(int connectionId, String dimName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetLevelNames(otlContext.getConnection(), otlContext.getHandle(), dimName);
  }

  public void essOtlDeleteLevelName(int connectionId, String dimName, short levelNum)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteLevelName(otlContext.getConnection(), otlContext.getHandle(), dimName, levelNum);
  }

  public String[] essOtlGetDimensionUserAttributes(int connectionId, String[] dimNames, int[] dimTypes)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(otlContext.getConnection(), otlContext.getHandle(), dimNames, dimTypes);
  }

  public String[] essOtlGetAssociatedAttributesInfo(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAssociatedAttributesInfo(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  /**
   * DTS member calls identify the member by name rather than by handle.
   */
  public String essOtlGetDTSMemberAlias(int connectionId, String aliasDimName, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDTSMemberAlias(otlContext.getConnection(), otlContext.getHandle(), aliasDimName, aliasTable);
  }

  public void essOtlSetDTSMemberAlias(int connectionId, String aliasDimName, String aliasTable, String alias)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetDTSMemberAlias(otlContext.getConnection(), otlContext.getHandle(), aliasDimName, aliasTable, alias);
  }

  public void essOtlDeleteDTSMemberAlias(int connectionId, String aliasDimName, String aliasTable)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteDTSMemberAlias(otlContext.getConnection(), otlContext.getHandle(), aliasDimName, aliasTable);
  }

  public void essOtlEnableDTSMember(int connectionId, String dimName, short genLevel, boolean enabled)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlEnableDTSMember(otlContext.getConnection(), otlContext.getHandle(), dimName, genLevel, enabled);
  }

  public String[] essOtlGetEnabledDTSMembers(int connectionId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetEnabledDTSMembers(otlContext.getConnection(), otlContext.getHandle());
  }

  /**
   * Attribute association comes in two overloads, by member handles and by member names;
   * disassociation and dimension-level association take handles only.
   */
  public void essOtlAssociateAttributeMember(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAssociateAttributeMember(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public void essOtlAssociateAttributeMember(int connectionId, String baseMember, String attrMember)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAssociateAttributeMember(otlContext.getConnection(), otlContext.getHandle(), baseMember, attrMember);
  }

  public void essOtlDisassociateAttributeMember(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDisassociateAttributeMember(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public void essOtlAssociateAttributeDimension(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAssociateAttributeDimension(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public void essOtlDisassociateAttributeDimension(int connectionId, long baseHandle, long attrHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDisassociateAttributeDimension(otlContext.getConnection(), otlContext.getHandle(), baseHandle, attrHandle);
  }

  public long[] essOtlGetAssociatedAttributes(int connectionId, long handle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAssociatedAttributes(otlContext.getConnection(), otlContext.getHandle(), handle);
  }

  public long[] essOtlFindAttributeMembers(int connectionId, String baseMember, String attrMember)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlFindAttributeMembers(otlContext.getConnection(), otlContext.getHandle(), baseMember, attrMember);
  }

  /**
   * The uniqueness calls take dimension or member handles and report on names within the open
   * outline.
   */
  public boolean essOtlGetDimNameUniq(int connectionId, long dimHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetDimNameUniq(otlContext.getConnection(), otlContext.getHandle(), dimHandle);
  }

  public void essOtlSetDimNameUniq(int connectionId, long dimHandle, boolean uniquify)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetDimNameUniq(otlContext.getConnection(), otlContext.getHandle(), dimHandle, uniquify);
  }

  public String essOtlGetOriginalMemberName(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetOriginalMemberName(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  public void essOtlSetOriginalMemberName(int connectionId, long memberHandle, String origName)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetOriginalMemberName(otlContext.getConnection(), otlContext.getHandle(), memberHandle, origName);
  }

  public void essOtlSetMemberId(int connectionId, long memberHandle, String memberId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetMemberId(otlContext.getConnection(), otlContext.getHandle(), memberHandle, memberId);
  }

  public void essOtlDeleteMemberId(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteMemberId(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  public boolean essOtlIsMemberNameUniqueWithinDim(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlIsMemberNameUniqueWithinDim(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  public boolean essOtlIsMemberNameUniqueWithinDimAtGenLevel(int connectionId, long hMember, boolean atSameGen, short genLevel)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlIsMemberNameUniqueWithinDimAtGenLevel(otlContext.getConnection(), otlContext.getHandle(), hMember, atSameGen, genLevel);
  }

  public long essOtlGetCountOfDupMemberNameInDim(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetCountOfDupMemberNameInDim(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }

  public boolean essOtlDimensionHasHybridChildren(int connectionId)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlDimensionHasHybridChildren(otlContext.getConnection(), otlContext.getHandle());
  }

  public short essOtlGetAggLevelUsage(int connectionId, long memberHandle)
    throws EssException
  {
    EssOtlConnectionContext otlContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetAggLevelUsage(otlContext.getConnection(), otlContext.getHandle(), memberHandle);
  }


  /**
   * Aggregation level usage, the compression dimension and query hints are set and read through
   * the same outline context as the other calls.
   */
  public void essOtlSetAggLevelUsage(int sessionID, long lDimMbrHandle, short shLevelUsage)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetAggLevelUsage(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), lDimMbrHandle, shLevelUsage);
  }

  public long essOtlGetASOCompressionDimension(int sessionID)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetASOCompressionDimension(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle());
  }

  public void essOtlSetASOCompressionDimension(int sessionID, long lCompressionDimMbrHandle)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetASOCompressionDimension(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), lCompressionDimMbrHandle);
  }

  public short essOtlGetNumQueryHints(int sessionID)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetNumQueryHints(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle());
  }

  public short essOtlGetQueryHintSize(int sessionID)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetQueryHintSize(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle());
  }

  public void essOtlDeleteQueryHint(int sessionID, short shHintIndex)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlDeleteQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), shHintIndex);
  }

  public void essOtlAddQueryHint(int sessionID, long[] lMbrs)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlAddQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), lMbrs);
  }

  public EssMemberProperties[] essOtlGetQueryHint(int sessionID, short shGenerationNum, short shHintIndex)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), shGenerationNum, shHintIndex);
  }

  public void essOtlSetQueryHint(int sessionID, short shGenerationNum, long[] lMbrs)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    EssOlapMetaDataService.essOtlSetQueryHint(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), shGenerationNum, lMbrs);
  }

  public int openOutlineQuery(String sAdminServerName, String sUserName, String sPassword, boolean isProg, String sAppName, String sDbName, String sOID, boolean isGuest, boolean bSpanRelSource)
    throws EssException
  {
    DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Opening_member_selection_on") + " " + sAdminServerName+ "/" + sAppName + "/" + sDbName + " " + DsfResourceBundle.sm_getString("for_user") + " " + sUserName + "...");
    // Only one member selection per session is allowed. The first open sets app and cube on the
    // session and opens the context. Later opens on the same app and cube, compared without case,
    // only raise the use count, and any other app or cube is refused. The returned 2 is a fixed
    // id.
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(false);

    if(!essMemSelContext.isOpen())
    {
      m_session.setAppName(sAppName);
      m_session.setCubeName(sDbName);
      // The span-relational setting is applied only on the first open; later opens keep it.
      essMemSelContext.setSpanRelSource(bSpanRelSource);      
      essMemSelContext.open();
      essMemSelContext.incrementUseCount();
      return 2;
    }
    String sActiveAppName = m_session.getAppName();
    String sActiveDbName = m_session.getCubeName();

    if((sAppName.equalsIgnoreCase(sActiveAppName)) && (sDbName.equalsIgnoreCase(sActiveDbName)))
    {
      essMemSelContext.incrementUseCount();
      return 2;
    }
    throw new EssException(DsfResourceBundle.sm_getString("MULTIPLE_MEMSELS_NOT_ALLOWED"));
  }

  public void closeOutlineQuery(int sessionID, boolean bForcedClean)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(false);
    // Each close undoes one open; the context closes only when the count reaches 0, and close
    // receives the inverse of bForcedClean.
    essMemSelContext.decrementUseCount();
    if (essMemSelContext.getUseCount() == 0)
      essMemSelContext.close(!bForcedClean);
  }

  /**
   * The member-selection calls from here on run on the session's member-selection context, opened
   * by openOutlineQuery, rather than on the outline context.
   */
  public long[] essOtlQueryMembers(int sessionID, long lMbrHandle, String[] sMbrNames, int[] sMbrQual)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryMembers(essMemSelContext.getConnection(), essMemSelContext.getHandle(), lMbrHandle, sMbrNames, sMbrQual);
  }

  public Object[] essOtlQueryMembersByName(int sessionID, String sDimName, int iFromGen, int iToGen, String sMbrName, String sAncestorName, String sAliasName, int iRetType, int iStartPos)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryMembersByName(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimName, iFromGen, iToGen, sMbrName, sAncestorName, sAliasName, iRetType, iStartPos);
  }

  public long[] essOtlQueryAttributes(int sessionID, boolean bMbrExp, int iAttrType, String sAttrValue, short iLimitSets, short bToGuest, String[] sMbrNames, short iRetSize)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryAttributes(essMemSelContext.getConnection(), essMemSelContext.getHandle(), bMbrExp, iAttrType, sAttrValue, iLimitSets, bToGuest, sMbrNames, iRetSize);
  }

  public void essOtlFreeMembers(int sessionID, long[] lMbrProps)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    EssOlapMetaDataService.essOtlFreeMembers(essMemSelContext.getConnection(), essMemSelContext.getHandle(), lMbrProps);
  }

  public Object[] essOtlQueryMembersEx(int sessionID, String sDimName, String sMbrName, int iMemberRetType)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryMembersEx(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimName, sMbrName, iMemberRetType);
  }

  public EssOutlineProperties essOtlGetOutlineInfoMS(int sessionID)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetOutlineInfo(essMemSelContext.getConnection(), essMemSelContext.getHandle());
  }

  public String essOtlGetDTSMemberAliasMS(int sessionID, String sMbrName, String sAliasTableName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetDTSMemberAlias(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sMbrName, sAliasTableName);
  }

  public String[] essOtlGetEnabledDTSMembersMS(int sessionID)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetEnabledDTSMembers(essMemSelContext.getConnection(), essMemSelContext.getHandle());
  }

  public String[] essOtlGetGenNamesMS(int sessionID, String sDimensionName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetGenNames(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName);
  }

  public String[] essOtlGetLevelNamesMS(int sessionID, String sDimensionName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetLevelNames(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName);
  }

  public String[] essOtlGetDimensionUserAttributesMS(int sessionID, String sDimensionName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName);
  }

  public String[] essOtlGetUserAttributesMS(int sessionID, long pMbr)
    throws EssException
  {
    EssOtlConnectionContext essOtlConnectionContext = m_session.getOtlContext(false);
    return EssOlapMetaDataService.essOtlGetUserAttributes(essOtlConnectionContext.getConnection(), essOtlConnectionContext.getHandle(), pMbr);
  }

  public String essOtlGetMemberAliasMS(int sessionID, long pMbr, String sAliasTableName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberAlias(essMemSelContext.getConnection(), essMemSelContext.getHandle(), pMbr, sAliasTableName);
  }

  public int essOtlGetAliasTableIndexMS(int sessionID, String sAliasTableName)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetAliasTableIndex(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sAliasTableName);
  }

  public String essOtlGetMemberFormulaMS(int sessionID, long lParam)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberFormula(essMemSelContext.getConnection(), essMemSelContext.getHandle(), lParam);
  }

  public String essOtlGetMemberLastFormulaMS(int sessionID, long pMbr)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberLastFormula(essMemSelContext.getConnection(), essMemSelContext.getHandle(), pMbr);
  }

  public String essOtlGetMemberCommentExMS(int sessionID, long pMbr)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlGetMemberCommentEx(essMemSelContext.getConnection(), essMemSelContext.getHandle(), pMbr);
  }

  public int[] essOtlQueryGenerationInfo(int sessionID, String sDimensionName, int iLevel)
    throws EssException
  {
    EssMemSelContext essMemSelContext = m_session.getMemSelContext(true);
    return EssOlapMetaDataService.essOtlQueryGenerationInfo(essMemSelContext.getConnection(), essMemSelContext.getHandle(), sDimensionName, iLevel);
  }

  public void essMainSetOlapPassword(String sAdminServerName, String sUserName, String sOldPassword, String spassword)
    throws EssException
  {
    try
    {
      // Uses its own engine instance rather than s_hInst, and terminates it in finally even when
      // the login fails.
      long hInst = EssOlapMainService.Init(new EssINIT());
      try
      {
        // Logging in with the old and new passwords changes the password; the resulting context is
        // logged out right away.
        EssLOGIN loginInfo = EssOlapMainService.LoginSetPassword(hInst, sAdminServerName, sUserName, sOldPassword, spassword);
        EssOlapMainService.Logout(loginInfo.getHCtx());
      }
      finally
      {
        EssOlapMainService.Term(hInst);
      }
      // The session keeps the new password only when it uses a password rather than a token, and
      // only when the user matches the session's user without regard to case.
      if ((m_session != null) && (!m_session.isPasswordToken()) && 
        (sUserName.equalsIgnoreCase(m_session.getUserName())))
        m_session.setPassword(spassword);
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65538), t);
    }
  }

  public void essMainLogout(long hInst, long hCtx, int isOltp)
    throws EssException
  {
    try
    {
      // The handles passed in are not read; closing the session's main context ends the login made
      // by essMainLogin.
      m_session.getMainContext(false).close(false);
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65539), t);
    }
  }

  public void essMainLogoutSV(long hInst, long hCtx)
    throws EssException
  {
    try
    {
      // Logs out the context before terminating the instance; this pairs with essMainLoginSV,
      // which creates its own instance.
      EssOlapMainService.Logout(hCtx);
      EssOlapMainService.Term(hInst);
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65539), t);
    }
  }

  // The token arguments are not used; the login goes through the session's main context.
  public long[] essMainLogin(String sAdminServerName, EssAccessToken EssAccessTok, boolean bAdminLogin, boolean bShutdownOnceLastDbgoesOut, boolean bSwitchServerGenOK, boolean bUnicodeMode, String sClientLocale)
    throws EssException
  {
    // Only the server name goes on; the token, locale and mode flags are dropped, and the overload
    // called here does not read user name or password either.
    return essMainLogin(sAdminServerName, null, null, false, s_createUsrIfNotExisting, s_changePwdIfMismatch);
  }

  public long[] essMainLogin(String sAdminServerName, String sUserName, String sPassword, boolean bShutdownOnceLastDbgoesOut, boolean bCreateUserIfMissing, boolean bChangePassIfMismatch)
    throws EssException
  {
    // Only the server name is used: it is stored on the session, and the session's main context is
    // opened. The user name, password and flags are not read. rc holds the instance handle, the
    // context handle and an unused 0.
    long[] rc = new long[3];
    try
    {
      m_session.setOlapServerName(sAdminServerName);
      m_session.getMainContext(true).open();
      rc[0] = m_session.getMainContext(false).getMainConnection().getInstanceHandle();
      rc[1] = m_session.getMainContext(false).getMainConnection().getContextHandle();

      return rc;
    }
    catch (Throwable t)
    {
      throw ex_olap(getMethodName(65537), t);
    }
  }
  
public EssLOGIN essMainLoginToMyAnalytics(String h, String userName, String password) 
        throws EssException
{

    long rc[] = new long[3];
    int olap_err = 0;
    try
    {
        // Each call creates its own engine instance. If the login fails after Init, that instance
        // is terminated before the error is translated.
        rc[0] = EssOlapMainService.Init(new EssINIT());
        EssLOGIN login_info = EssOlapMainService.LoginToMyAnalytics(rc[0], h, userName, password);
        rc[1] = login_info.getHCtx();
        return login_info;
    }
    catch(Exception e)
    {
        if (rc[0] != 0)
        {
            try { EssOlapMainService.Term(rc[0]); } catch (Throwable t) { }
        }
        if (e instanceof EssMAPIException)
        {
            EssMAPIException ee = (EssMAPIException) e;
            olap_err = ee.getErrorNo();
            // Error 1042006 gets a message naming the host, with text from errMsg. Other engine
            // errors take their text from ex_olap, and non-engine errors quote the host name.
            if (olap_err == 1042006)
            {
                if(olap_err == 1042006)
                {
                    throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server_at") + " " +
                       h + ". " + errMsg(ee), ee.getErrorNo(), ee.getErrorMessage());
                }               
            }
            throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
               ". " + DsfResourceBundle.sm_getString("Error") + ":" + ex_olap(ee).getMessage(), ee.getErrorNo(), ee.getErrorMessage());
        }               
        else  throw new EssException(DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
                  " \"" + h + "\". " + e.getMessage());
    }
}

  public static EssLOGIN essMainLoginSV(String h, String userName, String password, boolean bUnicodeServer, String sClientLocale)
	throws EssException
  {
	// Static overload using the shared default create-user and change-password flags.
	return essMainLoginSV(h, userName, password, bUnicodeServer, s_createUsrIfNotExisting, s_changePwdIfMismatch, sClientLocale);
  }
  
  public static EssLOGIN essMainLoginSV(String h, String userName, String password, boolean bUnicodeMode, boolean bCreateUserIfMissing, boolean bChangePassIfMismatch, String sClientLocale)
    throws EssException
  {
    long rc[] = new long[3];
    int olap_err = 0;
    try
    {
      rc[0] = EssOlapMainService.Init(new EssINIT());
      EssLOGIN login_info = null;

      // A non-null client locale selects the locale-aware login call.
      if (sClientLocale != null)
      {
        login_info = EssOlapMainService.Login( rc[0], h, userName, password, bUnicodeMode, sClientLocale);
      }
      else
      {
        login_info = EssOlapMainService.Login(rc[0], h, userName, password, bUnicodeMode);
      }
      // rc[1] is filled but only the login info is returned. The caller owns the new instance and
      // context and ends them with essMainLogoutSV.
      rc[1] = login_info.getHCtx();
      return login_info;
    }
    catch(Exception e)
    {
        if (rc[0] != 0)
        {
            try { EssOlapMainService.Term(rc[0]); } catch (Throwable t) { }
        }
        if (e instanceof EssMAPIException)
        {
            EssMAPIException ee = (EssMAPIException) e;
            olap_err = ee.getErrorNo();
            if (olap_err == 1042006)
              throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server_at") + " " +
                 h + ". " + errMsg(ee), ee.getErrorNo(), ee.getErrorMessage());

            throw new EssException(4, DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
               ". " + DsfResourceBundle.sm_getString("Error") + ":" + ex_olap(ee).getMessage(), ee.getErrorNo(), ee.getErrorMessage());
        }               
        else  throw new EssException(DsfResourceBundle.sm_getString("Cannot_connect_to_analytic_server") +
                  " \"" + h + "\". " + e.getMessage());
    }
  }
  
  public long essMainCreateLocalContext(String h, String testMode)
    throws EssException
  {
    try
    {
      // Local contexts are created on the shared s_hInst. Each wrapper here passes its own method
      // id to getMethodName, which names the operation in the error text; the list-applications
      // and list-databases pairs share an id.
      return EssOlapMainService.CreateLocalContext(s_hInst, h, testMode);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65540),t);
    }
  }

  public void essMainDeleteLocalContext(long handle)
    throws EssException
  {
    try
    {
      EssOlapMainService.DeleteLocalContext(handle);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65541),t);
    }
  }
 
  public int essMainGetAPIVersion()
    throws EssException
  {
    try
    {
      return (int) EssOlapMainService.GetAPIVersion();
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65542),t);
    }
  }

  public short[] essMainGetVersion(long hCtx)
    throws EssException
  {
    try
    {
      EssVERSION v = EssOlapMainService.GetVersion(hCtx);
      // Returned as release, version and revision, in that order.
      return new short[]{ v.getRelease(), v.getVersion(), v.getRevision() };
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65543),t);
    }
  }
  
  public EssLOGIN essMainLoginAndGetAppCubeNames(String h, String userName, String password)
    throws EssException
  {
    try
    {
      // Logs in on the shared instance; the caller owns the returned context.
      return EssOlapMainService.Login(s_hInst, h, userName, password);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65544),t);
    }
  }
  
  public EssLOGIN essMainLoginSetPassword(String h, String userName, String password, String newPassword)
  throws EssException
  {
	try
    {
		return EssOlapMainService.LoginSetPassword( s_hInst, h, userName, password, newPassword);
    }
    catch (EssMAPIException em)
    { 
      // Only the error number reaches the message, and the engine's text is replaced by an empty
      // string; errors other than engine errors pass through uncaught.
      throw new EssException(4, 
        DsfResourceBundle.sm_getString("Cannot_set_password._OLAP_error") + 
        " " + em.getErrorNo() + ".", em.getErrorNo(), "");
    }
  }
  
  public void essMainLogoutUser(long hCtx, long loginId)
    throws EssException
  {
    try
    {
      EssOlapMainService.LogoutUser(hCtx, loginId);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65546),t);
    }
  }
  
  public int essMainLogSize(long hCtx, boolean appLogFlag, String appName)
    throws EssException
  {
    try
    {
      return (int) EssOlapMainService.LogSize(hCtx, appLogFlag, appName);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65547),t);
    }
  }

  public void essMainShutdownServer(String h, String userName, String password)
    throws EssException
  {
    try
    {
      EssOlapMainService.ShutdownServer(s_hInst, h, userName, password);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65548),t);
    }
  }
  
  public void essMainValidateHCtx(long hCtx)
    throws EssException
  {
    try
    {
      EssOlapMainService.ValidateHCtx(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65549),t);
    }
  }
  
  public void essMainWriteToLogFile(long hCtx, boolean appLogFlag, String logMessage)
    throws EssException
  {
    try
    {
      EssOlapMainService.WriteToLogFile(hCtx, appLogFlag, logMessage);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65550),t);
    }
  }
  
  public String[] essMainListAliases(long hCtx)
    throws EssException
  {
    try
    {
      return EssOlapMainService.ListAliases(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65551),t);
    }
  }
  
  public static String[] essMainListAliasesSV(long hCtx)
    throws EssException
  {
    try
    {
      // Static twin of essMainListAliases for callers without a plugin instance, so the
      // getMethodName it calls is necessarily static as well.
      return EssOlapMainService.ListAliases(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65551),t);
    }
  }

  public void essMainLoadAlias(long hCtx, String alias, String dbName)
    throws EssException
  {
    try
    {
      EssOlapMainService.LoadAlias(hCtx, alias, dbName);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65552),t);
    }
  }
  
  public String essMainGetAlias(long hCtx)
    throws EssException
  {
    try
    {
      return EssOlapMainService.GetAlias(hCtx);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65553),t);
    }
  }

  public void essMainSetAlias(long hCtx, String aliasTabName)
    throws EssException
  {
    try
    {
      EssOlapMainService.SetAlias(hCtx, aliasTabName);
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65554),t);
    }
  }
  
  public String[][] essMainDisplayAlias(long hCtx, String aliasName)
    throws EssException
  {
    try
    {
      // Each row is the member name followed by its alternate name.
      EssMBRALT[] arr = EssOlapMainService.DisplayAlias(hCtx, aliasName);
      int len = arr.length;
      String[][] alt = new String[len][2];
      for (int i = 0; i < len; i++)
      {
        alt[i][0] = arr[i].getMbrName();
        alt[i][1] = arr[i].getAltName();
      }
      return alt;
    }
    catch(Throwable t) {
              throw  ex_olap(getMethodName(65555),t);
    }
  }


    public void essMainRemoveAlias(long hCtx, String sAlias)
        throws EssException
    {
        try {
            EssOlapMainService.RemoveAlias(hCtx, sAlias);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65556), t);
        }
    }

    public void essMainClearAliases(long hCtx)
        throws EssException
    {
        try {
            EssOlapMainService.ClearAliases(hCtx);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65557), t);
        }
    }

    public Object[] essMainGetActive(long hCtx)
        throws EssException
    {
        try {
            // Returns the app name, the db name and the access rights as an Integer, or null when
            // the server reports nothing active.
            EssActiveInfo res = EssOlapMainService.GetActive(hCtx);
            if (res == null)
            {
                return null;
            }
            else
            {
                Object args[] = new Object[3];
                args[0] = res.getAppName();
                args[1] = res.getDbName();
                args[2] = new Integer((int) res.getAccessRights());
                return args;
            }
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65558), t);
        }
    }

    //
    // If the context is already active, activation is forced again only when the
    // server reports no active application or database
    //
    public void essMainSetActive(long hCtx, String sAppName, String sDbName)
        throws EssException
    {
        EssMainConnectionContext mainctx = m_session.getMainContext(true);
        // First activation on this context. In cluster mode only the cluster's own app and cube
        // may be activated, compared without case against component 0, and the session's actual
        // names are sent. Otherwise the given names go straight through. In both cases the context
        // remembers the names the caller gave.
        if (!mainctx.getIfActive())
        {
            if(m_session.isClusterMode()){
                SVCluster svCluster = m_session.getCluster();
                SVClusterComp comp = svCluster.getComponent(0);
                //
                // Only the cluster's own application and cube may be set active
                //
                if(comp.getApp().equalsIgnoreCase(sAppName) && comp.getCube().equalsIgnoreCase(sDbName))
                    essMainSetActiveSV(hCtx, m_session.getActualAppName(), m_session.getActualCubeName());
                else
                    throw new EssException(DsfResourceBundle.sm_getString("Cannot_set_active_another_app_cube_in_cluster_mode"));
            }
            else
                essMainSetActiveSV(hCtx, sAppName, sDbName);
            mainctx.setIfActive(sAppName, sDbName);
        }
        else
        {
            // Already active: the server is asked what is active, and activation is redone only
            // when the app or db it reports is missing or empty. Otherwise nothing is sent, even
            // if different names were asked for.
            Object all[] = essMainGetActive(hCtx);
            if(all == null || all[0] == null || all[0].toString().equals("") || all[1] == null || all[1].toString().equals(""))
            {
                essMainSetActiveSV(hCtx, sAppName, sDbName);
                mainctx.setIfActive(sAppName, sDbName);
            }
        }
    }

    public void essMainSetActiveSV(long hCtx, String sAppName, String sDbName)
        throws EssException
    {
        try {
            EssOlapMainService.SetActive(hCtx, sAppName, sDbName);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65559), t);
        }
    }

    public void essMainClearActive(long hCtx)
            throws EssException
    {
        try {
            EssOlapMainService.ClearActive(hCtx);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65560), t);
        }
    }

    public String[] essMainListApplications(long hCtx)
            throws EssException
    {
        try {

            String asNames[] = null;
            // In cluster mode the only visible application is component 0's, whatever the server
            // holds; outside cluster mode a null list becomes an empty array.
            if(m_session.isClusterMode()){
                SVCluster svCluster = m_session.getCluster();
                asNames = new String[1];
                asNames[0] = svCluster.getComponent(0).getApp();
            } else {
                asNames = EssOlapMainService.ListApplications(hCtx);
                if(asNames == null)
                    return new String[0];
            }
            return asNames;
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65561), t);
        }
    }

    public static String[] essMainListApplicationsSV(long hCtx)
            throws EssException
    {
        try {
            // Unlike the instance method, this passes a null list through unchanged.
            return EssOlapMainService.ListApplications(hCtx);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65561), t);
        }
    }
    
    public void essMainCreateApplication(
            long hCtx,
            String sAppName,
            EssApplicationState appstate,
            String atype)
        throws EssException
    {
        // The application is created first, and the state is applied only if one was given; an
        // error while setting the state leaves the new application in place.
        essMainCreateApplication(hCtx, sAppName, atype);
        if(appstate != null)
        {
            essMainSetApplicationState(hCtx, sAppName, appstate);
        }
    }

    public void essMainCreateStorageTypedApplication(long hCtx, String sAppName,
                                                EssApplicationState appstate, Short ashortType) throws EssException
    {
        try {
            short nStorageType = ashortType.shortValue();
            // Only storage type 4 is accepted. Every other value reaches default and throws the
            // invalid-type error, which ex_olap then wraps.
            switch(nStorageType)
            {
            default:
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_create_application._Invalid_type."));

            case 4:
                EssOlapMainService.CreateStorageTypedApplication(hCtx, sAppName, nStorageType);
                break;
            }
       }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65563), t);
        }

        // The state is applied outside the try, so its errors carry method id 65569 rather than
        // 65563.
        if(appstate != null)
            essMainSetApplicationState(hCtx, sAppName, appstate);
    }

    private void essMainCreateApplication(long hCtx, String sAppName,
                                         String atype) throws EssException
    {
        try
        {
            // Type names map to codes without regard to case: native to 2 and utf8 to 3. Null uses
            // the plain create call, and any other name is refused. essMainGetApplicationInfo maps
            // code 3 back to utf8 and every other code to native.
            if(atype != null)
            {
                if(atype.equalsIgnoreCase("native"))
                    EssOlapMainService.CreateApplicationEx(hCtx, sAppName, (short)2);
                else if(atype.equalsIgnoreCase("utf8"))
                    EssOlapMainService.CreateApplicationEx(hCtx, sAppName, (short)3);
                else
                    throw new EssException(DsfResourceBundle.sm_getString("Cannot_create_application._Invalid_type."));
            }
            else
            {
                EssOlapMainService.CreateApplication(hCtx, sAppName);
            }
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65562), t);
        }
    }

    public void essMainDeleteApplication(long hCtx, String sAppName)
        throws EssException
    {
        try {
            EssOlapMainService.DeleteApplication(hCtx, sAppName);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65564), t);
        }
    }

    public void essMainRenameApplication(long hCtx, String sAppName, String sNewAppName)
        throws EssException
    {
        try {
            EssOlapMainService.RenameApplication(hCtx, sAppName, sNewAppName);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65565), t);
        }
    }

    public void essMainCopyApplication(long hSourceCtx, long hTargetCtx,
                                          String sSourceAppName, String sTargetAppName)
    throws EssException
    {
        try {
            EssOlapMainService.CopyApplication(hSourceCtx, hSourceCtx, sSourceAppName, sTargetAppName);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65566), t);
        }
    }

    public EssAppInfoEx[] essMainGetApplicationInfoEx(long hCtx, String sAppName)
        throws EssException
    {
        EssAppInfoEx esstemp[];

        try {
            esstemp = EssOlapMainService.GetApplicationInfoEx(hCtx, sAppName);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65567), t);
        }
        return esstemp;
    }

    public EssApplicationState essMainGetApplicationState(
            long hCtx,
            String sAppName) throws EssException  {

        EssApplicationState essapstate = null;
        try {
            EssAPPState essappstate = EssOlapMainService.GetApplicationState(hCtx, sAppName);
            // Copies each engine field across; access is narrowed to short, and the lock timeout
            // and LRO size limit are narrowed to int.
            essapstate = new EssApplicationState();
            essapstate.desc = essappstate.getDescription();
            essapstate.loadable = essappstate.getLoadable();
            essapstate.autoLoad = essappstate.getAutoload();
            essapstate.access = (short)essappstate.getAccess();
            essapstate.connects = essappstate.getConnects();
            essapstate.commands = essappstate.getCommands();
            essapstate.updates = essappstate.getUpdates();
            essapstate.security = essappstate.getSecurity();
            essapstate.lockTimeOut = (int)essappstate.getLockTimeout();
            essapstate.lroFileSizeLimit = (int)essappstate.getLroSizeLimit();
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65568), t);
        }
        return essapstate;
    }

    public void essMainSetApplicationState(
            long hCtx,
            String sAppName,
            EssApplicationState essapstate) throws EssException  {

        try {
            EssAPPState essappstate1 = new EssAPPState(essapstate.desc,
                                    essapstate.loadable,
                                    essapstate.autoLoad,
                                    essapstate.access,
                                    essapstate.connects,
                                    essapstate.commands,
                                    essapstate.updates,
                                    essapstate.security,
                                    essapstate.lockTimeOut,
                                    essapstate.lroFileSizeLimit);
            essappstate1.setSecurity(essapstate.security);
            EssOlapMainService.SetApplicationState(hCtx, sAppName, essappstate1);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65569), t);
        }

    }

    public EssApplicationInformation essMainGetApplicationInfo(long hCtx, String sAppName)
            throws EssException {
        EssApplicationInformation appinfo = null;
        try {
            EssAPPInfo temp = EssOlapMainService.GetApplicationInfo(hCtx, sAppName);
            // A null reply becomes a not-found error whose message ends with the number 1.
            if(temp == null){
                throw new EssException(DsfResourceBundle.sm_getString("Specified_application_is_not_found.") + " " + 1);
            }
            appinfo= new EssApplicationInformation();

            appinfo.name =  temp.getName();
            appinfo.server = temp.getServer();
            appinfo.status = temp.getStatus();
            appinfo.nConnects = temp.getnConnects();
            appinfo.elapsedAppTime = (int)temp.getElapsedAppTime();
            appinfo.nDbs = temp.getnDbs();
            appinfo.type = temp.getAppType() == 3 ? "utf8" : "native";
            appinfo.locale = temp.getAppLocale();
            appinfo.storageType = temp.getStorageType();
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65570), t);
        }
        return appinfo;
    }


    public EssOlapUserProperties essMainGetOlapUser(long hCtx, String sUserName) throws EssException
    {
        try {
            EssUSERINFOEX eussx = EssOlapMainService.GetUserEx(hCtx, sUserName);
            // All nineteen fields are copied, including password, protocol and connection
            // parameters, which the list methods leave null.
            return new EssOlapUserProperties(
                                eussx.getName(),
                                eussx.getPassword(),
                                eussx.getAppName(),
                                eussx.getDbName(),
                                eussx.IsLogIn(),
                                eussx.getType(),
                                eussx.getAccess(),
                                eussx.getMaxAccess(),
                                eussx.getExpiration(),
                                eussx.getLastLogin(),
                                eussx.getDbConnectTime(),
                                eussx.getFailCount(),
                                eussx.getLoginId(),
                                eussx.getDescription(),
                                eussx.getEMailID(),
                                eussx.IsLockedOut(),
                                eussx.IsPwdChgNow(),
                                eussx.getProtocol(),
                                eussx.getConnparam()
                );
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65708), t);
        }
    }


    public EssOlapUserProperties[] essMainListOlapUsers(long hCtx, String sAppName, String sDbName,
                final String sFilter, boolean bEx) throws EssException
    {
        EssUSERINFO eus[] = null;
        try {
            // bEx selects the filtered listing, and sFilter is used only then. A null reply yields
            // an empty array.
            if(bEx)
                eus = EssOlapMainService.ListUsersEx(hCtx, sAppName, sDbName, sFilter);
            else
                eus = EssOlapMainService.ListUsers(hCtx, sAppName, sDbName);

            int count = eus == null ? 0 : eus.length;
            EssOlapUserProperties[] users = new EssOlapUserProperties[count];
            for(int i = 0; i < count; i++)
            {
                EssUSERINFO eu = eus[i];
                // In list results the password, protocol and connection parameters are left null.
                users[i] = new EssOlapUserProperties(
                        eu.getName(),
                        null, // password
                        eu.getAppName(),
                        eu.getDbName(),
                        eu.IsLogIn(),
                        eu.getType(),
                        eu.getAccess(),
                        eu.getMaxAccess(),
                        eu.getExpiration(),
                        eu.getLastLogin(),
                        eu.getDbConnectTime(),
                        eu.getFailCount(),
                        eu.getLoginId(),
                        eu.getDescription(),
                        eu.getEMailID(),
                        eu.IsLockedOut(),
                        eu.IsPwdChgNow(),
                        null,
                        null
                );
            }
            return users;
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65704), t);
        }
    }


    public EssOlapUserProperties[] essMainListOlapGroups(long hCtx, String sAppName, String sDbName)
            throws EssException
    {
        try {
            EssUSERINFO eus[] = EssOlapMainService.ListGroups(hCtx, sAppName, sDbName);

            // Groups are returned in the same user-properties shape as users, with the same null
            // fields.
            int count = eus == null ? 0 : eus.length;
            EssOlapUserProperties[] groups = new EssOlapUserProperties[count];
            for(int i = 0; i < count; i++)
            {
                EssUSERINFO eu = eus[i];
                groups[i] = new EssOlapUserProperties(
                        eu.getName(),
                        null, // password
                        eu.getAppName(),
                        eu.getDbName(),
                        eu.IsLogIn(),
                        eu.getType(),
                        eu.getAccess(),
                        eu.getMaxAccess(),
                        eu.getExpiration(),
                        eu.getLastLogin(),
                        eu.getDbConnectTime(),
                        eu.getFailCount(),
                        eu.getLoginId(),
                        eu.getDescription(),
                        eu.getEMailID(),
                        eu.IsLockedOut(),
                        eu.IsPwdChgNow(),
                        null,
                        null
                );
            }
            return groups;
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65624), t);
        }
    }


    public String[] essMainGetOlapGroupList(long hCtx, String sUserName)
            throws EssException
    {
        try {
            String groups[] = EssOlapMainService.GetGroupList(hCtx, sUserName);
            // A null group list becomes an empty array.
            if(groups != null)
                return groups;
            else
                return new String[0];
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65630), t);
        }
    }

    public EssOlapLicenseInfoProperties essMainGetOlapLicenseInfo(long hCtx, String sParam)
            throws EssException
    {
        try {
            // Fields are passed by position, so their order must match the
            // EssOlapLicenseInfoProperties constructor exactly.
            EssLICENSEINFOEX ex = EssOlapMainService.GetLicenseInfoEx(hCtx, sParam);
            return new EssOlapLicenseInfoProperties (
                ex.getServerSolutions(),
                ex.getLicenseType(),
                ex.getPort(),
                ex.getPortsInUseCount(),
                ex.getNamedUsers(),
                ex.getNamedUsersInUseCount(),
                ex.getViewOnlyUsers(),
                ex.getViewOnlyUsersInUseCount(),
                ex.getReadOnlyUsers(),
                ex.getReadOnlyUsersInUseCount(),
                ex.getCPUS(),
                ex.getAdminUsers(),
                ex.getAdminUsersInUseCount(),
                ex.getPlanningUsers(),
                ex.getPlanningUsersInUseCount(),
                ex.getRestrictedPlanningUsers(),
                ex.getRestrictedPlanningUsersInUseCount(),
                ex.getMaxConnections(),
                ex.isSpreadsheetToolkit(),
                ex.isSpreadsheetAddin(),
                ex.isASO(),
                ex.isBSO(),
                ex.isAppmanEAS(),
                ex.isAPI(),
                ex.isReports(),
                ex.isBusinessRules(),
                ex.isEDS(),
                ex.isObjects(),
                ex.isEIS(),
                ex.isCrystal(),
                ex.isReadOnlySpreadsheet(),
                ex.isReadOnlySpreadsheetToolkit(),
                ex.isLimitedSKUAppman(),
                ex.isLimitedSKUSpreadsheet(),
                ex.isPartition(),
                ex.isCurrencyConversion(),
                ex.isSQL(),
                ex.isVisualExplorer(),
                ex.isTriggers(),
                ex.isDataMining(),
                ex.isExpiring(),
                ex.getLicenseExpiryDate(),
                ex.isMacrovisionEnabled(),
                ex.isB64bit(),
                ex.isSAPBW(),
                ex.isReserved3(),
                ex.isReserved4(),
                ex.isReserved5(),
                ex.isReserved6(),
                ex.isReserved7()
                );
        }
        catch(Throwable t) {
            EssException ex = ex_olap(getMethodName(65724), t);
            throw ex;
        }
    }


    public short essMainGetRalnetiaSecurityMode(long hCtx) throws EssException
    {
        try {
            return EssOlapMainService.GetRalnetiaSecurityMode(hCtx);
        } catch(Throwable t) {
            throw ex_olap(getMethodName(65750), t);
        }
    }

    public void essMainLoadApplication(long hCtx, String sParam)
        throws EssException
    {
        try {
            EssOlapMainService.LoadApplication(hCtx, sParam);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65571), t);
        }
    }

    public void essMainUnloadApplication(long hCtx, String sParam)
        throws EssException
    {
        try {
            EssOlapMainService.UnloadApplication(hCtx, sParam);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65572), t);
        }
    }


    public EssATTRIBUTE[] essMainCheckAttributes(long hCtx, short ashort, String sParam[])
            throws EssException
    {
        try {
            // The short argument is not forwarded; only the names are checked.
            return EssOlapMainService.CheckAttributes(hCtx, sParam);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65573), t);
        }
    }

    public String[][] essMainGetAssociatedAttributesInfo(long hCtx, String sAppName, String sDbName)
            throws EssException
    {
        try {
            String[][] asResult = null; // per row: [MbrName, DimName, Type, Value]
            EssAttributeInfo attrinfos[] = EssOlapMainService.GetAssociatedAttributesInfo(hCtx, sAppName, sDbName);
            if(attrinfos != null)
            {
                int n = attrinfos.length;
                asResult = new String[n][4];
                for(int i = 0; i < n; i++)
                {
                    asResult[i][0] = attrinfos[i].getMbrName();
                    asResult[i][1] = attrinfos[i].getDimName();
                    EssAttributeValue attrval = attrinfos[i].getAttribute();
                    // Type codes map to names: 0 is none, 255 auto, 10 string, 8 double, 9 boolean
                    // and 11 datetime. Any other code aborts the whole call. Datetime values
                    // become whole seconds; for example, a Date of 86,400,500 ms gives "86400".
                    switch(attrval.getDataType())
                    {
                        case 0:
                            asResult[i][2] = "none";
                            asResult[i][3] = "";
                            break;

                        case 255:
                            asResult[i][2] = "auto";
                            asResult[i][3] = "";
                            break;

                        case 10:
                            asResult[i][2] = "string";
                            asResult[i][3] = (String)attrval.getObject();
                            break;

                        case 8:
                            asResult[i][2] = "double";
                            asResult[i][3] = ((Double)attrval.getObject()).toString();
                            break;

                        case 9:
                            asResult[i][2] = "boolean";
                            asResult[i][3] = ((Boolean)attrval.getObject()).toString();
                            break;

                        case 11:
                            asResult[i][2] = "datetime";
                            asResult[i][3] = "" + ((Date)attrval.getObject()).getTime() / 1000L;
                            break;

                        default:
                            throw new EssException(DsfResourceBundle.sm_getString("Unknown_type_in_associated_attributes."));
                    }
                }

            }
            // Null when the engine returned no attribute info.
            return asResult;
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65574), t);
        }
    }

    public EssAttributeInfo essMainGetAttributeInfo(long hCtx, String sParam)
        throws EssException
    {
        try {
            return EssOlapMainService.GetAttributeInfo(hCtx, sParam);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65575), t);
        }
    }


    public EssAttributeSpecs essMainGetAttributeSpecifications(long hCtx)
        throws EssException
    {
        EssAttributeSpecs attr;
        try {
            attr = EssOlapMainService.GetAttributeSpecifications(hCtx);
        } catch(Throwable t) {
            throw ex_olap(getMethodName(65576), t);
        }
        return attr;
    }

    EssiObjectDef convEssOBJDEF_to_EssiObjectDef(EssObjectDef eo)
        throws EssException
    {
        // The handle and object type are narrowed to int for the API-side object.
        return new EssiObjectDef((int) eo.gethCtx(), (int) eo.getObjType(),
                                eo.getAppName(), eo.getDbName(), eo.getFileName());
    }

    EssObjectDef convEssiObjectDef_to_EssOBJDEF(EssiObjectDef eo)
        throws EssException
    {
        // A null definition maps to null, so callers can pass null for an absent lock object or
        // location.
        if(eo == null)
            return null;
        else
            return new EssObjectDef((long) eo.hCtx, (long) eo.ObjType, eo.AppName,
                                 eo.DbName, eo.FileName);
    }

    public EssLOADBUFFER[] essMainListExistingLoadBuffers(long hCtx, String sAppName, String sDbName)
        throws EssException
    {
        try {
            return EssOlapMainService.ListExistingLoadBuffers(hCtx, sAppName, sDbName);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65749), t);
        }
    }

    public void essMainMergeDatabaseData(long hCtx, String sAppName, String sDbName, long hLB)
    throws EssException {
        try {
            EssOlapMainService.MergeDatabaseData(hCtx, sAppName, sDbName, hLB);
        }
        catch(Throwable t) {
           throw ex_olap(getMethodName(65748), t);
        }
    }

    public void essMainLoadBufferInit(long hCtx, long hCtxLB, long qwMaxCacheSize, long qwMaxSegSize, long dwCacheID)
    throws EssException {
        try {
            EssOlapMainService.LoadBufferInit(hCtx, hCtxLB, qwMaxCacheSize, qwMaxSegSize, dwCacheID);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65738), t);
        }
    }

    public void essMainLoadBufferTerm(long hCtx, long bufIds[], long commitType, long actionType, long options)
    throws EssException  {
        try {
            EssOlapMainService.LoadBufferTerm(hCtx, bufIds, commitType, actionType, options);
        }
        catch(Throwable t) {
            throw ex_olap(getMethodName(65739), t);
        }
    }




    // ################################ Cube/Db Admin Methods ################################

    public void essMainBeginDataload(long handle, boolean safeMode, boolean upgradeFile, boolean newIFile, EssiObjectDef lockObj, int sharedLocks) throws EssException {
        try {
            EssObjectDef arg_lockObj = convEssiObjectDef_to_EssOBJDEF(lockObj);

            EssOlapMainService.BeginDataload(handle, safeMode, upgradeFile, newIFile, arg_lockObj, sharedLocks);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65577), e);
        }
    }

    public void essMainClearDatabase(long handle) throws EssException {
        try {
            EssOlapMainService.ClearDatabase(handle);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65578), e);
        }
    }

    public void essMainCopyDatabase(long handle, long handle2, String application, String db, String toApplication, String toDb) throws EssException {
        try {
            EssOlapMainService.CopyDatabase(handle, handle, application, db, toApplication, toDb);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65579), e);
        }
    }

    public void essMainCreateDatabase(long handle, String application, String db, short type, boolean isTmp) throws EssException {
        try {
            EssOlapMainService.CreateDatabase (handle, application, db, type, isTmp);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65580), e);
        }
    }

    public void essMainDeleteDatabase(long handle, String application, String db) throws EssException {
        try {
            EssOlapMainService.DeleteDatabase (handle, application, db);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65581), e);
        }
    }

    public java.io.Serializable essMainEndDataload(long handle) throws EssException {
        try {
            EssMBRERR [] retVal;
            retVal = EssOlapMainService.EndDataload (handle);

                // convert between data type String[][] and EssMBRERR[]

            String [][] retVal2;
            retVal2 = null;
	    // Each load error becomes the error type as text, the member name and the record. Null
	    // means the engine reported no errors.
	    if (null != retVal) {
		retVal2 = new String[retVal.length][3];
		for (int i = 0, retValLen = retVal.length; i < retValLen; i++) {
		    retVal2[i][0] = "" + retVal[i].getErrType();
		    retVal2[i][1] = retVal[i].getName();
		    retVal2[i][2] = retVal[i].getRecord();
		}
	    }
            return (java.io.Serializable) retVal2;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65582), e);
        }
    }

    public EssRATEINFO[] essMainGetCurrencyRateInfo(long handle) throws EssException {
        return null;
    }

    public EssCubeInformation essMainGetDatabaseInfo(long handle, String application, String db) throws EssException {
        try {
            EssDBINFO dbinfo;

            dbinfo = EssOlapMainService.GetDatabaseInfo (handle, application, db);

            // A null reply is turned into a not-found error with code 1.
            if (dbinfo == null) {
                String info = DsfResourceBundle.sm_getString("Specified_cube_is_not_found.");
                info += " ";
                throw new EssException(info, 1);
            }

            EssCubeRequestInfo[] aReqInfo = null;
            EssDBREQINFO[] aDbreqinfo = dbinfo.getDbReqInfoAry();
            if(aDbreqinfo != null)
            {
                aReqInfo = new EssCubeRequestInfo[aDbreqinfo.length];

                for(int j = 0; j < aDbreqinfo.length; j++)
                {
                    EssDBREQINFO dbreqinfo = aDbreqinfo[j];
                    EssTIMERECORD timerecordStart = dbreqinfo.getStartTimeRec();
                    EssTIMERECORD timerecordEnd = dbreqinfo.getEndTimeRec();
                    // Request start and end times are converted from seconds to milliseconds, or 0
                    // when a record is missing; for example, 1,000 s becomes 1,000,000 ms.
                    aReqInfo[j] = new EssCubeRequestInfo(
			    dbreqinfo.getDbReqType(),
			    dbreqinfo.getUser(),
			    (timerecordStart != null) ? timerecordStart.getTimeValue() * 1000L : 0L,
			    (timerecordEnd != null) ? timerecordEnd.getTimeValue() * 1000L : 0L,
			    dbreqinfo.getDbReqFlags());
                }
            }
            EssCubeInformation retVal;

	    // Database type 3 is reported to the API as 2; other type codes pass through unchanged.
	    final int BSO_TYPE = 3;
            retVal = new EssCubeInformation(
		dbinfo.getAppName(),
		dbinfo.getName(),
		dbinfo.getDbType() == BSO_TYPE ? (short)2 : dbinfo.getDbType(),
		dbinfo.getStatus(),
		dbinfo.getNConnects(),
		dbinfo.getNLocks(),
		dbinfo.getNDims(),
		dbinfo.getData(),
		dbinfo.getCountry(),
		dbinfo.getTime(),
		dbinfo.getCategory(),
		dbinfo.getType(),
		dbinfo.getCrPartition(),
		dbinfo.getElapsedDbTime(),
		dbinfo.getDataCacheSize(),
		dbinfo.getIndexCacheSize(),
		dbinfo.getIndexPageSize(),
		aReqInfo,
		dbinfo.getBDbReadOnly(),
		dbinfo.getBDataCompress(),
		dbinfo.getUsDataCompressType(),
		dbinfo.getUlRetrievalBuffer(),
		dbinfo.getUlRetrievalSortBuffer(),
		dbinfo.getUsIsolationLevel(),
		dbinfo.getBPreImage(),
		dbinfo.getLTimeOut(),
		dbinfo.getUlCommitBlocks(),
		dbinfo.getUlCommitRows(),
		dbinfo.getUlDiskVolumeCount());

            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65584), e);
        }
    }

    public String essMainGetDatabaseNote(long handle, String application, String db) throws EssException {
        try {
            String retVal;
            retVal = EssOlapMainService.GetDatabaseNote (handle, application, db);
            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65585), e);
        }
    }

    public EssCubeState essMainGetDatabaseState(long handle, String application, String database) throws EssException {
        try {
            EssDBSTATE tmp_dbstate;
            tmp_dbstate = EssOlapMainService.GetDatabaseState (handle, application, database);

            EssCubeState retVal;
            // Access is narrowed to short, as in essMainGetApplicationState.
            retVal = new EssCubeState( tmp_dbstate.getDescription(),
                    tmp_dbstate.getLoadable(),
                    tmp_dbstate.getAutoload(),
                    (short) tmp_dbstate.getAccess(),
                    tmp_dbstate.getIndexType(),
                    tmp_dbstate.getMaxMem(),
                    tmp_dbstate.getMaxMemDataFileCache(),
                    tmp_dbstate.getCalcNoAggMissing(),
                    tmp_dbstate.getCalcNoAvgMissing(),
                    tmp_dbstate.getCalcTwoPass(),
                    tmp_dbstate.getCalcCreateBlock(),
                    tmp_dbstate.getCrDbName(),
                    tmp_dbstate.getCrTypeMember(),
                    tmp_dbstate.getCrConvType(),
                    tmp_dbstate.getMaxMemIndex(),
                    tmp_dbstate.getIndexPageSize(),
                    tmp_dbstate.getBCacheMemLocking(),
                    tmp_dbstate.getDataCompress(),
                    tmp_dbstate.getDataCompressType(),
                    tmp_dbstate.getRetrievalBuffer(),
                    tmp_dbstate.getRetrievalSortBuffer(),
                    tmp_dbstate.getIsolationLevel(),
                    tmp_dbstate.getPreImage(),
                    tmp_dbstate.getTimeOut(),
                    tmp_dbstate.getCommitBlocks(),
                    tmp_dbstate.getCommitRows(),
                    tmp_dbstate.getNVolumes(),
                    tmp_dbstate.getIOAccessFlagInUse(),
                    tmp_dbstate.getNoWaitIO(),
                    tmp_dbstate.getIOAccessFlagPending());

            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65586), e);
        }
    }

    public EssCubeStatistics essMainGetDatabaseStats(long handle, String application, String db) throws EssException {
        try {
            EssDBSTATS tmp_dbstats;
            tmp_dbstats = EssOlapMainService.GetDatabaseStats (handle, application, db);
            // A null reply gives default statistics instead of an error.
            if(tmp_dbstats == null)
                return new EssCubeStatistics();
            EssCubeStatistics retVal;
            retVal = new EssCubeStatistics(tmp_dbstats.getIndexType(),
                    tmp_dbstats.getNDims(),
                    tmp_dbstats.getDeclaredBlockSize(),
                    tmp_dbstats.getActualBlockSize(),
                    tmp_dbstats.getDeclaredMaxBlocks(),
                    tmp_dbstats.getActualMaxBlocks(),
                    tmp_dbstats.getNonMissingLeafBlocks(),
                    tmp_dbstats.getNonMissingNonLeafBlocks(),
                    tmp_dbstats.getNonMissingBlocks(),
                    tmp_dbstats.getPagedOutBlocks(),
                    tmp_dbstats.getPagedInBlocks(),
                    tmp_dbstats.getInMemCompBlocks(),
                    tmp_dbstats.getTotalBlocks(),
                    tmp_dbstats.getNonExclusiveLockCount(),
                    tmp_dbstats.getExclusiveLockCount(),
                    tmp_dbstats.getTotMemPagedInBlocks(),
                    tmp_dbstats.getTotMemBlocks(),
                    tmp_dbstats.getTotMemIndex(),
                    tmp_dbstats.getTotMemInMemCompBlocks(),
                    tmp_dbstats.getBlockDensity(),
                    tmp_dbstats.getSparseDensity(),
                    tmp_dbstats.getCompressionRatio() );

            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65587), e);
        }
    }

    public EssAppDB[] essMainListCurrencyDatabases(long handle, String application) throws EssException {
        try {
            EssAppDB [] apcinfo;

            apcinfo = EssOlapMainService.ListCurrencyDatabases (handle, application);
            return apcinfo;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65588), e);
        }
    }

    public String[] essMainListDatabases(long handle, String application) throws EssException {
        try {
            // Cluster mode exposes only component 0's cube, whatever application is asked for.
            if (m_session.isClusterMode()) {
                SVCluster cluster = m_session.getCluster();
                String[] dbArray = new String[1];
                dbArray[0] = cluster.getComponent(0).getCube();
                return dbArray;
            } else {
                return essMainListDatabasesSV(handle, application);
            }
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65589), e);
        }
    }

    public String[] essMainListDatabasesSV(long handle, String application) throws EssException {
        try {
            EssAppDB [] apcinfo;

            apcinfo = EssOlapMainService.ListDatabases (handle, application);
            String [] retVal;
            if(apcinfo != null){
                retVal = new String[ apcinfo.length ];
                for(int counter0=0; counter0<apcinfo.length; ++counter0 )
                    retVal[counter0] = apcinfo[counter0].getDbName();
            }
            else
                retVal = new String[ 0 ];

            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65589), e);
        }
    }

    public void essMainLoadDatabase(long handle, String application, String database) throws EssException {
        try {
            EssOlapMainService.LoadDatabase (handle, application, database);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65590), e);
        }
    }

    public void essMainRenameDatabase(long handle, String application, String db, String new_db) throws EssException {
        try {
            EssOlapMainService.RenameDatabase (handle, application, db, new_db);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65591), e);
        }
    }

    public void essMainSetDatabaseNote(long handle, String application, String db, String note) throws EssException {
        try {
            EssOlapMainService.SetDatabaseNote (handle, application, db, note);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65592), e);
        }
    }

    public void essMainSetDatabaseState(long handle, String application, String db, EssCubeState dbcs) throws EssException {
        try {
            // Fields are passed by position. The constructor order puts the I/O flags between the
            // retrieval buffers and the isolation level, unlike the getter order in
            // essMainGetDatabaseState, so check both lists against their constructors when either
            // changes. The volume paths go as null.
            EssOlapMainService.SetDatabaseState (handle, application, db,
                    new EssDBSTATE(dbcs.Description,
                    dbcs.Loadable,
                    dbcs.Autoload,
                    dbcs.Access,
                    dbcs.IndexType,
                    dbcs.MaxMem,
                    dbcs.MaxMemDataFileCache,
                    dbcs.CalcNoAggMissing,
                    dbcs.CalcNoAvgMissing,
                    dbcs.CalcTwoPass,
                    dbcs.CalcCreateBlock,
                    dbcs.CrDbName,
                    dbcs.CrTypeMember,
                    dbcs.CrConvType,
                    dbcs.MaxMemIndex,
                    dbcs.IndexPageSize,
                    dbcs.bCacheMemLocking,
                    dbcs.DataCompress,
                    dbcs.DataCompressType,
                    dbcs.RetrievalBuffer,
                    dbcs.RetrievalSortBuffer,
                    dbcs.cIOAccessFlagInUse,
                    dbcs.bNoWaitIO,
                    dbcs.IsolationLevel,
                    dbcs.PreImage,
                    dbcs.cIOAccessFlagPending,
                    dbcs.TimeOut,
                    dbcs.CommitBlocks,
                    dbcs.CommitRows,
                    dbcs.nVolumes,
                    null /* volume paths array */ ));

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65593), e);
        }
    }

    public void essMainUnloadDatabase(long handle, String application, String database) throws EssException {
        try {
            EssOlapMainService.UnloadDatabase (handle, application, database);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65594), e);
        }
    }

    public void essMainValidateDB(long handle, String application, String database) throws EssException {
        try {
            // Polls the process state with no pause until it reads 0, so the call returns only
            // after validation ends.
            EssOlapMainService.ValidateDB(handle, application, database);
            // poll until the validation process has finished
            while (EssOlapMainService.GetProcessState(handle).getState() != 0) {
            }

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65595), e);
        }
    }

    public String essMainQueryDatabaseMembers(long handle, String database) throws EssException {
        try {
            StringBuffer sb = new StringBuffer();
            String str;

            // Member query text is streamed by GetString until it returns null, and the pieces are
            // joined without separators.
            EssOlapMainService.QueryDatabaseMembers(handle, database);
            while ((str = EssOlapMainService.GetString(handle)) != null)
                sb.append(str);

            return sb.toString();

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65596), e);
        }
    }

    public boolean essMainCheckMemberName(long handle, String memberName) throws EssException {
        try {
            return EssOlapMainService.CheckMemberName(handle, memberName);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65597), e);
        }
    }

    public EssMemberProperties essMainGetMemberInfo(long handle, String pathName) throws EssException {
        try {
            EssMemberInfo aMemberInfo = null;
            EssAttributeValue aEssAttributeValue = null;
            short [] arrayDefs = null;
            Object[] arrayValues = null;

            aMemberInfo = EssOlapMainService.GetMemberInfo (handle, pathName);

            aEssAttributeValue = aMemberInfo.getAttribute();
            if(aEssAttributeValue != null)
            {
                arrayDefs = new short[1];
                arrayValues = new Object[1];
                arrayDefs[0] = aEssAttributeValue.getDataType();
                arrayValues[0] = aEssAttributeValue.getObject();
            }
            else
            {
                arrayDefs = new short[0];
                arrayValues = new Object[0];
            }

            EssMemberProperties retVal = new EssMemberProperties();

            // Copies names, level, generation, consolidation, comment, dimension, attribute flag
            // and neighbour names; the member and dimension numbers are narrowed to int.
            retVal.szMember = aMemberInfo.getMbrName();
            retVal.usLevel = aMemberInfo.getLevel();
            retVal.usGen = aMemberInfo.getGeneration();
            retVal.usConsolidation = aMemberInfo.getUnaryCalc();
            retVal.szCurMember = aMemberInfo.getCrMbrName();
            retVal.szComment = aMemberInfo.getDescription();
            retVal.szDimName = aMemberInfo.getDimName();
            retVal.fAttributed = aMemberInfo.getAttributed();
            retVal.ParentMbrName = aMemberInfo.getParentMbrName();
            retVal.ChildMbrName = aMemberInfo.getChildMbrName();
            retVal.PrevMbrName = aMemberInfo.getPrevMbrName();
            retVal.NextMbrName = aMemberInfo.getNextMbrName();
            retVal.mbrNumber = (int)aMemberInfo.getMbrNumber();
            retVal.dimNumber = (int)aMemberInfo.getDimNumber();

            return retVal;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65598), e);
        }
    }

    public String[] essMainGetMemberCalc(long handle, String pathname) throws EssException {
        try {
            EssMemberCalcInfo memberInfo;

            memberInfo = EssOlapMainService.GetMemberCalc(handle, pathname);

            String[] array = new String[2];

            array[0] = memberInfo.getCalcStr();
            array[1] = memberInfo.getLastCalcStr();

            // replace missing calc strings with empty ones
            for (int i = 0; i < 2; i++)
                if (array[i] == null)
                    array[i] = "";

            return array;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65599), e);
        }
    }

    public EssDimensionProperties[] essMainGetDimensionInfo(long handle, String dbType) throws EssException {
        try {
            EssDimensionInfo[] dimInfoArray;
            dimInfoArray = EssOlapMainService.GetDimensionInfo(handle, dbType);

            EssDimensionProperties dimProp[];
            dimProp = new EssDimensionProperties [ dimInfoArray.length ];

            for (int i=0; i < dimInfoArray.length; i++) {
                dimProp[i] = new EssDimensionProperties(dimInfoArray[i].getDimName(),
                        dimInfoArray[i].getDimNumber(),
                        dimInfoArray[i].getDimType(),
                        dimInfoArray[i].getDimTag(),
                        dimInfoArray[i].getDeclaredDimSize(),
                        dimInfoArray[i].getActualDimSize(),
                        dimInfoArray[i].getDescription(),
                        dimInfoArray[i].getDimDataType());
            }

            return dimProp;

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65600), e);
        }
    }

    public void essMainSpanRelationalSource(long handle, boolean spanWS) throws EssException {
        try {
            EssOlapMainService.spanRelationalSource(handle, spanWS);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65601), e);
        }
    }

    public void essMainConvertApplicationToUnicode(long handle, String appName) throws EssException {
        try {
            EssOlapMainService.convertApplicationToUnicode(handle, appName);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65609), e);
        }
    }

    public void essMainSetServerMode(long handle, boolean bITIMode) throws EssException {
        try {
            EssOlapMainService.setServerMode(handle, bITIMode);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65610), e);
        }
    }

    public boolean essMainGetServerMode(long handle) throws EssException {
        try {
            return EssOlapMainService.getServerMode(handle);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65611), e);
        }
    }

    public boolean essMainVerifyFormula(long handle, String formula) throws EssException {
        try {
            return EssOlapMainService.verifyFormula(handle, formula);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65602), e);
        }
    }

    public String essMainGetCalcFunctions(long handle) throws EssException {
        try {
            return EssOlapMainService.getCalcFunctions(handle);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65603), e);
        }
    }

    public void createCDF(long handle, String appName, String cubeName, String cdfName,
            int mode, String host, String connectionInfo) throws EssException {
        try {
            EssOlapMainService.createCDF(handle, appName, cubeName, cdfName, mode,
                    host, connectionInfo);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65604), e);
        }
    }

    public void deleteCDF(long handle, String appName, String cubeName) throws EssException {
        try {
            EssOlapMainService.deleteCDF(handle, appName, cubeName);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65605), e);
        }
    }

    public void createCDM(long handle, String appName, String cubeName, String cdmName,
            String mode, String location, String connectionInfo) throws EssException {
        try {
            EssOlapMainService.createCDM(handle, appName, cubeName, cdmName, mode, location,
                    connectionInfo);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65606), e);
        }
    }

    public void deleteCDM(long handle, String appName, String cubeName) throws EssException {
        try {
            EssOlapMainService.deleteCDM(handle, appName, cubeName);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65607), e);
        }
    }

    public String[][] getCDM_CDF(long handle, String functionFlag) throws EssException {
        try {
            return EssOlapMainService.getCDM_CDF(handle, functionFlag);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65608), e);
        }
    }

    // ################################ Metadata Administration and Load Methods ################################

    public void essMainBuildDimension(long handle, EssiObjectDef location, EssiObjectDef lockObj,
            EssMBRUser buildParam, String treatRowAsLevel0) throws EssException {
        try {
            EssObjectDef arg_location = convEssiObjectDef_to_EssOBJDEF(location);
            EssObjectDef arg_lockObject = convEssiObjectDef_to_EssOBJDEF(lockObj);

            // Both object definitions are converted to outline-service form; null stays null.
            EssOlapMainService.BuildDimension(handle, arg_location, arg_lockObject,
                    buildParam, treatRowAsLevel0);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65612), e);
        }
    }

    // ################### Incremental Dimension Building Methods ###################

    public void essMainBeginIncrementalBuildDim(long handle) throws EssException {
        try {
            EssOlapMainService.BeginIncrementalBuildDim(handle);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65732), e);
        }
    }

    public void essMainIncrementalBuildDim(long handle, EssiObjectDef lockObj,
            EssiObjectDef location, String buildData,
            String dimName, int flags, String rejectSpec,
            StringBuffer traceSpec) throws EssException {
        try {
            EssObjectDef arg_lockObj = convEssiObjectDef_to_EssOBJDEF(lockObj);
            EssObjectDef arg_location = convEssiObjectDef_to_EssOBJDEF(location);

            EssOlapMainService.IncrementalBuildDim(handle, arg_lockObj, arg_location,
                    buildData, dimName, flags, rejectSpec, traceSpec);

        } catch (Throwable e) {
            throw ex_olap(getMethodName(65733), e);
        }
    }




	/*
	 * Olap Main Process Routines
	 */
	public void essMainEndIncrementalBuildDim(long hSession, String appName, short logOption, StringBuffer outInfo) throws EssException {
		try {
			EssOlapMainService.EndIncrementalBuildDim( hSession, appName, logOption, outInfo );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65734 ), e ); }
	}

	public void essMainBeginStreamBuildDim(long hSession, EssiObjectDef objsrv, int method, String recordPath) throws EssException {
		try {
			EssOlapMainService.BeginStreamBuildDim( hSession, convEssiObjectDef_to_EssOBJDEF( objsrv ), method, recordPath );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65735 ), e ); }
	}

	public void essMainEndStreamBuildDim(long hSession, StringBuffer outInfo) throws EssException {
		try {
			EssOlapMainService.EndStreamBuildDim( hSession, outInfo );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65736 ), e ); }
	}

	public void essMainBuildDimFile(long hSession,
									EssiObjectDef outline,
									EssiObjectDef rulefile,
									EssMBRUser user,
									String dataFile,
									boolean logOption ) throws EssException {
		try {
			EssOlapMainService.BuildDimFile( hSession, convEssiObjectDef_to_EssOBJDEF( outline ),
					convEssiObjectDef_to_EssOBJDEF( rulefile ), user, dataFile, logOption );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65613 ), e ); }
	}

	public void essMainBuildDimStart(long hSession) throws EssException {
		try {
			EssOlapMainService.BuildDimStart( hSession );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65614 ), e ); }
	}

	public void essMainArchiveBegin(long hSession, String archiveName, String baseDir, String password) throws EssException {
		try {
			EssOlapMainService.ArchiveBegin( hSession, archiveName, baseDir, password );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65615 ), e ); }
	}

	public void essMainArchiveEnd(long hSession, String archiveName, String baseDir) throws EssException {
		try {
			EssOlapMainService.ArchiveEnd( hSession, archiveName, baseDir );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65616 ), e ); }
	}

	public void essMainCalcFile(long hSession, long hEssFileCtx, String dbName, String calcFile, String password, boolean doSoftKill) throws EssException {
		try {
			// hSession is passed as both the session and the file context; the hEssFileCtx
			// argument isn't read.
			EssOlapMainService.CalcFile( hSession, hSession, dbName, calcFile, password, doSoftKill );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65617 ), e ); }
		// Wait for the calculation to finish; polling errors are reported only when doSoftKill is set
		try {
			while ( EssOlapMainService.GetProcessState( hSession ).getState() != 0 ) {}
		} catch (Throwable e) {
			if (doSoftKill) throw ex_olap( getMethodName( 65617 ), e );
		}
	}

	public void essMainExportToFile(long hSession, String appExpressionSource, String txtFlatFileDestination, String report_config, short format, boolean doSoftKill) throws EssException {
		try {
			// doSoftKill becomes the short flag 1 or 0, and the method then polls the process
			// state until it reads 0 before returning.
			EssOlapMainService.ExportToFile( hSession, appExpressionSource, txtFlatFileDestination, report_config, format, (short)(doSoftKill ? 1 : 0) );
			EssPROCSTATE pp = null;
			do {
				pp = EssOlapMainService.GetProcessState( hSession );
			} while ( pp.getState() != 0 );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65618 ), e ); }
	}

	public Serializable essMainImportToRalnetia(long hSession, EssiObjectDef outline, EssiObjectDef datafile, short updateType, String loginName, String password) throws EssException {
		try {
			EssMBRUser loginUser = null;
			String[][] results = (String[][])null;
			// An empty or missing login name sends no user to the engine.
			if ((loginName == null) || (loginName.length() <= 0)) {
				loginUser = null;
			} else {
				loginUser = new EssMBRUser(loginName, password);
			}
			// An updateType of 1 becomes true, and any other value false.
			Vector errors = EssOlapMainService.ImportToRalnetia( hSession,
											convEssiObjectDef_to_EssOBJDEF(outline),
											convEssiObjectDef_to_EssOBJDEF(datafile),
											loginUser,
											updateType == 1 );
			// Each row is "Error: " plus the type, then the member name and the record. results
			// stays null when there are no errors.
			for (int i = 0; (errors != null) && (i < errors.size()); ++i) {
				if (results == null) {
					results = new String[errors.size()][3];
				}
				EssMBRERR err = (EssMBRERR)errors.get(i);
				results[i][0] = new String("Error: " + err.getErrType());
				results[i][1] = err.getName();
				results[i][2] = err.getRecord();
			}
			return results;
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65619 ), e ); }
	}

	public EssDBFILEINFO[] essMainListDbFiles(long hSession, String dbName, String pattern, short fileType) throws EssException {
		try {
			return EssOlapMainService.ListDbFiles( hSession, dbName, pattern, fileType );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65620 ), e ); }
	}

	public String essMainReportFile(long hSession, long hEssFileCtx, String dbName, String reportFile, String password, boolean idOnly, boolean doSoftKill ) throws EssException {
		try {
			EssOlapMainService.ReportFile( hSession, hSession, dbName, reportFile, password, idOnly, doSoftKill ); // hSession is also passed as the file context
			StringBuffer reportSB = new StringBuffer();
			String rb = null;
			// Report text is collected until GetString returns null.
			while ( ( rb = EssOlapMainService.GetString( hSession ) ) != null ) {
				reportSB.append(rb);
			}
			return reportSB.toString();
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65621 ), e ); }
	}
	public void essMainSetDefaultCalcFile(long hSession, long hEssFileCtx, String dbName, String pattern, String password) throws EssException {
		try {
			EssOlapMainService.SetDefaultCalcFile( hSession, hSession, dbName, pattern, password ); // hSession is also passed as the file context
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65622 ), e ); }
	}

	public void essMainUpdateFile(long hSession, long hEssFileCtx, String dbName, String reportFile, String password, boolean idOnly, boolean doSoftKill ) throws EssException {
		try {
			EssOlapMainService.UpdateFile( hSession, hSession, dbName, reportFile, password, idOnly, doSoftKill ); // hSession is also passed as the file context
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65623 ), e ); }
	}

	public void essMainCreateGroup(long hSession, String groupName) throws EssException {
		try {
			EssOlapMainService.CreateGroup(hSession, groupName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65625), e);
		}
	}

	public void essMainDeleteGroup(long hSession, String groupName)
													throws EssException {
		try {
			EssOlapMainService.DeleteGroup(hSession, groupName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65626), e);
		}
	}

	public void essMainRenameGroup(long hSession, String oldName, String newName)
												throws EssException {
		try {
			EssOlapMainService.RenameGroup(hSession, oldName, newName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65627), e);
		}
	}

	public EssOlapUserProperties essMainGetOlapGroup(long hSession, String name)
												throws EssException {
		try {
			// For groups the password, protocol and connection fields are empty strings rather
			// than null.
			EssGroupInfo gi = EssOlapMainService.GetGroup(hSession, name);
			return new EssOlapUserProperties(gi.getName(), "", gi.getAppName(),
					gi.getDbName(), gi.IsLogIn(), gi.getType(), gi.getAccess(),
					gi.getMaxAccess(), gi.getExpiration(), gi.getLastLogin(),
					gi.getDbConnectTime(), gi.getFailCount(), gi.getLoginId(),
					gi.getDescription(), gi.getEMailID(), gi.IsLockedOut(),
					gi.IsPwdChgNow(), "", "");
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65628), e);
		}
	}

	public void essMainSetGroup(long hSession, EssGroupInfo grpinfo)
													throws EssException {
		try {
			EssOlapMainService.SetGroup(hSession, grpinfo);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65629), e);
		}
	}

	public void essMainSetGroupList(long hSession, String filter, String[] columns)
										throws EssException {
		try {
			EssOlapMainService.SetGroupList(hSession, filter, columns);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65631), e);
		}
	}

	public void essMainAddToGroup(long hSession, String groupName, String userName)
										throws EssException {
		try {
			EssOlapMainService.AddToGroup(hSession, groupName, userName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65632), e);
		}
	}

	public void essMainDeleteFromGroup(long hSession, String groupName, String userName)
													throws EssException {
		try {
			EssOlapMainService.DeleteFromGroup(hSession, groupName, userName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65633), e);
		}
	}

	public void essMainLROAddObject(long hSession, String[] addInfoArray, short addFlags, EssLRODESC lroDesc) throws EssException {
		try {
			// The LRO wrappers skip ex_olap. Only the exception message is kept, with a prefix
			// here and none in the other LRO wrappers, and Errors are not caught.
			EssOlapMainService.LROAddObject( hSession, addInfoArray, addFlags, lroDesc );
		} catch( Exception e ) {
				throw new EssException( DsfResourceBundle.sm_getString("Cannot_perform_operation._Error") + ": " + e.getMessage() );
		}
	}

	public EssLRODESC[] essMainLRODeleteCellObjects(long hSession, String[] searchArray) throws EssException {
		try {
			return EssOlapMainService.LRODeleteCellObjects( hSession, searchArray );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public void essMainLRODeleteObject(long hSession, EssLROHANDLE hLroObj) throws EssException {
		try {
			EssOlapMainService.LRODeleteObject( hSession, hLroObj );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC[] essMainLROGetCatalog(long hSession, String[] hierarchyArray) throws EssException {
		try {
			return EssOlapMainService.LROGetCatalog( hSession, hierarchyArray );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC essMainLROGetObject(long hSession, EssLROHANDLE hLroObj, String allocDirectory, short impl) throws EssException {
		try {
			return EssOlapMainService.LROGetObject( hSession, hLroObj, allocDirectory, impl );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC[] essMainLROListObjects(long hSession, String sCellPoint, int nListCount) throws EssException {
		try {
			return EssOlapMainService.LROListObjects( hSession, sCellPoint, nListCount );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public EssLRODESC[] essMainLROPurgeObjects(long hSession, String sCellPoint, int nStorageKey) throws EssException {
		try {
			return EssOlapMainService.LROPurgeObjects( hSession, sCellPoint, nStorageKey );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public void essMainLROUpdateObject(long hSession, EssLROHANDLE hLroObj, short lroType, EssLRODESC lroDesc) throws EssException {
		try {
			EssOlapMainService.LROUpdateObject( hSession, hLroObj, lroType, lroDesc );
		} catch( Exception e ) {
			throw new EssException(e.getMessage());
		}
	}

	public void essMainCreateLocationAlias(long hSession, String aliasName, String serverName, String appName, String dbName, String userName, String password) throws EssException {
		try {
			EssOlapMainService.CreateLocationAlias(hSession, aliasName, serverName, appName, dbName, userName, password);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65642), e);
		}
	}

	public void essMainDeleteLocationAlias(long hSession, String aliasName)
												throws EssException {
		try {
			EssOlapMainService.DeleteLocationAlias(hSession, aliasName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65643), e);
		}
	}

	public String[][] essMainGetLocationAliasList(long hSession)
												throws EssException {
		try {
			EssLocationAlias ee = EssOlapMainService.GetLocationAliasList(hSession);
			// Each row holds alias, host, app, db and user. With a count of 0 the name arrays are
			// never read.
			short size = ee.getListCount();
			String[][] eeList = new String[size][5];
			if (size == 0) {
				return eeList;
			}
			String[] aliasNames = ee.getAliasNames();
			String[] serverNames = ee.getHostNames();
			String[] appNames = ee.getAppNames();
			String[] dbNames = ee.getDbNames();
			String[] userNames = ee.getUserNames();
			for (int i = 0; i < size; ++i) {
				eeList[i][0] = aliasNames[i];
				eeList[i][1] = serverNames[i];
				eeList[i][2] = appNames[i];
				eeList[i][3] = dbNames[i];
				eeList[i][4] = userNames[i];
			}
			return eeList;
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65644), e);
		}
	}

	public EssPROCSTATE essMainGetProcessState(long hSession)
												throws EssException {
		try {
			return EssOlapMainService.GetProcessState(hSession);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65645), e);
		}
	}

	public void essMainCancelProcess(long hSession)
												throws EssException {
		try {
			EssOlapMainService.CancelProcess(hSession);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65646), e);
		}
	}

	public void essMainGetLogFile(long hSession,
									String logFileName,
									int sendOption,
									String targetFileName)
												throws EssException {
		try {
			EssOlapMainService.GetLogFile(hSession, logFileName, sendOption, targetFileName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65647), e);
		}
	}

	public void essMainDeleteLogFile(long hSession, String logFileName)
												throws EssException {
		try {
			EssOlapMainService.DeleteLogFile(hSession, logFileName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65648), e);
		}
	}

	public EssGLOBAL essMainGetGlobalState(long hSession)
												throws EssException {
		try {
			return EssOlapMainService.GetGlobalState(hSession);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65649), e);
		}
	}

	public void essMainSetGlobalState(long hSession, EssGLOBAL gbl)
												throws EssException {
		try {
			EssOlapMainService.SetGlobalState(hSession, gbl);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65650), e);
		}
	}

	public void essMainSetPath(String pathToSetInEnvVariables)
												throws EssException {
		try {
			EssOlapMainService.SetPath(pathToSetInEnvVariables);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65651), e);
		}
	}

	public String essMainGetLocalPath(int subMajorType,
										int objType,
										String appName,
										String dbName,
										String objName,
										boolean IfBaseAppPathtobeRemoved)
												throws EssException {
		try {
			return EssOlapMainService.GetLocalPath(subMajorType, objType,
					appName, dbName, objName, IfBaseAppPathtobeRemoved);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65652), e);
		}
	}

	public EssOlapFileObjectProperties[] essMainListObjects(long hSession,
															int objType,
															String appName,
															String dbName)
												throws EssException {
		try {
			EssOBJINFO[] objInfoArray = EssOlapMainService.ListObjects(hSession,
															objType,
															appName,
															dbName);
			EssOlapFileObjectProperties[] fileObjectPropertiesArray =
										new EssOlapFileObjectProperties[objInfoArray.length];

			// A missing modification time leaves every time field at 0.
			for (int i = 0; i < objInfoArray.length; ++i) {
				EssOBJINFO objInfo = objInfoArray[i];
				EssTIMERECORD timeRecord =objInfo.getTimeModified();
				int timeValue = 0;
				short seconds = 0;
				short minutes = 0;
				short hours = 0;
				short day = 0;
				short month = 0;
				short year = 0;
				short weekday = 0;

				if (timeRecord != null) {
					timeValue = (int)timeRecord.getTimeValue();
					seconds = timeRecord.getSeconds();
					minutes = timeRecord.getMinutes();
					hours = timeRecord.getHours();
					day = timeRecord.getDay();
					month = timeRecord.getMonth();
					year = timeRecord.getYear();
					weekday = timeRecord.getWeekday();
				}
				fileObjectPropertiesArray[i] =
						new EssOlapFileObjectProperties(objInfo.getName(),
													objInfo.getType(),
													objInfo.getAppName(),
													objInfo.getDbName(),
													objInfo.getFileSize(),
													objInfo.getLocked(),
													objInfo.getUser(),
													objInfo.getTimeStamp(),
													timeValue,
													seconds, minutes, hours, day,
													month, year, weekday);
			}
			return fileObjectPropertiesArray;
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65653), e);
		}
	}


	// returns object properties for any server object
	public EssOlapFileObjectProperties essMainGetObjectInfo(long hSession,
						int objtype, String appName, String dbName, String objName)
												throws EssException {

		try {
			EssOBJINFO ei = EssOlapMainService.GetObjectInfo(hSession, objtype,
					appName, dbName, objName);
			EssTIMERECORD timeRec = ei.getTimeModified();
			int timeVal = 0;
			short sec = 0;
			short min = 0;
			short hr = 0;
			short d = 0;
			short mnth = 0;
			short yr = 0;
			short wk = 0;

			if (timeRec != null) {
				timeVal = (int)timeRec.getTimeValue();
				sec = timeRec.getSeconds();
				min = timeRec.getMinutes();
				hr = timeRec.getHours();
				d = timeRec.getDay();
				mnth = timeRec.getMonth();
				yr = timeRec.getYear();
				wk = timeRec.getWeekday();
			}
			return new EssOlapFileObjectProperties(ei.getName(),
					ei.getType(), ei.getAppName(), ei.getDbName(),
					ei.getFileSize(), ei.getLocked(), ei.getUser(),
					ei.getTimeStamp(), timeVal, sec, min, hr, d, mnth, yr, wk);

		} catch (Throwable e) {
			throw ex_olap(getMethodName(65654), e);
		}
	}

		/**
		 * Synchronized on the class so that concurrent downloads and uploads get distinct
		 * temporary file names: 1, 2, 3 and so on.
		 */
		public static synchronized long getNextNumber() { return fileNameCount++; }

	/**
	 * Downloads a server object. Without a local name the object is fetched
	 * into a temporary file and returned as a byte array; otherwise it is
	 * written to the given local name and null is returned.
	 */
	public byte[] essMainGetObject(long hSession,
									int objtype,
									String appName,
									String dbName,
									String objName,
									String localname,
									boolean add_tag_AppName)
												throws EssException {
		File fp = null;

		try {
			// fp is set only on the temporary-file path, so the finally block deletes only that
			// file, after its bytes have been read or when reading fails.
			if (localname == null) {
				//Download into a temporary file in the configured data
				//directory, named by a counter to keep it unique.
				String clientFile = s_engCxt.config.getStringValue("system.dataDir") + "/" + getNextNumber();

				EssOlapMainService.GetObject(hSession, objtype, appName, dbName,
												objName, clientFile, add_tag_AppName);

				fp = new File(clientFile);
				RandomAccessFile rf = new RandomAccessFile(fp, "r");
				// The whole file is read into memory, with its length narrowed to int for the
				// array size.
				byte[] data = new byte[(int)rf.length()];
				rf.readFully(data);
				rf.close();
				//We will delete the file later.
				return data;
			}
			//Download straight to the given local name
			EssOlapMainService.GetObject(hSession, objtype, appName, dbName,
											objName, localname, add_tag_AppName);
			return null;
		} catch (Throwable e) {
			throw ex_olap(getMethodName(65655), e);
		} finally {
			//Clean up, if necessary.
			if (fp != null) {
				try {
					fp.delete();
				} catch (Throwable t) {
					System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_temp_file_Error") + " " + t.getMessage());
				}
			}
		}
	}

	/**
	 * Uploads a server object. Without a local name the data buffer is first
	 * written to a temporary file and uploaded from there; otherwise the
	 * object is uploaded from the given local name.
	 */

	public void essMainPutObject ( long	hSession,
									int		objtype,
									String	objectPath,
									String	appName,
									String	dbName,
									String	localname,
									byte []	data,
									boolean	bAddTagAppName )
												throws EssException {
		File  fp = null;
		try {
			if (localname == null) {
				//The temporary file name gets a counter added to
				//keep it unique.
				String clientFile = s_engCxt.config.getStringValue("system.dataDir") + "/" + getNextNumber();
				// The caller's bytes are written to a temporary file first because the upload call
				// reads from a path; finally removes the file whether the upload succeeds or not.
				fp = new File(clientFile);
				RandomAccessFile rf = new RandomAccessFile(fp, "rw");
				try {
					rf.write(data);
				} finally {
					rf.close();
				}
				//Now, upload everything from this file
				EssOlapMainService.PutObject ( hSession, objtype, objectPath, appName, dbName,
												clientFile, bAddTagAppName );
				return;
			}
			//Upload straight from the given local name.
			EssOlapMainService.PutObject ( hSession, objtype, objectPath, appName, dbName,
											localname, bAddTagAppName );
		} catch( Throwable e ) {
			throw ex_olap( getMethodName( 65656 ), e );
		} finally {
			if ( fp != null ) {
				try {
					fp.delete();
				} catch(Throwable t) {
					System.out.println( DsfResourceBundle.sm_getString("Cannot_delete_temp_file_Error") + " " + t.getMessage() );
				}
			}
		}
	}

	public void essMainLockObject( long		hSession,
									int			objType,
									String		objName,
									String		appName,
									String		dbName )
												throws EssException {
		try {
			EssOlapMainService.LockObject( hSession, objType, objName, appName, dbName );
		} catch( Throwable e ) { throw ex_olap( getMethodName( 65657 ), e ); }
	}


/*
 * Main-service wrapper methods that forward calls to the OLAP main service and
 * translate failures into EssException.
 */
	
	/**
	 * Unlocks matching object(s).
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be unlocked
	 * 
	 */
	public void essMainUnlockObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName) 
		throws EssException
	{
		try 
		{		
			EssOlapMainService.UnlockObject(
				hCtx, objectType, applicationName, databaseName, objectName);
		}
		catch( Throwable  ex ) 
		{
			throw ex_olap(getMethodName(65658), ex);
		}
	}
	
	/**
	 * Creates the specified object.
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be created
	 * 
	 */
	public void essMainCreateObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.CreateObject(
				hCtx, objectType, applicationName, databaseName, objectName );	
		}
		catch( Throwable  ex ) 
		{
			throw ex_olap(getMethodName(65659), ex);
		}
	}
	
	/**
	 * Deletes matching object(s). 
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be deleted
	 * 
	 */
	public void essMainDeleteObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName ) 
		throws EssException
	{		
		try 
		{
			EssOlapMainService.DeleteObject(
				hCtx, objectType, applicationName, databaseName, objectName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65660), ex);
		}		
	}	
	
	/**
	 * Renames matching objects. 
	 * 
	 * @param hCtx API Context handle
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object to be renamed
	 * @param newName new name of the object
	 * 
	 */
	public void essMainRenameObject(
		long hCtx,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName,
		String newName ) 
		throws EssException
	{		
		try 
		{
			EssOlapMainService.RenameObject(
				hCtx, objectType, applicationName, databaseName, objectName, newName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65661), ex);
		}		
	}
	
	/**
	 * Copies the specified object.
	 * 
	 * @param hCtx API Context handle
	 * @param newName second context handle; unused, hCtx is passed for both
	 * @param objectType type of the object
	 * @param applicationName Name of the application where the object resides
	 * @param databaseName Name of the database where the object resides
	 * @param objectName Name of the object
	 * @param targetName Name of target object
	 * @param serverName Name of the server where the object resides
	 * @param targetServerName Name of target server
	 * 
	 */
	public void essMainCopyObject(
		long hCtx,
		long newName,
		int objectType,
		String applicationName,
		String databaseName,
		String objectName,
		String targetName,
		String serverName,
		String targetServerName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.CopyObject( 
				hCtx, hCtx, objectType, applicationName, databaseName, 
				objectName, targetName, serverName, targetServerName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65662), ex);
		}		
	}
	
	/**
	 * Applies outline change files to a partition.
	 * 
	 * @param hCtx API Context handle
	 * @param otlChange type of change
	 * @param changeInfo String list of change file names
	 * 
	 */
	public void essMainPartitionApplyOtlChangeFile(
		long hCtx,
		short otlChange,
		String[] changeInfo ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.PartitionApplyOtlChangeFile( 
				hCtx, otlChange, changeInfo );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65663), ex);
		}		
	}
	
	/**
	 * Closes the partition definition file.
	 * 
	 * @param hCtx API Context handle
	 * @param closeHandle handle of the definition file
	 * 
	 */
	public void essMainPartitionCloseDefFile(
		long hCtx,
		int closeHandle ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.PartitionCloseDefFile( hCtx, closeHandle );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65664), ex);
		}		
	}
	
	/**
	 * Frees the outline changes.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainPartitionFreeOtlChanges(long hCtx)
		throws EssException
	{
		try
		{
			EssOlapMainService.PartitionFreeOtlChanges( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65665), ex);
		}		
	}

	/**
	 * Replace the partition definition file. Not supported; does nothing.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainPartitionReplaceDefFile(long hCtx) 
		throws EssException
	{
	}
	
	/**
	 * Validates a partition locally.
	 * 
	 * @param hCtx API Context handle
	 * @param forcedValidate Forced validation
	 * 
	 */
	public short essMainPartitionValidateLocal(
		long hCtx,
		short forcedValidate ) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.PartitionValidateLocal( hCtx, forcedValidate );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65667), ex);
		}
	}
	
	/**
	 * Retrieves cell count of a source area or target area.
	 * 
	 * @param hCtx API Context handle
	 * @param genInfo area info
	 * 
	 */
	public double essMainPartitionGetAreaCellCount(
		long hCtx,
		String genInfo ) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.PartitionGetAreaCellCount( hCtx, genInfo );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65668), ex);
		}
	}
	
	public String essMainDumpPerfStats(long hCtx)
		throws EssException
	{
		try
		{
			return EssOlapMainService.DumpPerfStats( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65669), ex);
		}
	}
	
	public int essMainGetStatBufSize(long hCtx)
		throws EssException
	{
		try
		{
			return (int)EssOlapMainService.GetStatBufSize( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65670), ex);
		}
	}
	
	public void essMainResetPerfStats(long hCtx, int type, int flag)
		throws EssException
	{
		try
		{
			EssOlapMainService.ResetPerfStats( hCtx, type, flag );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65671), ex);
		}
	}
	
	public String essMainReport(
		long hCtx,
		String appName,
		String dbName,
		boolean doMdx,
		boolean async,
		String reportScript,
		boolean useODL,
		int xmlResponse)
		throws EssException
	{
		try
		{
			String response = null;
					
			// useODL both activates the app and db on the context and selects the file-report
			// path; otherwise the script text is sent directly.
			if (useODL)
			{
				essMainSetActive(hCtx, appName, dbName);			
			}
					
			if (useODL)
			{
				EssOlapMainService.ReportFile( 
					hCtx, hCtx, appName, dbName, reportScript, doMdx, async );
				
				response = EssOlapMainService.GetString( hCtx );
			}
			else
			{
				response = EssOlapMainService.Report( 
					hCtx, doMdx, async, reportScript );
			}
			
			// With xmlResponse 0, every remaining chunk is read and joined. Any other value
			// returns only the first chunk.
			if (xmlResponse == 0)
			{
				StringBuffer sb = new StringBuffer();
				
				while (response!=null)
				{
					sb.append(response);
					
					response = EssOlapMainService.GetString( hCtx );
				}
				
				return sb.toString();
			}
			else
			{
				return response;
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65672), ex);
		}
	}
	
	public String essMainExecuteMdxQuery(
		long hCtx,
		int lockFlag,
		String query)
		throws EssException
	{
		boolean useXmlResponse = true;
		
		try
		{
			if (useXmlResponse)
			{
				// Return the query result as XML.
				return EssOlapMainService.EssMdxExecuteQueryReturnXML(
					hCtx, query, lockFlag);
			}
			else
			{
				// Execute the query and collect its output line by line.
				
				EssOlapMainService.ExecuteMdxQuery(
					hCtx, lockFlag, query );
				
				StringBuffer sb = new StringBuffer();
					
				String response = null;
				
				while ( (response = EssOlapMainService.GetString( hCtx )) != null)
				{
					sb.append(response);					
				}
					
				return sb.toString();
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65673), ex);
		}
	}
	
	public String[][] essMainGetNamedSets(
		long hCtx,
		String appName,
		String dbName) 
		throws EssException
	{
		String[][] array = null;
		
		try
		{
			// Activates the app and db directly through the service, without updating the active
			// flag that essMainSetActive keeps on the session's main context.
			EssOlapMainService.SetActive(hCtx, appName, dbName);
			
			EssNamedSet[] namedSets = EssOlapMainService.EssMdxGetNamedSets( hCtx );
			
			if (namedSets != null)
			{
				// Rows hold the name and the type as text; the result is null when there are no
				// named sets.
				array = new String[namedSets.length][2];
				
				for (int i=0; i < namedSets.length; i++)
				{
					array[i][0] = namedSets[i].getName();
					array[i][1] = "" + namedSets[i].getType();
				}
			}
			return array;
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65725), ex);
		}
	}
	
	/**
	 * Begins a report.
	 * 
	 * @param hCtx API Context handle
	 * @param outputOldReport first report flag
	 * @param createGridFile second report flag
	 * 
	 */
	public void essMainBeginReport(
		long hCtx,
		boolean outputOldReport,
		boolean createGridFile ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.BeginReport( 
				hCtx, outputOldReport, createGridFile );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65674), ex);
		}		
	}
	
	/**
	 * Ends the report.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */ 
	public void essMainEndReport(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.EndReport( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65675), ex);
		}
	}
	
	/**
	 * Update a grid.
	 * 
	 * @param hCtx API Context handle
	 * @param overwriteCells Overwrite Existing Cells
	 * @param createOnly Create New Cells only
	 * @param xmlGridString string representation of grid in XML
	 * 
	 */
	public void essMainUpdate(
		long hCtx,
		boolean overwriteCells,
		boolean createOnly,
		String xmlGridString ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.Update( hCtx, overwriteCells, createOnly, xmlGridString );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65676), ex);
		}
	}
	
	/**
	 * Begins an update; used along with EndUpdate.
	 * 
	 * @param hCtx API Context handle
	 */
	public void essMainBeginUpdate(
		long hCtx,
		boolean overwriteCells,
		boolean createOnly ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.BeginUpdate( hCtx, overwriteCells, createOnly );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65677), ex);
		}
	}

	/**
	 * Ends an update; used along with BeginUpdate.
	 * 
	 * @param hCtx API Context handle
	 */ 
	public void essMainEndUpdate(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.EndUpdate( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65678), ex);
		}
	}
	
	/**
	 * Retrieve a line of text. 
	 * 
	 * @param hCtx API Context handle
	 */
	public String essMainGetString(long hCtx)
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetString( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65679), ex);
		}
	}
	
	/**
	 * Send a line of text to ralnetia server. 
	 * 
	 * @param hCtx API Context handle
	 * @param buf String to send to ralnetia server
	 */
	public void essMainSendString(long hCtx, String buf)
		throws EssException
	{
		try 
		{
			EssOlapMainService.SendString( hCtx, buf );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65680), ex);
		}
	}

	/**
	 * Runs a calculation.
	 * 
	 * @param hCtx API Context handle
	 * @param printRunStatus if true, waits until the process state is 0
	 * @param defaultCalc Calculation
	 */
	public void essMainCalc(
		long hCtx,
		boolean printRunStatus,
		String defaultCalc ) 
		throws EssException
	{
		EssPROCSTATE proc ;
		
		try 
		{
			EssOlapMainService.Calc( hCtx, printRunStatus, defaultCalc );
					
			if( printRunStatus ) // Wait for end of calculation...
			{
				while( true )
				{
					proc = EssOlapMainService.GetProcessState( hCtx );
					System.out.println("state in essMainCalc.getprocessstate = "+proc.getState());
					if( proc.getState() == 0 )
						break;
				}
			}		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65681), ex);
		}
	}
	
	/**
	 * Begins a calculation; used along with EndCalc.
	 * 
	 * @param hCtx API Context handle
	 * @param defaultCalc calculation flag
	 * 
	 */
	public void essMainBeginCalc(
		long hCtx,
		boolean defaultCalc ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.BeginCalc( hCtx, defaultCalc );			
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65682), ex);
		}
	}

	/**
	 * Ends a calculation; used along with BeginCalc.
	 * 
	 * @param hCtx API Context handle
	 */ 
	public void essMainEndCalc(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.EndCalc( hCtx );			
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65683), ex);
		}
	}
	
	/**
	 * Runs the default calculation and waits until the process state is 0.
	 * 
	 * @param hCtx API Context handle
	 */
	public void essMainDefaultCalc(long hCtx)
		throws EssException
	{
		try 
		{
			EssOlapMainService.DefaultCalc( hCtx );

			while( true )
			{
				EssPROCSTATE proc = EssOlapMainService.GetProcessState( hCtx );
				if( proc.getState() == 0 )
					break;
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65684), ex);
		}
	}
	
	/**
	 * Gets the default calculation.
	 * 
	 * @param hCtx API Context handle	 
	 */
	public String essMainGetDefaultCalc(long hCtx)
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetDefaultCalc( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65685), ex);
		}
	}

	/**
	 * Sets the default calculation.
	 * 
	 * @param hCtx API Context handle
	 * @param calc the calculation
	 */
	public void essMainSetDefaultCalc(
		long hCtx,
		String calc ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetDefaultCalc( hCtx, calc );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65686), ex);
		}
	}

	/**
	 * This method gets a list of filter names.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 */
	public String[] essMainListFilters(
		long hCtx,
		String appName,
		String dbName) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.ListFilters( hCtx, appName, dbName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65687), ex);
		}
	}
	
	/**
	 * This method retrieves the filter information and its rows.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * 
	 */
	public Serializable essMainGetFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName) 
		throws EssException
	{
		try
		{
			EssFilter filter;

			// The filter header is fetched first; its rows are then pulled one at a time with
			// essMainGetFilterRow on the same context.
			filter = EssOlapMainService.GetFilter( hCtx, appName, dbName, filterName );
			
			Vector rows = new Vector();

			while( true )
			{
				EssFilterRow temp = essMainGetFilterRow(hCtx);
				
				// The row that ends the loop is added as well, so the vector's last element is
				// either null or a row whose string is null.
				rows.add(temp);
				
				if( temp == null )
					break;
				if( temp.getRowString() == null )
					break;
			}
			
			// A null filter makes the method return null after its rows were read. Otherwise the
			// result holds the active flag, the access as an Integer and the rows.
			if( filter != null )
			{
				return new Serializable[] { 
					new Boolean(filter.getActive()), new Integer(filter.getAccess()), rows
				};
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65688), ex);
		}
		
		return null;
	}

	/**
	 * Gets a filter row.
	 * 
	 * @param hCtx API Context handle
	 */
	public EssFilterRow essMainGetFilterRow(long hCtx)
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetFilterRow( hCtx );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65689), ex);
		}
	}
	
	/**
	 * Creates the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param active whether the filter is active
	 * @param access The access level.
	 * 
	 */
	public void essMainCreateFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		boolean active,
		short access) 
		throws EssException
	{
		try
		{
			EssOlapMainService.CreateFilter( hCtx, appName, dbName, filterName, active, access );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65691), ex);
		}
	}

	/**
	 * Sets the filter specified by the filterName and sends its rows.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param active whether the filter is active
	 * @param access The access level.
	 * @param filterList Vector of EssFilterRow (RowString + RowAccess)
	 *
	 */
	public void essMainSetFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		boolean active,
		short access,
		Vector filterList) 
		throws EssException
	{
		try
		{
			// The header goes first, then each row in order; every element of filterList must be
			// an EssFilterRow.
			EssOlapMainService.SetFilter( hCtx, appName, dbName, filterName, active, access );

			for( int i = 0; i < filterList.size(); i++ )
			{
				EssFilterRow temp = (EssFilterRow)filterList.get(i);
				
				EssOlapMainService.SetFilterRow( hCtx, temp.getRowString(), temp.getAccess() );
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65690), ex);
		}
	}
		
	/**
	 * This method sets a filter row.
	 * 
	 * @param hCtx API Context handle
	 * @param rowString the row string
	 * @param access The access value for this row in the filter.
	 * 
	 */
	public void essMainSetFilterRow(
		long hCtx,
		String rowString,
		short access) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetFilterRow( hCtx, rowString, access );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65692), ex);
		}
	}

	/**
	 * This method gets a filter list.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * 
	 */
	public String[] essMainGetFilterList(
		long hCtx,
		String appName,
		String dbName,
		String filterName) 
		throws EssException
	{
		try
		{
			return EssOlapMainService.GetFilterList( hCtx, appName, dbName, filterName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65693), ex);
		}
	}
	
	/**
	 * This method sets a filter list.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param listName name passed with the list
	 * @param list the list
	 * 
	 */	
	public void essMainSetFilterList(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		String listName,
		String[] list) 
		throws EssException
	{
		try
		{
			EssOlapMainService.SetFilterList( hCtx, appName, dbName, filterName, listName, list );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65694), ex);
		}
	}
	
	/**
	 * Deletes the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 */
	public void essMainDeleteFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName) 
		throws EssException
	{
		try
		{
			EssOlapMainService.DeleteFilter( hCtx, appName, dbName, filterName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65695), ex);
		}		
	}

	/**
	 * Renames the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param newName the new name
	 * 
	 */
	public void essMainRenameFilter(
		long hCtx,
		String appName,
		String dbName,
		String filterName,
		String newName ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.RenameFilter( hCtx, appName, dbName, filterName, newName );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65696), ex);
		}
	}
	
	/**
	 * Copies the filter specified by the filterName.
	 * 
	 * @param hCtx API Context handle
	 * @param databaseToCopy second context handle; unused, hCtx is passed for both
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterName The name of a filter
	 * @param newName the new name
	 * @param targetAppName further name passed to the service
	 * @param targetDbName further name passed to the service
	 * 
	 */
	public void essMainCopyFilter(
		long hCtx,
		long databaseToCopy,
		String appName,
		String dbName,
		String filterName,
		String newName,
		String targetAppName,
		String targetDbName ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.CopyFilter( 
				hCtx, hCtx, appName, dbName, filterName, newName, targetAppName, targetDbName);
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65697), ex);
		}
	}

	/**
	 * Verifies the filter rows.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * @param filterRow This is a String Array containing a list of filter rows.
	 */
	public void essMainVerifyFilter(
		long hCtx,
		String appName,
		String dbName,
		String[] filterRow) 
		throws EssException
	{
		try
		{
			// After the header, rows are sent one by one. A null terminator follows only when the
			// last row is non-empty, since an empty or null last row already ends the list. An
			// empty array sends neither rows nor terminator.
			EssOlapMainService.VerifyFilter( hCtx, appName, dbName );

			for( int i = 0; i < filterRow.length; i++ )
			{
				EssOlapMainService.VerifyFilterRow( hCtx, filterRow[i] );
				
				if( (i == (filterRow.length-1)) && (filterRow[i] != null) && (filterRow[i].length() > 0) )
				{
					// add a null row to finish verification...
					
					EssOlapMainService.VerifyFilterRow( hCtx, null );
				}
			}
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65698), ex);
		}
	}

	/**
	 * Verifies the filter row.
	 * 
	 * @param hCtx API Context handle
	 * @param filterRow the row to be verified
	 * 
	 */
	public void essMainVerifyFilterRow(
		long hCtx,
		String filterRow) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.VerifyFilterRow( hCtx, filterRow );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65699), ex);
		}
	}

	/**
	 * Creates a variable.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainCreateVariable(
		long hCtx,
		String varName,
		String varValue,
		String appName,
		String dbName,
		String hostname) 
		throws EssException
	{
		try
		{
			EssOlapMainService.CreateVariable( hCtx, new EssVARIABLE(
				varName, varValue, appName, dbName, hostname ) );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65700), ex);
		}
	}
	
	/**
	 * Deletes a variable.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public void essMainDeleteVariable(
		long hCtx,
		String varName,
		String appName,
		String dbName,
		String hostname) 
		throws EssException
	{
		try
		{
			EssOlapMainService.DeleteVariable( hCtx, new EssVARIABLE(
				varName, appName, dbName, hostname, "" ) );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65701), ex);
		}
	}
	
	/**
	 * Gets the value of a variable.
	 * 
	 * @param hCtx API Context handle
	 * @param hostName unused; the session's actual OLAP server name is used
	 * @param appName Name of the application
	 * @param dbName Name of the database
	 * @param varName Name of the variable
	 * 
	 */
	public String essMainGetVariable(
		long hCtx,
		String hostName,
		String appName,
		String dbName,
		String varName) 
		throws EssException
	{
		try 
		{
			String serverName = m_session.getActualOlapServerName();

			EssVARIABLE variableN = EssOlapMainService.GetVariable( 
				hCtx, new EssVARIABLE(serverName, appName, dbName, varName, "") );
			
			return variableN.getVarValue();
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65702), ex);
		}
	}
	
	/**
	 * Lists variables.
	 * 
	 * @param hCtx API Context handle
	 * @param hostName unused; the session's actual OLAP server name is used
	 * @param appName Name of the Application
	 * @param dbName Name of the Database
	 * 
	 */
	public String[][] essMainListVariables(
		long hCtx,
		String hostName,
		String appName,
		String dbName) 
		throws EssException
	{
		try 
		{
			String serverName = m_session.getActualOlapServerName();

			EssVARIABLE[] variables = EssOlapMainService.ListVariables(
				hCtx, new EssVARIABLE(serverName, appName, dbName, "", ""));

			// Each row holds name, value, app, db and server, in that order.
			String[][] array = new String[variables.length][5];

			for( int i = 0; i < variables.length; i++ )
			{
				array[i][0] = variables[i].getVarName();
				array[i][1] = variables[i].getVarValue();
				array[i][2] = variables[i].getAppName();
				array[i][3] = variables[i].getDbName();
				array[i][4] = variables[i].getServer();
			}
			return array;
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65703), ex);
		}
	}
	
	/**
	 * Creates a user on the server.
	 * 
	 * @param hCtx API Context handle
	 * @param userName the user name
	 * @param password the user's password
	 * 
	 */
	public void essMainCreateUser(
		long hCtx,
		String userName,
		String password ) 
		throws EssException
	{
		try
		{
			EssOlapMainService.CreateUser( hCtx, userName, password );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65705), ex);
		}
	}
	
	/**
	 * Deletes a user on the server.
	 * 
	 * @param hCtx API Context handle
	 * @param userName the user name
	 * 
	 */
	public void essMainDeleteUser(
		long hCtx,
		String userName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.DeleteUser( hCtx, userName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65706), ex);
		}
	}
	
	/**
	 * Renames a user on the server. 
	 * 
	 * @param hCtx API Context handle
	 * @param oldUserName the old, existing user name
	 * @param newUserName the new user name
	 * 
	 */
	public void essMainRenameUser(
		long hCtx,
		String oldUserName,
		String newUserName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.RenameUser( hCtx, oldUserName, newUserName );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65707), ex);
		}
	}

	/**
	 * Changes a user's settings.
	 *
	 * @param hCtx API Context handle
	 * @param userInfo the user object to set on the server
	 * 
	 */
	public void essMainSetUser(
		long hCtx,
		EssUSERINFO userInfo ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetUser( hCtx, userInfo );		
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65709), ex);
		}
	}
	
	/**
	 * Resets a user.
	 * 
	 * @param userName the user name
	 * 
	 */
	public void essMainResetUser(
		long hCtx,
		String userName ) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.ResetUser( hCtx, userName );			
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65710), ex);
		}
	}
	
	/**
	 * Changes the user's password on the server. 
	 * 
	 * @param hCtx API Context handle
	 * @param userName the user name
	 * @param password the new password
	 * 
	 */
	public void essMainSetPassword(
		long hCtx,
		String userName,
		String password) 
		throws EssException
	{
		try 
		{
			EssOlapMainService.SetPassword( hCtx, userName, password );		

			// remember password in session object:
			
			if( m_session != null )
			{
				if( !m_session.isPasswordToken() )
				{
					if( userName.equalsIgnoreCase(m_session.getUserName()) )
					{
						m_session.setPassword( password );
					}
				}
			}
		}
		catch( EssMAPIException e )
		{
			// Only engine errors are caught here, and they keep just the error number; other
			// throwables pass through unchanged.
			throw new EssException(4,
				"" + DsfResourceBundle.sm_getString("Cannot_perform_operation._Error") + ": " 
				+ e.getErrorNo() + ".",
				e.getErrorNo(), "");
		}
	}
	
	/**
	 * Gets a user's application access.
	 * 
	 * @param hCtx API Context handle
	 * @param appName Name of the Application
	 * @param userName the user name
	 * 
	 */
	public Serializable essMainGetApplicationAccess(
		long hCtx,
		String appName,
		String userName ) 
		throws EssException
	{
		// Serializable				-	int[] 					: access[0] - access
		//											-	int[] 					: access[1] - maxAccess
		
		try 
		{
			EssUSERAPP[] application = EssOlapMainService.GetApplicationAccess( 
				hCtx, appName, userName );
				
			// No entries yields an empty Object[0][0]. Otherwise only the first entry is read,
			// with both access values narrowed to int.
			if( (application==null) || (application.length == 0) )
			{
				return new Object[0][0];
			}
			
			int[] dataObject = new int[2];
			
			for( int i=0; i<1; i++ ) // load the appAccess structure
			{
				dataObject[0] = (int) application[i].getAccess();
				dataObject[1] = (int) application[i].getMaxAccess();
			}
			return dataObject;				
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65712), ex);
		}
	}
		
	/**
	 * This sets the Application Access.
	 * 
	 * @param hCtx API Context handle
	 * @param dataObj settings object
	 * 
	 */
	public void essMainSetApplicationAccess(
		long hCtx,
		Serializable[] dataObj ) 
		throws EssException
	{
		// dataObj				: [0] - String; 
		// 						  [1] - String;
		// 						  [2] - access (Long);
		// 						  [3] - maxAccess (Long);
			
		try 
		{
			EssUSERAPP[] application = new EssUSERAPP[1];
			
			application[0] = new EssUSERAPP(
				(String) dataObj[0], (String) dataObj[1], 
				((Long)dataObj[2]).longValue(), 
				((Long)dataObj[3]).longValue());
				
			EssOlapMainService.SetApplicationAccess( hCtx, application );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65713), ex);
		}
	}
	
	/**
	 * This gets the Database Access.
	 * 
	 * @param hCtx API Context handle
	 * 
	 */
	public Serializable essMainGetDatabaseAccess(
		long hCtx,
		String userName,
		String appName,
		String dbName ) 
		throws EssException
	{
		// Serializable		 -	int[]					: [0] - access
		//							 -	int[]					: [1] - maxAccess
		
		try 
		{
			EssUSERDB[] database = EssOlapMainService.GetDatabaseAccess( 
				hCtx, userName, appName, dbName );

			// Same shape as essMainGetApplicationAccess: empty Object[0][0] when nothing is
			// returned, else the first entry's two values.
			if( (database==null) || (database.length == 0) )
			{
				return new Object[0][0];
			}
						
			int[] dataObject = new int[2];
						
			for( int i=0; i<1; i++ ) // load the dbAccess structure
			{
				dataObject[0] = (int) database[i].getAccess();
				dataObject[1] = (int) database[i].getMaxAccess();
			}
			return dataObject;
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65714), ex);
		}
	}

	/**
	 * 	This sets the Database Access.
	 * 
	 * @param hCtx API Context handle
	 * @param dataObj settings object
	 * 
	 */
	public void essMainSetDatabaseAccess(
		long hCtx,
		Serializable[] dataObj ) 
		throws EssException
	{
		// dataObj				: [0] - String; 
		// 						  [1] - String;
		// 						  [2] - String;
		// 						  [3] - access (Long);
		// 						  [4] - maxAccess (Long);
		// 						  [5] - String;
		
		try 
		{
			EssOlapMainService.SetDatabaseAccess( hCtx, new EssUSERDB[] {
				new EssUSERDB((String) dataObj[0], (String) dataObj[1], (String) dataObj[2], 
				((Long)dataObj[3]).longValue(), ((Long)dataObj[4]).longValue(), 
				(String) dataObj[5])});
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65715), ex);
		}
	}
	
	/**
	 * Return the set of calculations for a database.
	 * 
	 * @param applicationName The application name.
	 * @param dbName The database name.
	 */
	public EssCalcLIST essMainGetCalcList(
		long hCtx,
		String applicationName,
		String dbName,
		String user ) 
		throws EssException
	{
		try 
		{
			return EssOlapMainService.GetCalcList( hCtx, applicationName, dbName, user );
		}
		catch( Throwable  ex )
		{
			throw ex_olap(getMethodName(65716), ex);
		}
	}









    public void essMainSetCalcList(long hConn, String db, String cube, String setListName,
            EssCalcLIST pCalcList) throws EssException {
        try {
            EssOlapMainService.SetCalcList(hConn, db, cube, setListName, pCalcList);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(65717), e);
        }
    }

    public EssOlapConnectionInfo[] essMainListConnections(long hConn) throws EssException {
        try {
            EssOlapConnectionInfo[] outData = null;
            EssUSERINFO[] infos;
            infos = EssOlapMainService.ListConnections(hConn);
            // A null reply gives null, not an empty array.
            if (infos != null) {
                outData = new EssOlapConnectionInfo[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    // The server times are in seconds. They are long, which keeps
                    // the millisecond value from overflowing int; 1,700,000,000 s becomes
                    // 1,700,000,000,000 ms, far above Integer.MAX_VALUE.
                    outData[i] = new EssOlapConnectionInfo(infos[i].getName(), infos[i]
                            .getAppName(), infos[i].getDbName(),
                            infos[i].getLastLogin() * 1000, infos[i]
                                    .getDbConnectTime() * 1000, infos[i].getLoginId());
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
            // The lock count, time and login id are narrowed to int; a null reply gives null.
            if (info != null) {
                int nInfo = info.length;
                infoLocks = new EssCubeLock[nInfo];
                for (int i = 0; i < nInfo; i++) {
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

    /**
     * The start time is narrowed to int; null maps to null.
     */
    private EssOlapRequest convEssRequestInfoToEssOlapRequest(EssRequestInfo info)
            throws EssException {

        EssOlapRequest outData = null;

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

        if (request != null) {
            // Every field except the login id is copied into the engine request.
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
            // Each entry is converted with convEssRequestInfoToEssOlapRequest; a null reply gives
            // null.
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

    public void essMainKillRequest(String usr, String pwd, String host, long loginId)
            throws EssException {
        try {
            EssLOGIN pLogin = null;
            try {
                // Opens a separate login on the shared instance with the given credentials, kills
                // the request by login id, and always logs out in finally, ignoring logout errors.
                pLogin = EssOlapMainService.Login(s_hInst, host, usr, pwd);

                EssOlapMainService.KillRequest(pLogin.getHCtx(), new EssRequestInfo(
                        loginId, null,
                        null, null, null, (short) 0, "", 0L, (short) 0));
            } catch (Throwable t) {
                // An inner failure is translated once without a description, then again by the
                // outer catch with method id 65722.
                throw ex_olap(t);
            } finally {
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
        // Most flags are dropped; the call goes on to the overload with a pool and a cluster flag,
        // and useConnPool becomes its useClusterIfPresent.
        return openCubeView(provider, user, pwd, poolView, appName, cubeName, null, useConnPool);
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            boolean useSharedLock) throws EssException {
        return 0;
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            EssCubeViewConnPool unused) throws EssException {
        // Finds the cluster by provider name and opens the view on component 0's app and cube; the
        // provider name itself is passed on unchanged.
        SVCluster pCluster = SVClusterManager.getCluster(provider);
        if (pCluster == null) {
            throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view._No_matching_cluster_found."));
        }
        String[] outData = pCluster.getComponent(0).getComponent();
        return openCubeView(provider, user, pwd, poolView, outData[1], outData[2], null, false);
    }

    public int openCubeView(String provider, String user, String pwd, boolean poolView,
            String appName, String cubeName, EssCubeViewConnPool unused, boolean useClusterIfPresent)
            throws EssException {
        // With useClusterIfPresent set, a null application or cube name makes the call return 0
        // without opening anything.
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
                    if (appName == null || cubeName == null)
                        return 0;
                }
            } catch (EssException ex) {
                DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Cannot_find_matching_cluster._Hence_opening_connection_directly.")
                                + " " + ex.getMessage());
            }
        }

        // The grid API is initialized once per process. A failure leaves the flag false, so the
        // next call tries again.
        if (!s_gridApiJniDllLoaded) {
            try {
                EssOlapDataQueryService.initAPI(s_engCxt.config);
                s_gridApiJniDllLoaded = true;
            } catch (EssMAPIException ex) {
                throw new EssException(DsfResourceBundle.sm_getString("Cannot_open_cube_view.") + " " + ex.toString());
            }
        }

        // The first view sets server, app and cube on the session and opens the context. A second
        // open succeeds only while a member-selection context is open, and then leaves the
        // existing view as it is.
        if (!m_session.getCubeViewContext(true).isOpen()) {
            m_session.setOlapServerName(provider);
            m_session.setAppName(appName);
            m_session.setCubeName(cubeName);
            m_session.getCubeViewContext(true).open();
        } else {
            if (!m_session.getMemSelContext(false).isOpen()) {
                throw new EssException(DsfResourceBundle.sm_getString("MULTIPLE_CUBEVIEWS_NOT_ALLOWED"));
            }
        }

        // Handle 0 is always returned; later calls find the view through the session, not through
        // a handle.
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
            // Opens a separate grid connection bound to the session's main connection; the caller
            // owns it and closes it with closeCubeViewSV.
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
            // Differs from openCubeViewSV only in its fixed arguments: no file DSN, the second
            // flag set, and getMainContext called with false.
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

    public void emailCubeViewOutput(int hCubeView, String str1, String str2, String str3, String str4,
            String[][] str) throws EssException {}

    public String getHtmlOutput(int hCubeView, String xml) throws EssException {
        String result;
        try {
            // The stylesheet is read from a fixed path relative to the working directory on every
            // call, and decoded with the platform default charset.
            RandomAccessFile ra = new RandomAccessFile("../data/demo.xsl", "r");
            byte xslBytes[] = new byte[(int) ra.length()];
            ra.readFully(xslBytes);
            ra.close();
            result = XmlToHtml.convert(xml, new String(xslBytes));
        } catch (Exception ex) {
            throw new EssException(DsfResourceBundle.sm_getString("Cannot_get_html_output.") + " " + ex.getMessage());
        }
        return result;
    }

    public String getHtmlOutput(int hCubeView, String cells[][]) throws EssException {
        return HTMLTableBuilder.buildHTMLTable("HTML View", cells, 0, 1, 0);
    }

    public void closeCubeView(int hCubeView) throws EssException {
        closeCubeView(hCubeView, false);
    }

    public void closeCubeView(int hCubeView, boolean flag) throws EssException {
        try {
            // Both overloads close the session's cube view context; the handle and the flag are
            // not read.
            EssCubeViewConnectionContext cucc = m_session.getCubeViewContext(false);
            cucc.close(false);
        } catch (Throwable ex) {
            throw ex_olap(getMethodName(131083), ex);
        }
    }

    public void closeCubeViewSV(Object conn) throws EssException {
        try {
            // A null connection is ignored.
            if (conn != null) {
                EssOlapDataQueryService.closeConnection(conn);
            }
        } catch (Throwable ex) {
            throw ex_olap(getMethodName(131083), ex);
        }

    }

    static int get_hCubeViewForConn(EssCubeViewConnCxt cubeViewConnCxt)
            throws EssException {
        // Linear search for the first empty slot under the table lock. The slot index plus 100
        // becomes the handle, so slot 0 gives 100 and slot 7 gives 107. When every slot is taken,
        // the exception is thrown after the lock is released.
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
        // Handles below 100 are never issued and are refused. Otherwise the slot is the handle
        // minus 100, and a freed slot yields null.
        if (hCubeView < 100) {
            throw new EssException(DsfResourceBundle.sm_getString("Invalid_cube_view_handle."));
        }

        EssCubeViewConnCxt result;
        synchronized (s_gridApiConnsLock) {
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
            // Clearing the slot lets the next get_hCubeViewForConn reuse it.
            s_gridApiConns[hCubeView - 100] = null;
        }
    }

    public EssCubeViewProperties getCubeViewProperties(int hCubeView) throws EssException {
        EssCubeViewConnectionContext connContext = m_session.getCubeViewContext(true);
        // In embedded mode the caller receives the stored properties through clone(). Otherwise it
        // receives the stored object itself, which setCubeViewProperties later compares against.
        if (m_embedded) {
            return (EssCubeViewProperties) connContext.getCubeViewProperties().clone();
        }
        return connContext.getCubeViewProperties();
    }

    EssCubeViewProperties getCubeViewProperties(Object conn) throws EssException {
        try {
            EssCubeViewProperties result = new EssCubeViewProperties();

            // Each property is read as a grid option by numeric id, matching the ids
            // setCubeViewProperties writes. Drill level and indent style are stored one higher in
            // the grid, so they are read minus 1 here and written plus 1 there; an option value of
            // 3 becomes drillLevel 2.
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
            // A missing alias table reads as Default, and a missing latest member as the empty
            // string.
            if (result.aliasTable == null) {
                result.aliasTable = "Default";
            }

            // get latestMember
            result.latestMember = (String) EssOlapDataQueryService.getGridOption(conn,
                    (short) 19);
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
            
            // Options 24, 25, 26, 27, 28, 32 and 33 are read in their own try blocks. A failure
            // leaves that property at its default while the rest are still read; option 51 is not
            // wrapped.
            try {
                result.enableHybridAnalysis = (Boolean) EssOlapDataQueryService.getGridOption(
                        conn, (short) 24);
            }
            catch (Throwable ex) {}
                       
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
        // Changes are sent relative to the stored properties, and then the new object replaces
        // them. If sending fails, the stored properties stay as they were.
        setCubeViewProperties(connContext.getConnection(), props, connContext.getCubeViewProperties());
        connContext.setCubeViewProperties(props);
    }



	



	
	/**
	 * Sends the cube view properties to the grid as grid options (the short values are the option ids).
	 * When old properties are given, only the options that changed are sent.
	 */
	public void setCubeViewProperties(Object viewCtx, EssCubeViewProperties newCvProps, EssCubeViewProperties oldCvProps) throws EssException {
		try {
			if (oldCvProps != null) {
				if (newCvProps.emptyGridError != oldCvProps.emptyGridError)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)21, newCvProps.emptyGridError);
				// Drill level and indent style are sent plus 1, matching the minus 1 on read.
				if (newCvProps.drillLevel != oldCvProps.drillLevel)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)1, newCvProps.drillLevel+1);
				if (newCvProps.indentStyle != oldCvProps.indentStyle)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)5, newCvProps.indentStyle+1);
				// Text options are sent only when both old and new values are non-null and differ
				// without regard to case.
				if	(newCvProps.aliasTable != null &&
					oldCvProps.aliasTable != null &&
					(!newCvProps.aliasTable.equalsIgnoreCase(oldCvProps.aliasTable)))
					EssOlapDataQueryService.setGridOption(viewCtx, (short)11, newCvProps.aliasTable);
				if (newCvProps.aliasNames !=oldCvProps.aliasNames)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)10, newCvProps.aliasNames);
				if (newCvProps.enableDatalessNavigation != oldCvProps.enableDatalessNavigation)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)23, newCvProps.enableDatalessNavigation);
				if (newCvProps.latest != oldCvProps.latest)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)18, newCvProps.latest);
				if (newCvProps.latestMember != null && oldCvProps.latestMember != null &&
					!newCvProps.latestMember.equalsIgnoreCase(oldCvProps.latestMember))
					EssOlapDataQueryService.setGridOption(viewCtx, (short)19, newCvProps.latestMember);
				if (newCvProps.includeSelection!= oldCvProps.includeSelection)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)2, newCvProps.includeSelection);
				if (newCvProps.repeatMemberNames != oldCvProps.repeatMemberNames) 
					EssOlapDataQueryService.setGridOption(viewCtx, (short)15, newCvProps.repeatMemberNames) ;
				if	(newCvProps.withinSelectedGroup != oldCvProps.withinSelectedGroup)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)4, newCvProps.withinSelectedGroup);
				if	(newCvProps.selectionOnly != oldCvProps.selectionOnly)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)3,newCvProps.selectionOnly) ;
				if (newCvProps.suppressMissing != oldCvProps.suppressMissing)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)6, newCvProps.suppressMissing);
				if (newCvProps.suppressUnderscore != oldCvProps.suppressUnderscore)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)8, newCvProps.suppressUnderscore);
				if (newCvProps.suppressZeros != oldCvProps.suppressZeros)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)7, newCvProps.suppressZeros);
				if (newCvProps.useBothForRowDims != oldCvProps.useBothForRowDims)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)14, newCvProps.useBothForRowDims);
				// The same optional options as on read are wrapped, so a failure on one of them
				// does not stop the others.
				try {
					if (newCvProps.enableHybridAnalysis != oldCvProps.enableHybridAnalysis)
						EssOlapDataQueryService.setGridOption(viewCtx, (short)24, newCvProps.enableHybridAnalysis);
				} catch (Throwable t) {
				}
				if (newCvProps.displayUnknownMembers != oldCvProps.displayUnknownMembers)
					// Display unknown members option
					EssOlapDataQueryService.setGridOption(viewCtx, (short)51, newCvProps.displayUnknownMembers);
					
				if (newCvProps.formulas != oldCvProps.formulas) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)25, newCvProps.formulas);
					} catch (Throwable t) {
					}
				}
				if (newCvProps.formulaZoom != oldCvProps.formulaZoom) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)26, newCvProps.formulaZoom);
					} catch (Throwable t) {
					}
				}
			
				if (newCvProps.formulaKarOnly != oldCvProps.formulaKarOnly) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)27, newCvProps.formulaKarOnly);
					} catch (Throwable t) {
					}
				}
			
				if (newCvProps.formulaFill != oldCvProps.formulaFill) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)28, newCvProps.formulaFill);
					} catch (Throwable t) {
					}
				}
				if (newCvProps.uniqueNameOnly != oldCvProps.uniqueNameOnly) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)32, newCvProps.uniqueNameOnly);
					} catch (Throwable t) {
					}
				}
				if (newCvProps.memberAndUniqueName != oldCvProps.memberAndUniqueName) {
					try {
						EssOlapDataQueryService.setGridOption(viewCtx, (short)33, newCvProps.memberAndUniqueName);
					} catch (Throwable t) {
					}
				}
				
			} else {

				// Empty Grid Error processing
				EssOlapDataQueryService.setGridOption(viewCtx, (short)21, newCvProps.emptyGridError);
				// Without old properties every option is sent; text options are skipped when null.
				EssOlapDataQueryService.setGridOption(viewCtx, (short)1, newCvProps.drillLevel+1);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)5, newCvProps.indentStyle+1);
				if	(newCvProps.aliasTable != null)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)11, newCvProps.aliasTable);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)10, newCvProps.aliasNames);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)23, newCvProps.enableDatalessNavigation);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)18, newCvProps.latest);
				if  (newCvProps.latestMember != null)
					EssOlapDataQueryService.setGridOption(viewCtx, (short)19, newCvProps.latestMember);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)2, newCvProps.includeSelection);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)15, newCvProps.repeatMemberNames);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)4, newCvProps.withinSelectedGroup);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)3, newCvProps.selectionOnly);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)6, newCvProps.suppressMissing);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)8, newCvProps.suppressUnderscore);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)7, newCvProps.suppressZeros);
				EssOlapDataQueryService.setGridOption(viewCtx, (short)14, newCvProps.useBothForRowDims);
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)24, newCvProps.enableHybridAnalysis);
				} catch (Throwable t) {
				}

				// Display unknown members option
				EssOlapDataQueryService.setGridOption(viewCtx, (short)51, newCvProps.displayUnknownMembers);

				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)25, newCvProps.formulas);
				} catch (Throwable t) {
				}
			
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)26, newCvProps.formulaZoom);
				} catch (Throwable t) {
				}
			
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)27, newCvProps.formulaKarOnly);
				} catch (Throwable t) {
				}
			
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)28, newCvProps.formulaFill);
				} catch (Throwable t) {
				}
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)32, newCvProps.uniqueNameOnly);
				} catch (Throwable t) {
				}
				try {
					EssOlapDataQueryService.setGridOption(viewCtx, (short)33, newCvProps.memberAndUniqueName);
				} catch (Throwable t) {
				}
			}	
		} catch (Exception ex) {
			throw ex_olap(getMethodName(131076), ex);
		}
	}


	public Vector convEssGValueArrArr_to_Vector(EssGValue[][] gvaluearrarr, 
								String[] dimNames, int[][] mbrNumsPtr, boolean getFields) throws Exception {
		
		// Flattens a grid of EssGValue into parallel arrays indexed by row and column. The vector
		// holds, in order: attributes, cell type codes, cell strings, dimNames, mbrNumsPtr, member
		// info and dimension numbers. The last two are null unless getFields is true.
		Vector			rsltVector = new Vector(5);
		int				mbrInfo[][] = null;
		short			dimNo[][] = null;
		int				reportNo = gvaluearrarr == null ? 0 : gvaluearrarr.length;
		// The column count comes from row 0; a null or empty grid gives 0 by 0 arrays.
		int				numMembers = reportNo > 0 ? gvaluearrarr[0].length : 0;
		int				returnAttribArr[][] = new int[reportNo][numMembers];
		byte 			returnCellTypeArr[][] = new byte[reportNo][numMembers];
		String 			returnStringArr[][] = new String[reportNo][numMembers];
		EssDatatype 		cellType;
		Serializable 	value;
		
		if (getFields) {
			mbrInfo = new int[reportNo][numMembers];
			dimNo = new short[reportNo][numMembers];
		}
		

		for (int r=0; r<reportNo; r++)
			for (int m=0; m<numMembers; m++) {
			
				EssGValue my_gval;
				
				/* populate the attrib array */
				if (gvaluearrarr[r][m] == null) continue;

				// Null cells are skipped, leaving attribute 0, type 0 and a null string.
				returnAttribArr[r][m] = gvaluearrarr[r][m].getAttributesValue();				
				returnCellTypeArr[r][m] = (byte)gvaluearrarr[r][m].getCellTypebyValue();
				
				cellType = gvaluearrarr[r][m].getCellType();
				 my_gval = gvaluearrarr[r][m];
				
				// For type 22 cells the string set here is the raw value; the type chain below can
				// still overwrite it.
				if (getFields){
					// cells of type 22 carry member info and dimension number
					if (returnCellTypeArr[r][m] == 22) {
						mbrInfo[r][m] = ((EssGValueWithFields)gvaluearrarr[r][m]).getMbrInfo();
						dimNo[r][m] = ((EssGValueWithFields)gvaluearrarr[r][m]).getDimno();
						returnStringArr[r][m] = (String)my_gval.getValue();
					}
				}
				// Blank and zero cells become empty strings, and members and numbers become their
				// value as text. Missing cells keep whatever was set above, which is null unless
				// the type 22 branch ran. Anything else is treated as a string, and a non-String
				// value becomes empty.
				if (cellType == EssDatatype.BLANK) {
					returnStringArr[r][m]="";
				}
				else if (cellType == EssDatatype.MEMBER || 
						 cellType == EssDatatype.MEMBEREX) {
					returnStringArr[r][m]=(String)my_gval.getValue();	
				}
				else if (cellType == EssDatatype.DOUBLE){
					returnStringArr[r][m]=((Double)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.LONG) {
					returnStringArr[r][m]=((Long)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.ZERO) {
					returnStringArr[r][m]="";
				}
				else if (cellType == EssDatatype.MISSING) {
					continue;
				}
				else {  /* EssDatatype.STRING */
					value=my_gval.getValue();
					if (value != null && value instanceof String)
						returnStringArr[r][m]=(String)my_gval.getValue();
					else
						returnStringArr[r][m]="";
				}
				
			}
			
			rsltVector.addElement(returnAttribArr);
			rsltVector.addElement(returnCellTypeArr);
			rsltVector.addElement(returnStringArr);
			
			rsltVector.addElement(dimNames);
			rsltVector.addElement(mbrNumsPtr);
			
			rsltVector.addElement(mbrInfo);
			rsltVector.addElement(dimNo);
			
			return rsltVector;
			
	}
	
	public int[][] convFormulaInfoToIntArrArr(EssGFormulaInfo[] formulaInfos) {
		// Each row is start row, start column, row count, column count, anchor, operation count
		// and type. Null or empty input gives null, not an empty array.
		int length = formulaInfos == null ? 0 : formulaInfos.length;
		if (length == 0)
			return null;
			
		int[][] rc = new int[length][7];
		for (int i=0; i<length; i++) {
			EssGDataRange dataRange = formulaInfos[i].getSourceRange();
			rc[i][0] = (int)dataRange.getStartRow();
			rc[i][1] = (int)dataRange.getStartColumn();
			rc[i][2] = (int)dataRange.getNumRows();
			rc[i][3] = (int)dataRange.getNumColumns();
			rc[i][4] = (int)formulaInfos[i].getUlAnchor();
			rc[i][5] = (int)formulaInfos[i].getUlNumOperations();
			rc[i][6] = formulaInfos[i].getUsType();
		}
		return rc;
	}

	public Vector convGetRows2_to_Vector(Object[] results, String[] dimNames) throws Exception {
		Vector rc = new Vector(4);
		// The first three results go in reverse, so the vector order is results[2], results[1],
		// results[0], then dimNames.
		rc.addElement(results[2]);
		rc.addElement(results[1]);
		rc.addElement(results[0]);
		rc.addElement(dimNames);
		return rc;	
	}

	
	/**
	 * Converts a 2D array of EssGValue objects into a String of cell values, one per line,
	 * followed by the CellData and Root end tags.
	 */

	public String convEssGValueArrArr_to_String(EssGValue[][] gvaluearrarr) throws Exception {

		// The column count comes from row 0, so the grid must be non-empty. Unlike the vector
		// form, zero cells print as "0", and MEMBEREX or missing cells go through the string
		// branch.
		int				reportNo = gvaluearrarr.length;
		int				numMembers = gvaluearrarr[0].length;
		int				returnAttribArr[][] = new int[reportNo][numMembers];
		byte 			returnCellTypeArr[][] = new byte[reportNo][numMembers];
		String 			returnStringArr[][] = new String[reportNo][numMembers];
		EssDatatype 		cellType;
		
		StringBuffer sProps = new StringBuffer();
		sProps.append("");

		for (int r = 0; r < reportNo; r++) {

			for (int m=0; m<numMembers; m++) {

				EssGValue my_gval;
				
				/* populate the attrib array */
				returnAttribArr[r][m] = gvaluearrarr[r][m].getAttributesValue();
				
				/* populate the type array */
				returnCellTypeArr[r][m] = (byte)gvaluearrarr[r][m].getCellTypebyValue();
				
				cellType = gvaluearrarr[r][m].getCellType();
				my_gval = gvaluearrarr[r][m];

				if (cellType == EssDatatype.BLANK) {
					returnStringArr[r][m]="";
				}
				else if (cellType == EssDatatype.MEMBER) {
					returnStringArr[r][m]=(String)my_gval.getValue();	
				}
				else if (cellType == EssDatatype.DOUBLE){
					returnStringArr[r][m]=((Double)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.LONG) {
					returnStringArr[r][m]=((Long)my_gval.getValue()).toString();
				}
				else if (cellType == EssDatatype.ZERO) {
					returnStringArr[r][m]="0";
				}
				else {  /* EssDatatype.STRING */
					Object value = my_gval.getValue();
					if (value != null && value instanceof String)
						returnStringArr[r][m]=(String)my_gval.getValue();
					else
						returnStringArr[r][m]="";
				}

			// Cells are written row by row, one per line, with no separator between rows.
			sProps.append(returnStringArr[r][m] + "\n");

			}
		
		}
		
		sProps.append("</CellData></Root>");

		return sProps.toString();

	}



	public Serializable performCubeViewOperation(int viewID,
													  boolean breakHold,
													  String[][] columnHeadings,
													  byte[][] selection,
													  int[][] attributes,
													  short[][] alias,
													  short operationType,
													  EssGridRange[] dataRanges,
													  Serializable data,
													  int options
													
	) throws EssException {
		Object viewCtx = null;
		Object hisViewCtx = null;
		Object viewGrid = null;

		// Verify that the connection is not a cluster one.
		// This check is only applicable for operations that have a potential to modify data
		if (m_session.isClusterMode() &&
			(operationType == 9 ||
			 operationType == 6 ||
			 operationType == 7 ||
			 operationType == 33 ||
			 operationType == 34 ||
			 operationType == 38 ||
			 operationType == 40 ))
		{
			throw new EssException ("Write operations are not currently allowed in cluster mode.");
		}

		// Every operation runs on the session's cube view connection; viewID is not used to look
		// one up.
		Object connection = m_session.getCubeViewContext(true).getConnection();
		// The inherited m_lastLoginIdCtx is set to this connection's main context handle before
		// each operation.
		m_lastLoginIdCtx = EssOlapDataQueryService.getMainContextHandle (connection);		

		// breakHold only adds a console line.
		if (breakHold)
			System.out.println("\nUsing values from data query cache...");

		return performCubeViewOperation_internal(connection, columnHeadings, selection, attributes, alias,
				operationType, dataRanges, data, options);
	}


	private Serializable hisDrillThrough(short operationType,
		      Object viewCtx,
		      String[][] columnHeadings,
		      byte[][] selection,
		      EssGridRange[] dataRanges,
		      int options
	) throws Exception{
		
		// Builds a six-slot vector. Slot 0 holds the drill-through details (name, data source,
		// user, input option) and slot 1 the report list. When a report is run, slots 2 to 5 hold
		// header names, header type codes, dimension names and report rows.
		Vector hisResult = new Vector(6);
		long inst;
		EssGDataRange [] gDataRanges;

		gDataRanges = convEssGridRangeArrayToEssGDataRangeArray(dataRanges);
		// The selection is first sent as a drill-or-link operation; the drill-through request then
		// returns the instance handle used by the dt calls.
		EssOlapDataQueryService.beginDrillOrLink(viewCtx,gDataRanges,0);
		EssOlapDataQueryService.sendData(viewCtx, convStringArrayArrayToEssGValueArrayArray(columnHeadings,selection,null,null));
		EssOlapDataQueryService.performOperation(viewCtx);
		inst = EssOlapDataQueryService.dtRequestDrillThrough(viewCtx,gDataRanges);
		

		try{
			//Fill 1st Dimension of the Report
			EssGDTInfo info = EssOlapDataQueryService.dtGetInfo(inst);
				
			String [] hisDetails = new String[4];
			hisDetails[0] = info.getHisName();
			hisDetails[1] = info.getDataSource();
			hisDetails[2] = info.getUsername();
			hisDetails[3]="" + info.getInputOption();
			hisResult.add(0, hisDetails);

			EssOlapDataQueryService.dtConnect(inst);
			EssGDTReport[] reports = EssOlapDataQueryService.dtListReports(viewCtx,inst);
			
			// Each report row holds name, row governor, time governor, customize flag and report
			// id.
			String [][] displayReports = new String[reports == null ? 0 : reports.length][5];
		
			hisResult.add(1,displayReports);
		
			if (reports != null){

				for (int i=0; i< reports.length; i++){
					displayReports[i][0] = (reports[i].getName()); 
					displayReports[i][1] = "" + reports[i].getRowGoverner();
					displayReports[i][2] = "" + reports[i].getTimeGoverner();
					displayReports[i][3] = "" + reports[i].getCustomize();
					displayReports[i][4] = "" + reports[i].getReportId();
				}
			
				// With options set to -1 only the report list is returned; any other value is
				// passed to dtExecuteReport.
				if (options != -1) {
					//execute selected Report
					EssOlapDataQueryService.dtExecuteReport(inst,options);
					
					//Fill 2nd Dimension of the Report
					EssGDTHeader[] headers = EssOlapDataQueryService.dtGetHeader(viewCtx,inst);
					
					String [] sHeaders = null;
					int [] iHeaders = null;
					String [] dims = null;
					
					if (headers != null){
						 sHeaders = new String[headers.length];
						 iHeaders = new int[headers.length];
						 dims = new String[headers.length];
						for (int i=0; i < headers.length; i++){
							sHeaders[i]=headers[i].getData();
							// map the drill-through data type to a column type code
							if (headers[i].getDataType() == 0)
								iHeaders[i] = 3;
							else if (headers[i].getDataType() == 1)
								iHeaders[i] = 5;
							else if (headers[i].getDataType() == 2)
								iHeaders[i] = 7;
				               else if (headers[i].getDataType() == 8)
				            	   iHeaders[i] = 6;
				               else if (headers[i].getDataType() == 11)
				            	   iHeaders[i] = 9;
							else   
								iHeaders[i]=7;
							dims[i]=headers[i].getViewName();
						}
					}
					hisResult.add(2, sHeaders);//Header Name
					hisResult.add(3, iHeaders);//Header Data Type				
					hisResult.add( 4, dims);//Dimension Name

					//Fill 3rd Dimension of the Report
					EssGDTData[] data = EssOlapDataQueryService.dtGetData(viewCtx,inst);
					String [][] display_header_data = (String [][])null;
					
					if (data != null){
						// Data arrives as a flat cell list in header order, and rows are cells
						// divided by headers. For example, 10 cells under 3 headers give 3 rows,
						// and the tenth cell is not shown. The labelled break stops if the list
						// runs short.
						int data_rows = data.length/headers.length;
						int headerNum = headers.length;
						int total = data.length;
						
						display_header_data = new String[data_rows][headerNum];
						int tempcount = 0;
						out:
						for (int i = 0; i< data_rows; i++){
							for (int j= 0; j < headerNum; j++){
								if(tempcount < total){
									display_header_data[i][j] = data[tempcount].getData();
									tempcount++;
								}
								else
									break out;
							}
						}
					}
					hisResult.add( 5,display_header_data);//Report Data
				}
			}
			// On success, the instance and the view operation are ended.
			EssOlapDataQueryService.dtEndDrillThrough(inst);
			EssOlapDataQueryService.endOperation(viewCtx);
			return hisResult;
		}catch(EssMAPIException ex){
			// On an engine error the instance and the operation are also ended before the error is
			// rethrown.
			EssOlapDataQueryService.dtEndDrillThrough(inst);
			EssOlapDataQueryService.endOperation(viewCtx);
			throw ex;
		}
	}




	public static boolean isRetryOnSameSvcCompError(int errorCode) {

		// Linear scan of the configured codes.
		for (int i = 0; i < s_retryOnSameSvcCompErrCodes.length; i++)
			if (s_retryOnSameSvcCompErrCodes[i] == errorCode)
				return true;

		return false;
	}



	public static boolean isReconnectRetryOnSameSvcCompError(int errorCode) {

		for (int i = 0; i < s_reconnectRetryOnSameSvcCompErrCodes.length; i++)
			if (s_reconnectRetryOnSameSvcCompErrCodes[i] == errorCode)
				return true;

		return false;
	}		



	public static boolean isRetryOnNextSvcCompError(int errorCode) {

		// Codes set up for same-component retry or reconnect also count here, so the
		// next-component list needs only the additional codes.
		if (isRetryOnSameSvcCompError (errorCode) ||
			isReconnectRetryOnSameSvcCompError (errorCode)
		   )

			return true;

		for (int i = 0; i < s_retryOnNextSvcCompErrCodes.length; i++)
			if (s_retryOnNextSvcCompErrCodes[i] == errorCode)
				return true;

		return false;
	}








    // Builds the data directory path for the given object name and makes sure
    // that it stays inside the data directory.
    private static String dataDirFileName(String dataDir, String objName) throws IOException, EssException {
        String fileName = dataDir + "/" + objName;
        // The base path gets a trailing separator, so a sibling directory such as data2 does not
        // pass the prefix test against data.
        String basePath = new File(dataDir + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonicalization resolves ".." segments, so a name such as ../x resolves outside the
        // base and is refused, as is a null name.
        if (objName == null || !new File(fileName).getCanonicalPath().startsWith(basePath)) {
            throw new EssException("Invalid object name: " + objName);
        }
        return fileName;
    }

    // Parameters: 
    // strValuesToSend : Strings to be sent to the server
    // byteValues : binary values that come with strings
    // intValues : integer values to be sent to the server
    // shortValues : short values to be sent to the server
    // operation : the code of the operation
    // ranges : EssGridRange array (array of EssGridRange)
    // arg1 : operation specific parameters
    // arg2 : operation specific parameters
	private Serializable performCubeViewOperation_internal(Object handle, 
														   String[][] strValuesToSend, 
														   byte[][] byteValues, 
														   int[][] intValues,
														   short[][] shortValues,
														   short operation, 
														   EssGridRange[] ranges, 
														   Serializable arg1, 
														   int arg2) throws EssException {
		EssGDataRange drange;
		String[] memberNamesScalars = null;
		
		try {
			
			// raw MDX query
			if (operation == 17) {
				// Operations that need no grid setup return early. 17 runs raw MDX against the
				// session's app and cube.
				return EssOlapDataQueryService.performRawMdxQuery(handle,  m_session.getAppName(), m_session.getCubeName(), arg1);
			}
			
			// drill through
			if (operation == 31) {
				// 31 is drill-through; arg2 selects the report to run, or -1 for the list only.
				return hisDrillThrough(operation, handle, strValuesToSend, byteValues, ranges, arg2);
			}

			// calculate
			if (operation == 14 || operation == 15) {
				// 14 and 15 both calculate through the main API, with arg1 as the calculation text
				// and the operation code passed along.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_calculate"));
				EssOlapDataQueryService.calcUsingMainApi(handle,  m_session.getAppName(), m_session.getCubeName(), (String)arg1, operation);
				return null;
			}

			// member selection
			if (operation == 42) {
				// 42 runs member selection against the session's app and cube with arg1 as input.
				return EssOlapDataQueryService.performMemberSelection(handle,  m_session.getAppName(), m_session.getCubeName(), arg1);
			}

			// execute report on server: on the login of the session's cube view
			if (operation == 37) {
				// The script in arg1 runs as a report on the view's own main context. The XML
				// output is read to the end, parsed into a grid and converted, with getFields
				// taken from grid option 24. The raw XML is appended as an eighth vector element.
				long hCtx = EssOlapDataQueryService.getMainContextHandle(handle);
				EssOlapMainService.SetActive(hCtx, m_session.getActualAppName(), m_session.getActualCubeName());
				EssOlapMainService.BeginReport(hCtx, true, false); 
				EssOlapMainService.SendString(hCtx, (String)arg1); 
				EssOlapMainService.EndReport(hCtx);
				String xmlExec = "";
				String strval;
				while ((strval = EssOlapMainService.GetString(hCtx)) != null) xmlExec = xmlExec + strval;

				EssGValue[][] grid = EssXMLToGrid.getGrid(xmlExec);

				memberNamesScalars = null;
				int[][] formulaInfoIntArrArr = null;

				java.util.Vector resultsOld = convEssGValueArrArr_to_Vector(grid, memberNamesScalars, formulaInfoIntArrArr, (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				resultsOld.addElement(xmlExec);
				return resultsOld;
			}

			// create LRO
			if (operation == 33) {
				// arg2 is the link type. Type 2 stores atts[0] as a note. Other types take a
				// description in atts[0], a file name in atts[1] and optional bytes in atts[2];
				// the bytes are written into the data directory under that name first and removed
				// in finally. The LRO is created through a grid operation over the given ranges.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_create_lro."));
				File tempFile = null;
				try {
					EssGDataRange[] lroRanges = convEssGridRangeArrayToEssGDataRangeArray(ranges);
					EssGLRODesc lroDesc = new EssGLRODesc();
					lroDesc.setUsername((String)getPropertyValue("UserName"));
					Serializable[] atts = (Serializable[])arg1;
					lroDesc.setUsLinkObjType((short)arg2);
					if ((short)arg2 == 2) {
					    lroDesc.setNote((String)atts[0]);
					} else {
						EssGLROInfo lroInfo = new EssGLROInfo();
					    if (atts[2] != null) {
							String fileName = dataDirFileName(s_engCxt.config.getStringValue("system.dataDir"),
								(String)atts[1]);
							tempFile = new File(fileName);
							RandomAccessFile randomObj = new RandomAccessFile(tempFile, "rw");
					        randomObj.write((byte[])atts[2]);
							atts[1] = fileName;
							randomObj.close();
					    }
					    lroInfo.setDesc((String)atts[0]);
					    lroInfo.setObjName((String)atts[1]);
					    lroDesc.setLroInfo(lroInfo);
					}
					// Timestamps are whole seconds since the epoch.
					lroDesc.setLastUpdate(System.currentTimeMillis() / 1000);
					EssOlapDataQueryService.beginCreateLRO(handle, lroRanges, lroDesc, 16L);
					EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
							   intValues, shortValues));
					EssOlapDataQueryService.performOperation(handle);
					EssOlapDataQueryService.endOperation(handle);
					return null;
				} finally {
					if (tempFile != null) {
						try {
							tempFile.delete();
						} catch (Throwable e) {
							System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_temporary_file") + " " + e.getMessage());
						}
					}
				}
			}

			// delete LROs of the given ranges
			if (operation == 34) {
				// 34 deletes the LROs of the given ranges; 38 below deletes a single one by the id
				// in arg2.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_delete_lros."));
				EssOlapDataQueryService.beginDeleteLROs(handle, convEssGridRangeArrayToEssGDataRangeArray(ranges));
				EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
						   intValues, shortValues));
				EssOlapDataQueryService.performOperation(handle);
				EssOlapDataQueryService.endOperation(handle);
				return null;
			}

			// delete one LRO
			if (operation == 38) {
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_delete_lros."));
				EssOlapDataQueryService.deleteLRO(handle,  arg2);
				return null;
			}

			// drill across
			if (operation == 41) {
				// 41 drills across into a new grid; the member names returned by the operation
				// fill the vector's dimNames slot.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_drill_across"));
				Object secondGridH = EssOlapDataQueryService.newGrid(handle);
				EssGDataRange[] sourceRange = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssGValue[][] aToSend = convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
						   intValues, shortValues);
				EssOlapDataQueryService.beginDrillAcross(handle, secondGridH, arg2, sourceRange, 0L);
				EssOlapDataQueryService.sendData(handle,  aToSend);
				String[] drillMemberName = EssOlapDataQueryService.performOperation(handle);
		
			    drange = EssOlapDataQueryService.getResults(handle);
			    EssGValue[][] values = EssOlapDataQueryService.getRows(handle,  drange);
		        
			    EssOlapDataQueryService.endOperation(handle);

			    // grid without formula
			    int[][] formulaInfoIntArrArr = null;
			    
				return convEssGValueArrArr_to_Vector(values, drillMemberName, formulaInfoIntArrArr,
						  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				
			}


			// update LRO
			if (operation == 40) {
				// 40 updates the LRO whose id is in arg2; atts holds description, object name,
				// file bytes and link type. Option 3 is sent for every update.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_update_lro"));
				File tempFile = null;
				try {
					Serializable[] atts = (Serializable[])arg1;
					String strDesc = (String)atts[0];
					String strObjName = (String)atts[1];
					byte[] blobObjContent = (byte[])atts[2];
					short usLinkObjType = ((Short)atts[3]).shortValue();
					long lID = arg2;
					EssGLRODesc lroDesc = new EssGLRODesc();
					lroDesc.setUsLinkObjType(usLinkObjType);
					lroDesc.setUsername((String)getPropertyValue("UserName"));
					lroDesc.setLastUpdate(System.currentTimeMillis() / 1000);
					long option = 3L;
					if (usLinkObjType == 2) {
					    lroDesc.setNote(strDesc);
					} else {
					    if (blobObjContent != null) {
							String fileName = dataDirFileName(s_engCxt.config.getStringValue("system.dataDir"),
								strObjName);
							tempFile = new File(fileName);
							RandomAccessFile randomObj2 = new RandomAccessFile(tempFile, "rw");
					        randomObj2.write(blobObjContent);
							strObjName = fileName;
							randomObj2.close();
					    }
						EssGLROInfo lroInfo = lroDesc.getLroInfo();
					    lroInfo.setDesc(strDesc);
					    lroInfo.setObjName(strObjName);
					}
					EssOlapDataQueryService.updateLRO(handle, lID, lroDesc, option);
					return null;
				} finally {
					if (tempFile != null) {
						try {
							tempFile.delete();
						} catch (Throwable e) {
							System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_temporary_file") + " " + e.getMessage());
						}
					}
				}
			}

			// get LRO contents
			if (operation == 39) {
				// 39 downloads the LRO with id arg2 to a numbered temporary file, returns its
				// bytes as the only vector element and deletes the file.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_get_lro"));
				Vector v = new Vector(1);
				File tempFile = null;
				try {
					String tempFileName = s_engCxt.config.getStringValue("system.dataDir") + "/" + getNextNumber();
					EssOlapDataQueryService.getLRO(handle, arg2, tempFileName, 1L);
					tempFile = new File(tempFileName);
					RandomAccessFile randomObj = new RandomAccessFile(tempFile, "r");
					byte[] byteArray = new byte[(int)(randomObj.length())]; 
				    randomObj.readFully(byteArray);
					randomObj.close();
					v.addElement(byteArray);
				} finally {
					 if (tempFile != null) {
						try {
							tempFile.delete();
						} catch (Throwable e) {
							System.out.println(DsfResourceBundle.sm_getString("Cannot_delete_file_Error") + " " + e.getMessage());
						}
					 }
				}
				return v;
			}

			// data point
			if (operation == 36) 
			{
				// 36 uses only the first range's start row and column; the result vector holds one
				// String array of members, empty when the engine returns none.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_data_point."));
				EssOlapDataQueryService.beginDataPoint(handle,  ranges[0].getStartRow(), ranges[0].getStartColumn());

				EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
						   intValues, shortValues));

				EssOlapDataQueryService.performOperation(handle);
				EssGDataPointResults results =  EssOlapDataQueryService.getDataPointResults(handle);
				
				String[] result = new String[results == null ? 0 : results.getMembers().length];

				if (results != null) {
					for (int i=0; i < results.getMembers().length; i++) {
						result[i] = results.getMembers()[i];	
					}
				}

				EssOlapDataQueryService.endOperation(handle);

				java.util.Vector resultVec = new Vector(1);
				resultVec.addElement(result);
				return resultVec;
			}		

			// drill or link
			if (operation == 35) 
			{
				// 35 returns the linked objects and the first non-empty member combination among
				// them.
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_drill_or_link."));
				EssLinkedObject[] drillLinkObjArr = performDrillOrLink(handle, strValuesToSend, byteValues, ranges);

				memberNamesScalars = null;

				if (drillLinkObjArr != null)
				    for (int i = 0; i < drillLinkObjArr.length; i++)
					if ((memberNamesScalars = drillLinkObjArr[i].getMemberCombination()) != null &&
					    memberNamesScalars.length > 0)
					    break;

                java.util.Vector r = new java.util.Vector(2);
				r.addElement(drillLinkObjArr);
				r.addElement(memberNamesScalars);
				return r;
			}		

			// conditional retrieve
			if (operation == 12) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_conditional_retrieve"));
				
		        // arg1 is the condition text and arg2 the and/or flag. Outside direct mode the
		        // whole exchange runs under the shared lock, so across all plugins only one
		        // conditional operation runs at a time; in direct mode the same steps run without
		        // it.
		        int andOr = arg2;
		        
		        if (s_direct == false){
					synchronized(s_condRetrieve_and_condZoomIn_Lock){
				        EssOlapDataQueryService.beginConditionalRetrieve(handle, (String)arg1, andOr);

						if (strValuesToSend != null) {
							EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues));
						} else {
							EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
						}

						memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
				        drange = EssOlapDataQueryService.getResults(handle);
				        EssGValue[][] values = EssOlapDataQueryService.getRows(handle,  drange);
				        
				        EssOlapDataQueryService.endOperation(handle);

				        // grid without formula
				        int[][] formulaInfoInt2DimArr = null;
				        
						return convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoInt2DimArr,
								  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
					}
		        }
		        else{
		        	   EssOlapDataQueryService.beginConditionalRetrieve(handle, (String)arg1, andOr);

		        	    if (strValuesToSend != null) {
		        	     EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
		         		   intValues, shortValues));
		        	    } else {
		        		 EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
		        	    }

		        	    memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
		        	    drange = EssOlapDataQueryService.getResults(handle);
		        	    EssGValue[][]values = EssOlapDataQueryService.getRows(handle,  drange);
		        		        
		        	    EssOlapDataQueryService.endOperation(handle);

		        	    // grid without formula
		        	    int[][] formulaInfoInt2DimArr = null;
		        		        
		        		return convEssGValueArrArr_to_Vector(values,  memberNamesScalars, formulaInfoInt2DimArr,
		        				  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
		        }
			}
			
			// conditional zoom-in
			if (operation == 13) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_conditional_zoom-in."));
			
				// 13 zooms in on the first range only, with the same locking rule as 12.
				EssGDataRange[] zoomArr = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				drange = zoomArr[0];
				int andOr = arg2;

		        if (s_direct == false){
					synchronized(s_condRetrieve_and_condZoomIn_Lock){
						EssOlapDataQueryService.beginConditionalZoomIn(handle,  drange, (String)arg1, andOr);
				
						if (strValuesToSend != null) {
							EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues));
						} else {
							EssOlapDataQueryService.sendData(handle, (EssGValue[][]) null);       	
						}

						memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
						drange = EssOlapDataQueryService.getResults(handle);
						EssGValue[][]values = EssOlapDataQueryService.getRows(handle,  drange);
				        
				        EssOlapDataQueryService.endOperation(handle);

				        // grid without formula
				        int[][] formulaInfoInt2DimArr = null;
					        
				        return  convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoInt2DimArr,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
					}
		        }
		        else{
		        		EssOlapDataQueryService.beginConditionalZoomIn(handle,  drange, (String)arg1, andOr);
						
						if (strValuesToSend != null) {
							EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues));
						} else {
							EssOlapDataQueryService.sendData(handle, (EssGValue[][]) null);       	
						}

						memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
						drange = EssOlapDataQueryService.getResults(handle);
						EssGValue[][]values = EssOlapDataQueryService.getRows(handle,  drange);
				        
				        EssOlapDataQueryService.endOperation(handle);

				        // grid without formula
				        int[][] formulaInfoInt2DimArr = null;
					        
				        return  convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoInt2DimArr,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
		        }
			}

			// cascading report
			if (operation == 16) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_cascading_report."));
			
				// arg1 holds nine strings: 0 and 1 are parsed as booleans, 3 to 7 are passed as
				// text, and 8 is a comma list of longs, one per range (for example "5,7" for two
				// ranges). Each cascade report is converted on its own and returned in an array.
				EssGDataRange[] rangeArr = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				String[] inputParam = (String[])arg1;
				String list = inputParam[8];
				String[] memberNamesArr = EssObject.convStrToStrArr(list, ",");

				long[]	alias = new long[rangeArr.length];
				for (int i = 0; i < alias.length; i++) {
					alias[i] = Long.parseLong(memberNamesArr[i]);
				}
				
				EssGCascadeInfo info = new EssGCascadeInfo(new Boolean(inputParam[0]), new Boolean(inputParam[1]), alias, inputParam[3], inputParam[4], inputParam[5], inputParam[6], inputParam[7]); 
				EssOlapDataQueryService.beginCascade(handle,  rangeArr, info, arg2);

				if (strValuesToSend != null) {
					EssOlapDataQueryService.sendData(handle,  convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
							   intValues, shortValues));
				} else {
					EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
				}

				memberNamesScalars = EssOlapDataQueryService.performOperation(handle);
				int cascadeCount = EssOlapDataQueryService.getNumberOfCascadeReports(handle);

				EssGValue[][] valuesArr;
				Serializable[] valuesArrArr = new Serializable[cascadeCount];
				for (int i = 0; i < cascadeCount; i++) {
					valuesArr = EssOlapDataQueryService.getCascadeReport(handle,  i);
					valuesArrArr[i] = convEssGValueArrArr_to_Vector(valuesArr, memberNamesScalars, (int[][]) null,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				}
				EssOlapDataQueryService.endOperation(handle);
			    return valuesArrArr;	
			}
			
			// The remaining codes only begin the operation here; sending data, running it and
			// reading rows happen in the shared code below.
			if (operation == 1) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_retrieve"));
				EssOlapDataQueryService.beginRetrieve(handle,  arg2);
			}
			else if (operation == 0) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_report"));
				// params[0] is the report. When params[1] is "true", it runs at once through the
				// main API, and the text comes back as the only vector element.
				String[] params = (String[])arg1;
				if (params[1].equalsIgnoreCase("true")) {
					String reportString = EssOlapDataQueryService.execReportUsingMainApi(handle, params[0], true, null, null);
					java.util.Vector report = new java.util.Vector(1);
					report.addElement(reportString);
					return report;
				} else {
					EssOlapDataQueryService.beginReport(handle,  params[0], arg2);
				}
			}
			else if (operation == 11) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_report_file"));
				String[] params = (String[])arg1; 
				if (params[1].equalsIgnoreCase("true")) {
					String repFileString = EssOlapDataQueryService.execReportUsingMainApi(handle, params[0], false, m_session.getAppName(), m_session.getCubeName());
					java.util.Vector repFileRet = new java.util.Vector(1);
					repFileRet.addElement(repFileString);
					return repFileRet;
				} else {
					EssOlapDataQueryService.beginReportFile(handle,  params[0], arg2);
				}
			}
			else if (operation == 4) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_zoom-in."));
				EssOlapDataQueryService.beginZoomIn(handle,  convEssGridRangeArrayToEssGDataRangeArray(ranges), arg2);
			}
			else if (operation == 5) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_zoom-out."));
				EssOlapDataQueryService.beginZoomOut(handle,  convEssGridRangeArrayToEssGDataRangeArray(ranges), arg2);
			}
			else if (operation == 8)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_pivot"));
				EssGDataRange[] drangeX = convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssOlapDataQueryService.beginPivot(handle,  drangeX[0], drangeX[1], arg2);
			}
			else if (operation == 2) 
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_keep-only"));
				EssGDataRange[] keepArr = convEssGridRangeArrayToEssGDataRangeArray(ranges);

				// When the service's s_localOp is set, keep-only runs locally and returns the
				// converted grid without the begin and perform steps.
				if (EssOlapDataQueryService.s_localOp == true) {
					EssGValue[][] results = EssOlapDataQueryService.performLocalKeepOnly(handle, keepArr, arg2, convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
							   intValues, shortValues));
					return convEssGValueArrArr_to_Vector(results, memberNamesScalars, (int[][]) null,
							  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
				}

				EssOlapDataQueryService.beginKeepOnly(handle,  keepArr, arg2);
			}
			else if (operation == 3)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_remove-only"));
				EssOlapDataQueryService.beginRemoveOnly(handle,  convEssGridRangeArrayToEssGDataRangeArray(ranges), arg2);
			}
			else if (operation == 9)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_update"));
				// Update and lock convert the ranges but do not pass them on.
				convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssOlapDataQueryService.beginUpdate(handle,  arg2);
			}
			else if (operation == 6)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_lock."));
				convEssGridRangeArrayToEssGDataRangeArray(ranges);
				EssOlapDataQueryService.beginLock(handle);
			}
			else if (operation == 7)
			{
				DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Performing_cube_view_operation_-_unlock."));
				// Unlock finishes in one call and returns null.
				EssOlapDataQueryService.unlock(handle);
				return null;
			}
			else if (operation == 10)
			{
				throw new EssException(DsfResourceBundle.sm_getString("Operation_not_supported."));
			}
			else
			{
				throw new EssException(DsfResourceBundle.sm_getString("Invalid_operation"));
			}  			

			// For report, we don't need to send any data		 
			if (operation != 0 && operation != 11)
			{
			    if (strValuesToSend != null)
			    {
					EssGValue[][] valuesToSendArgAdjusted = null;

					if (strValuesToSend != null) {
						// Only update converts with missing-value handling, so #missing text
						// becomes a MISSING cell.
						if (operation == 9) {
							valuesToSendArgAdjusted = convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues, true);
						} else {
							valuesToSendArgAdjusted = convStringArrayArrayToEssGValueArrayArray(strValuesToSend, byteValues, 
									   intValues, shortValues);
						}
					}
					
					EssOlapDataQueryService.sendData(handle,  valuesToSendArgAdjusted);
			    }
			    else
			    {
					EssOlapDataQueryService.sendData(handle,  (EssGValue[][]) null);       	
			    }
			}

			// The member names returned here later fill the vector's dimNames slot.
			memberNamesScalars = EssOlapDataQueryService.performOperation(handle);

		    // update and lock return no grid
		    if (operation == 9 ||
		    	operation == 6)
			{
				// For update and lock the caller receives the String array itself, not a vector.
				EssOlapDataQueryService.endOperation(handle);
				return memberNamesScalars;
		    }
	        int[][] formulaInfoIntArr = null;
	        Object[] rowsObjArr;
        	EssGDataRange dRes;

	        boolean getFormulas = true;
            if (getFormulas)
            {
            	// Results come with formula info, which is converted to int rows and passed in the
            	// vector's mbrNumsPtr slot.
            	Object[] drResultsArr = EssOlapDataQueryService.getResultsEx(handle);
            	dRes = (EssGDataRange)drResultsArr[0];

		        EssGFormulaInfo[] formulaInfoArr = (EssGFormulaInfo[])drResultsArr[1];

		        formulaInfoIntArr = convFormulaInfoToIntArrArr(formulaInfoArr);
            }
		    else {
		        dRes = EssOlapDataQueryService.getResults(handle);
		    }
		    
            int approach_i = 0;
            if (approach_i == 0)
            {
            	// Rows are read before the operation ends; grid option 24 decides whether member
            	// fields are extracted.
            	EssGValue[][] values = EssOlapDataQueryService.getRows(handle,  dRes);
                EssOlapDataQueryService.endOperation(handle);

				// pass down formulaInfoArr, value
				return convEssGValueArrArr_to_Vector(values, memberNamesScalars, formulaInfoIntArr,
						  (Boolean)EssOlapDataQueryService.getGridOption(handle, (short) 24));
             } else if (approach_i == 1) {
				// approach 1
            	System.out.println(DsfResourceBundle.sm_getString("data_query_performance_option_1"));
            
            	rowsObjArr =  EssOlapDataQueryService.getRowsAsObjectArraydblAsStringOrDouble(handle, dRes, true);            	
            	EssOlapDataQueryService.endOperation(handle);

				return convGetRows2_to_Vector(rowsObjArr, memberNamesScalars);
            } else {
                throw new EssException(DsfResourceBundle.sm_getString("Performance_option_not_supported."));
            	
            }
		}
		catch (EssMAPIException e) {
			// Engine errors keep their number and message, with the English prefix dropped when
			// messages are localized; out-of-memory gets its own message.
			throw new EssException(4, 
					(s_localized == false ? DsfResourceBundle.sm_getString("Cannot_perform_cube_view_operation._OLAP_error"): "") + "(" + e.getErrorNo() + "): " + e.getErrorMessage(), e.getErrorNo(), e.getErrorMessage());
		} catch (Throwable t) {
			if (t instanceof OutOfMemoryError) {
				throw new EssException(DsfResourceBundle.sm_getString("Cannot_perform_cube_view_operation._Out_of_memory_error."));
			} else {
				throw new EssException((s_localized == false ? DsfResourceBundle.sm_getString("Cannot_perform_cube_view_operation._OLAP_error") : "") +
					t.getMessage());
			}
		}
	}




	private EssLinkedObject[] performDrillOrLink(Object queryContext,
					String[][] values,
					byte[][] types,
					EssGridRange[] ranges)
		throws Exception {
		EssGCellLinkResults linkresults;
		// Runs a drill-or-link over the ranges, sending only values and types, then reads the link
		// results. Each drilled cell becomes an EssLinkedObject whose type is the engine type
		// minus 1.
		EssOlapDataQueryService.beginDrillOrLink(queryContext, convEssGridRangeArrayToEssGDataRangeArray(ranges), 0L);
		EssOlapDataQueryService.sendData(queryContext, 
			convStringArrayArrayToEssGValueArrayArray(values, types, null, null));
		EssOlapDataQueryService.performOperation(queryContext);
		linkresults = EssOlapDataQueryService.getCellLinkResults(queryContext);
		if (linkresults != null) {
			EssGDrillData[]   drillData = linkresults.getDrillData();
			EssLinkedObject[] linkData = new EssLinkedObject[drillData.length];
			for (int i=0; i < drillData.length; i++) {
				short usLinkObjType = drillData[i].getUsLinkObjType();
				String desc = drillData[i].getDescription();
				int lroID = (int) drillData[i].getHLRO();
				String[] copyIntoLoc = drillData[i].getPMbrCombos();
				String objName = "";
				String ownerName = "";
				Date createDate = null;
				// The LRO descriptor supplies the object name, the owner and a last-update time in
				// seconds, which becomes a Date.
				EssGLRODesc handle = EssOlapDataQueryService.getLRODesc(queryContext, lroID);
				if (handle != null)
				{
					objName = handle.getLroInfo().getObjName();
					ownerName = handle.getUsername();
					createDate = new Date(handle.getLastUpdate() * 1000L);
					if (usLinkObjType == 2) {
						// URL links use the note as their description
						desc = handle.getNote();
					}
				}
				// Type 1 is a linked partition and carries connection details from the partition
				// descriptor, including its password.
				if (usLinkObjType == 1) {
					EssGConnectInfo connInfo = 
						EssOlapDataQueryService.getLinkedPartitionDesc(queryContext, lroID);
					String conn = "";
					String pwd = "";
					String srv = "";
					String app = "";
					String db = "";
					if (connInfo != null) {
						conn = connInfo.getUsername();
						pwd = connInfo.getPassword();
						srv = connInfo.getServer();
						app = connInfo.getApplication();
						db = connInfo.getDatabase();
					}
					linkData[i] = new EssLinkedPartition(lroID, usLinkObjType-1, desc, objName,
						ownerName, createDate, copyIntoLoc, conn, pwd, srv, app, db, null);
				} else {
					if (usLinkObjType == 3) {
						// For file attachments keep only the file name, without the directory part.
						File fn = new File(objName);
						objName = fn.getName();
					}
					linkData[i] = new EssLinkedObject(lroID, usLinkObjType-1, desc, objName,
						ownerName, createDate, copyIntoLoc);
				}
			}
			EssOlapDataQueryService.endOperation(queryContext);
			return linkData;
		}
		// With no link results the operation is still ended, and null is returned.
		EssOlapDataQueryService.endOperation(queryContext);
		return null;
	}

	private EssGValue[][] convStringArrayArrayToEssGValueArrayArray(String[][] values,
			byte[][] types, int[][] numberFormatsToAnalyze, short[][] groupingsToAnalyze)
			throws EssException
	{
		return convStringArrayArrayToEssGValueArrayArray(values, types, numberFormatsToAnalyze,
				groupingsToAnalyze, false);
	}

	private EssGValue[][] convStringArrayArrayToEssGValueArrayArray(String[][] values, byte[][] types,
			int[][] numberFormatsToAnalyze, short[][] groupingsToAnalyze, boolean bHandleMissing)
			throws EssException
	{
		// The column count is taken from row 0, so every row must be that long and types must
		// match values in shape.
		int rowCount = values == null ? 0 : values.length;
		int columnCount = rowCount > 0 ? values[0].length : 0;
		EssGValue[][] ev = new EssGValue[rowCount][columnCount];
		for (int i = 0; i < rowCount; ++i)
		{
			for (int j = 0; j < columnCount; ++j)
			{
				// #missing is matched without case, and only when bHandleMissing is set, as it is
				// for update.
				if (bHandleMissing && values[i][j] != null && values[i][j].equalsIgnoreCase("#missing")) //$NON-NLS-1$
				{
					ev[i][j] = new EssGValue(values[i][j], EssDatatype.MISSING);
				}
				else
				{
					// Type 3 parses the text as a double, for example "12.5". The listed codes
					// keep the text with that code. Type 22 keeps number-format and grouping info
					// when given. Any other code gives a blank cell for null or empty text and a
					// plain string otherwise.
					switch (types[i][j])
					{
						case 3:
						{
							ev[i][j] = new EssGValue(Double.valueOf(values[i][j]), EssDatatype.DOUBLE);
							break;
						}
						case 1:
						case 7:
						case 9:
						case 10:
						case 18:
						case 19:
						case 23:
						{
							ev[i][j] = new EssGValue(values[i][j], (short) types[i][j]);
							break;
						}
						case 22:
						{
							if (numberFormatsToAnalyze != null)
							{
								try
								{
									ev[i][j] = new EssGValueWithFields(0, values[i][j], (short) types[i][j],
											numberFormatsToAnalyze[i][j], groupingsToAnalyze[i][j]);
								}
								catch (InstantiationException ie)
								{
									throw new EssException(ie.getMessage());
								}
							}
							else
							{
								ev[i][j] = new EssGValue(values[i][j], (short) types[i][j]);
							}
							break;
						}
						default:
						{
							if (values[i][j] == null || values[i][j].equals("")) //$NON-NLS-1$
								ev[i][j] = new EssGValue((Serializable) null, EssDatatype.BLANK);
							else
								ev[i][j] = new EssGValue(values[i][j], EssDatatype.STRING);
						}
					}
				}
			}
		}
		return ev;
	}

	private EssGDataRange[] convEssGridRangeArrayToEssGDataRangeArray(EssGridRange[] ranges)
			throws EssException
	{
		// ranges itself must not be null; null elements stay null in the result.
		int len = ranges.length;
		EssGDataRange[] ev = new EssGDataRange[len];
		for (int i = 0; i < len; ++i)
		{
			if (ranges[i] == null)
			{
				ev[i] = null;
			}
			else
			{
				ev[i] = new EssGDataRange(ranges[i].getStartRow(), ranges[i]
						.getStartColumn(), ranges[i].getCountRows(), ranges[i]
						.getCountColumns());
			}
		}
		return ev;
	}

	public EssValueAny[][] getCubeViewResults(int hCubeView) throws EssException
	{
		try
		{
			getConnFrom_hCubeView(hCubeView);
			return null;
		}
		catch (Throwable e)
		{
			throw new EssException(DsfResourceBundle
					.sm_getString("Cannot_get_cube_view_results.")
					+ " " + e.getMessage());
		}
	}

	public void setGrid(int hCubeView, int nRows, int nCols, EssValueAny[][] v) throws EssException
	{
		try
		{
			getConnFrom_hCubeView(hCubeView);
		}
		catch (Throwable e)
		{
			throw new EssException(DsfResourceBundle
					.sm_getString(" Cannot_set_input_grid.") + " " + e.getMessage());
		}
	}

	public String dsfExecuteReport(String request) throws EssException
	{
		return ""; //$NON-NLS-1$
	}

	public String getRalnetiaProperty(String sProp) throws EssException
	{
		// A missing property reads as the empty string.
		String sRet = s_engCxt.config.getProperties().getProperty(sProp);
		return sRet == null ? "" : sRet; //$NON-NLS-1$
	}

	public void setExternalize(boolean externalize) throws EssException
	{
		isExternalize = externalize;
	}

	private static String errMsg(Throwable e)
	{
		// Engine errors are looked up by number; any other throwable uses its own message.
		String s;
		if (e instanceof EssMAPIException)
			s = EssErrorMessages.getOlapMessage(((EssMAPIException) e).getErrorNo());
		else
			s = e.getMessage();
		return s;
	}

	private static EssException ex_olap(Throwable e)
	{
		return ex_olap(null, e);
	}

	public static EssException ex_olap(String desc, Throwable e)
	{
		// The prefix is "Cannot <desc>. " only when a description is given and messages are not
		// localized; for example, desc "set password" gives "Cannot set password. ".
		String pre = ""; //$NON-NLS-1$
		if (desc != null && !s_localized)
			pre = "Cannot " + desc + ". ";
		if (e instanceof EssMAPIException)
		{
			EssMAPIException me = (EssMAPIException) e;
			int errNo = me.getErrorNo();
			int severity = 4;
			// Severity defaults to 4. Codes 1051030 and 1051032 lower it to 1, and 1051031 and
			// 1051033 to 2.
			switch (errNo)
			{
				case 1051030:
				case 1051032:
					severity = 1;
					break;
				case 1051031:
				case 1051033:
					severity = 2;
			}
			String msg = null;
			// With the MAPI callback on, the exception's own message is used; otherwise the text
			// is looked up from the error number.
			if (EssOlapMainService.s_useMapiCallBack)
				msg = me.getMessage();
			else
				msg = EssErrorMessages.getOlapMessage(errNo);
			return new EssException(severity, pre
					+ (s_localized ? "" : DsfResourceBundle.sm_getString("OLAP_Error")) + "(" //$NON-NLS-1$ //$NON-NLS-2$
					+ errNo + "): " + msg, errNo, msg); //$NON-NLS-1$
		}
		else if (e instanceof EssException)
		{
			((EssException) e).setMessage(pre + e.getMessage());
			// An existing EssException is modified in place and returned, not wrapped, so its type
			// and codes are kept.
			return (EssException) e;
		}
		else if (e instanceof OutOfMemoryError)
		{
			return new EssException(pre + DsfResourceBundle.sm_getString("Out_of_memory_error."));
		}
		else
		{
			return new EssException(pre + e.getMessage());
		}
	}


	public static void setupLoggingService(EssEngineContext cxt) throws EssException
	{
		// Reads the level, trace, file, file name and console settings from the configuration in
		// one call.
		DsfLoggingService.sm_initialize(cxt.config
				.getStringValue("system.log.level"), cxt.config
				.getBooleanValue("system.log.trace.enable"), cxt.config
				.getBooleanValue("system.log.file.enable"), cxt.config
				.getStringValue("system.log.file.name"), cxt.config
				.getBooleanValue("system.log.console.enable"));
	}

	public void disableComponent(String sClusterName, String sFullName, boolean bImmediately)
			throws EssException
	{
		// The full name is split on / and compared with each component. With no cluster name,
		// every cluster is searched. Every match, not just the first, is set to state 2, and no
		// match at all is an error. bImmediately is not read.
		String[] arr = EssObject.convStrToStrArr(sFullName, "/"); //$NON-NLS-1$
		int nFound = 0;
		if (sClusterName == null)
		{
			String[] clusters = SVClusterManager.getAllClusterNames();
			for (int i = 0; i < clusters.length; ++i)
			{
				SVCluster cluster = SVClusterManager.getCluster(clusters[i]);
				int n = cluster.getCountComponents();
				for (int m = 0; m < n; ++m)
				{
					SVClusterComp c = cluster.getComponent(m);
					if (c.isSameAs(arr))
					{
						c.setState(2);
						nFound += 1;
					}
				}
			}
		}
		else
		{
			SVCluster cluster = SVClusterManager.getCluster(sClusterName);
			int n = cluster.getCountComponents();
			for (int m = 0; m < n; ++m)
			{
				SVClusterComp c = cluster.getComponent(m);
				if (c.isSameAs(arr))
				{
					c.setState(2);
					nFound += 1;
				}
			}
		}
		if (nFound == 0)
		{
			throw new EssException(DsfResourceBundle.sm_getString("No_component_found"));
		}
	}

	public void enableComponent(String sClusterName, String sFullName) throws EssException
	{
		// Same search as disableComponent, but matches are set to state 1.
		String[] arr = EssObject.convStrToStrArr(sFullName, "/"); //$NON-NLS-1$
		int nFound = 0;
		if (sClusterName == null)
		{
			String[] clusters = SVClusterManager.getAllClusterNames();
			for (int i = 0; i < clusters.length; ++i)
			{
				SVCluster cluster = SVClusterManager.getCluster(clusters[i]);
				int n = cluster.getCountComponents();
				for (int m = 0; m < n; ++m)
				{
					SVClusterComp c = cluster.getComponent(m);
					if (c.isSameAs(arr))
					{
						c.setState(1);
						nFound += 1;
					}
				}
			}
		}
		else
		{
			SVCluster cluster = SVClusterManager.getCluster(sClusterName);
			int n = cluster.getCountComponents();
			for (int m = 0; m < n; ++m)
			{
				SVClusterComp c = cluster.getComponent(m);
				if (c.isSameAs(arr))
				{
					c.setState(1);
					nFound += 1;
				}
			}
		}
		if (nFound == 0)
		{
			throw new EssException(DsfResourceBundle.sm_getString("No_component_found"));
		}
	}


	public String getServerVersionDetail() throws EssException
	{
		String sRet = ""; //$NON-NLS-1$
		try
		{
			// The version and title come from this package's jar manifest. Any failure returns
			// whatever was built so far, which may be empty.
			Package pkg = getClass().getPackage();
			sRet = EssApiResourceBundle.getString("EDS_server_version") + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ pkg.getImplementationVersion();
			String title = pkg.getImplementationTitle();
			if (title != null)
				sRet += ", " + title; //$NON-NLS-1$
		}
		catch (Throwable t1)
		{
		}
		return sRet;
	}


	public static void setGridMaxRowsAndCols(int maxRows, int maxColumns)
	{
		// Non-positive values leave the current limit unchanged.
		if (maxRows > 0)
			s_gridMaxRows = maxRows;
		if (maxColumns > 0)
			s_gridMaxColumns = maxColumns;
	}

	protected long getMainConnection() throws EssException
	{
		// Fails with a not-connected error when the session's main context is not open.
		EssMainConnectionContext cxt = m_session.getMainContext(true);
		if (!cxt.isOpen())
		{
			throw new EssException(EssApiResourceBundle
					.getString("Cannot_perform_operation_Not_connected_to_olap_agent"));
		}
		return cxt.getConnection();
	}

	protected Object getCubeViewConnection() throws EssException
	{
		return m_session.getCubeViewContext(true).getConnection();
	}

	protected boolean isMethodAllowed(int method) throws EssException
	{
		// Without a session, or outside cluster mode, every method is allowed. In cluster mode
		// only methods that methodWrites reports as non-writing are allowed.
		boolean b = true;
		if (m_session != null)
		{
			if (m_session.isClusterMode())
			{
				b = !methodWrites(method);
			}
		}
		return b;
	}

	public void assertUserIsAdministrator() throws EssException
	{
		if (s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled") == false)
			return;
	}

	public void setMyAnalyticsMode(boolean bSet) throws EssException {
		m_session.setMyAnalyticsMode(bSet);
	}
	
	public boolean getMyAnalyticsMode() throws EssException {
		return m_session.getMyAnalyticsMode();
	}

	public void essMainMyAnalyticsInit(String loginID, 
		String ticket, String locale) throws EssException	
	{
		// Method id 65546 supplies the operation name for the error text.
		final int method = 65546;
		final long[] session = new long[3];
        try {
            session[0] = EssOlapMainService.Init(new EssINIT());
            EssOlapMainService.InitMyAnalytics(session[0], 
				loginID, ticket, locale);
        } catch (Throwable e) {
            throw ex_olap(getMethodName(method), e);
        }
	}
	
	public String essMainGetLocale(long session) throws EssException {
		final int method = 65729;
		try {
			return EssOlapMainService.getLocale(session);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(method), e);
		}
	}
	
	public boolean essMainSetMyAnalyticsLocale(long session,
			String locale) throws EssException {
		final int method = 65730;
		try {
			return EssOlapMainService.setMyAnalyticsLocale(session, locale);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(method), e);
		}
	}
	
	public double essMainGetAreaBlockCount(long session,
				String areaName) throws EssException {
		final int method = 65731;
		try {
			return EssOlapMainService.getAreaBlockCount(session, areaName);
		} catch (Throwable e) {
			throw ex_olap(getMethodName(method), e);
		}
	}
									
	public String getCSSToken(long tcn, String userName, String password, boolean csstoken) throws EssException
	{
		String cssToken = null;
		
		try
		{
			// tcn is logged out in finally whether or not a token was obtained, so the caller
			// can't use it afterwards; logout errors are ignored.
			cssToken = EssOlapMainService.GetTokenByUser(tcn,userName,password,csstoken);
		}
        catch (Throwable e)
        {
            throw ex_olap(e);
        }
		finally
		{
			if( tcn != 0 )
			{
				try 
				{ 
					EssOlapMainService.Logout(tcn); 
				} 
				catch(Throwable e) 
				{
				}
			}
		}
		return cssToken;
	}
}
