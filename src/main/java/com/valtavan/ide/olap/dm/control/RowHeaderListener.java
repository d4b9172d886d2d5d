package com.valtavan.ide.olap.dm.control;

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

/**
 * 行头事件监听器：按下、拖动选择整行，Shift扩展选择，拖动行的下边界调整行高
 */
public class RowHeaderListener implements MouseMotionListener, MouseListener, KeyListener {
	/** 控件状态：拖动行的下边界调整行高(列宽为4) */
	static final int STATUS_RESIZE = 5;

	private DMControl control;
	private boolean editable;

	private int resizeRow; // 正在调整高度的行
	private int lastY; // 上次的纵坐标
	private int anchorRow; // 扩展选择的固定端，0表示还没有
	private float originalHeight; // 调整前的行高
	private int resizeHeight; // 调整中的行高(像素)

	public RowHeaderListener(DMControl control, boolean editable) {
		this.control = control;
		this.editable = editable;
	}

	/**
	 * Shift+上下键从固定端扩展或收缩选中的行，不按Shift时只移动活动格
	 */
	public void keyPressed(KeyEvent e) {
		if (!editable) return;
		int key = e.getKeyCode();
		if (key != KeyEvent.VK_UP && key != KeyEvent.VK_DOWN) return;
		if (!e.isShiftDown()) {
			if (key == KeyEvent.VK_UP) control.toUpCell();
			else control.toDownCell();
			e.consume();
			return;
		}
		if (control.m_selectedRows.isEmpty()) return;
		int start = ((Integer) control.m_selectedRows.get(0)).intValue();
		int end = ((Integer) control.m_selectedRows.get(control.m_selectedRows.size() - 1)).intValue();
		if (key == KeyEvent.VK_UP) {
			if (anchorRow == end) start--;
			else end--;
		} else {
			if (anchorRow == start) end++;
			else start++;
		}
		if (end > control.dm.getRowCount()) end = control.dm.getRowCount();
		if (start < 1) start = 1;
		selectRows(start, end, key == KeyEvent.VK_UP ? start : end);
		e.consume();
	}

	// 选中[start, end]的整行，滚动到row可见
	private void selectRows(int start, int end, int row) {
		control.m_selectedCols.clear();
		control.m_cornerSelected = false;
		control.m_selectedRows.clear();
		for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
		control.addSelectedArea(new Area(start, 1, end, control.dm.getColCount()), true);
		scrollTo(row);
		control.repaint();
		control.fireRegionSelect(true);
	}

	// 只滚动行头，内容的纵坐标随之同步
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

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * 鼠标在行的下边界2像素内时进入调整行高状态
	 */
	public void mouseMoved(MouseEvent e) {
		if (!editable) return;
		int y = e.getY();
		int row = ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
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
				originalHeight = control.dm.getRowCell(row).getHeight();
				resizeHeight = control.cellH[row];
			} else {
				if (!e.isControlDown()) {
					control.clearSelectedArea();
					control.m_selectedRows.clear();
				}
				control.m_selectedCols.clear();
				control.setActiveCell(new CellLocation(row, 1), false);
				control.m_cornerSelected = false;
				if (e.isShiftDown() && anchorRow > 0) {
					control.m_selectedRows.clear();
					int start = Math.min(row, anchorRow), end = Math.max(row, anchorRow);
					for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
					control.addSelectedArea(new Area(start, 1, end, control.dm.getColCount()), true);
				} else {
					anchorRow = row;
					control.addSelectedRow(new Integer(row));
					control.addSelectedArea(new Area(row, 1, row, control.dm.getColCount()), false);
				}
				control.repaint();
				control.fireRegionSelect(true);
			}
		}
		showPopup(e);
	}

	public void mouseDragged(MouseEvent e) {
		if (!editable) return;
		int y = e.getY();
		int row = ControlUtils.lookupHeaderIndex(y, control.cellY, control.cellH);
		if (control.status == 0) { // 拖动选择行
			if (row < 0 || anchorRow <= 0) return;
			int start = Math.min(anchorRow, row), end = Math.max(anchorRow, row);
			control.m_selectedRows.clear();
			for (int i = start; i <= end; i++) control.addSelectedRow(new Integer(i));
			control.addSelectedArea(new Area(start, 1, end, control.dm.getColCount()), true);
			scrollTo(row);
			control.repaint();
			control.fireRegionSelect(true);
		} else if (control.status == STATUS_RESIZE) {
			// 高度跟随鼠标，至少1像素，拖动中直接写到行头格上
			resizeHeight += y - lastY;
			lastY = y;
			if (resizeHeight < 1) resizeHeight = 1;
			control.dm.getRowCell(resizeRow).setHeight(resizeHeight / control.scale);
			control.getRowHeader().getView().repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (!editable) {
			showPopup(e);
			return;
		}
		if (control.status == STATUS_RESIZE) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				Vector rows = new Vector();
				rows.add(new Integer(resizeRow));
				// 拖动中写的高度先恢复，新高度由编辑器设置
				control.dm.getRowCell(resizeRow).setHeight(originalHeight);
				control.fireRowHeaderResized(rows, resizeHeight / control.scale);
			}
		} else {
			control.fireRegionSelect(true);
			control.status = 0;
		}
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) control.fireRightClicked(e, 3); // 行头
	}
}
