/*
 * Static registry of log4j 1.x loggers that sends each message to one global logger and to any
 * extra per-user, per-module or per-user-and-module file loggers. init or setLoggerFile loads a
 * classpath properties file, points its appender files into a log folder, adds exact-level filters
 * and stores the result under the key "global". addLogOutput then creates named daily-rolling file
 * loggers under logFolder, with an optional console appender, and records each in two shared maps.
 * log initializes lazily if needed, writes to the global logger, then matches every registered
 * logger's name against the current request's user id and the given module. getLoggerInfos renders
 * the registry as a JSON-like string with HTML action links, and the logEnterMethod variants
 * format call arguments into debug messages.
 */
package com.ixrotor.common.log;

import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixrotor.schedule.utils.PathUtils;
import com.ixrotor.schedule.utils.RequestUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.varia.LevelRangeFilter;
import org.json.JSONObject;

/**
 * 日志管理工具类
 *
 */
public class GEZLoggerManagerImpl {
    /**
     * The five accepted level names. checkLevel and isValidLevel compare against them with
     * case-sensitive equals. getOrCreateLogger maps none to Level.OFF, and log drops any message
     * at none.
     */
    public static String        LOGLEVEL_NONE    = "none";
    public static String        LOGLEVEL_DEBUG   = "debug";
    public static String        LOGLEVEL_INFO    = "info";
    public static String        LOGLEVEL_WARNING = "warn";
    public static String        LOGLEVEL_ERROR   = "error";

    /**
     * Keys are the output names passed to addLogOutput, plus "global" for the rqlibLogger set up
     * by init. The wrapper locks single calls only, so log and getLoggerInfos copy the map inside
     * a synchronized block before iterating.
     */
    private static Map          loggerMap        = Collections.synchronizedMap(new HashMap()); // 保存Logger对象集合

    /**
     * One JSONObject per output name, written by recordLogOutput and removed by removeLogOutput.
     * getLoggerMap returns this map itself, and it has no synchronization wrapper.
     */
    private static Map          loggerInfoMap    = new HashMap();

    /**
     * init replaces this with conf_loglevel and writes it as the first element of the rqlibLogger
     * property.
     */
    private static String       logLevel         = LOGLEVEL_DEBUG;                             // 运行日志的级别

    /**
     * Base directory for every path built in addLogOutput and the bound checked by
     * checkInsideLogFolder. init sets it to the application path plus conf_logfolder.
     * setLoggerFile leaves it unchanged, so otherwise the relative default resolves against the
     * working directory.
     */
    private static String       logFolder        = "gez_log";                                  // 日志存放的目录名称

    public static final String  MODULE_COMMON    = "MODULE_COMMON";                            // 通用的一些模块

    /**
     * When false, currentUserId returns an empty id without calling RequestUtil.
     */
    private static boolean      servletAvailable = true;

    static {
        try {
            // Probing the class by name lets the class load without the servlet API on the
            // classpath; a ClassNotFoundException just turns the flag off.
            Class.forName("javax.servlet.http.HttpServletRequest");
        } catch (ClassNotFoundException e) {
            servletAvailable = false;
        }
    }

    /**
     * Set only after log4j has been configured; log and setLoggerFile read it to decide whether
     * configuration is still needed.
     */
    private static boolean      initialized      = false;

