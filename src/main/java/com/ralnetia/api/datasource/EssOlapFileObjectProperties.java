package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A file object of an OLAP server (outline, rules, calc script...): type, application, database,
 * size, lock and its user, time stamp and the time it was last modified, split into its parts.
 */
public class EssOlapFileObjectProperties implements Serializable, IEssOlapFileObject
{
    public String name;
    public int type;
    public String appName;
    public String dbName;
    public long fileSize;
    public boolean locked;
    public String user;
    public long timeStamp;
    public int timeValue;
    public short seconds;
    public short minutes;
    public short hours;
    public short day;
    public short month;
    public short year;
    public short weekday;

    public EssOlapFileObjectProperties(String name, int type, String appName, String dbName,
            long fileSize, boolean locked, String user, long timeStamp, int timeValue,
            short seconds, short minutes, short hours, short day, short month, short year,
            short weekday)
    {
        this.name = name;
        this.type = type;
        this.appName = appName;
        this.dbName = dbName;
        this.fileSize = fileSize;
        this.locked = locked;
        this.user = user;
        this.timeStamp = timeStamp;
        this.timeValue = timeValue;
        this.seconds = seconds;
        this.minutes = minutes;
        this.hours = hours;
        this.day = day;
        this.month = month;
        this.year = year;
        this.weekday = weekday;
    }

    public String getName()
    {
        return name;
    }
}
