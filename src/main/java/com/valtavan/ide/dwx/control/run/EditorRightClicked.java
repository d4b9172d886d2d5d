package com.valtavan.ide.dwx.control.run;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 编辑框上的右击：与格子上的右击一样弹出菜单
 */
public class EditorRightClicked extends MouseAdapter {
  private PageControl control;

  public EditorRightClicked(PageControl control) {
    this.control = control;
  }

  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  /**
   * Platforms differ on whether press or release is the popup trigger, so both are checked.
   */
  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  private void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) control.fireRightClicked(e, 4);
  }
}
