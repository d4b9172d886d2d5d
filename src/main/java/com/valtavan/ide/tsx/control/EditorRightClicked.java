package com.valtavan.ide.tsx.control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 在单元格编辑框上右击时，同在格子上右击一样弹出菜单
 */
public class EditorRightClicked extends MouseAdapter {
  private TsxControl control;

  public EditorRightClicked(TsxControl control) {
    this.control = control;
  }

  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  // Which of press or release is the popup trigger depends on the platform.
  private void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      control.fireRightClicked(e, 4);
    }
  }
}
