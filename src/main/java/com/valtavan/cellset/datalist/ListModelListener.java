package com.valtavan.cellset.datalist;

/**
 * listen to the cell action, 
 * such as click, before edit, after edit
 */
public interface ListModelListener {
  /**
   * trigger onClick event of listener
   * @param dataList ListModel
   * @param row int
   * @param col String
   * @return int
   */
  public int click(ListModel dataList, int row, String col);
  /**
   * trigger loseFocus event of listener
   * @param dataList ListModel
   * @param row int
   * @param col String
   * @param oldValue Object
   * @param value Object
   * @return int
   */
  public int change(ListModel dataList, int row, String col, Object oldValue, Object value);
  /**
   * get reason of triger
   * @return String
   */
  public String getCause();
  /**
   * trigger beforeEdit event of listener
   * @param dataList ListModel
   * @param row int
   * @param col String
   * @return int
   */
  public int enter(ListModel dataList, int row, String col);
  /**
   * trigger afterEdit event of listener
   * @param dataList ListModel
   * @param row int
   * @param col String
   * @return int
   */
  public int leave(ListModel dataList, int row, String col);
}
