/*
 * Paints the column header strip above the design grid and keeps the control's shared cellX and
 * cellW arrays in step with the data list's column widths. updateColumnLayout runs in the
 * constructor and again at the start of every paint, so the arrays follow columns that were added,
 * removed, hidden or resized. Painting walks those arrays, skips zero-width columns and columns
 * left of the viewport, and stops at the first column past its right edge. Each header is shaded
 * by whether the whole column is selected or a selected area touches it.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.common.CellLocation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * 列头面板：画列标(A、B...)，并为控件算出各列的横坐标和宽度
 */
public class ColHeaderPanel extends JPanel {
  /** 列头的高度 */
  static final int HEIGHT = 25;

  private DwxControl control;
  private boolean editable;

  public ColHeaderPanel(DwxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
    updateColumnLayout();
  }

  /**
   * 各列的横坐标和宽度，下标从1开始，隐藏列宽度为0
   */
  void updateColumnLayout() {
    DataListParser parser = new DataListParser(control.dataList, true);
    int cols = control.dataList.getColCount() + 1;
    // The arrays are only reallocated when the column count changes; otherwise they are
    // overwritten in place, and index 0 stays unused so column numbers index them directly.
    if (control.cellX == null || cols != control.cellX.length) {
      control.cellX = new int[cols];
      control.cellW = new int[cols];
    }
    // Example: widths 80 and 60 give cellX[1]=1 and cellX[2]=81.
    for (int i = 1; i < cols; i++) {
      // Column 1 starts at x 1; each later column starts where the previous one ends.
      control.cellX[i] = i == 1 ? 1 : control.cellX[i - 1] + control.cellW[i - 1];
      control.cellW[i] = parser.getColWidth(i);
    }
  }

  public Dimension getPreferredSize() {
    DataListParser parser = new DataListParser(control.dataList, true);
    int width = 0;
    for (int c = 1; c <= control.dataList.getColCount(); c++) {
      width += parser.getColWidth(c);
    }
    return new Dimension(width + 2, HEIGHT + 1);
  }

  public void paintComponent(Graphics g) {
    g.clearRect(0, 0, getWidth(), HEIGHT + 1);
    updateColumnLayout();
    Rectangle r = control.getViewport().getViewRect();
    HashSet areaCols = ControlUtils.listSelectedCols(control.getSelectedAreas());
    for (int i = 1; i < control.cellX.length; i++) {
      int x = control.cellX[i];
      int w = control.cellW[i];
      if (w <= 0 || x + w <= r.x) continue;
      if (x >= r.x + r.width) break;
      Integer col = new Integer(i);
      // A fully selected column (2) wins over one merely touched by a selected area (1).
      int status = control.m_selectedCols.contains(col) ? 2 : (areaCols.contains(col) ? 1 : 0);
      ControlUtils.drawHeader(g, x, 0, w, HEIGHT, CellLocation.toCol(i), 1, status, editable);
    }
  }
}
