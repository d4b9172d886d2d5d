/*
 * Handles mouse and keyboard input on a GexControl's column header. It selects whole columns by
 * click, Ctrl-click, Shift-click, drag and Shift+arrow keys, and resizes a column by dragging its
 * right edge. It shares state with the control: m_selectedCols, m_selectedRows, m_cornerSelected,
 * the status flag (0 for selecting, 4 for resizing) and the cellX/cellW pixel geometry. A resize
 * needs this order of calls: mouseMoved sets status 4, mousePressed records the start,
 * mouseDragged updates the width live, and mouseReleased reports the final width.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The listener to the mouse operation of the column header.
 */
public class ColHeaderListener implements MouseMotionListener, MouseListener, KeyListener {
	private GexControl control;
	private boolean editable=true;

	private int resizeCol; //Resizing column
	private int lastX; //Previous position
	private int anchorCol; //Anchor column
	/**
	 * originalWidth is in model units (cellW divided by scale), while currentWidth is in screen
	 * pixels.
	 */
	private float originalWidth; //Original width of the column
	private int currentWidth; //The latest width of the column

	//Active cell saved on mouse press, restored on release over the same column.
	private transient CellLocation savedCell=null;

	/**
	 * Constructor of ColHeaderListener.
	 * @param control the GexControl which this object belongs to.
	 * @param editable whether the header reacts to editing operations.
	 */
	public ColHeaderListener(GexControl control, boolean editable) {
		this.control = control;
		this.editable=editable;
	}

	public ColHeaderListener(GexControl control) {
		this(control, true);
	}

	/**
	 * Without Shift the arrows move the active cell; with Shift the column range grows or shrinks
	 * on the side away from anchorCol. For example, with 3..5 selected and anchor 3, Shift+Right
	 * gives 3..6 and Shift+Left gives 3..4.
	 */
	public void keyPressed(KeyEvent e) {
		if (!editable) return;

		int key = e.getKeyCode();

		int startCol,endCol;
		switch(key){
		case KeyEvent.VK_LEFT:

			if(!e.isShiftDown()){
				control.toLeftCell();
				e.consume();
				return;
			}

			// With no selected column the key is left unconsumed.
			if(control.m_selectedCols.size()==0) return;
			startCol=((Integer)control.m_selectedCols.get(0)).intValue();
			endCol=((Integer)control.m_selectedCols.get(control.m_selectedCols.size()-1)).intValue();

			if(anchorCol==endCol){
				startCol--;
			}else{
				endCol--;
			}

			// Clamps the new range to columns 1 through getColCount.
			if(endCol > control.gex.getColCount()) endCol = control.gex.getColCount();
			if(startCol < 1) startCol = 1;

			// The selection is rebuilt from scratch, and row and corner selection are dropped so
			// only the column range remains.
			control.m_selectedRows.clear();
			control.m_cornerSelected=false;
			control.m_selectedCols.clear();
			for(int i=startCol;i<=endCol;i++) control.addSelectedCol(new Integer(i));

			control.addSelectedArea(new Area(1, startCol, control.gex.getRowCount(), endCol), true);

			// After the header scrolls to the edge column, the main viewport takes the header's x
			// offset so both stay aligned.
			if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, startCol)) {
				Point p1 = control.getColumnHeader().getViewPosition();
				Point p2 = control.getViewport().getViewPosition();
				p2.x = p1.x;
				control.getViewport().setViewPosition(p2);
			}

			control.repaint();
			control.fireRegionSelect(true);

			e.consume();

			break;
		case KeyEvent.VK_RIGHT:

			if(!e.isShiftDown()){
				control.toRightCell();
				e.consume();
				return;
			}

			if(control.m_selectedCols.size()==0) return;
			startCol=((Integer)control.m_selectedCols.get(0)).intValue();
			endCol=((Integer)control.m_selectedCols.get(control.m_selectedCols.size()-1)).intValue();

