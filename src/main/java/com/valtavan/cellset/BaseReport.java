/*
 * Keeps a report grid in one matrix whose row 0 holds the column header cells, column 0 holds the
 * row header cells and the rest holds normal cells addressed from 1, so the row and column counts
 * are the matrix sizes minus one. Subclasses supply the concrete cells and the report itself
 * through abstract factory methods, which the constructor, the append and insert paths and
 * deepClone call. Structural edits keep a fixed order: a reference hook runs, merge spans of cells
 * above or left of the change are fixed, the matrix is reshaped, header and normal cells are built
 * or dropped, then the stored indexes of shifted cells are rewritten. Border getters resolve each
 * shared edge from the two cells that meet there. Unit conversion, externalization, an expression
 * hash and a bulk row delete with undo complete the shared state.
 */
package com.valtavan.cellset;

import com.valtavan.common.CellLocation;
import com.valtavan.common.ICloneable;
import com.valtavan.common.MD5;
import com.valtavan.common.Matrix;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.print.PageConfig;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表（单元格集合）的基类。
 *
 */
public abstract class BaseReport implements ICellSet {
	// 版本编号
	private static final long serialVersionUID = 67174403L;
	/**
	 * Written as the first byte by writeExternal; readExternal reads that byte back and ignores
	 * its value.
	 */
	private static final byte FORMAT_VERSION = (byte)0x01;
	
	// 错误引用标识
	public static final String ErrorRefPrefix = "#REF!";
	
	// 单位
	public static final byte UNIT_PIXEL = 0;
	/**
	 * Unit codes map to the factors in getUnitFactor: millimetres 25.4, pixels 72, and any other
	 * code, inches included, 1.
	 */
	public static final byte UNIT_MM = 1;
	public static final byte UNIT_INCH = 2;
	
	/**
	 * Sized (rows + 1) x (cols + 1); the constructor leaves cell (0, 0) empty, and every loop over
	 * normal cells starts at index 1 to skip the header row and column.
	 */
	protected Matrix cellMatrix;//第0行存列格子，第0列存行格子
	// 单位
	private byte unit = UNIT_PIXEL;
	//显示比例（%）
	private int dispRatio = 100;
	//备注
	private String notes = null;
	/**
	 * Saved and restored with the other settings and copied by deepClone.
	 */
	private String tip;
	//CSS文件名
	private String CSSFileName;
	//CSS文件编码
	private String CSSFileEncoding;
	//页面设置，纳入序列化范围
	protected PageConfig ps;
	// 参数设置
	private ParamList paramList;
	//背景图片
	private BackGraphConfig backGraphConfig;
	//编辑时参照集算表定义
	private EditRefList editRefList;
	//导出配置
	private ExportConfig exportConfig;
	// 数字签名
	private transient byte []cipherHash=new byte[128];	//临时的，不纳入序列化范围

	/**
	 * BaseReport的默认构造函数，生成10×10的表格
	 */
	public BaseReport() {
		this(10, 10);
	}
	
	/**
	 * BaseReport的构造函数
	 * @param rowSize 行数
	 * @param colSize 列数
	 */
	public BaseReport(int rowSize, int colSize) {
		// Sizes below 1 are raised to 1, so the grid always has at least one normal cell; e.g. (0,
		// 5) builds a 1 x 5 grid inside a 2 x 6 matrix.
		if (rowSize < 1) rowSize = 1;
		if (colSize < 1) colSize = 1;
		
		cellMatrix = new Matrix(rowSize + 1, colSize + 1);
		// Headers are created before the normal cells; these calls reach the abstract factories,
		// so a subclass override runs before that subclass's own field initializers.
		newRowCells(1, rowSize);
		newColCells(1, colSize);
		fillCells(1, rowSize, 1, colSize);
	}
	
	/**
	 * 返回单位对应的换算系数。
	 * @param unit byte
	 * @return float
	 */
	private float getUnitFactor(byte unit) {
		// Lengths are rescaled as value * newFactor / oldFactor; e.g. 144 in pixels becomes 144 *
		// 1 / 72 = 2 in inches.
		if (unit == UNIT_MM) {
			return 25.4f;
		} else if (unit == UNIT_PIXEL) {
			return 72;
		} else return 1.0f;
	}
	
	/**
	 * 重新整理固定行的索引值。
	 * <br>当进行插入、删除行等操作时调用。
	 * @param fromRow int
	 */
	private void resetRowIndexes(int fromRow) {
		// Writes the current position into the row header and every normal cell from fromRow to
		// the last row, so cells moved by a matrix insert or delete report their new row; the row
		// header must exist, while null normal cells are skipped.
		int rowSize = getRowCount();
		int colSize = getColCount();
		
		for (int r = fromRow; r <= rowSize; ++r) {
			IRowCell cell = getRowCell(r);
			cell.setRow(r);
			for (int c = 1; c <= colSize; ++c) {
				INormalCell left = getCell(r, c);
				if (left != null) left.setRow(r);
			}
		}
	}
	
	/**
	 * 返回指定行列的BaseCell。
	 * <br>要求行列索引均不小于1，小于1时返回结果未定义。
	 * @param row int 行索引
	 * @param col int 列索引
	 * @return BaseCell
	 */
	private BaseCell getBaseCell(int row, int col) {
		// Index 0 holds header objects, so callers pass a row and column of at least 1.
		return (BaseCell)cellMatrix.get(row, col);
	}
	
	/**
	 * 在指定的行列范围内生成空的一般单元格。
	 * @param fromRow int
	 * @param rowSize int
	 * @param fromCol int
	 * @param colSize int
	 */
	private void fillCells(int fromRow, int rowSize, int fromCol, int colSize) {
		// Ranges are half-open, with rowSize and colSize as counts: fillCells(2, 3, 1, 4) fills
		// rows 2-4 and columns 1-4, replacing whatever was stored there.
		int endRow = fromRow + rowSize;
		int endCol = fromCol + colSize;
		for (int r = fromRow; r < endRow; ++r) {
			for (int c = fromCol; c < endCol; ++c) {
				cellMatrix.set(r, c, newCell(r, c));
			}
		}
	}
	
	/**
	 * 行合并区域的调整（从fromRow行之前的单元格）。
	 * @param fromRow int
	 * @param addRowCount int
	 * @param mergeList List 合并区域重新设置后的列表（可能为null）
	 */
	private void adjustRowMerge(int fromRow, int addRowCount, List mergeList) {
		// Only cells that start above fromRow are examined; rows at or below fromRow move with the
		// matrix itself, so only spans that begin above and reach across need new counts.
		int colSize = getColCount();
	
		int row = fromRow - 1;
		BaseCell cell;
		if (addRowCount > 0) {
			for (int col = 1; col <= colSize; col++) {
				// Walks up from the row just above fromRow to the nearest cell with a row span
				// over 1 and stops there whether or not that span reaches fromRow; null and
				// unmerged cells are passed over.
				for (int r=row; r>0; r--) {
					cell = getBaseCell(r, col);
					if (cell==null) continue;
					
					int rowSize = cell.getRowMergedCount();
					if (rowSize <= 1) continue;
					
					// Example: a cell at row 3 spanning 4 rows covers rows 3-6; inserting 2 rows
					// at fromRow 5 gives 3 + 4 > 5, so the span grows to 6.
					if (r+rowSize>fromRow) {//跨fromRow
						cell.setRowMergedCount(rowSize+addRowCount);
						// Skips the other columns of the same merged area so its span is not grown
						// a second time.
						col += cell.getColMergedCount()-1;
					}
					break;
				}
			}
		} else {
			for (int col = 1; col <= colSize; col++) {
				for (int r=row; r>0; r--) {
					cell = getBaseCell(r, col);
					if (cell==null) continue;
					
					int rowSize = cell.getRowMergedCount();
					if (rowSize <= 1) continue;
					
					if (r+rowSize>fromRow) {//跨fromRow
						int colSpan = cell.getColMergedCount();
						// fromRow - addRowCount is the first row after the deleted block. For a
						// 4-row span at row 3 (rows 3-6), deleting rows 5-7 gives 8 >= 7, so the
						// span is cut to 5 - 3 = 2 and the original area is recorded; deleting
						// rows 4-5 gives 6 < 7, so the span drops by 2.
						if (fromRow-addRowCount>=r+rowSize) {//合并区域的下部全部被删除
							cell.setRowMergedCount(fromRow-r);
							if (mergeList!=null) mergeList.add(new MergeArea(r, col, rowSize, colSpan));
						} else {
							cell.setRowMergedCount(rowSize + addRowCount);
						}
						
						col += colSpan-1;
					}
					break;
				}
			}
		}
	}

