/*
 * Read-only modal table of the analysis environment. It has one row per parameter in the global
 * context, with its name and displayed value, then one row per loaded space, with its name only.
 * The rows are filled once in the constructor, so the dialog shows a snapshot and does not refresh
 * while it is open.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.olap.GVOLAP;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 查看分析环境：载入的参数(.dex文件中的表)和载入的空间文件
 */
public class DialogViewEnv extends JDialog {
	private static final long serialVersionUID = 1L;

	private JTableEx table = new JTableEx("类别,名称,值");

	public DialogViewEnv() {
		super(GV.appFrame, "查看环境", true);
		ParamList pl = GVOLAP.globalCtx.getParamList();
		// A null parameter list gives no parameter rows; the space rows still follow.
		for (int i = 0; pl != null && i < pl.count(); i++) {
			Param p = pl.get(i);
			int r = table.addRow();
			table.data.setValueAt("参数", r, 0);
			table.data.setValueAt(p.getName(), r, 1);
			// The value is turned into display text through GM.renderValueText, not shown as the
			// raw object.
			table.data.setValueAt(GM.renderValueText(p.getValue()), r, 2);
		}
		for (int i = 0; i < GVOLAP.spaces.size(); i++) {
			int r = table.addRow();
			table.data.setValueAt("空间", r, 0);
			// Space rows leave the value column empty.
			table.data.setValueAt(GVOLAP.spaces.get(i), r, 1);
		}
		// All three columns are locked, so the table can only be read.
		table.setColumnEditable(0, false);
		table.setColumnEditable(1, false);
		table.setColumnEditable(2, false);
		JButton close = new JButton("关闭(C)");
		close.setMnemonic('C');
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(500, 360);
		// The Close button is passed as both the default button and the cancel button.
		GM.setDialogDefaultButton(this, close, close);
	}
}
