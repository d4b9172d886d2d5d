/*
 * Re-renders the selected row's role string in column 3 from the EntryControl at index 0 of the
 * pair held in column 4.
 */
package com.valtavan.ide.role.table;

import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.role.Utils;
import com.valtavan.server.EntryControl;

/**
 * 表对象列表，行的布局与常量列表相同：第3列是角色串，第4列是{EntryControl, ValueControl}
 */
public class TableObjectTable extends JTableEx {

	/**
	 * 修改权限
	 */
	public void changeSelectRowRoles() {
		int row = getSelectedRow();
		if (row >= 0) {
			// Rows must follow that layout, or the casts fail.
			EntryControl ec = (EntryControl) ((Object[]) data.getValueAt(row, 4))[0];
			data.setValueAt(Utils.getRoleString(ec.getRoles()), row, 3);
		}
	}
}
