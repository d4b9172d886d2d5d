/*
 * Routes each action event to SheetUpdateTable.handleEvent, the same method that
 * UpdateTableKeyTypedAdapter feeds with key-typed events.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateTableActionListener implements ActionListener
{
  SheetUpdateTable table;
    
  UpdateTableActionListener( SheetUpdateTable table )
  {
    this.table = table;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    table.handleEvent(e);
  }
}
