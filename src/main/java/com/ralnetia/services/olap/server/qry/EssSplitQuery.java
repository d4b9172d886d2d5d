/*
 * Splits a grid of EssGValue cells into row-based sub-grids that each repeat the header rows, and
 * stacks result sub-grids back into one grid under a single header. The constructor stores the
 * grid and action ranges, creates the input, output and tree state objects, and ORs action and
 * format flags read from the connection into them. splitGrid runs a fixed sequence: find the first
 * data cell, build the column-header member tree from the rows above it, reset the input cursor,
 * build the row-header tree from the rows below, cut one row-tree level into row ranges, and copy
 * row references into the sub-grids. Tree nodes are EssSSTree objects joined by sibling,
 * next-dimension and parent links held in the shared m_pSSInfo, while m_pInSSInfo carries the data
 * row and column, cursor and format bits that the steps hand to one another. The remaining helpers
 * render the trees back into an output grid, shift node positions, unlink subtrees and collect
 * member names that fall in the action ranges.
 */
package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.Connection;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGAPI;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;
import com.ralnetia.services.olap.grid.grid_direct.EssGAPIDir;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssIntArrayList;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;

import java.util.Vector;

/**
 * Splits a grid into row based sub-grids and merges the results of the
 * split operations back into one grid.
 */
public class EssSplitQuery
{
    /**
     * Blank cell written by addSSBlank and addSSRowBlank; being static, it is rebuilt by every
     * constructor, and one object is shared by all instances and by every blank cell they write.
     */
    private static EssGValue BLANKVALUE = null;

    /**
     * Copied into the output struct as the processing row limit by initSSTable.
     */
    private static final int SSPROCROWLIMIT = 250000;

    private static final int AD_SSEXT_MEM_LABEL     = 0;
    private static final int AD_SSEXT_MEM_MEMBER    = 1;
    private static final int AD_SSEXT_MEM_GENNAME   = 2;
    private static final int AD_SSEXT_MEM_LEVNAME   = 3;
    private static final int AD_SSEXT_MEM_VTS       = 4;



    /**
     * Row arrays of this grid are placed by reference into the sub-grids, so writing a cell
     * through a sub-grid is seen here too.
     */
    private EssGValue[][] m_grid;	// Grid on which calculations will be performed

    /**
     * Column and row member trees, their build cursors, the maximum used column and the
     * per-dimension tables.
     */
    private EssGSSTreeInfo m_pSSInfo;
    /**
     * Input cursor and bounds, first data row and column, repeat counts, format and modifier bits;
     * created by initStructs.
     */
    private EssGSSInput m_pInSSInfo;
    /**
     * Output limits, filled from the Connection maximums in initSSTable.
     */
    private EssGSSOutput m_pOutSSInfo;

    /**
     * Taken from the constructor grid; the column count is read from row 0 only, so every row is
     * assumed to be that wide.
     */
    private int m_numRows;
    private int m_numCols;

    /**
     * Bounds the per-dimension loops in initStructs, adjustSelectedRange and isTitleRow and is the
     * floor of getMaxDimNo.
     */
    private int m_ndim;
    private int m_nrealdim;

    int m_wAction;
    /**
     * Gets bit 16 when grid option 3 is true, set by getSSAction.
     */
    int m_wModifier;
    /**
     * Same array object as m_pSSInfo.m_pRange; memberInRange tests node positions against it, and
     * adjustSelectedRange moves the start columns of its elements, which the caller sees because
     * the objects are shared.
     */
    EssGDataRange[] m_ActionRanges;
    /**
     * Stays 0 when the constructor gets null ranges, so the range loops in memberInRange then run
     * zero times.
     */
    int m_wRangeCount;	// number of action ranges

    /**
     * Either a Connection or an EssGConnection; getGridOption picks the API by runtime type and
     * yields null for anything else, including null.
     */
    private Object m_conn;

	/**
	 * A non-null grid must have at least one row, because the column count is read from row 0.
	 * With a null grid the input and output structs are never created, so splitGrid needs an
	 * instance built with a grid.
	 */
	public EssSplitQuery(Object conn, EssGValue[][] input,
                         EssGDataRange ranges[], int action)
    {
        try
        {
            // A failure to build the blank value is swallowed, leaving BLANKVALUE as it was, which
            // is null on the first construction.
            BLANKVALUE = new EssGValue(EssDatatype.BLANK);
        }
        catch (InstantiationException e)
        {
        }

        this.m_wRangeCount = 0;

        m_conn = conn;

        m_wAction = action;

        m_grid = input;

        this.m_pSSInfo = new EssGSSTreeInfo();

        this.m_pSSInfo.m_pRange = ranges;
        this.m_ActionRanges = ranges;
        if (this.m_ActionRanges != null)
            this.m_wRangeCount = this.m_ActionRanges.length;
        this.m_pSSInfo.m_wRangeItems = 1;

        if (m_grid != null)
        {
            m_numRows = m_grid.length;
            m_numCols = m_grid[0].length;

            // initStructs has to come first: it creates m_pInSSInfo and m_pOutSSInfo, which the
            // next lines and initSSTable write into.
            this.initStructs();
            this.m_pInSSInfo.m_hpSSInTable = m_grid;
            initSSTable();
            // The two flag readers only OR bits into the fresh structs, so they can run after
            // initSSTable has set the bounds.
            getSSAction();
            getSSFormat();
        }
	}



    /**
     * Merge the results from splitting a grid into sub-grids.<br><br>
     */
    public static EssGValue[][] mergeSplitOpResults(Vector splitResults)
                                                    throws EssMAPIException
    {
        // Each element of splitResults is an Object[] whose entries are EssGValue[] rows; they are
        // first rewrapped as EssGValue[][] grids. The first grid is kept whole, header and data,
        // and every later grid contributes only the rows below its header. Rows are copied by
        // reference, so the merged grid shares row arrays with the inputs.
        EssGValue[][] mergedValues = null;
        // A null or empty vector yields null rather than an empty grid.
        if (splitResults == null || splitResults.size() == 0)
        {
            // return null when empty grid result
            return mergedValues;
        }


        int grids = splitResults.size();

        // convert to Vector<EssGValue[][]>
        Vector retValues = new Vector();
        EssGValue[][] retGrid;
        int i;
        for (i = 0; i < grids; i++)
        {
            // A ClassCastException results if an element is not an Object[] of EssGValue[] rows.
            Object[] values = (Object[])splitResults.elementAt(i);

            // The inner arrays allocated here are replaced by the loop, which stores the element's
            // own row arrays; the width comes from the element's first row.
            retGrid = new EssGValue[values.length][((EssGValue[])values[0]).length];
            for (int j = 0; j < retGrid.length; j++)
            {
                retGrid[j] = (EssGValue[])values[j];
            }

            retValues.addElement(retGrid);
        }

        splitResults = retValues;



        EssGValue[][] resultValues = null;

        // The first grid supplies the header rows of the result and its own data rows.
        resultValues = (EssGValue[][])splitResults.elementAt(0);
        // Header height is the first data row found by getFirstDataRow; every later grid must
        // report the same height.
        int resultHeaderRows = EssSplitQuery.getFirstDataRow(resultValues);
        int resultCols = resultValues[0].length;
        int totalRows = 0;
        totalRows += resultValues.length;

        // Each later grid is checked against the first: a different width or header height throws
        // EssMAPIException before anything is allocated.
        for (i = 1; i < grids; i++)
        {
            int subGridCols = 0;
            EssGValue[][] subGridValues;
            subGridValues = (EssGValue[][])splitResults.elementAt(i);
            subGridCols = subGridValues[0].length;
            if (subGridCols != resultCols)
            {
                throw new EssMAPIException(-1, 4,
                                        EssMessage.getLocalizedMessageString(
                                            "The_grids_to_be_merged_have_different_number_of_columns"));
            }

            int subGridHeaderRows = EssSplitQuery.getFirstDataRow(subGridValues);

            // Header heights are compared by the same getFirstDataRow scan, so a grid whose data
            // block starts on another row is rejected.
            if (subGridHeaderRows != resultHeaderRows)
            {
                throw new EssMAPIException(-1, 4,
                                        EssMessage.getLocalizedMessageString(
                                            "The_grids_to_be_merged_have_different_number_of_columns_member_rows"));
            }


            // Example: three grids of 7 rows with 2 header rows each give 7 + 5 + 5 = 17 merged
            // rows.
            totalRows += (subGridValues.length - subGridHeaderRows);
        }//for(i)

        // The rows allocated here are replaced wholesale by the arraycopy calls below, which copy
        // row references.
        mergedValues = new EssGValue[totalRows][resultCols];



        // first, copy the header values
        System.arraycopy(resultValues, 0, mergedValues, 0, resultValues.length);


        // Now copy only the data from sub grids

        EssGValue[][] subGridValues;
        // Next free row in the merged grid; it starts right after all rows of the first grid, data
        // included.
        int advanceRows = resultValues.length;

        for (i = 1; i < grids; i++)
        {
            subGridValues = (EssGValue[][])splitResults.elementAt(i);
            // Skips each later grid's header rows using the first grid's header height, which the
            // check above made equal to this grid's own.
            System.arraycopy(subGridValues, resultHeaderRows, mergedValues,
                             advanceRows, subGridValues.length-resultHeaderRows);
            advanceRows += subGridValues.length-resultHeaderRows;
        }//for(i)


        return mergedValues;
	}



    /**
     * Split the grid into sub-grids that needed to be retrieved from server.<br><br>
     */
	public Vector splitGrid(int numOfSplits) throws EssMAPIException
    {
        // The steps depend on this order: getFirstDataCell sets m_lDataRow and m_lDataCol,
        // genColumnTree scans only rows up to that data row, resetTableToDataRow moves the input
        // cursor there, and genRowTree starts at that row and reads columns up to the data column.
        getFirstDataCell();

        genColumnTree();

        resetTableToDataRow();

        genRowTree();

        // Element 0 is the header block; each later element gives one split's row count.
        EssGDataRange[] splitRanges = getSplitRanges(numOfSplits);

        // The sub-grids share row arrays with m_grid rather than holding copies.
        return splitGridForRetrieve(splitRanges, numOfSplits);
	}



