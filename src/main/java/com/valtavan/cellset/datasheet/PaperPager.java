/*
 * Splits an expanded sheet into paper pages, working in expanded row and column indexes from the
 * SheetEngine while looking up merge spans and group structure by the source indexes of the
 * DataSheet. computeLayout must run first. It fills the merge-span tables, the runs of header and
 * footer rows and columns that repeat on every page, the body area between them, and, for each
 * source row, the group header rows above it and the group tail rows below it that should be
 * reprinted. The split methods then build pages one at a time: a make*Range method reserves room
 * for the repeating group headers and tails that apply at the page start, then adds whole merge
 * blocks until the width, height or row-count budget runs out or a page-break row is hit. A
 * rowRepeats array, created for each split pass and shared by its pages, maps each source row or
 * column of a repeating group header or tail to the expanded index last seen for it, so later
 * pages reprint the right instance.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.Pager;
import com.valtavan.cellset.common.PagerInfo;
import com.valtavan.common.Area;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.resources.ReportMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * All row and column indexes are 1-based: loops start at 1 and every index array is sized count +
 * 1, leaving slot 0 unused.
 */
public class PaperPager extends Pager {
	/**
	 * Source of the expanded rows and columns; every getRowCell or getColCell result is cast to
	 * ExtRowCell or ExtColCell, whose source index links back to the DataSheet.
	 */
	private SheetEngine sheetEngine;
	
	/**
	 * Supplies the page format, pager style, table column count and rows per page that choose
	 * between the split modes.
	 */
	private PagerInfo pagerInfo;
	
	//分组行端的起止行的映射表
	private int []rowSpanEnds;
	
	//分组列端的起止列的映射表
	private int []colSpanEnds;
	
	//每页重复的顶端行的高度
	private float topRepeatHeight;
	
	//每页重复的尾端行的高度
	private float bottomRepeatHeight;
	
	//每页重复的左侧列的宽度
	private float leftRepeatWidth;
	
	//每页重复的右侧列的宽度
	private float rightRepeatWidth;
	
	//每页重复的顶端行的数组，值是行号
	private int []topRepeatRows;
	
	//每页重复的尾端行的数组，值是行号
	private int []bottomRepeatRows;
	
	//每页重复的左边列的数组，值是列号
	private int []leftRepeatCols;
	
	//每页重复的右边列的数组，值是列号
	private int []rightRepeatCols;
	
	/**
	 * Indexed by source row; each entry lists, top-down, the source rows of repeating group
	 * headers still open above that row, or is null when there are none.
	 */
	private int [][]rowGroupHeaders;
	/**
	 * Indexed by source row; each entry lists the repeating group tail rows below that row in
	 * increasing row order, so the nearest tail comes first, or is null when there are none.
	 */
	private int [][]rowGroupTails;
	
	/**
	 * Column counterparts of rowGroupHeaders and rowGroupTails, indexed by source column; a null
	 * entry means nothing is reserved for that column.
	 */
	private int [][]colGroupHeaders;
	private int [][]colGroupTails;
	
	//不重复打印顶端和尾端行列后的页面区域
	private Area pageArea;
	
	/**
	 * Page list whose size getPageCount reports; layoutPages clears it before splitting.
	 */
	private List pages = new ArrayList();
	
	private int currentPageNo;
	
	/**
	 * Only stores its arguments; no layout exists until createPages runs computeLayout.
	 */
	public PaperPager(SheetEngine sheetEngine, PagerInfo pagerInfo) {
		this.sheetEngine = sheetEngine;
		this.pagerInfo = pagerInfo;
	}
	
