/*
 * Starts the server side of the product and routes client calls to sessions. The constructor
 * records the connection mode and builds an engine context. The first construction that succeeds
 * in the JVM also logs the settings, may prepare native environment variables, starts the direct
 * plugin and, for TCP/IP, registers a shutdown hook. After that, invokeMethod dispatches each call
 * by method id to sign on, sign off or the session's own plugin, and writes a request log line
 * first. Static state holds the one-time flag, the lock guarding it, the instance the hook
 * terminates and a cached class used for the banner.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.api.session.IRalnetia.EEssOrbPluginType;
import com.ralnetia.eas.utils.Environment;
import com.brinera.dsf.api.DsfException;
import com.brinera.dsf.server.framework.BaseLogger;
import com.brinera.dsf.server.framework.DsfLoggingService;
import com.brinera.dsf.server.framework.DsfResourceBundle;
import com.brinera.dsf.server.framework.DsfSessionManager;

import java.io.File;
import java.io.ObjectInputFilter;
import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class EssServerFramework {

	
	
	String hubServer = "";
	int hubPort = -1;
    String cssConfigFile = "";
	String sLocalID = "";
	String productRegFilePath ="";
	String applicationRegFilePath ="";


	/**
	 * Key of the system property naming the install home; initalizeEnv reads it with
	 * System.getProperty, while the constructor logs it from the configuration's Properties.
	 */
	private static final String EDS_HOME = "ESS_ES_HOME";

	private static final String ARBORPATH = "ARBORPATH";
	private static final String ESSLANG = "ESSLANG";
	private static final String JAVA_LIBRARY_PATH = "java.library.path";
	private static final String PATH = "PATH";
	private static final String LIBPATH = "LIBPATH";
	private static final String SHLIB_PATH = "SHLIB_PATH";
	private static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
	/**
	 * Read once at class load and used to join the home and bin directory names.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String EQUAL = "=";
	/**
	 * Classes that a client's call (a Serializable[] of the method id, the session id and the
	 * arguments) carries: the project's own, java.lang and java.util values and arrays of them.
	 * The plugins read calls with it, and any other class is refused.
	 */
	public static final ObjectInputFilter CALL_CLASSES = ObjectInputFilter.Config.createFilter(
		"com.ralnetia.**;java.lang.*;java.util.*;java.io.Serializable;!*");
	/**
	 * Constructors run one at a time under this lock, so the check and set of s_initilized inside
	 * it let only one construction do the one-time setup.
	 */
	private static Object s_lock = new Object();
	/**
	 * Set only after initialize2 returns; if any setup step throws, it stays false and the next
	 * construction repeats the whole setup.
	 */
	public static boolean		s_initilized = false;
    /**
     * Instance the shutdown hook terminates; each registerShutDownHook call replaces it, and the
     * hook reads it only when it runs.
     */
    private static EssServerFramework s_serverFramework;
    
	public DsfSessionManager m_dsfSessMgr;
	
	/**
	 * Chooses the log label, whether a shutdown hook is registered and whether the ready message
	 * is logged.
	 */
	private EEssOrbPluginType	m_curOrb;
	/**
	 * Default transport label for request log lines; the logging helpers replace it with HTTP or
	 * HTTPS for HTTP calls.
	 */
	private String orbMsg;
	/**
	 * Only decides whether initialize2 starts the direct plugin.
	 */
	private EEssOrbPluginType	m_orbToUse;
	public EssEngineContext  		m_engCxt;
	
	
	/**
	 * The hook catches every Throwable from terminate and prints it to stdout with the localized
	 * Error prefix, so failures during JVM shutdown are only reported.
	 */
	public static void registerShutDownHook(EssServerFramework sf)
	{
		s_serverFramework = sf;
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				try
				{
					s_serverFramework.terminate();
				}
				catch (Throwable ex)
				{
					System.out.println(DsfResourceBundle.sm_getString("Error") + ": " + ex.getMessage());
				}
			}
		});
    }
	
	

		
	/**
	 * A new engine context is built on every construction, but logging, environment and services
	 * are set up only on the first successful one. Any Throwable is printed and rethrown as an
	 * EssException that carries only its message.
	 */
	public EssServerFramework(EEssOrbPluginType currOrb, EEssOrbPluginType orbToUse) throws EssException
	{
		synchronized (s_lock) {
			try
			{

				this.m_curOrb 		= currOrb;
				this.m_orbToUse     = orbToUse;
				
				// Label mapping: HTTP gives "HTTP", the mode looked up by the name DIRECT gives
				// "DIRECT", TCPIP gives "TCP/IP", and every other mode, null included, gives
				// "EMBEDDED".
				if(m_curOrb == EEssOrbPluginType.HTTP){
					orbMsg = "HTTP";
				}
				else if(m_curOrb == EEssOrbPluginType.sm_fromString("DIRECT")){
					orbMsg = "DIRECT";
				}
				else if(m_curOrb ==EEssOrbPluginType.TCPIP){
					orbMsg = "TCP/IP";
				}
				else {
					orbMsg = "EMBEDDED";
				}

				//Initialize the objects needed in initialize2
				m_engCxt        	= new EssEngineContext();
				// The context links back to this framework and to the shared properties, and
				// setupLoggingService receives it before any log call below.
				m_engCxt.serverFramework    =this;
				m_engCxt.config    = RalnetiaProperties.getInstance();

				//This code should execute only once per jvm
				if (!s_initilized)
				{

					// Must come first, since every log call after it goes through
					// DsfLoggingService.
					EssOrbPluginDirect.setupLoggingService(m_engCxt);

				// The flag passed here is the inverse of system.log.console.enable.
				DsfLoggingService.sm_logWarning(this.getProductBanner(), !m_engCxt.config.getBooleanValue("system.log.console.enable"));
                    
					DsfLoggingService.sm_logWarning("connection mode : " + this.getOrbString(), true);
					DsfLoggingService.sm_logWarning("ralnetia.properties: " + RalnetiaProperties.s_essPropsFileName, true);
					DsfLoggingService.sm_logWarning("domain.db " + DsfResourceBundle.sm_getString("location") + ": " + m_engCxt.config.getDomainStoreFileName(), true);
					DsfLoggingService.sm_logWarning("cluster.monitor.interval : " + m_engCxt.config.getStringValue("system.cluster.monitorInterval"));
					DsfLoggingService.sm_logWarning("console log enable : " + BaseLogger.isConsoleLogEnable(), true);
					DsfLoggingService.sm_logWarning("file log enable : " + BaseLogger.isFileLogEnable(), true);
					if (BaseLogger.isFileLogEnable())
						DsfLoggingService.sm_logWarning("logFileName : " + BaseLogger.getLogFileName(), true);
                    
					DsfLoggingService.sm_logWarning("logRequest : " + BaseLogger.isTrace(), true);
					DsfLoggingService.sm_logWarning("logLevel : " + BaseLogger.getLogLevel(), true);                    



					// Log the system properties
					Properties sp = RalnetiaProperties.getInstance().getProperties();
						// These values come from the configuration's own Properties object, not
						// from a direct System.getProperty call.
						DsfLoggingService.sm_logWarning("java System properties -D" + EDS_HOME + ": " + sp.getProperty(EDS_HOME), true);
					DsfLoggingService.sm_logWarning("java System properties, java.vendor: " + sp.getProperty("java.vendor"));
					DsfLoggingService.sm_logWarning("java System properties, java.version: " + sp.getProperty("java.version"));

					DsfLoggingService.sm_logWarning("java System properties, java.vm.name: " + sp.getProperty("java.vm.name"));
					DsfLoggingService.sm_logWarning("java System properties, java.vm.vendor: " + sp.getProperty("java.vm.vendor"));
					DsfLoggingService.sm_logWarning("java System properties, java.runtime.name: " + sp.getProperty("java.runtime.name"));
					DsfLoggingService.sm_logWarning("java System properties, java.runtime.version: " + sp.getProperty("java.runtime.version"));
					DsfLoggingService.sm_logWarning("java System properties, sun.boot.class.path: " + sp.getProperty("sun.boot.class.path"));

					DsfLoggingService.sm_logWarning("java System properties, java.library.path: " + sp.getProperty("java.library.path"));
					DsfLoggingService.sm_logWarning("java System properties, java.class.path: " + sp.getProperty("java.class.path"));

					DsfLoggingService.sm_logWarning("java System properties, file.encoding: " + sp.getProperty("file.encoding"));
					DsfLoggingService.sm_logWarning("java System properties, path.separator: " + sp.getProperty("path.separator"));
					DsfLoggingService.sm_logWarning("java System properties, os.name: " + sp.getProperty("os.name"));
					DsfLoggingService.sm_logWarning("java System properties, os.arch: " + sp.getProperty("os.arch"));
					DsfLoggingService.sm_logWarning("java System properties, os.version: " + sp.getProperty("os.version"));

					DsfLoggingService.sm_logWarning("java System properties, user.language: " + sp.getProperty("user.language"));
					DsfLoggingService.sm_logWarning("java System properties, user.country: " + sp.getProperty("user.country"));
					DsfLoggingService.sm_logWarning("java System properties, user.timezone: " + sp.getProperty("user.timezone"));


					// Native environment variables are prepared only when service.olap.direct is
					// false.
					if (!m_engCxt.config.getBooleanValue("service.olap.direct"))
					{
						initalizeEnv(m_engCxt.config);
					}

					
					// Runs after initalizeEnv, so any variables it set are already in the process
					// environment when the services start.
					initialize2(m_engCxt);

					// Only TCP/IP mode gets a hook that terminates the direct plugin at JVM exit.
					if(m_curOrb == EEssOrbPluginType.TCPIP){		
						registerShutDownHook(this);
					}
					s_initilized = true;
					}	
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
				throw (new EssException(ex.getMessage()));
			}
		}
	}


	/**
	 * If ESS_ES_HOME is unset or empty it logs and returns without changes; otherwise it must be
	 * an existing directory. For example ESS_ES_HOME=/opt/eds gives ARBORPATH=/opt/eds/ralnetia,
	 * which must also exist, and /opt/eds/ralnetia/bin is put in front of PATH and, off Windows,
	 * of LIBPATH, SHLIB_PATH and LD_LIBRARY_PATH.
	 */
	private void initalizeEnv(RalnetiaProperties config) throws EssException		
	{
		// get ESS_ES_HOME
		String edsHome = System.getProperty(EDS_HOME);
		if (edsHome == null || edsHome.length() < 1)
		{
			DsfLoggingService.sm_logInfo(EDS_HOME + " is not set. Using the default environment...");
			return;
		}

		File file = new File(edsHome);
		if (!file.exists() || !file.isDirectory())
		{
			throw( new EssException("Environment Initialization Failure. Invalid " + EDS_HOME + " path: " + edsHome));
		}
		DsfLoggingService.sm_logInfo(EDS_HOME + EQUAL + edsHome);


		// check or set ARBORPATH
		String arborPath = edsHome + FILE_SEPARATOR + "ralnetia";
		String arborPathString = ARBORPATH + EQUAL + arborPath;
		int putRC;

		try
		{
			// Environment.putenv reports through its int result; any nonzero value is treated as
			// failure just below.
			putRC = Environment.putenv(arborPathString);
		}
		catch (Throwable ex)
		{
			throw( new EssException("Environment Initialization Failure. Failed to set " + ARBORPATH + ". (ERR0R:" + ex.toString() + ")"));
		}

		if (putRC != 0) // putenv failed
		{
			throw( new EssException("Environment Initialization Failure. " + ARBORPATH + " is not set."));
		}

		if (arborPath == null || arborPath.length() < 1)
		{
			throw( new EssException("Environment Initialization Failure. " + ARBORPATH + " is not set."));
		}

		file = new File(arborPath);
		if (!file.exists() || !file.isDirectory())
		{
			throw( new EssException("Environment Initialization Failure. Invalid " + ARBORPATH + " path: " + arborPath));
		}
		DsfLoggingService.sm_logInfo(ARBORPATH + EQUAL + arborPath);



		// ESSLANG from the configuration wins and is written into the environment; otherwise the
		// value already in the environment is used.
		String esslang = config.getStringValue(ESSLANG);
		if( esslang == null || esslang.length() == 0) {
			esslang = Environment.getenv(ESSLANG);
			// No putenv happens on this branch, so the result is reset so that the shared check
			// below tests only whether a value was found.
			putRC = 0;
		} else {
			try	
			{
				String langString = ESSLANG + EQUAL + esslang;
				putRC = Environment.putenv(langString);
			}
			catch (Throwable ex)
			{
				throw (new EssException("Environment Initialization Failure. Failed to set " + ESSLANG + ". (ERR0R:" + ex.toString() + ")"));
			}
		}

		if (putRC != 0 || esslang == null || esslang.length() < 1)
		{
			throw (new EssException("Environment Initialization Failure. " + ESSLANG + " is not set."));
		}
		DsfLoggingService.sm_logInfo(ESSLANG + EQUAL + esslang);



		// set the PATH and other system specific library paths
		String path = arborPath + FILE_SEPARATOR + "bin";

		appendPath(PATH, path);

		// On Windows only PATH is extended.
		if (!isWindows())
		{
			appendPath(LIBPATH, path);
			appendPath(SHLIB_PATH, path);
			appendPath(LD_LIBRARY_PATH, path);
		}


		// Only logged; the JVM read this property at startup and the environment changes above do
		// not alter it.
		String libpath = System.getProperty(JAVA_LIBRARY_PATH);
		DsfLoggingService.sm_logInfo(JAVA_LIBRARY_PATH + EQUAL + libpath);

	}


    /**
     * Starts the direct plugin only when the mode to use is DIRECT. The ready message is logged
     * for every current mode except EMBEDDED.
     */
    public void initialize2(EssEngineContext context) throws EssException	{
    	
     //Start the Services....
        if (m_orbToUse == EEssOrbPluginType.sm_fromString("DIRECT")) {
         EssOrbPluginDirect.initialize(context);
        }
        
        if(m_curOrb != EEssOrbPluginType.EMBEDDED)
        	//this message indicates the server can accept connections now
         DsfLoggingService.sm_logInfo(DsfResourceBundle.sm_getString("Services_are_ready.Waiting_for_requests..."));
         
    }


    /**
     * Always terminates the direct plugin, whatever mode this instance runs in.
     */
    public void terminate() throws EssException {
        EssOrbPluginDirect.terminate();
    }

    
	/**
	 * Returns the context built in the constructor.
	 */
	public EssEngineContext getEngineContext() throws EssException{
		return this.m_engCxt;
	}
	
	
	
	/**
	 * Index 1 of mArgs holds the session id for every call except sign on. Sign on returns a
	 * one-element array holding the new session id, sign off returns null, and other ids return
	 * whatever the session's plugin gives back. Any failure reaches the caller as an EssException.
	 */
	public Serializable invokeMethod(int wMethodId, Serializable[] mArgs, boolean useSSL, String clientIP, boolean isHttp) throws EssException {
		
		Serializable cObj = null;
		
		HASSession hsession = null;
		
		switch (wMethodId) 
		{

			// Each sign on builds a new direct plugin; a short array or a wrong type at an index
			// is wrapped as an EssException.
			case 1: // sign on
				try {
					@SuppressWarnings(value = { "unused" })
						EssOrbPluginDirect direc = null;
					EssOrbPlugin orb = new EssOrbPluginDirect(false);

				// Indexes 1 to 8 are the directory, user name, password, a flag, connection
				// properties, tag, a flag and a string, in that order.
				String sid = ((EssOrbPluginDirect)orb).signOn( 	(String) mArgs[1], //dir,
																		(String) mArgs[2], //name,
																		(String) mArgs[3], //password,
																		(Boolean) mArgs[4],
																		(String) mArgs[5], //connectProps,
																		(String) mArgs[6], //tag,
																		(Boolean) mArgs[7],
																		(String) mArgs[8]);
				//log user request
				logRequestMsg(wMethodId, 
						(String)mArgs[2], //user name
						clientIP,
						useSSL, isHttp, 
						sid, 
						0) ;
				cObj = new Serializable[] { sid };
						
				} catch (Throwable ex) {
					ex.printStackTrace();
					if (ex instanceof EssException)
						throw ((EssException) ex);
					else
						throw (new EssException(ex.getMessage()));
				}
				
			break;

			// The catch only converts errors and does not print them, as the comment below
			// explains.
			case 3: // sign off
				try
				{	
					String sid1 = (String)mArgs[1];

					hsession =(HASSession) HASSessionManager.borrowSession(sid1);
					logRequestMsg2(EssOrbPlugin.getMethodName(wMethodId), sid1, 0, useSSL, isHttp, hsession.getUserName()); 
			
					hsession.getOrbPlugin().signOff();
				} catch (Throwable t) {
					//don't log exception on sign off. Might cause a loop 
					if (t instanceof EssException)
							throw ((EssException) t);
						else
							throw (new EssException(t.getMessage()));
					}
			
				break;

			default:
			{
				try {	
					// The session is borrowed by the id at index 1 and must be given back in the
					// finally block.
					String sid2 = (String)mArgs[1];
					hsession =(HASSession) HASSessionManager.borrowSession(sid2);
					logRequestMsg2(EssOrbPlugin.getMethodName(wMethodId), sid2, 0, useSSL, isHttp, hsession.getUserName()); 
					// The full array, method id included, goes to the plugin unchanged.
					cObj = hsession.getOrbPlugin()._invokeProtected(mArgs);
				} catch (Throwable ex) {
					if (ex instanceof EssException)
							throw ((EssException) ex);
						else
							throw (new EssException(ex.getMessage()));
				} finally {
					// Runs on both success and failure, so a borrowed session is always given
					// back; if borrowing failed, null is passed.
					HASSessionManager.returnSession(hsession);
				}
			break;
			}
	
		}
		return cObj;
	
	
	}
	
	//sign on goes through this method
	private void logRequestMsg(int wMethodId, String userName, String clientIP, boolean useSSL, boolean isHttp, 
				String method, int treeNodeKey
				) throws EssException{
		
		// Builds the message only when request logging is on. The label is HTTPS for HTTP with
		// SSL, HTTP for plain HTTP, and otherwise the mode label, for example TCP/IP. A known
		// client IP selects the template that carries the host.
		try {
			if(DsfLoggingService.sm_isLogRequest())
			{
				String attrCodeStr = orbMsg;
				if (isHttp && useSSL)
					attrCodeStr = "HTTPS";
				else if(isHttp)
					attrCodeStr = "HTTP";
				
				//include clientIP in the request message when known
				if(clientIP != null)
				{
					DsfLoggingService.sm_logRequest(DsfResourceBundle.sm_getString("HAS_request_msg_with_host", new Object[]{new Date().toString(), attrCodeStr, EssOrbPlugin.getMethodName(wMethodId), userName, clientIP, method}));
				}
				else {
					DsfLoggingService.sm_logRequest(DsfResourceBundle.sm_getString("HAS_request_msg", new Object[]{new Date().toString(), attrCodeStr, EssOrbPlugin.getMethodName(wMethodId), userName, method}));
				}
				
			}
		} 
		catch (DsfException ex) {
			throw (new EssException(ex.getMessage()));		
		}
		
	}
	
	 /**
	  * Static form for callers that supply the label and request name themselves; it never
	  * includes a client IP.
	  */
	 public static void logRequestMsg(String attrCodeStr, String reqName, String username, String method) throws EssException{
		 
		 try {
			if(DsfLoggingService.sm_isLogRequest())
			{
				DsfLoggingService.sm_logRequest(DsfResourceBundle.sm_getString("HAS_request_msg", new Object[]{new Date().toString(), attrCodeStr, reqName, username, method}));
			}
		} 
		catch (DsfException ex) {
			throw (new EssException(ex.getMessage()));	
		}
	}
	
	 
	 // signoff, getData, etc go through this
	private void logRequestMsg2(String reqName, String method, int mode, boolean useSSL, boolean isHttp, String userName
				) throws EssException{
		try 
		{
			// Uses the same label rule as the sign-on logger but always the template without a
			// host; callers pass the session id as method.
			if(DsfLoggingService.sm_isLogRequest())
			{
				String attrCodeStr = orbMsg;
				if (isHttp && useSSL)
					attrCodeStr = "HTTPS";
				else if(isHttp)
					attrCodeStr = "HTTP";


					DsfLoggingService.sm_logRequest(DsfResourceBundle.sm_getString("HAS_request_msg", new Object[]{new Date().toString(), attrCodeStr, reqName, userName, method}));
				
			}
		} 
		catch (DsfException ex) {
			throw (new EssException(ex.getMessage()));
		}
	}
	

    /**
     * Loads and caches this class on the first call, then appends the manifest's implementation
     * version and, only when present, its implementation title. Package.getImplementationVersion
     * returns null when the manifest has no version, and it is then appended as the text null.
     */
    static String getProductBanner() throws EssException 
   {
		StringBuffer buffer = new StringBuffer();

		buffer.append(DsfResourceBundle.sm_getString("Ralnetia(r)_Deployment_Services_-_Release") + " ");

        Package ahpPackage = null;
        
        if (frameworkClass == null)
        {
            frameworkClass = loadClass("com.ralnetia.server.framework.EssServerFramework");
        }
    
        ahpPackage = frameworkClass.getPackage();
		buffer.append(ahpPackage.getImplementationVersion());
        
        String s = ahpPackage.getImplementationTitle();
        if ( s != null) buffer.append(", ").append(s);
        buffer.append("\n");

        buffer.append("Copyright (c) 1991, 2007 Oracle and / or its affiliates. All rights reserved.");

        return buffer.toString();
    }

	private String getAHASVersion()
	{
		String ver = this.getClass().getPackage().getImplementationVersion();
		return ver.substring(0, ver.lastIndexOf('.'));
	}

	private static boolean isWindows()
	{
		// Matches substrings of the lower-cased os.name, so "Windows XP" counts as Windows and
		// "Linux" does not.
		String name = System.getProperty("os.name").toLowerCase();
		boolean found = false;
		if (name.indexOf("windows 9") > -1 || name.indexOf("nt") > -1 || name.indexOf("2000") > -1 || name.indexOf("2003") > -1 || name.indexOf("xp") > -1)
			found = true;
		return found;
	}


	/**
	 * Despite the name, newValue is put in front of the existing value so it is searched first.
	 * For example, PATH=/usr/bin becomes /opt/eds/ralnetia/bin:/usr/bin on a ':' separator.
	 */
	private static void appendPath(String name, String newValue)
	{
		String value = Environment.getenv(name);
		String separator = File.pathSeparator;
		boolean appendValue = true;

		if (value != null && value.length() > 0)
		{
			// A plain substring test: if newValue appears anywhere in the current value it is not
			// added, and the variable is only printed.
			if (value.indexOf(newValue) >= 0)
			{
				// newValue already in the list, no need to append again
				appendValue = false;
				System.out.println(name + EQUAL + value);
			}
			else
			{
				value = newValue + separator + value;
			}
		}
		else
		{
			value = newValue;
		}

		if (appendValue)
		{
			// A negative putenv result prints the name and value with a colon; the name=value line
			// is printed either way.
			if(Environment.putenv(name + EQUAL + value) < 0)
				System.out.println(name + ": " + value);

			System.out.println(name + EQUAL + value);
		}
	}
	
	/**
	 * Returns the label chosen in the constructor.
	 */
	public String getOrbString(){
		
		return orbMsg;
		
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
	 * no checked handler.
	 */
	static Class	loadClass(String classname)
	{
		try
		{
			return( Class.forName(classname));
		}
		catch (ClassNotFoundException cnfe)
		{
			throw(new NoClassDefFoundError(cnfe.getMessage()));
		}
	}
	
	/**
	 * Cache filled by the first getProductBanner call.
	 */
	static Class frameworkClass = null;

}
