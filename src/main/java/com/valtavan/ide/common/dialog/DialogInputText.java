/*
 * Shows a block of text in a wrapping text area in a modal dialog owned by the window active at
 * construction. setText loads the text, show() centres the dialog at whatever size is set then,
 * and Close disposes it.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 显示一段较长的文字(如处理报告或异常堆栈)，文字可以选中复制
 */
public class DialogInputText extends JDialog {
	JTextArea textArea = new JTextArea();
	JButton jBClose = new JButton();

	public DialogInputText() {
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				IdeCommonMessage.get().getMessage("dialoginputtext.title"), ModalityType.APPLICATION_MODAL);
		textArea.setLineWrap(true);
		jBClose.setText(IdeCommonMessage.get().getMessage("button.close"));
		jBClose.setMnemonic('C');
		jBClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBClose);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 300);
		GM.setDialogDefaultButton(this, jBClose, jBClose);
	}

	public void setText(String text) {
		textArea.setText(text);
		// The caret moves to the start so the scroll pane opens at the top, not at the end of the
		// text.
		textArea.setCaretPosition(0);
	}

	/**
	 * Centred at the size that callers set before showing.
	 */
	public void show() {
		GM.centerWindow(this);
		super.show();
	}
}
