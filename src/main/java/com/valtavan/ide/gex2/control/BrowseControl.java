/*
 * Grid control that shows only the cells: the header and corner factories return null, and the
 * content view covers every row and column of gex.
 */
package com.valtavan.ide.gex2.control;

import javax.swing.JPanel;

/**
 * 只显示网格的控件，没有行首、列首，不能选择和编辑(如边框对话框中的示例)
 */
public class BrowseControl extends GexControl {
	private static final long serialVersionUID = 1L;

	public BrowseControl(int rows, int cols) {
		super(rows, cols);
	}

	JPanel createColHeaderView() {
		return null;
	}

	ContentPanel createContentView() {
		return new ContentPanel(gex, 1, gex.getRowCount(), 1, gex.getColCount(), false, false,
				this, false, null, null, null, ContentPanel.SINGLE_EDITOR, true);
	}

	JPanel createCorner() {
		return null;
	}

	JPanel createRowHeaderView() {
		return null;
	}
}
