/*
 * Splits a list report into pages by height. createPages first fills shared state in
 * computeRepeatRows: the merge-region end row for every source row, and the title and summary rows
 * that repeat on each page. It then calls createPage again and again, each time from the row after
 * the previous page's end, subtracting row heights from the space left until a region no longer
 * fits or a page-break row is reached. Each stored PageRange holds a page's body start and end
 * RowIDs plus the group header and tail rows to repeat on it. getPage later turns one range into a
 * Page, so createPages must run before getPage or getPageCount return anything.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.LevelNode;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.ReportMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 按纸张高度为列表报表分页的分页器
 *
 */
public class PaperPager extends Pager {
  private DataList dataList;
  private ListEngine engine;
  /**
   * Height in the report's own unit, converted once by the constructor and read by createPages.
   */
  private float pageHeight;
  private boolean detailSplitted = true; // 默认分割明细数据区使每页显示的记录数最大化
  
  private int []rowEnds; // 每个源行所在的合并区域终点行号（含）
  private float headerHeight; // 标题区中每页重复行的高度
  private float tailHeight; // 合计区中每页重复行的高度
  private RowID []repeatHeaders, repeatTails; // 每页都需要重复显示的标题和合计行的行号
  private boolean hasRepeatHeaderGroup, hasRepeatTailGroup; // 分组头或尾是否需要每页重复显示
  private List pages = new ArrayList(); // 存放全部页的范围信息
  
  private int currentPageNo; // 当前计算的页号，从1开始
  /**
   * Only non-null while getPage builds a page; it is cleared again before getPage returns.
   */
  private Sequence currentPageRecords; // 当前页对应的记录序列

  /**
   * For unit 1 the height is scaled by 25.4/72, for unit 2 divided by 72, and otherwise kept, e.g.
   * 720 becomes 254 for unit 1 and 10 for unit 2.
   */
  public PaperPager(ListEngine engine, float height) {
    this.dataList = engine.getList();
    this.engine = engine;
    
    byte unit = dataList.getUnit();
    if (unit == 1) {
    	pageHeight = height * 25.4f / 72;
    } else if (unit == 2) {
    	pageHeight = height / 72;
    } else {
    	pageHeight = height;
    }
  }
  
