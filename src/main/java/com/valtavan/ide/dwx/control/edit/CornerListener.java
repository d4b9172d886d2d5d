package com.valtavan.ide.dwx.control.edit;

import com.valtavan.common.Area;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 左上角的鼠标：按下时选中所有行、所有列和整个区域
 */
public class CornerListener extends MouseAdapter {
  private DwxControl control;
  private boolean editable;

  public CornerListener(DwxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
  }

  public void mousePressed(MouseEvent e) {
    if (editable) {
      int rows = control.dataList.getRowCount();
      int cols = control.dataList.getColCount();
      control.m_cornerSelected = true;
      control.m_selectedCols.clear();
      for (int i = 1; i <= cols; i++) control.m_selectedCols.add(new Integer(i));
      control.m_selectedRows.clear();
      for (int i = 1; i <= rows; i++) control.m_selectedRows.add(new Integer(i));
      control.setSelectedArea(new Area(1, 1, rows, cols));
      control.repaint();
      control.fireRegionSelect(true);
    }
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  private void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) control.fireRightClicked(e, 1);
  }
}
