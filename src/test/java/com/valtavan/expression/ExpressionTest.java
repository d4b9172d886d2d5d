package com.valtavan.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.resources.EngineMessage;

import org.junit.Test;

public class ExpressionTest {
	private static Object calc(Context ctx, String exp) {
		return new Expression(ctx, exp).calculate(ctx);
	}

	private static Sequence of(Object... values) {
		Sequence seq = new Sequence();
		for (Object v : values) seq.add(v);
		return seq;
	}

	private static void assertError(String exp, String key, String text) {
		try {
			new Expression(exp).calculate(new Context());
			fail(exp);
		} catch (RQException e) {
			assertEquals(EngineMessage.get().getMessage(key) + text, e.getMessage());
		}
	}

	@Test
	public void arithmeticAndPrecedence() {
		Context ctx = new Context();
		assertEquals(7, calc(ctx, "1+2*3"));
		assertEquals(9, calc(ctx, "(1 + 2) * 3"));
		assertEquals(3, calc(ctx, "10-4-3"));
		assertEquals(3.5, calc(ctx, "7%4+1/2"));
		assertEquals(-6, calc(ctx, "-2*3"));
		assertEquals("a12", calc(ctx, "\"a\"+1+2"));
		assertEquals(Boolean.TRUE, calc(ctx, "1<2 && !(3==4) || 1/0>1"));
		assertEquals(Boolean.FALSE, calc(ctx, "2>=3 || 'x'!='x'"));
	}

	// Cell expressions and list filters read the parameters of their context; "x=..." makes a variable.
	@Test
	public void parametersFromContext() {
		Context ctx = new Context();
		ctx.setParamValue("x", 5);
		ctx.addParam(new Param("arg", Param.ARG, 3));
		assertEquals(13, calc(ctx, "x*2+arg"));
		assertEquals(6, calc(ctx, "(y=x+1, y)"));
		assertEquals(6, ctx.getParam("y").getValue());
		try {
			calc(ctx, "arg=1");
			fail();
		} catch (RQException e) {
			assertTrue(e.getMessage().startsWith("arg"));
		}
		// An argument's value is the text typed for it, read as a cell constant, also by an
		// expression read before the argument was there.
		Expression late = new Expression(ctx, "typed*2");
		ctx.addParam(new Param("typed", Param.ARG, "21"));
		ctx.addParam(new Param("text", Param.ARG, "\"21\""));
		assertEquals(42, late.calculate(ctx));
		assertEquals("21", calc(ctx, "text"));
	}

	@Test
	public void functionsOfTheLibrary() {
		Context ctx = new Context();
		assertEquals(6, calc(ctx, "sum(1,2,3)"));
		assertEquals("b", calc(ctx, "if(1>2:\"a\",\"b\")"));
		assertEquals(3, calc(ctx, "max(1,3,2)"));
	}

	// AnalyzeValue's measures: x.avg(), x.(~/x[-1]), (a=x.sum(),x.(~/a)).
	@Test
	public void memberFunctionsOnASequence() {
		Context ctx = new Context();
		ctx.setParamValue("x", of(2, 4, 8));
		assertEquals(14, calc(ctx, "x.sum()"));
		assertEquals("8,4", calc(ctx, "x.select(~>3).sort@z()").toString());
		assertEquals(",2.0,2.0", calc(ctx, "x.(~/x[-1])").toString());
		assertEquals("0.5,1.0,2.0", calc(ctx, "(a=x.sum()/3.5, x.(~/a))").toString());
		assertEquals(6, calc(ctx, "3.sum()"));
	}

	// # is the current member's number, as ~ is the current member.
	@Test
	public void hashIsTheNumberOfTheCurrentMember() {
		Context ctx = new Context();
		assertEquals("1,2,3", ((Table)calc(ctx, "[5,6,7].new(~:v,#:i)")).fieldValues("i").toString());
	}

	// A list filter "amount>10" and a group measure "~.sum(amount)" run on the records of a table.
	@Test
	public void fieldsOfRecords() {
		Context ctx = new Context();
		Table t = new Table(new String[] { "name", "amount" });
		t.newLast(new Object[] { "a", 5 });
		t.newLast(new Object[] { "b", 20 });
		t.newLast(new Object[] { "a", 30 });
		ctx.setParamValue("t", t);
		assertEquals("b,a", calc(ctx, "t.select(amount>10).(name)").toString());
		Table g = t.group(new Expression[] { new Expression("name") }, null,
				new Expression[] { new Expression("~.sum(amount)") }, new String[] { "total" }, null, ctx);
		assertEquals(35, g.getRecord(1).getFieldValue("total"));
		assertEquals("b", g.getRecord(2).getFieldValue("name"));
	}

	// A matrix update finds the dimension members through the level table that MtxUtil puts in the
	// context under a name starting with digits, such as 934795532_h.
	@Test
	public void levelTableNamedByANumber() {
		Context ctx = new Context();
		Table h = new Table(new String[] { "id" });
		h.newLast(new Object[] { "N" });
		h.newLast(new Object[] { "S" });
		h.dataStruct().setPrimary(new String[] { "id" });
		Table src = new Table(new String[] { "REGION" });
		src.newLast(new Object[] { "S" });
		src.newLast(new Object[] { "N" });
		ctx.setParamValue("src", src);
		String exp = MtxUtil.getDimensionMapExpStr((byte) 2, "REGION", "region", h, ctx, null, true, null);
		assertEquals("2,1", calc(ctx, "src.(" + exp + ")").toString());
	}

	@Test
	public void syntaxErrors() {
		assertError("1+(2*3", "Expression.bracketMismatch", "1+(2*3");
		assertError("1+", "Expression.missingOperand", "1+");
		assertError("2 3", "Expression.unknownSymbol", "3");
		assertError("nofun(1)", "Expression.unknownFunction", "nofun");
		assertError("novar+1", "Expression.unknownSymbol", "novar");
	}
}
