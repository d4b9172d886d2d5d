/*
 * A Swing grid editor that shows a cell set in a scroll pane and handles the active cell,
 * selections, merged-cell snapping and keyboard row and column edits. Subclasses supply the
 * corner, column header, row header and content panels through the four factory methods. draw
 * installs those panels, and refreshRowHeader, refreshColHeader and setDisplayScale rebuild them
 * while keeping the scroll position. Selection state lives in selectedAreas, m_selectedRows,
 * m_selectedCols and m_cornerSelected, and every change is reported to the registered
 * EditorListeners through the fire methods. Cell moves from ctrlDelete and ctrlBackSpace become
 * commands built by GMGex and run on the editor that ControlUtils extracts. setCellSet (or draw)
 * must run before anything that uses contentView.
 */
package com.valtavan.ide.gex.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlBase;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.gex.AtomicGex;
import com.valtavan.ide.gex.GMGex;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

/**
 * Concrete subclasses decide how headers and content are painted; this base keeps the grid model,
 * the layout arrays and the selection, and routes events to listeners.
 */
public abstract class GexControl extends ControlBase {
    /**
     * The cell set being edited; the constructor creates an empty CalcCellSet of the requested
     * size, setCellSet replaces it, and dispose sets it to null.
     */
    public CellSet gex;

    // 每个单元格的x轴、y轴坐标
    int[] cellX;
    /**
     * Pixel origin of each column and row, indexed by column or row number as getCellPoint reads
     * them; nothing in this class fills them.
     */
    int[] cellY;
    // 每个单元格的width、height
    int[] cellW;
    /**
     * Pixel width of each column and height of each row, indexed the same way as cellX and cellY.
     */
    int[] cellH;

    // 当前Activecell
    private CellLocation activeCell;
    // 是否选中整个
    boolean m_cornerSelected = false;

    /**
     * Ordered list of Area selections; the last element is the one the selectTo methods extend,
     * read through getSelectedArea(-1), and the Vector itself is handed to listeners.
     */
    private Vector selectedAreas = new Vector();

    /**
     * Whole-column selections as Integer values; addSelectedCol keeps them free of duplicates.
     */
    Vector m_selectedCols = new Vector();
    /**
     * Whole-row selections as Integer values; setActiveCell with clearSelection and every selectTo
     * method empty this list together with the columns.
     */
    Vector m_selectedRows = new Vector();

    // 内容面板
    public ContentPanel contentView = null;

    // 显示比例
    public float scale = 1;

    /**
     * Read by isSelectingCell and written only by setSelectCell.
     */
    private boolean selectingCell = false;

    // 判断当前单元格是否包含分析结果
    boolean isAnalyzeResult = false;

    int pmtCurrentRow = 1; // 参数提示当前行

    /**
     * Listeners are called in the order they were added by every fire method; adding the same
     * listener twice makes it receive each event twice.
     */
    ArrayList m_editorListener;

    /**
     * While true, notifyScrollBarMoved returns without calling listeners; the constructor sets it
     * to true and nothing in this class clears it.
     */
    boolean scrollNotifyBlocked; // 是否阻塞滚动事件的通知

    CellSet oldHeaderCs;

    ColHeaderPanel headerPanel = null;

    /**
     * Stays null until resetMergedAreas or adjustMergedAreas runs, and is passed to the parser in
     * setActiveCell to snap positions onto merged blocks.
     */
    private ArrayList mergedAreas; // ArrayList<Area>
    /**
     * 当前执行的状态
     */
    int status;
    
    /**
     * Each factory is called afresh by draw, by the refresh methods and by setDisplayScale, so it
     * must build a new panel that reflects the current scale and cell set.
     */
    abstract JPanel createColHeaderView();

    abstract ContentPanel createContentView();

    abstract JPanel createCorner();

    abstract JPanel createRowHeaderView();

    /**
     * 以指定的行数、列数构造网格控件
     * 
     * @param rows 行数
     * @param cols 列数
     */
    public GexControl(int rows, int cols) {
        // No panels are created here; contentView stays null until draw runs, usually through
        // setCellSet.
        super();
        m_editorListener = new ArrayList();
        scrollNotifyBlocked = true;
        // One arrow click on either scroll bar moves the view by 10 pixels.
        getHorizontalScrollBar().setUnitIncrement(10);
        getVerticalScrollBar().setUnitIncrement(10);
        gex = new CalcCellSet(rows, cols);
    }

    /**
     * 增加行列数继续使用
     */
    public void addColumn(int count) {
        // The header and content panels are rebuilt so the added columns appear at once.
        gex.addCol(count);
        refreshColHeader();
    }

    /**
     * 增加editor监听
     * 
     * @param e EditorListener
     */
    public void addEditorListener(EditorListener e) {
        m_editorListener.add(e);
    }

    /**
     * 增加行列数继续使用
     */
    public void addRow(int count) {
        gex.addRow(count);
        refreshRowHeader();
    }

