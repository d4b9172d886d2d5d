package com.valtavan.ide.dsm.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dsm.resources.IdeSpaceMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog with a table for selecting table columns.<br>
 * The column drop-down of a row follows the table selected in that row.<br>
 */
public class DialogTableColumns extends JDialog {
	/**
	 * Column index of mTable to input table name.<br>
	 * Default=1;
	 */
	private byte tableColumn = 1;
	
	/**
	 * Column index of mTable to number item.<br>
	 * Default=0;
	 */
	private byte indexCol = 0;
	
	/**
	 * Column index of mTable to input column name.<br>
	 * Default=2
	 */
	private byte fieldColumn = 2;
	
	/**
	 * Table used to input table columns.
	 */
	JTableEx mTable;
	
	/**
	 * JButton for ok.
	 */
	JButton jBOK = new JButton();
	/**
	 * JButton for cancel.
	 */
	JButton jBCancel = new JButton();
	
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JButton jBAdd = new JButton();
	JButton jBDelete = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	
	private int option;
	
	/**
	 * Maps each table name to its column Vector; stays null until setTableCols gets a cols array
	 * as long as tables.
	 */
	private Map colsByTable;
	
	MessageManager mm = IdeSpaceMessage.get();
	
	/**
	 * True while setTableCols fills rows, so setValueAt does not rebuild the column drop-down
	 * mid-load.
	 */
	private boolean loadingCols = false;

	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

	/**
	 * Constructor.
	 */
	public DialogTableColumns() {
		super(GV.appFrame,"\u9009\u62e9\u8868\u5b57\u6bb5",true);
		// Stays CANCEL_OPTION unless OK passes validation, so closing or cancelling reports a
		// cancel.
		option = JOptionPane.CANCEL_OPTION;
		
		mTable = new JTableEx("\u5e8f\u53f7,\u6570\u636e\u8868,\u5b57\u6bb5") {
			public void setValueAt(Object value, int row, int col) {
				// Unchanged values are ignored, so re-selecting the same table does not rebuild
				// the drop-down.
				if (!isItemDataChanged(row, col, value))
					return;
				
				super.setValueAt(value, row, col);
				if (loadingCols) {
					return;
				} 
				if (colsByTable == null) {
					return;
				}
				// The single column drop-down is replaced with the columns of the table in the
				// edited row.
				if (StringUtils.isValidString(data.getValueAt(row, tableColumn))) {
					this.acceptText();
					Vector v = (Vector) colsByTable.get(data.getValueAt(row, tableColumn));
					mTable.setColumnDropDown(fieldColumn, v, v);
					this.acceptText();
				}
			}
		};
		// Init failures are shown rather than thrown, so the dialog is still built.
		try {
			initComponents();
			initTable();
			setSize(400, 300);
			GM.setDialogDefaultButton(this, jBOK, jBCancel);
		} catch(Exception ex) {
			GM.showException(ex);
		}
	}

	/**
	 * For other classes to see whether option is canceled or not.
	 * @return JOptionPane.OK_OPTION if the user confirmed,<br>
	 * JOptionPane.CANCEL_OPTION otherwise.
	 */
	public int getOption() {
		return option;
	}

	/**
	 * Return the selected columns, each as table name and column name joined by a dot,
	 * separated by commas.<br>
	 * An example is tableName1.colName1,tableName2.colName2.<br>
	 * 
	 * @return String of table columns, or null if there are no rows
	 */
	public String getTableCols() {
		// No rows gives null, not an empty string.
		int count = mTable.getRowCount();
		if (count == 0) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < count; i++) {
			String table = (String) mTable.data.getValueAt(i, tableColumn);
			String col = (String) mTable.data.getValueAt(i, fieldColumn);
			
			if (i > 0) {
				sb.append(",");
			}
			// Rows (emp, name) and (dept, id) give "emp.name,dept.id".
			sb.append(table).append(".").append(col);
		}
		
