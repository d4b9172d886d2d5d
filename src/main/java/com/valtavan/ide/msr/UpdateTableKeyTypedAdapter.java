/*
 * Routes key-typed events to SheetUpdateTable.handleEvent, sharing that entry point with the
 * sheet's action events rather than using handleKeyTyped.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UpdateTableKeyTypedAdapter extends KeyAdapter
{
  SheetUpdateTable table;
    
  UpdateTableKeyTypedAdapter( SheetUpdateTable table )
  {
    this.table = table;
  }
  
  public void keyTyped(KeyEvent k)
  {
    table.handleEvent(k);
  }
}
