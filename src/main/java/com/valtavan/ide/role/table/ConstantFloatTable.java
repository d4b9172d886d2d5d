/*
 * Lists the selected space's constants whose values are Double, one read-only row each with name,
 * value and role text. For each, the constructor gets or creates the space's FileControl and a
 * type-3 EntryControl and ValueControl under the constant's name, and adds the created ones to the
 * roles model. Each row keeps that pair. A click pushes it to the right panel, and
 * changeSelectRowRoles refreshes the role text after an edit.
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
 * 常量列表
 *
 */
public class ConstantFloatTable extends JTableEx {

	public ConstantFloatTable() {
		super(RmMsg.getMessage("cft_1"));
		// 行高
		setRowHeight(20);

		// 自动调整
		setAutoResizeMode(JTableEx.AUTO_RESIZE_OFF);

		// 顺序不可变
		getTableHeader().setReorderingAllowed(false);

		// 索引列
		setIndexCol(0);

		// 各列的宽度
		setColumnWidth(1, 100);
		setColumnWidth(2, 100);
		setColumnWidth(3, 200);
		getColumnModel().removeColumn(getColumn("hidden"));
		// Requires a selected SpaceTreeNode; a null selection makes stn.space throw
		// NullPointerException.
		SpaceTreeNode stn = (SpaceTreeNode) ROLE.APP.tree
				.getLastSelectedPathComponent();
		ParamList pl = stn.space.getParamList();
		ParamList newPL = new ParamList();
		// Only Double matches, so a Float constant is not shown; scanning from the end lists
		// constants in reverse order.
		for (int i = pl.count() - 1; i >= 0; i--) {
			if ((pl.get(i).getKind() == Param.CONST)) {
				if (pl.get(i).getValue() instanceof Double)
					newPL.add(pl.get(i));
			}

		}
		for (int i = 0; i < newPL.count(); i++) {
			Param p = newPL.get(i);

			// Any missing control is created and registered here, so opening the table fills in
			// the roles model for every listed constant.
			FileControl fc = ROLE.APP.roles.getFileControl(stn.spaceName);
			if (fc == null) {
				fc = new FileControl(stn.spaceName);
				ROLE.APP.roles.getFileControls().add(fc);
			}
			EntryControl ec = fc.getEntryControl((short) 3, p
					.getName());
			if (ec == null) {
				ec = new EntryControl();
				ec.setType((short) 3);
				ec.setName(p.getName());
				fc.addEntryControl(ec);
			}
			ValueControl vc = fc.getValueControl((short) 3, p
					.getName());
			if (vc == null) {
				vc = new ValueControl();
				vc.setType((short) 3);
				vc.setName(p.getName());
				fc.addValueControl(vc);
			}
			addRow();
			data.setValueAt(p.getName(), i, 1);
			data.setValueAt(p.getValue(), i, 2);
			data.setValueAt(Utils.getRoleString(ec.getRoles()), i,
					3);
			// The ordering EntryControl first and ValueControl second is what clicked and
			// changeSelectRowRoles cast against.
			data.setValueAt(new Object[] { ec, vc }, i, 4);
		}
	}

	/**
	 * 修改权限
	 */
	public void changeSelectRowRoles() {
		if (getSelectedRow() < 0) {
			return;
		}
		// Without a selected row this does nothing; otherwise column 3 is rebuilt from the row's
		// current roles.
		Object[] os = (Object[]) getModel().getValueAt(getSelectedRow(),
				4);
		EntryControl ec = (EntryControl) os[0];
		data.setValueAt(Utils.getRoleString(ec.getRoles()), getSelectedRow(),
				3);

	}

	/**
	 * Keeps the whole table read-only.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
		// Skips the refresh when the click lands below the last row.
		if (row >= 0) {
			Object[] os = (Object[]) getModel().getValueAt(row,
					4);
			ValueControl vc = (ValueControl) os[1];
			ROLE.APP.rightPanel.mainPanel.refreshValues(vc);
			EntryControl ec = (EntryControl) os[0];
			ROLE.APP.rightPanel.refreshRoles(ec.getRoles());
		}

	}

}
