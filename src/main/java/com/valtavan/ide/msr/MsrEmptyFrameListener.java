/*
 * Syncs application state when a SheetMsrEmpty frame gains focus or starts to close. The
 * activation work is queued with invokeLater, so it runs after the current event has finished
 * dispatching.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MsrEmptyFrameListener extends InternalFrameAdapter {
  SheetMsrEmpty empty;
  
  public MsrEmptyFrameListener(SheetMsrEmpty empty) {
    this.empty = empty;
  }
  
  public void internalFrameActivated(InternalFrameEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        GVMsr.appSheet = empty;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), 
                                         GVMsr.getMSRTool());

        GV.appMenu.addLiveMenu(empty.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();      
        
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Must follow the blanket enable above, or item iFILE_SAVE would be re-enabled.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        // refreshSave comes after the save item and button are disabled, so any save state the
        // sheet sets is the one that stands.
        empty.refreshSave();
        empty.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
    GV.appFrame.closeSheet(empty);
  }
}
