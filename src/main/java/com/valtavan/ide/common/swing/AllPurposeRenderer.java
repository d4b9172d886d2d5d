package com.valtavan.ide.common.swing;

import com.valtavan.ide.common.GM;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 显示任意类型的值，文字由GM.renderValueText给出
 */
public class AllPurposeRenderer extends DefaultTableCellRenderer {
	public AllPurposeRenderer() {
		this(0);
	}

	/**
	 * @param hAlign 水平对齐：0左，1居中，2右
	 */
	public AllPurposeRenderer(int hAlign) {
		setHorizontalAlignment(hAlign == 1 ? SwingConstants.CENTER
				: hAlign == 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return super.getTableCellRendererComponent(table, GM.renderValueText(value), isSelected,
				hasFocus, row, column);
	}
}
