package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.Connection;
import com.ralnetia.services.olap.main.EssLRODESC;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A login that works with a grid in direct mode. It takes the place of the plain login it is made
 * from (Operation.login), keeps the retrieval options of its grid, and collects the messages the
 * server sends on members it does not know.
 *
 * Between a begin call of EssGAPIDir and endOperation it also holds the operation: which one,
 * its options and selected ranges, the grid sent (sendData) and what the server gave back (the
 * result grid, formulas, linked objects, cascade reports).
 */
public class EssGConnection extends Connection
{
    private long m_gridHandle;
    private EssGGridOption m_retrievalOptions = new EssGGridOption();
    private List<String> m_unknownMbrMessages = new ArrayList<String>();

    private int m_operation;
    private int m_actionOptions;
    private ArrayList m_ranges = new ArrayList();
    private Object m_grid;
    private boolean m_reRetrieve;
    private boolean m_ifGridAsByteArray;
    private boolean m_ifMTReport;
    private boolean m_ifZoom;
    private int m_getRowsReturnType;
    private String m_reportSpec;
    private String m_reportFile;
    private EssGCascadeInfo m_cascadeInfo;
    private EssLRODESC m_lroDesc;
    private EssGLinkedObject m_selectedObject;
    private EssGConnection m_destination;

    private Object m_result;
    private Object m_formulaInfo;
    private ArrayList m_linkedObjects;
    private List<EssGValue[][]> m_cascadeReports = new ArrayList<EssGValue[][]>();

    public EssGConnection(long apiHandle, long gridHandle, long contextHandle, long instanceHandle)
    {
        super(apiHandle, contextHandle, instanceHandle);
        m_gridHandle = gridHandle;
    }

    public long getGridHandle()
    {
        return m_gridHandle;
    }

    public EssGGridOption getRetrievalOptions()
    {
        return m_retrievalOptions;
    }

    /**
     * Keeps a message (1020019) on a member the server did not know; EssNetClient adds them while
     * option 51 is on.
     */
    public void addUnknownMbrMessage(String message)
    {
        m_unknownMbrMessages.add(message);
    }

    public void resetUnknownMbrMessages()
    {
        m_unknownMbrMessages.clear();
    }

    public String[] getAllUnknownMbrMessages()
    {
        return m_unknownMbrMessages.toArray(new String[m_unknownMbrMessages.size()]);
    }

    /**
     * @return  The operation a begin call of EssGAPIDir set up (0: none).
     */
    int getOperation()
    {
        return m_operation;
    }

    /**
     * Sets up an operation: its code, options (bits as Operation reads them) and selected
     * ranges; what the previous one left is dropped.
     */
    void setOperation(int operation, long actionOptions, EssGDataRange[] ranges)
    {
        m_operation = operation;
        m_actionOptions = (int) actionOptions;
        m_ranges = (ranges == null) ? new ArrayList() : new ArrayList(Arrays.asList(ranges));
        m_result = null;
        m_formulaInfo = null;
    }

    public int getActionOptions()
    {
        return m_actionOptions;
    }

    public void setActionOptions(int actionOptions)
    {
        m_actionOptions = actionOptions;
    }

    /**
     * @return  The selected ranges (EssGDataRange) of the operation.
     */
    public ArrayList getRanges()
    {
        return m_ranges;
    }

    /**
     * @return  The grid sent with sendData: EssGValue[][], or null.
     */
    public Object getGrid()
    {
        return m_grid;
    }

    public void setGrid(EssGValue[][] grid)
    {
        m_grid = grid;
    }

    /**
     * @return  Whether the grid is retrieved once more for its styles after a conditional
     *          retrieve or a report.
     */
    public boolean getReRetrieve()
    {
        return m_reRetrieve;
    }

    public void setReRetrieve(boolean reRetrieve)
    {
        m_reRetrieve = reRetrieve;
    }

    /**
     * @return  Whether a reply grid is kept as the server's bytes (setGridAsByteArray) in place
     *          of cells.
     */
    public boolean getIfGridAsByteArray()
    {
        return m_ifGridAsByteArray;
    }

    /**
     * Keeps the bytes of a reply grid, from pos to count of buf, as the result.
     */
    public void setGridAsByteArray(byte[] buf, int pos, int count)
    {
        m_result = Arrays.copyOfRange(buf, pos, count);
    }

