package com.valtavan.ide.common.escontrol;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

public class ESUtilTest {
	// A table cellset paints a column with no edit style through the input box renderer with the
	// column's format: numbers take the format, other values show plainly.
	@Test
	public void columnFormatWithoutEditStyle() {
		ICellComponent cc = ESUtil.getEditStyleComponent(null, null, null, "#,##0.00");
		assertEquals(" 1,234.50", ((JTextField) cc.getCellComponent(Double.valueOf(1234.5))).getText());
		assertEquals(" abc", ((JTextField) cc.getCellComponent("abc")).getText());
	}
}
