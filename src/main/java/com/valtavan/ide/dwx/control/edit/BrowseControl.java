/*
 * Creates a grid with no column header, row header or corner, whose content view covers every row
 * and column of the data list, from 1 to its counts.
 */
package com.valtavan.ide.dwx.control.edit;

import javax.swing.JPanel;

/**
 * 只显示不编辑的数据清单网格，没有行头、列头，用于对话框中的预览
 */
public class BrowseControl extends DwxControl {

  public BrowseControl(int rows, int cols) {
    super(rows, cols);
  }

  JPanel createColHeaderView() {
    return null;
  }

  JPanel createRowHeaderView() {
    return null;
  }

  JPanel createCorner() {
    return null;
  }

  /**
   * 显示格子的值
   */
  ContentPanel createContentView() {
    return new ContentPanel(dataList, 1, dataList.getRowCount(), 1, dataList.getColCount(),
        false, false, this, false, null, null, null, 1, true);
  }
}
