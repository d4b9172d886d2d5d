/*
 * Holds one drill-through column header as a plain bean. Each field starts at 0 or null and keeps
 * whatever its setter is given, without any check.
 */
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * One column of a drill-through report: its index, data type, view (dimension) name and heading.
 */
public class EssGDTHeader implements Serializable
{
    private long colIndex;
    /**
     * A numeric type code kept as given; nothing here maps it to EssDatatype.
     */
    private int dataType;
    private String viewName;
    private String data;

    public void setColIndex(long colIndex)
    {
        this.colIndex = colIndex;
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void setViewName(String viewName)
    {
        this.viewName = viewName;
    }

    public String getViewName()
    {
        return viewName;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
