/*
 * A mutable bean for one drill-through report attribute. It has a public no-argument constructor
 * plus a getter and setter for each field, so a caller fills it one field at a time. Setters store
 * values as given, with no checks on order numbers or filter text.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A column (attribute) of a drill-through report: its view and name, data type, display and sort
 * settings and filter.
 */
public class EssDTAPIATTR implements Serializable
{
    private int m_attrId;
    private String m_attrName;
    /**
     * viewId and viewName are set separately, and nothing keeps the two in agreement.
     */
    private int m_viewId;
    private String m_viewName;
    private int m_reportId;
    /**
     * dataType is a String here, while EssDTAPICOLUMN keeps its datatype as a short.
     */
    private String m_dataType;
    private int m_dispOrder;
    private int m_sortOrder;
    private int m_sortSequence;
    /**
     * filterOnly is an int here, while EssDTAPICOLUMN keeps it as a boolean. Java will not assign
     * one type to the other, so copying between the classes needs an explicit mapping.
     */
    private int m_filterOnly;
    private String m_filter;

    public EssDTAPIATTR()
    {
    }

    public int getAttrId()
    {
        return m_attrId;
    }

    public void setAttrId(int attrId)
    {
        m_attrId = attrId;
    }

    public String getAttrName()
    {
        return m_attrName;
    }

    public void setAttrName(String attrName)
    {
        m_attrName = attrName;
    }

    public int getViewId()
    {
        return m_viewId;
    }

    public void setViewId(int viewId)
    {
        m_viewId = viewId;
    }

    public String getViewName()
    {
        return m_viewName;
    }

    public void setViewName(String viewName)
    {
        m_viewName = viewName;
    }

    public int getReportId()
    {
        return m_reportId;
    }

    public void setReportId(int reportId)
    {
        m_reportId = reportId;
    }

    public String getDataType()
    {
        return m_dataType;
    }

    public void setDataType(String dataType)
    {
        m_dataType = dataType;
    }

    public int getDispOrder()
    {
        return m_dispOrder;
    }

    public void setDispOrder(int dispOrder)
    {
        m_dispOrder = dispOrder;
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

    public int getFilterOnly()
    {
        return m_filterOnly;
    }

    public void setFilterOnly(int filterOnly)
    {
        m_filterOnly = filterOnly;
    }

    public String getFilter()
    {
        return m_filter;
    }

    /**
     * Stores the filter text as given. Null is accepted and is then returned by getFilter.
     */
    public void setFilter(String filter)
    {
        m_filter = filter;
    }
}
