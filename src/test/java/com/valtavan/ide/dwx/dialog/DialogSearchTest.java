/*
 * Checks the search dialog on a 2x3 data list whose second row holds ID, NAME and upper(name). The
 * dialog is bound to a DwxEditor through setControl. Buttons are found by their localized text and
 * text fields by depth-first order. Find next moves the active cell, and Replace all rewrites the
 * expressions as one undoable step.
 */
package com.valtavan.ide.dwx.dialog;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.ide.dwx.GVDwx;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import mockit.Mock;
import mockit.MockUp;

import org.junit.Test;

public class DialogSearchTest {
	/**
	 * The search is depth-first and pre-order, and matches nested in a match are collected as
	 * well.
	 */
	private static void collect(Container c, Class type, List out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) out.add(child);
			if (child instanceof Container) collect((Container) child, type, out);
		}
	}

	/**
	 * Every button whose text equals the localized message for the key is clicked. If no button
	 * matches, nothing happens and no error is raised.
	 */
	private static void click(Container c, String key) {
		String text = IdeDwxMessage.get().getMessage(key);
		List buttons = new ArrayList();
		collect(c, AbstractButton.class, buttons);
		for (Object b : buttons) {
			if (text.equals(((AbstractButton) b).getText())) ((AbstractButton) b).doClick();
		}
	}

	// Find makes the next cell whose expression holds the text (any case) the active cell; Replace
	// all changes every such cell, and one undo takes all the changes back.
	@Test
	public void findAndReplaceAll() throws Exception {
		// showMessageDialog does nothing here, so any message the search shows cannot block the
		// test.
		new MockUp<JOptionPane>() {
			@Mock
			void showMessageDialog(Component parent, Object message) {
			}
		};
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DwxEditor editor = new DwxEditor();
		GVDwx.dwxEditor = editor;
		DataList dl = new DataList(2, 3);
		((NormalCell) dl.getCell(2, 1)).setExpString("ID");
		((NormalCell) dl.getCell(2, 2)).setExpString("NAME");
		((NormalCell) dl.getCell(2, 3)).setExpString("upper(name)");
		editor.setDataList(dl);

		DialogSearch dlg = new DialogSearch();
		dlg.setControl(editor, true);
		List fields = new ArrayList();
		collect(dlg.getContentPane(), JTextField.class, fields);
		((JTextField) fields.get(0)).setText("name");
		click(dlg, "dialogsearch.findnext");
		// (2, 1) holds ID and does not match, so the first match is (2, 2), column B of row 2.
		// "name" matches "NAME" regardless of case.
		assertEquals("B2", editor.getComponent().getActiveCell().toString());

		((JTextField) fields.get(1)).setText("lower(NAME)");
		click(dlg, "dialogsearch.replaceall");
		assertEquals("lower(NAME)", dl.getCell(2, 2).getExpString());
		// Replace all works on parts of an expression, so "name" inside upper(...) is replaced
		// too. ID is left as it was.
		assertEquals("upper(lower(NAME))", dl.getCell(2, 3).getExpString());
		assertEquals("ID", dl.getCell(2, 1).getExpString());
		// A single undo takes back both replaced cells.
		editor.undo();
		assertEquals("NAME", dl.getCell(2, 2).getExpString());
		assertEquals("upper(name)", dl.getCell(2, 3).getExpString());
		dlg.dispose();
	}
}
