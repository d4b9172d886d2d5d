/*
 * Modal picker that lists the field names from LegendProps.getProps that are not already in
 * DialogLegendEdit.selectedProps, and allows several to be selected. The caller shows the dialog,
 * then reads getOption and getProps; props stays an empty array and option stays CANCEL_OPTION
 * unless OK is pressed.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.ide.common.GM;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 添加列：从字段维护中的字段里选择要编辑的字段，已经在编辑中的字段不列出
 */
public class DialogSelectLegendProps extends JDialog implements ActionListener {

	/**
	 * Stays CANCEL_OPTION when the window is closed or cancel is pressed; only the OK branch
	 * changes it.
	 */
	private int option = JOptionPane.CANCEL_OPTION;
	private String[] props = new String[0];

	private JList propList;
	private JButton okButton, cancelButton;

	public DialogSelectLegendProps(DialogLegendEdit owner) {
		super(owner, "选择字段", true);
		setSize(300, 350);

		// Keeps the getProps order while dropping fields already being edited; e.g. with all = [a,
		// b, c] and selectedProps containing b, the list shows a and c.
		ArrayList names = new ArrayList();
		ArrayList all = LegendProps.getProps();
		for (int i = 0; i < all.size(); i++) {
			if (!DialogLegendEdit.selectedProps.contains(all.get(i))) {
				names.add(all.get(i));
			}
		}
		propList = new JList(names.toArray());

		okButton = createButton("确定(O)", 'O');
		cancelButton = createButton("取消(C)", 'C');
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JLabel("可多选，字段在“字段维护”中定义"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(propList), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		GM.setDialogDefaultButton(this, okButton, cancelButton);
		setLocationRelativeTo(owner);
	}

	private JButton createButton(String caption, char mnemonic) {
		JButton btn = new JButton(caption);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.setMnemonic(mnemonic);
		btn.addActionListener(this);
		return btn;
	}

	public int getOption() {
		return option;
	}

	/**
	 * 选中的字段名，按列表中的次序
	 */
	public String[] getProps() {
		return props;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			List sel = propList.getSelectedValuesList();
			// With nothing selected, OK still sets OK_OPTION but props becomes an empty array, so
			// callers must handle zero fields.
			props = (String[]) sel.toArray(new String[sel.size()]);
			option = JOptionPane.OK_OPTION;
		}
		// Every button closes the dialog; only OK records a result before that.
		dispose();
	}
}
