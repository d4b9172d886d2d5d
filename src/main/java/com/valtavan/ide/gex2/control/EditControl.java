/*
 * Grid control for editing. It supplies a column header, a row header, a corner and a content
 * view, and hooks each to a listener for its mouse, drag and key events. The editable flag passes
 * to every part, and acceptText commits the content view's pending input.
 */
package com.valtavan.ide.gex2.control;

import javax.swing.JPanel;

/**
 * 编辑网格用的控件：带行首、列首和角，内容面板处于编辑状态，可以选择、输入和调整行高列宽
 */
public class EditControl extends GexControl {
	private static final long serialVersionUID = 1L;

	/** 控件是否可编辑，不可编辑时只显示(如打印预览) */
	private boolean editable = true;

	public EditControl(int rows, int cols, boolean editable) {
		super(rows, cols);
		this.editable = editable;
	}

	/**
	 * 提交编辑框中正在输入的文字
	 */
	public void acceptText() {
		// The content view can be absent, and then there is nothing to commit.
		if (contentView != null) {
			contentView.submitEditor();
		}
	}

	JPanel createColHeaderView() {
		// The column header is also kept in the control's headerPanel field.
		headerPanel = new ColHeaderPanel(this, editable);
		// One listener object is registered for mouse, motion and key events, so a single object
		// sees presses, drags and keys.
		ColHeaderListener listener = new ColHeaderListener(this, editable);
		headerPanel.addMouseListener(listener);
		headerPanel.addMouseMotionListener(listener);
		headerPanel.addKeyListener(listener);
		return headerPanel;
	}

	ContentPanel createContentView() {
		ContentPanel content = new ContentPanel(gex, 1, gex.getRowCount(), 1, gex.getColCount(), true, true,
				this, editable, null, null, null, ContentPanel.SINGLE_EDITOR, true);
		CellSelectListener listener = new CellSelectListener(this, content, editable);
		content.addMouseListener(listener);
		content.addMouseMotionListener(listener);
		content.addKeyListener(listener);
		// Tab要交给键盘侦听器，不能用来切换焦点
		content.setFocusTraversalKeysEnabled(false);
		return content;
	}

	JPanel createCorner() {
		JPanel corner = new CornerPanel(this, editable);
		// Only mouse events are handled on the corner.
		corner.addMouseListener(new CornerListener(this, editable));
		return corner;
	}

	JPanel createRowHeaderView() {
		JPanel rowHeader = new RowHeaderPanel(this, editable);
		RowHeaderListener listener = new RowHeaderListener(this, editable);
		rowHeader.addMouseListener(listener);
		rowHeader.addMouseMotionListener(listener);
		rowHeader.addKeyListener(listener);
		return rowHeader;
	}
}
