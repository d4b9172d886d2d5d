/*
 * Renders the rows of the matrix-define dimension table. It reads the dimension name from column 0
 * and asks the current dialog whether that name is in dimSect. Column 1 is a check box that is
 * disabled when the dimension is not available. Other columns are text, black or light grey. For
 * column 2, the stored top code is replaced by the display text at the same index in the
 * getDimTopSelect lists.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.ide.common.swing.JTableEx;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * 设置分析矩阵对话框中维表的显示：第1列为复选框，第2列显示顶点节点的路径而不是它的代码，
 * 不能参与分析的维显示为灰色
 */
public class DimRenderer implements TableCellRenderer {
	private JTableEx table;
	private JCheckBox checkBox = new JCheckBox();
	private DefaultTableCellRenderer text = new DefaultTableCellRenderer();

	public DimRenderer(JTableEx table) {
		this.table = table;
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
	}

	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String dimName = table.data.getValueAt(row, 0).toString();
		DialogMatrixDefine dlg = DialogMatrixDefine.CURR;
		// Without a current dialog, every dimension counts as available.
		boolean available = dlg == null || dlg.dimSect.containsSection(dimName);
		Component c;
		if (column == 1) {
			checkBox.setSelected(Boolean.TRUE.equals(value));
			checkBox.setEnabled(available);
			c = checkBox;
		} else {
			Object disp = value;
			if (column == 2 && dlg != null && dlg.treeModel != null) {
				Vector codes = new Vector(), disps = new Vector();
				DialogMatrixDefine.getDimTopSelect(dlg.treeModel, codes, disps, dimName);
				int i = codes.indexOf(value);
				// A code not found in the list is shown as stored.
				if (i >= 0) disp = disps.get(i);
			}
			c = text.getTableCellRendererComponent(t, disp, isSelected, hasFocus, row, column);
			c.setForeground(available ? Color.black : Color.lightGray);
		}
		// The background is set for both components, so a selected row looks the same across its
		// cells.
		c.setBackground(isSelected ? t.getSelectionBackground() : t.getBackground());
		return c;
	}
}
