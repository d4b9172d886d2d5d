/*
 * Renders measure tree nodes either with the default renderer or, when checkable, as a check box
 * beside a label in one panel. The check box reflects the node's selected state: checked when
 * selected or partial, and disabled when partial. The label is greyed when the node's top-level
 * measure, found by walking up to depth 1, is not in the current dialog's meaSect.
 */
package com.valtavan.ide.olap.dialog;

import com.valtavan.olap.model.MeasureTreeNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * 测度树的显示：每个测度、统计类型前有选中标记(点在标记上切换)，部分选中的标记为灰色；
 * 不能与已选的维一起分析的测度显示为灰色
 */
public class MeasureTreeRender implements TreeCellRenderer {
	private boolean checkable;
	private JPanel panel = new JPanel(new BorderLayout());
	private JCheckBox check = new JCheckBox();
	private JLabel label = new JLabel();
	private DefaultTreeCellRenderer plain = new DefaultTreeCellRenderer();

	/**
	 * @param checkable 节点前是否有选中标记
	 */
	public MeasureTreeRender(boolean checkable) {
		this.checkable = checkable;
		panel.setOpaque(false);
		check.setOpaque(false);
		panel.add(check, BorderLayout.WEST);
		panel.add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Values that are not MeasureTreeNode, such as the root, keep the default look.
		if (!checkable || !(value instanceof MeasureTreeNode)) {
			return plain.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		}
		MeasureTreeNode node = (MeasureTreeNode) value;
		byte state = node.getSelectedState();
		check.setSelected(state != MeasureTreeNode.NOT_SELECTED);
		check.setEnabled(state != MeasureTreeNode.DONT_CARE);
		label.setText(node.getName());
		MeasureTreeNode field = node;
		// Example: a statistic node at depth 2 under a measure at depth 1 walks up once and is
		// checked by the measure's name. A node at depth 1 is used as it is.
		while (field.getLevel() > 1 && field.getParent() instanceof MeasureTreeNode) {
			field = (MeasureTreeNode) field.getParent();
		}
		DialogMatrixDefine dlg = DialogMatrixDefine.CURR;
		// Without a current dialog, every measure counts as available.
		boolean available = dlg == null || dlg.meaSect.containsSection(field.getName());
		label.setForeground(available ? Color.black : Color.lightGray);
		// The label is opaque only when selected, so the highlight appears only then, in the
		// default renderer's selection colour.
		label.setOpaque(selected);
		label.setBackground(plain.getBackgroundSelectionColor());
		return panel;
	}
}
