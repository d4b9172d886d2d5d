/*
 * Delegates action events to jBOK_actionPerformed on the stored DialogSQLSrcData; a null adaptee
 * fails with NullPointerException on dispatch.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.ActionEvent;

class DialogSQLSrcData_jBOK_actionAdapter implements java.awt.event.ActionListener
{
  DialogSQLSrcData adaptee;

  DialogSQLSrcData_jBOK_actionAdapter(DialogSQLSrcData adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}
