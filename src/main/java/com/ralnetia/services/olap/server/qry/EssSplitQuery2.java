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

import java.util.ArrayList;
import java.util.Vector;

/**
 * Splits a grid into row slices that each repeat the header rows, and merges such slices back into
 * one grid. The header is every row above the first data row, and slices are cut at item
 * boundaries of one row-header dimension.
 */
public class EssSplitQuery2
{
	private static EssGValue BLANKVALUE = null;
	private static final int SSPROCROWLIMIT = 250000;
	private static final int AD_SSEXT_MEM_LABEL = 0;
	private static final int AD_SSEXT_MEM_MEMBER = 1;
	private static final int AD_SSEXT_MEM_GENNAME = 2;
	private static final int AD_SSEXT_MEM_LEVNAME = 3;
	private static final int AD_SSEXT_MEM_VTS = 4;
	private EssGValue[][] m_grid; // input grid
	private EssGSSTreeInfo m_pSSInfo;
	private EssGSSInput m_pInSSInfo;
	private EssGSSOutput m_pOutSSInfo;
	private int m_numRows, m_numCols, m_ndim;
	private int m_nrealdim;
	int m_wAction, m_wModifier;
	EssGDataRange[] m_ActionRanges;
	int m_wRangeCount;
	// connection used to query grid options
	private Object m_conn;

	// -------------------------------------------------------------------------
	// Method Name:	EssSplitQuery2
	//
	// Description:	Constructor for EssSplitQuery2 class
	//
	// Input:       connection, grid to split, action ranges, action
	//
	// Output:
	//
	// Comments:    None
	//
	// -------------------------------------------------------------------------
	public EssSplitQuery2(Object conn, EssGValue[][] grid, EssGDataRange[] ranges, int action)
	{
		// BLANKVALUE is static and is rebuilt by every constructor. If creation fails it keeps its
		// earlier value, which is null until one creation succeeds; addSSBlank and addSSRowBlank
		// write this value into grids.
		try {
			BLANKVALUE = new EssGValue(EssDatatype.BLANK);
		} catch (InstantiationException ex) {
		}
		m_wRangeCount = 0;
		m_conn = conn;
		m_wAction = action;
		m_grid = grid;
		m_pSSInfo = new EssGSSTreeInfo();
		m_pSSInfo.m_pRange = ranges;
		// m_pSSInfo.m_pRange and m_ActionRanges are the caller's array, so adjustSelectedRange
		// changes the caller's range objects.
		m_ActionRanges = ranges;
		if (m_ActionRanges != null) {
		    // A null range array leaves the count at 0, so memberInRange without a member list
		    // then returns false.
		    m_wRangeCount = m_ActionRanges.length;
		}
		m_pSSInfo.m_wRangeItems = 1;
		// With a null grid the constructor stops before the input and output structures exist.
		// Only the static merge methods work then; splitGrid needs a grid with at least one row.
		if (m_grid == null)
		{
			return;
		}
        m_numRows = m_grid.length;
        // The width comes from row 0, so the grid must have at least one row and is treated as
        // rectangular.
        m_numCols = m_grid[0].length;
		// initStructs creates m_pInSSInfo and m_pOutSSInfo, which every following line fills.
		// initSSTable also needs m_numRows and m_numCols set above. getSSAction and getSSFormat OR
		// flags into the new structures, so they must come last.
		initStructs(); //init all grid values, SSInfo values
		m_pInSSInfo.m_hpSSInTable = m_grid;
		initSSTable(); // set some input/output zeroed values
		getSSAction();
		getSSFormat();
	}

	//-------------------------------------------------------------------------
	// Method Name:	mergeSplitOpResults(Vector)
	//
	// Description:	Merges a series of split grids into one grid
	//
	// Input:   Vector of Object arrays, each of which represents one grid.
	//
	// Output:  EssGValue array representing merged grid
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	public static EssGValue[][] mergeSplitOpResults(Vector pieces) throws EssMAPIException
	{
		EssGValue[][] merged = null, returnGrid, gridFroVector;
		// Null or empty input returns null, not an empty grid.
		if (pieces == null || pieces.size() == 0)		{ return merged; }
		int numPieces = pieces.size();
		Vector vecOfGrids = new Vector();
		Object[] tempPiece = null;
		for (int i = 0; i < numPieces; i++) {
			tempPiece = (Object[])pieces.elementAt(i);
			// The width is taken from the first row, so every piece must hold at least one row.
			gridFroVector = new EssGValue[tempPiece.length][((EssGValue[])tempPiece[0]).length];
			for (int j = 0; j < gridFroVector.length; j++) {
				gridFroVector[j] = (EssGValue[])tempPiece[j];
			}
			vecOfGrids.addElement(gridFroVector);
		}
		gridFroVector = (EssGValue[][])vecOfGrids.elementAt(0);
		int sizeFirstHeaderSet = getFirstDataRow(gridFroVector);
		int maxCol = gridFroVector[0].length;
		int totalRows = gridFroVector.length;
		for (int i = 1; i < numPieces; i++) {
			returnGrid = (EssGValue[][])vecOfGrids.elementAt(i);
			// Every piece must match the first in width, judged by its first row, and in first
			// data row. Otherwise the header rows of the first piece would not describe it.
			if (returnGrid[0].length != maxCol) {
				throw new EssMAPIException(-1, 4, EssMessage.getLocalizedMessageString("The_grids_to_be_merged_have_different_number_of_columns"));
			}
			if (getFirstDataRow(returnGrid) != sizeFirstHeaderSet) {
				throw new EssMAPIException(-1, 4, EssMessage.getLocalizedMessageString("The_grids_to_be_merged_have_different_number_of_columns_member_rows"));
			}
			// Only the first piece keeps its header rows; each later piece adds its rows from its
			// first data row on. Pieces of 10 and 8 rows with 3 header rows merge into 10 + 5 = 15
			// rows.
			totalRows += (returnGrid.length - sizeFirstHeaderSet);
		}
		gridFroVector = new EssGValue[totalRows][maxCol];
		// System.arraycopy copies row references, so the merged grid shares its row arrays with
		// the pieces.
		System.arraycopy(vecOfGrids.elementAt(0), 0, gridFroVector, 0, ((EssGValue[][])vecOfGrids.elementAt(0)).length);
		int nextPosToAddGrid = ((EssGValue[][])vecOfGrids.elementAt(0)).length;
		for (int i = 1; i < numPieces; i++) {
			returnGrid = (EssGValue[][])vecOfGrids.elementAt(i);
			// Unlike the array overload, leading labels that repeat the previous piece are not
			// blanked here.
			System.arraycopy(returnGrid, sizeFirstHeaderSet, gridFroVector, nextPosToAddGrid, (returnGrid.length - sizeFirstHeaderSet));
			nextPosToAddGrid += (returnGrid.length - sizeFirstHeaderSet);
		}
		merged = gridFroVector;
		return merged;
	}

	//-------------------------------------------------------------------------
	// Method Name:	mergeSplitOpResults(EssGValue[][][])
	//
	// Description:	Merges a series of split grids into one grid
	//
	// Input:   EssGValue array of arrays of arrays, each member of the array
	//          is a grid.
	//
	// Output:  EssGValue array representing merged grid
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	public static EssGValue[][] mergeSplitOpResults(EssGValue[][][] grids) throws EssMAPIException
	{
		EssGValue[][] merged = null, returnGrid, gridFroVector;
		// Null or empty input returns null, not an empty grid.
		if (grids == null || grids.length == 0)		{ return merged; }
		int numPieces = grids.length;
		gridFroVector = grids[0];
		int sizeFirstHeaderSet = getFirstDataRow(gridFroVector);
		int maxCol = gridFroVector[0].length;
		int totalRows = gridFroVector.length;
		for (int i = 1; i < numPieces; i++) {
			returnGrid = grids[i];
			if (returnGrid[0].length != maxCol) {
				throw new EssMAPIException(-1, 4, EssMessage.getLocalizedMessageString("The_grids_to_be_merged_have_different_number_of_columns"));
			}
			if (getFirstDataRow(returnGrid) != sizeFirstHeaderSet) {
				throw new EssMAPIException(-1, 4, EssMessage.getLocalizedMessageString("The_grids_to_be_merged_have_different_number_of_header_rows"));
			}
			totalRows += (returnGrid.length - sizeFirstHeaderSet);
		}
		gridFroVector = new EssGValue[totalRows][maxCol];
		System.arraycopy(grids[0], 0, gridFroVector, 0, grids[0].length);
		int nextPosToAddGrid = grids[0].length;
		for (int i = 1; i < numPieces; i++) {
			returnGrid = grids[i];
			// This runs before the copy, but the copy moves only row references. The blanked cells
			// therefore appear both in the merged grid and in the caller's grids[i].
			fixGridsToBeMergedForDuplicateFirstRow(returnGrid, grids[i-1], sizeFirstHeaderSet);
			System.arraycopy(returnGrid, sizeFirstHeaderSet, gridFroVector, nextPosToAddGrid, (returnGrid.length - sizeFirstHeaderSet));
			nextPosToAddGrid += (returnGrid.length - sizeFirstHeaderSet);
		}
		merged = gridFroVector;
		return merged;
	}