    /**
     * 增加一区域到选区，如果区域已存在不重复增加
     */
    public void addSelectedArea(Area area, boolean removeLast) {
        // Duplicates are detected with Vector.contains, so an equal Area already present leaves
        // the selection unchanged.
        if (area == null || selectedAreas.contains(area)) {
            return;
        }

        // 如果选择的区域包含选区中的其中一个，删除被包含的那个
        for (int i = 0; i < selectedAreas.size(); i++) {
            Area tmp = (Area)selectedAreas.get(i);
            if (area.contains(tmp)) {
                // If the dropped area was the last one, removeLast is cleared so the area before
                // it is not removed as well.
                if (i == selectedAreas.size() - 1) {
                    removeLast = false;
                }
                selectedAreas.remove(i); // 删除区域
                break;
            }
        }

        // This removal runs after the containment removal, which clears removeLast when it took the last.
        // The selectTo* methods pass true so the extended area replaces the last one, which they
        // read with getSelectedArea(-1).
        if (removeLast && !selectedAreas.isEmpty()) {
            selectedAreas.remove(selectedAreas.size() - 1);
        }

        selectedAreas.add(area); // 添加当前选中区域
    }

    /**
     * 增加一列到选列
     */
    public void addSelectedCol(Integer col) {
        if (m_selectedCols.contains(col)) {
            return;
        }

        m_selectedCols.add(col);
    }

    /**
     * 增加一行到选行
     */
    public void addSelectedRow(Integer row) {
        if (m_selectedRows.contains(row)) { // 已存在
            return;
        }

        m_selectedRows.add(row);
    }

    /**
     * 调整合并单元格范围
     * 
     * @param beginRow
     * @param beginCol
     * @param mergedRows
     * @param mergedCols
     */
    public void adjustMergedAreas(int beginRow, int beginCol, int mergedRows, int mergedCols) {
        // A 1x1 size means the block at this corner is being unmerged; for example a start at
        // (2,3) with 2 rows and 3 columns gives an end of (3,5).
        boolean isMerge = mergedRows > 1 || mergedCols > 1;
        int endRow = beginRow + mergedRows - 1;
        int endCol = beginCol + mergedCols - 1;

        // On the first call the list is created; a 1x1 request then has nothing to record.
        if (mergedAreas == null) {
            mergedAreas = new ArrayList();
            if (isMerge) {
                mergedAreas.add(new Area(beginRow, beginCol, endRow, endCol));
            }
            return;
        }

        int count = mergedAreas.size();
        for (int i = 0; i < count; i++) {
            Area area = (Area)mergedAreas.get(i);
            // Existing areas are matched only by their top-left corner, so a merge that starts
            // elsewhere is added as a new entry even if it overlaps one.
            if (beginRow == area.getBeginRow() && beginCol == area.getBeginCol()) {
                if (isMerge) {
                    area.setEndRow(endRow);
                    area.setEndCol(endCol);
                } else {
                    // Removing and then returning at once keeps the index shift from affecting the
                    // loop.
                    mergedAreas.remove(i);
                }
                return;
            }
        }

        if (isMerge) {
            mergedAreas.add(new Area(beginRow, beginCol, endRow, endCol));
        }
    }

    public void clearSelectedArea() {
        selectedAreas.clear();
    }

    /**
     * 清空选区
     */
    public void clearSelectedAreas() {
        // Unlike clearSelectedArea, this also empties the row and column selections and notifies
        // listeners with keyEvent false; m_cornerSelected is left as it is.
        clearSelectedArea();
        m_selectedRows.clear();
        m_selectedCols.clear();

        fireRegionSelect(false);
    }

    /**
     * 清除往上合并或向上移动产生的冗余单元格（先向上移动会有冗余单元格）
     * 
     * @param connectRow
     * @param upCol
     */
    private void joinRowUp(int connectRow, int upCol) {
        // A blank row still moves one cell, so the rectangle is never empty.
        int usedCols = getUsedColCount(connectRow);
        if (usedCols == 0) {
            usedCols = 1;
        }

        // For example, if row 5 has content up to column 3 and upCol is 4, cells (5,1)-(5,3) are
        // moved to (4,4)-(4,6).
        CellRect srcRect = new CellRect(connectRow, 1, 1, usedCols);
        CellRect tarRect = new CellRect(connectRow - 1, upCol, 1, usedCols);

        moveRect(srcRect, tarRect);
        // The moved-from row is then recorded as an AtomicGex command that covers every column of
        // that row.
        recordRowChange(connectRow);
    }

    /**
     * Ctrl+BackSpace key
     */
    public void ctrlBackSpace() {
        // Without an active cell there is no place to act on.
        CellLocation activeCell = getActiveCell();
        if (activeCell == null) {
            return;
        }

        int curCol = activeCell.getCol();
        int curRow = activeCell.getRow();
        CellSet ics = getCellSet();
        // From column 2 onward the rest of the row shifts left by one; for example, with 10
        // columns and the cursor on column 4, columns 4 to 10 move to columns 3 to 9.
        if (curCol > 1) {
            // 将右侧的单元格向左移动
            int moveCols = ics.getColCount() - curCol + 1;
            CellRect srcRect = new CellRect(curRow, curCol, 1, moveCols);
            CellRect tarRect = new CellRect(curRow, curCol - 1, 1, moveCols);
            moveRect(srcRect, tarRect);
        } else if (curRow > 1) {
            // 删除当前行后先上移（可能会有冗余单元格）
            int topUsedCols = getUsedColCount(curRow - 1); // 移动位置为上一行最后一个非空单元格位置+1
            joinRowUp(curRow, topUsedCols + 1);
        }
    }

