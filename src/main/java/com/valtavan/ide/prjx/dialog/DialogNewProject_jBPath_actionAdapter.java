/*
 * Forwards the browse button's action event to the dialog, which opens a directory chooser and
 * fills the path.
 */
package com.valtavan.ide.prjx.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogNewProject_jBPath_actionAdapter implements ActionListener
{
  DialogNewProject adaptee;

  DialogNewProject_jBPath_actionAdapter(DialogNewProject adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBPath_actionPerformed(e);
  }
}
