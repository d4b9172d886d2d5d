/*
 * Turns mouse and keyboard input on a grid panel into active-cell moves, selections, scrolling and
 * edits on the control's CellSet. Key presses go through keyPressed, which reads the active cell
 * and the first selected area, then navigates through the control, edits through the DMEditor, or
 * shifts cell blocks through doMove and moveRect; every key it handles is consumed. keyTyped
 * starts in-place editing by focusing the panel's editor and seeding it with the typed character.
 * A mouse press sets the active cell that later drags extend from, and a release resets the
 * control's status and reports the region selection. When editable is false, keys and drags are
 * ignored and mouse presses and releases only raise the popup.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.olap.dm.AtomicCell;
import com.valtavan.ide.olap.dm.AtomicDM;
import com.valtavan.ide.olap.dm.DMEditor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.text.JTextComponent;

public class CellSelectListener implements MouseMotionListener, MouseListener,
		KeyListener {

	private DMControl control;
	private ContentPanel panel;
	/**
	 * When false, keyPressed, keyTyped and mouseDragged return at once, and mousePressed and
	 * mouseReleased only call showPopup.
	 */
	private boolean editable = true;
	/**
	 * Step size for PAGE_UP and PAGE_DOWN; Ctrl selects pageCols for horizontal paging instead.
	 */
	private final int pageRows = 20; // for PAGE_UP / PAGE_DOWN
	private final int pageCols = 10; // for Ctrl+PAGE_UP / Ctrl+PAGE_DOWN

	/**
	 * Direction codes passed to getJumpCell by the Ctrl+arrow branches of keyPressed.
	 */
	private final byte DIR_UP = 1;
	private final byte DIR_DOWN = 2;
	private final byte DIR_LEFT = 3;
	private final byte DIR_RIGHT = 4;

	public CellSelectListener(DMControl control, ContentPanel panel,
			boolean editable) {
		this.control = control;
		this.panel = panel;
		this.editable = editable;
	}


	/**
	 * Defaults to an editable listener.
	 */
	public CellSelectListener(DMControl control, ContentPanel panel) {
		this(control, panel, true);
	}

	/**
	 * Joins row connectRow onto the end of the row above: its used cells, at least one column
	 * wide, move to start at upCol, then the join is recorded; for example a row using 4 columns
	 * with upCol 6 lands in columns 6 to 9 of the previous row.
	 */
	private void connectRow(int connectRow, int upCol) {
		int usedCols = getUsedCols(connectRow);
		if (usedCols == 0) {
			usedCols = 1;
		}
		CellRect srcRect = new CellRect(connectRow, 1, 1, usedCols);
		CellRect tarRect = new CellRect(connectRow - 1, upCol, 1, usedCols);
		doMove(srcRect, tarRect);
		recordConnect(connectRow);		
	}
	
	/***
	 * 返回该行从末尾开始的连续空格数.
	 * @param row
	 * @return
	 */
	private int getTrailingBlankCols(int row) {
		// Scans from the last column back to the first column holding an expression; with 10
		// columns and the last filled cell in column 7 the result is 3, and a fully blank row
		// returns the full column count.
		CellSet cellSet = control.getCellSet();
		int colCount = cellSet.getColCount();
		for (int c = colCount; c >= 1; c--) {
			INormalCell nc = cellSet.getCell(row, c);
			if (StringUtils.isValidString(nc.getExpString()))
				return colCount - c;
		}
		return colCount;
	}
	/***
	 * 返回该列从末尾开始的连续空格数.
	 * @param col
	 * @return
	 */
	private int getTrailingBlankRows(int col) {
		// Same scan as getTrailingBlankCols but down a column, so a fully blank column yields the
		// row count.
		CellSet cellSet = control.getCellSet();
		int rowCount = cellSet.getRowCount();
		for (int r = rowCount; r >= 1; r--) {
			INormalCell nc = cellSet.getCell(r, col);
			if (StringUtils.isValidString(nc.getExpString()))
				return rowCount - r;
		}
		return rowCount;
	}	
	
	/**
	 * A row with no filled cell gives 1, so the HOME key still lands in column 1.
	 */
	private int getFirstUsedCol(int row) {
		CellSet cellSet = control.getCellSet();
		for (int c = 1; c <= cellSet.getColCount(); c++) {
			INormalCell nc = cellSet.getCell(row, c);
			if (StringUtils.isValidString(nc.getExpString()))
				return c;
		}
		return 1;
	}
	
	/**
	 * Ctrl+arrow jump: walks from the next cell toward the edge and stops at the first filled cell
	 * that is not wedged between two filled neighbours, landing on the near or far end of a filled
	 * run. If nothing qualifies, the result is the first or last row or column.
	 */
	private CellLocation getJumpCell(CellLocation pos, byte direction) {
		CellSet cellSet = control.getCellSet();
		int row = pos.getRow();
		int col = pos.getCol();
		int newr = row;
		int newc = col; // 计算后的新位置
		INormalCell nc;
		INormalCell ncHead; // 头指针代表格
		INormalCell ncTail; // 尾指针代表格
		switch (direction) {
		// Example for the DOWN case, which mirrors this one: with rows 3 to 6 filled, starting at
		// row 1 stops at row 3 because row 2 is blank, and starting at row 3 skips rows 4 and 5
		// and stops at row 6, whose next row is blank.
		case DIR_UP:
			newr = 1;
			for (int r = row - 1; r >= 1; r--) {
				nc = cellSet.getCell(r, col);
				if (StringUtils.isValidString(nc.getExpString())) {
					// The neighbour test is made only when a cell exists beyond r, so a filled
					// cell at the edge always becomes the target.
					if (r - 1 >= 1) {
						ncHead = cellSet.getCell(r - 1, col);
						ncTail = cellSet.getCell(r + 1, col);
						if (StringUtils.isValidString(ncHead.getExpString())
								&& StringUtils.isValidString(ncTail
										.getExpString())) { // 两侧都非空时继续跳过
							continue;
						}
					}
					newr = r;
					break;
				}
			}
			break;
		case DIR_DOWN:
			newr = cellSet.getRowCount();
			for (int r = row + 1; r <= cellSet.getRowCount(); r++) {
				nc = cellSet.getCell(r, col);
				if (StringUtils.isValidString(nc.getExpString())) {
					if (r + 1 <= cellSet.getRowCount()) {
						ncHead = cellSet.getCell(r - 1, col);
						ncTail = cellSet.getCell(r + 1, col);
						if (StringUtils.isValidString(ncHead.getExpString())
								&& StringUtils.isValidString(ncTail
										.getExpString())) { // 两侧都非空时继续跳过
							continue;
						}
					}
					newr = r;
					break;
				}
			}
			break;
		case DIR_LEFT:
			newc = 1;
			for (int c = col - 1; c >= 1; c--) {
				nc = cellSet.getCell(row, c);
				if (StringUtils.isValidString(nc.getExpString())) {
					if (c - 1 >= 1) {
						ncHead = cellSet.getCell(row, c - 1);
						ncTail = cellSet.getCell(row, c + 1);
						if (StringUtils.isValidString(ncHead.getExpString())
								&& StringUtils.isValidString(ncTail
										.getExpString())) { // 两侧都非空时继续跳过
							continue;
						}
					}
					newc = c;
					break;
				}
			}
			break;
		case DIR_RIGHT:
			newc = cellSet.getColCount();
			for (int c = col + 1; c <= cellSet.getColCount(); c++) {
				nc = cellSet.getCell(row, c);
				if (StringUtils.isValidString(nc.getExpString())) {
					if (c + 1 <= cellSet.getColCount()) {
						ncHead = cellSet.getCell(row, c - 1);
						ncTail = cellSet.getCell(row, c + 1);
						if (StringUtils.isValidString(ncHead.getExpString())
								&& StringUtils.isValidString(ncTail
										.getExpString())) { // 两侧都非空时继续跳过
							continue;
						}
					}
					newc = c;
					break;
				}
			}
			break;
		}
		return new CellLocation(newr, newc);
	}	
	
	/**
	 * 取得该行从第一列到最后一个非空格的列数.
	 * @param row
	 * @return
	 */
	public int getUsedCols(int row) {
		CellSet cellSet = control.getCellSet();
		int colCount = cellSet.getColCount();
		return colCount - getTrailingBlankCols(row);
	}
	/**
	 * 取得该列从第一行到最后一个非空格的行数.
	 * @param col
	 * @return
	 */
	public int getUsedRows(int col) {
		CellSet cellSet = control.getCellSet();
		int rowCount = cellSet.getRowCount();
		return rowCount - getTrailingBlankRows(col);
	}	

	/**
	 * Requires an editable listener, an active cell and an editor found from the control;
	 * otherwise the event is left unconsumed.
	 */
	public void keyPressed(KeyEvent e) {
		if (!editable)
			return;

		CellLocation activeCell = control.getActiveCell();
		if (activeCell == null)
			return;
		int curCol = activeCell.getCol();
		int curRow = activeCell.getRow();
		Vector cmds = new Vector();
		CellSet cellSet = control.getCellSet();
		DMEditor editor = ControlUtils.extractDMEditor(control);
		if (editor == null)
			return;
		Area area = null;
		CellRect rect = null;
		// Only the first selected area is used; area and rect stay null with no selection, which
		// the Ctrl+DELETE branch replaces with the active cell.
		if (control.getSelectedAreas().size() > 0) {
			area = control.getSelectedArea(0);
			rect = new CellRect(area);
		}
		int key = e.getKeyCode();
		switch (key) {
		case KeyEvent.VK_F2:
			panel.getEditor().requestFocus();
			break;
		case KeyEvent.VK_PAGE_DOWN:
			if (e.isControlDown()){
				if (curCol + pageCols <= cellSet.getColCount()) {
					// deltaH and deltaW hold how far the active cell sits from the viewport edge,
					// and the scrollbar is set back by the same amount after the move so the cell
					// keeps its screen position; near the end only the view scrolls to the maximum
					// and the active cell stays put.
					int deltaW = panel.getColOffset(curCol) - control.getHorizontalScrollBar().getValue();
					control.scrollToArea(control.setActiveCell(new CellLocation(curRow, curCol + pageCols)));
					control.getHorizontalScrollBar().setValue(panel.getColOffset(curCol + pageCols) - deltaW);					
				}else{
					JScrollBar sb = control.getHorizontalScrollBar();
					sb.setValue(sb.getMaximum());
				}				
			}else{
				if (curRow + pageRows <= cellSet.getRowCount()) {
					int deltaH = panel.getRowOffset(curRow) - control.getVerticalScrollBar().getValue();
					control.scrollToArea(control.setActiveCell(new CellLocation(curRow + pageRows, curCol)));
					control.getVerticalScrollBar().setValue(panel.getRowOffset(curRow + pageRows) - deltaH);					
				}else{
					JScrollBar sb = control.getVerticalScrollBar();
					sb.setValue(sb.getMaximum());
				}
			}
			break;
		case KeyEvent.VK_PAGE_UP:
			if (e.isControlDown()){
				// PAGE_UP moves without keeping the screen offset, and when fewer than a page of
				// rows or columns remain it only scrolls to the start.
				if (curCol - pageCols >= 1) 
					control.scrollToArea(control.setActiveCell(new CellLocation(curRow, curCol - pageCols)));
				else
					control.getHorizontalScrollBar().setValue(0);
			}else{
				if (curRow - pageRows >= 1)
					control.scrollToArea(control.setActiveCell(new CellLocation(curRow - pageRows, curCol)));
				else
					control.getVerticalScrollBar().setValue(0);
			}
			break;
		case KeyEvent.VK_END:
			// END goes to the grid's last column, not the row's last filled cell; Ctrl+END goes to
			// the bottom-right cell.
			if (e.isControlDown())
				control.scrollToArea(control.setActiveCell(new CellLocation(cellSet.getRowCount(), cellSet.getColCount())));
			else
				control.scrollToArea(control.setActiveCell(new CellLocation(curRow, cellSet.getColCount())));
			break;
		case KeyEvent.VK_HOME:
			if (e.isControlDown())
				control.scrollToArea(control.setActiveCell(new CellLocation(1, 1)));
			else{
				// HOME first goes to the row's first filled cell, and pressing it again there goes
				// to column 1.
				int firstCol = getFirstUsedCol(curRow);
				if (curCol == firstCol)
					firstCol = 1;
				control.scrollToArea(control.setActiveCell(new CellLocation(curRow, firstCol)));											
			}
			break;
		case KeyEvent.VK_ESCAPE:
			// The area selection is cleared only when this control handles its own area selection.
			if (control.getAreaSelectionControl() == control)
				control.setAreaSelection(null);
			break;
		case KeyEvent.VK_DELETE:
			// Plain DELETE returns here without consuming the event.
			if (e.isControlDown()) {
				if (area == null) {
					area = new Area(curRow, curCol, curRow, curCol);
					rect = new CellRect(area);
				}
				int usedCols = getUsedCols(curRow);
				if (area.getBeginRow() == area.getEndRow()
						&& area.getBeginCol() == area.getEndCol()) { // 只有单个格选定时,将下一行连接到本行.
					// With a single cell selected beyond the row's last filled column and a row
					// below, the next row is joined at the cursor column instead of shifting
					// cells.
					if (usedCols < curCol && curRow < cellSet.getRowCount()) {
						connectRow(curRow + 1, curCol);
						break;
					}
				}
				// Shifts everything right of the selection left over it; with 20 columns and a
				// selection in columns 3 to 5, 15 columns starting at column 6 move to start at
				// column 3, for each selected row.
				int moveCols = cellSet.getColCount() - area.getEndCol(); // 需要被移动的列数,即选定区域右侧的列数
				CellRect srcRect = new CellRect(area.getBeginRow(),
						area.getEndCol() + 1, rect.getRowCount(), moveCols);
				CellRect tarRect = new CellRect(area.getBeginRow(), area
						.getBeginCol(), rect.getRowCount(), moveCols);
				doMove(srcRect, tarRect);
			} else
				return;
			break;
		case KeyEvent.VK_BACK_SPACE:
			if (e.isControlDown()) {
				if (curCol > 1) {
					// Shifts the cells from the cursor to the last column one column left; at
					// column 4 of 20 this moves 17 columns.
					int moveCols = cellSet.getColCount() - curCol + 1;
					CellRect srcRect = new CellRect(curRow, curCol,
							1, moveCols);
					CellRect tarRect = new CellRect(curRow, curCol-1,
							1, moveCols);
					doMove(srcRect, tarRect);
				} else {
					// At column 1, the row is joined onto the previous row just after that row's
					// last filled cell.
					if (curRow > 1){
						int topUsedCols = getUsedCols(curRow-1);
						connectRow(curRow, topUsedCols + 1);
					}
				}
			} else {
				// Plain BACK_SPACE clears the active cell's expression by running a single
				// AtomicCell command through the editor.
				AtomicCell ac = new AtomicCell(cellSet.getCell(activeCell
						.getRow(), activeCell.getCol()));
				ac.setProperty(AtomicCell.CELL_EXP);
				ac.setValue(null);
				cmds.add(ac);
				editor.executeCmds(cmds);
			}
			break;
		case KeyEvent.VK_TAB:
			if (e.isShiftDown()){
				control.scrollToArea(control.toLeftCell());
			}else if (e.isControlDown()){
			}else{
				// TAB in the last column first appends a column so the move right has a target;
				// Ctrl+TAB does nothing but is still consumed.
				if (curCol == cellSet.getColCount()) editor.appendCols(1); //自动增加列.
				control.scrollToArea(control.toRightCell());			
			}
			break;
		case KeyEvent.VK_ENTER:
			if (e.isControlDown()){
				editor.hotKeyInsert((byte) 0);
			}else if (e.isAltDown()){
				editor.hotKeyInsert((byte) 1);
			}else if (e.isShiftDown()){
				control.scrollToArea(control.toUpCell());
			}else{
				// ENTER on the last row appends a row before moving down, as TAB does for columns.
				if (curRow == cellSet.getRowCount()) 
					editor.appendRows(1); //自动增加行.
				control.scrollToArea(control.toDownCell());
			}
			break;
		case KeyEvent.VK_INSERT:
			// The Ctrl, Shift and Alt variants pass different codes to hotKeyInsert; without a
			// modifier INSERT does nothing but is consumed.
			if (e.isControlDown()){
				editor.hotKeyInsert((byte) 2);
			}else if (e.isShiftDown()){
				editor.hotKeyInsert((byte) 4);
			}else	if (e.isAltDown()){
				editor.hotKeyInsert((byte) 3);
			}			
			break;		
		case KeyEvent.VK_UP:
			if (e.isShiftDown())
				control.selectToUpCell();
			else if (e.isControlDown())
				control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_UP)));
			else
				control.scrollToArea(control.toUpCell());
			break;
		case KeyEvent.VK_DOWN:
			if (e.isShiftDown())
				control.selectToDownCell();
			else if (e.isControlDown())
				control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_DOWN)));
			else
				control.scrollToArea(control.toDownCell());
			break;
		case KeyEvent.VK_LEFT:
			if (e.isShiftDown())
				control.selectToLeftCell();
			else if (e.isControlDown())
				control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_LEFT)));
			else
				control.scrollToArea(control.toLeftCell());
			break;
		case KeyEvent.VK_RIGHT:
			if (e.isShiftDown())
				control.selectToRightCell();
			else if (e.isControlDown())
				control.scrollToArea(control.setActiveCell(getJumpCell(activeCell, DIR_RIGHT)));
			else
				control.scrollToArea(control.toRightCell());
			break;
		// Keys not listed are left unconsumed for other listeners.
		default:
			return;
		}
		e.consume();
	}
		
	/***
	 * 移动格区,此处为空实现.
	 * @param srcRect 源格区
	 * @param tarRect 目标格区
	 * @param scrollToTarget
	 */
	public void moveRect(CellRect srcRect, CellRect tarRect, boolean scrollToTarget) {
	}

	/**
	 * Block shifts made by the DELETE, BACK_SPACE and row-join paths all pass through here to
	 * moveRect with scrolling to the target on.
	 */
	private void doMove(CellRect srcRect, CellRect tarRect) {
		moveRect(srcRect, tarRect, true);
	}

	private void recordConnect(final int row) {
		AtomicDM dm = new AtomicDM(control);
		dm.setType(AtomicDM.REMOVE_ROW);
		// The recorded rectangle covers the whole joined row, from column 1 across the control's
		// column count.
		CellRect rect = new CellRect(row, 1, 1, control.dm.getColCount());
		dm.setRect(rect);
	}
	
	public void keyReleased(KeyEvent e) {		
	}
	
	/**
	 * 
	 * 若按键输入字符为字母、数字，或特殊符号，则使用该字符开始即时编辑.
	 * 
	 */
	public void keyTyped(KeyEvent e) {
		if (!editable)
			return;

		char c = e.getKeyChar();

		// Undefined characters, and characters typed with Ctrl or Alt, never start editing.
		if (!Character.isDefined(c)) // 非定义字符
			return;

		if (e.isControlDown())
			return;
		if (e.isAltDown())
			return;

		switch (c) {
		// ESC、回车、退格、TAB不开始编辑
		case KeyEvent.VK_ESCAPE:
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_BACK_SPACE:
		case KeyEvent.VK_TAB:
			return;
		default:
			if (panel.getEditor() == null)
				return;
			// Only a text component editor is seeded; the typed character replaces any text it
			// held.
			if (panel.getEditor() instanceof JTextComponent) {
				panel.getEditor().requestFocus();
				String text = String.valueOf(e.getKeyChar());
				((JTextComponent) panel.getEditor()).setText(text);
			}
		}

	}

	public void mouseClicked(MouseEvent e) {
		// Only a left-button double click is reported.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
			control.fireDoubleClicked(e);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (!editable)
			return;
		dragSelect(e.getX(), e.getY());
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * 鼠标移动时清除提示信息并通知移动事件.
	 */
	public void mouseMoved(MouseEvent e) {
		// Always clears the panel's tooltip and reports -1 for both row and column.
		String notes = null;
		int r = -1;
		int c = -1;

		panel.setToolTipText(notes);
		control.fireMouseMove(r, c);
	}

	public void mousePressed(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}
		// A press outside any cell does nothing, and does not raise the popup.
		CellLocation pos = ControlUtils
				.lookupCellPosition(e.getX(), e.getY(), panel);
		if (pos == null)
			return;
		// In cell-picking mode the press only moves the active cell and leaves the selection
		// untouched.
		if (control.isSelectingCell()) {
			control.setActiveCell(pos);
			return;
		}

		// Checks whether the pressed cell lies inside any selected area, so that a right click
		// there keeps the selection for the popup.
		boolean isCellSelected = false;
		for (int i = 0; i < control.getSelectedAreas().size(); i++) {
			Area area = control.getSelectedArea(i);
			if (area != null && area.contains(pos.getRow(), pos.getCol())) {
				isCellSelected = true;
				break;
			}
		}

		if (e.getButton() == MouseEvent.BUTTON1 || !isCellSelected) {
			Area area = null;
			if (!control.getSelectedAreas().isEmpty()) {
				area = control.getSelectedArea(-1);
			}
			// Without Ctrl the previous selection is dropped, but area still holds it for the
			// Shift case below.
			if (!e.isControlDown()) {
				control.clearSelectedArea(); // 按下Ctrl键用于多块选定
			}
			if (e.isShiftDown() && area != null) { // 快速连续选择多单元格
				int startRow = area.getBeginRow();
				int endRow = area.getEndRow();
				int startCol = area.getBeginCol();
				int endCol = area.getEndCol();
				// Each bound moves toward the clicked cell: with rows 3 to 5 selected, a click on
				// row 8 gives rows 3 to 8, and a click on row 4 gives rows 3 to 4.
				if (pos.getRow() <= startRow) {
					startRow = pos.getRow();
				} else {
					endRow = pos.getRow();
				}
				if (pos.getCol() <= startCol) {
					startCol = pos.getCol();
				} else {
					endCol = pos.getCol();
				}
				area = new Area(startRow, startCol, endRow, endCol);
				control.addSelectedArea(area, true);
				ControlUtils.scrollToVisible(control.getViewport(), control, pos.getRow(),
						pos.getCol());
				control.repaint();
			} else {
				// The panel keeps the pressed cell, and the selection added is the area
				// setActiveCell returns.
				panel.rememberedRow = pos.getRow();
				panel.rememberedCol = pos.getCol();
				area = new Area(pos.getRow(), pos.getCol(), pos.getRow(), pos
						.getCol());
				area = control.setActiveCell(pos);
				control.addSelectedArea(area, false);
				control.repaint();
				panel.requestFocus();
			}
		}
		// Called on press and on release because platforms differ on which event is the popup
		// trigger.
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}
		if (control.isSelectingCell())
			return;
		control.fireRegionSelect(false);
		// Resets the status that dragSelect sets to 1.
		control.status = 0;
		showPopup(e);
	}

	void showPopup(MouseEvent e) {
		if (e.isPopupTrigger())
			control.fireRightClicked(e, 4);
	}

	private void dragSelect(int x, int y) {
		// The drag area runs from the active cell to the pointer's cell, is passed through
		// ControlUtils.adjustArea, and replaces the current selection; drags outside any cell or
		// with no active cell are ignored.
		CellLocation pos = ControlUtils.lookupCellPosition(x, y, panel);
		if (pos == null)
			return;
		if (control.getActiveCell() == null)
			return;
		control.status = 1;
		Area area = new Area(control.getActiveCell().getRow(), control
				.getActiveCell().getCol(), pos.getRow(), pos.getCol());
		area = ControlUtils.adjustArea(control, area);
		ControlUtils.scrollToVisible(control.getViewport(), control, pos.getRow(), pos
				.getCol());
		control.addSelectedArea(area, true);
		control.repaint();
	}

}
