/*
 * Row pairs a cell set with a 1-based row index and answers questions about where that row sits in
 * the cell set's row-level hierarchy. Each navigation method scans neighbouring rows and compares
 * their getRowLevel values with a target level. Siblings use the same level (ord, seq, sib, seg),
 * children use one level deeper (sub), and sup uses one level up. The static sib and sub start
 * from a cell and apply the same scans to column levels as well. Results are new Row objects on
 * the same cell set, or cell values read with getValue(true).
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

public class Row
{
	private ICellSet cellSet;
	/**
	 * Mutable through setRow, so one Row object can be moved to another row of the same cell set.
	 */
	private int rowIndex;

	public Row(ICellSet cellSet, int r)
	{
		this.cellSet = cellSet;
		this.rowIndex = r;
	}

	public ICellSet getCellSet()
	{
		return cellSet;
	}

	/**
	 * 取本行指定列的值
	 * @param c 列号
	 * @return 单元格的值
	 */
	public Object getCellValue(int c)
	{
		// When the cell set has no cell at this row and column, the method returns null and does
		// not throw.
		INormalCell cell = cellSet.getCell(rowIndex, c);
		if (cell != null) {
			return cell.getValue(true);
		} else {
			return null;
		}
	}
	
	public Object getCellValue(Col col)
	{
		// The cell sets are compared by reference, so a Col taken from any other cell set is
		// rejected as an invalid parameter.
		if (cellSet != col.getCellSet()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("function.invalidParam"));
		}
		return getCellValue(col.getCol());
	}

	/**
	 * 取对象层次
	 * @return 对象层次，1，2，3......
	 */
	public int getLevel()
	{
		return cellSet.getRowLevel(rowIndex);
	}

	/**
	 * 取行号
	 * @return 行号，1，2，3......
	 */
	public int getRow()
	{
		return rowIndex;
	}

	/**
	 * 取记录在同父对象下的序号
	 * @return 记录在同父对象下的序号，1，2，3......
	 */
	public int ord()
	{
		// Counts same-level rows upward and stops at the first row with a smaller level, which is
		// the parent boundary. Example: rows 1..5 have levels 1,2,3,2,2. For row 5, row 4 gives
		// s=2, row 3 is skipped, row 2 gives s=3, row 1 breaks, so the result is 3.
		ICellSet cellSet = this.cellSet;
		int l = getLevel();
		int s = 1;
		int cl;

		for (int i = rowIndex - 1; i > 0; i--) {
			cl = cellSet.getRowLevel(i);
			if (cl < l) {
				break;
			} else if (cl == l) {
				s++;
			}
		}

		return s;
	}

	/**
	 * 从开始行到结束行按指定周期等分成若干段，返回每段第一条记录的行号
	 * @param startRow 开始行号
	 * @param endRow 结束行号
	 * @param interval 周期
	 * @param cellSet 网格
	 * @return 返回段行号
	 */
	public static int[] seg(int startRow, int endRow, int interval, ICellSet cellSet)
	{
		// An interval below 1 is treated as 1, so every same-level row starts its own segment.
		if (interval < 1)
			interval = 1;

		// The segment level comes from startRow. sub counts same-level rows inside the current
		// segment, and a row is recorded only when sub is 1. Example: interval 3 and same-level
		// rows 2,4,5,7,9 give sub values 1,2,3,1,2, so the result is [2,7].
		int sub = 1;//第sub个记录
		int l = cellSet.getRowLevel(startRow);

		IntArrayList rowList = new IntArrayList();
		if (startRow < endRow) {
			for (int i = startRow; i <= endRow; ++i) {
				if (cellSet.getRowLevel(i) == l) {
					if (sub == 1) {
						rowList.addInt(i);
					}

					if (sub == interval) {
						sub = 1;
					}
					else {
						sub++;
					}
				}
			}
		} else {
			// Reached when startRow >= endRow, so the scan runs from high rows to low rows. Equal
			// bounds examine only that single row.
			for (int i = startRow; i >= endRow; --i) {
				if (cellSet.getRowLevel(i) == l) {
					if (sub == 1) {
						rowList.addInt(i);
					}

					if (sub == interval) {
						sub = 1;
					}
					else {
						sub++;
					}
				}
			}
		}

		return rowList.toIntArray();
	}

	/**
	 * 计算从此记录按指定周期等分成若干段，返回每段第一条记录的行对象序列
	 * @param endRow2 结束行
	 * @param interval 周期
	 * @return 行对象序列
	 */
	public Sequence seg(Row endRow2, int interval)
	{
		if (interval < 1)
			interval = 1;

		int startRow = this.rowIndex;
		// Only endRow2's row index is used. Rows are always read from this row's cell set.
		int endRow = endRow2.rowIndex;
		int sub = 1;//第sub个记录
		ICellSet cellSet = this.cellSet;
		int l = getLevel();
		Sequence rowList;

		if (startRow < endRow) {
			// The capacity is the number of rows spanned, and trimToSize drops the unused part
			// afterwards.
			rowList = new Sequence(endRow - startRow + 1);
			for (int i = startRow; i <= endRow; ++i) {
				if (cellSet.getRowLevel(i) == l) {
					if (sub == 1) {
						rowList.add(new Row(cellSet, i));
					}

					if (sub == interval) {
						sub = 1;
					}
					else {
						sub++;
					}
				}
			}
		} else {
			rowList = new Sequence(startRow - endRow + 1);
			for (int i = startRow; i >= endRow; --i) {
				if (cellSet.getRowLevel(i) == l) {
					if (sub == 1) {
						rowList.add(new Row(cellSet, i));
					}

					if (sub == interval) {
						sub = 1;
					}
					else {
						sub++;
					}
				}
			}
		}

		rowList.trimToSize();
		return rowList;
	}

	/**
	 * 以此记录的层次,按指定间隔分段后返回从startRow2到endRow2的每段的第一条记录
	 * @param startRow2 开始记录
	 * @param endRow2 结束记录
	 * @param interval 间隔
	 * @return 段对象
	 */
	public Sequence seg(Row startRow2, Row endRow2, int interval)
	{
		if (interval < 1)
			interval = 1;

		int startRow = startRow2.rowIndex;
		int endRow = endRow2.rowIndex;
		int sub = 1;//第sub个记录
		ICellSet cellSet = this.cellSet;
		// The level comes from this row, not from startRow2. Segments therefore count rows at this
		// record's level between startRow2 and endRow2, even when startRow2 itself is at another
		// level.
		int l = getLevel();
		Sequence rowList;

		if (startRow < endRow) {
			rowList = new Sequence(endRow - startRow + 1);
			for (int i = startRow; i <= endRow; ++i) {
				if (cellSet.getRowLevel(i) == l) {
					if (sub == 1) {
						rowList.add(new Row(cellSet, i));
					}

					if (sub == interval) {
						sub = 1;
					}
					else {
						sub++;
					}
				}
			}
		} else {
			rowList = new Sequence(startRow - endRow + 1);
			for (int i = startRow; i >= endRow; --i) {
				if (cellSet.getRowLevel(i) == l) {
					if (sub == 1) {
						rowList.add(new Row(cellSet, i));
					}

					if (sub == interval) {
						sub = 1;
					}
					else {
						sub++;
					}
				}
			}
		}

		rowList.trimToSize();
		return rowList;
	}

	/**
	 * 取此记录在所有同级记录中的序号
	 * @return 此记录在所有同级记录中的序号
	 */
	public int seq()
	{
		// Unlike ord, the scan never stops at a parent boundary. It counts every same-level row
		// above, across all parents.
		ICellSet cellSet = this.cellSet;
		int l = getLevel();
		int i = rowIndex - 1;
		int s = 1;
		int cl;

		while (i > 0) {
			cl = cellSet.getRowLevel(i);
			if (cl == l) {
				s++;
			}

			i--;
		}

		return s;
	}

	public void setCellValue(int c, Object value)
	{
		// When there is no cell at this position, the value is silently dropped.
		INormalCell cell = cellSet.getCell(rowIndex, c);
		if (cell != null) {
			cell.setValue(value);
		}
	}

	public void setRow(int row)
	{
		this.rowIndex = row;
	}

	/**
	 * 取本记录向上或向下index个记录
	 * @param index 向上或向下的记录个数
	 * @return index大于0，返回向下第index个记录，否则向上第-index个记录。
	 */
	public Row sib(int index)
	{
		// An index of 0 returns this same object, not a new Row.
		if (index == 0)
			return this;

		int count;
		ICellSet cellSet = this.cellSet;
		int l = getLevel();

		// Each same-level row found uses up one step of index. The scan is not bounded by the
		// parent, so it can reach rows under another parent. Example: for index 2, the first match
		// lowers index to 1 and the second match is returned. If there are too few matches, the
		// method returns null.
		if (index > 0) {
			count = cellSet.getRowCount();
			for (int i = rowIndex + 1; i <= count; ++i) {
				if (cellSet.getRowLevel(i) == l) {
					if (index == 1)
						return new Row(cellSet, i);
					else
						index--;
				}
			}
		} else {
			for (int i = rowIndex - 1; i > 0; --i) {
				if (cellSet.getRowLevel(i) == l) {
					if (index == -1)
						return new Row(cellSet, i);
					else
						index++;
				}
			}
		}

		return null;
	}

	/**
	 * 取单元格在同层行成员中上/下第rowSign个、同层列成员中左/右第colSign个位置的单元格的值
	 * @param cell 单元格
	 * @param rowSign 同层行成员中的上/下第n个成员
	 * @param colSign 同层列成员中的上/下第n个成员
	 * @return 单元格的值，找不到时返回null
	 */
	public static Object sib(INormalCell cell, int rowSign, int colSign)
	{
		ICellSet cellSet = cell.getCellSet();
		// The row and column offsets are resolved separately. -1 means not found, and it makes the
		// method return null before the other axis is searched.
		int r = -1, c = -1;
		if (rowSign != 0) {
			if (rowSign > 0) {
				int rowCount = cellSet.getRowCount();
				int oriRow = cell.getRow();
				int rl = cellSet.getRowLevel(oriRow);
				for (int i = oriRow + 1; i <= rowCount; ++i) {
					if (cellSet.getRowLevel(i) == rl) {
						if (rowSign == 1) {
							r = i;//找到了
							break;
						}
						rowSign--;
					}
				}
			} else {
				int oriRow = cell.getRow();
				int rl = cellSet.getRowLevel(oriRow);
				for (int i = oriRow - 1; i > 0; --i) {
					if (cellSet.getRowLevel(i) == rl) {
						if (rowSign == -1) {
							r = i;//找到了
							break;
						}
						rowSign++;
					}
				}
			}
		} else {
			r = cell.getRow(); //若偏移行号为0，则偏移后的值还是当前值。
		}

		if (r == -1) { //表明没有找到
			return null;
		}

		if (colSign != 0) {
			if (colSign > 0) {
				// Columns use the same walk as rows, comparing getColLevel values across columns
				// 1..getColCount.
				int colCount = cellSet.getColCount();
				int oriCol = cell.getCol();
				int cl = cellSet.getColLevel(oriCol);
				for (int i = oriCol + 1; i <= colCount; ++i) {
					if (cellSet.getColLevel(i) == cl) {
						if (colSign == 1) {
							c = i;
							break;
						}
						colSign--;
					}
				}
			} else {
				int oriCol = cell.getCol();
				int cl = cellSet.getColLevel(oriCol);
				for (int i = oriCol - 1; i > 0; --i) {
					if (cellSet.getColLevel(i) == cl) {
						if (colSign == -1) {
							c = i;
							break;
						}
						colSign++;
					}
				}
			}
		} else {
			c = cell.getCol(); //若偏移列号为0，则偏移后的值还是当前值。
		}

		if (c == -1) { //表明没有找到
			return null;
		}

		// Even when both offsets resolve, the cell at (r, c) may not exist, and then the result is
		// null.
		INormalCell cell2 = cellSet.getCell(r, c);
		if (cell2 == null)
			return null;
		else
			return cell2.getValue(true);
	}

	/**
	 * 返回当前记录下一层子记录中按interval分期后每期里第index个成员的序列
	 * @param interval 记录个数之间的步距，小于0时向上取
	 * @param index 从1开始的记录序号
	 * @return 序列
	 */

	public Sequence sub(int interval, int index)
	{
		boolean isForward = true; //是否是向前取
		// A negative interval chooses an upward scan. Only its magnitude is used as the period
		// from here on.
		if (interval < 0) {
			isForward = false;
			interval = -interval;
		}

		// index must lie in 1..interval. An interval of 0 always fails this check.
		if (index < 1 || index > interval) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sub" + mm.getMessage("function.invalidParam"));
		}

		ICellSet cellSet = this.cellSet;
		int l = getLevel();
		int sl = l + 1; //子记录所在层次
		Sequence retSeq = new Sequence();
		int sub = 1;
		int cl, count;

		if (isForward) {
			count = cellSet.getRowCount();
			// The scan stops at the first row whose level is not deeper than this row, which ends
			// this row's subtree. Rows deeper than sl are passed over without advancing sub.
			// Example: interval 2 with index 2 picks the 2nd, 4th, 6th child row, and so on.
			for (int i = rowIndex + 1; i <= count; ++i) {
				cl = cellSet.getRowLevel(i);
				if (cl > l) {
					if (cl == sl) {//sl 层的子类
						if (sub == index) {
							retSeq.add(new Row(cellSet, i));
						}

						if (sub == interval) {
							sub = 1;
						} else {
							sub++;
						}
					}
				} else {
					break;
				}
			}
		} else {
			// Going upward, only the block of deeper rows directly above this row is examined.
			for (int i = rowIndex - 1; i > 0; --i) {
				cl = cellSet.getRowLevel(i);
				if (cl > l) {
					if (cl == sl) {//sl 层的子类
						if (sub == index) {
							retSeq.add(new Row(cellSet, i));
						}

						if (sub == interval) {
							sub = 1;
						} else {
							sub++;
						}
					}
				} else {
					break;
				}
			}
		}

		retSeq.trimToSize();
		return retSeq;
	}

	/**
	 * 根据函数参数取单元格下一层行、列子成员交叉区域的数据序列
	 * @param cell 单元格
	 * @param rowInterval 行步距，小于0时向上取
	 * @param rowIndex 每期中第几个行成员
	 * @param colInterval 列步距，小于0时向左取
	 * @param colIndex 每期中第几个列成员
	 * @return 数据序列
	 */
	public static Sequence sub(INormalCell cell, int rowInterval, int rowIndex, int colInterval, int colIndex)
	{
		// Child columns of the cell are collected first. Then, for each chosen child row, the
		// values at every chosen column are appended in column order, giving one flat row-major
		// sequence.
		boolean isRowForward = true; //行是否是向前取
		if (rowInterval < 0) {
			isRowForward = false;
			rowInterval = -rowInterval;
		}

		boolean isColForward = true; //列是否是向前取
		if (colInterval < 0) {
			isColForward = false;
			colInterval = -colInterval;
		}

		if (rowIndex < 1 || rowIndex > rowInterval || colIndex < 1 || colIndex > colInterval) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sub" + mm.getMessage("function.invalidParam"));
		}

		ICellSet cellSet = cell.getCellSet();
		int r = cell.getRow();
		int c = cell.getCol();
		int l, sl, cl, count;
		int sub = 1;

		IntArrayList colList = new IntArrayList();
		l = cellSet.getColLevel(c);
		sl = l + 1; //子成员所在层次
		if (isColForward) {
			count = cellSet.getColCount();
			for (int i = c + 1; i <= count; ++i) {
				cl = cellSet.getColLevel(i);
				if (cl > l) {
					if (cl == sl) {//sl 层的子类
						if (sub == colIndex) {
							colList.addInt(i);
						}

						if (sub == colInterval) {
							sub = 1;
						} else {
							sub++;
						}
					}
				} else {
					break;
				}
			}
		} else {
			for (int i = c - 1; i > 0; --i) {
				cl = cellSet.getColLevel(i);
				if (cl > l) {
					if (cl == sl) {//sl 层的子类
						if (sub == colIndex) {
							colList.addInt(i);
						}

						if (sub == colInterval) {
							sub = 1;
						} else {
							sub++;
						}
					}
				} else {
					break;
				}
			}
		}

		// Without any chosen child column no cell can be read, so the row scan is skipped
		// entirely.
		if (colList.size() == 0) {
			return new Sequence(0);
		}

		int[] cols = colList.toIntArray();
		int colCount = cols.length;

		Sequence retSeq = new Sequence();
		INormalCell sc;
		sub = 1;
		l = cellSet.getRowLevel(r);
		sl = l + 1; //子成员所在层次
		if (isRowForward) {
			count = cellSet.getRowCount();
			for (int i = r + 1; i <= count; ++i) {
				cl = cellSet.getRowLevel(i);
				if (cl > l) {
					if (cl == sl) {//sl 层的子类
						if (sub == rowIndex) {
							for (int col = 0; col < colCount; ++col) {
								sc = cellSet.getCell(i, cols[col]);
								retSeq.add(sc == null ? null : sc.getValue(true));
							}
						}

						if (sub == rowInterval) {
							sub = 1;
						} else {
							sub++;
						}
					}
				} else {
					break;
				}
			}
		} else {
			for (int i = r - 1; i > 0; --i) {
				cl = cellSet.getRowLevel(i);
				// The stop test (cl < sl) is equivalent to cl <= l, the same subtree boundary that
				// the forward branch uses.
				if (cl == sl) {//sl 层的子类
					if (sub == rowIndex) {
						for (int col = 0; col < colCount; ++col) {
							sc = cellSet.getCell(i, cols[col]);
							retSeq.add(sc == null ? null : sc.getValue(true));
						}
					}

					if (sub == rowInterval) {
						sub = 1;
					} else {
						sub++;
					}
				} else if (cl < sl) {
					break;
				}
			}
		}

		retSeq.trimToSize();
		return retSeq;
	}

	/**
	 * 取上一层次中从当前记录向下或向上第offset条记录
	 * @param offset 记录偏移量，大于0向下，小于0向上
	 * @return 找到的记录，找不到或offset为0时返回null
	 */
	public Row sup(int offset)
	{
		// Unlike sib, an offset of 0 yields null here.
		if (offset == 0)
			return null;

		Row r;
		ICellSet cellSet = this.cellSet;
		// The target is one level up. The scan is not limited to this row's own parent: offset -1
		// reaches the nearest row above at that level, and offset 1 reaches the next such row
		// below.
		int l = getLevel() - 1;
		int count;

		if (offset > 0) {
			count = cellSet.getRowCount();
			for (int i = rowIndex + 1; i <= count; ++i) {
				if (cellSet.getRowLevel(i) == l) {
					if (offset == 1)
						return new Row(cellSet, i);
					else
						offset--;
				}
			}
		} else {
			for (int i = rowIndex - 1; i > 0; --i) {
				if (cellSet.getRowLevel(i) == l) {
					if (offset == -1)
						return new Row(cellSet, i);
					else
						offset++;
				}
			}
		}

		r = null;
		return r;
	}

	public String toString()
	{
		// Prints only the row number after a "~" prefix.
		return "~" + rowIndex;
	}

	public String toString(Context ctx)
	{
		// Qualifies the row with the cell set name, which EnvUtil resolves through the context.
		return "~" + rowIndex + '$' + EnvUtil.getCellSetName(cellSet, ctx);
	}
};
