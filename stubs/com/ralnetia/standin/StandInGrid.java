package com.ralnetia.standin;

import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.grid.grid_direct.EssGSSTable;
import com.ralnetia.services.olap.main.main_direct.EssDataInputStream;
import com.ralnetia.standin.StandInCube.Member;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the grid service of the outside OLAP database server (request 10105, the grid
 * table of EssGSSTable): reads the grid of a request, reshapes it as the action asks and fills
 * its data cells from the cube.
 *
 * <p>The grid is read as a sheet: a member or text cell that names a member of the cube is that
 * member; a data cell is a cell that is no member and no text, with a member to its left in its
 * row and a member above it in its column. Its members are those to
 * its left in its row, above it in its column and in the corner above and left of the first data
 * cell (the page). Rows of members at the left are row headings, members above the first data
 * row are column headings.
 * <pre>
 *   16 17 18  retrieve (17, 18 also lock)     64  zoom out: the heading becomes its parent
 *   48 49 50  zoom in: children, all           112 keep only the selected headings
 *   51 52 53 54  descendants, bottom level      113 remove only the selected headings
 *   32        update: the data cells are stored in the cube
 *   80        pivot: the dimension of the first selected heading moves to the other axis
 * </pre>
 * A pivot takes the heading's dimension out of its axis and makes it the innermost of the other
 * (each heading there repeated for each of its members); when it is the only dimension of its
 * axis the sheet is turned over instead, so that both axes keep a heading.
 * Format bit 1 leaves out rows whose data are all missing, bit 2 those all zero or missing.
 */
final class StandInGrid
{
    private final StandInCube m_cube;
    private List<List<EssGValue>> m_rows = new ArrayList<List<EssGValue>>();
    private int m_dataRow;
    private int m_dataCol;

    StandInGrid(StandInCube cube)
    {
        m_cube = cube;
    }

    /**
     * @param request  The grid table of the request.
     * @return  The grid table of the reply.
     * @exception IllegalArgumentException  the action is not served
     */
    byte[] perform(byte[] request) throws IOException
    {
        EssDataInputStream in = StandInWire.stream(request);
        EssGDataRange range = EssGSSTable.readCDTRange(in);
        int action = in.readShort();
        int n = in.readShort();
        int options = (n >= 2) ? in.readShort() : 0;
        in.skipBytes(Math.max(0, n - 2));
        List<EssGDataRange> selection = new ArrayList<EssGDataRange>();
        for (int i = in.readInt(); i > 0; i--)
            selection.add(EssGSSTable.readCDTRange(in));
        int format = in.readInt();
        for (int i = 0; i < 2; i++)
        {
            short len = in.readShort();
            if (len > 0)
                in.skipBytes(len);
        }
        for (EssGValue[] row : EssGSSTable.readGridData(0, range, in, null))
        {
            List<EssGValue> r = new ArrayList<EssGValue>();
            for (EssGValue v : row)
                r.add(v);
            m_rows.add(r);
        }
        if (!hasMembers())
            defaultGrid();
        layout();
        if (action == 32)
            update();
        else if (action >= 48 && action <= 54)
            zoomIn(selection, action, (options & 4096) != 0);
        else if (action == 64)
            zoomOut(selection);
        else if (action == 112 || action == 113)
            keep(selection, action == 112);
        else if (action == 80)
            pivot(selection);
        else if (action < 16 || action > 18)
            throw new IllegalArgumentException("grid action " + action);
        layout();
        fill((format & 3) != 0, (format & 2) != 0);
        int rows = m_rows.size();
        int cols = (rows == 0) ? 0 : m_rows.get(0).size();
        EssGValue[][] grid = new EssGValue[rows][];
        for (int r = 0; r < rows; r++)
            grid[r] = m_rows.get(r).toArray(new EssGValue[0]);
        EssGSSTable reply = new EssGSSTable(new EssGDataRange(0, 0, rows, cols), new EssGConnection(0L, 0L, 0L, 0L));
        reply.writeTableHeader();
        reply.writeAction((short) 17, (short) 0);
        if ((options & 0x2000) != 0)
        {
            reply.writeAction((short) 17, (short) 0);
            reply.writeLRONumObjs(0);
        }
        reply.setGridData(grid);
        reply.writeGridData();
        return reply.getAsByteArray2();
    }