    /**
     * Ctrl+Delete key
     */
    public void ctrlDelete() {
        // The first selected area is used, not the last one that the keyboard extension changes.
        Area a = null;
        CellRect rect = null;
        if (getSelectedAreas().size() > 0) {
            a = getSelectedArea(0);
            rect = new CellRect(a);
        }
        // The method still returns when there is no active cell, even if an area is selected.
        CellLocation activeCell = getActiveCell();
        if (activeCell == null) {
            return;
        }

        CellSet ics = getCellSet();
        int curCol = activeCell.getCol();
        int curRow = activeCell.getRow();
        int usedCols = getUsedColCount(curRow);
        // With no selection, the active cell alone acts as the area.
        if (a == null) {
            a = new Area(curRow, curCol, curRow, curCol);
            rect = new CellRect(a);
        }
        // The next row is joined in only when the area is a single cell, nothing lies at or after
        // the cursor column in this row, and this is not the last row; for example, if row 3 is
        // used up to column 2 and the cursor is on (3,4), row 4 is moved in starting at column 4.
        if (a.getBeginRow() == a.getEndRow() && a.getBeginCol() == a.getEndCol() && usedCols < curCol
                && curRow < ics.getRowCount()) {
            // 当前位置之后没有非空单元格且选区为单个单元格，将下一行上移
            joinRowUp(curRow + 1, curCol);
        } else {
            // 将右侧的单元格向左移动
            int moveCols = ics.getColCount() - a.getEndCol();
            CellRect srcRect = new CellRect(a.getBeginRow(), a.getEndCol() + 1, rect.getRowCount(), moveCols);
            CellRect tarRect = new CellRect(a.getBeginRow(), a.getBeginCol(), rect.getRowCount(), moveCols);
            moveRect(srcRect, tarRect);
        }
        // The editor is reloaded after the move so it shows the content now under the active cell.
        contentView.reloadEditorText();
    }

    /**
     * After this the main fields are null, so any method that reads them would throw
     * NullPointerException; the control must not be used again.
     */
    public void dispose() {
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
     * 进行布局设计
     */
    public void draw() {
        // Panels are installed in the order corner, column header, row header and content; a
        // factory that returns null leaves that slot as it was.
        JPanel corner = null;
        corner = createCorner();
        if (corner != null) {
            setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner); // 设置viewport的左上角
        }

        JPanel view = null;
        view = createColHeaderView();
        if (view != null) {
            JViewport columnHeader = new JViewport(); // 设置列标题
            setColumnHeader(columnHeader);
            setColumnHeaderView(view);
        }

        view = null;
        view = createRowHeaderView();
        if (view != null) {
            JViewport rowHeader = new JViewport(); // 设置行标题
            setRowHeader(rowHeader);
            setRowHeaderView(view);
        }

        // The content view is always replaced, and other methods rely on contentView being
        // non-null once draw has run.
        contentView = createContentView();
        getViewport().setView(contentView);

        getViewport().setAutoscrolls(true);
    }

    /**
     * 触发单元格文本输入事件
     * 
     * @param pos 输入的单元格位置
     * @param text 输入的文本
     */
    void fireCellTextInput(CellLocation pos, String text) {
        EditorListener e;
        for (int i = 0; i < m_editorListener.size(); ++i) {
            e = (EditorListener)m_editorListener.get(i);
            e.cellTextInput(pos.getRow(), pos.getCol(), text);
        }
    }

    /**
     * 触发列宽变化事件
     * 
     * @param vectHeader Vector
     * @param newWidth float
     */
    void fireColHeaderResized(Vector vectHeader, float newWidth) {
        // Listeners are notified first and the header and content panels are rebuilt afterwards.
        EditorListener e;
        for (int i = 0; i < m_editorListener.size(); ++i) {
            e = (EditorListener)m_editorListener.get(i);
            e.columnWidthChange(vectHeader, newWidth);
        }

        refreshColHeader();
    }

    /**
     * 触发双击事件
     * 
     * @param e MouseEvent
     */
    void fireDoubleClicked(MouseEvent e) {
        EditorListener l;
        for (int i = 0; i < m_editorListener.size(); ++i) {
            l = (EditorListener)m_editorListener.get(i);
            l.doubleClicked(e);
        }
    }

    /**
     * 触发编辑框输入事件
     * 
     * @param txt String
     */
    void fireEditorInputing(String txt) {
        for (int i = 0; i < m_editorListener.size(); ++i) {
            EditorListener e = (EditorListener)m_editorListener.get(i);
            e.editorInputing(txt);
        }
    }

    /**
     * 触发mouse move
     * 
     * @param row int
     * @param col int
     */
    void fireMouseMove(int row, int col) {
        for (int i = 0; i < m_editorListener.size(); ++i) {
            EditorListener e = (EditorListener)m_editorListener.get(i);
            e.mouseMove(row, col);
        }
    }

    /*
     * 触发区域移动的Event, 目前没有什么功能
     */
    void fireRegionMove() {
    }
    void fireRegionPaste() {
    }
    /**
     * 触发选择变更事件
     * 
     * @param keyEvent boolean
     */
    public void fireRegionSelect(boolean keyEvent) {
        // The field collections themselves are passed, not copies, so a listener sees later
        // changes to the selection.
        for (int i = 0; i < m_editorListener.size(); ++i) {
            EditorListener listener = (EditorListener)m_editorListener.get(i);
            listener.regionsSelect(selectedAreas, m_selectedRows, m_selectedCols, m_cornerSelected, keyEvent);
        }
    }

