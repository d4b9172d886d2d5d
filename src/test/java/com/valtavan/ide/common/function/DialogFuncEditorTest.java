/*
 * Writes a one-function function.xml under a temp install directory, then edits that function in
 * the dialog by calling its event handlers directly. It renames the function, adds an option and a
 * second param, and saves. The file is then parsed with the standard DOM parser to check what was
 * written. The save button's enabled state tracks unsaved changes: off after loading, on after the
 * edits, and off again after saving.
 */
package com.valtavan.ide.common.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.ide.common.GV;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The function editor loads the definitions of designer/config/function.xml, edits one and writes
 * them back; the file is read again as the expression editors read it. Needs a display (xvfb-run).
 */
public class DialogFuncEditorTest {
	@Test
	public void editsAndSavesAFunctionDefinition() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File home = Files.createTempDirectory("func").toFile();
		GV.installDirectory = home.getPath();
		// The file path depends on GV.installDirectory, so it is set first.
		File file = new File(FuncManager.getFileName());
		file.getParentFile().mkdirs();
		// One function, ifn, with a single repeatable param; its description must still be there
		// after the save.
		Files.write(file.toPath(), ("<functions><function name=\"ifn\" desc=\"first non-null\" majorType=\"102\" returnType=\"102\">"
				+ "<param desc=\"exp\" preSign=\"\" repeatable=\"true\" identifier=\"false\" sub=\"false\" filterType=\"0\"/>"
				+ "</function></functions>").getBytes(StandardCharsets.UTF_8));

		DialogFuncEditor dlg = new DialogFuncEditor(null);
		assertEquals(1, dlg.rootNode.getChildCount());
		assertFalse(dlg.saveButton.isEnabled());

		// Opening the function from the name list fills its fields.
		dlg.funcList.setSelectedIndex(0);
		// The MouseEvent has a click count of 2 at point (5,5), standing in for a double-click on
		// the selected first entry.
		dlg.listDoubleClicked(new MouseEvent(dlg.funcList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		assertEquals("ifn", dlg.nameField.getText());
		assertEquals(1, dlg.paramsTable.getRowCount());

		dlg.nameField.setText("nvl");
		// setText fires no key event, so the key handler is called by hand.
		dlg.nameTyped(new KeyEvent(dlg.nameField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_L, 'l'));
		dlg.addOptionRow(null);
		// In the options table, column 2 holds the option character and column 1 its description,
		// as the char assertion below shows.
		dlg.optionsTable.data.setValueAt("z", 0, 2);
		dlg.optionsTable.data.setValueAt("from the last", 0, 1);
		dlg.addParamRow(null);
		// Row 1 is the new param: column 1 is its description and column 2 its sign, checked below
		// as desc and preSign.
		dlg.paramsTable.data.setValueAt("default", 1, 1);
		dlg.paramsTable.data.setValueAt(";", 1, 2);
		assertTrue(dlg.saveButton.isEnabled());
		dlg.saveButton.doClick();
		assertFalse(dlg.saveButton.isEnabled());
		dlg.dispose();

		// The file as the expression editors read it on their first use.
		Element root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file).getDocumentElement();
		NodeList funcs = root.getElementsByTagName("function");
		// Still one function, so the edit renamed it rather than adding a new one.
		assertEquals(1, funcs.getLength());
		Element fn = (Element) funcs.item(0);
		assertEquals("nvl", fn.getAttribute("name"));
		assertEquals("first non-null", fn.getAttribute("desc"));
		assertEquals("z", ((Element) fn.getElementsByTagName("option").item(0)).getAttribute("char"));
		NodeList params = fn.getElementsByTagName("param");
		assertEquals(2, params.getLength());
		// The first param keeps its repeatable flag through the save.
		assertEquals("true", ((Element) params.item(0)).getAttribute("repeatable"));
		assertEquals(";", ((Element) params.item(1)).getAttribute("preSign"));
		assertEquals("default", ((Element) params.item(1)).getAttribute("desc"));
	}
}
