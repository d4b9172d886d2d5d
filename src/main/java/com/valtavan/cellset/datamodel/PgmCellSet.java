/*
 * Runs a program laid out in a grid. execute walks the cells row by row, executeCell acts on each
 * PgmNormalCell by its kind, and blockEnd finds how far a for or func block reaches. Loop bodies
 * run through recursive calls to execute on the block area, and runSubFunction runs a func block
 * the same way after placing its arguments in the cells to its right. The transient isReturned and
 * returnValue are shared by all of these: a return halts the loops and execute passes of the
 * current run or call, and runSubFunction saves and restores both around each call.
 * calculateResult gathers values from result cells into a list, read back with hasNextResult and
 * nextResult.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.Pager;
import com.valtavan.common.ICloneable;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

import java.util.ArrayList;

/**
 * 程序格子集：单元格按行从上到下、每行从左到右执行，语句见PgmNormalCell。
 * <br>语句格（循环、子程序）的代码块是它右边的单元格，加上其后在它的列及左边都为空的行中
 * 它右边的单元格。如A1为"for 3"、B1为"=B1+1"、B2为"=B2+1"，则B1、B2各执行3次。
 */
public class PgmCellSet extends CellSet {
	private static final long serialVersionUID = 33619990L;

	/**
	 * Cells set this while they calculate and restore the earlier value afterwards.
	 */
	private transient INormalCell current; // 当前计算的单元格
	/**
	 * Null unless calculateResult started the run; in that case result cells append their values
	 * here.
	 */
	private transient ArrayList results; // 执行的结果
	private transient int resultIndex; // 下一个要取的结果

	// 执行return后置为true，直到子程序或整个程序结束
	private transient boolean isReturned;
	private transient Object returnValue;

	public PgmCellSet() {
	}

	public PgmCellSet(int rowCount, int colCount) {
		super(rowCount, colCount);
	}

	public NormalCell newCell(int row, int col) {
		return new PgmNormalCell(this, row, col);
	}

	public ColCell newColCell(int col) {
		return new ColCell(col);
	}

	public RowCell newRowCell(int row) {
		return new RowCell(row);
	}

	public INormalCell getCurrent() {
		return current;
	}

	void setCurrent(INormalCell cell) {
		current = cell;
	}

	/**
	 * 程序格子集不分页
	 * @return null
	 */
	public Pager getPager() {
		return null;
	}

	/**
	 * Each non-null matrix entry is deep-cloned, and every normal cell is pointed at the new set.
	 * The same context object is passed to the clone, and the transient run state is not carried
	 * over.
	 */
	public Object deepClone() {
		PgmCellSet cs = new PgmCellSet();
		int rowSize = cellMatrix.getRowSize(), colSize = cellMatrix.getColSize();
		cs.cellMatrix = new Matrix(rowSize, colSize);
		for (int r = 0; r < rowSize; ++r) {
			for (int c = 0; c < colSize; ++c) {
				Object o = cellMatrix.get(r, c);
				if (o == null) continue;
				o = ((ICloneable)o).deepClone();
				if (o instanceof INormalCell) ((INormalCell)o).setCellSet(cs);
				cs.cellMatrix.set(r, c, o);
			}
		}

		if (paramList != null) cs.paramList = (ParamList)paramList.deepClone();
		cs.setContext(getContext());
		return cs;
	}

	/**
	 * 执行整个程序
	 */
	public void run() {
		// isReturned is cleared so that a return left over from an earlier run does not stop this
		// run at once.
		reset();
		isReturned = false;
		try {
			// Starting at A1 with blockCol 0 means every row is scanned from column 1 to the last
			// column.
			execute(1, 1, getRowCount(), 0);
		} finally {
			runFinished();
		}
	}

	/**
	 * 执行一个单元格，语句格连同它的代码块一起执行
	 */
	public void runCell(int row, int col) {
		isReturned = false;
		try {
			executeCell(row, col);
		} finally {
			runFinished();
		}
	}

	/**
	 * 执行程序并收集结果，结果由hasNextResult和nextResult依次取出。
	 * result语句给出结果；程序中的return也给出一个结果（值不为null时）。
	 */
	public void calculateResult() {
		results = new ArrayList();
		resultIndex = 0;
		run();
		// A return with a value is added after any result values; for example result 1, result 2,
		// return 3 gives 1, 2, 3. A return of null adds nothing.
		if (isReturned && returnValue != null) results.add(returnValue);
		isReturned = false;
		returnValue = null;
	}

	public boolean hasNextResult() {
		return results != null && resultIndex < results.size();
	}

	/**
	 * 取下一个结果，没有时返回null
	 * @return Object
	 */
	public Object nextResult() {
		return hasNextResult() ? results.get(resultIndex++) : null;
	}

	/**
	 * 返回循环格当前的循环序号，从1开始；不在循环中时为0
	 * @param row 循环格的行
	 * @param col 循环格的列
	 * @return int
	 */
	public int getForCellRepeatSeq(int row, int col) {
		INormalCell cell = getCell(row, col);
		return cell instanceof PgmNormalCell ? ((PgmNormalCell)cell).getRepeatSeq() : 0;
	}

