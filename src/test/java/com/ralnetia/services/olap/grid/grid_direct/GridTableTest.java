/*
 * Exercises EssGSSTable's static readers and writers directly on byte arrays, with no socket. A
 * grid is written and then read back under two return types. A formula-info block is decoded
 * against a larger grid. A hand-built link reply is decoded section by section into linked
 * objects, which EssGAPIDir then queries through a connection. Last, the format option's flags are
 * combined.
 */
package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGLROAISDT;
import com.ralnetia.services.olap.grid.EssGLROWinApp;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.EssGValueWithFields;
import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayInputStream;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataInputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssNetToken;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The grid table's rules that the grid operations rely on: how reply cells come back, where a
 * kept formula is anchored, and how the linked objects of a link reply are made.
 */
public class GridTableTest
{
    /**
     * Used to build the table and to hold the linked objects that the EssGAPIDir lookups read.
     */
    private final EssGConnection conn = new EssGConnection(0L, 0L, 0L, 0L);

    /**
     * Wraps bytes with the same flags the writers use, so the same array can be read once per
     * return type.
     */
    private static EssDataInputStream in(byte[] b)
    {
        return new EssDataInputStream(new EssByteArrayInputStream(b), false, null);
    }

    @Test
    public void replyCellsComeTypedOrAsTextAndFormulasAreAnchoredInTheGrid() throws Exception
    {
        EssGDataRange range = new EssGDataRange(0, 0, 2, 2);
        EssGSSTable table = new EssGSSTable(range, conn);
        // A 2 by 2 range whose second row has one cell; it reads back with an UNUSED cell at
        // [1][1], so the reader fills the whole range.
        table.setGridData(new EssGValue[][] {
            { new EssGValueWithFields(0, "East", (short) 22, 5, (short) 2), new EssGValue(Double.valueOf(12.5), EssDatatype.DOUBLE) },
            { new EssGValue(Long.valueOf(7), EssDatatype.LONG) } });   // the second cell is missing
        table.writeGridData();
        byte[] cells = table.getAsByteArray2();

        // Return type 0 keeps each cell's own type, including the member info of the code-22 cell.
        EssGValue[][] typed = EssGSSTable.readGridData(0, range, in(cells), null);
        assertEquals(5, ((EssGValueWithFields) typed[0][0]).getMbrInfo());
        assertEquals(Double.valueOf(12.5), typed[0][1].getValue());
        assertEquals(Long.valueOf(7), typed[1][0].getValue());
        assertSame(EssDatatype.UNUSED, typed[1][1].getCellType());

        // return type 1 (data point, member info): every value as text
        EssGValue[][] text = EssGSSTable.readGridData(1, range, in(cells), null);
        // Under type 1 even the member-with-info cell loses its fields, and the double 12.5 comes
        // back as the string "12.5".
        assertFalse(text[0][0] instanceof EssGValueWithFields);
        assertEquals("East", text[0][0].getValue());
        assertEquals("12.5", text[0][1].getValue());

        EssByteArrayOutputStream bos = new EssByteArrayOutputStream();
        EssDataOutputStream out = new EssDataOutputStream(bos, false, null);
        for (int v : new int[] { 1, 0, 1, 3, 1, 2, 4 })   // source range, anchor row 1 column 2, 4 operations
            out.writeInt(v);
        out.writeShort(1);
        // Against a grid of 5 columns, anchor row 1, column 2 gives 1*5+2 = 7, and the source
        // range (row 1, column 0, 1 row, 3 columns) reports 3 columns.
        EssGFormulaInfo[] dips = EssGSSTable.getDIPInfo(1, in(bos.toByteArray()), new EssGDataRange(0, 0, 3, 5));
        assertEquals(7, dips[0].getUlAnchor());
        assertEquals(3, dips[0].getSourceRange().getNumColumns());
    }

    /**
     * A string as a short length followed by its bytes, the layout the link and region readers
     * take.
     */
    private static void string(EssDataOutputStream out, String s) throws IOException
    {
        out.writeShort(s.length());
        out.writeBytes(s);
    }

    /**
     * One link entry: a short type, the handle packed as struct 89, a user name, then a long.
     */
    private static void link(EssDataOutputStream out, int type, long handle) throws IOException
    {
        out.writeShort(type);
        out.write(EssNetToken.writeStruct(89, new EssLROHANDLE(new EssCELLADDR(), handle), false, null));
        string(out, "admin");
        out.writeLong(1700000000L);
    }

