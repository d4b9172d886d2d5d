/*
 * Collects an application name, a parent directory and a display name, with a "..." button that
 * opens a directory chooser. OK only checks that the name is non-blank. It then closes the dialog
 * and passes the values to owner.newApp, which does the actual creation.
 */
package com.valtavan.ide.role.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.resources.RmMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * 新建应用：在所选目录下建立以应用名命名的应用目录，显示名缺省为应用名
 */
public class NewApp extends RmDialog {
	JTextField jTFName = new JTextField(20);
	JTextField jTFPath = new JTextField(30);
	JTextField jTFRootName = new JTextField(20);
	JButton jBPath = new JButton("...");
	ROLE owner;

	public NewApp(ROLE owner) {
		super(RmMsg.getMessage("mb_2"));
		this.owner = owner;
		// The default parent directory is the "apps" folder under ROLE.rootPath.
		jTFPath.setText(ROLE.rootPath + File.separator + "apps");
		addRow(0, "na_1", jTFName);
		addRow(1, "na_2", jTFPath);
		// Uses the same (row, column) arguments as addRow, so the button sits in row 1, column 2,
		// to the right of the path field.
		panel.add(jBPath, GM.getGBC(1, 2));
		addRow(2, "na_3", jTFRootName);
		jBPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at whatever path is currently typed.
				JFileChooser chooser = new JFileChooser(jTFPath.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(NewApp.this) == JFileChooser.APPROVE_OPTION) {
					jTFPath.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		showDialog();
	}

	void ok() {
		String name = jTFName.getText().trim();
		// A blank name keeps the dialog open.
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, RmMsg.getMessage("na_4"));
			return;
		}
		String rootName = jTFRootName.getText().trim();
		// The dialog is closed before newApp runs. A blank display name falls back to the app
		// name, e.g. "sales" with no display name gives "sales". The path is passed as typed and
		// is not checked here.
		dispose();
		owner.newApp(name, jTFPath.getText().trim(), rootName.length() == 0 ? name : rootName);
	}
}
