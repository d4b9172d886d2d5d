/*
 * Handles mouse and keyboard input on the column header of a GexControl, for selecting whole
 * columns and for resizing a column by dragging its right edge. mouseMoved sets control.status to
 * 4 when the pointer is near a column's right edge and to 0 otherwise, and the press, drag and
 * release handlers branch on that value. A selection writes column numbers into m_selectedCols,
 * clears the row and corner selection, adds an area spanning every row, then repaints and fires a
 * region-select event. A resize records the starting width on press, updates the model width live
 * while dragging, and on release restores the starting width before reporting the new one through
 * fireColHeaderResized.
 */
package com.valtavan.ide.gex.control;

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

public class ColHeaderListener implements MouseMotionListener, MouseListener,
      KeyListener {
	private GexControl control;
	private boolean editable = true;

	/**
	 * Unscaled width of the column at the start of a resize, put back on release.
	 */
	private float baseWidth;
	private int resizeCol;
	private int lastX;
	/**
	 * Fixed end of a shift or drag selection, set by a plain click.
	 */
	private int anchorCol;
	/**
	 * Width in scaled screen pixels, tracked during a drag and never below 1.
	 */
	private int dragWidth;

	/**
	 * Active cell saved on mouse press so it can be restored if the release lands on the same
	 * column.
	 */
	private transient CellLocation activeCellBackup = null;

	public ColHeaderListener(GexControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
	}

	public ColHeaderListener(GexControl control) {
		this(control, true);
	}

	public void keyPressed(KeyEvent e) {
		if (!editable)
			return;

		int start, end;

		int key = e.getKeyCode();
		switch (key) {
		case KeyEvent.VK_LEFT:
			if (!e.isShiftDown()) {
				control.toLeftCell();
				e.consume();
				return;
			}
			// Reads the first and last entries as the selection bounds, so the selection must be
			// non-empty and in ascending order.
			start = ((Integer) control.m_selectedCols.get(0)).intValue();
			end = ((Integer) control.m_selectedCols
					.get(control.m_selectedCols.size() - 1)).intValue();
			// With the anchor at the right end, the selection grows leftward; otherwise it shrinks
			// from the right. E.g. 3..5 with anchor 5 becomes 2..5, and with anchor 3 it becomes
			// 3..4.
			if (anchorCol == end) {
				start--;
			} else {
				end--;
			}
			if (end > control.gex.getColCount()) {
				end = control.gex.getColCount();
			}
			if (start < 1) {
				start = 1;
			}
			control.m_selectedRows.clear();
			control.m_cornerSelected = false;
			control.m_selectedCols.clear();
			for (int i = start; i <= end; i++) {
				control.addSelectedCol(new Integer(i));
			}
			control.addSelectedArea(new Area(1, start, control.gex.getRowCount(),
					end), true);
			// When the header scrolls, its x position is copied to the body viewport so the
			// columns stay aligned.
			if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0,
					start)) {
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
			if (!e.isShiftDown()) {
				control.toRightCell();
				e.consume();
				return;
			}
			start = ((Integer) control.m_selectedCols.get(0)).intValue();
			end = ((Integer) control.m_selectedCols
					.get(control.m_selectedCols.size() - 1)).intValue();
			// With the anchor at the left end, the selection grows rightward; otherwise the left
			// edge moves right toward the anchor.
			if (anchorCol == start) {
				end++;
			} else {
				start++;
			}
			if (end > control.gex.getColCount()) {
				end = control.gex.getColCount();
			}
			if (start < 1) {
				start = 1;
			}
			control.m_selectedRows.clear();
			control.m_cornerSelected = false;
			control.m_selectedCols.clear();
			for (int i = start; i <= end; i++) {
				control.addSelectedCol(new Integer(i));
			}
			control.addSelectedArea(new Area(1, start, control.gex.getRowCount(),
					end), true);
			if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0,
					end)) {
				Point p1 = control.getColumnHeader().getViewPosition();
				Point p2 = control.getViewport().getViewPosition();
				p2.x = p1.x;
				control.getViewport().setViewPosition(p2);
			}
			control.repaint();
			control.fireRegionSelect(true);
			e.consume();
			break;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (!editable) {
			return;
		}

		int x = e.getX();
		int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);

		// status 0: normal selection
		if (control.status == 0) {
			if (col < 0) {
				return;
			}
			// The range runs from the anchor to the column under the pointer, whichever side of
			// the anchor the pointer is on.
			int start = anchorCol < col ? anchorCol : col;
			int end = anchorCol > col ? anchorCol : col;
			if (start <= 0) {
				return;
			}
			ControlUtils.removeRowOrCols(control.m_selectedCols, start, end);
			for (int i = start; i <= end; i++) {
				control.addSelectedCol(new Integer(i));
			}
			control.addSelectedArea(new Area(1, start, control.gex.getRowCount(), end),
					true);

			if (ControlUtils.scrollToVisible(control.getColumnHeader(), control, 0,
					col)) {
				Point p1 = control.getColumnHeader().getViewPosition();
				Point p2 = control.getViewport().getViewPosition();
				p2.x = p1.x;
				control.getViewport().setViewPosition(p2);
			}

			control.repaint();
			control.fireRegionSelect(true);
		}

		// status 4: column resizing
		if (control.status == 4) {
			// Pins the drag to the column grabbed on press, even after the pointer moves over a
			// neighbor.
			if (col != resizeCol) {
				col = resizeCol;
			}

			dragWidth = dragWidth + x - lastX;
			lastX = x;
			if (dragWidth < 1) {
				dragWidth = 1;
			}

			// The model stores unscaled widths; e.g. dragWidth 90 at scale 1.5 stores 60.
			float newWidth = dragWidth / control.scale;
			control.gex.getColCell(col).setWidth(newWidth);
			control.getColumnHeader().getView().repaint();

		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		if (!editable)
			return;

		int x = e.getX();
		int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);
		if (col < 0) {
			control.status = 0;
			control.getColumnHeader().getView().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		// The resize zone is the last two pixels of the column; e.g. cellX 100 and cellW 50 give x
		// from 148 to 150.
		if (x >= control.cellX[col] + control.cellW[col] - 2
				&& x <= control.cellX[col] + control.cellW[col]) {
			control.status = 4;
			control.getColumnHeader().getView().setCursor(
					Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		} else {
			control.status = 0;
			control.getColumnHeader().getView().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void mousePressed(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}
		
		control.getColumnHeader().getView().requestFocus();

		int col = ControlUtils.lookupHeaderIndex(e.getX(), control.cellX, control.cellW);
		if (col < 0) {
			return;
		}
		
		boolean colIsSelected = false;
		if (control.m_selectedCols.size() > 0) {
			for (int i = 0; i < control.m_selectedCols.size(); i++) {
				Integer c = (Integer) control.m_selectedCols.get(i);
				if (c.intValue() == col) {
					colIsSelected = true;
					break;
				}
			}
		}
		
		// A non-left click on a column that is already selected keeps the current selection, so a
		// context menu acts on it.
		if (e.getButton() == MouseEvent.BUTTON1 || !colIsSelected) {
			if (control.status == 4
					&& e.getButton() == MouseEvent.BUTTON1) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					// Commits any open cell edit before the width starts changing.
					control.getContentPanel().submitEditor();

					lastX = e.getX();
					resizeCol = ControlUtils.lookupHeaderIndex(lastX, control.cellX,
							control.cellW);
					baseWidth = control.cellW[col] / control.scale;
					dragWidth = control.cellW[col];
				}
			} else {
				// Ctrl keeps the existing selection and adds to it; shift with an anchor replaces
				// it with the anchor-to-click range.
				if (!e.isControlDown()) {
					control.clearSelectedArea();
					control.m_selectedCols.clear();
				}
				control.m_selectedRows.clear();
				control.setActiveCell(new CellLocation(1, col), false);
				control.m_cornerSelected = false;
	
				if ( e.isShiftDown() && anchorCol > 0 ) {
					control.m_selectedCols.clear();
					int start = col < anchorCol ? col : anchorCol;
					int end = col < anchorCol ? anchorCol : col;
					for (int i = start; i <= end; i++) {
						control.addSelectedCol(new Integer(i));
					}
					control.addSelectedArea(new Area(1, start, control.gex.getRowCount(),
							end), true);
				} else {
					anchorCol = col;
					control.addSelectedCol(new Integer(col));
					control.addSelectedArea(new Area(1, col, control.gex.getRowCount(), col),
						false);
				}

				control.repaint();
				control.fireRegionSelect(true);
			}
		}
		showPopup(e);
		// The active cell is cleared while the header is pressed; mouseReleased restores it.
		activeCellBackup = control.getActiveCell();
		control.setActiveCell(null);
	}

	public void mouseReleased(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}

		int x = e.getX();
		int col = ControlUtils.lookupHeaderIndex(x, control.cellX, control.cellW);

		if (activeCellBackup != null && activeCellBackup.getCol() == col) {
			control.setActiveCell(activeCellBackup, false);
		}

		if (control.status == 4) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (col != resizeCol) {
					col = resizeCol;
				}
	
				Vector willResizeCols = new Vector();
				willResizeCols.add(new Integer(col));
				if ( control.m_selectedCols.size() > 0 ) {
					int c1 = ((Integer)control.m_selectedCols.get(0)).intValue();
					int c2 = ((Integer)control.m_selectedCols.get(control.m_selectedCols.size() - 1 )).intValue();
					int selectedStartCol = Math.min(c1, c2);
					int selectedEndCol = Math.max(c1 , c2);
					if ( col >= selectedStartCol && col <= selectedEndCol ) {
						willResizeCols = control.m_selectedCols;
					}
				}
				
				// The starting width is restored before the event fires, and the new width
				// dragWidth / scale is passed along with either the grabbed column alone or, when
				// it lies inside the selected range, every selected column.
				control.gex.getColCell(col).setWidth(baseWidth);
				control.fireColHeaderResized(willResizeCols, dragWidth / control.scale);
			}
		} else {
			control.fireRegionSelect(true);
			control.status = 0;
		}
		
		final MouseEvent me = e;
		// The Thread is only used as a Runnable: invokeLater runs it on the event thread and never
		// starts it, so the popup opens after this release has been fully handled.
		Thread t = new Thread() {
			public void run() {
				showPopup(me);
			}
		};
		SwingUtilities.invokeLater(t);
	}

	void showPopup(MouseEvent e) {
		// Whether an event is the popup trigger depends on the platform, on press for some and on
		// release for others, which is why both handlers call this.
		if (e.isPopupTrigger()) {
			control.fireRightClicked(e, 2);
		}
	}
}
