/*
 * Tests the legend editor: Dialog.show is mocked so the dialog does not block, GM.dialogSelectFile
 * is mocked to hand out a temp file and set GV.lastDirectory, and buttons are pressed through
 * DialogParamInputTest.click. One test saves a row, clears with New and opens the file again; one
 * checks that after New a save does not go to the last file; one, without a window, checks that
 * deleting a property column and adding another keeps the remaining data. The window tests remove
 * the "dir" preference the dialog stores.
 */
package com.valtavan.ide.chart2.edit;

import static org.junit.Assert.*;

import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Test;

/**
 * 图例编辑：编辑的图例保存成文件，新建后再打开得回原值，渐近色仍是序列。
 * 窗口要有图形环境，用xvfb-run运行。
 */
public class DialogLegendEditTest {

	@Test
	public void savedLegendOpensAgain() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final File file = File.createTempFile("chart", ".legend");
		// Properties must be registered in LegendProps before addProp2Edit can add them as
		// columns.
		LegendProps.putProp("name", 1, 120);
		LegendProps.putProp("fill", 12, 100);
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String d, String title, String name) {
				GV.lastDirectory = file.getParent();
				return file;
			}
		};

		DialogLegendEdit dlg = new DialogLegendEdit(new Frame());
		TableLegendEdit table = (TableLegendEdit) field(dlg, "table");
		table.addProp2Edit("name");
		table.addProp2Edit("fill");
		// myAddRow adds a second row, so two rows come back after Open.
		table.myAddRow();
		// A gradient fill as a nested sequence parsed from text; after reopening it is compared by
		// its text form.
		Sequence fill = Sequence.toSeries("2,[3,[255,65280]],[4,90]", ",", null);
		table.data.setValueAt("sales", 0, 0);
		table.data.setValueAt(fill, 0, 1);
		DialogParamInputTest.click(dlg, "saveButton");
		DialogParamInputTest.click(dlg, "newButton");
		DialogParamInputTest.click(dlg, "openButton");

		table = (TableLegendEdit) field(dlg, "table");
		assertEquals(2, table.getRowCount());
		assertEquals("sales", table.getValueAt(0, 0));
		assertEquals(fill.toString(), ((Sequence) table.getValueAt(0, 1)).toString());
		// The added row's fill also reads back as a Sequence.
		assertTrue(table.getValueAt(1, 1) instanceof Sequence);
		((Preferences) field(dlg, "prefs")).remove("dir");
	}

	@Test
	public void newLegendIsNotSavedOverTheLastFile() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final File first = File.createTempFile("chart", ".legend");
		final File second = File.createTempFile("chart", ".legend");
		// A one-element array lets the mock read the file to hand out while the test switches it
		// after New, as captured locals must stay unchanged.
		final File[] next = { first };
		first.deleteOnExit();
		second.deleteOnExit();
		LegendProps.putProp("name", 1, 120);
		new MockUp<Dialog>() {
			@Mock
			void show() {
			}
		};
		new MockUp<GM>() {
			@Mock
			File dialogSelectFile(String exts, String d, String title, String name) {
				GV.lastDirectory = next[0].getParent();
				return next[0];
			}
		};

		DialogLegendEdit dlg = new DialogLegendEdit(new Frame());
		TableLegendEdit table = (TableLegendEdit) field(dlg, "table");
		table.addProp2Edit("name");
		table.data.setValueAt("sales", 0, 0);
		DialogParamInputTest.click(dlg, "saveButton");
		// The bytes of the first save, to prove a later save leaves that file alone.
		byte[] saved = Files.readAllBytes(first.toPath());
		DialogParamInputTest.click(dlg, "newButton");
		// Only a save that asks for a file again gets the second file; writing over the last file
		// would change the first.
		next[0] = second;
		table = (TableLegendEdit) field(dlg, "table");
		table.addProp2Edit("name");
		table.data.setValueAt("costs", 0, 0);
		DialogParamInputTest.click(dlg, "saveButton");

		assertArrayEquals(saved, Files.readAllBytes(first.toPath()));
		assertTrue(new String(Files.readAllBytes(second.toPath()), "UTF-8").contains("costs"));
		((Preferences) field(dlg, "prefs")).remove("dir");
	}

	@Test
	public void propertyAddedAfterADeleteKeepsTheOthersData() throws Exception {
		LegendProps.putProp("name", 1, 120);
		LegendProps.putProp("fill", 12, 100);
		java.util.ArrayList rows = new java.util.ArrayList();
		rows.add(new Object[] { "" });
		// One row whose single column is the PROPNAME column, holding an empty value.
		TableLegendEdit table = new TableLegendEdit(new String[] { TableLegendEdit.PROPNAME }, rows);
		table.addProp2Edit("name");
		table.addProp2Edit("fill");
		Sequence fill = Sequence.toSeries("2,[3,[255,65280]],[4,90]", ",", null);
		table.data.setValueAt(fill, 0, 1);
		// Deleting column 0 removes name, so fill moves to column 0; name comes back as a new
		// empty column 1, and assertSame shows the fill object itself is kept.
		table.deleteProp(0);
		table.addProp2Edit("name");
		assertSame(fill, table.getValueAt(0, 0));
		assertEquals("", table.getValueAt(0, 1));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
