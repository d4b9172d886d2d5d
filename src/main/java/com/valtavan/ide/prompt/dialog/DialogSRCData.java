/*
 * Asks for the source data of a new grouping: either a named sequence from lists built by GMPMT,
 * or a typed expression. OK is accepted only when getSrcData returns something. After the modal
 * dialog returns, the caller reads getOption and then getSrcData.
 */
package com.valtavan.ide.prompt.dialog;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prompt.GMPMT;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 选择分组的源数据：全局参数和空间常量中的序列，或者计算出序列的表达式
 */
public class DialogSRCData extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as cancel, so closing by the window frame or by the Cancel button both report
	 * CANCEL_OPTION.
	 */
	private int m_option = JOptionPane.CANCEL_OPTION;
	private JRadioButton jRBSeries = new JRadioButton("序列");
	private JRadioButton jRBExp = new JRadioButton("表达式");
	private JComboBox jCBSeries = new JComboBox();
	private JTextArea textExp = new JTextArea(4, 30);
	/** 与下拉框中的名字对应的值：序列，或空间常量的名字 */
	private Vector values;

	/**
	 * @param isTree true时列出带层次信息的(树形)序列，否则列出普通序列
	 */
	public DialogSRCData(boolean isTree) {
		super(GV.appFrame, "源数据", true);
		// The lookup gives two parallel vectors: display names at index 0 and matching values at
		// index 1, so combo index i selects values.get(i).
		Vector[] series = isTree ? GMPMT.getHSeries() : GMPMT.getPSeries();
		values = series[1];
		for (int i = 0; i < series[0].size(); i++) {
			jCBSeries.addItem(series[0].get(i));
		}
		ButtonGroup bg = new ButtonGroup();
		bg.add(jRBSeries);
		bg.add(jRBExp);
		// The series choice is preselected only when there is something to choose; otherwise the
		// expression field is.
		jRBSeries.setSelected(values.size() > 0);
		jRBExp.setSelected(values.size() == 0);
		textExp.setLineWrap(true);

		JPanel center = new JPanel(new GridBagLayout());
		center.add(jRBSeries, GM.getGBC(1, 1));
		center.add(jCBSeries, GM.getGBC(1, 2, true));
		center.add(jRBExp, GM.getGBC(2, 1));
		center.add(new JScrollPane(textExp), GM.getGBC(2, 2, true, true));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton jBOK = new JButton("确定");
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (getSrcData() == null) {
					JOptionPane.showMessageDialog(DialogSRCData.this, "请选择序列或输入表达式。");
					return;
				}
				m_option = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		JButton jBCancel = new JButton("取消");
		jBCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
		setSize(420, 220);
		GM.centerWindow(this);
	}

	/**
	 * 选中的序列(或空间常量名)，或输入的表达式；都没有时为null
	 */
	public Object getSrcData() {
		if (jRBSeries.isSelected()) {
			int i = jCBSeries.getSelectedIndex();
			// No selection, as with an empty list, gives null.
			return i < 0 ? null : values.get(i);
		}
		String exp = textExp.getText();
		// Blank text gives null; other text is returned trimmed, so " a " becomes "a".
		return StringUtils.isValidString(exp) ? exp.trim() : null;
	}

	public int getOption() {
		return m_option;
	}
}