	/**
	 * Fills every table the split methods read, in three stages: merge spans per source row and
	 * column, then the repeating header and footer runs with pageArea, then the group header and
	 * tail lists per source row.
	 */
	private void computeLayout(){
		SheetEngine sheetEngine = this.sheetEngine;
		DataSheet dataSheet = sheetEngine.getDataSheet();
		
		int rowCount = dataSheet.getRowCount();
		int colCount = dataSheet.getColCount();
		
		int []rowSpanEnds = new int[rowCount + 1];
		this.rowSpanEnds = rowSpanEnds;
		
		// Each row is seeded with itself, then each non-null, non-splitted cell found in the row
		// raises the entries of the rows it covers to its end row; for example, a cell at row 4
		// ending at row 6 sets entry 4 to at least 6.
		for(int r = 1; r <= rowCount; ++r){
			rowSpanEnds[r] = r;
			
			for(int c = 1; c <= colCount; ++c){
				BaseCell cell = dataSheet.getNormalCell(r, c);
				if(cell != null && !cell.isSplitted()){
					int endRow = cell.getEndRow();
					for(int j = r; j <= endRow; j++){
						if(rowSpanEnds[j] < endRow){
							rowSpanEnds[j] = endRow;
						}
					}
				}
			}
		}
		
		// The backward pass chains overlapping spans: an entry's target row e, when it lies below
		// r, has already been visited, so row 1 reaching 3 while row 3 reaches 5 leaves
		// rowSpanEnds[1] = 5 and the whole block is kept together.
		for(int r = rowCount; r > 0; r--){
			if(rowSpanEnds[r] < rowSpanEnds[rowSpanEnds[r]]){
				rowSpanEnds[r] = rowSpanEnds[rowSpanEnds[r]];
			}
		}
		
		// The same two passes for columns, driven by each cell's end column.
		int []colSpanEnds = new int[colCount + 1];
		this.colSpanEnds = colSpanEnds;
		
		for(int c = 1; c <= colCount; ++c){
			colSpanEnds[c] = c;
			
			for(int r = 1; r <= rowCount; ++r){
				BaseCell cell = dataSheet.getNormalCell(r, c);
				if(cell != null && !cell.isSplitted()){
					int endCol = cell.getEndCol();
					for(int k = c; k <= endCol; k++){
						if(colSpanEnds[k] < endCol){
							colSpanEnds[k] = endCol;
						}
					}
				}
			}
		}
		
		for(int c = colCount; c > 0; c--){
			if(colSpanEnds[c] < colSpanEnds[colSpanEnds[c]]){
				colSpanEnds[c] = colSpanEnds[colSpanEnds[c]];
			}
		}
		
		// From here on the indexes are expanded ones from the SheetEngine; top, bottom, left and
		// right default to the full extent and are narrowed by the scans below.
		int rowCount2 = sheetEngine.getRowCount();
		int colCount2 = sheetEngine.getColCount();
		
		int top = 1;
		int bottom = rowCount2;
		int left = 1;
		int right = colCount2;
		
		this.topRepeatHeight = 0.0f;
		this.bottomRepeatHeight = 0.0f;
		this.leftRepeatWidth = 0.0f;
		this.rightRepeatWidth = 0.0f;
		
		IntArrayList topRepeatRows = new IntArrayList();
		IntArrayList bottomRepeatRows = new IntArrayList();
		IntArrayList leftRepeatCols = new IntArrayList();
		IntArrayList rightRepeatCols = new IntArrayList();
		
		//顶端行的类型为1、3、5
		for(int r = 1; r <= rowCount2; ++r){
			// The scan stops at the first row that is not a page, title or table header, and that
			// row becomes top; only the repeating rows met before it add their height and index.
			ExtRowCell rowCell = (ExtRowCell)sheetEngine.getRowCell(r);
			byte type = rowCell.getType();
			if(type != RowCell.TYPE_PAGEHEADER && 
				type != RowCell.TYPE_TITLEHEADER && 
				type != RowCell.TYPE_TABLEHEADER){
				top = r;
				break;
			}
			
			if(rowCell.isRepeatPerPage()){
				this.topRepeatHeight += getRowHeight(r);
				topRepeatRows.addInt(r);
			}
		}
		
		//尾端行的类型为2、4、6
		for(int r = rowCount2; r > 0; --r){
			// Because this scan runs upward, bottomRepeatRows fills from the last row inward, so
			// its final element is the topmost repeating footer row, which splitRowsByHeight
			// relies on.
			ExtRowCell rowCell = (ExtRowCell) sheetEngine.getRowCell(r);
			byte type = rowCell.getType();
			if(type != RowCell.TYPE_PAGEFOOTER && 
				type != RowCell.TYPE_TITLETAIL && 
				type != RowCell.TYPE_TABLETAIL){
				bottom = r;
				break;
			}
			
			if(rowCell.isRepeatPerPage()){
				this.bottomRepeatHeight += getRowHeight(r);
				bottomRepeatRows.addInt(r);
			}
		}
		
		// Columns use a single header type and a single tail type per side; hidden columns add 0
		// width through getColWidth.
		for(int c = 1; c <= colCount2; ++c){
			ExtColCell colCell = (ExtColCell)sheetEngine.getColCell(c);
			byte type = colCell.getType();
			if(type != ColCell.TYPE_TABLEHEADER){
				left = c;
				break;
			}
			
			if(colCell.isRepeatPerPage()){
				this.leftRepeatWidth += getColWidth(c);
				leftRepeatCols.addInt(c);
			}
		}
		
		for(int c = colCount2; c > 0; --c){
			ExtColCell colCell = (ExtColCell)sheetEngine.getColCell(c);
			byte type = colCell.getType();
			if(type != ColCell.TYPE_TABLETAIL){
				right = c;
				break;
			}
			
			if(colCell.isRepeatPerPage()){
				this.rightRepeatWidth += getColWidth(c);
				rightRepeatCols.addInt(c);
			}
		}
		
		// pageArea spans the body between the header and footer runs; splitRowsByCount starts its
		// first fill at its begin row and compares pages against its end row.
		this.pageArea = new Area(top, left, bottom, right);
		
		// Each repeat array is assigned only when non-empty, so an empty run leaves the field
		// null; splitRowsByHeight and splitColsByWidth test for null rather than for length.
		if(topRepeatRows.size() > 0){
			this.topRepeatRows = topRepeatRows.toIntArray();
		}
		
		if(bottomRepeatRows.size() > 0){
			this.bottomRepeatRows = bottomRepeatRows.toIntArray();
		}
		
		if(leftRepeatCols.size() > 0){
			this.leftRepeatCols = leftRepeatCols.toIntArray();
		}
		
		if(rightRepeatCols.size() > 0){
			this.rightRepeatCols = rightRepeatCols.toIntArray();
		}
		
		// The group tables are sized by the source row and column counts because they are indexed
		// by source index, not by expanded index.
		rowGroupHeaders =  new int[rowCount + 1][];
		rowGroupTails = new int[rowCount + 1][];
		
		colGroupHeaders =  new int[colCount + 1][];
		colGroupTails = new int[colCount + 1][];
		
		IntArrayList groupRepeatRows = new IntArrayList();
		
		// The body bounds are mapped back to source rows and columns so that the group scan below
		// runs from topSourceRow to bottomSourceRow.
		int topSourceRow = ((ExtRowCell)sheetEngine.getRowCell(top)).getSourceRow();
		int bottomSourceRow = ((ExtRowCell)sheetEngine.getRowCell(bottom)).getSourceRow();
		
		int leftSourceCol = ((ExtColCell)sheetEngine.getColCell(left)).getSourceCol();
		int rightSourceCol = ((ExtColCell)sheetEngine.getColCell(right)).getSourceCol();
		
		// For each source row r, the stack of repeating group headers above it and the list of
		// repeating group tails below it are rebuilt from scratch, considering only rows whose
		// level is at most r's level.
		for(int r = topSourceRow; r <= bottomSourceRow; ++r){
			int level = dataSheet.getRowCell(r).getLevel();
			
			groupRepeatRows.clear();
			
			for(int i = topSourceRow; i < r; i++){
				RowCell rowCell = (RowCell)dataSheet.getRowCell(i);
				int rowLevel = rowCell.getLevel();
				
				if(rowLevel <= level){
					//分组表头
					if(rowCell.getType() == RowCell.TYPE_GROUPHEADER){
						int groupLevel = rowCell.getGroupLevel();
						
						// A header pops earlier stack entries of the same level and group level
						// unless such an entry lies on the previous row (i - row <= 1), where
						// popping stops; for example, headers at rows 3 and 4 of one group both
						// remain, while a new one at row 10 removes both.
						int k = groupRepeatRows.size() - 1;
						for(; k >= 0; k--){
							RowCell headCell =  (RowCell)dataSheet.getRowCell(groupRepeatRows.getInt(k));
							if(headCell.getLevel() == rowLevel && headCell.getGroupLevel() == groupLevel){
								if(i - headCell.getRow() > 1){
									groupRepeatRows.removeIntAt(k);
								}else{
									break;
								}
							}else{
								break;
							}
						}
						
						// Only repeating headers are pushed, but the popping above happens for any
						// header, so a non-repeating header still ends the previous one of its
						// kind.
						if(rowCell.isRepeatPerPage()){
							groupRepeatRows.addInt(i);
						}
					//分组表尾
					}else if(rowCell.getType() == RowCell.TYPE_GROUPTAIL){
						// A tail closes its group: every stacked header whose level is at least
						// the tail's level is popped, and popping stops at the first shallower
						// one.
						for(int k = groupRepeatRows.size() - 1; k >= 0; k--){
							RowCell groupCell = (RowCell)dataSheet.getRowCell(groupRepeatRows.getInt(k));
							if(groupCell.getLevel() >= rowLevel){
								groupRepeatRows.removeIntAt(k);
							}else{
								break;
							}
						}
					}
				}
			}
			
			if(groupRepeatRows.size() > 0){
				rowGroupHeaders[r] = groupRepeatRows.toIntArray();
			}
			
			// The tail scan walks the rows below r in order, so the collected tails run from
			// nearest to farthest.
			groupRepeatRows.clear();
			
			for(int i = r + 1; i <= bottomSourceRow; ++i){
				RowCell rowCell = (RowCell)dataSheet.getRowCell(i);
				int rowLevel = rowCell.getLevel();
				if(rowLevel <= level){		
					// A master row moves i past the rowSpan(i) rows that begin at it, so tails inside
					// that block are not collected.
					if(rowCell.isMasterRow()){
						int bottom1 = i + dataSheet.rowSpan(i) - 1;
						i = bottom1;
					}else{
						if(rowCell.getType() == RowCell.TYPE_GROUPTAIL){
							if(groupRepeatRows.size() > 0){
								RowCell groupCell = (RowCell)dataSheet.getRowCell(groupRepeatRows.getInt(groupRepeatRows.size() - 1));
								// A tail is added unless it matches the last collected tail in
								// level and group level and does not sit on the next row after it;
								// for example, tails of one group at rows 10 and 20 keep only 10,
								// while one at row 11 would also be kept.
								if(groupCell.getLevel() != rowLevel || groupCell.getGroupLevel() != rowCell.getGroupLevel() || i - groupCell.getRow() <= 1){
									if(rowCell.isRepeatPerPage()){
										groupRepeatRows.addInt(i);
									}
								}
							}else if(rowCell.isRepeatPerPage()){
								groupRepeatRows.addInt(i);
							}
						}
					}
				}
			}
			
			if(groupRepeatRows.size() > 0){
				rowGroupTails[r] = groupRepeatRows.toIntArray();
			}
		}
	}
	
