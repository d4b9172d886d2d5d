package com.valtavan.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;

import org.junit.Test;

public class WhereTest {
	// Rows as the group page sends them: left bracket, field, operator, value 1, value 2, right
	// bracket, logic sign and type. The brackets ask for (a==1 || b==1) && c==1.
	private static final String GROUPED = "(_,_a_,_i_1_,_1_,__,__,_||_,_2"
			+ "_;__,_b_,_i_1_,_1_,__,_)_,_&&_,_2"
			+ "_;__,_c_,_i_1_,_1_,__,__,__,_2";

	// GroupModelConfig filters its table with getExpress.
	@Test
	public void rowBracketsGroupTheExpression() {
		Table t = new Table(new String[] { "a", "b", "c" });
		t.newLast(new Object[] { 1, 0, 0 });
		t.newLast(new Object[] { 0, 1, 1 });
		Sequence s = (Sequence) t.select(new Expression(new Where(GROUPED).getExpress()), null, new Context());
		assertEquals(1, s.length());
		assertEquals(0, ((Record) s.get(1)).getFieldValue("a"));
		try {
			new Where("(_,_a_,_i_1_,_1_,__,__,__,_2").getExpress();
			fail("a bracket left open is refused");
		} catch (RQException e) {
		}
	}

	@Test
	public void rowBracketsGroupTheSqlCondition() throws Exception {
		Where w = new Where(GROUPED);
		assertEquals("((a=?) || (b=?)) && (c=?)", w.getWhere());
		assertEquals(3, w.getParamCount());
		try {
			new Where("_,_a_,_i_1_,_1_,__,_)_,__,_2").getWhere();
			fail("a bracket never opened is refused");
		} catch (Exception e) {
		}
	}
}