    /**
     * 触发鼠标右键点击事件
     * 
     * @param e MouseEvent
     */
    void fireRightClicked(MouseEvent e, int clickPlace) {
        EditorListener l;
        for (int i = 0; i < m_editorListener.size(); ++i) {
            l = (EditorListener)m_editorListener.get(i);
            l.rightClicked(e, clickPlace);
        }
    }

    /**
     * 触发行高变化事件
     * 
     * @param vectHeader Vector
     * @param newHeight float
     */
    void fireRowHeaderResized(Vector vectHeader, float newHeight) {
        EditorListener e;
        for (int i = 0; i < m_editorListener.size(); ++i) {
            e = (EditorListener)m_editorListener.get(i);
            e.rowHeightChange(vectHeader, newHeight);
        }

        refreshRowHeader();
    }

    /**
     * 当表格的单元格移动后，所有相对坐标会变化，此时需通知相应事件 注意：是单元格的位移，不是scrollbar的变更
     */
    private void notifyScrollBarMoved() {
        // Listeners hear nothing while scrollNotifyBlocked is set.
        if (scrollNotifyBlocked) {
            return;
        }

        for (int i = 0; i < m_editorListener.size(); i++) {
            EditorListener e = (EditorListener)m_editorListener.get(i);
            e.scrollBarMoved();
        }
    }

    /**
     * 返回当前活动单元格
     * 
     * @return CellLocation
     */
    public CellLocation getActiveCell() {
        return activeCell;
    }

    /**
     * 根据逻辑坐标取得某个单元格的坐标
     * 
     * @param row 行号
     * @param col 列号
     * @return p[0] 左上角坐标 p[1] 右下角坐标
     */
    public Point[] getCellPoint(int row, int col) {
        // The layout arrays must already be filled; for example, cellX[2] = 80 and cellW[2] = 60
        // give a right edge of 140.
        Point[] p = new Point[2];
        int x1 = cellX[col];
        int y1 = cellY[row];

        int x2 = x1 + cellW[col];
        int y2 = y1 + cellH[row];

        p[0] = new Point(x1, y1);
        p[1] = new Point(x2, y2);

        return p;
    }

    /**
     * @return CellSet
     */
    public CellSet getCellSet() {
        return gex;
    }

    /**
     * 获得内容面版
     * 
     * @return ContentPanel
     */
    public ContentPanel getContentPanel() {
        return contentView;
    }

    /**
     * 得到当前显示比例
     * 
     * @return float
     */
    public float getDisplayScale() {
        return scale;
    }

    /**
     * 返回编辑框，用于处理其中的事件
     * 
     * @return JTextComponent
     */
    public JTextComponent getEditor() {
        // Returns null when there is no content panel, no editor, or an editor that is not a text
        // component.
        if (contentView == null) {
            return null;
        }

        if (contentView.getEditor() == null) {
            return null;
        }

        if (!(contentView.getEditor() instanceof JTextComponent)) {
            return null;
        }

        return (JTextComponent)contentView.getEditor();
    }

    /**
     * 获取指定行末尾连续的空单元格数
     * 
     * @param row 指定行
     * @return int 返回空格数
     */
    private int getTrailingEmptyColCount(int row) {
        // The scan runs from the last column leftward and stops at the first cell whose expression
        // string is valid; for example, with 8 columns and the last content in column 5 it returns
        // 3.
        CellSet ics = getCellSet();
        int colCount = ics.getColCount();
        for (int c = colCount; c >= 1; --c) {
            NormalCell nc = (NormalCell)ics.getCell(row, c);
            if (StringUtils.isValidString(nc.getExpString())) {
                return colCount - c;
            }
        }

        // 没有循环结束说明都为空返回
        return colCount;
    }

    /**
     * @return ICellSet
     */
    public ICellSet getICellSet() {
        return gex;
    }

    /**
     * @return ArrayList<Area>
     */
    public ArrayList getMergedAreas() {
        return mergedAreas;
    }

    /**
     * 返回指定的区域
     * 
     * @param index int
     * @return Area
     */
    public Area getSelectedArea(int index) {
        if (selectedAreas.isEmpty()) {
            return null;
        }

        if (index < 0) {
            index = selectedAreas.size() - 1;
        }

        return (Area)selectedAreas.get(index);
    }

    /**
     * 获得所有区域选区
     * 
     * @return Vector
     */
    public Vector getSelectedAreas() {
        return selectedAreas;
    }

    /**
     * 取到某一行最后一个非空单元格的列号
     * 
     * @param row 指定行
     * @return 最后一个非空单元格的列号，整行为空时为0
     */
    private int getUsedColCount(int row) {
        // For the example above this gives 8 - 3 = 5, and 0 for an empty row.
        CellSet ics = getCellSet();
        int colCount = ics.getColCount();
        return colCount - getTrailingEmptyColCount(row);
    }

    /**
     * 在指定位置插入N列
     */
    public void insertColumn(int col, int count) {
        // A negative column or one past the end is clamped to the column count; column 0 is passed
        // through unchanged.
        if (col > gex.getColCount() || col < 0) {
            col = gex.getColCount();
        }
        gex.insertCol(col, count);
        refreshColHeader();
    }

