/*
 * Lists every name from GV.dsModel.listNames() with its roles as a comma string. Hidden column 3
 * holds the DBControl's own roles list: a click hands that list to the right panel, and
 * changeSelectRowRoles re-renders column 2 from it. Building the table also registers a DBControl
 * for each name that has none.
 */
package com.valtavan.ide.role.table;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.server.DBControl;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 数据源列表，角色在右边的角色面板中勾选
 */
public class DataSourceTable extends JTableEx {

	/**
	 * 列出应用的所有数据源，没有权限控制的数据源在此时登记到ROLE.APP.roles中。
	 * 隐藏的第3列是数据源的角色列表
	 */
	public DataSourceTable() {
		super(RmMsg.getMessage("dst_1"));
		setRowHeight(20);
		getTableHeader().setReorderingAllowed(false);
		setIndexCol(0);
		setColumnWidth(1, 150);
		setColumnWidth(2, 300);
		// Removed from the view only. The model keeps the column, so data.getValueAt(row, 3) still
		// works.
		getColumnModel().removeColumn(getColumn("hidden"));
		Vector names = GV.dsModel.listNames();
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i).toString();
			DBControl dbc = ROLE.APP.roles.getDBControl(name);
			// A data source with no control entry gets an empty DBControl added to ROLE.APP.roles.
			if (dbc == null) {
				dbc = new DBControl(name);
				ROLE.APP.roles.getDBControls().add(dbc);
			}
			addRow(new Object[] { null, name, Utils.getRoleString(dbc.getRoles()), dbc.getRoles() });
		}
	}

	/**
	 * 修改权限
	 */
	public void changeSelectRowRoles() {
		if (getSelectedRow() < 0) {
			return;
		}
		// This is the same list object the click passed to refreshRoles, so re-reading it shows
		// any change made to it there.
		ArrayList roles = (ArrayList) data.getValueAt(getSelectedRow(), 3);
		data.setValueAt(Utils.getRoleString(roles), getSelectedRow(), 2);
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
		if (row >= 0) {
			ROLE.APP.rightPanel.refreshRoles((ArrayList) data.getValueAt(row, 3));
		}
	}
}
