/*
 * Corner square sized to meet the scaled row-header width and column-header height, drawn as
 * selected while the control's corner flag is set.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.ide.common.GC;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * 行首与列首交汇的角，全部选中时显示为选中
 */
public class CornerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private GexControl control;

	public CornerPanel(GexControl control, boolean editable) {
		this.control = control;
	}

	public Dimension getPreferredSize() {
		// Scaled sizes plus one pixel, so at scale 1 this is RowHeaderPanel.WIDTH + 1 by 26.
		return new Dimension((int) (RowHeaderPanel.WIDTH * control.scale) + 1,
				(int) (ColHeaderPanel.HEIGHT * control.scale) + 1);
	}

	public void paintComponent(Graphics g) {
		ControlUtils.drawHeader(g, 0, 0, (int) (RowHeaderPanel.WIDTH * control.scale),
				(int) (ColHeaderPanel.HEIGHT * control.scale), null, GC.font, control.m_cornerSelected ? 2 : 0);
	}
}
