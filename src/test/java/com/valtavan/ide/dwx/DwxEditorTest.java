package com.valtavan.ide.dwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.control.edit.EditControl;
import com.valtavan.ide.dwx.dialog.DialogExpression;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;

import javax.swing.text.JTextComponent;

import mockit.Invocation;
import mockit.Mock;
import mockit.MockUp;

import org.junit.Assume;
import org.junit.Test;

public class DwxEditorTest {
	// Text typed into the active cell becomes its expression as one undoable step; a merge of the
	// selection is undone the same way.
	@Test
	public void editAndUndo() throws Exception {
		DataList dl = new DataList(3, 3);
		DwxEditor editor = editor(dl);
		EditControl control = (EditControl) editor.getComponent();

		control.scrollToArea(control.setActiveCell(new CellLocation(2, 1)));
		((JTextComponent) control.getContentPanel().getEditor()).setText("name");
		control.getContentPanel().submitEditor();
		assertEquals("name", dl.getCell(2, 1).getExpString());
		editor.undo();
		assertNull(dl.getCell(2, 1).getExpString());
		editor.redo();
		assertEquals("name", dl.getCell(2, 1).getExpString());

		control.setSelectedArea(new Area(1, 1, 1, 3));
		control.fireRegionSelect(false);
		editor.merge();
		assertEquals(3, ((NormalCell) dl.getCell(1, 1)).getColMergedCount());
		editor.undo();
		assertEquals(1, ((NormalCell) dl.getCell(1, 1)).getColMergedCount());
	}

	// Properties > Expression: the expression written in the dialog becomes the cell's expression.
	@Test
	public void expressionDialogSetsTheCell() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DataList dl = new DataList(2, 2);
		DwxEditor editor = editor(dl);
		EditControl control = (EditControl) editor.getComponent();
		control.setSelectedArea(new Area(2, 1, 2, 1));
		control.fireRegionSelect(false);
		new MockUp<Dialog>() {
			@Mock
			void show(Invocation inv) {
				DialogExpression dlg = inv.getInvokedInstance();
				dlg.setExp("if(SALARY>1200:\"high\",\"low\")");
				dlg.getRootPane().getDefaultButton().doClick();
			}
		};
		editor.dialogExpEditor();
		assertEquals("if(SALARY>1200:\"high\",\"low\")", dl.getCell(2, 1).getExpString());
	}

	// Adding a row after row 1, then undoing it, removes only the added row.
	@Test
	public void undoOfAddedRow() throws Exception {
		DataList dl = new DataList(3, 1);
		DwxEditor editor = editor(dl);
		for (int r = 1; r <= 3; r++) ((NormalCell) dl.getCell(r, 1)).setExpString("r" + r);
		editor.insertRow(new CellRect(1, 1, 1, 1), false);
		assertEquals(4, dl.getRowCount());
		editor.undo();
		assertEquals(3, dl.getRowCount());
		assertEquals("r1", dl.getCell(1, 1).getExpString());
		assertEquals("r2", dl.getCell(2, 1).getExpString());
	}

	// An expression for the back colour is set alone; the colour value stays.
	@Test
	public void backColorExpression() throws Exception {
		DataList dl = new DataList(2, 2);
		DwxEditor editor = editor(dl);
		EditControl control = (EditControl) editor.getComponent();
		control.setSelectedArea(new Area(1, 1, 1, 1));
		control.fireRegionSelect(false);
		assertTrue(editor.setProperty((byte) 1, AtomicCell.CELL_BACKCOLOR, "if(A1>0:-1,-256)", true));
		assertEquals("if(A1>0:-1,-256)", ((NormalCell) dl.getCell(1, 1)).getBackColorExp());
	}

	// The diagonal of the border settings (the cell property dialog's border page) is drawn in
	// every selected cell, as one undoable step with the sides left unchanged.
	@Test
	public void diagonalFromBorderSettings() throws Exception {
		DataList dl = new DataList(2, 2);
		DwxEditor editor = editor(dl);
		EditControl control = (EditControl) editor.getComponent();
		control.setSelectedArea(new Area(1, 1, 2, 2));
		control.fireRegionSelect(false);
		HashMap setting = new HashMap();
		String[] sides = { "BT", "BB", "BL", "BR", "BH", "BV" };
		for (int i = 0; i < sides.length; i++) setting.put(sides[i], new BorderDefine(BorderDefine.LINE_NOTMODIFIED, 0, 1));
		setting.put("BD", new BorderDefine((byte) 3, 0xff0000ff, 1.5f));
		assertTrue(editor.setCellBorder(setting));
		NormalCell nc = (NormalCell) dl.getCell(2, 2);
		assertEquals(3, nc.getDiagonalStyle());
		assertEquals(0xff0000ff, nc.getDiagonalColor());
		assertEquals(1.5f, nc.getDiagonalWidth(), 0);
		assertEquals(3, ((NormalCell) dl.getCell(1, 1)).getDiagonalStyle());
		assertEquals(0, nc.getTBStyle());
		editor.undo();
		assertEquals(0, nc.getDiagonalStyle());
		assertEquals(0, ((NormalCell) dl.getCell(1, 1)).getDiagonalStyle());
	}

	// The data-list editor the IDE opens on dl.
	private static DwxEditor editor(DataList dl) throws Exception {
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DwxEditor editor = new DwxEditor();
		GVDwx.dwxEditor = editor;
		editor.setDataList(dl);
		return editor;
	}
}
