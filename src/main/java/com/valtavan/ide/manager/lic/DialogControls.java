/*
 * Builds a modal, read-only view of a License as two side-by-side tables. The left table lists
 * function points 0 to 63 with an enabled flag; the right lists reserved slots 0 to 7 with their
 * integer values. Values are read once in the constructor, so later changes to the License are not
 * shown.
 */
package com.valtavan.ide.manager.lic;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.resources.ManageMsg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 只读显示授权的64个功能点和8个保留值
 */
public class DialogControls extends JDialog {
	JTableEx tablePoints;
	JTableEx tableReserved;
	JButton jBClose = new JButton();

	public DialogControls(Dialog owner, License lic) {
		super(owner, ManageMsg.get().getMessage("dc.title"), true);
		tablePoints = new JTableEx(new String[] {ManageMsg.get().getMessage("dc.point"),
				ManageMsg.get().getMessage("dc.enabled")});
		tableReserved = new JTableEx(new String[] {ManageMsg.get().getMessage("dc.reserved"),
				ManageMsg.get().getMessage("dc.value")});
		for (int i = 0; i < 64; i++) {
			tablePoints.addRow(new Object[] {new Integer(i), Boolean.valueOf(lic.getFunctionPoint(i))});
		}
		for (int i = 0; i < 8; i++) {
			tableReserved.addRow(new Object[] {new Integer(i), new Integer(lic.getReserved(i))});
		}
		// Column 1 holds Boolean values and is displayed as check boxes.
		tablePoints.setColumnCheckBox(1);
		// Nothing shown here can be changed.
		tablePoints.setEnabled(false);
		// Disabling both tables blocks selection and editing, including toggling the check boxes.
		tableReserved.setEnabled(false);

		jBClose.setText(ManageMsg.get().getMessage("btn.close"));
		jBClose.setMnemonic('C');
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel tables = new JPanel(new GridLayout(1, 2, 5, 0));
		tables.add(new JScrollPane(tablePoints));
		tables.add(new JScrollPane(tableReserved));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBClose);
		getContentPane().add(tables, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(420, 400);
		GM.centerWindow(this);
		// Close is passed as both the default and the cancel button.
		GM.setDialogDefaultButton(this, jBClose, jBClose);
	}
}
