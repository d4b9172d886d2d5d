package com.valtavan.ide.role.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.role.ROLE;
import com.valtavan.ide.role.resources.RmMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 新建应用：在所选目录下建立以应用名命名的应用目录
 */
public class NewApp extends JDialog {
	JTextField jTFName = new JTextField(20);
	JTextField jTFPath = new JTextField(30);
	JTextField jTFRootName = new JTextField(20);
	JButton jBPath = new JButton("...");
	JButton jBOK = new JButton(RmMsg.getMessage("ls_1"));
	JButton jBCancel = new JButton(RmMsg.getMessage("up_2"));

	public NewApp(final ROLE owner) {
		super(owner, RmMsg.getMessage("mb_2"), true);
		jTFPath.setText(ROLE.rootPath + File.separator + "apps");
		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(RmMsg.getMessage("na_1")), GM.getGBC(0, 0));
		p.add(jTFName, GM.getGBC(0, 1, true));
		p.add(new JLabel(RmMsg.getMessage("na_2")), GM.getGBC(1, 0));
		p.add(jTFPath, GM.getGBC(1, 1, true));
		p.add(jBPath, GM.getGBC(1, 2));
		p.add(new JLabel(RmMsg.getMessage("na_3")), GM.getGBC(2, 0));
		p.add(jTFRootName, GM.getGBC(2, 1, true));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		jBPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(jTFPath.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(NewApp.this) == JFileChooser.APPROVE_OPTION) {
					jTFPath.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String name = jTFName.getText().trim();
				if (name.length() == 0) {
					JOptionPane.showMessageDialog(NewApp.this, RmMsg.getMessage("na_4"));
					return;
				}
				String rootName = jTFRootName.getText().trim();
				dispose();
				owner.newApp(name, jTFPath.getText().trim(), rootName.length() == 0 ? name : rootName);
			}
		});
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
		pack();
		GM.centerWindow(this);
		setVisible(true);
	}
}
