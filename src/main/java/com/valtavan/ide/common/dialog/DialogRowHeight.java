package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 设置行高或列宽(像素)
 */
public class DialogRowHeight extends JDialog {
	private MessageManager mm = IdeCommonMessage.get();
	private int m_option = JOptionPane.CANCEL_OPTION;
	JSpinner jSSize = new JSpinner();
	JButton jBOK = new JButton();
	JButton jBCancel = new JButton();

	/**
	 * @param isRow true设置行高，false设置列宽
	 * @param size 当前的值
	 */
	public DialogRowHeight(boolean isRow, float size) {
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				IdeCommonMessage.get().getMessage(isRow ? "dialogrowheight.rowtitle" : "dialogrowheight.coltitle"),
				ModalityType.APPLICATION_MODAL);
		// Sizes run from 1 to 9999 pixels in steps of 1; a size below 1 starts at 1.
		jSSize.setModel(new SpinnerNumberModel(new Double(Math.max(1, size)), new Double(1), new Double(9999),
				new Double(1)));
		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(mm.getMessage(isRow ? "dialogrowheight.row" : "dialogrowheight.col")), GM.getGBC(1, 1));
		p.add(jSSize, GM.getGBC(1, 2, true));
		p.add(new JPanel(), GM.getGBC(2, 1, false, true));
		jBOK.setText(mm.getMessage("button.ok"));
		jBOK.setMnemonic('O');
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_option = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		jBCancel.setText(mm.getMessage("button.cancel"));
		jBCancel.setMnemonic('C');
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new VerticalFlowLayout());
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);
		setSize(300, 120);
		GM.centerWindow(this);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
	}

	/**
	 * JOptionPane.OK_OPTION after OK, otherwise CANCEL_OPTION
	 */
	public int getOption() {
		return m_option;
	}

	public float getRowHeight() {
		return ((Number) jSSize.getValue()).floatValue();
	}
}
