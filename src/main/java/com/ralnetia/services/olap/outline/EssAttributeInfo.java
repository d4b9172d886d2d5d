/*
 * Mutable holder of one attribute association: each field is set on its own through a setter, with
 * no checks, and reads null until set.
 */
package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * An attribute associated with a member: the attribute member, its attribute dimension and its
 * value.
 */
public class EssAttributeInfo implements Serializable
{
    private String mbrName;
    private String dimName;
    /**
     * Its data type says which EssAttributeValue field holds the value, and getObject returns that
     * value as an object.
     */
    private EssAttributeValue attribute;

    public String getMbrName()
    {
        return mbrName;
    }

    public void setMbrName(String mbrName)
    {
        this.mbrName = mbrName;
    }

    public String getDimName()
    {
        return dimName;
    }

    public void setDimName(String dimName)
    {
        this.dimName = dimName;
    }

    public EssAttributeValue getAttribute()
    {
        return attribute;
    }

    public void setAttribute(EssAttributeValue attribute)
    {
        this.attribute = attribute;
    }
}
