/*
 * Describes a band, a run of rows from startRow to endRow inclusive in a DataList. The constructor
 * takes the row type, level and group fields from the band's first row cell. It marks the band as
 * repeat-per-page if any row in the range repeats. It also records, for each column, whether
 * DataList.hasCellInRange finds a cell in those rows. The band type is not derived here: it stays
 * at BAND_PAGEHEADER until setBandType assigns it.
 */
package com.valtavan.cellset.datalist;

// 表格行带：
// 带起始和结束行位置
// 带内总行数，通过结束和起始位置计算
// 行类型、分组字段和层次取自带内首行
// 是否每页重复
// 列调整标志，用于调整表格列宽定义
class Band {
  /**
   * Type constants are byte values 0 to 4; bandType stays at BAND_PAGEHEADER (0) until setBandType is
   * called.
   */
  static final byte BAND_PAGEHEADER = 0;
  static final byte BAND_PAGEFOOTER = 1;
  static final byte BAND_GROUPHEADER = 2;
  static final byte BAND_GROUPTAIL = 3;
  static final byte BAND_DETAIL = 4;
  
  private byte rowType; // 首行类型
  
  private byte bandType = 0;  // 带类型
  private int startRow; // 开始行
  private int endRow;   // 结束行
  private int rowCount; // 带内行数
  private int level;    // 带级别
  
  private int bandSeq;  // 带序号
  
  private String groupFields; // 此带分组字段
  private boolean repeatPerPage; // 是否每页重复
  
  private boolean[] colAdjust; // 列调整标志
  
  public Band(int startRow, int endRow, int bandSeq, DataList dataList){
    RowCell firstRowCell = (RowCell)dataList.getRowCell(startRow);
    this.rowType = firstRowCell.getType();
    this.startRow = startRow;
    this.endRow = endRow;
    this.bandSeq = bandSeq;
    // Both ends count, so rows 3 to 5 give 3 rows.
    this.rowCount = endRow - startRow + 1;
    this.level = firstRowCell.getLevel();
    this.groupFields = firstRowCell.getGroupFields();
    
    // 判断带内是否每页重复
    for (int i = startRow; i <= endRow; i++) {
      // One repeating row is enough to mark the whole band, so the scan stops at the first one
      // found.
      if (((RowCell)dataList.getRowCell(i)).isRepeatPerPage()) {
        repeatPerPage = true;
        break;
      }
    }
    
    // 列调整判断
    int colCount = dataList.getColCount();
    // Columns are 1-based, so slot 0 is left false and the array is one longer than the column
    // count.
    colAdjust = new boolean[colCount + 1];
    for (int i = 1; i <= colCount; i++) {
      colAdjust[i] = dataList.hasCellInRange(startRow, endRow, i);
    }
  }
  
  public boolean contains(int row){
    // Both bounds are inclusive, matching how rowCount is computed.
    if (row >= startRow && row <= endRow) {
      return true;
    } else {
      return false;
    }
  }
  
  public int getBandSeq() {
    return bandSeq;
  }
  
  public byte getBandType() {
    return bandType;
  }
  
  public int getEndRow() {
    return endRow;
  }
  
  public String getGroupFields() {
    return groupFields;
  }
  
  public int getLevel() {
    return level;
  }
  
  public int getRowCount() {
    return rowCount;
  }
  
  public byte getRowType() {
    return rowType;
  }
  
  public int getStartRow() {
    return startRow;
  }
  
  public boolean isGroupBand() {
    // Only BAND_GROUPHEADER and BAND_GROUPTAIL (values 2 and 3) count as group bands.
    return bandType == BAND_GROUPHEADER || bandType == BAND_GROUPTAIL; 
  }
  
  public boolean isRepeatPerPage() {
    return repeatPerPage;
  }
  
  /**
   * The col argument must lie in 0..colCount; a larger index throws
   * ArrayIndexOutOfBoundsException, and col 0 always yields false.
   */
  public boolean needAdjustColWidth(int col) {
    return colAdjust[col];
  }
  
  public void setBandType(byte bandType) {
    this.bandType = bandType;
  }
}
