/*
 * Static facade for runtime logging: each call passes its module, level and message unchanged to
 * GEZLoggerManagerImpl.log, and the level constants hold the same values as the implementation's.
 */
package com.ixrotor.common.log;

/**
 * 运行日志入口，由GEZLoggerManagerImpl完成输出
 */
public class GEZLoggerManager {
    public static final String LOGLEVEL_DEBUG   = GEZLoggerManagerImpl.LOGLEVEL_DEBUG;
    public static final String LOGLEVEL_WARNING = GEZLoggerManagerImpl.LOGLEVEL_WARNING;
    public static final String LOGLEVEL_ERROR   = GEZLoggerManagerImpl.LOGLEVEL_ERROR;

    /**
     * 输出运行日志
     *
     * @param module 模块名
     * @param level 日志级别
     * @param message 日志内容
     */
    public static void log(String module, String level, String message) {
        GEZLoggerManagerImpl.log(module, level, message);
    }
}
