/*
 * Forwards every action event it receives, unchanged, to handleAction3 on the PanelDictSeries
 * passed to its constructor.
 */
package com.valtavan.ide.common.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDictSeriesAction3 implements ActionListener {
  PanelDictSeries panel;

  PanelDictSeriesAction3(PanelDictSeries panel) {
    this.panel = panel;
  }
  public void actionPerformed(ActionEvent e) {
    panel.handleAction3(e);
  }
}
