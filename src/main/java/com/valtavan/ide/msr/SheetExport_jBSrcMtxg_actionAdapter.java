/*
 * Forwards action events from the component it is registered on to
 * SheetExport.jBSrcMtxg_actionPerformed, with no filtering or changes.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetExport_jBSrcMtxg_actionAdapter implements ActionListener {
  SheetExport adaptee;

  SheetExport_jBSrcMtxg_actionAdapter(SheetExport adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBSrcMtxg_actionPerformed(e);
  }
}
