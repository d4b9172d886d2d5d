/*
 * Carries an outline's attribute naming settings as a plain mutable bean. Each field is set on its
 * own through a setter with no checking, so numeric codes start at 0 and names at null until set.
 * The delimiter is kept as a raw byte, and getDelimiterChar reads it back as a char.
 */
package com.ralnetia.services.olap.outline;

import java.io.Serializable;

/**
 * How an outline names and reads its attribute members: the prefix or suffix order of generated
 * names (gen name by), which ancestors they use (use name of), the delimiter, the date format
 * (0 month first, 1 day first), the bucketing type of numeric ranges, the names of true and false,
 * and the names of the attribute calculation dimension and its members.
 */
public class EssAttributeSpecs implements Serializable
{
    /**
     * Codes are stored exactly as given, and the class holds no table of what they mean.
     */
    private short genNameBy;
    private short useNameOf;
    /**
     * Stored as one signed byte, so only a single-byte delimiter fits; getDelimiterChar turns it
     * into a char.
     */
    private byte delimiter;
    /**
     * An instance that was never set reads 0 here, which the class comment gives as month first.
     */
    private short dateFormat;
    private short bucketingType;
    /**
     * This name and the names below are null until set; nothing here supplies a default, despite
     * the field names.
     */
    private String defaultTrueString;
    private String defaultFalseString;
    private String defaultAttrCalcDimName;
    private String defaultSumMbrName;
    private String defaultCountMbrName;
    private String defaultAverageMbrName;
    private String defaultMinMbrName;
    private String defaultMaxMbrName;


    public short getGenNameBy()
    {
        return genNameBy;
    }

    public void setGenNameBy(short genNameBy)
    {
        this.genNameBy = genNameBy;
    }

    public short getUseNameOf()
    {
        return useNameOf;
    }

    public void setUseNameOf(short useNameOf)
    {
        this.useNameOf = useNameOf;
    }

    public byte getDelimiter()
    {
        return delimiter;
    }

    /**
     * Any byte value is accepted, including 0 and negative values.
     */
    public void setDelimiter(byte delimiter)
    {
        this.delimiter = delimiter;
    }

    public short getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(short dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    public short getBucketingType()
    {
        return bucketingType;
    }

    public void setBucketingType(short bucketingType)
    {
        this.bucketingType = bucketingType;
    }

    public String getDefaultTrueString()
    {
        return defaultTrueString;
    }

    public void setDefaultTrueString(String defaultTrueString)
    {
        this.defaultTrueString = defaultTrueString;
    }

    public String getDefaultFalseString()
    {
        return defaultFalseString;
    }

    public void setDefaultFalseString(String defaultFalseString)
    {
        this.defaultFalseString = defaultFalseString;
    }

    public String getDefaultAttrCalcDimName()
    {
        return defaultAttrCalcDimName;
    }

    public void setDefaultAttrCalcDimName(String defaultAttrCalcDimName)
    {
        this.defaultAttrCalcDimName = defaultAttrCalcDimName;
    }

    public String getDefaultSumMbrName()
    {
        return defaultSumMbrName;
    }

    public void setDefaultSumMbrName(String defaultSumMbrName)
    {
        this.defaultSumMbrName = defaultSumMbrName;
    }

    public String getDefaultCountMbrName()
    {
        return defaultCountMbrName;
    }

    public void setDefaultCountMbrName(String defaultCountMbrName)
    {
        this.defaultCountMbrName = defaultCountMbrName;
    }

    public String getDefaultAverageMbrName()
    {
        return defaultAverageMbrName;
    }

    public void setDefaultAverageMbrName(String defaultAverageMbrName)
    {
        this.defaultAverageMbrName = defaultAverageMbrName;
    }

    public String getDefaultMinMbrName()
    {
        return defaultMinMbrName;
    }

    public void setDefaultMinMbrName(String defaultMinMbrName)
    {
        this.defaultMinMbrName = defaultMinMbrName;
    }

    public String getDefaultMaxMbrName()
    {
        return defaultMaxMbrName;
    }

    public void setDefaultMaxMbrName(String defaultMaxMbrName)
    {
        this.defaultMaxMbrName = defaultMaxMbrName;
    }

    public char getDelimiterChar()
    {
        return (char) delimiter;
    }

}
