/*
 * Mutable bean of outline settings, each field set on its own through a setter with no checking.
 * Flags start false, the type and alias count start at 0, and the alias table names start at null.
 */
package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * Settings of an outline: its type, whether member names are case sensitive, may repeat (non
 * unique names) and attributes may vary, whether it configures its dense and sparse dimensions
 * itself, and its alias tables.
 */
public class EssOtlOutlineInfo implements Serializable
{
    private short outlineType;
    private boolean ifCaseSensitive;
    private boolean ifNonUniqueName;
    private boolean ifEnableVaryingAttrs;
    private boolean ifAutoConfigure;
    /**
     * Kept separately from pAliasTables, and setting one never changes the other, so the count and
     * the array length can differ and readers cannot assume they match.
     */
    private short numAliasTables;
    private String[] pAliasTables;

    public short getOutlineType()
    {
        return outlineType;
    }

    public void setOutlineType(short outlineType)
    {
        this.outlineType = outlineType;
    }

    public boolean getIfCaseSensitive()
    {
        return ifCaseSensitive;
    }

    public void setIfCaseSensitive(boolean ifCaseSensitive)
    {
        this.ifCaseSensitive = ifCaseSensitive;
    }

    public boolean getIfNonUniqueName()
    {
        return ifNonUniqueName;
    }

    public void setIfNonUniqueName(boolean ifNonUniqueName)
    {
        this.ifNonUniqueName = ifNonUniqueName;
    }

    public boolean getIfEnableVaryingAttrs()
    {
        return ifEnableVaryingAttrs;
    }

    public void setIfEnableVaryingAttrs(boolean ifEnableVaryingAttrs)
    {
        this.ifEnableVaryingAttrs = ifEnableVaryingAttrs;
    }

    public boolean getIfAutoConfigure()
    {
        return ifAutoConfigure;
    }

    public void setIfAutoConfigure(boolean ifAutoConfigure)
    {
        this.ifAutoConfigure = ifAutoConfigure;
    }

    public short getNumAliasTables()
    {
        return numAliasTables;
    }

    public void setNumAliasTables(short numAliasTables)
    {
        this.numAliasTables = numAliasTables;
    }

    public String[] getPAliasTables()
    {
        return pAliasTables;
    }

    /**
     * Stores the caller's array itself, and getPAliasTables returns that same array, so element
     * changes made through either reference show in this object.
     */
    public void setPAliasTables(String[] pAliasTables)
    {
        this.pAliasTables = pAliasTables;
    }
}
