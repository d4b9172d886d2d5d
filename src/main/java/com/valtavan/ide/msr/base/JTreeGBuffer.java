/*
 * Shows a check tree of dimensions and their hierarchy levels for choosing which levels to buffer.
 * setDimensions builds one node per dimension with a child per level, pre-checking levels from
 * per-dimension arrays of 1-based level numbers, and getBufferLayer reads the checks back in that
 * shape. A left click toggles a node, pushes the new state to all its descendants, then recomputes
 * its ancestors. States are bytes: 0 unchecked, 1 checked, 2 partly checked.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.IntArrayList;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.olap.mtxg.Dimension;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class JTreeGBuffer extends JTree
{
  private DefaultTreeModel treeModel;
  /**
   * A plain node, not a CheckTreeNode, so updateParentStates stops below it and it holds no check
   * state.
   */
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("层缓存设置");

  public JTreeGBuffer()
  {
    treeModel = new DefaultTreeModel(rootNode);
    this.setModel(treeModel);
    this.setCellRenderer(new CheckTreeRender());

    this.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        if (!isEnabled()) return;

        if (e.getButton() != MouseEvent.BUTTON1) return;
        if (JTreeGBuffer.this.getPathForLocation(e.getX(), e.getY()) == null) return;
        Object node = JTreeGBuffer.this.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();

        JTreeGBuffer.this.setSelectionPath(JTreeGBuffer.this.getPathForLocation(e.getX(), e.getY()));

        if (!(node instanceof CheckTreeNode)) return;
        CheckTreeNode activeNode = (CheckTreeNode) node;

        byte oldState = activeNode.getSelectedState();
        byte newState = 0;
        // A partly checked node (2) clicks to unchecked, not to checked.
        switch (oldState){
          case 0: newState = 1;break;
          case 1: newState = 0;break;
          case 2: newState = 0;break;
        }

        activeNode.setSelectedState(newState);
        setChildrenState(activeNode, newState);
        updateParentStates(activeNode);
        ((DefaultTreeModel)getModel()).nodeStructureChanged(activeNode);
      }
    });
  }

  public boolean checkData(){
    return true;
  }

  // array holds 1-based level numbers, index is 0-based
  private boolean containsIndex(int index, int[] array){
    if (array == null) return false;

    for (int i = 0; i < array.length; i++)
    {
      if (index == array[i] - 1) return true;
    }

    return false;
  }

  /**
   * Returns one row per dimension in tree order with the 1-based numbers of its checked levels,
   * e.g. levels 1 and 3 checked give {1, 3}; a dimension in state 0 leaves its row null, and a
   * tree with no dimensions returns null.
   */
  public int[][] getBufferLayer(){
    int count = rootNode.getChildCount();
    if (count == 0) return null;

    int[][] bufferLayer = new int[count][];
    IntArrayList subList = new IntArrayList();

    for (int i = 0; i < count; i++)
    {
      CheckTreeNode dimNode = (CheckTreeNode) rootNode.getChildAt(i);

      switch(dimNode.getSelectedState()){
        case 2:
        case 1:
          // The list is cleared per dimension so one row's numbers don't carry into the next.
          subList.clear();
          CheckTreeNode subNode;
          for (int j = 0; j < dimNode.getChildCount(); j++)
          {
            subNode = (CheckTreeNode) dimNode.getChildAt(j);
            if (subNode.getSelectedState() == 1){
              subList.addInt(j + 1);
            }
          }
          bufferLayer[i] = subList.toIntArray();
          break;
      }
    }

    return bufferLayer;
  }

  /**
   * Appends under the root without removing existing children; a bufferLayer row {2} checks that
   * dimension's second level. The first exception is shown and stops the build, leaving later
   * dimensions out.
   */
  public void setDimensions(Dimension[] dims, int[][] bufferLayer) {
    if (dims == null || dims.length == 0) {
      treeModel.nodeStructureChanged(rootNode);
      return;
    }
    Context ctx;
    Sequence hSeries;
    CheckTreeNode dimNode;
    CheckTreeNode subNode;
    int length;
    String []levels;
    ctx=GMMsr.prepareParentContext();
    length=dims.length;
    for(int i=0;i<length;++i){
      try{
        hSeries = dims[i].getHSeries(ctx);
        dimNode = new CheckTreeNode(new String[]{dims[i].getName()});
        rootNode.add(dimNode);
        if (hSeries != null){
          levels = hSeries.getLevelInfo();
          if (levels != null){
            for (int j = 0; j < levels.length; j++)
            {
              subNode = new CheckTreeNode(new String[]{levels[j]});
              if (bufferLayer != null && bufferLayer.length > i && containsIndex(j, bufferLayer[i])){
                subNode.setSelectedState((byte)1);
              }
              dimNode.add(subNode);

              // Run once after the last level, since updateParentStates rescans all siblings
              // anyway.
              if (j == levels.length - 1) updateParentStates(subNode);
            }
          }
        }
      }catch(Exception e){
        GMMsr.showException(e);
        return;
      }
    }
    treeModel.nodeStructureChanged(rootNode);
  }

  // 0 = unselected, 1 = selected, 2 = partly selected
  private void updateParentStates(CheckTreeNode node){
    CheckTreeNode pNode;
    while(node.getParent() != null && node.getParent() instanceof CheckTreeNode){
      pNode = (CheckTreeNode) node.getParent();

      byte tempState = 0;
      boolean allSelected = true;

      for (int i = 0; i < pNode.getChildCount(); i++)
      {
        CheckTreeNode subNode = (CheckTreeNode) pNode.getChildAt(i);
        if (subNode.getSelectedState() != 1) allSelected = false;
        if (subNode.getSelectedState() > tempState) tempState = subNode.getSelectedState();
      }

      if (tempState == 1 && !allSelected) tempState = 2;
      pNode.setSelectedState(tempState);

      node = pNode;
    }
  }

    /**
     * Covers every descendant depth-first but not pNode itself, whose state the caller sets.
     */
    private void setChildrenState(DefaultMutableTreeNode pNode, byte state){
      CheckTreeNode subNode;
      for (int i = 0; i < pNode.getChildCount(); i++)
      {
        subNode = (CheckTreeNode) pNode.getChildAt(i);
        subNode.setSelectedState(state);
        setChildrenState(subNode, state);
      }
    }

}
