/*
 * Table cell editor that shows a text field with a "..." button. Editing starts with the cell
 * value as text, getCellEditorValue returns the text exactly as typed, and the button picks a
 * file. One panel is reused for every cell edited.
 */
package com.valtavan.ide.manager.lic;

import com.valtavan.ide.common.GV;
import com.valtavan.resources.ManageMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;

/**
 * 授权文件名的编辑器：可以直接输入，也可以按"..."选择.lic文件
 */
public class FileNameEditor extends AbstractCellEditor implements TableCellEditor {
	private JPanel panel = new JPanel(new BorderLayout());
	private JTextField textField = new JTextField();
	private JButton button = new JButton("...");

	public FileNameEditor() {
		button.setMargin(new Insets(0, 2, 0, 2));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectFile();
			}
		});
		panel.add(textField, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	/**
	 * Starts in the folder of the current file, or in the last folder used.
	 */
	void selectFile() {
		String name = textField.getText().trim();
		// The chooser starts in the parent of the typed path. A bare name such as "a.lic" has no
		// parent, so dir is null and GV.lastDirectory is used.
		File dir = name.length() > 0 ? new File(name).getParentFile() : null;
		JFileChooser chooser = new JFileChooser(dir != null ? dir.getPath() : GV.lastDirectory);
		chooser.setFileFilter(new FileNameExtensionFilter(ManageMsg.get().getMessage("fne.filter"), new String[] {"lic"}));
		// Cancelling leaves both the text and the edit in progress untouched.
		if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) return;
		File f = chooser.getSelectedFile();
		// Remembers the folder for the next chooser, here or elsewhere.
		GV.lastDirectory = f.getParent();
		textField.setText(f.getPath());
		// Commits the chosen path to the table at once, without another click.
		stopCellEditing();
	}

	public Object getCellEditorValue() {
		return textField.getText();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		// A null cell value starts the edit with an empty field.
		textField.setText(value == null ? "" : value.toString());
		return panel;
	}
}
