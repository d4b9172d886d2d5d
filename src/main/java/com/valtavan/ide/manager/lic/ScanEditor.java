/*
 * Cell editor for the table's button column: instead of editing a value it shows a preview button.
 * Pressing the button opens DialogScanLicense for the license path held in column 1 of the row
 * being edited. getTableCellEditorComponent records the table and row that clicked later reads, so
 * the button only works after Swing has started editing a cell.
 */
package com.valtavan.ide.manager.lic;

import com.valtavan.ide.common.GM;
import com.valtavan.resources.ManageMsg;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ScanEditor extends DefaultCellEditor{
	private JButton previewButton = new JButton();
	private int editingRow;
	private Frame owner;
	private JTable table;
	public ScanEditor(Frame owner) {
		super(new JCheckBox());
		this.owner = owner;
		previewButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_preview.gif"));
		previewButton.setHorizontalAlignment(SwingConstants.CENTER);
		previewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clicked();
			}
		});
	}

	/**
	 * A blank path does nothing, and a path naming no existing file shows a localized message
	 * instead of the dialog. The trimmed path is checked, but the untrimmed one is passed on.
	 */
	protected void clicked() {
		String fileName = (String)table.getValueAt(editingRow, 1);
		if(fileName == null || fileName.trim().length() == 0) return;
		File f = new File(fileName.trim());
		if(!f.exists()){
			JOptionPane.showMessageDialog(table, ManageMsg.get().getMessage("se.nofile"));
			return;
		}
		DialogScanLicense dsl = new DialogScanLicense(owner, fileName);
		dsl.show();
	}

	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	/**
	 * Returning null means editing this column never stores a value in the model.
	 */
	public Object getCellEditorValue() {
		return null;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		this.table = table;
		editingRow = row;
		// Matches the button's background to the cell's selection state so it blends with the row.
		if (isSelected) {
			previewButton.setBackground(table.getSelectionBackground());
		}
		else {
			previewButton.setBackground(table.getBackground());
		}
		
		return previewButton;
	}

	public boolean stopCellEditing() {
		return super.stopCellEditing();
	}
}
