package com.valtavan.ide.dwx.control.edit;

import javax.swing.JPanel;

/**
 * 数据清单的设计网格：行头、列头、左上角和内容面板，以及它们的鼠标、按键监听
 */
public class EditControl extends DwxControl {
  /** 是否可编辑；不可编辑时只显示(如打印) */
  private boolean editable = true;

  public EditControl(int rows, int cols, boolean editable) {
    super(rows, cols);
    this.editable = editable;
  }

  /**
   * 提交编辑框中的文字
   */
  public void acceptText() {
    if (contentView != null) contentView.submitEditor();
  }

  JPanel createColHeaderView() {
    headerPanel = new ColHeaderPanel(this, editable);
    ColHeaderListener listener = new ColHeaderListener(this, editable);
    headerPanel.addMouseListener(listener);
    headerPanel.addMouseMotionListener(listener);
    headerPanel.addKeyListener(listener);
    return headerPanel;
  }

  JPanel createRowHeaderView() {
    JPanel rowHeader = new RowHeaderPanel(this, editable);
    RowHeaderListener listener = new RowHeaderListener(this, editable);
    rowHeader.addMouseListener(listener);
    rowHeader.addMouseMotionListener(listener);
    rowHeader.addKeyListener(listener);
    return rowHeader;
  }

  JPanel createCorner() {
    JPanel corner = new CornerPanel(this);
    corner.addMouseListener(new CornerListener(this, editable));
    return corner;
  }

  /**
   * 内容面板的第一个鼠标监听是CellSelectListener，编辑器按此找到它
   */
  ContentPanel createContentView() {
    ContentPanel content = new ContentPanel(dataList, 1, dataList.getRowCount(), 1,
        dataList.getColCount(), true, true, this, editable, null, null, null, 1, true);
    CellSelectListener listener = new CellSelectListener(this, content, editable);
    content.addMouseListener(listener);
    content.addMouseMotionListener(listener);
    content.addKeyListener(listener);
    // Tab must reach the key listener instead of moving the focus.
    content.setFocusTraversalKeysEnabled(false);
    return content;
  }
}