    private static boolean isMember(EssGValue v)
    {
        int t = (v == null) ? 0 : v.getCellTypebyValue();
        return t == 10 || t == 19 || t == 22 || t == 23;
    }

    private static boolean isText(EssGValue v)
    {
        int t = (v == null) ? 0 : v.getCellTypebyValue();
        return t == 1 || t == 15 || t == 18 || t == 20;
    }

    /** The member a member or text cell names (a report's grid comes as text). */
    private Member member(EssGValue v)
    {
        return (isMember(v) || isText(v)) && v.getValue() != null ? m_cube.find(v.getValue().toString()) : null;
    }

    private EssGValue cell(int r, int c)
    {
        List<EssGValue> row = m_rows.get(r);
        return (c < row.size()) ? row.get(c) : null;
    }

    private boolean hasMembers()
    {
        for (List<EssGValue> row : m_rows)
            for (EssGValue v : row)
                if (member(v) != null)
                    return true;
        return false;
    }

    /** An empty sheet: the first dimension across, the second down, the others in the page. */
    private void defaultGrid()
    {
        m_rows.clear();
        List<EssGValue> head = new ArrayList<EssGValue>();
        List<EssGValue> row = new ArrayList<EssGValue>();
        head.add(EssGValue.BLANK);
        row.add(heading(m_cube.dims.get(Math.min(1, m_cube.dims.size() - 1))));
        head.add(heading(m_cube.dims.get(0)));
        row.add(EssGValue.MISSING);
        m_rows.add(head);
        m_rows.add(row);
    }

    private static EssGValue heading(Member m)
    {
        return new EssGValue(m.name, EssDatatype.MEMBER);
    }

    private boolean isDataCell(int r, int c)
    {
        EssGValue v = cell(r, c);
        if (isMember(v) || isText(v))
            return false;
        boolean left = false, above = false;
        for (int i = 0; i < c && !left; i++)
            left = member(cell(r, i)) != null;
        for (int i = 0; i < r && !above; i++)
            above = member(cell(i, c)) != null;
        return left && above;
    }

    /** Finds the first data row and column (the size of the sheet when there is none). */
    private void layout()
    {
        int width = 0;
        for (List<EssGValue> row : m_rows)
            width = Math.max(width, row.size());
        for (List<EssGValue> row : m_rows)
            while (row.size() < width)
                row.add(EssGValue.BLANK);
        m_dataRow = m_rows.size();
        m_dataCol = width;
        for (int r = 0; r < m_rows.size(); r++)
            for (int c = 0; c < width; c++)
                if (isDataCell(r, c))
                {
                    m_dataRow = Math.min(m_dataRow, r);
                    m_dataCol = Math.min(m_dataCol, c);
                }
    }

    /** The members of a data cell, one of each dimension (null: the dimension's top). */
    private Member[] members(int r, int c)
    {
        Member[] at = new Member[m_cube.dims.size()];
        List<Member> found = new ArrayList<Member>();
        for (int i = c - 1; i >= 0; i--)
            found.add(member(cell(r, i)));
        for (int i = r - 1; i >= 0; i--)
            found.add(member(cell(i, c)));
        for (int i = 0; i < m_dataRow; i++)
            for (int j = 0; j < m_dataCol; j++)
                found.add(member(cell(i, j)));
        for (Member m : found)
            if (m != null && at[m.dim] == null)
                at[m.dim] = m;
        return at;
    }

    private void fill(boolean suppressMissing, boolean suppressZero)
    {
        for (int r = m_rows.size() - 1; r >= m_dataRow; r--)
        {
            boolean empty = true, any = false;
            for (int c = m_dataCol; c < m_rows.get(r).size(); c++)
            {
                if (!isDataCell(r, c))
                    continue;
                any = true;
                Double v = m_cube.value(members(r, c));
                m_rows.get(r).set(c, (v == null) ? EssGValue.MISSING : new EssGValue(v, EssDatatype.DOUBLE));
                empty &= (v == null) || (suppressZero && v.doubleValue() == 0);
            }
            if (any && empty && suppressMissing && r > m_dataRow)
                m_rows.remove(r);
        }
    }

