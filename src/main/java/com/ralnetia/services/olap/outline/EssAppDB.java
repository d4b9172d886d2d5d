package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * An application and one of its databases, as the server lists them.
 */
public class EssAppDB implements Serializable
{
    private String appName;
    private String dbName;

    public EssAppDB(String appName, String dbName)
    {
        this.appName = appName;
        this.dbName = dbName;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getDbName()
    {
        return dbName;
    }
}
