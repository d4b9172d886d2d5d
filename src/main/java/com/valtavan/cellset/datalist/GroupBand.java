package com.valtavan.cellset.datalist;

// 分组带：
// 组表头带及可选的组表尾带
// 分组表达式和层次取自表头带
class GroupBand {
  private Band header; // 组表头
  private Band tail;   // 组表尾，没有时为null

  /**
   * bandCount, the number of bands the template was cut into, is not kept: a group is found by
   * its header and tail, and DataList's arrays give its position.
   */
  public GroupBand(Band header, int bandCount) {
    this.header = header;
  }

  /**
   * A band belongs to the group when it is the header or the tail itself.
   */
  public boolean contains(Band band) {
    return band == header || (tail != null && band == tail);
  }

  public String getGroupExpString() {
    return header.getGroupFields();
  }

  public Band getHeader() {
    return header;
  }

  public int getHeaderStartRow() {
    return header.getStartRow();
  }

  public int getLevel() {
    return header.getLevel();
  }

  public Band getTail() {
    return tail;
  }

  public void setTail(Band tail) {
    this.tail = tail;
  }
}
