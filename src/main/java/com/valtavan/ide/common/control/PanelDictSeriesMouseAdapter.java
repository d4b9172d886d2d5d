/*
 * Forwards mouse clicks to handleMouseClicked on the given PanelDictSeries; other mouse events
 * fall to MouseAdapter's empty defaults.
 */
package com.valtavan.ide.common.control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanelDictSeriesMouseAdapter extends MouseAdapter {
  PanelDictSeries panel;

  PanelDictSeriesMouseAdapter(PanelDictSeries panel) {
    this.panel = panel;
  }
  public void mouseClicked(MouseEvent e) {
    panel.handleMouseClicked(e);
  }
}
