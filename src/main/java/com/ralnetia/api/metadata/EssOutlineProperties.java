/*
 * Carries an outline's settings in two steps. The constructor stores the general settings and the
 * alias table names, and setAttributeSpecs adds the attribute specifications afterwards. Until
 * that call, the attribute fields keep Java defaults: 0 for the numbers and the delimiter, null
 * for the names. Neither step checks or copies what it is given.
 */
package com.ralnetia.api.metadata;

import java.io.Serializable;

/**
 * Settings of an outline as clients see them: case sensitivity, outline type, automatic dense and
 * sparse configuration, non unique names, varying attributes, alias tables, and the attribute
 * specifications (generated names, delimiter, date format, bucketing, true and false names and the
 * attribute calculation dimension and members).
 */
public class EssOutlineProperties implements Serializable
{
    public boolean caseSensitive;
    public short outlineType;
    public boolean autoConfigure;
    public boolean nonUniqueName;
    public boolean varyingAttrs;
    /**
     * Stored as given, not derived from aliasTables, so the count and aliasTables.length can
     * differ if the caller passes them that way.
     */
    public short numAliasTables;
    /**
     * The array is kept by reference, so later changes by the caller to its elements show through
     * this object.
     */
    public String[] aliasTables;
    public short usGenNameBy;
    public short usUseNameOf;
    /**
     * A single byte, so only a delimiter character that fits in one byte can be held here.
     */
    public byte cDelimiter;
    public short usDateFormat;
    public short usBucketingType;
    public String pszDefaultTrueString;
    public String pszDefaultFalseString;
    public String pszDefaultAttrCalcDimName;
    public String pszDefaultSumMbrName;
    public String pszDefaultCountMbrName;
    public String pszDefaultAverageMbrName;
    public String pszDefaultMinMbrName;
    public String pszDefaultMaxMbrName;

    public EssOutlineProperties(boolean caseSensitive, short outlineType, boolean autoConfigure,
            boolean nonUniqueName, boolean varyingAttrs, short numAliasTables, String[] aliasTables)
    {
        this.caseSensitive = caseSensitive;
        this.outlineType = outlineType;
        this.autoConfigure = autoConfigure;
        this.nonUniqueName = nonUniqueName;
        this.varyingAttrs = varyingAttrs;
        this.numAliasTables = numAliasTables;
        this.aliasTables = aliasTables;
    }

    /**
     * Each call overwrites all thirteen attribute fields together, so passing null for a name
     * clears any value set before.
     */
    public void setAttributeSpecs(short usGenNameBy, short usUseNameOf, byte cDelimiter,
            short usDateFormat, short usBucketingType, String pszDefaultTrueString,
            String pszDefaultFalseString, String pszDefaultAttrCalcDimName,
            String pszDefaultSumMbrName, String pszDefaultCountMbrName,
            String pszDefaultAverageMbrName, String pszDefaultMinMbrName, String pszDefaultMaxMbrName)
    {
        this.usGenNameBy = usGenNameBy;
        this.usUseNameOf = usUseNameOf;
        this.cDelimiter = cDelimiter;
        this.usDateFormat = usDateFormat;
        this.usBucketingType = usBucketingType;
        this.pszDefaultTrueString = pszDefaultTrueString;
        this.pszDefaultFalseString = pszDefaultFalseString;
        this.pszDefaultAttrCalcDimName = pszDefaultAttrCalcDimName;
        this.pszDefaultSumMbrName = pszDefaultSumMbrName;
        this.pszDefaultCountMbrName = pszDefaultCountMbrName;
        this.pszDefaultAverageMbrName = pszDefaultAverageMbrName;
        this.pszDefaultMinMbrName = pszDefaultMinMbrName;
        this.pszDefaultMaxMbrName = pszDefaultMaxMbrName;
    }
}
