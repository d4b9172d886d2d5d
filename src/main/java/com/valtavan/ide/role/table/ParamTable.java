/*
 * Lists the non-constant parameters of the space selected in the tree. It first makes sure the
 * space has a FileControl, and each parameter an EntryControl and ValueControl keyed by TYPE_PARAM
 * and the parameter name. Hidden column 4 holds the {EntryControl, ValueControl} pair. A click
 * shows the value control in the main panel and the entry's roles in the right panel, and
 * changeSelectRowRoles re-renders column 3 afterwards.
 */
package com.valtavan.ide.role.table;

import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.Utils;
import com.valtavan.ide.role.resources.RmMsg;
import com.valtavan.ide.role.tree.SpaceTreeNode;
import com.valtavan.server.EntryControl;
import com.valtavan.server.FileControl;
import com.valtavan.server.ValueControl;

import java.awt.event.MouseEvent;

/**
 * 参数列表：空间中常量以外的参数，与常量一样按参数名登记权限和按角色的值
 */
public class ParamTable extends JTableEx {

	public ParamTable() {
		super(RmMsg.getMessage("cft_1"));
		setRowHeight(20);
		setAutoResizeMode(JTableEx.AUTO_RESIZE_OFF);
		getTableHeader().setReorderingAllowed(false);
		setIndexCol(0);
		setColumnWidth(1, 100);
		setColumnWidth(2, 100);
		setColumnWidth(3, 200);
		getColumnModel().removeColumn(getColumn("hidden"));
		// A SpaceTreeNode must be selected when this table is built; any other node fails the
		// cast.
		SpaceTreeNode stn = (SpaceTreeNode) ROLE.APP.tree.getLastSelectedPathComponent();
		FileControl fc = ROLE.APP.roles.getFileControl(stn.spaceName);
		if (fc == null) {
			fc = new FileControl(stn.spaceName);
			ROLE.APP.roles.getFileControls().add(fc);
		}
		ParamList pl = stn.space.getParamList();
		// Walks the list backwards, so parameters a, b, c appear as rows c, b, a.
		for (int i = pl.count() - 1; i >= 0; i--) {
			Param p = pl.get(i);
			// Constants are skipped and get no controls from this table.
			if (p.getKind() == Param.CONST) continue;
			EntryControl ec = fc.getEntryControl(FileControl.TYPE_PARAM, p.getName());
			if (ec == null) {
				ec = new EntryControl();
				ec.setType(FileControl.TYPE_PARAM);
				ec.setName(p.getName());
				fc.addEntryControl(ec);
			}
			ValueControl vc = fc.getValueControl(FileControl.TYPE_PARAM, p.getName());
			if (vc == null) {
				vc = new ValueControl();
				vc.setType(FileControl.TYPE_PARAM);
				vc.setName(p.getName());
				fc.addValueControl(vc);
			}
			// The pair's order is fixed: index 0 is the EntryControl and index 1 the ValueControl.
			// Both changeSelectRowRoles and clicked read it that way.
			addRow(new Object[] { null, p.getName(), p.getValue(), Utils.getRoleString(ec.getRoles()),
					new Object[] { ec, vc } });
		}
	}

	/**
	 * 修改权限
	 */
	public void changeSelectRowRoles() {
		int row = getSelectedRow();
		if (row >= 0) {
			// Re-renders only column 3 of the selected row; the value column is not touched.
			EntryControl ec = (EntryControl) ((Object[]) data.getValueAt(row, 4))[0];
			data.setValueAt(Utils.getRoleString(ec.getRoles()), row, 3);
		}
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
		if (row >= 0) {
			Object[] os = (Object[]) data.getValueAt(row, 4);
			ROLE.APP.rightPanel.mainPanel.refreshValues((ValueControl) os[1]);
			ROLE.APP.rightPanel.refreshRoles(((EntryControl) os[0]).getRoles());
		}
	}
}
