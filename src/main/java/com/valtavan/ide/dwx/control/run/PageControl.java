/*
 * Abstract scroll pane that shows one Page of a ListModel in a ContentPanel and moves focus,
 * selection and pages through the model. Navigation follows one path. A to… method gets the page
 * holding the new focus from the model. setPage installs it and returns a one-cell Area at the
 * focus, or null. scrollToArea then scrolls there, rebuilds the editor, redraws and selects the
 * matching record. draw recomputes the 1-based cellX/cellW and cellY/cellH offset tables.
 * Registered editor listeners receive events through the fire… methods in registration order.
 */
package com.valtavan.ide.dwx.control.run;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.control.ControlBase;
import com.valtavan.ide.common.control.ControlUtilsBase;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * 报表界面控制器
 *
 */
public abstract class PageControl extends ControlBase {
  /**
   * 状态：拖动选择中
   */
  final static int ON_REFRESH = 1;
  /**
   * 状态：空闲
   */
  final static int OFF_REFRESH = 0;
  /**
   * 数据
   */
  ListModel model;
  /**
   * 当前页
   */
  private Page page;
  /**
   * 显示比例
   */
  public float scale = 1;
  /**
   * 合并区域
   */
  private ArrayList mergedAreas;
  /**
   * 刷新状态
   */
  int status;
  /**
   * 行高
   */
  int[] cellH;
  /**
   * 列宽
   */
  int cellW[];
  /**
   * 行高的累进
   */
  int[] cellY;
  /**
   * 列宽的累进
   */
  int cellX[];
  /**
   * 原行头数据
   */
  DataList oldHeaderCs;
  /**
   * 事件监听
   */
  ArrayList m_editorListener;

  /**
   * 内容面板
   */
  public ContentPanel contentView = null;

  /**
   * Calls the subclass's createContentView before the subclass constructor body has run. One
   * CellSelectListener handles mouse, motion and key events on the resulting view.
   */
  public PageControl() {
    super();
    m_editorListener = new ArrayList();

    getHorizontalScrollBar().setUnitIncrement(10);
    getVerticalScrollBar().setUnitIncrement(20);

    contentView = createContentView();

    CellSelectListener listener = new CellSelectListener(this, contentView);
    contentView.addMouseListener(listener);
    contentView.addMouseMotionListener(listener);
    contentView.addKeyListener(listener);

    getViewport().setView(contentView);
    getViewport().setAutoscrolls(true);
  }

  /**
   * 处理编辑器
   */
  public void acceptText() {
    // Commits any open cell edit; does nothing once dispose has cleared the view.
    if (contentView != null) {
      contentView.submitEditor();
    }
  }

  /**
   * 加入事件
   * @param listener EditorListener
   */
  public void addEditorListener(EditorListener listener) {
    m_editorListener.add(listener);
  }

  /**
   * 创建列表头
   * @return JPanel
   */
  JPanel createColHeaderView() {
    // Recomputes the column layout only; no header component is built, so callers install a null
    // column header view.
    layoutColumns();
    return null;
  }

  /**
   *
   * 创建内容视图
   *
   * @return ContentPanel
   */
  abstract ContentPanel createContentView();

  /**
   * 创建边角
   * @return JPanel
   */
  JPanel createCorner() {
    return null;
  }

  /**
   * 创建行表头
   * @return JPanel
   */
  JPanel createRowHeaderView() {
    // Recomputes the row layout only and returns no header component.
    layoutRows();

    return null;
  }

  /**
   * 释放资源
   */
  public void dispose() {
    // Drops the page, listeners, merged areas and layout tables and disposes the content view.
    // Later calls such as draw or the fire… methods would meet null fields, so this must be the
    // last call on the control.
    page = null;
    m_editorListener = null;
    mergedAreas = null;
    if (contentView != null) {
      contentView.dispose();
      contentView = null;
    }
    cellX = cellY = cellW = cellH = null;
  }

  /**
   * 绘制
   */
  public void draw() {
    // Offsets are rebuilt before the content panel redraws and before doLayout.
    layoutColumns();
    layoutRows();
    // 变更内容面板
    contentView.draw();
    doLayout();
  }