    /**
     * 在指定位置插入N行
     */
    public void insertRow(int row, int count) {
        // Out-of-range rows are clamped to the row count in the same way, and row 0 is passed
        // through.
        if (row > gex.getRowCount() || row < 0) {
            row = gex.getRowCount();
        }
        gex.insertRow(row, count);
        refreshRowHeader();
    }

    public boolean isSelectingCell() {
        return selectingCell;
    }

    /**
     * 打开网格文件
     * 
     * @param fileName 文件名
     * @throws Exception Exceptions
     */
    public void loadCellSet(String fileName) throws Exception {
        int pos = fileName.lastIndexOf("."); // 找到文件的最后一个.
        String ext = "";
        if (pos > 0) {
            ext = fileName.substring(pos + 1);
        }

        FileInputStream in = new FileInputStream(fileName);
        // The stream is closed in finally, so it is released even if loading throws.
        try {
            loadCellSet(in);
        } finally {
            in.close();
        }
    }

    /**
     * 从输入流加载网格，目前设置为空网格
     * 
     * @param in InputStream
     * @throws Exception
     */
    public void loadCellSet(InputStream in) throws Exception {
        CellSet cs = null;
        setCellSet(cs);
    }

    /**
     * 通用的移动Rect方法，可选滚动到移动后的Rect
     * 
     * @param srcRect
     * @param tarRect
     * @param scrollToTarget
     */
    private void moveRect(CellRect srcRect, CellRect tarRect, boolean scrollToTarget) {
        // GMGex builds the move commands; if it returns null, nothing runs and the view does not
        // scroll.
        Vector cmds = GMGex.getMoveRectCmd(ControlUtils.extractGexEditor(this), srcRect, tarRect);
        if (cmds == null) {
            return;
        }

        ControlUtils.extractGexEditor(this).executeCmd(cmds);
        // setActiveCell returns the cell's area, which may be a merged block; scrollToArea then
        // selects it and scrolls to it.
        if (scrollToTarget) // 是否跳转到移动后的位置
            scrollToArea(setActiveCell(new CellLocation(tarRect.getBeginRow(), tarRect.getBeginCol())));
    }

    /**
     * 通用的移动Rect方法，并且跳转到移动后的位置
     * 
     * @param srcRect
     * @param tarRect
     */
    private void moveRect(CellRect srcRect, CellRect tarRect) {
        moveRect(srcRect, tarRect, true);
    }

    public void reloadEditorText() {
        contentView.reloadEditorText();
    }

    /**
     * 删除指定位置的列，并调整活动单元格的位置
     * 
     * @param col
     * @param count
     * @param areaList
     */
    public List removeColumn(int col, int count, ArrayList areaList) {
        List adjustCells = null;

        // Only columns 1 through the column count are accepted; anything else returns null and
        // changes nothing.
        if (col > gex.getColCount() || col <= 0) {
            return adjustCells;
        }

        adjustCells = gex.removeCol(col, count, areaList);

        if (this.getActiveCell() != null) {
            int activeCellStartCol = this.getActiveCell().getCol();
            // The active column shifts left by count when it is at or after the removed column,
            // with a floor of 1; for example, active column 7 with 3 columns removed at column 2
            // becomes 4, and active column 2 becomes 1. The existing CellLocation is changed in
            // place.
            if (col <= activeCellStartCol) {
                activeCellStartCol = activeCellStartCol - count;
                if (activeCellStartCol < 1) {
                    activeCellStartCol = 1;
                }
                this.getActiveCell().setCol(activeCellStartCol);
            }
        }

        return adjustCells;
    }

    /**
     * 记录原始数据的行的变化
     * 
     * @param row int
     */
    private void recordRowChange(int row) {
        // The recorded rectangle is the full width of the given row.
        AtomicGex atomicGex = new AtomicGex(this);
        atomicGex.setType((byte) 3);
        CellRect rect = new CellRect(row, 1, 1, gex.getColCount());
        atomicGex.setRect(rect);
        ControlUtils.extractGexEditor(this).executeCmd(atomicGex);
    }

    /**
     * 删除指定位置的行，并调整活动单元格的位置
     * 
     * @param row
     * @param count
     * @param areaList
     */
    public List removeRow(int row, int count, ArrayList areaList) {
        List adjustCells = null;
        // Rows are checked against 1 through the row count, and the active row is adjusted with
        // the same rule as removeColumn.
        if (row > gex.getRowCount() || row <= 0) {
            return adjustCells;
        }

        adjustCells = gex.removeRow(row, count, areaList);
        if (this.getActiveCell() != null) {
            int activeCellStartRow = this.getActiveCell().getRow();
            if (row <= activeCellStartRow) {
                activeCellStartRow = activeCellStartRow - count;
                if (activeCellStartRow < 1) {
                    activeCellStartRow = 1;
                }
                this.getActiveCell().setRow(activeCellStartRow);
            }
        }

        return adjustCells;

    }

    /**
     * 更新行高/包括双击自动调整行高
     */
    private void refreshRowHeader() {
        // View positions are saved before the panels are replaced and restored afterwards, so the
        // visible region stays where it was; the content panel is rebuilt as well.
        Point hp = getRowHeader().getViewPosition();
        Point p = getViewport().getViewPosition();
        getRowHeader().setView(createRowHeaderView());
        contentView = createContentView();
        getViewport().setView(contentView);
        getRowHeader().setViewPosition(hp);
        getViewport().setViewPosition(p);
        contentView.requestFocus();
    }

