/*
 * Forwards action events from the SQL Edit button to PanelSrcDB.jBSql_actionPerformed, which opens
 * the SQL editor dialog.
 */
package com.valtavan.ide.tsx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelSrcDB_jBSql_actionAdapter implements ActionListener {
  PanelSrcDB adaptee;

  PanelSrcDB_jBSql_actionAdapter(PanelSrcDB adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBSql_actionPerformed(e);
  }
}
