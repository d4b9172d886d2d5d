/*
 * Renders a cell value as text in a JTextField or, for two-part rows, as two fields on the panel
 * shared with ESInputBoxEditor. A single value goes through a formatter chosen from the format
 * string and data type, falls back to GM.renderValueText, and is aligned and padded according to
 * whether the type is numeric.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.app.common.AppUtil;
import com.valtavan.common.StringUtils;
import com.valtavan.common.Types;
import com.valtavan.dm.InputBox;
import com.valtavan.ide.common.GM;

import java.awt.Component;
import java.text.Format;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class ESInputBoxRenderer  implements TableCellRenderer, ICellComponent {

	private JTextField textField;
	private JTextField textField2;
	private boolean twoPart;
	/**
	 * Stays 0 when no InputBox is given, as happens when ESEachRowRenderer creates this renderer.
	 */
	byte dataType=0;
	Format formatter = null;
	
	public ESInputBoxRenderer(){
		this(null, false, null);
	}
	public ESInputBoxRenderer(InputBox ib, boolean isTwoPart, String formatStr){
		textField = new JTextField();
		textField2 = new JTextField();
		twoPart=isTwoPart;
		if (ib!=null) dataType=ib.getDataType();
		formatter = AppUtil.getFormatter(formatStr, dataType);
	}

	public Component getCellComponent(Object value){
		String strValue="";
		if (twoPart) {
			if (StringUtils.isValidString(value)){
				// A value "1,5" fills "1" and "5"; a value "1" fills "1" and leaves the second
				// field empty.
				String[] ss=((String)value).split(",");
				textField.setText(ss.length > 0 ? ss[0] : "");
				textField2.setText(ss.length > 1 ? ss[1] : "");
			}
			return ESInputBoxEditor.getDoublePanel(textField, textField2);
		}
		if (formatter!=null){
			try{
				strValue = formatter.format(value);
			}catch(Exception e){}
		}
		// Reached when there is no formatter or formatting threw, since strValue is then still the
		// initial literal.
		if (strValue == "" && value != null) {
			strValue=GM.renderValueText(value);
		}

			if (Types.isNumberType(dataType)){
				textField.setHorizontalAlignment(JTextField.RIGHT);
			}else{
				textField.setHorizontalAlignment(JTextField.LEFT);
			}
			// Example: with a number type, 12 shows right-aligned as "12 "; with another type,
			// "ab" shows left-aligned as " ab".
			if (StringUtils.isValidString(strValue)){
				if (Types.isNumberType(dataType)){
					strValue+=" ";
				}else{
					strValue=" "+strValue;
				}
			}
			textField.setText(strValue);
		return textField;
	}

	public String getStringValue() {
		return "";
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Component cellComp = getCellComponent(value);
		CellAppr cellAppr=CellAppr.getCellAppr(table, isSelected);
		return cellAppr.apply(cellComp);
	}

	public void setCellEditable(boolean editable) {
	}
}
