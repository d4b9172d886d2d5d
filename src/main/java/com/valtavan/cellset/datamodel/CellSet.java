/*
 * Base of a grid that keeps header cells and normal cells in one Matrix, with concrete cell types
 * supplied by subclasses through the newCell, newRowCell and newColCell factories. Inserts and
 * removals first rewrite cell references in every calculable cell's expression and expression map
 * through ReportUtil, and only then change the matrix and renumber the cells that moved. Batch row
 * removal returns a state object that undoRemoveRows replays. The class also renames or detects
 * references to other cell sets, hashes cell expressions, and copies parameters into the context.
 * A grid is saved either as a byte record, optionally in execute-only form, or by Java
 * externalization.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.common.ReportUtil;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.MD5;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.Sentence;
import com.valtavan.dm.Context;
import com.valtavan.dm.KeyWord;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.resources.EngineMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 格子集的基类（计算格子集、程序格子集、多维分析格子集都由它派生）。
 * <br>cellMatrix的第0行放列首格，第0列放行首格，一般单元格的行列都从1开始。
 * 插入、删除、重排行列时，调整各计算格表达式中的单元格引用。
 */
public abstract class CellSet implements ICellSet {
	private static final long serialVersionUID = 33619983L;
	private static final byte VERSION = 1;

	protected Matrix cellMatrix;
	protected ParamList paramList; // 参数

	// 执行格式：由serialize2写成、fillRecord2读入的格子集，不能再保存成普通格式
	boolean executeOnly;

	/**
	 * Externalizable objects are built through the no-arg constructor, so after readExternal this
	 * field again holds a fresh Context, and cipherHash a fresh array.
	 */
	private transient Context ctx = new Context(); // 计算上下文
	private transient byte[] cipherHash = new byte[128]; // 签名，读文件时填入，不序列化

	public CellSet() {
	}

	/**
	 * 构造rowCount行colCount列的格子集，行列数小于1时取1
	 * @param rowCount 行数
	 * @param colCount 列数
	 */
	public CellSet(int rowCount, int colCount) {
		if (rowCount < 1) rowCount = 1;
		if (colCount < 1) colCount = 1;

		// The matrix has one extra row and column for headers. For example, CellSet(3, 2) builds a
		// 4x3 matrix with row headers at (1..3, 0), column headers at (0, 1..2) and normal cells
		// at (1..3, 1..2); slot (0, 0) is never set.
		cellMatrix = new Matrix(rowCount + 1, colCount + 1);
		newRowCells(1, rowCount);
		newColCells(1, colCount);
		fillCells(1, rowCount, 1, colCount);
	}

	/**
	 * 生成一般单元格，由派生类给出相应类型的单元格
	 */
	public abstract NormalCell newCell(int row, int col);

	public abstract ColCell newColCell(int col);

	public abstract RowCell newRowCell(int row);

	/**
	 * 设置当前正在计算的单元格
	 * @param cell INormalCell
	 */
	abstract void setCurrent(INormalCell cell);

	/**
	 * 计算整个格子集
	 */
	public abstract void run();

	/**
	 * 计算一个单元格
	 */
	public abstract void runCell(int row, int col);

	/**
	 * Writes only column 0 of the given rows, so the matrix must already have been grown to hold
	 * them.
	 */
	private void newRowCells(int fromRow, int count) {
		for (int r = fromRow, end = fromRow + count; r < end; ++r) {
			cellMatrix.set(r, 0, newRowCell(r));
		}
	}

	private void newColCells(int fromCol, int count) {
		for (int c = fromCol, end = fromCol + count; c < end; ++c) {
			cellMatrix.set(0, c, newColCell(c));
		}
	}

	/**
	 * Puts a fresh cell from the factory into every slot of the rectangle, replacing whatever was
	 * there.
	 */
	private void fillCells(int fromRow, int rowCount, int fromCol, int colCount) {
		for (int r = fromRow, endRow = fromRow + rowCount; r < endRow; ++r) {
			for (int c = fromCol, endCol = fromCol + colCount; c < endCol; ++c) {
				cellMatrix.set(r, c, newCell(r, c));
			}
		}
	}

	/**
	 * Does no range check: callers pass a 1-based row and column inside the grid.
	 */
	public INormalCell getCell(int row, int col) {
		return (INormalCell)cellMatrix.get(row, col);
	}

