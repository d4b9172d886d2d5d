/*
 * Displays one CellSetEx grid in an abstract Swing scroll pane, with the corner, column header,
 * row header and content views supplied by subclasses through the create methods and rebuilt by
 * draw and the refresh helpers. The control holds selection state (rectangular areas, whole rows,
 * whole columns and a corner flag), an active cell and a list of merged areas, and reports changes
 * to registered EditorListener objects through the fire methods. Keyboard helpers move the active
 * cell or grow the last selected area by one step, and they consult the content panel's parser so
 * that a merged area is entered at its top-left cell. Structural edits go to dm first and then
 * rebuild the affected header and the content view. setCellSet builds the views and so must run
 * before any method that uses contentView; scroll positions are restored later on the event queue.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.dm.Context;
import com.valtavan.ide.olap.dm.AtomicDM;
import com.valtavan.ide.olap.dm.base.CellSelection;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.GroupCell;

import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * 用于显示数据格式的控件，包括顶部列头和左侧行头。
 * 本类的一个实例在一个时候只能显示一个数据格对象。
 */
public abstract class DMControl extends JScrollPane {
	/**
	 * 当前选择的区域列表，每个元素是一个矩形区域。
	 * 此容器的最后一个选择元素，代表若需要一个活动单元格，则此区域的起始单元格
	 * 即是活动单元格。
	 */
	private Vector selectedAreas = new Vector();
	/**
	 * 当前选择的列，选择中的列号按顺序放到此容器中
	 */
	Vector m_selectedCols = new Vector();
	/**
	 * 当前选择的行，选择中的行号按顺序放到此容器中
	 */
	Vector m_selectedRows = new Vector();

	/**
	 * 合并单元格集合，其中元素为区域对象，不重叠
	 */
	private ArrayList mergedAreas;

	/** 是否选中了行列拐角 */
	boolean m_cornerSelected = false;

	/** 数据格结构对象 */
	public CellSetEx dm;

	/** 内容编辑面板 */
	public ContentPanel contentView = null;

	/** 当前编辑器缩放系数 */
	public float scale = 1f;

	/** 当前选择区域 */
	public static AreaSelection areaSelection = new AreaSelection();

	/** 当前活动单元格 */
	private CellLocation activeCell;

	/** 各列的X坐标 */
	int[] cellX;
	/** 各行的Y坐标 */
	int[] cellY;
	/** 列宽度列表 */
	int[] cellW;
	/** 行高度列表 */
	int[] cellH;

	/** 是否在选择单元格 */
	private boolean selectingCell = false;

	/**
	 * Set to true by setDisplayAnalyzeResult.
	 */
	boolean isAnalyzeResult = false;
	/**
	 * Row found at the scroll position by the analysis-result scroll listener; it falls back to 1
	 * when no cell is found there.
	 */
	int pmtCurrentRow = 1;
	int status;
	/**
	 * Group header cell set whose values were last written into the column labels; the scroll
	 * listener compares new header sets with it by identity, so the labels are rebuilt only when
	 * the header object changes.
	 */
	CellSet oldHeaderCs;
	/**
	 * Panel whose column labels resetControlHeader rewrites; it must be assigned before a group
	 * header change reaches resetControlHeader.
	 */
	ColHeaderPanel headerPanel = null;

	public DMControl() {
		// Starts with a one-by-one grid.
		this(1, 1);
	}

	public DMControl(int rows, int cols) {
		super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Both bars move 10 pixels per unit step, for example one arrow click.
		getHorizontalScrollBar().setUnitIncrement(10);
		getVerticalScrollBar().setUnitIncrement(10);
		// The model exists from construction, but no views exist until draw runs through
		// setCellSet.
		dm = new CellSetEx(rows, cols);
	}

	/**
	 * 扩充列数
	 * 
	 * @param count
	 *            增加的列个数
	 */
	public void addColumn(int count) {
		dm.addCol(count);
		// Rebuilds the column header and the content view so they show the new column count; the
		// row header is kept as it is.
		refreshColHeader();
	}

	/**
	 * Listeners are called in the order they were added, and duplicates are not filtered, so a
	 * listener added twice is called twice.
	 */
	ArrayList m_editorListener = new ArrayList();

	public void addEditorListener(EditorListener listen) {
		m_editorListener.add(listen);
	}

	/**
	 * 扩充行数
	 * 
	 * @param count
	 *            增加的行个数
	 */
	public void addRow(int count) {
		dm.addRow(count);
		refreshRowHeader();
	}

	/**
	 * 将给定的选择区域添加到选择集合中，被新区域包含的第一个老区域会被删除
	 * 
	 * @param area
	 *            要添加的选择区域
	 * @param sum
	 *            添加前是否删除最后一个区域
	 */
	public void addSelectedArea(Area area, boolean sum) {
		// A null area, or one equal to an existing entry, leaves the list unchanged, and in that
		// case sum has no effect.
		if (area == null || selectedAreas.contains(area)) {
			return;
		}

		// 查找被新添加区域包含的老区域
		for (int i = 0; i < selectedAreas.size(); i++) {
			Area tmp = (Area) selectedAreas.get(i);
			if (area.contains(tmp)) {
				selectedAreas.remove(i); // 删除包含的老区域
				break;
			}
		}

		// 删除最后的区域
		if (sum&&!selectedAreas.isEmpty()) {
			selectedAreas.remove(selectedAreas.size() - 1);
		}
		// Appended last, so its begin cell serves as the active cell when one is needed.
		selectedAreas.add(area);
	}

	/**
	 * 将列添加到已选择的列中
	 * 
	 * @param col
	 *            列号
	 */
	public void addSelectedCol(Short col) {
		// Vector.contains uses Short.equals, so a repeated column number is ignored and the first
		// insertion order is kept.
		if (m_selectedCols.contains(col)) {
			return;
		}

		m_selectedCols.add(col);
	}

	/**
	 * 将行添加到已选择的行中
	 * 
	 * @param row
	 *            行号
	 */
	public void addSelectedRow(Integer row) {
		if (m_selectedRows.contains(row)) {
			return;
		}

		m_selectedRows.add(row);
	}

