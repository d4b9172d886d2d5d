/*
 * Models one column of a grid, given by a cell set and a 1-based column number, and answers
 * questions about the grid's column level hierarchy. Each navigation method reads levels through
 * getColLevel and walks left or right counting columns at a chosen level. A column's own level
 * sets which columns count as siblings, children or parents. Results are new Col objects on the
 * same cell set, or null when the walk runs off the grid.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

/**
 * 网格中的列
 *
 */
public class Col {
	// 列所在的网格
	private ICellSet cellSet;
	
	// 列号
	private int col;
	
	/**
	 * 构造网格的某列
	 * @param cellSet 列所在的网格
	 * @param col 列号
	 */
	public Col(ICellSet cellSet, int col) {
		this.cellSet = cellSet;
		this.col = col;
	}
	
	/**
	 * 取列所在的网格
	 * @return 列所在的网格
	 */
	public ICellSet getCellSet() {
		return cellSet;
	}
	
	/**
	 * 取列中某格的值
	 * @param r 行号
	 * @return 单元格的值
	 */
	public Object getCellValue(int r) {
		// A position with no cell gives null, not an error.
		INormalCell cell = cellSet.getCell(r, col);
		if (cell != null) {
			return cell.getValue(true);
		} else {
			return null;
		}
	}

