package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.Context;
import com.valtavan.dm.Record;
import com.valtavan.expression.Expression;

import java.util.Arrays;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Model of the DataList.
 * Listener cab be added to this model to catch the state change of datalist
 * Such as: returned by Segment, changed by user, click etc.
 * Each datalist corresponds to one ListModel object.
 */

public class ListModel {
	//boolean
	public static int FALSE = 0;
	public static int TRUE = 1;

	/**
	 * datalist
	 */
	private DataList dataList;
	/**
	 * original record collection
	 */
	private ListEngine engine;
	/**
	 * context
	 */

	private Context context;
	/**
	 * update flag
	 */
	private boolean fillable = true;
	/**
	 * page height
	 */
	private float viewHeight = -1;
	/**
	 * next and previous band, page
	 */
	private BandPager pager;
	/**
	 * current page
	 */
	private Page currentPage;
	/**
	 * focus position
	 */
	private RowID focusRow;
	private int focusCol = 0;
	/**
	 * listener
	 */
	private ListModelListener listModelListener;
	/**
	 * selection model
	 */
	private ListSelectionModel selectionModel;
	/**
	* selection listener
	*/
	private ListSelectionListener selectionListener;

	/**
	 * construction method
	 * @param dataList DataList
	 * @param context Context
	 * @param calc boolean
	 */
	public ListModel(DataList dataList, Context context, boolean calc) {
		// A null context is replaced by a new one, so the engine and every Expression built later
		// always get a non-null Context.
		if (context == null) {
			context = new Context();
		}
		this.dataList = dataList;
		this.context = context;
		this.fillable = calc;
		// The engine is built and calculate() runs before the first focus is searched for. When no
		// focusable cell is found, focusRow stays null and focusCol stays 0.
		engine = new ListEngine(dataList, context, calc);
		selectionModel = createSelectionModel();
		engine.calculate();

		// findFirstFocus returns the row and writes the column into this one-element array.
		int[] colArray = new int[1];
		RowID r;
		if ((r = dataList.findFirstCell(colArray)) != null) {
			setFocusRow(r);
			focusCol = colArray[0];
		}
	}

	/**
	 * construction method
	 * @param dataList DataList
	 * @param context Context
	 * @param calc boolean
	 * @param viewHeight float
	 */
	public ListModel(DataList dataList, Context context, boolean calc,
					 float viewHeight) {
		// Only this constructor creates the pager. After the three-argument constructor, pager is
		// null until setViewHeight is called, and every page method (gotoBand, firstFocusPage,
		// lastFocusPage, the next/prev moves) depends on it.
		this(dataList, context, calc);
		this.viewHeight = viewHeight;
		pager = new BandPager(engine, viewHeight);
	}

	/**
	 * whether current focus is null
	 * @return boolean
	 */
	private boolean hasNoFocus() {
		// Column 0 counts as no focus, so a usable focus needs a row and a column of at least 1.
		return focusCol == 0 || focusRow == null;
	}

	/**
	 * new column page
	 * @return Page
	 */
	private Page createColPage() {
		// This is the page shown when the datalist has no bands: zero data rows, with only the
		// column cells, numbered from 1.
		int colCount = engine.getSourceColCount();
		Page colPage = new Page(0, colCount);
		for (int i = 1; i <= colCount; ++i) {
			colPage.setColCell(i, engine.cloneColCell(i));
		}
		return colPage;
	}

	/**
	 * add listener
	 * @param listener ListSelectionListener
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		// Only the latest listener is remembered, and setSelectionModel moves just that one to a
		// new model.
		this.selectionListener = listener;
		getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * increase selection between index0 and index1
	 * @param index0 int
	 * @param index1 int
	 */
	public void addSelectionInterval(int index0, int index1) {
		getSelectionModel().addSelectionInterval(index0, index1);
	}

