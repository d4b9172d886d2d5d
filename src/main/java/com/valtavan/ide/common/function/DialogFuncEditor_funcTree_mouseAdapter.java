package com.valtavan.ide.common.function;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DialogFuncEditor_funcTree_mouseAdapter extends MouseAdapter {
  private DialogFuncEditor adaptee;

  DialogFuncEditor_funcTree_mouseAdapter(DialogFuncEditor adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * The node under the mouse is selected on press; the menu comes on release.
   */
  public void mousePressed(MouseEvent e) {
    adaptee.treeClicked(e);
  }

  public void mouseReleased(MouseEvent e) {
    adaptee.treePopup(e);
  }
}
