/*
 * Builds a read-only table of the selected space's constants whose values are Integer, showing
 * name, value and role text per row. For each listed constant, the constructor looks up the
 * space's FileControl and a type-3 EntryControl and ValueControl by name, creating and registering
 * whichever is absent. Each row stores that pair. Clicking a row feeds it to the right panel, and
 * changeSelectRowRoles refreshes the role text of the selected row.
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
public class ConstantIntTable extends JTableEx {

	public ConstantIntTable() {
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
		// A space node has to be selected; otherwise stn is null and the following line throws.
		SpaceTreeNode stn = (SpaceTreeNode) ROLE.APP.tree
				.getLastSelectedPathComponent();
		ParamList pl = stn.space.getParamList();
		ParamList newPL = new ParamList();
		// Only Integer values qualify, so Long or Short constants are left out; iterating from the
		// end reverses their order.
		for (int i = pl.count() - 1; i >= 0; i--) {
			if ((pl.get(i).getKind() == Param.CONST)) {
				if (pl.get(i).getValue() instanceof Integer)
					newPL.add(pl.get(i));
			}

		}
		for (int i = 0; i < newPL.count(); i++) {
			Param p = newPL.get(i);

			// Missing controls are added to the roles model as a side effect of building the
			// table.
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
			// Rows are appended one per constant, so row i lines up with constant i of newPL.
			addRow();
			data.setValueAt(p.getName(), i, 1);
			data.setValueAt(p.getValue(), i, 2);
			data.setValueAt(Utils.getRoleString(ec.getRoles()), i,
					3);
			// Index 0 is the EntryControl and index 1 the ValueControl.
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
		// Does nothing without a selection; otherwise re-renders the selected row's roles into
		// column 3.
		Object[] os = (Object[]) getModel().getValueAt(getSelectedRow(),
				4);
		EntryControl ec = (EntryControl) os[0];
		data.setValueAt(Utils.getRoleString(ec.getRoles()), getSelectedRow(),
				3);

	}

	/**
	 * All cells are read-only.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
		// A negative row from a click outside the rows is ignored.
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