	/**
	 * expression
	 * @param exp String
	 * @param row int
	 * @return Object
	 */
	public Object calc(String exp, int row) {
		Expression expression = new Expression(dataList, context, exp);
		return engine.calculateExp(expression, row);
	}

	/**
	 * check legitimacy
	 * @param value int
	 * @param location String
	 * @return String
	 */
	public String checkValidity(int value, String location) {
		CellLocation cl = CellLocation.parse(location);
		if (cl == null)
			return null;

		return dataList.checkCell(cl.getRow(), cl.getCol(), value);
	}

	/**
	 * clear selection
	 */
	public void clearSelection() {
		getSelectionModel().clearSelection();
	}

	/**
	 * new selection model
	 * @return ListSelectionModel
	 */
	protected ListSelectionModel createSelectionModel() {
		return new DefaultListSelectionModel();
	}

	/**
	 * delete selection record
	 */
	public void delete() {
		// Indices are deleted from the highest down, so each deletion leaves the pending lower
		// ones in place. For selected {2, 5}, deleting 5 first keeps 2 valid; deleting 2 first
		// would shift 5 to 4.
		int[] indexs = getSelectedIndices();
		Arrays.sort(indexs);
		ListEngine engine = this.engine;
		for (int i = indexs.length - 1; i >= 0; --i) {
			engine.deleteRecord(indexs[i]);
		}
		// The selection is changed only when its maximum index now lies at or past the record
		// count. If no records remain, it is cleared.
		int maxIndex = selectionModel.getMaxSelectionIndex();
		if (maxIndex >= engine.getRecordCount()) {
			if (engine.getRecordCount() > 0)
				setSelectedIndex(engine.
								 getRecordCount());
			else
				clearSelection();
		}

	}

	/**
	 * delete the record of the row number
	 * @param row int
	 * @return int
	 */
	public int deleteRecord(int row) {
		// Always returns TRUE, whatever the engine did; the same holds for insert, modify,
		// setStatus and update.
		engine.deleteRecord(row);
		return TRUE;
	}

	/**
	 * conditional filtration
	 * @param condition String
	 */
	public void filter(String condition) {
		engine.filter(condition);
	}

	/**
	 * trigger loseFocus event of listener
	 * @param row int
	 * @param col String
	 * @param oldValue Object
	 * @param value Object
	 * @return int
	 */
	public int  fireChange(int row, String col, Object oldValue, Object value) {
		// With no listener, every fire method returns 0, the same value as FALSE.
		if (listModelListener == null) {
			return 0;
		}
		return listModelListener.change(this, row, col, oldValue, value);
	}

	/**
	* trigger onClick event of listener
	* @param row int
	* @param col String
	* @return int
	*/
	public int  fireClick(int  row, String col) {
		if (listModelListener == null)
			return 0;
		return listModelListener.click(this, row, col);
	}

	/**
	* trigger beforeEdit event of listener
	* @param row int
	* @param col String
	* @return int
	*/
	public int  fireEnter(int  row, String col) {
		if (listModelListener == null)
			return 0;
		return listModelListener.enter(this, row, col);
	}

	/**
	 * trigger afterEdit event of listener
	 * @param row int
	 * @param col String
	 * @return int
	 */
	public int  fireLeave(int  row, String col) {
		if (listModelListener == null)
			return 0;
		return listModelListener.leave(this, row, col);
	}

	/**
	 * get first focus and the page of the cell
	 * @return Page
	 */
	public Page firstFocusPage() {
		int[] colArray = new int[1];
		RowID r;
		// When there is no focusable cell, the focus is not touched. The shown page is kept, or
		// band 1 is opened if no page is shown yet.
		if ((r = dataList.findFirstCell(colArray)) == null) {
			if (currentPage == null) {
				return gotoBand(1);
			}
			else {
				return currentPage;
			}
		}

		setFocusRow(r);
		focusCol = colArray[0];
		// The page is chosen by the band of the focused row, so the focus is always on the
		// returned page.
		int bandSeq = dataList.getAbsoluteIndex(r);
		currentPage = pager.getPage(bandSeq);
		return currentPage;
	}

