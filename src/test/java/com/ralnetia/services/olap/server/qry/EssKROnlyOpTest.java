package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Keep only, remove only and data point on a grid without the server (Operation.keepOnlyLocal,
 * removeOnlyLocal, EssGAPI.performLocalDataPoint).
 */
public class EssKROnlyOpTest
{
    private static EssGValue m(String name)
    {
        return new EssGValue(name, EssDatatype.MEMBER);
    }

    private static EssGValue d(double v)
    {
        return new EssGValue(Double.valueOf(v), EssDatatype.DOUBLE);
    }

    private static final EssGValue B = EssGValue.BLANK;

    private static EssGValue[][] grid()
    {
        return new EssGValue[][] {
            { B, B, m("Jan"), m("Feb") },
            { m("East"), m("Cola"), d(10), d(20) },
            { B, m("Root"), d(30), d(40) },
            { m("West"), m("Cola"), d(50), d(60) } };
    }

    private static EssGDataRange[] cell(int row, int col)
    {
        return new EssGDataRange[] { new EssGDataRange(row, col, 1, 1) };
    }

    @Test
    public void keepRemoveAndDataPointReadTheHeadersOfTheGrid()
    {
        EssGConnection conn = null;

        // Keeping Root keeps its row; East, shown blank there, is written again.
        EssGValue[][] kept = new EssKROnlyOp(conn, grid(), cell(2, 1), 112).SSExtract();
        assertEquals(2, kept.length);
        assertEquals("East", kept[1][0].getValue());
        assertEquals("Root", kept[1][1].getValue());
        assertEquals(30.0, kept[1][2].getValue());

        // Removing Cola drops both its rows; removing Jan drops its column.
        EssGValue[][] removed = new EssKROnlyOp(conn, grid(), cell(1, 1), 113).SSExtract();
        assertEquals(2, removed.length);
        assertEquals("Root", removed[1][1].getValue());
        removed = new EssKROnlyOp(conn, grid(), cell(0, 2), 113).SSExtract();
        assertEquals(3, removed[0].length);
        assertEquals("Feb", removed[0][2].getValue());
        assertEquals(60.0, removed[3][2].getValue());

        // A data point: the column member over the cell, then the row members beside it.
        EssKROnlyOp point = new EssKROnlyOp(conn, grid(), cell(2, 3), 144);
        point.SSExtract();
        assertArrayEquals(new String[] { "Feb", "East", "Root" }, point.performDataPoint());
        point = new EssKROnlyOp(conn, grid(), cell(0, 3), 144);
        point.SSExtract();
        assertNull(point.performDataPoint());
    }
}