    /**
     * Split the grid into sub-grids that needed to be retrieved from server.<br><br>
     */
    private Vector splitGridForRetrieve(EssGDataRange[] ranges, int numOfSplits)
                                        throws EssMAPIException
    {
        Vector subGrids = new Vector();

        EssGDataRange headerRange = ranges[0];
        int splitItems = ranges.length - 1;	// ranges[0] is not a slplit...
        int numOfHeaderRows = (int)headerRange.getNumRows();
        // k walks m_grid's data rows continuously across all splits, and only each range's row
        // count is read, so the splits take consecutive rows starting right below the header.
        // Example: a header of 2 rows and ranges of 3 and 4 rows give sub-grids from rows 2..4 and
        // 5..8, each prefixed by rows 0..1.
        int k = numOfHeaderRows;
        for (int i = 0; i < splitItems; i++)
        {
            // Sized to the header rows plus this split's rows; the row arrays allocated here are
            // replaced by references from m_grid below.
            EssGValue[][] subGrid = new EssGValue[
                                                (int)(ranges[i+1].getNumRows()) + numOfHeaderRows][
                                                m_numCols];
            int j, st;
            int subGridCnt = 0;
            st = 0;

            for (j = 0; j < numOfHeaderRows; j++)
            {
                // Every sub-grid shares the same header row arrays with m_grid.
                subGrid[j] = m_grid[j];
            }

            for (j = numOfHeaderRows; j < subGrid.length; j++)
            {
                // Reading past m_grid's last row throws ArrayIndexOutOfBoundsException, so the
                // range row counts must not add up to more than the data rows.
                subGrid[j] = m_grid[k];
                k++;
            }

            subGrids.addElement(subGrid);
        }


        return subGrids;
    }



    /**
     * Split the grid into sub-grids that needed to be retrieved from server.<br><br>
     */
    private Vector splitGridForZoom(EssGDataRange[] ranges, int numOfSplits)
                                    throws EssMAPIException
    {
        // Builds the same sub-grids as splitGridForRetrieve, from the same ranges and with the
        // same consecutive row walk.
        Vector subGrids = new Vector();


        EssGDataRange headerRange = ranges[0];
        int splitItems = ranges.length - 1;	// ranges[0] is not a slplit...
        int numOfHeaderRows = (int)headerRange.getNumRows();

        // Continues across splits exactly as in splitGridForRetrieve.
        int k = numOfHeaderRows;
        for (int i = 0; i < splitItems; i++)
        {
            EssGValue[][] subGrid = new EssGValue[
                                                (int)(ranges[i+1].getNumRows()) + numOfHeaderRows][
                                                m_numCols];
            int j, st;
            int subGridCnt = 0;
            st = 0;

            for (j = 0; j < numOfHeaderRows; j++)
            {
                subGrid[j] = m_grid[j];
            }

            for (j = numOfHeaderRows; j < subGrid.length; j++)
            {
                subGrid[j] = m_grid[k];
                k++;
            }

            subGrids.addElement(subGrid);
        }


        return subGrids;
    }



    /**
     * Get the first data row of the grid.<br><br>
     */
    private static int getFirstDataRow(EssGValue[][] gridValues)
    {
        // Returned when a non-empty grid has no qualifying cell.
        int firstDataRow = 1;

        if (gridValues == null || gridValues.length == 0 || gridValues[0].length == 0)
        {
            // return 0 when empty grid result
            return 0;
        }


        int rows = gridValues.length;
        int cols = gridValues[0].length;

        // Row 0 and column 0 are never candidates, because each candidate needs a cell above it
        // and one to its left.
        for (int i = 1; i < rows; i++)
        {
            for (int j = 1; j < cols; j++)
            {
                EssGValue item = gridValues[i][j];
                // A null cell counts as type 4, which the grouping fill in outputColumnTree and
                // outputRowTree treats as blank, so an empty cell can also start the data block.
                short curCellType = 4;


                if (item != null)
                {
                    curCellType = item.getCellTypebyValue();
                }

                // a value cell whose upper, left and first cells are all
                // member cells starts the data rows
                switch (curCellType)
                {
                // Candidate types fall through into the neighbour test; a candidate that fails it
                // drops into default and the scan moves on.
                case 3:
                case 4:
                case 7:
                case 8:
                case 9:


                short upperCellType = 4;

                if (gridValues[i-1][j] != null)
                {
                    upperCellType = gridValues[i-1][j].getCellTypebyValue();
                }

                short leftCellType = 4;

                if (gridValues[i][j-1] != null)
                {
                    leftCellType = gridValues[i][j-1].getCellTypebyValue();
                }

                short firstCellType = 4;

                if (gridValues[i][0] != null)
                {
                    firstCellType = gridValues[i][0].getCellTypebyValue();
                }

                // Types 1, 10, 18 and 19 are the ones genColumnTree and genRowTree treat as member
                // cells. Example: with one header row and two row-header columns, cell (1,2)
                // qualifies when (0,2), (1,1) and (1,0) are all member cells, giving 1.
                if ((upperCellType == 1 ||
                     upperCellType == 10
                     || upperCellType == 18 ||
                     upperCellType == 19) &&

                    (leftCellType == 1 ||
                     leftCellType == 10 ||
                     leftCellType == 18
                     || leftCellType == 19) &&

                    (firstCellType == 1 ||
                     firstCellType == 10
                     || firstCellType == 18 ||
                     firstCellType == 19))

                // We have found it, so no need to check the other cells
                {
                    return i;
                }


                default:
                    break;
                }
            }

        }

        return firstDataRow;
    }




    /**
     * Find the first data cell of the grid.<br><br>
     */
    private void getFirstDataCell()
    {
        // Starts at row 1, column 1, which stay when no cell qualifies; the test is the same as in
        // getFirstDataRow, but the column is recorded as well.
        m_pInSSInfo.m_lDataRow = m_pInSSInfo.m_lDataCol = 1;

        for (int i = 1; i < m_numRows; i++)
        {
            int j = 1;
            boolean dataCellFound = false;
            // A break inside the switch only leaves the switch, so dataCellFound is what ends this
            // loop and then the outer row loop.
            while (j < m_numCols && !dataCellFound)
            {
                short curCellType = 4;
                if (m_grid[i][j] != null)
                {
                    curCellType = m_grid[i][j].getCellTypebyValue();
                }

                // Null cells are read as type 4 and can qualify, as in getFirstDataRow.
                switch (curCellType)
                {
                case 3:
                case 4:
                case 7:
                case 8:
                case 9:

                short upperCellType = 4;
                if (m_grid[i-1][j] != null)
                {
                    upperCellType = m_grid[i-1][j].getCellTypebyValue();
                }

                short leftCellType = 4;
                if (m_grid[i][j-1] != null)
                {
                    leftCellType = m_grid[i][j-1].getCellTypebyValue();
                }

                short firstCellType = 4;
                if (m_grid[i][0] != null)
                {
                    firstCellType = m_grid[i][0].getCellTypebyValue();
                }

                if ((upperCellType == 1 ||
                     upperCellType == 10
                     || upperCellType == 18 ||
                     upperCellType == 19) &&

                    (leftCellType == 1 ||
                     leftCellType == 10 ||
                     leftCellType == 18
                     || leftCellType == 19) &&

                    (firstCellType == 1 ||
                     firstCellType == 10
                     || firstCellType == 18 ||
                     firstCellType == 19))
                {
                    // We have found it, so no need to check the
                    // other cells. Stop after updating the datarow & col
                    m_pInSSInfo.m_lDataRow = i;
                    m_pInSSInfo.m_lDataCol = j;

                    dataCellFound = true;
                    // Leaves only the switch; the while condition then sees dataCellFound.
                    break;
                }
                break;


                default:
                    break;
                }
                j++;
            }

            // Stops the row loop so the first qualifying cell in row-major order is the one kept.
            if (dataCellFound == true)
            {
                break;
            }
        }
    }



    /**
     * Get the smaller associated grid ranges after splitting the grid.<br><br>
     */
    private EssGDataRange[] getSplitRanges(int numOfSplits) throws EssMAPIException
    {
        int numOfLines = 0;
        Vector splitRanges = new Vector();
        // The first range covers rows 0 up to the data row across all columns, so its row count
        // equals the header height that splitGridForRetrieve repeats in every sub-grid.
        splitRanges.addElement(new EssGDataRange(0, 0, m_pInSSInfo.m_lDataRow,
                                            m_numCols));


        int i = 0;
        int coln = 0;

        // Picks the first row-tree level, outermost first and only among levels left of the data
        // column, that has at least numOfSplits members; if none has, coln keeps the count of the
        // last level examined. i ends one past the chosen level.
        while (i < m_pInSSInfo.m_lDataCol)
        {
            coln = this.getNumOfItemsInColumn(i++);
            if (coln >= numOfSplits)
            {
                break;
            }
        }


        // Members per split, rounded down; a numOfSplits of zero makes this integer division throw
        // ArithmeticException.
        numOfLines = coln/numOfSplits;


        // Too few members at the chosen level to give every split at least one.
        if (numOfLines == 0)
        {
            throw new EssMAPIException(-1, 4,
                                        EssMessage.getLocalizedMessageString("The_grid_does_not_have_enough_rows_to_split"));
        }



        int level = 0;
        EssSSTree rowRoot = this.m_pSSInfo.m_pRowRoot;
        // Descends i - 1 levels, landing on the level chosen above: for i = 2 the pre-increment
        // gives 1 < 2 and one step, then 2 < 2 stops.
        while (rowRoot.m_lpNextDim != null && ++level < i)
        {
            rowRoot = rowRoot.m_lpNextDim;
        }

        EssSSTree siblings = rowRoot;

        // Each split starts at the current node's row and ends at the row of the node numOfLines
        // siblings later. Example: 10 members on rows 2..11, three splits, numOfLines 3: ranges
        // start at rows 2, 5 and 8 with 3, 3 and 4 rows.
        for (i = 0; i < numOfSplits; i++)
        {
            int startRow = siblings.m_lRow;
            int k = 0;
            // The advance stops at the end of the sibling chain, so late splits can start and end
            // on the last member's row.
            while (k < numOfLines)
            {
                if (siblings.m_lpSibling != null)
                {
                    siblings = siblings.m_lpSibling;
                }
                k++;
            }

            int endRow = siblings.m_lRow;

            // The last split always runs to the grid's end and takes any remainder left by the
            // rounded-down division.
            if (i == numOfSplits-1)
            {
                endRow = m_numRows;
            }
            // Arguments are start row, start column, row count and column count, matching how
            // splitGridForRetrieve reads getNumRows.
            splitRanges.addElement(new EssGDataRange(startRow, 0, endRow - startRow,
                                                m_numCols));
        }


        EssGDataRange[] ranges = new EssGDataRange[splitRanges.size()];
        splitRanges.toArray(ranges);
        return ranges;
    }