	/**
	 * One page's extent along rows or columns in expanded indexes, with start and end inclusive;
	 * end stays 0 until a whole block fits, which the make*Range methods test to detect an empty
	 * page.
	 */
	private static class PageSpan{
		private int start;
		
		private int end;
		
		/**
		 * These hold expanded indexes; tails are ordered nearest first, and the fill loops drop
		 * element 0 when they reach a repeating tail row.
		 */
		private int []repeatGroupHeaders;
		private int []repeatGroupTails;
		
		public PageSpan(int start, int end){
			this.start = start;
			this.end = end;
		}
		
		public int getEnd(){
			return end;
		}
		
		public int []getRepeatGroupHeaders() {
			return repeatGroupHeaders;
		}
		
		public int []getRepeatGroupTails() {
			return repeatGroupTails;
		}
		
		public int getStart(){
			return start;
		}
		
		public void setEnd(int end){
			this.end = end;
		}
		
		public void setRepeatGroupHeaders(int []repeatGroupHeaders) {
			this.repeatGroupHeaders = repeatGroupHeaders;
		}
		
		public void setRepeatGroupTails(int []repeatGroupTails) {
			this.repeatGroupTails = repeatGroupTails;
		}
		
		public void setStart(int start){
			this.start = start;
		}
	}
	
	/**
	 * A page-break flag on the last column of a block ends the current page right after that
	 * block.
	 */
	private boolean isColBreakPage(int col){
		ExtColCell c = (ExtColCell)sheetEngine.getColCell(col);
		return c.isBreakPage();
	}
	
	private boolean isRowBreakPage(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		return r.isBreakPage();
	}
	
	private boolean isColRepeatPerPage(int col){
		ExtColCell c = (ExtColCell)sheetEngine.getColCell(col);
		return c.isRepeatPerPage();
	}
	
	private boolean isRowRepeatPerPage(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		return r.isRepeatPerPage();
	}
	
	/**
	 * The group lookups translate the expanded index to its source index first, because the group
	 * tables are keyed by source index.
	 */
	private int []getColGroupHeaders(int col){
		return colGroupHeaders[getColSourceCol(col)];
	}
	
	private int []getRowGroupHeaders(int row){
		return rowGroupHeaders[getRowSourceRow(row)];
	}
	
	private int []getColGroupTails(int col){
		return colGroupTails[getColSourceCol(col)];
	}
	
	private int []getRowGroupTails(int row){
		return rowGroupTails[getRowSourceRow(row)];
	}
	
	/**
	 * Returns the expanded column where the merge block starting at start ends, meaning the first
	 * later column whose source equals colSpanEnds of start's source, or start itself when the
	 * block is a single column.
	 */
	private int getColTailIndex(int start){
		int sourceCol = getColSourceCol(start);
		int group = colSpanEnds[sourceCol];
		if(group == sourceCol) return start;
		
		SheetEngine sh = sheetEngine;
		int colCount = sh.getColCount();
		
		for(int i = start + 1; i <= colCount; ++i){
			int sourceEndCol = ((ExtColCell)sh.getColCell(i)).getSourceCol();
			if(sourceEndCol == group) return i;
		}
		throw new RuntimeException();
	}

	/**
	 * For example, expanded row 12 from source row 4 with rowSpanEnds[4] = 6 ends at the first
	 * expanded row after 12 whose source is 6; a RuntimeException is thrown when no such row
	 * exists.
	 */
	private int getRowTailIndex(int start){
		int sourceRow = getRowSourceRow(start);
		int group = rowSpanEnds[sourceRow];
		if(group == sourceRow) return start;
		
		SheetEngine sh = sheetEngine;
		int rowCount = sh.getRowCount();
		
		for(int i = start + 1; i <= rowCount; ++i){
			int sourceEndRow = ((ExtRowCell)sh.getRowCell(i)).getSourceRow();
			if(sourceEndRow == group) return i;
		}
		throw new RuntimeException();
	}
	
