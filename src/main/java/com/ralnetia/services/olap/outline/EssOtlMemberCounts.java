package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * The window of an outline member query (first member and at most how many) and what it found
 * (how many in total and how many returned).
 */
public class EssOtlMemberCounts implements Serializable
{
    private long start;
    private long maxCount;
    private long totalCount;
    private long returnCount;

    public long getStart()
    {
        return start;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public long getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(long maxCount)
    {
        this.maxCount = maxCount;
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    public long getReturnCount()
    {
        return returnCount;
    }

    public void setReturnCount(long returnCount)
    {
        this.returnCount = returnCount;
    }
}
