/*
 * Swing tree node that carries a display name, an arbitrary value, a kind byte (folder, key-value
 * or column) and a change flag; the name is what the tree shows and the kind chooses the icon.
 */
package com.valtavan.ide.olap.dm.base;

import com.valtavan.ide.common.GM;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DMTreeNode extends DefaultMutableTreeNode {

  public static final byte TYPE_FOLDER = 0;
  public static final byte TYPE_KEYVAL = 1;
  public static final byte TYPE_COLUMN = 2;
  /**
   * Starts true in every constructor, so new nodes count as changed until reset.
   */
  private boolean dataChanged;
  private byte type = TYPE_FOLDER;
  private String name;
  private Object value;

  public DMTreeNode(String name, Object val, byte type) {
    dataChanged = true;
    this.type = type;
    this.name = name;
    this.value = val;
  }

  public DMTreeNode(String name, Object val) {
    this(name, val, TYPE_KEYVAL);
  }

  /**
   * Leaves value null, unlike the three-argument form.
   */
  public DMTreeNode(String name, byte type) {
    dataChanged = true;
    this.type = type;
    this.name = name;
  }

  public DMTreeNode(String name) {
    this(name, null, TYPE_FOLDER);
  }

  /**
   * Copies only name, the same value reference, type and change flag; the copy has no parent or
   * children.
   */
  public DMTreeNode deepClone() {
    DMTreeNode node = new DMTreeNode(name, value, type);
    node.dataChanged = this.isDataChanged();
    return node;
  }

  public Icon getDispIcon() {
    String url = "/com/valtavan/ide/common/resources/";
    // The root always gets the root icon whatever its type, and any type other than folder or
    // key-value falls through to the column icon.
    if (this.isRoot())
      url = new StringBuffer().append(url).append("tree0.gif").toString();
    else {
      if (type == TYPE_FOLDER)
        url = new StringBuffer().append(url).append("treefolder.gif").toString();
      else if (type == TYPE_KEYVAL)
        url = new StringBuffer().append(url).append("treeview.gif").toString();
      else
        url = new StringBuffer().append(url).append("treecolumn.gif").toString();
    }
    return GM.getImageIcon(url);
  }

  public String getName() {
    return name;
  }

  public byte getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public boolean isDataChanged() {
    return dataChanged;
  }

  public void setDataChanged(boolean isDataChanged) {
    this.dataChanged = isDataChanged;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String toString() {
    return name;
  }

}
