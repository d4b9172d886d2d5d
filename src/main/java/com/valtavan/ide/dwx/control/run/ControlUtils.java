/*
 * Locates cells and rows on a content panel from the positions recorded when it was last painted,
 * scrolls a viewport just far enough to show a cell, and draws clipped, aligned text inside a cell
 * rectangle. The lookups scan the panel's per-cell cellX, cellY, cellW and cellH arrays in
 * row-major order from index 1 and return the first hit.
 */
package com.valtavan.ide.dwx.control.run;

import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JViewport;

/**
 * 运行界面的定位和绘制工具，设计界面也用其中的文字绘制
 */
public class ControlUtils {
  private ControlUtils() {
  }

  /**
   * 按内容面板上的坐标找格子，坐标取自上次绘制的位置
   * @return 不在任何已绘制的格子上时返回null
   */
  public static CellLocation lookupCellPosition(int x, int y, ContentPanel panel) {
    if (panel.cellX == null) return null;
    // Ranges are half-open: a cell at x 10 with width 30 matches x from 10 to 39, so a shared edge
    // belongs to the right or lower cell.
    for (int r = 1; r < panel.cellX.length; r++) {
      for (int c = 1; c < panel.cellX[r].length; c++) {
        // Unpainted cells keep a zero width and never match.
        if (panel.cellW[r][c] > 0 && x >= panel.cellX[r][c] && x < panel.cellX[r][c] + panel.cellW[r][c]
            && y >= panel.cellY[r][c] && y < panel.cellY[r][c] + panel.cellH[r][c]) {
          return new CellLocation(r, c);
        }
      }
    }
    return null;
  }

  /**
   * 按纵坐标找行，行选择时不必落在格子上
   * @return 不在任何已绘制的行上时返回-1
   */
  public static int lookupRow(int x, int y, ContentPanel panel) {
    if (panel.cellY == null) return -1;
    for (int r = 1; r < panel.cellY.length; r++) {
      for (int c = 1; c < panel.cellY[r].length; c++) {
        // Only y is tested, so any painted cell in a row makes that row match wherever x falls.
        if (panel.cellW[r][c] > 0 && y >= panel.cellY[r][c] && y < panel.cellY[r][c] + panel.cellH[r][c]) {
          return r;
        }
      }
    }
    return -1;
  }

  /**
   * 把格子滚动到视口中
   * @return 格子原来不完全可见、视口移动了时返回true
   */
  public static boolean scrollToVisible(JViewport viewport, PageControl control, int row, int col) {
    if (control.cellX == null || control.cellY == null) return false;
    // An index beyond the recorded arrays means the cell has not been laid out, so nothing
    // scrolls.
    if (row >= control.cellY.length || col >= control.cellX.length) return false;
    // getCellPoint gives two corner points, and their difference becomes the rectangle's width and
    // height.
    Point[] p = control.getCellPoint(row, col);
    return scrollToVisible(viewport, new Rectangle(p[0].x, p[0].y, p[1].x - p[0].x, p[1].y - p[0].y));
  }

  /**
   * 移动视口使矩形可见，尽量少移动
   */
  static boolean scrollToVisible(JViewport viewport, Rectangle cell) {
    Rectangle view = viewport.getViewRect();
    if (view.contains(cell)) return false;
    int x = view.x, y = view.y;
    // A cell off the left is aligned to the left edge, and one off the right is aligned to the
    // right edge, clamped at 0. With view x 0, width 100 and a cell at 150 with width 40, x
    // becomes 90. The left test wins when the cell is wider than the view.
    if (cell.x < view.x) x = cell.x;
    else if (cell.x + cell.width > view.x + view.width) x = Math.max(cell.x + cell.width - view.width, 0);
    if (cell.y < view.y) y = cell.y;
    else if (cell.y + cell.height > view.y + view.height) y = Math.max(cell.y + cell.height - view.height, 0);
    // A cell larger than the view is never contained, yet it can already be aligned, which leaves
    // the position unchanged.
    if (x == view.x && y == view.y) return false;
    viewport.setViewPosition(new Point(x, y));
    return true;
  }

  /**
   * 在格子的矩形中画文字，超出格子的部分被剪掉
   * @param halign 0左，1中，2右
   * @param valign 0上，1中，2下
   * @param indent 左右缩进
   * @param isTextWrap 按宽度折行；否则只在换行符处分行
   */
  public static void drawText(Graphics g, String text, int x, int y, int w, int h,
                              boolean underline, byte halign, byte valign, Font font, Color c,
                              int indent, boolean isTextWrap) {
    if (text == null || text.length() == 0 || w <= 0 || h <= 0) return;
    // Clip, font and color changes go to a copy that is disposed in finally, so the caller's
    // Graphics keeps its own settings.
    Graphics cg = g.create();
    try {
      cg.clipRect(x, y, w, h);
      cg.setFont(font);
      cg.setColor(c);
      FontMetrics fm = cg.getFontMetrics(font);
      // Both indents and a 2-pixel pad on each side come off: width 100 with indent 3 leaves 90
      // for wrapping.
      int textW = w - 2 * indent - 4;
      ArrayList lines;
      if (isTextWrap) {
        lines = StringUtils.wrapString(text, fm, textW);
      } else {
        lines = new ArrayList();
        // CRLF is normalized first, and the -1 limit keeps trailing empty lines, so "a\n" gives
        // two lines.
        String[] ss = StringUtils.replace(text, "\r\n", "\n").split("\n", -1);
        for (int i = 0; i < ss.length; i++) lines.add(ss[i]);
      }
      int lineH = fm.getHeight();
      int totalH = lineH * lines.size();
      int ty = y + 1;
      // Top alignment leaves 1 pixel and bottom alignment leaves 1 pixel; centred text taller than
      // the cell starts above y and is cut by the clip.
      if (valign == 1) ty = y + (h - totalH) / 2;
      else if (valign == 2) ty = y + h - totalH - 1;
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.get(i);
        int lw = fm.stringWidth(line);
        int tx = x + indent + 2;
        // Centred lines ignore the indent.
        if (halign == 1) tx = x + (w - lw) / 2;
        else if (halign == 2) tx = x + w - indent - 2 - lw;
        int baseline = ty + fm.getAscent();
        cg.drawString(line, tx, baseline);
        // The underline sits one pixel under the baseline and spans the measured line width.
        if (underline) cg.drawLine(tx, baseline + 1, tx + lw, baseline + 1);
        ty += lineH;
      }
    } finally {
      cg.dispose();
    }
  }
}
