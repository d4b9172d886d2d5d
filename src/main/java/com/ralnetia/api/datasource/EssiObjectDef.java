package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * An object of an OLAP server as clients name it: context handle, object type, application,
 * database and file name.
 */
public class EssiObjectDef implements Serializable
{
    public int hCtx;
    public int ObjType;
    public String AppName;
    public String DbName;
    public String FileName;

    public EssiObjectDef(int hCtx, int ObjType, String AppName, String DbName, String FileName)
    {
        this.hCtx = hCtx;
        this.ObjType = ObjType;
        this.AppName = AppName;
        this.DbName = DbName;
        this.FileName = FileName;
    }
}
