/*
 * Static helpers for the table-grid control. They map pixel positions to row, column and cell
 * numbers, scroll a viewport to a cell, and paint header cells and multi-line text. Row and column
 * arrays are indexed from 1, hidden rows and columns have size 0, and cells start at pixel 1,
 * matching the layout the panels draw. The selection helpers turn lists of Area into sets of row
 * or column numbers, which header painting uses to shade headers.
 */
package com.valtavan.ide.tsx.control;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.control.ControlUtilsBase;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JViewport;

/**
 * 表网格控件的静态工具：格子和行列首的定位、滚动、文字和行列首的绘制
 */
public class ControlUtils {
  /** 行列首选中时的底色 */
  private static final Color SELECTED_HEADER = new Color(0x99, 0xb4, 0xd1);
  /** 所在区域被选中的行列首的底色 */
  private static final Color AREA_HEADER = new Color(0xd0, 0xd8, 0xe8);

  private ControlUtils() {
  }

  /**
   * 找出坐标所在的行首或列首
   * @param x 坐标
   * @param cellX 各行或列的起点，下标为行号或列号
   * @param cellW 各行或列的宽度，隐藏的为0
   * @return 行号或列号，不在任何一个上时返回-1
   */
  public static int lookupHeaderIndex(int x, int[] cellX, int[] cellW) {
    if (cellX == null || cellW == null) {
      return -1;
    }
    // Linear scan from index 1 using half-open ranges: with starts 1 and 21 and widths of 20, x 20
    // gives 1 and x 21 gives 2. Hidden entries never match, and the scan stops at the shorter
    // array.
    for (int i = 1; i < cellX.length && i < cellW.length; i++) {
      if (cellW[i] > 0 && x >= cellX[i] && x < cellX[i] + cellW[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 找出内容面板上坐标所在的格子；格子从(1,1)画起，见ContentPanel.paint
   * @return 不在任何格子上时返回null
   */
  public static CellLocation lookupCellPosition(int x, int y, ContentPanel panel) {
    CellSetParser parser = panel.parser;
    int row = -1, col = -1;
    int top = 1;
    // Tops are summed from the panel's first shown row, starting at 1, and hidden rows add 0.
    // Heights 20, 0 and 15 give ranges 1–20 and 21–35 for the first and third rows, so y 25 lands
    // on the third row.
    for (int r = panel.startRow; r <= panel.endRow; r++) {
      int h = parser.getRowHeight(r);
      if (h > 0 && y >= top && y < top + h) {
        row = r;
        break;
      }
      top += h;
    }
    int left = 1;
    for (int c = panel.startCol; c <= panel.endCol; c++) {
      int w = parser.getColWidth(c);
      if (w > 0 && x >= left && x < left + w) {
        col = c;
        break;
      }
      left += w;
    }
    // A point past the last row or column shown, or on pixel 0, has no cell.
    if (row < 0 || col < 0) {
      return null;
    }
    return new CellLocation(row, col);
  }

  /**
   * 滚动视口，使格子完整可见
   * @param viewport 内容视口，或列首(只横向滚动)、行首(只纵向滚动)视口
   * @param row 行号，0表示不纵向滚动
   * @param col 列号，0表示不横向滚动
   * @return 格子原来不完整可见、滚动过时返回true
   */
  public static boolean scrollToVisible(JViewport viewport, TsxControl control, int row, int col) {
    ContentPanel cp = control.getContentPanel();
    if (viewport == null || cp == null || viewport.getView() == null) {
      return false;
    }
    Rectangle view = viewport.getViewRect();
    Point p = viewport.getViewPosition();
    boolean scrolled = false;
    // A column outside 1 to the column count, including 0, leaves the horizontal position alone;
    // rows are handled the same way below.
    if (col > 0 && col <= control.tsx.getColCount()) {
      int x = cp.getColOffset(col) + 1;
      int w = cp.parser.getColWidth(col);
      if (x < view.x) {
        p.x = x;
        scrolled = true;
      } else if (x + w > view.x + view.width) {
        // Scrolls so the cell's right edge meets the view's right edge, but never past its left
        // edge. With x 300, width 80 and view width 200 the result is 180; with width 250 it is
        // 300, showing the cell's start.
        p.x = Math.max(0, Math.min(x, x + w - view.width));
        scrolled = true;
      }
    }
    if (row > 0 && row <= control.tsx.getRowCount()) {
      int y = cp.getRowOffset(row) + 1;
      int h = cp.parser.getRowHeight(row);
      if (y < view.y) {
        p.y = y;
        scrolled = true;
      } else if (y + h > view.y + view.height) {
        p.y = Math.max(0, Math.min(y, y + h - view.height));
        scrolled = true;
      }
    }
    if (scrolled) {
      viewport.setViewPosition(p);
    }
    return scrolled;
  }

  /**
   * 清除文字折行的缓存，行高列宽改变后调用
   */
  public static void clearWrapBuffer() {
    ControlUtilsBase.clearWrapBuffer();
  }

  /**
   * 区域规范为开始行列不大于结束行列，从活动格向左上拖出的区域会反过来
   */
  public static Area adjustArea(Area a) {
    // For example, begin (5,3) and end (2,1) give rows 2–5 and columns 1–3.
    int r1 = Math.min(a.getBeginRow(), a.getEndRow());
    int r2 = Math.max(a.getBeginRow(), a.getEndRow());
    int c1 = Math.min(a.getBeginCol(), a.getEndCol());
    int c2 = Math.max(a.getBeginCol(), a.getEndCol());
    return new Area(r1, c1, r2, c2);
  }

  /**
   * 从选中的行或列(Integer)中去掉from到to之间的
   */
  public static void removeRowOrCols(Vector v, int from, int to) {
    // Walking backwards keeps each removal from shifting elements not yet checked; both bounds are
    // inclusive.
    for (int i = v.size() - 1; i >= 0; i--) {
      int n = ((Number) v.get(i)).intValue();
      if (n >= from && n <= to) {
        v.remove(i);
      }
    }
  }

  /**
   * 选中的区域所占的各列
   * @param areas 选中的区域(Area)
   * @return 列号(Integer)
   */
  public static HashSet listSelectedCols(Vector areas) {
    HashSet cols = new HashSet();
    // A null list gives an empty set, and overlapping areas add each column once. An area whose
    // begin column exceeds its end adds nothing, so reversed areas must go through adjustArea
    // first.
    for (int i = 0; areas != null && i < areas.size(); i++) {
      Area a = (Area) areas.get(i);
      if (a == null) continue;
      for (int c = a.getBeginCol(); c <= a.getEndCol(); c++) {
        cols.add(new Integer(c));
      }
    }
    return cols;
  }

  /**
   * 选中的区域所占的各行
   * @param areas 选中的区域(Area)
   * @return 行号(Integer)
   */
  public static HashSet listSelectedRows(Vector areas) {
    HashSet rows = new HashSet();
    // The same rules as listSelectedCols apply, over rows.
    for (int i = 0; areas != null && i < areas.size(); i++) {
      Area a = (Area) areas.get(i);
      if (a == null) continue;
      for (int r = a.getBeginRow(); r <= a.getEndRow(); r++) {
        rows.add(new Integer(r));
      }
    }
    return rows;
  }

  /**
   * 控件的编辑器：注册在控件上的TsxControlListener所属的编辑器
   * @return 没有时返回null
   */
  public static TsxEditor extractTsxEditor(TsxControl control) {
    ArrayList listeners = control.m_editorListener;
    // The first TsxControlListener in registration order decides the editor.
    for (int i = 0; listeners != null && i < listeners.size(); i++) {
      Object l = listeners.get(i);
      if (l instanceof TsxControlListener) {
        return ((TsxControlListener) l).getEditor();
      }
    }
    return null;
  }

  /**
   * 画行首或列首
   * @param label 标题
   * @param scale 显示比例，字体随之缩放
   * @param bkColor 底色
   * @param flag 0未选中，1所在区域被选中，2整行或整列选中
   * @param editable 不可编辑时标题为灰色
   */
  public static void drawHeader(Graphics g, int x, int y, int w, int h, String label, float scale,
                                Color bkColor, int flag, boolean editable) {
    // Whole-row or whole-column selection takes precedence over area selection, which takes
    // precedence over the given color.
    Color bk = flag == 2 ? SELECTED_HEADER : flag == 1 ? AREA_HEADER : bkColor;
    g.setColor(bk);
    g.fillRect(x, y, w, h);
    // White top and left edges with gray bottom and right edges give the raised border.
    g.setColor(Color.white);
    g.drawLine(x, y, x + w - 1, y);
    g.drawLine(x, y, x, y + h - 1);
    g.setColor(Color.gray);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    if (label == null) {
      return;
    }
    // The font size is 12 scaled and rounded, at least 1: scale 1.5 gives 18, and 0.02 gives 1.
    // The label is centred both ways with no indent or wrapping.
    Font font = new Font("Dialog", Font.PLAIN, Math.max(1, Math.round(12 * scale)));
    drawText(g, label, x, y, w, h, false, (byte) 1, (byte) 1, font,
             editable ? Color.black : Color.darkGray, 0, false);
  }

  /**
   * 在矩形中画文字
   * @param halign 水平对齐：0左，1中，2右
   * @param valign 垂直对齐：0上，1中，2下
   * @param indent 左右留出的空白
   * @param isTextWrap 是否按宽度折行；不折行时只按换行符分行
   */
  public static void drawText(Graphics g, String text, int x, int y, int w, int h,
                              boolean underLine, byte halign, byte valign, Font font, Color c,
                              int indent, boolean isTextWrap) {
    if (text == null || text.length() == 0 || w <= 0 || h <= 0) {
      return;
    }
    // Drawing goes through a copy translated and clipped to the rectangle, so positions below are
    // relative to it and overflow is cut off. The copy is disposed in finally.
    Graphics cg = g.create(x, y, w, h);
    try {
      cg.setFont(font);
      cg.setColor(c);
      FontMetrics fm = cg.getFontMetrics();
      ArrayList lines = new ArrayList();
      // The -1 limit keeps trailing empty parts, so "a\n" makes two lines.
      String[] paras = text.split("\n", -1);
      // The usable width is at least 1: w 100 with indent 5 gives 90.
      int width = Math.max(1, w - 2 * indent);
      for (int i = 0; i < paras.length; i++) {
        String p = paras[i];
        if (!isTextWrap) {
          lines.add(p);
          continue;
        }
        int start = 0;
        do {
          // Wrapping is greedy by character. Each line takes at least one character even when that
          // character alone is wider than the width, so the loop always advances, and an empty
          // paragraph yields one empty line.
          int end = start + 1;
          while (end < p.length() && fm.stringWidth(p.substring(start, end + 1)) <= width) {
            end++;
          }
          end = Math.min(end, p.length());
          lines.add(p.substring(start, end));
          start = end;
        } while (start < p.length());
      }
      int lineH = fm.getHeight();
      int total = lineH * lines.size();
      // Top goes negative when the lines are taller than h; centred text is then cut at both ends
      // by the clip.
      int top = valign == 0 ? 0 : valign == 2 ? h - total : (h - total) / 2;
      for (int i = 0; i < lines.size(); i++) {
        String s = (String) lines.get(i);
        int sw = fm.stringWidth(s);
        // Centring uses the full width and ignores indent, while left and right alignment keep
        // indent from the edge.
        int left = halign == 2 ? w - indent - sw : halign == 1 ? (w - sw) / 2 : indent;
        int base = top + i * lineH + fm.getAscent();
        cg.drawString(s, left, base);
        if (underLine) {
          // The underline runs one pixel below the baseline across the line's measured width.
          cg.drawLine(left, base + 1, left + sw, base + 1);
        }
      }
    } finally {
      cg.dispose();
    }
  }
}