	/**
	 * return initial position of the selection
	 * @return int
	 */
	public int getAnchorSelectionIndex() {
		return getSelectionModel().getAnchorSelectionIndex();
	}

	/**
	 * get number of datalist bands
	 * @return int
	 */
	public int getBandCount() {
		return engine.getExpandedBandCount();
	}
	/**
	 * get DataList cell according to the row and col
	 * @param row int
	 * @param col int
	 * @return NormalCell
	 */
	public NormalCell getCell(int row, int col) {
		return dataList.getNormalCell(row, col);
	}

	/**
	 * get DataList cell according to the cell id
	 * row-col, such as 1-1
	 * @param id String
	 * @return NormalCell
	 */
	public NormalCell getCell(String id) {
		return (NormalCell) dataList.getCell(id);
	}

	/**
	 * get DataList cell according to the alias
	 * @param colName String
	 * @return NormalCell
	 */
	public NormalCell getCellByField(String colName) {
		return dataList.getCellByName(colName);
	}

	/**
	 * get DataList cell id according to the alias
	 * row-col, such as 1-1
	 * @param colName String
	 * @return String
	 */
	public String getCellID(String colName) {
		BaseCell cell = dataList.getCellByName(colName);
		return cell == null ? null : cell.getCellId();
	}

	/**
	 * get context
	 * @return Context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * get current page
	 * @return Page
	 */
	public Page getCurrentPage() {
		return currentPage;
	}

	/**
	 * get current focus record seq
	 * @return int
	 */
	public int getCurrentRecord() {
		// 0 means there is no focus, the same as getFocusRecord.
		return focusRow == null ? 0 : focusRow.getRecordIndex();
	}

	/**
	 * get datalist
	 * @return DataList
	 */
	public DataList getDataList() {
		return this.dataList;
	}

	/**
	 * get number of deleted records
	 * @return int
	 */
	public int getDeletedCount() {
		return engine.getDeletedCount();
	}

	/**
	 * get field value of the source record
	 * @param row int
	 * @param col int
	 * @return String
	 */
	public String getField(int row, int col) {
		return engine.getField(row, col);
	}

	/**
	 * get field value of the source record
	 * @param fieldName String
	 * @return String
	 */

	public String getField(String fieldName) {
		return engine.getField(fieldName);
	}

	/**
	 * get current focus cell location for the source data model
	 * @return String
	 */
	public String getFocusCell() {
		// The id uses the datalist source row of the focus, not its row within the page.
		return focusRow == null ? null : CellLocation.getCellId(focusRow.
			getSourceRow(), focusCol);
	}

	/**
	 * get focus column for the model
	 * @return int
	 */
	public int getFocusCol() {
		return focusCol;
	}

	/**
	 * get focus row record seq for the model
	 * @return int
	 */
	public int getFocusRecord() {
		return focusRow == null ? 0 : focusRow.getRecordIndex();
	}

	/**
	 * get current focus row for the source data model
	 * @return int
	 */
	public int getFocusRow() {
		return focusRow == null ? 0 : focusRow.getSourceRow();
	}

	/**
	 * get number of inserted records
	 * @return int
	 */
	public int getInsertedCount() {
		return engine.getInsertedCount();
	}

	/**
	 * get the terminating position of the selection
	 * @return int
	 */
	public int getLeadSelectionIndex() {
		return getSelectionModel().getLeadSelectionIndex();
	}

	/**
	 * get listener
	 * @return ListModelListener
	 */
	public ListModelListener getListModelListener() {
		return listModelListener;
	}

	/**
	 * first property of the selected row
	 * @return int
	 */
	public int getMinSelectionIndex() {
		return getSelectionModel().getMinSelectionIndex();
	}

