/*
 * Writes chart commands as plot expressions with CommandInfo and reads them back. For a draw
 * command, parameters left at their default are not written, a value starting with "=" is written
 * bare, and the combined number splits back into command and element ids; for a layout command the
 * grid's row and column counts survive.
 */
package com.valtavan.ide.chart2.edit;

import static org.junit.Assert.*;

import com.valtavan.chartengine.ParamInfoList;

import org.junit.Test;

public class CommandInfoTest {

	/** 绘制图元命令写成plot表达式再读回：缺省值不写，序列表达式不加引号，名字读成表达式 */
	@Test
	public void drawCommandRoundTrip() {
		// The sum 196608+101 appears as 196709 in the expression, and reading back splits it into
		// 196608 and 101.
		CommandInfo ci = new CommandInfo(196608 + 101);
		ParamInfoList pil = ci.getParamInfoList();
		pil.getParam(2).setValue("=[10,20]");
		pil.getParam(3).setValue(new Integer(255));
		String exp = ci.getExp();
		assertEquals("plot(196709,2,[10,20],3,255)", exp);

		CommandInfo back = new CommandInfo(exp.replace("[10,20]", "A.(amount)"));
		assertEquals(196608, back.getCommandID());
		assertEquals(101, back.getElementID());
		assertEquals("=A.(amount)", back.getParamInfoList().getParam(2).getValue());
		assertEquals(255, ((Number) back.getParamInfoList().getParam(3).getValue()).intValue());
		assertNull(back.getParamInfoList().getParam(1).getValue());
	}

	/** 设定布局命令的格子行列数经表达式保留 */
	@Test
	public void layoutRoundTrip() {
		String exp = new CommandInfo(65536).getExp();
		assertEquals("plot(65536,[1,2])", exp);
		CommandInfo back = new CommandInfo(exp);
		assertEquals(1, back.getChartCellSet().getRowCount());
		assertEquals(2, back.getChartCellSet().getColCount());
	}
}
