/*
 * Manages the shared application state around a SheetUpdateMatrix frame. Activation does not act
 * at once: invokeLater queues the work, which makes the sheet current, installs the shared menu
 * and toolbar, adds the title to the live menu, resets the privilege menu, enables the items with
 * save disabled, and finally refreshes the sheet. Closing the frame passes the sheet to
 * closeSheet.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GV;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class UpdateMatrixFrameListener extends InternalFrameAdapter {
    SheetUpdateMatrix matrix;

    public UpdateMatrixFrameListener(SheetUpdateMatrix matrix) {
        this.matrix = matrix;
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GVMsr.appSheet = matrix;
                GV.appFrame.changeMenuAndToolBar(GVMsr.getMSRMenu(),
                        GVMsr.getMSRTool());

                GV.appMenu.addLiveMenu(matrix.getSheetTitle());
                GV.appMenu.resetPrivilegeMenu();

                // This cast throws ClassCastException if the current menu is not a MenuMsr.
                MenuMsr mm = (MenuMsr) GV.appMenu;
                mm.setEnable(mm.getMenuItems(), true);

                // Must come after the enable-all call, which would otherwise turn item iFILE_SAVE
                // back on; the toolbar button follows the same order.
                mm.setMenuEnabled(GCMsr.iFILE_SAVE, false);
                GVMsr.appTool.setBarEnabled(true);
                GVMsr.appTool.setButtonEnabled(GCMsr.iFILE_SAVE, false);
                matrix.refreshSave();
                matrix.refresh();
            }
        });
    }

    public void internalFrameClosing(InternalFrameEvent e) {
        GV.appFrame.closeSheet(matrix);
    }
}
