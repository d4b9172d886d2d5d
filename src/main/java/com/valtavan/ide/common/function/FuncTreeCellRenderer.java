/*
 * Draws each tree row with the default label, colours and selection look, then replaces the icon
 * with the one the row's FuncTreeNode supplies.
 */
package com.valtavan.ide.common.function;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class FuncTreeCellRenderer extends DefaultTreeCellRenderer {
	public FuncTreeCellRenderer() {
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, 
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// The cast requires every node shown in the tree to be a FuncTreeNode; any other value
		// throws ClassCastException while the row is painted.
		FuncTreeNode v = (FuncTreeNode) value;
		setIcon(v.getDispIcon());
		return this;
	}
}