    /**
     * 初始化根logger对象
     *
     * @throws IOException
     */
    public static void init() throws IOException {
        // The file is read from the classpath root. A load failure is printed and rethrown, and
        // the finally block closes the stream either way.
        InputStream log4jIn = GEZLoggerManagerImpl.class.getResourceAsStream("/rqcommonlog4j.properties");
        Properties props = new Properties();
        try {
            props.load(log4jIn);
            // 应用启动的时候该代码运行
            try {
                // When the application path is null, the properties are used exactly as loaded,
                // and logLevel and logFolder keep their current values.
                String appPhyPath = PathUtils.getAppPhyPath();
                if (appPhyPath != null) {
                    logLevel = ReadConfInfo.getPropery("conf_loglevel");// 日志配置级别
                    logFolder = appPhyPath + ReadConfInfo.getPropery("conf_logfolder");// 日志配置路径
                    // 判断路径目录是否存在,不存在则创建
                    File logFile = new File(logFolder);
                    if (!logFile.exists()) logFile.mkdirs();

                    // 设置文件路径
                    String rootLogger = props.get("log4j.logger.rqlibLogger").toString();
                    String[] roots = rootLogger.split(",");
                    for (int i = 0, len = roots.length; i < len; i++) {
                        if (i == 0) {
                            continue;
                        } else {
                            String item = "log4j.appender." + roots[i] + ".File";
                            if (props.containsKey(item)) {
                                String filename = props.getProperty(item).toString();
                                props.put(item, logFolder + "/" + filename);
                            }
                        }
                    }
                    // Only the level element is replaced, so debug,A,B becomes <conf_loglevel>,A,B
                    // while the appender list keeps its order.
                    roots[0] = logLevel;// 设置运行日志的级别
                    String rootlogger = "";
                    for (int i = 0, len = roots.length; i < len; i++) {
                        rootlogger += roots[i];
                        if (i != len - 1) {
                            rootlogger += ",";
                        }
                    }
                    props.put("log4j.logger.rqlibLogger", rootlogger);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (log4jIn != null) {
                log4jIn.close();
            }
        }
        // initialized is set last, so a failure before this point leaves it false and the next log
        // call tries init again.
        PropertyConfigurator.configure(props);
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("rqlibLogger");
        setThresholdFilters(logger);
        loggerMap.put("global", logger);
        initialized = true;
    }

    /**
     * 根据传入的日志根路径初始化根logger对象
     *
     * @throws IOException
     */
    public static void setLoggerFile(String loggerFilePath) throws IOException {
        // Does the same path rewriting as init but with a caller-given folder and the file's own
        // level. Once initialized is true it does nothing, so it must run before the first init or
        // log call to have any effect.
        if (!initialized) {
            InputStream log4jIn = GEZLoggerManagerImpl.class.getResourceAsStream("/rqcommonlog4j.properties");
            Properties props = new Properties();
            try {
                props.load(log4jIn);
                // 判断路径目录是否存在,不存在则创建
                File logFile = new File(loggerFilePath);
                if (!logFile.exists())  logFile.mkdirs();
                // 设置文件路径
                String rootLogger = props.get("log4j.logger.rqlibLogger").toString();
                String[] roots = rootLogger.split(",");
                for (int i = 0, len = roots.length; i < len; i++) {
                    if (i == 0) {
                        continue;
                    } else {
                        String item = "log4j.appender." + roots[i] + ".File";
                        if (props.containsKey(item)) {
                            String filename = props.getProperty(item).toString();
                            props.put(item, loggerFilePath + "/" + filename);
                        }
                    }
                }
                // The elements are unchanged, so this only rejoins them in the same order with
                // commas.
                String rootlogger = "";
                for (int i = 0, len = roots.length; i < len; i++) {
                    rootlogger += roots[i];
                    if (i != len - 1) {
                        rootlogger += ",";
                    }
                }
                props.put("log4j.logger.rqlibLogger", rootlogger);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (log4jIn != null) {
                    log4jIn.close();
                }
            }
            PropertyConfigurator.configure(props);
            org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("rqlibLogger");
            setThresholdFilters(logger);
            loggerMap.put("global", logger);
            initialized = true;
        }
    }

    /**
     * 获取或者新创建一个logger对象
     *
     * @param loggerName
     * @param appenderType
     * @param appenderName
     * @param userid
     * @param module
     * @param file
     * @param level
     * @return
     */
    private static org.apache.log4j.Logger getOrCreateLogger(String loggerName, String appenderType, String appenderName, String userid, String module, String file, String level) {
        // An existing logger is stripped of all its appenders first. Because of that, the check
        // below finds no appenders for a reused logger as well as for a new one, and a fresh file
        // appender is always added.
        if (LogManager.exists(loggerName) != null) {
            removeLoggerAppenders(loggerName);
        }
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(loggerName);
        // The logger's own level drops lower messages. A logger set to info ignores debug, and
        // warn becomes Level.WARN through Level.toLevel.
        logger.setLevel(LOGLEVEL_NONE.equals(level) ? Level.OFF : Level.toLevel(level));
        if (!logger.getAllAppenders().hasMoreElements()) {
            addAppenderByType(logger, appenderType, appenderName, userid, module, file);
        }
        return logger;
    }

    /**
     * 删除指定的logger对象的所有appender
     *
     * @param loggerName
     */
    private static void removeLoggerAppenders(String loggerName) {
        // Scans every current logger and strips those whose name matches exactly; loggers with
        // other names keep their appenders.
        Enumeration loggers = LogManager.getCurrentLoggers();
        while (loggers.hasMoreElements()) {
            org.apache.log4j.Logger logger = (org.apache.log4j.Logger) loggers.nextElement();
            if (logger.getName().equals(loggerName)) {
                logger.removeAllAppenders();
            }
        }
    }

    /**
     * 输出运行日志
     *
     * @param module
     * @param level
     * @param message
     */
    public static void log(String module, String level, String message) {
        // An unknown level throws before anything is logged. Only the five lowercase names are
        // accepted. A message at none is not logged.
        checkLevel(level);
        if (LOGLEVEL_NONE.equals(level)) {
            return;
        }
        // The first log call configures log4j. If that fails, the error is printed and the message
        // is dropped, and the next call tries again.
        if (!initialized) {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // 获取当前请求者信息
        String userid = currentUserId();

        // 先全局输出
        org.apache.log4j.Logger globalLogger = (org.apache.log4j.Logger) loggerMap.get("global");
        // The message passes through the exact-level filters from setThresholdFilters. Each file
        // appender of rqlibLogger therefore receives only messages of its own threshold level.
        globalLogger.log(Priority.toPriority(level), message);

        // 获取所有loggerMap中的名字与用户ID/module相同的logger，如果有则视为需要进一步输出的日志文件
        Set loggerEntrySet;
        // Copying under the map's lock lets addLogOutput and removeLogOutput change the map while
        // this loop runs.
        synchronized (loggerMap) {
            loggerEntrySet = new HashMap(loggerMap).entrySet();
        }
        Iterator loggerEntryIterator = loggerEntrySet.iterator();
        while (loggerEntryIterator.hasNext()) {
            Map.Entry loggerEntry = (Map.Entry) loggerEntryIterator.next();
            org.apache.log4j.Logger logger = (org.apache.log4j.Logger) loggerEntry.getValue();
            // Routing uses the log4j logger name, not the map key. With user u1 and module m1,
            // loggers named u1, m1 and u1_m1 each receive the message. A logger stored under two
            // output names is visited twice, and the global entry logs again only if rqlibLogger
            // equals one of those names.
            if (logger.getName().equals(userid)) {
                logger.log(Priority.toPriority(level), message);
            } else if (logger.getName().equals(module)) {
                logger.log(Priority.toPriority(level), message);
            } else if (logger.getName().equals(userid + "_" + module)) {
                logger.log(Priority.toPriority(level), message);
            }
        }
    }

    /**
     * 获取当前请求者信息
     *
     * @return
     */
    private static String currentUserId() {
        // Any exception from RequestUtil, or a missing servlet API, gives an empty id. No per-user
        // logger can carry that name, because addLogOutput requires a non-empty id.
        String userId = "";
        try {
            if (servletAvailable) {
                userId = RequestUtil.getUserId();
            } else {
                userId = "";
            }
        } catch (Exception e) {
            userId = "";
        }
        return userId;
    }

    /**
     * Both paths are made canonical, so segments such as .. are resolved before the prefix test.
     * With base /app/gez_log, a user id of ../../x gives /app/x and is rejected. The base folder
     * itself also fails, because the prefix includes a trailing separator.
     */
    private static void checkInsideLogFolder(String path) throws IOException {
        String base = new File(logFolder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base + File.separator)) {
            throw new IllegalArgumentException("日志路径不在日志目录内:-->" + path);
        }
    }

    /**
     * Creates the directory and any missing parents; an existing path is left as it is.
     */
    private static void ensureDirectory(String filePath) throws Exception {
        File logFilePath = new File(filePath);
        if (!logFilePath.exists()) {
            logFilePath.mkdirs();
        }
    }

    /**
     * 增加运行日志输出
     *
     * @param logOutputName
     * @param userid
     * @param module
     * @param level
     * @param useConsole
     * @return
     */
    public static boolean addLogOutput(String logOutputName, String userid, String module, String level, boolean useConsole) throws Exception {
        // The level is checked first, so an invalid name throws before any path is built or any
        // map changes.
        boolean result = false;
        checkLevel(level);
        String logPath = logFolder;
        // The formatter is created for each call because SimpleDateFormat keeps mutable state and
        // is not thread-safe. Its output has no underscore, which parseUserId and parseModuleName
        // rely on when they split on "_".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        String fileName = null;
        org.apache.log4j.Logger logger = null;
        if (userid != null && !"".equals(userid) && (module != null) && !"".equals(module)) {// 按照指定的用户id和模块名创建log文件输出目录和文件名
            // For user u1, module m1 and level info, the file is
            // <logFolder>/userAndModule/u1_m1/info_m1_u1_<yyyy-MM-dd>.log, and the logger is named
            // u1_m1.
            logPath += "/userAndModule/" + userid + "_" + module + "/";

            fileName = level + "_" + module + "_" + userid + "_" + date + ".log";
            // Both the directory and the full file path are checked before mkdirs, so a rejected
            // path throws IllegalArgumentException and creates nothing.
            checkInsideLogFolder(logPath);
            checkInsideLogFolder(logPath + fileName);
            ensureDirectory(logPath);
            logger = getOrCreateLogger(userid + "_" + module, "DailyRollingFileAppender", "file", userid, module, logPath + fileName, level);
        } else if (userid != null && !"".equals(userid) && (module == null || "".equals(module))) {// 只按照指定的用户id创建log文件输出目录和文件名
            // The user-only layout is <logFolder>/users/u1/info_u1_<yyyy-MM-dd>.log, with the
            // logger named after the user id.
            logPath += "/users/" + userid + "/";
            fileName = level + "_" + userid + "_" + date + ".log";
            new File(logPath);
            checkInsideLogFolder(logPath);
            checkInsideLogFolder(logPath + fileName);
            ensureDirectory(logPath);
            logger = getOrCreateLogger(userid, "DailyRollingFileAppender", "file", userid, module, logPath + fileName, level);
        } else if ((userid == null || "".equals(userid)) && module != null && !"".equals(module)) {// 只按照指定的module创建log文件输出目录和文件名
            // The module-only layout is <logFolder>/modules/m1/info_m1_<yyyy-MM-dd>.log, with the
            // logger named after the module.
            logPath += "/modules/" + module + "/";
            fileName = level + "_" + module + "_" + date + ".log";
            checkInsideLogFolder(logPath);
            checkInsideLogFolder(logPath + fileName);
            ensureDirectory(logPath);
            logger = getOrCreateLogger(module, "DailyRollingFileAppender", "file", userid, module, logPath + fileName, level);
        } else if ((userid == null || "".equals(userid)) && (module == null || "".equals(module))) {
            // 用户id和模块都未指定时不创建输出
            return result;
        }
        // 用于看到输出到屏幕状态
        if (useConsole) {
            // A stdout appender is added only if none exists by that name; turning the console off
            // removes every ConsoleAppender on the logger.
            if (logger.getAppender("stdout") == null) {
                addAppenderByType(logger, "ConsoleAppender", "stdout", userid, module, null);
            }
        } else {
            removeConsoleAppenders(logger);
        }

        // Without this, messages sent to this logger would also reach the appenders of its parent
        // loggers.
        logger.setAdditivity(false);

        // Reusing an existing output name replaces that map entry, and the earlier logger is no
        // longer routed to by log.
        loggerMap.put(logOutputName, logger);
        recordLogOutput(logOutputName, userid, module, level, useConsole);
        // The result reflects whether the map holds an entry under the name after the put.
        if (loggerMap.get(logOutputName) != null) {
            result = true;
        }
        return result;
    }

    /**
     * Records the arguments for later listing. With org.json, putting a null userid or module
     * leaves that key out of the record.
     */
    private static void recordLogOutput(String logOutputName, String userid, String module, String level, boolean useConsole) throws Exception {

        JSONObject json = new JSONObject();
        json.put("name", logOutputName);
        json.put("userid", userid);
        json.put("module", module);
        json.put("level", level);
        json.put("useConsole", useConsole);
        loggerInfoMap.put(logOutputName, json);
    }

    /**
     * Returns the live map of JSON records, not the map of loggers.
     */
    public static Map getLoggerMap() {
        return loggerInfoMap;
    }

    /**
     * 根据logger中各appender的阈值设置相应的级别过滤器
     *
     * @param logger
     */
    private static void setThresholdFilters(org.apache.log4j.Logger logger) {
        // For a file appender with threshold INFO, setting both min and max to INFO makes it
        // accept info messages only. Appenders with other thresholds, such as WARN, get no filter
        // and keep accepting their level and above.
        Enumeration appenders = logger.getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            if (appender instanceof DailyRollingFileAppender) {
                String name = appender.getName();
                Priority priority = ((DailyRollingFileAppender) appender).getThreshold();
                if (Priority.DEBUG_INT == priority.toInt()) {
                    LevelRangeFilter filter = new LevelRangeFilter();
                    filter.setLevelMax(Level.DEBUG);
                    filter.setLevelMin(Level.DEBUG);
                    appender.addFilter(filter);
                } else if (Priority.INFO_INT == priority.toInt()) {
                    LevelRangeFilter filter = new LevelRangeFilter();
                    filter.setLevelMax(Level.INFO);
                    filter.setLevelMin(Level.INFO);
                    appender.addFilter(filter);
                } else if (Priority.ERROR_INT == priority.toInt()) {
                    LevelRangeFilter filter = new LevelRangeFilter();
                    filter.setLevelMax(Level.ERROR);
                    filter.setLevelMin(Level.ERROR);
                    appender.addFilter(filter);
                }
            }
        }
    }

    /**
     * 删除运行日志输出
     *
     * @param logOutputName
     * @return
     */
    public static boolean removeLogOutput(String logOutputName) {
        // The global entry is never removed from the logger map, so the result is false for
        // "global" even though its info record is dropped. Other names lose only their map
        // entries, which is enough to stop log from routing to them.
        boolean result = false;
        if (!"global".equals(logOutputName)) {
            loggerMap.remove(logOutputName);
        }
        loggerInfoMap.remove(logOutputName);
        if ((loggerMap.get(logOutputName)) == null) {
            result = true;
        }
        return result;
    }

    /**
     * 添加appender
     *
     * @param logger
     * @param appenderType
     * @param appenderName
     * @param userid
     * @param module
     * @param file
     */
    private static void addAppenderByType(org.apache.log4j.Logger logger, String appenderType, String appenderName, String userid, String module, String file) {
        // Any other type string adds no appender.
        if ("ConsoleAppender".equals(appenderType)) {
            addConsoleAppender(logger, appenderName, userid, module);
        } else if ("DailyRollingFileAppender".equals(appenderType)) {
            addDailyRollingFileAppender(logger, appenderName, userid, module, file);
        }
    }

    /**
     * 添加一个控制台appender
     *
     * @param logger
     * @param appenderName
     * @param userid
     * @param module
     */
    private static void addConsoleAppender(org.apache.log4j.Logger logger, String appenderName, String userid, String module) {

        // The properties take effect in activateOptions, which must run after the name, target and
        // layout are set.
        ConsoleAppender console = new ConsoleAppender();
        console.setName(appenderName);
        console.setTarget("System.out");

        String user = (userid == null) ? "" : userid;
        String mod = (module == null) ? "" : module;
        // User id and module are fixed into the pattern text when the appender is created. A % in
        // either value would be read by PatternLayout as a conversion.
        console.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %c:[%-5p]-" + user + " " + mod + " %m%n"));
        console.activateOptions();
        logger.addAppender(console);
    }

    /**
     * 添加一个归档文件appender
     *
     * @param logger
     * @param appenderName
     * @param userid
     * @param module
     * @param file
     */
    private static void addDailyRollingFileAppender(org.apache.log4j.Logger logger, String appenderName, String userid, String module, String file) {
        // activateOptions opens the file set by setFile; the layout and date pattern must be set
        // before it runs.
        DailyRollingFileAppender dailyRollingFile = new DailyRollingFileAppender();
        dailyRollingFile.setName(appenderName);
        dailyRollingFile.setFile(file);
        String user = (userid == null) ? "" : userid;
        String mod = (module == null) ? "" : module;
        dailyRollingFile.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %c:[%-5p]-" + user + " " + mod + " %m%n"));
        // At midnight the current file is renamed with a dot-date suffix, so info_u1_<day>.log
        // becomes info_u1_<day>.log.<day>, and a new file with the original name is started.
        dailyRollingFile.setDatePattern("'.'yyyy-MM-dd");
        dailyRollingFile.activateOptions();
        logger.addAppender(dailyRollingFile);
    }

    /**
     * 删除指定的appender
     *
     * @param logger
     * @param appenderName
     */
    private static void removeAppender(org.apache.log4j.Logger logger, String appenderName) {
        // Removes the appender by name; nothing happens when the logger has no appender with that
        // name.
        logger.removeAppender(appenderName);
    }

    /**
     * 新增控制台输出
     */
    public static void addConsoleOutput(String logOutputName) {
        // The layout shows the current request's user id, not the output's own user, and an empty
        // module.
        org.apache.log4j.Logger logger = (org.apache.log4j.Logger) loggerMap.get(logOutputName);
        addAppenderByType(logger, "ConsoleAppender", "stdout", currentUserId(), null, null);
    }

    /**
     * 删除指定日志的控制台输出
     *
     * @param logOutputName
     * @return
     */
    public static boolean removeConsoleOutput(String logOutputName) {
        // Always returns true, whether or not a console appender was removed.
        org.apache.log4j.Logger logger = (org.apache.log4j.Logger) loggerMap.get(logOutputName);
        removeConsoleAppenders(logger);
        return true;
    }

    /**
     * 从logger中删除所有的ConsoleAppender对象
     *
     * @param logger
     */
    private static void removeConsoleAppenders(org.apache.log4j.Logger logger) {
        // The appenders are copied into a list first, so removing some while iterating doesn't
        // change the collection being walked.
        Enumeration appenders = Collections.enumeration(Collections.list(logger.getAllAppenders()));
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            if (appender instanceof ConsoleAppender) {
                logger.removeAppender(appender);
            }
        }
    }

