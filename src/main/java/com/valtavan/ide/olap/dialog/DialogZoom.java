/*
 * Modal dialog that edits a positive multiplier used for displayed values. The editable combo
 * offers powers of ten but accepts any typed number. OK parses and validates the entry, stores it
 * in zoom and closes with OK_OPTION; a bad entry keeps the dialog open. Callers set the starting
 * value with setZoom and check getOption before reading getZoom.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 单元格的缩放比例(放大镜)：显示数值时先乘以比例，如0.0001以万为单位显示
 */
public class DialogZoom extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * The items are strings, so listed and typed values go through the same parse.
	 */
	private JComboBox jCBZoom = new JComboBox(new String[] {"10000", "1000", "100", "10", "1", "0.1", "0.01",
			"0.001", "0.0001"});
	private JButton jBOK = new JButton("确定(O)");
	private JButton jBCancel = new JButton("取消(C)");
	private int option = JOptionPane.CANCEL_OPTION;
	/**
	 * The default of 1 leaves displayed values unchanged.
	 */
	private float zoom = 1;

	public DialogZoom() {
		super(GV.appFrame, "缩放比例", true);
		jCBZoom.setEditable(true);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel("显示值 = 值 ×"));
		p.add(jCBZoom);
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// String.valueOf handles a typed entry as well as a listed one, and trim
					// allows surrounding spaces.
					float z = Float.parseFloat(String.valueOf(jCBZoom.getSelectedItem()).trim());
					// Zero and negatives take the same path as unparsable text. "abc", "0" and
					// "-1" all show the message, and zoom keeps its previous value.
					if (z <= 0) throw new NumberFormatException();
					zoom = z;
				} catch (NumberFormatException x) {
					JOptionPane.showMessageDialog(DialogZoom.this, "缩放比例应是大于0的数。");
					return;
				}
				option = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(320, 120);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		// Whole numbers are shown without a decimal part so that they match the list items. For
		// example, 100f shows as "100", while 0.01f shows as "0.01".
		jCBZoom.setSelectedItem(zoom == (long) zoom ? String.valueOf((long) zoom) : String.valueOf(zoom));
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * Stays CANCEL_OPTION unless OK was pressed with a valid value.
	 */
	public int getOption() {
		return option;
	}
}
