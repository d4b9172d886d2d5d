/*
 * When run, makes a sheet the active one unless it has been closed. It points the global sheet and
 * editor at that sheet and swaps in its menu, toolbar and property bar. It then refreshes the
 * value bar and the sheet, but only when the sheet has a grid control.
 */
package com.valtavan.ide.gex2;

import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;

final class ActivateSheetRunnable implements Runnable
{
	private final SheetGex.Listener parent;

	ActivateSheetRunnable(SheetGex.Listener parent) {
		this.parent = parent;
	}

	public void run() {
		// A sheet closed meanwhile (Close all) is not made active again.
		if (parent.sheet.isClosed()) return;
		GVPrjx.appSheet = parent.sheet;
		GVGex.gexEditor = parent.sheet.gexEditor;
		if (parent.sheet.gexControl != null) parent.sheet.gexControl.repaint();
		
		//完成菜单和工具栏的替换
		((PRJX)GV.appFrame).changeComponent(GVGex.getGexMenu(),GVGex.getGexTool(),GVGex.getGexProperty());
		((ToolBarProperty)GVPrjx.toolBarProperty).changeGexEditor(parent.sheet.gexEditor);
		GVPrjx.tableValue.setValue(null);
		GV.appMenu.addLiveMenu(parent.sheet.getSheetTitle());
		GV.appMenu.resetPrivilegeMenu();

		// Without a grid control the menus are still swapped, but the value bar is not enabled or
		// refreshed.
		if (parent.sheet.gexControl == null)
		    return ;
		GVPrjx.valueBar.setEnabled(true);
		GVPrjx.valueBar.refresh();
		parent.sheet.refresh();
	}
}