    private void update()
    {
        for (int r = m_dataRow; r < m_rows.size(); r++)
            for (int c = m_dataCol; c < m_rows.get(r).size(); c++)
            {
                EssGValue v = cell(r, c);
                if (!isDataCell(r, c) || !(v.getValue() instanceof Number) && v.getCellTypebyValue() != 7)
                    continue;
                List<String> names = new ArrayList<String>();
                for (Member m : members(r, c))
                    if (m != null)
                        names.add(m.name);
                m_cube.store(names.toArray(new String[0]),
                             (v.getCellTypebyValue() == 7) ? null : Double.valueOf(((Number) v.getValue()).doubleValue()));
            }
    }

    /** The selected member cells; each as {row, column}. */
    private List<int[]> selected(List<EssGDataRange> selection)
    {
        List<int[]> cells = new ArrayList<int[]>();
        for (EssGDataRange s : selection)
            for (int r = (int) s.getStartRow(); r < s.getStartRow() + s.getNumRows() && r < m_rows.size(); r++)
                for (int c = (int) s.getStartColumn(); c < s.getStartColumn() + s.getNumColumns(); c++)
                    if (member(cell(r, c)) != null)
                        cells.add(new int[] { r, c });
        return cells;
    }

    private void zoomIn(List<EssGDataRange> selection, int action, boolean keepSelf)
    {
        List<int[]> cells = selected(selection);
        for (int i = cells.size() - 1; i >= 0; i--)
        {
            int r = cells.get(i)[0], c = cells.get(i)[1];
            Member m = member(cell(r, c));
            List<Member> add = new ArrayList<Member>();
            if (action == 48)
                add.addAll(m.children);
            else
                m.descendants(add, action == 50);
            if (add.isEmpty())
                continue;
            if (c < m_dataCol && r >= m_dataRow)
            {
                for (int k = add.size() - 1; k >= 0; k--)
                {
                    List<EssGValue> row = new ArrayList<EssGValue>(m_rows.get(r));
                    row.set(c, heading(add.get(k)));
                    m_rows.add(r + 1, row);
                }
                if (!keepSelf)
                    m_rows.remove(r);
            }
            else if (r < m_dataRow && c >= m_dataCol)
            {
                for (List<EssGValue> row : m_rows)
                {
                    EssGValue at = row.get(c);
                    for (int k = add.size() - 1; k >= 0; k--)
                        row.add(c + 1, (row == m_rows.get(r)) ? heading(add.get(k)) : at);
                    if (!keepSelf)
                        row.remove(c);
                }
            }
        }
    }

    private void zoomOut(List<EssGDataRange> selection)
    {
        List<int[]> cells = selected(selection);
        for (int i = cells.size() - 1; i >= 0; i--)
        {
            int r = cells.get(i)[0], c = cells.get(i)[1];
            Member m = member(cell(r, c));
            if (m == null || m.parent == null)
                continue;
            boolean down = c < m_dataCol && r >= m_dataRow;
            boolean across = r < m_dataRow && c >= m_dataCol;
            if (!down && !across)
                continue;
            // the run of headings beside it with the same parent becomes the parent
            int first = down ? r : c, last = first;
            while (first - 1 >= (down ? m_dataRow : m_dataCol) && sameParent(down ? cell(first - 1, c) : cell(r, first - 1), m))
                first--;
            while (last + 1 < (down ? m_rows.size() : m_rows.get(r).size()) && sameParent(down ? cell(last + 1, c) : cell(r, last + 1), m))
                last++;
            for (int k = last; k > first; k--)
            {
                if (down)
                    m_rows.remove(k);
                else
                    for (List<EssGValue> row : m_rows)
                        row.remove(k);
            }
            if (down)
                m_rows.get(first).set(c, heading(m.parent));
            else
                m_rows.get(r).set(first, heading(m.parent));
        }
    }

    private boolean sameParent(EssGValue v, Member m)
    {
        Member o = member(v);
        return o != null && o.parent == m.parent;
    }