  /**
   * Rebuilds rowEnds, the repeat flags and the title and summary repeat heights. createPages calls
   * it before any page is cut, so detailSplitted must already be set.
   */
  private void computeRepeatRows() {
	  this.headerHeight = 0;
	  this.tailHeight = 0;
	  DataList dataList = this.dataList;
	  Band[] bands = dataList.getBands();
	  Band titleBand = dataList.getHeaderBand();
	  Band summaryBand = dataList.getFooterBand();
	  GroupBand[] groups = dataList.getGroupBands();

	  int rowCount = dataList.getRowCount();
	  int colCount = dataList.getColCount();
	  // Indexed 1..rowCount, so slot 0 is unused.
	  int []rowEnds = new int[rowCount + 1]; // 每个源行所在的合并区域终点行号（含）
	  this.rowEnds = rowEnds;
	  
	  // 填写每行所在合并区域的终点行
	  for (int r = 1; r <= rowCount; ++r) {
		  rowEnds[r] = r;
		  for (int c = 1; c <= colCount; ++c) {
			  BaseCell cell = dataList.getNormalCell(r, c);
			  if (!cell.isSplitted()) {
				  int end = cell.getEndRow();
				  for (int i = r; i <= end; ++i) {
					  if (rowEnds[i] < end) rowEnds[i] = end;
				  }
			  }
		  }
	  }
	  
	  // 合并区域可能存在矩阵状的交错，因此要调整
	  for (int i = rowCount; i > 0; --i) {
		  if (rowEnds[i] < rowEnds[rowEnds[i]]) {
			  rowEnds[i] = rowEnds[rowEnds[i]];
		  }
	  }
	  
	  // 调整在区域边界的终点行
	  for (Band band : bands) {
		  int end = band.getEndRow();
		  for (int i = band.getStartRow(); i <= end; ++i) {
			  if (rowEnds[i] > end) rowEnds[i] = end;
		  }
	  }
	  
	  // 明细数据不分割时，明细带的每个行的终点都是整个带的范围
	  if (!detailSplitted && dataList.getDetailBand() != null) {
		  Band band = dataList.getDetailBand();
		  int end = band.getEndRow();
		  for (int i = band.getStartRow(); i <= end; ++i) {
			  rowEnds[i] = end;
		  }
	  }
	  
	  // Group header and tail bands are always kept whole, and a single repeating row in any of
	  // them turns on the matching group flag.
	  if (groups != null) {
		  for (int i = 0; i < groups.length; ++i) {
			  Band band = groups[i].getHeader();
			  int end = band.getEndRow();
			  for (int r = band.getStartRow(); r <= end; ++r) {
				  rowEnds[r] = end;
				  if (isRepeatPerPage(r)) {
					  hasRepeatHeaderGroup = true;
				  }
			  }
			  
			  if ((band = groups[i].getTail()) != null) {
				  end = band.getEndRow();
				  for (int r = band.getStartRow(); r <= end; ++r) {
					  rowEnds[r] = end;
					  if (isRepeatPerPage(r)) {
						  hasRepeatTailGroup = true;
					  }
				  }
			  }
		  }
	  }
	  
	  // 统计标题和合计都有几行，高度是多少
	  if (titleBand != null) {
		  ArrayList list = new ArrayList();
		  int titleLastRow = titleBand.getEndRow();
		  for (int r = titleBand.getStartRow(); r <= titleLastRow; ++r) {
			  if (isRepeatPerPage(r)) {
				  this.headerHeight += getRowHeight(r, 1);
				  list.add(new RowID(r, 1));
			  }
		  }
		  
		  if (list.size() > 0) {
			  this.repeatHeaders = new RowID[list.size()];
			  list.toArray(repeatHeaders);
		  }
	  }
	  
	  // Repeated summary rows are tied to the last record's index, so they show the final values.
	  if (summaryBand != null) {
		  ArrayList list = new ArrayList();
		  RowID rowID = dataList.getLastRowID();
		  int summaryLastRow = summaryBand.getEndRow();
		  for (int r = summaryBand.getStartRow(); r <= summaryLastRow; ++r) {
			  if (isRepeatPerPage(r)) {
				  this.tailHeight += getRowHeight(r, 1);
				  list.add(new RowID(r, rowID.getRecordIndex()));
			  }
		  }
		  
		  if (list.size() > 0) {
			  this.repeatTails = new RowID[list.size()];
			  list.toArray(repeatTails);
		  }
	  }
  }
  
  private boolean isRepeatPerPage(int row) {
	  RowCell rowCell = (RowCell)dataList.getRowCell(row);
	  return rowCell.isRepeatPerPage();
  }
  
  /**
   * Hidden rows add nothing to any height sum.
   */
  private float getRowHeight(int sourceRow, int sourceCol) {
	  RowCell rowCell = (RowCell)dataList.getRowCell(sourceRow);

	  // 隐藏行高度为0
	  if (rowCell.isVisible()) {
		  return dataList.getRowHeight(sourceRow, sourceCol);
	  } else {
		  return 0;
	  }
  }
  
  private float getRowsHeight(int startRow, int endRow, int sourceCol) {
	  float height = 0;
	  for (int r = startRow; r <= endRow; ++r) {
		  height += getRowHeight(r, sourceCol);
	  }
	  
	  return height;
  }
  
