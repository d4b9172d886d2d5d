/*
 * Holds the description of one drill-through report as a mutable bean whose setters store values
 * without any check. The numeric fields start at 0 and the name at null until they are set.
 */
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * A drill-through report that a cell offers: its id, name, customize flag and its row and time
 * limits.
 */
public class EssGDTReport implements Serializable
{
    private long reportId;
    private String name;
    /**
     * Customize and the two governor values are kept as raw long numbers; this class gives them no
     * meaning or range.
     */
    private long customize;
    private long rowGoverner;
    private long timeGoverner;

    public long getReportId()
    {
        return reportId;
    }

    public void setReportId(long reportId)
    {
        this.reportId = reportId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getCustomize()
    {
        return customize;
    }

    public void setCustomize(long customize)
    {
        this.customize = customize;
    }

    public long getRowGoverner()
    {
        return rowGoverner;
    }

    public void setRowGoverner(long rowGoverner)
    {
        this.rowGoverner = rowGoverner;
    }

    public long getTimeGoverner()
    {
        return timeGoverner;
    }

    public void setTimeGoverner(long timeGoverner)
    {
        this.timeGoverner = timeGoverner;
    }
}
