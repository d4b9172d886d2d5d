/*
 * Shortcut logger that writes debug or error messages under GEZLoggerManagerImpl's common module,
 * using the same log method as the manager facade.
 */
package com.ixrotor.common.log;

/**
 * 通用模块的简便日志输出
 */
public class Logger {

    public static void debug(String message) {
        GEZLoggerManagerImpl.log(GEZLoggerManagerImpl.MODULE_COMMON, GEZLoggerManagerImpl.LOGLEVEL_DEBUG, message);
    }

    public static void error(String message) {
        GEZLoggerManagerImpl.log(GEZLoggerManagerImpl.MODULE_COMMON, GEZLoggerManagerImpl.LOGLEVEL_ERROR, message);
    }
}
