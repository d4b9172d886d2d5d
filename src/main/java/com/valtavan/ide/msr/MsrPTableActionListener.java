/*
 * Delivers each action event to SheetMsrPTable.handleAction, leaving all decisions about the
 * action to the sheet.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MsrPTableActionListener implements ActionListener
{
  SheetMsrPTable table;
    
  MsrPTableActionListener( SheetMsrPTable table )
  {
    this.table = table;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    table.handleAction(e);
  }
}
