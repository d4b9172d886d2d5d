/*
 * Lets a user pick an ordered subset of columns by moving names between an available list and a
 * selected list, using buttons or double clicks that both go through move. setColumns splits the
 * fixed column set from the constructor into the two lists, move transfers entries from one list
 * to the other, and getColumns reads the selected list in its current order.
 */
package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 从一组列中依次选出若干列：左边为可选的列，右边为选中的列，按选中的次序
 */
public class DialogSelectColumns extends DialogBase {
	private String[] allColumns;
	DefaultListModel sourceModel = new DefaultListModel();
	DefaultListModel selectedModel = new DefaultListModel();
	JList listSource = new JList(sourceModel);
	JList listSelected = new JList(selectedModel);
	JButton jBAdd = new JButton(">");
	JButton jBRemove = new JButton("<");

	/**
	 * @param columns 可选的列
	 */
	public DialogSelectColumns(String[] columns) {
		super(IdeCommonMessage.get().getMessage("dialogselectcolumns.title"), ModalityType.APPLICATION_MODAL);
		// A null column set becomes empty, so the loops in setColumns need no null check on it.
		allColumns = columns == null ? new String[0] : columns;
		// With no preselection, every column starts in the available list.
		setColumns(null);
		jBAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(listSource, sourceModel, selectedModel);
			}
		});
		jBRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(listSelected, selectedModel, sourceModel);
			}
		});
		// A double click moves the column to the other side.
		listSource.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) move(listSource, sourceModel, selectedModel);
			}
		});
		listSelected.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) move(listSelected, selectedModel, sourceModel);
			}
		});

		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(mm.getMessage("dialogselectcolumns.source")), GM.getGBC(1, 1));
		p.add(new JLabel(mm.getMessage("dialogselectcolumns.selected")), GM.getGBC(1, 3));
		p.add(new JScrollPane(listSource), GM.getGBC(2, 1, true, true));
		JPanel moves = new JPanel(new VerticalFlowLayout());
		moves.add(jBAdd);
		moves.add(jBRemove);
		p.add(moves, GM.getGBC(2, 2, false, false));
		p.add(new JScrollPane(listSelected), GM.getGBC(2, 3, true, true));

		getContentPane().add(p, BorderLayout.CENTER);
		setSize(460, 320);
		GM.centerWindow(this);
	}

	/**
	 * Moves the selected items to the end of the other list.
	 */
	private static void move(JList from, DefaultListModel fromModel, DefaultListModel toModel) {
		// The selection is copied first, so removing items from the source list does not disturb
		// the loop; the moved items are appended to the target in their list order.
		Object[] items = from.getSelectedValues();
		for (int i = 0; i < items.length; i++) {
			// removeElement drops the first equal entry.
			fromModel.removeElement(items[i]);
			toModel.addElement(items[i]);
		}
	}

	/**
	 * @param columns 已选的列，按次序；不在可选列中的略去
	 */
	public void setColumns(String[] columns) {
		sourceModel.clear();
		selectedModel.clear();
		for (int i = 0; columns != null && i < columns.length; i++) {
			// Names are trimmed before matching. Example: with all columns A, B, C, the input "
			// C", X, A, C selects C then A, and B stays available.
			String c = columns[i].trim();
			for (int j = 0; j < allColumns.length; j++) {
				if (allColumns[j].equals(c) && !selectedModel.contains(c)) selectedModel.addElement(c);
			}
		}
		for (int j = 0; j < allColumns.length; j++) {
			// Whatever is not selected goes to the available list in the original column order.
			if (!selectedModel.contains(allColumns[j])) sourceModel.addElement(allColumns[j]);
		}
	}

	/**
	 * @return 选中的列，按选中的次序；没有选时返回null
	 */
	public String[] getColumns() {
		// An empty selection gives null, not an empty array, so callers must check for null.
		if (selectedModel.isEmpty()) return null;
		String[] cols = new String[selectedModel.size()];
		selectedModel.copyInto(cols);
		return cols;
	}
}
