package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.Connection;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keep only (action 112), remove only (113) and data point (144) done on a grid without the
 * server.
 *
 * The grid is read as a spreadsheet: the first data cell (a data cell with member cells above it,
 * to its left and at the start of its row) splits it into the column header rows above, the row
 * header columns to the left and the data block. A blank header cell repeats the member before
 * it (above in a row header column, to the left in a column header row).
 *
 * Keep only keeps the data rows whose row header shows a selected row member and the data
 * columns whose column header shows a selected column member; remove only drops them. Header
 * rows and row header columns always stay; a member whose row or column is dropped is written
 * again where the next kept row or column needs it.
 */
public class EssKROnlyOp
{
    private static final int KEEPONLY = 112;
    private static final int REMOVEONLY = 113;

    private EssGValue[][] m_grid;
    private EssGDataRange[] m_ranges;
    private int m_action;

    private int m_dataRow;
    private int m_dataCol;
    /** Header cell in force at each place of the row header columns (rows from m_dataRow). */
    private EssGValue[][] m_rowHeader;
    /** Header cell in force at each place of the column header rows (columns from m_dataCol). */
    private EssGValue[][] m_colHeader;

    /**
     * @param conn    The grid's connection; the operation needs only the grid.
     * @param grid    The grid, at least one row.
     * @param ranges  Selected cells (keep and remove only) or the one data cell (data point).
     * @param action  112, 113 or 144.
     */
    public EssKROnlyOp(Connection conn, EssGValue[][] grid, EssGDataRange[] ranges, int action)
    {
        this(grid, ranges, action);
    }

    public EssKROnlyOp(EssGConnection conn, EssGValue[][] grid, EssGDataRange[] ranges, int action)
    {
        this(grid, ranges, action);
    }

    private EssKROnlyOp(EssGValue[][] grid, EssGDataRange[] ranges, int action)
    {
        m_grid = grid;
        m_ranges = (ranges == null) ? new EssGDataRange[0] : ranges;
        m_action = action;
    }

    /**
     * @return  For keep and remove only the new grid; for a data point the grid as it is.
     */
    public EssGValue[][] SSExtract()
    {
        findDataBlock();
        if (m_action != KEEPONLY && m_action != REMOVEONLY)
            return m_grid;

        Set<Integer> rows = new LinkedHashSet<Integer>();
        Set<Integer> cols = new LinkedHashSet<Integer>();
        for (EssGDataRange r : m_ranges)
            for (int i = (int) r.getStartRow(); i < r.getStartRow() + r.getNumRows(); i++)
                for (int j = (int) r.getStartColumn(); j < r.getStartColumn() + r.getNumColumns(); j++)
                    select(i, j, rows, cols);

        boolean keep = m_action == KEEPONLY;
        List<Integer> outRows = new ArrayList<Integer>();
        for (int i = m_dataRow; i < m_grid.length; i++)
            if (rows.isEmpty() || rows.contains(i) == keep)
                outRows.add(i);
        List<Integer> outCols = new ArrayList<Integer>();
        for (int j = m_dataCol; j < m_grid[0].length; j++)
            if (cols.isEmpty() || cols.contains(j) == keep)
                outCols.add(j);

        int width = m_dataCol + outCols.size();
        EssGValue[][] out = new EssGValue[m_dataRow + outRows.size()][width];
        for (int i = 0; i < m_dataRow; i++)
        {
            System.arraycopy(m_grid[i], 0, out[i], 0, m_dataCol);
            for (int k = 0; k < outCols.size(); k++)
            {
                int j = outCols.get(k).intValue();
                EssGValue prev = (k == 0) ? null : m_colHeader[i][outCols.get(k - 1).intValue() - m_dataCol];
                out[i][m_dataCol + k] = shown(m_grid[i][j], m_colHeader[i][j - m_dataCol], prev);
            }
        }
        for (int k = 0; k < outRows.size(); k++)
        {
            int i = outRows.get(k).intValue();
            for (int j = 0; j < m_dataCol; j++)
            {
                EssGValue prev = (k == 0) ? null : m_rowHeader[outRows.get(k - 1).intValue() - m_dataRow][j];
                out[m_dataRow + k][j] = shown(m_grid[i][j], m_rowHeader[i - m_dataRow][j], prev);
            }
            for (int c = 0; c < outCols.size(); c++)
                out[m_dataRow + k][m_dataCol + c] = m_grid[i][outCols.get(c).intValue()];
        }
        return out;
    }

