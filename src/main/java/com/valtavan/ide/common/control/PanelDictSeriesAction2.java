/*
 * Forwards every action event it receives, unchanged, to handleAction2 on the PanelDictSeries
 * passed to its constructor.
 */
package com.valtavan.ide.common.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDictSeriesAction2 implements ActionListener {
  PanelDictSeries panel;

  PanelDictSeriesAction2(PanelDictSeries panel) {
    this.panel = panel;
  }
  public void actionPerformed(ActionEvent e) {
    panel.handleAction2(e);
  }
}
