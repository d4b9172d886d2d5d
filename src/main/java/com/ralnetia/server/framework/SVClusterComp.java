package com.ralnetia.server.framework;

/**
 * One component of a service cluster: a cube (server, application, cube) that can serve the
 * cluster's sessions, and whether it does now.
 */
public class SVClusterComp {

    /** Failed: the sessions moved on; SVClusterMonitor brings it back once its server answers. */
    public static final int FAILED = 0;
    /** Serving. */
    public static final int ENABLED = 1;
    /** Taken out by the administrator (disableComponent) until enabled again. */
    public static final int DISABLED = 2;

    private final String[] m_component;
    private int m_state = ENABLED;

    /**
     * @param component  server, application and cube
     */
    SVClusterComp(String[] component) {
        m_component = component;
    }

    /**
     * @return  server, application and cube (the same array every time)
     */
    public String[] getComponent() {
        return m_component;
    }

    public String getApp() {
        return m_component[1];
    }

    public String getCube() {
        return m_component[2];
    }

    public synchronized int getState() {
        return m_state;
    }

    public synchronized void setState(int state) {
        m_state = state;
    }

    /**
     * @param name  a full name split at "/": server, server and application, or all three
     * @return  whether every part given names this component (case ignored)
     */
    public boolean isSameAs(String[] name) {
        if (name == null || name.length == 0 || name.length > m_component.length)
            return false;
        for (int i = 0; i < name.length; i++)
            if (!m_component[i].equalsIgnoreCase(name[i]))
                return false;
        return true;
    }
}
