/*
 * Static helpers for the data list design grid. They find the editor through the control's
 * listeners, turn selected rectangles into cell, row and column sets, grow an area until it wholly
 * holds the merged blocks it touches, and map coordinates to cells or header indices. They also
 * scroll a cell into view and paint header cells and cell text. The lookups read ContentPanel's
 * position tables and the control's cellX and cellY arrays, so they are only as current as the
 * last paint or layout update.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.control.CellRect;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JViewport;

/**
 * 数据清单设计网格的定位、选区和行列头绘制工具
 */
public class ControlUtils {
  /** 选中的行列头的底色 */
  private static final Color SELECTED_HEADER = new Color(0x99, 0xB4, 0xD1);
  /** 位于选中区域中的行列头的底色 */
  private static final Color AREA_HEADER = new Color(0xD9, 0xE4, 0xF1);

  /**
   * No instances; every member is static.
   */
  private ControlUtils() {
  }

  /**
   * 取得控件的编辑器，它是编辑器注册的监听器所持有的
   * @return 控件没有编辑器(如只用于显示)时返回null
   */
  public static DwxEditor extractDwxEditor(DwxControl control) {
    // The first DwxControlListener in the list supplies the editor; later ones are ignored.
    for (int i = 0; i < control.m_editorListener.size(); i++) {
      Object o = control.m_editorListener.get(i);
      if (o instanceof DwxControlListener) {
        return ((DwxControlListener) o).getEditor();
      }
    }
    return null;
  }

