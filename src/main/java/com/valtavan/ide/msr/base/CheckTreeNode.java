/*
 * A tree node that holds a check state and a record position beside its array of level values, and
 * shows only the last level value as its text.
 */
package com.valtavan.ide.msr.base;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 带勾选状态的树节点，用于维的层次树
 * 用户对象为从顶层到本层的各层值，显示最后一个；叶子节点记着它在层次序列中的位置
 */
public class CheckTreeNode extends DefaultMutableTreeNode {
  private static final long serialVersionUID = 1L;

  /** 0 未选中，1 选中，2 部分选中 */
  private byte selectedState = 0;

  /** 叶子在层次序列中的记录号，从1开始，0表示没有 */
  private int pos = 0;

  public CheckTreeNode(Object[] levelValues) {
    super(levelValues);
  }

  public byte getSelectedState() {
    return selectedState;
  }

  public void setSelectedState(byte state) {
    selectedState = state;
  }

  public int getPos() {
    return pos;
  }

  public void setPos(int pos) {
    this.pos = pos;
  }

  /**
   * Expects the user object to be an Object[]. An empty or null array, or a null last value, shows
   * as "", while {"A","B"} shows as "B".
   */
  public String toString() {
    Object[] values = (Object[]) getUserObject();
    if (values == null || values.length == 0) return "";
    Object last = values[values.length - 1];
    return last == null ? "" : last.toString();
  }
}
