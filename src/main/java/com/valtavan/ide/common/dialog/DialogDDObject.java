/*
 * Edits a drop-down object edit style by choosing one list reference by name. The names come from
 * the ListRef entries of the given EditRefList; other kinds of reference are skipped.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.ListRef;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * 下拉框编辑风格的配置：选一个列表引用(ListRef)，下拉框列出它的序列
 */
public class DialogDDObject extends DialogEditStyleBase {
	JComboBoxEx jCBRef = new JComboBoxEx();

	/**
	 * @param refList 可选的编辑引用，其中的列表引用列在下拉框中
	 */
	public DialogDDObject(EditRefList refList) {
		// This dialog is always built modal.
		super(true);
		Vector names = new Vector();
		for (int i = 0; refList != null && i < refList.count(); i++) {
			EditRef ref = refList.get(i);
			if (ref instanceof ListRef) names.add(ref.getName());
		}
		// Each name serves as both code and display text, so the selected item is the reference
		// name that getEditStyle stores.
		jCBRef.x_setData(names, names);
		panelCenter.add(new JLabel(mm.getMessage("dialogddobject.ref")), GM.getGBC(1, 1));
		panelCenter.add(jCBRef, GM.getGBC(1, 2, true));
		layoutRows(2, false, 320, 120);
	}

	boolean verify() {
		// OK is refused while nothing is selected, for example when the list holds no list
		// references.
		if (jCBRef.x_getSelectedItem() != null) return true;
		JOptionPane.showMessageDialog(this, mm.getMessage("dialogddobject.noref"));
		return false;
	}

	public void setEditStyle(EditStyle es) {
		if (es instanceof DropDownObject) jCBRef.x_setSelectedCodeItem(((DropDownObject) es).getEditRefName());
	}

	public EditStyle getEditStyle() {
		DropDownObject ddo = new DropDownObject();
		ddo.setEditRefName((String) jCBRef.x_getSelectedItem());
		return ddo;
	}
}
