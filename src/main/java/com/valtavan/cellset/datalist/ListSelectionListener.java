package com.valtavan.cellset.datalist;

import javax.swing.event.ListSelectionEvent;

/**
 * watch record selection, listener interface
 * (a Swing selection listener, so the list model can keep its selection in Swing's
 * ListSelectionModel)
 */
public interface ListSelectionListener extends javax.swing.event.ListSelectionListener {

  /**
   * method changed in selection
   * @param e ListSelectionEvent
   */
  void valueChanged(ListSelectionEvent e);
}