		return sb.toString();
	}
	
	/**
	 * init table.
	 */
	private void initTable() {
		mTable.setIndexCol(indexCol);
	}

	/**
	 * Add a row.
	 * @param e ActionEvent
	 */
	void jBAdd_actionPerformed(ActionEvent e) {
		// add row.
		mTable.addRow();
	}

	/**
	 * Close window without saving parameters.
	 * @param e ActionEvent
	 */
	void jBCancel_actionPerformed(ActionEvent e) {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Delete the selected row.
	 * @param e ActionEvent
	 */
	void jBDelete_actionPerformed(ActionEvent e) {
		mTable.deleteSelectedRows();
	}

	/**
	 * Check that every row has a table and a column, then close the window with the OK option.
	 * 
	 * @param e ActionEvent
	 */
	void jBOK_actionPerformed(ActionEvent e) {
		// Commits the cell being edited before the rows are read.
		mTable.acceptText();
		int count = mTable.getRowCount();
		// With no rows the dialog stays open and option stays CANCEL_OPTION.
		if (count == 0) {
			return;
		}
		
		// The first row missing a table or a column shows a message and keeps the dialog open.
		for (int i = 0; i < count; i++) {
			Object table = mTable.data.getValueAt(i, tableColumn);
			if (!StringUtils.isValidString(table)) {
				JOptionPane.showMessageDialog(GV.appFrame, "\u8bf7\u9009\u62e9\u6570\u636e\u8868\u3002");
				return;
			}
			
			Object col = mTable.data.getValueAt(i, fieldColumn);
			if (!StringUtils.isValidString(col)) {
				JOptionPane.showMessageDialog(GV.appFrame, "\u8bf7\u9009\u62e9\u8868\u5b57\u6bb5\u3002");
				return;
			}
		}
		
		option = JOptionPane.OK_OPTION;
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Initialize this component.
	 */
	private void initComponents() throws Exception {
		jPanel2.setLayout(verticalFlowLayout1);
		jBOK.setMnemonic('O');
		jBOK.setText("\u786e\u5b9a(O)");
		jBOK.addActionListener(new DialogTableColumns_jBOK_actionAdapter(this));
		jBCancel.setMnemonic('C');
		jBCancel.setText("\u53d6\u6d88(C)");
		jBCancel.addActionListener(new DialogTableColumns_jBCancel_actionAdapter(this));
		// Closing goes through this_windowClosing, so the window size is saved as on Cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new DialogTableColumns_this_windowAdapter(this));
		jBAdd.setMnemonic('A');
		jBAdd.setText("\u589e\u52a0(A)");
		jBAdd.addActionListener(new DialogTableColumns_jBAdd_actionAdapter(this));
		jBDelete.setMnemonic('D');
		jBDelete.setText("\u5220\u9664(D)");
		jBDelete.addActionListener(new DialogTableColumns_jBDelete_actionAdapter(this));
		getContentPane().add(jPanel2, BorderLayout.EAST);
		jPanel2.add(jBOK, null);
		jPanel2.add(jBCancel, null);
		jPanel2.add(jPanel3, null);
		jPanel2.add(jBAdd, null);
		jPanel2.add(jBDelete, null);
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(mTable, null);
		GridBagConstraints gbc;

		gbc = GM.getGBC(3, 1, true);
		gbc.gridwidth = 2;
		gbc = GM.getGBC(4, 1, true, true);
		gbc.gridwidth = 2;
	}

	/**
	 * Assign values. tableCols holds table.column items separated by commas;
	 * each valid item becomes a row of mTable.<br>
	 * 
	 * tables fill the table drop-down; cols is an array corresponding to tables
	 * and supplies the column choices of each table.<br>
	 * 
	 * @param tables String[] an array of table names
	 * @param cols Vector[] column lists corresponding to tables
	 * @param tableCols Object comma separated table.column items
	 */
	public void setTableCols(String[] tables, Vector[] cols, Object tableCols) {
		// Must be reset on every exit path below.
		loadingCols = true;
		if (StringUtils.isValidString(tableCols)) {
			Section s = new Section((String)tableCols);
			int count = s.size();
			for (int i = 0; i < count; i++) {
				String tmp = s.get(i);
				if (StringUtils.isValidString(tmp)) {
					int index = tmp.indexOf(".");
					// Items with no dot or a leading dot are skipped.
					if (index < 1) {
						continue;
					} else {
						// Splits at the first dot: "a.b.c" gives table "a" and column "b.c";
						// "emp." gives an empty column.
						String table = tmp.substring(0, index);
						String col = tmp.substring(index + 1, tmp.length());
						int row = mTable.addRow();
						// Writes to the model directly, bypassing the mTable.setValueAt override.
						mTable.data.setValueAt(table, row, tableColumn);
						mTable.data.setValueAt(col, row, fieldColumn);
					}
				}
			}
		}
		
		if (tables == null) {
			loadingCols = false;
			return;
		}
		
		Vector v = new Section(tables).toVector();
		mTable.setColumnDropDown(tableColumn, v, v);
		
		loadingCols = false;
		// Without a matching cols array, colsByTable is left unchanged and the column drop-down
		// does not follow the table.
		if (cols == null || cols.length != tables.length) {
			return;
		}
		
		colsByTable = new HashMap();
		for (int i = 0; i < tables.length; i++) {
			// A repeated table name keeps the columns given last.
			colsByTable.put(tables[i], cols[i]);	
		}
	}

	/**
	 * Same as Cancel: option stays CANCEL_OPTION.
	 */
	void this_windowClosing(WindowEvent e) {
		GM.setWindowDimension(this);
		dispose();
	}
}
