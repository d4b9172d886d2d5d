/*
 * Ties one SheetUpdateTable to the shared MSR menu and toolbar: activation makes it the current
 * sheet and rebuilds the menus, and closing passes it to the application frame.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class SheetUpdateTableFrameAdapter extends InternalFrameAdapter{
  SheetUpdateTable table;

  public SheetUpdateTableFrameAdapter(SheetUpdateTable table) {
    this.table = table;
  }

  public void internalFrameActivated(InternalFrameEvent ie){
    // Run later on the event thread, so the menu and toolbar changes follow the completed
    // activation event.
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        GVMsr.appSheet = table;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), GVMsr.getMSRTool());
        GV.appMenu.addLiveMenu(table.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();
        MenuMsr mm = (MenuMsr)GV.appMenu;
        // All listed items are enabled here first; disabling save afterwards is what keeps it off,
        // so this order must hold.
        mm.setEnable(mm.getMenuItems(), true);

        // Command iFILE_SAVE is turned off in both the menu and the toolbar.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        table.refreshSave();
        table.refresh();
      }
    });
  }

  public void internalFrameClosing(InternalFrameEvent ie){
    GV.appFrame.closeSheet(table);
  }
}
