/*
 * Sends typed-key events to handleKeyTyped on the given PanelSeries, ignoring key press and
 * release events.
 */
package com.valtavan.ide.common.control;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelSeriesKeyAdapter extends KeyAdapter {
  PanelSeries panelSeries;

  PanelSeriesKeyAdapter(PanelSeries panelSeries) {
    this.panelSeries = panelSeries;
  }
  public void keyTyped(KeyEvent e) {
    panelSeries.handleKeyTyped(e);
  }
}
