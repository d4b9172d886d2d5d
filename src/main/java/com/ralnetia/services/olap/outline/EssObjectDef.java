package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * An object of an OLAP server (outline, rules file, data file...): the context handle it is
 * reached by, its object type (1 = outline), application, database and file name.
 */
public class EssObjectDef implements Serializable
{
    private long hCtx;
    private long objType;
    private String appName;
    private String dbName;
    private String fileName;

    public EssObjectDef(long hCtx, String appName, String dbName, String fileName, long objType)
    {
        this.hCtx = hCtx;
        this.objType = objType;
        this.appName = appName;
        this.dbName = dbName;
        this.fileName = fileName;
    }

    /**
     * The same object, its type given before the names.
     */
    public EssObjectDef(long hCtx, long objType, String appName, String dbName, String fileName)
    {
        this(hCtx, appName, dbName, fileName, objType);
    }

    public long gethCtx()
    {
        return hCtx;
    }

    public long getObjType()
    {
        return objType;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getDbName()
    {
        return dbName;
    }

    public String getFileName()
    {
        return fileName;
    }
}