  /**
   * Packs whole merge regions from startRowID until the space runs out. Repeated group rows are
   * reserved first, and the band tracks which band the walk is in, so a band change can trigger
   * tail handling. Each fitted region moves the page's end row forward. A region that overflows
   * ends the page without becoming part of it.
   */
  private PageRange createPage(RowID startRowID, float pageHeight) {
	  if (pageHeight < 0) {
		  MessageManager mm = ReportMessage.get();
    	  throw new RQException(mm.getMessage("pager.pageRowOutofHeight"));
	  }
	  
	  DataList dataList = this.dataList;
	  Band band = dataList.getBandOfRow(startRowID.getSourceRow());
	  int colIndex = startRowID.getRecordIndex();
	  PageRange pageRange = new PageRange(startRowID, null);
	  float height = addRepeatGroupHeaders(band, colIndex, pageRange, pageHeight);
	  // Zero is also rejected, since repeated group rows that use up the whole page leave no room
	  // for a body row.
	  if (height <= 0) {
		  MessageManager mm = ReportMessage.get();
		  throw new RQException(mm.getMessage("pager.groupRowOutofHeight"));
	  }

	  // 这里用RowID了，要处理重复分组头和尾的情况
	  for (RowID rowID = startRowID; rowID != null; rowID = dataList.getNextRowID(rowID)) {
		  int sourceRow = rowID.getSourceRow();
		  
		  // 当前行所在合并区域的终点行
		  int rowEnd = rowEnds[sourceRow];
		  if (band.contains(sourceRow)) {
			  colIndex = rowID.getRecordIndex();
			  height -= getRowsHeight(sourceRow, rowEnd, colIndex);
			  if (height < 0) break;
		  } else { // 可能的各种组变更
			  band = dataList.getBandOfRow(sourceRow);
			  colIndex = rowID.getRecordIndex();
			  
			  // Entering a group tail may reuse rows already reserved as repeated tails instead of
			  // charging them twice.
			  if (band.getBandType() == Band.BAND_GROUPTAIL) { // 分组尾
				  height = fitRepeatGroupTails(band, colIndex, pageRange, height);
				  if (height < 0) break;
			  } else {
				  // 要处理分组头和尾，每页都要重复的情况
				  height -= getRowsHeight(sourceRow, rowEnd, colIndex);
				  if (height < 0) break;
				  height = addRepeatGroupTails(band, colIndex, pageRange, height);
				  if (height < 0) break;
			  }
		  }
		  
		  if (sourceRow != rowEnd) {
			  rowID = new RowID(rowEnd, colIndex);
		  }
		  // 只能显示完整的合并区域，所以每行结束都要写入范围
		  pageRange.setEndRow(rowID);
		 

		  // 设置了分页的行之后另起一页
		  if (isBreakPage(rowEnd)) {
			  break;
		  }
	  }
	  
	  // A null end means not even the first region fitted in the space given.
	  if (pageRange.getEndRow() == null) {
		  MessageManager mm = ReportMessage.get();
		  throw new RQException(mm.getMessage("pager.rowOutofHeight"));
	  }
	  
	  return pageRange;
  }
  
  private float getBandHeight(Band band, int colIndex) {
	  float height = 0;
	  int startRow = band.getStartRow();
	  int endRow = band.getEndRow();
	  for (int r = startRow; r <= endRow; ++r) {
		  height += getRowHeight(r, colIndex);
	  }
	  
	  return height;
  }
  
  // 计算页首需要重复的分组头和分组尾，返回剩余高度
  private float addRepeatGroupHeaders(Band band, int colIndex, PageRange pageRange, float height) {
	  // With no repeating group rows at all, nothing is reserved.
	  if (!hasRepeatHeaderGroup && !hasRepeatTailGroup) {
		  return height;
	  }
  
	  DataList dataList = this.dataList;
	  GroupBand []groups = dataList.getGroupBands();
	  
	  int headerIndex = -1;
	  int tailIndex = -1;
	  
	  byte type = band.getBandType();
	  if (type == Band.BAND_DETAIL) { // 明细带
		  headerIndex = tailIndex = groups.length - 1;
	  } else if (type == Band.BAND_GROUPHEADER) { // 分组头
		  tailIndex = indexOfBand(groups, band);
		  headerIndex = tailIndex - 1;
	  } else if (type == Band.BAND_GROUPTAIL) { // 分组尾
		  headerIndex = indexOfBand(groups, band);
		  tailIndex = headerIndex - 1;
	  } else {
		  // Title and summary bands have no group context.
		  return height;
	  }
	  
	  ArrayList headerList = new ArrayList();
	  ArrayList tailList = new ArrayList();
	  int groupIndex = headerIndex > tailIndex ? headerIndex : tailIndex;
	  LevelNode []nodes = dataList.getRootNodes();
	  LevelNode node = null;
	  // Descends one level node per group depth, following the node that contains the start
	  // record. Header rows take the node's first record and tail rows its last.
	  for (int g = 0; g <= groupIndex; ++g) {
		  node = dataList.findNode(nodes, colIndex);
		  nodes = node.getSubs();
		  if (g <= headerIndex) {
			  Band band2 = groups[g].getHeader();
			  int col = node.getStart();
			  int startRow = band2.getStartRow();
			  int nearEndRow = band2.getEndRow();
			  for (int r = startRow; r <= nearEndRow; ++r) {
				  if (isRepeatPerPage(r)) {
					  RowID rowID = new RowID(r, col);
					  height -= getRowHeight(r, col);
					  if (height < 0) {
						  return height;
					  }
					  
					  headerList.add(rowID);
				  }
			  }
		  }
		  
		  if (g <= tailIndex && (band = groups[g].getTail()) != null) {
			  int col = node.getEnd();
			  int nearEndRow = band.getEndRow();
			  int startRow = band.getStartRow();
			  // Tail rows are gathered bottom-up, outer group first, so the reversal below yields
			  // innermost group first, each in top-down row order.
			  for (int r = nearEndRow; r >= startRow; --r) {
				  if (isRepeatPerPage(r)) {
					  RowID rowID = new RowID(r, col);
					  height -= getRowHeight(r, col);
					  if (height < 0) {
						  return height;
					  }
					  
					  tailList.add(rowID);
				  }
			  }
		  }
	  }
	  
	  // 在待加分组头前，应该不会有排上去的行
	  if (headerList.size() > 0) {
		  RowID []headerArray = new RowID[headerList.size()];
		  headerList.toArray(headerArray);
		  pageRange.setRepeatGroupHeaders(headerArray);
	  }
	  
	  int len = tailList.size();
	  if (len > 0) {
		  RowID []tailArray = new RowID[len];
		  for (int i = 0, j = len - 1; i < len; ++i, --j) {
			  tailArray[i] = (RowID)tailList.get(j);
		  }
		  pageRange.setRepeatGroupTails(tailArray);
	  }
	  
	  return height;
  }
  
