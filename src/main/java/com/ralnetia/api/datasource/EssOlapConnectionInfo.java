package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A connection to an OLAP server: user, application and database, login and connect time
 * (milliseconds since 1970) and login id.
 */
public class EssOlapConnectionInfo implements Serializable
{
    public String userName;
    public String appName;
    public String dbName;
    public long lastLogin;
    public long dbConnectTime;
    public long loginId;

    public EssOlapConnectionInfo(String userName, String appName, String dbName, long lastLogin,
            long dbConnectTime, long loginId)
    {
        this.userName = userName;
        this.appName = appName;
        this.dbName = dbName;
        this.lastLogin = lastLogin;
        this.dbConnectTime = dbConnectTime;
        this.loginId = loginId;
    }
}
