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

// Direct ORB plugin: initializes and terminates the engine, handles sessions,
// and serves the domain store operations for servers, domains, users, groups and services.
public class EssOrbPluginDirect extends EssOrbPlugin
{
    private int m_hEngine;

    // Whether the plugin runs in embedded mode.
    private boolean m_embedded = false;

    private String  m_userName;

    public static boolean s_direct = false;

    // Max number of JAPI sessions allowed
    private static int s_maxSessions;

    // Maintains reference to all java api objects related to each gridAPI connection
    private static EssCubeViewConnCxt[] s_gridApiConns;
    private static Boolean s_gridApiConnsLock = new Boolean(true);

    static boolean s_localized;

    static boolean s_startMonitorThread = true;
    private boolean isExternalize=false;

    private HASSession m_session;

    int s_currentMethodId = 0;

    private static final int MAX_RETRIES_ON_NEXT_COMPONENT = 10;

    private static final int HANDLE_BASE = 100;

    // Is the Grid API JNI Dll loaded?
    private static boolean s_gridApiJniDllLoaded = false;

    private static boolean s_isInited = false;

    /**
     * Used for controlling lock to initialization.
     */
    private static Boolean s_initLock = new Boolean(true);

    /* mainAPI lock for Login/Logout. */
    private static Boolean m_mainApiLoginLogoutLock = new Boolean(true);

	public static Boolean s_condRetrieve_and_condZoomIn_Lock= new Boolean(true);
    public static int s_gridMaxRows = 0;
    public static int s_gridMaxColumns = 0;

    /**
     * Holds the engine context.
     */
    public static EssEngineContext s_engCxt;

    private static long s_hInst;

    private static boolean s_createUsrIfNotExisting;
    private static boolean s_changePwdIfMismatch;
    private static Random  rand = new Random(new Date().getTime());

    /**
     * Maximum number of retries on the same component.
     */
    static int s_retryTime;

    /**
     * Sleep interval between retries.
     */
    static int s_retrySleepInterval = 20;

    private static int[] s_reconnectRetryOnSameSvcCompErrCodes;

    private static int[] s_retryOnSameSvcCompErrCodes;
    private static int[] s_retryOnNextSvcCompErrCodes;
    public static int s_monitorInterval;

