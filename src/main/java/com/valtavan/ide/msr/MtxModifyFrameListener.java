package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MtxModifyFrameListener extends InternalFrameAdapter {
  SheetMtxModify sheet;
  
  public MtxModifyFrameListener(SheetMtxModify sheet) {
    this.sheet = sheet;
  }
  
  /**
   * Deferred with invokeLater, so the menu and toolbar switch runs after activation handling
   * completes.
   */
  public void internalFrameActivated(InternalFrameEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        GVMsr.appSheet = sheet;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), 
                                         GVMsr.getMSRTool());

        GV.appMenu.addLiveMenu(sheet.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();      
        
        // Throws ClassCastException if GV.appMenu is not a MenuMsr at this point.
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Must follow the blanket enable above, or item iFILE_SAVE would be re-enabled.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        sheet.refreshSave();
        sheet.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
    GV.appFrame.closeSheet(sheet);
  }
}