	/**
	 * 取列与某行交叉的单格的值
	 * @param row 行
	 * @return
	 */
	public Object getCellValue(Row row) {
		// A row from a different cell set is rejected, so the intersection always lies in this
		// column's grid.
		if (cellSet != row.getCellSet()) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("function.invalidParam"));
		}
		
		return getCellValue(row.getRow());
	}

	/**
	 * 取列号
	 * @return 列号，1开始
	 */
	public int getCol() {
		return col;
	}
	
	/**
	 * 取列层次
	 * @return 层次，1开始
	 */
	public int getLevel() {
		return cellSet.getColLevel(col);
	}
	
	/**
	 * 取列序号
	 * @return 列序号，1开始
	 */
	public int ord() {
		// Counts same-level columns to the left, stopping at the first column with a lower level,
		// so numbering restarts under each parent. With levels 1,2,2,1,2, column 5 stops at column
		// 4 and gets 1, while column 3 gets 2.
		ICellSet cellSet = this.cellSet;
		int level = getLevel();

		int result = 1;
		int cl;
		int col;
		for (col = this.col - 1; col > 0; --col) {
			if ((cl = cellSet.getColLevel(col)) < level) {
				break;
			} else if (cl == level) {
				result++;
			}
		}

		return result;
	}
	
	/**
	 * 在路径上按step分段取列
	 * @param col0 起始列
	 * @param col1 结束列
	 * @param step 间隔列数
	 * @param cellSet
	 * @return 列号数组
	 */
	public static int[] seg(int col0, int col1, int step, ICellSet cellSet) {
		// A step below 1 is treated as 1. The walk covers col0 to col1 inclusive in either
		// direction, counts only columns at col0's level, and keeps the first of every step such
		// columns. With all levels equal, 2 to 7 with step 2 gives 2, 4, 6. Equal ends take the
		// else branch and give just col0.
		if (step < 1) step = 1;
		int seq = 1;
		int level = cellSet.getColLevel(col0);

		IntArrayList result = new IntArrayList();
		if (col0 < col1) {
			for (int col = col0; col <= col1; ++col) {
				if (cellSet.getColLevel(col) == level) {
					if (seq == 1) result.addInt(col);
					if (seq == step) seq = 1;
					else ++seq;
				}
			}
		} else {
			for (int col = col0; col >= col1; --col) {
				if (cellSet.getColLevel(col) == level) {
					if (seq == 1) result.addInt(col);
					if (seq == step) seq = 1;
					else ++seq;
				}
			}
		}

		return result.toIntArray();
	}
	
	/**
	 * 在路径上按step分段取列
	 * @param col 结束列
	 * @param step 间隔列数
	 * @return Sequence
	 */
	public Sequence seg(Col col, int step) {
		// Same walk as the static seg, using this column's level. Capacity is sized for the whole
		// span and trimmed afterwards, because skipped columns leave slots unused.
		if (step < 1) step = 1;
		int col0 = this.col;
		int col1 = col.col;
		int seq = 1;
		ICellSet cellSet = this.cellSet;
		int level = getLevel();

		Sequence result;
		if (col0 < col1) {
			result = new Sequence(col1 - col0 + 1);
			for (int col2 = col0; col2 <= col1; ++col2) {
				if (cellSet.getColLevel(col2) == level) {
					if (seq == 1) result.add(new Col(cellSet, col2));
					if (seq == step) seq = 1;
					else seq++;
				}
			}
		} else {
			result = new Sequence(col0 - col1 + 1);
			for (int col2 = col0; col2 >= col1; --col2) {
				if (cellSet.getColLevel(col2) == level) {
					if (seq == 1) result.add(new Col(cellSet, col2));
					if (seq == step) seq = 1;
					else seq++;
				}
			}
		}

		result.trimToSize();
		return result;
	}

	/**
	 * 在路径上按step分段取列
	 * @param col0 起始列
	 * @param col1 结束列
	 * @param step 间隔列数
	 * @return Sequence
	 */
	public Sequence seg(Col col0, Col col1, int step) {
		// The ends come from col0 and col1, but the level filter uses this column's level, not
		// col0's.
		if (step < 1) step = 1;
		int col = col0.col;
		int col2 = col1.col;
		int seq = 1;
		ICellSet cellSet = this.cellSet;
		int level = getLevel();

		Sequence result;
		if (col < col2) {
			result = new Sequence(col2 - col + 1);
			for (int c = col; c <= col2; ++c) {
				if (cellSet.getColLevel(c) == level) {
					if (seq == 1) result.add(new Col(cellSet, c));
					if (seq == step) seq = 1;
					else seq++;
				}
			}
		} else {
			result = new Sequence(col - col2 + 1);
			for (int c = col; c >= col2; --c) {
				if (cellSet.getColLevel(c) == level) {
					if (seq == 1) result.add(new Col(cellSet, c));
					if (seq == step) seq = 1;
					else seq++;
				}
			}
		}

		result.trimToSize();
		return result;
	}
	
	/**
	 * 取列在同层上的序列号
	 * @return 列在同层上的序列号，1开始
	 */
	public int seq() {
		ICellSet cellSet = this.cellSet;
		int level = getLevel();

		int result = 1;
		int cl;
		// Unlike ord, nothing stops the scan, so every same-level column to the left is counted
		// across parents. With levels 1,2,2,1,2, column 5 gets 3.
		for (int col = this.col - 1; col > 0; --col) {
			if ((cl = cellSet.getColLevel(col)) == level) {
				result++;
			}
		}

		return result;
	}

    // 设置列号
    public void setCol(int col) {
    	this.col = col;
    }
	
	/**
	 * 取同层具有一定偏移的一列，ｎ为正表示移动到同层右边的第ｎ列，为负表示同层左边的
	 * @param n 偏移量
	 * @return 移动后的列
	 */
	public Col sib(int n) {
		// n is used up by one for each same-level column passed, and the n-th one is returned.
		// There is no stop at a lower-level column, so the walk can cross into another parent's
		// group. Too few matches give null.
		if (n == 0) return this;
		ICellSet cellSet = this.cellSet;
		int level = getLevel();

		int maxCol;
		if (n > 0) {
			// 向后移
			maxCol = cellSet.getColCount();
			for (int col = this.col + 1; col <= maxCol; ++col) {
				if (cellSet.getColLevel(col) == level) {
					if (n == 1) {
						return new Col(cellSet, col);
					} else {
						n--;
					}
				}
			}
		} else {
			// 向前移
			for (int col = this.col - 1; col > 0; --col) {
				if (cellSet.getColLevel(col) == level) {
					if (n == -1) {
						return new Col(cellSet, col);
					} else {
						n++;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 取下层的序列列
	 * @param co 间隔，为负时向前找
	 * @param step 每个间隔中取第几列
	 * @return 下层的序列列
	 */
	public Sequence sub(int co, int step) {
		boolean isForward = true;
		if (co < 0) {
			isForward = false;
			co = -co;
		}

		// co gives the direction by its sign, and step must lie between 1 and co inclusive.
		if (step < 1 || step > co) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("sub" + mm.getMessage("function.invalidParam"));
		}

		ICellSet cellSet = this.cellSet;
		int level = getLevel();
		int cl = level + 1;
		Sequence result = new Sequence();

		int seq = 1;
		if (isForward) {
			// 向后找
			int maxCol = cellSet.getColCount();
			// The scan stops at the first column whose level is not deeper than this one, so only
			// this column's own block is searched, and only direct children at level+1 are
			// counted. seq cycles from 1 to co and a column is kept when seq equals step. For co=3
			// and step=2, the 2nd, 5th and 8th children are kept.
			for (int col = this.col + 1; col <= maxCol; ++col) {
				cl = cellSet.getColLevel(col);
				if (cl <= level) {
					break;
				} else if (cl == level + 1) {
					if (seq == step) {
						result.add(new Col(cellSet, col));
					}

					if (seq == co) {
						seq = 1;
					} else {
						++seq;
					}
				}
			}
		} else {
			// 向前找
			for (int col = this.col - 1; col > 0; --col) {
				cl = cellSet.getColLevel(col);
				if (cl <= level) {
					break;
				} else if (cl == level + 1) {
					if (seq == step) {
						result.add(new Col(cellSet, col));
					}

					if (seq == co) {
						seq = 1;
					} else {
						++seq;
					}
				}
			}
		}

		result.trimToSize();
		return result;
	}
	
	/**
	 * 取上一层级上的一列
	 * @param n 层级上的相对位置
	 * @return 移动后的列
	 */
	public Col sup(int n) {
		// Unlike sib, an offset of 0 gives null, not this column.
		if (n == 0) return null;
		
		ICellSet cellSet = this.cellSet;
		int level = getLevel();
		int supLevel = level - 1;

		if (n > 0) {
			// 向后找
			int maxCol = cellSet.getColCount();
			for (int col = this.col + 1; col <= maxCol; ++col) {
				// Matches columns exactly one level up, and the n-th one in the chosen direction
				// is returned. Columns at other levels are passed over without stopping the walk.
				if (cellSet.getColLevel(col) == supLevel) {
					if (n == 1) {
						return new Col(cellSet, col);
					} else {
						n--;
					}
				}
			}
		} else {
			// 向前找
			for (int col = this.col - 1; col > 0; --col) {
				if (cellSet.getColLevel(col) == supLevel) {
					if (n == -1) {
						return new Col(cellSet, col);
					} else {
						n++;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 把列的地址映射成字符串
	 * @return
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The result is '~' followed by the column's letter form from CellLocation.
		sb.append("~").append(CellLocation.toCol(col)); // '~'
		return sb.toString();
	}
	
	public String toString(Context ctx) {
		StringBuffer sb = new StringBuffer();
		sb.append('~').append(CellLocation.toCol(col)); // '~'
		// The cell set's name, as given by EnvUtil for this context, is added after '$' to show
		// which grid the column belongs to.
		sb.append('$').append(EnvUtil.getCellSetName(cellSet, ctx)); // '$'
		return sb.toString();
	}
}
