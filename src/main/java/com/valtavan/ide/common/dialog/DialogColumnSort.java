/*
 * Collects an ordered list of sort columns, each ascending or descending, in a table whose column
 * cells are chosen from the names given to the constructor. For grid sorting it also shows a layer
 * spinner and a sub-row check box; for table sorting these stay hidden. The caller fills the
 * dialog with init and setSortColumns. After OK, the caller reads the rows back as names, as
 * numbers into the column list, as 1/-1 values or as descending flags.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 按列排序：依次选排序的列和升降序。网格排序时还可选排序的层次和下层行是否随之移动；
 * 表排序时列为字段名，次序值大于0升序、小于0降序
 */
public class DialogColumnSort extends DialogBase {
	private static final int COL_COLUMN = 1, COL_ORDER = 2;
	/**
	 * Order cells hold these Integer objects. isDesc compares with equals, so any Integer -1
	 * counts as descending and everything else as ascending.
	 */
	private static final Integer ASC = new Integer(1), DESC = new Integer(-1);

	private String[] columns;
	private final String columnTitle = mm.getMessage("dialogcolumnsort.column");
	JTableEx tableSort = new JTableEx(new String[] {mm.getMessage("dialogargument.index"), columnTitle,
			mm.getMessage("dialogcolumnsort.order")});
	/**
	 * The layer runs from 0 to 99 and starts at 0.
	 */
	JSpinner jSLayer = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
	JCheckBox jCBSubDown = new JCheckBox();
	JButton jBAdd = new JButton();
	JButton jBDelete = new JButton();

	/**
	 * 网格排序
	 * @param columns 可排序的列名，如A、B、C
	 */
	public DialogColumnSort(String[] columns) {
		this(columns, false);
	}

	/**
	 * @param isTable true为表按字段排序，没有层次选项
	 */
	public DialogColumnSort(String[] columns, boolean isTable) {
		super(IdeCommonMessage.get().getMessage("dialogcolumnsort.title"), ModalityType.APPLICATION_MODAL);
		// A null column list becomes empty, so the drop-down has no choices and new rows get no
		// column.
		this.columns = columns == null ? new String[0] : columns;
		Vector cols = new Vector();
		for (int i = 0; i < this.columns.length; i++) {
			cols.add(this.columns[i]);
		}
		Vector orders = new Vector(), orderDisps = new Vector();
		orders.add(ASC);
		orders.add(DESC);
		orderDisps.add(mm.getMessage("dialogcolumnsort.asc"));
		orderDisps.add(mm.getMessage("dialogcolumnsort.desc"));
		tableSort.setIndexCol(0);
		tableSort.setColumnDropDown(COL_COLUMN, cols, cols);
		tableSort.setColumnDropDown(COL_ORDER, orders, orderDisps);

		jBAdd.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_add.gif"));
		jBAdd.setToolTipText(mm.getMessage("dialogargument.add"));
		jBAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableSort.acceptText();
				int row = tableSort.addRow();
				// A new row takes the first column and ascending order; with no columns, its
				// column cell is not set.
				if (DialogColumnSort.this.columns.length > 0) {
					tableSort.data.setValueAt(DialogColumnSort.this.columns[0], row, COL_COLUMN);
				}
				tableSort.data.setValueAt(ASC, row, COL_ORDER);
				tableSort.selectRow(row);
			}
		});
		jBDelete.setIcon(GM.getImageIcon(GC.PATH_RESOURCES + "b_delete.gif"));
		jBDelete.setToolTipText(mm.getMessage("dialogargument.delete"));
		jBDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tableSort.acceptText();
				tableSort.deleteSelectedRows();
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		tools.add(jBAdd);
		tools.add(jBDelete);
		top.add(tools, BorderLayout.EAST);
		if (!isTable) {
			JPanel layer = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
			layer.add(new JLabel(mm.getMessage("dialogcolumnsort.layer")));
			layer.add(jSLayer);
			jCBSubDown.setText(mm.getMessage("dialogcolumnsort.subdown"));
			// Checked by default in grid mode. In table mode the box is never shown or checked, so
			// isSubDown returns false.
			jCBSubDown.setSelected(true);
			layer.add(jCBSubDown);
			top.add(layer, BorderLayout.WEST);
		}

		JPanel center = new JPanel(new BorderLayout());
		center.add(top, BorderLayout.NORTH);
		center.add(new JScrollPane(tableSort), BorderLayout.CENTER);
		getContentPane().add(center, BorderLayout.CENTER);
		setSize(460, 300);
		GM.centerWindow(this);
	}

	/**
	 * Every row needs a column, and no column may be used twice.
	 */
	boolean verify() {
		tableSort.acceptText();
		return tableSort.verifyColumnData(COL_COLUMN, columnTitle);
	}

	/**
	 * @param layer 开始时的排序层次
	 */
	public void init(int layer) {
		// Negative layers are clamped to 0.
		jSLayer.setValue(new Integer(Math.max(0, layer)));
	}

	/**
	 * @param sortCols 已有的排序列
	 * @param sortValues 各列的次序，大于0升序、小于0降序；null时都升序
	 */
	public void setSortColumns(String[] sortCols, int[] sortValues) {
		tableSort.removeAllRows();
		for (int i = 0; sortCols != null && i < sortCols.length; i++) {
			// A missing or too short sortValues, or a value of 0, gives ascending: sortValues {-1}
			// with columns {A, B} loads A descending and B ascending.
			boolean desc = sortValues != null && i < sortValues.length && sortValues[i] < 0;
			tableSort.addRow(new Object[] {null, sortCols[i], desc ? DESC : ASC});
		}
	}

	public String[] getSortColumns() {
		String[] cols = new String[tableSort.getRowCount()];
		for (int i = 0; i < cols.length; i++) {
			// A row whose column cell was never set gives null here.
			cols[i] = (String) tableSort.data.getValueAt(i, COL_COLUMN);
		}
		return cols;
	}

	/**
	 * 1 ascending, -1 descending, one a sort column
	 */
	public int[] getSortValues() {
		int[] values = new int[tableSort.getRowCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = isDesc(i) ? -1 : 1;
		}
		return values;
	}

	private boolean isDesc(int row) {
		return DESC.equals(tableSort.data.getValueAt(row, COL_ORDER));
	}

	/**
	 * Numbers of the sort columns in the column list, from 1: with columns A, B, C, sorting by C
	 * then A gives {3, 1}.
	 */
	public int[] getSortColumnNos() {
		String[] cols = getSortColumns();
		int[] nos = new int[cols.length];
		for (int i = 0; i < cols.length; i++) {
			// The inner loop does not stop at a match, so if a name appears twice in the column
			// list the later position wins. A name not in the list leaves 0.
			for (int j = 0; j < columns.length; j++) {
				if (columns[j].equals(cols[i])) nos[i] = j + 1;
			}
		}
		return nos;
	}

	public boolean[] getSortDescs() {
		boolean[] descs = new boolean[tableSort.getRowCount()];
		for (int i = 0; i < descs.length; i++) {
			descs[i] = isDesc(i);
		}
		return descs;
	}

	public int getLayer() {
		// In table mode the spinner is hidden, so this is 0 unless init set another value.
		return ((Number) jSLayer.getValue()).intValue();
	}

	/**
	 * 下层行是否随排序的行移动
	 */
	public boolean isSubDown() {
		return jCBSubDown.isSelected();
	}
}
