/*
 * The three button clicks share one dialog and must run in this order: new builds the parameters
 * from the define file, save writes them, and open reads them back. The "defdir" preference points
 * the dialog at the temp directory that holds t.xml. Between save and open the test edits the file
 * on disk, so the values that open returns have to come from the file.
 */
package com.valtavan.ide.chart2.edit;

import static org.junit.Assert.*;

import com.valtavan.chartengine.params.ParamValues;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import mockit.Mock;
import mockit.MockUp;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * 绘图参数编辑：从定义文件新建、保存成.pvs、再打开。窗口要有图形环境，用xvfb-run运行；
 * 模态对话框的show不阻塞，文件和定义的选择由模拟给出。
 */
public class DialogParamInputTest {

	@After
	public void clearPrefs() {
		// Removes the keys from the shared preferences so that later tests do not start in this
		// test's temp directory.
		DialogParamInput.prefs.remove("defdir");
		DialogParamInput.prefs.remove("dir");
	}

	@Test
	public void newSaveAndOpen() throws Exception {
		// Without a display the test is skipped, not failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("pvs").toFile();
		// The define file holds two params: title, whose value is the quoted text Q1, and a series
		// param, colors, with a two-number list.
		Files.write(new File(dir, "t.xml").toPath(), ("<params><param id=\"1\" name=\"title\" type=\"1\" value='\"Q1\"'/>"
				+ "<param id=\"2\" name=\"colors\" type=\"3\" series=\"true\" value=\"[255,65280]\"/></params>")
				.getBytes(StandardCharsets.UTF_8));
		final File pvs = new File(dir, "a.pvs");
		DialogParamInput.prefs.put("defdir", dir.getPath());
		// A MockUp replaces the method for every Dialog instance until the test ends.
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		new MockUp<DialogSelectParamDefine>() {
			@Mock
			int getOption() {
				return JOptionPane.OK_OPTION;
			}

			@Mock
			String getDefine() {
				return "t.xml";
			}
		};
		new MockUp<GM>() {
			// Each chooser call returns a.pvs, so both save and open use the same file.
			@Mock
			File dialogSelectFile(String exts, String d, String title, String name) {
				GV.lastDirectory = pvs.getParent();
				return pvs;
			}
		};

		DialogParamInput dlg = new DialogParamInput(new Frame());
		click(dlg, "newButton");
		click(dlg, "saveButton");
		assertEquals("t.xml", ParamValues.read(pvs.getPath()).getDefineFileName());
		String text = new String(Files.readAllBytes(pvs.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("colors=[255,65280]"));
		// Changing the title on disk from Q1 to Q2 shows whether open really reloads the file.
		Files.write(pvs.toPath(), text.replace("\"Q1\"", "\"Q2\"").getBytes(StandardCharsets.UTF_8));

		click(dlg, "openButton");
		ParamValues back = ((ParamInputPanel) field(dlg, "paramPanel")).getParamValues();
		assertEquals("Q2", back.get("title"));
		// The sequence's toString joins the members with commas and no brackets.
		assertEquals("255,65280", ((Sequence) back.get("colors")).toString());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared in the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void click(Object o, String button) throws Exception {
		((JButton) field(o, button)).doClick();
	}
}