    private static long fileNameCount = 1;
    /**
     * Initializes the engine.
     *
     * @param engCxt the engine context
     * @exception EssException Exception while initializing engine API
     */
    public static void initialize(EssEngineContext engCxt) throws EssException
    {
    	// Fast path for callers after start-up; the flag is checked again under s_initLock so only
    	// one thread runs the set-up below.
    	if(s_isInited)return ;
        try
        {
            if(!s_isInited)
            {
                synchronized(s_initLock)
                {
                    // s_isInited is set only as the last step, so if any step throws, the flag
                    // stays false and a later call redoes the whole set-up from the beginning.
                    if(!s_isInited)
                    {
                    	s_engCxt=engCxt;
                    	s_maxSessions=engCxt.config.getIntValue("server.maxSessions");
                    	// One slot per allowed session, so the grid connection table holds exactly
                    	// server.maxSessions entries.
                    	s_gridApiConns = new EssCubeViewConnCxt[s_maxSessions];

                        s_engCxt.config.getProperties();
                        Constants.setEncoding(s_engCxt.config.getStringValue("system.i18n.encoding"));
                        // initialize Grid service
                        s_gridMaxRows = s_engCxt.config.getIntValue("service.olap.dataQuery.grid.maxRows");
                        s_gridMaxColumns = s_engCxt.config.getIntValue("service.olap.dataQuery.grid.maxColumns");

                        // initialize main api
                        EssOlapMainService.initAPI(engCxt.config);
                        EssOlapPluginOutlineApi.initAPI(engCxt.config);
	    	    		
                        // The handle returned here is released in terminate(), which skips the
                        // release when the handle is 0.
                        s_hInst = EssOlapMainService.Init(new EssINIT());

                        if (s_engCxt.config.getBooleanValue("system.log.info"))
                            s_engCxt.config.printAll();

                        // Assert that evaluation license is not expired
                        try
                        {
                        	// A missing, invalid or unverifiable evaluation key is only logged
                        	// here; start-up continues, and clusterEvalLiceseExists stays false.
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
                            // Used when the property is absent or unreadable; _invokeProtected
                            // rethrows after this many same-component retries.
                            s_retryTime = 10;
                        }

                        try
                        {
                          // On a bad value this array, like the other two error-code arrays below,
                          // keeps its previous value, which is null on first start-up, and only an
                          // error is logged.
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
                            // Default interval used when system.cluster.monitorInterval cannot be
                            // read.
                            s_monitorInterval = 30;
                        }

                        // Not for EMBEDDED mode
                        int sessionTimeout = 0;
                        try
                        {
                        	sessionTimeout = s_engCxt.config.getIntValue("system.session.timeout");
                        }
                        catch (Exception e)
                        {
                            sessionTimeout = 0;
                        }
                        // The session timeout is turned into monitor ticks of 30 units each, e.g.
                        // 300 gives 10, and anything under 30 gives 0, which is raised to 1 below.
                        int monitorTicks  = (sessionTimeout/30);
                        // HASSessionManager gets the session timeout and SVClusterMonitor is
                        // started only for non-embedded ORBs, and only while s_startMonitorThread
                        // is set.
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
                        // Only a "file" store is accepted (trimmed, any case); any other type
                        // fails initialize() before the store is created.
                        if(s_domainStoreType.trim().equalsIgnoreCase("file") == false){
                        	String defaultMessage = "Error: Invalid specification for property domain.store.type\n";
                            String message = new StringBuffer().append(defaultMessage).append(DsfResourceBundle.sm_getString("Invalid_domain_store_type.")).toString();
                            throw new EssException(message);
                        }
                        // The domain store must exist before cluster creation and before
                        // addDefaultServer(), which read and write it.
                        s_engCxt.domStore =  new EssDomainStore(s_engCxt.config);
                        // Allow cluster table updates
                        SVClusterManager.s_enableCusterUpdates  =
                             s_engCxt.config.getBooleanValue("devuser.enableClusterUpdates");

                        if(SVClusterManager.s_enableCusterUpdates)
                            DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Cluster_updates_are_allowed."));

                        // Create SV clusters
                        try
                        {
                        	// Cluster creation errors are logged by message only and do not stop
                        	// start-up.
                        	SVClusterManager.createAllSVClusters();

                        }catch(Throwable th){
                        	DsfLoggingService.sm_logError(new StringBuffer().append(th.getMessage()).append("\n").toString());
                        }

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

                        // getDisplayLanguage() returns the language name in the default locale's
                        // own language, so any non-English default locale sets s_localized.
                        if(!lang.equalsIgnoreCase("English"))
                            s_localized = true;

                        // add default localhost server unless running in embedded mode
                        if (!s_engCxt.serverFramework.getOrbString().equalsIgnoreCase("EMBEDDED") &&
                          s_engCxt.config.getBooleanValue("smartview.webservice.autoadd.RalnetiaLocalhost.server"))
                          addDefaultServer();

                        s_isInited = true;
                    }
                }
            }
        }catch (Exception e)
        {
        	// Every Exception from the steps above, including the domain store type check, reaches
        	// the caller as an EssException that keeps only the message.
        	throw new EssException(e.getMessage());
        }
    }


