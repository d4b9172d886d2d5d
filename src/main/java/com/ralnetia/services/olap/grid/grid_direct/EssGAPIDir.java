package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGDrillData;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGLROInfo;
import com.ralnetia.services.olap.grid.EssGLROWinApp;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssCELLADDR;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssLROHANDLE;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssMAPIDir;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The grid calls of direct mode, on an EssGConnection.
 *
 * An operation goes: a begin call (what to do, its options and selected ranges), sendData (the
 * grid), performOperation (Operation sends it to the server and reads the reply), then the
 * results (getResults, getRows, getDataPointResults, getCellLinkResults, the cascade reports),
 * and endOperation. The options are the bits Operation reads (lock 1 and 2, zoom 0x80 and 0x100,
 * the drill kind in the low bits); bit 0x1000 asks a conditional retrieve or a report to be
 * retrieved once more for the cell styles.
 */
public class EssGAPIDir
{
    private static final int RETRIEVE = 1;
    private static final int ZOOMIN = 2;
    private static final int ZOOMOUT = 3;
    private static final int KEEPONLY = 4;
    private static final int REMOVEONLY = 5;
    private static final int PIVOT = 6;
    private static final int REPORT = 7;
    private static final int REPORTFILE = 8;
    private static final int CONDRETRIEVE = 9;
    private static final int CONDZOOMIN = 10;
    private static final int CASCADE = 11;
    private static final int LOCK = 12;
    private static final int UPDATE = 13;
    private static final int DATAPOINT = 14;
    private static final int DRILLORLINK = 15;
    private static final int DRILLACROSS = 16;
    private static final int CREATELRO = 17;
    private static final int DELETELROS = 18;

    /** Handle of the last grid made (newGrid); Operation.login starts at 10. */
    private static long s_lastGrid = 10;

    // Connect and disconnect

    /**
     * Logs in and makes the database active.
     *
     * @param skipValidate    Log in to the local-mode agent (EssMAPIDir.Login, reserved).
     * @param mainConnection  The session's main login, whose agent port the grid login uses; may
     *                        be null.
     */
    public static EssGConnection openConnection(String server, String application, String database, String userName,
                                                String password, long connectTimeout, long queryTimeout,
                                                boolean keepAlive, boolean skipValidate, Connection mainConnection)
        throws EssMAPIException
    {
        EssGConnection c = Operation.login(server, userName, password, application, database,
                                           agentPort(mainConnection), skipValidate);
        Operation.setActive(c, application, database);
        return c;
    }

    /**
     * Logs in with a sign-on token (password) in place of a password, and makes the database
     * active.
     */
    public static EssGConnection openConnectionEx(String context, String server, String application, String database,
                                                  String userName, String password, long connectTimeout,
                                                  long queryTimeout, boolean keepAlive, Connection mainConnection)
        throws EssMAPIException
    {
        EssGConnection c = Operation.loginEx(server, userName, password, application, database);
        Operation.setActive(c, application, database);
        return c;
    }

    private static int agentPort(Connection mainConnection)
    {
        return (mainConnection == null || mainConnection.getSession() == null) ? 0
               : mainConnection.getSession().getAgentPort();
    }

    /**
     * Logs out and drops the grid.
     */
    public static void closeConnection(EssGConnection c) throws EssMAPIException
    {
        disconnect(c);
        destroyGrid(c);
    }

    /**
     * Logs out; the grid and its results stay.
     */
    public static void disconnect(EssGConnection c) throws EssMAPIException
    {
        if (c.isConnected())
            Operation.logout(c);
    }

    /**
     * Drops the grid, the results and the linked objects found.
     */
    public static void destroyGrid(EssGConnection c) throws EssMAPIException
    {
        c.endOperation();
        c.setLinkedObjects(null);
        c.deleteCascadeReports();
    }

    /**
     * @return  A second grid on the login of c (an EssGConnection); a drill across puts its
     *          result in it.
     */
    public static Object newGrid(EssGConnection c) throws EssMAPIException
    {
        EssGConnection grid;
        synchronized (EssGAPIDir.class)
        {
            grid = new EssGConnection(c.getAPIHandle(), ++s_lastGrid, c.getContextHandle(), c.getInstanceHandle());
        }
        grid.setSession(c.getSession());
        grid.setUserName(c.getUserName());
        grid.setPassword(c.getPassword());
        grid.setLoginID(c.getLoginID());
        grid.setServerName(c.getServerName());
        grid.setServerVersion(c.getServerVersion());
        grid.setAppName(c.getAppName());
        grid.setDbName(c.getDbName());
        grid.setAppType(Short.valueOf((short) c.getAppType()));
        grid.setServerPort(c.getServerPort());
        grid.setNativeCharset(c.getNativeCharset());
        return grid;
    }

