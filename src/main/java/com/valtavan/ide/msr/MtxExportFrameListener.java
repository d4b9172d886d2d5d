/*
 * Drives menu and toolbar state for a SheetMtxExport frame. When the frame activates, a queued
 * task makes it the current sheet, installs the shared menu and toolbar, turns the items on, turns
 * save off and lets the sheet refresh itself. When it closes, closeSheet receives it.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MtxExportFrameListener extends InternalFrameAdapter {
  SheetMtxExport export;
  
  public MtxExportFrameListener(SheetMtxExport export) {
    this.export = export;
  }
  
  public void internalFrameActivated(InternalFrameEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {        
        GVMsr.appSheet = export;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), 
                                         GVMsr.getMSRTool());

        GV.appMenu.addLiveMenu(export.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();      
        
        // A ClassCastException results if the application menu is not a MenuMsr.
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Runs after enabling every item, so iFILE_SAVE alone stays disabled.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        export.refreshSave();
        export.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
    GV.appFrame.closeSheet(export);
  }
}
