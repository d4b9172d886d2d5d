/*
 * Listens on the content panel for mouse and keyboard input while no cell editor has focus. It
 * turns keys into PageControl navigation calls, and turns mouse presses, drags and releases into
 * row selection, active-cell changes and popup events. The editable flag gates typing into cells,
 * drag selection and press selection. When it is false, presses and releases only offer the popup,
 * while double clicks still reach the editor listeners. Typing a printable character starts an
 * edit by moving focus to the panel's editor component. Drag and release share PageControl.status:
 * ON_REFRESH while dragging, OFF_REFRESH once the button is released.
 */
package com.valtavan.ide.dwx.control.run;

import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.prjx.PRJX;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * 负责格子选中的监听
 *
 */
public class CellSelectListener implements MouseMotionListener, MouseListener, KeyListener {

  private PageControl pageControl;
  private ContentPanel contentPanel;
  /**
   * False makes the listener read-only; the two-argument constructor sets it to true.
   */
  private boolean editable = true;

  public CellSelectListener(PageControl pageControl, ContentPanel contentPanel, boolean editable) {
    this.pageControl = pageControl;
    this.contentPanel = contentPanel;
    this.editable = editable;
  }
  public CellSelectListener(PageControl pageControl, ContentPanel contentPanel) {
   this(pageControl, contentPanel, true);
  }

  public void keyTyped(KeyEvent e) {
    if (!editable) return;

    char c = e.getKeyChar();
    if (!Character.isDefined(c)) {
      return;
    }
    if (e.isControlDown()) {
      return;
    }
    if (e.isAltDown()) {
      return;
    }

    // Esc, Enter, Backspace and Tab are compared against the typed character and ignored here. Any
    // other character replaces the editor's whole text with that single character, so typing over
    // a cell starts a fresh value.
    switch (c) {
    case KeyEvent.VK_ESCAPE:
    case KeyEvent.VK_ENTER:
    case KeyEvent.VK_BACK_SPACE:
    case KeyEvent.VK_TAB:
      break;
    default:
      Component comp = contentPanel.getEditorComponent();
      // Without an editor component the character is dropped.
      if (comp == null) {
        return;
      }
      if (comp instanceof JTextComponent) {
        comp.requestFocus();
        String text = String.valueOf(e.getKeyChar());
        ( (JTextComponent) comp).setText(text);
      }
    }
  }

