/*
 * Renders every cell with one shared icon button that ignores the cell value. A renderer only
 * paints, so the button itself never receives clicks.
 */
package com.valtavan.ide.manager.lic;

import com.valtavan.ide.common.GM;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * 授权表中"查看"列的显示：一个预览按钮，点击时由ScanEditor打开授权
 */
public class ScanRender implements TableCellRenderer {
	private JButton button = new JButton();

	public ScanRender() {
		button.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_preview.gif"));
		button.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Matches the row's selection colour so the button blends with selected rows.
		button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return button;
	}
}
