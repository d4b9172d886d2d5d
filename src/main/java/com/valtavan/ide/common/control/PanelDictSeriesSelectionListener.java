/*
 * Passes every list selection change to handleSelectionChanged on the given PanelDictSeries,
 * including the interim events Swing fires while a selection is still adjusting.
 */
package com.valtavan.ide.common.control;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class PanelDictSeriesSelectionListener implements ListSelectionListener {
  PanelDictSeries panel;

  PanelDictSeriesSelectionListener(PanelDictSeries panel) {
    this.panel = panel;
  }
  public void valueChanged(ListSelectionEvent e) {
    panel.handleSelectionChanged(e);
  }
}
