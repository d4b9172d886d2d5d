package com.valtavan.ide.gex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.dm.Context;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.gex2.control.CellSetParser;
import com.valtavan.ide.gex2.control.GexControl;
import com.valtavan.ide.gex2.control.GexEditor;
import com.valtavan.ide.gex2.print.PageBuilderCalc;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;
import com.valtavan.util.CellSetUtil;

import java.io.File;
import java.util.HashMap;

import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * The grid sheet as the project IDE drives it: text typed into a cell and structure commands go
 * through the editor's undo, and a sheet's grid is written and opened again as the file tab does.
 */
public class SheetGexTest {
	@Before
	public void setUp() throws Exception {
		GV.installDirectory = java.nio.file.Files.createTempDirectory("gex").toString();
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
	}

	// Types the text into the cell's editor and leaves it, as the grid does on Enter.
	static void type(GexControl control, int row, int col, String text) {
		control.setActiveCell(new CellLocation(row, col));
		((JTextComponent) control.getContentPanel().getEditor()).setText(text);
		control.getContentPanel().submitEditor();
	}

	@Test
	public void editAndStructureCommandsUndoThroughTheEditor() throws Exception {
		GexEditor editor = new GexEditor(new Context());
		GexControl control = editor.getComponent();
		CalcCellSet cs = control.getCellSet();

		type(control, 2, 1, "=3*4");
		assertEquals("=3*4", cs.getCell(2, 1).getExpString());
		assertEquals(12, ((Number) cs.getCell(2, 1).getValue()).intValue());
		editor.undo();
		assertNull(cs.getCell(2, 1).getExpString());
		assertFalse(editor.canUndo());
		editor.redo();
		assertEquals("=3*4", cs.getCell(2, 1).getExpString());

		// A same-level row after row 2 of a whole-row selection, and its undo.
		int rows = cs.getRowCount();
		control.setSelectedArea(new Area(2, 1, 2, cs.getColCount()));
		control.addSelectedRow(new Integer(2));
		control.fireRegionSelect(false);
		assertEquals(3, editor.selectState);
		editor.addSlave();
		assertEquals(rows + 1, cs.getRowCount());
		assertNull(cs.getCell(3, 1).getExpString());
		editor.undo();
		assertEquals(rows, cs.getRowCount());
		assertEquals("=3*4", cs.getCell(2, 1).getExpString());
	}

	// A formula shows as typed; once a copy of a group above moves the cell it reads, it names that
	// cell's new place, and undoing an edit gives it back the same cell.
	@Test
	public void formulaShowsAsTypedAndUndoKeepsItsCell() throws Exception {
		GexEditor editor = new GexEditor(new Context());
		GexControl control = editor.getComponent();
		CalcCellSet cs = control.getCellSet();
		type(control, 6, 1, "=5");
		type(control, 3, 1, "=A6+1");
		assertEquals("=A6+1", cs.getCell(3, 1).getExpString());
		control.setSelectedArea(new Area(2, 1, 2, 1));
		control.fireRegionSelect(false);
		editor.addBand();
		assertEquals("=A7+1", cs.getCell(4, 1).getExpString());
		type(control, 4, 1, "=A7*2");
		editor.undo();
		assertEquals(6, ((Number) cs.getCell(4, 1).getValue()).intValue());
	}

	// The diagonal of the cell border dialog is drawn in every selected cell, as one undo step.
	@Test
	public void diagonalFromBorderSettings() throws Exception {
		GexEditor editor = new GexEditor(new Context());
		GexControl control = editor.getComponent();
		CalcCellSet cs = control.getCellSet();
		control.setSelectedArea(new Area(1, 1, 2, 2));
		control.fireRegionSelect(false);
		HashMap setting = new HashMap();
		String[] sides = { "BT", "BB", "BL", "BR", "BH", "BV" };
		for (int i = 0; i < sides.length; i++) setting.put(sides[i], new BorderDefine(BorderDefine.LINE_NOTMODIFIED, 0, 1));
		setting.put("BD", new BorderDefine((byte) 3, 0xff0000ff, 1.5f));
		assertTrue(editor.setCellBorder(setting));
		assertEquals(3, cs.getCell(2, 2).getDiagonalStyle());
		assertEquals(0xff0000ff, cs.getCell(1, 1).getDiagonalColor());
		editor.undo();
		assertEquals(0, cs.getCell(2, 2).getDiagonalStyle());
	}

	// Selects the cells and sets their expression through the editor, as the property bar does.
	static void setExp(SheetGex sheet, Area area, String exp) {
		sheet.gexControl.setSelectedArea(area);
		sheet.gexControl.fireRegionSelect(false);
		sheet.gexEditor.setProperty((byte) 1, AtomicCell.CELL_EXP, exp);
	}

	@Test
	public void gridIsWrittenAndOpenedAgain() throws Exception {
		File f = File.createTempFile("grid", ".gex");
		SheetGex sheet = new SheetGex(f.getPath(), new CalcCellSet(4, 3));
		setExp(sheet, new Area(1, 1, 1, 1), "\"Total\"");
		setExp(sheet, new Area(1, 2, 1, 2), "=10+5");
		// A column appended from a selected cell of the last column.
		sheet.gexControl.setSelectedArea(new Area(1, 3, 1, 3));
		sheet.gexControl.fireRegionSelect(false);
		sheet.executeCmd((short) 6137);

		// The file tab writes the sheet's grid and then lets the sheet clear its changed state.
		CellSetUtil.writeCalcCellSet(f.getPath(), (CalcCellSet) sheet.getCellSet());
		assertTrue(sheet.save());

		SheetGex again = new SheetGex(f.getPath(), CellSetUtil.readCalcCellSet(f.getPath()));
		CalcCellSet cs = (CalcCellSet) again.getCellSet();
		assertEquals(4, cs.getColCount());
		assertEquals("\"Total\"", cs.getCell(1, 1).getExpString());
		assertEquals("Total", cs.getCell(1, 1).getValue());
		assertEquals(15, ((Number) cs.getCell(1, 2).getValue()).intValue());
		sheet.close();
		again.close();
		f.delete();
	}

	// A cell shows its value in the grid and on the print pages; Edit > Expressions/values switches
	// the grid to expressions.
	@Test
	public void gridAndPrintShowValues() throws Exception {
		SheetGex sheet = new SheetGex("show.gex", new CalcCellSet(2, 2));
		setExp(sheet, new Area(1, 1, 1, 1), "=2*2");
		// A cell that cannot be calculated shows its expression.
		setExp(sheet, new Area(2, 1, 2, 1), "=nosuch+1");
		CalcCellSet cs = (CalcCellSet) sheet.getCellSet();
		assertEquals("4", new CellSetParser(cs).getDispText(1, 1));
		assertEquals("=nosuch+1", new CellSetParser(cs).getDispText(2, 1));
		PageBuilderCalc pb = new PageBuilderCalc(cs, new PrintSetupCalc(), null);
		pb.createPages();
		assertEquals("4", new CellSetParser(pb.getPage(0)).getDispText(1, 1));
		assertEquals("=nosuch+1", new CellSetParser(pb.getPage(0)).getDispText(2, 1));
		GMGex.executeCmd((short) 6157);
		assertEquals("=2*2", new CellSetParser(cs).getDispText(1, 1));
		GMGex.executeCmd((short) 6157);
		sheet.close();
	}
}
