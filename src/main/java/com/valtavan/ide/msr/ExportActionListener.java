/*
 * Forwards every action event unchanged to the export sheet's handleEvent, so the sheet holds all
 * the handling logic.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener
{
  SheetExport export;
    
  ExportActionListener( SheetExport export )
  {
    this.export = export;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    export.handleEvent(e);
  }
}
