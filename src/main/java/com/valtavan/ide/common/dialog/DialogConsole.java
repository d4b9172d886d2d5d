/*
 * A non-modal window that shows a text area supplied by the caller, read-only, with buttons to
 * empty it and to close. The Close button calls GM.setWindowDimension before disposing, pairing
 * with the GM.loadWindowSize call made at construction.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 控制台窗口：显示Console接管的标准输出和错误输出，可以清空。不是模式窗口
 */
public class DialogConsole extends JDialog {
	private MessageManager mm = IdeCommonMessage.get();
	private JTextArea textArea;
	JButton jBClear = new JButton();
	JButton jBClose = new JButton();

	/**
	 * @param textArea Console写入的文本框，null时新建一个空的
	 */
	public DialogConsole(Frame owner, JTextArea textArea) {
		super(owner, IdeCommonMessage.get().getMessage("dialogconsole.title"), false);
		this.textArea = textArea == null ? new JTextArea() : textArea;
		// The caller's own area is held, not copied, so it stays read-only after this dialog is
		// gone.
		this.textArea.setEditable(false);
		jBClear.setText(mm.getMessage("dialogconsole.clear"));
		// Clear uses L as its mnemonic, leaving C to Close.
		jBClear.setMnemonic('L');
		jBClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This empties the shared area itself, so the text is gone for any other view of
				// the same area too.
				DialogConsole.this.textArea.setText("");
			}
		});
		jBClose.setText(mm.getMessage("button.close"));
		jBClose.setMnemonic('C');
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GM.setWindowDimension(DialogConsole.this);
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBClear);
		buttons.add(jBClose);
		getContentPane().add(new JScrollPane(this.textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(600, 400);
		GM.centerWindow(this);
		GM.loadWindowSize(this);
		GM.setDialogDefaultButton(this, jBClose, jBClose);
	}
}
