/*
 * A mutable bean for a report header from the drill-through server, set one field at a time after
 * the no-argument constructor. Its five fields match EssDTAPIREPORT by name and type. Still, the
 * two are unrelated types, so moving a value from one to the other means copying it field by
 * field.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Header of a drill-through report as the drill-through server lists it.
 */
public class EssDTAPIHEADER implements Serializable
{
    private int m_reportId;
    private String m_name;
    /**
     * customize and the two governer values are plain ints, stored without range checks.
     */
    private int m_customize;
    private int m_rowGoverner;
    private int m_timeGoverner;

    public EssDTAPIHEADER()
    {
    }

    public int getReportId()
    {
        return m_reportId;
    }

    public void setReportId(int reportId)
    {
        m_reportId = reportId;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public int getCustomize()
    {
        return m_customize;
    }

    public void setCustomize(int customize)
    {
        m_customize = customize;
    }

    public int getRowGoverner()
    {
        return m_rowGoverner;
    }

    public void setRowGoverner(int rowGoverner)
    {
        m_rowGoverner = rowGoverner;
    }

    public int getTimeGoverner()
    {
        return m_timeGoverner;
    }

    public void setTimeGoverner(int timeGoverner)
    {
        m_timeGoverner = timeGoverner;
    }
}