	/**
	 * 按单元格名取单元格，名字不合法或超出范围时返回null
	 * @param cellId 如"A1"
	 * @return INormalCell
	 */
	public INormalCell getCell(String cellId) {
		CellLocation cl = CellLocation.parse(cellId);
		if (cl == null) return null;
		int row = cl.getRow(), col = cl.getCol();
		// A well-formed name outside the grid also gives null. For example, "C5" on a 4-row grid
		// returns null.
		if (row < 1 || row > getRowCount() || col < 1 || col > getColCount()) return null;
		return getCell(row, col);
	}

	/**
	 * 返回指定位置的一般单元格
	 * @param row 行号
	 * @param col 列号
	 * @return NormalCell
	 */
	NormalCell getNormalCell(int row, int col) {
		return (NormalCell)cellMatrix.get(row, col);
	}

	public void setCell(int row, int col, INormalCell cell) {
		// The cell's own row and column are updated so they agree with its slot; passing null
		// empties the slot.
		if (cell != null) {
			cell.setRow(row);
			cell.setCol(col);
		}
		cellMatrix.set(row, col, cell);
	}

	public IRowCell getRowCell(int row) {
		return (IRowCell)cellMatrix.get(row, 0);
	}

	public void setRowCell(int row, IRowCell rowCell) {
		cellMatrix.set(row, 0, rowCell);
	}

	public IColCell getColCell(int col) {
		return (IColCell)cellMatrix.get(0, col);
	}

	public void setColCell(int col, IColCell colCell) {
		cellMatrix.set(0, col, colCell);
	}

	public int getRowCount() {
		// Subtracts the header row, so a matrix with 4 rows reports 3.
		return cellMatrix.getRowSize() - 1;
	}

	public int getColCount() {
		return cellMatrix.getColSize() - 1;
	}

	public int getRowLevel(int row) {
		return getRowCell(row).getLevel();
	}

	/**
	 * 设置行的层次
	 * @param row 行号
	 * @param level 层次
	 */
	public void setRowLevel(int row, int level) {
		getRowCell(row).setLevel(level);
	}

	public int getColLevel(int col) {
		return getColCell(col).getLevel();
	}

	public Context getContext() {
		return ctx;
	}

	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	public ParamList getParamList() {
		return paramList;
	}

	public void setParamList(ParamList pl) {
		paramList = pl;
	}

	/**
	 * 把格子集定义的参数加到上下文中，上下文中已有的同名参数不变
	 */
	public void setParamToContext() {
		if (paramList == null || ctx == null) return;
		for (int i = 0, count = paramList.count(); i < count; ++i) {
			Param param = paramList.get(i);
			// A new Param built from the definition is added, not the definition object itself.
			if (ctx.getParam(param.getName()) == null) {
				ctx.addParam(new Param(param));
			}
		}
	}

	/**
	 * 是否是执行格式，执行格式不能再保存
	 * @return boolean
	 */
	public boolean isExecuteOnly() {
		return executeOnly;
	}

	/**
	 * 返回签名，读文件时填入
	 * @return byte[]
	 */
	public final byte[] getCipherHash() {
		// Returns the stored array itself, so writing into it changes the signature this object
		// holds.
		return cipherHash;
	}