	/**
	 * 调用子程序：参数依次放在子程序格右边的单元格，执行它的代码块
	 * @param row 子程序格的行
	 * @param col 子程序格的列
	 * @param args 参数，可为null
	 * @return return语句的值，没有执行return时为null
	 */
	public Object runSubFunction(int row, int col, Object[] args) {
		INormalCell cell = getCell(row, col);
		if (!(cell instanceof PgmNormalCell) || ((PgmNormalCell)cell).getKind() != PgmNormalCell.KIND_FUNC) {
			MessageManager mm = EngineMessage.get();
			throw new RQException("func" + mm.getMessage("function.invalidParam"));
		}

		int colCount = getColCount();
		// Arguments beyond the last column are dropped. With 10 columns and func in column 8, only
		// args[0] and args[1] land, in columns 9 and 10.
		for (int i = 0, count = args == null ? 0 : args.length; i < count && col + 1 + i <= colCount; ++i) {
			getCell(row, col + 1 + i).setValue(args[i]);
		}

		// 子程序可以嵌套调用，保存调用者的返回状态
		boolean oldReturned = isReturned;
		Object oldValue = returnValue;
		isReturned = false;
		returnValue = null;
		try {
			// The body starts one row below the func cell at column col+1, so the func row's own
			// right-hand cells, which hold the arguments, are not run. If no rows belong to the
			// block, blockEnd returns row itself and nothing runs.
			execute(row + 1, col + 1, blockEnd(row, col), col);
			return returnValue;
		} finally {
			// Restoring in finally means a return inside the function does not end the caller's
			// loop or program. The caller's state is also put back when the body throws.
			isReturned = oldReturned;
			returnValue = oldValue;
		}
	}

	/**
	 * 执行区域：第startRow行从startCol列起，其后各行从blockCol+1列起，到endRow行为止
	 */
	private void execute(int startRow, int startCol, int endRow, int blockCol) {
		int colCount = getColCount();
		for (int r = startRow; r <= endRow && !isReturned; ++r) {
			// Only the first row can start partway along; later rows begin right of blockCol, so
			// with blockCol 2, columns A and B are never visited there.
			for (int c = r == startRow ? startCol : blockCol + 1; c <= colCount && !isReturned; ++c) {
				int end = executeCell(r, c);
				// For a block statement, r jumps to the block's last row and ++r resumes on the
				// row after it. break skips the rest of the current row, because those cells
				// belong to the block that has already run.
				if (end > 0) {
					// 语句格的代码块已经执行，跳到代码块之后
					r = end;
					break;
				}
			}
		}
	}

	/**
	 * 执行一个单元格
	 * @return 带代码块的语句格返回代码块的结束行，否则返回0
	 */
	private int executeCell(int r, int c) {
		INormalCell cell = getCell(r, c);
		// Empty positions and cells of any other type are skipped.
		if (!(cell instanceof PgmNormalCell)) return 0;

		PgmNormalCell pc = (PgmNormalCell)cell;
		switch (pc.getKind()) {
		case PgmNormalCell.KIND_EXP:
			pc.setValue(pc.calculateExp());
			return 0;
		case PgmNormalCell.KIND_RESULT:
			Object value = pc.calculateExp();
			pc.setValue(value);
			if (results != null) results.add(value);
			return 0;
		case PgmNormalCell.KIND_RETURN:
			returnValue = pc.calculateExp();
			pc.setValue(returnValue);
			isReturned = true;
			return 0;
		case PgmNormalCell.KIND_FUNC:
			// A func cell does nothing where it stands; its block is skipped here and only
			// runSubFunction executes it.
			return blockEnd(r, c);
		case PgmNormalCell.KIND_FOR:
			// The block is measured once before looping, so the body covers the same rows on every
			// pass.
			int end = blockEnd(r, c);
			executeFor(pc, r, c, end);
			return end;
		default:
			return 0;
		}
	}

	private void executeFor(PgmNormalCell cell, int r, int c, int end) {
		// A Boolean acts like a while loop and needs true to run even once. A Number n gives
		// values 1..n through intValue, so 2.9 runs twice and 0 or a negative number runs none. A
		// null value runs nothing, and any other type raises an error that names the cell.
		Object value = cell.calculateExp();
		if (value instanceof Boolean) {
			for (int seq = 1; Boolean.TRUE.equals(value) && !isReturned; ++seq) {
				cell.setValue(value);
				cell.setRepeatSeq(seq);
				// The body is the rest of the for row from column c+1, plus the following block
				// rows to the right of column c.
				execute(r, c + 1, end, c);
				// After a return the condition is not evaluated again, so it has no further
				// effects once the program or call has ended.
				if (!isReturned) value = cell.calculateExp();
			}
		} else if (value instanceof Sequence) {
			Sequence seq = (Sequence)value;
			for (int i = 1, len = seq.length(); i <= len && !isReturned; ++i) {
				cell.setValue(seq.get(i));
				cell.setRepeatSeq(i);
				execute(r, c + 1, end, c);
			}
		} else if (value instanceof Number) {
			for (int i = 1, n = ((Number)value).intValue(); i <= n && !isReturned; ++i) {
				cell.setValue(new Integer(i));
				cell.setRepeatSeq(i);
				execute(r, c + 1, end, c);
			}
		} else if (value != null) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("error.cell", cell.getCellId()) + ":for" +
				mm.getMessage("function.paramTypeError"));
		}
	}

	/**
	 * 返回(r,c)处语句格代码块的结束行：其后在第c列及左边都为空的行属于代码块
	 */
	private int blockEnd(int r, int c) {
		// Scans down from row r+1 and stops at the first row that has a non-empty string anywhere
		// in columns 1..c. For example, with for in B1, A2 and B2 empty and A3 holding "x", row 2
		// is in the block and the end is 2. If every remaining row qualifies, the block runs to
		// the last row.
		int rowCount = getRowCount();
		int end = r;
		for (int row = r + 1; row <= rowCount; ++row) {
			for (int col = 1; col <= c; ++col) {
				INormalCell cell = getCell(row, col);
				String exp = cell == null ? null : cell.getExpString();
				if (exp != null && exp.length() > 0) return end;
			}
			end = row;
		}
		return end;
	}
}
