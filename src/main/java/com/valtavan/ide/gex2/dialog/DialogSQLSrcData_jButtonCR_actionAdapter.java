/*
 * Forwards each action event, unchanged, to jButtonCR_actionPerformed on the DialogSQLSrcData
 * passed to the constructor; it keeps no state.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogSQLSrcData_jButtonCR_actionAdapter implements java.awt.event.ActionListener
{
  DialogSQLSrcData adaptee;

  DialogSQLSrcData_jButtonCR_actionAdapter(DialogSQLSrcData adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jButtonCR_actionPerformed(e);
  }
}
