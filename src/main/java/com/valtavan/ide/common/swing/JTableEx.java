/*
 * Wraps a DefaultTableModel, data, that callers read and write directly, while the JTable view
 * shows it. Row operations first commit any open edit through acceptText, then change the model,
 * then renumber the optional index column from the first row affected. Editability is kept as a
 * set of model column indexes that isCellEditable checks before the default rule. Hiding a column
 * shrinks it to zero width, and its old widths are kept in minimizedCols keyed by TableColumn;
 * that map is emptied whenever columns are rebuilt from the model. A selection listener, a mouse
 * listener and a key listener turn selection changes, clicks and the Insert/Delete keys into calls
 * on overridable methods or row edits.
 */
package com.valtavan.ide.common.swing;

import com.valtavan.common.MessageManager;
import com.valtavan.ide.common.resources.IdeCommonMessage;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * 扩展的表格：数据放在公有的data模型中，列可按标题查找，可设序号列、下拉列、勾选列，
 * 行可增删移动；鼠标单击、双击、右击和选中行变化分别转给可覆盖的方法。
 * 除getColumn(int)、minimizeColumn、recoverColumn用显示列号外，行列号都是模型中的序号。
 */
public class JTableEx extends JTable implements MouseListener {
	/** 表格的数据模型，调用者直接用它读写单元格 */
	public DefaultTableModel data = new DefaultTableModel();

	/** 序号列，-1表示没有 */
	private int indexCol = -1;
	/** 不可编辑的列(模型序号) */
	private HashSet uneditableCols = new HashSet();
	/** 被最小化的列及其原来的宽度{最小,最大,首选} */
	private HashMap minimizedCols = new HashMap();
	/** 为true时键盘上的插入、删除键不再增删行 */
	private boolean isStatic = false;
	/** 最近一次通知过的焦点行 */
	private int focusRow = -1;
	/** 缺省的文本编辑器，setClickCountToStart对它起作用 */
	private DefaultCellEditor textEditor = new DefaultCellEditor(new JTextField());

	public JTableEx() {
		setModel(data);
		init();
	}

	/**
	 * @param titles 逗号分隔的列标题
	 */
	public JTableEx(String titles) {
		// String.split does no trimming, so "A, B" yields the titles "A" and " B".
		this(titles.split(","));
	}

	public JTableEx(String[] titles) {
		setModel(data);
		data.setColumnIdentifiers(titles);
		init();
	}

