/*
 * A modal dialog for editing one row's properties. setProperty copies level, height, type code,
 * visibility, page-break, repeat and notes from a RowCell into the controls, and getProperty packs
 * the current values into a byte-keyed map. Showing the dialog blocks until OK, Cancel or the
 * close box disposes it. getOption then tells which one ended it, and it stays CANCEL_OPTION
 * unless OK was pressed. Three adapter classes route the button and window events back to this
 * dialog's handlers.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.dwx.base.PropertyMap;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

//DialogRowProperty.java
public class DialogRowProperty extends JDialog {

	JComboBoxEx jCBType = new JComboBoxEx();

	GridLayout gridLayout1 = new GridLayout();
	JLabel labelHeight = new JLabel();
	JLabel labelType = new JLabel();
	JCheckBox jCBVisible = new JCheckBox();
	JCheckBox jCBRowBreakPage = new JCheckBox();
	JPanel pCB = new JPanel();
	JPanel pContent = new JPanel();
	JPanel pButton = new JPanel();
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();
	JLabel labelLevel = new JLabel();
	/**
	 * Level takes whole numbers from zero upward in steps of one; initData hides it, but
	 * getProperty still reads it.
	 */
	JSpinner jSPLevel = new JSpinner(new SpinnerNumberModel(0, 0, 
			Integer.MAX_VALUE, 1));
	/**
	 * Height starts at 1.0 and ranges from 0 to 10000 in steps of 1.0.
	 */
	JSpinner jSPHeight = new JSpinner(new SpinnerNumberModel(1.0, 0f, 
			10000f, 1.0));
	JCheckBox jCBRepeat = new JCheckBox();
	JLabel labelNotes = new JLabel();
	JTextField textNotes = new JTextField();
	JLabel labelUpdate = new JLabel();
	JTextField textUpdate = new JTextField();
	JLabel labelInsert = new JLabel();
	JTextField textInsert = new JTextField();
	JTextField textDelete = new JTextField();
	JLabel labelDelete = new JLabel();

	

	/**
	 * Starts as CANCEL_OPTION, so closing the window without pressing OK reads as a cancel.
	 */
	private int option = JOptionPane.CANCEL_OPTION;

	public DialogRowProperty() {
		super(GV.appFrame, "行属性", true);
		// jbInit must run before initData, because initData fills and hides controls that jbInit
		// has placed; an exception is reported here instead of thrown, so the dialog can appear
		// only partly built.
		try {
			jbInit();
			initData();
			setSize(400, 160);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
		} catch (Exception e) {
			GM.showException(e);
		}
	}

	public int getOption() {
		return option;
	}
	
	/**
	 * Keys 1 to 7 hold level (Integer), height (Float), the selected type item, the visible,
	 * break-after-row and repeat flags (Boolean), and the notes text; for example, level 2 with
	 * height 18.5 gives key 1 mapped to 2 and key 2 mapped to 18.5f.
	 */
	public IByteMap getProperty() {
		IByteMap bm = new ByteMap();
		bm.put((byte) 1, new Integer(((Number)jSPLevel.getValue()).intValue()));
		bm.put((byte) 2, new Float(((Number)jSPHeight.getValue()).floatValue()));
		bm.put((byte) 3, jCBType.x_getSelectedItem());
		bm.put((byte) 4, new Boolean(jCBVisible.isSelected()));
		bm.put((byte) 5, new Boolean(jCBRowBreakPage
				.isSelected()));
		bm.put((byte) 6, new Boolean(jCBRepeat
				.isSelected()));
		bm.put((byte) 7, textNotes.getText());
		
		if (bm.isEmpty()) {
			return null;
		}
		
		return bm;
	}

	

	private void initData() {
		// Pairs the row-type codes with their display names, so setProperty can select an entry by
		// code.
		jCBType.x_setData(PropertyMap.codeRowTypes(), PropertyMap.dispRowTypes());
		//暂时隐藏
		labelLevel.setVisible(false);
		jSPLevel.setVisible(false);
	}

	void jBCancel_actionPerformed(ActionEvent e) {
		GM.setWindowDimension(this);
		option = JOptionPane.CANCEL_OPTION;
		dispose();
	}

	void jBOK_actionPerformed(ActionEvent e) {
		GM.setWindowDimension(this);
		option = JOptionPane.OK_OPTION;
		dispose();
	}

	private void jbInit() throws Exception {
		pContent.setLayout(new GridBagLayout());
		pButton.setLayout(new VerticalFlowLayout());
		labelHeight.setText("高度");
		labelType.setText("类型");
		jCBVisible.setText("是否可见");
		jCBRowBreakPage.setText("行后分页");
		// Closing does nothing by default; the listener added below handles the close box by
		// disposing the dialog without changing option.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Replaces the title passed to the superclass constructor.
		this.setTitle("行属性编辑");
		this.addWindowListener(new DialogRowProperty_this_windowAdapter(this));
		jBOK.setText("确定(O)");
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new DialogRowProperty_jBOK_actionAdapter(this));
		jBCancel.setText("取消(C)");
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new DialogRowProperty_jBCancel_actionAdapter(
				this));
		jCBType.setEnabled(true);
		jCBType.setDoubleBuffered(false);
		labelLevel.setText("层次");
		pCB.setLayout(gridLayout1);
		pCB.add(jCBVisible, null);
		pCB.add(jCBRowBreakPage, null);
		pCB.add(jCBRepeat, null);
		jCBRepeat.setText("分页时重复");
		labelNotes.setText("注释");
		labelUpdate.setText("更新条件");
		labelInsert.setText("插入条件");
		labelDelete.setText("删除条件");
		pButton.add(jBOK, null);
		pButton.add(jBCancel, null);
		getContentPane().add(pContent, BorderLayout.CENTER);
		getContentPane().add(pButton, BorderLayout.EAST);
		pContent.add(labelLevel, GM.getGBC(1, 1));
		pContent.add(jSPLevel, GM.getGBC(1, 2, true));
		pContent.add(labelHeight, GM.getGBC(2, 1));
		pContent.add(jSPHeight, GM.getGBC(2, 2, true));
		pContent.add(labelType, GM.getGBC(3, 1));
		pContent.add(jCBType, GM.getGBC(3, 2, true));
		pContent.add(labelNotes, GM.getGBC(4, 1));
		pContent.add(textNotes, GM.getGBC(4, 2, true));
		GridBagConstraints gbc = GM.getGBC(5, 1, true);
		// The checkbox panel spans both grid columns, below the label and field pairs.
		gbc.gridwidth = 2;
		pContent.add(pCB, gbc);
		pContent.add(new JPanel(), GM.getGBC(6, 1, false, true));
	}
	public void setProperty(RowCell rc) {
		jSPLevel.setValue(new Integer(rc.getLevel()));
		jSPHeight.setValue(new Float(rc.getHeight()));
		// The row's byte type code is boxed to select the matching combo entry.
		jCBType.x_setSelectedCodeItem(new Byte(rc.getType()));
		jCBVisible.setSelected(rc.isVisible());
		jCBRowBreakPage.setSelected(rc.isBreakPage());
		jCBRepeat.setSelected(rc.isRepeatPerPage());
		textNotes.setText(rc.getNotes());
	}

	void this_windowClosing(WindowEvent e) {
		GM.setWindowDimension(this);
		dispose();
	}

}
