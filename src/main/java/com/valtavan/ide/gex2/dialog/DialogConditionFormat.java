/*
 * Edits one expression per property in PROPERTIES, with row i holding property PROPERTIES[i].
 * setExpMap fills the expression column from a ByteMap and the modal dialog is shown. After it
 * closes, getOption tells whether OK was pressed and getExpMap reads the edited expressions back.
 * OK, Cancel and the window's close box all go through closeDialog, which stores the window size
 * before disposing.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.ByteMap;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.AtomicCell;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 条件格式：单元格的各显示属性可以由表达式算出，表达式为空的属性取固定的设置。
 * 表达式按属性的代码(AtomicCell的属性代码)存放在ByteMap中
 */
public class DialogConditionFormat extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 可以设表达式的属性，与表格的行一一对应 */
	static final byte[] PROPERTIES = {AtomicCell.CELL_FORMAT, AtomicCell.CELL_FORECOLOR, AtomicCell.CELL_BACKCOLOR,
			AtomicCell.CELL_FONTNAME, AtomicCell.CELL_FONTSIZE, AtomicCell.CELL_BOLD, AtomicCell.CELL_ITALIC,
			AtomicCell.CELL_UNDERLINE, AtomicCell.CELL_INDENT};

	/**
	 * Only the OK button changes this, so Cancel and the close box leave CANCEL_OPTION.
	 */
	private int option = JOptionPane.CANCEL_OPTION;
	private MessageManager mmGex = IdeGexMessage.get();

	private DefaultTableModel model;
	JTable tableExp;
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();

	public DialogConditionFormat() {
		super(GV.appFrame, "", true);
		// Setup errors are shown to the user rather than thrown.
		try {
			jbInit();
			setSize(460, 300);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
		} catch (Exception ex) {
			GM.showException(ex);
		}
	}

	private void jbInit() {
		setTitle(mmGex.getMessage("dialogconditionformat.title"));
		jBOK.setText(mmGex.getMessage("button.ok"));
		jBOK.setMnemonic('O');
		jBCancel.setText(mmGex.getMessage("button.cancel"));
		jBCancel.setMnemonic('C');

		model = new DefaultTableModel(new Object[] {mmGex.getMessage("dialogconditionformat.property"),
				mmGex.getMessage("dialogconditionformat.exp")}, 0) {
			private static final long serialVersionUID = 1L;

			// Only the expression column can be edited; the property names stay fixed.
			public boolean isCellEditable(int row, int col) {
				return col == 1;
			}
		};
		for (int i = 0; i < PROPERTIES.length; i++) {
			// The label's message key ends in the property's numeric code.
			model.addRow(new Object[] {mmGex.getMessage("dialogconditionformat.p" + PROPERTIES[i]), null});
		}
		tableExp = new JTable(model);
		tableExp.getColumnModel().getColumn(0).setPreferredWidth(120);
		tableExp.getColumnModel().getColumn(1).setPreferredWidth(300);

		JPanel buttons = new JPanel(new VerticalFlowLayout());
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(new JScrollPane(tableExp), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);

		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commits an edit still open in a cell, so getExpMap sees the text typed last.
				if (tableExp.isEditing()) tableExp.getCellEditor().stopCellEditing();
				option = JOptionPane.OK_OPTION;
				closeDialog();
			}
		});
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		// Closing from the window frame goes through closeDialog instead of the default action.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}

	private void closeDialog() {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * 显示已有的属性表达式
	 * @param map 属性代码 -> 表达式串，可为null
	 */
	public void setExpMap(ByteMap map) {
		for (int i = 0; i < PROPERTIES.length; i++) {
			// A null map clears every row.
			model.setValueAt(map == null ? null : map.get(PROPERTIES[i]), i, 1);
		}
	}

	/**
	 * 编辑后的属性表达式，只含有表达式的属性
	 */
	public ByteMap getExpMap() {
		ByteMap map = new ByteMap();
		for (int i = 0; i < PROPERTIES.length; i++) {
			Object exp = model.getValueAt(i, 1);
			// Rows that fail StringUtils.isValidString are left out, and the kept expressions are
			// stored trimmed.
			if (StringUtils.isValidString(exp)) {
				map.put(PROPERTIES[i], ((String) exp).trim());
			}
		}
		return map;
	}

	public int getOption() {
		return option;
	}
}
