/*
 * Checks SQLParser reading clauses by index from a select statement and rewriting one clause at a
 * time.
 */
package com.valtavan.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class SQLParserTest {
	// DialogSQLSrcData reads clauses 0 (select), 1 (from), 2 (where), 5 (order by) back into its
	// tabs and writes each tab through modify.
	@Test
	public void clausesSkipSubqueriesAndQuotes() {
		String sql = "select a, (select max(b) from u) m from t Where x = ' from ' group  by a order by m";
		assertEquals("a, (select max(b) from u) m", SQLParser.getClause(sql, 0));
		assertEquals("t", SQLParser.getClause(sql, 1));
		assertEquals("x = ' from '", SQLParser.getClause(sql, 2));
		// Clause 3 reads a even with two spaces between group and by.
		assertEquals("a", SQLParser.getClause(sql, 3));
		// Clause 4 is absent from this statement and reads null.
		assertNull(SQLParser.getClause(sql, 4));
		assertEquals("m", SQLParser.getClause(sql, 5));
	}

	@Test
	public void modifyReplacesInsertsInOrderAndDrops() {
		String sql = "select * from t order by a";
		// A missing where clause is inserted with an uppercase WHERE, placed before the order by.
		assertEquals("select * from t WHERE b > 1 order by a", SQLParser.modify(sql, 2, "b > 1"));
		assertEquals("select id from t order by a", SQLParser.modify(sql, 0, "id"));
		// Empty text drops the clause together with its keyword.
		assertEquals("select * from t", SQLParser.modify(sql, 5, ""));
		// Starting from an empty statement, the result holds only the new FROM clause.
		assertEquals("FROM emp", SQLParser.modify("", 1, "emp"));
	}
}
