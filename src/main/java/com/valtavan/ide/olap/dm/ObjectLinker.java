/*
 * Keeps undo and redo histories in two stacks of capacity 20; callers hand in their current object
 * when stepping either way, and push clears the redo side so a new step drops forward history.
 */
package com.valtavan.ide.olap.dm;

import com.valtavan.common.LimitedStack;

public class ObjectLinker {
  
  LimitedStack redoContainer;
  LimitedStack undoContainer = new LimitedStack(20);
  
  public ObjectLinker() {
    redoContainer = new LimitedStack(20);
  }
  
  /**
   * On an empty history this returns null and re is not stored anywhere.
   */
  public Object back(Object re) {
    if (undoContainer.empty())return null;
    Object un = undoContainer.pop();
    redoContainer.push(re);
    return un;
  }
  
  public boolean canBack() {
    return !undoContainer.empty();
  }
  
  public boolean canForward() {
    return !redoContainer.empty();
  }
  
  public Object forward(Object un) {
    if (redoContainer.empty())return null;
    Object re = redoContainer.pop();
    undoContainer.push(un);
    return re;
  }
  
  public void push(Object obj) {
    redoContainer.clear();
    undoContainer.push(obj);
  }

}