    /**
     * Changes the password of a user, by a login that sets it.
     */
    public static void loginSetPass(EssGConnection c, String userName, String oldPassword, String newPassword, String domain)
        throws EssMAPIException
    {
        EssMAPIDir.Logout(EssMAPIDir.LoginSetPassword(c.getServerName(), userName, oldPassword, newPassword));
        if (userName != null && userName.equals(c.getUserName()))
            c.setPassword(newPassword);
    }

    public static void setPath(String path) throws EssMAPIException
    {
        EssMAPIDir.SetPath(path);
    }

    /**
     * @return  Version of the API the client speaks.
     */
    public static long version() throws EssMAPIException
    {
        return Constants.ESS_API_VERSION;
    }

    // Options

    /**
     * @return  The value of a retrieval option of the connection's grid (see EssGGridOption).
     */
    public static Object getGridOption(EssGConnection c, short optionCode)
        throws EssInvalidOptionException, ClassNotFoundException, EssMAPIException
    {
        return c.getRetrievalOptions().getOption(optionCode);
    }

    /**
     * Sets an option from a number: the drill level (1) and the indent (5) take it as it is, an
     * on/off option is on for any number but 0.
     */
    public static void setGridOption(EssGConnection c, short optionCode, int state)
        throws EssInvalidOptionException, ClassNotFoundException, EssMAPIException
    {
        Object value = (optionCode == 1 || optionCode == 5) ? (Object) Integer.valueOf(state) : Boolean.valueOf(state != 0);
        c.getRetrievalOptions().setOption(optionCode, value);
    }

    public static void setGridOption(EssGConnection c, short optionCode, boolean state)
        throws EssInvalidOptionException, EssMAPIException
    {
        c.getRetrievalOptions().setOption(optionCode, Boolean.valueOf(state));
    }

    public static void setGridOption(EssGConnection c, short optionCode, String state)
        throws EssInvalidOptionException, EssMAPIException
    {
        c.getRetrievalOptions().setOption(optionCode, state);
    }

    // Begin an operation

    public static void beginRetrieve(EssGConnection c, long operation) throws EssMAPIException
    {
        begin(c, RETRIEVE, operation, null);
    }

    public static void beginZoomIn(EssGConnection c, EssGDataRange[] toZoom, long operation) throws EssMAPIException
    {
        begin(c, ZOOMIN, operation, toZoom);
    }

    public static void beginZoomOut(EssGConnection c, EssGDataRange[] toZoom, long operation) throws EssMAPIException
    {
        begin(c, ZOOMOUT, operation, toZoom);
    }

    public static void beginKeepOnly(EssGConnection c, EssGDataRange[] toKeep, long operation) throws EssMAPIException
    {
        begin(c, KEEPONLY, operation, toKeep);
    }

    public static void beginRemoveOnly(EssGConnection c, EssGDataRange[] toRemove, long operation) throws EssMAPIException
    {
        begin(c, REMOVEONLY, operation, toRemove);
    }

    /**
     * @param source  The members to move; dest: where they go.
     */
    public static void beginPivot(EssGConnection c, EssGDataRange source, EssGDataRange dest, long operation)
        throws EssMAPIException
    {
        begin(c, PIVOT, operation, new EssGDataRange[] { source, dest });
    }

    public static void beginReport(EssGConnection c, String reportScript, long operation) throws EssMAPIException
    {
        begin(c, REPORT, operation, null);
        c.setReportSpec(reportScript);
    }

    public static void beginReportFile(EssGConnection c, String reportScriptFile, long operation) throws EssMAPIException
    {
        begin(c, REPORTFILE, operation, null);
        c.setReportFile(reportScriptFile);
    }

    /**
     * @param operation  1 (and) or 2 (or), with 0x1000 to retrieve the styles once more.
     */
    public static void beginConditionalRetrieve(EssGConnection c, String condition, long operation) throws EssMAPIException
    {
        begin(c, CONDRETRIEVE, operation, null);
        c.setReportSpec(condition);
    }

