/*
 * A mutable bean describing one column of drill-through output, filled through setters after the
 * no-argument constructor. Until set, the column reads index 0, with null names and filter,
 * datatype 0 and filterOnly false.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A column of a drill-through report as a client sees it: its index and name, data type, display
 * and sort settings and filter.
 */
public class EssDTAPICOLUMN implements Serializable
{
    private int m_columnIndex;
    private String m_columnName;
    private String m_viewName;
    /**
     * datatype is a short code here, while EssDTAPIATTR carries its dataType as a String.
     */
    private short m_datatype;
    private int m_displayOrder;
    private int m_sortOrder;
    private int m_sortSequence;
    /**
     * A boolean here, while EssDTAPIATTR keeps the same setting as an int.
     */
    private boolean m_filterOnly;
    private String m_filter;

    public EssDTAPICOLUMN()
    {
    }

    public int getColumnIndex()
    {
        return m_columnIndex;
    }

    public void setColumnIndex(int columnIndex)
    {
        m_columnIndex = columnIndex;
    }

    public String getColumnName()
    {
        return m_columnName;
    }

    public void setColumnName(String columnName)
    {
        m_columnName = columnName;
    }

    public String getViewName()
    {
        return m_viewName;
    }

    public void setViewName(String viewName)
    {
        m_viewName = viewName;
    }

    public short getDatatype()
    {
        return m_datatype;
    }

    public void setDatatype(short datatype)
    {
        m_datatype = datatype;
    }

    public int getDisplayOrder()
    {
        return m_displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        m_displayOrder = displayOrder;
    }

    public int getSortOrder()
    {
        return m_sortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        m_sortOrder = sortOrder;
    }

    public int getSortSequence()
    {
        return m_sortSequence;
    }

    public void setSortSequence(int sortSequence)
    {
        m_sortSequence = sortSequence;
    }

    public boolean getFilterOnly()
    {
        return m_filterOnly;
    }

    public void setFilterOnly(boolean filterOnly)
    {
        m_filterOnly = filterOnly;
    }

    public String getFilter()
    {
        return m_filter;
    }

    /**
     * Stores the filter text unchanged, null included.
     */
    public void setFilter(String filter)
    {
        m_filter = filter;
    }
}
