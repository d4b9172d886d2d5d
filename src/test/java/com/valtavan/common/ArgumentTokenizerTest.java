package com.valtavan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ArgumentTokenizerTest {
	private static String join(ArgumentTokenizer at) {
		StringBuffer sb = new StringBuffer();
		while (at.hasMoreTokens()) {
			sb.append('<').append(at.nextToken()).append('>');
		}
		return sb.toString();
	}

	// The SQL dialogs split a select list: calls, brackets and quoted commas stay whole.
	@Test
	public void keepsNestedAndQuotedDelimiters() {
		ArgumentTokenizer at = new ArgumentTokenizer("a,sum(b,c),'x,y',[1,2],\"p\\\",q\"");
		assertEquals(5, at.countTokens());
		assertEquals("<a><sum(b,c)><'x,y'><[1,2]><\"p\\\",q\">", join(at));
	}

	// Tab rows keep empty cells; an empty line has no token; the wizard's flags split plainly.
	@Test
	public void emptyTokensAndPlainSplit() {
		assertEquals("<a><><b><>", join(new ArgumentTokenizer("a\t\tb\t", '\t')));
		assertFalse(new ArgumentTokenizer("", '\t').hasMoreTokens());
		assertEquals("<'a><(b>", join(new ArgumentTokenizer("'a\t(b", '\t', true, true, true)));
		assertEquals("<'a\t(b>", join(new ArgumentTokenizer("'a\t(b", '\t')));
	}
}
