package com.valtavan.web.view;

import com.valtavan.cellset.CSSManager;
import com.valtavan.cellset.CellStyle;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBSessionFactory;
import com.valtavan.common.DBTypes;
import com.valtavan.common.JNDIConfig;
import com.valtavan.common.JNDISessionFactory;
import com.valtavan.common.Logger;
import com.valtavan.common.Sentence;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DMCursor;
import com.valtavan.dm.Env;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Param;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.dm.Where;
import com.valtavan.expression.FunctionLib;
import com.valtavan.olap.model.AnalyzeType;
import com.valtavan.olap.model.AnalyzeValue;
import com.valtavan.olap.model.GroupModelConfig;
import com.valtavan.olap.model.TempletConfig;
import com.valtavan.olap.model.TempletContainer;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.SpaceUtil;
import com.valtavan.web.view.action.GraphFlexAction;
import com.valtavan.web.view.excel.ExcelServlet;
import com.valtavan.web.view.group.GroupAction;
import com.valtavan.web.view.group.GroupChartAction;
import com.valtavan.web.view.list.ListAction;
import com.valtavan.web.view.olap.GraphLinkAction;
import com.valtavan.web.view.olap.OlapAnalyzeAction;
import com.valtavan.web.view.olap.OlapCSSADDAction;
import com.valtavan.web.view.olap.OlapChangeCSSAction;
import com.valtavan.web.view.olap.OlapChangeChartNameAction;
import com.valtavan.web.view.olap.OlapChartAction;
import com.valtavan.web.view.olap.OlapCondAppearAction;
import com.valtavan.web.view.olap.OlapDigAction;
import com.valtavan.web.view.olap.OlapDimensionAction;
import com.valtavan.web.view.olap.OlapExpandAction;
import com.valtavan.web.view.olap.OlapHideTypeAction;
import com.valtavan.web.view.olap.OlapHideValueAction;
import com.valtavan.web.view.olap.OlapHistoryAction;
import com.valtavan.web.view.olap.OlapJuheAction;
import com.valtavan.web.view.olap.OlapLoadGraphAction;
import com.valtavan.web.view.olap.OlapMatrixAction;
import com.valtavan.web.view.olap.OlapShowChartAction;
import com.valtavan.web.view.olap.OlapShowGatherColumnAction;
import com.valtavan.web.view.olap.OlapSliceAction;
import com.valtavan.web.view.olap.OlapStyleAction;
import com.valtavan.web.view.tag.OlapTag;
import com.valtavan.web.view.web.GraphServlet;
import com.valtavan.web.view.web.SessionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;

public class DMServlet extends HttpServlet {

	/**
	 * Each constant is a value of the numeric action request parameter that service switches on;
	 * the numbers are not in order and have gaps, so a new action needs a value not already taken,
	 * and reusing a value in a second case label would not compile.
	 */
	public final static int ACTION_READJS = 1;
	public final static int ACTION_OLAPEXPAND = 2;
	public final static int ACTION_OLAPJUHE = 3;
	public final static int ACTION_OLAPSLICE = 4;
	public final static int ACTION_OLAPSTYLE = 11;
	public final static int ACTION_OLAPCONDAPPEAR = 31;
	public final static int ACTION_OLAPDIG = 17;

	public final static int ACTION_OLAPAXIS = 12;
	public final static int ACTION_OLAPDIMENSION = 13;

	public final static int ACTION_CHANGEDS =26; 
	public final static int ACTION_HISTORY = 27;
	public final static int ACTION_OLAPANALYZE = 16;
	public final static int ACTION_OLAP_CHART = 19;
	public final static int ACTION_OLAP_MTX = 32;

	public final static int ACTION_OLAP_SHOW = 33;
	public final static int ACTION_OLAP_HIDE_TYPE = 34;
	public final static int ACTION_OLAP_HIDE_VALUE = 35;
	public final static int ACTION_OLAP_LOAD_GRAPH = 36;
	public final static int ACTION_OLAP_CHANGE_CHARTNAME = 37;
	public final static int ACTION_OLAP_SHOWCHART = 38;
	public final static int ACTION_OLAP_CSS = 39;
	public final static int ACTION_OLAP_CSS_ADD = 40;
	
	//分组表
	public final static int ACTION_GROUP = 5;
	public final static int ACTION_GROUP_CHART	= 18;
	
	public final static int ACTION_SWITCH_SPACE = 6;
	public final static int ACTION_CLEAR_EXPPARAM = 7;
	public final static int ACTION_MODIFY_PASSWORD = 8;
	public final static int ACTION_MODIFY_PARAM = 9;
	public final static int ACTION_EXCEL = 10;
	public final static int ACTION_PRINT = 14;
	public final static int ACTION_APPLET = 15;
	public final static int ACTION_SHOWGRAPH = 20;
	public final static int ACTION_GRAPHLINK = 25;
	public final static int ACTION_FLASH = 30;
	public final static int ACTION_LOGOUT = 100;
	public final static int ACTION_LIST = 41;

	/**
	 * Set from the appUrlPrefix setting; when non-null, getUrlPrefix returns it instead of
	 * building a prefix from the request.
	 */
	public static String appUrlPrefix = null;
	/**
	 * Starts true, so no rewrite happens by default; loadConfig sets it false when the first
	 * /APPMAP in the configured prefix is not at its start, and the first getUrlPrefix call does
	 * the rewrite and sets it back to true.
	 */
	private static boolean appUrlRewriteDone=true;
	/**
	 * Becomes false only when webServerType is resin in any casing; every other configured value
	 * leaves it true.
	 */
	public static boolean releaseTag = true;
	public static String exceptionPage = null;