	/**
	 * get number of modified records
	 * @return int
	 */
	public int getModifiedCount() {
		return engine.getModifiedCount();
	}

	/**
	 * get the Location of the current focus cell in the page
	 * @return CellLocation
	 */
	public CellLocation getPageFocus(Page page) {
		if (focusRow == null) {
			return null;
		}
		// indexOf returns -1 for a row that is not on the page. So null here means either no focus
		// or a focus on another page.
		int row = page.indexOf(focusRow);
		if (row > 0) {
			return new CellLocation(row, focusCol);
		}
		return null;
	}

	/**
	 * get page according to the height
	 * @param height float
	 * @return PaperPager
	 */
	public PaperPager getPaperPager(float height) {
		return new PaperPager(engine, height);
	}

	/**
	 * get record of the original data model
	 * according to the seq
	 * @param index int
	 * @return Record
	 */
	public Record getRecord(int index) {
		return engine.getRecord(index);
	}

	/**
	 * get number of records.not include the deleted ones
	 * @return int
	 */
	public int getRecordCount() {
		return engine.getRecordCount();
	}

	/**
	 * whether re-draw
	 * @return boolean
	 */
	public boolean getRedraw() {
		// Always false; setRedraw ignores its argument.
		return false;
	}

	/**
	 * first property of the selected row
	 * @return int
	 */
	public int getSelectedIndex() {
		return getMinSelectionIndex();
	}

	/**
	 * get selected rows
	 * @return int[]
	 */
	public int[] getSelectedIndices() {
		ListSelectionModel sm = getSelectionModel();
		int iMin = sm.getMinSelectionIndex();
		int iMax = sm.getMaxSelectionIndex();

		// A negative min or max means the selection is empty. The scan keeps only the selected
		// indices, in ascending order, and trims the buffer. For {2, 3, 6}, the buffer holds 5
		// slots and 3 are returned.
		if ( (iMin < 0) || (iMax < 0)) {
			return new int[0];
		}

		int[] rvTmp = new int[1 + (iMax - iMin)];
		int n = 0;
		for (int i = iMin; i <= iMax; i++) {
			if (sm.isSelectedIndex(i)) {
				rvTmp[n++] = i;
			}
		}
		int[] rv = new int[n];
		System.arraycopy(rvTmp, 0, rv, 0, n);
		return rv;
	}

	/**
	 * color of selected rows backgroud
	 * @return int
	 */
	public int getSelectionBackColor() {
		return 0;
	}

	/**
	 * selection mode
	 * @return int
	 * @see DefaultListSelectionModel
	 */
	public int getSelectionMode() {
		return getSelectionModel().getSelectionMode();
	}

	/**
	 * selection model
	 * @return ListSelectionModel
	 */
	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * record status for filter,
	 * such as 1 good. 0 filted
	 * @param row int
	 * @return byte
	 */
	public byte getStatus(int row) {
		return engine.getStatus(row);
	}

	/**
	 * get page height
	 * @return float
	 */
	public float getViewHeight() {
		return viewHeight;
	}

	/**
	 * jump to the page whose begin band number is nBandSeq
	 * @param nBandSeq int
	 * @return Page
	 */
	public Page gotoBand(int nBandSeq) {
		// A null page keeps the current page, unless the datalist has no bands; then the
		// column-only page is used. The result can be null if no page was ever shown.
		Page page = pager.getPage(nBandSeq);

		if (page != null) {
			currentPage = page;
		}
		else if (dataList.getTotalCount() == 0) {
			currentPage = createColPage();
		}
		return currentPage;
	}

	/**
	 * jump to the page of the given band, forward or not
	 * @param row int
	 * @param isForward boolean
	 * @return Page
	 */
	public Page gotoBand(int row, boolean isForward) {
		// isForward switches to pager.getForwardPage. The fallback for a missing page is the same
		// as in gotoBand(int).
		Page page = isForward ? pager.getForwardPage(row) : pager.getPage(row);
		if (page != null) {
			currentPage = page;
		}
		else if (dataList.getTotalCount() == 0) {
			currentPage = createColPage();
		}
		return currentPage;
	}

