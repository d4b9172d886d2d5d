/*
 * Renders each variable-tree row with the default label and colors, then swaps in an icon chosen
 * by the node's position and type. The root gets its own icon, then groups and parameters; any
 * other type counts as a field.
 */
package com.valtavan.ide.common.control;

import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 变量树的显示：根节点、分组、变量和字段各用自己的图标
 */
public class ParamTreeRender extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The superclass call sets the text, the selection colors and a default icon first, so
		// only the icon is replaced afterwards.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Nodes of any other class keep the default icon.
		if (value instanceof ParamTreeNode) {
			ParamTreeNode node = (ParamTreeNode) value;
			String icon;
			// The root check comes before the type check, so the root gets tree0.gif whatever its
			// type.
			if (node.isRoot()) {
				icon = "tree0.gif";
			} else if (node.getType() == ParamTreeNode.TYPE_GROUP) {
				icon = "treefolder.gif";
			} else if (node.getType() == ParamTreeNode.TYPE_PARAM) {
				icon = "treeview.gif";
			} else {
				icon = "treecolumn.gif";
			}
			setIcon(GM.getImageIcon(GC.PATH_RESOURCES + icon));
		}
		return this;
	}
}
