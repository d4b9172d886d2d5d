/*
 * Expands a DataCalc definition into a grid where each definition row can appear as several
 * instance rows. Matrix row 0 holds column headers and column 0 holds row headers, and every
 * instance cell points back to its definition cell, which sourceRow and findInstances follow by
 * identity. Structural edits change the definition and all of its instance rows together, after
 * which resetRowIndexes rewrites each cell's row number to match its matrix position. Sorting,
 * filtering, grouping and alignment all work on blocks built by levelBlocks. Each edit returns an
 * UndoHandler closing over what it removed or changed, and several of these undos replay saved
 * positions.
 */
package com.valtavan.cellset.datacalc;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Matrix;
import com.valtavan.common.RQException;
import com.valtavan.dm.ComputeStack;
import com.valtavan.dm.Context;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.comparator.BaseComparator;
import com.valtavan.expression.Expression;
import com.valtavan.expression.Row;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 计算表：由定义（DataCalc）展开的格子集。
 * <br>定义中的每个单元格在计算表中可以有多个实例（CalcNormalCell），它们共用定义单元格的表达式，
 * 各自保存计算值和改动过的显示属性；行首格、列首格也是这样（CalcRowCell、CalcColCell）。
 * 计算表的列与定义的列一一对应，行则可以多次出现：定义中层次相同的相邻行组成分组，
 * 主行（组头）开始一个分组，其后同层的非主行及更深层的行属于它，分组在计算表中可以有多个实例。
 * <br>改变结构的操作都返回UndoHandler，调用它的undo可以撤销这次操作。
 */
public class CalcCellSet implements ICellSet {
	private static final long serialVersionUID = 67240195L;
	private static final byte VERSION = 1;

	private DataCalc dataCalc; // 定义
	private Matrix cellMatrix; // 第0行放列首格，第0列放行首格

	/**
	 * Transient fields are not written. Reading goes through the public no-arg constructor, so a
	 * read or cloned set starts with a fresh Context and an empty chain; deepClone then shares the
	 * original's context.
	 */
	private transient Context ctx = new Context();
	private transient CalcNormalCell current; // 当前计算的单元格
	private transient LinkedList calcChain = new LinkedList(); // 正在计算的单元格，用于检查循环引用

	public CalcCellSet() {
	}

	/**
	 * 构造rowCount行colCount列的计算表，每行都是一个分组，每个单元格一个实例
	 * @param rowCount 行数
	 * @param colCount 列数
	 */
	public CalcCellSet(int rowCount, int colCount) {
		// Counts are read back from the definition, so the grid matches the size DataCalc actually
		// built.
		dataCalc = new DataCalc(rowCount, colCount, this);
		rowCount = dataCalc.getRowCount();
		colCount = dataCalc.getColCount();
		// One extra row and one extra column hold the headers, so cell (r, c) sits at matrix
		// position (r, c).
		cellMatrix = new Matrix(rowCount + 1, colCount + 1);
		for (int c = 1; c <= colCount; ++c) {
			cellMatrix.set(0, c, new CalcColCell((ColCell)dataCalc.getColCell(c)));
		}
		for (int r = 1; r <= rowCount; ++r) {
			// Each instance row, with its header at index 0, is copied into matrix row r.
			System.arraycopy(newCalcRow(r), 0, cellMatrix.getRow(r), 0, colCount + 1);
		}
	}

	/**
	 * 返回计算表的定义
	 * @return DataCalc
	 */
	public DataCalc getDataCalc() {
		return dataCalc;
	}

	// 生成定义第srcRow行的一个实例行：第0个是行首格，其后是各列的单元格
	private Object[] newCalcRow(int srcRow) {
		int colCount = dataCalc.getColCount();
		Object[] row = new Object[colCount + 1];
		row[0] = new CalcRowCell((RowCell)dataCalc.getRowCell(srcRow));
		for (int c = 1; c <= colCount; ++c) {
			row[c] = new CalcNormalCell(dataCalc.getNormalCell(srcRow, c));
		}
		return row;
	}

	public CalcNormalCell getCell(int row, int col) {
		return (CalcNormalCell)cellMatrix.get(row, col);
	}

	public CalcNormalCell getCalcCell(int row, int col) {
		return getCell(row, col);
	}

	public INormalCell getCell(String cellId) {
		CellLocation cl = CellLocation.parse(cellId);
		// Names that CellLocation cannot parse, or that point outside the grid, give null.
		if (cl == null || cl.getRow() < 1 || cl.getRow() > getRowCount() ||
			cl.getCol() < 1 || cl.getCol() > getColCount()) {
			return null;
		}
		return getCell(cl.getRow(), cl.getCol());
	}

	/**
	 * 返回定义单元格source的与current相关的实例：离current所在行最近的实例，同样近时取上面的
	 * @param source 定义单元格
	 * @param current 当前单元格，为null时取第一个实例
	 * @return 找不到时返回null
	 */
	public CalcNormalCell getCell(NormalCell source, CalcNormalCell current) {
		int rowCount = getRowCount();
		int col = source.getCol();
		int row = current == null ? 1 : current.getRow();
		// Searches outward from current's row, trying the row above before the row below at each
		// distance, so ties go up. Example: current at row 5 with instances at rows 3 and 7 gives
		// row 3. The loop stops once both directions leave the grid.
		for (int d = 0; row - d >= 1 || row + d <= rowCount; ++d) {
			if (isInstance(row - d, col, source)) return getCell(row - d, col);
			if (d > 0 && isInstance(row + d, col, source)) return getCell(row + d, col);
		}
		return null;
	}

	private boolean isInstance(int row, int col, NormalCell source) {
		if (row < 1 || row > getRowCount()) return false;
		CalcNormalCell cell = getCell(row, col);
		// Instances are matched by the identity of their definition cell.
		return cell != null && cell.getSourceCell() == source;
	}

	public void setCell(int row, int col, INormalCell cell) {
		// Keeps the cell's own row number equal to its position.
		if (cell != null) cell.setRow(row);
		cellMatrix.set(row, col, cell);
	}

	public CalcRowCell getRowCell(int row) {
		return (CalcRowCell)cellMatrix.get(row, 0);
	}

	public CalcRowCell getCalcRowCell(int row) {
		return getRowCell(row);
	}

	public void setRowCell(int row, IRowCell rowCell) {
		cellMatrix.set(row, 0, rowCell);
	}

	public CalcColCell getColCell(int col) {
		return (CalcColCell)cellMatrix.get(0, col);
	}

	public void setColCell(int col, IColCell colCell) {
		cellMatrix.set(0, col, colCell);
	}

	public int getRowCount() {
		// Minus the header row.
		return cellMatrix.getRowSize() - 1;
	}