    /**
     * Get the total number of rows in a given column.
     */
    private int getNumOfItemsInColumn(int col)
    {
        // Counts the nodes in the sibling chain of the first node at tree level col, reached from
        // the row root by next-dimension links; the result is at least 1.
        int level = 0;
        EssSSTree rowRoot = this.m_pSSInfo.m_pRowRoot;

        // A col deeper than the tree stops at the deepest level rather than failing.
        while (level++ < col && rowRoot.m_lpNextDim != null)
        {
            rowRoot = rowRoot.m_lpNextDim;
        }

        int len = 1;
        while (rowRoot.m_lpSibling != null)
        {
            len++;
            rowRoot = rowRoot.m_lpSibling;
        }

        return len;
    }





    /**
     * Generate the grid using the column & row trees.<br><br>
     */
    private void outputData(EssGValue[][] out, int height, int width)
    {
        EssSSTree row = null;
        EssSSTree col = null;
        EssSSTree rNode = null;
        EssSSTree cNode = null;
        int lCol, lRow;

        int nDCol;

        // use the innermost row and column dimensions
        row = this.m_pSSInfo.m_pRowRoot;
        // Only the innermost levels are paired, each innermost row node with each innermost column
        // node.
        while (row != null && row.m_lpNextDim != null)
        {
            row = row.m_lpNextDim;
        }

        col = this.m_pSSInfo.m_pRoot;
        while (col != null && col.m_lpNextDim != null)
        {
            col = col.m_lpNextDim;
        }

        nDCol = 0;
        // With both name and alias input, m_lDupRowDims extra row-header columns sit before the
        // column headers, and every column position is offset by it.
        if (this.m_pInSSInfo.m_fInputBothNameAlias)
        {
            nDCol = this.m_pInSSInfo.m_lDupRowDims;
        }

        // Output positions are original position plus delta; the deltas are what changeRowInfo,
        // changeColInfo and shiftColumn adjust.
        lRow = row.m_lRow + row.m_lDeltaRow;
        lCol = col.m_lCol + col.m_lDeltaCol + nDCol;


        while (row != null && lRow < height)
        {
            cNode = col;
            for (; cNode != null && lCol < width; cNode = cNode.m_lpSibling)
            {
                lCol = cNode.m_lCol + cNode.m_lDeltaCol + nDCol;
                // Reads from the original position and writes to the shifted one. Example: a
                // column node at 3 with delta 2 and no offset copies m_grid[r][3] into out[..][5].
                out[lRow][lCol] = m_grid[row.m_lRow][cNode.m_lCol + nDCol];
            }
            row = row.m_lpSibling;
            if (row != null)
            {
                lRow = row.m_lRow + row.m_lDeltaRow;
            }
        }
    }



