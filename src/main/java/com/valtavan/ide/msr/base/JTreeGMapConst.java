/*
 * Shows one dimension's hierarchy as a check tree in which clicks leave at most one leaf checked,
 * reporting that leaf's position through the abstract setPos. reset rebuilds the tree from the
 * dimension; clicks and resetPos then change which leaf is checked, the first driven by the user
 * and the second by a given position.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public abstract class JTreeGMapConst extends JTree
{
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

  public JTreeGMapConst(){
    treeModel = new DefaultTreeModel(rootNode);
    this.setModel(treeModel);
    this.setCellRenderer(new CheckTreeRender(true));

    this.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        if (!isEnabled()) return;

        if (e.getButton() != MouseEvent.BUTTON1) return;
        if (JTreeGMapConst.this.getPathForLocation(e.getX(), e.getY()) == null) return;
        Object node = JTreeGMapConst.this.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();

        JTreeGMapConst.this.setSelectionPath(JTreeGMapConst.this.getPathForLocation(e.getX(), e.getY()));

        if (!(node instanceof CheckTreeNode)) return;
        CheckTreeNode activeNode = (CheckTreeNode) node;
        // Only leaves toggle; a click on an inner node just selects it.
        if (!activeNode.isLeaf()) return;

        byte oldState = activeNode.getSelectedState();
        byte newState = 0;
        switch (oldState){
          case 0: newState = 1;break;
          case 1: newState = 0;break;
          case 2: newState = 0;break;
        }

        // only one leaf may be selected at a time
        clearLeafStates(rootNode);
        // The old state was read before clearing, so clicking the checked leaf unchecks it and
        // leaves no leaf checked.
        activeNode.setSelectedState(newState);
        ((DefaultTreeModel)getModel()).nodeStructureChanged(activeNode);

        if (newState == 1){
          setPos(activeNode.getPos());
        }else{
          // With no leaf checked the subclass receives 0.
          setPos(0);
        }
      }
    });
  }

  private void clearLeafStates(DefaultMutableTreeNode pNode){
    CheckTreeNode subNode;
    for (int i = 0; i < pNode.getChildCount(); i++)
    {
      subNode = (CheckTreeNode) pNode.getChildAt(i);
      if (subNode.isLeaf()) subNode.setSelectedState((byte)0);

      clearLeafStates(subNode);
    }
  }

  /**
   * Clears the tree, names the root after the dimension, and fills it via GMMsr.addChildNode
   * starting from the first level of the dimension's calculated series. On failure the partly
   * built tree is still refreshed before the exception is shown.
   */
  public void reset(Dimension dim){
    rootNode.removeAllChildren();

    if (dim == null){
      treeModel.nodeStructureChanged(rootNode);
      return;
    }

    try{
      Context ctx = GMMsr.prepareParentContext();

      Sequence dimTable = dim.calcHSeries(ctx);
      rootNode.setUserObject(dim.getName());
      GMMsr.addChildNode(dimTable.getLevelInfo()[0], rootNode, dimTable);
      treeModel.nodeStructureChanged(rootNode);
    }catch(Exception e){
      treeModel.nodeStructureChanged(rootNode);
      GMMsr.showException(e);
    }
  }

  public abstract void setPos(int pos);

  /**
   * Checks every leaf whose pos equals the argument and unchecks the rest, walking depth-first;
   * the view scrolls to the first match in that order. Unlike a click it does not call setPos, and
   * any exception is ignored.
   */
  public void resetPos(int pos) {
    Enumeration e;
    Object temp;
    CheckTreeNode activeNode;

    try{
      e = rootNode.depthFirstEnumeration();
      CheckTreeNode selectedNode = null;
      while (e.hasMoreElements())
      {
        temp = e.nextElement();
        if (!(temp instanceof CheckTreeNode)) continue;

        activeNode = (CheckTreeNode) temp;
        if (!activeNode.isLeaf()) continue;
        if (activeNode.getPos() == pos){
          activeNode.setSelectedState((byte)1);
          if (selectedNode == null) selectedNode = activeNode;
        }else{
          activeNode.setSelectedState((byte)0);
        }
      }

      treeModel.nodeStructureChanged(rootNode);
      if (selectedNode != null){
        this.scrollPathToVisible(new TreePath(selectedNode.getPath()));
      }
    }catch(Exception ex){

    }
  }

}
