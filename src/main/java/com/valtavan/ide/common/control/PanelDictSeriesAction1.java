/*
 * Forwards every action event it receives, unchanged, to handleAction1 on the PanelDictSeries
 * passed to its constructor.
 */
package com.valtavan.ide.common.control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelDictSeriesAction1 implements ActionListener {
    PanelDictSeries panel;

  PanelDictSeriesAction1(PanelDictSeries panel) {
    this.panel = panel;
  }
  public void actionPerformed(ActionEvent e) {
    panel.handleAction1(e);
  }
}
