/*
 * Expands a data sheet template into a two-dimensional grid of calculation cells and computes it.
 * Row 0 of the grid holds column header cells and column 0 holds row header cells. calculate
 * drives the order: on the first call it prepares the cells, expands column groups and then row
 * groups by copying template blocks, and links each header to its enclosing group master; it then
 * evaluates cell values and properties, auto-sizes, and runs the optional special pass. The shared
 * state is the matrix, the context and the current cell. setCurrent loads intersected row and
 * column group values into the context before a cell is evaluated. The moveRow/moveCol and
 * getRow/getCol methods locate expanded copies by their template source row or column.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.BackGraphConfig;
import com.valtavan.cellset.ExportConfig;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.Pager;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.CellLocation;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.resources.ReportMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 数据页的计算引擎
 *
 */
public class SheetEngine implements ICellSet {
	private static final long serialVersionUID = 67239972L;
	
	// 计算状态：0 未计算；1 计算非特殊单元格；2 计算特殊单元格；3 计算完成；4 切页计算
	public static final byte STEP_NONE = 0;
	public static final byte STEP_NORMAL = 1;
	public static final byte STEP_SPECIAL = 2;
	public static final byte STEP_FINISHED = 3;
	public static final byte STEP_PAGE = 4;
	
	private DataSheet sheet; // 数据页的模板
	private Context context; // 数据页的计算上下文
	private Matrix matrix; // 展开后的二维表格
	private byte step = STEP_NONE; // 计算状态
	private boolean special = false; // 是否计算特殊单元格
	private boolean pageCalc = false; // 切页计算时是否计算单元格
	private boolean pageProps = false; // 切页计算时是否计算属性
	private transient ExtNormalCell current; // 正在计算的单元格
	/**
	 * Transient like current; handed out by getPending to other code in this package.
	 */
	private transient LinkedList pending = new LinkedList();
	
	public SheetEngine() {
	}
	
	/**
	 * 用数据页和计算上下文，创建引擎对象
	 * @param sheet 数据页
	 * @param ctx 计算上下文
	 */
	public SheetEngine(DataSheet sheet, Context ctx) {
		this.sheet = sheet;
		context = ctx;
		// One extra row and column is reserved so that index 0 holds headers and template row r
		// maps to matrix row r; a 3x4 sheet gives a 4x5 matrix.
		int rowCount = sheet.getRowCount() + 1;
		int colCount = sheet.getColCount() + 1;
		Matrix matrixT = new Matrix(rowCount, colCount);
		matrix = matrixT;

		// 创建行和列单元格
		for (int r = 1; r < rowCount; ++r) {
			RowCell rowCell = (RowCell) sheet.getRowCell(r);
			matrixT.set(r, 0, new ExtRowCell(this, rowCell));
		}

		for (int c = 1; c < colCount; ++c) {
			ColCell colCell = (ColCell) sheet.getColCell(c);
			matrixT.set(0, c, new ExtColCell(this, colCell));
		}

		// 创建普通单元格
		for (int r = 1; r < rowCount; ++r) {
			for (int c = 1; c < colCount; ++c) {
				NormalCell cell = sheet.getNormalCell(r, c);
				// Empty template slots stay null in the matrix, so every later loop over normal
				// cells must skip nulls.
				if (cell != null) {
					matrixT.set(r, c, new ExtNormalCell(this, cell));
				}
			}
		}
	}

	/**
	 * Prepares row headers first, then column headers, then normal cells in row-major order; it
	 * runs once, before any group expansion, so it only sees the template-sized grid.
	 */
	private void prepareCells() {
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int colSize = matrixT.getColSize();

		// 行、列单元格的计算准备
		for (int i = 1; i < rowSize; ++i) {
			ExtRowCell cell = (ExtRowCell) matrixT.get(i, 0);
			cell.prepareCalculate();
		}

		for (int i = 1; i < colSize; ++i) {
			ExtColCell cell = (ExtColCell) matrixT.get(0, i);
			cell.prepareCalculate();
		}

		// 普通单元格的计算准备
		for (int i = 1; i < rowSize; ++i) {
			for (int j = 1; j < colSize; ++j) {
				ExtNormalCell cell = (ExtNormalCell) matrixT.get(i, j);
				if (cell == null) {
					continue;
				}

				// Assigned directly rather than through setCurrent, so no group values are loaded
				// into the context during preparation.
				current = cell;
				cell.prepareCalculate();
			}
		}
	}

	void setStep(byte step) {
		this.step = step;
	}
	
	/**
	 * Maps an expanded column back to the template column it was copied from, via the header's
	 * engine and source cell.
	 */
	private int sourceColOf(int col) {
		ExtColCell cell = (ExtColCell) getColCell(col);
		return cell.getColCellEngine().getSourceCell().getCol();
	}
	
