/*
 * Holds an application's settings as a plain value object that can be serialized whole. It is
 * filled either at once by the public constructor, or field by field through the private
 * constructor, which gives every field its default (null, false or 0) until then. Apart from
 * security, the settings can only be read once built.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Settings of an application: whether it loads on start, who may connect and run commands or
 * updates, its lock timeout and the largest linked file it takes (in kilobytes).
 */
public class EssAPPState implements Serializable
{
    private String m_description;
    private boolean m_loadable;
    private boolean m_autoload;
    /**
     * Kept as the caller gives it; no range of values is checked here.
     */
    private int m_access;
    private boolean m_connects;
    private boolean m_commands;
    private boolean m_updates;
    private boolean m_security;
    private long m_lockTimeout;
    private long m_lroSizeLimit;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssAPPState()
    {
    }

    /**
     * Stores each argument as given, with no validation, so null descriptions or negative limits
     * pass through unchanged.
     */
    public EssAPPState(String description, boolean loadable, boolean autoload, int access,
                       boolean connects, boolean commands, boolean updates, boolean security,
                       long lockTimeout, long lroSizeLimit)
    {
        m_description = description;
        m_loadable = loadable;
        m_autoload = autoload;
        m_access = access;
        m_connects = connects;
        m_commands = commands;
        m_updates = updates;
        m_security = security;
        m_lockTimeout = lockTimeout;
        m_lroSizeLimit = lroSizeLimit;
    }

    public String getDescription()
    {
        return m_description;
    }

    public boolean getLoadable()
    {
        return m_loadable;
    }

    public boolean getAutoload()
    {
        return m_autoload;
    }

    public int getAccess()
    {
        return m_access;
    }

    public boolean getConnects()
    {
        return m_connects;
    }

    public boolean getCommands()
    {
        return m_commands;
    }

    public boolean getUpdates()
    {
        return m_updates;
    }

    public boolean getSecurity()
    {
        return m_security;
    }

    /**
     * The only setter, so security is the one setting that can change after construction.
     */
    public void setSecurity(boolean security)
    {
        m_security = security;
    }

    public long getLockTimeout()
    {
        return m_lockTimeout;
    }

    public long getLroSizeLimit()
    {
        return m_lroSizeLimit;
    }
}
