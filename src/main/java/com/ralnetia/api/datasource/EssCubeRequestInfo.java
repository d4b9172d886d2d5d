package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * A request that ran on a cube: its type, user, start and end (milliseconds since 1970) and flags.
 */
public class EssCubeRequestInfo implements Serializable
{
    public short dbReqType;
    public String user;
    public long startTime;
    public long endTime;
    public long dbReqFlags;

    public EssCubeRequestInfo(short dbReqType, String user, long startTime, long endTime,
            long dbReqFlags)
    {
        this.dbReqType = dbReqType;
        this.user = user;
        this.startTime = startTime;
        this.endTime = endTime;
        this.dbReqFlags = dbReqFlags;
    }
}
