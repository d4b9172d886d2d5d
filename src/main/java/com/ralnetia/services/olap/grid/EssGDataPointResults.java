package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * Result of a data point operation: the members that locate the cell, one per dimension, and the
 * result type the operation gave.
 */
public class EssGDataPointResults implements Serializable
{
    private String[] members;
    private short type;

    public EssGDataPointResults(String[] members, short type)
    {
        this.members = members;
        this.type = type;
    }

    public String[] getMembers()
    {
        return members;
    }
}
