package com.valtavan.ide.gex2.control;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 在单元格的编辑框上右击时弹出与单元格上相同的菜单
 */
public class EditorRightClicked extends MouseAdapter {
	private GexControl control;

	public EditorRightClicked(GexControl control) {
		this.control = control;
	}

	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	// 弹出菜单在有的平台上由按下、有的由松开触发
	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			control.fireRightClicked(e, 4);
		}
	}
}