	public int getColCount() {
		return cellMatrix.getColSize() - 1;
	}

	public int getRowLevel(int row) {
		return getRowCell(row).getLevel();
	}

	public int getColLevel(int col) {
		return getColCell(col).getLevel();
	}

	public INormalCell getCurrent() {
		return current;
	}

	/**
	 * 设置当前计算的单元格，表达式中的相对引用以它为准
	 * @param cell CalcNormalCell
	 */
	public void setCurrentCell(CalcNormalCell cell) {
		current = cell;
	}

	/**
	 * 返回正在计算的单元格链，用于检查循环引用
	 * @return LinkedList
	 */
	public LinkedList getCalcChain() {
		return calcChain;
	}

	/**
	 * 计算表不分页
	 * @return null
	 */
	public Pager getPager() {
		return null;
	}

	public Context getContext() {
		return ctx;
	}

	/**
	 * 设置计算上下文；定义单元格的表达式在新的上下文中重新解析，各实例的值在下次读取时重算
	 * @param ctx Context
	 */
	public void setContext(Context ctx) {
		this.ctx = ctx;
		// Expressions are reparsed for the new context before values are cleared.
		prepareCalculate();
		reset();
	}

	public ParamList getParamList() {
		return dataCalc.getParamList();
	}

	// 解析定义单元格的表达式
	private void prepareCalculate() {
		for (int r = 1, rowCount = dataCalc.getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = dataCalc.getColCount(); c <= colCount; ++c) {
				dataCalc.getNormalCell(r, c).prepareCalculate();
			}
		}
	}

	/**
	 * 清除各实例的计算值（被赋过值的除外）
	 */
	public void reset() {
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = getColCount(); c <= colCount; ++c) {
				getCell(r, c).reset();
			}
		}
	}

	// 实例行r的定义行首格
	private RowCell sourceRow(int r) {
		return getRowCell(r).getSourceCell();
	}

	// 插入实例行，rows中每个是newCalcRow的结果
	private void insertCalcRows(int pos, List rows) {
		// Every row from pos down changes position, so their row numbers are rewritten.
		cellMatrix.insertRows(pos, rows.size());
		for (int i = 0; i < rows.size(); ++i) {
			Object[] row = (Object[])rows.get(i);
			System.arraycopy(row, 0, cellMatrix.getRow(pos + i), 0, row.length);
		}
		resetRowIndexes(pos);
	}

	// 删除实例行，返回删除的行
	private List removeCalcRows(int pos, int count) {
		List rows = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			// The removed row arrays are kept, so an undo can put the same cell objects back.
			rows.add(cellMatrix.getRow(pos + i));
		}
		cellMatrix.deleteRows(pos, count);
		resetRowIndexes(pos);
		return rows;
	}

	private void resetRowIndexes(int fromRow) {
		for (int r = fromRow, rowCount = getRowCount(), colCount = getColCount(); r <= rowCount; ++r) {
			getRowCell(r).setRow(r);
			for (int c = 1; c <= colCount; ++c) {
				CalcNormalCell cell = getCell(r, c);
				if (cell != null) cell.setRow(r);
			}
		}
	}

	// 定义行src在计算表中各实例的行号
	private int[] findInstances(RowCell src) {
		List list = new ArrayList();
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			// Matching is by identity, and instance rows come out in ascending order.
			if (sourceRow(r) == src) list.add(new Integer(r));
		}
		int[] rows = new int[list.size()];
		for (int i = 0; i < rows.length; ++i) rows[i] = ((Integer)list.get(i)).intValue();
		return rows;
	}

	// 定义行s的下级行的结束行：其后层次更深的行都属于它
	private int subEnd(int s) {
		int level = dataCalc.getRowLevel(s);
		int end = s;
		while (end < dataCalc.getRowCount() && dataCalc.getRowLevel(end + 1) > level) end++;
		return end;
	}

	/**
	 * 在定义中插入新行，并在源行的每个实例的相应位置插入新行的实例
	 * @param srcRow 实例所依据的定义行
	 * @param designPos 新行在定义中的位置
	 * @param calcOffsets 每个实例中新行相对源行实例的位置（0为之前）
	 */
	private UndoHandler insertDesignRow(RowCell srcRow, final int designPos, int level, boolean isMaster, int[] calcOffsets) {
		// Instances are found before the definition row is inserted; calcOffsets[i] belongs to
		// instances[i].
		int[] instances = findInstances(srcRow);
		dataCalc.insertRow(designPos, 1);
		final RowCell rc = (RowCell)dataCalc.getRowCell(designPos);
		rc.setLevel(level);
		rc.setMasterRow(isMaster);

		// 从下往上插入，上面的位置不受影响
		for (int i = instances.length - 1; i >= 0; --i) {
			List rows = new ArrayList(1);
			rows.add(newCalcRow(designPos));
			insertCalcRows(instances[i] + calcOffsets[i], rows);
		}

		return new UndoHandler() {
			public void undo() {
				// Instance positions may have moved since the insert, so they are looked up again
				// and removed bottom-up, and the definition row is removed at its current
				// position.
				int[] rows = findInstances(rc);
				for (int i = rows.length - 1; i >= 0; --i) removeCalcRows(rows[i], 1);
				dataCalc.removeRow(rc.getRow(), 1);
			}
		};
	}

	private int[] zeros(RowCell src, int offset) {
		// One offset per instance of src, all set to the same value.
		int[] offsets = new int[findInstances(src).length];
		Arrays.fill(offsets, offset);
		return offsets;
	}

	/**
	 * 在第row行前插入同层的行；在分组的主行前插入时新行成为主行
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler insertSlaveBeforeRow(int row) {
		final RowCell src = sourceRow(row);
		final boolean isMaster = src.isMasterRow();
		// src gives up the master flag; if it had the flag, the new row placed before it becomes
		// the group's head.
		src.setMasterRow(false);
		// Inserting at src's own definition position puts the new row just before src, and offset
		// 0 puts each new instance just before each src instance.
		final UndoHandler undo = insertDesignRow(src, src.getRow(), src.getLevel(), isMaster, zeros(src, 0));
		return new UndoHandler() {
			public void undo() {
				undo.undo();
				src.setMasterRow(isMaster);
			}
		};
	}

	/**
	 * 在第row行后插入同层的非主行
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler insertSlaveAfterRow(int row) {
		RowCell src = sourceRow(row);
		// Offset 1 places each new instance right after its src instance, ahead of that instance's
		// sub rows.
		return insertDesignRow(src, src.getRow() + 1, src.getLevel(), false, zeros(src, 1));
	}

	/**
	 * 在第row行及其下级行之后插入同层的非主行
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler insertSlaveAfterSub(int row) {
		RowCell src = sourceRow(row);
		int s = src.getRow();
		int end = subEnd(s);
		int[] instances = findInstances(src);
		int[] offsets = new int[instances.length];
		for (int i = 0; i < instances.length; ++i) {
			int r = instances[i];
			while (r < getRowCount() && sourceRow(r + 1).getRow() > s && sourceRow(r + 1).getRow() <= end) r++;
			// The walk covers the following rows whose definition rows lie in src's sub range.
			// Example: a src instance at row 4 whose sub rows are 5 and 6 gives offset 3, so the
			// new instance lands at row 7.
			offsets[i] = r - instances[i] + 1;
		}
		return insertDesignRow(src, end + 1, src.getLevel(), false, offsets);
	}

	/**
	 * 在第row行后插入下一层的行，它开始一个下级分组
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler addChild(int row) {
		RowCell src = sourceRow(row);
		// The child starts a group one level deeper, so it is a master row.
		return insertDesignRow(src, src.getRow() + 1, src.getLevel() + 1, true, zeros(src, 1));
	}

	/**
	 * 从定义中删除行及其所有实例；定义只有一行时不删除
	 * @param liftSub 是否把下级行提升一层
	 */
	private UndoHandler removeDesignRow(int row, boolean liftSub) {
		final RowCell src = sourceRow(row);
		final int s = src.getRow();
		// When only one definition row is left, nothing is removed and the returned undo does
		// nothing.
		if (dataCalc.getRowCount() == 1) return new UndoHandler() {
			public void undo() {
			}
		};

		// 主行删除后，下一个同层的非主行接替它
		final RowCell next = s < dataCalc.getRowCount() ? (RowCell)dataCalc.getRowCell(s + 1) : null;
		// Example: deleting a master row that is followed by a non-master row of the same level
		// makes that row the new head; a following master row or deeper row is left alone. When
		// sub rows are lifted, the flag is not passed on.
		final boolean passMaster = src.isMasterRow() && !liftSub && next != null &&
			next.getLevel() == src.getLevel() && !next.isMasterRow();
		if (passMaster) next.setMasterRow(true);

		// Only with liftSub are rows s+1 to subEnd raised one level; otherwise end equals s and
		// the loop does nothing.
		final int end = liftSub ? subEnd(s) : s;
		for (int r = s + 1; r <= end; ++r) {
			dataCalc.getRowCell(r).setLevel(dataCalc.getRowLevel(r) - 1);
		}

		final int[] instances = findInstances(src);
		final List[] removed = new List[instances.length];
		// Rows are removed bottom-up so the saved positions stay valid; removed[i] holds the rows
		// taken at instances[i].
		for (int i = instances.length - 1; i >= 0; --i) {
			removed[i] = removeCalcRows(instances[i], 1);
		}

		// The definition row is saved before removal; changed holds the definition cells that
		// removeRow altered, for restoreCells to put back.
		final Object[] designRow = dataCalc.getRow(s);
		final List changed = dataCalc.removeRow(s, 1);
		return new UndoHandler() {
			public void undo() {
				dataCalc.insertRow(s, 1);
				dataCalc.setRowCell(s, src);
				for (int c = 1; c < designRow.length; ++c) {
					dataCalc.setCell(s, c, (INormalCell)designRow[c]);
				}
				restoreCells(changed);
				for (int r = s + 1; r <= end; ++r) {
					dataCalc.getRowCell(r).setLevel(dataCalc.getRowLevel(r) + 1);
				}
				if (passMaster) next.setMasterRow(false);
				// Reinserting in ascending order restores the original positions. Example: with
				// instances at rows 3 and 7, row 3 goes back first, after which position 7 is
				// again where the second one was.
				for (int i = 0; i < instances.length; ++i) insertCalcRows(instances[i], removed[i]);
			}
		};
	}

	// 恢复因删除而改了引用的定义单元格
	private void restoreCells(List changed) {
		for (int i = 0, size = changed == null ? 0 : changed.size(); i < size; ++i) {
			NormalCell old = (NormalCell)changed.get(i);
			// Each saved cell is copied back into the definition cell at its own row and column.
			dataCalc.getNormalCell(old.getRow(), old.getCol()).set(old);
		}
	}

	/**
	 * 删除第row行（同层点）及其所有实例；删除主行时下一个同层的行成为主行
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler removeSlave(int row) {
		return removeDesignRow(row, false);
	}

	/**
	 * 删除第row行（组头点）及其所有实例，它的下级行提升一层
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler removeLevel(int row) {
		return removeDesignRow(row, true);
	}

	/**
	 * 返回第row行所在分组实例的行范围{起始行, 结束行}
	 * @param row 行号
	 * @return int[]
	 */
	private int[] getBandRange(int row) {
		// group is the definition-row range of the group holding this row's definition row, with
		// group[0] as its head.
		int[] group = dataCalc.getGroupRange(sourceRow(row).getRow());
		int first = row;
		// Moves up until an instance of the group head is reached or the previous row belongs to
		// another group.
		while (sourceRow(first).getRow() != group[0] && first > 1 && inRange(sourceRow(first - 1), group)) {
			first--;
		}
		int last = row;
		// Moves down while the next row is in the group and is not a new head instance, which
		// would start the next band. Example: rows 4 to 6 hold the head and two members, and row 7
		// comes from the head again, so the range ends at 6.
		while (last < getRowCount() && inRange(sourceRow(last + 1), group) && sourceRow(last + 1).getRow() != group[0]) {
			last++;
		}
		return new int[] {first, last};
	}

	private static boolean inRange(RowCell rc, int[] range) {
		return rc.getRow() >= range[0] && rc.getRow() <= range[1];
	}

	/**
	 * 在第row行所在的分组实例之前插入这个分组的新实例
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler insertDataBeforeRow(int row) {
		return insertBand(row, true);
	}

	/**
	 * 在第row行所在的分组实例之后插入这个分组的新实例
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler insertDataAfterRow(int row) {
		return insertBand(row, false);
	}

	private UndoHandler insertBand(int row, boolean isBefore) {
		int[] range = getBandRange(row);
		final int count = range[1] - range[0] + 1;
		List rows = new ArrayList(count);
		for (int r = range[0]; r <= range[1]; ++r) {
			// The new band has the same definition rows as the current band, each as a fresh
			// instance row.
			rows.add(newCalcRow(sourceRow(r).getRow()));
		}

		// Before puts the copy at the band's first row; after puts it just past the band's last
		// row.
		final int pos = isBefore ? range[0] : range[1] + 1;
		insertCalcRows(pos, rows);
		return new UndoHandler() {
			public void undo() {
				// Works on the saved position, so it matches the state right after the insert.
				removeCalcRows(pos, count);
			}
		};
	}

	/**
	 * 删除第row行所在的分组实例；这个分组只有一个实例时不删除
	 * @param row 行号
	 * @return UndoHandler
	 */
	public UndoHandler removeBand(int row) {
		int[] range = getBandRange(row);
		RowCell head = sourceRow(range[0]);
		// A group's last instance is never removed; the undo is then a no-op.
		if (findInstances(head).length < 2) return new UndoHandler() {
			public void undo() {
			}
		};

		final int pos = range[0];
		final List rows = removeCalcRows(pos, range[1] - range[0] + 1);
		return new UndoHandler() {
			public void undo() {
				insertCalcRows(pos, rows);
			}
		};
	}

	/**
	 * 在第col列前插入count列，col为列数加1时追加
	 * @return UndoHandler
	 */
	public UndoHandler insertCol(final int col, final int count) {
		// col may equal getColCount()+1 to append; invalid arguments do nothing.
		if (col < 1 || count < 1 || col > getColCount() + 1) return new UndoHandler() {
			public void undo() {
			}
		};

		dataCalc.insertCol(col, count);
		cellMatrix.insertCols(col, count);
		for (int c = col; c < col + count; ++c) {
			cellMatrix.set(0, c, new CalcColCell((ColCell)dataCalc.getColCell(c)));
			for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
				// Each new instance cell takes its definition cell from its instance row's own
				// definition row.
				CalcNormalCell cell = new CalcNormalCell(dataCalc.getNormalCell(sourceRow(r).getRow(), c));
				cell.setRow(r);
				cellMatrix.set(r, c, cell);
			}
		}
		return new UndoHandler() {
			public void undo() {
				dataCalc.removeCol(col, count);
				cellMatrix.deleteCols(col, count);
			}
		};
	}

	/**
	 * 在后面追加count列
	 * @return UndoHandler
	 */
	public UndoHandler addCol(int count) {
		return insertCol(getColCount() + 1, count);
	}

	/**
	 * 删除从col列起的count列
	 * @return UndoHandler
	 */
	public UndoHandler removeCol(final int col, int count) {
		// Example: 5 columns, col 4 and count 10 give n = 2. Removing every column is refused.
		final int n = Math.min(count, getColCount() + 1 - col);
		if (col < 1 || n < 1 || n == getColCount()) return new UndoHandler() {
			public void undo() {
			}
		};

		// 保存被删除的列：定义的列首格和单元格、实例的列首格和单元格
		final Object[][] design = new Object[dataCalc.getRowCount() + 1][];
		// Row 0 is included, so column headers are saved along with the cells, for both the
		// definition and the instances.
		for (int r = 0; r < design.length; ++r) design[r] = copyCols(dataCalc.getRow(r), col, n);
		final Object[][] calc = new Object[getRowCount() + 1][];
		for (int r = 0; r < calc.length; ++r) calc[r] = copyCols(cellMatrix.getRow(r), col, n);

		final List changed = dataCalc.removeCol(col, n);
		cellMatrix.deleteCols(col, n);
		return new UndoHandler() {
			public void undo() {
				dataCalc.insertCol(col, n);
				for (int i = 0; i < n; ++i) {
					dataCalc.setColCell(col + i, (IColCell)design[0][i]);
					for (int r = 1; r < design.length; ++r) {
						dataCalc.setCell(r, col + i, (INormalCell)design[r][i]);
					}
				}
				restoreCells(changed);
				// The saved instance cells are copied straight into the reinserted columns.
				cellMatrix.insertCols(col, n);
				for (int r = 0; r < calc.length; ++r) {
					System.arraycopy(calc[r], 0, cellMatrix.getRow(r), col, n);
				}
			}
		};
	}

	private static Object[] copyCols(Object[] row, int col, int count) {
		Object[] result = new Object[count];
		// The copy starts at index col; index 0 is the row header, so col is a column number.
		System.arraycopy(row, col, result, 0, count);
		return result;
	}

	/**
	 * 在指定行的col列前插入count个单元格（平行列），这些行中其后的单元格右移；
	 * 计算表在后面追加count列，其它行的新单元格为空
	 * @param rows 行号
	 * @return UndoHandler
	 */
	public UndoHandler insertColInRow(int[] rows, final int col, final int count) {
		final int oldCount = getColCount();
		// count columns are appended first so the shifted cells have room at the end.
		final UndoHandler addUndo = addCol(count);
		// Only the listed rows' definition rows shift right; other rows get empty cells in the new
		// columns.
		final List designRows = shiftDesignRows(rows, col, oldCount + count, count);
		return new UndoHandler() {
			public void undo() {
				for (int i = 0; i < designRows.size(); ++i) {
					// Undo shifts back first, then drops the appended columns.
					shiftRow((RowCell)designRows.get(i), col, oldCount + count, -count);
				}
				addUndo.undo();
			}
		};
	}

	/**
	 * 删除指定行从col列起的count个单元格，这些行中其后的单元格左移，行尾补空单元格
	 * @param rows 行号
	 * @return UndoHandler
	 */
	public UndoHandler removeColInRow(int[] rows, final int col, int count) {
		final int colCount = getColCount();
		// n is clamped to the columns from col to the end.
		final int n = Math.min(count, colCount + 1 - col);
		// 保存被删除的单元格，撤销时放回
		final List designRows = distinctSourceRows(rows);
		final List saved = new ArrayList();
		for (int i = 0; i < designRows.size(); ++i) {
			saved.add(copyCols(dataCalc.getRow(((RowCell)designRows.get(i)).getRow()), col, n));
		}
		// Shifts left across the whole width, so the cells freed at the row end are new empty
		// cells.
		shiftDesignRows(rows, col, colCount, -n);
		return new UndoHandler() {
			public void undo() {
				for (int i = 0; i < designRows.size(); ++i) {
					RowCell rc = (RowCell)designRows.get(i);
					// Shifting right refills col..col+n-1 with new cells, which placeCell then
					// replaces with the saved ones.
					shiftRow(rc, col, colCount, n);
					Object[] cells = (Object[])saved.get(i);
					for (int j = 0; j < n; ++j) {
						placeCell(rc, col + j, (NormalCell)cells[j]);
					}
				}
			}
		};
	}

	private List distinctSourceRows(int[] rows) {
		List list = new ArrayList();
		for (int i = 0; i < rows.length; ++i) {
			RowCell rc = sourceRow(rows[i]);
			// Several instance rows of one definition row cause only one shift.
			if (!list.contains(rc)) list.add(rc);
		}
		return list;
	}

	private List shiftDesignRows(int[] rows, int col, int endCol, int delta) {
		List designRows = distinctSourceRows(rows);
		for (int i = 0; i < designRows.size(); ++i) {
			shiftRow((RowCell)designRows.get(i), col, endCol, delta);
		}
		return designRows;
	}

	/**
	 * 把定义行rc中col到endCol列的单元格移动delta列（正数右移），空出的位置放新单元格，
	 * 这一行的各实例行随之移动
	 */
	private void shiftRow(RowCell rc, int col, int endCol, int delta) {
		int s = rc.getRow();
		// The row is cloned so reads come from the original positions while placeCell writes into
		// the definition. Example: col 3, endCol 6 and delta 2 give new cells in columns 3 and 4,
		// and the old 3 and 4 in columns 5 and 6; the old 5 and 6 drop off.
		Object[] row = dataCalc.getRow(s).clone();
		for (int c = col; c <= endCol; ++c) {
			int from = c - delta;
			NormalCell cell;
			if (from >= col && from <= endCol) {
				cell = (NormalCell)row[from];
			} else {
				cell = new NormalCell(dataCalc, s, c);
			}
			placeCell(rc, c, cell);
		}
	}

	// 把定义单元格放到定义行rc的第c列，各实例行的这一列换成它的实例
	private void placeCell(RowCell rc, int c, NormalCell cell) {
		int s = rc.getRow();
		dataCalc.setCell(s, c, cell);
		int[] instances = findInstances(rc);
		for (int i = 0; i < instances.length; ++i) {
			// Every instance gets a fresh cell, so values computed or set in this column of those
			// rows are lost.
			CalcNormalCell calcCell = new CalcNormalCell(cell);
			calcCell.setRow(instances[i]);
			cellMatrix.set(instances[i], c, calcCell);
		}
	}

	/**
	 * 只显示层次不大于level的行
	 * @param level 层次
	 * @return UndoHandler
	 */
	public UndoHandler hideSub(int level) {
		boolean[] hide = new boolean[getRowCount() + 1];
		// Rows deeper than level are hidden; the rest keep their visibility.
		for (int r = 1; r < hide.length; ++r) hide[r] = getRowLevel(r) > level;
		return setRowsVisible(hide);
	}

	/**
	 * 隐藏层次为level的非主行，只显示这一层的组头
	 * @param level 层次
	 * @return UndoHandler
	 */
	public UndoHandler hideSlave(int level) {
		boolean[] hide = new boolean[getRowCount() + 1];
		for (int r = 1; r < hide.length; ++r) {
			// Only non-master rows of exactly this level are hidden.
			hide[r] = getRowLevel(r) == level && !sourceRow(r).isMasterRow();
		}
		return setRowsVisible(hide);
	}

	// 隐藏标记为true的行，其它行的显隐不变
	private UndoHandler setRowsVisible(boolean[] hide) {
		final boolean[] old = new boolean[hide.length];
		for (int r = 1; r < hide.length; ++r) {
			// Every row's visibility is recorded, so undo restores all rows up to the current row
			// count.
			old[r] = getRowCell(r).isVisible();
			if (hide[r]) getRowCell(r).setVisibleProperty(false);
		}
		return new UndoHandler() {
			public void undo() {
				for (int r = 1; r < old.length && r <= getRowCount(); ++r) {
					getRowCell(r).setVisibleProperty(old[r]);
				}
			}
		};
	}

	/**
	 * 第sr到er行中层次为level的各行连同下级行组成的块{起始行, 结束行, 该行}，
	 * 被层次更小的行隔开的各段分别成一个列表
	 * @param isSubDown 下级行在该行之下，否则在之上
	 */
	private List levelBlocks(int sr, int er, int level, boolean isSubDown) {
		List runs = new ArrayList();
		IntArrayList rows = new IntArrayList();
		int start = sr;
		// r runs one past er, where level -1 closes the last run. Deeper rows continue a run, and
		// a shallower row ends it.
		for (int r = sr; r <= er + 1; ++r) {
			int lvl = r > er ? -1 : getRowLevel(r);
			if (lvl == level) rows.addInt(r);
			if (lvl >= level) continue;
			List run = new ArrayList();
			for (int i = 0, n = rows.size(); i < n; ++i) {
				int row = rows.getInt(i);
				// Example: rows 1 to 5 with levels 1, 2, 3, 2, 3 and level 2 give blocks {2,3,2}
				// and {4,5,4} with isSubDown. With sub rows above, they give {2,2,2} and {3,4,4},
				// and row 5 is in no block.
				int first = isSubDown ? row : (i > 0 ? rows.getInt(i - 1) + 1 : start);
				int last = isSubDown ? (i + 1 < n ? rows.getInt(i + 1) - 1 : r - 1) : row;
				run.add(new int[] {first, last, row});
			}
			if (!run.isEmpty()) runs.add(run);
			rows = new IntArrayList();
			start = r + 1;
		}
		return runs;
	}

	// 块中该行在各列的值
	private Object[] keyValues(int[] block, int[] cols) {
		Object[] keys = new Object[cols.length];
		// Keys come from the block's own level row, not from its sub rows.
		for (int k = 0; k < cols.length; ++k) keys[k] = getCell(block[2], cols[k]).getValue();
		return keys;
	}

	/**
	 * 按多列排序：每段中层次为level的行按各列的值排序（相等时保持原来的次序），下级行随之移动
	 * @param cols 排序的列
	 * @param isDesc 各列是否降序
	 * @param isSubDown 下级行在该行之下，否则在之上
	 * @return UndoHandler
	 */
	public UndoHandler sort(int[] cols, final boolean[] isDesc, int sr, int er, int level, boolean isSubDown) {
		int[] order = new int[getRowCount() + 1];
		// order starts as the identity, so header row 0 and rows outside every block stay in
		// place.
		for (int i = 0; i < order.length; ++i) order[i] = i;
		final Comparator cmp = new BaseComparator();
		List runs = levelBlocks(sr, er, level, isSubDown);
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			final Object[][] keys = new Object[run.size()][];
			Integer[] index = new Integer[keys.length];
			for (int b = 0; b < keys.length; ++b) {
				keys[b] = keyValues((int[])run.get(b), cols);
				index[b] = new Integer(b);
			}
			// Arrays.sort on objects is stable, which keeps equal keys in their original order;
			// isDesc[k] flips only column k's comparison.
			Arrays.sort(index, new Comparator() {
				public int compare(Object o1, Object o2) {
					Object[] k1 = keys[((Integer)o1).intValue()], k2 = keys[((Integer)o2).intValue()];
					for (int k = 0; k < k1.length; ++k) {
						int c = cmp.compare(k1[k], k2[k]);
						if (c != 0) return isDesc[k] ? -c : c;
					}
					return 0;
				}
			});
			// Sorted blocks are written back one after another, from the first row of the run's
			// first block.
			int act = ((int[])run.get(0))[0];
			for (int b = 0; b < index.length; ++b) {
				int[] block = (int[])run.get(index[b].intValue());
				for (int r = block[0]; r <= block[1]; ++r) order[act++] = r;
			}
		}

		return reorder(order);
	}

	// 重排行：重排后的第i行是原来的第order[i]行
	private UndoHandler reorder(final int[] order) {
		// changeRowOrder puts old row order[i] at position i; all row numbers are then rewritten.
		cellMatrix.changeRowOrder(order);
		resetRowIndexes(1);
		return new UndoHandler() {
			public void undo() {
				int[] back = new int[order.length];
				// back is the inverse permutation. Example: order {0, 2, 3, 1} gives back {0, 3,
				// 1, 2}.
				for (int i = 0; i < order.length; ++i) back[order[i]] = i;
				cellMatrix.changeRowOrder(back);
				resetRowIndexes(1);
			}
		};
	}

	/**
	 * 第row行上计算条件：以行首格为当前格，定义单元格的引用取这一行的实例，arg为?的值
	 */
	private boolean isTrue(Expression exp, int row, Object arg) {
		ComputeStack stack = ctx.getComputeStack();
		Object result;
		// The Row and the argument are pushed so references and ? resolve to this row and arg.
		// They are popped in finally so the stack stays balanced when calculation throws.
		stack.push(new Row(this, row));
		stack.pushArg(arg);
		try {
			// The expression is calculated through the instance in column 1 of the row.
			result = getCell(row, 1).calculate(exp);
		} finally {
			stack.popArg();
			stack.pop();
		}
		// Any non-Boolean result, null included, raises engine.needBoolExp.
		if (!(result instanceof Boolean)) {
			throw new RQException(EngineMessage.get().getMessage("engine.needBoolExp"));
		}
		return ((Boolean)result).booleanValue();
	}

	/**
	 * 块中条件成立（带x选项时为不成立）的行标记为true；计算条件时以该行首格为当前格，
	 * 定义单元格的引用取这一行的实例
	 */
	private boolean[] matchRows(List runs, Expression exp, String opt) {
		boolean isReverse = opt != null && opt.indexOf('x') != -1;
		boolean[] match = new boolean[getRowCount() + 1];
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			for (int b = 0; b < run.size(); ++b) {
				int[] block = (int[])run.get(b);
				// Comparing against isReverse applies the x option. The whole block, sub rows
				// included, follows its level row, and rows outside any block stay false.
				if (isTrue(exp, block[2], null) != isReverse) {
					for (int r = block[0]; r <= block[1]; ++r) match[r] = true;
				}
			}
		}
		return match;
	}

	/**
	 * 层次为level的行中条件成立的（带x选项时为不成立的），连同下级行
	 * @param exp 条件表达式，值须为布尔
	 * @return 行号，从小到大
	 */
	public int[] select(Expression exp, int sr, int er, int level, boolean isSubDown, String opt) {
		boolean[] match = matchRows(levelBlocks(sr, er, level, isSubDown), exp, opt);
		IntArrayList rows = new IntArrayList();
		for (int r = 1; r < match.length; ++r) {
			if (match[r]) rows.addInt(r);
		}
		return rows.toIntArray();
	}

	/**
	 * 按条件筛选：层次为level的行中只显示条件成立的（带x选项时为不成立的），下级行随之显示或隐藏
	 * @param exp 条件表达式，值须为布尔
	 * @return UndoHandler
	 */
	public UndoHandler filter(Expression exp, int sr, int er, int level, boolean isSubDown, String opt) {
		List runs = levelBlocks(sr, er, level, isSubDown);
		return showBlocks(runs, matchRows(runs, exp, opt));
	}

	/**
	 * 按位置筛选：每段中只显示前count个（带z选项时为后count个）层次为level的行，带x选项时反过来
	 * @param count Integer为个数，Double为比例（0到1，个数取整）
	 * @return UndoHandler
	 */
	public UndoHandler filter(Number count, int sr, int er, int level, boolean isSubDown, String opt) {
		boolean isBack = opt != null && opt.indexOf('z') != -1;
		boolean isReverse = opt != null && opt.indexOf('x') != -1;
		boolean[] show = new boolean[getRowCount() + 1];
		List runs = levelBlocks(sr, er, level, isSubDown);
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			int n = run.size();
			// Example: 5 blocks with a Double of 0.5 keep 2, truncated; an Integer is used as is.
			// The count applies to each run separately.
			int keep = count instanceof Double ? (int)(n * count.doubleValue()) : count.intValue();
			for (int b = 0; b < n; ++b) {
				int[] block = (int[])run.get(b);
				// With z the last keep blocks are chosen; x then inverts the choice.
				boolean isKept = isBack ? b >= n - keep : b < keep;
				for (int r = block[0]; r <= block[1]; ++r) show[r] = isKept != isReverse;
			}
		}
		return showBlocks(runs, show);
	}

	/**
	 * 去重：每段中层次为level的行在各列的值都与前一个相同时隐藏，下级行随之隐藏
	 * @param cols 比较的列
	 * @return UndoHandler
	 */
	public UndoHandler distinct(int[] cols, int sr, int er, int level, boolean isSubDown) {
		boolean[] show = new boolean[getRowCount() + 1];
		Comparator cmp = new BaseComparator();
		List runs = levelBlocks(sr, er, level, isSubDown);
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			Object[] prev = null;
			for (int b = 0; b < run.size(); ++b) {
				int[] block = (int[])run.get(b);
				Object[] keys = keyValues(block, cols);
				boolean isSame = prev != null;
				// Each block is compared only with the block just before it, so equal values that
				// are not adjacent both stay visible; the first block of a run always shows.
				for (int k = 0; isSame && k < keys.length; ++k) isSame = cmp.compare(prev[k], keys[k]) == 0;
				for (int r = block[0]; r <= block[1]; ++r) show[r] = !isSame;
				prev = keys;
			}
		}
		return showBlocks(runs, show);
	}

	// 块中的行按show显示或隐藏，以前的筛选不再起作用
	private UndoHandler showBlocks(List runs, boolean[] show) {
		boolean[] set = new boolean[show.length];
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			for (int b = 0; b < run.size(); ++b) {
				int[] block = (int[])run.get(b);
				// Only rows inside some block are marked; rows outside keep whatever visibility
				// they had.
				for (int r = block[0]; r <= block[1]; ++r) set[r] = true;
			}
		}
		return showRows(set, show);
	}

	// set标记的行按show显示或隐藏
	private UndoHandler showRows(final boolean[] set, boolean[] show) {
		final boolean[] old = new boolean[show.length];
		for (int r = 1; r < set.length; ++r) {
			if (!set[r]) continue;
			// Only marked rows are recorded and changed, and undo touches only those.
			old[r] = getRowCell(r).isVisible();
			getRowCell(r).setVisibleProperty(show[r]);
		}
		return new UndoHandler() {
			public void undo() {
				for (int r = 1; r < old.length && r <= getRowCount(); ++r) {
					if (set[r]) getRowCell(r).setVisibleProperty(old[r]);
				}
			}
		};
	}

	/**
	 * 按列值分组：每段中层次为level的相邻行在各列的值都相等时成一组，组前插入一个组头行，
	 * 组头在这些列上显示组的值；组头的定义行在这一层，组内各行的定义行下降一层
	 * @param cols 分组的列
	 * @param isSubDown 下级行在该行之下，否则在之上
	 * @return UndoHandler
	 */
	public UndoHandler group(int[] cols, int sr, int er, int level, boolean isSubDown) {
		List runs = levelBlocks(sr, er, level, isSubDown);
		// 组的起始行和值，从小到大
		List heads = new ArrayList();
		Comparator cmp = new BaseComparator();
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			Object[] prev = null;
			for (int b = 0; b < run.size(); ++b) {
				int[] block = (int[])run.get(b);
				Object[] keys = keyValues(block, cols);
				boolean isSame = prev != null;
				for (int k = 0; isSame && k < keys.length; ++k) isSame = cmp.compare(prev[k], keys[k]) == 0;
				// A head is recorded at the first row of each block whose keys differ from the
				// previous block's; the first block of a run always starts a group.
				if (!isSame) heads.add(new Object[] {new Integer(block[0]), keys});
				prev = keys;
			}
		}
		return insertHeads(runs, cols, heads, level);
	}

	/**
	 * 插入组头行：heads中每个是{Integer 行号, Object[] cols列上的值}，行号从小到大；
	 * 组头的定义行在level层，插在块中各定义行之前，块中的定义行下降一层
	 */
	private UndoHandler insertHeads(List runs, int[] cols, List heads, int level) {
		final List deeper = new ArrayList();
		int designPos = Integer.MAX_VALUE;
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			for (int b = 0; b < run.size(); ++b) {
				int[] block = (int[])run.get(b);
				for (int r = block[0]; r <= block[1]; ++r) {
					RowCell rc = sourceRow(r);
					// deeper lists each definition row in the blocks once, by identity. The
					// objects keep their identity after the insert below shifts their positions,
					// so the level changes still reach them.
					if (!deeper.contains(rc)) deeper.add(rc);
					designPos = Math.min(designPos, rc.getRow());
				}
			}
		}
		// When no block has rows, nothing is inserted.
		if (deeper.isEmpty()) return new UndoHandler() {
			public void undo() {
			}
		};

		dataCalc.insertRow(designPos, 1);
		final RowCell head = (RowCell)dataCalc.getRowCell(designPos);
		head.setLevel(level);
		head.setMasterRow(true);
		for (int i = 0; i < deeper.size(); ++i) {
			RowCell rc = (RowCell)deeper.get(i);
			rc.setLevel(rc.getLevel() + 1);
		}
		// Heads go in bottom-up so the ascending row numbers still to be used stay valid.
		for (int i = heads.size() - 1; i >= 0; --i) {
			Object[] h = (Object[])heads.get(i);
			Object[] row = newCalcRow(designPos);
			Object[] keys = (Object[])h[1];
			// setValue1 puts the group's values on the head instance in the grouping columns.
			for (int k = 0; k < cols.length; ++k) ((CalcNormalCell)row[cols[k]]).setValue1(keys[k]);
			List rows = new ArrayList(1);
			rows.add(row);
			insertCalcRows(((Integer)h[0]).intValue(), rows);
		}

		return new UndoHandler() {
			public void undo() {
				// Head instances are removed first, then levels are lowered and the head
				// definition row is dropped.
				int[] rows = findInstances(head);
				for (int i = rows.length - 1; i >= 0; --i) removeCalcRows(rows[i], 1);
				for (int i = 0; i < deeper.size(); ++i) {
					RowCell rc = (RowCell)deeper.get(i);
					rc.setLevel(rc.getLevel() - 1);
				}
				dataCalc.removeRow(head.getRow(), 1);
			}
		};
	}

	/**
	 * 按给定的值或条件分组：每段中层次为level的行归入第一个相符的组（col列的值等于组的值，
	 * 或以该值为?时条件成立），按组的次序排列，每组前插入组头行，组头在col列上显示组名；
	 * 不属于任何组的行排在最后并隐藏，names比tests多一个时它们归入最后这个组
	 * @param tests 各组的值，或Expression条件
	 * @param opt 1每组只显示第一行、不插入组头，n没有行的组也插入组头
	 * @return UndoHandler
	 */
	public UndoHandler align(Object[] tests, Object[] names, int col, int sr, int er, int level, boolean isSubDown, String opt) {
		boolean isOne = opt != null && opt.indexOf('1') != -1;
		boolean isEmpty = opt != null && opt.indexOf('n') != -1;
		int groups = names.length;
		int[] order = new int[getRowCount() + 1];
		for (int i = 0; i < order.length; ++i) order[i] = i;
		boolean[] set = new boolean[order.length];
		boolean[] show = new boolean[order.length];
		List heads = new ArrayList();
		List runs = levelBlocks(sr, er, level, isSubDown);
		for (int i = 0; i < runs.size(); ++i) {
			List run = (List)runs.get(i);
			int[] groupOf = new int[run.size()];
			for (int b = 0; b < groupOf.length; ++b) {
				int row = ((int[])run.get(b))[2];
				Object value = getCell(row, col).getValue();
				// By default a row goes to index tests.length when there is one more name than
				// tests, which is the last named group; otherwise it goes to index groups, the
				// bucket for unmatched rows. Example: 3 names and 2 tests give 2, a named group; 2
				// names and 2 tests also give 2, but that is the hidden bucket.
				groupOf[b] = groups > tests.length ? tests.length : groups;
				for (int g = 0; g < tests.length; ++g) {
					// An Expression test is evaluated on the row with the cell value as ?, and any
					// other test is compared with Variant.isEquals; the first matching group wins.
					if (tests[g] instanceof Expression ? isTrue((Expression)tests[g], row, value) :
						Variant.isEquals(tests[g], value)) {
						groupOf[b] = g;
						break;
					}
				}
			}
			// 第groups组是不属于任何组的行
			int act = ((int[])run.get(0))[0];
			// act walks the run's rows in their new order, so the positions stored in heads are
			// positions after the reorder.
			for (int g = 0; g <= groups; ++g) {
				boolean isFirst = true;
				for (int b = 0; b < groupOf.length; ++b) {
					if (groupOf[b] != g) continue;
					if (isFirst && g < groups) heads.add(new Object[] {new Integer(act), new Object[] {names[g]}});
					int[] block = (int[])run.get(b);
					for (int r = block[0]; r <= block[1]; ++r, ++act) {
						order[act] = r;
						set[act] = true;
						// Rows in named groups are shown, and with option 1 only each group's
						// first block is shown; unmatched rows are hidden.
						show[act] = g < groups && (isFirst || !isOne);
					}
					isFirst = false;
				}
				// With option n, a group with no rows still gets a head at the current position.
				if (isFirst && isEmpty && g < groups) heads.add(new Object[] {new Integer(act), new Object[] {names[g]}});
			}
		}

		final UndoHandler sortUndo = reorder(order);
		final UndoHandler showUndo = showRows(set, show);
		// Blocks are computed again because reorder has moved the rows; with option 1 no heads are
		// inserted.
		final UndoHandler headUndo = isOne ? null : insertHeads(levelBlocks(sr, er, level, isSubDown), new int[] {col}, heads, level);
		return new UndoHandler() {
			public void undo() {
				// Undone in reverse order: removing the heads first restores the row positions
				// that the visibility and order undos rely on.
				if (headUndo != null) headUndo.undo();
				showUndo.undo();
				sortUndo.undo();
			}
		};
	}

	/**
	 * 展开第row行：cols列中值为序列的格子按成员展开成其后的下一层行（带c选项时为同层行），
	 * 每行在这些列上是序列的一个成员；行数默认取最短的序列，带1选项取第一列的，带f选项取最长的；
	 * 非序列的值写到每一行，带s选项时只写到第一行
	 * @return UndoHandler
	 */
	public UndoHandler expand(int row, int[] cols, String opt) {
		String o = opt == null ? "" : opt;
		// Options 1 and f together are rejected.
		if (o.indexOf('1') != -1 && o.indexOf('f') != -1) {
			throw new RQException(opt + EngineMessage.get().getMessage("engine.optConflict"));
		}
		Object[] values = new Object[cols.length];
		// len starts at 1 for f, which takes a maximum, and at MAX_VALUE otherwise, which takes a
		// minimum.
		int len = o.indexOf('f') != -1 ? 1 : Integer.MAX_VALUE;
		boolean hasSeq = false;
		for (int k = 0; k < cols.length; ++k) {
			values[k] = getCell(row, cols[k]).getValue();
			int n = values[k] instanceof Sequence ? ((Sequence)values[k]).length() : -1;
			hasSeq |= n != -1;
			if (o.indexOf('1') != -1) {
				// With option 1 only the first column decides: a sequence of length n gives n, and
				// a non-sequence gives 1.
				if (k == 0) len = Math.max(n, 1);
			} else if (o.indexOf('f') != -1) {
				len = Math.max(len, n);
			} else if (n != -1) {
				len = Math.min(len, n);
			}
		}
		// Example: a sequence of 3, a sequence of 5 and a plain value give 3 rows by default, 5
		// with f, and 3 with 1. If there is no sequence at all, or an empty one is taken as the
		// minimum, nothing is inserted.
		if (!hasSeq || len < 1) return new UndoHandler() {
			public void undo() {
			}
		};

		Object[][] rows = new Object[len][cols.length];
		for (int i = 1; i <= len; ++i) {
			for (int k = 0; k < cols.length; ++k) {
				if (values[k] instanceof Sequence) {
					// Shorter sequences leave null in the rows past their length.
					if (i <= ((Sequence)values[k]).length()) rows[i - 1][k] = ((Sequence)values[k]).get(i);
				} else if (i == 1 || o.indexOf('s') == -1) {
					// A plain value repeats on every row, or with s goes only on the first row.
					rows[i - 1][k] = values[k];
				}
			}
		}
		return insertSub(row, cols, rows, o.indexOf('c') != -1);
	}

	/**
	 * 在第row行后插入values.length个下一层的行（isCurLevel时为同层行），它们是一个新定义行的实例，
	 * 第i行在cols[k]列上的值是values[i][k]
	 * @return UndoHandler
	 */
	public UndoHandler insertSub(int row, int[] cols, Object[][] values, boolean isCurLevel) {
		RowCell src = sourceRow(row);
		// The new definition row goes directly after src's definition row, and its instances go
		// directly after row.
		dataCalc.insertRow(src.getRow() + 1, 1);
		final RowCell rc = (RowCell)dataCalc.getRowCell(src.getRow() + 1);
		rc.setLevel(src.getLevel() + (isCurLevel ? 0 : 1));
		// A child row starts a new group, so it is a master row; a same-level row is not.
		rc.setMasterRow(!isCurLevel);
		List rows = new ArrayList(values.length);
		for (int i = 0; i < values.length; ++i) {
			Object[] calcRow = newCalcRow(rc.getRow());
			// Row i takes values[i][k] in column cols[k]; other columns keep fresh cells.
			for (int k = 0; k < cols.length; ++k) ((CalcNormalCell)calcRow[cols[k]]).setValue1(values[i][k]);
			rows.add(calcRow);
		}
		insertCalcRows(row + 1, rows);
		return new UndoHandler() {
			public void undo() {
				int[] rows = findInstances(rc);
				for (int i = rows.length - 1; i >= 0; --i) removeCalcRows(rows[i], 1);
				dataCalc.removeRow(rc.getRow(), 1);
			}
		};
	}

	public Object deepClone() {
		try {
			CalcCellSet cs = new CalcCellSet();
			// A serialize/fillRecord round trip gives the clone its own definition and grid.
			cs.fillRecord(serialize());
			// fillRecord parsed the expressions under the clone's fresh context, so once this
			// context is shared they are parsed again.
			cs.ctx = ctx;
			cs.prepareCalculate();
			return cs;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 写成字节记录，内容与writeExternal相同
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		writeExternal(out);
		// Closing flushes the object stream's buffer before the bytes are taken.
		out.close();
		return bos.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buf));
		readExternal(in);
		in.close();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// A version byte leads the record; readExternal reads and skips it.
		out.writeByte(VERSION);
		out.writeObject(dataCalc);
		out.writeObject(cellMatrix);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		dataCalc = (DataCalc)in.readObject();
		cellMatrix = (Matrix)in.readObject();
		// Links the read definition back to this set before its expressions are parsed.
		dataCalc.setCalcCellSet(this);
		// 表达式不保存，读入后重新解析
		prepareCalculate();
	}
}
