package com.valtavan.ide.common.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 用色块显示整数颜色值(ARGB)，null不显示颜色
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {
	public ColorCellRenderer() {
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2,
				isSelected ? table.getSelectionBackground() : table.getBackground()));
		if (value instanceof Number) {
			setBackground(new Color(((Number) value).intValue(), true));
		} else {
			setBackground(table.getBackground());
		}
		return this;
	}
}