    /**
     * 更新列宽/包括双击自动调整列宽
     */
    private void refreshColHeader() {
        // Works like refreshRowHeader, but for the column header viewport.
        Point hp = getColumnHeader().getViewPosition();
        Point p = getViewport().getViewPosition();
        getColumnHeader().setView(createColHeaderView());
        contentView = createContentView();
        getViewport().setView(contentView);
        getColumnHeader().setViewPosition(hp);
        getViewport().setViewPosition(p);
        contentView.requestFocus();
    }

    public void resetMergedAreas() {
        // Rebuilds the list from scratch; every cell that the parser reports as merged adds the
        // parser's area for it, and each cell is cast to CalcNormalCell.
        mergedAreas = new ArrayList();
        CellSet cellSet = getCellSet();
        CellSetParser parser = new CellSetParser(cellSet);
        for (int row = 1; row <= cellSet.getRowCount(); row++) {
            for (int col = 1; col <= cellSet.getColCount(); col++) {
                CalcNormalCell cell = (CalcNormalCell)cellSet.getCell(row, col);
                if (parser.isMerged(cell.getRow(), cell.getCol())) {
                    mergedAreas.add(parser.getMergedArea(cell.getRow(), cell.getCol()));
                }
            }
        }
    }

    /**
     * 保存网格
     * 
     * @param fileName 文件名称
     * @throws Exception Exceptions
     */
    public void saveCellSet(String fileName) throws Exception {
        // The file is written through the stream overload.
        OutputStream out = new FileOutputStream(fileName);
        saveCellSet(out);
        out.close();
    }

    /**
     * 保存网格到输出流，目前未实现
     * 
     * @param out OutputStream
     * @throws Exception
     */
    public void saveCellSet(OutputStream out) throws Exception {
    }

    /**
     * 滚动到指定区域
     * 
     * @param newArea Area
     */
    public void scrollToArea(Area newArea) {
        // A null area leaves the selection and the view as they were.
        if (newArea == null) { // 如果获取指定位置失败
            return;
        }

        // The selection is replaced by this single area before scrolling.
        setSelectedArea(newArea);

        // 跳转当前单元格到可视位置
        if (ControlUtils.scrollToVisible(getViewport(), this, newArea.getBeginRow(), newArea.getBeginCol())) { // 是否成功滚动至可见位置
            ContentPanel cp = getContentPanel();
            JScrollBar hBar = getHorizontalScrollBar();
            JScrollBar vBar = getVerticalScrollBar();
            hBar.setValue(cp.getColOffset(newArea.getBeginCol()));
            vBar.setValue(cp.getRowOffset(newArea.getBeginRow()));
        }

        fireRegionSelect(true);
    }