    /**
     * @return  Whether a report goes through lreport, which reads it while it converts it.
     */
    public boolean getIfMTReport()
    {
        return m_ifMTReport;
    }

    public void setIfZoom(boolean ifZoom)
    {
        m_ifZoom = ifZoom;
    }

    /**
     * @return  How reply cells are read (EssGSSTable.readGridData): 0 typed, 1 as text.
     */
    public int getGetRowsReturnType()
    {
        return m_getRowsReturnType;
    }

    public void setGetRowsReturnType(int type)
    {
        m_getRowsReturnType = type;
    }

    public String getReportSpec()
    {
        return m_reportSpec;
    }

    public void setReportSpec(String reportSpec)
    {
        m_reportSpec = reportSpec;
    }

    /**
     * @return  Name of the report script file on the server.
     */
    public String getReportFile()
    {
        return m_reportFile;
    }

    void setReportFile(String reportFile)
    {
        m_reportFile = reportFile;
    }

    public EssGCascadeInfo getCascadeInfo()
    {
        return m_cascadeInfo;
    }

    void setCascadeInfo(EssGCascadeInfo cascadeInfo)
    {
        m_cascadeInfo = cascadeInfo;
    }

    /**
     * @return  The linked object a create call makes.
     */
    public EssLRODESC getLRODesc()
    {
        return m_lroDesc;
    }

    void setLRODesc(EssLRODESC lroDesc)
    {
        m_lroDesc = lroDesc;
    }

    /**
     * @return  The linked object a drill across goes through, or the one a create call made.
     */
    public EssGLinkedObject getSelectedObject()
    {
        return m_selectedObject;
    }

    void setSelectedObject(EssGLinkedObject selectedObject)
    {
        m_selectedObject = selectedObject;
    }

    /**
     * @return  The grid a drill across puts its result in as well.
     */
    EssGConnection getDestination()
    {
        return m_destination;
    }

    void setDestination(EssGConnection destination)
    {
        m_destination = destination;
    }

    /**
     * @return  What the last operation gave: a grid (EssGValue[][]), the reply bytes, or null.
     */
    Object getResult()
    {
        return m_result;
    }

    void setResult(Object result)
    {
        m_result = result;
    }

    /**
     * @return  The formulas (EssGFormulaInfo[]) the last retrieve kept, or null.
     */
    Object getFormulaInfo()
    {
        return m_formulaInfo;
    }

    public void setFormulaInfo(Object formulaInfo)
    {
        m_formulaInfo = formulaInfo;
    }

    /**
     * @return  The linked objects (EssGLinkedObject) the last drill or link found, or null.
     */
    public ArrayList getLinkedObjects()
    {
        return m_linkedObjects;
    }

    void setLinkedObjects(ArrayList linkedObjects)
    {
        m_linkedObjects = linkedObjects;
    }

    public void addCascadeReport(EssGValue[][] report)
    {
        m_cascadeReports.add(report);
    }

    public void deleteCascadeReports()
    {
        m_cascadeReports.clear();
    }

    public int getNumberOfCascadeReports()
    {
        return m_cascadeReports.size();
    }

    public EssGValue[][] getCascadeReport(int index)
    {
        return m_cascadeReports.get(index);
    }

    public EssGValue[][][] getAllCascadeReports()
    {
        return m_cascadeReports.toArray(new EssGValue[m_cascadeReports.size()][][]);
    }

    /**
     * Ends an operation: what it was given and what it gave are dropped.
     */
    void endOperation()
    {
        setOperation(0, 0, null);
        m_grid = null;
        m_reportSpec = null;
        m_reportFile = null;
        m_cascadeInfo = null;
        m_lroDesc = null;
        m_destination = null;
    }

    public EssGDataRange getDataRangeFromGrid(Object grid)
    {
        return getDataRangeFromGrid(this, grid);
    }

    /**
     * @param grid  EssGValue[][]: its rows and the columns of its first row; null: 0 x 0.
     */
    public static EssGDataRange getDataRangeFromGrid(EssGConnection conn, Object grid)
    {
        EssGValue[][] cells = (EssGValue[][]) grid;
        if (cells == null || cells.length == 0)
            return new EssGDataRange(0, 0, 0, 0);
        return new EssGDataRange(0, 0, cells.length, (cells[0] == null) ? 0 : cells[0].length);
    }
}