	public static String dmdir = "/dm";
	public static String skin = "tundra";
	
	/**
	 * Filled by loadConfig: spaceHome, dexHome, olapHome, listHome and promptHome are dmHome plus
	 * a fixed subfolder, and configPath is the file name passed to loadConfig.
	 */
	public static String dmHome;
	public static String spaceHome;
	public static String dexHome;
 	public static String olapHome;
 	public static String listHome;
 	public static String promptHome;
	public static String configPath;

	//添加的为dataentry配置文件名要放到list中
	public static ArrayList dataEntryFiles = new ArrayList();
	/**
	 * The IE print page appends this to the URL prefix as the object codebase and sends jreVersion
	 * in the applet type parameter; loadConfig replaces jreVersion only when it also replaces
	 * jreInstallName.
	 */
	public static String jreInstallName = "/dm/j2re-1_4_1-windows-i586-i.exe#Version=1,4,1,0";
	public static String jreVersion = "1.4";

	//是作为web应用还是单机应用
	public static boolean webApp = false;
	//决定原始结果集是否要缓存
	public static boolean cacheMtx = true;
	/**
	 * Built anew by every loadConfig run with its own Session; it receives the parameters from the
	 * dex files and the semantics from the dsm files.
	 */
	public static Context globalCtx;
	/**
	 * Default of 1000000 until the maxMtxSize setting replaces it.
	 */
	public static int maxMtxSize = 1000000;
	/**
	 * Stays 0 until loadConfig sets it from the license reserve value, after which it is either
	 * that value times 1000 or Integer.MAX_VALUE.
	 */
	public static int maxMtxSizeInLicense = 0;
	public static String drillDetailPage = null;
	public static boolean keepMiddleMtx = true;
	public static String filePathInSession = null;
	public static int timeOut = -1;
	
	/**
	 * Caches the InputStream class for openResource after its first lookup.
	 */
	static Class inputStreamClass;

	public void destroy() {
	}