	/**
	 * 重新整理固定列的索引值。
	 * <br>当进行插入、删除列等操作时调用。
	 * @param fromCol int
	 */
	private void resetColIndexes(int fromCol) {
		// Column counterpart of resetRowIndexes: the column header must exist at every position
		// from fromCol, while null normal cells are skipped.
		int rowCount = getRowCount();
		int colCount = getColCount();
		
		for (int c = fromCol; c <= colCount; ++c) {
			IColCell cell = getColCell(c);
			cell.setCol(c);
			for (int r = 1; r <= rowCount; ++r) {
				INormalCell cell_l = getCell(r, c);
				if (cell_l != null) cell_l.setCol(c);
			}
		}
	}

	/**
	 * 生成行格子。
	 * @param fromRow int
	 * @param rowCount int
	 */
	private void newRowCells(int fromRow, int rowCount) {
		// Puts a new row header in column 0 for each row from fromRow to fromRow + rowCount - 1.
		int endRow = fromRow + rowCount;
		for (int r = fromRow; r < endRow; ++r) {
			cellMatrix.set(r, 0, newRowCell(r));
		}
	}
	
	/**
	 * 列合并区域的调整（从fromCol列之前的单元格）。
	 * @param fromCol int
	 * @param addColCount int
	 * @param mergeList List 合并区域重新设置后的列表（可能为null）
	 */
	private void adjustColMerge(int fromCol, int addColCount, List mergeList) {
		//循环所有行的列单元格，如果有超过第fromCol列的合并格，则调整
		int rowSize=getRowCount();
	
		// Mirror of adjustRowMerge along rows: in each row the nearest cell left of fromCol with a
		// column span over 1 is checked, and rows covered by a matched area are skipped by its row
		// span.
		int col = fromCol - 1;
		BaseCell cell;
		if (addColCount > 0) {
			for (int row = 1; row <= rowSize; row++) {
				for (int c=col; c>0; c--) {
					cell = getBaseCell(row, c);
					if (cell==null) continue;
					
					int colSize = cell.getColMergedCount();
					if (colSize <= 1) continue;
					
					if (c+colSize>fromCol) {//跨fromCol
						cell.setColMergedCount(colSize+addColCount);
						row += cell.getRowMergedCount()-1;
					}
					break;
				}
			}
		} else {
			for (int row = 1; row <= rowSize; row++) {
				for (int c=col; c>0; c--) {
					cell = getBaseCell(row, c);
					if (cell==null) continue;
					
					int colSize = cell.getColMergedCount();
					if (colSize <= 1) continue;
					
					if (c+colSize>fromCol) {//跨fromCol
						int rowSpan = cell.getRowMergedCount();
						// Example: a cell at column 2 spanning columns 2-4; deleting columns 3-5
						// gives 6 >= 5, so the span becomes 1 and the 3-column area is recorded,
						// while deleting only column 3 gives 4 < 5 and the span becomes 2.
						if (fromCol-addColCount>=c+colSize) {//合并区域的右部全部被删除
							cell.setColMergedCount(fromCol-c);
							if (mergeList!=null) mergeList.add(new MergeArea(row, c, rowSpan, colSize));
						} else {
							cell.setColMergedCount(colSize + addColCount);
						}
						
						row += rowSpan-1;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * 生成列格子。
	 * @param fromCol int
	 * @param colCount int
	 */
	private void newColCells(int fromCol, int colCount) {
		// Column headers are stored in row 0.
		int endCol = fromCol + colCount;
		for (int c = fromCol; c < endCol; ++c) {
			cellMatrix.set(0, c, newColCell(c));
		}
	}
	
	/**
	 * 插入行后处理新行的边框。
	 * <br>如果上邻行与下邻行的某条边框一致，则新插入行的对应边框使用同样的样式，
	 * 使边框保持连续。
	 * @param fromRow int
	 * @param addRowCount int
	 */
	private void adjustRowBorders(int fromRow, int addRowCount) {
		// numColName holds the row count and numCellName the column count. Both a row above and a
		// row below the inserted block are needed; e.g. inserting at row 1 gives upRow 0 and
		// returns at once.
		int numColName = getRowCount();
		int numCellName = getColCount();
		
		int upRow = fromRow - 1;
		int downRow = fromRow + addRowCount;
		if (upRow < 1 || downRow > numColName) return ;
		
		for (int col = 1; col <= numCellName; ++col) {
			BaseCell cell1 = getBaseCell(upRow, col);
			BaseCell cell2 = getBaseCell(downRow, col);
			if (cell1 == null || cell2 == null) continue;
			// A left or right border is copied into the new rows only where the upper and lower
			// cells match on that side in style, colour and width.
			if (cell1.getLBStyle() == cell2.getLBStyle() &&
				cell1.getLBColor() == cell2.getLBColor() &&
				cell1.getLBWidth() == cell2.getLBWidth()) {
				byte style = cell1.getLBStyle();
				int color = cell1.getLBColor();
				float width = cell1.getLBWidth();
				for (int row = fromRow; row < downRow; ++row) {
					BaseCell cell = getBaseCell(row, col);
					cell.setLBStyle(style);
					cell.setLBColor(color);
					cell.setLBWidth(width);
				}
			}
			if (cell1.getRBStyle() == cell2.getRBStyle() && 
				cell1.getRBColor() == cell2.getRBColor() &&
				cell1.getRBWidth() == cell2.getRBWidth()) {
				byte style = cell1.getRBStyle();
				int color = cell1.getRBColor();
				float width = cell1.getRBWidth();
				for (int row = fromRow; row < downRow; ++row) {
					BaseCell cell = getBaseCell(row, col);
					cell.setRBStyle(style);
					cell.setRBColor(color);
					cell.setRBWidth(width);
				}
			}
			// The horizontal edge compares the upper cell's bottom with the lower cell's top; on a
			// match every new cell receives it as both top and bottom.
			if (cell1.getBBStyle() == cell2.getTBStyle() && 
				cell1.getBBColor() == cell2.getTBColor() && 
				cell1.getBBWidth() == cell2.getTBWidth()) {
				byte style = cell1.getBBStyle();
				int color = cell1.getBBColor();
				float width = cell1.getBBWidth();
				for (int row = fromRow; row < downRow; ++row) {
					BaseCell cell = getBaseCell(row, col);
					cell.setTBStyle(style);
					cell.setTBColor(color);
					cell.setTBWidth(width);
					cell.setBBStyle(style);
					cell.setBBColor(color);
					cell.setBBWidth(width);
				}
			}
		}
	}
	
	/**
	 * 插入列后处理新列的边框。
	 * <br>如果左邻列与右邻列的某条边框一致，则新插入列的对应边框使用同样的样式，
	 * 使边框保持连续。
	 * @param fromCol int
	 * @param addColCount int
	 */
	private void adjustColBorders(int fromCol, int addColCount) {
		// numColName holds the row count and numCellName the column count; a column is needed on
		// each side of the inserted block, otherwise nothing changes.
		int numColName = getRowCount();
		int numCellName = getColCount();
		int leftCol = fromCol - 1;
		int rightCol = fromCol + addColCount;
		if (leftCol < 1 || rightCol > numCellName) return ;
		
		for (int row = 1; row <= numColName; ++row) {
			BaseCell cell1 = getBaseCell(row, leftCol);
			BaseCell cell2 = getBaseCell(row, rightCol);
			if (cell1 == null || cell2 == null) continue;
			// The left neighbour's right side is compared with the right neighbour's left side,
			// and on a match each new cell gets it on both left and right; top and bottom are then
			// compared side for side.
			if (cell1.getRBStyle() == cell2.getLBStyle() &&
				cell1.getRBColor() == cell2.getLBColor() &&
				cell1.getRBWidth() == cell2.getLBWidth()) {
				byte style = cell1.getRBStyle();
				int color = cell1.getRBColor();
				float width = cell1.getRBWidth();
				for (int col = fromCol; col < rightCol; ++col) {
					BaseCell cell = getBaseCell(row, col);
					cell.setLBStyle(style);
					cell.setLBColor(color);
					cell.setLBWidth(width);
					cell.setRBStyle(style);
					cell.setRBColor(color);
					cell.setRBWidth(width);
				}
			}
			
			if (cell1.getTBStyle() == cell2.getTBStyle() && 
				cell1.getTBColor() == cell2.getTBColor() &&
				cell1.getTBWidth() == cell2.getTBWidth()) {
				byte style = cell1.getTBStyle();
				int color = cell1.getTBColor();
				float width = cell1.getTBWidth();
				for (int col = fromCol; col < rightCol; ++col) {
					BaseCell cell = getBaseCell(row, col);
					cell.setTBStyle(style);
					cell.setTBColor(color);
					cell.setTBWidth(width);
				}
			}

			if (cell1.getBBStyle() == cell2.getBBStyle() && 
				cell1.getBBColor() == cell2.getBBColor() &&
				cell1.getBBWidth() == cell2.getBBWidth()) {
				byte style = cell1.getBBStyle();
				int color = cell1.getBBColor();
				float width = cell1.getBBWidth();
				for (int col = fromCol; col < rightCol; ++col) {
					BaseCell cell = getBaseCell(row, col);
					cell.setBBStyle(style);
					cell.setBBColor(color);
					cell.setBBWidth(width);
				}
			}
		}
	}
	
	/**
	 * 在后面追加列。
	 */
	public void addCol() {
		addCol(1);
	}
	
	/**
	 * 在后面追加count列。
	 * @param count int
	 */
	public void addCol(int count) {
		if (count < 1) return;
		
		// The matrix column size before growing is getColCount() + 1, the index of the first new
		// column; with 5 columns and count 2 the new columns are 6 and 7.
		int fromCol = cellMatrix.getColSize();
		cellMatrix.addCols(count);
		newColCells(fromCol, count);
		fillCells(1, getRowCount(), fromCol, count);
	}

	/**
	 * 在后面追加一行。
	 */
	public void addRow() {
		addRow(1);
	}
	
	/**
	 * 在后面追加count行。
	 * @param count int
	 */
	public void addRow(int count) {
		if (count < 1) return ;
		
		// The old matrix row size is the index of the first new row, as in addCol.
		int fromRow = cellMatrix.getRowSize();
		cellMatrix.addRows(count);
		newRowCells(fromRow, count);
		fillCells(fromRow, count, 1, getColCount());
	}
	
	/**
	 * 返回该报表的一个深度拷贝。
	 * @return Object
	 */
	public Object deepClone() {
		// newReport() supplies the subclass instance, but its matrix is replaced by one sized like
		// this one, filled with clones of every non-null normal cell and every header, and each
		// normal clone is pointed at the new report.
		BaseReport report = newReport();
		int colCount = cellMatrix.getColSize();
		int rowCount = cellMatrix.getRowSize();
		
		report.cellMatrix = new Matrix(rowCount, colCount);
		
		for (int c=1; c<colCount; c++) {//第0列为行格子
			for (int r=1; r<rowCount; r++) {//第0行为列格子
				ICloneable cell = (ICloneable)getCell(r, c);
				if (cell!=null) {
					INormalCell cell1 = (INormalCell)cell.deepClone();
					cell1.setCellSet(report);
					
					report.cellMatrix.set(r, c, cell1);
				}
			}
		}
		
		// Headers are cloned without a null check, so every header position must hold a cell.
		for (int c=1; c<colCount; c++) report.cellMatrix.set(0, c, getColCell(c).deepClone());
		for (int r=1; r<rowCount; r++) report.cellMatrix.set(r, 0, getRowCell(r).deepClone());

		report.unit = unit;
		report.dispRatio = dispRatio;
		report.notes = notes;
		report.tip = tip;
		report.CSSFileName = CSSFileName;
		report.CSSFileEncoding = CSSFileEncoding;
		
		// The copy and the original share one page configuration object, so a change through
		// either shows in both; the other settings are deep-cloned when present, and cipherHash is
		// not copied.
		report.ps = ps;//浅拷贝
		if (paramList!=null) report.paramList = (ParamList)paramList.deepClone();
		if (backGraphConfig!=null) report.backGraphConfig = (BackGraphConfig)backGraphConfig.deepClone();
		if (editRefList!=null) report.editRefList = (EditRefList)editRefList.deepClone();
		if (exportConfig!=null) report.exportConfig = (ExportConfig)exportConfig.deepClone();

		return report;
	}
	
	/**
	 * 由字节流数据构造一个相应的IRecord对象，未实现。
	 * @param byteStream byte[]
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void fillRecord(byte[] byteStream)throws IOException, ClassNotFoundException{
		// Always throws.
		throw new RQException("IRecord inteface is unimplemented!");
	}
	
	/**
	 * 获得指定行列位置下边框的颜色。
	 * @param row int
	 * @param col int
	 * @return int
	 */
	public int getBBColor(int row, int col) {
		// Resolves the edge shared with the cell below, which exists only before the last row:
		// with neither cell, black; with one, that cell's side; if this bottom has style 0, the
		// lower top; otherwise this cell wins only when the lower top has style 0 or is strictly
		// thinner, so equal widths go to the lower cell.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (row < getRowCount()) ? getBaseCell(row + 1, col) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return BaseCell.COLOR_BLACK;
			}
			
			return cell1.getTBColor();
		}
		
		if (cell1 == null) return cell.getBBColor();
		
		if (cell.getBBStyle() == 0) return cell1.getTBColor();
		
		if (cell1.getTBStyle() == 0 || cell1.getTBWidth() < cell.getBBWidth()) return cell.getBBColor();
		
		return cell1.getTBColor();
	}
	
	/**
	 * 获得指定行列位置下边框的样式。
	 * @param row int
	 * @param col int
	 * @return byte
	 */
	public byte getBBStyle(int row, int col) {
		// Same resolution as getBBColor, returning the style, with 0 when neither cell exists.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (row < getRowCount()) ? getBaseCell(row + 1, col) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return 0;
			}
			
			return cell1.getTBStyle();
		} 
		if (cell1 == null) return cell.getBBStyle();
		
		if (cell.getBBStyle() == 0) return cell1.getTBStyle();

		if (cell1.getTBStyle() == 0 || cell1.getTBWidth() < cell.getBBWidth()) return cell.getBBStyle();
		
		return cell1.getTBStyle();
	}
	
	/**
	 * 获得指定行列位置下边框的宽度。
	 * @param row int
	 * @param col int
	 * @return float
	 */
	public float getBBWidth(int row, int col) {
		// Same resolution for width, defaulting to 1; e.g. with both sides styled and 2 wide, the
		// lower cell's width is returned, because 2 is not less than 2.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (row < getRowCount()) ? getBaseCell(row + 1, col) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return 1;
			}
			return cell1.getTBWidth();
		}
		if (cell1 == null) return cell.getBBWidth();
		