    /**
     * 选择至下一行
     */
    public void selectToDownCell() {
        // The active cell is the anchor; when the selection starts above it, this step drops the
        // top row instead of growing the bottom.
        Area region = getSelectedArea(-1);

        int startRow = region.getBeginRow();
        int endRow = region.getEndRow();
        int startCol = region.getBeginCol();
        int endCol = region.getEndCol();
        int row = activeCell.getRow();

        // The loop breaks on its first pass, so nextRow becomes startRow + 1; for example, with
        // the active row 5 and a selection of rows 3-5, the result is rows 4-5.
        if (startRow < row) {
            int nextRow = startRow;
            boolean hasCellCrossRows = false;

            // 判断ActiveCell与SelectedArea之间是否存在跨行单元格
            for (int r = startRow; r <= contentView.cellSet.getRowCount(); ++r) {
                if (!hasCellCrossRows) {
                    nextRow = r + 1;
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

        // Past the last row the method returns and leaves the selection as it was.
        if (endRow > contentView.cellSet.getRowCount()) {// 如果达到最后一行
            return;
        }

        region = new Area(startRow, startCol, endRow, endCol);
        // Passing true replaces the last area, so repeated key presses reshape one selection
        // instead of stacking new ones.
        addSelectedArea(region, true);
        m_selectedCols.clear();
        m_selectedRows.clear();
        m_cornerSelected = false;
        fireRegionSelect(true);

        // Scrolling follows the edge that moved, here the bottom-right corner.
        ControlUtils.scrollToVisible(getViewport(), this, region.getEndRow(), region.getEndCol());
        repaint();

        contentView.requestFocus();
    }

    /**
     * 选择至左单元格，注意处理合并单元格
     */
    void selectToLeftCell() {
        // Mirrors selectToRightCell: when the selection extends right of the anchor column, its
        // right edge shrinks by one.
        Area region = getSelectedArea(-1);
        int startRow = region.getBeginRow();
        int endRow = region.getEndRow();
        int startCol = region.getBeginCol();
        int endCol = region.getEndCol();
        int col = activeCell.getCol();

        if (endCol > col) {
            int nextCol = endCol;
            boolean hasCellCrossCols = false;

            // 判断ActiveCell与SelectedArea之间是否存在跨列单元格
            for (int c = endCol; c >= 1; --c) {
                if (!hasCellCrossCols) {
                    nextCol = c - 1;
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
        addSelectedArea(region, true);
        m_selectedCols.clear();
        m_selectedRows.clear();
        m_cornerSelected = false;
        fireRegionSelect(true);

        ControlUtils.scrollToVisible(getViewport(), this, region.getBeginRow(), region.getBeginCol());
        repaint();
        contentView.requestFocus();
    }

    /**
     * 选中格移动至右单元格
     */
    void selectToRightCell() {
        Area region = getSelectedArea(-1);
        int startRow = region.getBeginRow();
        int endRow = region.getEndRow();
        int startCol = region.getBeginCol();
        int endCol = region.getEndCol();
        int col = activeCell.getCol();
        // When the selection starts left of the active column, its left edge moves right; for
        // example, with the active column 6 and a selection of columns 3-6, the result is columns
        // 4-6.
        if (startCol < col) {
            int nextCol = startCol;
            boolean hasCellCrossCols = false;

            // 判断ActiveCell与SelectedArea之间是否存在跨列单元格
            for (int c = startCol; c <= contentView.cellSet.getColCount(); ++c) {
                if (!hasCellCrossCols) {
                    nextCol = c + 1;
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

        if (endCol > contentView.cellSet.getColCount()) {
            return;
        }
        region = new Area(startRow, startCol, endRow, endCol);
        addSelectedArea(region, true);
        m_selectedCols.clear();
        m_selectedRows.clear();
        m_cornerSelected = false;
        fireRegionSelect(true);
        ControlUtils.scrollToVisible(getViewport(), this, region.getEndRow(), region.getEndCol());
        repaint();
        contentView.requestFocus();
    }

    /**
     * 选择至Top Cell, 针对合并格
     */
    void selectToUpCell() {
        Area region = getSelectedArea(-1);
        int startRow = region.getBeginRow();
        int endRow = region.getEndRow();
        int startCol = region.getBeginCol();
        int endCol = region.getEndCol();
        int row = activeCell.getRow();

        // When the selection extends below the active row, its bottom edge moves up; for example,
        // with the active row 2 and a selection of rows 2-5, the result is rows 2-4.
        if (endRow > row) {
            int nextRow = endRow;
            boolean hasCellCrossRows = false;

            // 判断ActiveCell与SelectedArea之间是否存在跨Row单元格
            for (int r = endRow; r >= 1; --r) {
                if (!hasCellCrossRows) {
                    nextRow = r - 1;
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

        if (startRow < 1) { // 第一行
            return;
        }

        region = new Area(startRow, startCol, endRow, endCol);
        addSelectedArea(region, true);
        m_selectedCols.clear();
        m_selectedRows.clear();
        m_cornerSelected = false;
        fireRegionSelect(true);

        // Scrolling targets the new top row together with the right column of the area.
        ControlUtils.scrollToVisible(getViewport(), this, region.getBeginRow(), region.getEndCol());
        repaint();
        contentView.requestFocus();
    }

    /**
     * 设置当前单元格焦点
     * 
     * @param pos CellLocation
     * @param clearSelection 是否清空选中的行列
     */
    public Area setActiveCell(CellLocation pos, boolean clearSelection) {
        // A null result from checkPosition clears the active cell: pending edits are submitted,
        // the editor is hidden and null is returned.
        pos = ControlUtilsBase.checkPosition(pos, getCellSet());

        Area area;
        if (pos == null) {
            // 保存当前编辑的内容
            contentView.submitEditor();
            activeCell = null;
            if (contentView.getEditor() != null) {
                contentView.getEditor().setVisible(false);
            }
            area = null;
        } else {
            int row = pos.getRow();
            int col = pos.getCol();
            // Inside a merged block the active cell snaps to the block's top-left, and the block
            // is returned; for example, a click at (3,2) in a block covering rows 2-4 and columns
            // 1-3 makes the active cell (2,1).
            area = contentView.parser.getInMergedArea(row, col, mergedAreas);
            if (area != null) { // 记下row、col
                // The remembered row and column are kept while they still fall inside the same
                // block, so moving within a merged block does not lose the original coordinates.
                if (!area.contains(contentView.rememberedRow, col)) {
                    contentView.rememberedRow = row;
                }
                if (!area.contains(row, contentView.rememberedCol)) {
                    contentView.rememberedCol = col;
                }
                pos = new CellLocation(area.getBeginRow(), area.getBeginCol());
            } else {
                area = new Area(row, col, row, col);
                contentView.rememberedRow = row;
                contentView.rememberedCol = col;
            }

            // With clearSelection false, the row, column and corner selections survive;
            // selectedAreas is never touched here.
            if (clearSelection) { // 点击来选择，有可能右键点击不清空选区
                m_selectedRows.clear();
                m_selectedCols.clear();
                m_cornerSelected = false;
            }

            // 保存当前编辑的内容
            contentView.submitEditor();
            activeCell = pos;
            if (contentView.getEditor() != null) {
                contentView.getEditor().setVisible(true);
            }

            ControlUtils.scrollToVisible(getViewport(), this, pos.getRow(), pos.getCol());

            repaint();

            contentView.initEditor(0, true);
            contentView.requestFocus();
        }

        return area;
    }

    /**
     * 设置当前单元格焦点
     * 
     * @param pos CellLocation
     */
    public Area setActiveCell(CellLocation pos) {
        return setActiveCell(pos, true);
    }

    /**
     * 指定网格的设计信息
     * 
     * @param cellSet CellSet
     */
    public void setCellSet(CellSet cellSet) {
        // The merged-area list is rebuilt from the new cell set before draw creates panels that
        // read it.
        gex = cellSet;
        resetMergedAreas(); // 重置合并单元格信息
        draw();
    }

    public void setContext(Context context) {
        // Forwards the context to the cell set, so it applies to whatever gex currently holds.
        gex.setContext(context);
    }

    /**
     * 设置显示比例： 1、ContentPanel根据比例进行绘制 2、ColHeader/RowHeader根据比例绘制
     * 
     * @param ratio
     */
    public void setDisplayScale(int ratio) {
        // The view position is converted to unscaled coordinates before the scale changes; for
        // example, x = 300 at scale 1 becomes 300 unscaled, then 450 at ratio 150.
        Point p = getViewport().getViewPosition(); // 移动处理前
        p.x = (int) (p.x / scale);
        p.y = (int) (p.y / scale);

        // ratio is a percentage, so 100 gives a scale of 1.0.
        scale = ratio / 100f;
        getColumnHeader().setView(createColHeaderView());
        getRowHeader().setView(createRowHeaderView());

        contentView = createContentView();
        getViewport().setView(contentView);

        p.x = (int) (p.x * scale);
        p.y = (int) (p.y * scale);
        getViewport().setViewPosition(p); // 移动处理完成

        // Each header follows the content along its own axis only: the column header horizontally,
        // the row header vertically.
        getColumnHeader().setViewPosition(new Point(p.x, 0));
        getRowHeader().setViewPosition(new Point(0, p.y));
        repaint();
    }

    public void setGexScrollBarListener() {
        // Every call adds another pair of listeners, so calling it twice repaints twice per
        // scroll.
        getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                contentView.repaint(); // 重绘内容面板
            }
        });
        getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                contentView.repaint(); // 重绘内容面板
            }
        });
    }

    /**
     * 当主窗口处于选择状态时,用于设定主窗口和Editor窗口选择状态的同步,否则将会在主窗口选择一个单元格的时候,也会执行到
     * ContentPanel中MouseReleased方法，导致程序错误
     * 
     * @param isSelect boolean
     */
    public void setSelectCell(boolean isSelect) {
        selectingCell = isSelect;
    }

    /**
     * 设置选区
     * 
     * @param area Area
     */
    public void setSelectedArea(Area area) {
        // A null area leaves the current selection unchanged; otherwise the new area replaces all
        // existing areas.
        if (area == null) {
            return;
        }

        clearSelectedArea();

        // add new selected area.
        selectedAreas.add(area);
    }

    /**
     * 设置选区
     * 
     * @param vec Vector
     */
    public void setSelectedAreas(Vector vec) {
        // The given Vector is adopted itself, so later selection changes also modify the caller's
        // Vector.
        selectedAreas = vec;
    }

    /**
     * 到下一个单元格
     * 
     * @return Area
     */
    public Area toDownCell() {
        if (activeCell == null) {
            return null;
        }
        int row = activeCell.getRow();
        int col = activeCell.getCol();

        // Merged blocks are found with a new parser on the content panel's cell set rather than
        // from mergedAreas; from the top row of a block covering rows 2-4, the move goes to row 5.
        Area mergeArea = new CellSetParser(contentView.cellSet).getMergedArea(row, col);
        if (mergeArea != null) { // 只有在合并格中才出现这种情况
            row = mergeArea.getEndRow() + 1;
        } else {
            row++;
        }

        // Moving past the last row returns null and keeps the current active cell.
        if (row == contentView.cellSet.getRowCount() + 1) {
            return null;
        }
        return setActiveCell(new CellLocation(row, col));
    }

    /**
     * 移动到左单元格
     * 
     * @return Area
     */
    public Area toLeftCell() {
        if (activeCell == null) {
            return null;
        }
        int row = activeCell.getRow();
        int col = activeCell.getCol();

        // Leaving column 1 returns null; no merge check is made here because setActiveCell snaps a
        // landing inside a merged block to its top-left.
        if (--col == 0) {
            return null;
        }

        return setActiveCell(new CellLocation(row, col));
    }

    /**
     * 到右单元格
     * 
     * @return Area
     */
    public Area toRightCell() {
        if (activeCell == null) {
            return null;
        }

        int row = activeCell.getRow();
        int col = activeCell.getCol();

        Area mergeArea = new CellSetParser(contentView.cellSet).getMergedArea(row, col);
        if (mergeArea != null) { // 只有在合并格中才出现这种情况
            col = mergeArea.getEndCol() + 1;
        } else {
            col++;
        }

        if (col == contentView.cellSet.getColCount() + 1) {
            return null;
        }

        return setActiveCell(new CellLocation(row, col));
    }

    /**
     * 到上一个单元格
     * 
     * @return Area
     */
    public Area toUpCell() {
        if (activeCell == null) {
            return null;
        }
        int row = activeCell.getRow();
        int col = activeCell.getCol();

        // At row 1 this returns null, and landing in a merged block is handled by setActiveCell.
        if (--row == 0) {
            return null;
        }

        return setActiveCell(new CellLocation(row, col));
    }
}
