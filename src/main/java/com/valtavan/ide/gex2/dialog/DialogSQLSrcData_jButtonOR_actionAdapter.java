/*
 * Forwards each action event, unchanged, to jButtonOR_actionPerformed on the DialogSQLSrcData
 * passed to the constructor; it keeps no state.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogSQLSrcData_jButtonOR_actionAdapter implements java.awt.event.ActionListener
{
  DialogSQLSrcData adaptee;

  DialogSQLSrcData_jButtonOR_actionAdapter(DialogSQLSrcData adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jButtonOR_actionPerformed(e);
  }
}
