/*
 * Sends key-pressed events to DialogSQLSrcData.jTextPaneSql_keyPressed; key-typed and key-released
 * events fall through to KeyAdapter's empty defaults.
 */
package com.valtavan.ide.gex2.dialog;

import java.awt.event.KeyEvent;

class DialogSQLSrcData_jTextPaneSql_keyAdapter extends java.awt.event.KeyAdapter
{
  DialogSQLSrcData adaptee;

  DialogSQLSrcData_jTextPaneSql_keyAdapter(DialogSQLSrcData adaptee)
  {
    this.adaptee = adaptee;
  }

  public void keyPressed(KeyEvent e)
  {
    adaptee.jTextPaneSql_keyPressed(e);
  }
}
