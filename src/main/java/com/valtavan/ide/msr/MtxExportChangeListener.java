/*
 * Relays each change event to SheetMtxExport.handleStateChanged, keeping state-change handling
 * apart from the sheet's action handling.
 */
package com.valtavan.ide.msr;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MtxExportChangeListener implements ChangeListener
{
  SheetMtxExport export;
  
  MtxExportChangeListener( SheetMtxExport export )
  {
    this.export = export;
  }
  
  public void stateChanged(ChangeEvent e) {
    export.handleStateChanged(e);
  }
}