	//-------------------------------------------------------------------------
	// Method Name:	fixGridsToBeMergedForDuplicateFirstRow
	//
	// Description:	This method is to deal with situations where the leading row
    //              labels of the first data row in one grid repeat the last labels
    //              of the previous grid.  Those leading labels are blanked out.
    //
	// Input:   returnGrid is the grid to be checked, previousGrid is the grid
    //          before it, sizeFirstHeaderSet is the first data row
	//
	// Output:  returnGrid from above is updated to be blank for duplicated
    //          leading labels of its first data row.
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private static void fixGridsToBeMergedForDuplicateFirstRow(EssGValue[][] returnGrid, EssGValue[][] previousGrid, int sizeFirstHeaderSet) {
		int stop = 0, blankCount = 0;
		EssGValue[] firstDataRow = returnGrid[sizeFirstHeaderSet];
		// find the first cell of type 7 or 3
		for (; stop < firstDataRow.length; stop++) {
			if (firstDataRow[stop] != null && ((firstDataRow[stop].getCellTypebyValue() == 7) ||
					firstDataRow[stop].getCellTypebyValue() == 3)) {
				break;
			}
		}
		boolean[] shouldBlank = new boolean[stop];
		for (int i = (stop-1); i >= 0; i--) {
			if (firstDataRow[i] == null) { continue; }
			// Non-null cells left of stop must hold String values, or the cast fails.
			String valToCheck = ((String)firstDataRow[i].getValue()).trim();
			// compare with the last label in the same column of the previous grid
			for (int j = (previousGrid.length-1); j >= sizeFirstHeaderSet; j--) {
				if (previousGrid[j][i] != null && ((previousGrid[j][i].getCellTypebyValue() ==
						10) || (previousGrid[j][i].getCellTypebyValue() ==
						19))) {
					if (((String)previousGrid[j][i].getValue()).trim().equals(valToCheck)) {
						shouldBlank[i] = true;
					}
					break;
				}
			}
		}
		// Only an unbroken run of matches starting at column 0 is blanked. Matches of true, false,
		// true in columns 0, 1 and 2 blank column 0 alone.
		for (int i = 0; i < shouldBlank.length; i++) {
			if (shouldBlank[i]) { blankCount++; } else { break; }
		}
		for (int i = 0; i < blankCount; i++) {
			// This writes the EssGValue.BLANK constant, not the BLANKVALUE field of this class.
			firstDataRow[i] = EssGValue.BLANK;
		}
	}

    //-------------------------------------------------------------------------
	// Method Name:	splitGrid
	//
	// Description:	Actually splits the given grid passed into the constructor
	//
	// Input:   int - numOfSplits indicates the number of pieces to put into
	//          the Vector that is returned
	//
	// Output:  Vector of grids (slices of the grid initially passed in to the
	//          class)
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	public Vector splitGrid(int numOfSplits) throws EssMAPIException
	{
		EssGDataRange[] ranges;
		Vector splitGrids;
		// Call the same routine to get the first spot with a data value
		getFirstDataCell();
		genColumnTree(); // add all columns to my tree
		resetTableToDataRow(); // reset the data row on the input table
		this.genRowTree(); // add all members of the grid to my row tree
		// ranges[0] is the header and the rest are numOfSplits row slices, so the returned Vector
		// holds numOfSplits grids.
		ranges = getSplitRanges(numOfSplits);
		splitGrids = splitGridForRetrieve(ranges, numOfSplits);
		return splitGrids;
	}

	private Vector splitGridForRetrieve(EssGDataRange[] ranges, int numOfSplits) throws EssMAPIException
	{
		Vector outputEssGValue = new Vector();
		EssGValue[][] currentGrid;
		EssGDataRange masterRange = ranges[0];
		int numOfRowsInHeaderPortion = (int)masterRange.getNumRows();
		// sliceRowNum is a running counter, so slices are taken back to back starting right after
		// the header rows. This agrees with getSplitRanges only while its ranges are contiguous
		// and the first one starts at the header size.
		int sliceRowNum = numOfRowsInHeaderPortion;
		for (int slice = 0; slice < ranges.length-1; slice++) {
			// Each slice is its header rows plus its range rows. A 2-row header with slices of 3
			// and 4 rows gives grids of 5 and 6 rows, reading source rows 2-4 and then 5-8.
			currentGrid = new EssGValue[(int)(ranges[slice+1].getNumRows() + numOfRowsInHeaderPortion)][m_numCols];
			// copy the header rows into every slice
			for (int metaRow = 0; metaRow < numOfRowsInHeaderPortion; metaRow++) {
				// Row arrays are shared, not copied. Every slice and the source grid hold the same
				// header row objects, so a cell written through one slice shows in all of them.
				currentGrid[metaRow] = m_grid[metaRow];
			}
			// now we need to loop as many times as needed based on the number of rows in the split
			for (int insertRow = numOfRowsInHeaderPortion; insertRow < currentGrid.length; insertRow++) {
				currentGrid[insertRow] = m_grid[sliceRowNum];
				sliceRowNum++;
			}
			outputEssGValue.addElement(currentGrid);
		}
		return outputEssGValue;
	}

