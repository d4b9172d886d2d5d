/*
 * Renders tree cells. CheckTreeNode cells get a check box and a label on one reused panel, with
 * the box showing the node's state byte. Other cells fall back to a standard
 * DefaultTreeCellRenderer, and so do branch nodes in leaf-only mode.
 */
package com.valtavan.ide.msr.base;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * 勾选树的显示器：CheckTreeNode前画勾选框，部分选中的画成选中的灰色框
 */
public class CheckTreeRender implements TreeCellRenderer {
  /** 为true时只有叶子节点画勾选框(单选常数成员时用) */
  private boolean leafOnly;

  /**
   * One panel, box and label are shared by every cell, so each call must reset every property it
   * uses.
   */
  private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private JCheckBox check = new JCheckBox();
  private JLabel label = new JLabel();
  private DefaultTreeCellRenderer plain = new DefaultTreeCellRenderer();

  public CheckTreeRender() {
    this(false);
  }

  public CheckTreeRender(boolean leafOnly) {
    this.leafOnly = leafOnly;
    panel.setOpaque(false);
    check.setOpaque(false);
    panel.add(check);
    panel.add(label);
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Non-check nodes get plain rendering, and so do branches when leafOnly is set.
    if (!(value instanceof CheckTreeNode) || (leafOnly && !leaf)) {
      return plain.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }

    byte state = ((CheckTreeNode) value).getSelectedState();
    // States 1 and 2 both tick the box; state 0 leaves it empty.
    check.setSelected(state != 0);
    // A partly chosen branch shows a ticked but greyed box.
    check.setEnabled(state != 2 && tree.isEnabled());
    label.setText(value.toString());
    // The label is opaque only when selected, so the selection colour fills it. When unselected it
    // is transparent with black text.
    label.setOpaque(selected);
    label.setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : null);
    label.setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : Color.black);
    return panel;
  }
}
