/*
 * Lists the constants of the space selected in the tree whose values are DataStruct instances, as
 * read-only rows of name, value and role text. While filling the rows, the constructor finds or
 * creates the FileControl for the space and, for each constant, an EntryControl and a ValueControl
 * of type 3 under its name. Each row keeps that control pair, which clicked and
 * changeSelectRowRoles read back.
 */
package com.valtavan.ide.role.table;

import com.valtavan.dm.DataStruct;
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
public class ConstantDataStructTable extends JTableEx {

    public ConstantDataStructTable() {
        super(RmMsg.getMessage("cft_1"));
        //行高
        setRowHeight(20);

        //自动调整
        setAutoResizeMode(JTableEx.AUTO_RESIZE_OFF);

        //顺序不可变
        getTableHeader().setReorderingAllowed(false);

        //索引列
        setIndexCol(0);

        //各列的宽度
        setColumnWidth(1, 100);
        // Column 3 keeps its default width in this table.
        setColumnWidth(2, 200);
        getColumnModel().removeColumn(getColumn("hidden"));
        // A SpaceTreeNode must be selected before construction; with no selection stn is null and
        // the next line throws NullPointerException.
        SpaceTreeNode stn = (SpaceTreeNode) ROLE.APP.tree.getLastSelectedPathComponent();
        ParamList pl = stn.space.getParamList();
        ParamList newPL = new ParamList();
        // Walks backwards, so the rows come out in reverse list order: constants A, B, C give rows
        // C, B, A.
        for (int i = pl.count() - 1; i >= 0; i--) {
            if ((pl.get(i).getKind() == Param.CONST)) {
                if (pl.get(i).getValue() instanceof DataStruct)
                newPL.add(pl.get(i));
            }

        }
        for (int i = 0; i < newPL.count(); i++) {
            Param p = newPL.get(i);
            
            // Missing controls are created and added to the shared roles model, so each row and
            // the model refer to the same objects.
            FileControl fc = ROLE.APP.roles.getFileControl(stn.spaceName);
        	if(fc== null){
        		fc = new FileControl(stn.spaceName);
        		ROLE.APP.roles.getFileControls().add(fc);
        	}
            EntryControl ec = fc.getEntryControl((short)3, p.getName());
            if (ec == null) {
                ec = new EntryControl();
                ec.setType((short)3);
                ec.setName(p.getName());
                fc.addEntryControl(ec);
            }
            ValueControl vc = fc.getValueControl((short)3, p.getName());
            if (vc == null) {
                vc = new ValueControl();
                vc.setType((short)3);
                vc.setName(p.getName());
                fc.addValueControl(vc);
            }
            // The table starts with no rows and addRow appends one, so row i matches constant i of
            // newPL.
            addRow();
            data.setValueAt(p.getName(), i, 1);
            data.setValueAt(p.getValue(), i, 2);
            data.setValueAt(Utils.getRoleString(ec.getRoles()), i,
                    3);
            // Index 0 holds the EntryControl and index 1 the ValueControl; clicked and
            // changeSelectRowRoles rely on this order.
            data.setValueAt(new Object[]{ec, vc}, i,
                    4);
        }
    }

    /**
     * 修改权限
     */
    public void changeSelectRowRoles() {
        if (getSelectedRow() < 0) {
            return;
        }
        // Rebuilds the role text from the row's EntryControl, for use after its roles were changed
        // elsewhere.
        Object[] os = (Object[]) getModel().getValueAt(getSelectedRow(), 4);
        EntryControl ec = (EntryControl) os[0];
        data.setValueAt(Utils.getRoleString(ec.getRoles()), getSelectedRow(),
                3);

    }

    /**
     * Every cell is read-only; the role column changes only through changeSelectRowRoles.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
        // A negative row means the click hit no row, so neither panel is refreshed.
        if(row>=0){
        Object[] os = (Object[]) getModel().getValueAt(row, 4);
        ValueControl vc = (ValueControl) os[1];
        ROLE.APP.rightPanel.mainPanel.refreshValues(vc);
        EntryControl ec = (EntryControl) os[0];
        ROLE.APP.rightPanel.refreshRoles(ec.getRoles());
        }

}
}
