package com.valtavan.ide.common.function;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class FuncTreeCellRenderer extends DefaultTreeCellRenderer {
	public FuncTreeCellRenderer() {
	}

	public Component getTreeCellRendererComponent(JTree jtree, Object obj, boolean flag, 
			boolean flag1, boolean flag2, int i, boolean flag3) {
		// The superclass sets text and colours first, so only the icon is replaced.
		super.getTreeCellRendererComponent(jtree, obj, flag, flag1, flag2, i, flag3);
		// Every node in the tree must be a FuncTreeNode, or this cast throws.
		FuncTreeNode v = (FuncTreeNode) obj;
		setIcon(v.getDispIcon());
		return this;
	}
}