    /**
     * @param operation  0x100 zooms to the bottom level, otherwise one level down.
     */
    public static void beginConditionalZoomIn(EssGConnection c, EssGDataRange range, String condition, long operation)
        throws EssMAPIException
    {
        begin(c, CONDZOOMIN, operation, (range == null) ? null : new EssGDataRange[] { range });
        c.setReportSpec(condition);
    }

    public static void beginCascade(EssGConnection c, EssGDataRange[] range, EssGCascadeInfo cascadeInfo, long operation)
        throws EssMAPIException
    {
        begin(c, CASCADE, operation, range);
        c.setCascadeInfo(cascadeInfo);
    }

    public static void beginLock(EssGConnection c) throws EssMAPIException
    {
        begin(c, LOCK, 0, null);
    }

    /**
     * @param operation  1: lock and retrieve the grid before it is sent.
     */
    public static void beginUpdate(EssGConnection c, long operation) throws EssMAPIException
    {
        begin(c, UPDATE, operation, null);
    }

    /**
     * Asks for the members of the data cell at row iRow, column iCol.
     */
    public static void beginDataPoint(EssGConnection c, long iRow, long iCol) throws EssMAPIException
    {
        begin(c, DATAPOINT, 0, new EssGDataRange[] { new EssGDataRange(iRow, iCol, 1, 1) });
    }

    public static void beginDrillOrLink(EssGConnection c, EssGDataRange[] where, long operation) throws EssMAPIException
    {
        begin(c, DRILLORLINK, operation, where);
    }

    /**
     * Drills across the linked partition lroHandle (found by the last drill or link) into dest.
     */
    public static void beginDrillAcross(EssGConnection c, EssGConnection dest, long lroHandle, EssGDataRange[] where,
                                        long operation)
        throws EssMAPIException
    {
        begin(c, DRILLACROSS, operation, where);
        c.setSelectedObject(linkedObject(c, lroHandle));
        c.setDestination(dest);
    }

    public static void beginCreateLRO(EssGConnection c, EssGDataRange[] range, EssGLRODesc lroDef, long operation)
        throws EssMAPIException
    {
        begin(c, CREATELRO, operation, range);
        EssLRODESC desc = toLRODESC(lroDef, lroDef.getUsLinkObjType());
        c.setLRODesc(desc);
        c.setSelectedObject(new EssGLinkedObject(lroDef.getUsLinkObjType(), desc));
    }

    public static void beginDeleteLROs(EssGConnection c, EssGDataRange[] toDelete) throws EssMAPIException
    {
        begin(c, DELETELROS, 0, toDelete);
    }

    private static void begin(EssGConnection c, int operation, long options, EssGDataRange[] ranges)
        throws EssMAPIException
    {
        if (!c.isConnected())
            throw new EssMAPIException(1030001);
        c.setOperation(operation, options, ranges);
        c.setReRetrieve((options & 0x1000L) != 0);
    }

    /**
     * The grid the operation is done on.
     */
    public static void sendData(EssGConnection c, EssGValue[][] data) throws EssMAPIException
    {
        c.setGrid(data);
    }

    // Perform

