/*
 * Shared base for the edit-style configuration dialogs, holding a grid panel and a data type
 * combo. A subclass adds its own rows to panelCenter, then calls layoutRows with the next free row
 * to append the data type row and size the window. The combo shows Types.DT_DEFAULT until
 * setDataType selects another type.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.common.MessageManager;
import com.valtavan.common.Types;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 编辑风格配置对话框的公共部分：数据类型，子类在前面加自己的行
 */
abstract class DialogEditStyleBase extends DialogBase implements IDialogEditStyle {
	JPanel panelCenter = new JPanel(new GridBagLayout());
	JComboBoxEx jCBDataType = new JComboBoxEx();

	DialogEditStyleBase(boolean modal) {
		super(IdeCommonMessage.get().getMessage("dialogeditstyle.title"),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		jCBDataType.x_setData(dataTypeCodes(), dataTypeDisps());
		jCBDataType.x_setSelectedCodeItem(new Byte(Types.DT_DEFAULT));
		getContentPane().add(panelCenter, BorderLayout.CENTER);
	}

	/**
	 * Puts the data type row (when the style has a data type) below the rows of the subclass and
	 * sizes the dialog.
	 */
	void layoutRows(int row, boolean withDataType, int width, int height) {
		if (withDataType) {
			panelCenter.add(new JLabel(mm.getMessage("dialogeditstyle.datatype")), GM.getGBC(row, 1));
			panelCenter.add(jCBDataType, GM.getGBC(row, 2, true));
		}
		// An empty panel goes in the row after the last, whether or not the data type row was
		// added.
		panelCenter.add(new JPanel(), GM.getGBC(row + 1, 1, false, true));
		setSize(width, height);
		GM.centerWindow(this);
	}

	/**
	 * Data type codes of Types, paired by index with dataTypeDisps.
	 */
	private static Vector dataTypeCodes() {
		Vector v = new Vector();
		// Codes run from DT_DEFAULT to DT_STRING inclusive, in the same order dataTypeDisps builds
		// its texts. Index i of both vectors therefore describes the same type.
		for (byte t = Types.DT_DEFAULT; t <= Types.DT_STRING; t++) {
			v.add(new Byte(t));
		}
		return v;
	}

	private static Vector dataTypeDisps() {
		MessageManager mm = IdeCommonMessage.get();
		Vector v = new Vector();
		for (byte t = Types.DT_DEFAULT; t <= Types.DT_STRING; t++) {
			v.add(mm.getMessage("datatype." + t));
		}
		return v;
	}

	byte getDataType() {
		return ((Byte) jCBDataType.x_getSelectedItem()).byteValue();
	}

	void setDataType(byte type) {
		jCBDataType.x_setSelectedCodeItem(new Byte(type));
	}
}
