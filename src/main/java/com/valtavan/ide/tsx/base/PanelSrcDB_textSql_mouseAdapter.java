/*
 * Passes mouse clicks on the SQL text area to PanelSrcDB, which opens the editor on a left double
 * click.
 */
package com.valtavan.ide.tsx.base;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelSrcDB_textSql_mouseAdapter extends MouseAdapter {
  PanelSrcDB adaptee;

  PanelSrcDB_textSql_mouseAdapter(PanelSrcDB adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.textSql_mouseClicked(e);
  }
}
