package com.ralnetia.services.olap.outline.outline_direct;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 *  This class is used to add handling to set sibling, previous sibling, and generation
 *  members during insert() or remove(). 
 */
class MyTreeModelListener implements TreeModelListener {

 public void treeNodesChanged(TreeModelEvent e) {
 }
 
/**
 * Insert a node in the tree model includes assignment of its sibling and previous sibling pointers,
 * the generation numbers and its parents' levels.
 */
 public void treeNodesInserted(TreeModelEvent e) {
    EssOtlMbrItem ins_item      = null;
    EssOtlMbrItem ins_parent    = null;
    TreePath      ins_parentPth = e.getTreePath();
    
    // get inserted parent from the insert event
    ins_parent =  (EssOtlMbrItem)ins_parentPth.getLastPathComponent();
    EssOtlMbrItem prev_child = null;
    /* get child index; for insert indexes is array of 1 */
      try {
	int[] index = e.getChildIndices();
	ins_item = ins_parent.getChildAt(index[0]);
	int nbr_child_at = ins_parent.getChildCount();
	// Only a member with a left neighbour gets a previous sibling; at index 0 the previous-sibling
	// link is not touched.
	if (index[0] > 0) {
	  prev_child = ins_parent.getChildAt(index[0]-1);
	  ins_item.setPrevSibling(prev_child);
	  prev_child.setSibling(ins_item);
	}
	// The count is taken after the insert, so with 4 children and index 1 the new member links to
	// children 0 and 2; the last child gets no next sibling.
	if ( index[0] < (nbr_child_at - 1) ) {
	  EssOtlMbrItem next_child = ins_parent.getChildAt(index[0]+1);
	  ins_item.setSibling(next_child);
	  next_child.setPrevSibling(ins_item);	 	
	}
      }
      catch (NullPointerException ex) {}
    // The new member is one generation below its parent, and the reset also covers every following
    // sibling and all their descendants.
    otlResetGens(ins_item, ins_parent.getMbrInfo().getGen()+1); //increment generation number for the parent
    otlSetParentLevels(ins_item);
  }

/**
 * Relink the siblings around a removed node and recompute the levels of its parent chain.
 */
 public void treeNodesRemoved(TreeModelEvent e) {
    EssOtlMbrItem rem_parent = (EssOtlMbrItem)e.getTreePath().getLastPathComponent();
    EssOtlMbrItem next_child = null;
    EssOtlMbrItem prev_child = null;
      try {
	int[] index = e.getChildIndices();
	// After removal the former next sibling sits at the removed index; an index equal to the count
	// means the last child was removed.
	if (index[0] < rem_parent.getChildCount())
	  next_child = rem_parent.getChildAt(index[0]);
	if (index[0] > 0)
	  prev_child = rem_parent.getChildAt(index[0]-1);
	if (next_child != null)
	  next_child.setPrevSibling(prev_child);
	if (prev_child != null)
	  prev_child.setSibling(next_child);
      }
      catch (NullPointerException ex) {}
    // walk up until a parent's level is already correct
    for (; rem_parent != null; rem_parent = rem_parent.getParent()) {
      short level = otlGetMemberLevel(rem_parent);
      // A level is the maximum over the children, so once one ancestor is unchanged none above it
      // can change.
      if (level == rem_parent.getMbrInfo().getLevel())
        break;
      rem_parent.getMbrInfo().setLevel(level);
    }
 }
 
   public void treeStructureChanged(TreeModelEvent e) {
  }
  
 /**
  * Set all parents levels following the addition of a _child_.
  * If a parent's level is less than the child's level +1, then 
  * set it to that. No consideration is given to maintaining the
  * level of parents whose children are all gone.
  *
  * @param item The new child.
  */
 static void otlSetParentLevels(EssOtlMbrItem item) {
	EssOtlMbrItem parent;
	while ((parent=item.getParent()) != null) {
	  // Levels are only raised here, never lowered.
	  if (parent.getMbrInfo().getLevel() <= item.getMbrInfo().getLevel())
	      parent.getMbrInfo().setLevel((short)(item.getMbrInfo().getLevel()+1));
	  item = parent;
	}
 }
 
 /**
  * Set the gen level for a child and all its following siblings, grandchildren, etc.
  * 
  * @param child The child to process.
  * @param gen The generation for this child (not the level for the parent).
  */
 static void otlResetGens(EssOtlMbrItem child, int gen) {
	EssOtlMbrItem parent;
	int index;
	
    if (child==null)
      return;

    parent = child.getParent();

    // The child must have a parent; siblings before it keep their generation.
    index = parent.getIndex(child);

    /* Iterate through all siblings reset gen (using parent makes it easy */
	int nbr_chld = parent.getChildCount();
    for (int j = index; j < nbr_chld; j++) {
      child = parent.getChildAt(j);
      child.getMbrInfo().setGen((short)gen);
      if (child.getChildCount() > 0 ) otlResetGens(child.getFirstChild(), gen +1);
    }
 }

/**
 * A leaf counts as 0; a member whose deepest descendant is two generations down gets 2.
 */
static short otlGetMemberLevel(EssOtlMbrItem item) {
    int gen = 0;
    return otlGetMemberLevel2(item, (short)0);
}
  
  static short otlGetMemberLevel2(EssOtlMbrItem item, short level) {
  EssOtlMbrItem child;
  int nbrChildren;
  short maxChildlevel, cumLevel =level;
  
  nbrChildren = item.getChildCount();
  for (int i=0; i<nbrChildren; i++) {
    child = item.getChildAt(i);
    maxChildlevel = otlGetMemberLevel2(child,(short)(level+1));
    if (maxChildlevel > cumLevel)
      cumLevel = maxChildlevel;  		
  }
  return cumLevel;
  }
}