    private void keep(List<EssGDataRange> selection, boolean keep)
    {
        List<Integer> rows = new ArrayList<Integer>();
        List<Integer> cols = new ArrayList<Integer>();
        for (int[] rc : selected(selection))
        {
            if (rc[1] < m_dataCol && rc[0] >= m_dataRow)
                rows.add(rc[0]);
            else if (rc[0] < m_dataRow && rc[1] >= m_dataCol)
                cols.add(rc[1]);
        }
        for (int r = m_rows.size() - 1; r >= m_dataRow; r--)
            if (!rows.isEmpty() && rows.contains(r) != keep)
                m_rows.remove(r);
        for (int c = m_rows.get(0).size() - 1; c >= m_dataCol; c--)
            if (!cols.isEmpty() && cols.contains(c) != keep)
                for (List<EssGValue> row : m_rows)
                    row.remove(c);
    }

    private void pivot(List<EssGDataRange> selection)
    {
        List<int[]> cells = selected(selection);
        if (cells.isEmpty())
            throw new IllegalArgumentException("pivot without a heading");
        int r = cells.get(0)[0], c = cells.get(0)[1];
        if (c < m_dataCol && r >= m_dataRow)
            rowToColumns(c);
        else if (r < m_dataRow && c >= m_dataCol)
        {
            transpose();
            rowToColumns(r);
            transpose();
        }
        else
            throw new IllegalArgumentException("pivot of a page member");
    }

    /** Turns the sheet over: rows become columns. */
    private void transpose()
    {
        List<List<EssGValue>> cols = new ArrayList<List<EssGValue>>();
        for (int c = 0; c < m_rows.get(0).size(); c++)
        {
            List<EssGValue> col = new ArrayList<EssGValue>();
            for (List<EssGValue> row : m_rows)
                col.add(row.get(c));
            cols.add(col);
        }
        m_rows = cols;
        layout();
    }

    /** Moves the row heading dimension in column k across, below the column headings. */
    private void rowToColumns(int k)
    {
        int dims = 0;
        for (int c = 0; c < m_dataCol; c++)
            if (member(cell(m_dataRow, c)) != null)
                dims++;
        if (dims < 2)
        {
            transpose();
            return;
        }
        List<EssGValue> moved = new ArrayList<EssGValue>();
        List<List<EssGValue>> rows = new ArrayList<List<EssGValue>>();
        List<String> seen = new ArrayList<String>(), keys = new ArrayList<String>();
        for (int r = m_dataRow; r < m_rows.size(); r++)
        {
            List<EssGValue> row = new ArrayList<EssGValue>(m_rows.get(r).subList(0, m_dataCol));
            EssGValue m = row.remove(k);
            if (member(m) != null && !seen.contains(m.getValue().toString()))
            {
                seen.add(m.getValue().toString());
                moved.add(m);
            }
            StringBuilder key = new StringBuilder();
            for (EssGValue v : row)
                key.append(v.getValue()).append('\t');
            if (!keys.contains(key.toString()))
            {
                keys.add(key.toString());
                rows.add(row);
            }
        }
        List<EssGValue> page = new ArrayList<EssGValue>();
        for (int r = 0; r < m_dataRow; r++)
            for (int c = 0; c < m_dataCol; c++)
                if (member(cell(r, c)) != null || isText(cell(r, c)))
                    page.add(cell(r, c));
        int high = m_dataRow + 1;
        int wide = Math.max(m_dataCol - 1, (page.size() + high - 1) / high);
        List<List<EssGValue>> sheet = new ArrayList<List<EssGValue>>();
        for (int r = 0; r < high; r++)
        {
            List<EssGValue> row = new ArrayList<EssGValue>();
            for (int c = 0; c < wide; c++)
                row.add((r * wide + c < page.size()) ? page.get(r * wide + c) : EssGValue.BLANK);
            for (int c = m_dataCol; c < m_rows.get(0).size(); c++)
                for (EssGValue m : moved)
                    row.add((r < m_dataRow) ? cell(r, c) : m);
            sheet.add(row);
        }
        for (List<EssGValue> heads : rows)
        {
            List<EssGValue> row = new ArrayList<EssGValue>();
            while (row.size() + heads.size() < wide)
                row.add(EssGValue.BLANK);
            row.addAll(heads);
            while (row.size() < sheet.get(0).size())
                row.add(EssGValue.MISSING);
            sheet.add(row);
        }
        m_rows = sheet;
        layout();
    }
}
