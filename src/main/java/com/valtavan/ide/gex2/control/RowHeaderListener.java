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
 * 行首的鼠标和键盘操作：按下、拖动选择整行，Shift扩展选择，拖动行的下边界调整行高
 */
public class RowHeaderListener implements MouseMotionListener, MouseListener, KeyListener {
	/** 控件状态：拖动行的下边界调整行高 */
	static final int STATUS_RESIZE = 5;

	private GexControl control;
	private boolean editable;

	private int resizeRow; // 正在调整高度的行
	private int lastY; // 上次的纵坐标
	private int anchorRow; // 扩展选择的固定端，0表示还没有
	private float originalHeight; // 调整前的行高
	private int currentHeight; // 调整中的行高(像素)

	// 按下时暂存的活动格，松开时仍在同一行上则恢复
	private transient CellLocation savedCell = null;

	public RowHeaderListener(GexControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
	}

	public void keyPressed(KeyEvent e) {
		if (!editable) return;
		int key = e.getKeyCode();
		if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN) return;
		if (!e.isShiftDown()) {
			if (key == KeyEvent.VK_UP) {
				control.toUpCell();
			} else {
				control.toDownCell();
			}
			e.consume();
			return;
		}
		if (control.m_selectedRows.isEmpty()) return;

		int startRow = ((Integer) control.m_selectedRows.get(0)).intValue();
		int endRow = ((Integer) control.m_selectedRows.get(control.m_selectedRows.size() - 1)).intValue();
		// 固定端在下面时向上扩展，否则从下面收缩，向下时相反
		if (key == KeyEvent.VK_UP) {
			if (anchorRow == endRow) startRow--;
			else endRow--;
		} else {
			if (anchorRow == startRow) endRow++;
			else startRow++;
		}
		if (endRow > control.gex.getRowCount()) endRow = control.gex.getRowCount();
		if (startRow < 1) startRow = 1;

		selectRows(startRow, endRow, key == KeyEvent.VK_UP ? startRow : endRow);
		e.consume();
	}

	// 选中[start, end]的整行，滚动到row可见
	private void selectRows(int start, int end, int row) {
		control.m_selectedCols.clear();
		control.m_cornerSelected = false;
		control.m_selectedRows.clear();
		for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
		control.addSelectedArea(new Area(start, 1, end, control.gex.getColCount()), true);
		scrollTo(row);
		control.repaint();
		control.fireRegionSelect(true);
	}

	// 只滚动行首，内容的纵坐标随之同步
	private void scrollTo(int row) {
		if (ControlUtils.scrollToVisible(control.getRowHeader(), control, row, 0)) {
			Point p1 = control.getRowHeader().getViewPosition();
			Point p2 = control.getViewport().getViewPosition();
			p2.y = p1.y;
			control.getViewport().setViewPosition(p2);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (!editable) return;
		int y = e.getY();
		int row = ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
		if (control.status == 0) { // 拖动选择行
			if (row < 0 || anchorRow <= 0) return;
			int start = Math.min(anchorRow, row);
			int end = Math.max(anchorRow, row);
			ControlUtils.removeRowOrCols(control.m_selectedRows, start, end);
			for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
			control.addSelectedArea(new Area(start, 1, end, control.gex.getColCount()), true);
			scrollTo(row);
			control.repaint();
			control.fireRegionSelect(true);
		} else if (control.status == STATUS_RESIZE) {
			// 高度跟随鼠标，至少1像素，拖动中直接写到行首格上，松开时再作为命令执行
			currentHeight += y - lastY;
			lastY = y;
			if (currentHeight < 1) currentHeight = 1;
			control.gex.getRowCell(resizeRow).setHeight(currentHeight / control.scale);
			control.getRowHeader().getView().repaint();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		if (!editable) return;
		int y = e.getY();
		int row = ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
		// 鼠标在行的下边界2像素内时进入调整行高状态
		if (row >= 0 && y >= control.cellY[row] + control.cellH[row] - 2) {
			control.status = STATUS_RESIZE;
			control.getRowHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		} else {
			control.status = 0;
			control.getRowHeader().getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void mousePressed(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}
		control.getRowHeader().getView().requestFocus();
		int row = ControlUtils.lookupHeaderIndex(e.getY(), control.cellY, control.cellH);
		if (row < 0) return;

		// 右击已选中的行时保留选择，弹出菜单作用于它们
		boolean rowIsSelected = control.m_selectedRows.contains(new Integer(row));
		if (e.getButton() == MouseEvent.BUTTON1 || !rowIsSelected) {
			if (control.status == STATUS_RESIZE && e.getButton() == MouseEvent.BUTTON1) {
				control.getContentPanel().submitEditor();
				lastY = e.getY();
				resizeRow = row;
				originalHeight = control.gex.getRowCell(row).getHeight();
				currentHeight = control.cellH[row];
			} else {
				if (!e.isControlDown()) {
					control.clearSelectedArea();
					control.m_selectedRows.clear();
				}
				control.m_selectedCols.clear();
				control.setActiveCell(new CellLocation(row, 1), false);
				control.m_cornerSelected = false;

				// Shift从固定端扩展，固定端不变
				if (e.isShiftDown() && anchorRow > 0) {
					control.m_selectedRows.clear();
					int start = Math.min(row, anchorRow);
					int end = Math.max(row, anchorRow);
					for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
					control.addSelectedArea(new Area(start, 1, end, control.gex.getColCount()), true);
				} else {
					anchorRow = row;
					control.addSelectedRow(new Integer(row));
					control.addSelectedArea(new Area(row, 1, row, control.gex.getColCount()), false);
				}
				control.repaint();
				control.fireRegionSelect(true);
			}
		}
		showPopup(e);

		// 按住时去掉活动格，松开时若仍在它所在的行上则恢复
		savedCell = control.getActiveCell();
		control.setActiveCell(null);
	}

	public void mouseReleased(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}
		int row = ControlUtils.lookupHeaderIndex(e.getY(), control.cellY, control.cellH);
		if (savedCell != null && savedCell.getRow() == row) {
			control.setActiveCell(savedCell, false);
		}

		if (control.status == STATUS_RESIZE) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				// 松开在选中的行内时调整所有选中的行，否则只调整拖动的行
				Vector rows = new Vector();
				rows.add(new Integer(resizeRow));
				if (control.m_selectedRows.size() > 0) {
					int r1 = ((Integer) control.m_selectedRows.get(0)).intValue();
					int r2 = ((Integer) control.m_selectedRows.get(control.m_selectedRows.size() - 1)).intValue();
					if (resizeRow >= Math.min(r1, r2) && resizeRow <= Math.max(r1, r2)) {
						rows = control.m_selectedRows;
					}
				}
				// 拖动中写的高度先恢复，新高度由编辑器的命令设置，以便撤销
				control.gex.getRowCell(resizeRow).setHeight(originalHeight);
				control.fireRowHeaderResized(rows, currentHeight / control.scale);
			}
		} else {
			control.fireRegionSelect(true);
			control.status = 0;
		}

		final MouseEvent me = e;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showPopup(me);
			}
		});
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			control.fireRightClicked(e, 3);
		}
	}
}
