/*
 * Edits a calendar-style cell through one text field, or through two fields side by side for a
 * two-part value. getCellComponent fills the fields and remembers the starting value.
 * getCellEditorValue then parses the text back with the format chosen by dateFormat, which is
 * either the given pattern or one picked by the calendar type. A two-part editor skips parsing and
 * returns the raw "a,b" text from getStringValue.
 */
package com.valtavan.ide.common.escontrol;

import com.valtavan.common.DateFormatFactory;
import com.valtavan.dm.Calendar;
import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * 日历编辑风格的编辑器：按日历的类型(日期时间、日期、时间、年月)或给定的格式输入日期
 */
public class ESCalendarEditor extends AbstractCellEditor implements TableCellEditor, ICellComponent {
	private Calendar calendar;
	private boolean twoPart;
	private String format;
	private JTextField textField = new JTextField();
	private JTextField textField2 = new JTextField();
	private JPanel doublePanel = new JPanel(new GridLayout(1, 2));
	private Object originalValue;

	/**
	 * @param format 日期格式，null时按日历的类型
	 */
	public ESCalendarEditor(Calendar calendar, boolean isTwoPart, String format) {
		// A null calendar is replaced by a default one, so calendar.getType() can be called
		// without checks.
		this.calendar = calendar == null ? new Calendar() : calendar;
		this.twoPart = isTwoPart;
		this.format = format;
		doublePanel.add(textField);
		doublePanel.add(textField2);
	}

	private DateFormat dateFormat() {
		// A non-empty pattern always wins over the calendar type; an empty string counts as no
		// pattern.
		if (format != null && format.length() > 0) return new SimpleDateFormat(format);
		DateFormatFactory dff = DateFormatFactory.get();
		switch (calendar.getType()) {
		case Calendar.TYPE_DATE:
			return dff.getDateFormat();
		case Calendar.TYPE_TIME:
			return dff.getTimeFormat();
		case Calendar.TYPE_MONTH:
			// Months use a fixed year-month pattern rather than one from the factory.
			return new SimpleDateFormat("yyyy-MM");
		default:
			return dff.getDateTimeFormat();
		}
	}

	private String toText(Object value) {
		if (value instanceof Date) return dateFormat().format((Date) value);
		// Values that are not dates, such as text, are shown through Variant.toString.
		return Variant.toString(value);
	}

	/**
	 * Two-part values are the text "a,b", one date in each field.
	 */
	public Component getCellComponent(Object value) {
		originalValue = value;
		if (!twoPart) {
			textField.setText(toText(value));
			return textField;
		}
		// Only the first two comma parts are used; a value without a comma fills just the first
		// field.
		String[] ss = value == null ? new String[0] : value.toString().split(",");
		textField.setText(ss.length > 0 ? ss[0] : "");
		textField2.setText(ss.length > 1 ? ss[1] : "");
		return doublePanel;
	}

	/**
	 * Text that is not a date of the calendar's form gives back the value editing began with.
	 * Dates come back as Timestamp, java.sql.Date (dates and months) or java.sql.Time.
	 */
	public Object getCellEditorValue() {
		if (twoPart) return getStringValue();
		String text = textField.getText().trim();
		if (text.length() == 0) return null;
		ParsePosition pos = new ParsePosition(0);
		Date date = dateFormat().parse(text, pos);
		// The whole trimmed text must be consumed. If parsing stops at index 7 of a 9-character
		// text, the value editing began with is returned instead.
		if (date == null || pos.getIndex() != text.length()) return originalValue;
		switch (calendar.getType()) {
		case Calendar.TYPE_DATE:
		// A month is stored as a java.sql.Date, like a plain date.
		case Calendar.TYPE_MONTH:
			return new java.sql.Date(date.getTime());
		case Calendar.TYPE_TIME:
			return new java.sql.Time(date.getTime());
		default:
			return new java.sql.Timestamp(date.getTime());
		}
	}

	public String getStringValue() {
		if (twoPart) return textField.getText() + "," + textField2.getText();
		return textField.getText();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		return getCellComponent(value);
	}

	public void setCellEditable(boolean editable) {
		textField.setEditable(editable);
		textField2.setEditable(editable);
	}
}
