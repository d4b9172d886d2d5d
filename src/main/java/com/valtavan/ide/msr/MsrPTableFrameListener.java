/*
 * Connects a SheetMsrPTable frame to the application's shared sheet pointer, menu and toolbar.
 * Activation defers its work to the event thread's queue, swaps in the shared menu and toolbar,
 * enables them with save off and then refreshes the sheet. Closing delegates to closeSheet.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MsrPTableFrameListener extends InternalFrameAdapter 
{
  SheetMsrPTable table;
  
  public MsrPTableFrameListener(SheetMsrPTable table)
  {
    this.table = table;
  }
  
  public void internalFrameActivated(InternalFrameEvent e)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        GVMsr.appSheet = table;
        GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(), 
                                         GVMsr.getMSRTool());
                        
        GV.appMenu.addLiveMenu(table.getSheetTitle());
        GV.appMenu.resetPrivilegeMenu();      
        
        // Casting fails with ClassCastException unless the current application menu is a MenuMsr.
        MenuMsr mm = (MenuMsr)GV.appMenu;
        mm.setEnable(mm.getMenuItems(), true);
        
        // Must follow the enable-all call above, or item iFILE_SAVE would be re-enabled.
        mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
        GVMsr.appTool.setBarEnabled(true);
        GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
        table.refreshSave();
        table.refresh();
      }
    });
  }
  
  public void internalFrameClosing(InternalFrameEvent e)
  {
    GV.appFrame.closeSheet(table);
  }
}