	//-------------------------------------------------------------------------
	// Method Name:	getFirstDataRow(EssGValue[][])
	//
	// Description:	This method will look through the grid and find where the last of the row headers end
	//
	// Input:       grid to inspect
	//
	// Output:      first data row, 0 for an empty grid
	//
	// Comments:    Nothing specific
	//
	//-------------------------------------------------------------------------
	private static int getFirstDataRow(EssGValue[][] grid)
	{
		// A grid with no rows or no columns gives 0.
		if (grid == null || grid.length == 0 || grid[0].length == 0) { return 0; }
		int firstDataRow = 1, cGCol, cGRow, cAttribute;
		short cCellType, tpCellType, leftCellType;
		// Row 0 and column 0 are never candidates, because each candidate reads the cell above it
		// and column 0 of its row.
		for (cGRow = 1; cGRow < grid.length; cGRow++) {
			for (cGCol = 1; cGCol < grid[0].length; cGCol++) {
				// a null cell is treated as type 4
				cCellType = 4;
				if (grid[cGRow][cGCol] != null) { cCellType = grid[cGRow][cGCol].getCellTypebyValue(); }
				switch(cCellType) {
					// value cell types
					case 3: case 4:
					case 7: case 8:
					case 9:
							// get the type of what is above us, left and the row header to our left
							cAttribute = 4;
							if (grid[cGRow-1][cGCol] != null) {
							    cAttribute = grid[cGRow-1][cGCol].getCellTypebyValue(); 
							}
							leftCellType = 4;
							if (grid[cGRow][cGCol-1] != null) {
							    leftCellType = grid[cGRow][cGCol-1].getCellTypebyValue(); 
							}
							tpCellType = 4;
							if (grid[cGRow][0] != null) {
							    tpCellType = grid[cGRow][0].getCellTypebyValue();
							}
							// if the cell above and the first cell of the row are label cells
							// (types 1, 10, 18 and 19) then we quit
							if ( (cAttribute == 1 ||
								cAttribute == 10 ||
								cAttribute == 18 ||
								cAttribute == 19)
								&&
								(tpCellType == 1 ||
								tpCellType == 10 ||
								tpCellType == 18 ||
								tpCellType == 19)
								) { 
								// A value cell (a null counts as type 4) with a label above it and
								// a label in column 0 marks the first data row. Unlike
								// getFirstDataCell, the cell to its left does not have to be a
								// label.
								return cGRow; 
							}
							break;
					default:
							break;
				}
			}
		}
		// If no row matches, including a grid of one row, the result is 1.
		return firstDataRow;
	}
	//-------------------------------------------------------------------------
	// Method Name:	getFirstDataCell
	//
	// Description:	This is a routine that looks at the grid and determines the first data cell in the table
	//
	// Input:
	//
	// Output:
	//
	// Comments:    Nothing specific
	//
	//-------------------------------------------------------------------------
	private void getFirstDataCell()
	{
		int cGCol, cGRow, cAttribute, cCellType;
		short leftCellType, tpCellType;
		// start at the top of the table and go left to right, top to bottom looking for a data cell
		// default to the data cell at row one, column one
		m_pInSSInfo.m_lDataCol = m_pInSSInfo.m_lDataRow = 1;
		// Scanning starts at row 1 and column 1 because the cells above, to the left and in column
		// 0 are read. A grid of one row or one column keeps the defaults of 1 and 1.
		for (cGRow = 1; cGRow < m_numRows; cGRow++) {
			for (cGCol = 1; cGCol < m_numCols; cGCol++) {
				cCellType = 4;
				if (m_grid[cGRow][cGCol] != null) { cCellType = m_grid[cGRow][cGCol].getCellTypebyValue(); }
				switch(cCellType) {
						// value cell types
						case 3: case 4:
						case 7: case 8:
						case 9:
							// get the type of what is above us, left and the row header to our left
							cAttribute = 4;
							if (m_grid[cGRow-1][cGCol] != null) {
							    cAttribute = m_grid[cGRow-1][cGCol].getCellTypebyValue();
							}
							leftCellType = 4;
							if (m_grid[cGRow][cGCol-1] != null) { 
								leftCellType = m_grid[cGRow][cGCol-1].getCellTypebyValue();
							}
							tpCellType = 4;
							if (m_grid[cGRow][0] != null) {
							    tpCellType = m_grid[cGRow][0].getCellTypebyValue();
							}
							// if the cells above, to the left and at the start of the row are all
							// label cells (types 1, 10, 18 and 19) then we quit
							if ( (cAttribute == 1 ||
								cAttribute == 10 ||
								cAttribute == 18 ||
								cAttribute == 19)
								&&
								(leftCellType == 1 ||
								leftCellType == 10 ||
								leftCellType == 18 ||
								leftCellType == 19)
								&&
								( tpCellType == 1 ||
								tpCellType == 10 ||
								tpCellType == 18 ||
								tpCellType == 19)
								) {
									m_pInSSInfo.m_lDataRow = cGRow;
									m_pInSSInfo.m_lDataCol = cGCol;
									return;
							}
							break; // data cell type down in middle
						default:
							break;
				} // end of switch for cCellType
			}
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	getSplitRanges
	//
	// Description:	This routine generates the ranges for the split operation
	//
	// Input:   int number of splits
	//
	// Output:  EssGDataRange[] split ranges, the first one covers the header rows
	//
	// Comments:	None
	//
	//-------------------------------------------------------------------------
	private EssGDataRange[] getSplitRanges(int numOfSplits) throws EssMAPIException
	{
		int lastColumnNumber, numOfItems;
		ArrayList splitRanges = new ArrayList();
		// the first range is the header portion above the data
		splitRanges.add(new EssGDataRange(0L,0L,m_pInSSInfo.m_lDataRow,m_numCols));
		// find the first row header column holding at least as many items as splits;
		// the column index ends one past the column that was checked last
		numOfItems = 0;
		lastColumnNumber = 0;
		// The post-increment leaves lastColumnNumber one past the column checked last. If no
		// column reaches numOfSplits, numOfItems keeps the count of the last column checked. If
		// m_lDataCol is 0, no column is checked and numOfItems stays 0.
		while ((lastColumnNumber < m_pInSSInfo.m_lDataCol) &&
			(numOfItems = getNumOfItemsInColumn(lastColumnNumber++)) < numOfSplits) {
		}
		// now we know where to start and stop - do the split
		int itemsPerSlice = (numOfItems/numOfSplits);
		if (itemsPerSlice == 0)
		{
			throw new EssMAPIException(-1, 4, EssMessage.getLocalizedMessageString("The_grid_does_not_have_enough_rows_to_split"));
		}
		// moves us to the dimension we want to work on
		EssSSTree splitTree = m_pSSInfo.m_pRowRoot;
		int currentDim = 0;
		// The pre-increment moves lastColumnNumber - 1 steps. That lands on the same dimension
		// getNumOfItemsInColumn counted last, because it was called with the value before the
		// post-increment.
		while (splitTree.m_lpNextDim != null && ++currentDim < lastColumnNumber) {
			splitTree = splitTree.m_lpNextDim;
		}
		// splitTree is now set to the beginning of column/dimension we want - add starts and stops
		int startOfRange = 0;
		int stopOfRange;
		// Example: items at rows 3, 5, 7, 9, 11 and 13 with 3 splits give 2 items per slice and
		// the ranges rows 3-6, rows 7-10, and row 11 to the end of the grid.
		for (int slice = 0; slice < numOfSplits; slice++)
		{
			startOfRange = splitTree.m_lRow;
			for (int rangeItem = 0; rangeItem < itemsPerSlice; rangeItem++) {
				if (splitTree.m_lpSibling != null) {
					splitTree = splitTree.m_lpSibling;
				}
			}
			stopOfRange = splitTree.m_lRow;
			// the last slice takes all remaining rows
			if (slice == numOfSplits-1)
			{
				// Using m_numRows gives the last slice every remaining row, including rows below
				// its last item.
				stopOfRange = m_numRows;
			}
			// add range
			splitRanges.add(new EssGDataRange(startOfRange,0L,stopOfRange-startOfRange,m_numCols));
		}
		EssGDataRange[] ranges = new EssGDataRange[splitRanges.size()];
		for (int lineNum = 0; lineNum < splitRanges.size(); lineNum++)
		{
			ranges[lineNum] = (EssGDataRange)splitRanges.get(lineNum);
		}
		return ranges;
	}
	//-------------------------------------------------------------------------
	// Method Name:	getNumOfItemsInColumn
	//
	// Description:	This routine counts the number of items of one row tree dimension (maps to a column)
	//
	// Input:   int column desired
	//
	// Output:  int count of items in that column
	//
	// Comments:	None
	//
	//-------------------------------------------------------------------------
	private int getNumOfItemsInColumn(int columnNumber)
	{
		// The count includes the head node, so the result is at least 1. If columnNumber is past
		// the deepest dimension, the walk stops at the deepest one.
		int count = 1;
		// moves us to the dimension we want to work on
		EssSSTree tree = m_pSSInfo.m_pRowRoot;
		int currentDim = 0;
		while (tree.m_lpNextDim != null && currentDim++ < columnNumber) {
			tree = tree.m_lpNextDim;
		}
		// we are now at the beginning of the columnNumber
		while (tree.m_lpSibling != null)
		{
			count++;
			tree = tree.m_lpSibling;
		}
		return count;
	}
	//-------------------------------------------------------------------------
	// Method Name:	outputData
	//
	// Description:	This method focuses only outputting the data portion of the simple spreadsheet
	//
	// Input:       EssGValue[][] of filter action results
	//				int last row and last column inserted - used to place data without having to loop and search
	//
	// Output:
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void outputData(EssGValue[][] resultantResult, int currentRow, int currentCol)
	{
		EssSSTree rTree = null, cTree = null, cRoot = null;
		int cCol;
		int lirCounter = 0;
		int dtCCount = 0;
		// go to last column and row on the Y axis
		rTree = m_pSSInfo.m_pRowRoot;
		while (rTree != null && rTree.m_lpNextDim != null) { rTree = rTree.m_lpNextDim; }
		// go to lowest dimension of top axis
		cRoot = m_pSSInfo.m_pRoot;
		while (cRoot != null && cRoot.m_lpNextDim != null) { cRoot = cRoot.m_lpNextDim; }
		// account for having names on both rows and columns
		if (m_pInSSInfo.m_fInputBothNameAlias) {
				// get the row column count to offset width
				dtCCount = m_pInSSInfo.m_lDupRowDims;
		}
		// start at last column and row of both our trees - start at our last row
		lirCounter = rTree.m_lRow + rTree.m_lDeltaRow;
		cCol = cRoot.m_lCol + cRoot.m_lDeltaCol + dtCCount;
		// The walk stops at the first row node whose shifted row reaches currentRow.
		while (rTree != null && lirCounter < currentRow)
		{
			// loop while we have columns and until we are past our inserted actions column
			for (cTree = cRoot; cTree != null && cCol < currentCol; cTree = cTree.m_lpSibling)
			{
				cCol = cTree.m_lCol + cTree.m_lDeltaCol + dtCCount; // account for name cols
				// Values are read at the original row and column and written at the shifted
				// position.
				resultantResult[lirCounter][cCol] = m_grid[rTree.m_lRow][cTree.m_lCol + dtCCount];
			}
			// move to next row
			rTree = rTree.m_lpSibling;
			if (rTree != null)     { lirCounter = rTree.m_lRow + rTree.m_lDeltaRow; }
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	outputColumnTree
	//
	// Description:	This method only outputs root column tree - mostly used for repeat member style
	//
	// Input:       EssGValue[][] reference to use for output
	//
	// Output:      None
	//
	// Comments:    Nothing
	//
	//-------------------------------------------------------------------------
	private void outputColumnTree(int maxRow, int maxCol, int numDimensions, EssGValue[][] grid)
	{
		EssSSTree cRTree = null; // Current column tree reference
		EssSSTree dimTree = null; // head of the current dimension
		int cCol, cRow, pCol, pRow;
		cRTree = dimTree = m_pSSInfo.m_pRoot;
		if (cRTree == null) { return;	 }
		pCol = -1;
		pRow = 0;
		cRow = 0;
		int dtCCount = 0;
		// handle the name duplicates
		if (m_pInSSInfo.m_fInputBothNameAlias) {
				// get the row column count to offset width
				dtCCount = m_pInSSInfo.m_lDupRowDims;
		}
		while (cRow < maxRow)
		{
			cRow = cRTree.m_lRow + cRTree.m_lDeltaRow;
			cCol = cRTree.m_lCol + cRTree.m_lDeltaCol + dtCCount;
			// account for possible empty segments
			int numOfSkips = (cRow-pRow)*numDimensions + (cCol-pCol) - 1;
			if (numOfSkips > 0)
			{
				addSSBlank(grid, pRow, pCol + 1, numOfSkips, numDimensions);
			}
			grid[cRow][cCol] = cRTree.m_dataValue;
			// setup to next in the column tree
			pCol = cCol;
			pRow = cRow;
			// take the sibling, or the head of the next dimension when the siblings run out
			if ((cRTree = cRTree.m_lpSibling) == null) { cRTree = dimTree = dimTree.m_lpNextDim; }
			if (cRTree == null) { break; }
		}
		// repeat labels into the empty cells that follow them
		if ((m_pInSSInfo.m_wFormat & 0x800) > 0)
		{
			for (int row = 0; row < maxRow; row++) {
				for (int col = maxCol; col < numDimensions; col++)
				{
					// Going left to right lets one label repeat across a run of empty cells. A
					// failed copy leaves the cell as it was.
					if (grid[row][col].getCellTypebyValue() == 4 &&
						col > 0 && grid[row][col-1].getCellTypebyValue() != 4)
					{
						EssGValue old = grid[row][col-1];
						try {
							grid[row][col] = new EssGValue(old.getValue(), old.getCellType());
							grid[row][col].setAttributesValue(old.getAttributesValue());
						} catch (Exception ignore) { }
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	outputRowTree
	//
	// Description:	This method only outputs root row tree - mostly used for repeat member style
	//
	// Input:       first row, column and row limits, EssGValue[][] reference to use for output
	//
	// Output:      None
	//
	// Comments:    Nothing
	//
	//-------------------------------------------------------------------------
	private void outputRowTree(int startRow, int maxCol, int maxRow, EssGValue[][] grid)
	{
		EssSSTree cRTree = null; // Current row tree reference
		EssSSTree dimTree = null; // head of the current dimension
		int cCol, cRow, pCol, pRow;
		cRTree = dimTree = m_pSSInfo.m_pRowRoot;
		if (cRTree == null) { return;	 }
		cCol = 0;
		pCol = 0;
	    pRow = cRTree.m_lRow + cRTree.m_lDeltaRow;
		while (cCol < maxCol)
		{
	        cRow = cRTree.m_lRow + cRTree.m_lDeltaRow;
			cCol = cRTree.m_lCol + cRTree.m_lDeltaCol;
			// Counts cells in column-major order, with maxRow - startRow as the column height.
			int numOfSkips = (cCol-pCol)*(maxRow-startRow) + (cRow-pRow) - 1;
			if (numOfSkips > 0)
			{
				// addSSRowBlank does not wrap, so blanks past maxRow are dropped.
				addSSRowBlank(grid, pRow + 1, pCol, numOfSkips, maxRow);
			}
			// with names and aliases both shown every dimension takes two columns
			int outCol = cCol;
			if (m_pInSSInfo.m_fInputBothNameAlias) {
			    // With names and aliases both shown, the alias is read from the input column right
			    // after the name.
			    outCol = outCol * 2;
			}
			grid[cRow][outCol] = cRTree.m_dataValue;
			if (m_pInSSInfo.m_fInputBothNameAlias) {
				if (numOfSkips > 0)
				{
					addSSRowBlank(grid, pRow + 1, pCol + 1, numOfSkips, maxRow);
				}
			    grid[cRow][outCol + 1] = m_grid[cRTree.m_lRow][(cRTree.m_lCol * 2) + 1];
			}
			// setup to next in the row tree
			pCol = cCol;
			pRow = cRow;
			// take the sibling, or the head of the next dimension when the siblings run out
			if ((cRTree = cRTree.m_lpSibling) == null) { cRTree = dimTree = dimTree.m_lpNextDim; }
			if (cRTree == null) { break; }
		}
		int outputMaxCol;
		outputMaxCol = maxCol;
		// fill forward col dim for column names
		if (m_pInSSInfo.m_fInputBothNameAlias) {
				outputMaxCol = maxCol * 2;
		}
        if ((m_pInSSInfo.m_wFormat & 0x800) > 0)
		{
			for (int col  = 0; col < outputMaxCol; col++) {
				for (int row = startRow; row < maxRow; row++)
				{
					// Going top to bottom lets one label repeat down a run of empty cells. A
					// failed copy leaves the cell as it was.
					if (grid[row][col].getCellTypebyValue() == 4 &&
						row > 0 && grid[row-1][col].getCellTypebyValue() != 4)
					{
						EssGValue old = grid[row-1][col];
						try {
							grid[row][col] = new EssGValue(old.getValue(), old.getCellType());
							grid[row][col].setAttributesValue(old.getAttributesValue());
						} catch (Exception ignore) { }
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	adjustSelectedRange
	//
	// Description:	This method adjusts the passed range to work in the context of preserved member vars on SSInfo
	//
	// Input:
	//
	// Output:
	//
	// Comments:    Nothing
	//
	//-------------------------------------------------------------------------
	private void adjustSelectedRange()
	{
		// setup output arrays to adjust ranges
		int[] outCol = new int[m_pInSSInfo.m_lNoAccessCellCol];
		int[] outRow = new int[m_pInSSInfo.m_lNoAccessCellCol]; // by default set these out of range
		for (int i = 0; i < m_pInSSInfo.m_lNoAccessCellCol; i++) {
			outCol[i] = i;
			outRow[i] = -1;
		}
		// loop through my array of dim based output columns and set the rows -- makes operation less complex later
		for (int dim = 0; dim < m_ndim; dim++)
		{
			if (m_pSSInfo.m_pfColumn[dim] == false)
			{
				if (m_pSSInfo.m_pMemOrgCol[dim] != -1)
				{
					outRow[m_pSSInfo.m_pMemOrgCol[dim]] = m_pSSInfo.m_pMemRow[dim];
					if (m_pSSInfo.m_pMemOrgCol[dim] + 1 < m_pInSSInfo.m_lNoAccessCellCol)
					{
						outRow[m_pSSInfo.m_pMemOrgCol[dim] + 1] = m_pSSInfo.m_pMemRow[dim];
					}
				}
			}
		}
		int resetCurRow = -1;
		for (int i = 0; i < m_pInSSInfo.m_lNoAccessCellCol; i++)
		{
			if (outRow[i] == outCol[i])
			{
				resetCurRow = i;
				break;
			}
		}
		// When the first column that maps to itself is i > 0, every column before it also maps to
		// itself.
		if (resetCurRow > 0)
		{
			for (int i = 0; i < resetCurRow; i++)
			{
				outRow[i] = outCol[i];
			}
		}
		int curRow = outRow[0];
		for (int i = 0; i < m_pInSSInfo.m_lNoAccessCellCol; i++)
		{
			// Remaining -1 entries count up from the previous value, so [0, -1, 5, -1] becomes [0,
			// 1, 5, 6]. A leading -1 becomes 0.
			if (outRow[i] == -1) { outRow[i] = curRow + 1; }
			curRow = outRow[i];
		}
		// loop through each range and get proper col out of the setup
		for (int rangeN = 0; rangeN < m_ActionRanges.length; rangeN++)
		{
			// Ranges are changed in place, and they are the objects passed to the constructor.
			EssGDataRange r = m_ActionRanges[rangeN];
			long startCol = r.getStartColumn();
			long startRow = r.getStartRow();
			long numberOfCols = r.getNumColumns();
			// determine if in data portion or out and set col accordingly
			if (startRow < m_pInSSInfo.m_lNoAccessCellRow)
			{
				r.setStartColumn(r.getStartColumn() - m_pInSSInfo.m_lNumInputRowDim);
			}
			if (startCol < m_pInSSInfo.m_lNoAccessCellCol && startRow >= m_pInSSInfo.m_lNoAccessCellRow)
			{
				r.setStartColumn(outRow[(int)startCol]);
			}
			if (startCol >= m_pInSSInfo.m_lNoAccessCellCol && startRow >= m_pInSSInfo.m_lNoAccessCellRow)
			{
				// just normal adjustment for a 2 dimensional op
				r.setStartColumn(r.getStartColumn() - m_pInSSInfo.m_lNumInputRowDim);
			}
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	addSSBlank
	//
	// Description:	This method adds a set of empty cells to an output grid, wrapping at the table width
	//
	// Input: grid, row and column of the first cell to fill,
	//			numOfSkips is the number of cells to add, table width
	//
	// Output:  none
	//
	// Comments:	None
	//
	//-------------------------------------------------------------------------
    private void addSSBlank(EssGValue[][] grid, int row, int column, int numOfSkips, int tableWidth)
    {
		int curRow = row, curCol = column, i = 0;
		while (i++ < numOfSkips)
		{
			// The wrap is checked before each write, so a start column equal to tableWidth begins
			// on the next row.
			if (curCol == tableWidth)
			{
				curCol = 0;
				curRow++;
			}
			grid[curRow][curCol++] = BLANKVALUE;
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	addSSRowBlank
	//
	// Description:	This method adds a set of empty cells down one column of an output grid
	// 					This variant is specific to row based adds
	//
	// Input: grid, row and column of the first cell to fill,
	//			numOfSkips is the number of cells to add, table height
	//
	// Output:  none
	//
	// Comments:	None
	//
	//-------------------------------------------------------------------------
    private void addSSRowBlank(EssGValue[][] grid, int row, int column, int numOfSkips, int tableHeight)
    {
		int curRow = row, curCol = column, i = 0;
        while (i++ < numOfSkips)
		{
            // Stops at the table height instead of wrapping, dropping any extra blanks.
            if (curRow == tableHeight) { break; }
			grid[curRow++][curCol] =	BLANKVALUE;
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	getNumOfLinesInTree
	//
	// Description:	This method walks the next dimension chain counting the number of dimensions
	//
	// Input:   EssSSTree to start from
	//
	// Output:  int depth
	//
	// Comments: 	None
	//
	//-------------------------------------------------------------------------
    private int getNumOfLinesInTree(EssSSTree tree)
    {
        int depth = 0;
        // A null tree gives 0 and a single node gives 1.
        if (tree == null) { return depth; }
        EssSSTree sTree = tree;
        while (sTree != null && sTree.m_lpNextDim != null)
        {
            depth++;
            sTree = sTree.m_lpNextDim;
        }
        return depth + 1; // line count(s)
    }
	//-------------------------------------------------------------------------
	// Method Name:	getOutputColList
	//
	// Description:	This method pulls the output column number of each member in the lowest column dimension
	//
	// Input:
	//
	// Output:  list of the column numbers
	//
	// Comments: 	None
	//
	//-------------------------------------------------------------------------
    private EssIntArrayList getOutputColList()
	{
		EssSSTree cRTree;
		EssIntArrayList mMCMM = new EssIntArrayList();
		// go to the lowest dimension of the column tree
		cRTree = m_pSSInfo.m_pRoot;
	    while (cRTree != null && cRTree.m_lpNextDim != null) cRTree = cRTree.m_lpNextDim;
		int dtCCount = 0;
		while (cRTree != null)
		{
			mMCMM.add(cRTree.m_lCol + cRTree.m_lDeltaCol + dtCCount);
			cRTree = cRTree.m_lpSibling;
		}
		return mMCMM;
	}
	//-------------------------------------------------------------------------
	// Method Name:	getOutputRowList
	//
	// Description:	This method pulls the output row number of each member in the lowest row dimension
	//
	// Input:
	//
	// Output:  list of the row numbers
	//
	// Comments: 	None
	//
	//-------------------------------------------------------------------------
	private EssIntArrayList getOutputRowList()
	{
		EssSSTree cRTree;
		EssIntArrayList mMCMM = new EssIntArrayList();
		// go to the lowest dimension of the row tree
		cRTree = m_pSSInfo.m_pRowRoot;
	    while (cRTree != null && cRTree.m_lpNextDim != null) { cRTree = cRTree.m_lpNextDim; }
		while (cRTree != null)
		{
			mMCMM.add(cRTree.m_lRow + cRTree.m_lDeltaRow);
			cRTree = cRTree.m_lpSibling;
		}
		return mMCMM;
	}
	//-------------------------------------------------------------------------
	// Method Name:	genStrRangeMembers
	//
	// Description:	Simply pulls out all members  for a range for server[dim][members] arrayed member string
	//
	// Input:
	//
	// Output:  String[][] of members
	//
	// Comments:
	//
	//------------------------------------------------------------------------
	String[][] genStrRangeMembers()
	{
		String[][] mem = null;
		String[] list = null;
		EssSSTree cTree = null;
		EssSSTree dimTree = null;
		boolean bFirst = true;
		// create a dim by list of member string array
		mem = new String[m_ndim][];
		// pull all members from the column tree
		cTree = dimTree = m_pSSInfo.m_pRoot;
		while (cTree != null)
		{
			// Non-members never qualify, because a hit returns cTree.isMember().
			if (memberInRange(cTree, null, cTree.isMember())
				|| (cTree.isMember() && cTree.m_fImplRange))
			{
				// dimension of this member
				int dim = cTree.getDimNo()-1;
				if (dim >= mem.length)
				{
					// m_ndim is never set, so the dimension list grows to the highest dimension seen
					String[][] grown = new String[dim + 1][];
					System.arraycopy(mem, 0, grown, 0, mem.length);
					mem = grown;
				}
				if (mem[dim] == null)
				{
					// create a new list (written as an array)
					list = new String[1];
					mem[dim] = list;
					list[0] = cTree.getMemberName();
				}
				else
				{
					// bump up one element and copy in elder elements before adding this one
					int listLen = mem[dim].length + 1;
					list = new String[listLen];
					System.arraycopy(mem[dim], 0, list, 0, mem[dim].length);
					mem[dim] = list;
					list[listLen-1] = cTree.getMemberName();
				}
			}
			if ((cTree = cTree.m_lpSibling) == null) {
				cTree = dimTree = dimTree.m_lpNextDim;
			}

			// when the column tree is done switch to the row tree
			if (cTree == null) {
				// bFirst lets the row tree be walked exactly once after the column tree; when the
				// row tree is done, the loop ends.
				if (bFirst) {
					bFirst = false;
					cTree = dimTree = m_pSSInfo.m_pRowRoot;
				}
			}
		}
		return mem;
	}
	//-------------------------------------------------------------------------
	// Method Name:	initSSTree
	//
	// Description:	This method resets the tree values on the SSInfo reference.
	//
	// Input:       EssSSTree reference (not used)
	//
	// Output:      N/A
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
    private void initSSTree(EssSSTree tree)
    {
        // Col info
        m_pSSInfo.m_pRoot = null;
        m_pSSInfo.m_pPrevRow = m_pSSInfo.m_pCurNode = m_pSSInfo.m_pCurRow = m_pSSInfo.m_pCurRowNode = m_pSSInfo.m_pRowRoot = null;
        m_pSSInfo.m_pTextRoot = m_pSSInfo.m_pCurTextNode = null;
        // Misc
        m_pSSInfo.m_lCurRow = m_pSSInfo.m_lCurCol = 0;
        // -1 means no member has been seen yet; the first added member sets these values.
        m_pSSInfo.m_lFirstMemberCol = -1;
        m_pSSInfo.m_lFirstMemberRow = -1;
        m_pSSInfo.m_lMaxCol = 0;
        m_pSSInfo.m_lTitleRow = -1;
    }
	//-------------------------------------------------------------------------
	// Method Name:	initSSTable
	//
	// Description:	This method initializes the input and output table values.
	//
	// Input:       Nothing
	//
	// Output:      N/A
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
    private void initSSTable()
    {
        m_pInSSInfo.m_usVersion = m_pOutSSInfo.m_usVersion = 5;
        m_pInSSInfo.m_lStartRow = m_pInSSInfo.m_lRow = 0;
        m_pInSSInfo.m_lStartCol = m_pInSSInfo.m_lCol = 0;
        // m_lCol starts at -1, one position before the first column.
        m_pInSSInfo.m_lCol = m_pInSSInfo.m_lCol - 1;
        // A 20 x 6 grid gives m_lMaxRow 19, the last row index, and m_lMaxCol 6, the column count.
        m_pInSSInfo.m_lMaxRow = m_numRows + m_pInSSInfo.m_lStartRow - 1;
        m_pInSSInfo.m_lMaxCol = m_numCols + m_pInSSInfo.m_lStartCol;
        m_pOutSSInfo.m_lMaxColOut = (int)Connection.ESSG_MAXCOLUMNS;
        m_pOutSSInfo.m_lMaxRowOut = (int)Connection.ESSG_MAXROWS;
        // This allows one row beyond the output row maximum.
        m_pInSSInfo.m_lAsIsMaxRow = m_pOutSSInfo.m_lMaxRowOut + 1;
        m_pInSSInfo.m_lAsIsMaxCol = m_pOutSSInfo.m_lMaxColOut;
        m_pOutSSInfo.m_lRealRow = m_pInSSInfo.m_lStartRow;
        m_pOutSSInfo.m_lRealCol = m_pInSSInfo.m_lStartCol;
        m_pOutSSInfo.m_lMaxProcRow = SSPROCROWLIMIT;
        m_pInSSInfo.m_lStartRow = m_pInSSInfo.m_lRow = 0;
        m_pInSSInfo.m_lStartCol = 0;
        m_pInSSInfo.m_lCol = -1;
        // m_lRealRow and m_lRealCol are 0 here, so these subtractions leave the maxima unchanged.
        m_pInSSInfo.m_lMaxRow = m_pInSSInfo.m_lMaxRow - m_pOutSSInfo.m_lRealRow;
        m_pInSSInfo.m_lMaxCol = m_pInSSInfo.m_lMaxCol - m_pOutSSInfo.m_lRealCol;
    }
	//-------------------------------------------------------------------------
	// Method Name:	getGridOption
	//
	// Description: 	Queries Grid option value.
	//
	// Input:       	connection, grid option
	//
	// Output:      	object containing option value or null if an option is
	//			invalid.
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private Object getGridOption(Object conn, int option) throws EssMAPIException
	{
	    Object value = null;
	    // Returns null when there is no connection, for any other connection type, or when the
	    // direct API rejects the option or cannot load a class.
	    if (conn != null) {
		    if (conn instanceof Connection)	{
		        value = EssGAPI.getGridOption((Connection) conn, (short) option);
		    } else if (conn instanceof EssGConnection)	{
		        EssGConnection cn = (EssGConnection) conn;
		        try {
		            value = EssGAPIDir.getGridOption(cn, (short) option);
		        } catch (EssInvalidOptionException ex) {} catch (ClassNotFoundException ex) {}
		    }
	    }
	    return value;
	}
	//-------------------------------------------------------------------------
	// Method Name:	getSSAction
	//
	// Description:	Queries Grid option value and sets action modifiers.
	//
	// Input:       Nothing
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private	void getSSAction()
	{
	    boolean val = false;
	    try {
	        if (m_conn != null)	{
				// An option that cannot be read (null) counts as off. Bit 16 is set both on the
				// input info and on m_wModifier.
				val = Boolean.TRUE.equals(getGridOption(m_conn, 3));
	        }
	    } catch (EssMAPIException ex) {}
		m_pInSSInfo.m_wModifier |= (val ? 16 : 0);
	    m_wModifier |= (val ? 16 : 0);
	}
	//-------------------------------------------------------------------------
	// Method Name:	getSSFormat
	//
	// Description:	Queries Grid option values and sets the format flags.
	//
	// Input:       Nothing
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void getSSFormat()
	{
	    boolean val = false, bFQ = false;
	    try {
	        if (m_conn != null) {
				val = Boolean.TRUE.equals(getGridOption(m_conn, 15));
	        	// If reading option 14 fails after option 15 succeeded, val keeps its value and
	        	// bFQ stays false.
	        	bFQ = Boolean.TRUE.equals(getGridOption(m_conn, 14));
	        }
	        else {
	            // Without a connection, both flags default to on.
	            val = bFQ = true;
	        }
	    } catch (EssMAPIException ex) {}
		// 2048 is the 0x800 bit that outputColumnTree and outputRowTree test before repeating
		// labels into empty cells.
		m_pInSSInfo.m_wFormat |= (val ? 2048 : 0);
		m_pInSSInfo.m_wFormat |= (bFQ ? 4096 : 0);
		m_pInSSInfo.m_wIndent = 5;
	}
	//-------------------------------------------------------------------------
	// Method Name:	initStructs
	//
	// Description:	Init Values inside m_pSSInfo, and m_pInSSInfo.
	//
	// Input:       Nothing
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//------------------------------------------------------------------------
	private void initStructs()
	{
		// init Out SS Structure
		m_pOutSSInfo = new EssGSSOutput();
		// init In SS Structure
		m_pInSSInfo  = new EssGSSInput();
		m_pSSInfo.m_lDataCol = 1;
		for (int i = 0; i < m_ndim; i++) {
			m_pSSInfo.m_pLowGen[i] = 0x7fff; // more than max gen
			m_pSSInfo.m_pMemRow[i] = -1;
			m_pSSInfo.m_pMemOrgCol[i] = -1;
			m_pSSInfo.m_pOutRowDimIndex[i] = -1;
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	genRowTree
	//
	// Description:	This method walks the row list of S/S cells.
	//
	// Input:       Nothing
	//
	// Output:      Rows Info that are saved in an EssGSSTreeInfo.
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void genRowTree() throws EssMAPIException
	{
		int pAttribute = -1, cRow, cCol, cWidth;
		// walk through the row side starting at the first data row
		for (cRow = m_pInSSInfo.m_lDataRow; cRow < m_numRows; cRow++)
		{
			// The <= includes the data column itself, so data cells there raise m_lMaxCol. Cells
			// are read without a null check, so every cell from the first data row on in columns 0
			// to m_lDataCol must be non-null.
			for (cCol = 0, cWidth = 0; cCol <= (m_pInSSInfo.m_lDataCol); cCol++)
			{
				EssGValue doit = m_grid[cRow][cCol];
				switch(doit.getCellTypebyValue())
				{
				// label cell types
				case 1:
				case 10:
				case 18:
				case 19:
					if (pAttribute != 0)
					{
						addSSRowMember(cRow, cCol, doit);
					}
					else
					{
						addSSText(cRow, cCol, doit);
					}
					break;
				// data cell types
				case 3: case 7:
				case 8: case 9:
					// m_lMaxCol is kept one past the rightmost column used, counted from
					// m_lStartCol.
					if (cCol - cWidth + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
					{
						m_pSSInfo.m_lMaxCol = (cCol - cWidth + 1) - m_pInSSInfo.m_lStartCol;
					}
					break;
				default:
					break;
				} // end of switch for row items
			} // end col loop for rows
		} // end loop for all rows
	}
	//-------------------------------------------------------------------------
	// Method Name:	updateRCInfo
	//
	// Description:	Give current row, col info; returns true if the InputInfo is correct.
	//
	// Input:       Rows Info, cont
	//
	// Output:      N/A
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
	private boolean updateRCInfo(int cRow, int cCol, boolean allowNullData)
	{
	    // Returns false only once the cursor sits on the last row and the last column.
	    if (m_pInSSInfo.m_lRow >= m_pInSSInfo.m_lMaxRow
		     	&& m_pInSSInfo.m_lCol >= m_pInSSInfo.m_lMaxCol - 1) {
			return false;
		}
	    m_pInSSInfo.m_lCol = cCol;
		// check for higher rows
		if (cRow > m_pInSSInfo.m_lRow) {
		    m_pInSSInfo.m_lRow = cRow;
			if (allowNullData) {
			    m_pInSSInfo.m_wDataRepCount = m_pInSSInfo.m_wRepCount;
			    m_pInSSInfo.m_wDataIndex = m_pInSSInfo.m_wIndex;
			}
		}
	    return true;
	}
	// returns true if both nodes have the same member name and the same latest value
	private static boolean AD_SS_IF_SAME_MEMBER_M(EssSSTree first, EssSSTree second)
	{
	    // m_pLatest is compared by reference, not by value.
	    return (first.getMemberName().equals(second.getMemberName()) && first.m_pLatest == second.m_pLatest);
	}
	//-------------------------------------------------------------------------
	// Method Name:	genColumnTree
	//
	// Description:	Generates columns tree
	//
	// Input:       Nothing
	//
	// Output:
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
    private void genColumnTree() throws EssMAPIException
    {
		int pAttribute = -1, cRow, cCol, pRow = -1;
		boolean bRowHasMember = false, bAnyMember = false, bEndOfPartition = false;
		// init m_pSSInfo to standards
		initSSTree(m_pSSInfo.m_pRoot);
	    // walk through the table until the first data cell
        for (cRow = 0; !bEndOfPartition && cRow <= m_pInSSInfo.m_lDataRow; cRow++) {
            for (cCol = 0; !bEndOfPartition && cCol < m_numCols; cCol++)
            {
				updateRCInfo(cRow, cCol, true);
				EssGValue cCell = m_grid[cRow][cCol];
				// check for new row
				if (pRow != cRow)
				{
					bRowHasMember = false;
					pRow = cRow;
				}
				switch(cCell.getCellTypebyValue())
				{
				// label cell types
				case 1:
				case 10:
				case 18:
				case 19:
					if (pAttribute != 0)
					{
						addSSMember(cRow, cCol, cCell);
						bRowHasMember = true;
						bAnyMember |= bRowHasMember;
						break;
					}
					addSSText(cRow, cCol, cCell);
					break;
				// data cell types
				case 3: case 7:
				case 8: case 9:
					// These are the tree info's data row and column. They can differ from the
					// m_pInSSInfo values that getFirstDataCell found.
					m_pSSInfo.m_lDataRow = cRow;
					m_pSSInfo.m_lDataCol = cCol;
					resetTableToDataRow();
					// If the row holding the first data cell has no member, its nodes are linked
					// under the previous row now. If it had members and the current row is still
					// the root row, the column tree root is dropped.
					if (!bRowHasMember)
						assignParentChild();
					else if (m_pSSInfo.m_pCurRow == m_pSSInfo.m_pRoot) {
						m_pSSInfo.m_pRoot = null;
					}
					bEndOfPartition = true;
					// no label cells were found before the data
					if (!bAnyMember)
						throw new EssMAPIException(1020032);
					break;
				default:
					break;
				}
	        }
	    }
	}
	//-------------------------------------------------------------------------
	// Method Name:	addSSMember
	//
	// Description:	Add a column indicator Item.
	//
	// Input:		row, column and value of a member cell on the COLUMN tree.
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void addSSMember(int cRow, int memberStart, EssGValue dataValue) throws EssMAPIException
	{
		boolean bAtty = false;  // was a cell attribute value set?
		EssSSTree pTree = new EssSSTree(dataValue, cRow, memberStart);
		// set the root of the column member tree on the first run
		if (m_pSSInfo.m_pRoot == null) {
		    m_pSSInfo.m_pCurRow = m_pSSInfo.m_pRoot = pTree;
		    m_pSSInfo.m_lCurRow = cRow;
		}
		if (m_pSSInfo.m_lFirstMemberRow < 0) {
		    m_pSSInfo.m_lFirstMemberRow = cRow;
		}
		if (m_pSSInfo.m_lTitleRow < 0	&& bAtty)
		{
			m_pSSInfo.m_lTitleRow = cRow;
		}
		// bump out if we are on a lower row or moving left...
		if (cRow > m_pSSInfo.m_lCurRow || memberStart <= m_pSSInfo.m_lFirstMemberCol) {
			assignParentChild();
			// we are now in a new space, reset
			m_pSSInfo.m_lFirstMemberCol = memberStart;
			m_pSSInfo.m_lCurRow = cRow;
			m_pSSInfo.m_pPrevRow = m_pSSInfo.m_pCurRow;
			m_pSSInfo.m_pCurRow = pTree;
			m_pSSInfo.m_pCurNode = null;
		}
		// link the new node after the current node of the row
		if (	m_pSSInfo.m_pCurNode != null)
		{
			m_pSSInfo.m_pCurNode.m_lpSibling = pTree;
			pTree.m_lpPrevSib = m_pSSInfo.m_pCurNode;
		}
		m_pSSInfo.m_pCurNode = pTree;
		m_pSSInfo.m_lCurCol = memberStart;
		// check here for max and see if we need to set the highest as well
		if (memberStart + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
			m_pSSInfo.m_lMaxCol = memberStart + 1 - m_pInSSInfo.m_lStartCol;
	}
	//-------------------------------------------------------------------------
	// Method Name:	resetTableToDataRow
	//
	// Description:	Bring back table/grid to m_pInSSInfo.m_lDataRow, m_pInSSInfo.m_lDataCol, etc.
	//
	// Input:       Nothing
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void resetTableToDataRow()
	{
	    m_pInSSInfo.m_lRow = m_pInSSInfo.m_lDataRow;
	    m_pInSSInfo.m_lCol = m_pInSSInfo.m_lDataCol;
	    m_pInSSInfo.m_wRepCount = m_pInSSInfo.m_wDataRepCount;
	    m_pInSSInfo.m_wIndex = m_pInSSInfo.m_wDataIndex;
		if (m_pSSInfo.m_pRoot == null)
			return;
		// A title row below the root row is discarded.
		if (m_pSSInfo.m_lTitleRow > m_pSSInfo.m_pRoot.m_lRow)
			m_pSSInfo.m_lTitleRow = -1;
	}
	//-------------------------------------------------------------------------
	// Method Name:	addSSText
	//
	// Description:	Add a S/S Text item/row.
	//
	// Input:       Rows info
	//              column text string
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void addSSText(int cRow, int cCol, EssGValue dataValue)	throws EssMAPIException
	{
		// only add text that comes after the current text node
		if (m_pSSInfo.m_pCurTextNode == null ||
			m_pSSInfo.m_pCurTextNode.m_lRow < cRow ||
			m_pSSInfo.m_pCurTextNode.m_lRow == cRow && m_pSSInfo.m_pCurTextNode.m_lCol < cCol)
		{
			EssSSTree pTree = new EssSSTree();
			pTree.m_lRow = cRow;
			pTree.m_lCol = cCol;
			pTree.m_dataValue = dataValue;
			pTree.getDimNo();
			// check here for max and see if we need to set the highest as well
			if (cCol + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
				m_pSSInfo.m_lMaxCol = cCol + 1 - m_pInSSInfo.m_lStartCol;
			// append to the text list
			if (m_pSSInfo.m_pTextRoot != null)
			{
				m_pSSInfo.m_pCurTextNode.m_lpSibling = pTree;
				m_pSSInfo.m_pCurTextNode = pTree;
			}
			else
			{
				m_pSSInfo.m_pTextRoot = pTree;
				m_pSSInfo.m_pCurTextNode = pTree;
			}
		}
	}
	// -------------------------------------------------------------------------
	// Method Name:	addSSRowMember
	//
	// Description:	Add a Row indicator Item.
	//
	// Input:       row, column and value of a member cell
	//
	// Output:      EssGSSTreeInfo saved info y and/or row tree.
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private void addSSRowMember(int cRow, int memberStart, EssGValue dataValue) throws EssMAPIException
	{
		EssSSTree pTemp = null;
		EssSSTree last = null;
		EssSSTree pTree = new EssSSTree(dataValue, cRow, memberStart);
		// set the root of the row member tree on the first run
		if (m_pSSInfo.m_pRowRoot == null)
		{
			m_pSSInfo.m_pRowRoot = pTree;
		}
		if (m_pSSInfo.m_lFirstMemberRow < 0) { m_pSSInfo.m_lFirstMemberRow = memberStart; }
		// A second member on the current node's row is a lower dimension. It becomes the current
		// node's next dimension, or is placed by column in the chain below it.
		if (m_pSSInfo.m_pCurRowNode != null && m_pSSInfo.m_pCurRowNode.m_lRow == cRow)
		{
			if (m_pSSInfo.m_pCurRowNode.m_lpNextDim == null)
			{
				if (m_pSSInfo.m_pCurRowNode.m_lpPrevSib != null)
				{
					// carry over the lower dimension members of the previous sibling that lie left of the new member
					for (EssSSTree prev = m_pSSInfo.m_pCurRowNode.m_lpPrevSib;
						prev.m_lpNextDim != null && prev.m_lpNextDim.m_lCol < pTree.m_lCol;
						prev = m_pSSInfo.m_pCurRowNode.m_lpPrevSib)
					{
						EssSSTree lastN = prev.m_lpNextDim;
						while (lastN.m_lpSibling != null) { lastN = lastN.m_lpSibling; }
						addSSRowMember(pTree.m_lRow, lastN.m_lCol, lastN.m_dataValue);
						m_pSSInfo.m_pCurRowNode.m_fInternal = true;
						if (m_pSSInfo.m_pCurRowNode.m_lpPrevSib == null)
							break;
					}
				}
				m_pSSInfo.m_pCurRowNode.m_lpNextDim = pTree;
				pTree.m_lpParent = m_pSSInfo.m_pCurRowNode;
				// The new node is also appended to the sibling chain of the row-root dimension
				// that starts in its column, unless it is already the tail of that chain.
				pTemp = m_pSSInfo.m_pRowRoot;
				while (pTemp != null && pTemp.m_lCol < memberStart)
					pTemp = pTemp.m_lpNextDim;
				if (pTemp != null && pTemp.m_lCol == memberStart)
				{
					while (pTemp.m_lpSibling != null) { pTemp = pTemp.m_lpSibling; }
					if (pTemp != pTree)
					{
						pTemp.m_lpSibling = pTree;
						pTree.m_lpPrevSib = pTemp;
					}
				}
			}
			else
			{
				// drop down to next dim
				pTree.m_lpParent = m_pSSInfo.m_pCurRowNode.m_lpNextDim;
				pTemp = pTree.m_lpParent;
				while (pTemp != null && pTemp.m_lCol < memberStart)
				{
					last = pTemp;
					pTemp = pTemp.m_lpNextDim;
				}
				// If every node in the chain lies left of memberStart, the last one is used.
				if (pTemp == null)
					pTemp = last;
				if (pTemp.m_lCol == memberStart)
				{
					pTemp.m_lpSibling = pTree;
					pTree.m_lpPrevSib = pTemp;
				}
				else
				{
					pTree.m_lpNextDim = pTemp.m_lpNextDim;
					if (pTree.m_lpNextDim != null)
						pTree.m_lpNextDim.m_lpParent = pTree;
					pTemp.m_lpNextDim = pTree;
				}
			}
		}
		else if (m_pSSInfo.m_pCurRowNode != null)
		{
			if (m_pSSInfo.m_pCurRowNode.m_lCol == memberStart)
			{
				m_pSSInfo.m_pCurRowNode.m_lpSibling = pTree;
				pTree.m_lpPrevSib = m_pSSInfo.m_pCurRowNode;
				pTree.m_lpParent = m_pSSInfo.m_pCurRowNode.m_lpParent;
			}
			else
			{
				// we are not on the same dim, climb up the tree looking for the member column
				pTemp = m_pSSInfo.m_pCurRowNode;
				while (pTemp != null && pTemp.m_lCol > memberStart)
				{
					pTree.m_lpParent = pTemp;
					pTemp = pTemp.m_lpParent;
				}
				if (pTemp != null)
				{
					if (pTemp.m_lCol == memberStart)
					{
						pTemp.m_lpSibling = pTree;
						pTree.m_lpPrevSib = pTemp;
						pTree.m_lpParent = pTemp.m_lpParent;
					}
					else if (pTemp.m_lpNextDim != null && pTemp.m_lpNextDim.m_lRow < pTree.m_lRow)
					{
						// repeat the parent member on this row first
						addSSRowMember(pTree.m_lRow, pTemp.m_lCol, pTemp.m_dataValue);
						m_pSSInfo.m_pCurRowNode.m_lpNextDim = pTree;
						pTree.m_lpParent = m_pSSInfo.m_pCurRowNode;
						pTemp = m_pSSInfo.m_pRowRoot;
						while (pTemp != null && pTemp.m_lCol < memberStart)
							pTemp = pTemp.m_lpNextDim;
						if (pTemp != null && pTemp.m_lCol == memberStart)
						{
							while (pTemp.m_lpSibling != null) { pTemp = pTemp.m_lpSibling; }
							if (pTemp != pTree)
							{
								pTemp.m_lpSibling = pTree;
								pTree.m_lpPrevSib = pTemp;
							}
						}
					}
					else
					{
						// Otherwise the new node is spliced in between the ancestor and its lower
						// dimension.
						pTree.m_lpNextDim = pTemp.m_lpNextDim;
						if (pTree.m_lpNextDim != null) pTree.m_lpNextDim.m_lpParent = pTree;
						pTree.m_lpParent = pTemp;
						pTemp.m_lpNextDim = pTree;
					}
				}
			}
		}
		// the member added becomes the current row node
		m_pSSInfo.m_pCurRowNode = pTree;
		if (memberStart + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
	 		m_pSSInfo.m_lMaxCol = memberStart + 1 - m_pInSSInfo.m_lStartCol;
		pTree = m_pSSInfo.m_pRowRoot;
		while (pTree != null && pTree.m_lCol != memberStart)
			pTree = pTree.m_lpSibling;
	}
	//-------------------------------------------------------------------------
	// Method Name:	assignParentChild
	//
	// Description:	Method to find and assign Parent to a Relative under it in
	//				the column tree just above it.
	//
	// Input:       Rows Info in EssGSSTreeInfo ref.
	//
	// Output:      N/A
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
	private void assignParentChild()
	{
		EssSSTree		pTree = null,
		pCTree = null,
		pT = null;
		boolean		bTitleRow = false;
		// Linking happens only when a previous row exists and differs from the current row.
		if (m_pSSInfo.m_pCurRow != m_pSSInfo.m_pPrevRow  && m_pSSInfo.m_pPrevRow != null)
		{
			pCTree = m_pSSInfo.m_pCurRow;
			pTree = m_pSSInfo.m_pPrevRow;
			bTitleRow = (m_pSSInfo.m_lTitleRow == pTree.m_lRow);
			if (pTree != null) pT = pTree.m_lpSibling;
			while (pCTree != null && pTree != null)
			{
				// move along the previous row to the member closest to this column
				while (!bTitleRow && (pTree.m_lpSibling != null)
					&& Math.abs(pCTree.m_lCol - pTree.m_lCol) > Math.abs(pCTree.m_lCol - pT.m_lCol))
				{
					pTree = pT;
					pT = pT.m_lpSibling;
				}
				// Only the first child becomes the parent's next dimension; later children just
				// point back to the parent.
				if (pTree.m_lpNextDim == null)
				{
					pTree.m_lpNextDim = pCTree;
					pCTree.m_lpParent = pTree;
				}
				else
				{
					pCTree.m_lpParent = pTree;
				}
				pCTree = pCTree.m_lpSibling;
			}
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	isTitleRow
	//
	// Description:	Examine the members of a row to determine if the tree is
	//				a title of the entire report.
	//
	// Input:		EssSSTree tree describing a node to inspect.
	//				int row limit
	//
	// Output:     true if more than one dimension is in use
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private boolean isTitleRow(EssSSTree tree, int rowLength) throws EssMAPIException
	{
		EssSSTree	cTree;
		int	dimCount = 0;
		boolean bTitle = false;

		for (cTree = tree; cTree != null; cTree = cTree.m_lpSibling) {
		    if (cTree.isMember()) {
		        // m_auxcmi keeps marks across calls. A member whose dimension is already marked
		        // and whose row is below rowLength makes this a title.
		        if (!bTitle && m_pSSInfo.m_auxcmi[cTree.getDimNo() - 1] != 0 && cTree.m_lRow < rowLength) {
					bTitle = true;
		        }
				m_pSSInfo.m_auxcmi[cTree.getDimNo() - 1] = 3;
		    }
		}
		// count the dimensions in use
		for (int n = 0; n < m_ndim; n++)
		{
			if (m_pSSInfo.m_auxcmi[n] != 0) dimCount++;
		}
		// Using several dimensions together with a title is reported as error 1020008.
		if (dimCount > 1 && bTitle) {
		    throw new EssMAPIException(1020008);
		}
		// The count also includes dimensions marked by earlier calls.
		return dimCount > 1;
	}
	//-------------------------------------------------------------------------
	// Method Name:	memberInRange
	//
	// Description:	Determine if the member (label) passed in is in the action
	//				range.
	//
	// Input:       EssSSTree tree describing a node to inspect.
	//              String[][] members by dimension, or null to use the action ranges
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
	private boolean  memberInRange(EssSSTree tree, String[][] mem, boolean returnValIfInRange)
	{
	    if (mem != null)
	    {
			if (tree.isMember())
			{
				// getDimNo is 1-based and must lie between 1 and mem.length.
				String[] list = mem[tree.getDimNo()-1];
				if (list != null && list.length != 0)
				{
					for (int i = 0; i < list.length; i++)
					{
						String l = list[i];
						if (l != null)
						    if (l.compareTo(tree.getMemberName()) == 0)
								return true;
					}
				}
		    }
	    } else {
			// Bounds are inclusive: a start row of 2 with 3 rows covers rows 2-4. The flags are
			// checked inside the loop, so with no ranges the result is false even for
			// implicit-range nodes.
			for (int i = 0; i < m_wRangeCount; i++) {
				if (tree.m_fImplRange) {
				    return returnValIfInRange;
				}
				if (tree.m_fGenerated) {
				    return false;
				}
				if ((tree.m_lRow >= m_ActionRanges[i].getStartRow()
	                             && tree.m_lRow <= m_ActionRanges[i].getStartRow() + m_ActionRanges[i].getNumRows() - 1)
								&& (tree.m_lCol >= m_ActionRanges[i].getStartColumn()
				     && tree.m_lCol <= m_ActionRanges[i].getStartColumn() + m_ActionRanges[i].getNumColumns() - 1)) {
					return returnValIfInRange;
				}
			}
		}
	    return false;
	}
	//-------------------------------------------------------------------------
	// Method Name:	memberInRange
	//
	// Description:	Determine if the member (label) passed in is in the action
	//				range.
	//
	// Input:       EssSSTree tree describing a node to inspect.
	//              String[][] members by dimension, or null to use the action ranges
	//				int range index (0-based)
	//				int number of ranges to evaluate as one set
	//
	// Output:      Nothing
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
    private boolean memberInRange(EssSSTree tree, String[][] mem, int index, int full, boolean returnValIfInRange)
    {
		if (mem != null)
		{
			if (tree.isMember())
			{
				String[] list = mem[tree.getDimNo()-1];
				if (list != null && list.length != 0)
				{
					for (int i = 0; i < list.length; i++)
					{
						String l = list[i];
						if (l != null)
							if (l.compareTo(tree.getMemberName()) == 0)
								return true;
					}
				}
			}
		}
		else {
			// index + full must not exceed the number of action ranges.
			for (int i = index; i < index + full; i++) {
				if (tree.m_fImplRange) {
					return returnValIfInRange;
				}
				if (tree.m_fGenerated) {
				    return false;
				}
				if ((tree.m_lRow >= m_ActionRanges[i].getStartRow()
	                 && tree.m_lRow <= m_ActionRanges[i].getStartRow() + m_ActionRanges[i].getNumRows() - 1)
				&& (tree.m_lCol >= m_ActionRanges[i].getStartColumn()
	                 && tree.m_lCol <= m_ActionRanges[i].getStartColumn() + m_ActionRanges[i].getNumColumns() - 1)) {
					return returnValIfInRange;
				}
			}
		}
		return false;
	}
	// -------------------------------------------------------------------------
	// Method Name:	sameAncestor
	//
	// Description:	This method checks whether b is a itself or one of the
	//              ancestors of a. A null b always matches. The include flag
	//				is not used.
	//
	// Input:       Two EssSSTree objects
	//
	// Output:      Boolean TRUE if so FALSE if otherwise
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
    private boolean sameAncestor(EssSSTree a, EssSSTree b, boolean include)
    {
		if (b == null)
		    return true;
		while (a != null)
		{
	        if (a == b) return true;
			a = a.m_lpParent;
		}
		return false;
	}
	//-------------------------------------------------------------------------
	// Method Name:	destroySubTree
	//
	// Description:	Routine to unlink a whole sub tree starting at the given node.
	//
	// Input:       Tree
	//
	// Output:      Nothing
	//
	// Comments:    None
	//
	//-------------------------------------------------------------------------
    private void destroySubTree(EssSSTree tree)
    {
		EssSSTree		pTree = null,
		pTree1 = null;
		EssSSTree		pPSib = null;
		EssSSTree		pParent = null;
		EssSSTree		pSibling = null;
		boolean	bAll = false,
				bDone = false;
		if (tree == null)
		{
			return;
		}
		pTree = tree;
		pParent = tree.m_lpParent;
		pSibling = tree.m_lpSibling;
		// a node without lower dimensions is removed on its own
		if (pTree.m_lpNextDim == null) bAll = true;
		// go to the lowest dimension
		while (pTree.m_lpNextDim != null)
			pTree = pTree.m_lpNextDim;
		if (tree.m_lpNextDim != null)
		{
			pPSib = pTree.m_lpParent;
		}
		else
		{
			pPSib = null;
		}
		// Walks from the lowest dimension across sibling chains, climbing to parents, and unlinks
		// each node from its sibling chain. It stops on reaching the starting node. Links to
		// children are left in place.
		while (pTree != null)
		{
			pTree1 = pTree.m_lpSibling;
			// take this node out of its sibling list
			if (pTree.m_lpPrevSib != null)
				pTree.m_lpPrevSib.m_lpSibling = pTree.m_lpSibling;
			if (pTree.m_lpSibling != null)
				pTree.m_lpSibling.m_lpPrevSib = pTree.m_lpPrevSib;
			if (!bDone && !bAll)
			{
				pTree = pTree1;
				if (pTree == null)
	            {
			        pTree = pPSib;
					if (pPSib != null)
						pPSib = pPSib.m_lpParent;
				}
				// climb until we are back inside the sub tree
				while (pTree != null && !sameAncestor(pTree, tree, false))
				{
					pTree = pPSib;
					if (pPSib != null)	pPSib = pPSib.m_lpParent;
				}
				if (pTree == tree)
					bDone = true;
				continue;
			}
			pTree = null;
		}
		// remove this next dim member from the tree if applicable
		if (pParent != null && pParent.m_lpNextDim == tree)
		{
			pParent.m_lpNextDim = pSibling;
	    }
	}
	//-------------------------------------------------------------------------
	// Method Name:	changeRowInfo
	//
	// Description:	Adds delta to the row delta of the nodes below the given
	//				row in the tree.
	//
	// Input:       EssSSTree tree param to work on
	//				int row to compare with
	//				int delta to add
	//				boolean also adjust nodes on the same row right of the tree
	//				boolean compare the original rows instead of the shifted ones
	//
	// Output:      always 0
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
    private int changeRowInfo(EssSSTree tree,int spRow,
				int delta,
				boolean recurse, boolean adjustItem)
	{
		EssSSTree cTree, pTree = null, prTree = null;
		if ((cTree = tree) != null)
		{
			// start at the lowest dimension
			while (cTree.m_lpNextDim != null)
				cTree = cTree.m_lpNextDim;
			prTree = cTree.m_lpParent;
		}
		// Visits the lowest dimension chain, then each parent with its later siblings, up to the
		// top.
		while (cTree != null)
		{
			// With adjustItem, original rows are compared; otherwise shifted rows are. recurse
			// also moves nodes on spRow at or right of tree's shifted column.
			if (adjustItem)
            {
                if ((cTree.m_lRow > spRow) ||
				    (recurse && (cTree.m_lRow == spRow) && ((cTree.m_lCol + cTree.m_lDeltaCol) >= (tree.m_lCol + tree.m_lDeltaCol))))
                        cTree.m_lDeltaRow += delta;
            }
			else
			{
				if ((cTree.m_lRow + cTree.m_lDeltaRow > spRow) ||
					(recurse && (cTree.m_lRow + cTree.m_lDeltaRow == spRow)
						&& ((cTree.m_lCol + cTree.m_lDeltaCol) >= (tree.m_lCol + tree.m_lDeltaCol))))
						cTree.m_lDeltaRow += delta;
			}
			pTree = cTree;
			cTree =	cTree.m_lpSibling;
			if (cTree == null)
			{
				cTree = pTree = prTree;
				if (pTree != null) prTree = pTree.m_lpParent;
			}
		}
		return 0;
	}
	//-------------------------------------------------------------------------
	// Method Name:	changeColInfo
	//
	// Description:	Adds delta to the column delta of the nodes right of the
	//		given column, skipping the nodes on the given row.
	//
	// Input:       tree, column to compare with, delta to add, row to skip,
	//		also adjust nodes on the column itself, adjust flag
	//
	// Output:
	//
	// Comments:
	//
	//-------------------------------------------------------------------------
    private void changeColInfo(EssSSTree tree, int spCol, int delta, int spRow,
				boolean recurse, boolean adjustItem)
    {
		EssSSTree cTree, pTree, prTree;
		pTree = cTree = tree;
		prTree = tree.m_lpParent;
		prTree = null;
		if (cTree != null)
		{
			// start at the lowest dimension
			while (cTree.m_lpNextDim != null)
				cTree = cTree.m_lpNextDim;
			prTree = cTree.m_lpParent;
		}
		while (cTree != null)
		{
            // Nodes on spRow never move. Others move when they lie right of spCol, on spCol with
            // recurse set, or below tree's shifted row.
            if ((cTree.m_lRow + cTree.m_lDeltaRow != spRow) &&
				((cTree.m_lCol + cTree.m_lDeltaCol > spCol) ||
				(recurse && (cTree.m_lCol + cTree.m_lDeltaCol == spCol)) ||
				(cTree.m_lRow + cTree.m_lDeltaRow > tree.m_lRow + tree.m_lDeltaRow)))
						cTree.m_lDeltaCol += delta;
            pTree = cTree;
			cTree =	cTree.m_lpSibling;
			if (cTree == null)
			{
				cTree = pTree = prTree;
				if (pTree != null)
					prTree = pTree.m_lpParent;
			}
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	shiftRowItems
	//
	// Description:	Shift items in a row.
	//
	// Input:  nTree node to compare with
	//		delta column shift
	//		cTree first item of the row tree
	//
	// Output:
	//
	// Comments:    Nothing
	//
	//-------------------------------------------------------------------------
    private	void shiftRowItems(EssSSTree nTree, int delta, EssSSTree cTree)
    {
		boolean    shifted = false;
		for (EssSSTree pTree = cTree; pTree != null; pTree = pTree.m_lpNextDim)
		{
		    // shift the first dimension right of nTree and everything after it
		    if (shifted == false && nTree.m_lCol + nTree.m_lDeltaCol < pTree.m_lCol + pTree.m_lDeltaCol)
			{
				// shiftColumn also moves every later dimension, so only the first dimension right
				// of nTree is passed. The max-column check below then sees the shifted columns.
				shiftColumn(pTree, delta, false, -1);
				shifted = true;
			}
	        if (pTree.m_lCol + pTree.m_lDeltaCol + 1 - m_pInSSInfo.m_lStartCol > m_pSSInfo.m_lMaxCol)
			    m_pSSInfo.m_lMaxCol = pTree.m_lCol + pTree.m_lDeltaCol + 1 - m_pInSSInfo.m_lStartCol;
		}
	}
	//-------------------------------------------------------------------------
	// Method Name:	shiftColumn
	//
	// Description:	Shift Columns of a node, its siblings and the following dimensions
	//
	// Input:       Tree
	//		delta to add to the column
	//
	// Output:
	//
	// Comments:    Nothing
	//
	//-------------------------------------------------------------------------
    private void shiftColumn(EssSSTree tree, int delta, boolean bFirst, int spRow)
    {
		EssSSTree dimTree = tree;
		// Moves tree and its later siblings, then every node of each following dimension. Siblings
		// before tree in its own chain stay put.
		while (tree != null)
		{
			tree.m_lDeltaCol += delta;
			tree = tree.m_lpSibling;
			if (tree == null)
	        {
				tree = dimTree = dimTree.m_lpNextDim;
	        }
        }
    }
}
