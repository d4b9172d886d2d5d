/*
 * Edits a cell as a combo box whose popup is a JTableEx lookup table: the box shows display
 * columns and stores a code column value. setTable hides every non-display column and records the
 * code column index. From then on, the selected item is a row's display text, made of its
 * display-column values joined by GC.SEPERATOR. Loading a cell maps its code to a row and the row
 * to text; reading back maps the text to a row with locateRow and returns that row's code.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.app.common.Section;
import com.valtavan.dm.ListRef;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.swing.JTableEx;
import javax.swing.plaf.basic.BasicComboBoxUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * 可返回编码表达式
 */
public class ESJComboBoxTableEditor extends JComboBox implements TableCellEditor,
		ICellComponent {
	private JTableEx table;
	ListRef listRef;
	/**
	 * Set by setTable; stays -1 until then.
	 */
	int codeColIndex = -1;
	private boolean cellEditable = true;
	/**
	 * Holds one listener only: a later addCellEditorListener replaces the earlier one, and removal
	 * does nothing.
	 */
	private CellEditorListener editorListener;

	public ESJComboBoxTableEditor(JTableEx table, ListRef listRef) {
		super();
		this.listRef = listRef;
		this.table = table;
		setTable(table);
	}

	private boolean isDisplayColumn(TableColumn column) {
				String[] dispColNames=listRef.getDispColNames();
		for (int i = 0; i < dispColNames.length; i++) {
			if (dispColNames[i].equals(column.getIdentifier())) {
				return true;
			}
		}
		return false;
	}

	public void addCellEditorListener(CellEditorListener e) {
		editorListener = e;
	}

	public void cancelCellEditing() {
	}

	public Component getCellComponent(Object value){
		setEnabled(cellEditable);
		// Every row whose code equals the cell value is selected in turn, so with duplicate codes
		// the last match stays selected; with no match the previous selection is kept.
		int rows = this.table.getRowCount();
		for (int row=0; row<rows; row++){
			Object objValue = table.data.getValueAt(row, codeColIndex);
			if (objValue == null ? value == null : objValue.equals(value)){
				this.setSelectedItem(new Integer(row));
			}
		}
		return this;
	}
	
	public Object getCellEditorValue() {
		// The selected item is display text, so it is matched back to a row; text with no matching
		// row yields null.
		String strValue = (String) this.getSelectedItem();
		if (strValue == null){
			return null;
		}
		
		int row = locateRow(strValue);
		if (row < 0){
			return null;
		}
		return table.data.getValueAt(row, codeColIndex);
	}
	
	public static String getDispValue(JTableEx table, ListRef listRef, int row){
		String txt= "";
		String[] dispColNames=listRef.getDispColNames();
		
		// A null cell is appended as "null", which matches how locateRow reads values through
		// String.valueOf.
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < dispColNames.length; i++) {
			String columnName=dispColNames[i];
			int colIndex=table.getColumnIndex(columnName);
			Object obValue = table.getValueAt(row, colIndex);
			strBuf.append(obValue);
			if (i < dispColNames.length - 1) {
				strBuf.append(GC.SEPERATOR);
			}
		}
		txt = strBuf.toString();
		return txt;
	}

	public String getStringValue() {
		Object tempValue = getCellEditorValue();
		if (tempValue == null) return null;
		return tempValue.toString();
	}

	public JTableEx getTable() {
		return table;
	}

	public Component getTableCellEditorComponent(JTable jtable, Object value,
			boolean isSelected, int row, int column) {
		return getCellComponent(value);
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	/**
	 * Reverses getDispValue: each display column's text is compared with the part of strValue at
	 * the same position, taken from a Section built on GC.SEPERATOR. The first row where all parts
	 * match is returned, otherwise -1.
	 */
	public int locateRow(String strValue){
		Section section = new Section(strValue, GC.SEPERATOR);

		String[] dispColNames=listRef.getDispColNames();
		for (int row=0; row<table.getRowCount(); row++){
			boolean isOk = true;
			for (int col=0; col<dispColNames.length; col++){
				String colName = dispColNames[col];
				int columnIndex = this.table.getColumnIndex(colName);
				Object valueAt = table.getValueAt(row, columnIndex);
				
				// isOk is carried forward, so one mismatch keeps the row rejected even if later
				// columns match.
				boolean editOk = isOk && (String.valueOf(valueAt).equals(section.get(col)));
				isOk = editOk;
			}
			if (isOk) return row;
		}
		return  -1;
	}
	/*
	 * 测试JTableEx 的comboBox功能
	 */
	public static void main(String[] args) {
		// Demo: column a holds the code and b, c and d are shown, so the row 4,5,6,t3 displays 5,
		// 6 and t3 and maps back to code "4".
		JFrame frmBox = new JFrame("JTreeComboBox Demo");

		frmBox.getContentPane().setLayout(new FlowLayout());
		JTableEx table = new JTableEx("a,b,c,d");
		table.addRow(new  String[]{"1","2","3", "x3"});
		table.addRow(new  String[]{"4","5","6","t3"});
		table.addRow(new  String[]{"7","8","9","y3"});
		ListRef lr=new ListRef();
		lr.setCodeColName("a");
		lr.setDispColNames(new String[]{"b","c","d"});
		ESJComboBoxTableEditor special = new ESJComboBoxTableEditor(table, lr);
		special.setPreferredSize(new Dimension(250, 21));
		frmBox.getContentPane().add(special);

		frmBox.setVisible(true);
		frmBox.setSize(400, 300);
		frmBox.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public void removeCellEditorListener(CellEditorListener e) {
	}

	public void setCellEditable(boolean editable) {
		this.cellEditable=editable;
	}


	/**
	 * A String is taken as display text and located with locateRow; a Number is taken as a row
	 * index, and its text is built with getDispValue. Either way the lookup table selects that row
	 * and the model receives the text; any other object, null included, changes nothing.
	 */
	public void setSelectedItem(Object anObject) {
		if (anObject instanceof String) {
			int row = locateRow((String)anObject);
			table.selectRow(row);
			getModel().setSelectedItem(anObject);
		}else if(anObject instanceof Number){
			int row = ((Number)anObject).intValue();
			table.selectRow(row);
			String txt =getDispValue(table, listRef, row);
			getModel().setSelectedItem(txt);
		}

	}

	public void setTable(JTableEx table) {
		table.setEnabled(false);
		int columnCount = table.getColumnCount();
		Section section = new Section();
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = table.getColumn(i);
			if (!isDisplayColumn(column)) {
				section.addSection(column.getIdentifier().toString());
			}
		}
		// The code column is looked up before hiding, and since it is not a display column it is
		// hidden with the rest.
		this.codeColIndex=table.getColumnIndex(listRef.getCodeColName())	;	
		for (int j = 0; j < section.size(); j++){		
			table.hideColumn(section.get(j));
		}
		this.updateUI();
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	
	public boolean stopCellEditing() {
		// Always reports success; the registered listener, if any, gets editingStopped with this
		// combo as source.
		if (editorListener!=null){
			editorListener.editingStopped(new ChangeEvent(this));
		}
		return true;
	}

	/**
	 * Also runs from JComboBox's constructor, before table and listRef are set; setTable calls it
	 * again once they are. Look-and-feels other than Metal get the basic Swing UI.
	 */
	public void updateUI() {
		ComboBoxUI cb = (ComboBoxUI)UIManager.getUI(this);
		// MetalComboBoxUI is a subclass of BasicComboBoxUI, so it must be tested first; the last
		// branch covers UIs outside the Basic family.
		if (cb instanceof MetalComboBoxUI){
			cb = new MetalTableComboBoxUI(this);
		}else if (cb instanceof BasicComboBoxUI){
			cb = new MotifTableComboBoxUI(this);
		}else{
			cb = new WindowsTableComboBoxUI(this);
		}
		this.setUI(cb);
	}


	class MetalJTreeComboBoxUI extends MetalComboBoxUI {
		protected ComboPopup createPopup() {
			return new JTableExPopup(this.comboBox);
		}
	}

	class MotifJTreeComboBoxUI extends BasicComboBoxUI {
		protected ComboPopup createPopup() {
			return new JTableExPopup(this.comboBox);
		}
	}

	class WindowsJTreeComboBoxUI extends BasicComboBoxUI {
		protected ComboPopup createPopup() {
			return new JTableExPopup(this.comboBox);
		}
	}

	/**
	 * Each of these static UI classes differs from its Swing base only in creating a JTableExPopup
	 * for the combo box.
	 */
	static class MetalTableComboBoxUI extends MetalComboBoxUI{
		MetalTableComboBoxUI(ESJComboBoxTableEditor editor){
			this.editor = editor;
		}
		protected ComboPopup createPopup() {
			return new JTableExPopup(this.comboBox);
		}
		private final ESJComboBoxTableEditor editor ;
	}

	static class WindowsTableComboBoxUI extends BasicComboBoxUI{
		WindowsTableComboBoxUI(ESJComboBoxTableEditor editor){this.editor = editor;}
		protected ComboPopup createPopup() {
			return new JTableExPopup(this.comboBox);
		}
		private final ESJComboBoxTableEditor editor;
	}

	static class MotifTableComboBoxUI extends BasicComboBoxUI{
		MotifTableComboBoxUI(ESJComboBoxTableEditor editor){this.editor = editor;}
		protected ComboPopup createPopup() {
			return new JTableExPopup(this.comboBox);
		}
		private final ESJComboBoxTableEditor editor;
	}
}
