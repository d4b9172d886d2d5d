/*
 * Edits the group-analysis options in a modal dialog: ConfigOptions values are loaded into the
 * controls on open and written back on OK. save stores every control into ConfigOptions, then
 * calls PROMPT.applyOptions so the group model picks up the row limit, summary limit, adjust type
 * and sizes. It then writes the configuration file, and the dialog closes only when that write
 * succeeds.
 */
package com.valtavan.ide.prompt.dialog;

import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prompt.PROMPT;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 分组分析的选项：分组显示的最大行数、汇总的最大个数、行列尺寸和过滤对话框的样式。
 * 确定时写入配置文件(ConfigOptions.save)并用到分组模型上
 */
public class DialogOptionsPROMPT extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Both limits are whole numbers from 1 up; the step of 100 only affects the arrow buttons.
	 */
	private JSpinner jSMaxRow = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 100));
	private JSpinner jSMaxSize = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 100));
	/**
	 * The selected index is stored as iAdjustType, so the order of these three labels must match
	 * adjust type values 0 to 2.
	 */
	private JComboBox jCBAdjust = new JComboBox(new String[] {"缺省尺寸", "自动列宽", "自动行高"});
	/**
	 * Sizes are doubles in the dialog and are stored as floats.
	 */
	private JSpinner jSColWidth = new JSpinner(new SpinnerNumberModel(1d, 1d, 9999d, 1d));
	private JSpinner jSRowHeight = new JSpinner(new SpinnerNumberModel(1d, 1d, 9999d, 1d));
	private JSpinner jSIndent = new JSpinner(new SpinnerNumberModel(0, 0, 999, 1));
	private JCheckBox jCBRowExp = new JCheckBox("按行编辑过滤条件");

	public DialogOptionsPROMPT() {
		super(GV.appFrame, "选项", true);
		JPanel p = new JPanel(new GridBagLayout());
		int r = 0;
		row(p, ++r, "分组显示的最大行数", jSMaxRow);
		row(p, ++r, "汇总的最大个数", jSMaxSize);
		row(p, ++r, "行列尺寸", jCBAdjust);
		row(p, ++r, "列宽", jSColWidth);
		row(p, ++r, "行高", jSRowHeight);
		row(p, ++r, "缩进", jSIndent);
		p.add(jCBRowExp, GM.getGBC(++r, 2, true));
		p.add(new JPanel(), GM.getGBC(++r, 1, false, true));

		jSMaxRow.setValue(ConfigOptions.iAnalyzeMaxGroupRow);
		jSMaxSize.setValue(ConfigOptions.iAnalyzeMaxGroupSize);
		// A stored adjust type outside 0 to 2 makes setSelectedIndex throw, and the dialog fails
		// to open.
		jCBAdjust.setSelectedIndex(ConfigOptions.iAdjustType.byteValue());
		jSColWidth.setValue(new Double(ConfigOptions.fAnalyzeColWidth.doubleValue()));
		jSRowHeight.setValue(new Double(ConfigOptions.fAnalyzeRowHeight.doubleValue()));
		jSIndent.setValue(ConfigOptions.iAnalyzeIndent);
		jCBRowExp.setSelected(ConfigOptions.bRowExp.booleanValue());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton jBOK = new JButton("确定");
		jBOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (save()) dispose();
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
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		GM.setDialogDefaultButton(this, jBOK, jBCancel);
		setSize(360, 300);
		GM.centerWindow(this);
	}

	private void row(JPanel p, int row, String text, Component c) {
		p.add(new JLabel(text), GM.getGBC(row, 1));
		p.add(c, GM.getGBC(row, 2, true));
	}

	/**
	 * 选项生效并写入配置文件；写出错时显示错误，对话框不关闭
	 */
	private boolean save() {
		// These casts rely on the integer spinner models above. The size spinners are read through
		// Number because their models hold Double.
		ConfigOptions.iAnalyzeMaxGroupRow = (Integer) jSMaxRow.getValue();
		ConfigOptions.iAnalyzeMaxGroupSize = (Integer) jSMaxSize.getValue();
		ConfigOptions.iAdjustType = new Byte((byte) jCBAdjust.getSelectedIndex());
		ConfigOptions.fAnalyzeColWidth = new Float(((Number) jSColWidth.getValue()).floatValue());
		ConfigOptions.fAnalyzeRowHeight = new Float(((Number) jSRowHeight.getValue()).floatValue());
		// The indent and the row-edit flag are only stored; applyOptions does not pass them on.
		ConfigOptions.iAnalyzeIndent = (Integer) jSIndent.getValue();
		ConfigOptions.bRowExp = Boolean.valueOf(jCBRowExp.isSelected());
		// The options take effect before the file is written. They stay in force for this session
		// even if saving fails and the dialog remains open.
		PROMPT.applyOptions();
		try {
			ConfigOptions.save(ConfigOptions.TYPE_PROMPT);
			return true;
		} catch (Throwable t) {
			GM.showException(t);
			return false;
		}
	}
}
