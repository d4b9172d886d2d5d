/*
 * Modal dialog around a TableLegendProps table: the add and delete buttons forward to the table's
 * row methods, OK saves the table and cancel just closes. All four buttons share one listener,
 * actionPerformed, which tells them apart by comparing the event source with the button fields.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.swing.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 字段维护：编辑图例可用的字段及其编辑方式、初始宽度，确定后写入legend.properties
 */
public class DialogLegendProps extends JDialog implements ActionListener {

	private TableLegendProps table = new TableLegendProps();
	private JButton addButton, delButton, okButton, cancelButton;

	public DialogLegendProps(DialogLegendEdit owner) {
		super(owner, "字段维护", true);
		setSize(500, 400);

		addButton = createButton("增加(A)", 'A');
		delButton = createButton("删除(D)", 'D');
		okButton = createButton("确定(O)", 'O');
		cancelButton = createButton("取消(C)", 'C');
		JPanel buttons = new JPanel(new VFlowLayout());
		buttons.add(okButton);
		buttons.add(cancelButton);
		buttons.add(addButton);
		buttons.add(delButton);

		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);
		GM.setDialogDefaultButton(this, okButton, cancelButton);
		setLocationRelativeTo(owner);
	}

	/**
	 * Builds each of the four buttons the same way and registers this dialog as its listener,
	 * which is why actionPerformed can dispatch on the event source alone.
	 */
	private JButton createButton(String caption, char mnemonic) {
		JButton btn = new JButton(caption);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.setMnemonic(mnemonic);
		btn.addActionListener(this);
		return btn;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == addButton) {
			table.myAddRow();
		} else if (src == delButton) {
			table.myDelRow();
		} else if (src == okButton) {
			try {
				table.save();
				dispose();
			} catch (Exception ex) {
				// dispose is skipped when save throws, so the dialog stays open with the user's
				// rows intact and OK can be pressed again.
				GM.showException(ex);
			}
		} else if (src == cancelButton) {
			dispose();
		}
	}
}
