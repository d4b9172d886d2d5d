/*
 * Lists the current application's roles, with the Role object in hidden column 3. Edits to the id
 * or description column are written straight back into that Role, and any edit enables the save
 * button.
 */
package com.valtavan.ide.role.table;

import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.role.ButtonFactory;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.Role;

import java.util.ArrayList;

/**
 * 角色列表，可以修改角色的编号和描述
 */
public class RoleTable extends JTableEx {

	/**
	 * 列出当前应用的所有角色，隐藏的第3列是角色对象
	 */
	public RoleTable() {
		super(RmMsg.getMessage("rlt_1"));
		setRowHeight(20);
		getTableHeader().setReorderingAllowed(false);
		setStatic(true);
		setIndexCol(0);
		setColumnWidth(1, 150);
		setColumnWidth(2, 300);
		getColumnModel().removeColumn(getColumn("hidden"));
		ArrayList roles = ROLE.APP.roles.getRoles().getRoles();
		for (int i = 0; i < roles.size(); i++) {
			Role r = (Role) roles.get(i);
			addRow(new Object[] { null, r.getRoleId(), r.getDescription(), r });
		}
	}

	/**
	 * 编辑的值写回角色
	 */
	public void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, row, column);
		// super.setValueAt stores the displayed cell first, then the Role is updated. A null edit
		// becomes "".
		Role r = (Role) data.getValueAt(row, 3);
		String s = value == null ? "" : value.toString();
		// Column 1 is the role id and column 2 the description. Other columns change only the
		// cell.
		if (column == 1) {
			r.setRoleId(s);
		} else if (column == 2) {
			r.setDescription(s);
		}
		// Save is enabled after every edit, whichever column was changed.
		ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
	}
}