	/**
	 * Converts the imageable width from points: unit 1 multiplies by 25.4/72 to give millimetres,
	 * unit 2 divides by 72 to give inches, and any other unit keeps points; for example, 468
	 * points give 165.1 under unit 1.
	 */
	private float getPageWidth(){
		float pageWidth = (float)pagerInfo.getPageFormat().getImageableWidth();
		// An infinite width is returned unchanged so that callers such as createPages can compare
		// it against Float.POSITIVE_INFINITY.
		if(pageWidth == Float.POSITIVE_INFINITY){
			return pageWidth;
		}
		//页面尺寸以1/72英寸为单位，按报表单位换算
		byte unit = sheetEngine.getDataSheet().getUnit();
		if(unit == 1){
			pageWidth = (pageWidth * 25.4f) / 72;
		} else if(unit == 2){
			pageWidth = pageWidth/72;
		}
		return pageWidth;
	}
	
	/**
	 * Same conversion as getPageWidth, applied to the imageable height.
	 */
	private float getPageHeight(){
		float pageHeight = (float)pagerInfo.getPageFormat().getImageableHeight();
		if(pageHeight == Float.POSITIVE_INFINITY){
			return pageHeight;
		}
		//页面尺寸以1/72英寸为单位，按报表单位换算
		byte unit = sheetEngine.getDataSheet().getUnit();
		if(unit == 1){
			pageHeight = (pageHeight * 25.4f) / 72;
		} else if(unit == 2){
			pageHeight = pageHeight/72;
		}
		return pageHeight;
	}
	
	/**
	 * Hidden columns and rows measure 0, so they consume no page space but are still included in
	 * the page ranges.
	 */
	private float getColWidth(int col){
		ExtColCell c = (ExtColCell)sheetEngine.getColCell(col);
		if(c.isVisible()) return c.getWidth();
		return 0;
	}
	
	private float getRowHeight(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		if(r.isVisible()) return r.getHeight();
		return 0;
	}
	
	private int getColType(int col){
		ExtColCell c = (ExtColCell)sheetEngine.getColCell(col);
		return c.getType();
	}

	private int getRowType(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		return r.getType();
	}

	private int getColLevel(int col){
		ExtColCell c = (ExtColCell)sheetEngine.getColCell(col);
		return c.getLevel();
	}

	private int getRowLevel(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		return r.getLevel();
	}
	
	private int getColSourceCol(int col){
		ExtColCell c = (ExtColCell)sheetEngine.getColCell(col);
		return c.getSourceCol();
	}
	
	private int getRowSourceRow(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		return r.getSourceRow();
	}
	
	/**
	 * Counts 1 for a visible row and 0 for a hidden one, so count-based paging limits visible rows
	 * only.
	 */
	private int getVisibleRowCount(int row){
		ExtRowCell r = (ExtRowCell)sheetEngine.getRowCell(row);
		if(r.isVisible()) return 1;
		return 0;
	}
	
	/**
	 * Called when the level changes in mid-page, it brings the page's reserved tails up to those
	 * listed for startIndex and returns the width left after charging the new ones. With nothing
	 * reserved yet, all tails are resolved; with the same count, nothing changes; otherwise the
	 * old array is kept at the end and only the leading groupTailCount - oldCount tails are
	 * resolved and charged. When the result is negative, the page span is left unchanged.
	 */
	private float updateColRepeatTailsByWidth(int startIndex, int []rowRepeats, PageSpan pageSpan, float width){
		int []groupTails = getColGroupTails(startIndex);
		if(groupTails == null){
			return width;
		}
		int groupTailCount = groupTails.length;
		
		int []oldRepeatTails = pageSpan.getRepeatGroupTails();
		if(oldRepeatTails == null) {
			int []repeatGroupTails = new int[groupTailCount];
			int groupTail;
			for(int i = 0; i < groupTailCount; ++i){
				groupTail = groupTails[i];
				
				int n = rowRepeats[groupTail];
				
				// A tail with no expanded index cached in rowRepeats is looked up as the first
				// expanded column after startIndex with that source, and the result is cached for
				// later pages.
				if(n < 1){
					int colCount = sheetEngine.getColCount();
					for(int j = startIndex + 1; j <= colCount; ++j){
						if(getColSourceCol(j) == groupTail) {
							n = j;
							rowRepeats[groupTail] = j;
							break;
						}
					}
				}
				
				repeatGroupTails[i] = n;
				
				width -= getColWidth(n);
				if(width < 0){
					return width;
				}
			}
			
			pageSpan.setRepeatGroupTails(repeatGroupTails);
			return width;
		}
		
		int oldCount = oldRepeatTails.length;
		if(oldCount == groupTailCount) return width;
		
		int []repeatGroupTails = new int[groupTailCount];
		int count = groupTailCount - oldCount;
		
		//将原有的重复表尾复制到数组末尾
		System.arraycopy(oldRepeatTails, 0, repeatGroupTails, count, oldCount);
		
		int groupTail;
		for(int i = 0; i < count; ++i){
			groupTail = groupTails[i];
			
			int n = rowRepeats[groupTail];
			if(n < 1){
				int colCount = sheetEngine.getColCount();
				for(int j = startIndex + 1; j <= colCount; ++j){
					if(getColSourceCol(j) == groupTail) {
						n = j;
						rowRepeats[groupTail] = j;
						break;
					}
				}
			}
			
			repeatGroupTails[i] = n;
			
			width -= getColWidth(n);
			if(width < 0){
				return width;
			}
		}
		
		pageSpan.setRepeatGroupTails(repeatGroupTails);
		return width;
	}
	
