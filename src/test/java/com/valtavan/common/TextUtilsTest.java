package com.valtavan.common;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.Test;

public class TextUtilsTest {
	// OlapStyleAction receives the style as escape()d text split on '|'.
	@Test
	public void unescapesBrowserText() {
		assertEquals("\u5B8B\u4F53|12|a b|100%", Unescape.unescape("%u5B8B%u4F53|12|a%20b|100%"));
	}

	// MtxUtil writes non-numeric keys into SQL as string constants.
	@Test
	public void quotesSqlValues() {
		assertEquals("'O''Neil'", DBTypes.addQuotation(DBTypes.ORACLE, "O'Neil"));
		assertEquals("'a\\\\b'", DBTypes.addQuotation(DBTypes.getDBType("mysql"), "a\\b"));
		assertEquals("[", DBTypes.getLeftTilde(DBTypes.getDBType("SQLSVR")));
	}

	// The auto sizers count wrapped lines: breaks at newlines and at the last blank that fits.
	@Test
	public void wrapsAtWidthAndNewlines() {
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()
				.getFontMetrics(new Font("Monospaced", Font.PLAIN, 12));
		float w = fm.stringWidth("abcd ef");
		ArrayList lines = StringUtils.wrapString("abcd efgh\n\nxy", fm, w);
		assertEquals("[abcd , efgh, , xy]", lines.toString());
	}
}
