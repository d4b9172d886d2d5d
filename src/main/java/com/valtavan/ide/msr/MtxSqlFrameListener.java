/*
 * Links a SheetMtxSql frame to the shared application controls. Activating it schedules a task on
 * the event thread that swaps in the shared menu and toolbar, registers the sheet title, enables
 * the controls with save disabled and then refreshes the sheet. Closing it calls closeSheet.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MtxSqlFrameListener extends InternalFrameAdapter {
  SheetMtxSql sql;
  
  public MtxSqlFrameListener(SheetMtxSql sql) {
    this.sql = sql;
  }
  
  public void internalFrameActivated(InternalFrameEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        GVMsr.appSheet = sql;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), 
                                         GVMsr.getMSRTool());

        GV.appMenu.addLiveMenu(sql.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();      
        
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Comes after enabling every item, so iFILE_SAVE alone stays disabled; the toolbar button
        // follows the same order.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        // Runs after save is forced off, so save state the sheet sets here takes effect.
        sql.refreshSave();
        sql.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
    GV.appFrame.closeSheet(sql);
  }
}
