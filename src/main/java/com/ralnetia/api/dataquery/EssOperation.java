package com.ralnetia.api.dataquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An operation of a cube view as performCubeViewOperation takes it: the operation code (0 report
 * script, 1 retrieve, 2 keep only, 3 remove only, 4 zoom in, 5 zoom out, 6 lock, 7 unlock, 8
 * pivot, 9 update, 11 report object), the grid ranges it acts on, its data and its options.
 */
public class EssOperation implements IEssOpRetrieve, IEssOpZoomIn, IEssOpZoomOut, IEssOpKeepOnly, IEssOpRemoveOnly,
    IEssOpPivot, IEssOpReport, IEssOpUpdate
{
    private short m_type;
    private final List<EssGridRange> m_ranges = new ArrayList<EssGridRange>();
    private Serializable m_data;
    private int m_options;

    EssOperation(int type)
    {
        m_type = (short) type;
    }

    public void addRange(int row, int column, int countRows, int countColumns)
    {
        m_ranges.add(new EssGridRange(row, column, countRows, countColumns));
    }

    public void setPreference(boolean across, EEssZoomInPreference preference)
    {
        m_options = ((preference == null) ? 0 : preference.getCode()) | (across ? 0x100 : 0x80);
    }

    /**
     * Pivots the dimension of the member cell to the other axis.
     */
    public void set(int row, int column)
    {
        m_ranges.clear();
        addRange(row, column, 1, 1);
        addRange(row, column, 1, 1);
    }

    public void set(String reportName, boolean asText, boolean formFeed)
    {
        m_type = 11;
        m_data = new String[] { reportName, String.valueOf(asText) };
    }

    public void setQuery(String query, IEssCubeView.EEssQueryGrammar grammar)
    {
        m_type = 0;
        m_data = new String[] { query, "false" };
    }

    short getType()
    {
        return m_type;
    }

    EssGridRange[] getRanges()
    {
        return m_ranges.toArray(new EssGridRange[0]);
    }

    Serializable getData()
    {
        return m_data;
    }

    int getOptions()
    {
        return m_options;
    }
}