  /**
   * Returns the first group containing the band and throws if none does.
   */
  private int indexOfBand(GroupBand []groups, Band band) {
	  for (int i = 0, len = groups.length; i < len; ++i) {
		  if (groups[i].contains(band)) {
			  return i;
		  }
	  }
	  
	  // 带不属于任何分组
	  throw new RuntimeException();
  }
  



private boolean isBreakPage(int sourceRow) {
	RowCell rowCell = (RowCell)dataList.getRowCell(sourceRow);
	return rowCell.isBreakPage();
}

/**
 * Reserves repeated tails for groups from tailIndex outward that the page has not reserved yet. If
 * tails already exist, the band of the first one gives the level where the new ones stop, and
 * returns early when nothing is missing. New rows are placed before existing ones to keep the
 * innermost group first. Each level uses its node's last record, walking up through parents.
 */
private float addRepeatGroupTails(Band band, int colIndex, PageRange pageRange, float height) {
	  if (!hasRepeatTailGroup) {
		  return height;
	  }
	  
	  DataList dataList = this.dataList;
	  GroupBand []groups = dataList.getGroupBands();
	  
	  int tailIndex = -1;
	  byte type = band.getBandType();
	  if (type == Band.BAND_DETAIL) { // 明细带
		  tailIndex = groups.length - 1;
	  } else if (type == Band.BAND_GROUPHEADER) { // 分组头
		  tailIndex = indexOfBand(groups, band);
	  } else if (type == Band.BAND_GROUPTAIL) { // 分组尾
		  tailIndex = indexOfBand(groups, band) - 1;
	  } else {
		  return height;
	  }
	  
	  RowID []tails = pageRange.getRepeatGroupTails();
	  int headTailIndex = 0;
	  if (tails != null) {
		  // 找到第一条重复分组尾的分组层号
		  int index = tails[0].getSourceRow();
		  band = dataList.getBandOfRow(index);
		  index = dataList.getBandIndex(band) + 1;
		  
		  // 没有未排上的分组尾
		  if (index > tailIndex) {
			  return height;
		  }
		  
		  headTailIndex = index;
	  }
	  
	  ArrayList tailList = new ArrayList();
	  LevelNode node = dataList.findNodeAtDepth(colIndex, tailIndex);
	  for (int index = tailIndex; index >= headTailIndex; --index) {
		  band = groups[index].getTail();
		  if (band != null) {
			  int col = node.getEnd();
			  int startRow = band.getStartRow();
			  int nearEndRow = band.getEndRow();
			  for (int r = startRow; r <= nearEndRow; ++r) {
				  if (isRepeatPerPage(r)) {
					  RowID rowID = new RowID(r, col);
					  height -= getRowHeight(r, col);
					  if (height < 0) {
						  return height;
					  }
					  
					  tailList.add(rowID);
				  }
			  }
		  }
		  
		  node = node.getParent();
	  }
	  
	  int len = tailList.size();
	  if (len > 0) {
		  if (tails == null) {
			  RowID []tailArray = new RowID[len];
			  tailList.toArray(tailArray);
			  pageRange.setRepeatGroupTails(tailArray);
		  } else {
			  int len2 = tails.length;
			  RowID []tailArray = new RowID[len + len2];
			  tailList.toArray(tailArray);
			  System.arraycopy(tails, 0, tailArray, len, len2);
			  pageRange.setRepeatGroupTails(tailArray);
		  }
	  }
	  
	  return height;
  }
  
