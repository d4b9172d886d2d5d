package com.valtavan.ide.common.escontrol;

import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.table.TableCellEditor;

/**
 * 下拉表格框的弹出部分：显示ESJComboBoxTableEditor的表格，单击一行即选中该行
 */
public class JTableExPopup extends BasicComboPopup {
	private JTableEx table;
	private JScrollPane tableScroll;

	public JTableExPopup(JComboBox comboBox) {
		super(comboBox);
	}

	/**
	 * The table is taken when the popup first shows, since the combo's UI, and so this popup, is
	 * made before the editor has its table.
	 */
	private void initTable() {
		JTableEx t = ((ESJComboBoxTableEditor) comboBox).getTable();
		if (t == table) return;
		table = t;
		removeAll();
		setLayout(new BorderLayout());
		tableScroll = new JScrollPane(table);
		add(tableScroll, BorderLayout.CENTER);
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (row < 0) return;
				// A Number selects that row of the table; see ESJComboBoxTableEditor.setSelectedItem.
				comboBox.setSelectedItem(new Integer(row));
				hide();
				if (comboBox instanceof TableCellEditor) ((TableCellEditor) comboBox).stopCellEditing();
			}
		});
	}

	/**
	 * As wide as the combo and at most ten rows high.
	 */
	public void show() {
		initTable();
		int rows = Math.min(Math.max(table.getRowCount(), 1), 10);
		int height = rows * table.getRowHeight() + table.getTableHeader().getPreferredSize().height + 4;
		Dimension d = new Dimension(Math.max(comboBox.getWidth(), 100), height);
		tableScroll.setPreferredSize(d);
		setPopupSize(d);
		show(comboBox, 0, comboBox.getHeight());
	}
}
