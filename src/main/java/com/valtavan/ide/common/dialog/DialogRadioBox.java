/*
 * Edits a radio-box edit style as a two-column table of code and display value, plus the data type
 * held by the base dialog. setEditStyle loads the table from a RadioBox, verify checks the code
 * column, and getEditStyle builds a new RadioBox from the rows. The add and delete buttons, like
 * verify and getEditStyle, first call acceptText, so a cell still being edited is committed before
 * rows change or are read.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.dm.EditStyle;
import com.valtavan.dm.RadioBox;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 单选框编辑风格的配置：编码和显示值的列表、数据类型
 */
public class DialogRadioBox extends DialogEditStyleBase {
	/**
	 * Kept in a field because it serves both as the column heading and as the name passed to
	 * verifyColumnData.
	 */
	private final String codeTitle = mm.getMessage("dialogradiobox.code");
	JTableEx tableCodes = new JTableEx(new String[] {codeTitle, mm.getMessage("dialogradiobox.disp")});
	JButton jBAdd = new JButton();
	JButton jBDelete = new JButton();

	/**
	 * @param modal 是否为模式对话框
	 */
	public DialogRadioBox(boolean modal) {
		super(modal);
		jBAdd.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_add.gif"));
		jBAdd.setToolTipText(mm.getMessage("dialogradiobox.add"));
		jBAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableCodes.acceptText();
				// addRow returns the new row's index, which selectRow then highlights.
				tableCodes.selectRow(tableCodes.addRow());
			}
		});
		jBDelete.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_delete.gif"));
		jBDelete.setToolTipText(mm.getMessage("dialogradiobox.delete"));
		jBDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableCodes.acceptText();
				tableCodes.deleteSelectedRows();
			}
		});
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		tools.add(jBAdd);
		tools.add(jBDelete);
		GridBagConstraints gbc = GM.getGBC(1, 1, true);
		gbc.gridwidth = 2;
		panelCenter.add(tools, gbc);
		gbc = GM.getGBC(2, 1, true, true);
		gbc.gridwidth = 2;
		panelCenter.add(new JScrollPane(tableCodes), gbc);
		layoutRows(3, true, 400, 300);
	}

	/**
	 * Every code must be given and differ from the others.
	 */
	boolean verify() {
		tableCodes.acceptText();
		return tableCodes.verifyColumnData(0, codeTitle);
	}

	public void setEditStyle(EditStyle es) {
		if (!(es instanceof RadioBox)) return;
		RadioBox rb = (RadioBox) es;
		tableCodes.removeAllRows();
		List codes = rb.getCodes(), disps = rb.getDispValues();
		for (int i = 0; codes != null && i < codes.size(); i++) {
			// A display list shorter than the code list leaves the extra rows without a display
			// value.
			Object disp = disps != null && i < disps.size() ? disps.get(i) : null;
			tableCodes.addRow(new Object[] {codes.get(i), disp});
		}
		setDataType(rb.getDataType());
	}

	/**
	 * A row without a display value shows its code.
	 */
	public EditStyle getEditStyle() {
		tableCodes.acceptText();
		List codes = new ArrayList(), disps = new ArrayList();
		for (int i = 0; i < tableCodes.getRowCount(); i++) {
			Object code = tableCodes.data.getValueAt(i, 0);
			Object disp = tableCodes.data.getValueAt(i, 1);
			codes.add(code);
			// Example: a row with code 2 and an empty display value gives the display value 2.
			disps.add(disp == null || disp.toString().length() == 0 ? code : disp);
		}
		RadioBox rb = new RadioBox();
		rb.setCodes(codes);
		rb.setDispValues(disps);
		rb.setDataType(getDataType());
		return rb;
	}
}
