/*
 * Provides an abstract Swing scroll pane that shows a table cell set, keeps the selection and
 * active cell, and turns keyboard moves into selection changes. Subclasses supply the corner, the
 * row and column header panels and the content panel through the create methods, and draw()
 * installs them. contentView stays null until draw() runs, and most methods call into it, so
 * draw() must come first. Selection changes and edits are passed to every registered
 * EditorListener through the fire methods. A header resize rebuilds the header and content views
 * while keeping the scroll position.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.control.ControlBase;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.tsx.GMTsx;

import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

public abstract class TsxControl extends ControlBase {
  public TableCellSet tsx;

  /**
   * Whole columns, whole rows and the corner flag that fireRegionSelect hands to listeners beside
   * the cell areas. Each cell-range move and setActiveCell(pos, true) resets them.
   */
  Vector m_selectedCols = new Vector();
  Vector m_selectedRows = new Vector();
  boolean m_cornerSelected = false;

  public ContentPanel contentView = null;
  //array of col start x
  int[] cellX;
  /**
   * Pixel start and size of each column and row, indexed by column or row number and read by
   * getCellPoint; dispose drops them.
   */
  int[] cellY;
  int[] cellW;
  int[] cellH;
  /**
   * Display factor; setDisplayScale stores ratio / 100, so a ratio of 150 gives 1.5.
   */
  public float scale = 1;

  ArrayList m_editorListener = new ArrayList();
  /**
   * Ordered cell areas; the last entry is what getSelectedArea(-1) returns and what the selectTo
   * methods grow or shrink.
   */
  private Vector selectedAreas = new Vector();

  private CellLocation activeCell;

  int status;// editor status

  private Context context;
  /**
   * true in selecting cell status<br>
   * else false
   */
  private boolean selectingCell = false;

  public TsxControl(TableCellSet table, Context context) {
    super();
    // One arrow click on either scroll bar moves the view by 10 pixels.
    getHorizontalScrollBar().setUnitIncrement(10);
    getVerticalScrollBar().setUnitIncrement(10);
    tsx = table;

    this.context = context;
  }


  public void acceptText() {
    contentView.submitEditor();
  }

  public void addEditorListener(EditorListener listener) {
    m_editorListener.add(listener);
  }

  /**
   * Ignores null or an area already present by equals. Otherwise it removes the first stored area
   * that the new one contains. If removeLast is set and that removal did not already take the last
   * entry, it also drops the last entry, then appends. Example: stored [A, B], new C contains A,
   * removeLast true: A is removed at index 0, B is dropped as last, result [C].
   */
  public void addSelectedArea(Area a, boolean removeLast) {
    //防止重复添加
    if (a == null || selectedAreas.contains(a)) {
      return;
    }
    //让选中的区域尽量减少数量
    boolean removedLast = false;
    for (int i = 0; i < selectedAreas.size(); i++) {
      Area tmp = (Area)selectedAreas.get(i);
      if (a.contains(tmp)) {
        removedLast = (i == selectedAreas.size() - 1);
        selectedAreas.remove(i);
        break;
      }
    }

    //removeLast为真时先移除最后一个选区
    if (removeLast && !removedLast && !selectedAreas.isEmpty()) {
      selectedAreas.remove(selectedAreas.size() - 1);
    }
    selectedAreas.add(a);
  }

  /**
   * Vector.contains compares by equals, so two Integer objects with the same value count as one
   * column.
   */
  public void addSelectedCol(Integer c) {
    if (m_selectedCols.contains(c)) {
      return;
    }
    m_selectedCols.add(c);
  }

  public void addSelectedRow(Integer r) {
    if (m_selectedRows.contains(r)) {
      return;
    }
    m_selectedRows.add(r);
  }

  public void clearSelectedArea() {
    selectedAreas.clear();
  }

  /**
   * Unlike clearSelectedArea, this also empties the row and column lists and tells listeners, with
   * keyEvent false.
   */
  public void clearSelectedAreas() {
    clearSelectedArea();
    m_selectedRows.clear();
    m_selectedCols.clear();
    fireRegionSelect(false);
  }

  abstract JPanel createColHeaderView();

  abstract ContentPanel createContentView();

  abstract JPanel createCorner();

  abstract JPanel createRowHeaderView();

  /**
   * After this the selection Vectors and the listener list are null, so the control must not be
   * used again.
   */
  public void dispose() {
    tsx = null;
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
   * construct the control in some order
   */
  public void draw() {
    // Each factory may return null to leave out that part; only the content view is always
    // installed.
    JPanel corner = createCorner();
    if (corner != null) {
      this.setCorner("UPPER_LEFT_CORNER", corner);
    }
    JPanel colHeaderView = createColHeaderView();
    if (colHeaderView != null) {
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

  void fireCellValueChanged(CellLocation pos, Object newVal) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.cellValueChanged(pos.getRow(), pos.getCol(), newVal);
    }

  }

  /**
   * Listeners run before the rebuild, so the new header and content views are created after any
   * width change a listener has applied.
   */
  void fireColHeaderResized(Vector vectHeader, float newWidth) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.columnWidthChange(vectHeader, newWidth);
    }
    rebuildColHeader();
  }

  void fireDoubleClicked(MouseEvent e) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.doubleClicked(e);
    }

  }

  void fireEditorInputing(String text) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.editorInputing(text);
    }

  }

  void fireMouseMove(int row, int col) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.mouseMove(row, col);
    }

  }

  void fireRegionMove() {
  }

  void fireRegionPaste() {
  }

  /**
   * keyEvent参数标识按键事件以定位选区
   */

  public void fireRegionSelect(boolean keyEvent) {
    // Hands over the live Vectors, not copies, so a listener that keeps them sees every later
    // change.
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.regionsSelect(selectedAreas,
                             m_selectedRows,
                             m_selectedCols,
                             m_cornerSelected,
                             keyEvent);
    }

  }

  void fireRightClicked(MouseEvent e, int clickPlace) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.rightClicked(e, clickPlace);
    }


  }

  void fireRowHeaderResized(Vector vectHeader, float newHeight) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.rowHeightChange(vectHeader, newHeight);
    }
    rebuildRowHeader();
  }

  public CellLocation getActiveCell() {
    return activeCell;
  }

  /**
   * get the top-left and bottom-right screen points of the cell
   * @param row intdex of row
   * @param col index of col
   * @return Point[2]
   *
   */
  public Point[] getCellPoint(int row, int col) {

    // Example: cellX[2] = 80, cellW[2] = 60, cellY[3] = 40, cellH[3] = 20 gives (80, 40) and (140,
    // 60) for row 3, column 2.
    Point[] p = new Point[2];

    int x1 = cellX[col];
    int y1 = cellY[row];
    int x2 = x1 + cellW[col];
    int y2 = y1 + cellH[row];
    p[0] = new Point(x1, y1);
    p[1] = new Point(x2, y2);
    return p;
  }

  public TableCellSet getCellSet() {
    return tsx;
  }

  public ContentPanel getContentPanel(){
    return contentView;
  }

  public Context getContext() {
    return context;
  }

  public float getDisplayScale() {
    return scale;
  }

  /**
   * Returns null when there is no content view, no editor component, or an editor that is not a
   * text component.
   */
  public JTextComponent getEditor() {
    if (contentView == null) {
      return null;
    }
    if (contentView.getEditorComponent() == null) {
      return null;
    }

    if (!(contentView.getEditorComponent() instanceof JTextComponent)) {
      return null;
    }
    else {
      return (JTextComponent) contentView.getEditorComponent();
    }
  }

  /**
   * Returns the cellSet.
   * @return ICellSet
   */
  public ICellSet getICellSet() {
    return tsx;
  }

  /**
   *
   * @param index int 序号，从0开始，小于0表示末尾
   * @return Area
   */
  public Area getSelectedArea(int index) {
    if (selectedAreas.isEmpty()) {
      return null;
    }
    // A negative index means the last area; an index at or past the size makes Vector.get throw.
    if (index < 0) {
      index = selectedAreas.size() - 1;
    }

    return (Area) selectedAreas.get(index);
  }

  public Vector getSelectedAreas() {
    // The live list is returned, so callers that change it change the selection.
    return selectedAreas;
  }

  public boolean isSelectingCell() {
    return selectingCell;
  }

  /**
   * for editor text reload
   */
  public void reloadEditorText() {
    contentView.reloadEditorText();
  }


  /**
   * 重建行首和内容视图，保持滚动位置
   */
  private void rebuildRowHeader() {
    // Both scroll positions are read before the views are replaced and written back afterwards, so
    // the visible region stays where the user left it.
    Point hp = getRowHeader().getViewPosition();
    Point p = getViewport().getViewPosition();

    getRowHeader().setView(createRowHeaderView());
    contentView = createContentView();
    getViewport().setView(contentView);

    getRowHeader().setViewPosition(hp);
    getViewport().setViewPosition(p);

    // The new content panel takes focus so keyboard input goes on working after the rebuild.
    contentView.requestFocus();
  }

  /**
   * 重建列首和内容视图，保持滚动位置
   */
  private void rebuildColHeader() {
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
   * 滚到可视位置
   */
  public void scrollToArea(Area newArea) {
    if (newArea == null) {
      return ;
    }
    // The selection is replaced by this single area before scrolling and notifying.
    this.setSelectedArea(newArea);
    boolean b = ControlUtils.scrollToVisible(this.
        getViewport(), this, newArea.getBeginRow(), newArea.getBeginCol());
    //只在不能完整显示活动单元格时才滚屏
    if (b) {
      ContentPanel cp = this.getContentPanel();
      JScrollBar hBar = this.getHorizontalScrollBar();
      JScrollBar vBar = this.getVerticalScrollBar();
      hBar.setValue(cp.getColOffset(newArea.getBeginCol()));
      vBar.setValue(cp.getRowOffset(newArea.getBeginRow()));
    }
    contentView.initEditor(-1, true);
    this.fireRegionSelect(true);
  }

  /**
   * 选择活动单元格下方的相邻单元格
   */
  public void selectToDownCell() {
    // Needs a last selected area and an active cell; both are dereferenced without a check. Rows
    // are numbered from 1 to the row count.
    Area region = this.getSelectedArea( -1);
    //区域开始行、列、结束行、列
    int startRow = region.getBeginRow(), endRow = region.getEndRow();
    int startCol = region.getBeginCol(), endCol = region.getEndCol();

    int row = this.activeCell.getRow();

    //纵向选择
    if (startRow < row) {
      int nextRow = startRow;
      boolean hasCellCrossRows;
      for (int temp = nextRow; nextRow <= contentView.getControl().tsx.getRowCount(); nextRow++) {
        hasCellCrossRows = false;
        if (hasCellCrossRows == false) {
          nextRow = temp + 1;
          break;
        }
      }
      if (nextRow > row) {
        nextRow = row;
        endRow = endRow + 1;
      }
      startRow = nextRow;

    } else {
      // Example: rows 5 to 7 with the active row 5 grows to rows 5 to 8.
      endRow++;
    }

    // Moving past the last row leaves the selection unchanged.
    if (endRow > this.contentView.getControl().tsx.getRowCount()) {
      return;
    }

    region = new Area(startRow, startCol, endRow, endCol);
    // removeLast true makes the new area take the place of the previous last area. Any whole-row,
    // whole-column or corner selection is cleared, because a cell range now stands in its place.
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;

    fireRegionSelect(true);

    // Scrolls to the bottom edge, the one that just moved.
    ControlUtils.scrollToVisible(this.getViewport(),
        this, region.getEndRow(), region.getEndCol());

    this.repaint();
    this.contentView.requestFocus();
  }

  /**
   * 选择活动单元格左边的相邻单元格
   */
  void selectToLeftCell() {
    // Mirror of selectToDownCell across columns: when the area reaches right of the active column,
    // its end column is pulled in by one. Otherwise the start column moves left. Example: columns
    // 2 to 6 with the active column 2 gives 2 to 5, and columns 2 to 2 gives 1 to 2.
    Area region = this.getSelectedArea( -1);
    //区域开始行、列、结束行、列
    int startRow = region.getBeginRow(), endRow = region.getEndRow();
    int startCol = region.getBeginCol(), endCol = region.getEndCol();

    int col = this.activeCell.getCol();

    //横向选择
    if (endCol > col) {
      int nextCol = endCol;
      boolean hasCellCrossCols;
      for (int temp = nextCol; nextCol >= 1; nextCol--) {
        hasCellCrossCols = false;
        if (hasCellCrossCols == false) {
          nextCol = temp - 1;
          break;
        }
      }
      if (nextCol < col) {
        nextCol = col;
        startCol = startCol - 1;
      }
      endCol = nextCol;

    } else {
      startCol--;
    }

    // Column 1 is the left edge; going below it leaves the selection unchanged.
    if (startCol < 1) {
      return;
    }

    region = new Area(startRow, startCol, endRow, endCol);
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;

    fireRegionSelect(true);

    ControlUtils.scrollToVisible(this.getViewport(),
        this, region.getBeginRow(), region.getBeginCol());

    this.repaint();
    this.contentView.requestFocus();
  }

  /**
   * 选择活动单元格右边的相邻单元格
   */
  void selectToRightCell() {
    // When the area starts left of the active column, its start column moves right by one.
    // Otherwise the end column grows. Example: columns 3 to 6 with the active column 5 gives 4 to
    // 6, and columns 5 to 6 gives 5 to 7.
    Area region = this.getSelectedArea( -1);
    //区域开始行、列、结束行、列
    int startRow = region.getBeginRow(), endRow = region.getEndRow();
    int startCol = region.getBeginCol(), endCol = region.getEndCol();

    int col = this.activeCell.getCol();

    //横向选择
    if (startCol < col) {
      int nextCol = startCol;
      boolean hasCellCrossCols;
      for (int temp = nextCol; nextCol <= contentView.getControl().tsx.getColCount(); nextCol++) {
        hasCellCrossCols = false;
        if (hasCellCrossCols == false) {
          nextCol = temp + 1;
          break;
        }
      }
      if (nextCol > col) {
        nextCol = col;
        endCol = endCol + 1;
      }
      startCol = nextCol;
    } else {
      endCol++;
    }

    if (endCol > this.contentView.getControl().tsx.getColCount()) {
      return;
    }

    region = new Area(startRow, startCol, endRow, endCol);
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;

    fireRegionSelect(true);

    ControlUtils.scrollToVisible(this.getViewport(),
        this, region.getEndRow(), region.getEndCol());
    this.repaint();
    this.contentView.requestFocus();
  }

  /**
   * 选择活动单元格上方的相邻单元格
   */
  void selectToUpCell() {
    // When the area reaches below the active row, its end row is pulled up by one. Otherwise the
    // start row moves up. Example: rows 4 to 8 with the active row 4 gives 4 to 7, and rows 4 to 4
    // gives 3 to 4.
    Area region = this.getSelectedArea( -1);
    //区域开始行、列、结束行、列
    int startRow = region.getBeginRow(), endRow = region.getEndRow();
    int startCol = region.getBeginCol(), endCol = region.getEndCol();

    int row = this.activeCell.getRow();

    //纵向选择
    if (endRow > row) {
      int nextRow = endRow;
      boolean hasCellCrossRows;
      for (int temp = nextRow; nextRow >= 1; nextRow--) {
        hasCellCrossRows = false;
        if (hasCellCrossRows == false) {
          nextRow = temp - 1;
          break;
        }

      }
      if (nextRow < row) {
        nextRow = row;
        startRow = startRow - 1;
      }
      endRow = nextRow;

    } else {
      startRow--;
    }

    if (startRow < 1) {
      return;
    }

    region = new Area(startRow, startCol, endRow, endCol);
    addSelectedArea(region, true);
    m_selectedCols.clear();
    m_selectedRows.clear();
    m_cornerSelected = false;

    fireRegionSelect(true);

    // Scrolls to the top row, the edge that moves when the area grows.
    ControlUtils.scrollToVisible(this.getViewport(),
        this, region.getBeginRow(), region.getEndCol());

    this.repaint();
    this.contentView.requestFocus();
  }

  /**
   * @param clearSelection clear selected rows and cols if true
   */
  public Area setActiveCell(CellLocation pos, boolean clearSelection) {

    // checkPosition may turn the position into null. A null position commits pending input, clears
    // the active cell, hides the editor and returns null.
    pos = ControlUtilsBase.checkPosition(pos, getCellSet());

    Area a;
    if (pos == null) {
      contentView.submitEditor();
      activeCell = null;
      if (contentView.getEditorComponent() != null) {
        contentView.getEditorComponent().setVisible(false);
      }
      a = null;
    }
    else {
      int row = pos.getRow();
      int col = pos.getCol();
      // The returned one-cell area is not added to selectedAreas; callers decide whether to select
      // it.
      a = new Area(row, col, row, col);
      contentView.rememberedRow = row;
      contentView.rememberedCol = col;
      if(clearSelection){
        m_selectedRows.clear();
        m_selectedCols.clear();
        m_cornerSelected = false;
      }

      /**
       * 切换活动单元格前提交原来的输入值
       */
      contentView.submitEditor();

      this.activeCell = pos;
      if (contentView.getEditorComponent() != null) {
        contentView.getEditorComponent().setVisible(true);
      }
      // The editor is set up only after activeCell holds the new cell, so it loads that cell and
      // not the old one.
      contentView.initEditor(0, true);
      ControlUtils.scrollToVisible(this.getViewport(),
          this, pos.getRow(), pos.getCol());
      this.repaint();
      contentView.requestFocus();

      /**
       * 控制单元格是否可编辑
       */
      boolean isAlias = GMTsx.isAliasCol(tsx.getTable(), col);
      if (contentView.getEditorComponent() != null) {
        contentView.getEditorComponent().setEnabled(!isAlias);
      }
    }
    return a;
  }

  /**
   * Defaults to clearing the whole-row and whole-column selection.
   */
  public Area setActiveCell(CellLocation pos) {
    return setActiveCell(pos,true);
  }

  public void setCellSet(TableCellSet cellSet) {
    this.tsx = cellSet;
    // Swapping the cell set rebuilds every view through draw().
    draw();
  }

  /**
   * 设置单元格比例更新界面
   */

  public void setDisplayScale(int ratio) {
    // The position is first turned back to unscaled units by dividing by the old scale, then
    // multiplied by the new one. Example: x 300 at scale 1 with a ratio of 150 becomes x 450.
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
    getViewport().setViewPosition(p);

    // The headers follow only along their own axis, so each keeps 0 on the other.
    getColumnHeader().setViewPosition(new Point(p.x, 0));
    getRowHeader().setViewPosition(new Point(0, p.y));

    repaint();
  }

  public void setSelectCell(boolean isSelect) {
    selectingCell = isSelect;
  }

  /**
   *
   * @param a Area
   */
  public void setSelectedArea(Area a) {
    if (a == null) {
      return;
    }
    clearSelectedArea();
    selectedAreas.add(a);
  }

  public void setSelectedAreas(Vector newAreas) {
    // Stores the given Vector itself; later changes to it by the caller change the selection.
    selectedAreas = newAreas;
  }


  /**
   * Scrollbar 滚屏的监听属性
   */
  public void setTsxScrollBarListener() {
    // Repaints the content panel whenever either scroll bar moves.
    getVerticalScrollBar().addAdjustmentListener(new
        AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        contentView.repaint();
      }
    });
    getHorizontalScrollBar().addAdjustmentListener(new
        AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        contentView.repaint();
      }
    });
  }


  /**
   * toDown 方法描述：活动单元格向下选择，及下选
   */
  public Area toDownCell() {
    // Moves the active cell down one row and returns its new one-cell area. It returns null when
    // there is no active cell, or when the move would pass the last row. Example: 10 rows with the
    // active cell in row 10 gives 11 and so null.
    if (activeCell == null) {
      return null;
    }
    int row = activeCell.getRow();
    int col = activeCell.getCol();
    //活动单元格移动到下一格
    row++;
    //in bottom, end action
    if (row == contentView.getControl().tsx.getRowCount()+1) {
      return null;
    }
    return this.setActiveCell(new CellLocation(row, col));
  }

  /**
   * toLeft 方法描述：活动单元格向左选择，及左选
   */
  public Area toLeftCell() {
    // Column 1 is the leftmost, so a step to column 0 returns null and nothing changes.
    if (activeCell == null) {
      return null;
    }
    int row = activeCell.getRow();
    int col = activeCell.getCol();
    //活动单元格移动到左一格
    col--;
    //in left most start action
    if (col == 0) {
      return null;
    }
    return this.setActiveCell(new CellLocation(row, col));
  }

  /**
   * toRightCell 方法描述：活动单元格向右选择，及右选
   */
  public Area toRightCell() {
    // A step past the column count returns null and leaves the active cell where it is.
    if (activeCell == null) {
      return null;
    }
    int row = activeCell.getRow();
    int col = activeCell.getCol();
    //活动单元格移动到右一格
    col++;
    //in right most start action
    if (col == contentView.getControl().tsx.getColCount() +1) {
      return null;
    }
    return this.setActiveCell(new CellLocation(row, col));
  }

  /**
   * toUpCell 方法描述：活动单元格向上选择，及上选
   */
  public Area toUpCell() {
    // Row 1 is the top, so a step to row 0 returns null.
    if (activeCell == null) {
      return null;
    }
    int row = activeCell.getRow();
    int col = activeCell.getCol();
    //活动单元格移动到上一格
    row--;
    //in top most start action
    if (row == 0) {
      return null;
    }
    return this.setActiveCell(new CellLocation(row, col));
  }


}
