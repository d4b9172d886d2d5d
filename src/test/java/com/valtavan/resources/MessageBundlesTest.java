package com.valtavan.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import org.junit.Test;

public class MessageBundlesTest {
	// ComputeStack reports an empty stack with the engine bundle's text, not the bare key.
	@Test
	public void engineErrorsCarryBundleText() {
		try {
			new ComputeStack().pop();
			fail();
		} catch (RQException e) {
			assertEquals(EngineMessage.get().getMessage("engine.seriesStackEmpty"), e.getMessage());
			assertEquals("The sequence stack is empty",
					EngineMessage.get(Locale.ROOT).getMessage("engine.seriesStackEmpty"));
		}
	}

	// The holders read their own bundle, fill the arguments and pick the Chinese texts by locale.
	@Test
	public void holdersFillArguments() {
		assertEquals("SQL error in data source db1: select 1",
				DataSetMessage.get(Locale.ROOT).getMessage("error.sqlException", "db1", "select 1"));
		assertEquals("单元格B2出错", EngineMessage.get(Locale.CHINA).getMessage("error.cell", "B2"));
		assertEquals("The underline expression must give a boolean", ReportMessage.get(Locale.ROOT)
				.getMessage("cell.expTypeError", "underline", "a boolean"));
		MessageManager print = MessageManager.getManager("com.valtavan.dm.print.print", Locale.ROOT);
		assertEquals("Odd pages", print.getMessage("printpage.2"));
		assertEquals("有新版本2，当前版本为1。", ManageMsg.get(Locale.CHINESE).getMessage("dp.label", "2", "1"));
	}
}
