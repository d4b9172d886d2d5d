/*
 * An abstract scrollable grid control that holds a CalcCellSet and tracks the active cell, the
 * selected areas, rows and columns, and the merged areas, and it forwards user actions to
 * registered EditorListener objects. Subclasses supply the corner, the two headers and the content
 * panel through the create* methods. draw() installs those views, and the refresh and scale paths
 * rebuild them while keeping the scroll position. The to*Cell methods move the active cell through
 * setActiveCell, which snaps into merged areas. The selectTo*Cell methods resize the last selected
 * area around the active cell, then notify listeners, scroll and repaint.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlBase;
import com.valtavan.ide.common.control.ControlUtilsBase;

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
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

public abstract class GexControl extends ControlBase {
	private CellLocation activeCell;
	/**
	 * Holds Area objects. It stays null until adjustMergedAreas or resetMergedAreas creates it,
	 * and setActiveCell passes it to the content panel's parser.
	 */
	private ArrayList mergedAreas;
	
	/**
	 * The order matters: the last element is the current area that getSelectedArea(-1) returns and
	 * that the selectTo*Cell methods resize.
	 */
	private Vector selectedAreas = new Vector();
	/**
	 * These three selection fields are passed to listeners by fireRegionSelect, and keyboard
	 * selection and setActiveCell(pos, true) reset them.
	 */
	boolean m_cornerSelected = false;
	Vector m_selectedCols = new Vector();
	Vector m_selectedRows = new Vector();
	ArrayList m_editorListener;

	public ContentPanel contentView = null;
	public float scale = 1.0f;

	/**
	 * Pixel geometry read by getCellPoint, with cellX and cellW indexed by column and cellY and
	 * cellH indexed by row.
	 */
	int[] cellX;
	int[] cellY;
	int[] cellW;
	int[] cellH;
	
	public CalcCellSet gex;
	
	boolean isAnalyzeResult = false;
	/**
	 * fireScrollBarMoved notifies listeners only while this is false.
	 */
	private boolean ready = true;
	
	int pmtCurrentRow=1;
	private boolean selectingCell=false;//True: a cell is being selected, set through setSelectCell()
	int status;
	CalcCellSet oldHeaderCs;

	ColHeaderPanel headerPanel = null;
	/**
	 * 构造方法，构造指定行、列
	 * @param rows 行
	 * @param cols 列
	 */
	public GexControl(int rows, int cols) {
		// No views are built here, so draw() or setCellSet() must run before any method that uses
		// contentView or the headers.
		super();
		m_editorListener = new ArrayList();
		// Each arrow click on either scroll bar moves the view by 10 pixels.
		getHorizontalScrollBar().setUnitIncrement(10);
        getVerticalScrollBar().setUnitIncrement(10);
        gex = new CalcCellSet(rows, cols);
	}
	
	/**
	 * 追加列
	 * @param count 要追加的列的数量
	 */
	public void addColumn(int count) {
		// After the model grows, refreshColHeader rebuilds both the column header and the content
		// panel so they show the new columns.
		gex.addCol(count);
		
        //重绘
        refreshColHeader();
	}
	
	/**
	 * 添加编辑器事件监听
	 * @param listener
	 */
	public void addEditorListener(EditorListener listener){
		m_editorListener.add(listener);
	}

	/**
	 * 在最后添加行
	 * @param count 要添加的行数
	 */
	public void addRow(int count) {
        //重绘
        refreshRowHeader();
	}
	
	/**
	 * 添加选择区域
	 * @param a
	 * @param removeLast
	 */
	public void addSelectedArea(Area a,boolean removeLast){
		// Duplicates and null are ignored. At most one existing area that the new one contains is
		// dropped. Unless that was the last one, removeLast then also drops whatever is last at
		// that point, before the new area is appended.
		if(a!=null && !selectedAreas.contains(a)){
			for(int i=0;i<selectedAreas.size();i++){
				Area tmp=(Area)selectedAreas.get(i);
				if(a.contains(tmp)){
					// Example with areas [A, B]: if the new area contains B, which is last, only B
					// is dropped and A is kept. If it contains A, then A is dropped, and
					// removeLast also drops B.
					if(i==selectedAreas.size()-1) removeLast=false;
					selectedAreas.remove(i);
					break;
				}
			}
			if(removeLast && !selectedAreas.isEmpty())
				selectedAreas.remove(selectedAreas.size()-1);//移除上次选择区域
			selectedAreas.add(a);
		}
	}
	
	/**
	 * 添加选择列
	 * @param c
	 */
	public void addSelectedCol(Integer c){
		if(m_selectedCols.contains(c)) return;
		m_selectedCols.add(c);
	}
	
	/**
	 * 添加选择行
	 * @param r
	 */
	public void addSelectedRow(Integer r){
		if(m_selectedRows.contains(r)) return;
		m_selectedRows.add(r);
	}
	
	/**
	 * 调整合并区域
	 * @param beginRow
	 * @param beginCol
	 * @param mergedRows
	 * @param mergedCols
	 */
	public void adjustMergedAreas(int beginRow, int beginCol, int mergedRows, int mergedCols) {
		// A span larger than 1 in either direction counts as a merge. The end is begin + span - 1,
		// so a merge that begins at row 3 and spans 2 rows ends at row 4.
		boolean isMerge = mergedRows > 1 || mergedCols > 1;
		
		int endRow = beginRow + mergedRows - 1;
		int endCol = beginCol + mergedCols - 1;
		
		if (mergedAreas == null) {
			mergedAreas = new ArrayList();
			if (isMerge) {
				mergedAreas.add(new Area(beginRow, beginCol, endRow, endCol));
			}
			return;
		}
			
		// Areas are matched only by their top-left cell. The return right after remove() stops the
		// loop from going on with a stale count.
		for (int i = 0, count = mergedAreas.size(); i < count; i++) {
			Area area = (Area)mergedAreas.get(i);
			
			//找到起始位置相同的则是合并区域改变
			if (beginRow == area.getBeginRow() && beginCol == area.getBeginCol()) {
				if (isMerge) {
					area.setEndRow(endRow);
					area.setEndCol(endCol);
				} else {
					//要拆分单元格，将其移除
					mergedAreas.remove(i);
				}
				
				return;
			}
		}
		
		//下列为未找到，若是新合并单元格则添加
		if (isMerge) {
			mergedAreas.add(new Area(beginRow, beginCol, endRow, endCol));
		}
	}

	public void clearSelectedArea(){
		selectedAreas.clear();
	}
	
	/**
	 * m_cornerSelected is left as it is. Listeners are told with keyEvent=false.
	 */
	public void clearSelectedAreas(){
		clearSelectedArea();
		m_selectedRows.clear();
		m_selectedCols.clear();
		fireRegionSelect(false);
	}
	
	abstract JPanel createColHeaderView();

	abstract ContentPanel createContentView();

	abstract JPanel createCorner();

	abstract JPanel createRowHeaderView();
    
    public void ctrlBackSpace(){
        CellLocation p = getActiveCell();
        if (p == null){
        	return;
        }
        
        int curCol = p.getCol(), curRow = p.getRow();
        CalcCellSet ics = getCellSet();

        if (curCol > 1) {
            // The count runs from the current column through the last column, so with 10 columns
            // and the cursor in column 4 it is 7.
            int moveCols = ics.getColCount() - curCol + 1;
            CellRect dest = new CellRect(curRow, curCol, 1, moveCols);
            CellRect src = new CellRect(curRow, curCol - 1, 1, moveCols);
        } else if (curRow > 1) {
        	// At column 1 the method looks at how many columns are used in the row above instead.
        	getUsedColCount(curRow-1);
        }
    }
    
    public void ctrlDelete() {
        Area a = null;
        CellRect rect = null;
	    // Only the first selected area is used, even when several are selected.
	    if (getSelectedAreas().size() > 0) {
	    	a = getSelectedArea(0);
	    	rect = new CellRect(a);
	    }
	    
	    CellLocation p = getActiveCell();
	    if (p == null || a == null) {
	    	return;
	    }
	    
	    //是否需要左移
	    CalcCellSet ics = getCellSet();
	    int curCol = p.getCol(), curRow = p.getRow();
	    
	    int usedCols = getUsedColCount(curRow);
	    // The shift branch runs when the area covers more than one cell, when the row has content
	    // at or right of the active column, or when the active row is not the last row.
	    if (a.getBeginRow() != a.getEndRow() ||  a.getBeginCol() != a.getEndCol() || usedCols >= curCol || curRow >= ics.getRowCount()) {
	    	// The count is the number of columns right of the area. With 10 columns and the area
	    	// ending at column 6 it is 4, and the source starts one column right of the area.
	    	int moveCols = ics.getColCount() - a.getEndCol();
			CellRect src = new CellRect(a.getBeginRow(), a.getEndCol() + 1, rect.getRowCount(), moveCols);
	        CellRect dest = new CellRect(a.getBeginRow(), a.getBeginCol(), rect.getRowCount(), moveCols);
	    }
	    
	    // This needs contentView, so draw() must already have run.
	    this.contentView.reloadEditorText();
	}
	
    /**
     * 释放资源
     */
    public void dispose(){
    	// After this the collections are null, so selection or listener calls on this control
    	// would throw. The control must not be used again.
    	gex = null;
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
	 * 绘制控件
	 */
	public void draw(){
		// Each view is optional: a null from a factory method leaves that part unset. Each header
		// gets a new viewport before its view is set.
		JPanel comp = createCorner();
		if(comp != null){
			setCorner(UPPER_LEFT_CORNER , comp);
		}
		comp = createColHeaderView();
		if(comp != null){
			setColumnHeader(new JViewport());
			setColumnHeaderView(comp);
		}
		comp = createRowHeaderView();
		if(comp != null){
			setRowHeader(new JViewport());
			setRowHeaderView(comp);
		}
		contentView = createContentView();
		getViewport().setView(contentView);
		getViewport().setAutoscrolls(true);
	}

	/**
	 * Like the other fire* methods, this calls listeners in the order they were registered, on the
	 * calling thread.
	 */
	void fireCellTextInput(CellLocation pos,String text){
		for(int i=0;i<m_editorListener.size();i++){
			EditorListener listener = (EditorListener)m_editorListener.get(i);
			listener.cellTextInput(pos.getRow(), pos.getCol(), text);
		}
	}

	/**
	 * 列宽更改事件
	 * @param vectHeader
	 * @param newWidth
	 */
	void fireColHeaderResized(Vector vectHeader, float newWidth){
		// The header is rebuilt only after every listener has run, so the new view reflects
		// whatever state the listeners leave.
		for(int i=0;i<m_editorListener.size();i++){
			EditorListener listener = (EditorListener)m_editorListener.get(i);
			listener.columnWidthChange(vectHeader, newWidth);
		}
        //重新加载列头
        refreshColHeader();
	}

	void fireDoubleClicked(MouseEvent e) {
		for (int i = 0; i < m_editorListener.size(); i++) {
			EditorListener listener = (EditorListener) m_editorListener.get(i);
			listener.doubleClicked(e);
		}
	}
	
	void fireEditorInputing(String newText){
		for(int i=0;i<m_editorListener.size();i++){
			EditorListener listener = (EditorListener)m_editorListener.get(i);
			listener.editorInputing(newText);
		}
	}

	void fireMouseMove(int ri, int ci) {
		for (int i = 0; i < m_editorListener.size(); i++) {
			EditorListener listener = (EditorListener) m_editorListener.get(i);
			listener.mouseMove(ri, ci);
		}
	}
	
	void fireRegionMove(){
	}

	void fireRegionPaste(){
	}
	
	/**
	 * The live selection collections are passed, not copies, so a listener that changes them
	 * changes this control's selection.
	 */
	public void fireRegionSelect(boolean keyEvent) {
		for (int i = 0; i < m_editorListener.size(); i++) {
			EditorListener listener = (EditorListener) m_editorListener.get(i);
			listener.regionsSelect(selectedAreas, m_selectedRows,m_selectedCols, m_cornerSelected, keyEvent);
		}
	}

	void fireRightClicked(MouseEvent e,int clickPlace){
		for(int i=0;i<m_editorListener.size();i++){
			EditorListener listener = (EditorListener)m_editorListener.get(i);
			listener.rightClicked(e, clickPlace);
		}
	}
	
	/**
	 * 行高更改事件
	 * @param vectHeader
	 * @param newHeight
	 */
	void fireRowHeaderResized(Vector vectHeader, float newHeight) {
		for (int i = 0; i < m_editorListener.size(); i++) {
			EditorListener listener = (EditorListener) m_editorListener.get(i);
			listener.rowHeightChange(vectHeader, newHeight);
		}
        //重新加载行头
        refreshRowHeader();
	}
	private void fireScrollBarMoved() {
		if(ready)
        	return;
		for (int i = 0; i < m_editorListener.size(); i++) {
			EditorListener listener = (EditorListener) m_editorListener.get(i);
			listener.scrollBarMoved();
		}
	}
	
	public CellLocation getActiveCell() {
		return activeCell;
	}
	
	/**
	 * Returns the top-left and bottom-right pixel corners. With cellX[2]=100 and cellW[2]=80,
	 * column 2 spans x from 100 to 180. The arrays must be long enough for the given row and
	 * column.
	 */
	public Point[] getCellPoint(int row, int col){
        Point[] p = new Point[2];
        int x1 = cellX[col];
        int y1 = cellY[row];
        int x2 = x1 + cellW[col];
        int y2 = y1 + cellH[row];
        p[0] = new Point(x1, y1);
        p[1] = new Point(x2, y2);
        return p;
	}
	
	public CalcCellSet getCellSet() {
		return gex;
	}
	public ContentPanel getContentPanel() {return contentView;}
	
	public float getDisplayScale() {
		return scale;
	}
	public JTextComponent getEditor() {
		// Returns null unless an editor exists and is a JTextComponent.
		if (contentView == null) return null;else if (contentView.getEditor() == null) return null;
		else	return (contentView.getEditor() instanceof JTextComponent) ? (JTextComponent) contentView.getEditor() : null;
	}
	
	/**
	 * 获取某行末尾没有单元格内容的列数
	 * @param row	行位置
	 * @return
	 */
	private int getTrailingEmptyCount(int row){
		CalcCellSet ics = getCellSet();
		
		int colCount = ics.getColCount();
		// Scans from the last column leftwards to the first cell whose expression string is valid.
		// With 10 columns and the last content in column 7, the result is 3. An empty row returns
		// the full column count.
		for (int c = colCount; c >= 1; c--) {
			CalcNormalCell nc = ics.getCell(row, c);
			if (StringUtils.isValidString(nc.getExpString())) {
				return colCount - c;
			}
		}	
		
		return colCount;
	}
	
	/**
	 * 获取单元格数据集
	 * @return 单元格数据集
	 */
	public ICellSet getICellSet(){
		return gex;
	}
	/**
	 * 获取合并区域
	 * @return 合并区域
	 */
	public ArrayList getMergedAreas(){
		return mergedAreas;
	}
	
	/**
	 * 获取已选则区域
	 * @param index 区域索引号
	 * @return 
	 */
	public Area getSelectedArea(int index){
		// Any negative index means the last area. A non-negative index past the end throws from
		// Vector.get.
		if(selectedAreas.isEmpty())
			return null;
		if(index<0)
			index=selectedAreas.size()-1;
		return (Area)selectedAreas.get(index);
	}

	/**
	 * 获取所有已选则区域
	 * @return 
	 */
	public Vector getSelectedAreas() {
		return selectedAreas;
	}
	
	/**
	 * 获取最后一个有单元格的列位置
	 * @param row	行位置
	 * @return
	 */
	private int getUsedColCount(int row) {
		CalcCellSet ics = getCellSet();
		
		int colCount = ics.getColCount();
		
		//末尾没有单元格的列数
		int emptyCol = getTrailingEmptyCount(row);
		
		// Continuing the example, 10 - 3 = 7 used columns. An empty row gives 0.
		return colCount - emptyCol;
	}

	/**
	 * 插入列
	 * @param col 节点位置
	 * @param count 插入的列数
	 */
	public void insertColumn(int col, int count){
		// An out-of-range position is clamped to the column count. With 10 columns, a request at
		// column 15 or -1 becomes 10.
		if (col > gex.getColCount() || col < 0) {
			col = gex.getColCount();
		}

		gex.insertCol(col, count);
		
        //重绘
        refreshColHeader();
	}
	
	/**
	 * 插入行
	 * @param row 节点位置
	 * @param count 插入的行数
	 */
	public void insertRow(int row, int count){
		// Rows are clamped the same way before the row header and the content are rebuilt.
		if (row > gex.getRowCount() || row < 0) {
			row = gex.getRowCount();
		}
		
        //重绘
        refreshRowHeader();
	}
	
	public boolean isSelectingCell(){
		return this.selectingCell;
	}
	
	/**
	 * 载入数据集
	 * @param fileName 文件字符串
	 * @throws Exception 载入错误时产生
	 */
	public void loadCellSet(String fileName) throws Exception {
		String ext = "";
		int pos = fileName.lastIndexOf(".");
		if(pos>0){
			ext = fileName.substring(pos+1);
		}
		InputStream in = new FileInputStream(fileName);
		// The file stream is closed in finally, even when loading throws.
		try {
			loadCellSet(in);
		} finally {
			in.close();
		}
	}
	
	/**
	 * 载入数据集
	 * @param in 输入流
	 * @throws Exception 载入错误时产生
	 */
	public void loadCellSet(InputStream in) throws Exception {
		setCellSet(null);
	}
	
    public void reloadEditorText() {
    	contentView.reloadEditorText();
	}

    /**
     * 删除列，并更新活动单元格的列位置
     * @param col 开始删除的列
     * @param count 要删除的列数
     * @param areaList 当前指定区域
     * @return null
     */
    public List removeColumn(int col, int count, ArrayList areaList) {
    	List adjustCells = null;
		// Always returns null. A column outside 1..column count does nothing.
		if (col > gex.getColCount() || col <= 0) {
			return adjustCells;
		}

		if (getActiveCell() != null) {
			int activeCellStartCol = getActiveCell().getCol();
			
			// When deletion starts at or left of the active column, that column shifts left by
			// count, with a floor of 1. Active column 5, deleting 2 columns from column 2, gives
			// column 3. Deleting 6 columns from column 4 gives column 1.
			if (col <= activeCellStartCol) {
				activeCellStartCol -= count;
				if (activeCellStartCol < 1) {
					activeCellStartCol = 1;
				}
				
				getActiveCell().setCol(activeCellStartCol);
			}
		}
		return adjustCells;
    }

    /**
     * 删除行，并更新活动单元格的行位置
     * @param row 开始删除的行
     * @param count 要删除的行数
     * @param areaList 当前指定区域
     * @return null
     */
    public List removeRow(int row, int count, ArrayList areaList) {
    	List removeColBack = null;
    	if (row > gex.getRowCount() || row <= 0) {
			return removeColBack;
		}
    	
		// Rows follow the same rule: active row 8, deleting 3 rows from row 2, gives row 5.
		if (getActiveCell() != null) {
			int activeCellStartRow = getActiveCell().getRow();
			
			if (row <= activeCellStartRow) {
				activeCellStartRow -= count;
				if (activeCellStartRow < 1) {
					activeCellStartRow = 1;
				}
				
				getActiveCell().setRow(activeCellStartRow);
			}
		}
		
		return removeColBack;
    }
    
    /**
	 * 刷新行头部
	 */
	private void refreshRowHeader(){
		// The content panel is also recreated here, so contentView points to a new panel
		// afterwards. Code that holds the old panel sees stale state.
		Point hp = getRowHeader().getViewPosition();
		Point p = getViewport().getViewPosition();
		
		getRowHeader().setView(createRowHeaderView());
		//重置内容
		contentView = createContentView();
		getViewport().setView(contentView);
		
		//必须重新设置滚动后位置，因为设置新组件后位置变量为0,0
		getRowHeader().setViewPosition(hp);
		getViewport().setViewPosition(p);
		contentView.requestFocus();
	}
	
	/**  
	 * 刷新列头部
	 */
	private void refreshColHeader(){
		// This mirrors refreshRowHeader for the column header, and it also replaces contentView.
		Point hp = getColumnHeader().getViewPosition();
		Point p = getViewport().getViewPosition();
		getColumnHeader().setView(createColHeaderView());
		contentView = createContentView();
		getViewport().setView(contentView);
		
		//必须重新设置滚动后位置，因为设置新组件后位置变量为0,0
		getColumnHeader().setViewPosition(hp);
		getViewport().setViewPosition(p);
		contentView.requestFocus();
	}
	
	/**
	 * 重设合并单元格区域
	 */
	public void resetMergedAreas() {
		// Rebuilds the list from scratch by asking the parser about every cell, so the cost grows
		// with rows × columns.
		mergedAreas = new ArrayList();
	
		CalcCellSet cellSet=getCellSet();
		CellSetParser parser = new CellSetParser(cellSet);
		for (int row = 1; row <= cellSet.getRowCount(); row++) {
			for (int col = 1; col <= cellSet.getColCount(); col++) {
				CalcNormalCell cell = cellSet.getCell(row, col);

				if (parser.isMerged(cell.getRow(), cell.getCol())) {
					mergedAreas.add(parser.getMergedArea(cell.getRow(), cell.getCol()));
				}
			}
		}
	}
	
	/**
	 * 保存数据集
	 * @param fileName 文件字符串
	 * @throws Exception 保存错误时产生
	 */
	public void saveCellSet(String fileName) throws Exception {
		FileOutputStream out = new FileOutputStream(fileName);
		saveCellSet(out);
		out.close();
	}
	
	/**
	 * 保存数据集
	 * @param out 输出流
	 * @throws Exception 保存错误时产生
	 */
	public void saveCellSet(OutputStream out) throws Exception {
	}
	
	
	
	/**
	 * Replaces the whole selection with this one area. When scrollToVisible reports true, the
	 * scroll bars are moved so the area's top-left cell is at the viewport's top-left.
	 */
	public void scrollToArea(Area newArea) {
		if (newArea == null) {
			return;
		}
		
		this.setSelectedArea(newArea);
		
		if (ControlUtils.scrollToVisible(getViewport(), this, newArea.getBeginRow(), newArea.getBeginCol())) {
			ContentPanel cp = this.getContentPanel();
			JScrollBar hBar = this.getHorizontalScrollBar();
			JScrollBar vBar = this.getVerticalScrollBar();
			
			hBar.setValue(cp.getColOffset(newArea.getBeginCol()));
			vBar.setValue(cp.getRowOffset(newArea.getBeginRow()));
		}
		
		fireRegionSelect(true);
	}
	
	/**
	 * The active cell anchors the selection. If the active row is below the area's top, the top
	 * edge moves down one row. Otherwise the bottom edge grows. With active row 5, area rows 3..5
	 * become 4..5, and rows 5..6 become 5..7.
	 */
	public void selectToDownCell() {
		Area region=getSelectedArea(-1);
		
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();
		
		int row=activeCell.getRow();
		if (startRow < row) {
			int nextRow = startRow;
			boolean hasCellCrossRows = false;
			// The loop moves one row and exits at once, because hasCellCrossRows stays false.
			while(nextRow <= this.contentView.cellSet.getRowCount()){
				if(!hasCellCrossRows){
					nextRow++;
					break;
				}
			}
			if (nextRow > row) {
				nextRow = row;
				endRow++;
			}
			startRow = nextRow;
		} else {
			endRow++;
		}
		// Nothing changes when the bottom edge would pass the last row.
		if (endRow > this.contentView.cellSet.getRowCount()) {
			return;
		}

		region = new Area(startRow, startCol, endRow, endCol);
		// With removeLast true, the previous last area is replaced. The grown 5..7 contains the
		// old 5..6 and drops it, while the shrunk 4..5 does not contain 3..5, so removeLast drops
		// 3..5.
		addSelectedArea(region, true);
		m_selectedCols.clear();
		m_selectedRows.clear();
		m_cornerSelected = false;
		fireRegionSelect(true);
		// Scrolls so the new bottom-right corner is visible.
		ControlUtils.scrollToVisible(getViewport(), this, region.getEndRow(), region.getEndCol());
		repaint();
		this.contentView.requestFocus();
	}
	
	/**
	 * This mirrors selectToDownCell across columns. With active column 4, area columns 4..6 become
	 * 4..5, and columns 2..4 become 1..4. The method stops before column 0 and scrolls to the
	 * top-left corner.
	 */
	void selectToLeftCell() {
		Area region=getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();

		int col=activeCell.getCol();
		if (endCol > col) {
			int nextCol = endCol;
			boolean hasCellCrossCols = false;
			while(nextCol >= 1){
				if(!hasCellCrossCols){
					nextCol--;
					break;
				}
			}
			if (nextCol < col) {
				nextCol = col;
				startCol--;
			}
			endCol = nextCol;
		} else {
			startCol--;
		}
		if (startCol < 1) {
			return;
		}

		region = new Area(startRow, startCol, endRow, endCol);
		addSelectedArea( region, true);
		m_selectedCols.clear();
		m_selectedRows.clear();
		m_cornerSelected = false;
		fireRegionSelect(true);
		ControlUtils.scrollToVisible(getViewport(), this, region.getBeginRow(), region.getBeginCol());
		repaint();
		this.contentView.requestFocus();
	}

	/**
	 * With active column 4, area columns 2..4 become 3..4, and columns 4..5 become 4..6. Nothing
	 * changes past the last column.
	 */
	void selectToRightCell() {
		Area region=getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();

		int col=activeCell.getCol();
		if (startCol < col) {
			int nextCol = startCol;
			boolean hasCellCrossCols = false;
			while(nextCol <= this.contentView.cellSet.getColCount()){
				if(!hasCellCrossCols){
					nextCol++;
					break;
				}
			}
			if (nextCol > col) {
				nextCol = col;
				endCol++;
			}
			startCol = nextCol;
		} else {
			endCol++;
		}
		if (endCol > this.contentView.cellSet.getColCount()) {
			return;
		}

		region = new Area(startRow, startCol, endRow, endCol);
		addSelectedArea( region, true);
		m_selectedCols.clear();
		m_selectedRows.clear();
		m_cornerSelected = false;
		fireRegionSelect(true);
		ControlUtils.scrollToVisible(getViewport(), this, region.getEndRow(), region.getEndCol());
		repaint();
		this.contentView.requestFocus();
	}
	
	/**
	 * With active row 5, area rows 5..7 become 5..6, and rows 5..5 become 4..5. Nothing changes
	 * above row 1, and the scroll target is the top row at the right column.
	 */
	void selectToUpCell() {
		Area region=getSelectedArea(-1);
		int startRow = region.getBeginRow();
		int endRow = region.getEndRow();
		int startCol = region.getBeginCol();
		int endCol = region.getEndCol();

		int row=activeCell.getRow();
		if (endRow > row) {
			int nextRow = endRow;
			boolean hasCellCrossRows = false;
			while(nextRow >=1){
				if(!hasCellCrossRows){
					nextRow--;
					break;
				}
			}
			if (nextRow < row) {
				nextRow = row;
				startRow--;
			}
			endRow = nextRow;
		} else {
			startRow--;
		}
		if (startRow < 1) {
			return;
		}
 
		region = new Area(startRow, startCol, endRow, endCol);
		addSelectedArea( region, true);
		m_selectedCols.clear();
		m_selectedRows.clear();
		m_cornerSelected = false;
		fireRegionSelect(true);
		ControlUtils.scrollToVisible(getViewport(), this, region.getBeginRow(), region.getEndCol());
		repaint();
		this.contentView.requestFocus();
	}
	
	/**
	 * 设置当前单元格
	 * @param pos 单元格位置
	 * @param clearSelection 是否清空多选区域
	 * @return
	 */
	public Area setActiveCell(CellLocation pos, boolean clearSelection) {
	    // The position is first normalized against the cell set. A null result commits and hides
	    // the editor, clears the active cell and returns null.
	    pos = ControlUtilsBase.checkPosition(pos, getCellSet());
	    
	    Area a;
	    
		if (pos == null) {
			contentView.submitEditor();
			activeCell = null;
			if (contentView.getEditor()!= null) {
				contentView.getEditor().setVisible(false);
			}
			
			a = null;
		} else {
			int row = pos.getRow();
			int col = pos.getCol();
			
			// Inside a merged area, the active cell snaps to the area's top-left. The remembered
			// row and column change only if they fall outside the area. For area rows 2..4,
			// columns 3..5, a click at (3,4) with rememberedCol 5 keeps 5 and makes (2,3) active.
			a = contentView.parser.getInMergedArea(row, col, mergedAreas);
			if (a != null) {
				if (!a.contains(contentView.rememberedRow, col)) {
					contentView.rememberedRow = row;
				}
				
				if (!a.contains(row, contentView.rememberedCol)) {
					contentView.rememberedCol = col;
				}
				
				pos = new CellLocation(a.getBeginRow(), a.getBeginCol());
			} else {
				a = new Area(row, col, row, col);
				contentView.rememberedRow = row;
				contentView.rememberedCol = col;
			}
	
			if (clearSelection) {
				m_selectedRows.clear();
				m_selectedCols.clear();
				m_cornerSelected = false;
			}
			
			//提交编辑器修改
			contentView.submitEditor();
			
			activeCell = pos;
			
			if (contentView.getEditor() != null) {
				contentView.getEditor().setVisible(true);
			}
			// The editor is set up only after the scroll and repaint, so it is placed for the new
			// active cell.
			ControlUtils.scrollToVisible(getViewport(), this, pos.getRow(), pos.getCol());
			repaint();
			contentView.initEditor(0, true);
			contentView.requestFocus();
		}
		
		return a;
	}
	
	/**
	 * 设置当前单元格
	 * @param pos 单元格位置
	 * @return
	 */
	public Area setActiveCell(CellLocation pos) {
		return setActiveCell(pos, true);
	}
	
	/**
	 * 设置数据集
	 */
	public void setCellSet(CalcCellSet cellSet){
		// gex must be assigned first, because resetMergedAreas reads it through getCellSet().
		// draw() then rebuilds all views.
		gex = cellSet;
		
		resetMergedAreas();
		
		draw();
	}
	
	public void setContext(Context context) {
		gex.setContext(context);
	}
	
	public void setDisplayScale(int ratio) {
		// The ratio is a percent, so 150 gives a scale of 1.5. The position is divided by the old
		// scale and multiplied by the new one, so x 300 at scale 1.0 becomes 450.
		Point p = getViewport().getViewPosition();
		p.x = (int) (p.x / scale);
		p.y = (int) (p.y / scale);
		scale = ratio / 100f;
		
		getColumnHeader().setView(createColHeaderView());
		getRowHeader().setView(createRowHeaderView());
		contentView = createContentView();		
		getViewport().setView(contentView);

		p.x = (int) (p.x * scale);
		p.y = (int) (p.y * scale);
		this.getViewport().setViewPosition(p);
		// Each header follows the content only along its own axis.
		getColumnHeader().setViewPosition(new Point(p.x, 0));
		getRowHeader().setViewPosition(new Point(0, p.y));

		repaint();
	}
	
	
	public void setGexScrollBarListener(){
		// Every call adds another pair of listeners, so calling this twice repaints twice per
		// scroll.
		this.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			//ver
            public void adjustmentValueChanged(AdjustmentEvent e) {
                contentView.repaint();                                
            }
		});
		this.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			//hor
            public void adjustmentValueChanged(AdjustmentEvent e) {
                contentView.repaint();                                
            }
        });
	}
	
	public void setSelectCell(boolean isSelect){
		this.selectingCell = isSelect;
	}
	
	/**
	 * 设置选择区域
	 * @param a
	 */
	public void setSelectedArea(Area a){
		// A null area is ignored. Any other area replaces the whole list, while the selected rows
		// and columns stay as they are.
		if(a==null)	return;
		clearSelectedArea();
		selectedAreas.add(a);
	}
	
	/**
	 * 设置所有已选择区域
	 * @param newAreas
	 */
	public void setSelectedAreas(Vector newAreas){
		// The caller's vector itself is stored, so later selection changes modify that same
		// object.
		this.selectedAreas = newAreas;
	}
	
	/**
	 * 选择下单元格
	 */
	public Area toDownCell() {
		if (activeCell == null) {
			return null;
		}
		
		int row = activeCell.getRow();
		int col = activeCell.getCol();
		
		//合并区域，则移动到区域尾部的下一行
		Area mergeArea = new CellSetParser(this.contentView.cellSet).getMergedArea(row, col);
		if (mergeArea != null) {
			row = mergeArea.getEndRow() + 1;
		} else {
			row++;
		}
		
		if (row == this.contentView.cellSet.getRowCount() + 1) {
			return null;
		}

		return setActiveCell(new CellLocation(row, col));
	}
	
	/**
	 * 选择左单元格
	 */
	public Area  toLeftCell() {
		if (activeCell == null) {
			return null;
		}
		
		int row = activeCell.getRow();
		int col = activeCell.getCol();
		col--;
		// From column 1 the method returns null. Merged areas are handled only by the snapping in
		// setActiveCell.
		if (col == 0) {
			return null;
		}
	
		return setActiveCell(new CellLocation(row, col));
	}
	/**
	 * 选择右单元格
	 */
	public Area toRightCell() {
		if (activeCell == null) {
			return null;
		}
		
		int row = activeCell.getRow();
		int col = activeCell.getCol();
		
		//合并区域，则移动到区域尾部的下一列
		Area mergeArea = new CellSetParser(this.contentView.cellSet).getMergedArea(row, col);
		if (mergeArea != null) {
			col = mergeArea.getEndCol() + 1;
		} else {
			col++;
		}
		
		// A merged area spanning columns 3..5 moves the cursor to column 6.
		if (col == this.contentView.cellSet.getColCount() + 1) {
			return null;
		}
	
		return setActiveCell(new CellLocation(row, col));
	}
	
	/**
	 * 选择上单元格
	 */
	public Area toUpCell() {
		if (activeCell == null) {
			return null;
		}
		
		int row = activeCell.getRow();
		int col = activeCell.getCol();
		
		row--;
		// From row 1 the method returns null and the active cell stays where it is.
		if (row == 0) {
			return null;
		}
	
		return setActiveCell(new CellLocation(row, col));
	}

}
