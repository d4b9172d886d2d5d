/*
 * Keeps the shared menu and toolbar in step with one export sheet's internal frame. Activation
 * makes the sheet current, installs the shared menu and toolbar, adds the sheet's title to the
 * live menu, enables the menu items with save turned off, and then asks the sheet to refresh.
 * Closing hands the sheet to closeSheet.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class ExportFrameListener extends InternalFrameAdapter {
  SheetExport export;
  
  public ExportFrameListener(SheetExport export) {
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
        
        // The cast throws ClassCastException if the installed menu is not a MenuMsr.
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Order matters: the blanket enable above would otherwise re-enable item iFILE_SAVE.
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