  /**
   * Walks the tail band's rows and skips, in order, those matching the leading reserved tails by
   * source row, charging only the rest. For reserved rows 7 and 9 and a band of rows 7..9, row 8
   * is charged and k reaches 2. Matched tails now lie in the body and are dropped from the
   * reserve. Without reserved tails the whole band is charged.
   */
  private float fitRepeatGroupTails(Band band, int colIndex, PageRange pageRange, float height) {
	  RowID []tails = pageRange.getRepeatGroupTails();
	  if (tails != null) {
		  int startRow = band.getStartRow();
		  int nearEndRow = band.getEndRow();
		  
		  // 姑且认为加分组尾时一条记录也放得下
		  int k = 0;
		  int len = tails.length;
		  for (int r = startRow; r <= nearEndRow; ++r) {
			  if (k < len && tails[k].getSourceRow() == r) ++k;
			  else {
				  height -= getRowHeight(r, colIndex);
				  if (height < 0) {
					 return height;
				  }
				  
				  
			  }
		  }
		  
		  // 所有的分组尾都能排上
		  if (k == len) {
			  pageRange.setRepeatGroupTails(null);
			  return height;
		  } else if (k > 0) {
			  RowID []newTails = new RowID[len - k];
			  System.arraycopy(tails, k, newTails, 0, newTails.length);
			  pageRange.setRepeatGroupTails(newTails);
			  return height;
		  } else {
			  return height;
		  }
	  } else {
		  height -= getBandHeight(band, colIndex);
		  return height;
	  }
  }
  
  /**
   * The first page only loses the repeated summary height, while later pages also lose the
   * repeated title height, e.g. 100, 10 and 8 give 92 and then 82.
   */
  public void createPages() {
	  this.pages.clear();
	  
	  RowID startRowID = dataList.getFirstRowID();
	  // An empty list produces no pages, and computeRepeatRows is skipped.
	  if (startRowID == null) {
		  // 空表，一页也没有
		  return;
	  } else {
		  computeRepeatRows();
	  }
	  
	  DataList dataList = this.dataList;
	  List pages = this.pages;
	  
	  PageRange pageRange = createPage(startRowID, pageHeight - tailHeight);
	  pages.add(pageRange);
	  
	  RowID nextRowID = dataList.getNextRowID(pageRange.getEndRow());
	  float height = pageHeight - headerHeight - tailHeight;
	  while (nextRowID != null) {
		  pageRange = createPage(nextRowID, height);
		  pages.add(pageRange);
		  nextRowID = dataList.getNextRowID(pageRange.getEndRow());
	  }

	  // 最后一页从合计区的重复行开始时，并入上一页
	  int len = pages.size();
	  // A final page that starts at or after the first repeated summary row is merged into the
	  // page before, which is extended to the last row. That page then becomes the last, so
	  // getPage no longer appends the repeated summary rows to it.
	  if (len > 1 && tailHeight > 0) {
		  pageRange = (PageRange)pages.get(len - 1);
		  if (pageRange.getStartRow().getSourceRow() >= repeatTails[0].getSourceRow()) {
			  pages.remove(len - 1);
			  pageRange = (PageRange)pages.get(len - 2);
			  pageRange.setEndRow(dataList.getLastRowID());
		  }
	  }
  }
  
  public int getCurrentPageNo() {
	  return currentPageNo;
  }
  
