/*
 * Forwards action events from the component it is registered on to SheetUpdateTable.handleEdit,
 * passing the event unchanged.
 */
package com.valtavan.ide.msr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SheetUpdateTableEditAdapter implements ActionListener {
  SheetUpdateTable table;
  SheetUpdateTableEditAdapter(SheetUpdateTable tt){
    table = tt;
  }

  public void actionPerformed(ActionEvent e) {
    table.handleEdit(e);
  }
}
