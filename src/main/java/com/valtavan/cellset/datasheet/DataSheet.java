/*
 * Holds a report grid and its group structure. Matrix column 0 holds the row cells, row 0 holds
 * the column cells, and each of them carries a level and a master flag. Series configurations and
 * data update definitions are kept with the grid and serialized after it. When cells are moved,
 * inserted or deleted, the regulate and adjust methods rewrite the property expression strings of
 * row, column and normal cells through ReportUtil, and add to the caller's list clones of the
 * cells they altered, taken before the rewrite. A test entry point builds a small grouped sheet
 * and runs it through SheetEngine.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.common.ReportUtil;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.Matrix;
import com.valtavan.dm.Context;
import com.valtavan.util.CellSetUtil;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class DataSheet extends BaseReport {
	private static final long serialVersionUID = 67239940L;

	/**
	 * Written and read after the grid data by writeExternal and readExternal; a deep clone refers
	 * to the same array.
	 */
	private ISeriesConfig[] seriesConfigs;
	private DataUpdate[] dataUpdates;

	public DataSheet() {
	}

	public DataSheet(int rc, int cc) {
		super(rc, cc);
	}

	/**
	 * Counts the columns in the group that starts at col: col itself plus each following column,
	 * stopping at the first one that has a lower level, or has the same level and is a master
	 * column. With levels 1,2,2,1 at columns 2 to 5 and column 5 a master, colSpan(2) returns 3.
	 * If column 5 were not a master, the count would go on past it.
	 */
	int colSpan(int col) {
		int level = getColLevel(col);
		int rcount = 1;
		int ccount = getColCount();
		for (int c = col + 1; c <= ccount; ++c) {
			ColCell colCell = (ColCell) getColCell(c);
			int l = colCell.getLevel();
			if (l < level || (l == level && colCell.isMasterCol())) {
				break;
			}

			++rcount;
		}

		return rcount;
	}

	/**
	 * Indexes are 1-based here, because row 0 and column 0 of the matrix hold the header cells,
	 * which are not NormalCells.
	 */
	NormalCell getNormalCell(int row, int col) {
		return (NormalCell) cellMatrix.get(row, col);
	}

	/**
	 * Same rule as colSpan, applied to rows: the row, plus each following row that is deeper, or
	 * is at the same level but not a master row.
	 */
	int rowSpan(int row) {
		int level = getRowLevel(row);
		int rcount = 1;
		int rowCount = getRowCount();
		for (int r = row + 1; r <= rowCount; ++r) {
			RowCell rowCell = (RowCell) getRowCell(r);
			int l = rowCell.getLevel();
			if (l < level || (l == level && rowCell.isMasterRow())) {
				break;
			}

			++rcount;
		}

		return rcount;
	}

	/**
	 * Returns {first, last} of the group that contains row. With levels 1,2,3,2,2,1 at rows 1 to
	 * 6, row 2 a master and rows 4 and 5 not, rowRange(4) walks back past row 3 (deeper) and stops
	 * at master row 2. It then walks forward through row 5 and stops at row 6 (shallower), giving
	 * {2,5}.
	 */
	int[] rowRange(int row) {
		int[] range = new int[] { row, row };

		RowCell rowCell = (RowCell) getRowCell(row);
		int level = rowCell.getLevel();
		if (!rowCell.isMasterRow()) {
			// A master row starts its own group, so only a non-master row searches upward. Deeper
			// rows are skipped, each same-level row moves the start up, and the walk stops at a
			// same-level master row or at any shallower row.
			for (int r = row - 1; r > 0; --r) {
				RowCell rCell = (RowCell) getRowCell(r);
				int l = rCell.getLevel();
				if (l < level) {
					break;
				} else if (l == level) {
					range[0] = r;

					if (rCell.isMasterRow()) {
						break;
					}
				}
			}
		}

		int rowCount = getRowCount();
		// The forward walk uses the rowSpan rule, so range[1] - range[0] + 1 equals
		// rowSpan(range[0]) when range[0] is a master row.
		for (int r = row + 1; r <= rowCount; ++r) {
			RowCell rCell = (RowCell) getRowCell(r);
			int l = rCell.getLevel();
			if (l < level || (l == level && rCell.isMasterRow())) {
				break;
			}

			range[1] = r;
		}

		return range;
	}
	
	/**
	 * Rewrites each property expression of the given cell so its relative references suit the
	 * position newRow,newCol within the current row and column counts. A cell with no property map
	 * is left unchanged.
	 */
	public void adjustCell(NormalCell cell, int newRow, int newCol) {
		int rowCount = getRowCount();
		int colCount = getColCount();
		boolean[] changed = new boolean[1];
		IByteMap pm;
		if ((pm = cell.getPropExpMap()) != null) {// 需要修改属性
			short count = pm.size();
			for (int i = 0; i < count; ++i) {

				pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), newRow, newCol,
						rowCount, colCount, changed));
			}
		}
	}

	/**
	 * Rewrites references from source to target in every property expression of the sheet. Unlike
	 * relativeRegulate, it records nothing about which cells changed.
	 */
	public void adjustReference(CellLocation source, CellLocation target) {
		int rowCount = getRowCount();
		int colCount = getColCount();
		Matrix cm = cellMatrix;
		for (int r = 1; r <= rowCount; ++r) {
			RowCell row = (RowCell) cm.get(r, 0);
			IByteMap pm;
			if ((pm = row.getPropExpMap()) != null) { // 需要修改属性
				short count = pm.size();
				for (int i = 0; i < count; ++i) {
					pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), source, target));
				}
			}
		}

		for (int c = 1; c <= colCount; ++c) {
			ColCell col = (ColCell) cm.get(0, c);
			IByteMap pm;
			if ((pm = col.getPropExpMap()) != null) { // 需要修改属性
				short count = pm.size();
				for (int i = 0; i < count; ++i) {
					pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), source, target));
				}
			}
		}

		for (int r = 1; r <= rowCount; ++r) {
			for (int c = 1; c <= colCount; ++c) {
				NormalCell cell = (NormalCell) cm.get(r, c);
				if (cell != null) {
					// A cell can sit in the matrix at positions other than its own row and column,
					// so only its own position is processed and each cell is rewritten once.
					if (cell.getRow() == r && cell.getCol() == c) {
						IByteMap pm;
						if ((pm = cell.getPropExpMap()) != null) { // 需要修改属性
							short count = pm.size();
							for (int i = 0; i < count; ++i) {
								pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), source,
										target));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only the grid is deep-copied by the base class. The clone shares the seriesConfigs and
	 * dataUpdates arrays, so replacing an element through one sheet is visible in the other.
	 */
	public Object deepClone() {
		DataSheet ds = (DataSheet) super.deepClone();
		ds.seriesConfigs = seriesConfigs;
		ds.dataUpdates = dataUpdates;
		return ds;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// 扩展方法
	// //////////////////////////////////////////////////////////////////////////////////////////////

	public DataUpdate[] getDataUpdates() {
		return dataUpdates;
	}

	public ISeriesConfig[] getSeriesConfigs() {
		return seriesConfigs;
	}

	/**
	 * 用于测试
	 */
	public static void main(String[] args) throws Exception {
		// Builds a 5-row, 4-column sheet: a page header row, three group header rows at levels 1
		// to 3 whose series expressions each group the series of the level above, and a page
		// footer row.
		DataSheet dataSheet = new DataSheet(5, 4);

		RowCell titleRow = (RowCell) dataSheet.getRowCell(1);
		titleRow.setType(RowCell.TYPE_PAGEHEADER);

		NormalCell category = dataSheet.getNormalCell(1, 1);
		category.setValue("页眉");

		RowCell countryRow = (RowCell) dataSheet.getRowCell(2);
		countryRow.setLevel(1);
		countryRow.setType(RowCell.TYPE_GROUPHEADER);
		countryRow.setSeriesNames(new String[] { "国" });
		countryRow.setSeriesExps(new String[] { "file(\"c:\\销售额.txt\").import@t().group(国家)" });

		NormalCell countryExp = dataSheet.getNormalCell(2, 1);
		countryExp.setExpString("国.国家");

		NormalCell total = dataSheet.getNormalCell(2, 3);
		total.setValue("国家合计：");

		NormalCell totalExp = dataSheet.getNormalCell(2, 4);
		totalExp.setExpString("国.sum(销售额)");

		RowCell provinceRow = (RowCell) dataSheet.getRowCell(3);
		provinceRow.setLevel(2);
		provinceRow.setType(RowCell.TYPE_GROUPHEADER);
		provinceRow.setSeriesNames(new String[] { "省" });
		provinceRow.setSeriesExps(new String[] { "国.group(省份)" });

		NormalCell provinceExp = dataSheet.getNormalCell(3, 2);
		provinceExp.setExpString("省.省份");

		NormalCell provinceTotal = dataSheet.getNormalCell(3, 3);
		provinceTotal.setValue("省份合计：");

		NormalCell provinceTotalExp = dataSheet.getNormalCell(3, 4);
		provinceTotalExp.setExpString("省.sum(销售额)");

		RowCell cityRow = (RowCell) dataSheet.getRowCell(4);
		cityRow.setLevel(3);
		cityRow.setType(RowCell.TYPE_GROUPHEADER);
		cityRow.setSeriesNames(new String[] { "市" });
		cityRow.setSeriesExps(new String[] { "省.group(城市)" });

		NormalCell cityExp = dataSheet.getNormalCell(4, 3);
		cityExp.setExpString("市.城市");

		NormalCell cityTotalExp = dataSheet.getNormalCell(4, 4);
		cityTotalExp.setExpString("市.sum(销售额)");

		RowCell footerRow = (RowCell) dataSheet.getRowCell(5);
		footerRow.setType(RowCell.TYPE_PAGEFOOTER);

		NormalCell footer = dataSheet.getNormalCell(5, 1);
		footer.setValue("页脚");

		// Calculates the sheet and times it. It then copies each expanded row's level, and each
		// cell's value converted to a string, into a plain CalcCellSet that is written to a file.
		SheetEngine engine = new SheetEngine(dataSheet, new Context());
		long t = System.currentTimeMillis();
		System.out.println("start calc");
		engine.calculate();
		System.out.println("end calc: " + (System.currentTimeMillis() - t));

		int rc = engine.getRowCount();
		int cc = engine.getColCount();
		CellSet result = new CalcCellSet(rc, cc);
		for (int r = 1; r <= rc; ++r) {
			IRowCell row = engine.getRowCell(r);
			IRowCell rowCell = result.getRowCell(r);
			rowCell.setLevel(row.getLevel());

			for (int c = 1; c <= cc; ++c) {
				INormalCell cell = engine.getCell(r, c);
				INormalCell normalCell = result.getCell(r, c);
				Object value = cell.getValue();
				String expStr = Variant.toString(value);
				normalCell.setExpString(expStr);
			}
		}

		CellSetUtil.writeCellSet("c:\\sheetEngine.gex", result, CellSetUtil.Mode_Normal);
	}

	/**
	 * The casts to NormalCell, RowCell and ColCell elsewhere in this class depend on the matrix
	 * holding the types these factory methods return.
	 */
	protected BaseCell newCell(int r, int c) {
		return new NormalCell(this, r, c);
	}

	protected IColCell newColCell(int col) {
		return new ColCell(col);
	}

	protected BaseReport newReport() {
		return new DataSheet();
	}

	protected IRowCell newRowCell(int row) {
		return new RowCell(row);
	}

	/**
	 * Must mirror writeExternal: base data, one version byte (read and ignored), then
	 * seriesConfigs, then dataUpdates.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		in.readByte(); // version

		seriesConfigs = (ISeriesConfig[]) in.readObject();
		dataUpdates = (DataUpdate[]) in.readObject();
	}

	/**
	 * Handles a cell moving from oldRow,oldCol to newRow,newCol. Row cells, column cells and each
	 * anchored normal cell have their property expressions rewritten in place. A cell is added to
	 * changedCells when any of its expressions reports a change.
	 */
	protected void relativeRegulate(int oldRow, int oldCol, int newRow, int newCol, List changedCells) {
		int rowCount = getRowCount();
		int colCount = getColCount();
		Matrix cm = cellMatrix;
		boolean[] changed = new boolean[1];
		for (int r = 1; r <= rowCount; ++r) {
			RowCell row = (RowCell) cm.get(r, 0);
			IByteMap pm;
			if ((pm = row.getPropExpMap()) != null) { // 需要修改属性
				// The clone is made before the rewrite, so the list receives the cell as it stood
				// before this call.
				RowCell newRowCell = (RowCell) row.deepClone();
				boolean hasChanged = false;
				short count = pm.size();
				for (int i = 0; i < count; ++i) {
					pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), oldRow, oldCol,
							newRow, newCol, rowCount, colCount, changed));
					// hasChanged stays true once any expression of this cell reports a change
					// through the shared one-element flag.
					if (changed[0]) {
						hasChanged = true;
					}
				}

				if (hasChanged) {
					changedCells.add(newRowCell);
				}
			}
		}

		for (int c = 1; c <= colCount; ++c) {
			ColCell col = (ColCell) cm.get(0, c);
			IByteMap pm;
			if ((pm = col.getPropExpMap()) != null) { // 需要修改属性
				ColCell newColCell = (ColCell) col.deepClone();
				boolean hasChanged = false;
				short count = pm.size();
				for (int i = 0; i < count; ++i) {
					pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), oldRow, oldCol,
							newRow, newCol, rowCount, colCount, changed));
					if (changed[0]) {
						hasChanged = true;
					}
				}

				if (hasChanged) {
					changedCells.add(newColCell);
				}
			}
		}

		for (int r = 1; r <= rowCount; ++r) {
			for (int c = 1; c <= colCount; ++c) {
				NormalCell cell = (NormalCell) cm.get(r, c);
				if (cell != null) {
					// Same anchor test as adjustReference, so a cell stored at several positions
					// is regulated and listed only once.
					if (cell.getRow() == r && cell.getCol() == c) {
						NormalCell newCell = (NormalCell) cell.deepClone();
						boolean hasChanged = false;
						IByteMap pm;
						if ((pm = cell.getPropExpMap()) != null) { // 需要修改属性
							short count = pm.size();
							for (int i = 0; i < count; ++i) {
								pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), oldRow,
										oldCol, newRow, newCol, rowCount, colCount, changed));
								if (changed[0]) {
									hasChanged = true;
								}
							}
						}
						if (hasChanged) {
							changedCells.add(newCell);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles inserted or deleted rows. updateRows, isInsert and offset are passed with the column
	 * count to ReportUtil for each expression. Row cells and normal cells are visited only in rows
	 * 1 to offset, while every column cell is visited.
	 */
	protected void relativeRegulate(int[] updateRows, boolean isInsert, int offset, List changedCells) {
		int colCount = getColCount();
		Matrix cm = cellMatrix;
		boolean[] changed = new boolean[1];
		for (int r = 1; r <= offset; ++r) {
			RowCell row = (RowCell) cm.get(r, 0);
			IByteMap pm;
			if ((pm = row.getPropExpMap()) != null) { // 需要修改属性
				RowCell newRowCell = (RowCell) row.deepClone();
				boolean hasChanged = false;
				short count = pm.size();
				for (int i = 0; i < count; ++i) {
					pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), updateRows,
							isInsert, offset, colCount, changed));
					if (changed[0]) {
						hasChanged = true;
					}
				}
				if (hasChanged) {
					changedCells.add(newRowCell);
				}
			}
		}

		for (int c = 1; c <= colCount; ++c) {
			ColCell col = (ColCell) cm.get(0, c);
			IByteMap pm;
			if ((pm = col.getPropExpMap()) != null) { // 需要修改属性
				ColCell newColCell = (ColCell) col.deepClone();
				boolean hasChanged = false;
				short count = pm.size();
				for (int i = 0; i < count; ++i) {
					pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i), updateRows,
							isInsert, offset, colCount, changed));
					if (changed[0]) {
						hasChanged = true;
					}
				}
				if (hasChanged) {
					changedCells.add(newColCell);
				}
			}
		}

		for (int r = 1; r <= offset; ++r) {
			for (int c = 1; c <= colCount; ++c) {
				NormalCell cell = (NormalCell) cm.get(r, c);
				if (cell != null) {
					if (cell.getRow() == r && cell.getCol() == c) {
						// Cloned before the expressions are rewritten, like the other two loops,
						// and listed only if a change was reported.
						NormalCell newCell = (NormalCell) cell.deepClone();
						boolean hasChanged = false;
						IByteMap pm;
						if ((pm = cell.getPropExpMap()) != null) { // 需要修改属性
							short count = pm.size();
							for (int i = 0; i < count; ++i) {
								pm.setValue(i, ReportUtil.relativeRegulateString((String) pm.getValue(i),
										updateRows, isInsert, offset, colCount, changed));
								if (changed[0]) {
									hasChanged = true;
								}
							}
						}
						if (hasChanged) {
							changedCells.add(newCell);
						}
					}
				}
			}
		}
	}

	public void setDataUpdates(DataUpdate[] dataUpdates) {
		this.dataUpdates = dataUpdates;
	}

	public void setSeriesConfigs(ISeriesConfig[] seriesConfigs) {
		this.seriesConfigs = seriesConfigs;
	}

	/**
	 * Writes version byte 1 after the base data; readExternal depends on this exact order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeByte(1); // version number

		out.writeObject(seriesConfigs);
		out.writeObject(dataUpdates);
	}
}