	/**
	 * 返回各单元格串的MD5值，按行逐个单元格计算，空串不计
	 * @return byte[]
	 */
	public final byte[] getHash() {
		// Expressions are fed in row-major order with nothing between them, so the digest covers
		// their concatenated text and not the positions of the cells.
		MD5 md5 = new MD5();
		md5.md5Init();
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = getColCount(); c <= colCount; ++c) {
				INormalCell cell = getCell(r, c);
				String exp = cell == null ? null : cell.getExpString();
				if (exp != null) {
					try {
						// getBytes throws UnsupportedEncodingException, an IOException subclass,
						// which the empty catch swallows.
						byte[] bytes = exp.getBytes("utf8");
						md5.md5Update(bytes, bytes.length);
					} catch (IOException e) {
					}
				}
			}
		}
		return md5.md5Final();
	}

	/**
	 * 在后面追加count行
	 * @param count 行数
	 */
	public void addRow(int count) {
		if (count < 1) return;
		// The old matrix row size equals the old row count plus one, which is the first new row.
		// With 3 rows, count 2 adds rows 4 and 5. No references are adjusted, because no existing
		// cell moves.
		int fromRow = cellMatrix.getRowSize();
		cellMatrix.addRows(count);
		newRowCells(fromRow, count);
		fillCells(fromRow, count, 1, getColCount());
	}

	/**
	 * 在后面追加count列
	 * @param count 列数
	 */
	public void addCol(int count) {
		if (count < 1) return;
		int fromCol = cellMatrix.getColSize();
		cellMatrix.addCols(count);
		newColCells(fromCol, count);
		fillCells(1, getRowCount(), fromCol, count);
	}

	/**
	 * 在rowPos行前插入count行，rowPos为行数加1时追加
	 * @return 引用出错的单元格（改前的拷贝）
	 */
	public List insertRow(int rowPos, int count) {
		List errorCells = new ArrayList();
		int rowCount = getRowCount();
		// Valid positions run from 1 to rowCount+1. Any other input changes nothing and returns an
		// empty list.
		if (rowPos < 1 || count < 1 || rowPos > rowCount + 1) return errorCells;

		// References are regulated while the cells still sit at their old positions. A column of
		// -1 with a delta of 0 leaves column parts untouched.
		relativeRegulate(rowPos, count, -1, 0, errorCells);
		cellMatrix.insertRows(rowPos, count);
		newRowCells(rowPos, count);
		fillCells(rowPos, count, 1, getColCount());
		// Cells before rowPos keep their numbers, and the new cells were numbered by the
		// factories, so only the rows after the inserted block need renumbering.
		resetRowIndexes(rowPos + count);
		return errorCells;
	}

	/**
	 * 在colPos列前插入count列，colPos为列数加1时追加
	 * @return 引用出错的单元格（改前的拷贝）
	 */
	public List insertCol(int colPos, int count) {
		List errorCells = new ArrayList();
		int colCount = getColCount();
		if (colPos < 1 || count < 1 || colPos > colCount + 1) return errorCells;

		relativeRegulate(-1, 0, colPos, count, errorCells);
		cellMatrix.insertCols(colPos, count);
		newColCells(colPos, count);
		fillCells(1, getRowCount(), colPos, count);
		resetColIndexes(colPos + count);
		return errorCells;
	}

	/**
	 * 删除从rowPos开始的count行，引用被删除行的表达式变成以"#REF!"开头的串
	 * @param errorCells 引用出错的单元格（改前的拷贝）加到这里，可为null
	 * @return 引用出错的单元格
	 */
	public List removeRow(int rowPos, int count, List errorCells) {
		if (errorCells == null) errorCells = new ArrayList();
		if (rowPos < 1 || count < 1) return errorCells;
		// count is clamped to the rows that exist: with 10 rows, rowPos 8 and count 5 deletes rows
		// 8 to 10 only.
		if (rowPos + count > getRowCount() + 1) count = getRowCount() + 1 - rowPos;

		// A negative row delta marks a deletion. It runs before deleteRows, so the doomed cells
		// are still present but skipped.
		relativeRegulate(rowPos, -count, -1, 0, errorCells);
		cellMatrix.deleteRows(rowPos, count);
		// Every row from rowPos down has shifted up, so all of them are renumbered.
		resetRowIndexes(rowPos);
		return errorCells;
	}

	/**
	 * 删除从colPos开始的count列
	 * @param errorCells 引用出错的单元格（改前的拷贝）加到这里，可为null
	 * @return 引用出错的单元格
	 */
	public List removeCol(int colPos, int count, List errorCells) {
		if (errorCells == null) errorCells = new ArrayList();
		if (colPos < 1 || count < 1) return errorCells;
		if (colPos + count > getColCount() + 1) count = getColCount() + 1 - colPos;

		relativeRegulate(-1, 0, colPos, -count, errorCells);
		cellMatrix.deleteCols(colPos, count);
		resetColIndexes(colPos);
		return errorCells;
	}

	/**
	 * 删除多行，返回值传给undoRemoveRows可以撤销
	 * @param rows 按升序排列的行号
	 * @return Object
	 */
	public Object removeRows(int[] rows) {
		// Returns null for no rows, which undoRemoveRows accepts and ignores.
		if (rows == null || rows.length == 0) return null;

		Object[][] backups = new Object[rows.length][];
		for (int i = 0; i < rows.length; ++i) {
			// Cloning the Object[] copies only references, so undo puts back the very same header
			// and cell objects, including the row header at index 0.
			backups[i] = cellMatrix.getRow(rows[i]).clone();
		}

		// 被删除的行不再调整，所以先删除，再按删除前的行数调整余下的单元格
		int rowCount = getRowCount();
		cellMatrix.deleteRows(rows);
		// rows is ascending, so rows[0] is the first position whose contents changed.
		resetRowIndexes(rows[0]);
		List errorCells = new ArrayList();
		relativeRegulate(rows, false, rowCount, errorCells);
		return new RemovedRows(rows, backups, errorCells);
	}

	/**
	 * 撤销removeRows
	 * @param state removeRows的返回值
	 */
	public void undoRemoveRows(Object state) {
		// Any non-null state must come from removeRows, or the cast fails.
		if (state == null) return;
		RemovedRows rr = (RemovedRows)state;
		int count = rr.rows.length;

		// 删除后表中的插入位置，如删除的{3,4,7}对应{3,3,5}
		int[] positions = new int[count];
		for (int i = 0; i < count; ++i) {
			positions[i] = rr.rows[i] - i;
		}

		// References are widened back before the rows return, using the current, post-delete row
		// count and isInsert set to true.
		relativeRegulate(positions, true, getRowCount(), new ArrayList());
		// After the insertion, each backup is copied into its original row number rr.rows[i]. For
		// example, deleted rows {3,4,7} come back as rows 3, 4 and 7.
		cellMatrix.insertRows(positions);
		for (int i = 0; i < count; ++i) {
			Object[] backup = rr.backups[i];
			// Each backup fills the row by its saved length, so undo expects the column count to
			// be the same as at removal time.
			System.arraycopy(backup, 0, cellMatrix.getRow(rr.rows[i]), 0, backup.length);
		}
		resetRowIndexes(positions[0]);

		// 引用出错的单元格恢复成删除前的样子；拷贝上的行号是删除后的，上面每插回一行加1
		for (int i = 0, size = rr.errorCells.size(); i < size; ++i) {
			NormalCell old = (NormalCell)rr.errorCells.get(i);
			int row = old.getRow();
			// Example with positions {3,3,5}: a copy at row 5 passes all three entries and lands
			// on row 8, the row it held before the deletion.
			for (int k = 0; k < count && positions[k] <= old.getRow(); ++k) row++;
			NormalCell cell = getNormalCell(row, old.getCol());
			// Puts back the expression and map saved before the removal, replacing what the
			// regulation above produced.
			cell.setExpString(old.getExpString());
			ByteMap map = old.getExpMap(false);
			if (map != null) cell.applyExpMap(map);
		}
	}

	/**
	 * 在各位置前各插入一行，新行的层次为level。
	 * <br>位置都是插入前的行号，按升序排列，行数加1表示追加在最后；
	 * 如位置3和6，新行在插入后的第3行和第7行。
	 * @param rows 位置
	 * @param level 新行的层次
	 */
	void insertRows(int[] rows, int level) {
		// Inserting from the last position to the first keeps the earlier positions valid. With
		// {3,6}, the insert at 6 goes first, then the one at 3; the new rows end up at 3 and 7,
		// which is rows[i]+i.
		for (int i = rows.length - 1; i >= 0; --i) {
			insertRow(rows[i], 1);
		}
		for (int i = 0; i < rows.length; ++i) {
			setRowLevel(rows[i] + i, level);
		}
	}

	/**
	 * 行被重排前调整表达式中的行引用，使引用跟随被移动的行
	 * @param newRows 原行号 -> 新行号，没有移动的行为0
	 */
	void regulateRowOrder(int[] newRows) {
		// newRows is indexed by the old row number. Rows beyond its length or with entry 0 keep
		// their references, and the matrix itself is not touched here.
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = getColCount(); c <= colCount; ++c) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null || !cell.isCalculableCell()) continue;

				String exp = cell.getExpString();
				String newExp = mapRows(exp, newRows);
				// The identity comparison works because mapRows returns the same String object
				// when nothing changed.
				if (newExp != exp) cell.setExpString(newExp);

				// Each map value is rewritten the same way, and the map is reapplied only when at
				// least one value changed.
				ByteMap map = cell.getExpMap(true);
				if (map != null) {
					boolean changed = false;
					for (int i = 0, size = map.size(); i < size; ++i) {
						String s = (String)map.getValue(i);
						String ns = mapRows(s, newRows);
						if (ns != s) {
							map.setValue(i, ns);
							changed = true;
						}
					}
					if (changed) cell.applyExpMap(map);
				}
			}
		}
	}

	/**
	 * 从fromRow行起重新设置行首格和单元格的行号
	 * @param fromRow 起始行
	 */
	void resetRowIndexes(int fromRow) {
		// Every row in the range must have a row header, since getRowCell's result is used without
		// a null check.
		for (int r = fromRow, rowCount = getRowCount(), colCount = getColCount(); r <= rowCount; ++r) {
			getRowCell(r).setRow(r);
			for (int c = 1; c <= colCount; ++c) {
				INormalCell cell = getCell(r, c);
				if (cell != null) cell.setRow(r);
			}
		}
	}

	private void resetColIndexes(int fromCol) {
		for (int c = fromCol, colCount = getColCount(), rowCount = getRowCount(); c <= colCount; ++c) {
			getColCell(c).setCol(c);
			for (int r = 1; r <= rowCount; ++r) {
				INormalCell cell = getCell(r, c);
				if (cell != null) cell.setCol(c);
			}
		}
	}

	// 插入删除行列时调整各计算格的引用，见ReportUtil；将被删除的单元格不调整
	private void relativeRegulate(int row, int rowDelta, int col, int colDelta, List errorCells) {
		// These are the sizes before the matrix changes, which ReportUtil receives as bounds.
		int rowCount = getRowCount(), colCount = getColCount();
		// A one-element array serves as an output flag that ReportUtil sets on each call; it is
		// OR-ed into hasError after every call.
		boolean[] isError = new boolean[1];
		for (int r = 1; r <= rowCount; ++r) {
			// Rows about to be deleted are skipped. For example, row 5 with rowDelta -2 skips rows
			// 5 and 6.
			if (rowDelta < 0 && r >= row && r < row - rowDelta) continue;
			for (int c = 1; c <= colCount; ++c) {
				if (colDelta < 0 && c >= col && c < col - colDelta) continue;
				NormalCell cell = getNormalCell(r, c);
				if (cell == null || !cell.isCalculableCell()) continue;

				// The copy is taken before any change, so errorCells records the original
				// expression and map for undo.
				NormalCell old = (NormalCell)cell.deepClone();
				boolean hasError = false;
				String exp = cell.getExpString();
				String newExp = ReportUtil.relativeRegulateString(exp, row, rowDelta, col, colDelta, rowCount, colCount, isError);
				hasError |= isError[0];
				if (newExp != exp) cell.setExpString(newExp);

				ByteMap map = cell.getExpMap(true);
				if (map != null) {
					for (int i = 0, size = map.size(); i < size; ++i) {
						map.setValue(i, ReportUtil.relativeRegulateString((String)map.getValue(i),
							row, rowDelta, col, colDelta, rowCount, colCount, isError));
						hasError |= isError[0];
					}
					// Unlike regulateRowOrder, the map is reapplied even when no value changed.
					cell.applyExpMap(map);
				}

				if (hasError) errorCells.add(old);
			}
		}
	}

	// 批量删除或恢复行时调整各计算格的引用，见ReportUtil
	private void relativeRegulate(int[] rows, boolean isInsert, int maxRow, List errorCells) {
		// There is no skip here, because removeRows calls this after the rows are gone and
		// undoRemoveRows calls it before they return.
		int rowCount = getRowCount(), colCount = getColCount();
		boolean[] isError = new boolean[1];
		for (int r = 1; r <= rowCount; ++r) {
			for (int c = 1; c <= colCount; ++c) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null || !cell.isCalculableCell()) continue;

				NormalCell old = (NormalCell)cell.deepClone();
				boolean hasError = false;
				String exp = cell.getExpString();
				String newExp = ReportUtil.relativeRegulateString(exp, rows, isInsert, maxRow, colCount, isError);
				hasError |= isError[0];
				if (newExp != exp) cell.setExpString(newExp);

				ByteMap map = cell.getExpMap(true);
				if (map != null) {
					for (int i = 0, size = map.size(); i < size; ++i) {
						map.setValue(i, ReportUtil.relativeRegulateString((String)map.getValue(i),
							rows, isInsert, maxRow, colCount, isError));
						hasError |= isError[0];
					}
					cell.applyExpMap(map);
				}

				if (hasError) errorCells.add(old);
			}
		}
	}

	/**
	 * 单元格移动（如复制粘贴）后调整它的引用：相对引用按偏移移动，加'$'的部分不变
	 * @param source 单元格原来所在的格子集
	 * @param cell 单元格
	 * @param rowOffset 行偏移
	 * @param colOffset 列偏移
	 * @return 引用移出格子集时返回含改前拷贝的列表，否则为空列表
	 */
	public List adjustCell(ICellSet source, NormalCell cell, int rowOffset, int colOffset) {
		// Edits the given cell in place, using this cell set's row and column counts as bounds. An
		// error in the expression or in any map entry puts the pre-change copy into the result.
		List result = new ArrayList();
		if (!cell.isCalculableCell()) return result;

		NormalCell old = (NormalCell)cell.deepClone();
		int rowCount = getRowCount(), colCount = getColCount();
		boolean[] isError = new boolean[1];
		boolean hasError;
		// Unlike relativeRegulate, the expression is set even when ReportUtil returns it
		// unchanged.
		cell.setExpString(ReportUtil.relativeRegulateString(cell.getExpString(), rowOffset, colOffset, rowCount, colCount, isError));
		hasError = isError[0];

		ByteMap map = cell.getExpMap(true);
		if (map != null) {
			for (int i = 0, size = map.size(); i < size; ++i) {
				map.setValue(i, ReportUtil.relativeRegulateString((String)map.getValue(i), rowOffset, colOffset, rowCount, colCount, isError));
				hasError |= isError[0];
			}
			cell.applyExpMap(map);
		}

		if (hasError) result.add(old);
		return result;
	}

	/**
	 * 把表达式中单元格引用的行号换成新行号
	 * @return 没有改变时返回原串
	 */
	private static String mapRows(String text, int[] newRows) {
		// The StringBuffer is created only at the first changed reference, together with the text
		// before it. Otherwise the original object is returned, which is what callers compare
		// against.
		if (text == null) return null;
		StringBuffer sb = null;
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				int q = Sentence.scanQuotation(text, i);
				// An unterminated quote copies the rest of the text unchanged.
				int end = q < 0 ? len : q + 1;
				if (sb != null) sb.append(text.substring(i, end));
				i = end;
				continue;
			} else if (KeyWord.isSymbol(c)) {
				if (sb != null) sb.append(c);
				i++;
				continue;
			}

			// Scanning from i+1 makes the character at i part of the identifier whatever it is,
			// such as '$' or '~'.
			int p = KeyWord.scanId(text, i + 1);
			// 形如A1、$A1、A$1、$A$1的引用，后面可以跟#或@
			int j = i;
			if (text.charAt(j) == '$') j++;
			int letters = j;
			while (j < p && isUpperLetter(text.charAt(j))) j++;
			boolean isRef = j > letters && !isPrecededByDot(text, i);
			if (j < p && text.charAt(j) == '$') j++;
			int digits = j;
			while (j < p && isDigit(text.charAt(j))) j++;
			// A reference needs letters, digits, and then either the end of the identifier or '#'
			// or '@'. "AB12" and "$B$3" qualify. "A1abc" does not, since 'a' follows the digits.
			// "ab3" does not either, since lowercase letters are not accepted.
			isRef = isRef && j > digits && (j == p || text.charAt(j) == '#' || text.charAt(j) == '@');

			int row = isRef ? CellLocation.parseRow(text.substring(digits, j)) : -1;
			if (row > 0 && row < newRows.length && newRows[row] != 0) {
				// With newRows[3] = 5, "A3" becomes "A5" and "$B$3" becomes "$B$5". The '$'
				// markers and anything after the digits are kept.
				if (sb == null) sb = new StringBuffer(len + 8).append(text.substring(0, i));
				sb.append(text.substring(i, digits)).append(CellLocation.toRow(newRows[row])).append(text.substring(j, p));
			} else if (sb != null) {
				sb.append(text.substring(i, p));
			}
			i = p;
		}

		return sb == null ? text : sb.toString();
	}

	static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	static boolean isUpperLetter(char c) {
		return c >= 'A' && c <= 'Z';
	}

	/**
	 * 位置start处的名字前面是否是'.'（跳过空白），是时它是成员名而不是单元格
	 */
	static boolean isPrecededByDot(String text, int start) {
		// Whitespace between the dot and the name is skipped, so "x . A1" also counts as a member
		// name.
		for (int i = start - 1; i >= 0; --i) {
			char c = text.charAt(i);
			if (c == '.') return true;
			if (!Character.isWhitespace(c)) return false;
		}
		return false;
	}

	/**
	 * 返回位置i处的引用前写明的格子集名，形如@名字.A1；没写时返回null，表示本格子集
	 * @param text 表达式串
	 * @param i 引用的起始位置
	 * @return String
	 */
	String getPrevCellSet(String text, int i) {
		// Walks back over whitespace and requires a '.', then walks back over whitespace again and
		// takes the run of non-symbol characters before it.
		int j = i - 1;
		while (j >= 0 && Character.isWhitespace(text.charAt(j))) j--;
		if (j < 0 || text.charAt(j) != '.') return null;

		j--;
		while (j >= 0 && Character.isWhitespace(text.charAt(j))) j--;
		int end = j + 1;
		while (j >= 0 && !KeyWord.isSymbol(text.charAt(j))) j--;
		String id = text.substring(j + 1, end);
		// The run counts only if it starts with '@' and has at least one more character; otherwise
		// the reference belongs to this cell set.
		return id.length() > 1 && id.charAt(0) == '@' ? id.substring(1) : null;
	}

	/**
	 * 把表达式中对格子集oldName的引用（@oldName，以及~行列引用后的$oldName）改成newName
	 * @return 没有引用时返回null
	 */
	private static String renameCellSet(String text, String oldName, String newName) {
		// Unlike mapRows, this always builds a copy. The null result for "nothing found" lets
		// callers use it just to detect references.
		if (text == null) return null;
		StringBuffer sb = new StringBuffer(text.length() + 8);
		boolean found = false;
		int len = text.length();
		for (int i = 0; i < len;) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				int q = Sentence.scanQuotation(text, i);
				int end = q < 0 ? len : q + 1;
				sb.append(text.substring(i, end));
				i = end;
				continue;
			} else if (KeyWord.isSymbol(c)) {
				sb.append(c);
				i++;
				continue;
			}

			int p = KeyWord.scanId(text, i + 1);
			String id = text.substring(i, p);
			int at = id.indexOf('@');
			// For identifiers starting with '~', the marker is the first '$' after the '~'. The
			// search starts at 2 for "~$" so that the '$' right after '~' is not taken as the
			// marker. A match requires the whole text after the marker to equal oldName.
			if (at == -1 && c == '~') at = id.indexOf('$', id.startsWith("~$") ? 2 : 1);
			if (at != -1 && id.substring(at + 1).equals(oldName)) {
				sb.append(id.substring(0, at + 1)).append(newName);
				found = true;
			} else {
				sb.append(id);
			}
			i = p;
		}
		return found ? sb.toString() : null;
	}

	/**
	 * 格子集改名，调整本格子集中对它的引用
	 * @param oldName 原名
	 * @param newName 新名
	 */
	public void changeCellSetName(String oldName, String newName) {
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = getColCount(); c <= colCount; ++c) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null || !cell.isCalculableCell()) continue;
				String exp = renameCellSet(cell.getExpString(), oldName, newName);
				if (exp != null) cell.setExpString(exp);
			}
		}
	}

	/**
	 * 格子集name被关闭：引用它的单元格的值清除，单元格名加到removeNames中
	 * @param name 被关闭的格子集名
	 * @param removeNames 引用它的单元格名
	 */
	public void onCellSetClose(String name, List removeNames) {
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = getColCount(); c <= colCount; ++c) {
				NormalCell cell = getNormalCell(r, c);
				if (cell == null || !cell.isCalculableCell()) continue;
				// Renaming name to itself changes nothing, and only the non-null result, which
				// means "referenced", is used. removeNames must be non-null whenever a match is
				// found.
				if (renameCellSet(cell.getExpString(), name, name) != null) {
					cell.reset();
					removeNames.add(cell.getCellId());
				}
			}
		}
	}

	/**
	 * 清除所有计算格的值
	 */
	public void reset() {
		for (int r = 1, rowCount = getRowCount(); r <= rowCount; ++r) {
			for (int c = 1, colCount = getColCount(); c <= colCount; ++c) {
				INormalCell cell = getCell(r, c);
				// Nulls and INormalCell implementations that are not NormalCell are skipped.
				if (cell instanceof NormalCell) ((NormalCell)cell).reset();
			}
		}
	}

	/**
	 * 计算结束，清除当前格
	 */
	public void runFinished() {
		setCurrent(null);
	}

	public byte[] serialize() throws IOException {
		return serialize(false);
	}

	/**
	 * 写成执行格式
	 * @return byte[]
	 */
	public byte[] serialize2() throws IOException {
		return serialize(true);
	}

	// 行列数、行首格、列首格、逐行的单元格、执行格式标志（仅执行格式）、参数
	private byte[] serialize(boolean isExecute) throws IOException {
		// An execute-only cell set refuses the normal format, but serialize2 can still write it.
		if (!isExecute && executeOnly) {
			MessageManager mm = EngineMessage.get();
			throw new RQException(mm.getMessage("cellset.executeOnly"));
		}

		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		int rowCount = getRowCount(), colCount = getColCount();
		out.writeInt(rowCount);
		out.writeInt(colCount);
		for (int r = 1; r <= rowCount; ++r) out.writeRecord(getRowCell(r));
		for (int c = 1; c <= colCount; ++c) out.writeRecord(getColCell(c));
		for (int r = 1; r <= rowCount; ++r) {
			for (int c = 1; c <= colCount; ++c) out.writeRecord(getCell(r, c));
		}

		// The flag exists only in serialize2 output, so a reader must use fillRecord2 for that
		// output and fillRecord otherwise, or the parameter list is read from the wrong bytes.
		if (isExecute) out.writeBoolean(true);
		out.writeRecord(paramList);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		fillRecord(buf, false);
	}

	/**
	 * 读入执行格式
	 * @param buf serialize2写成的字节
	 */
	public void fillRecord2(byte[] buf) throws IOException, ClassNotFoundException {
		fillRecord(buf, true);
	}

	private void fillRecord(byte[] buf, boolean isExecute) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		int rowCount = in.readInt();
		int colCount = in.readInt();
		// The matrix is rebuilt from scratch. Each slot gets a fresh factory cell that readRecord
		// fills, so the subclass decides the cell types.
		cellMatrix = new Matrix(rowCount + 1, colCount + 1);
		for (int r = 1; r <= rowCount; ++r) cellMatrix.set(r, 0, in.readRecord(newRowCell(r)));
		for (int c = 1; c <= colCount; ++c) cellMatrix.set(0, c, in.readRecord(newColCell(c)));
		for (int r = 1; r <= rowCount; ++r) {
			for (int c = 1; c <= colCount; ++c) cellMatrix.set(r, c, in.readRecord(newCell(r, c)));
		}

		// The plain fillRecord path leaves executeOnly at its previous value.
		if (isExecute) executeOnly = in.readBoolean();
		paramList = (ParamList)in.readRecord(new ParamList());
	}

	/**
	 * This form writes the whole Matrix object. ctx and cipherHash are not written.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);
		out.writeObject(cellMatrix);
		out.writeObject(paramList);
		out.writeBoolean(executeOnly);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is discarded without a check.
		in.readByte(); // 版本
		cellMatrix = (Matrix)in.readObject();
		paramList = (ParamList)in.readObject();
		executeOnly = in.readBoolean();
	}

	// removeRows的结果，供undoRemoveRows使用
	private static class RemovedRows {
		int[] rows; // 删除的行号
		Object[][] backups; // 删除前的行，第0个是行首格
		List errorCells; // 引用出错的单元格（改前的拷贝）

		RemovedRows(int[] rows, Object[][] backups, List errorCells) {
			this.rows = rows;
			this.backups = backups;
			this.errorCells = errorCells;
		}
	}
}