	private void init() {
		// The shared textEditor becomes the default editor, which is why setClickCountToStart and
		// setColumnDefaultEditor can act on it later.
		setDefaultEditor(Object.class, textEditor);
		addMouseListener(this);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped, and a row equal to the last reported one is not
				// reported again. Clearing the selection reports the new row as -1.
				if (e.getValueIsAdjusting()) return;
				int row = getSelectedRow();
				if (row == focusRow) return;
				int old = focusRow;
				focusRow = row;
				rowfocusChanged(old, row);
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Keys only change the rows of a table that is not static, not editing, and whose
				// selected cell may be edited; read-only tables keep their rows.
				if (isStatic || isEditing()) return;
				int row = getSelectedRow(), col = getSelectedColumn();
				if (row < 0 || col < 0 || !isCellEditable(row, col)) return;
				if (e.getKeyCode() == KeyEvent.VK_INSERT) {
					// Insert appends at the end rather than at the selected row, then selects and
					// scrolls to the new row.
					selectRow(addRow());
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					deleteSelectedRows();
					e.consume();
				}
			}
		});
	}

	/**
	 * 结束正在进行的编辑，把编辑器中的文字写入数据
	 */
	public void acceptText() {
		// An editor may refuse to stop; JTextAreaEditor does so when its text cannot be converted.
		// The edit is then cancelled and its text dropped, so no row operation runs with an editor
		// still open.
		if (isEditing() && !getCellEditor().stopCellEditing()) {
			getCellEditor().cancelCellEditing();
		}
	}

	/**
	 * 追加一个空行
	 * @return 新行的行号
	 */
	public int addRow() {
		// The new row holds one null per column.
		return addRow(new Object[data.getColumnCount()]);
	}

	/**
	 * 追加一行
	 * @param values 各列的值
	 * @return 新行的行号
	 */
	public int addRow(Object[] values) {
		acceptText();
		data.addRow(values);
		int row = data.getRowCount() - 1;
		// The index column gets the 1-based row number, e.g. 3 for the third row.
		if (indexCol >= 0) data.setValueAt(new Integer(row + 1), row, indexCol);
		return row;
	}

	/**
	 * 在指定行前插入一行，行号越界时追加
	 * @return 新行的行号
	 */
	public int insertRow(int row, Object[] values) {
		acceptText();
		// Out-of-range positions append: with 4 rows, a request for -1 or 9 inserts at row 4.
		if (row < 0 || row > data.getRowCount()) row = data.getRowCount();
		if (values == null) values = new Object[data.getColumnCount()];
		data.insertRow(row, values);
		// Rows from the insert point down have moved, so they are all renumbered.
		resetIndex(row);
		return row;
	}

	/**
	 * 按标题追加一列
	 */
	public void addColumn(String title) {
		data.addColumn(title);
	}

	/**
	 * 从表格和数据中同时删除一列
	 */
	public void deleteColumn(TableColumn tc) {
		acceptText();
		// m is the model index. The column's cells are removed from each row vector, and the
		// titles without it are set last. That rebuilds the columns and goes through
		// createDefaultColumnsFromModel, which drops records of minimized columns.
		int m = tc.getModelIndex();
		Vector ids = new Vector();
		for (int c = 0; c < data.getColumnCount(); c++) {
			if (c != m) ids.add(data.getColumnName(c));
		}
		Vector rows = data.getDataVector();
		for (int r = 0; r < rows.size(); r++) {
			((Vector) rows.get(r)).remove(m);
		}
		// Later model indexes move down by one: deleting column 2 turns uneditable {1,4} into
		// {1,3}, and an index column at 2 is forgotten.
		if (indexCol == m) indexCol = -1;
		else if (indexCol > m) indexCol--;
		HashSet cols = new HashSet();
		for (Object o : uneditableCols) {
			int c = ((Integer) o).intValue();
			if (c != m) cols.add(new Integer(c > m ? c - 1 : c));
		}
		uneditableCols = cols;
		data.setColumnIdentifiers(ids);
	}

	/**
	 * 按模型重建各列时，原来最小化的列已不存在
	 */
	public void createDefaultColumnsFromModel() {
		// JTable calls this from its own constructor, before the fields here are set.
		if (minimizedCols != null) minimizedCols.clear();
		super.createDefaultColumnsFromModel();
	}

	/**
	 * 删除所有行
	 */
	public void removeAllRows() {
		// Editing is cancelled rather than committed because every row, including the edited one,
		// is about to go.
		if (isEditing()) getCellEditor().cancelCellEditing();
		data.setRowCount(0);
	}

	/**
	 * 删除选中的所有行，之后选中原位置上的行
	 * @return 有行被删除时返回true
	 */
	public boolean deleteSelectedRows() {
		acceptText();
		int[] rows = getSelectedRows();
		if (rows.length == 0) return false;
		// Rows are removed from last to first so the remaining selected indexes stay valid.
		for (int i = rows.length - 1; i >= 0; i--) {
			data.removeRow(rows[i]);
		}
		resetIndex(rows[0]);
		int count = data.getRowCount();
		// The row at the first removed position is selected, or the new last row. With 5 rows and
		// rows 3 and 4 deleted, 3 rows remain and row 2 is selected.
		if (count > 0) selectRow(Math.min(rows[0], count - 1));
		return true;
	}

	/**
	 * 删除选中的行(多选时为第一行)
	 */
	public void deleteSelectedRow() {
		acceptText();
		// With several rows selected, getSelectedRow gives the lowest one.
		int row = getSelectedRow();
		if (row < 0) return;
		data.removeRow(row);
		resetIndex(row);
		int count = data.getRowCount();
		if (count > 0) selectRow(Math.min(row, count - 1));
	}

	/**
	 * 把指定行与上一行交换，并选中它的新位置
	 */
	public int shiftRowUp(int row) {
		acceptText();
		// Row 0 and indexes outside the model return -1 and change nothing. moveRow shifts one row
		// up, so the two rows swap, and renumbering from row-1 covers both.
		if (row < 1 || row >= data.getRowCount()) return -1;
		data.moveRow(row, row, row - 1);
		resetIndex(row - 1);
		selectRow(row - 1);
		return row - 1;
	}

	/**
	 * 把指定行与下一行交换，并选中它的新位置
	 */
	public int shiftRowDown(int row) {
		acceptText();
		// The last row cannot move down, so it returns -1.
		if (row < 0 || row >= data.getRowCount() - 1) return -1;
		data.moveRow(row, row, row + 1);
		resetIndex(row);
		selectRow(row + 1);
		return row + 1;
	}

	/**
	 * 上移选中行
	 * @return 移动后的行号，不能移动时返回-1
	 */
	public int shiftUp() {
		return shiftRowUp(getSelectedRow());
	}

	/**
	 * 下移选中行
	 * @return 移动后的行号，不能移动时返回-1
	 */
	public int shiftDown() {
		return shiftRowDown(getSelectedRow());
	}

	/**
	 * 选中一行并滚动到可见
	 */
	public void selectRow(int row) {
		// Invalid rows are ignored. Scrolling targets column 0 of the row.
		if (row < 0 || row >= getRowCount()) return;
		setRowSelectionInterval(row, row);
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	/**
	 * 设置序号列：不可编辑，各行依次填1,2,3...
	 */
	public void setIndexCol(int col) {
		indexCol = col;
		// col is used as a model index for editability and numbering, and as a display position
		// for the width; the two agree while columns keep their model order.
		setColumnEditable(col, false);
		TableColumn tc = getColumn(col);
		if (tc != null) tc.setPreferredWidth(40);
		resetIndex(0);
	}

	private void resetIndex(int fromRow) {
		if (indexCol < 0) return;
		// A negative start is clamped to 0, and every row from there to the end is rewritten.
		for (int r = Math.max(fromRow, 0); r < data.getRowCount(); r++) {
			data.setValueAt(new Integer(r + 1), r, indexCol);
		}
	}

	/**
	 * 取第col个显示列
	 */
	public TableColumn getColumn(int col) {
		// Overloads JTable.getColumn(Object) by display position and returns null instead of
		// throwing when out of range.
		if (col < 0 || col >= getColumnModel().getColumnCount()) return null;
		return getColumnModel().getColumn(col);
	}

	/**
	 * 按标题取显示列的序号
	 * @return 没有该列时返回-1
	 */
	public int getColumnIndex(String title) {
		return getColumnIndex(title, false);
	}

	/**
	 * 按标题取列序号
	 * @param inModel 为true时返回模型中的序号，否则返回显示列的序号
	 * @return 没有该列时返回-1
	 */
	public int getColumnIndex(String title, boolean inModel) {
		// The model search uses column names. The display search compares header values by
		// toString and returns the first match.
		if (inModel) return data.findColumn(title);
		for (int c = 0; c < getColumnModel().getColumnCount(); c++) {
			Object h = getColumnModel().getColumn(c).getHeaderValue();
			if (h != null && h.toString().equals(title)) return c;
		}
		return -1;
	}

	public void setColumnWidth(int col, int width) {
		TableColumn tc = getColumn(col);
		if (tc == null) return;
		tc.setPreferredWidth(width);
		tc.setWidth(width);
	}

	public void setColumnEditable(int col, boolean editable) {
		// Columns are stored as Integer values, so removal and contains match by value.
		if (editable) uneditableCols.remove(new Integer(col));
		else uneditableCols.add(new Integer(col));
	}

	public void setColumnEditable(String title, boolean editable) {
		int col = data.findColumn(title);
		if (col >= 0) setColumnEditable(col, editable);
	}

	public boolean isCellEditable(int row, int column) {
		// The view column is converted to a model index before checking the set. Otherwise the
		// decision falls to JTable, which asks the model.
		if (uneditableCols.contains(new Integer(convertColumnIndexToModel(column)))) return false;
		return super.isCellEditable(row, column);
	}

	/**
	 * 用宽度为零的方式隐藏或恢复一列，列号不因此改变
	 */
	public void setColumnVisible(String title, boolean visible) {
		// The column stays in both models with zero width, so no column index shifts when it is
		// hidden.
		int col = getColumnIndex(title);
		if (col < 0) return;
		if (visible) recoverColumn(col);
		else minimizeColumn(col);
	}

	public boolean isColumnVisible(String title) {
		int col = getColumnIndex(title);
		// Visibility is decided by the TableColumn object, so columns rebuilt from the model count
		// as visible again.
		return col >= 0 && !minimizedCols.containsKey(getColumn(col));
	}

	/**
	 * 隐藏标题为title的列
	 */
	public void hideColumn(Object title) {
		setColumnVisible(String.valueOf(title), false);
	}

	/**
	 * 把第col个显示列的宽度置为零，记住原来的宽度
	 */
	public void minimizeColumn(int col) {
		TableColumn tc = getColumn(col);
		// Minimizing twice is ignored, so the stored widths are never overwritten by the zeros set
		// below.
		if (tc == null || minimizedCols.containsKey(tc)) return;
		minimizedCols.put(tc, new int[] {tc.getMinWidth(), tc.getMaxWidth(), tc.getPreferredWidth()});
		tc.setMinWidth(0);
		tc.setMaxWidth(0);
		tc.setPreferredWidth(0);
		tc.setWidth(0);
	}

	/**
	 * 恢复被最小化的列原来的宽度
	 */
	public void recoverColumn(int col) {
		TableColumn tc = getColumn(col);
		if (tc == null) return;
		// The array order is {minimum, maximum, preferred}. A column that was not minimized is
		// left unchanged.
		int[] w = (int[]) minimizedCols.remove(tc);
		if (w == null) return;
		tc.setMaxWidth(w[1]);
		tc.setMinWidth(w[0]);
		tc.setPreferredWidth(w[2]);
		tc.setWidth(w[2]);
	}

	/**
	 * 该列用勾选框显示和编辑Boolean值
	 */
	public void setColumnCheckBox(int col) {
		TableColumn tc = getColumn(col);
		if (tc == null) return;
		// A centred check box edits the cells, and the separate renderer displays them.
		JCheckBox box = new JCheckBox();
		box.setHorizontalAlignment(SwingConstants.CENTER);
		tc.setCellEditor(new DefaultCellEditor(box));
		tc.setCellRenderer(new CheckBoxRenderer());
	}

	/**
	 * 该列用下拉框编辑，单元格中存代码值，显示对应的显示值
	 */
	public JComboBoxEx setColumnDropDown(int col, Vector codes, Vector disps) {
		return setColumnDropDown(col, codes, disps, false);
	}

	/**
	 * @param editable 下拉框是否可以输入列表以外的值
	 */
	public JComboBoxEx setColumnDropDown(int col, Vector codes, Vector disps, boolean editable) {
		TableColumn tc = getColumn(col);
		if (tc == null) return null;
		JComboBoxEx combo = new JComboBoxEx();
		combo.x_setData(codes, disps);
		combo.setEditable(editable);
		// One combo instance serves the editor and the renderer, and it is returned so callers can
		// change its items later. A column outside the display range returns null.
		tc.setCellEditor(new JComboBoxExEditor(combo));
		tc.setCellRenderer(new JComboBoxExRenderer(combo));
		return combo;
	}

	/**
	 * 该列恢复使用缺省的文本编辑器和显示方式
	 */
	public void setColumnDefaultEditor(int col) {
		TableColumn tc = getColumn(col);
		if (tc == null) return;
		tc.setCellEditor(textEditor);
		// A null renderer makes JTable fall back to its default renderer for the column's class.
		tc.setCellRenderer(null);
	}

	/**
	 * 缺省文本编辑器开始编辑所需的点击次数
	 */
	public void setClickCountToStart(int count) {
		textEditor.setClickCountToStart(count);
	}

	/**
	 * 选中可编辑的单元格时，插入键追加一行、删除键删除选中行；静态表格不响应这两个键
	 * @param isStatic 为true时不允许用键盘增删行
	 */
	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	/**
	 * 检查一列的数据：每行都不能为空，也不能重复；不合格时提示并选中该行
	 * @param col 模型中的列号
	 * @param title 提示中使用的列名
	 */
	public boolean verifyColumnData(int col, String title) {
		// The open edit is committed first so the check sees the edited value.
		acceptText();
		MessageManager mm = IdeCommonMessage.get();
		HashSet values = new HashSet();
		for (int r = 0; r < data.getRowCount(); r++) {
			Object v = data.getValueAt(r, col);
			// Null and blank cells count as empty. Values are trimmed before the duplicate check,
			// so "a" and " a " clash, and the comparison is case-sensitive. The first bad row is
			// selected, reported with its 1-based number, and ends the check with false.
			String key = v == null ? "" : v.toString().trim();
			String msg = null;
			if (key.length() == 0) {
				msg = mm.getMessage("jtableex.emptyvalue", title, String.valueOf(r + 1));
			} else if (!values.add(key)) {
				msg = mm.getMessage("jtableex.repeatvalue", title, String.valueOf(r + 1), key);
			}
			if (msg != null) {
				selectRow(r);
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), msg);
				return false;
			}
		}
		return true;
	}

	/**
	 * 要写入的值是否与单元格中的现值不同
	 */
	public boolean isItemDataChanged(int row, int col, Object value) {
		// col is a view column and is converted; row is used as a model index. A null cell counts
		// as changed unless the new value is also null.
		Object old = data.getValueAt(row, convertColumnIndexToModel(col));
		if (old == null) return value != null;
		return !old.equals(value);
	}

	/**
	 * 选中行改变时调用，没有选中行时行号为-1
	 */
	public void rowfocusChanged(int oldRow, int newRow) {
	}

	/**
	 * 鼠标单击、双击和右击各自转给clicked、doubleClicked和rightClicked
	 */
	public void mouseClicked(MouseEvent e) {
		// Points outside the cells give -1 for the row or column.
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		// The right button is tested first, so a right double-click goes to rightClicked. Click
		// counts other than 2, such as a triple click, go to clicked.
		if (SwingUtilities.isRightMouseButton(e)) {
			rightClicked(e.getX(), e.getY(), row, col, e);
		} else if (e.getClickCount() == 2) {
			doubleClicked(e.getX(), e.getY(), row, col, e);
		} else {
			clicked(e.getX(), e.getY(), row, col, e);
		}
	}

	public void clicked(int xpos, int ypos, int row, int col, MouseEvent e) {
	}

	public void doubleClicked(int xpos, int ypos, int row, int col, MouseEvent e) {
	}

	public void rightClicked(int xpos, int ypos, int row, int col, MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