	/**
	 * Row version of updateColRepeatTailsByWidth that charges visible rows through
	 * getVisibleRowCount instead of width.
	 */
	private int updateRowRepeatTailsByCount(int startIndex, int []rowRepeats, PageSpan pageSpan, int count){
		
		int []groupTails = getRowGroupTails(startIndex);
		if(groupTails == null){
			return count;
		}
		int groupTailCount = groupTails.length;
		
		int []oldRepeatTails = pageSpan.getRepeatGroupTails();
		if(oldRepeatTails == null){
			int []repeatGroupTails = new int[groupTailCount];
			int groupTail;
			
			for(int i = 0; i < groupTailCount; ++i){
				groupTail = groupTails[i];
				
				int n = rowRepeats[groupTail];
				if(n < 1){
					int rowCount = sheetEngine.getRowCount();
					for(int j = startIndex + 1; j <= rowCount; ++j){
						if(getRowSourceRow(j) == groupTail) {
							n = j;
							rowRepeats[groupTail] = j;
							break;
						}
					}
				}
				
				repeatGroupTails[i] = n;
				
				count -= getVisibleRowCount(n);
				if(count < 0){
					return count;
				}
			}
			
			pageSpan.setRepeatGroupTails(repeatGroupTails);
			return count;
		}
		
		int oldCount = oldRepeatTails.length;
		if(oldCount == groupTailCount) return count;
		
		int []repeatGroupTails = new int[groupTailCount];
		int countMore = groupTailCount - oldCount;
		
		//将原有的重复表尾复制到数组末尾
		System.arraycopy(oldRepeatTails, 0, repeatGroupTails, countMore, oldCount);
		
		int groupTail;
		for(int i = 0; i < countMore; ++i){
			groupTail = groupTails[i];

			int n = rowRepeats[groupTail];
			if(n < 1){
				int rowCount = sheetEngine.getRowCount();
				for(int j = startIndex + 1; j <= rowCount; ++j){
					if(getRowSourceRow(j) == groupTail) {
						n = j;
						rowRepeats[groupTail] = j;
						break;
					}
				}
			}
			
			repeatGroupTails[i] = n;
			
			count -= getVisibleRowCount(n);
			if(count < 0){
				return count;
			}
		}
		
		pageSpan.setRepeatGroupTails(repeatGroupTails);
		return count;
	}
	
	/**
	 * Row version that charges row heights, with the same rules for a missing, equal-length or
	 * shorter reserved list.
	 */
	private float updateRowRepeatTailsByHeight(int startIndex, int []rowRepeats, PageSpan pageSpan, float height){
		
		int []groupTails = getRowGroupTails(startIndex);
		if(groupTails == null){
			return height;
		}
		int groupTailCount = groupTails.length;
		
		int []oldRepeatTails = pageSpan.getRepeatGroupTails();
		if(oldRepeatTails == null){
			int []repeatGroupTails = new int[groupTailCount];
			int groupTail;
			
			for(int i = 0; i < groupTailCount; ++i){
				groupTail = groupTails[i];
				
				int n = rowRepeats[groupTail];
				if(n < 1){
					int rowCount = sheetEngine.getRowCount();
					for(int j = startIndex + 1; j <= rowCount; ++j){
						if(getRowSourceRow(j) == groupTail) {
							n = j;
							rowRepeats[groupTail] = j;
							break;
						}
					}
				}
				
				repeatGroupTails[i] = n;
				
				height -= getRowHeight(n);
				if(height < 0){
					return height;
				}
			}
			
			pageSpan.setRepeatGroupTails(repeatGroupTails);
			return height;
		}
		
		int oldCount = oldRepeatTails.length;
		if(oldCount == groupTailCount) return height;
		
		int []repeatGroupTails = new int[groupTailCount];
		int count = groupTailCount - oldCount;
		
		//将原有的重复表尾复制到数组末尾
		System.arraycopy(oldRepeatTails, 0, repeatGroupTails, count, oldCount);
		
		int groupTail;
		for(int i = 0; i < count; ++i){
			groupTail = groupTails[i];
			
			int n = rowRepeats[groupTail];
			if(n < 1){
				int rowCount = sheetEngine.getRowCount();
				for(int j = startIndex + 1; j <= rowCount; ++j){
					if(getRowSourceRow(j) == groupTail) {
						n = j;
						rowRepeats[groupTail] = j;
						break;
					}
				}
			}
			
			repeatGroupTails[i] = n;
			
			height -= getRowHeight(n);
			if(height < 0){
				return height;
			}
		}
		
		pageSpan.setRepeatGroupTails(repeatGroupTails);
		return height;
	}
	
	private void splitRowsByCount(int rowNumPerPage){
		// The column split runs first, so a page too narrow for the columns raises its error
		// before any row is paged.
		splitColsByWidth();
		
		int rowCount = sheetEngine.getRowCount();
		
		// rowRepeats is indexed by source row and lives for this whole pass, carrying the expanded
		// index of the latest repeating group header from one page to the next.
		int []rowRepeats = new int[sheetEngine.getDataSheet().getRowCount() + 1];
		
		int end = pageArea.getEndRow();
		
		//第一页单独处理
		PageSpan pageSpan = makeRowRangeByCount(pageArea.getBeginRow(), rowRepeats, rowNumPerPage);
		// The first page fills from the body's begin row but is then widened to start at row 1, so
		// it also takes the header rows above the body.
		pageSpan.setStart(1);
		
		// Once a page reaches the body's end row, it is stretched to the last row so that the
		// footer rows join that page and the split stops.
		if(pageSpan.getEnd() >= end){
			pageSpan.setEnd(rowCount);
		}

		int start = pageSpan.getEnd() + 1;
		for(; start <= rowCount; start = pageSpan.getEnd() + 1){
			pageSpan = makeRowRangeByCount(start, rowRepeats, rowNumPerPage);
			if(pageSpan.getEnd() >= end){
				pageSpan.setEnd(rowCount);
				break;
			}
		}
	}
	
	
	private void copyPageSpan(PageSpan pageSpan1, PageSpan pageSpan2, boolean rowExceed, boolean colExceed, boolean rowOutofCount, boolean colOutofWidth){
		
	}
	
	private void splitRowsByHeight(float pageHeight){
		splitColsByWidth();
		
		int rowCount = sheetEngine.getRowCount();
		
		int []rowRepeats = new int[sheetEngine.getDataSheet().getRowCount() + 1];
		
		// Height left for body rows on pages after the first once the repeating top and bottom
		// rows are reprinted; a negative value means those rows alone overflow the page.
		float pageHeight2 = pageHeight - topRepeatHeight - bottomRepeatHeight;
		if(pageHeight2 < 0){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.pageRowOutofHeight"));
		}
		
		// The first page fills from row 1, so its top rows are charged as they are met and only
		// the bottom repeat height is set aside; for example, a page of 800 with top 50 and bottom
		// 30 gives 770 here and 720 for later pages.
		PageSpan pageSpan = makeRowRangeByHeight(1, rowRepeats, pageHeight - bottomRepeatHeight);
		
		// end is the row just before the topmost repeating footer row; for example, repeating
		// footers on rows 48 to 50 give an end of 47.
		int end = bottomRepeatRows == null ? rowCount : bottomRepeatRows[bottomRepeatRows.length - 1] - 1;

		int start = pageSpan.getEnd() + 1;
		for(; start <= rowCount; start = pageSpan.getEnd() + 1){
			pageSpan = makeRowRangeByHeight(start, rowRepeats, pageHeight2);
			if(pageSpan.getEnd() >= end){
				pageSpan.setEnd(rowCount);
				break;
			}
		}
	}
	
