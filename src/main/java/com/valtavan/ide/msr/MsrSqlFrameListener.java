/*
 * Keeps GVMsr.appSheet, the menu and the toolbar matched to a SheetMsrSql frame while it is
 * active, and routes its close request to closeSheet.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MsrSqlFrameListener extends InternalFrameAdapter {
  SheetMsrSql sql;
  
  public MsrSqlFrameListener(SheetMsrSql sql) {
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
        
        // Throws ClassCastException if the current menu is not a MenuMsr.
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Must follow the blanket enable above, or item iFILE_SAVE ends up enabled again.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        // The sheet's own refreshSave and refresh run last, after each shared control has been
        // reset, so their changes are not overwritten here.
        sql.refreshSave();
        sql.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e) {
    GV.appFrame.closeSheet(sql);
  }
}
