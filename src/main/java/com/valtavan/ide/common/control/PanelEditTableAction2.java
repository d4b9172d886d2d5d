/*
 * Routes each action event it receives straight to handleAction2 of the PanelEditTable supplied
 * when this listener was constructed.
 */
package com.valtavan.ide.common.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelEditTableAction2 implements ActionListener {
  PanelEditTable panelEditTable;

  PanelEditTableAction2(PanelEditTable panelEditTable) {
    this.panelEditTable = panelEditTable;
  }
  public void actionPerformed(ActionEvent e) {
    panelEditTable.handleAction2(e);
  }
}
