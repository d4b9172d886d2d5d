package com.valtavan.ide.dwx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.control.edit.EditControl;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import javax.swing.text.JTextComponent;

import org.junit.Test;

public class DwxEditorTest {
	// Text typed into the active cell becomes its expression as one undoable step; a merge of the
	// selection is undone the same way.
	@Test
	public void editAndUndo() throws Exception {
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DwxEditor editor = new DwxEditor();
		GVDwx.dwxEditor = editor;
		DataList dl = new DataList(3, 3);
		editor.setDataList(dl);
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
}
