/*
 * Edits a condition expression in a text area next to a list of column names. Double-clicking a
 * name types it at the caret, replacing any selected text, and returns focus to the text area.
 * setColumns and setWhere fill the panel, and getWhere reads back the trimmed text.
 */
package com.valtavan.ide.common.control;

import com.valtavan.ide.common.swing.JListEx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * 编辑条件表达式：左边是条件文字，右边是可用的列名，双击列名插入到光标处
 */
public class PanelEditWhere extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextArea textWhere = new JTextArea();
	private JListEx listColumns = new JListEx();

	public PanelEditWhere() {
		setLayout(new BorderLayout());
		JScrollPane columns = new JScrollPane(listColumns);
		columns.setPreferredSize(new Dimension(120, 100));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(textWhere),
				columns);
		// Weight 1 gives all extra width to the text side, so the column list keeps about its
		// preferred 120 pixels.
		split.setResizeWeight(1);
		add(split, BorderLayout.CENTER);
		listColumns.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Single clicks only change the selection in the list.
				if (e.getClickCount() != 2) return;
				Object col = listColumns.getSelectedValue();
				if (col != null) {
					textWhere.replaceSelection(col.toString());
					textWhere.requestFocus();
				}
			}
		});
	}

	/**
	 * @param columns 可用的列名，null时没有
	 */
	public void setColumns(String[] columns) {
		Vector v = new Vector();
		if (columns != null) {
			// A fresh Vector replaces the whole list on each call; null leaves the list empty.
			for (int i = 0; i < columns.length; i++) v.add(columns[i]);
		}
		listColumns.setListData(v);
	}

	/**
	 * @return 去掉首尾空白的条件，没有条件时为null
	 */
	public String getWhere() {
		String s = textWhere.getText().trim();
		// Text made only of whitespace counts as no condition.
		return s.length() == 0 ? null : s;
	}

	public void setWhere(String where) {
		// Null clears the text area.
		textWhere.setText(where == null ? "" : where);
	}
}
