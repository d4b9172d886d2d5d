/*
 * Hands each action event to jBCancel_actionPerformed on the DialogSQLSrcData instance given at
 * construction, adding no behaviour of its own.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogSQLSrcData_jBCancel_actionAdapter implements java.awt.event.ActionListener
{
  DialogSQLSrcData adaptee;

  DialogSQLSrcData_jBCancel_actionAdapter(DialogSQLSrcData adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
