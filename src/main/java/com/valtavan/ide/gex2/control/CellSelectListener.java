/*
 * Turns keyboard, mouse and drag events on the grid's content panel into selection and active-cell
 * changes on the GexControl, which owns the selection, the active cell and the scroll bars. Arrow
 * keys move the active cell one step, extend the selection with Shift, or with Ctrl jump along
 * runs of non-empty cells located by findNextCell. Page, Home and End keys jump by fixed page
 * sizes or to grid edges. A mouse press sets or extends the selection, dragging grows it from the
 * active cell, and release reports the region and checks for a popup. When editable is false, key
 * handling and dragging do nothing, and press and release only check for a popup trigger.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.gex2.AtomicCell;
import com.valtavan.ide.prjx.PRJX;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class CellSelectListener implements MouseMotionListener,
		MouseListener, KeyListener {
	private GexControl gexControl;
	private ContentPanel contentPanel;

	/**
	 * Fixed step sizes, not measured from the viewport: PageUp/PageDown move pageRows rows, and
	 * their Ctrl variants move pageCols columns.
	 */
	private final int pageRows = 20; // Gex 一页行数
	private final int pageCols = 10; // Gex 一页列数

	// 方向键对应的查找方向
	private final byte directionUp = 1;
	private final byte directionDown = 2;
	private final byte directionLeft = 3;
	private final byte directionRight = 4;

	/**
	 * Set once by the constructor; false makes this listener read-only (see keyPressed, keyTyped,
	 * mousePressed, mouseReleased, mouseDragged).
	 */
	private boolean editable = true;
	
	/**
	 * 构造函数
	 * 
	 * @param gexControl
	 *            GexControl
	 * @param contentPanel
	 *            ContentPanel
	 */
	public CellSelectListener(GexControl gexControl,
			ContentPanel contentPanel, boolean editable) {
		this.gexControl = gexControl;
		this.contentPanel = contentPanel;
		this.editable = editable;
	}
	public CellSelectListener(GexControl gexControl,
			ContentPanel contentPanel) {
		// Defaults to an editable listener.
		this(gexControl, contentPanel, true);
	}



	// 从指定行的第一列向右，查找位于第几列时才是有效内容的开始
	private int firstValidCol(int row) {
		// Scans columns 1..colCount and returns the first whose expression string StringUtils
		// accepts as valid; a row with no such cell also yields 1, so an empty row cannot be told
		// apart from one that starts at column 1.
		CalcCellSet cellSet = gexControl.getCellSet();
		for (int i = 1; i <= cellSet.getColCount(); i++) {
			CalcNormalCell cell = cellSet.getCell(row, i);
			if (StringUtils.isValidString(cell.getExpString())) {
				return i;
			}
		}
		return 1;
	}
	/**
	 * 计算指定行的单元格集中拖尾的空白单元格数
	 *
	 * @param row
	 *            int
	 * @return int
	 */
	private int countTrailingEmptyCols(int row) {
		// Scans backward from the last column; with 10 columns and the last non-empty cell in
		// column 7 it returns 3, and with no non-empty cell it returns 10.
		CalcCellSet cellSet = gexControl.getCellSet();
		int colCnt =cellSet.getColCount();
		for (int i = colCnt; i >= 1; i--) {
			CalcNormalCell cell = cellSet.getCell(row, i);
			if (StringUtils.isValidString(cell.getExpString()))
				return colCnt - i;
		}
		return colCnt;
	}

	/**
	 * 计算指定列的单元格集中拖尾的空白单元格的行数
	 *
	 * @param col
	 *            int
	 * @return int
	 *
	 */
	private int countTrailingEmptyRows(int col) {
		// Same backward scan over rows of one column; returns rowCount when the whole column is
		// empty.
		CalcCellSet cellSet = gexControl.getCellSet();
		int rowCnt =cellSet.getRowCount();
		for (int i = rowCnt; i >= 1; i--) {
			CalcNormalCell cell = cellSet.getCell(i, col);
			if (StringUtils.isValidString(cell.getExpString())) {
				return rowCnt - i;
			}
		}
		return rowCnt;
	}

	/**
	 * Target of Ctrl+arrow: walks from the neighbour of the current cell toward the edge, skips a
	 * non-empty cell whose two neighbours on the line are both non-empty (the inside of a run),
	 * and stops at the first non-empty cell at a run end; if none is found the edge row or column
	 * is returned. Example, rows 3..6 filled, moving up from row 8: row 7 is empty, row 6 has an
	 * empty row 7 below, so row 6; from row 6, rows 5 and 4 are skipped and row 3 is chosen
	 * because row 2 is empty.
	 */
	private CellLocation findNextCell(CellLocation curCellLoc, byte direction) {
		CalcCellSet cellSet = gexControl.getCellSet();
		int curRow = curCellLoc.getRow();
		int curCol = curCellLoc.getCol();
		int nextRow = curRow;
		int nextCol = curCol;
		CalcNormalCell existedCarrySetCell;
		CalcNormalCell firstCarrySetCell;
		CalcNormalCell lastCarrySetCell;
		switch (direction) {
		case directionUp:
			nextRow = 1; // 极端情况取第一行
			for (int r = curRow - 1; r >= 1; r--) {
				existedCarrySetCell = cellSet.getCell(r, curCol);
				if (StringUtils.isValidString(existedCarrySetCell.getExpString())) {
					// Row 1 has no row above it, so it is taken directly instead of reading row 0.
					if (r - 1 >= 1) { // 如果不是扣除第一行的极端情况
						firstCarrySetCell = cellSet.getCell(r - 1, curCol);
						lastCarrySetCell = cellSet.getCell(r + 1, curCol);
						if (StringUtils.isValidString(firstCarrySetCell.getExpString())
								&& StringUtils.isValidString(lastCarrySetCell.getExpString())) {
							continue;
						} else {
							nextRow = r;
							break;
						}
					} else {
						nextRow = r;
						break;
					}
				}
			}
			break;
		case directionDown:
			nextRow = cellSet.getRowCount(); // 极端情况取该列最后一个单元格
			for (int r = curRow + 1; r <= cellSet.getRowCount(); r++) {
				existedCarrySetCell = cellSet.getCell(r, curCol);
				if (StringUtils.isValidString(existedCarrySetCell.getExpString())) {
					// The last row has no row below it, so a non-empty last row is taken without
					// the neighbour check.
					if (r + 1 <= cellSet.getRowCount()) {
						firstCarrySetCell = cellSet.getCell(r - 1,
								curCol);
						lastCarrySetCell = cellSet.getCell(r + 1,
								curCol);
						if (StringUtils.isValidString(firstCarrySetCell.getExpString())
								&& StringUtils.isValidString(lastCarrySetCell
										.getExpString())) {
							continue;
						} else {
							nextRow = r;
							break;
						}
					} else {
						nextRow = r;
						break;
					}
				}
			}
			break;
		case directionLeft:
			nextCol = 1; // 极端情况取第一列
			for (int c = curCol - 1; c >= 1; c--) {
				existedCarrySetCell = cellSet.getCell(curRow, c);
				if (StringUtils.isValidString(existedCarrySetCell.getExpString())) {
					// Column 1 has no column to its left, so it is taken directly instead of
					// reading column 0.
					if (c - 1 >= 1) { // 如果不是扣除第一列的极端情况
						firstCarrySetCell = cellSet.getCell(curRow,
								c - 1);
						lastCarrySetCell = cellSet.getCell(curRow,
								c + 1);
						if (StringUtils.isValidString(firstCarrySetCell.getExpString())
								&& StringUtils.isValidString(lastCarrySetCell
										.getExpString())) {
							continue;
						} else {
							nextCol = c;
							break;
						}
					} else {
						nextCol = c;
						break;
					}
				}
			}
			break;
		case directionRight:
			nextCol = cellSet.getColCount(); // 极端情况取该行最后一个单元格
			for (int c = curCol + 1; c <= cellSet.getColCount(); c++) {
				existedCarrySetCell = cellSet.getCell(curRow, c);
				if (StringUtils.isValidString(existedCarrySetCell.getExpString())) {
					// The last column has no column to its right, so a non-empty last column is
					// taken without the neighbour check.
					if (c + 1 <= cellSet.getColCount()) {
						firstCarrySetCell = cellSet.getCell(curRow,
								c - 1);
						lastCarrySetCell = cellSet.getCell(curRow,
								c + 1);
						if (StringUtils.isValidString(firstCarrySetCell.getExpString())
								&& StringUtils.isValidString(lastCarrySetCell
										.getExpString())) {
							continue;
						} else {
							nextCol = c;
							break;
						}
					} else {
						nextCol = c;
						break;
					}
				}
			}
			break;
		}

		return new CellLocation(nextRow, nextCol);
	}

	/**
	 * Index of the last non-empty column in the row, or 0 for an empty row; 10 columns with 3
	 * trailing empties gives 7.
	 */
	public int getUsedCols(int row) {
		CalcCellSet cellSet = gexControl.getCellSet();
		int colCnt =cellSet.getColCount();
		return colCnt - countTrailingEmptyCols(row);
	}
	/**
	 * Index of the last non-empty row in the column, or 0 for an empty column.
	 */
	public int getUsedRows(int col) {
		CalcCellSet cellSet = gexControl.getCellSet();
		int rowCnt =cellSet.getRowCount();
		return rowCnt - countTrailingEmptyRows(col);
	}

	// KeyListener methods
	/**
	 * keyPressed 方向键处理
	 */
	public void keyPressed(KeyEvent ev) {
		if(!editable) return; 
		int curCol;
		int curRow;

		// Without an active cell there is nothing to move from, so the key is left unconsumed.
		CellLocation pos = gexControl.getActiveCell();
		if (pos == null) {
			return;
		}
		curCol = pos.getCol();
		curRow = pos.getRow();

		Vector cmds = new Vector();
		CalcCellSet cellSet = gexControl.getCellSet();
		// A GexEditor must be reachable even for pure navigation keys; otherwise the key is left
		// unconsumed.
		GexEditor editor = ControlUtils.extractGexEditor(gexControl);
		if (editor == null) {
			return;
		}
		
		int key = ev.getKeyCode();
		Area area = null;
		CellRect rect = null;
		if (gexControl.getSelectedAreas().size() > 0) {
			area = gexControl.getSelectedArea(0);
		    rect = new CellRect(area);
		}

		switch (key) {
		case KeyEvent.VK_UP:
			if (ev.isShiftDown()) {
				gexControl.selectToUpCell();
			} else if (ev.isControlDown()) {
				CellLocation nextCell = findNextCell(pos,
						this.directionUp);
				// setActiveCell returns the area it activated, and scrollToArea brings that area
				// into view; the same pairing is used by every key that jumps the active cell.
				gexControl.scrollToArea(gexControl.setActiveCell(nextCell));
			} else {
				gexControl.scrollToArea(gexControl.toUpCell());
			}
			break;
		case KeyEvent.VK_DOWN:
			if (ev.isShiftDown()) {
				gexControl.selectToDownCell();
			} else if (ev.isControlDown()) {
				CellLocation nextCell = findNextCell(pos,
						this.directionDown);
				gexControl.scrollToArea(gexControl.setActiveCell(nextCell));
			} else {
				gexControl.scrollToArea(gexControl.toDownCell());
			}
			break;
		case KeyEvent.VK_LEFT:
			if (ev.isShiftDown()) {
				gexControl.selectToLeftCell();
			} else if (ev.isControlDown()) {
				CellLocation nextCell = findNextCell(pos,
						this.directionLeft);
				gexControl.scrollToArea(gexControl.setActiveCell(nextCell));
			} else {
				gexControl.scrollToArea(gexControl.toLeftCell());
			}
			break;
		case KeyEvent.VK_RIGHT:
			if (ev.isShiftDown()) {
				gexControl.selectToRightCell();
			} else if (ev.isControlDown()) {
				CellLocation nextCell = findNextCell(pos,
						this.directionRight);
				gexControl.scrollToArea(gexControl.setActiveCell(nextCell));
			} else {
				gexControl.scrollToArea(gexControl.toRightCell());
			}
			break;
			
		// Plain Tab changes nothing here but still reaches consume below; Shift+Tab moves left and
		// Ctrl+Tab asks the application frame for the next sheet.
		case KeyEvent.VK_TAB:
			if (ev.isShiftDown()) {
				gexControl.scrollToArea(gexControl
						.toLeftCell());
			} else if (ev.isControlDown()) {
				((PRJX) GV.appFrame).showNextSheet();
			}
			break;
			
		case KeyEvent.VK_PAGE_UP:
			if (ev.isControlDown()) { // PageUp向左一屏
				// If the jump would pass column 1, the active cell stays put and only the view
				// scrolls to the far left; from column 6, 6-10 < 1, so only the scroll bar moves.
				if (curCol - pageCols >= 1) {
					pos = new CellLocation(
							curRow, curCol - pageCols);
					gexControl.scrollToArea(gexControl
							.setActiveCell(pos));

				} else {
					gexControl.getHorizontalScrollBar()
							.setValue(0);
				}
			} else { // PageUp向上一屏
				// Same rule for rows: from row 15, 15-20 < 1, so the active cell stays and the
				// view scrolls to the top.
				if (curRow - pageRows >= 1) {
					pos = new CellLocation(
							curRow - pageRows, curCol);
					gexControl.scrollToArea(gexControl
							.setActiveCell(pos));

				} else {
					gexControl.getVerticalScrollBar().setValue(
							0);
				}
			}
			break;
		case KeyEvent.VK_PAGE_DOWN:
			if (ev.isControlDown()) {
				if (curCol + pageCols <= cellSet.getColCount()) { // PageDown向右一屏
					// deltaW is how far the current column sits from the left of the visible area;
					// after the jump the scroll bar is set so the new column sits at that same
					// distance, overriding the position scrollToArea chose. Example: column offset
					// 500 and scroll 300 give deltaW 200, so a new column offset of 1500 sets the
					// scroll to 1300.
					int deltaW = contentPanel.getColOffset(curCol)
							- gexControl.getHorizontalScrollBar()
									.getValue();
					pos = new CellLocation(
							curRow, curCol + pageCols);
					gexControl.scrollToArea(gexControl.setActiveCell(pos));

					gexControl.getHorizontalScrollBar().setValue(
							contentPanel.getColOffset(curCol
									+ pageCols)
									- deltaW);
				} else { // 到该列最右边
					JScrollBar scrollBar = gexControl
							.getHorizontalScrollBar();
					scrollBar.setValue(scrollBar.getMaximum());
				}
			} else {
				if (curRow + pageRows <= cellSet.getRowCount()) { // PageDown向下一屏
					// deltaH keeps the new row at the same vertical screen position as the old
					// one, in the same way as deltaW for columns.
					int deltaH = contentPanel.getRowOffset(curRow)
							- gexControl.getVerticalScrollBar()
									.getValue();
					pos = new CellLocation(
							curRow + pageRows, curCol);
					gexControl.scrollToArea(gexControl.setActiveCell(pos));

					gexControl.getVerticalScrollBar().setValue(
							contentPanel.getRowOffset(curRow
									+ pageRows)
									- deltaH);
				} else { // 到该行最下边
					JScrollBar scrollBar = gexControl
							.getVerticalScrollBar();
					scrollBar.setValue(scrollBar.getMaximum());
				}
			}
			break;
		case KeyEvent.VK_ENTER:
			// Ctrl+Enter and plain Enter move nothing but are still consumed; only Shift+Enter
			// moves up.
			if (ev.isControlDown()) {
				break;
			} else if (ev.isShiftDown()) {
				gexControl.scrollToArea(gexControl
						.toUpCell());
			}
			break;	
			
		case KeyEvent.VK_HOME:
			if (ev.isControlDown()) { // 向左到 A1
				gexControl.scrollToArea(gexControl
						.setActiveCell(new CellLocation(
								1, 1)));
			} else { // 向左到本行第一个有效单元格(严格来说是expression不为空的，不是非空格的)
				// Home toggles: with the row's first expression in column 4, Home from column 7
				// goes to column 4, and Home again from column 4 goes to column 1.
				int firstCol = firstValidCol(curRow); 
				if (curCol == firstCol) {
					firstCol = 1;
				}
				gexControl.scrollToArea(gexControl
						.setActiveCell(new CellLocation(
								curRow, firstCol)));
			}
			break;
		case KeyEvent.VK_END:
			if (ev.isControlDown()) { // 向右到计算区域右下角
				gexControl.scrollToArea(gexControl
						.setActiveCell(new CellLocation(
								cellSet.getRowCount(), cellSet
										.getColCount())));

			} else { // 向右到本行最后一列
				// End goes to the last column of the grid, not the last used one; getUsedCols is
				// not consulted.
				gexControl.scrollToArea(gexControl
						.setActiveCell(new CellLocation(curRow,
								cellSet.getColCount())));
			}
			break;
		case KeyEvent.VK_ESCAPE:
			gexControl.resetCellSelection(null);
			break;
		case KeyEvent.VK_DELETE:
			if (ev.isControlDown()) {
				gexControl.ctrlDelete();
			}
			// Returns rather than breaking, so Delete is never consumed here and stays available
			// to other listeners.
			return;
		case KeyEvent.VK_INSERT:
			break;
		case KeyEvent.VK_BACK_SPACE:
			if (ev.isControlDown()) {
				if (curCol > 1) {
					int colCnt = cellSet.getColCount();
					int nextCol = curCol - 1;
					int toCols = colCnt - curCol + 1;
					rect = new CellRect(
							curRow, curCol, 1, toCols);
					CellRect des = new CellRect(
							curRow, nextCol, 1, toCols);
				} else {
					// 如果 curCol == 1 表示这行刚好要删除完全
					// 所以需要向上一行，从最后一列删起
					if (curRow > 1) {
						getUsedCols(curRow - 1);
						
					}
				}
			} else {
				// Plain Backspace clears the active cell's expression through an AtomicCell
				// command run by the editor, not by writing the cell directly.
				AtomicCell cmd = new AtomicCell(cellSet.getCell(
						pos.getRow(), pos.getCol()));
				cmd.setProperty(AtomicCell.CELL_EXP);
				cmd.setValue(null);
				cmds.add(cmd);
				ControlUtils.extractGexEditor(gexControl).executeCmd(
						cmds);
			}
			break;
		case KeyEvent.VK_F2: // 按下 F2编辑当前单元格
			// F2 moves focus to the cell editor; the key is consumed so the editor does not also
			// receive it.
			contentPanel.getEditor().requestFocus();
			break;
		default:
			// Unhandled keys return unconsumed, so they can still reach other components.
			return;
		}

		ev.consume(); // 防止被传递到其它组件，例如 contentPanel.getEditor()
		// 编辑器组件，否则方向键可能会用于移动文本光标
	}

	/**
	 * keyReleased
	 * 
	 * @param e
	 *            KeyEvent
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * keyTyped
	 * 
	 * @param e
	 *            KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
		if(!editable) return; 

		char code = e.getKeyChar();
		// Undefined characters and Ctrl or Alt combinations are ignored so that shortcuts do not
		// turn into typed text.
		if (!Character.isDefined(code)) {
			return;
		}
		if (e.isControlDown()) {
			return;
		}
		if (e.isAltDown()) {
			return;
		}
		switch (code) {
		// Escape, Enter, Backspace and Tab produce typed characters too; they are ignored here
		// because keyPressed handles those keys.
		case 27: // ESCAPE
			break;
		case '\n':
			break;
		case '\b':
			break;
		case '\t':
			break;
		default:
			if (contentPanel.getEditor() == null)
				return;
			// Focuses the editor and replaces its whole text with the typed character, so typing
			// over a cell starts a new expression instead of appending to the old one.
			if (contentPanel.getEditor() instanceof JTextComponent) {
				contentPanel.getEditor().requestFocus();
				String text = String.valueOf(e.getKeyChar());
				((JTextComponent) contentPanel.getEditor()).setText(text);
			}
			break;
		}
	}

	// MouseListener methods
	/**
	 * mouseClicked
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		// Only a left-button double click is reported.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
			gexControl.fireDoubleClicked(e);
		}
	}

	/**
	 * mouseEntered
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * mouseExited
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * mousePressed
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mousePressed(MouseEvent e) {
		// Read-only mode keeps the popup menu but changes no selection.
		if(!editable) {
			showPopup(e);
			return;
		}
		CellLocation pos = ControlUtils.lookupCellPosition(e.getX(),
				e.getY(), contentPanel);
		if (pos == null) { // 点到无单元格外部干脆不处理
			return;
		}
		// While a cell is being picked, the press only moves the active cell and keeps every
		// existing selected area.
		if (gexControl.isSelectingCell()) {
			// 让活动单元格就是鼠标按下位置，但却不重置选择区域
			gexControl.setActiveCell(pos);
			return;
		}

		boolean isCellSelected = false;

		// 检查按钮事件发生的地方是否在已经选择的区域(selectedAreas)里
		for (int i = 0; i < gexControl.getSelectedAreas().size(); i++) {
			Area sel = gexControl.getSelectedArea(i);
			if (sel != null && sel.contains(pos.getRow(), pos.getCol())) {
				isCellSelected = true;
				break;
			}
		}

		// 鼠标点到选区以内的时候，右击不做任何改变
		Area area = null;
		// Reselects unless a non-left button is pressed inside an existing selection, so a right
		// click on a selected cell keeps the selection for the popup; a right click outside it
		// reselects first.
		if (!(e.getButton() != MouseEvent.BUTTON1 && isCellSelected)) {
			// 点到了非选区内部单元格或按下了鼠标左键，此时需要重选
			if (!gexControl.getSelectedAreas().isEmpty()) {
				// The previous area is read before clearing so that a Shift-click can still extend
				// it.
				area = gexControl.getSelectedArea(-1);
			}
			// Holding Ctrl keeps the earlier areas, so the new area is added beside them.
			if (!e.isControlDown()) {
				gexControl.clearSelectedArea();
			}

			// 点击的时候按住Shift，就以原选择区域为起点拖出一块新选择区域
			if (e.isShiftDown() && area != null) {
				int beginRow = area.getBeginRow();
				int endRow = area.getEndRow();
				int beginCol = area.getBeginCol();
				int endCol = area.getEndCol();
				// Each bound moves only on the side of the click: with rows 3..5 selected,
				// clicking row 8 gives 3..8, row 2 gives 2..5, and row 4 gives 3..4.
				if (pos.getRow() <= beginRow) {
					beginRow = pos.getRow();
				} else {
					endRow = pos.getRow();
				}
				if (pos.getCol() <= beginCol) {
					beginCol = pos.getCol();
				} else {
					endCol = pos.getCol();
				}
				area = new Area(beginRow, beginCol, endRow, endCol);
				gexControl.addSelectedArea(area, true);
				ControlUtils.scrollToVisible(gexControl.getViewport(),
						gexControl, pos.getRow(), pos.getCol());
				gexControl.repaint();
			}
			// 鼠标点在非选区内时
			else {
				// 记住按下位置，供之后按住Shift扩展选区
				contentPanel.rememberedRow = pos.getRow();
				contentPanel.rememberedCol = pos.getCol();
				area = new Area(pos.getRow(), pos.getCol(), pos
						.getRow(), pos.getCol());
				// The area actually added is the one setActiveCell returns.
				area = gexControl.setActiveCell(pos);
				gexControl.addSelectedArea(area, false);
				gexControl.repaint();
				contentPanel.requestFocus();
			}
		}

		// The popup is checked after the selection update, so it applies to the new selection.
		showPopup(e);
	}
	/**
	 * mouseReleased
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseReleased(MouseEvent e) {
		if(!editable) {
			showPopup(e);
			return;
		}
		MouseEvent me = e;
		// A release during cell picking neither reports a region nor resets status.
		if (gexControl.isSelectingCell()) {
			return;
		}
		gexControl.fireRegionSelect(false);
		// Status 0 ends the drag state that extendSelection sets to 1.
		gexControl.status = 0;
		
		// The Thread object is never started; it only serves as the Runnable that invokeLater runs
		// on the event thread after the pending events.
		Thread t = new Thread() {
			public void run() {
				showPopup(me);
			}
		};
		SwingUtilities.invokeLater(t); // 推入Swing事件队列引发 popupmenu
	}

	void showPopup(MouseEvent e) {
		// Java reports the popup trigger on press on some platforms and on release on others,
		// which is why both mousePressed and mouseReleased call this.
		if (e.isPopupTrigger()) {
			gexControl.fireRightClicked(e,
					4);
		};
	}

	/**
	 * mouseDragged 拖动时
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseDragged(MouseEvent e) {
		if(!editable) return ;
		extendSelection(e.getX(), e.getY());
	}

	/**
	 * mouseMoved
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseMoved(MouseEvent e) {
		String notes = null;
		int r=-1; int c=-1;
		// Always clears the tooltip and reports row and column -1; no cell is looked up under the
		// pointer.
		contentPanel.setToolTipText(notes);
		gexControl.fireMouseMove(r, c);
	}

	/**
	 * 拖动鼠标时，把选择区域从活动单元格扩展到鼠标所在单元格
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	private void extendSelection(int x, int y) {
		
		// Ignores points outside any cell and drags with no active cell, since the area needs both
		// corners.
		CellLocation pos = ControlUtils.lookupCellPosition(x, y, contentPanel);
		if(pos == null || gexControl.getActiveCell() == null) {
			return;
		}
		// Status 1 marks an active drag until mouseReleased resets it to 0.
		gexControl.status = 1;
		// 取得与鼠标事件匹配的区域，并扩展当前的选择范围
		Area area = new Area(gexControl.getActiveCell().getRow(),
				gexControl.getActiveCell().getCol(), pos.getRow(),
				pos.getCol());
		// The area spans from the active cell to the cell under the pointer and is passed through
		// ControlUtils.adjustArea before it replaces the current selection.
		area = ControlUtils.adjustArea(gexControl, area);
		// 必须滚动浏览器，保证鼠标的当前位置总是可见的
		ControlUtils.scrollToVisible(gexControl.getViewport(), gexControl, pos
				.getRow(), pos.getCol());
		gexControl.addSelectedArea(area, true);
		// 必须重新绘制选择区域
		gexControl.repaint();
	}
}
