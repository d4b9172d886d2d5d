/*
 * Modal dialog in which the user picks a direction, row or column, and one or more level numbers
 * for that direction. The caller passes the two level vectors and the defaults through setConfig,
 * shows the dialog, and after it closes reads getOption, isRow and getLevels. The radio buttons
 * swap which vector feeds the list, and getLevels maps the selected list positions back into
 * whichever vector is current.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class DialogSelectLevel extends JDialog {
	Border border1;
	ButtonGroup buttonGroup1;
	/**
	 * Levels offered for the column direction; set only by setConfig and read by index in
	 * getLevels.
	 */
	private Vector colLevels;
	GridBagLayout gridBagLayout1;
	GridLayout gridLayout1;
	JButton jBCancel;
	JButton jBOK;
	JLabel jLabel1;
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3;
	JRadioButton jRBCol;
	JRadioButton jRBRow;
	JScrollPane jScrollPane1;
	JList listLevels;
	/**
	 * Stays JOptionPane.CANCEL_OPTION unless OK is pressed with a non-empty selection; Cancel and
	 * the close box leave it unchanged.
	 */
	private int option;
	private MessageManager messages;
	/**
	 * True during construction, when the radio handlers return without replacing the list data.
	 */
	private boolean initializing;
	/**
	 * Levels offered for the row direction; set only by setConfig.
	 */
	private Vector rowLevels;
	TitledBorder titledBorder1;
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	public DialogSelectLevel() {
		super(GV.appFrame, "选择行列", true);
		jBOK = new JButton();
		jBCancel = new JButton();
		jPanel3 = new JPanel();
		gridLayout1 = new GridLayout();
		jRBRow = new JRadioButton();
		jRBCol = new JRadioButton();
		buttonGroup1 = new ButtonGroup();
		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		listLevels = new JList<>();
		gridBagLayout1 = new GridBagLayout();
		initializing = true;
		option = JOptionPane.CANCEL_OPTION;
		messages = IdeGexMessage.get();
		try {
			initLayout();
			selectRowByDefault();
			this.setSize(400, 300);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
			// Cleared only after layout and the default selection, so from here on radio clicks
			// swap the list.
			initializing = false;
			// Runs after initLayout because it overwrites the titles and texts set there with text
			// from messages.
			applyLocalizedText();
		} catch (Exception ex) {
			// A setup failure is reported, and the constructor still returns the dialog, possibly
			// partly built.
			GM.showException(ex);
		}
	}

	/**
	 * OK, Cancel and the close box all end here, so GM.setWindowDimension gets the window before
	 * it is disposed.
	 */
	private void closeDialog() {
		GM.setWindowDimension(this);
		this.dispose();
	}

	/**
	 * Returns values, not positions: each selected index is looked up in the current direction's
	 * vector, whose elements must be Numbers. For example, rowLevels [1, 2, 4] with indices 0 and
	 * 2 selected yields 1 and 4; no selection yields an empty list.
	 */
	public IntArrayList getLevels() {
		int[] indices = listLevels.getSelectedIndices();
		Vector v = jRBRow.isSelected() ? rowLevels : colLevels;
		IntArrayList levels = new IntArrayList();
		for (int i = 0; i < indices.length; i++) {
			levels.addInt(((Number) v.get(indices[i])).intValue());
		}

		return levels;
	}

	public int getOption() {
		return option;
	}

	private void selectRowByDefault() {
		jRBRow.setSelected(true);
	}

	public boolean isRow() {
		return jRBRow.isSelected();
	}

	void jBCancel_actionPerformed(ActionEvent e) {
		closeDialog();
	}

	void jBOK_actionPerformed(ActionEvent e) {
		// With nothing selected, a message naming the current direction is shown and the dialog
		// stays open.
		if (listLevels.isSelectionEmpty()) {
			String label = jRBRow.isSelected() ? messages.getMessage("dialogselectlevel.row") : messages.getMessage("dialogselectlevel.col");
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dialogselectlevel.selectrow", label));
		} else {
			option = JOptionPane.OK_OPTION;
			closeDialog();
		}
	}

	void jRBCol_actionPerformed(ActionEvent e) {
		if (initializing)
			return;
		// Replacing the list model also clears the previous selection.
		listLevels.setListData(colLevels);
	}

	void jRBRow_actionPerformed(ActionEvent e) {
		if (initializing)
			return;
		listLevels.setListData(rowLevels);
	}

	private void initLayout() throws Exception {
		border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));
		titledBorder1 = new TitledBorder(border1, "选择方向");
		jPanel1.setLayout(verticalFlowLayout1);
		jBOK.setMnemonic('O');
		jBOK.setText("确定(O)");
		jBOK.addActionListener(new DialogSelectLevel_jBOK_actionAdapter(this));
		jBCancel.setMnemonic('C');
		jBCancel.setText("取消(C)");
		jBCancel.addActionListener(new DialogSelectLevel_jBCancel_actionAdapter(this));
		jPanel3.setLayout(gridLayout1);
		jRBRow.setText("行");
		jRBRow.addActionListener(new DialogSelectLevel_jRBRow_actionAdapter(this));
		jRBCol.setText("列");
		jRBCol.addActionListener(new DialogSelectLevel_jRBCol_actionAdapter(this));
		jPanel2.setLayout(gridBagLayout1);
		jPanel3.setBorder(titledBorder1);
		jLabel1.setText("可选择的层号");
		addWindowListener(new DialogSelectLevel_this_windowAdapter(this));
		// The close box does nothing by itself; the window adapter added above routes it to
		// closeDialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().add(jPanel1, BorderLayout.EAST);
		jPanel1.add(jBOK, null);
		jPanel1.add(jBCancel, null);
		getContentPane().add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPanel3, GM.getGBC(1, 1, true));
		jPanel3.add(jRBRow, null);
		jPanel3.add(jRBCol, null);
		buttonGroup1.add(jRBRow);
		buttonGroup1.add(jRBCol);
		jPanel2.add(jLabel1, GM.getGBC(2, 1, true));
		jPanel2.add(jScrollPane1, GM.getGBC(3, 1, true, true));
		jScrollPane1.getViewport().add(listLevels, null);
	}
	
	private void applyLocalizedText () {
		this.setTitle(messages.getMessage("dialogselectlevel.title"));
		jBOK.setText(messages.getMessage("button.ok"));
		jBCancel.setText(messages.getMessage("button.cancel"));
		titledBorder1.setTitle(messages.getMessage("dialogselectlevel.titledborder1"));
		jRBRow.setText(messages.getMessage("dialogselectlevel.row"));
		jRBCol.setText(messages.getMessage("dialogselectlevel.col"));
		jLabel1.setText(messages.getMessage("dialogselectlevel.level"));
	}

	/**
	 * Call before showing the dialog. Calling setSelected on a radio button fires no action event,
	 * so each branch loads the list itself.
	 */
	public void setConfig(boolean isRow, int defLevel, Vector rowLevels, Vector colLevels) {
		this.rowLevels = rowLevels;
		this.colLevels = colLevels;
		if (isRow) {
			jRBRow.setSelected(true);
			listLevels.setListData(rowLevels);
		} else {
			jRBCol.setSelected(true);
			listLevels.setListData(colLevels);
		}

		// Matches by equals against an Integer, so if the vector holds no equal element, such as
		// when it holds Longs, nothing is selected.
		listLevels.setSelectedValue(new Integer(defLevel), true);
	}

	void this_windowClosing(WindowEvent e) {
		closeDialog();
	}
}