  public Sequence getCurrentPageRecords() {
	  return currentPageRecords;
  }
  
  public boolean getDetialSplitted() {
	  return detailSplitted;
  }
  
  public ListEngine getListEngine() {
	  return engine;
  }
  
  /**
   * Page rows run in this order: repeated title rows (skipped on the first page), repeated group
   * headers, the body from start to end inclusive, repeated group tails, then repeated summary
   * rows (skipped on the last page). bodyStartRow and bodyEndRow are 1-based positions, e.g. two
   * title rows, one group header and five body rows give 4..8.
   */
  public Page getPage(int index) {
	  Sequence records = new Sequence();
	  this.currentPageRecords = records;
	  this.currentPageNo = index + 1;
	  
	  DataList dataList = this.dataList;
	  // The pager is registered on the data list before any cell is filled.
	  dataList.setPager(this);
	  
	  ListEngine engine = this.engine;
	  PageRange pageRange = (PageRange)pages.get(index);
	  
	  // 放行ID的ArrayList，最后要转换为Page需要的RowID[]
	  ArrayList rowIDList = new ArrayList();
	  // 构造RowID序列
	  RowID []headers = this.repeatHeaders;
	  if (index != 0 && headers != null) {
		  for (RowID header : headers) {
			  rowIDList.add(header);
		  }
	  }
	  
	  if ((headers = pageRange.getRepeatGroupHeaders()) != null) {
		  for (RowID header : headers) {
			  rowIDList.add(header);
		  }
	  }
	  
	  int bodyStartRow = rowIDList.size() + 1;
	  RowID startRowID = pageRange.getStartRow();
	  RowID endRowID = pageRange.getEndRow();
	  // Stops before the end row, which is added after the loop, so the end must be reachable from
	  // the start through getNextRowID.
	  for (RowID rowID = startRowID; !rowID.isEquals(endRowID); rowID = dataList.getNextRowID(rowID)) {
		  rowIDList.add(rowID);
		  records.add(dataList.getRecord(rowID));
	  }
	  
	  rowIDList.add(endRowID);
	  records.add(dataList.getRecord(endRowID));
	  
	  int bodyEndRow = rowIDList.size();
	  
	  RowID []tails = pageRange.getRepeatGroupTails();
	  if (tails != null) {
		  for (RowID tail : tails) {
			  rowIDList.add(tail);
		  }
	  }
	  
	  tails = repeatTails;
	  if (currentPageNo != pages.size() && tails != null) {
		  for (RowID tail : tails) {
			  rowIDList.add(tail);
		  }
	  }
	  
	  int colCount = dataList.getColCount();
	  int rowCount = rowIDList.size();
	  RowID []rowIDs = new RowID[rowCount];
	  rowIDList.toArray(rowIDs);
	  
	  Page page = new Page(rowCount, colCount);
	  page.setStartRow(bodyStartRow);
	  page.setEndRow(bodyEndRow);
	  page.setRowIDs(rowIDs);
	  
	  for (int c = 1; c <= colCount; ++c) {
		  page.setColCell(c, engine.cloneColCell(c));
	  }
	  
	  for (int r = 1; r <= rowCount; ++r) {
		  RowID rowID = rowIDs[r - 1];
		  int sourceRow = rowID.getSourceRow();
		  int colIndex = rowID.getRecordIndex();
		  
		  RowCell rowCell = engine.cloneRowCell(sourceRow, colIndex);
		  rowCell.setRow(r);
		  page.setRowCell(r, rowCell);
		  for (int c = 1; c <= colCount; ++c) {
			  BaseCell cell = engine.getPageCell(sourceRow, c, colIndex);
			  cell.setCellSet(page);
			  
			  // Recounts a vertical merge from the rows this page actually holds, counting the
			  // following rows whose source lies after this row and within the merge, and stopping
			  // at the first that does not. A cell at source row 4 merged over 3 rows, followed by
			  // rows 5 and 9, gets 2.
			  int rowMergedCount = cell.getRowMergedCount();
			  if (rowMergedCount > 1) {
				  int lastSourceRow = sourceRow + rowMergedCount - 1;
				  int len = 1; // 加上自己
				  for (int i = r; i < rowCount; ++i) {
					  int next = rowIDs[i].getSourceRow();
					  if (next > lastSourceRow || next <= sourceRow) {
						  break;
					  } else {
						  ++len;
					  }
				  }
				  
				  cell.setRowMergedCount(len);
			  }
			  
			  cell.setRow(r);
			  page.setCell(r, c, cell);
		  }
	  }
	  
	  page.fill(engine);
	  this.currentPageRecords = null;
	  return page;
  }
  
