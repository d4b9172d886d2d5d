package com.valtavan.ide.gex2.dialog;

import static org.junit.Assert.assertEquals;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.ide.common.DataSourceListModel;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.base.JTabbedGlobal;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import org.junit.Assume;
import org.junit.Test;

/**
 * The grid sheet's expression editor with the functions of designer/config/function.xml: a
 * function double-clicked in the list is inserted and its parameters are listed. Needs a display
 * (xvfb-run).
 */
public class DialogExpressionTest {
	@Test
	public void insertedFunctionListsItsParameters() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		GV.dsModel = new DataSourceListModel();
		GVPrjx.tabGlobal = new JTabbedGlobal();
		DialogExpression dlg = new DialogExpression();
		dlg.setExp("", new CalcCellSet(2, 2));
		dlg.listFunc.setSelectedValue("if", false);
		dlg.listFunc_mouseClicked(new MouseEvent(dlg.listFunc, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		assertEquals("=if()", dlg.getExp());
		assertEquals(3, dlg.tableParam.getRowCount());
		dlg.dispose();
	}
}
