/*
 * Forwards each action event, unchanged, to jButtonFL_actionPerformed on the DialogSQLSrcData
 * passed to the constructor; it keeps no state.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogSQLSrcData_jButtonFL_actionAdapter implements java.awt.event.ActionListener
{
  DialogSQLSrcData adaptee;

  DialogSQLSrcData_jButtonFL_actionAdapter(DialogSQLSrcData adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jButtonFL_actionPerformed(e);
  }
}
