/*
 * Shows one row per value of a ValueControl, with the RoleSet at the same index in hidden column
 * 3. Edits to a value are written back into vc's value list. appendRow and removeCurrentRow change
 * only the table, so MainPanel must apply the same change to vc to keep indexes aligned.
 * refreshButtons enables MainPanel's add, delete, up and down buttons from the current selection,
 * and runs when the table is shown and when the focused row changes.
 */
package com.valtavan.ide.role.table;

import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.role.ButtonFactory;
import com.valtavan.ide.role.MainPanel;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.RoleSet;
import com.valtavan.server.ValueControl;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 参数按角色的值：每行一个值及使用它的角色，值可以编辑，角色在右边的角色面板中勾选。
 * 行与ValueControl的值列表和角色列表一一对应，增删和移动由MainPanel的按钮同时处理
 */
public class ValuesTable extends JTableEx {
	private ValueControl vc;

	/**
	 * @param vc ValueControl 为null时表格为空，不能增加值
	 */
	public ValuesTable(ValueControl vc) {
		super(RmMsg.getMessage("vt_1"));
		this.vc = vc;
		setRowHeight(20);
		getTableHeader().setReorderingAllowed(false);
		setStatic(true);
		setIndexCol(0);
		setColumnEditable(2, false);
		setColumnWidth(1, 150);
		setColumnWidth(2, 200);
		getColumnModel().removeColumn(getColumn("hidden"));
		// With no ValueControl the table stays empty, and refreshButtons keeps add disabled.
		if (vc == null) return;
		for (int i = 0; i < vc.getValues().size(); i++) {
			// Values and role sets are parallel lists. Row i pairs value i with role set i, so the
			// roles list must be at least as long as the values list.
			RoleSet rs = (RoleSet) vc.getRoles().get(i);
			addRow(new Object[] { null, vc.getValues().get(i), Utils.getRoleString(rs.getRoles()), rs });
		}
	}

	/**
	 * 追加一行并选中它
	 */
	public void appendRow(String value, RoleSet rs) {
		// addRow returns the new row's index, which is then selected.
		selectRow(addRow(new Object[] { null, value, Utils.getRoleString(rs.getRoles()), rs }));
	}

	/**
	 * 删除选中的行，正在编辑的值作废
	 */
	public void removeCurrentRow() {
		// The in-progress edit is discarded rather than committed before the row goes.
		if (isEditing()) getCellEditor().cancelCellEditing();
		deleteSelectedRow();
	}

	/**
	 * 按当前选中的行设置所在主面板的增、删、上移、下移按钮
	 */
	public void refreshButtons() {
		MainPanel mp = (MainPanel) SwingUtilities.getAncestorOfClass(MainPanel.class, this);
		// Does nothing until the table sits inside a MainPanel that has its buttons.
		if (mp == null || mp.addBut == null) return;
		int row = getSelectedRow();
		mp.addBut.setEnabled(vc != null);
		mp.delBut.setEnabled(row >= 0);
		mp.upBut.setEnabled(row > 0);
		// With 3 rows: row 0 enables delete and down but not up; row 2 disables down; no selection
		// (-1) disables delete, up and down.
		mp.downBut.setEnabled(row >= 0 && row < getRowCount() - 1);
	}

	/**
	 * 修改权限
	 */
	public void changeSelectRowRoles() {
		// Refreshes every selected row, not just one.
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			RoleSet rs = (RoleSet) data.getValueAt(rows[i], 3);
			data.setValueAt(Utils.getRoleString(rs.getRoles()), rows[i], 2);
		}
	}

	/**
	 * 编辑的值写回ValueControl
	 */
	public void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, row, column);
		if (column == 1) {
			// Writes to the value at the same index as the table row, which holds only while
			// MainPanel keeps rows and vc in step.
			vc.getValues().set(row, value == null ? "" : value.toString());
			ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
		}
	}

	public void addNotify() {
		super.addNotify();
		// Runs once the table joins a displayed hierarchy, the first point at which the enclosing
		// MainPanel can be found.
		refreshButtons();
	}

	public void rowfocusChanged(int oldRow, int newRow) {
		refreshButtons();
		ButtonFactory.refreshButStatus();
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
		if (row >= 0) {
			ROLE.APP.rightPanel.refreshRoles(((RoleSet) data.getValueAt(row, 3)).getRoles());
		}
	}
}
