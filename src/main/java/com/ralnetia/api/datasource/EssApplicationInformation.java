package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * Run-time information of an OLAP application: server, status, connections, running time, number of
 * databases, type ("native" or "utf8"), locale and storage type.
 */
public class EssApplicationInformation implements Serializable
{
    public String name;
    public String server;
    public short status;
    public short nConnects;
    public int elapsedAppTime;
    public short nDbs;
    public String type;
    public String locale;
    public short storageType;
}
