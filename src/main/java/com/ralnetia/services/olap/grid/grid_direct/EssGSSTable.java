package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLROAISDT;
import com.ralnetia.services.olap.grid.EssGLROWinApp;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.EssGValueWithFields;
import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataInputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssNetToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The grid table: how a grid request is written and how the grid reply is read. Operation sends
 * a request as one huge-data token (type 12) after request 10105 and reads the reply from the
 * huge data the server answers with. Request codes of the grid route: 10105 (every grid action),
 * 10100 (report and report file; the text comes back in type-10 chunks), 10701 (update from
 * text); login, SetActive, logout, lock removal and the linked-object calls go through EssMAPIDir.
 *
 * All numbers are big-endian. A string is a short length (-1 for null) and its bytes in the
 * application's charset. Struct 88 (linked object) and 89 (its handle) go as
 * EssNetToken.writeStruct writes them (short type, int size, fields).
 * <pre>
 * range     int rowStart, int colStart, int numRows, int numCols
 * action    short action, short n, n bytes (a request's options: n = 2, short options)
 * cell      short type, int attributes, then by type: 1 10 11 15 18 19 20 21 23 a string;
 *           22 a string, int member info, short dimension; 2 a long; 3 13 a double; others
 *           nothing
 *
 * request   range of the grid; action; int n, n ranges (the selection);
 *           [action 105: int n, n x (string member, int level, range of its cell)];
 *           int format bits, string alias table (null unless alias names are on), string
 *           latest member (null unless latest is on);
 *           [action 176: short drill kind, short 0]
 *           [action 177: int 1, short 1, short 1, struct 89]
 *           [action 178: int 1, then for the types 2, 3, 4: short type, short flag, and after
 *            the flagged one struct 88 (type 3: and a string, the local file)]
 *           [action 180: int 1, short 0, short 1, struct 89];
 *           the cells of the grid, row by row
 *
 * reply     range of the grid that follows; action 17; then
 *  grid       [if formulas were asked for: action, int numDIPs, numDIPs x (range, int anchor
 *              row, int anchor column, int operations, short type)]; cells
 *  cascade    (one token per report) int n, n strings (members); cells; optionally short 9
 *              and two shorts
 *  drill      action; 176: int response, int numLinks, then per link: short type, struct 89,
 *              string owner, long update (a linked partition, type 1: and string server,
 *              string application, string database); per type-2 link a string (note); per type-3 link
 *              string file, string description; per type-4 link string URL, string
 *              description; per type-5 link int n, n strings (report metadata), string
 *              connection; int numCombos, per link numCombos strings; per link short access.
 *              Another action: cells
 *  drill across  action, int response, short link type, struct 89, cells
 *  create or delete linked object  action, int response, struct 89, long update (seconds)
 * </pre>
 */
public class EssGSSTable
{
    /** Action of a grid reply. */
    private static final short RESPONSE_ACTION = 17;

    private final EssGDataRange m_range;
    private final EssByteArrayOutputStream m_bos = new EssByteArrayOutputStream(4096);
    private final EssDataOutputStream m_out;
    private Object m_grid;

    /**
     * @param range  Size of the grid the table carries.
     * @param conn   Connection whose application charset the strings go in.
     */
    public EssGSSTable(EssGDataRange range, EssGConnection conn)
    {
        m_range = range;
        m_out = new EssDataOutputStream(m_bos, conn.getIfAppNative(), conn.getNativeCharset());
    }

    public void writeTableHeader() throws IOException
    {
        writeRangeRecord(m_range);
    }

    public void writeAction(short actionType, short cdtOpt) throws IOException
    {
        m_out.writeShort(actionType);
        m_out.writeShort(2);
        m_out.writeShort(cdtOpt);
    }

    /**
     * @param range  The selected ranges (EssGDataRange); null sends none.
     */
    void writeRange(ArrayList range) throws IOException
    {
        int n = (range == null) ? 0 : range.size();
        m_out.writeInt(n);
        for (int i = 0; i < n; i++)
            writeRangeRecord((EssGDataRange) range.get(i));
    }

    /**
     * Writes the format bits and the names the options carry: the alias table while alias names
     * are on, the latest member while latest is on.
     */
    void writeFormatOption(int format, EssGGridOption opt) throws IOException
    {
        m_out.writeInt(format);
        try
        {
            writeString(opt.getOptionAliasNames() ? (String) opt.getOption((short) 11) : null);
            writeString(((Boolean) opt.getOption((short) 18)).booleanValue() ? (String) opt.getOption((short) 19) : null);
        }
        catch (EssInvalidOptionException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    void writeCascadeLevels(EssGCascadeMember[] members) throws IOException
    {
        m_out.writeInt(members.length);
        for (int i = 0; i < members.length; i++)
        {
            writeString(members[i].getMemberName());
            m_out.writeInt((int) members[i].getActionLevel());
            writeRangeRecord(members[i].getMbrCoordinates());
        }
    }

    public void writeLRONumObjs(int count) throws IOException
    {
        m_out.writeInt(count);
    }

    void writeLinkType(int linkType, int flag) throws IOException
    {
        m_out.writeShort(linkType);
        m_out.writeShort(flag);
    }

    void writeLROCellNote(EssLRODESC desc) throws IOException
    {
        writeStruct(88, desc);
    }

    /**
     * The descriptor and the name of the local file that is uploaded once the object exists.
     */
    void writeLROApp(EssLRODESC desc) throws IOException
    {
        writeStruct(88, desc);
        writeString((desc instanceof EssGLROWinApp) ? ((EssGLROWinApp) desc).getObjName() : null);
    }

    void writeLROURL(EssLRODESC desc) throws IOException
    {
        writeStruct(88, desc);
    }

    void writeLinkID(EssLROHANDLE handle) throws IOException
    {
        writeStruct(89, handle);
    }

    /**
     * @param grid  EssGValue[][] of the table's size, or null for no cells.
     */
    public void setGridData(Object grid)
    {
        m_grid = grid;
    }

    /**
     * Writes the cells of the table's range, row by row; a cell the grid lacks goes as type 0.
     */
    public void writeGridData() throws IOException
    {
        EssGValue[][] grid = (EssGValue[][]) m_grid;
        if (grid == null)
            return;
        for (int r = 0; r < m_range.getNumRows(); r++)
            for (int c = 0; c < m_range.getNumColumns(); c++)
                writeCell((r < grid.length && grid[r] != null && c < grid[r].length) ? grid[r][c] : null);
    }

    public byte[] getAsByteArray2() throws IOException
    {
        m_out.flush();
        return m_bos.toByteArray();
    }

    private void writeRangeRecord(EssGDataRange range) throws IOException
    {
        m_out.writeInt((int) range.getStartRow());
        m_out.writeInt((int) range.getStartColumn());
        m_out.writeInt((int) range.getNumRows());
        m_out.writeInt((int) range.getNumColumns());
    }

    private void writeString(String s) throws IOException
    {
        if (s == null)
        {
            m_out.writeShort(-1);
            return;
        }
        byte[] b = EssUtils.getBytes(s, m_out.getIfNative(), m_out.getNativeCharset());
        m_out.writeShort(b.length);
        m_out.write(b, 0, b.length);
    }

    private void writeStruct(int type, Serializable struct) throws IOException
    {
        byte[] b = EssNetToken.writeStruct(type, struct, m_out.getIfNative(), m_out.getNativeCharset());
        m_out.write(b, 0, b.length);
    }

    private void writeCell(EssGValue cell) throws IOException
    {
        if (cell == null)
        {
            m_out.writeShort(0);
            m_out.writeInt(0);
            return;
        }
        short type = cell.getCellTypebyValue();
        Serializable data = cell.getValue();
        m_out.writeShort(type);
        m_out.writeInt(cell.getAttributesValue());
        switch (payloadOf(type))
        {
        case 'S':
            writeString(data == null ? null : data.toString());
            break;
        case 'I':
            writeString(data == null ? null : data.toString());
            boolean fields = cell instanceof EssGValueWithFields;
            m_out.writeInt(fields ? ((EssGValueWithFields) cell).getMbrInfo() : 0);
            m_out.writeShort(fields ? ((EssGValueWithFields) cell).getDimno() : 0);
            break;
        case 'L':
            m_out.writeLong(data == null ? 0L : ((Number) data).longValue());
            break;
        case 'D':
            m_out.writeDouble(data == null ? 0.0 : ((Number) data).doubleValue());
            break;
        default:
            break;
        }
    }

    /**
     * What follows a cell's type and attributes: S string, I string with member info, L long,
     * D double, N nothing.
     */
    private static char payloadOf(short type)
    {
        switch (type)
        {
        case 1: case 10: case 11: case 15: case 18: case 19: case 20: case 21: case 23:
            return 'S';
        case 22:
            return 'I';
        case 2:
            return 'L';
        case 3: case 13:
            return 'D';
        default:
            return 'N';
        }
    }

    // Reading a reply

    public static EssGDataRange readCDTRange(EssDataInputStream in) throws IOException
    {
        return new EssGDataRange(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * Reads an action record and passes over its options.
     *
     * @return  The action.
     */
    static int readCDTAction(EssDataInputStream in) throws IOException
    {
        int action = in.readShort();
        in.skipBytes(in.readShort());
        return action;
    }

    static int readCDTResponse(EssDataInputStream in) throws IOException
    {
        return in.readInt();
    }

    static int readNumDIPs(EssDataInputStream in) throws IOException
    {
        return in.readInt();
    }

    /**
     * Reads the formulas a retrieve kept. The anchor cell is given as its index in the grid,
     * counted row by row (row x columns of range + column).
     */
    static EssGFormulaInfo[] getDIPInfo(int numDips, EssDataInputStream in, EssGDataRange range) throws IOException
    {
        EssGFormulaInfo[] info = new EssGFormulaInfo[numDips];
        for (int i = 0; i < numDips; i++)
        {
            EssGDataRange source = readCDTRange(in);
            long anchor = in.readInt() * range.getNumColumns() + in.readInt();
            info[i] = new EssGFormulaInfo(source, anchor, in.readInt(), in.readShort());
        }
        return info;
    }

    /**
     * Reads the cells of a reply grid.
     *
     * @param returnType  0: the values as typed (member-with-info cells with their fields);
     *                    1: every value as its text, as the callers that read names want it.
     */
    public static EssGValue[][] readGridData(int returnType, EssGDataRange range, EssDataInputStream in, EssGGridOption opt)
        throws IOException
    {
        EssGValue[][] grid = new EssGValue[(int) range.getNumRows()][(int) range.getNumColumns()];
        for (int r = 0; r < grid.length; r++)
            for (int c = 0; c < grid[r].length; c++)
                grid[r][c] = readCell(in, returnType == 1);
        return grid;
    }

    private static EssGValue readCell(EssDataInputStream in, boolean asText) throws IOException
    {
        short type = in.readShort();
        int attributes = in.readInt();
        Serializable data;
        switch (payloadOf(type))
        {
        case 'S':
            data = readString(in);
            break;
        case 'I':
            String name = readString(in);
            int mbrInfo = in.readInt();
            short dimno = in.readShort();
            if (!asText)
            {
                try
                {
                    return new EssGValueWithFields(attributes, name, type, mbrInfo, dimno);
                }
                catch (InstantiationException e)
                {
                    throw new IOException(e.getMessage());
                }
            }
            data = name;
            break;
        case 'L':
            data = Long.valueOf(in.readLong());
            break;
        case 'D':
            data = Double.valueOf(in.readDouble());
            break;
        default:
            data = (type == 4 || type == 14) ? "" : (type == 8 || type == 12) ? Double.valueOf(0) : null;
            break;
        }
        if (asText && data != null)
            data = data.toString();
        return new EssGValue(attributes, data, type);
    }

    /**
     * @return  The names of the members a cascade report is for.
     */
    static String[] getCascadeNames(EssDataInputStream in) throws IOException
    {
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++)
            names[i] = readString(in);
        return names;
    }

    /**
     * Reads the header of the linked object a drill across went through.
     *
     * @return  Its handle.
     */
    static EssLROHANDLE readLinkObjHeader(EssDataInputStream in) throws IOException
    {
        in.readShort();
        return readLROLinkID(in);
    }

    static EssLROHANDLE readLROLinkID(EssDataInputStream in) throws IOException
    {
        return (EssLROHANDLE) readStruct(in, (short) 89);
    }

    /**
     * @return  Time of the last update, in seconds since 1970.
     */
    static long readLROLastUpdate(EssDataInputStream in) throws IOException
    {
        return in.readLong();
    }

    static int readCDTNumLinkedObj(EssDataInputStream in) throws IOException
    {
        return in.readInt();
    }

    static int readCDTNumMbrCombos(EssDataInputStream in) throws IOException
    {
        return in.readInt();
    }

    /*
     * The linked objects of a link reply come section by section (regions, notes, files, URLs,
     * drill-through reports, member combinations, access); features holds a Link per object
     * while they are read, and readLROAccessRights, the last section, puts an EssGLinkedObject
     * in its place.
     */

    private static final class Link
    {
        short type;
        EssLROHANDLE handle;
        String owner;
        long updated;
        String note;
        String[] info;
        String file;
        String[] emc;
        String connection;
        String[] combos;
    }

    static void readLRORegions(EssDataInputStream in, ArrayList features, int numLinks) throws IOException
    {
        for (int i = 0; i < numLinks; i++)
        {
            Link link = new Link();
            link.type = in.readShort();
            link.handle = readLROLinkID(in);
            link.owner = readString(in);
            link.updated = in.readLong();
            if (link.type == 1)
                link.info = new String[] { readString(in), readString(in), readString(in) };
            features.add(link);
        }
    }

    static void readLROCellNotes(EssDataInputStream in, ArrayList features, int numLinks) throws IOException
    {
        for (Link link : links(features, numLinks, 2))
            link.note = readString(in);
    }

    static void readLROAppObjs(EssDataInputStream in, ArrayList features, int numLinks) throws IOException
    {
        for (Link link : links(features, numLinks, 3))
        {
            link.file = readString(in);
            link.info = new String[] { link.file, readString(in) };
        }
    }

    static void readLROURLs(EssDataInputStream in, ArrayList features, int numLinks) throws IOException
    {
        for (Link link : links(features, numLinks, 4))
            link.info = new String[] { readString(in), readString(in) };
    }

    static void readAISDrillThrough(EssDataInputStream in, ArrayList features, int numLinks) throws IOException
    {
        for (Link link : links(features, numLinks, 5))
        {
            link.emc = new String[in.readInt()];
            for (int j = 0; j < link.emc.length; j++)
                link.emc[j] = readString(in);
            link.connection = readString(in);
        }
    }

    static void readLROMbrCombos(EssDataInputStream in, ArrayList features, int numLinks, int numMbrCombos) throws IOException
    {
        for (Link link : links(features, numLinks, 0))
        {
            link.combos = new String[numMbrCombos];
            for (int j = 0; j < numMbrCombos; j++)
                link.combos[j] = readString(in);
        }
    }

    /**
     * Reads the access of each object and turns the objects read into EssGLinkedObjects: a file
     * (3) as an EssGLROWinApp, a drill-through report (5) as an EssGLROAISDT.
     */
    static void readLROAccessRights(EssDataInputStream in, ArrayList features, int numLinks) throws IOException
    {
        int first = features.size() - numLinks;
        for (int i = 0; i < numLinks; i++)
        {
            Link link = (Link) features.get(first + i);
            EssLRODESC desc = (link.type == 3) ? new EssGLROWinApp(link.file)
                            : (link.type == 5) ? new EssGLROAISDT(link.emc, link.connection)
                            : new EssLRODESC();
            desc.setObjType(link.type);
            desc.setHObject(link.handle);
            desc.setUserName(link.owner);
            desc.setUpdateDate(link.updated);
            desc.setNote(link.note);
            desc.setInfo(link.info);
            desc.setMemComb(link.combos);
            desc.setMemCount(link.combos == null ? 0 : link.combos.length);
            desc.setAccessLevel(in.readShort());
            features.set(first + i, new EssGLinkedObject(link.type, desc));
        }
    }

    /**
     * @return  The objects of the last numLinks read, of one type (0: all).
     */
    private static ArrayList<Link> links(ArrayList features, int numLinks, int type)
    {
        ArrayList<Link> links = new ArrayList<Link>();
        for (int i = features.size() - numLinks; i < features.size(); i++)
        {
            Link link = (Link) features.get(i);
            if (type == 0 || link.type == type)
                links.add(link);
        }
        return links;
    }

    private static String readString(EssDataInputStream in) throws IOException
    {
        short len = in.readShort();
        return (len < 0) ? null : in.readEssString(len);
    }

    private static Object readStruct(EssDataInputStream in, short type) throws IOException
    {
        in.readSwapsafeShort();
        in.readSwapsafeInt();
        return EssNetToken.readStruct(in, type, null);
    }
}