  public void keyPressed(KeyEvent e) {
    int key = e.getKeyCode();

    switch (key) {
    // Backspace is consumed with no action, while Delete returns unconsumed, as does any key not
    // listed below.
    case KeyEvent.VK_BACK_SPACE:
      break;
    case KeyEvent.VK_TAB:
      // Ctrl+Tab switches the application frame to its next sheet instead of moving the cell.
      if (e.isShiftDown()) pageControl.scrollToArea(pageControl.toLeftCell());
      else if (e.isControlDown()) {
        ( (PRJX) GV.appFrame).showNextSheet();
      }
      else
        pageControl.scrollToArea(pageControl.toRightCell());
      break;
    case KeyEvent.VK_ENTER:
      // Shift+Enter moves left here, while inside the cell editor it moves up.
      if (e.isShiftDown()) pageControl.scrollToArea(pageControl.toLeftCell());
      else pageControl.scrollToArea(pageControl.toRightCell());
      break;
    case KeyEvent.VK_DOWN:
      pageControl.scrollToArea(pageControl.toDownCell());
      break;
    case KeyEvent.VK_LEFT:
      pageControl.scrollToArea(pageControl.toLeftCell());
      break;
    case KeyEvent.VK_RIGHT:
      pageControl.scrollToArea(pageControl.toRightCell());
      break;
    case KeyEvent.VK_UP:
      pageControl.scrollToArea(pageControl.toUpCell());
      break;
    case KeyEvent.VK_HOME:
      // Home and End jump to the first or last page only with Ctrl; pressed alone they are
      // consumed with no action.
      if (e.isControlDown()) {
        pageControl.scrollToArea(pageControl.toFirstPage());
      }
      break;
    case KeyEvent.VK_END:
      if (e.isControlDown()) {
        pageControl.scrollToArea(pageControl.toLastPage());
      }
      break;
    case KeyEvent.VK_PAGE_DOWN:
      pageControl.scrollToArea(pageControl.toDownPage());
      break;
    case KeyEvent.VK_PAGE_UP:
      pageControl.scrollToArea(pageControl.toUpPage());
      break;

    case KeyEvent.VK_ESCAPE:
      // Escape clears the cell selection.
      pageControl.resetCellSelection(null);
      break;
    case KeyEvent.VK_F2:
      // F2 moves focus into the editor component, if one exists.
      if (contentPanel.getEditorComponent() != null) {
        contentPanel.getEditorComponent().requestFocus();
      }
      break;
    case KeyEvent.VK_DELETE:
      return;
    case KeyEvent.VK_SPACE: //处理空格选定检选框
      // Space toggles a check-box editor and submits it at once; with any other editor it is
      // consumed with no action.
      if (contentPanel.getEditorComponent() != null) {
        if(contentPanel.getEditorComponent() instanceof JCheckBox) {
          JCheckBox cb = (JCheckBox)contentPanel.getEditorComponent();
          cb.setSelected(!cb.isSelected());
          contentPanel.submitEditor();
        }
      }
      break;
    default:
      return;
    }
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * 处理双击事件
   * @param e MouseEvent
   */
  public void mouseClicked(final MouseEvent e) {
    // A left double click always notifies listeners, even when read-only or outside any cell. Only
    // afterwards does it look up the cell and, when editable, start picture editing for a type 1
    // cell.
    if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
      pageControl.fireDoubleClicked(e);
      CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), contentPanel);
      if (pos == null || !editable) {
        return;
      }
      else {
        byte type = pageControl.getParser().getCell(pos.getRow(), pos.getCol()).getType();
        // 图片格子
        if (type == 1)
          pageControl.firePictureEdit(pos.getRow(), pos.getCol());

        return;
      }
    }
  }

  /**
   * 单击并拖动鼠标，则完成行选择
   * @param e MouseEvent
   */
  public void mouseDragged(MouseEvent e) {
    if (!editable) return;

    // Dragging extends the selection from the anchor record to the row under the pointer;
    // positions outside any row, where lookupRow is below 0, are ignored.
    int row = ControlUtils.lookupRow(e.getX(), e.getY(), contentPanel);
    if (row < 0) return;

    pageControl.status = PageControl.ON_REFRESH;
    pageControl.selectRowFromAnchor(row, e.isControlDown());
    pageControl.repaint();
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    // Every move clears the panel's tooltip and reports row and column -1 to listeners.
    String notes = null;
    int r = -1, c = -1;

    contentPanel.setToolTipText(notes);
    pageControl.fireMouseMove(r, c);
  }

  public void mousePressed(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }

    int row = ControlUtils.lookupRow(e.getX(), e.getY(), contentPanel);
    if (row < 0) return;

    // Any open edit is committed before the selection and the active cell change.
    pageControl.acceptText();

    if (e.getButton() == MouseEvent.BUTTON1) {
      // Shift extends from the anchor; otherwise the clicked row is selected alone, or added to
      // the selection with Ctrl.
      if (e.isShiftDown()) {
        pageControl.selectRowFromAnchor(row, e.isControlDown());
      }
      else {
        pageControl.selectRow(row, e.isControlDown());
      }

      // The cell under the pointer becomes the active cell; setActiveCell applies it later on the
      // event queue.
      CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), contentPanel);
      pageControl.setActiveCell(pos);
      pageControl.repaint();
    }
    // The popup is checked on both press and release because platforms differ in which of the two
    // reports isPopupTrigger.
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }

    // Release ends the drag state set in mouseDragged.
    pageControl.fireRegionSelect(false);
    pageControl.status = PageControl.OFF_REFRESH;

    final MouseEvent copy = e;
    // The Thread object is used only as a Runnable: invokeLater calls its run method on the event
    // dispatch thread after earlier queued work, such as the focus change queued on press, and
    // never starts it as a thread.
    Thread t = new Thread() {
      public void run() {
        showPopup(copy);
      }
    };
    SwingUtilities.invokeLater(t);
  }

  void showPopup(MouseEvent e) {
    // Only a popup-trigger event is forwarded, with click place 4.
    if (e.isPopupTrigger()) {
      pageControl.fireRightClicked(e, 4);
    }
  }
}
