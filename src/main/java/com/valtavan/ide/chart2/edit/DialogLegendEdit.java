/*
 * Runs a modal dialog that edits a legend as a table whose columns are property names and whose
 * rows are entries, with buttons to create, open, save and reshape it. The handlers in
 * actionPerformed swap TableLegendEdit instances inside the scroll pane and keep the static
 * selectedProps list in step with the column names. Whether legendFile is set decides if saving
 * asks for a file, and the last directory used is kept in user preferences under the "dir" key.
 * Closing the dialog by the window or the Close button ends the JVM through System.exit.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.dm.FileObject;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.ide.chart2.edit.box.EachRowEditor;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DialogLegendEdit extends JDialog implements ActionListener {

	private JButton newButton; // 新建

	private JButton openButton; // 打开

	private JButton saveButton; // 保存

	private JButton closeButton; // 关闭

	private JButton addRowButton; // 增加行

	private JButton delRowButton; // 删除行

	private JButton addColButton; // 增加列

	private JButton delColButton; // 删除列

	private JButton fieldMaintButton; // 字段维护

	private JButton upButton;

	private JButton downButton;
	Preferences prefs = Preferences.userRoot().node("/com/raqsoft/legend");
	private String legendFile;

	private TableLegendEdit table;

	private JScrollPane scrollPane;

	/**
	 * Static, so all instances share one list; New and Open clear it, Add column extends it and
	 * Delete column removes from it.
	 */
	public static ArrayList selectedProps = new ArrayList();

	public DialogLegendEdit(Frame parent) {
		super(parent, true);

		EachRowEditor.setOwner(this);

		setTitle("图例编辑");
		setSize(800, 550);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// DISPOSE_ON_CLOSE fires windowClosed, so closing through the window frame also exits the
		// process.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});

		// 新建、打开、增加行、删除行、增加列、删除列、上移下移、保存、字段维护、关闭按钮
		newButton = createButton("新建(N)", 'N');
		openButton = createButton("打开(O)", 'O');
		addRowButton = createButton("添加行(A)", 'A');
		delRowButton = createButton("删除行(D)", 'D');
		addColButton = createButton("添加列(A)", 'A');
		delColButton = createButton("删除列(L)", 'L');
		upButton = createButton("上移行(U)", 'U');
		downButton = createButton("下移行(X)", 'X');
		saveButton = createButton("保存(S)", 'S');
		fieldMaintButton = createButton("字段维护(F)", 'F');
		closeButton = createButton("关闭(C)", 'C');

		JPanel p1 = new JPanel(new VFlowLayout());

		p1.add(newButton);
		p1.add(openButton);
		p1.add(addRowButton);
		p1.add(delRowButton);
		p1.add(addColButton);
		p1.add(delColButton);
		p1.add(upButton);
		p1.add(downButton);
		p1.add(saveButton);
		p1.add(fieldMaintButton);
		p1.add(closeButton);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout()); // 用BorderLayout布局

		contentPane.add(p1, BorderLayout.EAST);
		ArrayList tb = new ArrayList();
		// Starts with one empty row under the single property-name column, the same state New
		// rebuilds.
		tb.add(new Object[] { "" });
		// 用属性名列构造二维表格
		table = new TableLegendEdit(new String[] { TableLegendEdit.PROPNAME },
				tb);
		scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scrollPane); // JTable加在JScrollPane上
		GM.setDialogDefaultButton(this, saveButton, closeButton);

		// The dialog is modal, so show() blocks here and the constructor returns only after it
		// closes.
		show();

	}

	private JButton createButton(String name, char mnemonic) {
		JButton btn = new JButton(name);
		btn.setMargin(new Insets(2, 10, 2, 10));
		btn.addActionListener(this);
		btn.setMnemonic(mnemonic);
		return btn;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src.equals(newButton)) {
			// The old table is replaced rather than emptied, and legendFile is reset so the next
			// save asks for a path.
			scrollPane.remove(table);
			ArrayList tb = new ArrayList();
			tb.add(new Object[] { "" });
			table = new TableLegendEdit(new String[] { TableLegendEdit.PROPNAME }, tb);
			scrollPane.getViewport().setView(table);
			selectedProps.clear();
			legendFile = null;

		} else if (src.equals(openButton)) {

			File f = GM.dialogSelectFile(
					"legend",
					prefs.get("dir", ""),
					"打开图例文件", "");
			if (f != null) {
				prefs.put("dir", GV.lastDirectory); // 保存最后父路径
				Table tb = null;
				try {
					FileInputStream is = new FileInputStream(f.getAbsolutePath());
					// The file is read as UTF-8; each field name becomes a column and is recorded
					// in selectedProps.
					tb = FileObject.importSeries(is, "t", "UTF-8");
					String[] allFieldNames = tb.dataStruct().getAllFieldNames();
					selectedProps.clear();
					for (int i = 0; i < allFieldNames.length; i++) {
						selectedProps.add(allFieldNames[i]);
					}
					ArrayList<Object[]> aLst = new ArrayList<Object[]>();
					int rlen = tb.length();
					// Records are indexed from 1, while field values are read by 0-based position
					// j.
					for (int i = 1; i <= rlen; i++) {
						Object[] stat = new Object[allFieldNames.length];
						Record r = tb.getRecord(i);
						for (int j = 0; j < allFieldNames.length; j++) {
							stat[j] = r.getFieldValue(j);
							// In columns whose input type is 12, a string cell is split on commas
							// and only its first item is kept, since Sequence.get starts at 1.
							if (stat[j] instanceof String && LegendProps.getInputType(allFieldNames[j]) == 12) {
								stat[j] = Sequence.toSeries((String) stat[j], ",", null).get(1);
							}
						}
						aLst.add(stat);
					}
					// The table is swapped only after the whole file has been read, so an import
					// error leaves the previous table on screen.
					scrollPane.remove(table);
					table = new TableLegendEdit(allFieldNames, aLst);
					scrollPane.getViewport().setView(table);
					legendFile = f.getAbsolutePath();
				} catch (Exception ex) {
					GM.showException(ex);
				}
			}
		} else if (src.equals(addRowButton)) {
			table.myAddRow();
		} else if (src.equals(delRowButton)) {
			table.myDelRow();
		} else if (src.equals(addColButton)) {
			DialogSelectLegendProps dlgSLProps = new DialogSelectLegendProps(this);
			dlgSLProps.show();

			// Columns are added only when the sub-dialog closes with OK; each chosen property
			// becomes a column and is appended to selectedProps.
			if (dlgSLProps.getOption() == JOptionPane.OK_OPTION) {
				String[] legendProps = dlgSLProps.getProps();
				for (int i = 0; i < legendProps.length; i++) {
					table.addProp2Edit(legendProps[i]);
					selectedProps.add(legendProps[i]);
				}
			}
		} else if (src.equals(delColButton)) {
			int col = table.getSelectedColumn();
			if (col < 0) {
				javax.swing.JOptionPane.showMessageDialog(this,
						"请选择一列!");
			} else {
				// The header text is read before deleting the column so the matching name can be
				// dropped from selectedProps; remove drops only the first equal entry.
				String value = table.getColumn(col).getHeaderValue().toString();
				table.deleteProp(col);
				selectedProps.remove(value);
			}
		} else if (src.equals(upButton)) {
			table.shiftRowUp(-1);
		} else if (src.equals(downButton)) {
			table.shiftRowDown(-1);
		} else if (src.equals(saveButton)) {
			// The file is asked for only on the first save, and cancelling saves nothing. New
			// resets legendFile, so the next save asks for a file again.
			if (legendFile == null) {
				File file = GM.dialogSelectFile(
						"legend",
						prefs.get("dir", ""),
						"保存", "");
				if (file != null) {
					legendFile = file.getAbsolutePath();
					prefs.put("dir", GV.lastDirectory); // 保存最后父路径
				}
			}

			if (legendFile != null) {
				try {
					table.save(legendFile);
				} catch (Exception ex) {
					GM.showException(ex);
				}
			}
		} else if (src.equals(fieldMaintButton)) {
			DialogLegendProps dlgLegendProps = new DialogLegendProps(this);
			dlgLegendProps.show();
		} else if (src.equals(closeButton)) {
			this.dispose();
			// Exits at once instead of waiting for the windowClosed event that dispose triggers.
			System.exit(0);

		}
	}

}
