/*
 * Passes each change event unchanged to SheetMtxModify.handleStateChanged, so the sheet decides
 * how to react to state changes.
 */
package com.valtavan.ide.msr;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MtxModifyChangeListener implements ChangeListener
{
  SheetMtxModify modify;
  
  MtxModifyChangeListener( SheetMtxModify modify )
  {
    this.modify = modify;
  }
  
  public void stateChanged(ChangeEvent e) {
    modify.handleStateChanged(e);
  }
}