	/**
	 * Reserves space at the start of a page for the group headers above start and the group tails
	 * below it, recording their expanded indexes on pageSpan and returning the height left; a
	 * negative result is returned as soon as it occurs, before the current list is stored.
	 */
	private float reserveRowRepeatsByHeight(int start, int []rowRepeats, PageSpan pageSpan, float height){
		int []groupHeaders = getRowGroupHeaders(start);
		if(groupHeaders != null){
			int groupHeaderCount = groupHeaders.length;
			int []repeatGroupHeaders = new int[groupHeaderCount];

			for(int i = 0; i < groupHeaderCount; ++i){
				// Header indexes come straight from rowRepeats, where the fill loops record the
				// expanded row of each repeating group header they pass.
				int n = repeatGroupHeaders[i] = rowRepeats[groupHeaders[i]];
				height -= getRowHeight(n);
				if(height < 0){
					return height;
				}
			}
			
			pageSpan.setRepeatGroupHeaders(repeatGroupHeaders);
		}

		int []groupTails = getRowGroupTails(start);
		if(groupTails != null){
			int groupTailCount = groupTails.length;
			int []repeatGroupTails = new int[groupTailCount];
			
			for(int i = 0; i < groupTailCount; ++i){
				int groupTail = groupTails[i];
			
				int n = rowRepeats[groupTail];
				// A tail not yet cached is found as the first expanded row after start with that
				// source row, and it is cached for later pages.
				if(n < 1){
					int rowCount = sheetEngine.getRowCount();
					for(int j = start + 1; j <= rowCount; ++j){
						if(getRowSourceRow(j) == groupTail) {
							n = j;
							rowRepeats[groupTail] = j;
							break;
						}
					}
				}

				repeatGroupTails[i] = n;

				height -= getRowHeight(n);
				if(height < 0){
					return height;
				}
			}

			pageSpan.setRepeatGroupTails(repeatGroupTails);
		}
		
		return height;
	}

	/**
	 * Column counterpart of reserveRowRepeatsByHeight that charges widths; rowRepeats and rowCount
	 * here hold column data.
	 */
	private float reserveColRepeatsByWidth(int start, int []rowRepeats, PageSpan pageSpan, float width){
		int []groupHeaders = getColGroupHeaders(start);
		if(groupHeaders != null){
			int groupHeaderCount = groupHeaders.length;
			int []repeatGroupHeaders = new int[groupHeaderCount];

			for(int i = 0; i < groupHeaderCount; ++i){
				int n = repeatGroupHeaders[i] = rowRepeats[groupHeaders[i]];
				width -= getColWidth(n);
				if(width < 0){
					return width;
				}
			}
			
			pageSpan.setRepeatGroupHeaders(repeatGroupHeaders);
		}

		int []groupTails = getColGroupTails(start);
		if(groupTails != null){
			int groupTailCount = groupTails.length;
			int []repeatGroupTails = new int[groupTailCount];
			
			for(int i = 0; i < groupTailCount; ++i){
				int groupTail = groupTails[i];
			
				int n = rowRepeats[groupTail];
				if(n < 1){
					int rowCount = sheetEngine.getColCount();
					for(int j = start + 1; j <= rowCount; ++j){
						if(getColSourceCol(j) == groupTail) {
							n = j;
							rowRepeats[groupTail] = j;
							break;
						}
					}
				}

				repeatGroupTails[i] = n;

				width -= getColWidth(n);
				if(width < 0){
					return width;
				}
			}

			pageSpan.setRepeatGroupTails(repeatGroupTails);
		}
		
		return width;
	}


