/*
 * Forwards expression button clicks to jBExp_actionPerformed, which opens the expression editor
 * seeded with the current expression text.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogSeriesCellSet_jBExp_actionAdapter implements ActionListener {
  DialogSeriesCellSet adaptee;

  DialogSeriesCellSet_jBExp_actionAdapter(DialogSeriesCellSet adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBExp_actionPerformed(e);
  }
}
