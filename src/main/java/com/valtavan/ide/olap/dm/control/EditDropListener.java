package com.valtavan.ide.olap.dm.control;

import com.valtavan.common.CellLocation;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * 内容面板的拖放目标：拖来的文字(如参数名)放到鼠标所在的单元格，作为它的输入
 */
public class EditDropListener implements DropTargetListener {

	public void dragEnter(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	/**
	 * 只接受文字，分析结果等不能编辑的面板不接受
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		ContentPanel panel = (ContentPanel) dtde.getDropTargetContext().getComponent();
		if (panel.getEditor() != null && dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			dtde.rejectDrag();
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		dragOver(dtde);
	}

	/**
	 * 拖动时不画标记，离开时没有要清除的
	 */
	public void dragExit(DropTargetEvent dte) {
	}

	public void drop(DropTargetDropEvent dtde) {
		ContentPanel panel = (ContentPanel) dtde.getDropTargetContext().getComponent();
		CellLocation pos = ControlUtils.lookupCellPosition(dtde.getLocation().x, dtde.getLocation().y, panel);
		DMControl control = panel.control;
		if (pos == null || control == null || panel.getEditor() == null
				|| !dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			dtde.rejectDrop();
			return;
		}
		try {
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			String text = (String) dtde.getTransferable().getTransferData(DataFlavor.stringFlavor);
			control.setActiveCell(pos);
			control.fireCellTextInput(pos, text);
			control.reloadEditorText();
			dtde.dropComplete(true);
		} catch (Exception e) {
			dtde.dropComplete(false);
		}
	}
}