    /**
     * 删除所有的控制台输出
     */
    public static void removeAllConsoleOutputs() {
    }

    /**
     * 打印进入方法的信息
     */
    public static void logEnterMethod(String module, String level, String message, Object... parameters) {
        // Every message is logged at debug, whatever the second argument is. A call with a module
        // and at least two String arguments picks this overload as the more specific one, so the
        // second argument is only treated as a level if it is valid.
        String debugLevel = GEZLoggerManagerImpl.LOGLEVEL_DEBUG;
        String logStr = "";
        // For logEnterMethod("m", "info", "doIt", 5), the result is "doIt(5,)". For
        // logEnterMethod("m", "doIt", "x", 5), the level is invalid, so "doIt" becomes the method
        // name and "x" the first argument, giving "doIt(x,5,)".
        if (isValidLevel(level)) {
            // 如果level有效，则level和message不变，继续获取所有的参数（即：parameters从level，message后到结束）
            logStr = message + "(";
        } else {
            Object[] obj = { message };
            String param = formatParameters(obj, module, debugLevel);
            logStr = level + "(" + param;
        }

        String paramsStr = formatParameters(parameters, module, debugLevel);
        logStr += paramsStr + ")";
        GEZLoggerManagerImpl.log(module, debugLevel, logStr);
    }