	/**
	 * Fixes horizontal merges that straddle column col before columns are inserted (count > 0) or
	 * removed (count < 0); merges starting at or right of col are moved by the matrix shift itself
	 * and need no change.
	 */
	private void adjustColMerges(int col, int count) {
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int end = col - 1;
		if (count > 0) {
			// 插入列时，需要查找左边与col列相交的单元合并格，并调整合并范围
			for (int r = 1; r < rowSize; ++r) {
				// Scans leftwards; the first merged cell met in a row decides the row, and the
				// scan stops there even if that merge does not reach col.
				for (int c = end; c > 0; --c) {
					ExtNormalCell cell = (ExtNormalCell) matrixT.get(r, c);
					if (cell != null) {
						int span = cell.getColMergedCount();
						if (span > 1) {
							int i = c + span;
							// A merge starting at c with span s covers c..c+s-1, so it straddles
							// col only when c+s > col; e.g. c=2, s=3 straddles col 4 (span grows
							// by count) but not col 5.
							if (i > col) {
								cell.setColMergedCount(span + count);
								// Skips the rows covered by the same merge so a multi-row merge is
								// widened only once.
								r += cell.getRowMergedCount() - 1;
							}

							break;
						}
					}
				}
			}
		} else {
			// 删除列时，需要查找左边与col列相交的单元合并格，并调整合并范围
			for (int r = 1; r < rowSize; ++r) {
				for (int c = end; c > 0; --c) {
					ExtNormalCell cell = (ExtNormalCell) matrixT.get(r, c);
					if (cell != null) {
						int span = cell.getColMergedCount();
						if (span > 1) {
							int i = c + span;
							if (i > col) {
								int rowSpan = cell.getRowMergedCount();
								// If the removed range [col, col-count) reaches the merge's end,
								// the span is cut to end just before col; e.g. c=2, s=3, col=3,
								// count=-3 gives span 1, while count=-1 gives span 2.
								if (col - count >= c + span) {
									cell.setColMergedCount(col - c);
								} else {
									cell.setColMergedCount(span + count);
								}

								r += rowSpan - 1;
							}

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the count-th row below row whose template source is source, or 0 if the scan first
	 * meets a row from stop (the enclosing group boundary) or runs off the end; with sources
	 * G,S,S,G,S after row, count 2 returns the second S and count 3 returns 0. A count of 0 or
	 * less never reaches zero and so yields 0.
	 */
	private int findRowAfter(int row, int stop, int source, int count) {
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		for (int r = row + 1; r < rowSize; ++r) {
			ExtRowCell rowCell = (ExtRowCell) matrixT.get(r, 0);
			int sr = rowCell.getSourceRow();
			if (sr == source) {
				if (--count == 0) {
					return r;
				}
			} else if (sr == stop) {
				break;
			}
		}

		return 0;
	}

	/**
	 * Repeats the template column block that starts at col once per extra group value: the block
	 * width comes from the template span, and copies of its headers and non-null cells fill the
	 * new columns.
	 */
	private void expandColSeries(int col, Sequence[] sequences, int count) {
		// With zero or one value, the original block alone serves and nothing is copied.
		if (count <= 1) {
			return;
		}

		int srcSpan = colSourceSpan(col);
		int srcEnd = col + srcSpan;
		// Insertion happens right after the source block, so the source columns col..srcEnd-1 keep
		// their indices while being read below; e.g. col 3, span 2, count 3 inserts 4 columns at 5
		// and fills 5,6 then 7,8.
		insertColsAt(srcEnd, srcSpan * (count - 1));
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();

		// i is declared outside the copy loops, so it keeps advancing across iterations and each
		// copy lands right after the previous one.
		for (int i = srcEnd, ind = 2; ind <= count; ++ind) {
			for (int j = col; j < srcEnd; ++i, ++j) {
				ExtColCell th = (ExtColCell) matrixT.get(0, j);
				ExtColCell colCell = new ExtColCell(th);
				colCell.setCol(i);

				// Only the block's first column (the group header itself) receives the values for
				// iteration ind; other columns copy their headers unchanged.
				if (j == col) {
					colCell.loadValues(sequences, ind);
				}

				matrixT.set(0, i, colCell);
				for (int r = 1; r < rowSize; ++r) {
					ExtNormalCell normalCell = (ExtNormalCell) matrixT.get(r, j);
					if (normalCell == null) {
						continue;
					}

					ExtNormalCell newCell = new ExtNormalCell(normalCell);
					newCell.setCol(i);
					matrixT.set(r, i, newCell);
				}
			}
		}
	}

	/**
	 * 设置当前计算的单元格，并把其行列的分组值设到计算上下文中
	 * @param cell 要计算的单元格
	 * @return 前一计算点的单元格
	 */
	ExtNormalCell setCurrent(ExtNormalCell cell) {
		// Unless cell.isSameMasterCell(current) holds, the row and column group values are loaded into the
		// context before current changes.
		if (!cell.isSameMasterCell(current)) {
			// Runs only when the new cell has a different master than current; otherwise the
			// context already holds the right group values and is left alone.
			ExtRowCell rowCell = (ExtRowCell) getRowCell(cell.getRow());
			ExtColCell colCell = (ExtColCell) getColCell(cell.getCol());
			Map rowMap = rowCell.collectSeriesValues();
			Map colMap = colCell.getSeriesValues();
			Context ctx = getContext();

			// 行列的纵横分组值域交集，值域无交集则对应参数为空
			for (Iterator it = colMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry col = (Map.Entry) it.next();
				String param = (String) col.getKey();
				if (rowMap.containsKey(param)) {
					Object r = rowMap.get(param);
					Object c = col.getValue();
					if (r instanceof Sequence) {
						if (c instanceof Sequence) { // 区间与区间的交集
							// For a parameter grouped on both axes, the value is the intersection:
							// range with range uses isect, and range with point keeps the point
							// only if the range contains it, else null; e.g. row [1,2,3] with
							// column 2 gives 2, and with column 5 gives null.
							rowMap.put(param, ((Sequence) r).isect((Sequence) c, false));
						} else {
							if (((Sequence) r).contains(c, false)) { // 区间中包含点
								rowMap.put(param, c);
							} else {
								rowMap.put(param, null);
							}
						}
					} else if (c instanceof Sequence) {
						if (((Sequence) c).contains(r, false)) { // 区间中包含点
							rowMap.put(param, r);
						} else {
							rowMap.put(param, null);
						}
					} else { // 点与点的交集，不相等时则没有交集
						// Two point values survive only when Variant.isEquals holds, in which case
						// the row value is kept unchanged.
						if (!Variant.isEquals(r, c)) {
							rowMap.put(param, null);
						}
					}
				} else {
					// A column-only parameter goes straight into the context; shared ones are
					// resolved into rowMap and written by the next loop.
					ctx.setParamValue(param, col.getValue());
				}
			}

			// Writes every row entry, both the intersected and the row-only ones; running after
			// the column loop, these values win for any shared name.
			for (Iterator it = rowMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				ctx.setParamValue((String) e.getKey(), e.getValue());
			}
		}
		
		// Returns the previous cell so that a caller evaluating a nested reference can restore it
		// afterwards.
		ExtNormalCell oldCell = current;
		current = cell;
		return oldCell;
	}
	
	void setSpecial(boolean special) {
		this.special = special;
	}
	
	LinkedList getPending() {
		return pending;
	}

	/**
	 * Walks column headers left to right and evaluates their expand expressions in the context;
	 * each left-hand group has already pushed its values, so later expressions can depend on
	 * earlier groups.
	 */
	private void expandCols() {
		Matrix matrixT = matrix;
		int colSize = matrixT.getColSize();

		for (int j = 1; j < colSize; ++j) {
			ExtColCell cell = (ExtColCell) matrixT.get(0, j);
			Expression[] exps = cell.getColCellEngine().getExpandExps();
			if (exps == null) {
				continue;
			}

			// A header that already has values, such as a copy made by an earlier expansion, only
			// pushes them to the context.
			if (cell.hasValues()) {
				cell.setContextParams();
				continue;
			}

			// Each expression must yield a Sequence; any other result aborts the calculation with
			// a type error.
			int count = exps.length;
			Sequence[] series = new Sequence[count];
			Context ctx = getContext();
			int iterCount = 0;

			for (int k = 0; k < count; ++k) {
				Expression exp = exps[k];
				Object result = exp.calculate(ctx);
				if (result instanceof Sequence) {
					series[k] = (Sequence) result;
					// The iteration count is the longest sequence, so shorter sequences simply
					// supply fewer values; e.g. lengths 3 and 5 give 5 copies of the block.
					if (series[k].length() > iterCount) {
						iterCount = series[k].length();
					}
				} else {
					MessageManager mm = ReportMessage.get();
					throw new RQException(mm.getMessage("cell.expTypeError",
							mm.getMessage("cell.expandSeries"), mm.getMessage("type.series")));
				}
			}

			// 所在列是扩展列，横向扩展
			if (cell.isExtendCol()) {
				// The copies take iterations 2..n and the original block keeps iteration 1.
				expandColSeries(j, series, iterCount);
				cell.loadValues(series, 1);
				// The matrix has grown, so the bound is refreshed and the loop also reaches the
				// inserted columns.
				colSize = matrixT.getColSize();
			} else {
				// A non-extending group stays one column and loads the whole sequences (index 0)
				// instead of a single iteration.
				cell.loadValues(series, 0);
			}

			cell.setContextParams();
		}
	}
	
	/**
	 * Evaluates every non-null normal cell in row-major order. The special and page steps run only
	 * when their flag is set, and STEP_NORMAL always runs.
	 */
	private void calcNormal(byte step) {
		if (step == SheetEngine.STEP_SPECIAL) {
			if (!isSpecial()) {
				return;
			}
		} else if (step == SheetEngine.STEP_PAGE) {
			if (!isPageCalc()) {
				return;
			}
		}

		// The step is recorded before evaluation so cells can query getStep to know which pass
		// they are in.
		setStep(step);
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int colSize = matrixT.getColSize();

		for (int i = 1; i < rowSize; ++i) {
			for (int j = 1; j < colSize; ++j) {
				ExtNormalCell cell = (ExtNormalCell) matrixT.get(i, j);
				if (cell != null) {
					cell.calculate();
				}
			}
		}
	}
	
	/**
	 * Maps an expanded row back to the template row it was copied from.
	 */
	private int sourceRowOf(int row) {
		ExtRowCell rowCell = (ExtRowCell) getRowCell(row);
		return rowCell.getRowCellEngine().getSourceCell().getRow();
	}
	
	/**
	 * Row counterpart of adjustColMerges: for each column it scans upwards from row-1 for the
	 * first vertically merged cell, and a merge starting at r with span s is adjusted when r+s >
	 * row.
	 */
	private void adjustRowMerges(int row, int count) {
		Matrix matrixT = matrix;
		int colSize = matrixT.getColSize();
		int end = row - 1;
		if (count > 0) {
			// 插入行时，需要查找上边与row行相交的单元合并格，并调整合并范围
			for (int c = 1; c < colSize; ++c) {
				for (int r = end; r > 0; --r) {
					ExtNormalCell cell = (ExtNormalCell) matrixT.get(r, c);
					if (cell != null) {
						int span = cell.getRowMergedCount();
						if (span > 1) {
							int i = r + span;
							if (i > row) {
								cell.setRowMergedCount(span + count);
								c += cell.getColMergedCount() - 1;
							}

							break;
						}
					}
				}
			}
		} else {
			// 删除行时，需要查找上边与row行相交的单元合并格，并调整合并范围
			for (int c = 1; c < colSize; ++c) {
				for (int r = end; r > 0; --r) {
					ExtNormalCell cell = (ExtNormalCell) matrixT.get(r, c);
					if (cell != null) {
						int span = cell.getRowMergedCount();
						if (span > 1) {
							int i = r + span;
							if (i > row) {
								int colSpan = cell.getColMergedCount();
								if (row - count >= r + span) {
									cell.setRowMergedCount(row - r);
								} else {
									cell.setRowMergedCount(span + count);
								}

								c += colSpan - 1;
							}

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Column counterpart of findRowAfter: it returns the count-th column right of col from source,
	 * and returns 0 when a column from stop or the end is reached first.
	 */
	private int findColAfter(int col, int stop, int source, int count) {
		Matrix matrixT = matrix;
		int colSize = matrixT.getColSize();
		for (int c = col + 1; c < colSize; ++c) {
			ExtColCell colCell = (ExtColCell) matrixT.get(0, c);
			int sc = colCell.getSourceCol();
			if (sc == source) {
				if (--count == 0) {
					return c;
				}
			} else if (sc == stop) {
				break;
			}
		}

		return 0;
	}

	/**
	 * Row counterpart of expandColSeries: it inserts srcSpan*(count-1) rows after the template
	 * block and fills them with copies, and the first row of each copy gets iteration ind's values
	 * through setValues.
	 */
	private void expandRowSeries(int row, Sequence[] sequences, int count) {
		if (count <= 1) {
			return;
		}

		int srcSpan = rowSourceSpan(row);
		int srcEnd = row + srcSpan;
		insertRowsAt(srcEnd, srcSpan * (count - 1));
		Matrix matrixT = matrix;
		int colSize = matrixT.getColSize();

		for (int i = srcEnd, ind = 2; ind <= count; ++ind) {
			for (int j = row; j < srcEnd; ++i, ++j) {
				ExtRowCell th = (ExtRowCell) matrixT.get(j, 0);
				ExtRowCell rowCell = new ExtRowCell(th);
				rowCell.setRow(i);

				if (j == row) {
					rowCell.setValues(sequences, ind);
				}

				matrixT.set(i, 0, rowCell);
				for (int c = 1; c < colSize; ++c) {
					ExtNormalCell normalCell = (ExtNormalCell) matrixT.get(j, c);
					if (normalCell == null) {
						continue;
					}

					ExtNormalCell newCell = new ExtNormalCell(normalCell);
					newCell.setRow(i);
					matrixT.set(i, c, newCell);
				}
			}
		}
	}
	
	void setPageCalc(boolean pageCalc) {
		this.pageCalc = pageCalc;
	}
	
	/**
	 * 展开行分组
	 */
	private void expandRows() {
		// Runs after expandCols, so row expand expressions already see column group values;
		// otherwise it mirrors expandCols with setValues and applyToContext, evaluating in
		// top-to-bottom order.
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();

		for (int i = 1; i < rowSize; ++i) {
			ExtRowCell cell = (ExtRowCell) matrixT.get(i, 0);
			Expression[] exps = cell.getRowCellEngine().getExpandExps();
			if (exps == null) {
				continue;
			}

			if (cell.hasValues()) {
				cell.applyToContext();
				continue;
			}

			int iterCount = 0;
			int count = exps.length;
			Sequence[] series = new Sequence[count];
			Context ctx = getContext();

			for (int k = 0; k < count; ++k) {
				Expression exp = exps[k];
				Object result = exp.calculate(ctx);
				if (result instanceof Sequence) {
					series[k] = (Sequence) result;
					if (series[k].length() > iterCount) {
						iterCount = series[k].length();
					}
				} else {
					MessageManager mm = ReportMessage.get();
					throw new RQException(mm.getMessage("cell.expTypeError",
							mm.getMessage("cell.expandSeries"), mm.getMessage("type.series")));
				}
			}

			if (cell.isExtendRow()) {
				expandRowSeries(i, series, iterCount);
				cell.setValues(series, 1);
				// Rows were inserted, so the bound is refreshed and the inserted copies are
				// visited too.
				rowSize = matrixT.getRowSize();
			} else {
				cell.setValues(series, 0);
			}

			cell.applyToContext();
		}
	}
	
	/**
	 * 计算各单元格（行、列、普通单元格）的属性，并设置到格子上
	 * @param step 计算状态
	 */
	private void calcProperties(byte step) {
		// In the page step, properties are recomputed only if pageProps was set; the other steps
		// always run.
		if (step == SheetEngine.STEP_PAGE) {
			if (!isPageProps()) {
				return;
			}
		}

		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int colSize = matrixT.getColSize();

		// 计算并设置行单元格的属性
		for (int i = 1; i < rowSize; ++i) {
			ExtRowCell cell = (ExtRowCell) matrixT.get(i, 0);
			// Each header's group values are put into the context first so its property
			// expressions evaluate for that group instance.
			cell.applyToContext();
			cell.calcProperties(step);
		}

		// 计算并设置列单元格的属性
		for (int i = 1; i < colSize; ++i) {
			ExtColCell cell = (ExtColCell) matrixT.get(0, i);
			cell.setContextParams();
			cell.calcProperties(step);
		}

		// 计算并设置普通单元格的属性
		for (int i = 1; i < rowSize; ++i) {
			for (int j = 1; j < colSize; ++j) {
				ExtNormalCell cell = (ExtNormalCell) matrixT.get(i, j);
				if (cell == null) {
					continue;
				}

				// Going through setCurrent loads the cell's intersected row and column group
				// values before its properties are evaluated.
				setCurrent(cell);
				cell.calcProperties(step);

				// Hiding only ever turns visibility off here, so one hidden cell is enough to hide
				// its whole row or column.
				if (cell.isRowHidden()) { // 行隐藏
					ExtRowCell r = (ExtRowCell) getRowCell(i);
					r.setVisible(false);
				}

				if (cell.isColHidden()) { // 列隐藏
					ExtColCell r = (ExtColCell) getColCell(j);
					r.setVisible(false);
				}

				if (cell.isRowBreakPage()) { // 行后分页
					// The break is set on the header of the cell's last row (its end row, which
					// spans any merge), so the page breaks after the whole cell.
					ExtRowCell r = (ExtRowCell) getRowCell(cell.getEndRow());
					r.setBreakPage(true);
				}

				if (cell.isColBreakPage()) { // 列后分页
					ExtColCell r = (ExtColCell) getColCell(cell.getEndCol());
					r.setBreakPage(true);
				}
			}
		}
	}
	
	private int colSourceSpan(int col) {
		int srcCol = sourceColOf(col);
		return sheet.colSpan(srcCol);
	}
	
	/**
	 * A count below 1 is ignored.
	 */
	private void insertColsAt(int col, int count) {
		if (count < 1)
			return;
		// Merges are adjusted before the shift, while their columns still have the old indices;
		// afterwards every column from col+count on is renumbered to its new index.
		adjustColMerges(col, count);
		matrix.insertCols(col, count);
		renumberCols(col + count);
	}

	void setPageProps(boolean pageProps) {
		this.pageProps = pageProps;
	}

	/**
	 * 链接行和列格子的纵横分组，各格子需知道自己的主格在哪行哪列
	 */
	private void linkMasters() {
		// Gives each row header and each column header the enclosing group master it belongs to,
		// using a stack of ancestor masters and the level of the latest master. Example levels:
		// master A at level 1, master B at level 2, plain C at level 2, plain D at level 1. B gets
		// master A and A is pushed; C gets master B; D is shallower than B, so the stack is popped
		// to A, which becomes owner and D's master.
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int colSize = matrixT.getColSize();
		LinkedList ls = new LinkedList();
		ExtRowCell owner = null; // 当前层的主格
		int level = -1; // 当前层的号
		for (int i = 1; i < rowSize; ++i) {
			ExtRowCell cell = (ExtRowCell) matrixT.get(i, 0);
			int currLevel = cell.getLevel();
			if (cell.isMasterRow()) { // 分组格，更新当前层的主格
				if (owner != null) {
					// A deeper master nests in the current owner, and that owner is pushed as an
					// ancestor.
					if (currLevel > level) { // 进入下级分组层
						cell.setMasterRow(owner);
						ls.addLast(owner);
					} else { // 同级或上级分组层
						// A sibling or shallower master pops ancestors at the same or deeper
						// level; the first shallower one becomes its master, and if the stack
						// empties it has no master.
						while (true) {
							if (ls.isEmpty()) {
								break;
							}
							ExtRowCell rc = (ExtRowCell) ls.getLast();
							if (rc.getLevel() >= currLevel) {
								ls.removeLast();
							} else {
								cell.setMasterRow(rc);
								break;
							}
						}
					}
				}
				
				owner = cell;
				level = currLevel;
			} else if (owner != null) { // 当前层的非主格
				// A plain row at the owner's level or deeper belongs to the owner, which covers
				// rows inside the group and merged rows.
				if (currLevel >= level) { // 下级分组层或同层合并格
					cell.setMasterRow(owner);
				} else { // 上级分组层
					// A shallower plain row leaves the current group; the nearest ancestor at its
					// level or above becomes both owner and master, or if none remains, later rows
					// have no owner until the next master.
					owner = null;
					level = -1;
					while (true) {
						if (ls.isEmpty()) {
							break;
						}
						ExtRowCell rc = (ExtRowCell) ls.getLast();
						if (rc.getLevel() > currLevel) {
							ls.removeLast();
						} else {
							owner = rc;
							level = rc.getLevel();
							cell.setMasterRow(rc);
							break;
						}
					}
				}
			}
		}
		
		// The same stack is reused for the column pass, which applies the identical rules to
		// column headers.
		ls.clear();
		ExtColCell cowner = null; // 当前层级的父格
		int clevel = -1; // 当前层级
		for (int i = 1; i < colSize; ++i) {
			ExtColCell cell = (ExtColCell) matrixT.get(0, i);
			int currLevel = cell.getLevel();
			if (cell.isMasterCol()) { // 分组格，更新当前层级的主格
				if (cowner != null) {
					if (currLevel > clevel) { // 进入下级分组层
						cell.setMasterCol(cowner);
						ls.addLast(cowner);
					} else { // 同级或上级分组层
						while (true) {
							if (ls.isEmpty()) {
								break;
							}
							ExtColCell rc = (ExtColCell) ls.getLast();
							if (rc.getLevel() >= currLevel) {
								ls.removeLast();
							} else {
								cell.setMasterCol(rc);
								break;
							}
						}
					}
				}
				
				cowner = cell;
				clevel = currLevel;
			} else if (cowner != null) { // 当前层的非主格
				if (currLevel >= clevel) { // 下级分组层或同层合并格
					cell.setMasterCol(cowner);
				} else { // 上级分组层
					cowner = null;
					clevel = -1;
					while (true) {
						if (ls.isEmpty()) {
							break;
						}
						ExtColCell rc = (ExtColCell) ls.getLast();
						if (rc.getLevel() > currLevel) {
							ls.removeLast();
						} else {
							cowner = rc;
							clevel = rc.getLevel();
							cell.setMasterCol(rc);
							break;
						}
					}
				}
			}
		}
	}

	private int rowSourceSpan(int row) {
		int srcRow = sourceRowOf(row);
		return sheet.rowSpan(srcRow);
	}

	/**
	 * Row counterpart of insertColsAt: merges are fixed first, then the matrix is shifted, then
	 * rows from row+count on are renumbered.
	 */
	private void insertRowsAt(int row, int count) {
		if (count < 1) {
			return;
		}

		adjustRowMerges(row, count);
		matrix.insertRows(row, count);
		renumberRows(row + count);
	}

	byte getStep() {
		return step;
	}
	
	/**
	 * Writes each matrix index back into the header and non-null cells from start down, so their
	 * stored row matches their slot after a shift.
	 */
	private void renumberRows(int start) {
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int colSize = matrixT.getColSize();

		for (int i = start; i < rowSize; ++i) {
			IRowCell rowCell = (IRowCell) matrixT.get(i, 0);
			rowCell.setRow(i);
			for (int j = 1; j < colSize; ++j) {
				INormalCell normalCell = (INormalCell) matrixT.get(i, j);
				if (normalCell != null) {
					normalCell.setRow(i);
				}
			}
		}
	}
	
	private boolean isSpecial() {
		return special;
	}
	
	/**
	 * Column counterpart of renumberRows; r and c here are the matrix sizes, not indices.
	 */
	private void renumberCols(int start) {
		Matrix matrixT = matrix;
		int r = matrixT.getRowSize();
		int c = matrixT.getColSize();

		for (int i = start; i < c; ++i) {
			IColCell colCell = (IColCell) matrixT.get(0, i);
			colCell.setCol(i);
			for (int j = 1; j < r; ++j) {
				INormalCell normalCell = (INormalCell) matrixT.get(j, i);
				if (normalCell != null) {
					normalCell.setCol(i);
				}
			}
		}
	}

	private boolean isPageCalc() {
		return pageCalc;
	}
	
	private boolean isPageProps() {
		return pageProps;
	}

	/**
	 * Clears calculated state on every header and non-null cell but keeps the expanded matrix
	 * shape, so a recalculation reuses the existing expansion.
	 */
	private void resetAll() {
		Matrix matrixT = matrix;
		int rowSize = matrixT.getRowSize();
		int colSize = matrixT.getColSize();

		for (int i = 1; i < rowSize; ++i) {
			ExtRowCell rowCell = (ExtRowCell) matrixT.get(i, 0);
			rowCell.reset();
		}

		for (int i = 1; i < colSize; ++i) {
			ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
			colCell.reset();
		}

		for (int i = 1; i < rowSize; ++i) {
			for (int j = 1; j < colSize; ++j) {
				ExtNormalCell cell = (ExtNormalCell) matrixT.get(i, j);
				if (cell != null) {
					cell.reset();
				}
			}
		}
	}
	
	///////////////////////////////////////////////////////////////
	//以下接口是表格引擎接口的实现
	
	/**
	 * 计算
	 */
	public void calculate() {
		// 首次计算时准备单元格
		if (getStep() == SheetEngine.STEP_NONE) {
			// Runs only while the step is STEP_NONE. Preparation, expansion and linking therefore
			// happen once per engine, and recalculate skips them by setting STEP_NORMAL.
			prepareCells();
			// 展开行、列分组
			expandCols();
			expandRows();
			// Linking must follow both expansions because it depends on the final order and levels
			// of all headers.
			linkMasters();
		}

		// True for STEP_NONE and STEP_NORMAL, so both a first calculation and a recalculation
		// evaluate values and then properties.
		if (getStep() < SheetEngine.STEP_SPECIAL) {
			calcNormal(SheetEngine.STEP_NORMAL);
			calcProperties(SheetEngine.STEP_NORMAL);
		}
		
		// Auto-sizing runs on every call, after the normal pass and before the special pass.
		CellAutoSizer.perfect(this);

		// calcNormal skips the special pass unless setSpecial(true) was called.
		if (getStep() < SheetEngine.STEP_FINISHED) {
			calcNormal(SheetEngine.STEP_SPECIAL);
		}
		// Once finished, a further calculate call only re-runs auto-sizing until recalculate
		// resets the step.
		setStep(SheetEngine.STEP_FINISHED);
	}
	
	/**
	 * 复制自身并返回复制后的对象
	 * @return 复制后的对象
	 */
	public Object deepClone() {
		// Throws RQException on every call.
		throw new RQException("IRecord inteface is unimplemented!");
	}
	
	/**
	 * 把二进制数据反序列化到对象上
	 * @param buf 对象的二进制数据
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 获取背景图的配置信息
	 * @return 配置信息
	 */
	public BackGraphConfig getBackGraphConfig() {
		return sheet.getBackGraphConfig();
	}

	/**
	 * 获取CSS文件的编码
	 * @return CSS文件的编码
	 */
	public String getCSSFileEncoding() {
		return sheet.getCSSFileEncoding();
	}
	
	/**
	 * 获取CSS文件的名称
	 * @return CSS文件的名称
	 */
	public String getCSSFileName() {
		return sheet.getCSSFileName();
	}
	
	/**
	 * 返回指定的单元格
	 * @param row 行号，从1开始
	 * @param col 列号，从1开始
	 * @return INormalCell 单元格
	 */
	public INormalCell getCell(int row, int col) {
		// Indexes the matrix directly with no range check of its own; row and column 0 address the
		// header slots.
		return (INormalCell) matrix.get(row, col);
	}
	
	/**
	 * 返回指定的单元格
	 * @param cellNames 单元格位置表达式，如：A10
	 * @return INormalCell 单元格，如果指定的行列超出定义范围返回null
	 */
	public INormalCell getCell(String cellNames) {
		CellLocation loc = CellLocation.parse(cellNames);
		if (loc != null) {
			int r = loc.getRow();
			int c = loc.getCol();
			
	        // Returns null when the name does not parse or lies outside 1..row count and 1..column
	        // count.
	        if (r > 0 && r <= getRowCount() 
	        		&& c > 0 && c <= getColCount()) {
				return getCell(r, c);
	        }
		}
		
		return null;
	}

    /**
     * 返回指定列分组交叉处的列
     * @param col 想要得到其交叉列号的列（ExtColCell）
     * @param colGroup 指定列分组，其本身的交叉列号就是它自身
     * @return 如果col与colGroup来自同一源列，返回colGroup的列号，
     * 其他情况按分组关系查找交叉列
     */
    public int getCol(ExtColCell col, ExtColCell colGroup) {
        // Finds the copy of column col that belongs to the same group instance as colGroup,
        // comparing their template source columns.
        int scol1 = col.getSourceCol();
        int scol2 = colGroup.getSourceCol();
        
        if (scol1 == scol2) {
        	return colGroup.getCol();
        } else if (scol1 < scol2) {
            // For a master column left of the group, the answer is the ancestor of colGroup that
            // comes from the same template column; if none is found, col's own position is
            // returned.
            if (col.isMasterCol()) {
                ExtColCell parent = colGroup.getMasterCol();
                while (parent != null) {
                    if (parent.getSourceCol() == scol1) {
                        return parent.getCol();
                    }
                    parent = parent.getMasterCol();
                }
	            // 异常情况
                return col.getCol();
            } else {
                // For a plain column left of the group, the ancestor of colGroup that shares col's
                // master source is found first; the wanted copy is then searched between that
                // ancestor and colGroup.
                ExtColCell gparent = col.getMasterCol();
                if (gparent == null) {
                    return col.getCol();
                }
                
                int gpos = gparent.getSourceCol();
                ExtColCell parent = colGroup.getMasterCol();
                while (parent != null) {
                    if (parent.getSourceCol() == gpos) {
                        // Throws if no column from col's source lies in that range.
                        for (int r = parent.getCol() + 1, end = colGroup.getCol(); r < end; ++r) {
                            ExtColCell cc = (ExtColCell) getColCell(r);
                            if (cc.getSourceCol() == scol1) {
                                return r;
                            }
                        }
    		            // 异常情况
                        throw new RuntimeException();
                    }
                    parent = parent.getMasterCol();
                }
	            // 异常情况
                return col.getCol();
            }
        } else {
        	int col2 = colGroup.getCol();
        	int col1 = col.getCol();
        	// For a column right of the group, col is kept if it already lies right of colGroup;
        	// otherwise the first copy to the right of colGroup is taken, and if none exists a
        	// RuntimeException is thrown.
        	if (col1 > col2) {
        		return col1;
        	} else {
            	for (int r = col2 + 1, end = getColCount() + 1; r < end; ++r) {
        			ExtColCell cc = (ExtColCell) getColCell(r);
        			if (cc.getSourceCol() == scol1) {
        				return r;
        			}
            	}
	            // 异常情况
        		throw new RuntimeException();
        	}
        }
    }
    
    /**
	 * 返回指定的列单元格
	 * @param col 列号，从1开始
	 * @return IColCell 列单元格
	 */
    public IColCell getColCell(int col) {
		return (IColCell) matrix.get(0, col);
	}
    
    /**
	 * 返回列总数
	 * @return 列总数
	 */
	public int getColCount() {
		// Subtracts the header slot at index 0.
		return matrix.getColSize() - 1;
	}

	/**
	 * 返回指定列的层次
	 * @param col 列号，从1开始
	 * @return 层次
	 */
	public int getColLevel(int col) {
		return getColCell(col).getLevel();
	}
	
	/**
	 * 获取计算上下文
	 * @return 计算上下文
	 */
	public Context getContext() {
		// Lazily creates an empty context; setContext can replace it later.
		if (context == null) {
			context = new Context();
		}
		
		return context;
	}
	
	/**
	 * 返回当前正在计算的单元格
	 * @return 当前正在计算的单元格
	 */
	public INormalCell getCurrent() {
		return current;
	}
	
	/**
	 * 返回已用于计算数据页的模板
	 * @return 已用于计算数据页的模板
	 */
	public DataSheet getDataSheet() {
		return sheet;
	}
	
	/**
	 * 获取数据更新的配置信息
	 * @return 数据更新的配置信息列表
	 */
	public DataUpdate[] getDataUpdates() {
		return sheet.getDataUpdates();
	}
	
	/**
	 * 获取单元格比例
	 * @return 单元格比例
	 */
	public int getDispRatio() {
		return sheet.getDispRatio();
	}

	public EditRefList getEditRefList() {
		return sheet.getEditRefList();
	}
	
	/**
	 * 获取导出配置
	 * @return 导出配置
	 */
	public ExportConfig getExportConfig() {
		return sheet.getExportConfig();
	}

	/**
	 * 获取注解文本
	 * @return 注解文本
	 */
	public String getNotes() {
		return sheet.getNotes();
	}

	/**
	 * Throws RQException on every call.
	 */
	public Pager getPager() {
		throw new RQException();
	}
	
	/**
	 * 返回参数列表
	 * @return 参数列表
	 */
	public ParamList getParamList() {
		return sheet.getParamList();
	}
     
    /**
     * 返回指定行分组交叉处的行号
     * @param row 想要得到其交叉行号的行（ExtRowCell）
     * @param rowGroup 指定行分组，其本身的交叉行号就是它自身
     * @return 如果row与rowGroup来自同一源行，返回rowGroup的行号，
     * 其他情况按分组关系查找交叉行
     */
    public int getRow(ExtRowCell row, ExtRowCell rowGroup) {
        // Row counterpart of getCol: same three cases, comparing template source rows and walking
        // master rows.
        int srow1 = row.getSourceRow();
        int srow2 = rowGroup.getSourceRow();
        
        if (srow1 == srow2) {
        	return rowGroup.getRow();
        } else if (srow1 < srow2) {
            if (row.isMasterRow()) {
                ExtRowCell parent = rowGroup.getMasterRow();
                while (parent != null) {
                    if (parent.getSourceRow() == srow1) {
                        return parent.getRow();
                    }
                    parent = parent.getMasterRow();
                }
	            // 异常情况
                return row.getRow();
            } else {
                ExtRowCell gparent = row.getMasterRow();
                if (gparent == null) {
                    return row.getRow();
                }
                
                int gpos = gparent.getSourceRow();
                ExtRowCell parent = rowGroup.getMasterRow();
                while (parent != null) {
                    if (parent.getSourceRow() == gpos) {
                        for (int r = parent.getRow() + 1, end = rowGroup.getRow(); r < end; ++r) {
                            ExtRowCell rc = (ExtRowCell) getRowCell(r);
                            if (rc.getSourceRow() == srow1) {
                                return r;
                            }
                        }
    		            // 异常情况
                        throw new RuntimeException();
                    }
                    parent = parent.getMasterRow();
                }
	            // 异常情况
                return row.getRow();
            }
        } else {
        	int row2 = rowGroup.getRow();
        	int row1 = row.getRow();
        	if (row1 > row2) {
        		return row1;
        	} else {
            	for (int r = row2 + 1, end = getRowCount() + 1; r < end; ++r) {
        			ExtRowCell rc = (ExtRowCell) getRowCell(r);
        			if (rc.getSourceRow() == srow1) {
        				return r;
        			}
            	}
	            // 异常情况
        		throw new RuntimeException();
        	}
        }
    }
 
    /**
	 * 返回指定的行单元格
	 * @param row 行号，从1开始
	 * @return IRowCell 行单元格
	 */
    public IRowCell getRowCell(int row) {
		return (IRowCell) matrix.get(row, 0);
	}

    /**
	 * 返回行总数
	 * @return 行总数
	 */
	public int getRowCount() {
		// Subtracts the header slot at index 0.
		return matrix.getRowSize() - 1;
	}

	/**
	 * 返回指定行的层次
	 * @param row 行号，从1开始
	 * @return 层次
	 */
	public int getRowLevel(int row) {
		return getRowCell(row).getLevel();
	}
    
	/**
	 * 获取序列的配置信息
	 * @return 序列的配置信息
	 */
	public ISeriesConfig[] getSeriesConfigs() {
		return sheet.getSeriesConfigs();
	}
	
	/**
	 * 获取数据页的批注文本
	 * @return 数据页的批注文本
	 */
	public String getTip() {
		return sheet.getTip();
	}

	/**
	 * 获取单位
	 * @return 单位
	 */
	public byte getUnit() {
		return sheet.getUnit();
	}

	/**
	 * Returns the delta-th column after col (or before it when delta is negative) copied from the
	 * same template column, or 0 when there are not enough; e.g. sources A,B,A,B,A in columns 1-5,
	 * moveCol(1, 2) gives 5 and moveCol(5, -1) gives 3.
	 */
	public int moveCol(int col, int delta) {
		// 移动零次就是他自己
		if (delta == 0) {
			return col;
		}
		
		Matrix matrixT = matrix;
		ExtColCell cell = (ExtColCell) matrixT.get(0, col);
		int sourceCol = cell.getSourceCol();

		if (delta > 0) {
			int colSize = matrixT.getColSize();
			int end = col + 1;
			// 向后查找参照列
			for (int i = end; i < colSize; ++i) {
				ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
				if (colCell.getSourceCol() == sourceCol) {
					if (--delta == 0) {
						return i;
					}
				}
			}

			return 0;
		} else {
			int end = col - 1;
			// 向前查找参照列
			for (int i = end; i > 0; --i) {
				ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
				if (colCell.getSourceCol() == sourceCol) {
					if (++delta == 0) {
						return i;
					}
				}
			}

			return 0;
		}
	}

	/**
	 * Like moveCol(col, delta), but it returns 0 as soon as a column from template column groupCol
	 * is met, which confines the move to the current group block.
	 */
	public int moveCol(int col, int delta, int groupCol) {
		// 移动零次就是他自己
		if (delta == 0) {
			return col;
		}
		
		Matrix matrixT = matrix;
		ExtColCell cell = (ExtColCell) matrixT.get(0, col);
		int sourceCol = cell.getSourceCol();

		if (delta > 0) {
			int colSize = matrixT.getColSize();
			int end = col + 1;
			// 向后查找参照列
			for (int i = end; i < colSize; ++i) {
				ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
				int sc = colCell.getSourceCol();
				if (sc == sourceCol) {
					if (--delta == 0) {
						return i;
					}
				} else if (sc == groupCol) {
					return 0;
				}
			}

			return 0;
		} else {
			int end = col - 1;
			// 向前查找参照列
			for (int i = end; i > 0; --i) {
				ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
				int sc = colCell.getSourceCol();
				if (sc == sourceCol) {
					if (++delta == 0) {
						return i;
					}
				} else if (sc == groupCol) {
					return 0;
				}
			}

			return 0;
		}
	}
	/**
	 * 从col列开始，在groupCol分组内移动delta次，分组列本身先移动onCols次
	 * @param col int
	 * @param delta int
	 * @param groupCol int 分组列的源列号
	 * @param onCols int 分组列的移动次数
	 * @return int
	 */
	 public int moveCol(int col, int delta, int groupCol, int onCols) {
		 // With no group offset, this is a plain move within the group.
		 if (onCols == 0) {
		     return moveCol(col, delta, groupCol);
		 }

		 Matrix matrixT = matrix;
		 ExtColCell cell = (ExtColCell) matrixT.get(0, col);
		 int sourceCol = cell.getSourceCol();

		 // 查找所在的分组列
		 int level = 1;
		 int onColPos = 0;
		 // Counts the position of col within its group block, starting at 1, and finds the group
		 // column to the left; e.g. group column at 2 and same-source columns at 3, 4, 5 give
		 // position 2 for col 4.
		 for (int i = col - 1; i > 0; --i) {
			 ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
			 int sc = colCell.getSourceCol();
			 if (sc == sourceCol) {
				 ++level;
			 } else if (sc == groupCol) {
				 onColPos = i;
				 break;
			 }
		 }

		 if (onColPos == 0) {
			 MessageManager mm = EngineMessage.get();
			 throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		 }

		 // A resulting position below 0 gives 0, and position 0 also yields 0, because
		 // findColAfter cannot match a count of 0.
		 level += delta;
		 if (level < 0) {
			 return 0;
		 }

		 // The group column itself is moved onCols copies, and the same position is then taken
		 // inside that group instance.
		 onColPos = moveCol(onColPos, onCols);
		 if (onColPos < 0) {
			 return 0;
		 }

		 onColPos = findColAfter(onColPos, groupCol, sourceCol, level);
		 return onColPos;
	 }

	/**
	 * 从col列开始，移动delta次，受到列分组groups的限制，每个列分组都可以移动补偿，上级的移动以本级移动后的位置为参照列
	 * @param col int
	 * @param delta int
	 * @param groups int[] 各级分组列的源列号
	 * @param counts int[] 各级分组列的移动次数
	 * @return int
	 */
	 public int moveCol(int col, int delta, int[] groups, int[] counts) {
		 // 没有分组时按普通方式移动
		 if (groups == null || groups.length == 0) {
		     return moveCol(col, delta);
		 }

		 // groups lists template group columns from outermost to innermost, and counts must have
		 // at least as many entries, one offset per level.
		 int levels = groups.length;
		 if (levels == 1) {
			 return moveCol(col, delta, groups[0], counts[0]);
		 }

		 Matrix matrixT = matrix;
		 ExtColCell cell = (ExtColCell) matrixT.get(0, col);
		 int sourceCol = cell.getSourceCol();

		 // 查找分组列
		 int[] levelCount = new int[levels + 1]; // 各级分组区间内的移动次数
		 int[] lastCols = new int[levels + 1]; // 各级分组的源列号，最后一个是当前列的源列号
		 System.arraycopy(groups, 0, lastCols, 0, levels);
		 lastCols[levels] = sourceCol;
		 int level = levels;  // 处于那层分组中
		 int onColPos = 0;
		 // Scans left from col itself, counting how far along each level the path lies, until the
		 // outermost group column is reached. Example: groups G,H and sources G,H,S,S,H,S in
		 // columns 1-6, with col 6, gives counts [1,2,1]: the first S in the second H in the first
		 // G.
		 for (int i = col; i > 0; --i) {
			 ExtColCell colCell = (ExtColCell) matrixT.get(0, i);
			 int sc = colCell.getSourceCol();
			 if (sc == lastCols[level]) {
				 levelCount[level]++;
			 } else if (sc == lastCols[level - 1]) {
				 --level;
				 levelCount[level]++;
				 if (level == 0) {
					onColPos = i;
					break;
				 }
			 }
		 }

		 if (onColPos == 0) {
			 MessageManager mm = EngineMessage.get();
			 throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		 }

		 // Intermediate levels are shifted by their counts and the innermost by delta, and any
		 // negative position gives 0; in the example, delta 1 makes the innermost count 2.
		 for (int i = 1; i < levels; ++i) {
		 	levelCount[i] += counts[i];
		 	if (levelCount[i] < 0) {
		 		return 0;
		 	}
		 }

		 levelCount[levels] += delta;
		 if (levelCount[levels] < 0) {
			 return 0;
		 }

		 // The outermost group column moves by counts[0], then each level descends with
		 // findColAfter; in the example the path goes from column 1 to the second H at 5 and then
		 // looks for a second S after it, which does not exist, so the result is 0.
		 int curPos = moveCol(onColPos, counts[0]);
		 if (curPos < 0) {
			 return 0;
		 }

		 for (int i = 1; i < levels; ++i) {
			 curPos = findColAfter(curPos, lastCols[i - 1], lastCols[i], levelCount[i]);
			 if (curPos < 0) {
				 return 0;
			 }
		 }

		 curPos = findColAfter(curPos, lastCols[levels - 1], lastCols[levels], levelCount[levels]);
		 return curPos;
    }

	/**
	 * Row counterpart of moveCol(col, delta), matching template source rows.
	 */
	public int moveRow(int row, int delta) {
		// 移动零次就是他自己
		if (delta == 0) {
			return row;
		}
		
		Matrix matrixT = matrix;
		ExtRowCell cell = (ExtRowCell) matrixT.get(row, 0);
		int sourceRow = cell.getSourceRow();

		if (delta > 0) {
			int rowSize = matrixT.getRowSize();
			int end = row + 1;
			// 向后查找参照行
			for (int i = end; i < rowSize; ++i) {
				ExtRowCell rowCell = (ExtRowCell) matrixT.get(i, 0);
				if (rowCell.getSourceRow() == sourceRow) {
					if (--delta == 0) {
						return i;
					}
				}
			}

			return 0;
		} else {
			int end = row - 1;
			// 向前查找参照行
			for (int i = end; i > 0; --i) {
				ExtRowCell rowCell = (ExtRowCell) matrixT.get(i, 0);
				if (rowCell.getSourceRow() == sourceRow) {
					if (++delta == 0) {
						return i;
					}
				}
			}

			return 0;
		}
	}

	/**
	 * Row counterpart of moveCol(col, delta, groupCol): it returns 0 on meeting a row from
	 * groupRow.
	 */
	public int moveRow(int row, int delta, int groupRow) {
		// 移动零次就是他自己
		if (delta == 0) {
			return row;
		}
		
		Matrix matrixT = matrix;
		ExtRowCell cell = (ExtRowCell) matrixT.get(row, 0);
		int sourceRow = cell.getSourceRow();

		if (delta > 0) {
			int rowSize = matrixT.getRowSize();
			int end = row + 1;
			// 向后查找参照行
			for (int i = end; i < rowSize; ++i) {
				ExtRowCell colCell = (ExtRowCell) matrixT.get(i, 0);
				int sc = colCell.getSourceRow();
				if (sc == sourceRow) {
					if (--delta == 0) {
						return i;
					}
				} else if (sc == groupRow) {
					return 0;
				}
			}

			return 0;
		} else {
			int end = row - 1;
			// 向前查找参照行
			for (int i = end; i > 0; --i) {
				ExtRowCell colCell = (ExtRowCell) matrixT.get(i, 0);
				int sc = colCell.getSourceRow();
				if (sc == sourceRow) {
					if (++delta == 0) {
						return i;
					}
				} else if (sc == groupRow) {
					return 0;
				}
			}

			return 0;
		}
	}
	
	/**
	 * Row counterpart of moveCol(col, delta, groupCol, onCols).
	 */
	public int moveRow(int row, int delta, int groupRows, int onRows) {
		 if (onRows == 0) {
		     return moveRow(row, delta, groupRows);
		 }

		 Matrix matrixT = matrix;
		 ExtRowCell cell = (ExtRowCell) matrixT.get(row, 0);
		 int sourceRow = cell.getSourceRow();

		 // 查找所在的分组行
		 int level = 1;
		 int onRowPos = 0;
		 for (int i = row - 1; i > 0; --i) {
			 ExtRowCell rowCell = (ExtRowCell) matrixT.get(i, 0);
			 int sc = rowCell.getSourceRow();
			 if (sc == sourceRow) {
				 ++level;
			 } else if (sc == groupRows) {
				 onRowPos = i;
				 break;
			 }
		 }

		 if (onRowPos == 0) {
			 MessageManager mm = EngineMessage.get();
			 throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		 }

		 level += delta;
		 if (level < 0) {
			 return 0;
		 }

		 onRowPos = moveRow(onRowPos, onRows);
		 if (onRowPos < 0) {
			 return 0;
		 }

		 onRowPos = findRowAfter(onRowPos, groupRows, sourceRow, level);
		 return onRowPos;
	 }
	 
	 /**
	  * Row counterpart of the multi-level moveCol; groups run from outermost to innermost, and
	  * counts needs an entry per level.
	  */
	 public int moveRow(int row, int delta, int[] groups, int[] counts) {
		// 没有分组时按普通方式移动
		if (groups == null || groups.length == 0) {
		    return moveRow(row, delta);
		}
		
		int levels = groups.length;
		if (levels == 1) {
			return moveRow(row, delta, groups[0], counts[0]);
		}
		
		Matrix matrixT = matrix;
		ExtRowCell cell = (ExtRowCell) matrixT.get(row, 0);
		int sourceRow = cell.getSourceRow();

		// 查找分组行
		int[] levelCount = new int[levels + 1]; // 各级分组区间内的移动次数
		int[] lastRows = new int[levels + 1]; // 各级分组的源行号，最后一个是当前行的源行号
		System.arraycopy(groups, 0, lastRows, 0, levels);
		lastRows[levels] = sourceRow;
		int level = levels;  // 处于那层分组中
		int onRowPos = 0;
		for (int i = row; i > 0; --i) {
			ExtRowCell rowCell = (ExtRowCell) matrixT.get(i, 0);
			int sc = rowCell.getSourceRow();
			if (sc == lastRows[level]) {
				levelCount[level]++;
			} else if (sc == lastRows[level - 1]) {
				--level;
				levelCount[level]++;
				if (level == 0) {
				   onRowPos = i;
				   break;
				}
			}
		}
		
		if (onRowPos == 0) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("[]" + mm.getMessage("function.invalidParam"));
		}

		for (int i = 1; i < levels; ++i) {
		 	levelCount[i] += counts[i];
		 	if (levelCount[i] < 0) {
		 		return 0;
		 	}
		}
		
		levelCount[levels] += delta;
		if (levelCount[levels] < 0) {
			return 0;
		}

		int curPos = moveRow(onRowPos, counts[0]);
		if (curPos < 0) {
			return 0;
		}
		
		for (int i = 1; i < levels; ++i) {
			curPos = findRowAfter(curPos, lastRows[i - 1], lastRows[i], levelCount[i]);
			if (curPos < 0) {
				return 0;
			}
		}

		curPos = findRowAfter(curPos, lastRows[levels - 1], lastRows[levels], levelCount[levels]);
		return curPos;
	 }

	/**
	 * 从外部文件对象读取对象的数据
	 * @param in 要读取的外部文件对象
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException,
	        ClassNotFoundException {
	}

	
	/**
	 * 重新计算
	 */
	public void recalculate() {
		// A calculated engine resets its cells and drops back to STEP_NORMAL, so calculate
		// re-evaluates on the existing expansion; an uncalculated engine simply does a first
		// calculation.
		if (getStep() != SheetEngine.STEP_NONE) {
			setStep(SheetEngine.STEP_NORMAL);
			resetAll();
		}

		calculate();
	}

	/**
	 * 把对象序列化成二进制数据
	 * @return 对象的二进制数据
	 * @throws IOException
	 */
	public byte[] serialize() throws IOException {
		// Throws RQException on every call.
		throw new RQException("IRecord inteface is unimplemented!");
	}
	
	/**
	 * 设置背景图的配置信息
	 * @param backGraphConfig 背景图的配置信息
	 */
	public void setBackGraphConfig(BackGraphConfig backGraphConfig) {
		sheet.setBackGraphConfig(backGraphConfig);
	}
	
	/**
	 * 设置CSS文件的编码
	 * @param encoding CSS文件的编码，"UTF-8"等
	 */
	public void setCSSFileEncoding(String encoding) {
		sheet.setCSSFileEncoding(encoding);
	}
	
	/**
	 * 设置CSS文件的名称
	 * @param fileName CSS文件的名称
	 */
	public void setCSSFileName(String fileName) {
		sheet.setCSSFileName(fileName);
	}
	
	/**
	 * 设置指定的单元格
	 * @param row 行号
	 * @param col 列号
	 * @param cell 单元格
	 */
	public void setCell(int row, int col, INormalCell cell) {
		// Stores the cell as given, with no merge adjustment or renumbering.
		matrix.set(row, col, cell);
	}
	
	/**
	 * 设置指定的列单元格
	 * @param col 单元格列号，从1开始
	 * @param cell 列单元格
	 */
	public void setColCell(int col, IColCell cell) {
		matrix.set(0, col, cell);
	}
	
	/**
	 * 设置计算上下文
	 * @param ctx 计算上下文
	 */
	public void setContext(Context ctx) {
		// Replaces the context that getContext would otherwise create lazily.
		context = ctx;
	}
	
	/**
	 * 设置数据更新的配置信息
	 * @param dataUpdates 数据更新的配置信息列表
	 */
	public void setDataUpdates(DataUpdate[] dataUpdates) {
		sheet.setDataUpdates(dataUpdates);
	}
	
	/**
	 * 设置单元格比例
	 * @param dispRatio 单元格比例
	 */
	public void setDispRatio(int dispRatio) {
		sheet.setDispRatio(dispRatio);
	}

	/**
	 * 设置单元格修改和保存的引用列表描述对象
	 * @param erList 单元格修改和保存的引用列表描述对象
	 */
	public void setEditRefList(EditRefList erList) {
		sheet.setEditRefList(erList);
	}
	
	/**
	 * 设置导出配置
	 * @param exportConfig 导出配置
	 */
	public void setExportConfig(ExportConfig exportConfig) {
		sheet.setExportConfig(exportConfig);
	}
	
	/**
	 * 设置注解文本
	 * @param notes 注解文本
	 */
	public void setNotes(String notes) {
		sheet.setNotes(notes);
	}
	
	/**
	 * 设置参数列表
	 * @param pl 参数列表
	 */
	public void setParamList(ParamList pl) {
		sheet.setParamList(pl);
	}

	public void setParamToContext() {
		Context ctx = getContext();
		ParamList params = sheet.getParamList();
		if (params != null) {
			int count = params.count();
			for (int i = 0; i < count; ++i) {
				Param p = params.get(i);
				// Adds a new Param built from each sheet parameter only when the context lacks
				// that name, so values already in the context are kept.
				if (ctx.getParam(p.getName()) == null) {
					ctx.addParam(new Param(p));
				}
			}
		}
	}
	
	/**
	 * 设置指定的行单元格
	 * @param row 单元格行号，从1开始
	 * @param cell 行单元格
	 */
	public void setRowCell(int row, IRowCell cell) {
		matrix.set(row, 0, cell);
	}
	
	/**
	 * 设置序列的配置信息
	 * @param sc 序列的配置信息
	 */
	public void setSeriesConfigs(ISeriesConfig[] sc) {
		sheet.setSeriesConfigs(sc);
	}
	
	/**
	 * 设置数据页的批注文本
	 * @param tip 数据页的批注文本
	 */
	public void setTip(String tip) {
		sheet.setTip(tip);
	}
	
	/**
	 * 设置单位
	 * @param unit 单位
	 */
	public void setUnit(byte unit) {
		sheet.setUnit(unit);
	}
	
	/**
	 * 把对象的数据写入到外部文件对象上
	 * @param out 要写入的外部文件对象
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
	}
}
