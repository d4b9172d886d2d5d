/*
 * Immutable pair of outline counts whose values come only from the two-argument constructor; the
 * no-argument constructor leaves both at 0, and there are no setters.
 */
package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * Counts of an outline: its dimensions and its members.
 */
public class EssOtlCounts implements Serializable
{
    private long dimensions;
    private long members;

    public EssOtlCounts()
    {
    }

    public EssOtlCounts(long dimensions, long members)
    {
        this.dimensions = dimensions;
        this.members = members;
    }

    public long getDimensions()
    {
        return dimensions;
    }

    public long getMembers()
    {
        return members;
    }
}