	/**
	 * 调整以指定位置开始的合并区域：变更大小、删除或添加
	 * 
	 * @param row
	 *            行号
	 * @param col
	 *            列号
	 * @param rowCount
	 *            行数
	 * @param colCount
	 *            列数
	 */
	public void adjustMergedAreas(int row, int col, int rowCount, int colCount) {
		// A one-by-one span is not a merge; it means that any merge starting at this cell is
		// removed.
		boolean isMerge = rowCount > 1 || colCount > 1; // 是否是合并单元格

		// 结束行列号
		int endRow = row + rowCount - 1;
		int endCol = col + colCount - 1;

		// 第一次调用时是空指针
		if (mergedAreas == null) {
			mergedAreas = new ArrayList();
			if (isMerge) {
				// 直接将该区域添加
				mergedAreas.add(new Area(row, col, endRow, endCol));
			}
			return;
		}

		// 查找开始位置相同的合并区域
		int count = mergedAreas.size();
		Area area;
		// Areas are matched by their start cell only, so calls through this method keep at most
		// one area per start cell.
		for (int i = 0; i < count; i++) {
			area = (Area) mergedAreas.get(i);

			// 相同的开始位置
			if (row == area.getBeginRow() && col == area.getBeginCol()) {
				if (isMerge) { // 变更区域大小
					area.setEndRow(endRow);
					area.setEndCol(endCol);
				} else { // 删除合并区域
					// Returning right after the removal means the shifted indices are never read.
					mergedAreas.remove(i);
				}
				return;
			}
		}

		// 没有找到可变更的区域
		if (isMerge) { // 向末尾添加区域
			mergedAreas.add(new Area(row, col, endRow, endCol));
		}
	}

	/**
	 * 清除已选择的区域列表
	 */
	public void clearSelectedArea() {
		// Clears only the areas; the selected rows, the selected columns and the listeners are
		// untouched, unlike clearSelectedAreas.
		selectedAreas.clear();
	}

	/**
	 * 清除已选择的区域以及已选择的行列，并通知监听者
	 */
	public void clearSelectedAreas() {
		clearSelectedArea();
		m_selectedRows.clear();
		m_selectedCols.clear();
		// Listeners receive false for keyEvent.
		fireRegionSelect(false);
	}

	/**
	 * 将指定行已使用的单元格移到上一行的指定列处
	 * 
	 * @param RRow
	 *            要上移的行
	 * @param RCol
	 *            上一行中的目标起始列
	 */
	private void shiftRowUp(int RRow, int RCol) {
		// A row with no used cells is still treated as one cell wide, so the moved rectangle is
		// never empty.
		int usedCols = getUsedCols(RRow);
		if (usedCols == 0) {
			usedCols = 1;
		}
		// The source covers the used cells of RRow from column 1; the target has the same width on
		// the row above and starts at RCol.
		CellRect src = new CellRect(RRow, 1, 1, usedCols);
		CellRect onTg = new CellRect(RRow - 1, RCol, 1, usedCols);
		moveCells(src, onTg);
		// Then builds a remove-row operation covering RRow.
		notifyRowChanged(RRow);
	}

	/**
	 * 子类构造自定义的列头对象，参见ColHeaderPanel
	 * 
	 * @return 列头面板
	 */
	abstract JPanel createColHeaderView();

	/**
	 * 子类构造自定义的内容对象，参见ContentPanel
	 * 
	 * @return 内容面板
	 */
	abstract ContentPanel createContentView();

	/**
	 * 子类构造自定义的行列拐角对象
	 * 
	 * @return 拐角面板
	 */
	abstract JPanel createCorner();

	/**
	 * 子类构造自定义的行头对象，参见RowHeaderPanel
	 * 
	 * @return 行头面板
	 */
	abstract JPanel createRowHeaderView();

	/**
	 * ctrl+backSpace
	 */
	public void ctrlBackSpace() {
		int rRow, rCol, usedCols;
		CellLocation activePt = getActiveCell();
		if (activePt == null) {
			return;
		}
		rCol = activePt.getCol();
		rRow = activePt.getRow();
		CellSet ics = getCellSet();
		// When the active cell is not in the first column, every cell from the active column to
		// the last one shifts one column left; for example, with 10 columns and active column 4,
		// count is 7 and columns 4 to 10 go to 3 to 9.
		if (rCol > 1) {
			int count = ics.getColCount() - rCol + 1;
			CellRect src = new CellRect(rRow, rCol, 1, count);
			CellRect onTg = new CellRect(rRow, rCol - 1, 1, count);
			moveCells(src, onTg);
		} else if (rRow > 1) {
			usedCols = getUsedCols(rRow - 1);
			shiftRowUp(rRow, usedCols + 1);
		}
	}

	/**
	 * ctrl+Delete
	 */
	public void ctrlDelete() {
		Area area = null;
		CellRect srcRect = null;
		// Uses the first selected area, not the last.
		if (getSelectedAreas().size() > 0) {
			area = getSelectedArea(0);
			srcRect = new CellRect(area);
		}
		CellLocation activePt = getActiveCell();
		if (activePt == null) {
			return;
		}
		CellSet ics = getCellSet();
		int rCol = activePt.getCol();
		int rRow = activePt.getRow();
		// With no selection, the active cell alone serves as the area.
		if (area == null) {
			area = new Area(rRow, rCol, rRow, rCol);
			srcRect = new CellRect(area);
		}
		int usedCols = getUsedCols(rRow);
		// For a single cell past the last used column of a row that is not the last row, the next
		// row is pulled up to start at the active column; for example, if row 4 uses columns 1 to
		// 3 and the active cell is (4,6), row 5 moves to start at column 6.
		if (area.getBeginRow() == area.getEndRow()
				&& area.getBeginCol() == area.getEndCol()
				&& usedCols < rCol && rRow < ics.getRowCount()) {
			shiftRowUp(rRow + 1, rCol);
		} else {
			// Otherwise, the cells to the right of the area move left onto the area's begin column
			// across the area's rows; for example, an area over columns 3 to 5 with 10 columns
			// gives count 5, and columns 6 to 10 go to 3 to 7.
			int count = ics.getColCount() - area.getEndCol();
			CellRect src = new CellRect(area.getBeginRow(), area.getEndCol() + 1,
					srcRect.getRowCount(), count);
			CellRect onTg = new CellRect(area.getBeginRow(), area.getBeginCol(),
					srcRect.getRowCount(), count);
			moveCells(src, onTg);
		}
	}

