/*
 * Draws the row numbers down the left of the editing grid and keeps the control's shared cellY and
 * cellH arrays, indexed from 1, in step with the data list's row heights. Each paint rebuilds
 * those arrays before drawing, so other code reading them sees the heights from the latest paint.
 * Whole-row selections and rows touched by a selected area are drawn with different status values.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * 行头面板：画行号，并为控件算出各行的纵坐标和高度
 */
public class RowHeaderPanel extends JPanel {
  /** 行头的宽度 */
  static final int WIDTH = 40;

  private DwxControl control;
  private boolean editable;

  public RowHeaderPanel(DwxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
    updateRowLayout();
  }

  /**
   * 各行的纵坐标和高度，下标从1开始，隐藏行高度为0
   */
  void updateRowLayout() {
    DataListParser parser = new DataListParser(control.dataList, true);
    int rows = control.dataList.getRowCount() + 1;
    // The arrays are reallocated only when the row count changes; otherwise they are overwritten
    // in place.
    if (control.cellY == null || rows != control.cellY.length) {
      control.cellY = new int[rows];
      control.cellH = new int[rows];
    }
    for (int i = 1; i < rows; i++) {
      // cellH[i - 1] was written in the previous pass, so each row starts where the one above
      // ends: heights 20, 0 and 25 give cellY 1, 21 and 21.
      control.cellY[i] = i == 1 ? 1 : control.cellY[i - 1] + control.cellH[i - 1];
      control.cellH[i] = parser.getRowHeight(i);
    }
  }

  public Dimension getPreferredSize() {
    DataListParser parser = new DataListParser(control.dataList, true);
    int height = 0;
    for (int r = 1; r <= control.dataList.getRowCount(); r++) {
      height += parser.getRowHeight(r);
    }
    return new Dimension(WIDTH + 1, height + 2);
  }

  public void paintComponent(Graphics g) {
    g.clearRect(0, 0, WIDTH + 1, getHeight());
    updateRowLayout();
    Rectangle r = control.getViewport().getViewRect();
    HashSet areaRows = ControlUtils.listSelectedRows(control.getSelectedAreas());
    for (int i = 1; i < control.cellY.length; i++) {
      int y = control.cellY[i];
      int h = control.cellH[i];
      if (h <= 0 || y + h <= r.y) continue;
      // Rows run top to bottom, so the first row starting below the view ends the loop.
      if (y >= r.y + r.height) break;
      Integer row = new Integer(i);
      int status = control.m_selectedRows.contains(row) ? 2 : (areaRows.contains(row) ? 1 : 0);
      ControlUtils.drawHeader(g, 0, y, WIDTH, h, String.valueOf(i), 1, status, editable);
    }
  }
}
