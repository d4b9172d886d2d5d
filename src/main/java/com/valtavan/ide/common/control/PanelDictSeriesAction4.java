/*
 * Forwards every action event it receives, unchanged, to handleAction4 on the PanelDictSeries
 * passed to its constructor.
 */
package com.valtavan.ide.common.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDictSeriesAction4 implements ActionListener {
  PanelDictSeries panel;

  PanelDictSeriesAction4(PanelDictSeries panel) {
    this.panel = panel;
  }
  public void actionPerformed(ActionEvent e) {
    panel.handleAction4(e);
  }
}
