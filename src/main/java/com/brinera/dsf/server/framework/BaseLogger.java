package com.brinera.dsf.server.framework;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the log lines of the DSF logging service to the console and, when enabled, to a log file.
 * It keeps the logging settings; DsfLoggingService sets them and decides what is logged.
 *
 * @see DsfLoggingService
 */
public class BaseLogger
{
    /* Levels, lowest first. A line is written when its level is at least the set level. */
    static final int DEBUG = 0;
    static final int INFO = 1;
    static final int WARN = 2;
    static final int ERROR = 3;
    private static final String[] LEVEL_NAMES = {"DEBUG", "INFO", "WARN", "ERROR"};

    /* Settings; until they are set, warnings and errors go to the console. */
    private static int s_level = WARN;
    private static boolean s_trace = false;
    private static boolean s_consoleEnable = true;
    private static String s_logFileName = null;
    private static PrintWriter s_fileWriter = null;

    /**
     * Sets the logging settings. An open log file is closed first.
     *
     * @param   i_level         Level name: DEBUG, INFO, WARN (or WARNING) or ERROR; any other value means WARN.
     * @param   i_trace         Whether requests are logged.
     * @param   i_fileEnable    Whether lines are also written to the log file.
     * @param   i_fileName      Name of the log file; lines are appended to it.
     * @param   i_consoleEnable Whether lines are written to the console.
     */
    static synchronized void initialize(String i_level, boolean i_trace, boolean i_fileEnable,
                                        String i_fileName, boolean i_consoleEnable)
    {
        s_level = WARN;
        String level = i_level == null ? "" : i_level.trim().toUpperCase();
        for (int i = 0; i < LEVEL_NAMES.length; ++i)
        {
            if (level.startsWith(LEVEL_NAMES[i]))
                s_level = i;
        }
        s_trace = i_trace;
        s_consoleEnable = i_consoleEnable;

        if (s_fileWriter != null)
            s_fileWriter.close();
        s_fileWriter = null;
        s_logFileName = null;
        if (i_fileEnable && i_fileName != null)
        {
            try
            {
                s_fileWriter = new PrintWriter(new FileWriter(i_fileName, true), true);
                s_logFileName = i_fileName;
            }
            catch (Exception e)
            {
                System.out.println("Cannot open log file " + i_fileName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Tells whether a line of the given level is written.
     */
    static boolean isLogged(int i_level)
    {
        return i_level >= s_level;
    }

    /**
     * Writes a line of the given level, whatever the set level.
     *
     * @param   i_level         Level of the line.
     * @param   i_message       Text of the line.
     * @param   i_toConsole     Whether the line goes to the console even if the console log is off.
     */
    static synchronized void write(int i_level, String i_message, boolean i_toConsole)
    {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                      + " " + LEVEL_NAMES[i_level] + " " + i_message;
        if (s_consoleEnable || i_toConsole)
            System.out.println(line);
        if (s_fileWriter != null)
            s_fileWriter.println(line);
    }

    /**
     * @return  Whether lines are written to a log file.
     */
    public static boolean isFileLogEnable()
    {
        return s_fileWriter != null;
    }

    /**
     * @return  Name of the log file, or null when no file is written.
     */
    public static String getLogFileName()
    {
        return s_logFileName;
    }

    /**
     * @return  Name of the set level.
     */
    public static String getLogLevel()
    {
        return LEVEL_NAMES[s_level];
    }

    /**
     * @return  Whether lines are written to the console.
     */
    public static boolean isConsoleLogEnable()
    {
        return s_consoleEnable;
    }

    /**
     * @return  Whether requests are logged.
     */
    public static boolean isTrace()
    {
        return s_trace;
    }
}
