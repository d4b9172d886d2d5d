package com.ralnetia.services.olap.outline;

import java.io.Serializable;
import java.util.Date;

/**
 * Value of an attribute member. The data type tells which field holds the value: 8 double,
 * 9 boolean, 10 string, 11 date (seconds since 1970); 0 is no attribute, 255 automatic.
 */
public class EssAttributeValue implements Serializable
{
    /**
     * The value of a member without attribute (data type 0).
     */
    public static final EssAttributeValue NULLATTRIBUTEVALUE = new EssAttributeValue();

    private short dataType;
    private boolean boolData;
    private String strData;
    private double dblData;
    private long dtData;

    public EssAttributeValue()
    {
    }

    public EssAttributeValue(short dataType, boolean boolData, String strData, double dblData, long dtData)
    {
        this.dataType = dataType;
        this.boolData = boolData;
        this.strData = strData;
        this.dblData = dblData;
        this.dtData = dtData;
    }

    public EssAttributeValue copy()
    {
        return new EssAttributeValue(dataType, boolData, strData, dblData, dtData);
    }

    /**
     * The value of the data type as an object: Double (8), Boolean (9), String (10) or Date (11);
     * null for any other type.
     */
    public Object getObject()
    {
        switch (dataType)
        {
        case 8:  return new Double(dblData);
        case 9:  return Boolean.valueOf(boolData);
        case 10: return strData;
        case 11: return new Date(dtData * 1000L);
        default: return null;
        }
    }

    public short getDataType()
    {
        return dataType;
    }

    public void setDataType(short dataType)
    {
        this.dataType = dataType;
    }

    public boolean getBoolData()
    {
        return boolData;
    }

    public void setBoolData(boolean boolData)
    {
        this.boolData = boolData;
    }

    public String getStrData()
    {
        return strData;
    }

    public void setStrData(String strData)
    {
        this.strData = strData;
    }

    public double getDblData()
    {
        return dblData;
    }

    public void setDblData(double dblData)
    {
        this.dblData = dblData;
    }

    public long getDtData()
    {
        return dtData;
    }

    public void setDtData(long dtData)
    {
        this.dtData = dtData;
    }
}
