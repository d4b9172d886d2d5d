/*
 * Turns mouse and key events on a content panel into selection, navigation, editing and popup
 * calls on the owning DwxControl and its DwxEditor. A press sets the active cell and starts an
 * area, a drag extends it, and the release fires the region-select event. Keys move the active
 * cell, page, or jump over filled runs, or they clear, append and insert through the editor. When
 * editable is false, keys are ignored and presses and releases only check for a popup, while
 * tooltips and double clicks still work.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.dwx.GMDwx;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.text.JTextComponent;

/**
 * 内容面板上的鼠标和按键：选择格子和区域、在格子间移动、开始输入，
 * 以及移动格子区域的快捷键
 */
public class CellSelectListener implements MouseMotionListener, MouseListener, KeyListener {
  private DwxControl control;
  private ContentPanel panel;
  /**
   * Fixed at construction; false makes the panel read-only for this listener.
   */
  private boolean editable = true;
  private final int pageRows = 20; // PAGE_UP, PAGE_DOWN
  private final int pageCols = 10; // Ctrl+PAGE_UP, Ctrl+PAGE_DOWN

  private static final byte DIR_UP = 1;
  private static final byte DIR_DOWN = 2;
  private static final byte DIR_LEFT = 3;
  private static final byte DIR_RIGHT = 4;

  public CellSelectListener(DwxControl control, ContentPanel panel, boolean editable) {
    this.control = control;
    this.panel = panel;
    this.editable = editable;
  }

  private static boolean isUsed(INormalCell nc) {
    // A cell counts as used only when it exists and its expression is a valid string.
    return nc != null && StringUtils.isValidString(nc.getExpString());
  }

  /**
   * 该行从第一列到最后一个非空格子的列数，空行为0
   */
  public int getUsedCols(int row) {
    DataList dl = control.getDataList();
    // Scanning from the last column down stops at the rightmost used cell: a row with text in
    // columns 2 and 5 of 8 gives 5.
    for (int c = dl.getColCount(); c >= 1; c--) {
      if (isUsed(dl.getCell(row, c))) return c;
    }
    return 0;
  }

  /**
   * 该列从第一行到最后一个非空格子的行数，空列为0
   */
  public int getUsedRows(int col) {
    DataList dl = control.getDataList();
    for (int r = dl.getRowCount(); r >= 1; r--) {
      if (isUsed(dl.getCell(r, col))) return r;
    }
    return 0;
  }

  private int getFirstUsedCol(int row) {
    DataList dl = control.getDataList();
    for (int c = 1; c <= dl.getColCount(); c++) {
      if (isUsed(dl.getCell(row, c))) return c;
    }
    // An empty row gives column 1, not 0, so Home still lands on a real cell.
    return 1;
  }

  /**
   * Ctrl+方向键：停在第一个非空格子，它的两侧不都是非空的(即连续内容的边缘)；
   * 没有时到第一或最后的行列
   */
  private CellLocation getJumpCell(CellLocation pos, byte direction) {
    DataList dl = control.getDataList();
    int row = pos.getRow(), col = pos.getCol();
    int rows = dl.getRowCount(), cols = dl.getColCount();
    int dr = direction == DIR_UP ? -1 : (direction == DIR_DOWN ? 1 : 0);
    int dc = direction == DIR_LEFT ? -1 : (direction == DIR_RIGHT ? 1 : 0);
    int r = row + dr, c = col + dc;
    while (r >= 1 && r <= rows && c >= 1 && c <= cols) {
      if (isUsed(dl.getCell(r, c))) {
        // Here hr,hc is the cell just behind the tested one and tr,tc the one just ahead. Example,
        // moving right in a row of 10 with columns 3 to 5 used: from column 1, column 3 stops
        // because column 2 is empty; from column 3, column 4 is passed over and column 5 stops
        // because column 6 is empty. A used cell on the grid's last row or column stops the scan.
        int hr = r - dr, hc = c - dc, tr = r + dr, tc = c + dc;
        boolean inside = tr >= 1 && tr <= rows && tc >= 1 && tc <= cols;
        // A cell with filled neighbours on both sides lies inside a run and is passed over.
        if (!(inside && isUsed(dl.getCell(hr, hc)) && isUsed(dl.getCell(tr, tc)))) {
          return new CellLocation(r, c);
        }
      }
      r += dr;
      c += dc;
    }
    // When nothing is found, a vertical move goes to row 1 or the last row in the same column, and
    // a horizontal one goes to column 1 or the last column in the same row.
    if (dr != 0) return new CellLocation(dr < 0 ? 1 : rows, col);
    return new CellLocation(row, dc < 0 ? 1 : cols);
  }

