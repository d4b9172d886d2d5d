/*
 * Forwards action events from the SQL radio button to PanelSrcDB, which then shows the SQL text
 * card.
 */
package com.valtavan.ide.tsx.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelSrcDB_jRBSql_actionAdapter implements ActionListener {
  PanelSrcDB adaptee;

  PanelSrcDB_jRBSql_actionAdapter(PanelSrcDB adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jRBSql_actionPerformed(e);
  }
}
