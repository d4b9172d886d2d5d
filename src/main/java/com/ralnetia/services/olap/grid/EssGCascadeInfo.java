package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * Settings of a cascade report: for each selected range the level of the members to cascade
 * over, and the client's output options (two flags and five texts), kept as the client sent them.
 */
public class EssGCascadeInfo implements Serializable
{
    private Boolean[] flags;
    private long[] pullLevels;
    private String[] settings;

    public EssGCascadeInfo(Boolean flag1, Boolean flag2, long[] pullLevels, String setting1,
                           String setting2, String setting3, String setting4, String setting5)
    {
        this.flags = new Boolean[] { flag1, flag2 };
        this.pullLevels = pullLevels;
        this.settings = new String[] { setting1, setting2, setting3, setting4, setting5 };
    }

    public long[] getPullLevels()
    {
        return pullLevels;
    }
}
