package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * The name of a generation or a level of a dimension, its number, and whether the members in it
 * must have unique names.
 */
public class EssOtlGenLevelName implements Serializable
{
    private short number;
    private String name;
    private boolean uniqueness;

    public EssOtlGenLevelName()
    {
    }

    public EssOtlGenLevelName(short number, String name, boolean uniqueness)
    {
        this.number = number;
        this.name = name;
        this.uniqueness = uniqueness;
    }

    public short getNumber()
    {
        return number;
    }

    public void setNumber(short number)
    {
        this.number = number;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getUniqueness()
    {
        return uniqueness;
    }

    public void setUniqueness(boolean uniqueness)
    {
        this.uniqueness = uniqueness;
    }
}