  public int getPageCount() {
	  return pages.size();
  }

  /**
   * Pages are split only vertically, so there is always exactly one page across and one down.
   */
  public int getXPageCount() {
	  return 1;
  }
  
  public int getYPageCount() {
	  return 1;
  }

  /**
   * 设置分页时是否分割明细数据的区域，参数缺省为true表示分割明细区域，每页显示的记录数最大化
   */
  public void setDetailSplitted(boolean detailSplitted) {
	  this.detailSplitted = detailSplitted;
  }

  /**
   * Holds the same data as PageRange: body start and end plus repeated group header and tail rows.
   */
  private static class PageInfo {
	  private RowID startRow; // 不含重复行
	  private RowID endRow; // 不含重复行
	  private RowID []repeatGroupHeaders; // 以RowID标识的行序列
	  private RowID []repeatGroupTails;
	  
	  public PageInfo(RowID startRow, RowID endRow, RowID[] repeatGroupHeaders, RowID[] repeatGroupTails) {
		  this.startRow = startRow;
		  this.endRow = endRow;
		  this.repeatGroupHeaders = repeatGroupHeaders;
		  this.repeatGroupTails = repeatGroupTails;
	  }
	  
	  public PageInfo(RowID startRow, RowID endRow) {
		  this.startRow = startRow;
		  this.endRow = endRow;
	  }
	  
	  public PageInfo() {}
	  
	  public RowID getEndRow() {
		  return endRow;
	  }

	  public RowID[] getRepeatGroupHeaders() {
		  return repeatGroupHeaders;
	  }

	  public RowID[] getRepeatGroupTails() {
		  return repeatGroupTails;
	  }

	  public RowID getStartRow() {
		  return startRow;
	  }

	  public void setEndRow(RowID endRow) {
		  this.endRow = endRow;
	  }

	  public void setRepeatGroupHeaders(RowID[] repeatGroupHeaders) {
		  this.repeatGroupHeaders = repeatGroupHeaders;
	  }

	  public void setRepeatGroupTails(RowID[] repeatGroupTails) {
		  this.repeatGroupTails = repeatGroupTails;
	  }

	  public void setStartRow(RowID startRow) {
		  this.startRow = startRow;
	  }
  }
 
  /**
   * One page found by createPage. endRow stays null until a region fits. repeatGroupTails lists
   * the innermost group first and shrinks as fitRepeatGroupTails moves rows into the body.
   */
  private static class PageRange {
	  private RowID startRow;
	  private RowID endRow;
	  private RowID []repeatGroupHeaders;
	  private RowID []repeatGroupTails;
	  
	  public PageRange() {}
	  
	  public PageRange(RowID startRow, RowID endRow) {
		  this.startRow = startRow;
		  this.endRow = endRow;
	  }
	  
	  public PageRange(RowID startRow, RowID endRow, RowID []repeatGroupHeaders, RowID []repeatGroupTails) {
		  this.startRow = startRow;
		  this.endRow = endRow;
		  this.repeatGroupHeaders = repeatGroupHeaders;
		  this.repeatGroupTails = repeatGroupTails;
	  }
	  
	  public RowID getEndRow() {
		return endRow;
	  }
	  public RowID[] getRepeatGroupHeaders() {
		return repeatGroupHeaders;
	  }
	  public RowID[] getRepeatGroupTails() {
		return repeatGroupTails;
	  }
	  public RowID getStartRow() {
		return startRow;
	  }
	  public void setEndRow(RowID endRow) {
		this.endRow = endRow;
	  }
	  public void setRepeatGroupHeaders(RowID[] repeatGroupHeaders) {
		this.repeatGroupHeaders = repeatGroupHeaders;
	  }
	  public void setRepeatGroupTails(RowID[] repeatGroupTails) {
		this.repeatGroupTails = repeatGroupTails;
	  }
	  public void setStartRow(RowID startRow) {
		this.startRow = startRow;
	  }
  }
 
}