    /**
     * Add a default localhost server (only if one doesn't already exist).
     */
    private static void addDefaultServer()
        throws EssException
    {
        // Server objects use type 2 in the domain store; a null name list is treated as empty.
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
                // Either the literal name or its resolved host name (any case) counts as an
                // existing default server, so the server is not added twice.
                if(servers[i].equalsIgnoreCase("localhost") ||
                  servers[i].equalsIgnoreCase(localHostServerName))
                {
                    exists = true;
                    break;
                }
            }
        }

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
    	// Cleared first so that every early return or exception below leaves the flag false.
    	engCxt.clusterEvalLiceseExists = false;
        String licenseKey = engCxt.config.getStringValue("licenseKey");
        // A null key, or one equal to "xxxxx" in any case, skips validation entirely.
        if(licenseKey == null || licenseKey.equalsIgnoreCase("xxxxx"))
            return;

        try
        {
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

            // A key shorter than six characters, or one with non-digits in the suffix, throws here
            // and is reported as an invalid key by the catch below.
            String dateStr = licenseKey.substring(licenseKey.length() - 6);  // extract from the
            // last 6 digits

            // create the date from the MMDDYY
            String month = dateStr.substring (0, 2);
            String date = dateStr.substring (2, 4);
            String year =  dateStr.substring (4, 6);
            // The deprecated Date constructor counts years from 1900 and months from 0, so year
            // digits 07 give 107, i.e. 1900 + 107, and month digits 03 give iMonth 2.
            int iYear = 100 + (Integer.parseInt (year));
            int iMonth = Integer.parseInt (month) - 1;
            int iDate = Integer.parseInt (date);

            expiryDt = new java.util.Date (iYear, iMonth, iDate);
        } catch (Throwable th)
        {
            throw new EssException(DsfResourceBundle.sm_getString("The_evaluation_license_key_that_you_have_specified_in_the_ralnetia.properties_file_is_not_valid."));
        }

        // expiryDt is local midnight at the start of the encoded day, so any later moment on that
        // day already counts as after it.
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
    	if(!s_isInited)return ;
       System.out.println(DsfResourceBundle.sm_getString("Shutting_down_the_server"));
       // The steps below run roughly in the reverse order of initialize(); each one has its own
       // catch, so a failure is logged and the remaining steps still run.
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
        	   // The engine handle from Init is released before termAPI() tears down the API
        	   // itself.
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

           // Cleared last so that initialize() can run a full set-up again after shutdown.
           s_isInited = false;
       	}
       }
    }


    /**
     * The no-argument constructor creates an embedded plugin.
     */
    public EssOrbPluginDirect() throws EssException {
        this(true);
    }


    public EssOrbPluginDirect(boolean embedded) throws EssException {
        m_embedded = embedded;
    }

    public void setHASSession(HASSession session)
    {
        m_session = session;
        // The plugin's session ID is taken from the session it is given, so the two stay in step.
        m_sessId = session.getStringSessionID();
    }

    public void setUserName(String userName) throws EssException {
        m_userName = userName;
    }

    public IRalnetia.EEssOrbPluginType getType() throws EssException {
        return IRalnetia.EEssOrbPluginType.sm_fromString("DIRECT");
    }
    
    public boolean isEmbeddedMode() {
        return m_embedded;
    }

    public Serializable invokeMethod(Serializable data[]) throws EssException {
        throw new EssException("Not implemented.");
    }

    /**
     * Retries a call until it succeeds. Each EssException is handed to the session, which decides
     * whether to fail over to the next component (counted in failovers) or retry the same one
     * (counted in retryTime). The call rethrows when failovers reaches
     * MAX_RETRIES_ON_NEXT_COMPONENT or retryTime reaches s_retryTime.
     */
    public Serializable _invokeProtected(Serializable data[]) throws EssException
    {
        int failovers = 0;
        int retryTime = 0;

        while(failovers < MAX_RETRIES_ON_NEXT_COMPONENT)//10 unsuccessful restarts
        {
            try
            {
                if (m_session.isClusterMode())
                {
                    // In cluster mode data[0] must hold the method id as an Integer; it is used
                    // only for the debug log line.
                    s_currentMethodId =(Integer)data[0];

                    String compName[] = m_session.getCurrentClusterComponent().getComponent();
                    DsfLoggingService.sm_logDebug("Executing_on_component", new Object[]{new Integer(m_session.getSessionID()), getMethodName(s_currentMethodId), compName[0], compName[1], compName[2],new Integer(m_session.getCurrentClusterComponent().getState())});
                }
                return _invokeMethod(data);
            }catch (EssException e)
            {
            	// Without a session there is no failover policy, so the first error is rethrown.
            	if (m_session != null)
            	{
            		boolean isFailover =  m_session.handleExceptionForFailOver(e, retryTime);
            		if (isFailover)
            		{
            			failovers++;
            		}else
            		{
            			retryTime++;
            		}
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

    	return EssMessengerService.invokeMethod(data);
    }

    // User
    public String signOn(String domainName, String logonName, String password, boolean isOlapUser, String service,  String arch, boolean forceLogoff, String locale) throws EssException {
        // A domain name is required even though the session below is built without it.
        if (!EssObject.isNameSpecified(domainName)) {
            throw new EssException(DsfResourceBundle.sm_getString("You_need_to_specify_a_domain_name."));
        }
        // The password is passed a second time only for OLAP users; otherwise that argument is
        // null. The new session becomes this plugin's current session.
        HASSession session = new HASSession(logonName, password, ((isOlapUser)? password : null), service, this);
        m_sessId = HASSessionManager.registerSession(session);
        m_session = session;
        return m_sessId;
    }

    // User
    public void changePassword(String newPwd) throws EssException {
    }

    // Session
    public EssSession[] getSessions() throws EssException {
        try
        {
            ManageableSession[] sessions = HASSessionManager.getAllSessions();

            //java api sessions array
            ArrayList jsessions = new ArrayList();

            for(int i=0; i<sessions.length; i++)
                {
                    // Only JAPI sessions are returned; sessions of other types are skipped.
                    if(sessions[i].getType() == ManageableSession.ESessionType.JAPI)
                    {
                        jsessions.add(sessions[i].getSessionInfo());
                    }
                }

               EssSession[] ret = new EssSession[jsessions.size()];

               jsessions.toArray(ret);

               return ret;
        }
        catch (Throwable t)
        {
            // Any failure, including unchecked ones, is wrapped through ex_olap.
            throw ex_olap(getMethodName(7), t);
        }
      }

    // Session
    public void signOff() throws EssException {
        try {
            // A failure to destroy the session is ignored so that the ID and session fields below
            // are always cleared.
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
		s_engCxt.domStore.createObject(name, type, parentName, properties);
	}


	public void deleteDomainStoreObject(String name, int type, String parentName) throws EssException {
		s_engCxt.domStore.deleteObject(name, type, parentName);
	}


	public String[] getDomainStoreObjectNames(String parentName, int objectType) throws EssException {

		return s_engCxt.domStore.getObjectNames(objectType, parentName);
	}


	public Serializable[] getDomainStoreObjects(String parentName, int objectType) throws EssException {
		String[] names = getDomainStoreObjectNames(parentName, objectType);
	    // A null name list gives an empty array rather than null.
	    int len = ((names != null)? names.length : 0);
		Serializable[] objects = new Serializable[len];
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
	    // group properties are left empty in cas mode unless externalizing
	    if(!(objectType==4 && iscasEnabled && !isExternalize))
	    {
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
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
		// Groups (type 4) cannot be modified in cas mode unless isExternalize is set.
		if(iscasEnabled && objectType == 4 && !isExternalize)
		{
			String errorMessage = DsfResourceBundle.sm_getString("Cannot_modify_group_in_cas_mode");
			DsfLoggingService.sm_logInfo(errorMessage);
			throw new EssException(errorMessage);
		}
		s_engCxt.domStore.setObjectProperties(name, objectType, properties, parentName, overwrite);
	}


	public void addMembers(String name, int objectType, String parentName, String[] memberNames) throws EssException {
		boolean iscasEnabled= s_engCxt.config.getBooleanValue("nativeSecurity.casEnabled");
		// Unlike the property check, membership changes to groups are refused in cas mode whether
		// or not isExternalize is set.
		if(iscasEnabled && objectType==4)
		{
			String errorMessage = DsfResourceBundle.sm_getString("Cannot_add_users_to_group_in_cas_mode");
			DsfLoggingService.sm_logInfo(errorMessage);
			throw new EssException(errorMessage);
		}
		s_engCxt.domStore.addMembers(name, objectType, parentName, memberNames);

	}

	public void removeMembers(String name, int objectType, String parentName, String[] memberNames) throws EssException{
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
		addUser(domainName, logonName, password, 0L, (short)0);
	}

	// User
	private void addUser(String domainName, String logonName, String password, long accessFlags, short roleFlags) throws
		EssException {
		// A logon named "system" (any case) is always created with the admin flag.
		boolean isAdmin = logonName.equalsIgnoreCase("system");
		EssUserProperties properties =
			new EssUserProperties(logonName, password, "", "", 0, domainName,
								  isAdmin, (byte)0, accessFlags, roleFlags, "", "", "");
            // Users are type 3 in the domain store, stored under their domain; every other
            // property is blank or zero.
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
		// The "system" user must keep the admin role; any other change to it is allowed.
		if (logonName.equalsIgnoreCase("system") && !properties.isRoleAdmin) {
			throw new EssException(DsfResourceBundle.sm_getString("The_role_for_the_user_system_cannot_be_changed."));
		}
		s_engCxt.domStore.setObjectProperties(logonName, 3, properties, domainName);
	}

	// User
	public EssOlapUserProperties getOlapUser(String domainName, String logonName) throws EssException {
	    return (EssOlapUserProperties)s_engCxt.domStore.getObjectProperties(logonName, 3, domainName);
	}


	// Domain
	public void addDomain(String serverName, String domainName) throws EssException {
	    // Domains are type 1 in the domain store, stored under their server.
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
	    // Services are type 5 in the domain store, stored under their domain.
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

}