		if (cell.getBBStyle() == 0) return cell1.getTBWidth();

		if (cell1.getTBStyle() == 0 || cell1.getTBWidth() < cell.getBBWidth())
			return cell.getBBWidth();
		
		return cell1.getTBWidth();
	}
	
	public BackGraphConfig getBackGraphConfig() {
		return backGraphConfig;
	}

	public String getCSSFileEncoding() {
		return CSSFileEncoding;
	}
	
	public String getCSSFileName() {
		return CSSFileName;
	}

	/**
	 * 返回所需要的一般单元格。
	 * @param row int
	 * @param col int
	 * @return INormalCell
	 */
	public INormalCell getCell(int row, int col) {
		// Indexes go straight to the matrix without a range check, so callers keep them within 1
		// to the count.
		return (INormalCell)cellMatrix.get(row, col);
	}
	
	/**
	 * 返回所需要的一般单元格。
	 * @param name String "A1"
	 * @return INormalCell
	 */
	public INormalCell getCell(String name) {
		// Takes a name such as "A1"; a null parse result or a position outside the current grid
		// yields null.
		CellLocation cl = CellLocation.parse(name);
		if (cl != null) {
			int row = cl.getRow();
			int col = cl.getCol();
			
			if(row > 0 && row <= getRowCount()){
				if(col > 0 && col <= getColCount()){
					return getCell(row, col);
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the internal 128-byte array itself, so callers fill it in place; it is transient and
	 * writeExternal does not write it.
	 */
	public final byte[] getCipherHash(){
		return cipherHash;
	}

	/**
	 * 返回所需要的列格子。
	 * @param col int
	 * @return IColCell
	 */
	public IColCell getColCell(int col) {
		return (IColCell)cellMatrix.get(0, col);
	}
	
	/**
	 * 返回列格子的总数。
	 * @return int
	 */
	public int getColCount() {
		// Minus one for header column 0.
		return cellMatrix.getColSize()-1;
	}
	
	/**
	 * 返回该报表固定列中指定列所在的层次。
	 * @param col int
	 * @return int
	 */
	public int getColLevel(int col) {
		// Requires a header at this column.
		IColCell colCell = getColCell(col);
		return colCell.getLevel();
	}

	/**
	 * The base report holds no context and returns null; getCurrent, getPager and transpose always
	 * throw.
	 */
	public Context getContext() {
		return null;
	}

	public INormalCell getCurrent() {
		throw new RuntimeException();
	}
	
	/**
	 * 返回该报表的显示比例。
	 * @return int
	 */
	public int getDispRatio() {
		return dispRatio;
	}
	
	public EditRefList getEditRefList() {
		return editRefList;
	}
	
	public ExportConfig getExportConfig() {
		return exportConfig;
	}
	
	/**
	 * 获得各单元格表达式的MD5值。
	 * @return byte[]
	 */
	public final byte[] getHash() {
		// Feeds the UTF-8 bytes of each non-null expression into one MD5 digest in row-major
		// order; bytes are joined without separators and positions are not hashed, so only the
		// character sequence and its order count.
		int rowCount = cellMatrix.getRowSize();
		int colCount = cellMatrix.getColSize();
		MD5 md5 = new MD5();
		md5.md5Init();
		
		for (int r=1; r<rowCount; r++) {
			for (int c=1; c<colCount; c++) {
				INormalCell cell = (INormalCell)cellMatrix.get(r, c);
				if (cell!=null) {
					String exp = cell.getExpString();
					if (exp!=null) {
						try{
							// An encoding failure is swallowed, and that cell adds nothing to the
							// digest.
							byte []contents = exp.getBytes("utf8");
							md5.md5Update(contents, contents.length);
						} catch(Exception ex){}
					}
				}
			}
		}
		
		return md5.md5Final();
	}

	/**
	 * 获得指定行列位置左边框的颜色。
	 * @param row int
	 * @param col int
	 * @return int
	 */
	public int getLBColor(int row, int col) {
		// Resolves the edge shared with the cell to the left, which exists only from column 2;
		// here ties in width keep this cell (<=), so for two styled sides getLBColor(r, c) and
		// getRBColor(r, c - 1) both pick the right-hand cell and agree.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (col > 1) ? getBaseCell(row, col - 1) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return BaseCell.COLOR_BLACK;
			}
			
			return cell1.getRBColor();
		} 
		
		if (cell1 == null) return cell.getLBColor();
		
		if (cell.getLBStyle() == 0) return cell1.getRBColor();
		
		if (cell1.getRBStyle() == 0 || cell1.getRBWidth() <= cell.getLBWidth())
			return cell.getLBColor();
		
		return cell1.getRBColor();
	}
	
	/**
	 * 获得指定行列位置左边框的样式。
	 * @param row int
	 * @param col int
	 * @return byte
	 */
	public byte getLBStyle(int row, int col) {
		// Same resolution as getLBColor, returning the style, with 0 when neither cell exists.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = null;
		
		if(col > 1){
			cell1 = getBaseCell(row, col - 1);
		}
		if (cell == null) {
			if (cell1 == null) {
				return 0;
			}
			return cell1.getRBStyle();
		}
		
		if (cell1 == null) return cell.getLBStyle();
		
		if (cell.getLBStyle() == 0) return cell1.getRBStyle();
		
		if (cell1.getRBStyle() == 0 || cell1.getRBWidth() <= cell.getLBWidth()) return cell.getLBStyle();
		
		return cell1.getRBStyle();
	}
	
	/**
	 * 获得指定行列左边框的宽度。
	 * @param row int
	 * @param col int
	 * @return float
	 */
	public float getLBWidth(int row, int col) {
		// Same resolution for width, with 1 when neither cell exists.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = null;
		
		if(col > 1){
			cell1 = getBaseCell(row, col - 1 );
		}
		
		if (cell == null) {
			if (cell1 == null) {
				return 1;
			}
			return cell1.getRBWidth();
		}
		if (cell1 == null) return cell.getLBWidth();
		if (cell.getLBStyle() == 0) return cell1.getRBWidth();
		if (cell1.getRBStyle() == 0 || cell1.getRBWidth() <= cell.getLBWidth())
			return cell.getLBWidth();
		
		return cell1.getRBWidth();
	}
	
	/**
	 * 获取备注信息。
	 * @return String
	 */
	public String getNotes() {
		return notes;
	}

	public Pager getPager(){
		throw new RuntimeException();
	}
	
	/**
	 * 获得参数设置。
	 * @return ParamList
	 */
	public ParamList getParamList() {
		return paramList;
	}
	
	/**
	 * 获得指定行列位置右边框的颜色。
	 * @param row int
	 * @param col int
	 * @return int
	 */
	public int getRBColor(int row, int col) {
		// Resolves the edge shared with the cell to the right, which exists only before the last
		// column; ties in width go to that right-hand cell.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (col < getColCount()) ? getBaseCell(row, col + 1) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return BaseCell.COLOR_BLACK;
			}
			
			return cell1.getLBColor();
		}
		
		if (cell1 == null) return cell.getRBColor();

		if (cell.getRBStyle() == 0) return cell1.getLBColor();
		
		if (cell1.getLBStyle() == 0 || cell1.getLBWidth() < cell.getRBWidth()) return cell.getRBColor();
		
		return cell1.getLBColor();
	}
	
	/**
	 * 获得指定行列位置右边框的样式。
	 * @param row int
	 * @param col int
	 * @return byte
	 */
	public byte getRBStyle(int row, int col) {
		// Same resolution as getRBColor, returning the style, with 0 by default.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (col < getColCount()) ? getBaseCell(row, col + 1) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return 0;
			}
			
			return cell1.getLBStyle();
		} 
		
		if (cell1 == null) return cell.getRBStyle();
		
		if (cell.getRBStyle() == 0) return cell1.getLBStyle();
		
		if (cell1.getLBStyle() == 0 || cell1.getLBWidth() < cell.getRBWidth())
			return cell.getRBStyle();
		
		return cell1.getLBStyle();
	}
	
	/**
	 * 获得指定行列位置右边框的宽度。
	 * @param row int
	 * @param col int
	 * @return float
	 */
	public float getRBWidth(int row, int col) {
		// Same resolution for width, with 1 by default.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (col < getColCount()) ? getBaseCell(row, col + 1) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return 1;
			}
			return cell1.getLBWidth();
		}
		if (cell1 == null) return cell.getRBWidth();
		if (cell.getRBStyle() == 0) return cell1.getLBWidth();
		if (cell1.getLBStyle() == 0 || cell1.getLBWidth() < cell.getRBWidth())
			return cell.getRBWidth();
		
		return cell1.getLBWidth();
	}
	
	/**
	 * 取得第row行的行格子。
	 * @param row int
	 * @return IRowCell
	 */
	public IRowCell getRowCell(int row) {
		// Row headers live in column 0.
		return (IRowCell)cellMatrix.get(row, 0);
	}
	
	/**
	 * 取得行的总数。
	 * @return int
	 */
	public int getRowCount() {
		// Minus one for header row 0.
		return cellMatrix.getRowSize()-1;
	}
	
	/**
	 * 返回该报表固定行中指定行所在的层次。
	 * @param row int
	 * @return int
	 */
	public int getRowLevel(int row) {
		// Requires a header at this row.
		IRowCell rc = getRowCell(row);
		return rc.getLevel();
	}
	
	/**
	 * 获得指定行列位置上边框的颜色。
	 * @param row int
	 * @param col int
	 * @return int
	 */
	public int getTBColor(int row, int col) {
		// Resolves the edge shared with the cell above, which exists only from row 2; ties keep
		// this cell, matching the getBB getters on the row above, which also hand ties to the
		// lower cell.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (row > 1) ? getBaseCell(row - 1, col) : null;
		
		if (cell == null) {
			if (cell1 == null) {
				return BaseCell.COLOR_BLACK;
			}
			
			return cell1.getBBColor();
		}
		if (cell1 == null) return cell.getTBColor();

		if (cell.getTBStyle() == 0) return cell1.getBBColor();
		
		if (cell1.getBBStyle() == 0 || cell1.getBBWidth() <= cell.getTBWidth()) return cell.getTBColor();
		
		return cell1.getBBColor();
	}
	
	/**
	 * 获得指定行列位置上边框的样式。
	 * @param row int
	 * @param col int
	 * @return byte
	 */
	public byte getTBStyle(int row, int col) {
		// Same resolution as getTBColor, returning the style, with 0 by default.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (row > 1) ? getBaseCell(row - 1, col) : null;
		if (cell == null) {
			if (cell1 == null) {
				return 0;
			}
			return cell1.getBBStyle();
		}
		
		if (cell1 == null) return cell.getTBStyle();
		
		if (cell.getTBStyle() == 0) return cell1.getBBStyle();
		
		if (cell1.getBBStyle() == 0 || cell1.getBBWidth() <= cell.getTBWidth())
			return cell.getTBStyle();
		
		return cell1.getBBStyle();
	}
	
	/**
	 * 获得指定行列位置上边框的宽度。
	 * @param row int
	 * @param col int
	 * @return float
	 */
	public float getTBWidth(int row, int col) {
		// Same resolution for width, with 1 by default.
		BaseCell cell = getBaseCell(row, col);
		BaseCell cell1 = (row > 1) ? getBaseCell(row - 1, col) : null;
		if (cell == null) {
			if (cell1 == null) {
				return 1;
			}
			
			return cell1.getBBWidth();
		}
		if (cell1 == null) return cell.getTBWidth();
		if (cell.getTBStyle() == 0) return cell1.getBBWidth();
		if (cell1.getBBStyle() == 0 || cell1.getBBWidth() <= cell.getTBWidth())
			return cell.getTBWidth();
		
		return cell1.getBBWidth();
	}
	
	/**
	 * 获得提示信息。
	 * @return String
	 */
	public String getTip() {
		return tip;
	}
	
	/**
	 * 获得所使用的计量单位UNIT_PIXEL/UNIT_MM/UNIT_INCH。
	 * @return byte
	 */
	public byte getUnit() {
		return unit;
	}
	
	/**
	 * 插入一列。
	 * @param colPos int
	 * @return List
	 */
	public List insertCol(int colPos) {
		return insertCol(colPos, 1);
	}
	
	/**
	 * 在第colPos列前插入count列。
	 * @param colPos int
	 * @param count int
	 * @return List
	 */
	public List insertCol(int colPos, int count) {
		// Returns the cells the reference hook reported. A position or count below 1 changes
		// nothing; colPos just past the last column appends through addCol, which skips the hook,
		// merge and border steps; anything further right is ignored.
		ArrayList errorRefList = new ArrayList();

		if (colPos < 1 || count < 1) return errorRefList;
		
		int colSize = getColCount();
		if (colPos == colSize + 1) {
			addCol(count);
			return errorRefList;
		} else if (colPos > colSize) return errorRefList;
		
		int rowCount = getRowCount();
		
		//先调整引用
		relativeRegulate(-1, 0, colPos, count, errorRefList);
		// Merge spans are fixed before the matrix shifts, while colPos still indexes the
		// pre-insert grid.
		adjustColMerge(colPos, count, null);
		cellMatrix.insertCols(colPos, count);
		newColCells(colPos, count);
		fillCells(1, rowCount, colPos, count);
		// New cells are built for their own positions, so reindexing starts at the first column
		// that moved right.
		resetColIndexes(colPos + count);
		
		// Runs last because it writes into the freshly built cells.
		adjustColBorders(colPos, count);
		return errorRefList;
	}
	
	/**
	 * 插入一行。
	 * @param rowPos int
	 * @return List
	 */
	public List insertRow(int rowPos) {
		return insertRow(rowPos, 1);
	}
	
	/**
	 * 在第rowPos行前插入count行。
	 * @param rowPos int
	 * @param count int
	 * @return List
	 */
	public List insertRow(int rowPos, int count) {
		// Row counterpart of insertCol; with 10 rows, insertRow(11, 2) appends rows 11-12 and
		// insertRow(12) returns an empty list.
		ArrayList errorRefList = new ArrayList();

		if (rowPos < 1 || count < 1) return errorRefList;
		
		int rowSize = getRowCount();
		if (rowPos == rowSize + 1) {
			addRow(count);
			return errorRefList;
		} else if (rowPos > rowSize) return errorRefList;
		
		// The reference hook runs on the unshifted grid; its column arguments -1 and 0 leave
		// columns alone.
		int colCount = getColCount();
		
		//先调整引用
		relativeRegulate(rowPos, count, -1, 0, errorRefList);
		adjustRowMerge(rowPos, count, null);
		cellMatrix.insertRows(rowPos, count);
		newRowCells(rowPos, count);
		fillCells(rowPos, count, 1, colCount);
		resetRowIndexes(rowPos + count);
		
		adjustRowBorders(rowPos, count);
		return errorRefList;
	}
	
	public final boolean isSigned(){
		// Decrypts the stored cipherHash and compares its first 16 bytes, the length of an MD5
		// digest, with a freshly computed getHash().
		byte[] hash=getHash();
		byte[] oldHash=Sequence.decryptActOrSig(cipherHash);
		return Variant.compare(oldHash, 0, hash, 0, 16);
	}
	
	/**
	 * 生成一般单元格对象的函数，该函数必须在派生类中给出实现，
	 * 但实现时必须保证返回的对象的类型与当前派生类的语义对应。
	 * @param rowIndex int 行索引
	 * @param colIndex int 列索引
	 * @return BaseCell
	 */
	protected abstract BaseCell newCell(int rowIndex, int colIndex);
	
	/**
	 * 生成列单元格的函数，该函数必须在派生类中给出实现，
	 * 但实现时必须保证返回的对象的类型与当前派生类的语义对应。
	 * @param colIndex int 列索引
	 * @return IColCell
	 */
	protected abstract IColCell newColCell(int colIndex);
	
	/**
	 * 生成BaseReport实例，在deepClone中调用。
	 * @return BaseReport
	 */
	protected abstract BaseReport newReport();
	
	/**
	 * 生成行单元格的函数，该函数必须在派生类中给出实现，
	 * 但实现时必须保证返回的对象的类型与当前派生类的语义对应。
	 * @param rowIndex int 行索引
	 * @return IRowCell
	 */
	protected abstract IRowCell newRowCell(int rowIndex);
	
	/**
	 * 从输入流中读入该类对象的实例域，该方法用于序列化机制。
	 * @param in ObjectInput
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields are read in exactly the order writeExternal writes them, so a change to either
		// needs the same change to the other; the leading version byte is discarded.
		in.readByte();//版本，保留
		this.cellMatrix = (Matrix)in.readObject();
		this.unit = in.readByte();
		this.dispRatio = in.readInt();
		this.notes = (String)in.readObject();
		this.tip = (String)in.readObject();
		this.CSSFileName = (String)in.readObject();
		this.CSSFileEncoding = (String)in.readObject();
		this.ps=(PageConfig)in.readObject();
		this.paramList = (ParamList)in.readObject();
		this.backGraphConfig = (BackGraphConfig)in.readObject();
		this.editRefList = (EditRefList)in.readObject();
		this.exportConfig = (ExportConfig)in.readObject();
	}
	
	/**
	 * 插入或删除行列时对相关引用作调整。
	 * <br>派生类按需覆盖，这里实现为一个空的函数。
	 * @param row int
	 * @param rowDelta int
	 * @param col int
	 * @param colDelta int
	 * @param refCells List
	 */
	protected void relativeRegulate(int row, int rowDelta, int col, int colDelta, List refCells) {
	}
	
	/**
	 * 批量删除或恢复行时对相关引用作调整。
	 * <br>派生类按需覆盖，这里实现为一个空的函数。
	 * @param positions int[]
	 * @param isInsert boolean
	 * @param count int
	 * @param refCells List
	 */
	protected void relativeRegulate(int[] positions, boolean isInsert, int count, List refCells) {
	}
	
	/**
	 * 删除一列。
	 * @param colPos int
	 * @return List
	 */
	public List removeCol(int colPos) {
		return removeCol(colPos, 1);
	}
	
	/**
	 * 删除count列。
	 * @param colPos int
	 * @param count int
	 * @return List
	 */
	public List removeCol(int colPos, int count) {
		// A fresh merge list is used here, so merge areas cut by the delete are not returned to
		// the caller.
		return removeCol(colPos, count, new ArrayList());
	}
	
	/**
	 * 删除count列。
	 * @param colPos int
	 * @param count int
	 * @param deletedCols 被删除影响的合并区域列表
	 * @return List
	 */
	public List removeCol(int colPos, int count, List deletedCols) {
		// Only count is checked; colPos goes to the hook and matrix as given. The reference hook
		// runs before the merge and matrix steps, so it sees the grid before deletion.
		ArrayList errorRefList = new ArrayList();

		if (count < 1) return errorRefList;
		
		//先调整引用，再调整合并区域
		relativeRegulate(-1, 0, colPos, -count, errorRefList);
		adjustColMerge(colPos, -count, deletedCols);
		cellMatrix.deleteCols(colPos, count);
		// Every column from colPos moved left, so reindexing starts at colPos itself.
		resetColIndexes(colPos);
		
		return errorRefList;
	}

	/**
	 * 删除一列。
	 * @param colPos int
	 * @param deletedCols List
	 * @return List
	 */
	public List removeCol(int colPos, List deletedCols) {
		return removeCol(colPos, 1, deletedCols);
	}
	
	/**
	 * 删除一行。
	 * @param rowPos int
	 * @return List
	 */
	public List removeRow(int rowPos) {
		return removeRow(rowPos, 1);
	}
	
	/**
	 * 删除count行。
	 * @param rowPos int
	 * @param count int
	 * @return List
	 */
	public List removeRow(int rowPos, int count) {
		return removeRow(rowPos, count, new ArrayList());
	}
	
	/**
	 * 删除count行。
	 * @param rowPos int
	 * @param count int
	 * @param deletedRows 被删除影响的合并区域列表
	 * @return List
	 */
	public List removeRow(int rowPos, int count, List deletedRows) {
		// Row counterpart of removeCol; deletedRows receives a MergeArea with the original span of
		// each merge whose lower part was deleted.
		ArrayList errorRefList = new ArrayList();

		if (count < 1) return errorRefList;
		
		//先调整引用，再调整合并区域
		relativeRegulate(rowPos, -count, -1, 0, errorRefList);
		adjustRowMerge(rowPos, -count, deletedRows);
		cellMatrix.deleteRows(rowPos, count);
		resetRowIndexes(rowPos);
		
		return errorRefList;
	}

	/**
	 * 删除一行。
	 * @param rowPos int
	 * @param mergeRemoveInfo List
	 * @return List
	 */
	public List removeRow(int rowPos, List mergeRemoveInfo) {
		return removeRow(rowPos, 1, mergeRemoveInfo);
	}

	/**
	 * 删除指定行号为rowPoss的行，并备份被删除的行，以便撤销删除操作使用。
	 * @param rowPoss int[] 按升序排列的行号
	 * @return Object 传给undoRemoveRows。
	 */
	public Object removeRows(int[] rowPoss) {
		// rowPoss must be ascending; null or empty returns null, which undoRemoveRows takes as
		// nothing to undo.
		if (rowPoss==null||rowPoss.length==0) return null;
		
		int count = rowPoss.length;
		ArrayList errorRefCells = new ArrayList();
		ArrayList mergeAreas = new ArrayList();//受删除影响的合并区域
		
		//备份部分数据，以便撤销中使用
		Object[][] backups = new Object[count][];
		for (int i=0; i<count; i++) {
			// Each backup is the matrix row before deletion, with the header in element 0 and
			// normal cells from 1, as undoRemoveRows expects.
			backups[i] = cellMatrix.getRow(rowPoss[i]);
		}
		
		//调整跨删除区域的合并格子
		int cellCount = getRowCount();
		// Runs of consecutive rows are handled as one block from the bottom up; for {2, 5, 6}, i
		// steps back from 2 to 1 and adjustRowMerge(5, 1 - 2 - 1 = -2) runs, then
		// adjustRowMerge(2, -1). A merge crossing several blocks is shortened once per block.
		for (int i=rowPoss.length-1; i>=0; i--) {//从大到小调整
			int i1 = i;
			//连续的行一并处理
			while (i>0 && rowPoss[i]==rowPoss[i-1]+1) i--;
			
			adjustRowMerge(rowPoss[i], i-i1-1, mergeAreas);
		}

		// Unlike removeRow, references are regulated after the matrix shrinks, with the row count
		// from before deletion passed along.
		cellMatrix.deleteRows(rowPoss);
		resetRowIndexes(rowPoss[0]);
		
		relativeRegulate(rowPoss, false, cellCount, errorRefCells);
		
		// The result keeps the caller's rowPoss array itself as the deleted positions.
		return new RemovedRows(backups, rowPoss, errorRefCells, mergeAreas);
	}

	/**
	 * 序列化输出该类对象，未实现。
	 * @return byte[]
	 * @throws IOException
	 */
	public byte[] serialize() throws IOException {
		// Always throws.
		throw new RQException("IRecord inteface is unimplemented!");
	}

	public void setBackGraphConfig(BackGraphConfig backGraphConfig) {
		this.backGraphConfig = backGraphConfig;
	}
	
	/**
	 * 设置指定格子（含合并区域）下边框的属性。
	 * @param row int
	 * @param col int
	 * @param style byte
	 * @param color int
	 * @param width float
	 */
	public void setBottomBorder(int row, int col, byte style, int color, float width) {
		// Sets the bottom side of each cell on row getEndRow() of the addressed cell, from col
		// through getEndCol(); a null cell at (row, col) does nothing and null cells on the edge
		// are skipped. The cell below keeps its top side, and the getters resolve the pair.
		BaseCell sc = getBaseCell(row, col);
		if (sc == null) return ;

		int bRow = sc.getEndRow();
		int eCol = sc.getEndCol();

		for (int i=col; i<=eCol; ++i) {
			BaseCell s_tc=getBaseCell(bRow, i);
			if(s_tc!=null){
				s_tc.setBBStyle(style);
				s_tc.setBBColor(color);
				s_tc.setBBWidth(width);
			}
		}
	}

	public void setCSSFileEncoding(String cssFileEncoding) {
		this.CSSFileEncoding = cssFileEncoding;
	}

	public void setCSSFileName(String fileName) {
		CSSFileName = fileName;
	}

	/**
	 * 对指定行列的格子进行设置。
	 * <br>注意：先前的引用等信息没有修改，在修改时要注意
	 * @param row int 行索引
	 * @param col int 列索引
	 * @param cell INormalCell
	 */
	public void setCell(int row, int col, INormalCell cell) {
		// The cell's own row and column are overwritten to match its new slot; undoRemoveRows
		// relies on this to relabel restored cells.
		cell.setRow(row);
		cell.setCol(col);
		
		cellMatrix.set(row, col, cell);
	}
	
	/**
	 * 设置列格子。
	 * @param col int
	 * @param value IColCell
	 */
	public void setColCell(int col, IColCell value) {
		// Unlike setCell, the header's stored column index is not updated.
		cellMatrix.set(0, col, value);
	}
	
	/**
	 * 设置该报表的显示比例。
	 * @param ratio int
	 */
	public void setDispRatio(int ratio) {
		// Values of 0 or below fall back to 100.
		if (ratio <= 0) this.dispRatio = 100;
		else this.dispRatio = ratio;
	}

	public void setEditRefList(EditRefList editRefList) {
		this.editRefList = editRefList;
	}
	
	public void setExportConfig(ExportConfig exportConfig) {
		this.exportConfig = exportConfig;
	}

	/**
	 * 设置指定格子（含合并区域）左边框的属性。
	 * @param row int
	 * @param col int
	 * @param style byte
	 * @param color int
	 * @param width float
	 */
	public void setLeftBorder(int row, int col, byte style, int color,
			float width) {
		// Sets the left side of each cell in column col from row through getEndRow(), skipping
		// null cells.
		BaseCell sc = getBaseCell(row, col);
		if (sc == null) return ;

		int eRow = sc.getEndRow();

		for (int i=row; i<=eRow; ++i) {
			BaseCell s_tc = getBaseCell(i, col);
			if(s_tc!=null){
				s_tc.setLBStyle(style);
				s_tc.setLBColor(color);
				s_tc.setLBWidth(width);
			}
		}
	}

	/**
	 * 设置备注信息。
	 * @param notes String
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * 设置参数列表。
	 * @param pl ParamList
	 */
	public void setParamList(ParamList pl) {
		paramList = pl;
	}
	
	/**
	 * 设置指定格子（含合并区域）右边框的属性。
	 * @param row int
	 * @param col int
	 * @param style byte
	 * @param color int
	 * @param width float
	 */
	public void setRightBorder(int row, int col, byte style, int color, float width) {
		// Sets the right side of each cell in column getEndCol() from row through getEndRow(),
		// skipping null cells.
		BaseCell scell = getBaseCell(row, col);
		if (scell == null) return ;

		int eCol = scell.getEndCol();
		int eRow = scell.getEndRow();
		for (int i=row; i<=eRow; ++i) {
			BaseCell tcell = getBaseCell(i, eCol);
			if(tcell!=null){
				tcell.setRBStyle(style);
				tcell.setRBColor(color);
				tcell.setRBWidth(width);
			}
		}
	}
	
	/**
	 * 设置行格子。
	 * <br>注意：先前的引用等信息没有修改，在修改时要注意
	 * @param row int 行索引
	 * @param rowCell IRowCell
	 */
	public void setRowCell(int row, IRowCell rowCell) {
		// The header's stored row index is not updated.
		cellMatrix.set(row, 0, rowCell);
	}

	/**
	 * 设置提示信息。
	 * @param tip String
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * 设置指定格子（含合并区域）上边框的属性。
	 * @param row int
	 * @param col int
	 * @param style byte
	 * @param color int
	 * @param width float
	 */
	public void setTopBorder(int row, int col, byte style, int color,
			float width) {
		// Sets the top side of each cell on row row from col through getEndCol(), skipping null
		// cells.
		BaseCell sc = getBaseCell(row, col);
		if (sc == null) return ;

		int eCol = sc.getEndCol();

		for (int i=col; i<=eCol; ++i) {
			BaseCell tcell = getBaseCell(row, i);
			if(tcell!=null){
				tcell.setTBStyle(style);
				tcell.setTBColor(color);
				tcell.setTBWidth(width);
			}
		}
	}

	/**
	 * 设置报表的单位。
	 * <br>该方法会按新单位换算列宽、行高和缩进。
	 * @param newUnit byte 单位值
	 */
	public void setUnit(byte newUnit) {
		// An unchanged unit returns early. Column widths, row heights and cell indents are
		// multiplied by newFactor / oldFactor; e.g. a 72-pixel column becomes 72 * 25.4 / 72 =
		// 25.4 in millimetres.
		if (unit == newUnit) return ;
		
		float oldFactor = getUnitFactor(unit);
		float newFactor = getUnitFactor(newUnit);
		unit = newUnit;
		
		int colSize = getColCount();
		for (int c = 1; c <= colSize; ++c) {
			IColCell column = getColCell(c);
			// Positions without a header are skipped.
			if (column == null) continue;
			
			float width = column.getWidth();
			width = width * newFactor / oldFactor;
			column.setWidth(width);
		}
		
		int rowSize = getRowCount();
		for (int r = 1; r <= rowSize; ++r) {
			IRowCell row = getRowCell(r);
			if (row == null) continue;
			
			float height = row.getHeight();
			height = height * newFactor / oldFactor;
			row.setHeight(height);
		}
		
		// Indents of every non-null normal cell are rescaled the same way.
		colSize = getColCount();
		for(int col = 1; col <= colSize; col++){
			rowSize = getRowCount();
			for(int row = 1; row <= rowSize; row++){
				BaseCell bc = getBaseCell(row, col);
				if(bc == null)	continue;
				float indent = bc.getIndent();
				indent = indent * newFactor / oldFactor;
				bc.setIndent(indent);
			}
		}
	}
	
	/**
	 * 转置，未实现。
	 * @return List
	 */
	public List transpose() {
		// Always throws.
		throw new RuntimeException();
	}
	
	/**
	 * 单位转换。
	 * @param value float
	 * @param unit byte
	 * @return float
	 */
	public static float unUnitTransfer(float value, byte unit) {
		// Inverse of unitTransfer: 72 becomes 1 in inches or 25.4 in millimetres; any other code,
		// pixels included, returns the value unchanged.
		if (unit == UNIT_INCH) {
			value = value / 72.f;
		} else if (unit == UNIT_MM) {
			value = value * 25.4f / 72.f;
		}
		return value;
	}
	
	/**
	 * 撤销删除操作。
	 * @param deleteState Object
	 */
	public void undoRemoveRows(Object deleteState) {
		// Expects the object returned by removeRows on this report, with no structural change
		// since; null or an empty position list does nothing.
		if (deleteState==null) return ;
		
		RemovedRows rr = (RemovedRows)deleteState;
		int []rowPoss = rr.deleteSeqs;
		if (rowPoss.length == 0) return ;
		Object[][] backups = rr.deleteRows;
		List errorRefCells = rr.errorRefCells;
		List mergeAreas = rr.mergeAreas;
		
		int count = rowPoss.length;

		int []rowPoss_1 = new int[count];
		for (int i=0; i<count; i++) {
			// Example: deleted rows {3, 5, 6} map to {3, 4, 4}, the slots in the shrunken grid
			// before which each row goes back.
			rowPoss_1[i] = rowPoss[i] - i;//换算为删除后表中的插入位置
		}
			
		//扩展合并单元格
		for (int i=rowPoss_1.length-1; i>=0; i--) {//从大到小插入
			// Grows each span crossing a slot by one row, working from the largest slot down.
			adjustRowMerge(rowPoss_1[i], 1, null);
		}
		
		//调整其他后面有影响的行
		int cellCount = getRowCount();
		int colCount = getColCount();
		// The insert hook runs before the matrix grows, with the current row count.
		relativeRegulate(rowPoss_1, true, cellCount, new ArrayList());
		
		//恢复被删除的行格子和单元格
		cellMatrix.insertRows(rowPoss_1);
		for (int i=0; i<count; i++) {
			int row = rowPoss[i];
			Object[] rowObj = backups[i];
			setRowCell(row, (IRowCell)rowObj[0]);
			for (int col=1; col<=colCount; col++) {
				setCell(row, col, (INormalCell)rowObj[col]);
			}
		}

		//重新设置行索引
		resetRowIndexes(rowPoss_1[0]);

		//恢复引用出错的单元格
		int size = errorRefCells==null ? 0 : errorRefCells.size();
		// Each saved cell carries its own position, and its state is copied with set onto the cell
		// now at that position.
		for (int i=0; i<size; i++) {
			BaseCell primaryCell = (BaseCell)errorRefCells.get(i);
			BaseCell tableCell = getBaseCell(primaryCell.getRow(), primaryCell.getCol());
			tableCell.set(primaryCell);
		}

		//恢复合并区域的合并计数
		size = mergeAreas==null ? 0 : mergeAreas.size();
		// Recorded merge areas get their original spans back, overriding the growth applied above.
		for (int m=0; m<size; m++) {
			MergeArea ma = (MergeArea)mergeAreas.get(m);
			BaseCell f_cell = (BaseCell)getCell(ma.getStartRow(), ma.getStartCol());
			f_cell.setRowMergedCount(ma.getRowMergedCount());
			f_cell.setColMergedCount(ma.getColMergedCount());
		}
	}

	/**
	 * 按照所选单位进行转换。
	 * @param value float 需要转换的数值
	 * @param unit byte
	 * @return float 转换后的数值
	 */
	public static float unitTransfer(float value, byte unit) {
		if (unit == UNIT_INCH) {
			value = value * 72.f;
		} else if (unit == UNIT_MM) {
			value = value * 72.f / 25.4f;
		}
		return value;
	}
	
	/**
	 * 将该对象序列化到输出流中，该方法用于序列化机制。
	 * @param out ObjectOutput
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order defines the stream format that readExternal reads; object fields may be
		// null, and cipherHash is not written.
		out.writeByte(FORMAT_VERSION);//保留
		out.writeObject(cellMatrix);
		out.writeByte(unit);
		out.writeInt(dispRatio);
		out.writeObject(notes);//可能为null
		out.writeObject(tip);
		out.writeObject(CSSFileName);
		out.writeObject(CSSFileEncoding);
		out.writeObject(ps);
		out.writeObject(paramList);
		out.writeObject(backGraphConfig);
		out.writeObject(editRefList);
		out.writeObject(exportConfig);
	}
	
	/**
	 * 删除行时的返回结果类。
	 */
	private static class RemoveResult {
		/**
		 * Holds the same four values as RemovedRows; removeRows returns RemovedRows, not this
		 * class.
		 */
		private Object[][] deleteRows;
		private int[] deleteSeqs;
		private List errorRefCells;
		private List mergeAreas;

		public RemoveResult() {
		}
		
		public RemoveResult(Object[][] deleteRows, int[] deleteSeqs, List errorRefCells, List mergeAreas) {
			this.deleteRows = deleteRows;
			this.deleteSeqs = deleteSeqs;
			this.errorRefCells = errorRefCells;
			this.mergeAreas = mergeAreas;
		}
	}

	/**
	 * 保存批量删除行时，删除前行格子的内容。
	 */
	private static class RemovedRows {
		/**
		 * Entry i of deleteRows is the backup of row deleteSeqs[i]; errorRefCells holds the cells
		 * the reference hook reported, and mergeAreas the original spans cut by the delete.
		 */
		private Object[][] deleteRows;
		private int[] deleteSeqs;
		private List errorRefCells;
		private List mergeAreas;	//受删除影响的合并区域

		public RemovedRows() {
		}
		
		public RemovedRows(Object[][] deleteRows, int[] deleteSeqs, List errorRefCells, List mergeAreas) {
			this.deleteRows = deleteRows;
			this.deleteSeqs = deleteSeqs;
			this.errorRefCells = errorRefCells;
			this.mergeAreas = mergeAreas;
		}
	}
}
