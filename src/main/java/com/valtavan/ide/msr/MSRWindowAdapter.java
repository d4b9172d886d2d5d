/*
 * Forwards window activation and closing events from AWT to the MSR instance given at
 * construction; other window events keep WindowAdapter's empty defaults.
 */
package com.valtavan.ide.msr;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MSRWindowAdapter extends WindowAdapter{
  MSR adaptee;

  MSRWindowAdapter(MSR adaptee){
    this.adaptee = adaptee;
  }
  public void windowActivated(WindowEvent e){
    adaptee.onWindowActivated(e);
  }

  /**
   * The closing decision is left entirely to MSR.onWindowClosing.
   */
  public void windowClosing(WindowEvent e){
    adaptee.onWindowClosing(e);
  }
}