  /**
   * 列出各个矩形中的格子，重叠的格子只列一次
   * @param rects CellRect
   * @return CellLocation
   */
  public static Vector listSelectedCells(Vector rects) {
    Vector cells = new Vector();
    HashSet seen = new HashSet();
    for (int i = 0; i < rects.size(); i++) {
      CellRect rect = (CellRect) rects.get(i);
      if (rect == null) continue;
      for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
        for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
          // The "row,col" string key keeps the first occurrence in order: rectangle rows 1-2 by
          // cols 1-2 plus rows 2-3 by col 2 give 5 cells, not 6.
          if (seen.add(r + "," + c)) cells.add(new CellLocation(r, c));
        }
      }
    }
    return cells;
  }

  /**
   * 选中区域覆盖到的列号(Integer)
   */
  static HashSet listSelectedCols(Vector areas) {
    HashSet cols = new HashSet();
    for (int i = 0; i < areas.size(); i++) {
      Area a = (Area) areas.get(i);
      if (a == null) continue;
      // The set collects each column once even when areas overlap; null areas are skipped.
      for (int c = a.getBeginCol(); c <= a.getEndCol(); c++) cols.add(new Integer(c));
    }
    return cols;
  }

  /**
   * 选中区域覆盖到的行号(Integer)
   */
  static HashSet listSelectedRows(Vector areas) {
    HashSet rows = new HashSet();
    for (int i = 0; i < areas.size(); i++) {
      Area a = (Area) areas.get(i);
      if (a == null) continue;
      for (int r = a.getBeginRow(); r <= a.getEndRow(); r++) rows.add(new Integer(r));
    }
    return rows;
  }

  /**
   * 把区域扩大到完整包含它碰到的合并区域
   */
  static Area adjustArea(DwxControl control, Area area) {
    // Corners are normalised first, so a drag from (5,4) to (2,1) becomes rows 2-5 and cols 1-4.
    int r1 = Math.min(area.getBeginRow(), area.getEndRow());
    int r2 = Math.max(area.getBeginRow(), area.getEndRow());
    int c1 = Math.min(area.getBeginCol(), area.getEndCol());
    int c2 = Math.max(area.getBeginCol(), area.getEndCol());
    if (control.getMergedAreas() != null) {
      // Growing can touch further merges, so the scan repeats until nothing changes.
      boolean changed = true;
      while (changed) {
        changed = false;
        for (int i = 0; i < control.getMergedAreas().size(); i++) {
          Area m = (Area) control.getMergedAreas().get(i);
          // Example: rows 2-3 by col 2 against a merge of rows 3-4 by cols 1-2 overlap, so the
          // area grows to rows 2-4 by cols 1-2, and the scan runs again in case the larger area
          // now touches another merge.
          boolean overlaps = m.getBeginRow() <= r2 && m.getEndRow() >= r1 && m.getBeginCol() <= c2
              && m.getEndCol() >= c1;
          if (!overlaps) continue;
          if (m.getBeginRow() < r1) { r1 = m.getBeginRow(); changed = true; }
          if (m.getEndRow() > r2) { r2 = m.getEndRow(); changed = true; }
          if (m.getBeginCol() < c1) { c1 = m.getBeginCol(); changed = true; }
          if (m.getEndCol() > c2) { c2 = m.getEndCol(); changed = true; }
        }
      }
    }
    return new Area(r1, c1, r2, c2);
  }

  /**
   * 按内容面板上次绘制的位置找坐标下的格子
   * @return 不在格子上时返回null
   */
  static CellLocation lookupCellPosition(int x, int y, ContentPanel panel) {
    if (panel.cellX == null) return null;
    // Scanning row by row returns the first cell whose recorded rectangle holds the point, so
    // where rectangles overlap, as a merged span and the cells under it do, the earlier cell wins;
    // zero-width entries never match.
    for (int r = 1; r < panel.cellX.length; r++) {
      for (int c = 1; c < panel.cellX[r].length; c++) {
        if (panel.cellW[r][c] > 0 && x >= panel.cellX[r][c] && x < panel.cellX[r][c] + panel.cellW[r][c]
            && y >= panel.cellY[r][c] && y < panel.cellY[r][c] + panel.cellH[r][c]) {
          return new CellLocation(r, c);
        }
      }
    }
    return null;
  }

  /**
   * 在行列头的坐标数组中找位置所在的行或列，下标从1开始，宽度为0的(隐藏的)跳过
   * @return 超出最后一个时返回-1
   */
  static int lookupHeaderIndex(int pos, int[] starts, int[] sizes) {
    if (starts == null) return -1;
    for (int i = 1; i < starts.length; i++) {
      // Example: starts {_,1,81} and sizes {_,80,60} give index 2 for pos 100 and -1 for pos 141.
      if (sizes[i] > 0 && pos >= starts[i] && pos < starts[i] + sizes[i]) return i;
    }
    return -1;
  }

  /**
   * 把格子滚动到视口中；行或列为0时只在另一个方向上滚动(行列头)
   * @return 格子原来不完全可见、视口移动了时返回true
   */
  public static boolean scrollToVisible(JViewport viewport, DwxControl control, int row, int col) {
    if (viewport == null || control.cellX == null || control.cellY == null) return false;
    // Rows or columns past the layout arrays give false without scrolling.
    if (row >= control.cellY.length || col >= control.cellX.length) return false;
    Point[] p = control.getCellPoint(row, col);
    // getCellPoint gives the top-left and bottom-right corners, from which the cell rectangle is
    // built.
    Rectangle cell = new Rectangle(p[0].x, p[0].y, p[1].x - p[0].x, p[1].y - p[0].y);
    Rectangle view = viewport.getViewRect();
    if (row == 0) {
      cell.y = view.y;
      cell.height = 0;
    }
    if (col == 0) {
      cell.x = view.x;
      cell.width = 0;
    }
    if (view.contains(cell)) return false;
    int x = view.x, y = view.y;
    if (cell.x < view.x) x = cell.x;
    else if (cell.x + cell.width > view.x + view.width) x = Math.max(cell.x + cell.width - view.width, 0);
    if (cell.y < view.y) y = cell.y;
    else if (cell.y + cell.height > view.y + view.height) y = Math.max(cell.y + cell.height - view.height, 0);
    if (x == view.x && y == view.y) return false;
    viewport.setViewPosition(new Point(x, y));
    return true;
  }

  /**
   * 画一个行头或列头格子
   * @param status 0普通，1位于选中区域，2整行(列)选中
   */
  static void drawHeader(Graphics g, int x, int y, int w, int h, String label, float scale,
                         int status, boolean editable) {
    Color bk = status == 2 ? SELECTED_HEADER : (status == 1 ? AREA_HEADER : Color.lightGray);
    // A header that is not editable is always plain grey, whatever its status.
    if (!editable) bk = Color.lightGray;
    g.setColor(bk);
    g.fillRect(x, y, w, h);
    g.setColor(Color.gray);
    // Only the right and bottom edges are drawn, one pixel inside, so neighbouring headers share a
    // single separator line.
    g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    // The 12-point size is scaled and kept at least 1; the column header passes scale 1, giving
    // 12.
    Font font = new Font("Dialog", Font.PLAIN, Math.max(1, (int) (12 * scale)));
    g.setFont(font);
    g.setColor(Color.black);
    FontMetrics fm = g.getFontMetrics(font);
    // The label is centred; a label wider than the cell gets a negative offset and starts left of
    // x.
    int tx = x + (w - fm.stringWidth(label)) / 2;
    int ty = y + (h - fm.getHeight()) / 2 + fm.getAscent();
    g.drawString(label, tx, ty);
  }

  /**
   * 按格子的字体、对齐、折行等属性画格子的文字
   */
  static void drawCellText(Graphics g, DataListParser parser, String text, int row, int col,
                           int x, int y, int w, int h) {
    // Drawing is delegated to the run package's ControlUtils.drawText with each attribute read
    // from the parser for this cell.
    com.valtavan.ide.dwx.control.run.ControlUtils.drawText(g, text, x, y, w, h,
        parser.isUnderline(row, col), parser.getHAlign(row, col), parser.getVAlign(row, col),
        parser.getFont(row, col), parser.getForeColor(row, col), parser.getIndent(row, col),
        parser.isTextWrap(row, col));
  }
}
