/*
 * Drives the space manager window, DSM, end to end inside a temporary folder. Each test points
 * ConfigFile at its own userconfig.xml, then builds or opens a space, and works the window through
 * its tree, menus and tables. It then closes the window with exit in a finally block. The find
 * helper locates components by type in depth-first order, so the tests pick the first tree or the
 * third table by position. Saved spaces are read back with SpaceUtil.readSpace, so the checks see
 * what actually reached the file.
 */
package com.valtavan.ide.dsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Space;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.util.SpaceUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.JTree;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 空间管理器：打开空间文件，在数据字典中加一行后保存，读回的空间有原来的和新加的内容；
 * 没有空间时打开的窗口新建空间后，右边露出各部分的编辑表格；选着某部分时换空间不出错。
 * 要有图形环境，用xvfb-run运行。
 */
public class DSMTest {
	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards, so the config file
	 * and s.dsm of one test never meet those of another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each match is added before its own children are searched, and siblings are visited in
	 * getComponents order. List indexes therefore follow the window's layout order. Matches nested
	 * inside a match are collected too, and callers cast the raw list elements.
	 */
	private static void find(Container c, Class type, List found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(child);
			if (child instanceof Container) find((Container) child, type, found);
		}
	}

	@Test
	public void spaceEditedSavedAndReopened() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The user configuration is redirected before any DSM is built, so the window's settings
		// file lives in the temporary folder.
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		ParamList pl = new ParamList();
		pl.add(new Param("rate", Param.CONST, "0.5"));
		EditRefList refs = new EditRefList();
		ListRef ref = new ListRef();
		ref.setName("depts");
		ref.setSeriesExp("demo.query(\"select * from dept\")");
		ref.setCodeColName("id");
		ref.setDispColNames(new String[] {"name", "city"});
		refs.add(ref);
		Dictionary dict = new Dictionary();
		Description d = new Description();
		d.setName("dept");
		d.setCaption("Department");
		dict.add(d);
		File file = new File(tmp.getRoot(), "s.dsm");
		// The space holds one parameter, one list reference with two display columns and one
		// dictionary entry, so the read-back below can check each part separately.
		SpaceUtil.serializeSe(new Space(pl, refs, dict), file.getPath());

		DSM dsm = new DSM(file.getPath(), false);
		try {
			dsm.startAutoRecent();
			List trees = new ArrayList(), tables = new ArrayList();
			find(dsm.getContentPane(), JTree.class, trees);
			find(dsm.getContentPane(), JTableEx.class, tables);
			// The first table found is the parameter table, as its cell (0, 0) holds "rate". The
			// third table is the dictionary table.
			JTableEx params = (JTableEx) tables.get(0), dictTable = (JTableEx) tables.get(2);
			assertEquals("rate", params.data.getValueAt(0, 0));
			// Opening a file leaves the change flag off; only the added row and the caption edit
			// below turn it on.
			assertFalse(dsm.isChanged());

			// The dictionary part, then Edit > Add row through the menu.
			((JTree) trees.get(0)).setSelectionRow(3);
			JMenu edit = dsm.getJMenuBar().getMenu(1);
			edit.getItem(0).doClick();
			// The file held one dictionary row, so one Add row gives 2. The new row's name is
			// never set here, yet it reads back as "field1", so the window names new rows itself.
			assertEquals(2, dictTable.getRowCount());
			// Column 1 of the dictionary table is the caption, which is read back with getCaption
			// of field1.
			dictTable.data.setValueAt("Salary", 1, 1);
			assertTrue(dsm.isChanged());
			// A successful save returns true and clears the change flag, which the next assertion
			// checks.
			assertTrue(dsm.save());
			assertFalse(dsm.isChanged());
		} finally {
			// Calling exit in finally closes the window even when an assertion above has failed.
			dsm.exit();
		}

		Space s = SpaceUtil.readSpace(file.getPath());
		assertEquals("0.5", s.getParamList().get("rate").getValue());
		ListRef back = (ListRef) s.getEditRefList().get("depts");
		assertEquals("id", back.getCodeColName());
		assertEquals("city", back.getDispColNames()[1]);
		assertEquals(2, s.getDictionary().count());
		assertEquals("Department", s.getDictionary().get("dept").getCaption());
		assertEquals("Salary", s.getDictionary().get("field1").getCaption());
	}

	@Test
	public void newSpaceInAnEmptyWindowShowsItsParts() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		// An empty path opens the window with no space loaded.
		DSM dsm = new DSM("", false);
		try {
			dsm.setSize(800, 600);
			dsm.setVisible(true);
			dsm.startAutoRecent();
			// Drawn once while no space is open, as the window is on the screen.
			dsm.getContentPane().paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
			dsm.getJMenuBar().getMenu(0).getItem(0).doClick(); // File > New
			// validate lays out the components again after File > New, so getWidth below reports
			// sizes for the new space rather than the empty window.
			dsm.validate();
			List splits = new ArrayList();
			find(dsm.getContentPane(), JSplitPane.class, splits);
			JSplitPane split = (JSplitPane) splits.get(0);
			// More than 400 of the 800 pixels going to the right side shows that the part tables
			// get the room.
			assertTrue(split.getRightComponent().getWidth() > 400);
		} finally {
			dsm.exit();
		}
	}

	@Test
	public void spaceReplacedWhileAPartIsSelected() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		DSM dsm = new DSM("", false);
		try {
			dsm.newSpace();
			List trees = new ArrayList();
			find(dsm.getContentPane(), JTree.class, trees);
			JTree tree = (JTree) trees.get(0);
			tree.setSelectionRow(2); // Edit references
			// The tree stays bound to the new space: its root still has three children, the
			// parameters, edit references and dictionary rows used above.
			dsm.newSpace();
			assertEquals(3, tree.getModel().getChildCount(tree.getModel().getRoot()));
		} finally {
			dsm.exit();
		}
	}

	// Dictionary rows given the input box, check box, radio box and drop-down object styles, saved
	// without the style dialog, keep their styles.
	@Test
	public void stylesChosenWithoutTheirDialogAreSaved() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConfigFile.setFileName(new File(tmp.getRoot(), "userconfig.xml").getPath());
		// Each value is a style type. Its row is named "f" plus the value, so 3 gives row f3.
		byte[] styles = {1, 3, 5, 7};
		Dictionary dict = new Dictionary();
		for (int i = 0; i < styles.length; i++) {
			Description d = new Description();
			d.setName("f" + styles[i]);
			dict.add(d);
		}
		File file = new File(tmp.getRoot(), "s.dsm");
		SpaceUtil.serializeSe(new Space(new ParamList(), new EditRefList(), dict), file.getPath());
		DSM dsm = new DSM(file.getPath(), false);
		try {
			dsm.startAutoRecent();
			List tables = new ArrayList();
			find(dsm.getContentPane(), JTableEx.class, tables);
			// Column 4 of the dictionary table takes the style as a Byte. The value is set
			// straight into the table data, and no style dialog is opened.
			for (int i = 0; i < styles.length; i++) ((JTableEx) tables.get(2)).data.setValueAt(new Byte(styles[i]), i, 4);
			assertTrue(dsm.save());
		} finally {
			dsm.exit();
		}
		Dictionary back = SpaceUtil.readSpace(file.getPath()).getDictionary();
		for (int i = 0; i < styles.length; i++) {
			EditStyle es = back.get("f" + styles[i]).getEditStyle();
			// A row with no EditStyle counts as type 0, so a lost style fails, for example with 3
			// expected and 0 found.
			assertEquals(styles[i], es == null ? 0 : es.getEditStyleType());
		}
	}
}