	/**
	 * calculate group function
	 */
	public void groupCalc() {
		engine.recalculateGroup();
	}

	/**
	 * insert record after row
	 * @param row int
	 * @return int
	 */
	public int insertAfterRecord(int row) {
		engine.insertAfterRecord(row);
		return TRUE;
	}

	/**
	 * insert record before row
	 * @param row int
	 * @return int
	 */
	public int insertRecord(int row) {
		engine.insertBeforeRecord(row);
		return TRUE;
	}

	/**
	 * whether calculable
	 * @return boolean
	 */
	public boolean isFillable() {
		return fillable;
	}

	/**
	 * whether selected
	 * @param row int
	 * @return boolean
	 */
	public boolean isSelectedIndex(int row) {
		return getSelectionModel().isSelectedIndex(row);
	}

	/**
	 * whether selection is empty
	 * @return boolean
	 */
	public boolean isSelectionEmpty() {
		return getSelectionModel().isSelectionEmpty();
	}

	/**
	 * get last focus cell and its page for the view
	 * @return Page
	 */
	public Page lastFocusPage() {
		int[] colArray = new int[1];
		RowID r;
		// This mirrors firstFocusPage. The fallback band is getBandCount(), the last expanded
		// band.
		if ((r = dataList.findLastCell(colArray)) == null) {
			if (currentPage == null) {
				return gotoBand(getBandCount());
			}
			else {
				return currentPage;
			}
		}

		setFocusRow(r);
		focusCol = colArray[0];
		int bandSeq = dataList.getAbsoluteIndex(r);
		// Unlike firstFocusPage, the page comes from getForwardPage for the focused band.
		currentPage = pager.getForwardPage(bandSeq);
		return currentPage;
	}

	/**
	 * modify the field value of the record of the row number
	 * @param row int
	 * @param fieldNo int
	 * @param value Object
	 * @return int
	 */
	public int modifyRecord(int row, int fieldNo, Object value) {
		engine.modifyRecord(row, fieldNo, value);
		return TRUE;
	}

	/**
	 * modify the field value of the record of the row number
	 * @param row int
	 * @param fieldName String
	 * @param value Object
	 * @return int
	 */
	public int modifyRecord(int row, String fieldName, Object value) {
		engine.modifyRecord(row, fieldName, value);
		return TRUE;
	}

	/**
	 * goto next band
	 * @return Page
	 */
	public Page nextBand() {
		// nextBand, prevBand, nextPage and prevPage all need a current page.
		return gotoBand(currentPage.getStartBandSeq() + 1);
	}

	/**
	 * focus move right one cell
	 * @return Page
	 */
	public Page nextFocusCell() {
		// Without a focus, the page is returned unchanged. The focus moves only if a next cell
		// exists. Either way, the page changes only when the focus row is no longer on it.
		if (hasNoFocus())
			return currentPage;

		int[] colArray = {focusCol};
		RowID r;
		if ((r = dataList.findNextCell(focusRow, colArray)) != null) {
			setFocusRow(r);
			focusCol = colArray[0];
		}
		if (currentPage.containsRow(focusRow))
			return currentPage;
		else {
			return gotoBand(dataList.getAbsoluteIndex(focusRow), true);
		}

	}

	/**
	 * focus move down one row
	 * @return Page
	 */
	public Page nextFocusRow() {
		// Without a focus, moving down scrolls one band instead.
		if (hasNoFocus())
			return nextBand();

		RowID r;
		if ((r = dataList.findNextRowID(focusRow, focusCol)) != null) {
			setFocusRow(r);
		}
		if (currentPage.containsRow(focusRow))
			return currentPage;
		else {
			return gotoBand(dataList.getAbsoluteIndex(focusRow), true);
		}

	}