    /**
     * Fill out the grid with Column tree information.<br><br>
     */
    private void outputColumnTree(int startRow, int startCol, int numCols,
                                    EssGValue[][] out)
    {
        int lCol, lRow;
        int lLastCol, lLastRow;
        int nDCol;
        EssSSTree root, pNode, qNode;

        // Walks the column tree level by level: pNode is the first node of the current level, root
        // runs along its siblings, then steps down through pNode's next-dimension link.
        pNode = qNode = root = this.m_pSSInfo.m_pRoot;

        if (root == null)
            return;

        // lLastCol starts at -1 so the cells left of the first node in row 0 are blanked too.
        // Example: a first node at (0,2) gives 0 * numCols + 3 - 1 = 2 blanks, at (0,0) and (0,1).
        lLastCol = -1;
        lLastRow = 0;

        nDCol = 0;
        if (this.m_pInSSInfo.m_fInputBothNameAlias)
        {
            nDCol = this.m_pInSSInfo.m_lDupRowDims;
        }

        lRow = 0;

        // The test uses the row of the node written last, so writing goes on until a node has
        // landed on or past startRow or the tree runs out.
        while (lRow < startRow)
        {
            lRow = root.m_lRow + root.m_lDeltaRow;
            lCol = root.m_lCol + root.m_lDeltaCol + nDCol;

            // Cells strictly between the previous and the current node in row-major order.
            // Example: previous (0,2), current (1,1), numCols 5: 1 * 5 + (1 - 2) - 1 = 3 blanks at
            // (0,3), (0,4) and (1,0).
            int iWidth = (lRow - lLastRow) * numCols + (lCol-lLastCol) ;
            iWidth--;

            if (iWidth > 0)
            {
                addSSBlank(out, lLastRow, lLastCol+1, iWidth, numCols);
            }

            // The node's own value object is stored, not a copy.
            out[lRow][lCol] = root.m_dataValue;

            lLastCol = lCol;
            lLastRow = lRow;

            root = root.m_lpSibling;
            // End of a level: drop to the first node of the next level.
            if (root == null)
            {
                root = pNode = pNode.m_lpNextDim;
            }

            if (root == null)
            {
                break;
            }
        }


        // If Grouping By Information is turned on, blank header cells
        // get the value of the cell to their left

        if ((m_pInSSInfo.m_wFormat & 0x800) > 0)
        {
            // Fill in the grouping columns

            for (lRow = 0; lRow < startRow; lRow++)
            {
                // 0x800 is the bit getSSFormat sets when grid option 15 is true. Scanning left to
                // right lets a copied value spread along a run of blanks: column 3 copies column
                // 2, then column 4 copies the now filled column 3. Every cell in the scanned block
                // must be non-null.
                for (lCol = startCol; lCol < numCols; lCol++)
                {
                    if (out[lRow][lCol].getCellTypebyValue() ==
                        4 &&
                        lCol > 0)
                    {
                        if (out[lRow][lCol-1].getCellTypebyValue() !=
                            4)
                        {
                            EssGValue guf = out[lRow][lCol-1];
                            try
                            {
                                // A new value carrying the neighbour's value, cell type and
                                // attributes; if building it throws, the blank stays in place.
                                out[lRow][lCol] = new EssGValue(guf.getValue(),
                                                            guf.getCellType());
                                out[lRow][lCol].setAttributesValue(
                                                        guf.getAttributesValue());
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                }

            }
        }
	}



    /**
     * Fill out the grid with Row tree information.<br><br>
     */
    private void outputRowTree(int startRow, int width, int height,
                                    EssGValue[][] out)
    {
        int lCol, lRow;
        int lLastCol, lLastRow;
        EssSSTree root, pNode, qNode;

        // Same level-by-level walk as outputColumnTree, but gaps are counted down each column
        // first, since row headers grow downward.
        pNode = qNode = root = this.m_pSSInfo.m_pRowRoot;

        if (root == null)
            return;

        int width2 = width;

        lCol = 0;
        lLastCol = 0;
        // Starting at the root's own position makes the first blank count -1, so nothing is
        // blanked before the first node.
        lLastRow = 0; lLastRow = root.m_lRow + root.m_lDeltaRow;
        while (lCol < width)
        {
            lRow = root.m_lRow + root.m_lDeltaRow;
            lCol = root.m_lCol + root.m_lDeltaCol;

            // Cells between the previous and the current node counting down columns of height -
            // startRow rows. Example: previous (4,0), current (7,0): 0 + 3 - 1 = 2 blanks at (5,0)
            // and (6,0).
            int iWidth = (lCol - lLastCol) * (height - startRow) +
                            (lRow - lLastRow) ;
            iWidth--;

            if (iWidth > 0)
            {
                // addSSRowBlank fills down the previous column only and stops at height, so blanks
                // that would reach into the next column are dropped.
                addSSRowBlank(out, lLastRow+1, lLastCol, iWidth, height);
            }

            int outCol = lCol;
            // With name and alias input each row dimension occupies two output columns: the node's
            // value at twice its level column and the input cell to the right of its doubled
            // column next to it.
            if (this.m_pInSSInfo.m_fInputBothNameAlias)
            {
                outCol *= 2;
            }

            out[lRow][outCol] = root.m_dataValue;
            if (this.m_pInSSInfo.m_fInputBothNameAlias)
            {
                if (iWidth > 0)
                {
                    addSSRowBlank(out, lLastRow+1, lLastCol+1, iWidth,
                                    height);
                }

                // The second column is read straight from m_grid at the node's original row, not
                // from the tree.
                out[lRow][outCol+1] =
                    this.m_grid[root.m_lRow][root.m_lCol*2+1];
            }

            lLastCol = lCol;
            lLastRow = lRow;

            root = root.m_lpSibling;
            if (root == null)
            {
                // End of a level: drop to the first node of the next level.
                root = pNode = pNode.m_lpNextDim;
            }

            if (root == null)
            {
                break;
            }
        }

        // Grouping then has to cover both columns of each pair.
        width2 = width;
        if (this.m_pInSSInfo.m_fInputBothNameAlias)
        {
            width2 = width * 2;
        }

        // If Grouping By Information is turned on, blank row header cells
        // get the value of the cell above them

        if ((this.m_pInSSInfo.m_wFormat & 0x800) > 0)
        {
            // Fill in the grouping columns

            for (lCol = 0; lCol < width2; lCol++)
            {
                // Top-to-bottom order lets a copied member spread down a run of blanks, as in
                // outputColumnTree but vertically; every cell in the block must be non-null.
                for (lRow = startRow; lRow < height; lRow++)
                {
                    if (out[lRow][lCol].getCellTypebyValue() ==
                        4 &&
                        lRow > 0)
                    {
                        if (out[lRow-1][lCol].getCellTypebyValue() !=
                            4)
                        {
                            EssGValue guf = out[lRow-1][lCol];
                            try
                            {
                                out[lRow][lCol] = new EssGValue(guf.getValue(),
                                                        guf.getCellType());
                                out[lRow][lCol].setAttributesValue(guf.
                                                getAttributesValue());
                            }
                            catch (Exception e2)
                            {
                            }
                        }
                    }
                }

            }
        }
	}





	/**
     * Change location or size of selected area.<br><br>
     */
    private void adjustSelectedRange()
    {
        // Maps each column left of m_lNoAccessCellCol to a new column: iDeltaColTable is the
        // identity and iNewColTable starts at -1 for not yet mapped.
        int iDeltaColTable[] = new int[m_pInSSInfo.m_lNoAccessCellCol];

        int iNewColTable[] = new int[m_pInSSInfo.m_lNoAccessCellCol];;

        int i;
        for (i = 0; i < m_pInSSInfo.m_lNoAccessCellCol; i++)
        {
            iDeltaColTable[i] = i;
            iNewColTable[i] = -1;
        }

        // Each non-column dimension with a known original column claims that column and the one
        // after it, both mapped to the dimension's m_pMemRow.
        for (i = 0; i < m_ndim; i++)
        {
            if (!m_pSSInfo.m_pfColumn[i] && m_pSSInfo.m_pMemOrgCol[i] != -1)
            {
                iNewColTable[m_pSSInfo.m_pMemOrgCol[i]] =
                    m_pSSInfo.m_pMemRow[i];
                // The second claim is skipped when it would fall past the table.
                if (m_pSSInfo.m_pMemOrgCol[i] + 1 <
                    m_pInSSInfo.m_lNoAccessCellCol)
                {
                    iNewColTable[m_pSSInfo.m_pMemOrgCol[i] + 1] =
                        m_pSSInfo.m_pMemRow[i];
                }
            }
        }

        // first column whose new position equals its original one
        int firstEqual = -1;
        for (i = 0; i < m_pInSSInfo.m_lNoAccessCellCol; i++)
        {
            if (iNewColTable[i] == iDeltaColTable[i])
            {
                firstEqual = i;
                break;
            }
        }

        // Columns before the first one that maps to itself revert to identity.
        if (firstEqual > 0)
        {
            for (i = 0; i < firstEqual; i++)
            {
                iNewColTable[i] = iDeltaColTable[i];
            }
        }


        // Unmapped columns take the previous entry plus one; a leading -1 becomes 0 because coln
        // then starts at -1. Example: 2, -1, -1, 5 becomes 2, 3, 4, 5.
        int coln = iNewColTable[0];
        i = 0;
        while (i < m_pInSSInfo.m_lNoAccessCellCol)
        {
            if (iNewColTable[i] == -1)
            {
                iNewColTable[i] = coln + 1;
            }
            coln = iNewColTable[i];
            i++;
        }



        // The three tests use the start row and column read before any change and exclude one
        // another, so each range moves at most once: ranges above the no-access row, and ranges
        // right of the no-access columns, shift left by the number of input row dimensions; the
        // others are remapped through iNewColTable.
        for (i = 0; i < m_ActionRanges.length; i++)
        {
            EssGDataRange r = m_ActionRanges[i];
            long iCol = r.getStartColumn();
            long iRow = r.getStartRow();
            long iDeltaRow = r.getNumColumns();

            if (iRow < m_pInSSInfo.m_lNoAccessCellRow)
            {
                r.setStartColumn(r.getStartColumn() - m_pInSSInfo.m_lNumInputRowDim);
            }
            if (iCol < m_pInSSInfo.m_lNoAccessCellCol && iRow >=
                    m_pInSSInfo.m_lNoAccessCellRow)
            {
                r.setStartColumn(iNewColTable[(int)iCol]);
            }
            if (iCol >= m_pInSSInfo.m_lNoAccessCellCol && iRow >=
                m_pInSSInfo.m_lNoAccessCellRow)
            {
                r.setStartColumn(r.getStartColumn() - m_pInSSInfo.m_lNumInputRowDim);
            }
        }

        return;
    }


    /**
     * Insert blanks into the grid for the Column Tree (trailing blanks).<br><br>
     */
	private void addSSBlank(EssGValue[][] out, int nCurRow, int curCol, int nBlanks, int nCols)
    {
        // Writes nBlanks references to the shared BLANKVALUE in row-major order from (nCurRow,
        // curCol), wrapping to column 0 of the next row on reaching nCols; nBlanks must fit inside
        // out.
        int i;
        for (i = 0; i < nBlanks; i++)
        {
            if (curCol == nCols)
            {
                nCurRow++;
                curCol = 0;
            }
            out[nCurRow][curCol++] = BLANKVALUE;
        }

        return;
    }

    /**
     * Insert blanks into the grid for the Row Tree (trailing blanks).<br><br>
     */
	private void addSSRowBlank(EssGValue[][] out, int nCurRow, int curCol, int nBlanks, int nRows)
    {
        // Writes blanks down one column from nCurRow and stops at nRows without wrapping, so any
        // surplus is discarded.
        int i;

        for (i = 0; i < nBlanks; i++)
        {
            if (nCurRow == nRows)
            {
                break;
            }

            out[nCurRow++][curCol] = BLANKVALUE;
        }
        return;
    }



    /**
     * Get the number of dimension levels in a tree.<br><br>
     */
    private int getNumOfLinesInTree(EssSSTree tree)
    {
        // Counts levels along next-dimension links from the given node, itself included: root to a
        // to b gives 3, null gives 0.
        EssSSTree pNode = tree;
        int lines = 0;

        if (tree == null)
        {
            return lines;
        }

        while (pNode != null && pNode.m_lpNextDim != null)
        {
            lines++;
            pNode = pNode.m_lpNextDim;
        }

        return lines+1;
    }






    /**
     * Get the output columns of the innermost column dimension.<br><br>
     */
    private EssIntArrayList getOutputColList()
    {
        // Output column of every node at the innermost column level, in sibling order, as position
        // plus delta.
        EssIntArrayList list = new EssIntArrayList();

        EssSSTree root = this.m_pSSInfo.m_pRoot;

        int nDCol;

        while (root != null && root.m_lpNextDim != null)
        {
            root = root.m_lpNextDim;
        }

        // No name-and-alias offset is added here, unlike outputData.
        nDCol = 0;


        while (root != null)
        {
            list.add(root.m_lCol + root.m_lDeltaCol + nDCol);
            root = root.m_lpSibling;
        }

        return list;
    }



    /**
     * Get the output rows of the innermost row dimension.<br><br>
     */
    private EssIntArrayList getOutputRowList()
    {
        // Output row of every node at the innermost row level, in sibling order, as position plus
        // delta.
        EssIntArrayList list = new EssIntArrayList();

        EssSSTree rowRoot = this.m_pSSInfo.m_pRowRoot;

        while (rowRoot != null && rowRoot.m_lpNextDim != null)
        {
            rowRoot = rowRoot.m_lpNextDim;
        }

        while (rowRoot != null)
        {
            list.add(rowRoot.m_lRow + rowRoot.m_lDeltaRow);
            rowRoot = rowRoot.m_lpSibling;
        }

        return list;
    }

    /**
     * Collects, per dimension, the names of member nodes that memberInRange places in an action
     * range or that are implicit-range members, walking the column tree level by level and then
     * the row tree. Slot dimNo - 1 holds names in walk order; dimensions with none stay null.
     */
    String[][] genStrRangeMembers()
    {
        String[][] rangeMembers = null;
        String[] dimMembers = null;
        String[] strings;
        int currow = 1;

        // Sized by getMaxDimNo so that dimNo - 1 is a valid index for every member met.
        rangeMembers = new String[getMaxDimNo()][];
        strings = null;

        EssSSTree dimRoot = m_pSSInfo.m_pRoot;
        EssSSTree curTree = m_pSSInfo.m_pRoot;
        while (curTree != null)
        {
            // Passing isMember() as the default makes non-member nodes fail both tests.
            if (memberInRange(curTree, (String[][])null, curTree.isMember()) || (curTree.isMember() && curTree.m_fImplRange))
            {
                int i = curTree.getDimNo()-1;
                if (rangeMembers[i] == null)
                {
                    rangeMembers[i] = dimMembers = new String[1];
                    dimMembers[0] = curTree.getMemberName();
                }
                else
                {
                    // The array grows by one slot per name with a full copy, so n names of one
                    // dimension cost n copies.
                    dimMembers = new String[rangeMembers[i].length+1];
                    System.arraycopy(rangeMembers[i], 0, dimMembers, 0, rangeMembers[i].length);
                    rangeMembers[i] = dimMembers;
                    dimMembers[dimMembers.length-1] = curTree.getMemberName();
                }
            }

            curTree = curTree.m_lpSibling;
            if (curTree == null)
            {
                dimRoot = curTree = dimRoot.m_lpNextDim;
            }
            // after the column tree, continue with the row tree
            if (curTree == null && currow != 0)
            {
                // currow ensures the switch to the row tree happens once, so the loop ends when
                // the row tree runs out.
                currow = 0;
                dimRoot = curTree = m_pSSInfo.m_pRowRoot;
            }
        }
        return rangeMembers;
    }



    /**
     * Largest dimension number among the column and row tree members, at least m_ndim.
     */
    private int getMaxDimNo()
    {
        // Gives rangeMembers a slot for every dimension number met in either tree. Example:
        // members of dimensions 1 and 3 with m_ndim 2 give 3.
        int max = m_ndim;
        EssSSTree[] roots = { m_pSSInfo.m_pRoot, m_pSSInfo.m_pRowRoot };
        for (int r = 0; r < roots.length; r++)
        {
            for (EssSSTree dim = roots[r]; dim != null; dim = dim.m_lpNextDim)
            {
                for (EssSSTree node = dim; node != null; node = node.m_lpSibling)
                {
                    if (node.isMember() && node.getDimNo() > max)
                    {
                        max = node.getDimNo();
                    }
                }
            }
        }
        return max;
    }



    /**
     * Initialize the member tree in the SS Pack Structure.<br><br>
     */
    private void initSSTree(EssSSTree range)
    {
        // Clears every tree pointer so genColumnTree and genRowTree build from scratch.
        m_pSSInfo.m_pRoot = null;
        m_pSSInfo.m_pRowRoot = m_pSSInfo.m_pPrevRow = m_pSSInfo.
                                                    m_pCurNode =
            m_pSSInfo.m_pCurRow =
                m_pSSInfo.m_pCurRowNode = null;

        m_pSSInfo.m_pTextRoot = m_pSSInfo.m_pCurTextNode = null;

        m_pSSInfo.m_lCurRow = m_pSSInfo.m_lCurCol = 0;
        // -1 means nothing seen yet; addSSMember tests these with < 0.
        m_pSSInfo.m_lFirstMemberRow = -1;
        m_pSSInfo.m_lFirstMemberCol = -1;
        m_pSSInfo.m_lMaxCol = 0;
        m_pSSInfo.m_lTitleRow = -1;

    }


    /**
     * Initialize the SS Pack Structure.<br><br>
     */
    private void initSSTable()
    {
        // Version is set on both structs.
        m_pInSSInfo.m_usVersion = 5;
        m_pOutSSInfo.m_usVersion = 5;

        m_pInSSInfo.m_lRow = m_pInSSInfo.m_lStartRow = 0;
        // The input column cursor starts at -1, one before the first column.
        m_pInSSInfo.m_lCol = (m_pInSSInfo.m_lStartCol = 0) -
                                1;
        // m_lMaxRow is the last row index and m_lMaxCol the column count: a 10 by 6 grid gives 9
        // and 6, so updateRCInfo stops at cell (9,5).
        m_pInSSInfo.m_lMaxRow = m_numRows
                                + m_pInSSInfo.m_lStartRow - 1;
        m_pInSSInfo.m_lMaxCol = m_numCols + m_pInSSInfo.m_lStartCol;


        // Output limits come from the Connection maximums; the as-is bounds are one row beyond and
        // equal to them.
        m_pOutSSInfo.m_lMaxColOut = (int)Connection.ESSG_MAXCOLUMNS;
        m_pOutSSInfo.m_lMaxRowOut = (int)Connection.ESSG_MAXROWS;
        m_pInSSInfo.m_lAsIsMaxRow = m_pOutSSInfo.m_lMaxRowOut + 1;
        m_pInSSInfo.m_lAsIsMaxCol = m_pOutSSInfo.m_lMaxColOut;
        m_pOutSSInfo.m_lRealCol = m_pInSSInfo.m_lStartCol;
        m_pOutSSInfo.m_lRealRow = m_pInSSInfo.m_lStartRow;
        m_pOutSSInfo.m_lMaxProcRow = SSPROCROWLIMIT;


        m_pInSSInfo.m_lRow = (m_pInSSInfo.m_lStartRow = 0);
        m_pInSSInfo.m_lCol = -1;
        m_pInSSInfo.m_lStartCol = 0;
        // RealRow and RealCol were set from the start row and column, both 0, so these
        // subtractions leave the bounds unchanged.
        m_pInSSInfo.m_lMaxRow -= m_pOutSSInfo.m_lRealRow;
        m_pInSSInfo.m_lMaxCol -= m_pOutSSInfo.m_lRealCol;
    }


	/**
	 * Reads a grid option through the API matching the connection type: EssGAPI for Connection,
	 * whose EssMAPIException propagates, and EssGAPIDir for EssGConnection, whose invalid-option
	 * and class-not-found exceptions are swallowed. A null or other connection, or a swallowed
	 * failure, gives null.
	 */
	private Object getGridOption(Object conn, int option) throws EssMAPIException
    {
        Object retVal = null;
        if (conn != null)
        {
            if (conn instanceof Connection)
            {
                retVal = EssGAPI.getGridOption((Connection)conn,
                                            (short)option);
            }
            else if (conn instanceof EssGConnection)
            {
                EssGConnection dc = (EssGConnection)conn;
                try
                {
                    retVal = EssGAPIDir.getGridOption(dc,
                                                (short)option);
                }
                catch (EssInvalidOptionException e)
                {
                }
                catch (ClassNotFoundException e)
                {
                }
            }
        }
        return retVal;
    }




    /**
     * Sets modifier bit 16 in both the input struct and m_wModifier when grid option 3 reads as
     * Boolean.TRUE.
     */
    private void getSSAction()
    {
        boolean action = false;
        try
        {
            if (m_conn != null)
            {
                // Boolean.TRUE.equals turns a null or non-Boolean result into false; a failed read
                // also leaves the bit unset.
                action = Boolean.TRUE.equals(getGridOption(m_conn,
                                                 3));
            }
        } catch (EssMAPIException e) {}

        m_pInSSInfo.m_wModifier |= (action)?16:0;
        m_wModifier |= (action)?16:0;
    }



    /**
     * Option 15 sets format bit 2048 (0x800), which turns on the grouping fill in outputColumnTree
     * and outputRowTree, and option 14 sets bit 4096.
     */
    private void getSSFormat()
    {
        boolean sonst = false;
        boolean sSuppMissingRows = false;

        try
        {
            if (m_conn != null)
            {
                sonst = Boolean.TRUE.equals(getGridOption(m_conn,
                                            15));
                sSuppMissingRows = Boolean.TRUE.equals(getGridOption(m_conn,
                                            14));
            }
            else
            {
                // Without a connection both bits are set.
                sonst = true;
                sSuppMissingRows = true;
            }
        } catch (EssMAPIException e) {}


        // If the first read throws, both flags stay false; if only the second throws, the first is
        // kept.
        m_pInSSInfo.m_wFormat |=
            (sonst)?2048 : 0;
        m_pInSSInfo.m_wFormat |=
            (sSuppMissingRows)?4096 : 0;

        m_pInSSInfo.m_wIndent = 5; /*indent
                                     * data */

    }


    /**
     * Initialize the SS Pack Structure (Input & Output).<br><br>
     */
    private void initStructs()
    {
        // Must run before initSSTable, which writes into both structs.
        m_pInSSInfo = new EssGSSInput();
        m_pOutSSInfo = new EssGSSOutput();
        m_pSSInfo.m_lDataCol = 1;

        // Per-dimension sentinels: 32767, the largest short, as lowest generation and -1 for
        // unknown member row, original column and output row index; adjustSelectedRange skips
        // dimensions whose original column is -1.
        for (int i = 0; i < m_ndim; i++)
        {
            m_pSSInfo.m_pLowGen[i] = 32767;
            m_pSSInfo.m_pMemRow[i] = -1;
            m_pSSInfo.m_pMemOrgCol[i] = -1;
            m_pSSInfo.m_pOutRowDimIndex[i] = -1;
        }
    }



    /**
     * Generate the row (dimensions) tree.<br><br>
     */
    private void genRowTree() throws EssMAPIException
    {
        int lMember = -1;

        int lCol, popcol, lRow;

        // Scans from the data row to the end, columns 0 through the data column inclusive.
        lRow = m_pInSSInfo.m_lDataRow;
        while (lRow < m_numRows)
        {
            popcol = 0;
            for (lCol = 0; lCol <=
                m_pInSSInfo.m_lDataCol; lCol++)
            {
                // Unlike getFirstDataCell, the type is read with no null check, so every cell of
                // that block must be set.
                EssGValue item = m_grid[lRow][lCol];

                switch (item.getCellTypebyValue())
                {
                case 1:
                case 10:
                case 18:
                case 19:

                    // member cells
                    if (lMember != 0)
                    {
                        // Member cells are added in row-major order, which addSSRowMember relies
                        // on to find parents.
                        addSSRowMember(lRow, lCol, item);
                    }
                    else
                    {
                        addSSText(lRow, lCol, item);
                    }
                    break;

                case 3:
                case 7:
                case 8:
                case 9:

                    // popcol is 0, so a data cell widens m_lMaxCol to its column plus one. Type 4
                    // is not in this list, unlike the first-data-cell scan.
                    if (lCol - popcol + 1 -
                        m_pInSSInfo.m_lStartCol >
                        m_pSSInfo.m_lMaxCol)
                    {
                        m_pSSInfo.m_lMaxCol =
                            (lCol - popcol) + 1 -
                            m_pInSSInfo.m_lStartCol;
                    }
                    break;

                default:
                    break;
                }

            }

            lRow++;
        }
    }





    /**
     * Update the current row and column of the input table.<br><br>
     */
    private boolean updateRCInfo(int lRow, int lCol, boolean fUpdateDataRC)
    {
        // Returns false without moving once the cursor sits on the last cell; genColumnTree does
        // not check the result.
        if (m_pInSSInfo.m_lRow >= m_pInSSInfo.m_lMaxRow &&
                m_pInSSInfo.m_lCol >=
                    m_pInSSInfo.m_lMaxCol - 1)
        {
            return false;
        }

        m_pInSSInfo.m_lCol = lCol;

        // The row only moves forward.
        if (lRow > m_pInSSInfo.m_lRow)
        {
            m_pInSSInfo.m_lRow = lRow;

            if (fUpdateDataRC)
            {
                // When the row advances with fUpdateDataRC set, the current repeat count and index
                // are saved as the data-row values that resetTableToDataRow restores.
                m_pInSSInfo.m_wDataRepCount = m_pInSSInfo.m_wRepCount;
                m_pInSSInfo.m_wDataIndex = m_pInSSInfo.m_wIndex;
            }
        }

        return true;
    }



    /**
     * Two nodes match only with equal member names and the same m_pLatest reference, not merely
     * equal content.
     */
    private static boolean AD_SS_IF_SAME_MEMBER_M(EssSSTree q,
                                                  EssSSTree pCell)
    {
        return (q.getMemberName().equals(pCell.getMemberName())
                && q.m_pLatest == pCell.m_pLatest);
    }


    /**
     * Generate the column (dimensions) tree.<br><br>
     */
    private void genColumnTree() throws EssMAPIException
    {
        EssGValue lTestInfo;

        int lMember = -1;
        boolean fFirstMember = false;
        boolean fTitleRowSet = false;
        boolean bEOF = false;
        int lRepCount = -1;
        int nRows = -1;
        int lRow, lCol;

        initSSTree(m_pSSInfo.m_pRoot);

        // Scans rows 0 through the data row found by getFirstDataCell, all columns, until the
        // first cell of type 3, 7, 8 or 9 sets bEOF; if none is met the loops just run out.
        for (lRow = 0; !bEOF && lRow <=
                m_pInSSInfo.m_lDataRow;
                lRow++)
        {
            for (lCol = 0; !bEOF && lCol < m_numCols; lCol++)
            {
                updateRCInfo(lRow, lCol, true);
                lTestInfo = m_grid[lRow][lCol];

                if (lRepCount >= 0)
                {
                    lRepCount++;
                }

                // fFirstMember tracks whether the row being scanned has had a member yet; it
                // resets at each new row.
                if (nRows != lRow)
                {
                    fFirstMember = false;
                    nRows = lRow;
                }

                switch (lTestInfo.getCellTypebyValue())
                {

                case 1:
                case 10:
                case 18:
                case 19:

                    // member cells
                    if (lMember != 0)
                    {
                        // fTitleRowSet remembers that some member was seen anywhere above the data
                        // cell.
                        addSSMember(lRow, lCol, lTestInfo);
                        fFirstMember = true;
                        fTitleRowSet |= fFirstMember;
                    }
                    else
                    {
                        addSSText(lRow, lCol, lTestInfo);
                    }
                    break;

                case 3:
                case 7:
                case 8:
                case 9:

                    // first data cell ends the column header area
                    m_pSSInfo.m_lDataRow = lRow;
                    // Mirrors the data position into the tree info, then moves the input cursor
                    // back to the data row.
                    m_pSSInfo.m_lDataCol = lCol;
                    resetTableToDataRow();

                    // If the data row has no member before the data cell, the last header row is
                    // still unlinked and is attached to the row above here.
                    if (!fFirstMember)
                    {
                        assignParentChild();
                    }
                    else
                    {
                        // Otherwise the members on this row belong to the data row itself; when
                        // that row is also the first tree row, the column tree is cleared.
                        if (m_pSSInfo.m_pCurRow == m_pSSInfo.m_pRoot)
                        {
                            m_pSSInfo.m_pRoot = null;
                        }
                    }

                    bEOF = true;

                    // Throws error 1020032 when no member cell was met before the data cell.
                    if (!fTitleRowSet)
                        throw new EssMAPIException(1020032);

                    break;

                default:
                    break;

                }
            }
        }
    }



    /**
     * Add a member to the column tree.<br><br>
     */
    private void addSSMember(int lRow, int lCol,
                                        EssGValue lTestInfo) throws EssMAPIException
    {
        // Appends a node to the column tree. A member starts a new tree row when it lies on a
        // later grid row or at or left of the first column of the current tree row; the finished
        // row is then linked to the row above by assignParentChild before the cursors move on.
        EssSSTree newMember = new EssSSTree(lTestInfo, lRow, lCol);
        boolean fTitleRow = false;


        // The first member becomes root and current row; recording its row keeps the test below
        // from starting another row for it.
        if (m_pSSInfo.m_pRoot == null)
        {
            m_pSSInfo.m_pRoot = m_pSSInfo.m_pCurRow = newMember;
            m_pSSInfo.m_lCurRow = lRow;
        }

        if (m_pSSInfo.m_lFirstMemberRow < 0)
        {
            m_pSSInfo.m_lFirstMemberRow = lRow;
        }

        if (m_pSSInfo.m_lTitleRow < 0 && fTitleRow)
        {
            m_pSSInfo.m_lTitleRow = lRow;
        }
            // m_lFirstMemberCol is -1 until the first new row, so within the first tree row only a
            // row change can start a new one.
            if (lRow > m_pSSInfo.m_lCurRow ||
                lCol <= m_pSSInfo.m_lFirstMemberCol)
            {
                // do current --> next parent/child linking
                assignParentChild();

                // new row
                m_pSSInfo.m_lFirstMemberCol = lCol;
                m_pSSInfo.m_lCurRow = lRow;
                m_pSSInfo.m_pPrevRow = m_pSSInfo.m_pCurRow;
                m_pSSInfo.m_pCurRow = newMember;
                m_pSSInfo.m_pCurNode = null;
            }

        // Same tree row: chain the node after the previous one as a sibling, both ways.
        if (m_pSSInfo.m_pCurNode != null)
        {
            m_pSSInfo.m_pCurNode.m_lpSibling = newMember;
            newMember.m_lpPrevSib = m_pSSInfo.m_pCurNode;
        }

        m_pSSInfo.m_pCurNode = newMember;
        m_pSSInfo.m_lCurCol = lCol;

        // m_lMaxCol ends up one past the rightmost used column, relative to the start column.
        if (lCol + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
        {
            m_pSSInfo.m_lMaxCol = lCol + 1 -
                                    m_pInSSInfo.m_lStartCol;
        }

        return;
    }


    /**
     * Reset the table to the data block position.<br><br>
     */
    private void resetTableToDataRow()
    {
        // Moves the input cursor to the data cell and restores the repeat count and index saved by
        // updateRCInfo for that row.
        m_pInSSInfo.m_lRow = m_pInSSInfo.m_lDataRow;
        m_pInSSInfo.m_lCol = m_pInSSInfo.m_lDataCol;
        m_pInSSInfo.m_wRepCount = m_pInSSInfo.m_wDataRepCount;
        m_pInSSInfo.m_wIndex = m_pInSSInfo.m_wDataIndex;
        // A title row recorded below the root's row is cleared.
        if (m_pSSInfo.m_pRoot != null && m_pSSInfo.m_lTitleRow >
            m_pSSInfo.m_pRoot.m_lRow)
        {
            m_pSSInfo.m_lTitleRow = -1;
        }

        return;
    }





    /**
     * This does the text data processsing for Column tree.<br><br>
     */
    private void addSSText(int lRow, int lCol, EssGValue pTestInfo) throws EssMAPIException
    {
        // Keeps text cells in a singly linked list in grid order; a cell at or before the last
        // recorded position is skipped, so a repeated call for the same cell adds nothing.
        if (m_pSSInfo.m_pCurTextNode == null ||
            m_pSSInfo.m_pCurTextNode.m_lRow < lRow ||
            (m_pSSInfo.m_pCurTextNode.m_lRow == lRow &&
             m_pSSInfo.m_pCurTextNode.m_lCol < lCol))
        {

            EssSSTree textNode = new EssSSTree();
            textNode.m_lRow = lRow;
            textNode.m_lCol = lCol;
            textNode.m_dataValue = pTestInfo;
            textNode.getDimNo();

            // find out the column widths
            if (lCol + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
            {
                m_pSSInfo.m_lMaxCol = lCol + 1 -
                                        m_pInSSInfo.m_lStartCol;
            }

            // The first text node becomes the list head; later ones append after the current tail.
            if (m_pSSInfo.m_pTextRoot != null)
            {
                m_pSSInfo.m_pCurTextNode.m_lpSibling = textNode;
                m_pSSInfo.m_pCurTextNode = textNode;
            }
            else
            {
                m_pSSInfo.m_pTextRoot = m_pSSInfo.m_pCurTextNode = textNode;
            }
        }
    }



    /**
     * Add a member to the Row tree.<br><br>
     */
    private void addSSRowMember(int lRow, int lCol,
                                        EssGValue pTestInfo) throws EssMAPIException
    {
        // Adds a row-header member, linking it by row and column: a deeper column on the current
        // node's grid row makes it a child, the same column on a later row makes it a sibling, and
        // an outer column climbs parents to find its place. Where a level would be missing,
        // earlier members are copied onto the new row through recursive calls, each of which makes
        // the copy the current node.
        EssSSTree zTree, curDim;
        int nMemberCol;

        zTree = curDim = null;
        nMemberCol = -1;

        EssSSTree newMember = new EssSSTree(pTestInfo, lRow, lCol);


        // The first row member becomes the root of the row tree.
        if (m_pSSInfo.m_pRowRoot == null)
        {
            m_pSSInfo.m_pRowRoot = newMember;
        }

        if (m_pSSInfo.m_lFirstMemberRow < 0)
        {
            m_pSSInfo.m_lFirstMemberRow = lCol;
        }

        if (m_pSSInfo.m_pCurRowNode != null)
        {

            // Same grid row as the current node means a deeper column of the same header line.
            if (m_pSSInfo.m_pCurRowNode.m_lRow == lRow)
            {
                if (m_pSSInfo.m_pCurRowNode.m_lpNextDim == null)
                {
                    if (m_pSSInfo.m_pCurRowNode.m_lpPrevSib != null)
                    {
                        // Fills levels between the previous sibling's subtree and the new member:
                        // for each level left of the new column, the last member of that level is
                        // copied onto the new row, and the copy is flagged internal.
                        zTree = m_pSSInfo.m_pCurRowNode.m_lpPrevSib;
                        while (zTree.m_lpNextDim != null &&
                               zTree.m_lpNextDim.m_lCol < newMember.m_lCol)
                        {
                            EssSSTree subleaf = zTree.m_lpNextDim;
                            while (subleaf.m_lpSibling != null)
                            {
                                subleaf = subleaf.m_lpSibling;
                            }

                            addSSRowMember(newMember.m_lRow, subleaf.m_lCol,
                                       subleaf.m_dataValue);
                            m_pSSInfo.m_pCurRowNode.m_fInternal = true;
                            if (m_pSSInfo.m_pCurRowNode.m_lpPrevSib == null)
                            {
                                break;
                            }
                            zTree = m_pSSInfo.m_pCurRowNode.m_lpPrevSib;
                        }
                    }
                    // After any copies the current node is the last copy, so the new member
                    // becomes its child.
                    m_pSSInfo.m_pCurRowNode.m_lpNextDim = newMember;
                    newMember.m_lpParent = m_pSSInfo.m_pCurRowNode;


                    // Also appends the new member to the end of the level whose first node sits at
                    // the same column, found from the row root through next-dimension links.
                    EssSSTree topDim = m_pSSInfo.m_pRowRoot;
                    while (topDim != null && topDim.m_lCol < lCol)
                    {
                        topDim = topDim.m_lpNextDim;
                    }

                    if (topDim != null && topDim.m_lCol == lCol)
                    {
                        while (topDim.m_lpSibling != null)
                        {
                            topDim = topDim.m_lpSibling;
                        }
                        if (topDim != newMember)
                        {
                            topDim.m_lpSibling = newMember;
                            newMember.m_lpPrevSib = topDim;
                        }
                    }

                }

                else
                {
                    // The current node already has children: walk its next-dimension chain to the
                    // level at lCol, falling back to the deepest one left of it.
                    curDim = newMember.m_lpParent =
                        m_pSSInfo.m_pCurRowNode.m_lpNextDim;
                    while (curDim != null && curDim.m_lCol < lCol)
                    {
                        zTree = curDim;
                        curDim = curDim.m_lpNextDim;
                    }
                    if (curDim == null)
                    {
                        curDim = zTree;
                    }

                    // Matching column: it becomes that node's sibling; otherwise it is spliced in
                    // as a new level below that node, taking over its children.
                    if (curDim.m_lCol == lCol)
                    {
                        curDim.m_lpSibling = newMember;
                        newMember.m_lpPrevSib = curDim;
                    }
                    else
                    {
                        newMember.m_lpNextDim = curDim.m_lpNextDim;
                        if (newMember.m_lpNextDim != null)
                        {
                            newMember.m_lpNextDim.m_lpParent = newMember;
                        }
                        curDim.m_lpNextDim = newMember;
                    }
                }
            }
            else if (m_pSSInfo.m_pCurRowNode.m_lCol == lCol)
            {
                // same column. just add a sibling
                m_pSSInfo.m_pCurRowNode.m_lpSibling = newMember;
                // Same column on a later row: a sibling sharing the current node's parent.
                newMember.m_lpPrevSib = m_pSSInfo.m_pCurRowNode;
                // parent will be same too.
                newMember.m_lpParent = m_pSSInfo.m_pCurRowNode.
                                        m_lpParent;
            }
            else
            {
                // determine which parent to add
                curDim = m_pSSInfo.m_pCurRowNode;
                // An outer column: climb parents while they lie right of lCol, keeping the last
                // one passed as provisional parent.
                while (curDim != null && curDim.m_lCol > lCol)
                {
                    newMember.m_lpParent = curDim;
                    curDim = curDim.m_lpParent;
                }

                if (curDim != null)
                {
                    if (curDim.m_lCol == lCol)
                    {
                        curDim.m_lpSibling = newMember;
                        newMember.m_lpPrevSib = curDim;
                        newMember.m_lpParent = curDim.m_lpParent;
                    }
                    else
                    {
                        // The found node's child sits on an earlier row, so that node is copied
                        // onto this row first and the new member hangs under the copy.
                        if (curDim.m_lpNextDim != null &&
                                curDim.m_lpNextDim.m_lRow < newMember.m_lRow)
                        {
                            addSSRowMember(newMember.m_lRow, curDim.m_lCol, curDim.m_dataValue);
                            m_pSSInfo.m_pCurRowNode.m_lpNextDim = newMember;
                            newMember.m_lpParent = m_pSSInfo.m_pCurRowNode;


                            EssSSTree topDim = m_pSSInfo.m_pRowRoot;

                            while (topDim != null && topDim.m_lCol < lCol)
                            {
                                topDim = topDim.m_lpNextDim;
                            }

                            if (topDim != null && topDim.m_lCol == lCol)
                            {
                                while (topDim.m_lpSibling != null)
                                {
                                    topDim = topDim.m_lpSibling;
                                }
                                if (topDim != newMember)
                                {
                                    topDim.m_lpSibling = newMember;
                                    newMember.m_lpPrevSib = topDim;
                                }
                            }
                        }
                        else
                        {
                            // Otherwise the new member becomes a level between curDim and its
                            // former children.
                            newMember.m_lpNextDim = curDim.m_lpNextDim;
                            if (newMember.m_lpNextDim != null)
                            {
                                newMember.m_lpNextDim.m_lpParent = newMember;
                            }
                            newMember.m_lpParent = curDim;
                            curDim.m_lpNextDim = newMember;
                        }
                    }
                }
            }
        }

        // Every later call attaches relative to this node, so members must arrive in row-major
        // grid order.
        m_pSSInfo.m_pCurRowNode = newMember;

        if (lCol + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
        {
            m_pSSInfo.m_lMaxCol = lCol + 1 -
                                    m_pInSSInfo.m_lStartCol;
        }

        EssSSTree topDim = m_pSSInfo.m_pRowRoot;
        while (topDim != null)
        {
            if (topDim.m_lCol == lCol)
            {
                break;
            }
            topDim = topDim.m_lpSibling;
        }

        return;
    }





    /**
     * Change link to column headers. Children point to their parent,
     * and the parent points to the child. Bi-directional.
     */
	private void assignParentChild()
    {
        // Links the just-finished tree row to the one above: each node of the current row gets the
        // previous-row node nearest by column as parent, and the parent takes its first such child
        // as its next-dimension link. Example: parents at columns 1 and 4, children at 1, 2, 4, 5:
        // 1 and 2 go under column 1, 4 and 5 under column 4; a tie stays with the left parent.
        EssSSTree topRoot, subRoot, subMostRoot;
        boolean isTop;

        subRoot = subMostRoot = null;
        topRoot = null;

        // Nothing is linked before a second tree row exists.
        if (m_pSSInfo.m_pCurRow != m_pSSInfo.m_pPrevRow &&
            m_pSSInfo.m_pPrevRow != null)
        {

            topRoot = m_pSSInfo.m_pCurRow;
            subRoot = m_pSSInfo.m_pPrevRow;

            // When the previous row is the title row every child attaches to its first node. The
            // nearest-parent search only moves right, so both rows must be in left-to-right order.
            isTop = m_pSSInfo.m_lTitleRow == subRoot.m_lRow;


            if (subRoot != null)
            {
                subMostRoot = subRoot.m_lpSibling;
            }

            while (topRoot != null && subRoot != null)
            {

                if (!isTop)
                {
                    // move to the previous row member closest to this column
                    while (subRoot.m_lpSibling != null &&
                           Math.abs(topRoot.m_lCol - subRoot.m_lCol) >
                           Math.abs(topRoot.m_lCol -
                                      subMostRoot.m_lCol))
                    {
                        subRoot = subMostRoot;
                        subMostRoot = subMostRoot.m_lpSibling;
                    }
                }

                // Only the first child reaching a parent becomes its next-dimension link; later
                // children just point up.
                if (subRoot.m_lpNextDim == null)
                {
                    subRoot.m_lpNextDim = topRoot;
                    topRoot.m_lpParent = subRoot;

                }
                else
                {
                    EssSSTree firstChild = subRoot.m_lpNextDim;
                    topRoot.m_lpParent = subRoot;
                }

                topRoot = topRoot.m_lpSibling;


            }                                // while

        }                                    // if


    }




    /**
     * Is the row a title row for the column tree?<br><br>
     */
    private boolean isTitleRow(EssSSTree vMember, int curRow)
                                        throws EssMAPIException
    {
        // Marks each member dimension of the node's sibling chain in m_auxcmi, which keeps its
        // marks across calls. The row is a title row when more than one of the first m_ndim
        // dimensions is marked.
        EssSSTree curDim;
        boolean sameTitleRow = false;
        boolean titleRow;

        curDim = vMember;

        while (curDim != null)
        {
            if (curDim.isMember())
            {
                if (sameTitleRow == false)
                {
                    // A dimension already marked by a member from an earlier row sets
                    // sameTitleRow.
                    if (m_pSSInfo.m_auxcmi[
                        curDim.getDimNo()-1] != 0)
                    {
                        if (curDim.m_lRow < curRow)
                        {
                            sameTitleRow = true;
                        }
                    }
                }
                m_pSSInfo.m_auxcmi[curDim.getDimNo()-1] = 3;
            }
            curDim = curDim.m_lpSibling;
        }

        int j = 0;
        for (int i = 0; i < m_ndim; i++)
        {
            if (m_pSSInfo.m_auxcmi[i] != 0)
                j++;
        }

        // A title row that repeats an already marked dimension from above throws error 1020008.
        titleRow = j > 1;
        if (titleRow && sameTitleRow)
        {
            throw new EssMAPIException(1020008);
        }

        return titleRow;
    }


    /**
     * Is the member sent in range.<br><br>
     */
    private boolean memberInRange(EssSSTree qNode,
                                          String[][] dmParam,
                                          boolean defaultChoice)
    {
        // With a name table, a member node is in range when its name equals one listed for its
        // dimension, and defaultChoice is not used. Without one, the node is tested against every
        // action range: implicit-range nodes give defaultChoice and generated nodes false, but
        // only when at least one range exists.
        if (dmParam != null)
        {
            if (qNode.isMember())
            {

                String[] dimMembers = dmParam[qNode.getDimNo()-1];

                if (dimMembers != null && dimMembers.length != 0)
                {
                    for (int k = 0; k < dimMembers.length; k++)
                    {
                        if (dimMembers[k] != null &&
                            dimMembers[k].compareTo(qNode.getMemberName()) == 0)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < m_wRangeCount; i++)
            {
                if (qNode.m_fImplRange)
                {
                    return defaultChoice;
                }
                if (qNode.m_fGenerated)
                {
                    return false;
                }
                // Inclusive bounds on original positions: a range starting at row 2 with 3 rows
                // covers rows 2 to 4, and columns likewise.
                if (qNode.m_lRow >= m_ActionRanges[i].getStartRow()
                    && qNode.m_lRow <=
                     m_ActionRanges[i].getStartRow() +
                                     m_ActionRanges[i].getNumRows()-1
                    && qNode.m_lCol >= m_ActionRanges[i].getStartColumn()
                    && qNode.m_lCol <=
                     m_ActionRanges[i].getStartColumn() +
                                m_ActionRanges[i].getNumColumns()-1)
                {
                    return defaultChoice;
                }
            }
        }



        return false;
    }


    /**
     * Is the member sent in range.<br><br>
     */
    private boolean memberInRange(EssSSTree qNode,
                                    String[][] dmParam,
                                    int startOfRange,
                                    int rangeItems,
                                    boolean defaultChoice)
    {
        // Same tests as the three-argument form, limited to action ranges startOfRange through
        // startOfRange + rangeItems - 1.
        if (dmParam != null)
        {
            if (qNode.isMember())
            {
                String[] dimMembers = dmParam[qNode.getDimNo()-1];
                if (dimMembers != null && dimMembers.length != 0)
                {
                    for (int k = 0; k < dimMembers.length; k++)
                    {
                        if (dimMembers[k] != null &&
                            dimMembers[k].compareTo(qNode.getMemberName()) == 0)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        else
        {
            // Indexes past the end of m_ActionRanges throw, so the slice must lie inside it.
            for (int i = startOfRange;
                    i < startOfRange + rangeItems; i++)
            {
                if (qNode.m_fImplRange)
                {
                    return defaultChoice;
                }
                if (qNode.m_fGenerated)
                {
                    return false;
                }
                if (qNode.m_lRow >= m_ActionRanges[i].getStartRow()
                    && qNode.m_lRow <=
                                m_ActionRanges[i].getStartRow() +
                                m_ActionRanges[i].getNumRows()-1
                    && qNode.m_lCol >= m_ActionRanges[i].getStartColumn()
                    && qNode.m_lCol <=
                                m_ActionRanges[i].getStartColumn() +
                                m_ActionRanges[i].getNumColumns()-1)
                {
                    return defaultChoice;
                }
            }
        }

        return false;
    }



    /**
     * Check whether the ancestor is on the parent chain of the node.<br><br>
     */
    private boolean sameAncestor(EssSSTree qNode, EssSSTree ancestor,
                                    boolean ancestorOnly)
    {
        // A null ancestor matches anything; otherwise the parent chain is climbed from the node
        // itself, so a node counts as its own ancestor.
        if (ancestor == null)
        {
            return true;
        }
        for (EssSSTree node = qNode; node != null; node = node.m_lpParent)
        {
            if (node == ancestor)
            {
                return true;
            }
        }
        return false;
    }



    /**
     * Unlink the subtree of the given node from the tree.<br><br>
     */
	private void destroySubTree(EssSSTree qHead)
    {
        // Unlinks qHead and the nodes below it from their sibling chains, starting at the deepest
        // level reached from qHead through next-dimension links and working back up through
        // parents; nodes are only unlinked, so their own links stay set.
        EssSSTree qNode, qPrev, topNode, levNode, headSibling;
        boolean isLeaf;
        boolean UOB;

        if (qHead == null)
            return;

        qNode = qHead;

        qPrev = qNode.m_lpParent;
        headSibling = qNode.m_lpSibling;

        // A leaf head is unlinked from its siblings and the walk ends at once.
        isLeaf = qNode.m_lpNextDim == null;


        UOB = false;

        while (qNode.m_lpNextDim != null)
        {
            qNode = qNode.m_lpNextDim;
        }

        if (qHead.m_lpNextDim != null)
        {
            topNode = qNode.m_lpParent;
        }
        else
        {
            topNode = null;
        }

        while (qNode != null)
        {

            levNode = qNode.m_lpSibling;

            // Stitches the neighbours together so the chain skips this node; the next sibling was
            // saved in levNode first.
            if (qNode.m_lpPrevSib != null)
            {
                qNode.m_lpPrevSib.m_lpSibling = qNode.m_lpSibling;
            }
            if (qNode.m_lpSibling != null)
            {
                qNode.m_lpSibling.m_lpPrevSib = qNode.m_lpPrevSib;
            }


            if (!UOB && !isLeaf)
            {
                qNode = levNode;
                if (qNode == null)
                {
                    qNode = topNode;
                    if (topNode != null)
                    {
                        topNode = topNode.m_lpParent;
                    }
                }




                // Nodes reached on a level that do not descend from qHead are passed over by
                // climbing further up.
                while (qNode != null &&
                    !sameAncestor(qNode, qHead, false))
                {
                    qNode = topNode;
                    if (topNode != null)
                        topNode = topNode.m_lpParent;
                }
                // Reaching qHead sets UOB, so the loop stops after unlinking qHead itself.
                if (qNode == qHead)
                {
                    UOB = true;
                }
            }
            else
            {
                qNode = null;
            }
        }


        /* remove itself now */

        if (qPrev != null && qPrev.m_lpNextDim == qHead)
        {
            // If the parent's first-child link was qHead, it moves to qHead's former next sibling.
            qPrev.m_lpNextDim = headSibling;
        }
    }




    /**
     * Adjust the rows of the grid (Row tree information).<br><br>
     */
    private int changeRowInfo(EssSSTree qNode, int lRow, int dRow,
                                boolean bColEq, boolean actualValue)
    {
        // Adds dRow to the row delta of nodes from the deepest level under qNode upward: that
        // level's siblings from the leaf on, then the leaf's parent and its later siblings, then
        // the grandparent, and so on. Always returns 0.
        EssSSTree dNode, cNode;
        EssSSTree tLeaf;
        cNode = dNode = null;

        tLeaf = qNode;

        if (tLeaf != null)
        {
            while (tLeaf.m_lpNextDim != null)
            {
                tLeaf = tLeaf.m_lpNextDim;
            }
            dNode = tLeaf.m_lpParent;
        }

        cNode = tLeaf;

        while (cNode != null)
        {

            // A node moves when it lies below lRow or, with bColEq, on lRow at or right of qNode's
            // shifted column; actualValue compares the original row, otherwise the shifted row.
            // Example: lRow 5, dRow 2: a node on row 7 gains 2 and is written to row 9.
            if (actualValue)
            {
                if (cNode.m_lRow > lRow ||
                    (bColEq && cNode.m_lRow == lRow &&
                     (cNode.m_lCol + cNode.m_lDeltaCol) >= (qNode.m_lCol + qNode.m_lDeltaCol)))
                {
                    cNode.m_lDeltaRow += dRow;
                }
            }
            else
            {
                if ((cNode.m_lRow + cNode.m_lDeltaRow) > lRow ||
                    bColEq &&
                       (cNode.m_lRow + cNode.m_lDeltaRow) == lRow &&
                    (cNode.m_lCol + cNode.m_lDeltaCol) >= (qNode.m_lCol + qNode.m_lDeltaCol))
                {
                    cNode.m_lDeltaRow += dRow;
                }
            }

            // End of a level: continue with the parent, then climb one more for the next switch.
            cNode = cNode.m_lpSibling;
            if (cNode == null)
            {
                cNode = dNode;
                if (dNode != null)
                {
                    dNode = dNode.m_lpParent;
                }
            }

        }


        return 0;
    }


    /**
     * Adjust the columns of the grid (column tree dimension).<br><br>
     */
    private void changeColInfo(EssSSTree qNode, int lCol, int dCol,
                                    int lRow, boolean bColEq, boolean actualValue)
    {
        // Adds dCol to the column delta of nodes in the same walk as changeRowInfo.
        EssSSTree dNode, cNode, tLeaf;

        dNode = cNode = null;

        tLeaf = qNode;
        cNode = qNode.m_lpParent;


            if (tLeaf != null)
            {
                while (tLeaf.m_lpNextDim != null)
                {
                    tLeaf = tLeaf.m_lpNextDim;
                }
                dNode = tLeaf.m_lpParent;
            }

        cNode = tLeaf;

        while (cNode != null)
        {

            if (actualValue)
            {
                // Nodes whose shifted row equals lRow never move; others move when right of lCol,
                // at lCol with bColEq, or on a row below qNode's shifted row.
                if ((cNode.m_lRow + cNode.m_lDeltaRow) ==
                            lRow)
                    ;
                else if ((cNode.m_lCol + cNode.m_lDeltaCol) > lCol ||
                        (bColEq &&
                         (cNode.m_lCol + cNode.m_lDeltaCol) == lCol) ||
                        (cNode.m_lRow + cNode.m_lDeltaRow) > (qNode.m_lRow + qNode.m_lDeltaRow))
                {
                    cNode.m_lDeltaCol += dCol;
                }
            }
            else
            {
                if ((cNode.m_lRow + cNode.m_lDeltaRow) ==
                    lRow)
                    ;
                else if ((cNode.m_lCol + cNode.m_lDeltaCol) > lCol ||
                        (bColEq &&
                         (cNode.m_lCol + cNode.m_lDeltaCol) == lCol) ||
                        (cNode.m_lRow + cNode.m_lDeltaRow) > (qNode.m_lRow + qNode.m_lDeltaRow))
                {
                    cNode.m_lDeltaCol += dCol;
                }
            }

            cNode = cNode.m_lpSibling;

            if (cNode == null)
            {
                cNode = dNode;
                if (dNode != null)
                {
                    dNode = dNode.m_lpParent;
                }
            }
        }
    }


    /**
     * Shift the columns of the dimension levels that lie right of the
     * given node.<br><br>
     */
    private void shiftRowItems(EssSSTree qNode, int dCol, EssSSTree member)
    {
        // Walks the next-dimension chain from member; the first level whose shifted column lies
        // right of qNode's is shifted by dCol together with all deeper levels, once.
        EssSSTree szTree;
        boolean doShift;

        doShift = false;

        szTree = member;
        while (szTree != null)
        {
            if (doShift == false)
            {
                if ((qNode.m_lCol + qNode.m_lDeltaCol) < (szTree.m_lCol + szTree.m_lDeltaCol))
                {
                    shiftColumn(szTree, dCol, false, -1);
                    doShift = true;
                }
            }

            // Computed after any shift, so m_lMaxCol grows to one past each level's new first
            // column.
            int k = szTree.m_lCol + szTree.m_lDeltaCol + 1;
            if (k - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
            {
                m_pSSInfo.m_lMaxCol = k - m_pInSSInfo.m_lStartCol;
            }

            szTree = szTree.m_lpNextDim;
        }
    }




    /**
     * Adds dCol to the column delta of cTree and its later siblings, then of each deeper level's
     * chain, starting from the next-dimension node of the previous level's starting node.
     */
    private void shiftColumn(EssSSTree cTree, int dCol,
                                boolean moveRight, int dRow)
             
    {
        EssSSTree eTree, curTree;

        eTree = curTree = cTree;
        while (curTree != null)
        {
            curTree.m_lDeltaCol += dCol;

            curTree = curTree.m_lpSibling;
            if (curTree == null)
            {
                eTree = curTree = eTree.m_lpNextDim;
            }
        }

    }

}