  /**
   * 把源区域的格子移到目标区域，作为一步可撤销的编辑
   * @param scrollToTarget 是否把活动格子移到目标区域
   */
  public void moveRect(CellRect srcRect, CellRect tarRect, boolean scrollToTarget) {
    DwxEditor editor = ControlUtils.extractDwxEditor(control);
    if (editor == null) return;
    // A null command list means no move is made, and nothing is executed or scrolled.
    Vector cmds = GMDwx.getMoveRectCmd(editor, srcRect, tarRect);
    if (cmds == null) return;
    editor.executeCmd(cmds);
    if (scrollToTarget) {
      control.scrollToArea(control.setActiveCell(
          new CellLocation(tarRect.getBeginRow(), tarRect.getBeginCol())));
    }
  }

  public void keyPressed(KeyEvent e) {
    // Key handling needs an editable panel, an active cell and an enclosing DwxEditor; if any is
    // missing, the key is left unconsumed.
    if (!editable) return;
    CellLocation activeCell = control.getActiveCell();
    if (activeCell == null) return;
    DwxEditor editor = ControlUtils.extractDwxEditor(control);
    if (editor == null) return;
    int curRow = activeCell.getRow();
    int curCol = activeCell.getCol();
    DataList dl = control.getDataList();
    switch (e.getKeyCode()) {
      case KeyEvent.VK_F2:
        if (panel.getEditor() != null) panel.getEditor().requestFocus();
        break;
      case KeyEvent.VK_PAGE_DOWN:
        if (e.isControlDown()) {
          // Ctrl+PageDown moves 10 columns right if that stays in the grid: column 2 of 15 goes to
          // 12. From column 8 of 15 only the horizontal scroll bar goes to its maximum, and the
          // active cell stays where it was.
          if (curCol + pageCols <= dl.getColCount()) {
            control.scrollToArea(control.setActiveCell(new CellLocation(curRow, curCol + pageCols)));
          } else {
            JScrollBar sb = control.getHorizontalScrollBar();
            sb.setValue(sb.getMaximum());
          }
        } else {
          // Plain PageDown steps 20 rows in the same way: row 5 of 30 goes to 25, and row 15 of 30
          // only scrolls to the bottom.
          if (curRow + pageRows <= dl.getRowCount()) {
            control.scrollToArea(control.setActiveCell(new CellLocation(curRow + pageRows, curCol)));
          } else {
            JScrollBar sb = control.getVerticalScrollBar();
            sb.setValue(sb.getMaximum());
          }
        }
        break;
      case KeyEvent.VK_PAGE_UP:
        if (e.isControlDown()) {
          // PageUp mirrors this; when the step would go before row or column 1, it scrolls to the
          // start and leaves the active cell unchanged.
          if (curCol - pageCols >= 1) {
            control.scrollToArea(control.setActiveCell(new CellLocation(curRow, curCol - pageCols)));
          } else {
            control.getHorizontalScrollBar().setValue(0);
          }
        } else {
          if (curRow - pageRows >= 1) {
            control.scrollToArea(control.setActiveCell(new CellLocation(curRow - pageRows, curCol)));
          } else {
            control.getVerticalScrollBar().setValue(0);
          }
        }
        break;
      case KeyEvent.VK_END:
        if (e.isControlDown()) {
          // Ctrl+End goes to the grid's last row and column whether or not those cells hold
          // anything; End goes to the last column of the current row.
          control.scrollToArea(control.setActiveCell(new CellLocation(dl.getRowCount(), dl.getColCount())));
        } else {
          control.scrollToArea(control.setActiveCell(new CellLocation(curRow, dl.getColCount())));
        }
        break;
      case KeyEvent.VK_HOME:
        if (e.isControlDown()) {
          control.scrollToArea(control.setActiveCell(new CellLocation(1, 1)));
        } else {
          // Home goes to the row's first used column, a second press to column 1.
          int firstCol = getFirstUsedCol(curRow);
          // Example: if the row's first used cell is in column 4, Home from column 7 goes to 4 and
          // a second Home goes to 1; on an empty row both presses go to 1.
          if (curCol == firstCol) firstCol = 1;
          control.scrollToArea(control.setActiveCell(new CellLocation(curRow, firstCol)));
        }
        break;
      case KeyEvent.VK_ESCAPE:
        control.resetCellSelection(null);
        break;
      case KeyEvent.VK_DELETE:
        // Plain Delete returns before consume, so other handlers still receive it.
        if (!e.isControlDown()) return;
        control.ctrlDelete();
        break;
      case KeyEvent.VK_BACK_SPACE:
        if (e.isControlDown()) {
          control.ctrlBackSpace();
        } else {
          // Plain Backspace clears the active cell's value by passing an AtomicCell with a null
          // expression to the editor's executeCmd.
          AtomicCell ac = new AtomicCell(dl.getCell(curRow, curCol));
          ac.setProperty(AtomicCell.CELL_VALUE);
          ac.setExp(null);
          editor.executeCmd(ac);
        }
        break;
      case KeyEvent.VK_TAB:
        if (e.isShiftDown()) {
          control.scrollToArea(control.toLeftCell());
        } else if (!e.isControlDown()) {
          // Tab at the last column adds a column, so there is a cell to move to.
          if (curCol == dl.getColCount()) editor.appendCols(1);
          control.scrollToArea(control.toRightCell());
        }
        break;
      case KeyEvent.VK_ENTER:
        if (e.isShiftDown()) {
          control.scrollToArea(control.toUpCell());
        } else {
          // Enter on the last row first appends a row, so the move down has a row to reach.
          if (curRow == dl.getRowCount()) editor.appendRows(1);
          control.scrollToArea(control.toDownCell());
        }
        break;
      case KeyEvent.VK_INSERT:
        if (e.isControlDown()) editor.hotKeyInsert(DwxEditor.HK_CTRL_INSERT);
        else if (e.isAltDown()) editor.hotKeyInsert(DwxEditor.HK_ALT_INSERT);
        else return;
        break;
      case KeyEvent.VK_UP:
        // For each arrow key, Shift extends the selection, Ctrl jumps with getJumpCell, and a
        // plain press moves one cell.
        if (e.isShiftDown()) control.selectToUpCell();
        else if (e.isControlDown()) control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_UP)));
        else control.scrollToArea(control.toUpCell());
        break;
      case KeyEvent.VK_DOWN:
        if (e.isShiftDown()) control.selectToDownCell();
        else if (e.isControlDown()) control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_DOWN)));
        else control.scrollToArea(control.toDownCell());
        break;
      case KeyEvent.VK_LEFT:
        if (e.isShiftDown()) control.selectToLeftCell();
        else if (e.isControlDown()) control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_LEFT)));
        else control.scrollToArea(control.toLeftCell());
        break;
      case KeyEvent.VK_RIGHT:
        if (e.isShiftDown()) control.selectToRightCell();
        else if (e.isControlDown()) control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_RIGHT)));
        else control.scrollToArea(control.toRightCell());
        break;
      default:
        // Other keys stay unconsumed, so menu accelerators still see them.
        return;
    }
    e.consume();
  }

  public void keyReleased(KeyEvent e) {
  }

  /**
   * 字母、数字或符号键开始在活动格子中输入，该字符替换原来的文字
   */
  public void keyTyped(KeyEvent e) {
    if (!editable) return;
    char c = e.getKeyChar();
    // Undefined characters and Ctrl or Alt chords start no input.
    if (!Character.isDefined(c) || e.isControlDown() || e.isAltDown()) return;
    switch (c) {
      // These VK constants equal the characters these keys type (27, 10, 8 and 9), so Escape,
      // Enter, Backspace and Tab start no input here and are handled in keyPressed instead.
      case KeyEvent.VK_ESCAPE:
      case KeyEvent.VK_ENTER:
      case KeyEvent.VK_BACK_SPACE:
      case KeyEvent.VK_TAB:
        return;
      default:
        if (!(panel.getEditor() instanceof JTextComponent)) return;
        // Focus moves to the editor first, then its text becomes only the typed character: typing
        // x over "abc" leaves "x".
        panel.getEditor().requestFocus();
        ((JTextComponent) panel.getEditor()).setText(String.valueOf(c));
    }
  }

  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
      control.fireDoubleClicked(e);
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (!editable) return;
    CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), panel);
    // A drag outside any cell, or with no active cell, changes nothing.
    if (pos == null || control.getActiveCell() == null) return;
    control.status = 1;
    // The drag spans from the active cell set on press to the cell under the pointer.
    Area area = new Area(control.getActiveCell().getRow(), control.getActiveCell().getCol(),
        pos.getRow(), pos.getCol());
    area = ControlUtils.adjustArea(control, area);
    ControlUtils.scrollToVisible(control.getViewport(), control, pos.getRow(), pos.getCol());
    control.addSelectedArea(area, true);
    control.repaint();
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), panel);
    // Outside any cell the tooltip is cleared and -1, -1 is reported as the position.
    if (pos == null) {
      panel.setToolTipText(null);
      control.fireMouseMove(-1, -1);
      return;
    }
    // The cell's notes show as the tooltip.
    String notes = control.getDataList().getCell(pos.getRow(), pos.getCol()) == null ? null
        : ((com.valtavan.cellset.BaseCell) control.getDataList().getCell(pos.getRow(), pos.getCol())).getNotes();
    panel.setToolTipText(StringUtils.isValidString(notes) ? notes : null);
    control.fireMouseMove(pos.getRow(), pos.getCol());
  }

  public void mousePressed(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }
    CellLocation pos = ControlUtils.lookupCellPosition(e.getX(), e.getY(), panel);
    if (pos == null) return;
    // While the control is selecting a cell, a press only moves the active cell and shows no
    // popup.
    if (control.isSelectingCell()) {
      control.setActiveCell(pos);
      return;
    }
    boolean isCellSelected = false;
    for (int i = 0; i < control.getSelectedAreas().size(); i++) {
      Area area = control.getSelectedArea(i);
      if (area != null && area.contains(pos.getRow(), pos.getCol())) {
        isCellSelected = true;
        break;
      }
    }
    // A right click inside the selection keeps it, so the popup acts on it.
    if (e.getButton() == MouseEvent.BUTTON1 || !isCellSelected) {
      // The last area is read before the clear, because Shift+click needs to know whether a
      // selected area existed.
      Area last = control.getSelectedAreas().isEmpty() ? null : control.getSelectedArea(-1);
      if (!e.isControlDown()) control.clearSelectedArea(); // Ctrl多块选定
      // Row, column and corner selections are cleared on every new cell selection, even when Ctrl
      // is held.
      control.m_selectedRows.clear();
      control.m_selectedCols.clear();
      control.m_cornerSelected = false;
      if (e.isShiftDown() && last != null && control.getActiveCell() != null) {
        // Shift+click spans from the active cell to the clicked one.
        Area area = new Area(control.getActiveCell().getRow(), control.getActiveCell().getCol(),
            pos.getRow(), pos.getCol());
        control.addSelectedArea(ControlUtils.adjustArea(control, area), true);
        ControlUtils.scrollToVisible(control.getViewport(), control, pos.getRow(), pos.getCol());
        control.repaint();
      } else {
        // The pressed cell is remembered on the panel and becomes both the active cell and a new
        // selected area.
        panel.rememberedRow = pos.getRow();
        panel.rememberedCol = pos.getCol();
        control.addSelectedArea(control.setActiveCell(pos, false), false);
        control.repaint();
        panel.requestFocus();
      }
    }
    showPopup(e);
  }

  public void mouseReleased(MouseEvent e) {
    if (!editable) {
      showPopup(e);
      return;
    }
    if (control.isSelectingCell()) return;
    // Releasing reports the selected region to listeners and sets status back to 0 after
    // mouseDragged set it to 1.
    control.fireRegionSelect(false);
    control.status = 0;
    showPopup(e);
  }

  /**
   * Checked on press and release, since platforms differ in which one is the popup trigger.
   */
  void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) control.fireRightClicked(e, 4);
  }
}
