/*
 * Edits a table cell in a wrapping text area inside a scroll pane. When editing starts, it records
 * the old value's class and, for multi-line editors, the row's height before enlarging it.
 * stopCellEditing turns the text into the result through that class's String constructor, while
 * both stop and cancel restore the row height through restoreHeight.
 */
package com.valtavan.ide.common.swing;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * 用文本区编辑单元格。原值不是字符串时，编辑结果按原值的类型由文字构造(如Integer)，
 * 构造不出时不结束编辑；空文字得null。行数大于1时编辑期间把所在行加高到能显示这些行，
 * 结束编辑后复原；单行时回车结束编辑。文本区上的鼠标事件转给本对象，子类可覆盖mouseClicked。
 */
public class JTextAreaEditor extends AbstractCellEditor implements TableCellEditor, MouseListener {
	protected JTextArea textArea = new JTextArea();
	private JScrollPane scrollPane;
	private JTableEx table;
	private int rows;
	private JTable editingTable;
	private int editingRow = -1;
	private int oldHeight;
	/** 原值的类型，为null时编辑结果是字符串 */
	private Class valueClass;
	private Object value;

	public JTextAreaEditor(JTableEx table) {
		this(table, 1);
	}

	/**
	 * @param table 所编辑的表格，为null时用开始编辑时传入的表格
	 * @param rows 编辑时显示的行数
	 */
	public JTextAreaEditor(JTableEx table, int rows) {
		this.table = table;
		// Values below 1 become 1.
		this.rows = Math.max(rows, 1);
		textArea.setLineWrap(true);
		textArea.addMouseListener(this);
		scrollPane = new JScrollPane(textArea);
		scrollPane.setBorder(null);
		textArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Only single-line editors end on Enter; in multi-line editors Enter inserts a
				// newline.
				if (JTextAreaEditor.this.rows == 1 && e.getKeyCode() == KeyEvent.VK_ENTER) {
					e.consume();
					stopCellEditing();
				}
			}
		});
	}

	public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected,
			int row, int column) {
		// The table passed to the constructor takes precedence over the one that started the edit
		// for resizing rows.
		editingTable = table != null ? table : t;
		valueClass = value == null || value instanceof String ? null : value.getClass();
		textArea.setText(value == null ? "" : value.toString());
		textArea.setFont(t.getFont());
		if (rows > 1 && editingTable != null) {
			editingRow = row;
			oldHeight = editingTable.getRowHeight(row);
			// Height equals rows times the font's line height plus 4; 3 rows of a 16-pixel font
			// need 52. Rows only grow.
			int need = rows * textArea.getFontMetrics(textArea.getFont()).getHeight() + 4;
			if (need > oldHeight) editingTable.setRowHeight(row, need);
		}
		return scrollPane;
	}

	public Object getCellEditorValue() {
		// value is set only in stopCellEditing, so until the first stop it is null and a cancel
		// leaves the previous result.
		return value;
	}

	/**
	 * 鼠标双击开始编辑，键盘输入立即开始编辑
	 */
	public boolean isCellEditable(EventObject e) {
		// Any non-mouse event, including a null event, starts editing.
		if (e instanceof MouseEvent) return ((MouseEvent) e).getClickCount() >= 2;
		return true;
	}

	public boolean stopCellEditing() {
		String text = textArea.getText();
		value = text;
		if (valueClass != null) {
			try {
				// Blank text gives null; otherwise the trimmed text goes to the class's String
				// constructor, e.g. Integer from "42". If that constructor throws, editing does
				// not stop and the row stays enlarged.
				value = text.trim().length() == 0 ? null
						: valueClass.getConstructor(new Class[] {String.class}).newInstance(new Object[] {text.trim()});
			} catch (NoSuchMethodException e) {
				// A type that cannot be built from text takes the text itself.
			} catch (Exception e) {
				return false;
			}
		}
		restoreHeight();
		return super.stopCellEditing();
	}

	public void cancelCellEditing() {
		restoreHeight();
		super.cancelCellEditing();
	}

	private void restoreHeight() {
		// The range check covers rows removed while editing. Resetting editingRow makes a second
		// call do nothing.
		if (editingRow >= 0 && editingTable != null && editingRow < editingTable.getRowCount()) {
			editingTable.setRowHeight(editingRow, oldHeight);
		}
		editingRow = -1;
	}

	public void mouseClicked(MouseEvent e) {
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
