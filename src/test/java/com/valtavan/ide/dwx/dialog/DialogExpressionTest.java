/*
 * Sets up the globals that DialogExpression reads: a data source model, a tab pane and an editor
 * on a 2x2 list. It then double-clicks a function in the dialog to check the expression it writes
 * and its parameter table.
 */
package com.valtavan.ide.dwx.dialog;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datalist.DataList;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.dwx.GVDwx;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import org.junit.Assume;
import org.junit.Test;

public class DialogExpressionTest {
	// A double click on a function inserts its call and lists its parameters, one row each, with a
	// column for their values.
	@Test
	public void pickedFunctionListsItsParameters() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// These globals are set before the dialog is constructed.
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
		GVDwx.dwxEditor = new DwxEditor();
		GVDwx.dwxEditor.setDataList(new DataList(2, 2));
		DialogExpression dlg = new DialogExpression();
		dlg.listFunc.setSelectedValue("if", true);
		// The MouseEvent arguments are time 0, no modifiers, point (1, 1), click count 2 and no
		// popup trigger, so the handler sees a double click.
		dlg.listFunc_mouseClicked(new MouseEvent(dlg.listFunc, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		assertEquals("=if()", dlg.getExp());
		// if gets three parameter rows.
		assertEquals(3, dlg.tableParam.getRowCount());
		assertEquals(3, dlg.tableParam.data.getColumnCount());
		dlg.dispose();
	}
}
