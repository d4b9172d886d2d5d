/*
 * Tests CustomReportUtils.setCommonQuery2Macro, which reads a saved common query file under the
 * designer's reportFiles directory and sets report macros from it. It also tests
 * CommonQueryTools.getCondition, which builds a single condition or refuses it. Group
 * orders.area.T feeds macro area, and group orders.least.T, whose only filter has condition "0",
 * leaves macro least at its default. A numeric value must parse as a number, and a name with
 * parentheses is rejected with an IllegalArgumentException.
 */
package com.ixrotor.commonquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixbeto.report4.model.ReportDefine;
import com.ixbeto.report4.usermodel.MacroMetaData;
import com.ixrotor.commonquery.vo.Filter;
import com.ixrotor.schedule.utils.TestWebRoot;
import com.ixrotor.utils.CustomReportUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A saved common query sets the macros of a report: each active condition of a macro's group
 * becomes the macro's condition clause, values quoted or checked by their type.
 */
public class CommonQueryToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedCommonQuerySetsTheReportMacros() throws Exception {
		Path root = TestWebRoot.copyShipped(tmp.getRoot().toPath());
		TestWebRoot.use(root, "/demo");
		Path dir = Files.createDirectories(root.resolve("reportFiles/flexdesigner/reportFiles"));
		// The query is stored as t_arg.json, the file the call below is expected to find for
		// report t.raq.
		Files.write(dir.resolve("t_arg.json"), ("{\"groups\":[{\"name\":\"orders.area.T\",\"dataSource\":\"undefined\","
				+ "\"filters\":[{\"name\":\"T.REGION\",\"compare\":\"7\",\"condition\":\"1\",\"dataType\":\"11\","
				+ "\"editorArg\":\"东'\",\"leftBrace\":1,\"rightBrace\":1}]},{\"name\":\"orders.least.T\","
				+ "\"dataSource\":\"undefined\",\"filters\":[{\"name\":\"T.AMOUNT\",\"compare\":4,\"condition\":\"0\","
				+ "\"dataType\":1,\"editorArg\":\"10\"}]}]}").getBytes("UTF-8"));
		ReportDefine rd = new ReportDefine(1, 1);
		MacroMetaData macros = new MacroMetaData();
		// Both macros start as "1=1", so a value still at "1=1" shows that no condition was
		// applied.
		macros.addMacro("area", "", (byte) 0, "1=1");
		macros.addMacro("least", "", (byte) 0, "1=1");
		rd.setMacroMetaData(macros);
		CustomReportUtils.setCommonQuery2Macro(rd, "t.raq", 3);
		// The value 东' has its quote doubled and is wrapped in %…%, and the brace counts of 1 add
		// the outer parentheses.
		assertEquals("(T.REGION like '%东''%')", rd.getMacroMetaData().getMacro("area").getMacroValue());
		assertEquals("1=1", rd.getMacroMetaData().getMacro("least").getMacroValue());

		Filter f = new Filter();
		f.setName("T.AMOUNT");
		f.setCompare(4);
		f.setDataType(1);
		// Extra SQL after the number must fail number parsing, not end up in the condition.
		f.setEditorArg("10 or 1=1");
		try {
			CommonQueryTools.getCondition(f, 0);
			fail();
		} catch (NumberFormatException expected) {
		}
		// A leading space is accepted and the written value is 10.
		f.setEditorArg(" 10");
		assertEquals("T.AMOUNT >= 10", CommonQueryTools.getCondition(f, 0));
		// A name that closes a parenthesis is refused, and the message carries the name as given.
		f.setName("T.AMOUNT) or (1");
		try {
			CommonQueryTools.getCondition(f, 0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("条件名有误：T.AMOUNT) or (1", e.getMessage());
		}
	}
}
