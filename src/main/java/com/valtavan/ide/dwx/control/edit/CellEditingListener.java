package com.valtavan.ide.dwx.control.edit;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.Area;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * 格子编辑框的按键：回车、Tab在格子间移动，Esc放弃修改，左右键在文字两端时离开格子，
 * 其它键把正在输入的文字通知出去
 */
public class CellEditingListener implements KeyListener {
  private DwxControl control;
  private ContentPanel contentPanel;

  public CellEditingListener(DwxControl control, ContentPanel panel) {
    this.control = control;
    this.contentPanel = panel;
  }

  public void keyPressed(KeyEvent e) {
    try {
      JTextComponent ta = (JTextComponent) e.getSource();
      switch (e.getKeyCode()) {
        case KeyEvent.VK_TAB:
          if (e.isShiftDown()) {
            control.scrollToArea(control.toLeftCell());
          } else if (!e.isControlDown()) {
            control.scrollToArea(control.toRightCell());
          }
          // Consumed in every case, so no tab character goes into the text.
          e.consume();
          break;
        case KeyEvent.VK_ENTER:
          if (e.isControlDown()) {
            // Ctrl+Enter gives the focus back to the grid without moving.
            contentPanel.requestFocus();
          } else if (e.isAltDown()) {
            // Alt+Enter breaks the line at the caret: "ab" with the caret at 1 becomes "a\nb".
            int c = ta.getCaretPosition();
            try {
              String head = ta.getText(0, c);
              String end = ta.getText(c, ta.getText().length() - c);
              ta.setText(head + "\n" + end);
              ta.setCaretPosition(c + 1);
            } catch (BadLocationException ex) {
            }
          } else if (e.isShiftDown()) {
            control.scrollToArea(control.toUpCell());
          } else {
            // At the last row Enter only submits the text.
            Area a = control.toDownCell();
            if (a == null) contentPanel.submitEditor();
            else control.scrollToArea(a);
          }
          e.consume();
          break;
        case KeyEvent.VK_ESCAPE:
          // The cell's expression is put back, so leaving the cell submits nothing.
          INormalCell nc = control.dataList.getCell(control.getActiveCell().getRow(),
              control.getActiveCell().getCol());
          String value = nc.getExpString();
          ta.setText(value == null ? GC.NULL : value);
          contentPanel.reloadEditorText();
          contentPanel.requestFocus();
          e.consume();
          break;
        case KeyEvent.VK_LEFT:
          if (ta.getCaretPosition() == 0) {
            control.scrollToArea(control.toLeftCell());
            e.consume();
          }
          break;
        case KeyEvent.VK_RIGHT:
          if (ta.getCaretPosition() == ta.getText().length()) {
            control.scrollToArea(control.toRightCell());
            e.consume();
          }
          break;
        default:
          break;
      }
    } catch (Exception x) {
      GM.showException(x);
    }
  }

  public void keyReleased(KeyEvent e) {
    // Keys without a character, and Ctrl or Alt chords, are not input.
    if (!Character.isDefined(e.getKeyChar()) || e.isControlDown() || e.isAltDown()) {
      return;
    }
    int key = e.getKeyCode();
    if (key == KeyEvent.VK_ESCAPE || key == KeyEvent.VK_ENTER) {
      return;
    }
    control.fireEditorInputing(((JTextComponent) e.getSource()).getText());
  }

  public void keyTyped(KeyEvent e) {
  }
}
