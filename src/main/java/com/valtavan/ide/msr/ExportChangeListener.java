/*
 * Passes each change event from a watched component straight to the export sheet's shared
 * handleEvent method.
 */
package com.valtavan.ide.msr;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ExportChangeListener implements ChangeListener
{
  SheetExport export;
  
  ExportChangeListener( SheetExport export )
  {
    this.export = export;
  }
  
  public void stateChanged(ChangeEvent e)
  {
    export.handleEvent(e);
  }
}
