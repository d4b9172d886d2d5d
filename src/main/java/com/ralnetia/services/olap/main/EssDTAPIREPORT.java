/*
 * A mutable bean for one drill-through report, filled through setters after the no-argument
 * constructor. Fields read 0 or null until set. It carries the same five fields as EssDTAPIHEADER,
 * and any code that copies between the two must keep them in step itself.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A drill-through report: its id and name, whether it may be changed, and its row and time
 * limits.
 */
public class EssDTAPIREPORT implements Serializable
{
    private int m_reportId;
    private String m_name;
    /**
     * Stored as given. No particular values are required for customize or the two governer fields.
     */
    private int m_customize;
    private int m_rowGoverner;
    private int m_timeGoverner;

    public EssDTAPIREPORT()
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
