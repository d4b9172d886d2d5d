/*
 * Relays each action event to SheetMtxExport.handleAction; change events for the same sheet use a
 * separate listener class.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MtxExportActionListener implements ActionListener
{
  SheetMtxExport export;
    
  MtxExportActionListener( SheetMtxExport export )
  {
    this.export = export;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    export.handleAction(e);
  }
}
