/*
 * Single cell editor for the dimension table of the matrix-define dialog; the column decides
 * whether it hands out a check box or a combo box. Column 0 holds the dimension name, which drives
 * the choices. Column 2 gets tops from getDimTopSelect on the current dialog's tree model; other
 * columns get the levels from getMiddleHSeries. Editing column 2 or 3 needs
 * DialogMatrixDefine.CURR to be set.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 设置分析矩阵对话框中维表的编辑器：第1列是否参与分析(复选框)，第2列顶点(维树上的节点)，
 * 第3列底层(维的层)；顶点和底层的选项取自当前对话框(DialogMatrixDefine.CURR)
 */
public class DimEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	private JTableEx table;
	private JCheckBox checkBox = new JCheckBox();
	private JComboBoxEx combo = new JComboBoxEx();
	/**
	 * Set each time editing starts and read by getCellEditorValue, so that it returns a Boolean
	 * for the check box and the selected code for the combo.
	 */
	private int editingCol;

	public DimEditor(JTableEx table) {
		this.table = table;
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		// 勾选或选定后即结束编辑，值写回表中：确定时读的是表中的值
		ActionListener stop = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The isEditing check stops the listener from ending an edit when no edit is in
				// progress.
				if (DimEditor.this.table.isEditing()) stopCellEditing();
			}
		};
		checkBox.addActionListener(stop);
		combo.addActionListener(stop);
	}

	public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
		editingCol = column;
		if (column == 1) {
			// Anything other than Boolean.TRUE, including null, shows as unchecked.
			checkBox.setSelected(Boolean.TRUE.equals(value));
			return checkBox;
		}
		// The choices are rebuilt every time editing starts, so they follow the dialog's current
		// state.
		String dimName = table.data.getValueAt(row, 0).toString();
		Vector codes = new Vector(), disps = new Vector();
		if (column == 2) {
			DialogMatrixDefine.getDimTopSelect(DialogMatrixDefine.CURR.treeModel, codes, disps, dimName);
		} else {
			Sequence hSeries = DialogMatrixDefine.CURR.getMiddleHSeries(dimName);
			// With no hierarchy series, the level list stays empty.
			if (hSeries != null) codes.addAll(Arrays.asList(hSeries.getLevelInfo()));
			// Level names serve as both the codes and the display text.
			disps.addAll(codes);
		}
		combo.x_setData(codes, disps);
		combo.x_setSelectedCodeItem(value);
		return combo;
	}

	public Object getCellEditorValue() {
		if (editingCol == 1) return Boolean.valueOf(checkBox.isSelected());
		return combo.x_getSelectedItem();
	}

	/**
	 * 维不能与已选的维、测度一起分析时(名字显示为灰色)不能编辑
	 */
	public boolean isCellEditable(EventObject e) {
		// Mouse events use the row under the pointer; keyboard edits use the selected row.
		int row = e instanceof MouseEvent ? table.rowAtPoint(((MouseEvent) e).getPoint()) : table.getSelectedRow();
		// If no row is found or no dialog is current, the cell is treated as editable.
		if (row < 0 || DialogMatrixDefine.CURR == null) return true;
		return DialogMatrixDefine.CURR.dimSect.containsSection(table.data.getValueAt(row, 0).toString());
	}
}