	/**
	 * goto next page
	 * @return Page
	 */
	public Page nextPage() {
		return gotoBand(currentPage.getEndBandSeq() + 1);
	}

	/**
	 * perfect the records through the engine
	 */
	public void perfect() {
		engine.perfect();
	}

	/**
	 * goto previous band
	 * @return Page
	 */
	public Page prevBand() {
		return gotoBand(currentPage.getStartBandSeq() - 1);
	}

	/**
	 * focus move left one cell
	 * @return Page
	 */
	public Page prevFocusCell() {
		if (hasNoFocus())
			return currentPage;

		int[] colArray = {focusCol};
		RowID r;
		if ((r = dataList.findPrevCell(focusRow, colArray)) != null) {
			setFocusRow(r);
			focusCol = colArray[0];
		}
		if (currentPage.containsRow(focusRow))
			return currentPage;
		else {
			// Backward moves look up the page with plain getPage, while forward moves use
			// getForwardPage.
			return gotoBand(dataList.getAbsoluteIndex(focusRow));
		}
	}

	/**
	 * focus move up one row
	 * @return Page
	 */
	public Page prevFocusRow() {
		// Without a focus, moving up scrolls back one band.
		if (hasNoFocus())
			return prevBand();

		RowID r;
		if ((r = dataList.findPrevRowID(focusRow, focusCol)) != null) {
			setFocusRow(r);
		}
		if (currentPage.containsRow(focusRow))
			return currentPage;
		else {
			return gotoBand(dataList.getAbsoluteIndex(focusRow));
		}
	}

	/**
	 * goto previous page
	 * @return Page
	 */
	public Page prevPage() {
		return gotoBand(currentPage.getStartBandSeq() - 1, true);
	}

	/**
	 * remove intermittent selection
	 * @param index0 int
	 * @param index1 int
	 */
	public void removeSelectionInterval(int index0, int index1) {
		getSelectionModel().removeSelectionInterval(index0, index1);
	}

	/**
	 * reload data and cancel modification
	 */
	public void reset() {
		engine.reset();
		clearSelection();
	}

	/**
	 * reset the page row id
	 * @param page Page
	 */
	public void resetPageRowIds(Page page) {}

	/**
	 * recompute
	 */
	public void retrieve() {
		engine.recalculate();
	}

	/**
	 * set focus cell, such as (row, col)
	 * @param row int
	 * @param location String
	 * @return int
	 */
	public int setFocus(int row, String location) {
		// An unparsable location drops the focus row and leaves focusCol as it was; hasNoFocus
		// still reports no focus.
		CellLocation cl = CellLocation.parse(location);
		if (cl == null) {
			focusRow = null;
			return FALSE;
		}
		int r = cl.getRow();
		int c = cl.getCol();
		// The focus is set only when the cell is focusable for the resolved row. Otherwise the
		// previous focus is kept and FALSE is returned.
		int rs = dataList.getBandRow(row, r);
		if (dataList.hasCellValue(r, c, rs)) {
			setFocusRow(new RowID(r, rs));
			focusCol = c;
			return TRUE;
		}
		return FALSE;

	}

	/**
	 * set focus row
	 * @param focusRow RowID
	 */
	public void setFocusRow(RowID focusRow) {
		this.focusRow = focusRow;
	}

	/**
	 * set focus cell for the page
	 * @return int
	 */
	public int setFocusToCurPage() {
		// The first focusable cell is found scanning row by row, left to right. Its page row is
		// turned into a RowID through the current page.
		PageCell cell = currentPage.getFirstFocusableCell();
		if (cell == null)
			return FALSE;
		int row = cell.getRow();
		setFocusRow(currentPage.getRowID(row));
		focusCol = cell.getCol();
		return TRUE;
	}

	/**
	 * set listener
	 * @param listener ListModelListener
	 */
	public void setListModelListener(ListModelListener listener) {
		listModelListener = listener;
	}