  /**
   * 激发格子变更
   * @param pos CellLocation
   * @param newVal Object
   */
  void fireCellValueChanged(CellLocation pos, Object newVal) {
    // Listeners are called in registration order with the location split into row and column; the
    // other fire… methods loop the same way.
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.cellValueChanged(pos.getRow(), pos.getCol(), newVal);
    }
  }

  /**
   * 激发调整列头
   * @param vectHeader Vector
   * @param newWidth float
   */
  void fireColHeaderResized(Vector vectHeader, float newWidth) {
    // After the listeners apply the new width, the column header is rebuilt while keeping the
    // scroll positions.
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.columnWidthChange(vectHeader, newWidth);
    }
    refreshColumnHeader();
  }

  /**
   * 激发双击后的动作
   * @param e MouseEvent
   */
  void fireDoubleClicked(MouseEvent e) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.doubleClicked(e);
    }
  }

  /**
   * 激发编辑界面内容变更事件
   * @param text String
   */
  void fireEditorInputing(String text) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.editorInputing(text);
    }
  }

  /**
   * 激发鼠标移动事件
   * @param r int
   * @param c int
   */
  void fireMouseMove(int r, int c) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.mouseMove(r, c);
    }
  }

  /**
   * 激发图片编辑事件
   * @param row int
   * @param col int
   */
  public void firePictureEdit(int row, int col) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.pictureEdit(row, col);
    }
  }

  /**
   * 激发区域移动事件
   */
  void fireRegionMove() {
  }

  /**
   * 激发区域粘贴事件
   */
  void fireRegionPaste() {
  }

  /**
   * 激发区域选中动作
   * @param keyEvent boolean
   */
  public void fireRegionSelect(boolean keyEvent) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
    }
  }

  /**
   * 激发右击事件
   * @param e MouseEvent
   * @param clickPlace int
   */
  void fireRightClicked(MouseEvent e, int clickPlace) {
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.rightClicked(e, clickPlace);
    }
  }

  void fireRowHeaderResized(Vector vectHeader, float newHeight) {
    // Same as the column case, then the row header is rebuilt.
    for (int i = 0; i < m_editorListener.size(); i++) {
      EditorListener listener = (EditorListener) m_editorListener.get(i);
      listener.rowHeightChange(vectHeader, newHeight);
    }
    refreshRowHeader();
  }

  public CellLocation getActiveCell() {
    // Focus is stored per page in the model; the result is null when the page has no focused cell.
    return model.getPageFocus(page);
  }

  /**
   * Returns the top-left and bottom-right corners from the offset tables, so it is valid only
   * after draw has filled them. With widths 50 and 80 for columns 1 and 2, column 2 spans x 51 to
   * 131.
   */
  public Point[] getCellPoint(int row, int col) {
    Point[] p = new Point[2];
    int x1 = cellX[col];
    int y1 = cellY[row];
    int x2 = x1 + cellW[col];
    int y2 = y1 + cellH[row];
    p[0] = new Point(x1, y1);
    p[1] = new Point(x2, y2);
    return p;
  }

  public ContentPanel getContentPanel() {
    return contentView;
  }

  public float getDisplayScale() {
    return scale;
  }

  /**
   * 当前编辑器
   * @return Component
   */
  public Component getEditorComponent() {
    return contentView.getEditorComponent();
  }

  public ICellSet getICellSet() {
    return page;
  }

  /**
   * 数据
   * @return ListModel
   */
  public ListModel getListModel() {
    return model;
  }

  /**
   * 获得合并区域
   * @return ArrayList
   */
  public ArrayList getMergedAreas() {
    return mergedAreas;
  }

  /**
   * 报表
   * @return Page
   */
  public Page getPage() {
    return page;
  }

  /**
   * 报表结构解析器
   * @return DataListParser
   */
  public DataListParser getParser() {
    // Builds a new parser over the current page on every call.
    return new DataListParser(getPage(), false);
  }

  /**
   * 去 NO号页
   * @param pageId int
   */
  public void gotoPage(int pageId) {
    // Switches only when the requested band differs from the current page's start band, and
    // commits the open edit before the page is replaced.
    if (getPage().getStartBandSeq() == pageId) return;

    acceptText();
    setPage(pageId);
    draw();
    requestFocus();
  }

  /**
   * 布局宽度
   */
  private void layoutColumns() {
    // Index 0 is unused so that column numbers index directly. The arrays are reallocated only
    // when the column count changes; otherwise they are overwritten.
    int cols = getPage().getColCount() + 1;
    //列数变化时重新分配
    if (cellX == null || cols!=cellX.length) {
      cellX = new int[cols];
      cellW = new int[cols];
    }

    for (short i = 1; i < cols; i++) {
      if (i == 1) {
        cellX[i] = 1;
      }
      else {
        // Each x is the previous x plus the previous width, starting at 1: widths 50 and 80 give
        // cellX 1, 51, 131. A hidden column gets width 0, so the next column starts at the same x.
        cellX[i] = cellX[i - 1] + cellW[i - 1];
      }
      if (!getParser().isColVisible(i)) {
        cellW[i] = 0;
      }
      else {
        cellW[i] = (int) getPage().getColCell(i).getWidth();
      }
    }
  }

  /**
   * 布局行高
   */
  private void layoutRows() {
    // Mirrors layoutColumns for rows, giving hidden rows height 0.
    int rows = getPage().getRowCount() + 1;
    //行数变化时重新分配
    if (cellY == null || rows!=cellY.length) {
      cellY = new int[rows];
      cellH = new int[rows];
    }

    for (int i = 1; i < rows; i++) {
      if (i == 1) {
        cellY[i] = 1;
      }
      else {
        cellY[i] = cellY[i - 1] + cellH[i - 1];
      }
      if (!getParser().isRowVisible(i)) {
        cellH[i] = 0;
      }
      else {
        cellH[i] = (short) getPage().getRowCell(i).getHeight();
      }
    }
  }

  abstract void pageChanged(int bandSeq);

  public int recordId(int row) {
    // Maps a displayed row to its record index through the content panel.
    return getContentPanel().recordId(row);
  }

  public void requestFocus() {
    contentView.requestFocus();
  }

  /**
   * 刷新行表头
   */
  private void refreshRowHeader() {
    // The header and viewport positions are saved before the views are replaced and restored
    // afterwards, so rebuilding the header keeps the scroll position.
    Point hp = getRowHeader().getViewPosition();
    Point p = getViewport().getViewPosition();
    getRowHeader().setView(createRowHeaderView());
    getViewport().setView(contentView);
    getRowHeader().setViewPosition(hp);
    getViewport().setViewPosition(p);
    contentView.requestFocus();
  }

  /**
   * 刷新列表头
   */
  private void refreshColumnHeader() {
    // Column counterpart of refreshRowHeader.
    Point hp = getColumnHeader().getViewPosition();
    Point p = getViewport().getViewPosition();
    getColumnHeader().setView(createColHeaderView());
    getViewport().setView(contentView);
    getColumnHeader().setViewPosition(hp);
    getViewport().setViewPosition(p);
    contentView.requestFocus();
  }

  /**
   * 重置合并区域
   */
  public void resetMergedAreas() {
    // Replaces the list, then scans every 1-based cell in row-major order, adding the parser's
    // merged area for each cell the parser reports as merged.
    mergedAreas = new ArrayList();
    Page page = getPage();
    DataListParser parser = new DataListParser(page, false);
    for (int row = 1; row <= page.getRowCount(); row++) {
      for (int col = 1; col <= page.getColCount(); col++) {
        BaseCell cell = (BaseCell) page.getCell(row, col);
        if (parser.isMerged(cell.getRow(), cell.getCol())) {
          mergedAreas.add(parser.getMergedArea(cell.getRow(), cell.getCol()));
        }
      }
    }
  }

  /**
   * 滚动到新区域
   * @param newArea Area
   */
  public void scrollToArea(Area newArea) {
    // Scrolling is attempted only for a non-null area, and the horizontal bar is set to the
    // column's offset only when scrollToVisible returns true. A null area, meaning no focused
    // cell, still rebuilds the editor and redraws.
    if (newArea != null && ControlUtils.scrollToVisible(getViewport(), this, newArea.getBeginRow(),
                                                        newArea.getBeginCol())) {
      ContentPanel cp = getContentPanel();
      JScrollBar hBar = getHorizontalScrollBar();
      hBar.setValue(cp.getColOffset(newArea.getBeginCol()));
    }
    contentView.initEditor(-1, true);
    draw();
    if (newArea != null) {
      // The record for the area's first row becomes the single selection.
      model.setSelectedIndex(recordId(newArea.getBeginRow()));
    }
    contentView.requestFocus();
  }

  /**
   * 选中行
   * @param newRow int
   * @param isCtrlDown boolean
   */
  public void selectRow(int newRow, boolean isCtrlDown) {
    // Ctrl adds the record to the selection; otherwise the record replaces the selection.
    int recId = recordId(newRow);
    if (isCtrlDown) {
      model.addSelectionInterval(recId, recId);
    }
    else {
      model.setSelectedIndex(recId);
    }
  }

  /**
   * 选中从ANCHOR到newRow下行
   * @param newRow int
   * @param isCtrlDown boolean
   */
  public void selectRowFromAnchor(int newRow, boolean isCtrlDown) {
    // The previous anchor-to-lead range is removed before the new range is applied, so dragging
    // back shrinks it. Example: anchor 3, lead 7, new row mapping to record 5 removes 3–7, then
    // applies 3–5. With Ctrl, selections outside the old range remain.
    int anchor = model.getAnchorSelectionIndex();
    int newRec = recordId(newRow);

    model.removeSelectionInterval(anchor, model.getLeadSelectionIndex());
    if (isCtrlDown) {
      model.addSelectionInterval(anchor, newRec);
    }
    else {
      model.setSelectionInterval(anchor, newRec);
    }
  }

  /**
   * 设定当前格子
   * @param cl CellLocation
   */
  public void setActiveCell(CellLocation cl) {
    // The position is checked against the page now, but focus is applied later on the event queue,
    // so getActiveCell returns the old focus until then.
    final CellLocation pos = ControlUtilsBase.checkPosition(cl, page);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // A null position clears focus without rebuilding the editor or repainting.
        if (pos == null) {
          model.setPageFocus(page, null);
        }
        else {
          int row = pos.getRow();
          int col = pos.getCol();

          BaseCell bc = (BaseCell) page.getCell(row, col);

          // 只有可获得焦点、可见且类型为0的格子才能成为当前格子
          if (bc.getFocusable() == 1  && bc.isVisible() &&
              bc.getType() == 0) {
            model.setPageFocus(page, pos);
          }
          else {
            model.setPageFocus(page, null);
          }
          contentView.initEditor( -1, true);
          repaint();
          contentView.requestFocus();
        }
      }
    });
  }

  /**
   * 设定显示比例
   * @param ratio int
   */
  public void setDisplayScale(int ratio) {
    // The view position is converted to unscaled units with the old scale and back with the new
    // one, keeping the same spot in view. Example: x 300 at scale 1.5 is 200 unscaled, and ratio
    // 200 puts it at 400.
    Point p = getViewport().getViewPosition();
    p.x = (int) (p.x / scale);
    p.y = (int) (p.y / scale);
    scale = ratio / 100f;
    getColumnHeader().setView(createColHeaderView());
    getRowHeader().setView(createRowHeaderView());
    getViewport().setView(contentView);
    p.x = (int) (p.x * scale);
    p.y = (int) (p.y * scale);
    getViewport().setViewPosition(p);
    // Each header follows only its own axis.
    getColumnHeader().setViewPosition(new Point(p.x, 0));
    getRowHeader().setViewPosition(new Point(0, p.y));
    repaint();
  }

  /**
   * 设定当前页
   * @param newPage Page
   * @return Area
   */
  public Area setPage(Page newPage) {
    // Record ids for the new page are reset in the model before the page is installed; then merged
    // areas are rebuilt and pageChanged receives the page's start band.
    model.resetPageRowIds(newPage);
    page = newPage;
    resetMergedAreas();
    pageChanged(page.getStartBandSeq());
    CellLocation loc = model.getPageFocus(page);
    // Without a focused cell, null is returned, which scrollToArea treats as nothing to scroll to.
    if (loc == null) return null;
    return new Area(loc.getRow(), loc.getCol(), loc.getRow(), loc.getCol());
  }

  /**
   * 设定当前页
   * @param newPageId int
   */
  public void setPage(int newPageId) {
    // Resolves the page through the model's band lookup.
    setPage(model.gotoBand(newPageId));
  }

  /**
   * 移动到下行
   * @return Area
   */
  public Area toDownCell() {
    // The model returns the page holding the next focus row, and setPage turns its focus into the
    // area for scrollToArea.
    return setPage(model.nextFocusRow());
  }

  /**
   * 移动到下页
   * @return Area
   */
  public Area toDownPage() {
    // The model moves to the next page first; setFocusToCurPage then runs before setPage reads the
    // focus for the returned area.
    Page page = model.nextPage();
    model.setFocusToCurPage();
    return setPage(page);
  }

  /**
   * 移动到第一页
   * @return Area
   */
  public Area toFirstPage() {
    return setPage(model.firstFocusPage());
  }

  public Area toLastPage() {
    return setPage(model.lastFocusPage());
  }

  public Area toLeftCell() {
    return setPage(model.prevFocusCell());
  }

  public Area toRightCell() {
    return setPage(model.nextFocusCell());
  }

  public Area toUpCell() {
    return setPage(model.prevFocusRow());
  }

  public Area toUpPage() {
    Page page = model.prevPage();
    model.setFocusToCurPage();
    return setPage(page);
  }

}
