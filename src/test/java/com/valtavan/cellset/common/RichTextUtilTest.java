package com.valtavan.cellset.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class RichTextUtilTest {
	// Tags nest and close in order; an unknown tag stays text; <br> gives a break element.
	@Test
	public void parsesStyledRuns() {
		ArrayList list = RichTextUtil.getRichTextElements("a<b>b<i>c</b>d<br/>x<q>&lt;y",
			"Dialog", (short)12, 0, false, false, false);
		String texts = "";
		for (int i = 0; i < list.size(); ++i) texts += ((RichTextElement)list.get(i)).text + "|";
		assertEquals("a|b|c|d||x<q><y|", texts);
		RichTextElement c = (RichTextElement)list.get(2);
		assertTrue(c.isBold && c.isItalic);
		RichTextElement d = (RichTextElement)list.get(3);
		assertTrue(!d.isBold && !d.isItalic); // </b> also ends the <i> opened inside it
		assertTrue(((RichTextElement)list.get(4)).breakLine);
	}

	// Wrapped text fills lines of the given width; lines stack from the top and the total height
	// is the sum of the line heights.
	@Test
	public void wrapsIntoLines() {
		String text = "<p lineheight=\"200%\">wwwwwwwwwwwwwwwwwwww</p>";
		ArrayList lines = RichTextUtil.getRichTextLineList(text, 60, 1000, (byte)0, (byte)0, 0, true,
			"Dialog", (short)10, 0, false, false, false);
		assertTrue(lines.size() > 2);
		RichTextLine first = (RichTextLine)lines.get(0);
		RichTextLine second = (RichTextLine)lines.get(1);
		assertEquals(20, first.getLineHeight());
		assertEquals(first.getLineHeight(), second.baseY);
		int total = 0;
		for (int i = 0; i < lines.size(); ++i) total += ((RichTextLine)lines.get(i)).getLineHeight();
		assertEquals(total, RichTextUtil.getTotalHeight(lines));
		ArrayList two = RichTextUtil.getRichTextLineList(text + "ab<br>cd", 60, 1000, (byte)0, (byte)0, 0, false,
			"Dialog", (short)10, 0, false, false, false);
		assertEquals(3, two.size()); // without wrapping only the paragraph end and <br> break lines
	}
}