	/**
	 * A page position becomes a record index and a source-row cell id before setFocus is called. A
	 * null pageCell passes row 0 and a null location.
	 */
	public int setPageFocus(Page page, CellLocation pageCell) {
		int row = 0;
		String cell = null;
		if (pageCell == null) {
			row = 0;
			cell = null;
		}
		else {
			RowID rowID = page.getRowID(pageCell.getRow());
			row = rowID.getRecordIndex();
			cell = CellLocation.getCellId(rowID.getSourceRow(), pageCell.getCol());
		}
		return setFocus(row, cell);

	}

	/**
	 * set re-draw
	 * @param redraw boolean
	 */
	public void setRedraw(boolean redraw) {}

	/**
	 * set first property of the selected row
	 * @param anIndex int
	 */
	public void setSelectedIndex(int anIndex) {
		getSelectionModel().setSelectionInterval(anIndex, anIndex);
	}

	/**
	 * set selected rows
	 * @param indices int[]
	 */
	public void setSelectedIndices(int[] indices) {
		ListSelectionModel sm = getSelectionModel();
		sm.clearSelection();
		for (int i = 0; i < indices.length; i++) {
			sm.addSelectionInterval(indices[i], indices[i]);
		}
	}

	/**
	 * color of selected rows backgroud
	 * @param color int
	 */
	public void setSelectionBackColor(int color) {}

	/**
	 * set the property of the selected row to anIndex0 - anIndex1
	 * @param anIndex0 int
	 * @param anIndex1 int
	 */
	public void setSelectionInterval(int anIndex0, int anIndex1) {
		getSelectionModel().setSelectionInterval(anIndex0, anIndex1);
	}

	/**
	 * set selection mode
	 * @param selectionMode int
	 * @see DefaultListSelectionModel
	 */
	public void setSelectionMode(int selectionMode) {
		getSelectionModel().setSelectionMode(selectionMode);
	}

	/**
	 * set the possessed status of ListSelectionModel
	 * @param newModel ListSelectionModel
	 */
	public void setSelectionModel(ListSelectionModel newModel) {
		// The remembered selection listener is moved from the old model to the new one before the
		// swap.
		if (newModel == null) {
			throw new IllegalArgumentException(
				"selectionModel must be non null");

		}
		if (selectionListener != null) {
			selectionModel.removeListSelectionListener(selectionListener);
			newModel.addListSelectionListener(selectionListener);
		}
		ListSelectionModel oldModel = selectionModel;
		selectionModel = newModel;

	}

	/**
	 * set record status for filter,
	 * such as 1 good. 0 filted
	 * @param row int
	 * @param status byte
	 * @return int
	 */
	public int setStatus(int row, byte status) {
		engine.setStatus(row, status);
		return TRUE;
	}

	/**
	 * set page height
	 * @param viewHeight float
	 */
	public void setViewHeight(float viewHeight) {
		// A new pager is built for the height. currentPage keeps the page from the old pager until
		// the next navigation.
		this.viewHeight = viewHeight;
		pager = new BandPager(engine, viewHeight);
	}

	/**
	 * set the column width and remember it
	 * @param col int
	 * @param width float
	 */
	public void setWidth(int col, float width) {
		engine.setWidth(col, width);
	}

	/**
	 * share
	 * @param source ListModel
	 * @return int
	 */
	public int share(ListModel source) {
		// Does nothing and returns 0, as unshare does.
		return 0;
	}

	/**
	 * re-arrange
	 * @param colStr String
	 */
	public void sort(String colStr) {
		engine.sort(colStr);
	}

	/**
	 * unshare
	 * @param source ListModel
	 * @return int
	 */
	public int unshare(ListModel source) {
		return 0;
	}

	/**
	 * update the changed records into data source
	 * @param batch boolean
	 * @return int
	 */
	public int update(boolean batch) {
		engine.update(batch);
		return TRUE;
	}

}
