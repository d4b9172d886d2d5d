package com.valtavan.ide.tsx.control;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 行首和列首相交的左上角，点击时全选(见CornerListener)
 */
public class CornerPanel extends JPanel {
  private TsxControl control;
  private boolean editable = true;

  public CornerPanel(TsxControl control, boolean editable) {
    this.control = control;
    this.editable = editable;
  }

  public void paintComponent(Graphics g) {
    // The corner shows as selected when everything is selected from it.
    ControlUtils.drawHeader(g, 0, 0, getWidth(), getHeight(), null, control.scale,
                            Color.lightGray, control.m_cornerSelected ? 2 : 0, editable);
  }
}