	/**
	 * 从指定行开始，按每页行数生成一页的行范围
	 */
	private PageSpan makeRowRangeByCount(int start, int []rowRepeats, int rowCount2){
		// Group repeats are reserved first, and the method fails with groupRowOutofCount when
		// nothing is left for body rows; after that, whole merge blocks are added while count
		// stays non-negative.
		PageSpan pageSpan = new PageSpan(start, 0);

		int count = reserveRowRepeatsByCount(start, rowRepeats, pageSpan, rowCount2);
		if(count <= 0){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.groupRowOutofCount"));
		}
		
		int rowCount = sheetEngine.getRowCount();

		int type;
		int startLevel = getRowLevel(start);
		
		// Each pass takes the block from i to getRowTailIndex(i); temp remembers the reserved
		// tails so that a block that does not fit is rolled back and the page ends after the
		// previous block.
		for(int i = start; i <= rowCount; ){
			int [] temp = pageSpan.getRepeatGroupTails();
			
			int end = getRowTailIndex(i);
			
			int j = i;
			for(; j <= end; ++j){
				type = getRowType(j);
				//7为分组表头，8为分组表尾
				if(type == RowCell.TYPE_GROUPHEADER){
					// Passing a repeating group header records its expanded row in rowRepeats, so
					// the next page reprints this instance.
					if(isRowRepeatPerPage(j)){
						rowRepeats[getRowSourceRow(j)] = j;
					}
					count -= getVisibleRowCount(j);
					if(count < 0){
						break;
					}
				}else if(type == RowCell.TYPE_GROUPTAIL){
					// A repeating tail was already paid for in the reservation, so it is not
					// charged again; instead its cache entry is cleared and the nearest reserved
					// tail, element 0, is dropped.
					if(isRowRepeatPerPage(j)){
						rowRepeats[getRowSourceRow(j)] = 0;
						
						int []groupTails = pageSpan.getRepeatGroupTails();

						if(groupTails != null && groupTails.length > 1){
							int []oldTails = new int[groupTails.length - 1];
							System.arraycopy(groupTails, 1, oldTails, 0, oldTails.length);
							
							pageSpan.setRepeatGroupTails(oldTails);
						}else{
							pageSpan.setRepeatGroupTails(null);
						}
					}else{
						count -= getVisibleRowCount(j);
						if(count < 0){
							break;
						}
					}					
				}else{
					count -= getVisibleRowCount(j);
					if(count < 0){
						break;
					}
				}
				
				// Entering a different level can bring in more tails, so the reserved tails are
				// topped up through updateRowRepeatTailsByCount; a tail row itself does not
				// trigger this.
				int level = getRowLevel(j);
				if(level != startLevel){
					startLevel = level;
					
					if(type != RowCell.TYPE_GROUPTAIL){
						int count2 = updateRowRepeatTailsByCount(j, rowRepeats, pageSpan, count);
						if(count2 < 0){
							count = count2;
							break;
						} else{
							count = count2;
						}
					}
				}
			}
			
			if(count < 0){
				//恢复调整过的PageSpan
				pageSpan.setRepeatGroupTails(temp);
				
				break;
			}
			
			// Only a block that fits completely moves the end forward, and a break-page flag on
			// its last row closes the page here.
			pageSpan.setEnd(end);
			
			if(!isRowBreakPage(end)){
				i = end + 1;
			}else{
				break;
			}
		}
		
		// end is still 0 when even the first block did not fit, which raises rowOutofCount.
		if(pageSpan.getEnd() < 1){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.rowOutofCount"));
		}

		return pageSpan;
		
	}
	
	
	/**
	 * Column counterpart of makeRowRangeByCount that charges visible widths and raises
	 * groupColOutofWidth or colOutofWidth.
	 */
	private PageSpan makeColRangeByWidth(int start, int []rowRepeats, float width){
		PageSpan pageSpan = new PageSpan(start, 0);

		float widthLeft = reserveColRepeatsByWidth(start, rowRepeats, pageSpan, width);
		// The reservation must leave a positive width; a result of exactly zero is rejected as
		// well.
		if(widthLeft <= 0){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.groupColOutofWidth"));
		}
		
		int colCount = sheetEngine.getColCount();

		int type;
		int startLevel = getColLevel(start);
		
		for(int i = start; i <= colCount; ){
			int [] temp = pageSpan.getRepeatGroupTails();
			
			int end = getColTailIndex(i);
			
			int j = i;
			for(; j <= end; ++j){
				type = getColType(j);
				//7为分组表头，8为分组表尾
				if(type == ColCell.TYPE_GROUPHEADER){
					if(isColRepeatPerPage(j)){
						rowRepeats[getColSourceCol(j)] = j;
					}
					widthLeft -= getColWidth(j);
					if(widthLeft < 0){
						break;
					}
				}else if(type == ColCell.TYPE_GROUPTAIL){
					if(isColRepeatPerPage(j)){
						rowRepeats[getColSourceCol(j)] = 0;
						
						int []groupTails = pageSpan.getRepeatGroupTails();

						if(groupTails != null && groupTails.length > 1){
							int []oldTails = new int[groupTails.length - 1];
							System.arraycopy(groupTails, 1, oldTails, 0, oldTails.length);
							
							pageSpan.setRepeatGroupTails(oldTails);
						}else{
							pageSpan.setRepeatGroupTails(null);
						}
					}else{
						widthLeft -= getColWidth(j);
						if(widthLeft < 0){
							break;
						}
					}					
				}else{
					widthLeft -= getColWidth(j);
					if(widthLeft < 0){
						break;
					}
				}
				
				int level = getColLevel(j);
				if(level != startLevel){
					startLevel = level;
					
					if(type != ColCell.TYPE_GROUPTAIL){
						float widthAfterTails = updateColRepeatTailsByWidth(j, rowRepeats, pageSpan, widthLeft);
						if(widthAfterTails < 0){
							widthLeft = widthAfterTails;
							break;
						} else{
							widthLeft = widthAfterTails;
						}
					}
				}
			}
			
			if(widthLeft < 0){
				//恢复调整过的PageSpan
				pageSpan.setRepeatGroupTails(temp);
				
				break;
			}
			
			pageSpan.setEnd(end);
			
			if(!isColBreakPage(end)){
				i = end + 1;
			}else{
				break;
			}
		}
		
		if(pageSpan.getEnd() < 1){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.colOutofWidth"));
		}

		return pageSpan;
		
	}
	
	/**
	 * Height counterpart of makeRowRangeByCount; rows are charged through getRowHeight, so hidden
	 * rows cost nothing, and the errors raised are groupRowOutofHeight and rowOutofHeight.
	 */
	private PageSpan makeRowRangeByHeight(int start, int []rowRepeats, float height){
		PageSpan pageSpan = new PageSpan(start, 0);

		float heightLeft = reserveRowRepeatsByHeight(start, rowRepeats, pageSpan, height);
		if(heightLeft <= 0){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.groupRowOutofHeight"));
		}
		
		int rowCount = sheetEngine.getRowCount();

		int type;
		int startLevel = getRowLevel(start);
		
		for(int i = start; i <= rowCount; ){
			int [] temp = pageSpan.getRepeatGroupTails();
			
			int end = getRowTailIndex(i);
			
			int j = i;
			for(; j <= end; ++j){
				type = getRowType(j);
				//7为分组表头，8为分组表尾
				if(type == RowCell.TYPE_GROUPHEADER){
					if(isRowRepeatPerPage(j)){
						rowRepeats[getRowSourceRow(j)] = j;
					}
					heightLeft -= getRowHeight(j);
					if(heightLeft < 0){
						break;
					}
				}else if(type == RowCell.TYPE_GROUPTAIL){
					if(isRowRepeatPerPage(j)){
						rowRepeats[getRowSourceRow(j)] = 0;
						
						int []groupTails = pageSpan.getRepeatGroupTails();

						if(groupTails != null && groupTails.length > 1){
							int []oldTails = new int[groupTails.length - 1];
							System.arraycopy(groupTails, 1, oldTails, 0, oldTails.length);
							
							pageSpan.setRepeatGroupTails(oldTails);
						}else{
							pageSpan.setRepeatGroupTails(null);
						}
					}else{
						heightLeft -= getRowHeight(j);
						if(heightLeft < 0){
							break;
						}
					}					
				}else{
					heightLeft -= getRowHeight(j);
					if(heightLeft < 0){
						break;
					}
				}
				
				int level = getRowLevel(j);
				if(level != startLevel){
					startLevel = level;
					
					if(type != RowCell.TYPE_GROUPTAIL){
						float heightAfterTails = updateRowRepeatTailsByHeight(j, rowRepeats, pageSpan, heightLeft);
						if(heightAfterTails < 0){
							heightLeft = heightAfterTails;
							break;
						} else{
							heightLeft = heightAfterTails;
						}
					}
				}
			}
			
			if(heightLeft < 0){
				//恢复调整过的PageSpan
				pageSpan.setRepeatGroupTails(temp);
				
				break;
			}
			
			pageSpan.setEnd(end);
			
			if(!isRowBreakPage(end)){
				i = end + 1;
			}else{
				break;
			}
		}
		
		if(pageSpan.getEnd() < 1){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.rowOutofHeight"));
		}

		return pageSpan;
		
	}

