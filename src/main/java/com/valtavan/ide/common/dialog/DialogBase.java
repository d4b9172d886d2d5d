/*
 * Base for dialogs with OK and Cancel stacked on the right, owned by whatever window is active
 * when the dialog is built and using the modality the subclass passes. OK calls verify and, only
 * when it returns true, records OK_OPTION and calls close. Cancel calls close directly, so
 * getOption reports OK only after a verified OK.
 */
package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 确定、取消按钮竖排在右侧的对话框，属于当前活动的窗口。确定时先verify，
 * 通过后getOption为JOptionPane.OK_OPTION，否则为CANCEL_OPTION
 */
abstract class DialogBase extends JDialog {
	MessageManager mm = IdeCommonMessage.get();
	/**
	 * Starts as CANCEL_OPTION, so any way of closing other than a verified OK reports cancel.
	 */
	int m_option = JOptionPane.CANCEL_OPTION;
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();
	JPanel panelButtons = new JPanel(new VerticalFlowLayout());

	DialogBase(String title, ModalityType modality) {
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title, modality);
		jBOK.setText(mm.getMessage("button.ok"));
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!verify()) return;
				m_option = JOptionPane.OK_OPTION;
				close();
			}
		});
		jBCancel.setText(mm.getMessage("button.cancel"));
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		panelButtons.add(jBOK);
		panelButtons.add(jBCancel);
		getContentPane().add(panelButtons, BorderLayout.EAST);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
	}

	/**
	 * Checked before OK closes the dialog; a subclass shows its own message and returns false.
	 */
	boolean verify() {
		return true;
	}

	/**
	 * Both buttons end here, so an override runs for OK and Cancel alike and must dispose the
	 * dialog itself.
	 */
	void close() {
		dispose();
	}

	public int getOption() {
		return m_option;
	}
}
