/*
 * Shared static state for the designer: GMMsr reads and sets the current sheet appSheet and draws
 * parameters, spaces and the session from tabAddons. fileExtNames lists the four designer
 * extensions, and each getter builds a new menu or toolbar and stores it.
 */
package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.JTabbedAddOns;
import com.valtavan.ide.msr.base.JTableValue;
import com.valtavan.ide.msr.base.PanelValueBar;

import javax.swing.JMenuBar;

public class GVMsr extends GV {
	public static ToolBarMsr appTool = null;
	public static JTabbedAddOns tabAddons= null;
	public static IMsrSheet appSheet = null;
	public static JTableValue tableValue = null;
	public static PanelValueBar valueBar = null;
	public static Section fileExtNames;
	
	static {
		fileExtNames = new Section();
		
		// MTX矩阵模板文件 MTXG矩阵文件
		fileExtNames.addSection("msr");
		fileExtNames.addSection("msrg");
		fileExtNames.addSection("mtx");
		fileExtNames.addSection("mtxg");
	}
	
	public static JMenuBar getMSRMenu() {
		appMenu = new MenuMsr();
		return appMenu;
	}

	public static ToolBarMsr getMSRTool() {
		appTool = new ToolBarMsr();
		return appTool;
	}
}
