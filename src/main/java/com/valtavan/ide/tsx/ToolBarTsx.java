/*
 * Table-grid tool bar with file, clipboard and sort/filter/recalc buttons in three groups
 * separated by fixed gaps, all routed through the base class to GMPrjx.executeCmd.
 */
package com.valtavan.ide.tsx;

import com.valtavan.ide.prjx.PrjxAppToolBar;

import javax.swing.Box;

/**
 * 表网格的工具条
 */
public class ToolBarTsx extends PrjxAppToolBar {

  public ToolBarTsx() {
    add(getCommonButton((short) 5, "file.new"));
    add(getCommonButton((short) 10, "file.open"));
    add(getPrjxButton(GCTsx.iFILE_SAVE, GCTsx.FILE_SAVE));
    add(Box.createRigidArea(seperator));
    add(getPrjxButton(GCTsx.iCUT, GCTsx.CUT));
    add(getPrjxButton(GCTsx.iCOPY, GCTsx.COPY));
    add(getPrjxButton(GCTsx.iPASTE, GCTsx.PASTE));
    add(Box.createRigidArea(seperator));
    add(getPrjxButton(GCTsx.iSORT, GCTsx.SORT));
    add(getPrjxButton(GCTsx.iFILTER, GCTsx.FILTER));
    add(getPrjxButton(GCTsx.iRECALC, GCTsx.RECALC));
    // The clipboard buttons start disabled until a selection is reported.
    setBarEnabled(false);
  }

  /**
   * 有选中的区域时才能剪切、复制和粘贴
   */
  public void setBarEnabled(boolean enabled) {
    // Only the clipboard buttons follow the selection. Sort, filter and recalc are left as they
    // are, and the save button is set by the sheet.
    setButtonEnabled(GCTsx.iCUT, enabled);
    setButtonEnabled(GCTsx.iCOPY, enabled);
    setButtonEnabled(GCTsx.iPASTE, enabled);
  }
}
