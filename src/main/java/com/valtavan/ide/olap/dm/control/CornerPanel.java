package com.valtavan.ide.olap.dm.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 行头与列头交汇的角，点了它选中全部时显示为选中
 */
public class CornerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private DMControl control;
	private boolean editable;

	public CornerPanel(DMControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
	}

	public Dimension getPreferredSize() {
		return new Dimension((int) (RowHeaderPanel.WIDTH * control.scale) + 1, (int) (25 * control.scale) + 1);
	}

	public void paintComponent(Graphics g) {
		ControlUtils.drawHeader(g, 0, 0, (int) (RowHeaderPanel.WIDTH * control.scale), (int) (25 * control.scale),
				null, control.scale, Color.lightGray, control.m_cornerSelected ? 2 : 0, editable);
	}
}