	public DMServlet() {
	}

	
	/**
	 * Looks the name up in three places and returns the first hit: a file on disk at that exact
	 * path, then a web application resource through the servlet context, then a class-path
	 * resource through the InputStream class. Any exception is printed and turns into null, as
	 * does a name found nowhere, so callers must check for null and close the stream they get.
	 */
	private static InputStream openResource(String name,ServletContext tempCtx) {
		InputStream is=null;
		try{
			File temp = new File(name);
			if(temp.exists()){
				return new FileInputStream(name);
			}
			is = tempCtx.getResourceAsStream(name);
			if (is != null) return is;
			Class cls;
			if (inputStreamClass != null) {
				cls = inputStreamClass;
			} else {
				// Class.getResourceAsStream resolves a name without a leading slash relative to
				// the java/io package, so only names beginning with / reach the class-path root in
				// this last step.
				inputStreamClass = cls = loadClassByName("java.io.InputStream");
			}
			is = cls.getResourceAsStream(name);
			if (is != null) return is;
		}catch(Exception x){
			x.printStackTrace();
		}
		return null;
	}
	/**
	 * Turns each JDBC data source of the configuration into a DBConfig and registers a
	 * DBSessionFactory for it in Env under its name. Entries with a null or empty name or no model
	 * are skipped, and a factory that fails to build is printed and skipped, so one bad source
	 * does not stop the others. A null configuration registers nothing.
	 */
	private static void configureDbSources(ReportConfigModel cfg) {
		if (cfg == null) {
			return;
		}

		String[] dsNames = cfg.listDsModelKeys();
		for (int i = 0; i < dsNames.length; i++) {
			String dsName = dsNames[i];
			if (dsName == null || "".equals(dsName)) {
				continue;
			}

			JDBCDsConfigModel jdbcDsConfigModel = cfg.getDsValue(dsName);
			if (jdbcDsConfigModel == null) {
				continue;
			}
			DBConfig dbCfg = new DBConfig();
			dbCfg.setCaseSentence(toBoolean(jdbcDsConfigModel.caseSentence));
			dbCfg.setClientCharset(jdbcDsConfigModel.clientCharset);
			dbCfg.setDBCharset(jdbcDsConfigModel.dbCharset);
			// dbType may be a number or a type name: "3" parses to 3, while "abc" fails to parse
			// and is looked up as "ABC" through DBTypes.getDBType; a null dbType also fails to
			// parse and keeps the default 1.
			int dbType = 1;
			try {
				dbType = Integer.parseInt(jdbcDsConfigModel.dbType);
			} catch (Exception ignored) {
				if (jdbcDsConfigModel.dbType != null) {
					dbType = DBTypes.getDBType(jdbcDsConfigModel.dbType
							.toUpperCase());
				}
			}
			dbCfg.setDBType(dbType);
			dbCfg.setDriver(jdbcDsConfigModel.driver);
			dbCfg.setName(dsName);
			dbCfg.setNeedTranContent(toBoolean(jdbcDsConfigModel.needTranContent));
			dbCfg.setNeedTranSentence(toBoolean(jdbcDsConfigModel.needTranSentence));
			// Null user name and password become empty strings; the other string settings are
			// passed through as they stand, null included.
			dbCfg.setPassword(jdbcDsConfigModel.password == null ? ""
					: jdbcDsConfigModel.password);
			dbCfg.setUrl(jdbcDsConfigModel.url);
			dbCfg.setUser(jdbcDsConfigModel.userName == null ? ""
					: jdbcDsConfigModel.userName);
			dbCfg.setUseSchema(toBoolean(jdbcDsConfigModel.useSchema));
			dbCfg.setAddTilde(toBoolean(jdbcDsConfigModel.addTilde));
			try {
				Env.setDBSessionFactory(dsName, new DBSessionFactory(dbCfg));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Collects the path of every file ending in .jar directly inside libPath, joins them with ';'
	 * when os.name contains Windows and ':' otherwise, and stores the result in the system
	 * property app.jar, replacing any earlier value.
	 */
	private void setJarClasspath(String libPath){
		String pathSplit = ":";
		String os = System.getProperty("os.name");
		if (os.indexOf("Windows")!= -1) {
			pathSplit = ";";
		}
		String jarPath = "";
		File libDir = new File(libPath);
		File[] jars = libDir.listFiles();
		for (int i=0; i<jars.length; i++){
			if (jars[i].getName().endsWith(".jar")){
				if (jarPath != "") jarPath += pathSplit;
				jarPath += jars[i].getPath();
			}
		}
		System.setProperty("app.jar", jarPath);
	}
	/**
	 * Follows the same pattern as configureDbSources for the JNDI entries: the dbType parsing and
	 * fallback match it, the JNDIConfig is built with that type, and the result is registered in
	 * Env as a JNDISessionFactory under the source name. loadConfig calls this right after
	 * configureDbSources.
	 */
	private static void configureJndiSources(ReportConfigModel cfg) {
		if (cfg == null) {
			return;
		}

		String[] jndiDsNames = cfg.listJndiDsModelKeys();
		for (int i = 0; i < jndiDsNames.length; i++) {
			String dsName = jndiDsNames[i];
			if (dsName == null || "".equals(dsName)) {
				continue;
			}

			JNDIDsConfigModel jndiDsConfigModel = cfg.getJndiDsValue(dsName);
			if (jndiDsConfigModel == null) {
				continue;
			}
			int dbType = 1;
			try{
				dbType = Integer.parseInt(jndiDsConfigModel.dbType);
			}catch(Exception ex){
				if (jndiDsConfigModel.dbType != null) {
					dbType = DBTypes.getDBType(jndiDsConfigModel.dbType.toUpperCase());
				}
			}
			JNDIConfig jndiCfg = new JNDIConfig(dbType);
			jndiCfg.setClientCharset(jndiDsConfigModel.clientCharset);
			jndiCfg.setDBCharset(jndiDsConfigModel.dbCharset);
			jndiCfg.setName(dsName);
			// The lookup name is the configured prefix followed directly by the source name with
			// no separator added: prefix java:comp/env/jdbc/ and name sales give
			// java:comp/env/jdbc/sales.
			jndiCfg.setJNDI(jndiDsConfigModel.jndiPrefix + dsName);
			jndiCfg.setNeedTranContent(toBoolean(jndiDsConfigModel.needTranContent));
			jndiCfg.setNeedTranSentence(toBoolean(jndiDsConfigModel.needTranSentence));
			try {
				Env.setDBSessionFactory(dsName, new JNDISessionFactory(jndiCfg));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Only "1" and "true" in any casing give true; null, "0", "yes", "on" and every other string
	 * give false. This differs from cacheMtx and keepMiddleMtx in loadConfig, which test for
	 * "yes".
	 */
	private static boolean toBoolean(String boolStr) {
		if (boolStr == null) {
			return false;
		}
		if (boolStr.equals("1")) {
			return true;
		} else if (boolStr.equals("0")) {
			return false;
		} else if (boolStr.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError so openResource can call
	 * this without a throws clause.
	 */
	static Class loadClassByName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// HTML 属性值转义
	public static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// JavaScript 字符串字面量转义
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String getUrlPrefix(HttpServletRequest request) {
		if (appUrlPrefix != null) {// URL重写
			if(!appUrlRewriteDone){
				String context = request.getContextPath();
				appUrlPrefix = Sentence.replace(appUrlPrefix,"/APPMAP",context,0);
				appUrlRewriteDone=true;
			}
			return appUrlPrefix;
		}
		return request.getScheme() + "://"
				+ ((ServletRequest) request).getServerName() + ":"
				+ ((ServletRequest) request).getServerPort()
				+ request.getContextPath();
	}

	/**
	 * Turns logging fully on, marks the process as a web application and stores the configFile
	 * init parameter in the servlet context under ___reportConfigFile, where the two-argument
	 * loadConfig reads it back.
	 */
	public void init() throws ServletException {
		Logger.setLevel(Level.ALL);
		Logger.info("DM System initing......");
		webApp = true;
		ServletContext tempCtx = getServletContext();

		// 读取配置文件，并配置应用程序
		String cfg_file = getServletConfig().getInitParameter("configFile");
		tempCtx.setAttribute("___reportConfigFile", cfg_file);
		// Load errors are printed and swallowed rather than thrown, so the servlet still goes into
		// service, and later requests run with whatever statics were set before the failure.
		try{
			loadConfig(tempCtx, false);
		}catch(Exception x){
			x.printStackTrace();
		}

		Logger.info("DM System initialized......");
	}

	/**
	 * Reads the configuration in a fixed order: analysis definitions, logging, license files, home
	 * directories, plain settings, data sources, the global context with its dex and dsm files,
	 * and last the style sheet. Each optional setting is applied only when present and non-blank,
	 * and most parse errors are logged and leave the previous value, so a partial configuration
	 * still loads.
	 */
	public static void loadConfig(ServletContext tempCtx, String cfg_file, boolean bReload) throws Exception {
		configPath = cfg_file;
		IReportConfigManager cfgManager = ReportConfigManagerImpl.getInstance();
		// cfg_file is looked up as a resource of the web application, not as a path on disk.
		InputStream cfgIS = tempCtx.getResourceAsStream(cfg_file);
		cfgManager.setInputStream(cfgIS);
		// The cast ties this code to ReportConfigManagerImpl; any other IReportConfigManager
		// returned by getInstance would fail here with ClassCastException.
		AnalyzeValue.addDefines( ( (ReportConfigManagerImpl)cfgManager).getAnalyzeExps() );
		AnalyzeValue.addDefines4Aggre( ( (ReportConfigManagerImpl)cfgManager).getAnalyzeExps4Aggre() );

		// logConfig names a properties file inside the web application; a load error is only
		// warned about, and the stream is closed in every case.
		String logConfig = cfgManager.getInitParameter("logConfig");
		if (logConfig != null && logConfig.trim().length() > 0) {
			InputStream is = tempCtx.getResourceAsStream(logConfig);
			if (is != null) {
				Properties props = new Properties();
				try {
					props.load(is);
					Logger.setPropertyConfig(props);
				} catch (Exception ex) {
					Logger.warn("logConfig load error!", ex);
				} finally {
					try {
						is.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		// Each of the five license entries is optional and handled in its own try block catching
		// Throwable, so a bad or missing license file is logged and the rest still load. A value
		// beginning with / is turned into a disk path with getRealPath; any other value is passed
		// as given.
		try {
			String mode = cfgManager.getInitParameter("programLicense");
			if (mode != null && !"".equals(mode.trim())) {
				if(mode.startsWith("/")) mode = tempCtx.getRealPath(mode);
				Sequence.setLicenseFile((byte) 1, mode);
			}
		} catch (Throwable x) {
			Logger.info("program license error:\n" + x.getMessage());
		}
		try {
			String mode = cfgManager.getInitParameter("gexcelLicense");
			if (mode != null && !"".equals(mode.trim())) {
				if(mode.startsWith("/")) mode = tempCtx.getRealPath(mode);
				Sequence.setLicenseFile((byte) 2,mode);
			}
		} catch (Throwable x) {
			Logger.info("gexcel license error:\n" + x.getMessage());
		}
		try {
			String mode = cfgManager.getInitParameter("olapLicense");
			if (mode != null && !"".equals(mode.trim())) {
				if(mode.startsWith("/")) mode = tempCtx.getRealPath(mode);
				Sequence.setLicenseFile((byte) 7,mode);
			}
		} catch (Throwable x) {
			Logger.info("solap license error:\n" + x.getMessage());
		}
		try {
			String mode = cfgManager.getInitParameter("listLicense");
			if (mode != null && !"".equals(mode.trim())) {
				if(mode.startsWith("/")) mode = tempCtx.getRealPath(mode);
				Sequence.setLicenseFile((byte) 3,mode);
			}
		} catch (Throwable x) {
			Logger.info("list license error:\n" + x.getMessage());
		}
		try {
			String mode = cfgManager.getInitParameter("reportLicense");
			if (mode != null && !"".equals(mode.trim())) {
				if(mode.startsWith("/")) mode = tempCtx.getRealPath(mode);
				Sequence.setLicenseFile((byte) 4,mode);
			}
		} catch (Throwable x) {
			Logger.info("report license error:\n" + x.getMessage());
		}
		int rtnSize1,rtnSize0;
		// The reserve value read back for license 7 is multiplied by 1000 into
		// maxMtxSizeInLicense: 500 gives 500000, and 2147483 gives 2147483000. A value above
		// 2147483, whose product would pass Integer.MAX_VALUE (2147483647), and -1 both set
		// Integer.MAX_VALUE instead.
		rtnSize1 = Sequence.getReserved((byte) 7,1);
		rtnSize0 = Sequence.getReserved((byte) 7,0);
		Logger.debug("SOLAP RESERVED 0 is " + rtnSize0);
		Logger.debug("SOLAP RESERVED 1 is " + rtnSize1);
		//对于太大的允许内存缓存数来说，也就不限制了
		if (rtnSize1 > 2147483 || rtnSize1 ==-1)
			maxMtxSizeInLicense = Integer.MAX_VALUE;
		else
			maxMtxSizeInLicense = rtnSize1 * 1000;

		// The dmHome setting gets forward slashes and a trailing slash, and a relative path that
		// does not exist from the working directory gets a leading slash. Any path that then
		// starts with / or does not exist is mapped through getRealPath, so an existing disk path
		// starting with / is still looked up inside the web application. Example: WEB-INF\dm gives
		// WEB-INF/dm, then /WEB-INF/dm/, then the real path of that folder. A missing setting
		// becomes /, the web application root.
		String path = cfgManager.getInitParameter("dmHome");
		if(path == null){
			path = "/";
		}
		path = StringUtils.replace(path,"\\","/");
		File whd = new File(path); 
		if(!whd.exists() && !path.startsWith("/")){
			path = "/" + path;
		}
		if(!path.endsWith("/")){
			path += "/";
		}
		if(path.startsWith("/") || !new File(path).exists())
			path = tempCtx.getRealPath(path);
		dmHome = path;
		// The sub-homes and Env's main data path are plain concatenations onto dmHome, so they
		// depend on dmHome being set first and are reassigned on every load.
		spaceHome = dmHome + "/dsm/";
		dexHome = dmHome + "/dex/";
		olapHome = dmHome + "/olap/";
		listHome = dmHome + "/dwx/";
		promptHome = dmHome + "/prompt/";
		Env.setMainPath( dmHome+ "/data/" );
		String aurl = cfgManager.getInitParameter("appUrlPrefix");
		if(aurl != null && aurl.trim().length() > 0){
			appUrlPrefix = aurl;
			// A prefix that starts with /APPMAP leaves the flag true, so getUrlPrefix returns it
			// unchanged.
			if(aurl.indexOf("/APPMAP")>0)
				appUrlRewriteDone=false;
		}

		String aep = cfgManager.getInitParameter("errorPage");
		if(aep != null && aep.trim().length() > 0){
			exceptionPage = aep;
		}

		// Only "yes" in any casing turns matrix caching on; any other non-blank value turns it
		// off, and a blank value keeps the current setting.
		String sCacheMtx = cfgManager.getInitParameter("cacheMtx");
		if (sCacheMtx != null && sCacheMtx.trim().length() > 0) {
			cacheMtx = "yes".equalsIgnoreCase(sCacheMtx); 
		}

		String drillDetailPageS = cfgManager.getInitParameter("drillDetailPage");
		if (drillDetailPageS != null && drillDetailPageS.trim().length() > 0) {
			drillDetailPage = drillDetailPageS; 
		}

		String fisps = cfgManager.getInitParameter("filePathInSession");
		if (fisps != null && fisps.trim().length() > 0) {
			filePathInSession = fisps; 
		}

		// Unlike cacheMtx this comparison is case-sensitive, so "YES" sets keepMiddleMtx to false.
		String kmmtx = cfgManager.getInitParameter("keepMiddleMtx");
		if (kmmtx != null && kmmtx.trim().length() > 0) {
			keepMiddleMtx = "yes".equals(kmmtx);
		}
		try{
			
			// calculateExps may be null and is passed to AnalyzeType.setFormulars either way; any
			// exception is logged and printed without stopping the load.
			String calStrs = cfgManager.getInitParameter("calculateExps");
			AnalyzeType.setFormulars(calStrs);
		}catch(Exception x){
			Logger.warn(x);
			x.printStackTrace();
		}
		
		// maxMtxSize is trimmed and multiplied by 1000, so "500" gives 500000; a non-number leaves
		// the default or the value from an earlier load.
		String amms = cfgManager.getInitParameter("maxMtxSize");
		if (amms != null && amms.trim().length() > 0) {
			try {
				maxMtxSize = Integer.parseInt(amms.trim())*1000;
			} catch (Exception x) {
				Logger.warn("maxMtxSize not illegal!", x);
			}
		}
		
		// The settings from here to adjustType are parsed without trimming, so a value with
		// surrounding spaces fails to parse, is warned about and leaves its target untouched.
		String abfs = cfgManager.getInitParameter("readBufSize");
		if (abfs != null && abfs.trim().length() > 0) {
			try {
				FileMatrix.setReadBufSize(Integer.parseInt(abfs));
			} catch (Exception x) {
				Logger.warn("readBufSizeText not illegal!", x);
			}
		}

		String dfs = cfgManager.getInitParameter("defaultFetchSize");
		if (dfs != null && dfs.trim().length() > 0) {
			try {
				DMCursor.setDefFetchSize(Integer.parseInt(dfs));
			} catch (Exception x) {
				Logger.warn("defaultFetchSize not illegal!", x);
			}
		}
		String agms = cfgManager.getInitParameter("groupMaxSize");
		if (agms != null && agms.trim().length() > 0) {
			try {
				GroupModelConfig.maxSize = Integer.parseInt(agms);
			} catch (Exception x) {
				Logger.warn("groupMaxSize not illegal!", x);
			}
		}

		String agmr = cfgManager.getInitParameter("groupMaxRow");
		if (agmr != null && agmr.trim().length() > 0) {
			try {
				GroupModelConfig.maxRow = Integer.parseInt(agmr);
			} catch (Exception x) {
				Logger.warn("groupMaxRow not illegal!", x);
			}
		}
		
		String adcw = cfgManager.getInitParameter("defaultColWidth");
		if (adcw != null && adcw.trim().length() > 0) {
			try {
				TempletContainer.COL_WIDTH = Integer.parseInt(adcw);
			} catch (Exception x) {
				Logger.warn("defaultColWidth not illegal!", x);
			}
		}
		String adrh = cfgManager.getInitParameter("defaultRowHeight");
		if (adrh != null && adrh.trim().length() > 0) {
			try {
				TempletContainer.ROW_HEIGHT = Integer.parseInt(adrh);
			} catch (Exception x) {
				Logger.warn("defaultRowHeight not illegal!", x);
			}
		}

		String aat = cfgManager.getInitParameter("adjustType");
		if (aat != null && aat.trim().length() > 0) {
			try {
				TempletContainer.ADJUST_TYPE = Byte.parseByte(aat);
			} catch (Exception x) {
				Logger.warn("adjustType not illegal!", x);
			}
		}
		
		// A customFunction path that does not exist on disk and starts with / is resolved inside
		// the web application; without the setting the fixed name dmCustomFunctions.properties is
		// passed instead.
		String customFunPath = cfgManager.getInitParameter("customFunction");
		if (customFunPath != null && customFunPath.trim().length() > 0) {
			File propFile = new File(customFunPath);
			if (!propFile.exists() && customFunPath.startsWith("/")){
				customFunPath = tempCtx.getRealPath(customFunPath);
			}
			FunctionLib.loadCustomFunctions(customFunPath);
		}else{
			FunctionLib.loadCustomFunctions("dmCustomFunctions.properties");
		}
		
		String serverType = cfgManager.getInitParameter("webServerType");
		if (serverType != null && serverType.trim().length() > 0) {
			releaseTag = !"resin".equalsIgnoreCase(serverType);
		}
		String ofh = cfgManager.getInitParameter("fixOlapHeader");
		if (ofh != null && ofh.trim().length() > 0) {
			OlapTag.fixOlapHeader = ofh.trim();
		}
		
		String jreName = cfgManager.getInitParameter("jreInstallName");
		if (jreName != null && jreName.trim().length() > 0) {
			jreInstallName = jreName;
			String jreLiteVer = cfgManager.getInitParameter("jreVersion");
			if (jreLiteVer != null && jreLiteVer.trim().length() > 0) {//只有设jre安装文件名时，才设jre对应版本
				jreVersion = jreLiteVer;
			}
		}
		// JDBC sources are registered before JNDI sources, both keyed by source name in Env.
		configureDbSources(cfgManager.getReportConfigModel());
		configureJndiSources(cfgManager.getReportConfigModel());

		// A fresh Context and Session replace globalCtx on each load, so parameters and spaces
		// from an earlier load are not carried into the new one.
		globalCtx = new Context();
		Session s = new Session();
		globalCtx.setSession(s);
		// loadDexes is a comma-separated list of file names relative to dexHome; blank names and
		// missing files are skipped without a message, and a file that fails to load is logged
		// without stopping the rest.
		String ldexes = cfgManager.getInitParameter("loadDexes");
		if (ldexes != null) {
			String[] dexFiles = ldexes.split(",");
			for (int i=0; i<dexFiles.length; i++){
				if (dexFiles[i].trim().length() == 0) continue;
				File dexFile = new File(dexHome + dexFiles[i]);
				if (!dexFile.exists()) continue;
				try{
					String p = dexFile.getAbsolutePath();
					FileObject dfo = new FileObject(p);
					Sequence dex = dfo.load(globalCtx, "f"); 
					if (dex != null) {
						// The loaded sequence is indexed from 1. Each record gives a name in field
						// 0 and a Table in field 1, which become a Param built with the byte 0 in
						// the global context; a field of another type throws ClassCastException,
						// which the catch below logs and which ends that file's loop.
						for (int ii=1; ii<=dex.length(); ii++) {
							Record dex_r = (Record) dex.get(ii);
							String ename = (String) dex_r.getFieldValue(0);
							Table eexp = (Table) dex_r.getFieldValue(1);
							Param defp = new Param(ename, (byte) 0, eexp);
							globalCtx.addParam(defp);
						}
					}
					Logger.warn("load [" + dexFiles[i] + "] success!");
				}catch(Exception x){
					Logger.warn("load [" + dexFiles[i] + "] error!", x);
				}
			}
		}

		// loadDsms follows the same rules relative to spaceHome; each file is read with
		// SpaceUtil.readSpace and added to the global context's SpaceManager.
		String lspcs = cfgManager.getInitParameter("loadDsms");
		if (lspcs != null) {
			String[] spaceFiles = lspcs.split(",");
			for (int i=0; i<spaceFiles.length; i++){
				if (spaceFiles[i].trim().length() == 0) continue;
				File dsmFile = new File(spaceHome + spaceFiles[i]);
				if (!dsmFile.exists()) continue;
				try{
					String p = dsmFile.getAbsolutePath();
					SpaceManager sm = globalCtx.getSemantics();
					sm.add(SpaceUtil.readSpace(p));
					Logger.info("load [" + spaceFiles[i] + "] success!");
				}catch(Exception x){
					Logger.warn("load [" + spaceFiles[i] + "] error!", x);
				}
			}
		}

		//这里先放在WEB-INF目录下
		CSSManager.setPath(tempCtx.getRealPath("/WEB-INF"));
		CSSManager.setCached(true);
		// The style path and caching are set before the style sheet is asked for its default cell
		// style, which then becomes TempletConfig's default templet style.
		CellStyle defaultStyle = CSSManager.getCSS().getCellStyle(TempletConfig.DEFAULT);
		TempletConfig.setDefaultTemplet(defaultStyle);	
	}
	public static void loadConfig(ServletContext tempCtx, boolean bReload)
			throws Exception {
		// Reads back the file name that init stored; a null or empty name throws ServletException
		// instead of loading.
		String cfg_file = (String) tempCtx.getAttribute("___reportConfigFile");
		if ("".equals(cfg_file) || cfg_file == null) {//不为空才需要配置信息。
			throw new ServletException("No report config file!");
		}
		loadConfig(tempCtx, cfg_file, bReload);
	}

	/**
	 * Returns at once when dmHome is already set; the three-argument loadConfig sets dmHome
	 * partway through, so this only loads when no earlier load got that far.
	 */
	public static void reloadConfig(ServletContext tempCtx) throws Exception {
		if (dmHome != null)
			return;
		Logger.info("Reload DM Config.............");
		loadConfig(tempCtx, true);
	}

	/**
	 * Same guard as the other reloadConfig, but takes the config file name directly instead of
	 * reading it from the servlet context.
	 */
	public static void reloadConfig(ServletContext servletCtx,
			String config_file) throws Exception {
		if (dmHome != null)
			return;
		Logger.info("DM System initing......");
		loadConfig(servletCtx, config_file, true);

		Logger.info("DM System initialized......");
	}

	/**
	 * Passes the request to a newly created handler for its action, or answers a few actions
	 * inline. A missing or non-numeric action falls back to ACTION_READJS, and a number with no
	 * case writes nothing. Every Exception from a handler, IOException included, is wrapped in
	 * ServletException.
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// The encoding affects parameter decoding only when set before the first getParameter
			// call, so this check comes first; only URIs containing DMServletAjax get UTF-8.
			if(request.getRequestURI().indexOf("DMServletAjax") != -1)//Ajax方式采用UTF-8传输
				((ServletRequest) request).setCharacterEncoding("UTF-8");
			String actionStr = ((ServletRequest) request).getParameter("action");
			// Parse failures, including parseInt on a null action, are swallowed and leave
			// ACTION_READJS.
			int action = ACTION_READJS;
			try {
				action = Integer.parseInt(actionStr);
			} catch (Throwable x) {

			}
			ServletContext servletContext = getServletContext();
			
			switch (action) {
			case ACTION_OLAPEXPAND:
				new OlapExpandAction().service(request, response);
				break;
			case ACTION_OLAPJUHE:
				new OlapJuheAction().service(request, response);
				break;
			case ACTION_OLAPSLICE:
				new OlapSliceAction().service(request, response);
				break;

			case ACTION_GROUP:
				new GroupAction().service(request, response);
				break;
			case ACTION_SWITCH_SPACE:
				new SwitchSpaceAction().service(request, response);
				break;
			case ACTION_APPLET:{
				new AppletData().service(request, response);
			}break;
			case ACTION_READJS:
				new ReadJavascript().service(request, response);
				break;
			case ACTION_OLAPSTYLE:
				new OlapStyleAction().service(request, response);
				break;
			case ACTION_OLAPDIMENSION:
				new OlapDimensionAction().service(request, response);
				break;
			// Calls SessionContext.clearExpParamValue with the name parameter and writes no
			// response body.
			case ACTION_CLEAR_EXPPARAM: {
				SessionContext.clearExpParamValue(request.getSession(),
						((ServletRequest) request).getParameter("name"));
			}break;
			// Replies with a script that alerts the outcome although the content type says XML;
			// the GBK charset is set before getWriter so the writer uses it.
			case ACTION_MODIFY_PARAM: {
				((ServletResponse) response).setContentType("text/xml;charset=GBK");
				PrintWriter out = ((ServletResponse) response).getWriter();
				try {
					String name = ((ServletRequest) request).getParameter("name");
					// A missing isWhere parameter throws NullPointerException here, which the
					// catch below turns into an alert. With isWhere true the raw value is wrapped
					// in a Where, otherwise it is stored as a plain string, and an unknown name
					// throws with the unknownSymbol message followed by the name.
					boolean isWhere = ((ServletRequest) request).getParameter("isWhere").equals("true");
					Param param = SessionContext.getParam(request.getSession(),name);
					if(param == null){
						throw new Exception(EngineMessage.get(request.getLocale()).getMessage("Expression.unknownSymbol") + name);
					}
					if(isWhere){
						param.setValue(new Where(((ServletRequest) request).getParameter("value")));
					}else{
						param.setValue(((ServletRequest) request).getParameter("value"));
					}
					// After the value changes, SessionContext.clearExpParamValueByVarParam is
					// called with the same parameter name.
					SessionContext.clearExpParamValueByVarParam(request.getSession(),name);
					out.write("<script>alert('设置参数成功！');</script>");
				} catch (Exception e) {
					e.printStackTrace();
					// The exception text is JavaScript-escaped because it is placed inside a
					// single-quoted alert string.
					out.write("<script>alert('" + escapeJs(e.getMessage()) + "');</script>");
				}
			}break;
			// Passes the old and new password parameters to SessionContext.modifyUserPwd; on
			// success the script closes the page's pwdDialog and alerts, and on failure it alerts
			// the escaped exception message.
			case ACTION_MODIFY_PASSWORD: {
				((ServletResponse) response).setContentType("text/xml;charset=GBK");
				PrintWriter out = ((ServletResponse) response).getWriter();
				try {
					SessionContext.modifyUserPwd(request,
					((ServletRequest) request).getParameter("old"),
					((ServletRequest) request).getParameter("new")
					);
					out.write("<script>$('#pwdDialog').dialog('close');alert('修改密码成功！');</script>");
				} catch (Exception e) {
					out.write("<script>alert('" + escapeJs(e.getMessage()) + "');</script>");
				}
			}break;
			case ACTION_EXCEL: {
				new ExcelServlet().service(request, response, servletContext);
			}break;
			// Builds a page that loads the print applet, an object tag with a JRE codebase when
			// the lower-cased user agent contains msie and an embed tag otherwise; a missing
			// user-agent header counts as not IE.
			case ACTION_PRINT: {
				String uaHeader = request.getHeader("user-agent");
				String userAgent = uaHeader == null ? "" : uaHeader.toLowerCase();
				int msie = userAgent.indexOf("msie");
				boolean isIE = (msie >= 0);
				// olapId and type come from the request and land inside attribute values, so they
				// are HTML-escaped; a missing parameter stays null and appears as null in the
				// page.
				String olapId = escapeHtml(((ServletRequest) request).getParameter("olapId"));
				String printType = escapeHtml(((ServletRequest) request).getParameter("type"));
				String urlPrefix = getUrlPrefix(request);
				String sessionId = request.getSession()
				.getId();
				StringBuffer sb = new StringBuffer();
				sb.append("<html><body>");
				if (isIE) {
					sb.append("<object classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"");
					sb.append("\tcodebase=\"" + urlPrefix + jreInstallName + "\"");
					//jre下载路径
					sb.append("\twidth=\"0\" height=\"0\" id=\"dm_printApplet\">");
					sb.append("\t<param name=\"type\" value=\"application/x-java-applet;version=" + jreVersion + "\">");
					sb.append("\t<param name=\"name\" value=\"dm_printApplet\">");
					sb.append("\t<param name=\"code\" value=\"com.valtavan.dm.view.applet.HtmlPrintApplet.class\">");
					sb.append("\t<param name=\"archive\" value=\"" + urlPrefix
					+ "/dm/dmApplet.jar\">");
					sb.append("\t<param name=\"appRoot\" value=\"" + urlPrefix + "\">");
					sb.append("\t<param name=\"printType\" value=\"" + printType + "\">");
					sb.append("\t<param name=\"olapId\" value=\"" + olapId + "\">");
					sb.append("\t<param name=\"sessionId\" value=\"" + sessionId + "\">");
					sb.append("\t<param name=\"scriptable\" value=\"true\">");
					sb.append("</object>");
				} else {
					sb.append("<embed type=\"application/x-java-applet;version=1.4\"");
					sb.append("\tpluginspage=\"" + urlPrefix + "/DMServlet?action=" + DMServlet.ACTION_PRINT
					+"&toDownload=1\"");					
					sb.append("\twidth=\"0\"");
					sb.append("\theight=\"0\"");
					sb.append("\tid=\"dm_printApplet\"");
					sb.append("\tname=\"dm_printApplet\"");
					sb.append("\tcode=\"com.valtavan.dm.view.applet.HtmlPrintApplet.class\"");
					sb
					.append("\tarchive=\"" + urlPrefix + "/dm/dmApplet.jar\"");
					sb.append("\tappRoot=\"" + urlPrefix + "\"");
					sb.append("\tprintType=\"" + printType + "\"");
					sb.append("\tolapId=\"" + olapId + "\"");
					sb.append("\tsessionId=\"" + sessionId + "\"");
					sb.append("\tscriptable=\"true\">");
					sb
					.append("</embed>");
				}
				sb.append("</body></html>");
				PrintWriter out = null;
				try {
					((ServletResponse) response)
					.setContentType("text/html; charset=UTF-8");
					out = ((ServletResponse) response).getWriter();
					if (((ServletRequest) request).getParameter("toDownload") != null) {
						out.println("你尚未安装支持打印的Java Plug-in.<br>");
						out.println("请下载并安装后再打印。<p>");
						out.println("Windows系统，<a href=\"" + urlPrefix + "/dm/j2re-1_4_1-windows-i586-i.exe\">下载</a><br>");
						out.println("Linux系统，<a href=\"" + urlPrefix + "/dm/j2re-1_4_2_08-linux-i586.rpm\">下载</a><br>");
						out.println("其他操作系统，<a href=\"http://java.sun.com/j2se/1.4.2/download.html\">下载</a><br>");
					} else {
						out.print(sb.toString());
					}
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The writer is closed in finally, so nothing more can be written to this
					// response after the print case.
					if (out != null) {
						out.close();
					}
				}
			}break;
			case ACTION_SHOWGRAPH: {
				new GraphServlet().service(request, response);
			}break;
			case ACTION_OLAPANALYZE: {
				new OlapAnalyzeAction().service(request, response);
			}break;
			case ACTION_OLAPDIG: {
				new OlapDigAction().service(request, response);
			}break;
			case ACTION_OLAPCONDAPPEAR:{
				new OlapCondAppearAction().service(request, response);
			}break;
			case ACTION_OLAP_MTX:{
				new OlapMatrixAction().service(request, response);
			}break;
			case ACTION_OLAP_SHOW:{
				new OlapShowGatherColumnAction().service(request, response);
			}break;
			case ACTION_OLAP_HIDE_TYPE:{
				new OlapHideTypeAction().service(request, response);
			}break;
			case ACTION_OLAP_HIDE_VALUE:{
				new OlapHideValueAction().service(request, response);
			}break;
			case ACTION_OLAP_LOAD_GRAPH:{
				new OlapLoadGraphAction().service(request, response);
			}break;
			case ACTION_OLAP_CHANGE_CHARTNAME:{
				new OlapChangeChartNameAction().service(request, response);
			}break;
			case ACTION_OLAP_SHOWCHART:{
				new OlapShowChartAction().service(request, response);
			}break;
			case ACTION_OLAP_CSS:{
				new OlapChangeCSSAction().service(request, response);
			}break;
			case ACTION_OLAP_CSS_ADD:{
				new OlapCSSADDAction().service(request, response);
			}break;
			case ACTION_OLAP_CHART: {
				new OlapChartAction().service(request, response);
			}break;
			case ACTION_FLASH: {
				new GraphFlexAction().service(request, response);
			}break;
			case ACTION_HISTORY: {
				new OlapHistoryAction().service(request, response);
			}break;
			case ACTION_GROUP_CHART:
				new GroupChartAction().service(request, response);
				break;
			case ACTION_GRAPHLINK:
				new GraphLinkAction().service(request, response);
				break;
			case ACTION_LIST:
				new ListAction().service(request, response);
				break;
			// Logout does not invalidate the session; it cuts the idle timeout to 10 seconds, so
			// the container ends the session once no request arrives for that long.
			case ACTION_LOGOUT:{
				Object id=request.getSession().getAttribute("dm__userId");
				Logger.info("["+id+"] logout!");
				request.getSession().setMaxInactiveInterval(10);
			}break;
			}
		} catch (Exception x) {
			throw new ServletException(x);
		}
	}

}
