/*
 * Passes each change event from the component it listens on straight to
 * SheetExport.tabDefine_stateChanged, without inspecting the event.
 */
package com.valtavan.ide.msr;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SheetExport_tabDefine_changeAdapter implements ChangeListener {
  SheetExport adaptee;

  SheetExport_tabDefine_changeAdapter(SheetExport adaptee) {
    this.adaptee = adaptee;
  }

  public void stateChanged(ChangeEvent e) {
    adaptee.tabDefine_stateChanged(e);
  }
}
