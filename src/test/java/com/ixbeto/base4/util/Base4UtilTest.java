/*
 * Checks that SQLParser splits a query into its six clauses and that PwdUtils.encrypt undoes
 * itself. It also checks message lookup from the engine and data set bundles, including argument
 * filling and an unknown key, and Base64 decoding of text.
 */
package com.ixbeto.base4.util;

import static org.junit.Assert.*;

import com.ixbeto.base4.resources.DataSetMessage;
import com.ixbeto.base4.resources.EngineMessage;

import java.util.Locale;

import org.junit.Test;

public class Base4UtilTest {

	@Test
	public void sqlClauses() {
		// Clauses 0 to 5 are select, from, where, group by, having and order by. A from inside a
		// subquery or quotes, and the double space in "group  by", must not split them.
		SQLParser p = new SQLParser("select a, (select max(b) from t2 where x='from') m from t1,t3 "
				+ "where a>1 group  by a having count(*)>1 order by a desc");
		assertEquals("a, (select max(b) from t2 where x='from') m", p.getClause(0));
		assertEquals("t1,t3", p.getClause(1));
		assertEquals("a>1", p.getClause(2));
		assertEquals("a", p.getClause(3));
		assertEquals("count(*)>1", p.getClause(4));
		assertEquals("a desc", p.getClause(5));
		// Upper-case keywords are found, and orders_from is not taken for a from keyword. A query
		// without where gives null for clause 2.
		SQLParser q = new SQLParser("SELECT * FROM orders_from ORDER BY id");
		assertEquals("orders_from", q.getClause(1));
		assertNull(q.getClause(2));
	}

	/** 连接池对取不通的口令再加密一次即还原 */
	@Test
	public void passwordEncryptTwiceRestores() {
		String pwd = "Secret_01 口令~";
		String enc = PwdUtils.encrypt(pwd);
		assertNotEquals(pwd, enc);
		// Encrypting the encrypted text returns the original, and null maps to null.
		assertEquals(pwd, PwdUtils.encrypt(enc));
		assertNull(PwdUtils.encrypt(null));
	}

	@Test
	public void messagesFromBundles() {
		assertEquals("函数缺少参数", EngineMessage.get(Locale.CHINA).getMessage("function.missingParam"));
		assertEquals("Page 3: the report is wider than the Word page.",
				DataSetMessage.get(Locale.ENGLISH).getMessage("word.OutOfWidth", "3"));
		// An unknown key comes back as the key itself.
		assertEquals("no.such.key", EngineMessage.get(Locale.ENGLISH).getMessage("no.such.key"));
	}

	@Test
	public void base64Text() throws Exception {
		// The trailing CR LF in the input is ignored while decoding.
		assertEquals("数据源", new String(Base64.base64ToByteArray("5pWw5o2u5rqQ\r\n"), "UTF-8"));
		// base64ToByteArray decodes what Base64Util.Base64Encode produced, back to the same UTF-8
		// text.
		assertEquals("?>?~~~", new String(Base64.base64ToByteArray(com.ixrotor.common.util.Base64Util.Base64Encode("?>?~~~")), "UTF-8"));
	}
}
