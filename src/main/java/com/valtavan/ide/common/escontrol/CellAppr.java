package com.valtavan.ide.common.escontrol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * 单元格控件的外观：前景色、背景色和字体
 */
public class CellAppr {
	private Color foreground;
	private Color background;
	private Font font;

	/**
	 * 表格中单元格的外观，选中时用表格的选中色
	 */
	public static CellAppr getCellAppr(JTable table, boolean isSelected) {
		CellAppr appr = new CellAppr();
		appr.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		appr.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		appr.setFont(table.getFont());
		return appr;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Sets the colours and font on the component and on every component inside it; a null part
	 * leaves that part as it is.
	 * @return the component itself
	 */
	public Component apply(Component c) {
		if (foreground != null) c.setForeground(foreground);
		if (background != null) {
			c.setBackground(background);
			if (c instanceof JComponent) ((JComponent) c).setOpaque(true);
		}
		if (font != null) c.setFont(font);
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				apply(cs[i]);
			}
		}
		return c;
	}
}
