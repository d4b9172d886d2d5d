package com.ralnetia.services.olap.outline.outline_direct;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Listener used while reading an outline: sets sibling and previous sibling
 * links when a node is inserted.
 */
class MyTreeModelListenerForOtlReading implements TreeModelListener {

 public void treeNodesChanged(TreeModelEvent e) {
 }
 
/**
 * Insert a node in the tree model.
 */
 public void treeNodesInserted(TreeModelEvent e) {
    // Only sibling and previous-sibling links are set here; generations and levels are left as
    // read, and removals are ignored.
    EssOtlMbrItem ins_item     = null;
    EssOtlMbrItem ins_parent   = null;
    TreePath ins_parentPth = e.getTreePath();
    
    // get inserted parent from the insert event
    ins_parent =  (EssOtlMbrItem)ins_parentPth.getLastPathComponent();
    EssOtlMbrItem prev_child = null;
    /* get child index; for insert indexes is array of 1 */
      try {
	int[] index = e.getChildIndices();
	ins_item = ins_parent.getChildAt(index[0]);
	int nbr_child_at = ins_parent.getChildCount();
	if (index[0] > 0) {
	  prev_child = ins_parent.getChildAt(index[0]-1);
	  ins_item.setPrevSibling(prev_child);
	  prev_child.setSibling(ins_item);
	}
	// The count includes the new member, so the last child gets no next sibling.
	if ( index[0] < (nbr_child_at - 1) ) {
	  EssOtlMbrItem next_child = ins_parent.getChildAt(index[0]+1);
	  ins_item.setSibling(next_child);
	  next_child.setPrevSibling(ins_item);	 	
	}
      }
      catch (NullPointerException ex) {}
}

  public void treeNodesRemoved(TreeModelEvent e) {
  }
  
  public void treeStructureChanged(TreeModelEvent e) {
  }

}
