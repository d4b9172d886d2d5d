package com.valtavan.cellset.datalist;

import java.util.EventListener;

/**
 * watch record selection, listener interface
 */
public interface ListSelectionListener extends EventListener {

  /**
   * method changed in selection
   * @param e ListSelectionEvent
   */
  void valueChanged(ListSelectionEvent e);
}
