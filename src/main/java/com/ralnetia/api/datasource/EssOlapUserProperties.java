package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A user or group of an OLAP server: application and database, login state, type, access, expiry,
 * last login and connect time, failed logins, login id, description, e-mail, lock-out and the
 * external sign-on (protocol and connection parameters). Lists carry no password.
 */
public class EssOlapUserProperties implements Serializable
{
    public String name;
    public String password;
    public String appName;
    public String dbName;
    public boolean loggedIn;
    public short type;
    public int access;
    public int maxAccess;
    public int expiration;
    public long lastLogin;
    public long dbConnectTime;
    public int failCount;
    public long loginId;
    public String description;
    public String emailId;
    public boolean lockedOut;
    public boolean pwdChgNow;
    public String protocol;
    public String connParam;

    public EssOlapUserProperties(String name, String password, String appName, String dbName,
            boolean loggedIn, short type, int access, int maxAccess, int expiration,
            long lastLogin, long dbConnectTime, int failCount, long loginId, String description,
            String emailId, boolean lockedOut, boolean pwdChgNow, String protocol, String connParam)
    {
        this.name = name;
        this.password = password;
        this.appName = appName;
        this.dbName = dbName;
        this.loggedIn = loggedIn;
        this.type = type;
        this.access = access;
        this.maxAccess = maxAccess;
        this.expiration = expiration;
        this.lastLogin = lastLogin;
        this.dbConnectTime = dbConnectTime;
        this.failCount = failCount;
        this.loginId = loginId;
        this.description = description;
        this.emailId = emailId;
        this.lockedOut = lockedOut;
        this.pwdChgNow = pwdChgNow;
        this.protocol = protocol;
        this.connParam = connParam;
    }
}
