/*
 * Forwards action events from the "Space table" radio button to PanelSrcDB, which then shows the
 * space-table card.
 */
package com.valtavan.ide.tsx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelSrcDB_jRBSpace_actionAdapter implements ActionListener {
  PanelSrcDB adaptee;

  PanelSrcDB_jRBSpace_actionAdapter(PanelSrcDB adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBSpace_actionPerformed(e);
  }
}
