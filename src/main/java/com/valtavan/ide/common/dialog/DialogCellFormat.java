/*
 * Lets the user pick a data type and a format pattern for cell values, with a live preview of a
 * sample value. Changing the type refills the pattern list through fillPatterns, and every edit of
 * the pattern text reruns preview through a document listener. setType changes the type box with
 * settingType raised, so changes made by code do not refill and overwrite the pattern. setFormat
 * loads a pattern and guesses its type this way; getFormat and getFormatType read the result.
 */
package com.valtavan.ide.common.dialog;

import com.valtavan.common.Types;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * 显示格式：选格式类型(数据类型)和格式串，数值用DecimalFormat的格式，日期时间用SimpleDateFormat的格式，
 * 下方预览一个示例值
 */
public class DialogCellFormat extends DialogBase {
	/** 格式类型，即按它解析单元格值的数据类型 */
	private static final byte[] TYPES = {Types.DT_DEFAULT, Types.DT_DOUBLE, Types.DT_INT, Types.DT_DATE,
			Types.DT_TIME, Types.DT_DATETIME, Types.DT_STRING};
	/** 各格式类型的常用格式串，与TYPES一一对应 */
	private static final String[][] PATTERNS = {{}, {"#,##0.00", "0.00", "0.00%", "#,##0", "0.00E0"},
			{"0", "#,##0"}, {"yyyy-MM-dd", "yyyy/MM/dd", "yyyy年MM月dd日", "MM/dd/yyyy"},
			{"HH:mm:ss", "HH:mm", "hh:mm a"}, {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss"},
			{}};

	JComboBoxEx jCBType = new JComboBoxEx();
	JComboBox jCBFormat = new JComboBox();
	JLabel jLPreview = new JLabel(" ");
	/**
	 * Raised only inside setType, so the type box listener ignores selections made by code and
	 * keeps the current pattern text.
	 */
	private boolean settingType = false;

	public DialogCellFormat() {
		super(IdeCommonMessage.get().getMessage("dialogcellformat.title"), ModalityType.APPLICATION_MODAL);
		Vector codes = new Vector(), disps = new Vector();
		for (int i = 0; i < TYPES.length; i++) {
			codes.add(new Byte(TYPES[i]));
			disps.add(mm.getMessage("datatype." + TYPES[i]));
		}
		jCBType.x_setData(codes, disps);
		jCBType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A type change by the user replaces the pattern with the first one of that type,
				// or with empty text for a type that has none.
				if (!settingType) fillPatterns(true);
			}
		});
		jCBFormat.setEditable(true);
		((JTextComponent) jCBFormat.getEditor().getEditorComponent()).getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						preview();
					}

					public void removeUpdate(DocumentEvent e) {
						preview();
					}

					public void changedUpdate(DocumentEvent e) {
						preview();
					}
				});

		JPanel p = new JPanel(new GridBagLayout());
		p.add(new JLabel(mm.getMessage("dialogcellformat.type")), GM.getGBC(1, 1));
		p.add(jCBType, GM.getGBC(1, 2, true));
		p.add(new JLabel(mm.getMessage("dialogcellformat.format")), GM.getGBC(2, 1));
		p.add(jCBFormat, GM.getGBC(2, 2, true));
		p.add(new JLabel(mm.getMessage("dialogcellformat.preview")), GM.getGBC(3, 1));
		p.add(jLPreview, GM.getGBC(3, 2, true));
		p.add(new JPanel(), GM.getGBC(4, 1, false, true));

		getContentPane().add(p, BorderLayout.CENTER);
		setSize(400, 170);
		GM.centerWindow(this);
		setType(Types.DT_DEFAULT);
		fillPatterns(false);
	}

	private void setType(byte type) {
		settingType = true;
		jCBType.x_setSelectedCodeItem(new Byte(type));
		settingType = false;
	}

	/**
	 * Lists the patterns of the chosen type; with select, the first one becomes the format.
	 */
	private void fillPatterns(boolean select) {
		// The editor text is read before the items are removed so it can be put back when select
		// is false.
		Object text = jCBFormat.getEditor().getItem();
		jCBFormat.removeAllItems();
		String[] ps = PATTERNS[typeIndex()];
		for (int i = 0; i < ps.length; i++) {
			jCBFormat.addItem(ps[i]);
		}
		jCBFormat.getEditor().setItem(select ? (ps.length > 0 ? ps[0] : "") : text);
		preview();
	}

	private int typeIndex() {
		byte type = getFormatType();
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) return i;
		}
		// A type outside TYPES falls back to index 0, whose pattern list is empty.
		return 0;
	}

	/**
	 * A sample value of the type in the format, or the message of a format that does not parse.
	 */
	private void preview() {
		String fmt = formatText();
		Object sample;
		byte type = getFormatType();
		// A number sample is used for number types, and for the default type when the pattern has
		// a 0 or #: "0.00" under the default type previews -1234.5678. Other default-type or
		// date-type patterns preview the current time, and any other type previews the message
		// sample text.
		if (Types.isNumberType(type) || (type == Types.DT_DEFAULT && fmt != null && fmt.matches(".*[0#].*"))) {
			sample = new Double(-1234.5678);
		} else if (Types.isDateType(type) || type == Types.DT_DEFAULT) {
			sample = new Timestamp(System.currentTimeMillis());
		} else {
			sample = mm.getMessage("dialogcellformat.sample");
		}
		// When Variant.format rejects a pattern with IllegalArgumentException, that exception's
		// message is shown in the preview label, so a half-typed pattern leaves an error text
		// rather than an exception.
		try {
			jLPreview.setText(Variant.format(sample, fmt));
		} catch (IllegalArgumentException e) {
			jLPreview.setText(e.getMessage());
		}
	}

	private String formatText() {
		Object item = jCBFormat.getEditor().getItem();
		String s = item == null ? "" : item.toString().trim();
		// Whitespace-only text counts as no pattern.
		return s.length() == 0 ? null : s;
	}

	/**
	 * The type is guessed from the pattern: date letters and time letters make a date time,
	 * '0' or '#' a number.
	 */
	public void setFormat(String format) {
		byte type = Types.DT_DEFAULT;
		if (format != null) {
			// Traces: "yyyy-MM-dd" has date letters only and gives DT_DATE, "HH:mm:ss" gives
			// DT_TIME, "yyyy-MM-dd HH:mm" gives DT_DATETIME, "#,##0.00" gives DT_DOUBLE, and null
			// or a pattern with none of these letters stays DT_DEFAULT.
			boolean date = format.matches(".*[yMd].*"), time = format.matches(".*[Hhms].*");
			if (date && time) type = Types.DT_DATETIME;
			else if (date) type = Types.DT_DATE;
			else if (time) type = Types.DT_TIME;
			else if (format.matches(".*[0#].*")) type = Types.DT_DOUBLE;
		}
		setType(type);
		// fillPatterns(false) lists the guessed type's patterns without choosing one; the given
		// text is then put in the editor and previewed.
		fillPatterns(false);
		jCBFormat.getEditor().setItem(format == null ? "" : format);
		preview();
	}

	/**
	 * @return 格式串，没有时返回null
	 */
	public String getFormat() {
		return formatText();
	}

	/**
	 * @return 格式类型，Types中的数据类型
	 */
	public byte getFormatType() {
		Object code = jCBType.x_getSelectedItem();
		// No selection reads as DT_DEFAULT.
		return code == null ? Types.DT_DEFAULT : ((Byte) code).byteValue();
	}
}
