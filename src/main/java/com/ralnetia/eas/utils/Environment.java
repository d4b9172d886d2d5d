package com.ralnetia.eas.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The environment of the server process. A Java process cannot change its own environment, so
 * the values set here are kept beside it: getenv sees them first, then the environment the
 * process was started with.
 */
public class Environment
{
    private static final Map<String, String> s_values = new HashMap<String, String>();

    /**
     * @param assignment  "NAME=value"; an empty value takes the name out of the environment.
     * @return  0 when set, -1 when the assignment has no name.
     */
    public static synchronized int putenv(String assignment)
    {
        int eq = (assignment == null) ? -1 : assignment.indexOf('=');
        if (eq <= 0)
            return -1;
        s_values.put(assignment.substring(0, eq), assignment.substring(eq + 1));
        return 0;
    }

    /**
     * @return  The value of the name, null when it is not set (or set empty).
     */
    public static synchronized String getenv(String name)
    {
        String value = s_values.containsKey(name) ? s_values.get(name) : System.getenv(name);
        return (value == null || value.length() == 0) ? null : value;
    }
}
