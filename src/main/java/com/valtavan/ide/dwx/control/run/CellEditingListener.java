/*
 * Handles keys inside the in-cell text editor and decides for each key whether the editor keeps it
 * or focus moves to a neighbouring cell. Moves go through PageControl's to…Cell methods and
 * scrollToArea. keyPressed consumes every key it acts on. It returns early, leaving the event
 * unconsumed, when the text component should handle the key itself. Up and Down share
 * lastCaretPosition, so they move to another cell only when the caret sits where the previous
 * press recorded it. keyReleased passes the editor's current text to the page's editor listeners
 * as the user types.
 */
package com.valtavan.ide.dwx.control.run;

import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.ide.common.GC;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * 单元格的编辑控制
 *
 */
public class CellEditingListener implements KeyListener {
  private PageControl pageControl;
  private ContentPanel contentPanel;
  /**
   * Caret offset recorded by the last Up or Down press that stayed inside the editor; it is reset
   * to 0 after each move to another cell.
   */
  private transient int lastCaretPosition = 0;

  public CellEditingListener(PageControl pageControl, ContentPanel contentPanel) {
    this.pageControl = pageControl;
    this.contentPanel = contentPanel;
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
    int key = e.getKeyCode();

    switch (key) {
      case KeyEvent.VK_TAB:
        // Shift+Tab moves left and Ctrl+Tab is swallowed with no action. Plain Tab moves right,
        // and submits the editor first only when the active column equals the page's column count,
        // which is the last 1-based column.
        if (e.isShiftDown()) {
          pageControl.scrollToArea(pageControl.toLeftCell());
          break;
        }
        else if (e.isControlDown()) {
          break;
        }
        else {
          int curCol = pageControl.getActiveCell().getCol();
          Page page = pageControl.getPage();
          if (curCol == page.getColCount())
            pageControl.getContentPanel().submitEditor();
          pageControl.scrollToArea(pageControl.toRightCell());
        }
        break;
      case KeyEvent.VK_ENTER:
        if (e.isControlDown()) {
          // Ctrl+Enter设置为从编辑器焦点到界面焦点
          contentPanel.requestFocus();
          break;
        }
        // Alt+Enter splits the text at the caret instead of leaving the cell: with "abcd" and the
        // caret at 2, the text becomes "ab", a newline, then "cd", and the caret lands at 3, just
        // after the newline.
        if (e.isAltDown() && (e.getSource() instanceof JTextComponent)) {
          JTextComponent ta = (JTextComponent)e.getSource();
          int c = ta.getCaretPosition();
          try {
            String head = ta.getText(0, c);
            String end = ta.getText(c, ta.getText().length() - c);
            ta.setText(head + "\n" + end);
            ta.requestFocus();
            ta.setCaretPosition(c + 1);
          }
          catch (BadLocationException ex) {
          }
          break;
        }
        if (e.isShiftDown()) {
          pageControl.scrollToArea(pageControl.toUpCell());
        }
        else {
          // Plain Enter commits the edit, when there is an active cell, before moving right;
          // Shift+Enter moves up without submitting.
          if (pageControl.getActiveCell() != null)
            pageControl.getContentPanel().submitEditor();
          pageControl.scrollToArea(pageControl.toRightCell());
        }
        break;
      case KeyEvent.VK_UP:
        if (e.getSource() instanceof JTextComponent) {
          JTextComponent tau = (JTextComponent)e.getSource();
          // A press at a new caret offset only records it and returns unconsumed so the text
          // component moves the caret. Example: caret at 4 and lastCaretPosition 0, so 4 is
          // recorded; if the caret is still at 4 on the next press, focus moves up and
          // lastCaretPosition becomes 0.
          if (tau.getCaretPosition() == lastCaretPosition) {
            pageControl.scrollToArea(pageControl.toUpCell());
            lastCaretPosition = 0;
            break;
          }
          lastCaretPosition = tau.getCaretPosition();
          return;
        }
        break;
      case KeyEvent.VK_DOWN:
        if (e.getSource() instanceof JTextComponent) {
          JTextComponent tad = (JTextComponent)e.getSource();
          // Same two-press rule as Up, moving to the row below.
          if (tad.getCaretPosition() == lastCaretPosition) {
            pageControl.scrollToArea(pageControl.toDownCell());
            lastCaretPosition = 0;
            break;
          }
          lastCaretPosition = tad.getCaretPosition();
          return;
        }
        break;
      case KeyEvent.VK_LEFT:
        if (e.getSource() instanceof JTextComponent) {
          JTextComponent tal = (JTextComponent)e.getSource();
          // Left leaves the cell only when the caret is at offset 0; otherwise the unconsumed key
          // moves the caret.
          if (tal.getCaretPosition() == 0) {
            pageControl.scrollToArea(pageControl.toLeftCell());
            break;
          }
          return;
        }
        break;
      case KeyEvent.VK_RIGHT:
        if (e.getSource() instanceof JTextComponent) {
          JTextComponent tar = (JTextComponent)e.getSource();
          // Right leaves the cell only when the caret is after the last character.
          if (tar.getCaretPosition() == tar.getText().length()) {
            pageControl.scrollToArea(pageControl.toRightCell());
            break;
          }
          return;
        }
        break;
      case KeyEvent.VK_ESCAPE:
        if (e.getSource() instanceof JTextComponent) {
          JTextComponent ta = (JTextComponent)e.getSource();
          // Escape discards the edit by reloading the active cell's expression string, using
          // GC.NULL when the expression is null, then hands focus back to the content panel.
          NormalCell nc = (NormalCell)pageControl.getPage().getCell(pageControl.getActiveCell().getRow(),
              pageControl.getActiveCell().getCol());
          String value = nc.getExpString();
          value = value == null ? GC.NULL : value;
          ta.setText(value);
        }
        contentPanel.requestFocus();
        break;
      default:
        return;
    }
    // Reached only through break, so only keys handled above are consumed.
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
    // Keys without a defined character, and Ctrl or Alt chords, are not reported as input.
    if (!Character.isDefined(e.getKeyChar())) {
      return;
    }
    if (e.isControlDown()) {
      return;
    }
    if (e.isAltDown()) {
      return;
    }
    int key = e.getKeyCode();
    switch (key) {
      // Esc and Enter are already handled in keyPressed, so their release is not reported.
      case KeyEvent.VK_ESCAPE:
      case KeyEvent.VK_ENTER:
        //事前处理Esc和Enter
        break;
      default:
        // Every other released key reports the source component's whole current text, not just the
        // typed character.
        String text = ( (JTextComponent) e.getSource()).getText();
        pageControl.fireEditorInputing(text);
    }
  }
}
