/*
 * Reacts when a SheetMsrMtx frame is activated by making it the current sheet and rebuilding the
 * shared menu and toolbar around it. When the frame closes, it hands the sheet to closeSheet.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MsrMtxFrameListener extends InternalFrameAdapter {
  SheetMsrMtx mtx;
  
  public MsrMtxFrameListener(SheetMsrMtx mtx) {
    this.mtx = mtx;
  }
  
  public void internalFrameActivated(InternalFrameEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {        
        GVMsr.appSheet = mtx;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), 
                                         GVMsr.getMSRTool());

        GV.appMenu.addLiveMenu(mtx.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();
        
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Must follow the enable-all call, or item iFILE_SAVE ends up enabled again.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        // Toolbar button state is set apart from the menu item, so both must be disabled to keep
        // save off in both places.
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        mtx.refreshSave();
        mtx.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
    GV.appFrame.closeSheet(mtx);
  }
}
