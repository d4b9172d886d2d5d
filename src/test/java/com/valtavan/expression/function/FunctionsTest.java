/*
 * Runs the functions registered by FunctionLib through Expression strings, with a fresh or
 * prepared Context, and compares the results or the exact RQException messages, which join a
 * function name or value to an EngineMessage text. The families are math, string slicing, like,
 * conversion, Chinese numerals and amounts, dates, sequence and table members, grid functions
 * outside a grid, and database functions over an in-memory H2 connection. Tests that set
 * parameters or tables in the context read them back by name in later expressions, and changes
 * made by an expression stay in that context.
 */
package com.valtavan.expression.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.DBSession;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/**
 * The functions that FunctionLib registers, each family through Expression as cells and filters
 * use them.
 */
public class FunctionsTest {
	/**
	 * Parses against ctx so names resolve to its parameters, then evaluates in the same ctx, so
	 * assignments and table edits persist for the next call.
	 */
	private static Object calc(Context ctx, String exp) {
		return new Expression(ctx, exp).calculate(ctx);
	}

	private static Object calc(String exp) {
		return calc(new Context(), exp);
	}

	/**
	 * fail throws an AssertionError, not an RQException, so an expression that wrongly succeeds
	 * escapes the catch and fails the test.
	 */
	private static void assertError(String exp, String message) {
		try {
			calc(exp);
			fail(exp);
		} catch (RQException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void mathKeepsWholeNumbersAndRoundsByDecimalDigits() {
		assertEquals(5, calc("abs(-5)"));
		assertEquals(1024, calc("power(2,10)"));
		// 21! is about 5.1e19, above the long maximum of about 9.2e18, so the result must be a
		// BigInteger.
		assertEquals(new BigInteger("51090942171709440000"), calc("fact(21)"));
		// The second argument counts decimal digits: 2 keeps two decimals, -2 rounds up to
		// hundreds (1201 to 1300.0); floor(-1.5) goes down to -2.0.
		assertEquals(0.29, calc("floor(0.29,2)"));
		assertEquals(1300.0, calc("ceil(1201,-2)"));
		assertEquals(-2.0, calc("floor(-1.5)"));
		assertEquals(2.0, calc("lg(100)"));
		assertError("fact(-1)", "fact" + EngineMessage.get().getMessage("function.invalidParam"));
	}

	@Test
	public void stringSlicingBounds() {
		assertEquals("ab", calc("left(\"abcdef\",2)"));
		// A negative length drops that many characters from the end: "abc" with -1 gives "ab".
		assertEquals("ab", calc("left(\"abc\",-1)"));
		assertEquals("abc", calc("right(\"abc\",5)"));
		// Positions start at 1 and a length past the end is cut: from position 3 of "abcd" only
		// "cd" remains; position 5 is one past the end and gives an empty string, while 0 is an
		// error.
		assertEquals("cd", calc("mid(\"abcd\",3,10)"));
		assertEquals("", calc("mid(\"abcd\",5)"));
		// From position 4 the next "c" is at 6; @z searches backwards from 5 and finds the "c" at
		// 3; no match gives null.
		assertEquals(6, calc("pos(\"abcabc\",\"c\",4)"));
		assertEquals(3, calc("pos@z(\"abcabc\",\"c\",5)"));
		assertNull(calc("pos(\"abc\",\"x\")"));
		// @1 replaces only the first match and @l trims only the left side.
		assertEquals("baa", calc("replace@1(\"aaa\",\"a\",\"b\")"));
		assertEquals("x ", calc("trim@l(\"  x \")"));
		assertEquals("ababab", calc("fill(\"ab\",3)"));
		assertError("mid(\"abc\",0)", "mid" + EngineMessage.get().getMessage("function.invalidParam"));
	}

	// WhereRow writes "contains" conditions as like(field, "*v*").
	@Test
	public void likeWildcards() {
		Context ctx = new Context();
		ctx.setParamValue("name", "Zhang San");
		// * matches any run and ? a single character; matching is case-sensitive unless @c is
		// given, and a null value never matches.
		assertEquals(Boolean.TRUE, calc(ctx, "like(name, \"*San\")"));
		assertEquals(Boolean.TRUE, calc(ctx, "like(name, \"Zhang?San\")"));
		assertEquals(Boolean.FALSE, calc(ctx, "like(name, \"*san*\")"));
		assertEquals(Boolean.TRUE, calc(ctx, "like@c(name, \"*san*\")"));
		assertEquals(Boolean.FALSE, calc(ctx, "like(null, \"*\")"));
	}

	@Test
	public void conversionRules() {
		// int drops the fraction towards zero: "12.7" gives 12 and -2.7 gives -2.
		assertEquals(12, calc("int(\"12.7\")"));
		assertEquals(-2, calc("int(-2.7)"));
		// With a format the grouping comma is read; a blank string gives null.
		assertEquals(1234.5, calc("number(\"1,234.5\",\"#,##0.0\")"));
		assertNull(calc("number(\" \")"));
		assertEquals("1,234.50", calc("string(1234.5,\"#,##0.00\")"));
		// The colour is packed as an ARGB int with full alpha.
		assertEquals(0xFFFF0000, calc("rgb(255,0,0)"));
		// After the value come condition:result pairs; the result after ";" is taken when no pair
		// matches, as 3 shows.
		assertEquals("b", calc("case(2,1:\"a\",2:\"b\";\"z\")"));
		assertEquals("z", calc("case(3,1:\"a\";\"z\")"));
		assertError("int(\"abc\")", "int" + EngineMessage.get().getMessage("function.paramTypeError"));
	}

	@Test
	public void chineseNumeralsAndAmounts() {
		assertEquals("十万零五", calc("chn(100005)"));
		assertEquals("一千零一十", calc("chn(1010)"));
		// @b switches to the formal numerals; rmb spells yuan, jiao and fen, puts a zero character
		// across a skipped unit (1000.05 skips the jiao) and ends with 整 when there are no fen.
		assertEquals("壹仟贰佰零叁", calc("chn@b(1203)"));
		assertEquals("负一点二五", calc("chn(-1.25)"));
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", calc("rmb(1234.56)"));
		assertEquals("壹仟元零伍分", calc("rmb(1000.05)"));
		assertEquals("壹亿零壹元整", calc("rmb(100000001)"));
		assertEquals("伍角整", calc("rmb(0.5)"));
	}

	@Test
	public void dateParts() {
		assertEquals(2024, calc("year(\"2024-05-17\")"));
		assertEquals(42, calc("minute(datetime(2024,5,17,10,42,0))"));
		// Month 13 rolls over to January of the next year.
		assertEquals(Boolean.TRUE, calc("date(2024,13,1)==date(\"2025-01-01\")"));
		assertEquals(Boolean.TRUE, calc("date(datetime(2024,5,17,10,42,0))==date(\"2024-05-17\")"));
		assertEquals(10, calc("hour(time(10,20,30))"));
		// @m and @q count calendar boundaries crossed, so one day across a month or quarter end is
		// 1; plain interval counts days and is negative when the second date is earlier; @s
		// returns a Long.
		assertEquals(1, calc("interval@m(\"2024-01-31\",\"2024-02-01\")"));
		assertEquals(1, calc("interval@q(\"2024-03-31\",\"2024-04-01\")"));
		assertEquals(-31, calc("interval(\"2024-02-01\",\"2024-01-01\")"));
		assertEquals(90L, calc("interval@s(\"2024-01-01 10:00:00\",\"2024-01-01 10:01:30\")"));
	}

	// A date and a time combine to the same instant every time, and a second count past the int
	// range keeps its value.
	@Test
	public void dateTimesAreExact() {
		assertEquals(0, calc("millisecond(datetime(date(\"2024-05-17\"),time(10,42,0)))"));
		assertEquals(0, calc("millisecond(datetime(2024,5,17,10,42,0))"));
		// The span from 1950 to 2024 is about 2.3e9 seconds, above the int maximum of
		// 2,147,483,647, so secondsAfter must return a long equal to this value.
		long span = (java.sql.Date.valueOf("2024-01-01").getTime() - java.sql.Date.valueOf("1950-01-01").getTime()) / 1000;
		assertEquals(span, calc("secondsAfter(date(\"1950-01-01\"),date(\"2024-01-01\"))"));
	}

	@Test
	public void seriesMembers() {
		Context ctx = new Context();
		Sequence x = new Sequence();
		for (int v : new int[] {1, 5, 12, 5}) x.add(v);
		ctx.setParamValue("x", x);
		// ? stands for the member and each member goes to the first condition it meets, so 12
		// meets none and is dropped; @n adds a group for such members and @r puts a member into
		// every group it meets, so 5 is in both.
		assertEquals("[1],[5,5]", calc(ctx, "x.enum([\"?<3\",\"?<10\"])").toString());
		assertEquals("[1],[5,5],[12]", calc(ctx, "x.enum@n([\"?<3\",\"?<10\"])").toString());
		assertEquals("[1,5,5],[5,5]", calc(ctx, "x.enum@r([\"?<10\",\"?>3 && ?<10\"])").toString());
		// id keeps distinct values in order of first appearance; step(2,2) takes every second
		// member from the second; m(-1) counts from the end and an index past the end gives null.
		assertEquals("1,5,12", calc(ctx, "x.id()").toString());
		assertEquals("5,5", calc(ctx, "x.step(2,2)").toString());
		assertEquals(5, calc(ctx, "x.m(-1)"));
		assertNull(calc(ctx, "x.m(9)"));
		// For each member of [7,5] the position of an equal member of x: 7 has none, 5 is at 2.
		assertEquals(",2", calc(ctx, "x.align@p([7,5])").toString());
		// Population variance: mean 23/4 = 5.75, squared deviations 22.5625+0.5625+39.0625+0.5625
		// = 62.75, divided by 4 gives 15.6875.
		assertEquals(15.6875, calc(ctx, "x.variance()"));
		assertEquals("5", calc(ctx, "[[1,5,12],[5,7],x].isect()").toString());
		// The index message starts with the index itself.
		assertError("[1].get(2)", 2 + EngineMessage.get().getMessage("engine.indexOutofBound"));
	}

	// Several sequences aligned to the first or enumerated by its conditions; a value's condition
	// position; a wide table turned long and sequence fields cut into pieces.
	@Test
	public void alignEnumAndReshape() {
		Context ctx = new Context();
		ctx.setParamValue("x", calc(ctx, "[1,5,12]"));
		// Each sequence is aligned to x by its key ~: x itself, then [5,7,1] as [1,5,null]; with
		// "a" each slot collects every match, so both 12s land under x's 12.
		assertEquals("[1,5,12],[1,5,],[[],[],[12,12]]",
				calc(ctx, "align(x, [5,7,1]:~, [12,3,12]:~:\"a\")").toString());
		// Each sequence is grouped by the conditions on its key; x loses 12, which meets none,
		// while the n option on [20] adds a last group for unmatched members.
		assertEquals("[[1],[5]],[[],[],[20]]", calc(ctx, "enum([\"?<3\",\"?<10\"], x, [20]:~:n)").toString());
		// penum gives the position of the first condition the value meets; @r with the name n
		// lists all of them (1 meets both), and @n gives an unmatched value the position after the
		// last condition.
		assertEquals(2, calc(ctx, "[\"?<3\",\"?<10\"].penum(5)"));
		assertEquals("1,2", calc(ctx, "[\"n<3\",\"n<10\"].penum@r(1,n)").toString());
		assertEquals(2, calc(ctx, "[\"?<3\"].penum@n(9)"));

		ctx.setParamValue("T", calc(ctx, "create(id,q1,q2).insert(0,1,10,0).insert(0,2,20,30)"));
		// The columns q1 and q2 become rows of q and v labelled Q1 and Q2; the only value equal to
		// 0 (q2 of id 1) yields no row, leaving three rows ordered by label.
		Table t = (Table)calc(ctx, "T.convert(id; v@q:q1:q2, [\"Q1\",\"Q2\"], 0)");
		assertEquals("id,q,v", String.join(",", t.dataStruct().getNormalFieldNames()));
		assertEquals("1,2,2", t.fieldValues("id").toString());
		assertEquals("Q1,Q1,Q2", t.fieldValues("q").toString());
		ctx.setParamValue("S", calc(ctx, "create(id,s).insert(0,1,[1,2,3,4,5])"));
		// Cutting the sequence field s gives the pieces [2,3] and [4,5] shown here, without the
		// first member.
		assertEquals("[2,3],[4,5]", calc(ctx, "S.slice(2, s:2).(s)").toString());
	}

	// XMLUtil.parseTable reads a table header back through such a chain.
	@Test
	public void tableMembers() {
		Context ctx = new Context();
		// The first insert names its fields and the second gives values in field order; desc sets
		// the label "No." for id and name marks the name field.
		Table t = (Table)calc(ctx, "create(id,name).primary(id).insert(0,1:id,\"a\":name).insert(0,2,\"b\")" +
				".desc(\"id:No.\").name(name)");
		ctx.setParamValue("T", t);
		assertEquals("1,2", calc(ctx, "T.(id)").toString());
		assertEquals("No.,name", calc(ctx, "T.legend()").toString());
		assertEquals("name", t.getNameField());

		// put adds a record under key 3; lookup and find go by the primary key id, and lookup
		// returns the name field.
		calc(ctx, "T.put(3,\"c\")");
		assertEquals("c", calc(ctx, "T.lookup(3)"));
		assertEquals(3, t.length());
		calc(ctx, "T.modify(1,\"z\":name)");
		assertEquals("z", calc(ctx, "T.find(1).name"));

		// derive builds a new table where y can use x made earlier in the same call; T itself
		// still has its 2 fields.
		Table d = (Table)calc(ctx, "T.derive(id*10:x, x+1:y)");
		assertEquals("10,20,30", calc(ctx, "T.derive(id*10:x).(x)").toString());
		assertEquals(31, d.getRecord(3).getFieldValue("y"));
		assertEquals(2, t.dataStruct().getNormalFieldCount());

		// alter keeps name, renames id to code and adds an empty memo, so code is field 2 in the
		// 1-based count of fno.
		calc(ctx, "T.alter(name,id:code,:memo)");
		assertEquals("name,code,memo", String.join(",", t.dataStruct().getNormalFieldNames()));
		assertEquals(2, calc(ctx, "T.fno(code)"));
		assertEquals(3, calc(ctx, "T.find(3).field(\"code\")"));
		assertEquals(2, ((Sequence)calc(ctx, "T.split(code>1)")).length());
		// A table member called on a number fails with the quoted dot and the dot.tableLeft text.
		assertError("1.insert(0)", "\".\"" + EngineMessage.get().getMessage("dot.tableLeft"));
	}

	// Outside a grid the grid functions, and locate on members that are no records, say what they lack.
	@Test
	public void gridFunctionsOutsideAGridAndLocateOnNumbers() {
		// Each grid function fails with its own name before the missingCs text.
		String[] fns = {"cell", "rows", "cols", "pgno", "pgall", "pgrow", "pgcol", "pgrc"};
		for (String fn : fns) assertError(fn + "()", fn + EngineMessage.get().getMessage("Expression.missingCs"));
		assertError("to(1,5).locate()", EngineMessage.get().getMessage("engine.needPmt"));
	}

	// A data source the program opened, reached by name through the context.
	@Test
	public void databaseThroughH2() throws Exception {
		// The named in-memory H2 database lives as long as this connection.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:functions");
		try {
			Context ctx = new Context();
			// The session is registered under "demo", which connect reads to build the DBObject.
			ctx.setDBSession("demo", new DBSession(con, null));
			ctx.setParamValue("db", calc(ctx, "connect(\"demo\")"));
			assertTrue(ctx.getParam("db").getValue() instanceof DBObject);
			calc(ctx, "db.execute(\"create table t(id int, name varchar(10))\")");
			// An insert with parameters returns its update count.
			assertEquals(1, calc(ctx, "db.execute(\"insert into t values(?,?)\",1,\"a\")"));
			calc(ctx, "db.execute(\"insert into t values(?,?)\",2,\"b\")");
			// H2 stores unquoted names in upper case, so the field reads as NAME.
			assertEquals("b", calc(ctx, "db.query(\"select * from t where id>?\",1).(NAME)").toString());

			ctx.setParamValue("cs", calc(ctx, "db.cursor(\"select id from t order by id\")"));
			// fetch(1) takes one of the two rows and skip passes over the remaining one, returning
			// 1.
			assertEquals(1, ((Table)calc(ctx, "cs.fetch(1)")).length());
			assertEquals(1, calc(ctx, "cs.skip()"));

			assertEquals(0, calc(ctx, "db.error()"));
			// With @e the failing statement returns null instead of throwing, and error and
			// error@m keep its code and a message naming the table.
			assertNull(calc(ctx, "db.execute@e(\"insert into nowhere values(1)\")"));
			assertNotEquals(0, calc(ctx, "db.error()"));
			assertTrue(((String)calc(ctx, "db.error@m()")).toUpperCase().contains("NOWHERE"));
			ctx.setParamValue("T", calc(ctx, "create(id,name).insert(0,2,\"X\").insert(0,3,\"c\")"));
			// T is written into table t matched by id: id 2 gets the lowered "x", id 3 is added as
			// "c" and id 1 stays "a".
			calc(ctx, "db.update(T, t, id, name:lower(name))");
			Table q = (Table)calc(ctx, "db.query(\"select * from t order by id\")");
			assertEquals("ID,NAME", String.join(",", q.dataStruct().getNormalFieldNames()));
			assertEquals("a,x,c", q.fieldValues("NAME").toString());
			// Closing the DBObject closes the connection given to the session; the finally block
			// closes it again.
			calc(ctx, "db.close()");
			assertTrue(con.isClosed());
		} finally {
			con.close();
		}
	}
}
