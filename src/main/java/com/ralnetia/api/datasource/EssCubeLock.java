package com.ralnetia.api.datasource;

import java.io.Serializable;

/**
 * Locks a user holds on a cube: how many, since when and under which login.
 */
public class EssCubeLock implements Serializable
{
    public String userName;
    public int nLocks;
    public int time;
    public int loginId;

    public EssCubeLock(String userName, int nLocks, int time, int loginId)
    {
        this.userName = userName;
        this.nLocks = nLocks;
        this.time = time;
        this.loginId = loginId;
    }
}
