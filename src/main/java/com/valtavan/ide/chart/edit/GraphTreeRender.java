/*
 * Lets the default renderer set the text and colors, then replaces the icon: the root node gets
 * one image, leaves another, and all other nodes a folder image, each loaded from the resources
 * path.
 */
package com.valtavan.ide.chart.edit;

import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 分类、系列选择树的显示：根节点、有下级的维层和末级维层各用自己的图标
 */
public class GraphTreeRender extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		String icon;
		// The root check comes first, so a root with no children still gets the root icon rather
		// than the leaf icon.
		if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).isRoot()) {
			icon = "tree0.gif";
		} else if (leaf) {
			icon = "treeview.gif";
		} else {
			icon = "treefolder.gif";
		}
		setIcon(GM.getImageIcon(GC.PATH_RESOURCES + icon));
		return this;
	}
}