	public void dispose() {
		// After this call, any method that reads dm, the selections or the listener list must not
		// be called.
		dm = null;
		selectedAreas = null;
		m_selectedCols = null;
		m_selectedRows = null;
		m_editorListener = null;
		if (contentView != null) {
			contentView.dispose();
		}
		cellX = null;
		cellY = null;
		cellW = null;
		cellH = null;
	}

	/**
	 * 按照计算结果 cellSet 重绘编辑器
	 */
	public void draw() {
		// 设置左上角
		JPanel temp = createCorner();
		// A subclass that returns null leaves the current corner in place; the header branches
		// below work the same way.
		if (temp != null) {
			setCorner(UPPER_LEFT_CORNER, temp);
		}

		// 设置列头部分
		temp = createColHeaderView();
		if (temp != null) {
			JViewport colView = new JViewport();
			setColumnHeader(colView);
			setColumnHeaderView(temp);
		}

		// 设置行头部分
		temp = createRowHeaderView();
		if (temp != null) {
			JViewport rowView = new JViewport();
			setRowHeader(rowView);
			setRowHeaderView(temp);
		}

		// 设置内容部分
		contentView = createContentView();
		getViewport().setView(contentView);
		getViewport().setAutoscrolls(true);
	}

	void fireCellTextInput(CellLocation pos, String text) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			// Each listener receives the row and column separately, together with the text.
			edListen.cellTextInput(pos.getRow(), pos.getCol(), text);
		}
	}

	void fireColHeaderResized(Vector vectHeader, float newWidth) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.columnWidthChange(vectHeader, newWidth);
		}
		// Runs after the listeners have applied the new width, so the rebuilt header and content
		// view show it.
		refreshColHeader();

	}

	void fireDoubleClicked(MouseEvent evt) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.doubleClicked(evt);
		}
	}

	void fireEditorInputing(String text) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.editorInputing(text);
		}
	}

	void fireMouseMove(int row, int col) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.mouseMove(row, col);
		}
	}

	void fireRegionMove() {

	}

	void fireRegionPaste() {
	}

	void fireRegionSelect(boolean keyEvent) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			// Listeners receive the control's own containers, so later selection changes are
			// visible through the same objects.
			edListen.regionsSelect(selectedAreas, m_selectedRows, m_selectedCols,
					m_cornerSelected, keyEvent);
		}
	}

	void fireRightClicked(MouseEvent evt, int clickPlace) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.rightClicked(evt, clickPlace);
		}
	}

	void fireRowHeaderResized(Vector vectHeader, float newHeight) {
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.rowHeightChange(vectHeader, newHeight);
		}
		refreshRowHeader();

	}

	/** 滚动条移动时通知监听者 */
	private void notifyScrollBarMoved() {
		// scrollInitializing stays true until restoreScrollBars has set both bars, so bar moves
		// during the first build and restore are not reported.
		if (scrollInitializing) {
			return; // 屏蔽初始化阶段的滚动条移动
		}
		for (int k = 0; k < m_editorListener.size(); k++) {
			EditorListener edListen = (EditorListener) m_editorListener.get(k);
			edListen.scrollBarMoved();
		}
	}

	/**
	 * 返回当前活动单元格
	 * 
	 * @return 活动单元格
	 */
	public CellLocation getActiveCell() {
		return activeCell;
	}

	/**
	 * 返回区域选择所在的控件
	 * 
	 * @return 区域选择所在的控件
	 */
	public DMControl getAreaSelectionControl() {
		return areaSelection.control;
	}

	/**
	 * 获取指定单元格的坐标点，[0]为左上点坐标，[1]为右下点坐标
	 * 
	 * @param row
	 *            指定行
	 * @param col
	 *            指定列
	 * @return 坐标点数组
	 */
	public Point[] getCellPoint(int row, int col) {
		Point[] p = new Point[2];
		int x1, y1, x2, y2;
		// The position arrays are indexed directly by column and row number and must be filled
		// first; for example, cellX[2]=80 and cellW[2]=60 give x from 80 to 140.
		x1 = cellX[col];
		y1 = cellY[row];
		x2 = x1 + cellW[col];
		y2 = y1 + cellH[row];
		p[0] = new Point(x1, y1);
		p[1] = new Point(x2, y2);
		return p;
	}

	/**
	 * 获取计算过的格表对象，注意该对象是视图中真正的对象，
	 * 对其直接修改可能会导致编辑器的错误。
	 * 
	 * @return CellSet计算过的格表对象
	 */
	public CellSet getCellSet() {
		return dm.getCellSet();
	}

	/**
	 * 获取剪贴板中的区域选择对象
	 * 
	 * @return 区域选择对象
	 * @see CellSelection
	 */
	public CellSelection getClipCellSelection() {
		return areaSelection.cellSelection;
	}

	/**
	 * 返回控件内容用 JPanel
	 * 
	 * @return 控件内容用 JPanel
	 */
	public ContentPanel getContentPanel() {
		return contentView;
	}

	/**
	 * 获取复制的源选择区域
	 * 
	 * @return 源选择区域
	 */
	public Area getCopySourceArea() {
		// areaSelection is static and shared by every control, so the source area is returned only
		// to the control that recorded it.
		if (areaSelection.control == this) {
			return areaSelection.area;
		}
		return null;
	}

	/**
	 * 获取当前的显示缩放系数
	 * 
	 * @return float
	 */
	public float getDisplayScale() {
		return scale;
	}

	/**
	 * 若当前没有文本编辑器则返回null，否则返回当前编辑器对象
	 * 
	 * @return 当前编辑器对象
	 */
	public JTextComponent getEditor() {
		if (contentView == null) {
			return null;
		}
		if (contentView.getEditor() == null) {
			return null;
		}
		// An editor that is not a text component is reported as absent.
		if (!(contentView.getEditor() instanceof JTextComponent)) {
			return null;
		}
		return (JTextComponent) contentView.getEditor();
	}

	/**
	 * 计算指定行末尾有多少列空白列
	 * 
	 * @param row
	 *            行号
	 * @return 指定行末尾空白列数
	 */
	private int countTrailingBlankCols(int row) {
		CellSet ics = getCellSet();
		int colCount = ics.getColCount();
		// Scans from the last column leftwards and stops at the first cell whose expression
		// StringUtils.isValidString accepts; for example, 8 columns with the last expression in
		// column 5 gives 3, and a row with no such cell gives the full column count.
		for (int c = colCount; c >= 1; c--) {
			INormalCell nc = ics.getCell(row, c);
			if (StringUtils.isValidString(nc.getExpString())) {
				return colCount - c;
			}
		}
		return colCount;
	}

	/**
	 * 获取合并单元格信息
	 * 
	 * @return 合并单元格
	 */
	public ArrayList getMergedAreas() {
		return mergedAreas;
	}

	/**
	 * 获取指定索引的选择区域，索引从0开始。若索引小于0，则
	 * 取在结尾的选择区域。
	 * 
	 * @param index
	 *            区域索引
	 * @return 选择区域
	 */
	public Area getSelectedArea(int index) {
		if (selectedAreas.isEmpty()) {
			return null;
		}
		// A negative index selects the last area; an index past the end throws from Vector.get.
		if (index < 0) {
			index = selectedAreas.size() - 1;
		}

		return (Area) selectedAreas.get(index);
	}

	/**
	 * 获取已选择的单元格区域的列表，单元格区域是以区域对象的列表式返回，列表中元素数
	 * 是由单元表选择控件的行为决定，本列表数是动态变化的量。
	 * 
	 * @return 单元格区域矩形列表
	 * @see Area
	 */
	public Vector getSelectedAreas() {
		return selectedAreas;
	}

	/**
	 * 计算指定行使用的最大列号。若该行没有使用过，则该行列号为0
	 * 
	 * @param row
	 *            行号
	 * @return 最大列号
	 */
	private int getUsedCols(int row) {
		CellSet ics = getCellSet();
		int colCount = ics.getColCount();
		// For example, 8 columns with 3 trailing blank columns gives 5; a blank row gives 0.
		return colCount - countTrailingBlankCols(row);
	}

	/**
	 * 在参数col列处插入cols列。
	 * 
	 * @param col
	 *            插入的列号
	 * @param cols
	 *            插入的列数
	 */
	public void insertColumn(int col, int cols) {
		// A position that is negative or past the end is replaced by the current column count, for
		// example 50 on a 10-column grid becomes 10.
		if (col > dm.getColCount() || col < 0) {
			col = dm.getColCount();
		}
		dm.insertCol(col, cols);

		refreshColHeader();
	}

	/**
	 * 在参数row行处插入rows行
	 * 
	 * @param row
	 *            插入点原来位置的行号
	 * @param rows
	 *            插入行数
	 */
	public void insertRow(int row, int rows) {
		if (row > dm.getRowCount() || row < 0) {// 如此处理为了插入行到最后
			row = dm.getRowCount();
		}
		dm.insertRow(row, rows);
		refreshRowHeader();
	}

	/**
	 * 判断当前是否在选择单元格
	 * 
	 * @return true 表示正在选择单元格
	 */
	public boolean isSelectingCell() {
		return selectingCell;
	}

	/**
	 * 从文件名指定的文件中读取格表
	 * 
	 * @param fileName
	 *            文件路径文件名称
	 * @throws Exception
	 */
	public void loadCellSet(String fileName) throws Exception {
		int pos = fileName.lastIndexOf(".");
		String ext = "";
		if (pos > 0) {
			ext = fileName.substring(pos + 1);
		}
		// Opens the file and passes the stream to the stream overload, then closes it.
		FileInputStream in = new FileInputStream(fileName);
		loadCellSet(in);
		in.close();
	}

	/**
	 * 从输入流读取格表；当前不读取流内容，直接设置空的格表
	 * 
	 * @param in
	 * @throws Exception
	 */
	public void loadCellSet(InputStream in) throws Exception {
		CellSet cs = null;
		setCellSet(cs);
	}

	/**
	 * 移动单元格，当前为空实现
	 * 
	 * @param src
	 *            源Cell矩形Index
	 * @param ontg
	 *            目标Cell矩形Index
	 * @param scrollToTarget
	 *            是否滚动到目标区域
	 */
	private void moveCells(CellRect src, CellRect ontg, boolean scrollToTarget) {
	}

	/**
	 * 移动单元格
	 * 
	 * @param src
	 *            源Cell矩形Index
	 * @param ontg
	 *            目标Cell矩形Index
	 */
	private void moveCells(CellRect src, CellRect ontg) {
		// The two-argument form scrolls to the target.
		moveCells(src, ontg, true);
	}

	/**
	 * 重新取编辑器中的公式文本，刷新编辑器内容。
	 */
	public void reloadEditorText() {
		// Needs the content view that draw creates.
		contentView.reloadEditorText();
	}

	/**
	 * 删除指定的列，此删除过程可以引起涉及到的合并单元格区域变化。
	 * 若指定列不存在，则返回null。
	 * 
	 * @param col
	 *            列号
	 * @param count
	 *            删除列的个数
	 * @param areaList
	 *            可能影响到的合并单元格列表
	 * @return 合并单元格的变化列表
	 */
	public List removeColumn(int col, int count, ArrayList areaList) {
		List adjustCells = null;
		// Column numbers are 1-based; 0, a negative number or a column past the end returns null
		// and leaves dm unchanged.
		if (col > dm.getColCount() || col <= 0) {// 如果要删除的列在不存在的列，则不删除
			return adjustCells;
		}
		adjustCells = dm.removeCol(col, count, areaList);

		// 调整活动单元格的位置
		if (getActiveCell() == null) {
			return adjustCells;
		}
		int activeCellStartCol = getActiveCell().getCol();
		// A deletion that starts right of the active column leaves it in place; otherwise the
		// column shifts left by count, floored at 1. For example, active column 7 with 2 columns
		// removed at 3 becomes 5, and active column 2 with 3 removed at 1 becomes 1.
		if (col > activeCellStartCol) {
			return adjustCells; // 在活动单元格的右侧没有影响
		}
		activeCellStartCol -= count;
		if (activeCellStartCol < 1) {
			activeCellStartCol = 1;
		}
		// Changes the activeCell object in place, without notifying listeners.
		getActiveCell().setCol(activeCellStartCol);
		return adjustCells;
	}

	/** 构造针对指定行的删除行原子操作 */
	private void notifyRowChanged(int row) {
		AtomicDM atomicDM = new AtomicDM(this); // 新建
		atomicDM.setType(AtomicDM.REMOVE_ROW);

		// 设置参数
		CellRect rect = new CellRect(row, 1, 1, dm.getColCount());
		atomicDM.setRect(rect);
	}

	/**
	 * 删除指定的行
	 * 
	 * @param row
	 *            删除的行号
	 * @param count
	 *            删除行数
	 * @param areaList
	 *            可能影响到的合并单元格列表
	 */
	public List removeRow(int row, int count, ArrayList areaList) {
		List adjustCells = null;
		if (row > dm.getRowCount() || row <= 0) {// 如果要删除的行不存在，则不删除
			return adjustCells;
		}

		adjustCells = dm.removeRow(row, count, areaList);

		// 调整活动单元格位置
		if (getActiveCell() == null) {
			return adjustCells;
		}
		int activeCellStartRow = getActiveCell().getRow();
		// Rows work like removeColumn: for example, active row 6 with 2 rows removed at row 4
		// becomes 4, and the row never goes below 1.
		if (row > activeCellStartRow) {
			return adjustCells;
		}

		activeCellStartRow -= count;
		if (activeCellStartRow < 1) {
			activeCellStartRow = 1;
		}
		getActiveCell().setRow(activeCellStartRow);
		return adjustCells;
	}

	void resetControlHeader() {
		if (oldHeaderCs == null)
			return;
		// 用分组表头格集中的值设置列头标签

		for (int r = 1; r <= oldHeaderCs.getRowCount(); r++) {
			for (int c = 1; c <= oldHeaderCs.getColCount(); c++) {
				INormalCell nc = oldHeaderCs.getCell(r, c);
				if (nc.getValue() != null) {
					headerPanel.setColLabel(c - 1, nc.getValue().toString());
				}
			}
		}
		headerPanel.repaint();
	}

	/**
	 * 刷新行头
	 */
	private void refreshRowHeader() {
		// The view positions are captured before the views are replaced and applied again
		// afterwards, so the rebuild does not jump back to the top-left.
		Point hp = getRowHeader().getViewPosition();
		Point p = getViewport().getViewPosition();
		getRowHeader().setView(createRowHeaderView());

		contentView = createContentView();
		getViewport().setView(contentView);

		getRowHeader().setViewPosition(hp);
		getViewport().setViewPosition(p);

		// Focus goes to the newly created panel, because the previous one is no longer shown.
		contentView.requestFocus();
	}

	/**
	 * 刷新列头
	 */
	private void refreshColHeader() {
		Point hp = getColumnHeader().getViewPosition();
		Point p = getViewport().getViewPosition();
		getColumnHeader().setView(createColHeaderView());

		contentView = createContentView();
		getViewport().setView(contentView);

		getColumnHeader().setViewPosition(hp);
		getViewport().setViewPosition(p);

		contentView.requestFocus();
	}

	/**
	 * 根据当前格表重新计算合并单元格集合，原有的合并单元格集合被替换。
	 * 若编辑器的CellSet是PgmCellSet对象，则不做处理。
	 */
	public void resetMergedAreas() {
		// For a PgmCellSet the previous merged list is kept as it is.
		if (dm.getCellSet() instanceof PgmCellSet)
			return;
		mergedAreas = new ArrayList<Area>();
		CellSet cellSet = getCellSet();
		CellSetParser parser = new CellSetParser(cellSet);
		for (int row = 1; row <= cellSet.getRowCount(); row++) {
			for (int col = 1; col <= cellSet.getColCount(); col++) {
				// Every cell must be a CalcNormalCell, or the cast throws ClassCastException.
				CalcNormalCell cell = (CalcNormalCell)cellSet.getCell(row, col);
				if (parser.isMerged(cell.getRow(), cell.getCol())) {
					mergedAreas.add(parser.getMergedArea(cell.getRow(),
							cell.getCol()));
				}
			}
		}
	}	
	
	// 标记滚动条是否正在初始化
	private boolean scrollInitializing = true;

	// 按dm中记录的位置恢复滚动条
	private void restoreScrollBars() {
		/** 水平滚动条 */
		JScrollBar sb = this.getHorizontalScrollBar();
		// A stored position is clamped to the bar maximum, for example 900 with maximum 600
		// becomes 600; JScrollBar's model further limits the value to the maximum minus the
		// visible extent.
		int p = dm.getHScrollPosition();
		if (p > sb.getMaximum())
			p = sb.getMaximum();
		sb.setValue(p);

		/** 垂直滚动条 */
		sb = this.getVerticalScrollBar();
		p = dm.getVScrollPosition();
		if (p > sb.getMaximum())
			p = sb.getMaximum();
		sb.setValue(p);

		// Cleared only after both bars are set, so the restore itself sends no scrollBarMoved
		// notifications.
		scrollInitializing = false;
	}

	// 存储滚动条位置到dm中
	public void restoreScrollPositions() {
		// Copies the current bar values into dm; these are the values restoreScrollBars reads back
		// after a later setCellSet.
		dm.setHScrollPosition(this.getHorizontalScrollBar().getValue());
		dm.setVScrollPosition(this.getVerticalScrollBar().getValue());
	}

	/**
	 * 根据文件名称，保存当前的格表到文件中。
	 * 
	 * @param fileName
	 *            文件路径文件名称
	 */
	public void saveCellSet(String fileName) throws Exception {
		OutputStream out = new FileOutputStream(fileName);
		// The stream is closed after the stream overload returns.
		saveCellSet(out);
		out.close();
	}

	/**
	 * 向输出流中保存当前的格表，当前为空实现
	 * 
	 * @param out
	 * @throws Exception
	 */
	public void saveCellSet(OutputStream out) throws Exception {

	}

	/**
	 * 显示指定的区域
	 * 
	 * @param newArea
	 *            需要显示的区域
	 */
	public void scrollToArea(Area newArea) {
		if (newArea == null) {
			return; // 非法选择区域，直接返回
		}

		// The selection is replaced first; the bars are changed only when scrollToVisible returns
		// true.
		setSelectedArea(newArea);

		if (ControlUtils.scrollToVisible(getViewport(), this, newArea
				.getBeginRow(), newArea.getBeginCol())) { // 滚动
			ContentPanel cp = getContentPanel();
			JScrollBar hBar = getHorizontalScrollBar();
			JScrollBar vBar = getVerticalScrollBar();

			// Sets each bar to the content panel's pixel offset of the area's begin column or row,
			// which puts the area's top-left cell at the top-left of the view.
			hBar.setValue(cp.getColOffset(newArea.getBeginCol()));
			vBar.setValue(cp.getRowOffset(newArea.getBeginRow()));
		}
		fireRegionSelect(true);
	}

	/**
	 * 选择下方单元格
	 */
	public void selectToDownCell() {
		// Needs at least one selected area and an active cell; getSelectedArea returns null when
		// nothing is selected.
		Area region = getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();
		int row = activeCell.getRow();

		// When the area starts above the active row, stepping down shrinks it from the top; for
		// example, rows 2 to 5 with active row 5 become 3 to 5, while rows 5 to 5 become 5 to 6.
		if (startRow < row) {
			// 活动单元格在区域下方时，收缩区域的起始行
			int nextRow = startRow;
			while (true) {
				int tempRow = nextRow;
				boolean hasCellCrossRows = false;
				if (nextRow > contentView.cellSet.getRowCount()) {
					break;
				}
				if (!hasCellCrossRows) {
					nextRow = tempRow + 1;
					break;
				}
			}

			if (nextRow > row) {
				nextRow = row;
				endRow += 1;
			}
			startRow = nextRow;
		} else {
			endRow += 1;
		}

		// A step past the last row of the content panel's cell set leaves the selection unchanged
		// and notifies no one.
		if (endRow > contentView.cellSet.getRowCount())
			return; // 超过EditPanel可以选择区域

		// 扩展区域
		region = new Area(startRow, startCol, endRow, endCol);
		// With sum true the last area is replaced, so repeated presses keep a single growing area.
		addSelectedArea(region, true);

		// Keyboard selection drops the whole-row, whole-column and corner selection before
		// listeners are told.
		m_selectedCols.clear();
		m_selectedRows.clear();

		m_cornerSelected = false;
		fireRegionSelect(true);

		// The new bottom-right cell is scrolled into view.
		ControlUtils.scrollToVisible(getViewport(), this, region.getEndRow(),
				region.getEndCol());

		repaint();
		contentView.requestFocus();
	}

	/**
	 * 选择左侧单元格
	 */
	void selectToLeftCell() {
		Area region = getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();
		int col = activeCell.getCol();

		// When the area reaches right of the active column, a left step pulls the end column in;
		// for example, columns 3 to 6 with active column 3 become 3 to 5, while columns 3 to 3
		// become 2 to 3.
		if (endCol > col) {
			// 活动单元格在区域左侧时，收缩区域的结束列
			int nextCol = endCol;
			while (true) {
				int tempCol = nextCol;
				boolean hasCellCrossCols = false;
				if (nextCol < 1) {
					break;
				}
				if (!hasCellCrossCols) {
					nextCol = tempCol - 1;
					break;
				}
			}

			if (nextCol < col) {
				nextCol = col;
				startCol -= 1;
			}
			endCol = nextCol;
		} else {
			startCol -= 1;
		}

		// A step left of column 1 leaves the selection unchanged.
		if (startCol < 1)
			return; // 超过EditPanel可以选择区域

		// 扩展区域
		region = new Area(startRow, startCol, endRow, endCol);
		addSelectedArea(region, true);

		m_selectedCols.clear();
		m_selectedRows.clear();

		m_cornerSelected = false;
		fireRegionSelect(true);

		ControlUtils.scrollToVisible(getViewport(), this, region
				.getBeginRow(), region.getBeginCol());

		repaint();
		contentView.requestFocus();
	}

	/**
	 * 选择右侧单元格
	 */
	void selectToRightCell() {
		Area region = getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();
		int col = activeCell.getCol();

		// Mirror of the left step; for example, columns 2 to 5 with active column 5 become 3 to 5,
		// while columns 5 to 5 become 5 to 6.
		if (startCol < col) {
			// 活动单元格在区域右侧时，收缩区域的起始列
			int nextCol = startCol;
			while (true) {
				int tempCol = nextCol;
				boolean hasCellCrossCols = false;
				if (nextCol > contentView.cellSet.getColCount()) {
					break;
				}
				if (!hasCellCrossCols) {
					nextCol = tempCol + 1;
					break;
				}
			}

			if (nextCol > col) {
				nextCol = col;
				endCol += 1;
			}
			startCol = nextCol;
		} else {
			endCol += 1;
		}

		if (endCol > contentView.cellSet.getColCount())
			return; // 超过EditPanel可以选择区域

		// 扩展区域
		region = new Area(startRow, startCol, endRow, endCol);
		addSelectedArea(region, true);

		m_selectedCols.clear();
		m_selectedRows.clear();

		m_cornerSelected = false;
		fireRegionSelect(true);

		ControlUtils.scrollToVisible(getViewport(), this, region.getEndRow(),
				region.getEndCol());

		repaint();
		contentView.requestFocus();
	}

	/**
	 * 选择上方单元格
	 */
	void selectToUpCell() {
		Area region = getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();
		int row = activeCell.getRow();

		// Mirror of the down step; for example, rows 3 to 6 with active row 3 become 3 to 5, while
		// rows 3 to 3 become 2 to 3.
		if (endRow > row) {
			// 活动单元格在区域上方时，收缩区域的结束行
			int nextRow = endRow;
			while (true) {
				int tempRow = nextRow;
				boolean hasCellCrossRows = false;
				if (nextRow < 1) {
					break;
				}
				if (!hasCellCrossRows) {
					nextRow = tempRow - 1;
					break;
				}
			}

			if (nextRow < row) {
				nextRow = row;
				startRow -= 1;
			}
			endRow = nextRow;
		} else {
			startRow -= 1;
		}

		if (startRow < 1)
			return; // 超过EditPanel可以选择区域

		// 扩展区域
		region = new Area(startRow, startCol, endRow, endCol);
		addSelectedArea(region, true);

		m_selectedCols.clear();
		m_selectedRows.clear();

		m_cornerSelected = false;
		fireRegionSelect(true);

		// Brings the area's top row into view, at its last column.
		ControlUtils.scrollToVisible(getViewport(), this, region
				.getBeginRow(), region.getEndCol());

		repaint();
		contentView.requestFocus();
	}

	/**
	 * 设置当前活动单元格
	 * 
	 * @param pos
	 *            活动单元格
	 * @param clearSelection
	 *            清除已选择的区域
	 */
	public Area setActiveCell(CellLocation pos, boolean clearSelection) {
		Area area;
		// With null, the editor's pending input is submitted and the editor hidden, the selection
		// is left unchanged, and null is returned.
		if (pos == null) { // 无活动单元格

			contentView.submitEditor();

			activeCell = null;

			// 隐藏编辑器
			if (contentView.getEditor() != null) {
				contentView.getEditor().setVisible(false);
			}

			area = null;
		} else { // 实际上有活动单元格
			
			int row = pos.getRow();
			int col = pos.getCol();
			// For a position inside a merge, the active cell becomes the merge's begin cell, so a
			// click anywhere in a merge activates its top-left cell.
			area = contentView.parser.getInMergedArea(row, col, mergedAreas); // 该位置可能处于合并区域内
			if (area != null) {
				// The remembered row is kept while it still lies inside the merge and is replaced
				// by the requested row otherwise; the column is handled the same way. For example,
				// a merge over rows 2 to 4 with remembered row 3 and requested cell (2,5) keeps
				// row 3.
				if (!area.contains(contentView.rememberedRow, col)) {
						contentView.rememberedRow = row;
				}
				if (!area.contains(row, contentView.rememberedCol)) {
						contentView.rememberedCol = col;
				}
				pos = new CellLocation(area.getBeginRow(), area.getBeginCol()); // 取合并区域的开始位置
			} else {
				area = new Area(row, col, row, col);
				contentView.rememberedRow = row;
				contentView.rememberedCol = col;
			}
			// 清除已选择区域
			if (clearSelection) {
				m_selectedRows.clear();
				m_selectedCols.clear();
				m_cornerSelected = false;
			}

			// 确认原有编辑器的状态
			contentView.submitEditor();

			activeCell = pos; // 设置活动单元格

			if (contentView.getEditor() != null) {
				contentView.getEditor().setVisible(true);
			}

			// 滚到可见，并绘出来
			ControlUtils.scrollToVisible(getViewport(), this, pos.getRow(), pos
					.getCol());

			repaint();
			// 构造编辑器
			contentView.initEditor(0, true);

			// 让编辑器获得焦点
			contentView.requestFocus();
		}
		

		// The merged area holding the cell, or a one-by-one area at the requested position.
		return area;
	}

	/**
	 * 设置当前活动单元格
	 * 
	 * @param pos
	 *            活动单元格
	 */
	public Area setActiveCell(CellLocation pos) {
		// This form also clears the row, column and corner selection.
		return setActiveCell(pos, true);
	}

	/**
	 * 设置编辑器中的区域选择，cr为null时清除区域选择
	 * 
	 * @param control
	 *            区域选择所在的控件
	 * @param cr
	 *            选择的区域
	 * @param cs
	 *            区域选择对象
	 */
	public void setAreaSelection(DMControl control, CellRect cr,
			CellSelection cs) {
		if (cr == null) {
			areaSelection.clear();
		} else {
			if (control != null) {
				// A null control or CellSelection keeps the previous value, so the single-argument
				// form updates only the area; the state is shared through the static
				// areaSelection.
				areaSelection.control = control;
			}
			areaSelection.area = cr.getArea();
			if (cs != null) {
				areaSelection.cellSelection = cs;
			}
		}

		repaint();
	}

	/**
	 * 设置编辑器中的区域选择
	 * 
	 * @param cr
	 *            选择的区域
	 */
	public void setAreaSelection(CellRect cr) {
		setAreaSelection(null, cr, null);
	}

	/**
	 * 设置单元格数据及初始化相关属性
	 * 
	 * @param cellSetEx
	 *            新的单元格集合
	 */
	public void setCellSet(CellSetEx cellSetEx) {
		// 保存dm
		dm = cellSetEx;

		// 重绘DMControl
		draw();

		// 注意：在队列中等待滚动条初始化完成，再恢复滚动位置
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Runs after the pending events, so the bars already match the new views' sizes
				// when the stored positions are applied; scrollInitializing is not set back to
				// true here, so only the first restore is kept out of the notifications.
				restoreScrollBars();
			}
		});
	}

	/**
	 * 设置单元格数据
	 * 
	 * @param cellSet
	 *            新的单元格集合
	 */
	public void setCellSet(CellSet cellSet) {
		// Wraps the plain cell set and then follows the same path as the CellSetEx form.
		setCellSet(new CellSetEx(cellSet));
	}

	/**
	 * 设置要使用的上下文对象
	 * 
	 * @param ctx
	 *            新的上下文对象
	 */
	public void setContext(Context ctx) {
		// Needs dm to be set.
		dm.setContext(ctx);
	}

	/**
	 * 设置DM控件的滚动条监听，滚动时重绘内容
	 */
	public void setDMScrollBarListener() {
		getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						// Repaints the content on every bar change.
						contentView.repaint();
					}
				});

		getHorizontalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						contentView.repaint();
					}
				});
	}

	/**
	 * 设置为显示分析结果，并添加相应的滚动条监听
	 */
	public void setDisplayAnalyzeResult() {
		isAnalyzeResult = true;

		// 监听垂直滚动条
		getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {

						// Listeners are told first; the header check below may return early.
						notifyScrollBarMoved();

						CellLocation pos;
						// Looks up the cell at the bar's new value in the content panel; when
						// nothing is found, the tracked row goes back to 1.
						pos = ControlUtils.lookupCellPosition(10, 
								e.getValue(), contentView);
						if (pos != null) {
							pmtCurrentRow = pos.getRow();
							// Only the cell in column 1 of that row is checked for a group header.
							INormalCell cell = dm.getCell(pmtCurrentRow, 1);
							if (cell instanceof GroupCell) {
								if (((GroupCell)cell).getGroupHeaderCellSet() != null) {
									CellSet headerCs =  ((GroupCell)cell).getGroupHeaderCellSet().getCellSet();
									// Compared by identity, so the labels are rewritten only when
									// a different header cell set appears.
									if (headerCs == oldHeaderCs) return;
									oldHeaderCs = headerCs;
									resetControlHeader();
								}
							} else if (cell instanceof GroupCell) {
								if (((GroupCell)cell).getGroupHeaderCellSet() != null) {
									CellSet headerCs = ((GroupCell)cell).getGroupHeaderCellSet().getCellSet();
									if (headerCs == oldHeaderCs) return;
									oldHeaderCs = headerCs;									
									resetControlHeader();
								}								
							}
						} else {
							pmtCurrentRow = 1;
						}
					}
				});

		getHorizontalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						notifyScrollBarMoved();
					}
				});
	}

	/**
	 * 设置显示缩放系数
	 * 
	 * @param ratio
	 *            缩放百分比
	 */
	public void setDisplayScale(int ratio) {
		// The position is turned into unscaled units, the scale is changed, the views are rebuilt,
		// and the position is scaled again; for example, x 300 at scale 1.5 is 200 unscaled, and
		// with ratio 200 it becomes 400.
		Point p = getViewport().getViewPosition(); // 记录当前视图的位置

		// 转换为从原始位置记录
		p.x = (int) (p.x / scale);
		p.y = (int) (p.y / scale);

		// 设置当前缩放系数
		scale = (float) ratio / 100;
		// Both headers and the content view are created again, so each of them uses the new scale.
		getColumnHeader().setView(createColHeaderView());
		getRowHeader().setView(createRowHeaderView());
		contentView = createContentView();
		getViewport().setView(contentView);

		// 转换为新的制定位置
		p.x = (int) (p.x * scale);
		p.y = (int) (p.y * scale);
		getViewport().setViewPosition(p);
		// Each header follows the view only along its own axis.
		getColumnHeader().setViewPosition(new Point(p.x, 0));// 为了能刷新到
		getRowHeader().setViewPosition(new Point(0, p.y));

		this.repaint();
	}

	/**
	 * 设置是否在选择单元格
	 * 
	 * @param isSelect
	 *            boolean true表示正在选择单元格
	 */
	public void setSelectCell(boolean isSelect) {
		selectingCell = isSelect;
	}

	/**
	 * 设置编辑器中的已选择区域
	 * 
	 * @param area
	 *            选择区域
	 */
	public void setSelectedArea(Area area) {
		if (area == null) {
			return; // 非法选择区域
		}

		// The new area replaces the whole selection.
		clearSelectedArea();
		selectedAreas.add(area);
	}

	/**
	 * 将激活单元处到下一个单元格
	 * 
	 * @return Area 返回激活单元格在的合并单元格区域，该区域可能仅是自身
	 */
	public Area toDownCell() {
		if (activeCell == null) {
			return null;
		}

		int row = activeCell.getRow();
		int col = activeCell.getCol();
		// A step down from a merge starts below its last row; for example, the active cell (3,2)
		// in a merge ending at row 5 moves to (6,2).
		Area curArea = contentView.parser.getInMergedArea(row, col, mergedAreas);
		if (curArea != null) {
			row = curArea.getEndRow();
		}
		row += 1;

		// Returns null without moving when the step would go past the last row.
		if (row == contentView.cellSet.getRowCount() + 1) {// 已经移动到最下方了
			return null;
		}

		// setActiveCell also clears the row and column selection and snaps a position inside a
		// merge to the merge's begin cell.
		return setActiveCell(new CellLocation(row, col));
	}

	/**
	 * 将激活单元处到左侧一个单元格
	 * 
	 * @return Area 返回激活单元格在的合并单元格区域，该区域可能仅是自身
	 */
	public Area toLeftCell() {
		if (activeCell == null) {
			return null; // 无活动单元格
		}

		int row = activeCell.getRow();
		int col = activeCell.getCol();
 
		// The left and up steps do not look at merges here; setActiveCell snaps the new position
		// to the begin cell of any merge that contains it.
		if (--col == 0) { // 已经移动到边界了
			return null; // 未改变活动单元格
		}

		return setActiveCell(new CellLocation(row, col));
	}

	/**
	 * 将激活单元处到右侧一个单元格
	 * 
	 * @return Area 返回激活单元格在的合并单元格区域，该区域可能仅是自身
	 */
	public Area toRightCell() {
		if (activeCell == null) {
			return null; // 无活动单元格
		}

		int row = activeCell.getRow();
		int col = activeCell.getCol();
		// A step right from a merge starts after its last column; for example, the active cell
		// (2,3) in a merge ending at column 4 moves to (2,5).
		Area curArea = contentView.parser.getInMergedArea(row, col, mergedAreas);
		if (curArea != null) {
			col = curArea.getEndCol();
		}
		col += 1;

		if (col == contentView.cellSet.getColCount() + 1) {// 已经移动到最右方了
			return null;
		}

		return setActiveCell(new CellLocation(row, col));
	}

	/**
	 * 将激活单元处到上方一单元格
	 * 
	 * @return Area 返回激活单元格在的合并单元格区域，该区域可能仅是自身
	 */
	public Area toUpCell() {
		if (activeCell == null) {
			return null; // 无活动单元格
		}

		int row = activeCell.getRow();
		int col = activeCell.getCol();

		// Row 1 is the top edge, so the step returns null there without changing the active cell.
		if (--row == 0) { // 已经移动到边界了
			return null; // 未改变活动单元格
		}

		return setActiveCell(new CellLocation(row, col));
	}
}