			if(anchorCol==startCol){
				endCol++;
			}else{
				startCol++;
			}

			if(endCol > control.gex.getColCount()) endCol = control.gex.getColCount();
			if(startCol < 1) startCol = 1;

			control.m_selectedRows.clear();
			control.m_cornerSelected=false;
			control.m_selectedCols.clear();
			for(int i=startCol;i<=endCol;i++) control.addSelectedCol(new Integer(i));

			control.addSelectedArea(new Area(1, startCol, control.gex.getRowCount(), endCol), true);

			if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, endCol)) {
				Point p1 = control.getColumnHeader().getViewPosition();
				Point p2 = control.getViewport().getViewPosition();
				p2.x = p1.x;
				control.getViewport().setViewPosition(p2);
			}

			control.repaint();
			control.fireRegionSelect(true);


			e.consume();

			break;
		default:
			break;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e){
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (!editable) return;

		int x = e.getX();
		int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);
		// In select mode the range runs from anchorCol to the column under the pointer, in either
		// order.
		if (control.status == 0) {//拖动选择列
			if (col < 0) return;

			int start = anchorCol < col ? anchorCol : col;
			int end = anchorCol > col ? anchorCol : col;
			// A start of 0 or less, as with anchorCol still at its initial 0, selects nothing.
			if(start<=0) return;

			ControlUtils.removeRowOrCols(control.m_selectedCols, start, end);
			for (int i = start; i <= end; i++) {
				control.addSelectedCol(new Integer(i));
			}

			control.addSelectedArea(new Area(1, start, control.gex.getRowCount(), end), true);

			if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0, col)) {
				Point p1 = control.getColumnHeader().getViewPosition();
				Point p2 = control.getViewport().getViewPosition();
				p2.x = p1.x;
				control.getViewport().setViewPosition(p2);
			}

			control.repaint();
			control.fireRegionSelect(true);
		}

		// While resizing, the pointer's column is ignored and the column recorded at press time is
		// used.
		if (control.status == 4) {//调整列宽部分
			if (col != resizeCol) col = resizeCol;

			// Width follows the horizontal movement since the last event, with a floor of 1 pixel.
			// For example, width 80, lastX 200 and x 215 give 95; at scale 1.25 the model width
			// becomes 76.
			currentWidth += x - lastX;
			lastX = x;
			if(currentWidth<1) currentWidth=1;

			//设置新宽度
			float newWidth = currentWidth / control.scale;
			control.gex.getColCell(col).setWidth(newWidth);
			control.getColumnHeader().getView().repaint();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		if (!editable) return;

		int x = e.getX();
		int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);
		if (col < 0) {
			control.status = 0;
			control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		// Resize mode starts when x is within 2 pixels left of the column's right edge. For
		// example, cellX 100 and cellW 60 make x from 158 to 160 a resize position.
		if (x >= control.cellX[col] + control.cellW[col] - 2 && x <= control.cellX[col] + control.cellW[col]) {
			//鼠标位于列右边界2像素内，进入调整列宽状态
			control.status = 4;
			control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		} else {
			control.status = 0;
			control.getColumnHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void mousePressed(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}

		// Focus moves to the header so the arrow-key handling above receives keys.
		control.getColumnHeader().getView().requestFocus();

		int col = ControlUtils.lookupHeaderIndex(e.getX(), control.cellX, control.cellW);
		if (col < 0) {
			return;
		}

		boolean colIsSelected = false;

		if (control.m_selectedCols.size() > 0) { //有选择列
			for (int i = 0; i < control.m_selectedCols.size(); i++) {
				Integer c = (Integer) control.m_selectedCols.get(i);
				if (c.intValue() == col) {
					colIsSelected = true;
					break;
				}
			}
		}

		// A left press, or any press on an unselected column, changes the selection; a right press
		// on a selected column keeps it for the popup.
		if ((e.getButton() == MouseEvent.BUTTON1) || (!colIsSelected)) {
			if (control.status == 4 && e.getButton() == MouseEvent.BUTTON1) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					//编辑窗口特殊处理（结束编辑）；
					control.getContentPanel().submitEditor();

					lastX = e.getX();
					resizeCol = ControlUtils.lookupHeaderIndex(lastX, control.cellX, control.cellW);

					// The pre-drag width is kept so mouseReleased can put it back before
					// reporting.
					originalWidth = control.cellW[col] / control.scale;
					currentWidth = control.cellW[col];
				}

			} else {
				//当前的选择条件： Ctrl或单选，或者调用快捷菜单
				if (!e.isControlDown()) {
					control.clearSelectedArea();
					control.m_selectedCols.clear();
				}

				control.m_selectedRows.clear();
				control.setActiveCell(new CellLocation(1, col), false);
				control.m_cornerSelected = false;

				// Shift extends from the existing anchor without moving it, while a plain press
				// sets a new anchor.
				if (e.isShiftDown() && anchorCol > 0) {
					control.m_selectedCols.clear();

					int start = col < anchorCol ? col : anchorCol;
					int end = col < anchorCol ? anchorCol : col;

					for(int i = start; i <= end; i++){
						control.addSelectedCol(new Integer(i));
					}

					control.addSelectedArea(new Area(1, start, control.gex.getRowCount(), end), true);
				} else {
					anchorCol = col;
					control.addSelectedCol(new Integer(col));
					control.addSelectedArea(new Area(1, col, control.gex.getRowCount(), col), false);
				}

				control.repaint();
				control.fireRegionSelect(true);
			}
		}

		showPopup(e);

		// The active cell is saved and cleared after the popup check, so the popup still sees it.
		savedCell = control.getActiveCell(); //暂时清除活动单元格
		control.setActiveCell(null);
	}

	public void mouseReleased(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}

		int x = e.getX();
		int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);

		//保持活动单元格
		if (savedCell != null && savedCell.getCol() == col) {
			control.setActiveCell(savedCell, false);
		}

		if (control.status == 4) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (col != resizeCol) {
					col = resizeCol;
				}

				//如果拖动的列为选择列的内部，则设置所有已选择的列。否则只设置该调整列的列宽。
				Vector willResizeCols = new Vector();
				willResizeCols.add(new Integer(col));

				if(control.m_selectedCols.size() > 0){ //有选择列的情况
					int c1 = ((Integer)control.m_selectedCols.get(0)).intValue();
					int c2 = ((Integer)control.m_selectedCols.get(control.m_selectedCols.size() - 1)).intValue();

					int selectedStartCol = Math.min(c1, c2);
					int selectedEndCol = Math.max(c1, c2);

					// If the resized column lies within the range from the first to the last
					// selected entry, every selected column is resized. For example, with 2..5
					// selected, dragging column 4 resizes all of them, while dragging column 7
					// resizes only column 7.
					if(col >= selectedStartCol && col <= selectedEndCol){
						willResizeCols = control.m_selectedCols;
					}
				}

				// The model is set back to the pre-drag width, so it holds that value when
				// fireColHeaderResized reports the new width currentWidth / scale.
				control.gex.getColCell(col).setWidth(originalWidth);
				control.fireColHeaderResized(willResizeCols, currentWidth / control.scale);

			}

		} else {
			// Any release that is not a resize fires a selection event and returns to select mode.
			control.fireRegionSelect(true);
			control.status = 0;
		}

		final MouseEvent me = e;
		// The Thread is never started; invokeLater only runs its run method on the event thread
		// after the current event.
		Thread t = new Thread() {
			public void run() {
				showPopup(me);
			}
		};

		SwingUtilities.invokeLater(t);

	}

	void showPopup(MouseEvent e) {
		// Reacts only when the platform marks the event as a popup trigger.
		if (e.isPopupTrigger()) {
			control.fireRightClicked(e, 2);
		}
	}
}
