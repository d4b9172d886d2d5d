/*
 * Tree node holding a plain name string for the root or a FuncInfo otherwise; toString, and so
 * getName, shows the FuncInfo's name when present, else the object's text.
 */
package com.valtavan.ide.common.function;

import com.valtavan.ide.common.GM;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

class FuncTreeNode extends DefaultMutableTreeNode {


  /**
   * 根节点构造器
   * @param rootName String
   */
  public FuncTreeNode(String rootName) {
    setUserObject(rootName);
  }

  /**
   * 一般节点构造器
   * @param fi FuncInfo
   */
  public FuncTreeNode(FuncInfo fi) {
    setUserObject(fi);
  }

  /**
   * 在树上显示的图标
   * @return Icon
   */
  public Icon getDispIcon() {
    String s = "/com/valtavan/ide/common/resources/";
    // Root nodes get tree0.gif and all others treeview.gif, from the same resource folder.
    if(isRoot())
      s += "tree0.gif";
    else
      s += "treeview.gif";

    return GM.getImageIcon(s);
  }

  public String getName() {
    return toString();
  }

  /**
   * Needs a FuncInfo user object; on a string-backed root node the cast throws ClassCastException.
   */
  public void setName(String name) {
    ((FuncInfo) getUserObject()).setName(name);
  }

  public String toString() {
    Object o = getUserObject();
    if (o instanceof FuncInfo) {
      FuncInfo ki = (FuncInfo) o;
      return ki.getName();
    }
    else
      return o.toString();
  }
}
