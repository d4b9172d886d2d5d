/*
 * A cube cell for group reports whose display text comes from its group tree node when one is set.
 * Numeric values are scaled by the template zoom and then rendered with the cell format. When
 * serialized, the rendered text is written in place of the live value, so a read-back cell shows
 * fixed text and no longer calculates.
 */
package com.valtavan.olap.model;

import com.valtavan.cellset.INormalCell;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GroupCell extends CubeCell{
  GroupTreeNode groupTreeNode;

  private static final long serialVersionUID = 1L;
  private CellSetEx groupHeaderCellSet;
  
  public GroupCell(INormalCell nc){
    super(nc);
    // Only the tree node is copied from a source GroupCell; the header cell set is not.
    if(nc instanceof GroupCell){
      this.groupTreeNode =  ((GroupCell)nc).getGroupTreeNode();
    }
  }
  public GroupCell(){
    
  }
  public String getDispText(){
    if (!needCalc) {
      if (value == null)
        return "";
      return value.toString();
    } else {
      Object dispVal = null;
      if (groupTreeNode != null)
        dispVal = groupTreeNode.getValue();
      else
        dispVal = getValue();
      
      // Only Long, Integer, Double and Float values are scaled, each becoming a Float: an Integer
      // 5 with zoom 2 becomes 10.0.
      if(theTemplet!=null && theTemplet.getZoom()!=1){
        if (dispVal instanceof Long) {
          dispVal = new Float(((Long) dispVal).longValue() * theTemplet.getZoom());
        } else if (dispVal instanceof Integer) {
          dispVal = new Float(((Integer) dispVal).intValue() * theTemplet.getZoom());
        } else if (dispVal instanceof Double) {
          dispVal = new Float(((Double) dispVal).doubleValue() * theTemplet.getZoom());
        } else if (dispVal instanceof Float) {
          dispVal = new Float(((Float) dispVal).floatValue() * theTemplet.getZoom());
        }
      }
      // The render key is dsName and colName joined by a dot; if rendering yields null, the node's
      // name is shown.
      String temp = AnalyzeUtils.renderValueText(context, new StringBuffer().append(dsName).append(".").append(colName).toString(), dispVal, getFormat());
      if (temp == null)
        return node.getName();
      return temp;
    }
  }
  public CellSetEx getGroupHeaderCellSet() {
    return groupHeaderCellSet;
  }
  public GroupTreeNode getGroupTreeNode() {
    return groupTreeNode;
  }
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // The version byte written by writeExternal is skipped, not checked.
    in.readByte();
    groupHeaderCellSet = (CellSetEx)in.readObject();
    Object o = in.readObject();
    this.value = o;
    // Setting needCalc to false makes getDispText return this stored text directly.
    this.expStr = o==null?"":o.toString();
    this.needCalc = false;
  }
  public void setGroupHeaderCellSet(CellSetEx headerCs) {
    this.groupHeaderCellSet = headerCs;
  }  
  
  public void setGroupTreeNode(GroupTreeNode node) {
    this.groupTreeNode = node;
  }
  
  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeByte(1);
    out.writeObject(groupHeaderCellSet);
    out.writeObject(getDispText());
    
  }
}