    @Test
    public void linkReplyBecomesLinkedObjectsOfTheirKind() throws Exception
    {
        // the link part of a drill or link reply, read in Operation.readDrillOrLink's order
        EssByteArrayOutputStream bos = new EssByteArrayOutputStream();
        EssDataOutputStream out = new EssDataOutputStream(bos, false, null);
        out.writeInt(0);                                        // response
        out.writeInt(4);                                        // links
        link(out, 2, 41);
        link(out, 3, 42);
        link(out, 5, 43);
        link(out, 1, 44);
        // Each later section holds data only for the links of its kind, in section order rather
        // than link order: the partition strings of link 44 (type 1) come first, though it is
        // listed last.
        string(out, "olap2");
        string(out, "Sample");
        string(out, "Interntl");
        string(out, "Check the East figures");                  // note of 41
        string(out, "budget.xls");                              // file of 42
        string(out, "Budget");
        out.writeInt(1);                                        // drill-through report of 43
        string(out, "Sales Detail");
        string(out, "DSN=detail");
        out.writeInt(2);                                        // members per combination
        // Two members for each of the four links, in link order, so link 42 gets Qtr1 and West.
        for (String m : new String[] { "Qtr1", "East", "Qtr1", "West", "Qtr2", "East", "Year", "East" })
            string(out, m);
        for (int i = 0; i < 4; i++)
            out.writeShort(i);                                  // access

        EssDataInputStream in = in(bos.toByteArray());
        // Filled by the readers in link order: index 1 is link 42 and index 2 is link 43.
        ArrayList features = new ArrayList();
        assertEquals(0, EssGSSTable.readCDTResponse(in));
        int numLinks = EssGSSTable.readCDTNumLinkedObj(in);
        EssGSSTable.readLRORegions(in, features, numLinks);
        EssGSSTable.readLROCellNotes(in, features, numLinks);
        EssGSSTable.readLROAppObjs(in, features, numLinks);
        EssGSSTable.readLROURLs(in, features, numLinks);
        EssGSSTable.readAISDrillThrough(in, features, numLinks);
        // The combination count is read as an argument, after the drill-through section and just
        // before the combinations it sizes.
        EssGSSTable.readLROMbrCombos(in, features, numLinks, EssGSSTable.readCDTNumMbrCombos(in));
        EssGSSTable.readLROAccessRights(in, features, numLinks);
        // Nothing is left over, so each reader consumed exactly its section.
        assertEquals(0, in.available());

        EssGLinkedObject file = (EssGLinkedObject) features.get(1);
        assertEquals("budget.xls", ((EssGLROWinApp) file.getLro()).getObjName());
        assertEquals(3, file.getLro().getObjType());
        assertEquals("DSN=detail", ((EssGLROAISDT) ((EssGLinkedObject) features.get(2)).getLro()).getConnection());

        // as the cube view service reads them after performOperation
        conn.setLinkedObjects(features);
        // Drill data is built from the objects stored on the connection, one per link; the
        // description is the note text for 41 and the file description for 42.
        EssGCellLinkResults links = EssGAPIDir.getCellLinkResults(conn);
        assertEquals("Check the East figures", links.getDrillData()[0].getDescription());
        assertEquals("Budget", links.getDrillData()[1].getDescription());
        assertArrayEquals(new String[] { "Qtr1", "West" }, links.getDrillData()[1].getPMbrCombos());
        // Lookups go by handle number: 42 gives its file, 44 its partition, and a handle that is
        // not a partition gives null.
        assertEquals("budget.xls", EssGAPIDir.getLRODesc(conn, 42).getLroInfo().getObjName());
        assertEquals("Interntl", EssGAPIDir.getLinkedPartitionDesc(conn, 44).getDatabase());
        assertNull(EssGAPIDir.getLinkedPartitionDesc(conn, 41));
        try
        {
            // An unknown handle throws EssMAPIException with error 1140002 instead of returning
            // null.
            EssGAPIDir.getLRODesc(conn, 45);
            fail();
        }
        catch (com.ralnetia.services.olap.main.EssMAPIException e)
        {
            assertEquals(1140002, e.getErrorNo());
        }
    }

    @Test
    public void formatOptionKeepsTheUniqueNameFlags()
    {
        EssGSSFormatOption opt = new EssGSSFormatOption();
        opt.setFormatOption(EssGSSFormatOption.FMTUNIQUENAMEONLY | EssGSSFormatOption.FMTSUPPRESSMISSING);
        // The two flags are separate bits joined with |, and the option keeps both.
        assertEquals(0x20001, opt.getFormatOption());
    }
}
