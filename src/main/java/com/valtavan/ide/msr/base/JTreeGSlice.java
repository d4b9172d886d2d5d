/*
 * Shows a checkbox tree in which each child of the root holds one dimension's hierarchy and each
 * leaf carries a position, so the user can pick a slice of every dimension. setDimensions builds
 * the nodes and pre-checks leaves from the given position sequences. Mouse clicks cycle a node's
 * state, push it down to all descendants and recompute the ancestors. getPosSeries reads the
 * checked leaves back for each dimension, and checkData rejects a dimension with nothing checked.
 * States are bytes (0 unchecked, 1 checked, 2 partial), kept consistent by setChildrenState and
 * updateParentStates.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class JTreeGSlice extends JTree{
  private MessageManager messageManager = IdeMsrMessage.get();
  private DefaultTreeModel treeModel; // 树模型
  /**
   * The root is a plain DefaultMutableTreeNode, not a CheckTreeNode, so every upward walk that
   * tests for CheckTreeNode stops at the dimension nodes directly beneath it.
   */
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(messageManager.getMessage("jtreeslice.root")); // 树根节点

  public JTreeGSlice() {
    treeModel = new DefaultTreeModel(rootNode);
    this.setModel(treeModel);
    this.setCellRenderer(new CheckTreeRender());

    // 为树增加鼠标事件监听
    this.addMouseListener(new MouseAdapter() {
      private final JTreeGSlice tree = JTreeGSlice.this;
      public void mouseClicked(MouseEvent e) {
        if( !tree.isEnabled() ) return;
        if( e.getButton() != MouseEvent.BUTTON1 ) return;
        if( tree.getPathForLocation(e.getX(), e.getY()) == null ) return; //点击的地方不在行上
        Object node = tree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
        // The selection is set before the type check, so clicking the root highlights it but
        // changes no state.
        tree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));
        if( !(node instanceof CheckTreeNode)) return; // 点击某个节点以外的地方不处理
        CheckTreeNode activeNode = (CheckTreeNode)node;

        // 根据节点当前的状态，设置其要切换的状态（0 未选中，1 选中，2 部分选中）
        byte oldState = activeNode.getSelectedState();
        byte newState; // 新的状态
        // Unchecked becomes checked, while both checked and partial become unchecked, so one click
        // on a partial node clears its whole subtree.
        switch( oldState) {
        case 0:
          newState = 1;
          break;
        case 2:
          newState = 0;
          break;
        default:
          newState = 0;
        }
        // The node's own state must be set before updateParentStates runs, because that method
        // reads it as one of the siblings when computing the parent.
        activeNode.setSelectedState(newState);

        // 更新所有子孙节点的状态
        setChildrenState(activeNode, newState);

        // 更新所有祖先节点的状态
          updateParentStates(activeNode);
        ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(activeNode);
      }
    });
  }
  
  /**
   * Returns false and shows a message naming the first dimension node in state 0, meaning none of
   * its leaves is checked; returns true when there are no dimensions.
   */
  public boolean checkData(){
    int count = rootNode.getChildCount(); // 子节点的个数
    CheckTreeNode node;
    for( int i=0; i<count; i++ ) {
      node = (CheckTreeNode)rootNode.getChildAt(i);
      if( node.getSelectedState() == 0 ) {
        JOptionPane.showMessageDialog(GV.appFrame, messageManager.getMessage("jtreeslice.selectnull",node.toString()));
        return false;
      }
    }
    return true;
  }

  // 查找某个节点所属的根节点的序号，rootNode 的子节点从0开始
  private int getRootIndex(CheckTreeNode node) {
    while(node.getParent() instanceof CheckTreeNode){
      node = (CheckTreeNode)node.getParent();
    }
    // Gives -1 if the topmost CheckTreeNode is not a direct child of rootNode.
    return rootNode.getIndex(node);
  }

  // 取叶子节点的POS序列
  private void collectPos(Sequence posSeries, CheckTreeNode node) {
    CheckTreeNode child;
    // Descends into every non-leaf child and adds a leaf's position only when its state is exactly
    // 1, so positions come out in tree order.
    for(int i = 0; i < node.getChildCount(); i++) {
      child =(CheckTreeNode)node.getChildAt(i);
       if(child.isLeaf()) {
         if(child.getSelectedState() == 1) {
           posSeries.add(new Integer(child.getPos()));
         }
       }else {
         collectPos(posSeries, child);
       }
     }
  }

  // 取POS序列
  public Sequence[] getPosSeries() {
   int count = rootNode.getChildCount();
   // With no dimensions the caller gets null instead of an empty array.
   if(count == 0) return null;

   Sequence[] posSeries = new Sequence[count];
   Sequence posSeq;
   CheckTreeNode node;
   for( int i = 0; i < count; i++ ) {
     node = (CheckTreeNode)rootNode.getChildAt(i);
     // Only partially checked dimensions get a sequence; fully checked and unchecked ones both
     // give null, which selectByPos reads back as every leaf. Example: leaves at positions 3, 5
     // and 7 with only 5 checked put the dimension in state 2, giving [5]; with all three checked
     // it is in state 1 and gives null.
     if( node.getSelectedState() == 2 ) {
      posSeq = new Sequence();
      collectPos(posSeq, node);
      posSeries[i] = posSeq;
    }else {
      posSeries[i] = null;
    }
   }
   return posSeries;
  }

  // 设置一组维
  public void setDimensions(Dimension[] dims, Sequence[] posSeries) {
    // Existing children are left in place; only the view is refreshed.
    if( dims == null || dims.length == 0 ){
      treeModel.nodeStructureChanged(rootNode);
      return;
    }

    // 取节点数据
    Sequence h;
    Context ctx = GMMsr.prepareParentContext();
    for(Dimension dim : dims) {
      try {
        h = dim.getHSeries(ctx);
        CheckTreeNode node = new CheckTreeNode(new String[]{dim.getName()});
        rootNode.add(node);
        // Builds the dimension's subtree from the first level info of its hierarchy sequence.
        GMMsr.addChildNode(h.getLevelInfo()[0], node, h);
      } catch (Exception e) {
        // Any failure stops the loop, leaving earlier dimensions in the tree and skipping both
        // selectByPos and the refresh below.
        GMMsr.showException(e);
        return;
      }
    }

    // 根据POS设置选中节点
    selectByPos(posSeries);
    // Runs after selectByPos so the new nodes and their check states appear in a single refresh.
    treeModel.nodeStructureChanged(rootNode);
  }

  // 更新所有祖先节点的状态
  private void updateParentStates(CheckTreeNode node) {
    CheckTreeNode pNode; // 当前节点的父节点
    CheckTreeNode subNode; // 当前节点的兄弟节点
    byte tempState; // 临时的状态
    boolean allSelected; // 一个节点的所有子节点是否都是选中的
    // 沿树向上更新所有祖先节点的状态
    while(node.getParent() instanceof CheckTreeNode){
      // Each pass sets one ancestor from all of its children and then moves up one level.
      pNode =(CheckTreeNode)node.getParent();
      allSelected = true;
      tempState = 0;
      // 考察当前节点的所有兄弟节点的状态，并计算它们的最大值
      for( int i = 0; i < pNode.getChildCount(); i++ ) {
        subNode = (CheckTreeNode)pNode.getChildAt(i);
        if( subNode.getSelectedState() != 1 )
          allSelected = false;
        if( subNode.getSelectedState() > tempState )
          tempState = subNode.getSelectedState();
      }

      //有兄弟为选中则父为半选，其余情况继承兄弟的最大
      if( tempState == 1 && !allSelected )
        tempState = 2;

      // Example: children in states 1 and 0 give a maximum of 1 with not all checked, so 2;
      // children 2 and 1 give 2; all 1 gives 1; all 0 gives 0.
      pNode.setSelectedState(tempState);
      node = pNode;
    }
  }

  // 根据POS序列选中叶子节点，某个维的序列为空时选中该维的全部叶子
  private void selectByPos(Sequence[] posSeries) {
    // The depth-first enumeration visits children before their parents; because each checked leaf
    // re-runs updateParentStates, every ancestor ends up matching its leaves.
    Enumeration<?> children = rootNode.depthFirstEnumeration();
    Object temp; // 存放临时的节点
    CheckTreeNode node; // 存放当前节点
    int pos; // 存放当前节点的POS
    int index;
    while(children.hasMoreElements()) {
      temp = children.nextElement();
      if(!(temp instanceof CheckTreeNode)) continue;
      node = (CheckTreeNode)temp;
      if(node.isLeaf()) { // 只选择叶子节点
        pos = node.getPos();
        index = getRootIndex(node);
        // posSeries must be non-null and hold an entry for every dimension index; a null entry
        // checks every leaf of that dimension.
        if( posSeries[index] != null && !posSeries[index].contains(new Integer(pos), false) ){
          continue;
        }
        node.setSelectedState((byte) 1);
        updateParentStates(node);
      }
    }
  }

  // 设置某个节点的所有子节点的状态
  private void setChildrenState(DefaultMutableTreeNode pNode,byte state) {
    CheckTreeNode subNode; // 当前节点的一个子节点
    // Recurses, so the state reaches every descendant, not just direct children; each child is
    // cast to CheckTreeNode.
    for( int i = 0; i < pNode.getChildCount(); i++ ) {
      subNode = (CheckTreeNode)pNode.getChildAt(i);
      subNode.setSelectedState(state);
      setChildrenState(subNode, state);
    }
  }
}
