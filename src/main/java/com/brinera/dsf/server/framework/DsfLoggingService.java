package com.brinera.dsf.server.framework;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging service of the DSF and of the services built on it.
 * Lines below the set level are dropped; requests are logged only when tracing is on.
 * The lines are written by BaseLogger.
 *
 * @see BaseLogger
 */
public class DsfLoggingService
{
    /**
     * Sets up logging.
     *
     * @param   i_level         Level name (DEBUG, INFO, WARN, ERROR).
     * @param   i_trace         Whether requests are logged.
     * @param   i_fileEnable    Whether lines are also written to a log file.
     * @param   i_fileName      Name of the log file.
     * @param   i_consoleEnable Whether lines are written to the console.
     */
    public static void sm_initialize(String i_level, boolean i_trace, boolean i_fileEnable,
                                     String i_fileName, boolean i_consoleEnable)
    {
        BaseLogger.initialize(i_level, i_trace, i_fileEnable, i_fileName, i_consoleEnable);
    }

    /**
     * Logs a debug message.
     */
    public static void sm_logDebug(String i_message)
    {
        log(BaseLogger.DEBUG, i_message, false);
    }

    /**
     * Logs a debug message taken from the DSF resource bundle and filled with the given arguments.
     *
     * @param   i_key   Key of the message in the bundle.
     * @param   i_args  Arguments of the message.
     */
    public static void sm_logDebug(String i_key, Object[] i_args)
    {
        if (!BaseLogger.isLogged(BaseLogger.DEBUG))
            return;
        try
        {
            BaseLogger.write(BaseLogger.DEBUG, DsfResourceBundle.sm_getString(i_key, i_args), false);
        }
        catch (Exception e)
        {
            BaseLogger.write(BaseLogger.DEBUG, i_key + ": " + e.getMessage(), false);
        }
    }

    /**
     * Logs an information message.
     */
    public static void sm_logInfo(String i_message)
    {
        log(BaseLogger.INFO, i_message, false);
    }

    /**
     * Logs a warning.
     */
    public static void sm_logWarning(String i_message)
    {
        log(BaseLogger.WARN, i_message, false);
    }

    /**
     * Logs a warning.
     *
     * @param   i_message   The warning.
     * @param   i_toConsole Whether the warning is shown on the console even when the console log is off.
     */
    public static void sm_logWarning(String i_message, boolean i_toConsole)
    {
        log(BaseLogger.WARN, i_message, i_toConsole);
    }

    /**
     * Logs an error message.
     */
    public static void sm_logError(String i_message)
    {
        log(BaseLogger.ERROR, i_message, false);
    }

    /**
     * Logs an error with its stack trace.
     */
    public static void sm_logError(Throwable i_error)
    {
        if (!BaseLogger.isLogged(BaseLogger.ERROR))
            return;
        StringWriter trace = new StringWriter();
        i_error.printStackTrace(new PrintWriter(trace));
        BaseLogger.write(BaseLogger.ERROR, trace.toString(), false);
    }

    /**
     * @return  Whether requests are logged (tracing is on).
     */
    public static boolean sm_isLogRequest()
    {
        return BaseLogger.isTrace();
    }

    /**
     * Logs a request when tracing is on, whatever the level.
     *
     * @param   i_request   The request line.
     */
    public static void sm_logRequest(Object i_request)
    {
        if (BaseLogger.isTrace())
            BaseLogger.write(BaseLogger.INFO, String.valueOf(i_request), false);
    }

    private static void log(int i_level, String i_message, boolean i_toConsole)
    {
        if (BaseLogger.isLogged(i_level))
            BaseLogger.write(i_level, i_message, i_toConsole);
        else if (i_toConsole)
            System.out.println(i_message);
    }
}
