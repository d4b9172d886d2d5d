/*
 * Handles presses on the corner where the row and column headers meet, selecting every row and
 * column of the model as one area. It fills the control's column and row lists, sets the corner
 * flag and fires a selection event; popup triggers go on with source code 1 on press and release,
 * and a read-only control only forwards them.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.common.Area;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * 行列头交叉点事件监听器
 *
 */
public class CornerListener implements MouseListener{

    /**
     * 多维引擎控制面板
     */
    private DMControl control = null;

    
    /**
     *控制面板是否可编辑
     */
    private boolean editable = true;

	/**
	 * 构造函数
	 */
	public CornerListener(DMControl control, boolean editable){
		super();
		this.control = control;
		this.editable = editable;
	}

    public CornerListener(DMControl control)
    {
    	this(control, true);
    }
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if(!editable)
        {
            showPopup(e);
            return;
        }
		// ColHeaderListener clears this flag when it selects columns.
		control.m_cornerSelected = true;
	    int rows = control.dm.getRowCount();
	    short cols = (short)control.dm.getColCount();
	    control.m_selectedCols.clear();
	    for (short i = 1; i <= cols; i++){
	    	control.m_selectedCols.add(new Short(i));
	    }
	    control.m_selectedRows.clear();
	    for (int i = 1; i <= rows; i++){
	    	control.m_selectedRows.add(new Integer(i));
	    }
	    // Selects one area from cell 1,1 to the last row and column.
	    control.setSelectedArea(new Area(1, 1, rows, cols));
	    control.repaint();
	    control.fireRegionSelect(true);
	    this.showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
        // Release also forwards popups because on some platforms Swing raises the popup trigger on
        // release rather than on press.
        this.showPopup(e);
	}
    void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) control.fireRightClicked(e, 1); //行列头交叉点
    }
}
