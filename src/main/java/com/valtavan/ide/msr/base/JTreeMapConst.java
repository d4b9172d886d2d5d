/*
 * Shows one dimension's hierarchy directly under the root and lets the user check at most one leaf
 * at a time, passing its position to the abstract setPos. reset rebuilds the tree from a
 * dimension, and resetPos checks every leaf whose position equals a given value. Only leaf states
 * change here; parent nodes are never recomputed.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.olap.mtx.Dimension;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public abstract class JTreeMapConst extends JTree{
  private DefaultTreeModel treeModel; // 树模型
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(); // 树根节点

  public JTreeMapConst() {
    treeModel = new DefaultTreeModel(rootNode);
    this.setModel(treeModel);
    this.setCellRenderer(new CheckTreeRender(true));

    // 为树增加鼠标事件监听
    this.addMouseListener(new MouseAdapter() {
      private final JTreeMapConst tree = JTreeMapConst.this;
      public void mouseClicked(MouseEvent e) {
        if( !tree.isEnabled() ) return;
        if( e.getButton() != MouseEvent.BUTTON1 ) return;
        if( tree.getPathForLocation(e.getX(), e.getY()) == null ) return; //点击的地方不在行上
        Object node = tree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
        tree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));
        if( !(node instanceof CheckTreeNode)) return; // 点击某个节点以外的地方不处理
        // Inner nodes carry no selectable position, so clicks on them change nothing.
        if( !((CheckTreeNode)node).isLeaf() ) return; // 不可选的地方不处理
        CheckTreeNode activeNode = (CheckTreeNode)node;

        // 根据节点当前的状态，设置其要切换的状态（0 未选中，1 选中，2 部分选中）
        byte oldState = activeNode.getSelectedState();
        byte newState; // 新的状态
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
        // Clearing every leaf first keeps at most one checked, like radio buttons; clicking the
        // checked leaf yields 0 and leaves all leaves unchecked.
        tree.clearLeafStates(rootNode);
        activeNode.setSelectedState(newState);
        ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(activeNode);
        // Unchecking reports 0 in place of the leaf's position.
        if (newState == 1) {
          tree.setPos(activeNode.getPos());
        } else {
          tree.setPos(0);
        }
      }
    });
  }

  /**
   * Walks the whole subtree but resets only leaves, so inner nodes keep their state.
   */
  private void clearLeafStates(DefaultMutableTreeNode pNode) {
    CheckTreeNode subNode; // 当前节点的一个子节点
    for( int i = 0; i < pNode.getChildCount(); i++ ) {
      subNode = (CheckTreeNode)pNode.getChildAt(i);
      if (subNode.isLeaf()) {
        subNode.setSelectedState((byte) 0);
      }
      clearLeafStates(subNode);
    }
  }

  public abstract void setPos(int pos);


  public void reset(Dimension dim) {
    // Old nodes are dropped before the null test, so a null dimension leaves an empty tree.
    rootNode.removeAllChildren();

    if (dim == null) {
      treeModel.nodeStructureChanged(rootNode);
      return;
    }
    try {
      Context ctx = GMMsr.prepareParentContext();
      Sequence h = dim.calcHSeries(ctx);

      rootNode.setUserObject(dim.getName());
      GMMsr.addChildNode(h.getLevelInfo()[0], rootNode, h);
      treeModel.nodeStructureChanged(rootNode);
    } catch (Exception e) {
      // The view is refreshed even on failure so it shows the cleared or partly built children.
      treeModel.nodeStructureChanged(rootNode);
      GMMsr.showException(e);
    }
  }

  /**
   * 根据传入的POS，设置所有叶子节点的状态
   */
  public void resetPos(int pos) {
    try {
      // Every leaf whose position matches is checked, not only the first; the first one met in
      // depth-first order is the one scrolled into view.
      Enumeration<?> e = rootNode.depthFirstEnumeration();
      Object value;
      CheckTreeNode selectedNode = null;
      while (e.hasMoreElements()) {
        value = e.nextElement();
        if (value instanceof CheckTreeNode) {
          CheckTreeNode node = (CheckTreeNode) value;
          if (node.isLeaf()) {
            if( node.getPos() == pos ){
              node.setSelectedState((byte) 1);
              if (selectedNode == null) {
                selectedNode = node;
              }
            }else{
              node.setSelectedState((byte) 0);
            }
          }
        }
      }
      treeModel.nodeStructureChanged(rootNode);
      // Scrolling comes after the refresh so the node's path exists in the view.
      if(selectedNode != null){
        scrollPathToVisible(new TreePath(selectedNode.getPath()));
      }
    } catch (Exception exc) {
    }
  }
}
