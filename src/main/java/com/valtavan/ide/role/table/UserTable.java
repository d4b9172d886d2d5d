/*
 * Lists the current application's users, with the User object in hidden column 5. Id, name and
 * password edits are written back into that User and enable save. The role column is read-only; a
 * click sends the user's roles list to the right panel, and changeSelectRowRoles re-renders column
 * 4 from it.
 */
package com.valtavan.ide.role.table;

import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.role.ButtonFactory;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.User;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * 用户列表，可以修改用户的编号、名称和密码，角色在右边的角色面板中勾选
 */
public class UserTable extends JTableEx {

	/**
	 * 列出当前应用的所有用户，隐藏的第5列是用户对象
	 */
	public UserTable() {
		super(RmMsg.getMessage("ust_1"));
		setRowHeight(20);
		getTableHeader().setReorderingAllowed(false);
		setStatic(true);
		setIndexCol(0);
		// The roles column cannot be typed into; roles change only through the right panel.
		setColumnEditable(4, false);
		setColumnWidth(1, 120);
		setColumnWidth(2, 120);
		setColumnWidth(3, 100);
		setColumnWidth(4, 200);
		getColumnModel().removeColumn(getColumn("hidden"));
		ArrayList users = ROLE.APP.users.getUsers();
		for (int i = 0; i < users.size(); i++) {
			User u = (User) users.get(i);
			addRow(new Object[] { null, u.getUserId(), u.getUserName(), u.getPassword(),
					Utils.getRoleString(u.getRoles()), u });
		}
	}

	/**
	 * 修改权限
	 */
	public void changeSelectRowRoles() {
		if (getSelectedRow() < 0) {
			return;
		}
		// Reads the roles from the live User, so the string reflects whatever the right panel
		// changed.
		User u = (User) data.getValueAt(getSelectedRow(), 5);
		data.setValueAt(Utils.getRoleString(u.getRoles()), getSelectedRow(), 4);
	}

	/**
	 * 编辑的值写回用户
	 */
	public void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, row, column);
		User u = (User) data.getValueAt(row, 5);
		// A null edit becomes "". Column 1 is the id, 2 the name, 3 the password.
		String s = value == null ? "" : value.toString();
		if (column == 1) {
			u.setUserId(s);
		} else if (column == 2) {
			u.setUserName(s);
		} else if (column == 3) {
			u.setPassword(s);
		}
		// Save is enabled for any edited column, including ones that update no User field.
		ButtonFactory.changeBut(ButtonFactory.iSAVE, true);
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
		if (row >= 0) {
			User u = (User) data.getValueAt(row, 5);
			ROLE.APP.rightPanel.refreshRoles(u.getRoles());
		}
	}
}
