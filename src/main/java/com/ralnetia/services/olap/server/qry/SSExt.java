package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.Connection;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.util.Vector;

/**
 * Grid work of a split query done on the client: keep only (1007), remove only (1008) and data
 * point (1015) over the collated grid, and the split of a grid into row slices for the grid
 * actions that may be split (retrieve 1, zoom 3, 5, 7, 8, 9). The query that produced the grid
 * (language and text) stays with the caller, which sends it again for each slice.
 */
public class SSExt
{
    private Connection m_conn;
    private EssGValue[][] m_grid;
    private EssGDataRange[] m_ranges;
    private int m_action;

    private String[] m_dataPointResults;
    private EssGValue[][][] m_splitGrids;

    public SSExt(Connection conn, long queryLanguage, String query, EssGValue[][] grid, EssGDataRange[] ranges,
                 int action, long options)
    {
        m_conn = conn;
        m_grid = grid;
        m_ranges = ranges;
        m_action = action;
    }

    /**
     * @param levels  For a split, the number of times each slice is halved: 2^levels slices.
     * @return  The new grid of keep and remove only; the grid as it is for a data point or a
     *          split.
     */
    public EssGValue[][] SSExtract(int levels) throws EssMAPIException
    {
        switch (m_action)
        {
        case 1007:
            return new EssKROnlyOp(m_conn, m_grid, m_ranges, 112).SSExtract();
        case 1008:
            return new EssKROnlyOp(m_conn, m_grid, m_ranges, 113).SSExtract();
        case 1015:
            EssKROnlyOp op = new EssKROnlyOp(m_conn, m_grid, m_ranges, 144);
            op.SSExtract();
            m_dataPointResults = op.performDataPoint();
            return m_grid;
        default:
            Vector slices = new EssSplitQuery2(m_conn, m_grid, m_ranges, m_action).splitGrid(1 << levels);
            m_splitGrids = new EssGValue[slices.size()][][];
            slices.copyInto(m_splitGrids);
            return m_grid;
        }
    }

    /**
     * @return  The members of the data point, after SSExtract of action 1015.
     */
    public String[] getLocalDataPointResults()
    {
        return m_dataPointResults;
    }

    /**
     * @return  The slices, each the header rows and its rows, after SSExtract of a split action.
     */
    public EssGValue[][][] getSplitGrids()
    {
        return m_splitGrids;
    }
}
