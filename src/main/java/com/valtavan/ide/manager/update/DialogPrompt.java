/*
 * Modal dialog that asks whether to install a newer version. It shows both version numbers at the
 * top, the release notes in a scrollable wrapped area, and Update/Later buttons at the bottom.
 * Because it is modal, show() blocks until a button disposes it; the caller then reads getOption
 * and, in automatic mode, getPrompt. The "ask next time" checkbox exists only when isAuto is true.
 */
package com.valtavan.ide.manager.update;

import com.valtavan.ide.common.GM;
import com.valtavan.resources.ManageMsg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogPrompt extends JDialog {
	
	private JCheckBox promptCheckBox;
	JButton okbtn;
	JButton cancelbtn;
	/**
	 * Stays -1 if the dialog is closed without pressing a button; 0 means update and 2 means
	 * later.
	 */
	private int option = -1;

	public DialogPrompt(Frame owner, String serverVersion, String localVersion, String newProps, boolean isAuto) {
		super(owner);
		okbtn = new JButton();
		cancelbtn = new JButton();
		this.setTitle(ManageMsg.get().getMessage("dp.title"));
		this.setModal(true);

		this.setSize(600, 480);
		
		this.okbtn.setText(ManageMsg.get().getMessage("dp.update"));
		this.okbtn.setMargin(new Insets(2, 10, 2, 10));
		okbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okbtn_actionPerformed(e);
			}
		});
		cancelbtn.setText(ManageMsg.get().getMessage("dp.later"));
		cancelbtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelbtn_actionPerformed(e);
			}
		});
		cancelbtn.setMargin(new Insets(2, 10, 2, 10));

		okbtn.setMnemonic('U');
		cancelbtn.setMnemonic('L');
		JPanel panel = new JPanel();
		if(isAuto){
			promptCheckBox = new JCheckBox(ManageMsg.get().getMessage("dp.nexttime"), true);
			panel.add(promptCheckBox);
		}
		panel.add(okbtn);
		panel.add(cancelbtn);
		Container pane = this.getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(panel, BorderLayout.SOUTH);
		
		GM.setDialogDefaultButton(this, okbtn, cancelbtn);

		JLabel label = new JLabel(ManageMsg.get().getMessage("dp.label", serverVersion, localVersion));
		pane.add(label, BorderLayout.NORTH);
		
		// The text area wraps lines and never scrolls horizontally, so long notes stay within the
		// 600-pixel dialog width.
		JTextArea area = new JTextArea(newProps);
		area.setLineWrap(true);
		pane.add(new JScrollPane(area,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
	}

	void cancelbtn_actionPerformed(ActionEvent e) {
		option = 2;
		this.dispose();
	}
	
	public int getOption(){
		return this.option;
	}
	
	/**
	 * Only valid for a dialog built with isAuto true, since promptCheckBox is created only then;
	 * true means keep prompting about this version.
	 */
	public boolean getPrompt(){
		return promptCheckBox.isSelected();
	}

	void okbtn_actionPerformed(ActionEvent e) {
		option = 0;
		this.dispose();
	}
}