    /**
     * @return  The members that make up the data cell of the first range: the members of the
     *          header rows left of the data block, then the column members over the cell, then
     *          the row members beside it; null when the cell is no data cell. SSExtract must run
     *          first.
     */
    public String[] performDataPoint()
    {
        if (m_ranges.length == 0)
            return null;
        int row = (int) m_ranges[0].getStartRow();
        int col = (int) m_ranges[0].getStartColumn();
        if (row < m_dataRow || col < m_dataCol || row >= m_grid.length || col >= m_grid[0].length)
            return null;
        List<String> members = new ArrayList<String>();
        for (int i = 0; i < m_dataRow; i++)
            for (int j = 0; j < m_dataCol; j++)
                addMember(members, m_grid[i][j]);
        for (int i = 0; i < m_dataRow; i++)
            addMember(members, m_colHeader[i][col - m_dataCol]);
        for (int j = 0; j < m_dataCol; j++)
            addMember(members, m_rowHeader[row - m_dataRow][j]);
        return members.toArray(new String[members.size()]);
    }

    private static void addMember(List<String> members, EssGValue cell)
    {
        if (isMember(cell))
            members.add((String) cell.getValue());
    }

    /**
     * Adds the data rows (or columns) showing the member of a selected row (column) header cell.
     */
    private void select(int i, int j, Set<Integer> rows, Set<Integer> cols)
    {
        if (i < 0 || j < 0 || i >= m_grid.length || j >= m_grid[0].length || !isMember(m_grid[i][j]))
            return;
        if (i >= m_dataRow && j < m_dataCol)
        {
            Object name = m_grid[i][j].getValue();
            for (int r = m_dataRow; r < m_grid.length; r++)
                if (m_rowHeader[r - m_dataRow][j] != null && name.equals(m_rowHeader[r - m_dataRow][j].getValue()))
                    rows.add(Integer.valueOf(r));
        }
        else if (i < m_dataRow && j >= m_dataCol)
        {
            Object name = m_grid[i][j].getValue();
            for (int c = m_dataCol; c < m_grid[0].length; c++)
                if (m_colHeader[i][c - m_dataCol] != null && name.equals(m_colHeader[i][c - m_dataCol].getValue()))
                    cols.add(Integer.valueOf(c));
        }
    }

    /**
     * The cell as it appears in the output: a blank header cell shows the member in force when
     * the output row or column before it showed another one.
     */
    private static EssGValue shown(EssGValue cell, EssGValue inForce, EssGValue inForceBefore)
    {
        if (isMember(cell) || inForce == null || inForce == inForceBefore)
            return cell;
        return inForce;
    }

    private static boolean isMember(EssGValue cell)
    {
        if (cell == null || !(cell.getValue() instanceof String))
            return false;
        int type = cell.getCellTypebyValue();
        return type == 1 || type == 10 || type == 18 || type == 19;
    }

    private static boolean isData(EssGValue cell)
    {
        int type = (cell == null) ? 4 : cell.getCellTypebyValue();
        return type == 3 || type == 7 || type == 8 || type == 9;
    }

    /**
     * Finds the first data cell (row 1, column 1 when there is none) and the header members in
     * force over the data block.
     */
    private void findDataBlock()
    {
        m_dataRow = m_dataCol = 1;
        search:
        for (int i = 1; i < m_grid.length; i++)
            for (int j = 1; j < m_grid[i].length; j++)
                if (isData(m_grid[i][j]) && isMember(m_grid[i - 1][j]) && isMember(m_grid[i][j - 1]) && isMember(m_grid[i][0]))
                {
                    m_dataRow = i;
                    m_dataCol = j;
                    break search;
                }
        int rows = Math.max(0, m_grid.length - m_dataRow);
        int cols = Math.max(0, m_grid[0].length - m_dataCol);

        // A blank cell repeats the member before it, unless an outer header (left in a row
        // header, above in a column header) shows a new member at its place.
        m_rowHeader = new EssGValue[rows][m_dataCol];
        for (int r = 0; r < rows; r++)
            for (int j = 0; j < m_dataCol; j++)
            {
                EssGValue cell = m_grid[m_dataRow + r][j];
                boolean outerShown = false;
                for (int k = 0; k < j; k++)
                    outerShown |= isMember(m_grid[m_dataRow + r][k]);
                m_rowHeader[r][j] = isMember(cell) ? cell : (r > 0 && !outerShown) ? m_rowHeader[r - 1][j] : null;
            }
        m_colHeader = new EssGValue[m_dataRow][cols];
        for (int i = 0; i < m_dataRow; i++)
            for (int c = 0; c < cols; c++)
            {
                EssGValue cell = m_grid[i][m_dataCol + c];
                boolean outerShown = false;
                for (int k = 0; k < i; k++)
                    outerShown |= isMember(m_grid[k][m_dataCol + c]);
                m_colHeader[i][c] = isMember(cell) ? cell : (c > 0 && !outerShown) ? m_colHeader[i][c - 1] : null;
            }
    }
}