	/**
	 * 按页面宽度把列划分成若干页
	 */
	private PageSpan []splitColsByWidth(){
		// Collects every column page in order; the first page starts at column 1 and sets aside
		// only the right repeat width, since its left repeat columns are charged as they are
		// filled, while later pages use width2.
		ArrayList result = new ArrayList();

		float width = getPageWidth();
		// rowCount holds the column count here.
		int rowCount = sheetEngine.getColCount();
		
		// Indexed by source column and shared by all column pages of this pass.
		int []rowRepeats = new int[sheetEngine.getDataSheet().getColCount() + 1];
		
		float width2 = width - leftRepeatWidth - rightRepeatWidth;
		if(width2 < 0){
			MessageManager mm = ReportMessage.get();
			throw new RQException(mm.getMessage("pager.pageColOutofWidth"));
		}
		
		PageSpan pageSpan = makeColRangeByWidth(1, rowRepeats, width - rightRepeatWidth);
		result.add(pageSpan);
		
		// rightRepeatCols was filled from right to left, so its last element is the leftmost
		// repeating tail column and end is the column just before it.
		int end = rightRepeatCols == null ? rowCount : rightRepeatCols[rightRepeatCols.length - 1] - 1;

		int start = pageSpan.getEnd() + 1;
		for(; start <= rowCount; start = pageSpan.getEnd() + 1){
			pageSpan = makeColRangeByWidth(start, rowRepeats, width2);
			result.add(pageSpan);
			// The page that reaches end is stretched to the last column so that the tail columns
			// join it.
			if(pageSpan.getEnd() >= end){
				pageSpan.setEnd(rowCount);
				break;
			}
		}
		
		PageSpan []resultp = new PageSpan[result.size()];
		result.toArray(resultp);
		return resultp;
	}
	
	// 预留分组重复行占用的行数，返回剩余行数
	private int reserveRowRepeatsByCount(int start, int []rowRepeats, PageSpan pageSpan, int count){
		// Same reservation as reserveRowRepeatsByHeight but charging visible rows, so hidden
		// header or tail rows reserve nothing.
		int []groupHeaders = getRowGroupHeaders(start);
		if(groupHeaders != null){
			int groupHeaderCount = groupHeaders.length;
			int []repeatGroupHeaders = new int[groupHeaderCount];

			for(int i = 0; i < groupHeaderCount; ++i){
				int n = repeatGroupHeaders[i] = rowRepeats[groupHeaders[i]];
				count -= getVisibleRowCount(n);
				if(count < 0){
					return count;
				}
			}
			
			pageSpan.setRepeatGroupHeaders(repeatGroupHeaders);
		}

		int []groupTails = getRowGroupTails(start);
		if(groupTails != null){
			int groupTailCount = groupTails.length;
			int []repeatGroupTails = new int[groupTailCount];
			
			for(int i = 0; i < groupTailCount; ++i){
				int groupTail = groupTails[i];
			
				int n = rowRepeats[groupTail];
				if(n < 1){
					int rowCount = sheetEngine.getRowCount();
					for(int j = start + 1; j <= rowCount; ++j){
						if(getRowSourceRow(j) == groupTail) {
							n = j;
							rowRepeats[groupTail] = j;
							break;
						}
					}
				}

				repeatGroupTails[i] = n;

				count -= getVisibleRowCount(n);
				if(count < 0){
					return count;
				}
			}

			pageSpan.setRepeatGroupTails(repeatGroupTails);
		}
		
		return count;
	}
	
	/**
	 * Clears the page list and splits the columns, then splits the rows by height when the pager
	 * style is 2 and at most one table column is set, or by rows per page for any other style.
	 */
	private void layoutPages(){
		pages.clear();
		
		SheetEngine sheetEngine = this.sheetEngine;
		int rowCount = sheetEngine.getRowCount();
		
		PageSpan []colPageSpan = splitColsByWidth();
		int colPageCount = colPageSpan.length;
		
		if(pagerInfo.getPagerStyle() == 2){
			float pageHeight = getPageHeight();
			int tableColumnNum = pagerInfo.getTableColumnNum();
			if(tableColumnNum <= 1){
				splitRowsByHeight(pageHeight);
			}
		}else{
			splitRowsByCount(pagerInfo.getRowNumPerPage());
		}
	}

	/**
	 * Same shape as PageSpan: an inclusive start and end plus the repeat header and tail index
	 * arrays.
	 */
	private static class PageInfo{
		private int start;
		
		private int end;
		
		private int []repeatGroupHeaders;
		private int []repeatGroupTails;
		
		public PageInfo(int start, int end){
			this.start = start;
			this.end = end;
		}
		
		public int getEnd(){
			return end;
		}

		public int []getRepeatGroupHeaders() {
			return repeatGroupHeaders;
		}
		
		public int []getRepeatGroupTails() {
			return repeatGroupTails;
		}
		
		public int getStart(){
			return start;
		}
		
		public void setEnd(int end){
			this.end = end;
		}

		public void setRepeatGroupHeaders(int []repeatGroupHeaders) {
			this.repeatGroupHeaders = repeatGroupHeaders;
		}
		
		public void setRepeatGroupTails(int []repeatGroupTails) {
			this.repeatGroupTails = repeatGroupTails;
		}
		
		public void setStart(int start){
			this.start = start;
		}
	}
	
	/**
	 * Runs computeLayout, then returns at once when the pager style is 0 or when width and height
	 * are both infinite with a single table column.
	 */
	public void createPages(){
		computeLayout();
		
		int pageStyle = pagerInfo.getPagerStyle();
		int tableColumnNum = pagerInfo.getTableColumnNum();
		if(pageStyle == 0 || (getPageWidth() == Float.POSITIVE_INFINITY && getPageHeight() == Float.POSITIVE_INFINITY && tableColumnNum == 1)) return;
		
		if(getPageHeight() == Float.POSITIVE_INFINITY && tableColumnNum == 1){
			
		}
	}
	
	public int getCurrentPageNo() {
		return currentPageNo;
	}

	public int getPageCount() {
		return pages.size();
	}

	public SheetEngine getSheetEngine() {
		return sheetEngine;
	}

	/**
	 * Both page-count axes report 1.
	 */
	public int getXPageCount() {
		return 1;
	}

	public int getYPageCount() {
		return 1;
	}
}
