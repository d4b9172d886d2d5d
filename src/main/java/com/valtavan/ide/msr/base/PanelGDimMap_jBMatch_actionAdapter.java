/*
 * Forwards the match button's action events to PanelGDimMap.jBMatch_actionPerformed on the panel
 * passed to its constructor.
 */
package com.valtavan.ide.msr.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PanelGDimMap.jBMatch_actionPerformed(ActionEvent e)的监听器
 *
 */
class PanelGDimMap_jBMatch_actionAdapter implements ActionListener {
    PanelGDimMap adaptee;

    PanelGDimMap_jBMatch_actionAdapter(PanelGDimMap adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jBMatch_actionPerformed(e);
    }
}
