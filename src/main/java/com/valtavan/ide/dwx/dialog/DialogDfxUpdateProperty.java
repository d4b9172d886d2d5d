/*
 * Modal dialog that edits a DfxUpdateProperty: a file path, a parameter name chosen from or typed
 * into an editable combo box, and a listener class name. The caller constructs it and may prefill
 * it with setUpdateProperty. It then shows the dialog, reads getOption, and on OK calls
 * getUpdateProperty, which builds a fresh object from the current field contents. Choosing a file,
 * pressing Enter in the path field, or prefilling calls loadParams. loadParams reads the file as a
 * CellSet and lists its parameter names in the combo box, keeping the current selection.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.DfxUpdateProperty;
import com.valtavan.cellset.datalist.UpdateProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.prjx.base.JTableFile;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DialogDfxUpdateProperty extends JDialog implements
		IDialogUpdateProperty {
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();

	/**
	 * Only jBOK_actionPerformed changes this, so Cancel, the window close button, or a failed
	 * constructor all leave CANCEL_OPTION.
	 */
	private int option = JOptionPane.CANCEL_OPTION;
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JLabel jLabel1 = new JLabel();
	JTextField textFile = new JTextField();
	JButton jBFile = new JButton();
	JLabel jLabel2 = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Made editable in setupParamBox, so a name not among the loaded parameters can still be typed
	 * in.
	 */
	JComboBoxEx jCBParam = new JComboBoxEx();
	JLabel jLabel3 = new JLabel();
	JTextField textListener = new JTextField();

	/**
	 * Any exception while building the dialog is shown through GM rather than thrown, so the
	 * caller still gets a dialog object.
	 */
	public DialogDfxUpdateProperty() {
		super(GV.appFrame, "集算器更新属性", true);

		try {
			initComponents();
			setupParamBox();
			setSize(400, 150);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
		} catch (Exception ex) {
			GM.showException(ex);
		}
	}

	/**
	 * The file is checked before the parameter, so at most one message appears per press. Because
	 * the combo box is editable, its selected item may be typed text.
	 */
	private boolean validateInput() {
		if (!StringUtils.isValidString(textFile.getText())) {
			JOptionPane.showMessageDialog(GV.appFrame, "集算器文件不能为空。");
			return false;
		}

		if (!StringUtils.isValidString(jCBParam.getSelectedItem())) {
			JOptionPane.showMessageDialog(GV.appFrame, "主排列参数名不能为空。");
			return false;
		}

		return true;
	}

	private void closeDialog() {
		// Every close path (OK, Cancel, window close) goes through here, so GM.setWindowDimension
		// runs before each dispose.
		GM.setWindowDimension(this);
		dispose();
	}

	public int getOption() {
		return option;
	}

	/**
	 * Creates a new object on every call without validating, so it reflects whatever the fields
	 * hold. The cast assumes the selected item is a String.
	 */
	public UpdateProperty getUpdateProperty() {
		DfxUpdateProperty dup = new DfxUpdateProperty();
		dup.setDFX(textFile.getText());
		dup.setParam((String) jCBParam.getSelectedItem());
		dup.setUpdateListener(textListener.getText());
		return dup;
	}

	private void setupParamBox() {
		jCBParam.setEditable(true);
	}

	void jBCancel_actionPerformed(ActionEvent e) {
		closeDialog();
	}

	void jBFile_actionPerformed(ActionEvent e) {
		File file = GM.dialogSelectFile("dfx");
		// A null result from the chooser leaves both the path field and the parameter list
		// unchanged.
		if (file == null)
			return;
		String filePath = file.getAbsolutePath();
		textFile.setText(filePath);
		loadParams();
	}

	void jBOK_actionPerformed(ActionEvent e) {
		// On invalid input the dialog stays open and option keeps its cancel value.
		if (!validateInput())
			return;
		option = JOptionPane.OK_OPTION;
		closeDialog();
	}

	/**
	 * 初始化界面组件
	 * 
	 * @throws Exception
	 */
	private void initComponents() throws Exception {
		jPanel2.setLayout(verticalFlowLayout1);

		jBOK.setMnemonic('O');
		jBOK.setText("确定(O)");
		jBOK.addActionListener(new DialogDfxUpdateProperty_jBOK_actionAdapter(
				this));

		jBCancel.setMnemonic('C');
		jBCancel.setText("取消(C)");
		jBCancel.addActionListener(new DialogDfxUpdateProperty_jBCancel_actionAdapter(
				this));

		// The close button is routed through the window adapter to closeDialog, taking the same
		// path as Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new DialogDfxUpdateProperty_this_windowAdapter(this));
		jLabel1.setText("集算器文件");
		jBFile.setText("选择");
		jBFile
				.addActionListener(new DialogDfxUpdateProperty_jBFile_actionAdapter(
						this));
		jLabel2.setText("主排列参数名");
		jPanel1.setLayout(gridBagLayout1);
		jLabel3.setText("监听器类名");
		textFile
				.addActionListener(new DialogDfxUpdateProperty_textFile_actionAdapter(
						this));

		// 组织起来
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1, GM.getGBC(1, 1));
		jPanel1.add(textFile, GM.getGBC(1, 2, true));
		this.getContentPane().add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jBOK, null);
		jPanel2.add(jBCancel, null);
		jPanel1.add(jBFile, GM.getGBC(1, 3));
		jPanel1.add(jLabel2, GM.getGBC(2, 1));
		GridBagConstraints gbc = GM.getGBC(2, 2, true);
		// The parameter combo box is widened to two grid cells; the row above holds both the path
		// field and the Select button.
		gbc.gridwidth = 2;
		jPanel1.add(jCBParam, gbc);
		jPanel1.add(jLabel3, GM.getGBC(3, 1));
		gbc = GM.getGBC(3, 2, true);
		gbc.gridwidth = 2;
		jPanel1.add(textListener, gbc);
		jPanel1.add(new JPanel(), GM.getGBC(4, 1, false, true));
	}

	/**
	 * Reads the path as a CellSet and collects the name of each parameter in order. The same
	 * vector is used as both codes and display values. Example: a file with parameters a and b
	 * while "b" is selected gives the list [a, b] with b still selected. A null cell set, a null
	 * parameter list, or any Throwable leaves the combo box as it was.
	 */
	private void loadParams() {
		try {
			CellSet cs = (CellSet) JTableFile.readCellSet(textFile.getText());
			if (cs == null)
				return;

			ParamList pl = cs.getParamList();
			if (pl == null)
				return;

			int count = pl.count();
			Vector v = new Vector();
			for (int i = 0; i < count; i++) {
				v.add(pl.get(i).getName());
			}

			// The selection is saved before x_setData replaces the items, then restored, so a
			// prefilled or typed name survives the reload.
			Object o = jCBParam.getSelectedItem();
			jCBParam.x_setData(v, v);

			if (o != null) {
				jCBParam.setSelectedItem(o);
			}
		} catch (Throwable ex) {
			// ignore exception
		}
	}

	/**
	 * A null or non-Dfx property is ignored, leaving the fields empty. The parameter is set before
	 * loadParams, so the reload keeps it selected.
	 */
	public void setUpdateProperty(UpdateProperty up) {
		if (up == null)
			return;

		if (!(up instanceof DfxUpdateProperty))
			return;

		DfxUpdateProperty dup = (DfxUpdateProperty) up;
		textFile.setText(dup.getDFX());
		jCBParam.setSelectedItem(dup.getParam());
		textListener.setText(dup.getUpdateListener());
		loadParams();
	}

	void textFile_actionPerformed(ActionEvent e) {
		loadParams();
	}

	void this_windowClosing(WindowEvent e) {
		closeDialog();
	}
}
