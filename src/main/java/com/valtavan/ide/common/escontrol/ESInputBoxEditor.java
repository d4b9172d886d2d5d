/*
 * Edits a cell either with one text field or, in two-part mode, with two fields shown as "from -
 * to" on a panel, and turns the text back into a cell value. getCellComponent loads the value into
 * the fields and remembers it. getCellEditorValue later reads the fields and either joins the two
 * parts with a comma or parses the single text by the InputBox data type. The two-field panel is
 * one static object that ESInputBoxRenderer also fills, so it holds whichever pair of fields was
 * laid out last.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.common.StringUtils;
import com.valtavan.common.Types;
import com.valtavan.dm.InputBox;
import com.valtavan.ide.common.GM;
import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class ESInputBoxEditor extends AbstractCellEditor implements TableCellEditor, ICellComponent{
	private InputBox inputBox;
	private boolean twoPart=false; 
	private JTextField textField, textField2;
	private static JPanel doublePanel = new JPanel();
	private static Insets noInsets=new Insets(0, 0, 0, 0);

	static {
		doublePanel.setLayout(new GridBagLayout());
	}

	/**
	 * Kept so that text which does not parse to the required date or number type gives back the
	 * value the cell had before editing.
	 */
	Object originalValue;
	
	public ESInputBoxEditor() {
		this(false);
	}

	public ESInputBoxEditor(InputBox ib) {
		this(ib, false);
	}

	public ESInputBoxEditor(InputBox ib, boolean isTwoPart) {
		this.inputBox=ib;
		twoPart=isTwoPart;
		textField = new JTextField();
		if (isTwoPart) textField2 = new JTextField();
	}

	public ESInputBoxEditor(boolean isTwoPart) {
		this(new InputBox(), isTwoPart);
	}

	public Component getCellComponent(Object value) {
		textField.setEditable(editable);
		originalValue=value;
		String strValue="";
		if (value!=null){
			strValue=GM.renderValueText(value);
		}
		if (StringUtils.isValidString(strValue)){
			// A value rendered as "3,7" splits into "3" and "7"; text with no comma, or with more
			// than one, goes whole into the first field.
			String[] ss=strValue.split(",");
			if (ss.length==2){
				textField.setText(ss[0]);
				if (textField2!=null) textField2.setText(ss[1]);
			}else{
				textField.setText(strValue);
			}
		}else{
			textField.setText("");
			if (textField2!=null) textField2.setText("");
		}
		if (!twoPart) return textField;
		textField2.setEditable(editable);
		return getDoublePanel(textField, textField2);
	}

	public Object getCellEditorValue(){
		String txt = textField.getText();
		if (this.twoPart) {
			txt += ",";
			txt += textField2.getText();
		} else {
			byte dataType=inputBox.getDataType();
			Object txtObj = Variant.parse(txt, dataType);
			if (Types.isDateType(dataType) && !(txtObj instanceof java.util.Date)) {
				//对于格式错误的朝前假定
				return originalValue;
			} else if (Types.isNumberType(dataType) && !(txtObj instanceof Number)) {
				//对于格式错误的朝前假定
				return originalValue;
			}
			return txtObj;
		}
		return txt;
	}

	public static JPanel getDoublePanel(JTextField tf1, JTextField tf2) {
		// Children are removed first because the panel is shared; each call rebuilds it as first
		// field, a " - " label, then the second field, all with zero insets.
		doublePanel.removeAll();
		GridBagConstraints gbc = GM.getGBC(1, 1, true, true);
		gbc.insets = noInsets;
		doublePanel.add(tf1, gbc);
		gbc = GM.getGBC(1, 2, false, true);
		gbc.insets = noInsets;
		doublePanel.add(new JLabel(" - "), gbc);
		gbc = GM.getGBC(1, 3, true, true);
		gbc.insets = new Insets(0, 0, 0, 0);
		doublePanel.add(tf2, gbc);
		return doublePanel;
	}

	/**
	 * Returns the raw text, comma-joined in two-part mode, without the type parsing that
	 * getCellEditorValue applies.
	 */
	public String getStringValue(){
		String txt = textField.getText();
		if (this.twoPart) {
			txt += ",";
			txt += textField2.getText();
		}
		return txt;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return getCellComponent(value);
	}

	public void setCellEditable(boolean editable) {
		this.editable=editable;
	}
	/**
	 * Starts true; getCellComponent applies it to both fields.
	 */
	private boolean editable = true;;
}
