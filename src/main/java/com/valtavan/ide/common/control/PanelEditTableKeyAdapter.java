/*
 * Sends typed-key events to handleKeyTyped on the given PanelEditTable; key press and release use
 * KeyAdapter's empty defaults.
 */
package com.valtavan.ide.common.control;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelEditTableKeyAdapter extends KeyAdapter {
  PanelEditTable panelEditTable;

  PanelEditTableKeyAdapter(PanelEditTable panelEditTable) {
    this.panelEditTable = panelEditTable;
  }
  public void keyTyped(KeyEvent e) {
    panelEditTable.handleKeyTyped(e);
  }
}
