package com.fendavik.exception;

import com.ixrotor.common.log.GEZLoggerManager;

/**
 * 业务异常：创建时按模块和级别记录日志，并带有返回给前台的错误JSON
 */
public class FendavikException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorMessageJson;

    /**
     * @param module 模块名
     * @param level 日志级别，取GEZLoggerManager.LOGLEVEL_*
     * @param message 错误信息
     * @param cause 原始异常
     * @param errorMessageJson 返回给前台的错误JSON，如 {"id":"3"}
     */
    public FendavikException(String module, String level, String message, Throwable cause, String errorMessageJson) {
        super(message, cause);
        this.errorMessageJson = errorMessageJson;
        GEZLoggerManager.log(module, level, cause == null ? message : message + ": " + cause);
    }

    public String getErrorMessageJson() {
        return errorMessageJson;
    }
}
