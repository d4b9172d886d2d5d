package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Types;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 编辑风格配置对话框的公共部分：确定、取消按钮和数据类型，子类在前面加自己的行
 */
abstract class DialogEditStyleBase extends JDialog implements IDialogEditStyle {
	MessageManager mm = IdeCommonMessage.get();
	int m_option = JOptionPane.CANCEL_OPTION;
	JPanel panelCenter = new JPanel(new GridBagLayout());
	JComboBoxEx jCBDataType = new JComboBoxEx();
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();

	DialogEditStyleBase(boolean modal) {
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				IdeCommonMessage.get().getMessage("dialogeditstyle.title"),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		jCBDataType.x_setData(dataTypeCodes(), dataTypeDisps());
		jCBDataType.x_setSelectedCodeItem(new Byte(Types.DT_DEFAULT));
		jBOK.setText(mm.getMessage("button.ok"));
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!verify()) return;
				m_option = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		jBCancel.setText(mm.getMessage("button.cancel"));
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new VerticalFlowLayout());
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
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
		panelCenter.add(new JPanel(), GM.getGBC(row + 1, 1, false, true));
		setSize(width, height);
		GM.centerWindow(this);
	}

	/**
	 * Data type codes of Types, paired by index with dataTypeDisps.
	 */
	static Vector dataTypeCodes() {
		Vector v = new Vector();
		for (byte t = Types.DT_DEFAULT; t <= Types.DT_STRING; t++) {
			v.add(new Byte(t));
		}
		return v;
	}

	static Vector dataTypeDisps() {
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

	/**
	 * Checked before OK closes the dialog; a subclass shows its own message and returns false.
	 */
	boolean verify() {
		return true;
	}

	public int getOption() {
		return m_option;
	}
}
