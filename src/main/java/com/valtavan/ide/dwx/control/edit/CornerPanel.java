package com.valtavan.ide.dwx.control.edit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 行头和列头交叉处的左上角，单击选中整个清单
 */
public class CornerPanel extends JPanel {
  private DwxControl control;

  public CornerPanel(DwxControl control) {
    this.control = control;
  }

  public Dimension getPreferredSize() {
    return new Dimension(RowHeaderPanel.WIDTH + 1, ColHeaderPanel.HEIGHT + 1);
  }

  public void paintComponent(Graphics g) {
    g.setColor(control.m_cornerSelected ? new Color(0x99, 0xB4, 0xD1) : Color.lightGray);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(Color.gray);
    g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
    g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
  }
}