    /**
     * Builds "message(arg1,arg2,)" at debug, keeping the trailing comma after the last argument.
     */
    public static void logEnterMethod(String module, String message, Object... parameters) {
        String level = GEZLoggerManagerImpl.LOGLEVEL_DEBUG;
        String paramsStr = formatParameters(parameters, module, level);
        GEZLoggerManagerImpl.log(module, level, message + "(" + paramsStr + ")");
    }

    /**
     * Each argument is followed by a comma. Lists and maps show only their size, strings and
     * numbers their toString, null the word null and anything else "[object]". For (null, list of
     * 3, "a") the result is "null,3,a,".
     */
    private static String formatParameters(Object[] parameters, String module, String level) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == null) {
                sb.append("null,");
            } else if (parameters[i] instanceof List) {
                List paramList = (List) parameters[i];
                sb.append(paramList.size() + ",");
            } else if (parameters[i] instanceof Map) {
                Map paramMap = (Map) parameters[i];
                sb.append(paramMap.size() + ",");
            } else if ((parameters[i] instanceof String) || (parameters[i] instanceof Number)) {
                sb.append(parameters[i].toString() + ",");
            } else {
                sb.append("[object],");
            }
        }
        return sb.toString();
    }

    /**
     * 判断应用层输入的日志级别是否有效
     */
    private static boolean isValidLevel(String levelName) {
        // Same test as checkLevel but returns false instead of throwing; a null name is invalid.
        boolean isLevel = true;
        if (!GEZLoggerManagerImpl.LOGLEVEL_NONE.equals(levelName) && !GEZLoggerManagerImpl.LOGLEVEL_DEBUG.equals(levelName) && !GEZLoggerManagerImpl.LOGLEVEL_ERROR.equals(levelName)
                && !GEZLoggerManagerImpl.LOGLEVEL_INFO.equals(levelName) && !GEZLoggerManagerImpl.LOGLEVEL_WARNING.equals(levelName)) {
            isLevel = false;
        }
        return isLevel;
    }

    /**
     * 详细打印进入方法的信息
     */
    public static void logEnterMethodDetail(String module, String message, Object... parameters) {
        // Unlike formatParameters, this expands lists, maps and other objects through formatList,
        // formatMap and formatObject. Every non-null value that is not a List, Map, String or
        // Number is described by reflection.
        String level = GEZLoggerManagerImpl.LOGLEVEL_DEBUG;
        StringBuffer sb = new StringBuffer();
        sb.append(message + "(");
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] == null) {
                sb.append("null,");
            } else if (parameters[i] instanceof List) {
                sb.append(formatList((List) parameters[i]));
            } else if (parameters[i] instanceof Map) {
                sb.append(formatMap((Map) parameters[i]));
            } else if ((parameters[i] instanceof String) || (parameters[i] instanceof Number)) {
                sb.append(parameters[i].toString() + ",");
            } else if (parameters[i] instanceof Object) {
                sb.append(formatObject(parameters[i]));
            } else {
                sb.append(parameters[i].toString() + ",");
            }
        }

        sb.append(")");

        GEZLoggerManagerImpl.log(module, level, sb.toString());

    }

    private static String formatList(List list) {
        StringBuffer logStr = new StringBuffer();
        logStr.append("    [");
        int size = list.size();
        // Lists of five or fewer show every element. For a list of seven, a to g, the result is "
        // [a,b,c,d, .... g].length=7," and an empty list gives "    [].length=0,".
        if (size <= 5) {
            for (int i = 0; i < size; i++) {
                Object obj = list.get(i);
                if (obj != null) {
                    logStr.append(obj.toString());
                } else {
                    logStr.append("null");
                }
                if (i < size - 1) {
                    logStr.append(",");
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                Object obj = list.get(i);
                if (obj != null) {
                    logStr.append(obj.toString());
                } else {
                    logStr.append("null");
                }
                if (i < 4) {
                    logStr.append(",");
                }
            }
            logStr.append(" .... " + String.valueOf(list.get(size - 1)));
        }
        logStr.append("].length=" + size + ",");

        return logStr.toString();
    }

    private static String formatMap(Map map) {
        StringBuffer logStr = new StringBuffer();
        logStr.append("    [");
        Iterator it = map.entrySet().iterator();
        int size = map.size();
        int i = 0;
        // The counter is incremented before the test. Above five entries, the first three (i = 1
        // to 3) are shown, then " ... " and the last entry in iteration order. A null key or value
        // is shown as null.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            i++;
            // With five or fewer entries all of them are shown, separated by commas with none
            // after the last. Entry order is the map's own iteration order.
            if (size <= 5) {
                logStr.append(String.valueOf(entry.getKey()) + "=" + String.valueOf(entry.getValue()));
                if (it.hasNext()) {
                    logStr.append(",");
                }
            } else {
                if (i < 4) {
                    logStr.append(String.valueOf(entry.getKey()) + "=" + String.valueOf(entry.getValue()) + ",");
                }

                if (!it.hasNext()) {
                    logStr.append(" ... " + String.valueOf(entry.getKey()) + "=" + String.valueOf(entry.getValue()));
                }
            }
        }
        logStr.append("].length=" + size + ",");
        return logStr.toString();
    }

    /**
     * Shows the object's toString, then at most ten fields as type:name=value, such as "    [Obj@1
     * String:name=x,int:age=3],".
     */
    private static String formatObject(Object obj) {
        StringBuffer logStr = new StringBuffer();
        logStr.append("    [");
        logStr.append(obj + " ");
        List list = getObjectFields(obj);
        int size = (list.size() > 10) ? 10 : list.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) list.get(i);
            logStr.append(map.get("type") + ":" + map.get("name") + "=" + map.get("value"));
            if (i < size - 1) {
                logStr.append(",");
            }
        }
        logStr.append("],");

        return logStr.toString();
    }

    /**
     * 通过getter获取对象字段值
     */
    private static Object getFieldValue(String fieldName, Object o) {
        // The getter name is get plus the capitalized field name, found among public methods, so a
        // field named count uses getCount. If there is no such getter, it needs arguments or any
        // exception occurs, the value is null; is-style boolean getters are never tried.
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter);
            return method.invoke(o);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 反射获取对象所有字段
     */
    private static List getObjectFields(Object o) {
        // Only fields declared by the runtime class itself are listed, including private and
        // static ones, in the order reflection returns them. Class.toString types such as "class
        // java.lang.String" become "String", other classes lose the "class " prefix, and primitive
        // and interface types are left as they are.
        Field[] fields = o.getClass().getDeclaredFields();
        String[] fieldNames = new String[fields.length];
        List list = new ArrayList();
        Map infoMap = null;
        for (int i = 0; i < fields.length; i++) {
            infoMap = new HashMap();
            String type = fields[i].getType().toString(); // 获取属性的类型

            // 字段
            if (type.equals("class java.lang.String")) {
                type = "String";
            }
            if (type.startsWith("class ")) { // 如果type是类类型，则前面包含"class "，后面跟类名
                type = type.substring(6).trim();
            }
            infoMap.put("type", type);
            infoMap.put("name", fields[i].getName());
            infoMap.put("value", getFieldValue(fields[i].getName(), o));

            list.add(infoMap);
        }
        return list;
    }

    /**
     * Escaping backslashes must come first, or the backslashes added for quotes and newlines would
     * be doubled. Replacing </ keeps a message containing </script> from closing the script
     * element, and a null message becomes the text null inside the quotes.
     */
    public String getShowErrorMsgHtml(String msg) {
        // 转义后放入单引号括起的脚本字符串
        String safeMsg = (msg == null) ? null : msg.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
        StringBuffer msgStr = new StringBuffer();
        msgStr.append("<script type=\"text/javascript\">");
        msgStr.append("window.onload=function(){");
        msgStr.append("showErrorMsg('" + safeMsg + "');");
        msgStr.append("}");
        msgStr.append("</script>");
        return msgStr.toString();
    }

    /**
     * 获得全部的logger,包含是否能输出到控制台信息 返回[{"loggerName":"global","useConsoleAppender":"是","userId":"","moduleName":""},
     * {"loggerName":"qweqw","useConsoleAppender":" 否","userId":"admin","moduleName":"qwertt"}]
     *
     * @return
     */
    public static String getLoggerInfos() {
        // Entries follow the copied HashMap's iteration order. Each entry is loggerName, then the
        // fields from buildLoggerInfo, each with its trailing comma, then an operation field
        // holding HTML links.
        StringBuffer loggerInfos = new StringBuffer();
        loggerInfos.append("[");
        Map loggers;
        synchronized (loggerMap) {
            loggers = new HashMap(loggerMap);
        }
        Set keySet = loggers.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            org.apache.log4j.Logger logger = (org.apache.log4j.Logger) loggers.get(key);
            String loggerInfo = buildLoggerInfo(logger);
            loggerInfos.append("{\"loggerName\":\"").append(key).append("\",");
            loggerInfos.append(loggerInfo);
            if ("global".equals(key)) {
                // The operation string is left open here. Exactly one of the two branches below
                // must close it with a quote before the brace.
                loggerInfos.append("\"operation\":\"全局Logger");
            } else {
                loggerInfos.append("\"operation\":\"<a href='javascript:void(0);' onclick='deleteLogger(\\\"" + key + "\\\")' >删除Logger</a>");
            }
            // This search must match the exact text buildLoggerInfo writes for a logger that has a
            // console appender.
            if (loggerInfo.indexOf("\"useConsoleAppender\":\"是\"") != -1) {
                loggerInfos.append("&nbsp;&nbsp;&nbsp;<a href='javascript:void(0);' onclick='deleteConsoleAppender(\\\"" + key + "\\\")' >删除ConsoleAppender</a>\"");
            } else {
                loggerInfos.append("\"");
            }
            loggerInfos.append("}");
            if (iterator.hasNext()) {
                loggerInfos.append(",");
            }
        }
        loggerInfos.append("]");
        return loggerInfos.toString();
    }

    /**
     * 构造字符串形式的loggerInfo
     *
     * @param logger
     * @return
     */
    private static String buildLoggerInfo(org.apache.log4j.Logger logger) {
        // The user id and module come from a file appender's path, and the last
        // DailyRollingFileAppender found wins. Paths that don't follow the layouts used by
        // addLogOutput give empty strings.
        StringBuffer loggerInfo = new StringBuffer();
        String useConsoleAppender = " 否";
        String userId = "";
        String moduleName = "";
        String loggerLevel = logger.getLevel().toString();
        if (logger != null) {
            Enumeration appenders = logger.getAllAppenders();
            while (appenders.hasMoreElements()) {
                Appender appender = (Appender) appenders.nextElement();
                if (appender instanceof DailyRollingFileAppender) {
                    String fileName = ((DailyRollingFileAppender) appender).getFile();
                    userId = parseUserId(fileName);
                    moduleName = parseModuleName(fileName);
                } else if (appender instanceof ConsoleAppender) {
                    useConsoleAppender = "是";
                }
            }
        }
        loggerInfo.append("\"useConsoleAppender\":\"" + useConsoleAppender + "\",");
        loggerInfo.append("\"userId\":\"" + userId + "\",");
        loggerInfo.append("\"moduleName\":\"" + moduleName + "\",");
        loggerInfo.append("\"loggerLevel\":\"" + loggerLevel + "\",");
        return loggerInfo.toString();

    }

    /**
     * 根据appender.File 的信息获得User的id信息
     *
     * @return
     */
    private static String parseUserId(String logFileName) {
        String userId = "";
        // Double backslashes are turned into slashes before splitting on /. The marker folder must
        // be the third segment from the end.
        String[] fileNames = logFileName.replace("\\\\", "/").split("/");
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            // For .../userAndModule/u1_m1/info_m1_u1_<day>.log, the file name splits into four
            // parts and part 2 is u1. For .../users/u1/info_u1_<day>.log it splits into three
            // parts and part 1 is u1. An id containing an underscore changes the part count and
            // leaves the result empty.
            if ("userAndModule".equals(fileName) && fileNames.length - i == 3 && fileNames[i + 1].split("_").length == 2 && fileNames[i + 2].split("_").length == 4
                    && fileNames[i + 2].endsWith(".log")) {
                userId = fileNames[i + 2].split("_")[2];
                break;
            } else if ("users".equals(fileName) && fileNames.length - i == 3 && fileNames[i + 2].split("_").length == 3 && fileNames[i + 2].endsWith(".log")) {
                userId = fileNames[i + 2].split("_")[1];
                break;
            }
        }
        return userId;
    }

    /**
     * 根据appender.File 的信息获得module信息
     *
     * @return
     */
    private static String parseModuleName(String logFileName) {
        String moduleName = "";
        String[] fileNames = logFileName.replace("\\\\", "/").split("/");
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            // Uses the same layouts: part 1 of info_m1_u1_<day>.log under userAndModule, or of
            // info_m1_<day>.log under modules, is m1.
            if ("userAndModule".equals(fileName) && fileNames.length - i == 3 && fileNames[i + 1].split("_").length == 2 && fileNames[i + 2].split("_").length == 4
                    && fileNames[i + 2].endsWith(".log")) {
                moduleName = fileNames[i + 2].split("_")[1];
                break;
            } else if ("modules".equals(fileName) && fileNames.length - i == 3 && fileNames[i + 2].split("_").length == 3 && fileNames[i + 2].endsWith(".log")) {
                moduleName = fileNames[i + 2].split("_")[1];
                break;
            }
        }
        return moduleName;
    }

    /**
     * Throws a RuntimeException for anything but the five lowercase names, including null and
     * mixed-case names such as INFO.
     */
    private static void checkLevel(String level) {
        if (!GEZLoggerManagerImpl.LOGLEVEL_NONE.equals(level) && !GEZLoggerManagerImpl.LOGLEVEL_DEBUG.equals(level) && !GEZLoggerManagerImpl.LOGLEVEL_ERROR.equals(level)
                && !GEZLoggerManagerImpl.LOGLEVEL_INFO.equals(level) && !GEZLoggerManagerImpl.LOGLEVEL_WARNING.equals(level)) {
            throw new RuntimeException("日志的level设置错误:-->" + level);
        }
    }

    /**
     * Demo entry point: it configures with a fixed folder, logs once, prints rqlibLogger's name,
     * level and the names of its debug, info and error file appenders, then logs again.
     */
    public static void main(String[] args) throws IOException {
        setLoggerFile("D:/aaaccc");
        GEZLoggerManagerImpl.log("aaa", GEZLoggerManagerImpl.LOGLEVEL_DEBUG, "11111111111111");
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("rqlibLogger");
        System.out.println(logger.getName());
        System.out.println(logger.getLevel());
        Enumeration appenders = logger.getAllAppenders();
        while (appenders.hasMoreElements()) {
            Appender appender = (Appender) appenders.nextElement();
            if (appender instanceof DailyRollingFileAppender) {
                String name = appender.getName();
                Priority priority = ((DailyRollingFileAppender) appender).getThreshold();
                if (Priority.DEBUG_INT == priority.toInt()) {
                    System.out.println(appender.getName());
                } else if (Priority.INFO_INT == priority.toInt()) {
                    System.out.println(appender.getName());
                } else if (Priority.ERROR_INT == priority.toInt()) {
                    System.out.println(appender.getName());
                }
            }
        }
        GEZLoggerManagerImpl.log("aaa", GEZLoggerManagerImpl.LOGLEVEL_DEBUG, "aaaaaaaaaaaaaa");

    }

}
