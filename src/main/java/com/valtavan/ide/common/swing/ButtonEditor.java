package com.valtavan.ide.common.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * 单元格中显示一个"..."按钮的编辑器；按下按钮先结束编辑，再调用clicked
 */
public abstract class ButtonEditor extends DefaultCellEditor {
	protected JButton button = new JButton("...");
	private Object editingValue;

	public ButtonEditor() {
		// The check box only satisfies the superclass constructor; the button is the component.
		super(new JCheckBox());
		setClickCountToStart(1);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
				clicked();
			}
		});
	}

	/**
	 * 按钮按下后的动作
	 */
	protected abstract void clicked();

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		editingValue = value;
		return button;
	}

	/**
	 * 按钮不改变单元格的值
	 */
	public Object getCellEditorValue() {
		return editingValue;
	}
}
