package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * An application and one of its databases, as the server lists them.
 */
public class EssAppDB implements Serializable
{
    private String appName;
    private String dbName;

    /**
     * For the struct reader, which fills the fields.
     */
    private EssAppDB()
    {
    }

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
