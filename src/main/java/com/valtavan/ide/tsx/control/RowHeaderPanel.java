package com.valtavan.ide.tsx.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * Paints the row headers (the row numbers). It also fills control.cellY and control.cellH, which
 * the row header listener uses for hit testing and resizing.
 */
public class RowHeaderPanel extends JPanel {
  /** 行首的宽度 */
  private static final int WIDTH = 40;

  private TsxControl control;
  private boolean editable = true;

  CellSetParser parser;

  public RowHeaderPanel(TsxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
    parser = new CellSetParser(control.tsx);
    updateRowBounds();
    setPreferredSize(getPreferredSize());
  }

  public RowHeaderPanel(TsxControl control) {
    this(control, true);
  }

  public Dimension getPreferredSize() {
    int height = 0;
    for (int row = 1; row <= control.tsx.getRowCount(); row++) {
      height += parser.getRowHeight(row);
    }
    return new Dimension((int) (WIDTH * control.scale) + 1, height + 2);
  }

  private void updateRowBounds() {
    int rows = control.tsx.getRowCount() + 1;
    // Arrays are indexed by row number, so slot 0 is unused. Rows are laid out from y=1 like the
    // content panel; hidden rows have height 0 and share the next row's start.
    if (control.cellY == null || rows != control.cellY.length) {
      control.cellY = new int[rows];
      control.cellH = new int[rows];
    }
    for (int i = 1; i < rows; i++) {
      control.cellY[i] = i == 1 ? 1 : control.cellY[i - 1] + control.cellH[i - 1];
      control.cellH[i] = parser.getRowHeight(i);
    }
  }

  public void paintComponent(Graphics g) {
    int w = (int) (WIDTH * control.scale);
    Rectangle r = control.getRowHeader() == null ? getBounds() : control.getRowHeader().getViewRect();
    g.clearRect(0, r.y, w + 1, r.height);

    updateRowBounds();
    HashSet selectedRows = ControlUtils.listSelectedRows(control.getSelectedAreas());
    for (int i = 1; i < control.cellY.length; i++) {
      int y = control.cellY[i];
      int h = control.cellH[i];
      // Only headers inside the visible view are painted.
      if (h <= 0 || y + h <= r.y) {
        continue;
      }
      if (y >= r.y + r.height) {
        break;
      }
      Integer row = new Integer(i);
      // flag 1 marks a row inside a selected area, flag 2 a whole-row selection.
      int flag = control.m_selectedRows.contains(row) ? 2 : selectedRows.contains(row) ? 1 : 0;
      if (i > 1) {
        y++;
        h--;
      }
      if (h > 0) {
        ControlUtils.drawHeader(g, 0, y, w, h, String.valueOf(i), control.scale, Color.lightGray,
                                flag, editable);
      }
    }
  }
}
