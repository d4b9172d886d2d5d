/*
 * An abstract Swing scroll-pane grid editor that holds a DataList model, the active cell, the list
 * of merged areas and the selection state: selected areas, selected row and column headers, and a
 * corner flag. Subclasses supply the corner, the header panels and the content panel through four
 * factory methods. draw installs these parts, and the refresh methods rebuild them after rows or
 * columns change. Navigation goes through setActiveCell, which snaps to merged areas, submits the
 * editor and scrolls. Selection changes reach the EditorListeners through the fire methods. Cell
 * moves and row removal are sent to the editor found by ControlUtils.extractDwxEditor. setDataList
 * or draw must run before navigation, because those paths read contentView.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlBase;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.dwx.AtomicDwx;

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

public abstract class DwxControl extends ControlBase {
  /**
   * Null until adjustMergedAreas or resetMergedAreas first runs; setActiveCell passes it to the
   * parser to find the merged block that holds a cell.
   */
  private ArrayList mergedAreas; //合并单元格的数据区域
  public DataList dataList;
  /**
   * Kept in insertion order; the last element is the current selection read by getSelectedArea(-1)
   * and the selectTo methods.
   */
  private Vector selectedAreas = new Vector(); //选中的区域
  Vector m_selectedCols = new Vector(); //选中的列标题
  Vector m_selectedRows = new Vector(); //选中的行标题
  /**
   * Sent to listeners by fireRegionSelect; cleared by keyboard extension and by setActiveCell when
   * clearSelection is true.
   */
  boolean m_cornerSelected = false; //是否选中左上角
  ArrayList m_editorListener = new ArrayList(); //事件监听器
  public ContentPanel contentView = null;

  /**
   * Zoom factor equal to the percent divided by 100, so 1 means 100%; setDisplayScale uses it to
   * convert the view position.
   */
  public float scale = 1;
  private boolean selectingCell = false; //是否正在选择单元格

  //活动单元格
  private CellLocation activeCell;
  
  /**
   * getCellPoint indexes these arrays directly by column and row number, so each array needs at
   * least col+1 or row+1 entries.
   */
  int[] cellX; //各列的x坐标
  int[] cellY; //各行的y坐标
  int[] cellW; //各列的宽度
  int[] cellH; //各行的高度

  boolean isAnalyzeResult = false;
  int pmtCurrentRow = 1;

  int status;
  DataList oldHeaderCs; 
  
  /**
   * 构造函数.
   * 
   * @param rows 打开时要显示的行数
   * @param cols 打开时要显示的列数
   */
  public DwxControl(int rows, int cols) {
    //设置滚动条滚动一行（一列）时坐标变化量
    this.getHorizontalScrollBar().setUnitIncrement(10);
    // Each arrow click on either scroll bar moves the view 10 pixels.
    this.getVerticalScrollBar().setUnitIncrement(10);

    // The constructor only builds the model; no panels exist until draw or setDataList runs.
    dataList = new DataList(rows, cols);
  }

  ColHeaderPanel headerPanel = null;
  //~ Methods ///////////////////////////////////////////////////////////////

  /**
   * 增加列.
   *
   * @param count 增加的列个数
   */
  public void addColumn(int count) {
    dataList.addCol(count);
    // Rebuilds the header and the content panel so the new columns appear, keeping the scroll
    // position.
    refreshColHeader();
  }

  /**
   * 增加编辑监听器.
   *
   * @param listener 要增加的编辑监听器
   *
   */
  public void addEditorListener(EditorListener listener) {
    m_editorListener.add(listener);
  }

  /**
   * 增加行.
   *
   * @param count 增加的行个数
   */
  public void addRow(int count) {
    dataList.addRow(count);
    refreshRowHeader();
  }

  /**
   * 增加选中区域.
   *
   * @param a 选中的区域
   * @para removeLast       为true，添加新区域时，移除最后一个，
                            为false，只要新区域与以前所选区域不重复就直接加上
   */
  public void addSelectedArea(Area a, boolean removeLast) {
      // 区域为空或重复则直接返回
      if (a == null || selectedAreas.contains(a)) {
          return;
      }

      // 删除已经选择的重复元素
      boolean removedLast = false;
      // Removes only the first existing area that the new area contains, and records whether it
      // was the last one, so removeLast does not drop a second area. Example: [A, B] where the new
      // area contains B, with removeLast true: B is removed and nothing else, giving [A, new].
      for (int i = 0; i < selectedAreas.size(); i++) {
          Area tmp = (Area) selectedAreas.get(i);
          if (a.contains(tmp)) {
              removedLast = (i == selectedAreas.size() - 1);
              selectedAreas.remove(i);
              break;
          }
      }

      // 删除最后一个
      if (removeLast && !removedLast && !selectedAreas.isEmpty()) {
          selectedAreas.remove(selectedAreas.size() - 1);
      }

      // 添加区域
      selectedAreas.add(a);
  }

  /**
   * 选中一列.
   *
   * @param c 选中的列号
   */
  public void addSelectedCol(Integer c) {
    // Integer equality goes through equals, so the same column number is never stored twice.
    if (m_selectedCols.contains(c)) {
      return;
    }

    m_selectedCols.add(c);
  }

  /**
   * 选中一行.
   *
   * @param r 选中的行号
   */
  public void addSelectedRow(Integer r) {
    if (m_selectedRows.contains(r)) {
      return;
    }

    m_selectedRows.add(r);
  }

  /**
   * 调整合并单元格.
   *
   * @param beginRow 主体单元格行
   * @param beginCol 主体单元格列
   * @param mergedRows 合并行数
   * @param mergedCols 合并列数
   */
  public void adjustMergedAreas(int beginRow, int beginCol, int mergedRows, int mergedCols) {
    // A 1x1 size means the block is being unmerged. Example: beginRow 2 with mergedRows 3 gives
    // endRow 4.
    boolean isMerge = mergedRows > 1 || mergedCols > 1;
    int endRow = beginRow + mergedRows - 1;
    int endCol = beginCol + mergedCols - 1;

    // On the first call there is nothing to look up; the list is created and only a real merge is
    // recorded.
    if (mergedAreas == null) {
      mergedAreas = new ArrayList();
      if (isMerge) {
        mergedAreas.add(new Area(beginRow, beginCol, endRow, endCol));
      }

      return;
    }

    int count = mergedAreas.size();
    // Existing blocks are matched by their top-left corner only; the first match is either resized
    // in place or dropped, and the method returns at once, so removing inside the loop is
    // harmless.
    for (int i = 0; i < count; ++i) {
      Area area = (Area) mergedAreas.get(i);
      if (beginRow == area.getBeginRow() && beginCol == area.getBeginCol()) { //找到原有合并区域
        if (isMerge) {
          area.setEndRow(endRow);
          area.setEndCol(endCol);
        } else {
          mergedAreas.remove(i);
        }

        return;
      }
    }

    // No block starts at this corner yet, so a new one is appended.
    if (isMerge) { //增加新增合并单元格
      mergedAreas.add(new Area(beginRow, beginCol, endRow, endCol));
    }
  }

  /**
   * Function clearSelectedArea.
   *
   */
  public void clearSelectedArea() {
    // Clears only the areas and sends no event; clearSelectedAreas also clears the row and column
    // headers and notifies listeners.
    selectedAreas.clear();
  }

  /**
   * 清空已选中的列和行集合.
   *
   */
  public void clearSelectedAreas() {
    clearSelectedArea();
    m_selectedRows.clear();
    m_selectedCols.clear();
    // The corner flag is left as it is and reported unchanged.
    fireRegionSelect(false);
  }

  /**
   * Moves row connectRow's used columns, at least one, to the end of the row above starting at
   * upCol, then deletes connectRow. Example: row 5 uses 3 columns with upCol 4, so cells (5,1..3)
   * move to (4,4..6).
   */
  private void connectRowUp(int connectRow, int upCol) {
    int usedCols = getUsedCols(connectRow);
    if(usedCols==0){
      usedCols = 1;
    }
    CellRect srcRect = new CellRect(connectRow, 1, 1, usedCols);
    CellRect tarRect = new CellRect(connectRow - 1, upCol, 1, usedCols);

    moveCells(srcRect, tarRect);
    addRowDeleteCmd(connectRow);

  }
  /**
   * Function createColHeaderView.获取列标题面板
   *
   * @return JPanel
   */
  abstract JPanel createColHeaderView();

  /**
   * Function createContentView.获取内容面板
   *
   * @return ContentPanel
   */
  abstract ContentPanel createContentView();

  //Header, Corner overrides
  abstract JPanel createCorner();

  /**
   * Function createRowHeaderView.获取行标题面板
   *
   * @return JPanel
   */
  abstract JPanel createRowHeaderView();
  /**
   * If the cursor is past column 1, shifts everything from the cursor to the last column one step
   * left. Example: 10 columns with the cursor at 4 gives moveCols 7, so columns 4..10 move to
   * 3..9.
   */
  public void ctrlBackSpace() {
    CellLocation activeCell = getActiveCell();
    if (activeCell == null)
        return;
    int curCol = activeCell.getCol();
    int curRow = activeCell.getRow();
    DataList ics = getDataList();
  
    if (curCol > 1) {   //光标不在第一列
        int moveCols = ics.getColCount() - curCol + 1;
        CellRect srcRect = new CellRect(curRow, curCol, 1, moveCols);
        CellRect tarRect = new CellRect(curRow, curCol - 1, 1, moveCols);
        moveCells(srcRect, tarRect);
    } else { //光标在第一列，要向上连接一行
        // In column 1 the row joins the previous row, landing just after that row's last non-empty
        // cell.
        if (curRow > 1) { //不是第一行
            int topUsedCols = getUsedCols(curRow - 1);
            connectRowUp(curRow, topUsedCols+1);
        }
    }
  }

  /**
   * Works on the first selected area. A single-cell selection beyond the row's last non-empty
   * cell, on a row that is not the last, pulls the next row up into the cursor position. Otherwise
   * the cells to the right of the area shift left over it. Example: area columns 3..5 of 10 gives
   * moveCols 5, so columns 6..10 move to 3..7.
   */
  public void ctrlDelete() {
    Area a = null;
    CellRect rect = null;
    if (this.getSelectedAreas().size() > 0) {
      a = this.getSelectedArea(0);
      rect = new CellRect(a);
    }

    CellLocation activeCell = getActiveCell();
    // Both an active cell and a selection are required; without either the method does nothing.
    if (activeCell == null || a == null) {
      return;
    }

    DataList ics = getDataList();
    int curCol = activeCell.getCol();
    int curRow = activeCell.getRow();
    int usedCols = getUsedCols(curRow);
    if (a.getBeginRow() == a.getEndRow() && a.getBeginCol() == a.getEndCol() && usedCols < curCol
        && curRow < ics.getRowCount()) {
      connectRowUp(curRow + 1, curCol);
    } else {
      int moveCols = ics.getColCount() - a.getEndCol();
      CellRect srcRect = new CellRect(a.getBeginRow(), a.getEndCol() + 1, rect.getRowCount(),
                                      moveCols);
      CellRect tarRect = new CellRect(a.getBeginRow(), a.getBeginCol(), rect.getRowCount(),
                                      moveCols);
      moveCells(srcRect, tarRect);
    }
  }

  /**
   * Function dispose.释放资源
   *
   */
  public void dispose() {
    // After dispose the collections are null, so the fire methods and the selection methods must
    // not be called again.
    dataList = null;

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
   * 重画控件.
   */
  public void draw() {
    // Each factory may return null to leave that part out; the content view is always created and
    // installed.
    JPanel corner = createCorner();
    if (corner != null) {
      setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);
    }

    JPanel colHeaderView = createColHeaderView();
    if (colHeaderView != null) {
      // A fresh viewport is created on each draw, so header views from earlier draws are
      // discarded.
      JViewport colHeader = new JViewport();
      setColumnHeader(colHeader);
      setColumnHeaderView(colHeaderView);
    }

    JPanel rowHeaderView = createRowHeaderView();
    if (rowHeaderView != null) {
      JViewport rowHeader = new JViewport();
      setRowHeader(rowHeader);
      setRowHeaderView(rowHeaderView);
    }

    contentView = createContentView();
    getViewport().setView(contentView);
    getViewport().setAutoscrolls(true);
  }

  /**
   * Function fireCellTextInput.
   *
   * @param pos CellLocation
   * @param text String
   */
  void fireCellTextInput(CellLocation pos, String text) {
    // Listeners are called in the order they were registered.
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.cellTextInput(pos.getRow(), pos.getCol(), text);
    }
  }

  /**
   * Function fireColHeaderResized.
   *
   * @param vectHeader Vector
   * @param newWidth float
   */
  void fireColHeaderResized(Vector vectHeader, float newWidth) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.columnWidthChange(vectHeader, newWidth);
    }

    // After listeners apply the new width, the header and content are rebuilt so the change is
    // shown.
    refreshColHeader();
  }

  /**
   * Function fireDoubleClicked.
   *
   * @param e MouseEvent
   */
  void fireDoubleClicked(MouseEvent e) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.doubleClicked(e);
    }
  }

  /**
   * Function fireEditorInputing.
   *
   * @param text String
   */
  void fireEditorInputing(String text) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.editorInputing(text);
    }
  }

  /**
   * Function fireMouseMove.
   *
   * @param row int
   * @param col int
   */
  void fireMouseMove(int row, int col) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.mouseMove(row, col);
    }
  }

  /**
   * Function fireRegionMove.
   *
   */
  void fireRegionMove() {
  }

  /**
   * Function fireRegionPaste.
   *
   */
  void fireRegionPaste() {
  }

  /**
   * Function fireRegionSelect.
   * @param keyEvent boolean 此选择是否由键盘触发
   */
  public void fireRegionSelect(boolean keyEvent) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      // Listeners receive the live collections, not copies, so they see later changes to them.
      listener.regionsSelect(selectedAreas, m_selectedRows, m_selectedCols, m_cornerSelected, keyEvent);
    }
  }

  /**
   * Function fireRightClicked.
   *
   * @param e MouseEvent
   * @param clickPlace int
   */
  void fireRightClicked(MouseEvent e, int clickPlace) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.rightClicked(e, clickPlace);
    }
  }

  /**
   * Function fireRowHeaderResized.
   *
   * @param vectHeader Vector
   * @param newHeight float
   */
  void fireRowHeaderResized(Vector vectHeader, float newHeight) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.rowHeightChange(vectHeader, newHeight);
    }

    refreshRowHeader();
  }

  private boolean ignoreScroll = true;

  private void fireScrollBarMoved() {
    // Scroll notifications are forwarded only while this flag is false.
    if (ignoreScroll) {
      return;
    }

    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.scrollBarMoved();
    }
  }

  /**
   * Function getActiveCell.
   *
   * @return CellLocation
   */
  public CellLocation getActiveCell() {
    return activeCell;
  }

  /**
   * 单元格在控件中绝对坐标.
   *
   * @param row 行数
   * @param col 列数
   *
   * @return 绝对坐标
   */
  public Point[] getCellPoint(int row, int col) {
    // Returns the top-left and bottom-right pixel corners. Example: cellX[3]=100 and cellW[3]=50
    // give x from 100 to 150.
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
   * Function getContentPanel.
   *
   * @return ContentPanel
   */
  public ContentPanel getContentPanel() {
    return contentView;
  }

  /**
   * Function getDataList.
   *
   * @return DataList
   */
  public DataList getDataList() {
    return dataList;
  }

  /**
   * 返回显示缩放率.
   *
   * @return float
   */
  public float getDisplayScale() {
    return scale;
  }

  /**
   * 获取单元格编辑器.
   *
   * @return 文本元件
   */
  public JTextComponent getEditor() {
    // Returns null when there is no content view or editor, or when the editor is not a text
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

    return (JTextComponent) contentView.getEditor();
  }
  
  // 返回该行末尾连续空单元格的列数
  private int trailingEmptyCols(int row){
    DataList ics = getDataList();
    int colCount = ics.getColCount();
    INormalCell nc;
    for(int c=colCount;c>=1;c--){
      nc = ics.getCell(row, c);
      if(StringUtils.isValidString(nc.getExpString())){
          return colCount-c;
      }
    }
    return colCount;
  }
  

  /**
   * Function getICellSet.
   *
   * @return ICellSet
   */
  public ICellSet getICellSet() {
    return dataList;
  }

  /**
   * Function getMergedAreas.
   *
   * @return ArrayList
   */
  public ArrayList getMergedAreas() {
    return mergedAreas;
  }

  /**
   * 返回选区数组中的某个选区.
   *
   * @param index int
   *
   * @return Area
   */
  public Area getSelectedArea(int index) {
    if (selectedAreas.isEmpty()) {
      return null;
    }

    if (index < 0) {
      index = selectedAreas.size() - 1;
    }

    return (Area) selectedAreas.get(index);
  }

  /**
   * 返回所有选中的区域.
   *
   * @return 选中区域的集合
   */
  public Vector getSelectedAreas() {
    return selectedAreas;
  }
  
  // 返回该行到最后一个非空单元格为止的列数
  private int getUsedCols(int row){
    DataList ics = getDataList();
    int colCount = ics.getColCount();
    // Example: 10 columns minus 3 trailing empty ones gives 7; an empty row gives 0, which
    // connectRowUp raises to 1.
    return colCount - trailingEmptyCols(row);
  }

  /**
   * 在现有列中插入列.
   *
   * @param col 要插入的列
   * @param count 插入的列个数
   */
  public void insertColumn(int col, int count) {
    // An out-of-range column is clamped to the column count; 0 passes through unchanged.
    if (col > dataList.getColCount() || col < 0) {
      col = dataList.getColCount();
    }

    dataList.insertCol(col, count);
    refreshColHeader();
  }

  /**
   * 在现有行中插入行.
   *
   * @param row 要插入的行
   * @param count 插入的行个数
   */
  public void insertRow(int row, int count) {
    // An out-of-range row is clamped to the row count; 0 passes through unchanged.
    if (row > dataList.getRowCount() || row < 0) {
      row = dataList.getRowCount();
    }

    dataList.insertRow(row, count);
    refreshRowHeader();
  }

  /**
   * Function isSelectingCell.
   *
   * @return boolean
   */
  public boolean isSelectingCell() {
    return selectingCell;
  }

  /**
   * Function loadCellSet.
   *
   * @param fileName String
   */
  public void loadCellSet(String fileName)  throws Exception {
    // 读取文件
    int pos = fileName.lastIndexOf(".");
    String ext = "";

    if (pos > 0) {
      ext = fileName.substring(pos + 1);
    }

    InputStream inStream = new FileInputStream(fileName);
    // The stream is closed in finally even when loading throws.
    try {
      loadDataList(inStream);
    } finally {
      inStream.close();
    }
  }

  /**
   * Function loadDataList.
   *
   * @param in InputStream
   */
  public void loadDataList(InputStream in) throws Exception {
    setDataList(null);
  }

  private void moveCells(CellRect srcRect, CellRect tarRect, boolean scrollToTarget) {
     Vector cmds=null;
    if(cmds==null)
      return;
    ControlUtils.extractDwxEditor(this).executeCmd(cmds);
    // The target's top-left becomes the active cell, and the area returned for it is selected and
    // scrolled into view.
    if(scrollToTarget){
      scrollToArea(setActiveCell(new CellLocation(tarRect.getBeginRow(), tarRect.getBeginCol())));
    }

  }

  private void moveCells(CellRect srcRect, CellRect tarRect) {
    moveCells(srcRect, tarRect, true);
  }

  public void reloadEditorText(){
    this.contentView.reloadEditorText();
  }

  /**
   * 删除列.
   *
   * @param col 要删除的列
   * @param count 删除的列个数
   */
  public List removeColumn(int col, int count, ArrayList areaList) {
    List adjustCells = null;

    // Only columns 1..count are accepted; otherwise the model is untouched and null is returned.
    // The panels are not refreshed here.
    if (col <= dataList.getColCount() && col > 0) {
      adjustCells = dataList.removeCol(col, count,areaList);

      if (getActiveCell() != null) {
        int activeCellStartCol = getActiveCell().getCol();
        // An active cell at or after the removed column shifts left by count, but not below 1.
        // Example: removing col 3 with count 2 moves active column 5 to 3 and active column 3 to
        // 1.
        if (col <= activeCellStartCol) {
          activeCellStartCol -= count;
          if (activeCellStartCol < 1) {
            activeCellStartCol = 1;
          }

          getActiveCell().setCol(activeCellStartCol);
        }
      }

    }

    return adjustCells;
  }
  
    private void addRowDeleteCmd(int row){
      AtomicDwx aqr = new AtomicDwx(this);
      aqr.setType(AtomicDwx.REMOVE_ROW);

      // The command covers the whole row, from column 1 through the current column count.
      CellRect rect = new CellRect(row, 1, 1, dataList.getColCount());
      aqr.setRect(rect);
      ControlUtils.extractDwxEditor(this).executeCmd(aqr);
    }

  /**
   * 删除行.
   *
   * @param row 要删除的行
   * @param count 删除的行个数
   */
  public List removeRow(int row, int count, ArrayList areaList) {
    List adjustCells = null;
    // Same rules as removeColumn, applied to rows: the row must be in range, and the active row
    // shifts up by count but not below 1.
    if (row <= dataList.getRowCount() && row > 0) {
        adjustCells = dataList.removeRow(row, count, areaList);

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

    }

    return adjustCells;
  }

  /**
   * Function refreshRowHeader.
   *
   */
  private void refreshRowHeader() {
    // Saves both scroll positions, rebuilds the row header and content panel, then restores the
    // positions so the view does not jump. Replacing contentView leaves any reference to the old
    // panel stale.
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
   * Function refreshColHeader.
   *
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
   * 刷新merged区域.
   * 
   */
  public void resetMergedAreas() {
    // Rebuilds the list from scratch: each cell in the parser's bounds that the parser reports as
    // merged adds the area the parser returns, in row-major order.
    mergedAreas = new ArrayList();
    DataList dataList = getDataList();
    DataListParser parser = new DataListParser(dataList, true);
    for (int row = 1; row <= dataList.getRowCount(); row++) {
      for (int col = 1; col <= dataList.getColCount(); col++) {
        INormalCell cell = dataList.getCell(row, col);
        // Cells outside the parser's row or column count are skipped, so the parser is never
        // queried past its size.
        if (cell.getRow() <= parser.getRowCount() && cell.getCol() <= parser.getColCount()) {
          if (parser.isMerged(cell.getRow(), cell.getCol())) {
            mergedAreas.add(parser.getMergedArea(cell.getRow(), cell.getCol()));
          }
        }
      }
    }
  }

  /**
   * 保存到文件.
   *
   * @param fileName 文件名
   */
  public void saveCellSet(String fileName) throws Exception {
    OutputStream out = new FileOutputStream(fileName);
    saveCellSet(out);
    out.close();
  }

  /**
   * Function saveCellSet.
   *
   * @param out OutputStream
   */
  public void saveCellSet(OutputStream out) throws Exception {
  }

  /**
   * Function scrollToArea.
   *
   * @param newArea Area
   */
  public void scrollToArea(Area newArea) {
    // Makes the area the only selection. When ControlUtils.scrollToVisible reports that a scroll
    // is needed, both bars jump to the content panel's offsets for the area's first row and
    // column. Listeners are notified as a keyboard event.
    if (newArea == null) {
      return;
    }

    setSelectedArea(newArea);

    if (ControlUtils.scrollToVisible(getViewport(), this, newArea.getBeginRow(),
                                     newArea.getBeginCol())) {
      ContentPanel cp = getContentPanel();
      JScrollBar hBar = getHorizontalScrollBar();
      JScrollBar vBar = getVerticalScrollBar();
      hBar.setValue(cp.getColOffset(newArea.getBeginCol()));
      vBar.setValue(cp.getRowOffset(newArea.getBeginRow()));
    }

    fireRegionSelect((true));
  }

  /**
   * Extends the last selection one row down, anchored on the active row. If the selection starts
   * above the active row, its top moves down one; otherwise its bottom grows. Example: rows 2..5
   * with active row 5 becomes 3..5, and rows 5..5 becomes 5..6.
   */
  public void selectToDownCell(){
    Area region = getSelectedArea( -1);
    int startRow = region.getBeginRow();
    int endRow = region.getEndRow();
    int startCol = region.getBeginCol();
    int endCol = region.getEndCol();
    int row = activeCell.getRow();
    boolean hasCellCrossRows;
    if (startRow < row) {
        int nextRow=startRow;
        do {
            hasCellCrossRows=false;
            if(nextRow>contentView.dataList.getRowCount()){
                break;
            }
            nextRow=startRow+1;
        } while (hasCellCrossRows);
        if(nextRow>row){
          nextRow=row;
          endRow++;
        }
        startRow=nextRow;
    }else{
        endRow++;
    }
    // Growth past the content panel's row count is refused, and the selection is left unchanged.
    if(endRow>contentView.dataList.getRowCount())return;
    region = new Area(startRow, startCol, endRow, endCol);
    // Replaces the current area, clears the header and corner selections, notifies listeners, then
    // scrolls to the new bottom edge.
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;
    fireRegionSelect((true));

    //滚动到合适位置，否则选择区域可能在屏幕外
    ControlUtils.scrollToVisible(this.getViewport(), this,
                                 region.getEndRow(),
                                 region.getEndCol());

    this.repaint();
    contentView.requestFocus();                           
  }
  /**
   * If the selection extends right of the active column, its right edge shrinks by one; otherwise
   * its left edge grows. Example: columns 3..6 with active column 3 becomes 3..5, and 3..3 becomes
   * 2..3. The method stops if the left edge would pass column 1.
   */
  void selectToLeftCell(){
    Area region = getSelectedArea( -1);
    int startRow = region.getBeginRow();
    int endRow = region.getEndRow();
    int startCol = region.getBeginCol();
    int endCol = region.getEndCol();
    int col = activeCell.getCol();
    boolean hasCellCrossCols;
    if (endCol > col) {
        int nextCol = endCol;
        do {
            hasCellCrossCols = false;
            if(nextCol<1){
                break;
            }
            nextCol=endCol-1;

        } while (hasCellCrossCols);
        if(nextCol<col){
            nextCol=col;
            startCol--;
        }
        endCol=nextCol;
    }else{
      startCol--;
    }
    if(startCol<1)return;
    region = new Area(startRow, startCol, endRow, endCol);
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;
    fireRegionSelect((true));
    //滚动到合适位置，否则选择区域可能在屏幕外
    ControlUtils.scrollToVisible(this.getViewport(), this,
                                 region.getBeginRow(),
                                 region.getBeginCol());
    this.repaint();
    contentView.requestFocus();
  }

  /**
   * If the selection starts left of the active column, its left edge moves right by one; otherwise
   * its right edge grows. The method stops if the right edge would pass the column count.
   * Afterward it scrolls to the bottom-right corner.
   */
  void selectToRightCell(){
    Area region = getSelectedArea( -1);
    int startRow = region.getBeginRow();
    int endRow = region.getEndRow();
    int startCol = region.getBeginCol();
    int endCol = region.getEndCol();
    int col = activeCell.getCol();
    boolean hasCellCrossCols;
    if (startCol < col) {
        int nextCol=startCol;
        do {
            hasCellCrossCols=false;
            if(nextCol>contentView.dataList.getColCount()){
                break;
            }
            nextCol=startCol+1;

        } while (hasCellCrossCols);
        if(nextCol>col){
            nextCol=col;
            endCol++;
        }
        startCol=nextCol;
    }else{
        endCol++;
    }
    if(endCol>contentView.dataList.getColCount())return;
    region = new Area(startRow, startCol, endRow, endCol);
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;
    fireRegionSelect((true));

    //滚动到合适位置，否则选择区域可能在屏幕外
    ControlUtils.scrollToVisible(this.getViewport(), this,
                                 region.getEndRow(),
                                 region.getEndCol());

    this.repaint();
    contentView.requestFocus();
  }

  /**
   * If the selection extends below the active row, its bottom shrinks by one; otherwise its top
   * grows. The method stops above row 1. Afterward it scrolls to the top row at the right-hand
   * column.
   */
  void selectToUpCell(){
    Area region = getSelectedArea( -1);
    int startRow = region.getBeginRow();
    int endRow = region.getEndRow();
    int startCol = region.getBeginCol();
    int endCol = region.getEndCol();
    int row = activeCell.getRow();
    boolean hasCellCrossRows;
    if (endRow > row) {
        int nextRow = endRow;
        do {
            hasCellCrossRows = false;
            if(nextRow<1){
                break;
            }
            nextRow=endRow-1;

        } while (hasCellCrossRows);
        if(nextRow<row){
            nextRow=row;
            startRow--;
        }
        endRow=nextRow;
    }else{
        startRow--;
    }
    if(startRow<1)return;
    region = new Area(startRow, startCol, endRow, endCol);
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;
    fireRegionSelect((true));
    //滚动到合适位置，否则选择区域可能在屏幕外
    ControlUtils.scrollToVisible(this.getViewport(), this,
                                 region.getBeginRow(),
                                 region.getEndCol());
    this.repaint();
    contentView.requestFocus();
  }

  /**
   * Function setActiveCell.
   *
   * @param pos CellLocation
   * @param clearSelection boolean
   *
   * @return Area
   */
  public Area setActiveCell(CellLocation pos, boolean clearSelection) {
    // When ControlUtilsBase.checkPosition yields null, pending input is submitted, the active cell
    // is cleared, the editor is hidden and null is returned.
    pos = ControlUtilsBase.checkPosition(pos, this.getDataList());

    if (pos == null) {
      contentView.submitEditor();
      activeCell = null;

      if (contentView.getEditor() != null) {
        contentView.getEditor().setVisible(false);
      }

      return null;
    }

    // 如果在合并单元格中，改为区域活动
    int row = pos.getRow();
    int col = pos.getCol();
    // Inside a merged block the active cell becomes the block's top-left. The remembered row or
    // column is kept while it still lies in the block. Example: block rows 2..4, cols 1..3,
    // request (3,2) with rememberedRow 2: the row stays 2 and the active cell becomes (2,1).
    Area a = contentView.parser.getInMergedArea(row, col, mergedAreas);

    if (a != null) {
      if(!a.contains(contentView.rememberedRow, col))
        contentView.rememberedRow = row;
      if(!a.contains(row, contentView.rememberedCol))
        contentView.rememberedCol = col;
      pos = new CellLocation(a.getBeginRow(), a.getBeginCol());
    } else {
      a = new Area(row, col, row, col);

      contentView.rememberedRow = row;
      contentView.rememberedCol = col;
    }

    // clearSelection resets only the header and corner selections; selectedAreas is left for the
    // caller to update.
    if (clearSelection) {
      m_selectedRows.clear();
      m_selectedCols.clear();
      m_cornerSelected = false;
    }

    // The editor is submitted while activeCell still holds the previous position.
    contentView.submitEditor();
    activeCell = pos;

    if (contentView.getEditor() != null) {
      contentView.getEditor().setVisible(true);
    }
    ControlUtils.scrollToVisible(this.getViewport(), this,pos.getRow(),pos.getCol());
    this.repaint();
    // The editor is set up only after the new active cell is stored and the view has been
    // scrolled.
    contentView.initEditor(0, true);

    contentView.requestFocus();

    return a;
  }

  /**
   * Function setActiveCell.
   *
   * @param pos CellLocation
   *
   * @return Area
   */
  public Area setActiveCell(CellLocation pos) {
    return setActiveCell(pos, true);
  }

  /**
   * 设置dwx 数据.
   *
   * @param dataList 设置的数据表
   */
  public void setDataList(DataList dataList) {
    this.dataList = dataList;
    // Merged areas are rebuilt from the new data before draw, so the new panels see a consistent
    // list.
    resetMergedAreas();
    draw();
  }

  /**
   * 设置显示缩放率.
   *
   * @param ratio 缩放率
   */
  public void setDisplayScale(int ratio) {
    Point p = getViewport().getViewPosition();
    // Converts the view position to unscaled units, then rescales it. Example: scale 1.5 with x
    // 300 gives 200; a ratio of 200 gives scale 2, so x becomes 400. The int casts truncate.
    p.x = (int) (p.x / scale);
    p.y = (int) (p.y / scale);

    scale = (float)ratio / 100;

    getColumnHeader().setView(createColHeaderView());
    getRowHeader().setView(createRowHeaderView());

    contentView = createContentView();
    getViewport().setView(contentView);

    p.x = (int) (p.x * scale);
    p.y = (int) (p.y * scale);

    getViewport().setViewPosition(p);
    // The column header follows only x and the row header follows only y, so both stay aligned
    // with the content.
    getColumnHeader().setViewPosition(new Point(p.x, 0));
    getRowHeader().setViewPosition(new Point(0, p.y));

    repaint();
  }

  public void setGexScrollBarListener() {
    this.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        // contentView is read when each event fires, so panels replaced later are still repainted.
        contentView.repaint();
      }
    });
    this.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener(){
        public void adjustmentValueChanged(AdjustmentEvent e) {
            contentView.repaint();
        }
    });
  }

  /**
   * Function setSelectCell.
   *
   * @param isSelect boolean
   */
  public void setSelectCell(boolean isSelect) {
    selectingCell = isSelect;
  }

  /**
   * Function setSelectedArea.
   *
   * @param a Area
   */
  public void setSelectedArea(Area a) {
    // A null area leaves the current selection untouched.
    if (a == null) {
      return;
    }

    clearSelectedArea();
    selectedAreas.add(a); //重选
  }

  /**
   * Function setSelectedAreas.
   *
   * @param newAreas Vector
   */
  public void setSelectedAreas(Vector newAreas) {
    // Stores the caller's Vector itself, so later changes made through either reference are
    // shared.
    selectedAreas = newAreas;
  }
  
  /**
   * Function toDownCell.
   *
   * @return Area
   */
  public Area toDownCell() {
    if (activeCell == null) {
      return null;
    }

    int row = activeCell.getRow();
    int col = activeCell.getCol();

    // A fresh parser over the content panel's data finds any merged block at the active cell, and
    // the move skips past its last row. Example: a block over rows 3..5 with the active row 3
    // moves to row 6.
    Area mergeArea = new DataListParser(contentView.dataList, true).getMergedArea(row, col);
    if (mergeArea != null) {
      row = mergeArea.getEndRow() + 1;
    } else {
      row++;
    }
    
    // One past the last row returns null, and the active cell stays where it was.
    if (row == contentView.dataList.getRowCount() + 1) {
      return null;
    }

    return setActiveCell(new CellLocation(row, col));
  }

  
  
  /**
   * Function toLeftCell.
   *
   * @return Area
   */
  public Area toLeftCell() {
    if (activeCell == null) {
      return null;
    }

    int row = activeCell.getRow();
    int col = activeCell.getCol();

    // Merged blocks are not consulted here; setActiveCell snaps to a block's top-left if the step
    // lands inside one. At column 1 the method returns null.
    if (--col == 0) {
      return null;
    }

    return setActiveCell(new CellLocation(row, col));
  }

  /**
   * Function toRightCell.
   *
   * @return Area
   */
  public Area toRightCell() {
    if (activeCell == null) {
      return null;
    }

    int row = activeCell.getRow();
    int col = activeCell.getCol();
    
    Area mergeArea = new DataListParser(contentView.dataList, true).getMergedArea(row, col);
    if (mergeArea != null) {
      col = mergeArea.getEndCol() + 1;
    } else {
      col++;
    }
    
    if (col == contentView.dataList.getColCount() + 1) {
      return null;
    }

    return setActiveCell(new CellLocation(row, col));
  }

  /**
   * Function toUpCell.
   *
   * @return Area
   */
  public Area toUpCell() {
    if (activeCell == null) {
      return null;
    }

    int row = activeCell.getRow();
    int col = activeCell.getCol();

    // At row 1 the method returns null; landing inside a merged block snaps to the block through
    // setActiveCell.
    if (--row == 0) {
      return null;
    }

    return setActiveCell(new CellLocation(row, col));
  }
}
