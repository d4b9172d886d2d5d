package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * Settings of an OLAP application: description, whether it loads and starts with the server, the
 * minimum access, whether connections, commands and updates are allowed, security, lock timeout and
 * the largest linked object file.
 */
public class EssApplicationState implements Serializable
{
    public String desc;
    public boolean loadable;
    public boolean autoLoad;
    public short access;
    public boolean connects;
    public boolean commands;
    public boolean updates;
    public boolean security;
    public int lockTimeOut;
    public int lroFileSizeLimit;
}
