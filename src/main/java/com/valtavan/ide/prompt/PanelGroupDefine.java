/*
 * Shows a one-line summary of the sheet's grouping, statistics and filter, next to buttons that
 * open the grouping dialog and the filter editor. SheetGroup.refresh calls refresh after each
 * regroup, and the two action methods pass straight back to the sheet.
 */
package com.valtavan.ide.prompt;

import com.valtavan.app.common.Section;
import com.valtavan.ide.common.GM;
import com.valtavan.olap.model.GroupModel;
import com.valtavan.olap.model.GroupModelConfig;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 分组页上方的定义条：列出当前的分组字段和统计，按钮打开分组定义对话框和过滤条件
 */
public class PanelGroupDefine extends JPanel {
	private static final long serialVersionUID = 1L;

	private SheetGroup sheet;
	private JLabel labelDefine = new JLabel();

	public PanelGroupDefine(SheetGroup sheet) {
		super(new BorderLayout());
		this.sheet = sheet;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		JButton jBDefine = new JButton("分组定义...");
		jBDefine.addActionListener(new DefineListenerOne(this));
		JButton jBFilter = new JButton("过滤...");
		jBFilter.addActionListener(new DefineListenerTwo(this));
		buttons.add(jBDefine);
		buttons.add(jBFilter);
		add(labelDefine, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
	}

	/**
	 * 显示当前的分组字段、统计和过滤条件
	 */
	void refresh() {
		GroupModelConfig config = sheet.getConfig();
		StringBuffer sb = new StringBuffer(" 分组：");
		String[] groups = config.getGroupColumns();
		sb.append(groups == null ? "无" : new Section(groups).toSectionString());
		// columns is read at the same index as functions, so the two arrays are expected to be the
		// same length. A function with no display name is shown by its raw text, for example
		// f(col) when no display name exists for f.
		String[] functions = config.getCalcFunctions();
		String[] columns = config.getCalcColumns();
		if (functions != null) {
			sb.append("    统计：");
			for (int i = 0; i < functions.length; i++) {
				if (i > 0) sb.append("；");
				String name = GroupModel.getDispFunctionName(functions[i]);
				sb.append(name == null ? functions[i] : name).append("(").append(columns[i]).append(")");
			}
		}
		if (config.getFilterExp() != null) {
			sb.append("    已过滤");
		}
		labelDefine.setText(sb.toString());
	}

	/**
	 * 分组定义
	 */
	void defineActionPerformed(ActionEvent e) {
		sheet.defineGroups();
	}

	/**
	 * 过滤
	 */
	void filterActionPerformed(ActionEvent e) {
		// filter can throw from the expression dialog or the regroup, and the error is shown here
		// instead of reaching the event thread. defineGroups declares no exceptions, so it needs
		// no wrapper.
		try {
			sheet.filter();
		} catch (Throwable x) {
			GM.showException(x);
		}
	}
}