    /**
     * Sends the operation to the server and keeps what it gives back.
     *
     * @return  The messages on unknown members the server sent during the operation (while
     *          option 51 is on).
     */
    public static String[] performOperation(EssGConnection c) throws EssMAPIException
    {
        c.resetUnknownMbrMessages();
        Object result = null;
        switch (c.getOperation())
        {
        case RETRIEVE:      result = Operation.retrieve(c); break;
        case ZOOMIN:        result = Operation.zoomIn(c); break;
        case ZOOMOUT:       result = Operation.zoomOut(c); break;
        case KEEPONLY:      result = Operation.keepOnly(c); break;
        case REMOVEONLY:    result = Operation.removeOnly(c); break;
        case PIVOT:         result = Operation.pivot(c); break;
        case REPORT:        result = Operation.report(c); break;
        case REPORTFILE:    result = Operation.reportFile(c); break;
        case CONDRETRIEVE:  result = Operation.condretrieve(c); break;
        case CONDZOOMIN:    result = Operation.condzoomIn(c); break;
        case CASCADE:       Operation.cascade(c); break;
        case LOCK:          Operation.lock(c); break;
        case UPDATE:        Operation.update(c); break;
        case DATAPOINT:     result = Operation.dataPoint(c); break;
        case DRILLORLINK:
            ArrayList features = Operation.drillOrLink(c);
            if (!features.isEmpty() && features.get(0) instanceof EssGLinkedObject)
                c.setLinkedObjects(features);
            else if (!features.isEmpty())
                result = features.get(0);
            break;
        case DRILLACROSS:
            result = Operation.drillAcross(c);
            if (c.getDestination() != null)
                c.getDestination().setGrid((EssGValue[][]) result);
            break;
        case CREATELRO:     Operation.createLRO(c); break;
        case DELETELROS:    Operation.deleteLROs(c); break;
        default:
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDACTION, 4, EssMessage.getLocalizedMessageString("1100018", "performOperation"));
        }
        c.setResult(result);
        return c.getAllUnknownMbrMessages();
    }

    /**
     * Asks the server to stop the request the login runs.
     */
    public static void cancelOperation(EssGConnection c) throws EssMAPIException
    {
        EssMAPIDir.KillOwnRequest(c);
    }

    public static void endOperation(EssGConnection c) throws EssMAPIException
    {
        c.endOperation();
    }

    // Results

    /**
     * @return  Size of the grid the operation gave (0 x 0 for none).
     */
    public static EssGDataRange getResults(EssGConnection c) throws EssMAPIException
    {
        return c.getDataRangeFromGrid(resultGrid(c));
    }

    /**
     * @return  The size of the result grid and the formulas it keeps (EssGFormulaInfo[], or null).
     */
    public static Object[] getResultsEx(EssGConnection c) throws EssMAPIException
    {
        return new Object[] { getResults(c), c.getFormulaInfo() };
    }

    /**
     * @return  The cells of range in the result grid.
     */
    public static EssGValue[][] getRows(EssGConnection c, EssGDataRange range) throws EssMAPIException
    {
        EssGValue[][] grid = resultGrid(c);
        EssGDataRange all = c.getDataRangeFromGrid(grid);
        if (range.getStartRow() < 0 || range.getStartColumn() < 0
            || range.getStartRow() + range.getNumRows() > all.getNumRows()
            || range.getStartColumn() + range.getNumColumns() > all.getNumColumns())
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDACTION, 4, EssMessage.getLocalizedMessageString("1100018", "getRows"));
        EssGValue[][] rows = new EssGValue[(int) range.getNumRows()][(int) range.getNumColumns()];
        for (int r = 0; r < rows.length; r++)
            System.arraycopy(grid[(int) range.getStartRow() + r], (int) range.getStartColumn(), rows[r], 0, rows[r].length);
        return rows;
    }

    /**
     * @return  The cells of range as three arrays: the values (numbers as text when
     *          dblAsString, else as Double), the cell types (byte[][]) and the attributes
     *          (int[][]).
     */
    public static Object[] getRowsAsObjectArraydblAsStringOrDouble(EssGConnection c, EssGDataRange range, boolean dblAsString)
        throws EssMAPIException
    {
        EssGValue[][] rows = getRows(c, range);
        int cols = (int) range.getNumColumns();
        Object[][] values = dblAsString ? new String[rows.length][cols] : new Object[rows.length][cols];
        byte[][] types = new byte[rows.length][cols];
        int[][] attributes = new int[rows.length][cols];
        for (int r = 0; r < rows.length; r++)
            for (int col = 0; col < cols; col++)
            {
                EssGValue cell = rows[r][col];
                if (cell == null)
                    continue;
                Object value = cell.getValue();
                values[r][col] = (dblAsString && value != null) ? value.toString() : value;
                types[r][col] = (byte) cell.getCellTypebyValue();
                attributes[r][col] = cell.getAttributesValue();
            }
        return new Object[] { values, types, attributes };
    }

    private static EssGValue[][] resultGrid(EssGConnection c)
    {
        Object result = c.getResult();
        return (result instanceof EssGValue[][]) ? (EssGValue[][]) result : null;
    }

    /**
     * @return  The members that locate the data point, one per dimension.
     */
    public static EssGDataPointResults getDataPointResults(EssGConnection c) throws EssMAPIException
    {
        ArrayList<String> members = new ArrayList<String>();
        EssGValue[][] grid = resultGrid(c);
        for (int r = 0; grid != null && r < grid.length; r++)
            for (int col = 0; col < grid[r].length; col++)
                if (grid[r][col] != null && grid[r][col].getValue() != null)
                    members.add(grid[r][col].getValue().toString());
        if (members.isEmpty())
            throw new EssMAPIException(EssMessage.ESSG_ERR_INVALIDFUNCTION, 4, EssMessage.getLocalizedMessageString("ESSG_STR_INVALIDDATAPOINTRESULTS"));
        return new EssGDataPointResults(members.toArray(new String[members.size()]), (short) 1);
    }

    public static int getNumOfCascadeResults(EssGConnection c) throws EssMAPIException
    {
        return c.getNumberOfCascadeReports();
    }

    public static EssGValue[][] getCascadeResult(EssGConnection c, int iIndex) throws EssMAPIException
    {
        return c.getCascadeReport(iIndex);
    }

    /**
     * @return  The cell value the members name.
     */
    public static EssGValue cell(EssGConnection c, String[] members) throws EssMAPIException
    {
        return Operation.cell(c, members);
    }

    /**
     * @param what  The members asked for (1-7 as the drill kinds, 8 and 9).
     */
    public static String[] getMemberInfo(EssGConnection c, String member, short what, boolean fullyCalc)
        throws EssMAPIException
    {
        return Operation.getMemberInfo(c, member, what, fullyCalc);
    }

    // Linked objects

    /**
     * @return  The links the last drill or link found, or null for none.
     */
    public static EssGCellLinkResults getCellLinkResults(EssGConnection c) throws EssMAPIException
    {
        ArrayList links = c.getLinkedObjects();
        if (links == null)
            return null;
        EssGDrillData[] data = new EssGDrillData[links.size()];
        for (int i = 0; i < data.length; i++)
        {
            EssGLinkedObject link = (EssGLinkedObject) links.get(i);
            EssLRODESC desc = link.getLro();
            String[] info = desc.getInfo();
            String description = (desc.getNote() != null) ? desc.getNote() : (info != null && info.length > 1) ? info[1] : null;
            data[i] = new EssGDrillData((short) link.getUsLinkObjType(), description,
                                        desc.getHObject().getHObject(), desc.getMemComb());
        }
        return new EssGCellLinkResults(data);
    }

    public static EssGLRODesc getLRODesc(EssGConnection c, long lroHandle) throws EssMAPIException
    {
        EssGLinkedObject link = linkedObject(c, lroHandle);
        EssLRODESC desc = link.getLro();
        EssGLRODesc gdesc = new EssGLRODesc();
        gdesc.setUsLinkObjType((short) link.getUsLinkObjType());
        gdesc.setUsername(desc.getUserName());
        gdesc.setLastUpdate(desc.getUpdateDate());
        gdesc.setNote(desc.getNote());
        if (desc.getInfo() != null)
        {
            gdesc.getLroInfo().setObjName(desc.getInfo()[0]);
            gdesc.getLroInfo().setDesc(desc.getInfo().length > 1 ? desc.getInfo()[1] : null);
        }
        return gdesc;
    }

    /**
     * @return  Server, application and database of a linked partition, with the login's user
     *          and password; null when the link is not a linked partition.
     */
    public static EssGConnectInfo getLinkedPartitionDesc(EssGConnection c, long linkHandle) throws EssMAPIException
    {
        EssGLinkedObject link = linkedObject(c, linkHandle);
        String[] info = link.getLro().getInfo();
        if (link.getUsLinkObjType() != 1 || info == null)
            return null;
        return new EssGConnectInfo(info[0], info[1], info[2], c.getUserName(), c.getPassword());
    }

    /**
     * Copies the object of a linked object to a local file.
     *
     * @param operation  1: the file and its descriptor (see EssMAPIDir.LROGetObject).
     */
    public static void getLRO(EssGConnection c, long lroHandle, String fileName, long operation) throws EssMAPIException
    {
        EssMAPIDir.LROGetObject(c, handle(c, lroHandle), fileName, (short) operation);
    }

    /**
     * @param operation  1-3, as EssMAPIDir.LROUpdateObject takes it.
     */
    public static void updateLRO(EssGConnection c, long lroHandle, EssGLRODesc lroDef, long operation) throws EssMAPIException
    {
        EssLROHANDLE h = handle(c, lroHandle);
        EssLRODESC desc = toLRODESC(lroDef, lroDef.getUsLinkObjType() - 2);
        desc.setHObject(h);
        EssMAPIDir.LROUpdateObject(c, h, (short) operation, desc);
    }

    public static void deleteLRO(EssGConnection c, long lroHandle) throws EssMAPIException
    {
        EssMAPIDir.LRODeleteObject(c, handle(c, lroHandle));
    }

    /**
     * Unlocks the blocks the login locked (beginLock, beginUpdate).
     */
    public static void unlock(EssGConnection c) throws EssMAPIException
    {
        EssMAPIDir.RemoveLocks(c, c.getAppName(), c.getDbName(), c.getLoginID());
    }

    /**
     * @return  The linked object with this handle among those the last drill or link found.
     */
    private static EssGLinkedObject linkedObject(EssGConnection c, long lroHandle) throws EssMAPIException
    {
        ArrayList links = c.getLinkedObjects();
        for (int i = 0; links != null && i < links.size(); i++)
        {
            EssGLinkedObject link = (EssGLinkedObject) links.get(i);
            if (link.getLro().getHObject() != null && link.getLro().getHObject().getHObject() == lroHandle)
                return link;
        }
        throw new EssMAPIException(1140002, 4, EssMessage.getLocalizedMessageString("1140002"));
    }

    /**
     * @return  The handle of a linked object the last drill or link found, or one with no cell.
     */
    private static EssLROHANDLE handle(EssGConnection c, long lroHandle)
    {
        try
        {
            return linkedObject(c, lroHandle).getLro().getHObject();
        }
        catch (EssMAPIException e)
        {
            return new EssLROHANDLE(new EssCELLADDR(), lroHandle);
        }
    }

    /**
     * A grid description as a linked-object struct: a cell note (type 2) carries the note, a
     * file (3) the file name and its description, a URL (4) the URL and its description.
     *
     * @param objType  The type the struct carries (the grid's link type, or the server's object
     *                 type: the link type less 2).
     */
    private static EssLRODESC toLRODESC(EssGLRODesc lroDef, int objType)
    {
        EssGLROInfo info = lroDef.getLroInfo();
        EssLRODESC desc = (lroDef.getUsLinkObjType() == 3) ? new EssGLROWinApp(info.getObjName()) : new EssLRODESC();
        desc.setObjType((short) objType);
        desc.setUserName(lroDef.getUsername());
        desc.setUpdateDate(lroDef.getLastUpdate());
        if (lroDef.getUsLinkObjType() == 2)
            desc.setNote(lroDef.getNote());
        else
            desc.setInfo(new String[] { info.getObjName(), info.getDesc() });
        return desc;
    }

    // Drill-through (EssGDTAPIDir)

    public static long dtBeginDrillThrough(EssGConnection c, EssGDataRange[] onCells) throws EssMAPIException
    {
        return EssGDTAPIDir.dtBeginDrillThrough(c, onCells);
    }

    public static long dtRequestDrillThrough(EssGConnection c, EssGDataRange[] onCells) throws EssMAPIException
    {
        return EssGDTAPIDir.dtRequestDrillThrough(c, onCells);
    }

    public static void dtConnect(long hDTContext) throws IOException, EssMAPIException
    {
        EssGDTAPIDir.dtConnect(hDTContext);
    }

    public static void dtEndDrillThrough(long hDTContext) throws EssMAPIException
    {
        EssGDTAPIDir.dtEndDrillThrough(hDTContext);
    }

    public static void dtExecuteReport(long hDTContext, long hReport) throws EssMAPIException
    {
        EssGDTAPIDir.dtExecuteReport(hDTContext, hReport);
    }

    public static EssGDTData[] dtGetData(EssGConnection c, long hDTContext) throws EssMAPIException
    {
        return EssGDTAPIDir.dtGetData(c, hDTContext);
    }

    public static EssGDTHeader[] dtGetHeader(EssGConnection c, long hDTContext) throws EssMAPIException
    {
        return EssGDTAPIDir.dtGetHeader(c, hDTContext);
    }

    public static EssGDTInfo dtGetInfo(long hDTContext) throws EssMAPIException
    {
        return EssGDTAPIDir.dtGetInfo(hDTContext);
    }

    public static EssGDataRange[] dtGetReportData(EssGConnection c, long hDTContext) throws EssMAPIException
    {
        return EssGDTAPIDir.dtGetReportData(c, hDTContext);
    }

    public static EssGDTReport[] dtListReports(EssGConnection c, long hDTContext) throws EssMAPIException
    {
        return EssGDTAPIDir.dtListReports(c, hDTContext);
    }

    public static short dtReportCount(EssGConnection c, EssGDataRange[] toDrill) throws EssMAPIException
    {
        return EssGDTAPIDir.dtReportCount(c, toDrill);
    }

    public static void dtSetInfo(long hDTContext, EssGDTInfo info) throws EssMAPIException
    {
        EssGDTAPIDir.dtSetInfo(hDTContext, info);
    }
}
