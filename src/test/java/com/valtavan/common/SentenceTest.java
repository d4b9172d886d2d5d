/*
 * Checks Sentence's text scanning: finding and replacing substrings under option flags, and
 * locating a matching closing brace.
 */
package com.valtavan.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SentenceTest {
	// ProcSeriesFactory matches each parameter to the next "?" outside string literals (flag 18).
	@Test
	public void indexOfSkipsQuotedText() {
		String sql = "call p('?', ?, x)";
		assertEquals(12, Sentence.indexOf(sql, "?", 1, 18));
		assertEquals(8, Sentence.indexOf(sql, "?", 1, 0));
	}

	@Test
	public void replaceHonoursFlags() {
		assertEquals("a/b/\"c\\d\"", Sentence.replace("a\\b\\\"c\\d\"", "\\", "/", 16));
		assertEquals("x/Y/y", Sentence.replace("xAYay", "a", "/", 1));
		assertEquals("yyyy-a", Sentence.replace("yyyy-aa", 5, "aa", "a", 0));
		assertEquals("id + ids", Sentence.replace("x + ids", "x", "id", 2));
		// scanBrace returns 9 here: from the brace at index 1 it skips the nested pair at 3 and 5
		// and the quoted brace at 7.
		assertEquals(7, Sentence.scanBrace("a{b{c}'}'}", 1) - 2);
	}
}
