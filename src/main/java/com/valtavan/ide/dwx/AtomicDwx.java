/*
 * Runs one undoable edit on the control's data list and hands back the command that reverses it.
 * Each instance carries a type code, a cell rectangle and a value. execute() copies the instance,
 * switches on the type, changes the data list through the control, and sets the copy's inverse
 * type and its saved old state as the value. Row and column removals, insertions and pastes skip
 * rows and columns that the parser reports as hidden. The private helpers snapshot cells or
 * headers before a change, or write saved cells and headers back. Running the returned command
 * undoes the edit; the pairs are insert and remove, paste and set-block, and each settings swap
 * with itself.
 */
package com.valtavan.ide.dwx;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.MergeArea;
import com.valtavan.cellset.common.PrintSetup;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.datalist.UpdateProperty;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.Area;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.Matrix;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.dwx.control.edit.DwxControl;
import com.valtavan.util.Variant;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The setters fill type, rect and value before execute() runs; clone() passes all three to the
 * undo command as the same references.
 */
public class AtomicDwx implements IAtomicCmd {

	/**
	 * INSERT_ROW and REMOVE_ROW undo each other, as do INSERT_COL and REMOVE_COL; ADD_ROW,
	 * ADD_SUBROW and INSERT_GROUP are undone by REMOVE_ROW, and ADD_COL by REMOVE_COL.
	 */
	public static final byte INSERT_ROW = 1;
	public static final byte INSERT_COL = 2;
	public static final byte REMOVE_ROW = 3;
	public static final byte REMOVE_COL = 4;
	public static final byte ADD_ROW = 7;
	public static final byte ADD_COL = 8;
	public static final byte ADD_SUBROW = 11;

	public static final byte INSERT_GROUP = 12;
	public static final byte DELETE_GROUP = 13;

	/**
	 * SET_PARAM is undone by itself with the old list, MOVE_RECT by a move back, and both paste
	 * codes by SET_RECTCELLS carrying the overwritten cells.
	 */
	public static final byte SET_PARAM = 21;
	public static final byte MOVE_RECT = 22;
	public static final byte SET_RECTCELLS = 23;
	public static final byte PASTE_SELECTION = 24;
	public static final byte PASTE_STRINGSELECTION = 25;

	/**
	 * Each LIST_ code swaps one data-list setting; its undo keeps the same code and carries the
	 * previous setting.
	 */
	public static final byte LIST_UPDATE_PROPERTY = (byte) 101;
	public static final byte LIST_SORT = (byte) 103;
	public static final byte LIST_MODEL_LISTENER = (byte) 104;
	public static final byte LIST_RECORD_CHANGE_LISTENER = (byte) 105;
	public static final byte LIST_SERIES_CONFIG = (byte) 110;
	public static final byte LIST_ADDED_SERIES = (byte) 111;
	public static final byte LIST_EDIT_REF = (byte) 112;
	public static final byte LIST_PRINT_SETUP = (byte) 121;

	// 原子命令类型
	byte type;
	// 关联的矩形区
	public CellRect rect;
	//如果不是清除还行命令,需记录插入行的原始数据,或更改操作前的数据
	Object value;

	/**
	 * Every case reads and changes this control's dataList, and the undo command shares the same
	 * control.
	 */
	DwxControl control;

	public AtomicDwx(DwxControl control) {
		this.control = control;
	}

	/**
	 * A shallow copy: rect and value are shared, not duplicated. execute() starts its undo command
	 * from this copy, so any case that doesn't reset rect keeps this command's rect.
	 */
	public Object clone() {
		AtomicDwx dwx = new AtomicDwx(control);
		dwx.setType(type);
		dwx.setValue(value);
		dwx.setRect(rect);
		return dwx;
	}

	// 执行命令，返回用于撤销的原子命令
	public IAtomicCmd execute() {

		// Each case below overwrites this copy's type, and sometimes its rect; newValue becomes
		// its value after the switch. An unknown type returns a copy with the same type and a null
		// value.
		AtomicDwx undoAtom = (AtomicDwx) clone();
		Object newValue = null;
		// Built once over the data list before any change. The visibility checks in the cases
		// below all go through it.
		DataListParser parser = new DataListParser(control.dataList, true);
	
		switch (type) {
		// -----------------插行-------------
		case INSERT_ROW: {

			undoAtom.setType(REMOVE_ROW);

			// Only visible rows are inserted. When value is a Vector saved by REMOVE_ROW, its
			// first element holds the saved row headers, and the visible ones are counted.
			// Otherwise the visible rows of rect are counted. For example, rect rows 3..6 with row
			// 5 hidden gives 3.
			int rowCount = 0;
			if(value != null && value instanceof Vector){
				Vector vec = (Vector) value;
				Vector rowCellList = (Vector) vec.get(0);
				for(int i=0; i<rowCellList.size();i++){
					RowCell rowCell = (RowCell) rowCellList.get(i);
					if(rowCell.isVisible()){
						rowCount++;
					}
				}
			}else{
				for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
					if(parser.isRowVisible(row)){
						rowCount++;
					}
				}
			}
			// A begin row within the current row count inserts at that row. A begin row past the
			// end appends the rows instead.
			if (rect.getBeginRow() <= control.dataList.getRowCount()) {
				control.insertRow(rect.getBeginRow(), rowCount);
			
			} else {
				control.addRow(rowCount);
			}
			// An ArrayList is a header template plus per-column format maps, applied by
			// applyRowCells. A Vector is a REMOVE_ROW backup that pasteCells writes back.
			if (value != null) {
				if(value instanceof ArrayList){
					applyRowCells(rect, (ArrayList) value);
				}else{
					pasteCells(rect, (Vector) value, true);
				}
			}
			// The row structure changed, so the editor component rebuilds its merged areas.
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}
		// -----------------插列
		case INSERT_COL: {
			undoAtom.setType(REMOVE_COL);
			// This mirrors INSERT_ROW along columns. The count comes from the saved column headers
			// or from the visible columns of rect, and the new columns go in at the begin column
			// or are appended.
			int colCount = 0;
			if(value != null && value instanceof Vector){
				Vector vec = (Vector) value;
				Vector colCellList = (Vector) vec.get(0);
				for(int i=0; i<colCellList.size();i++){
					ColCell colCell = (ColCell) colCellList.get(i);
					if(colCell.isVisible()){
						colCount++;
					}
				}
			}else{
				for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
					if(parser.isColVisible(col)){
						colCount++;
					}
				}
			}
			if (rect.getBeginCol() <= control.dataList.getColCount()) {
				control.insertColumn(rect.getBeginCol(), colCount);
			} else {
				control.addColumn(colCount);
			}
			if (value != null) {
				if(value instanceof ArrayList){
					applyColCells(rect, (ArrayList) value);
				}else{
					pasteCells(rect, (Vector) value, false);
				}
			}
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}
		// -----------------删行
		case REMOVE_ROW: {
			// 原子命令此处无需deepClone()
			Vector oldData = backup(rect, true);
			// The backup is returned as the undo value. After the loop it holds four elements:
			// headers, cell matrix, removed list and merge list. That is the layout pasteCells
			// reads by index.
			newValue = oldData;
			undoAtom.setType(INSERT_ROW);

			List rowList;
			ArrayList removedList = new ArrayList();
			ArrayList mergedList = new ArrayList();
			int sequenceCount = 0;
			// The loop walks from the bottom and groups runs of consecutive visible rows. Each run
			// is removed when a hidden row is met above it, so hidden rows survive, and indexes
			// above the current row stay valid. For example, rows 2..6 with row 4 hidden: rows 6
			// and 5 give removeRow(5,2), then rows 3 and 2 give removeRow(2,2) after the loop.
			for (int row = rect.getEndRow(); row >= rect.getBeginRow(); row--) {
				boolean hiden = !parser.isRowVisible(row);
				if(hiden){
					if(sequenceCount != 0){
						rowList = control.removeRow(row + 1, sequenceCount, mergedList);
						if (rowList != null) {
							removedList.addAll(rowList);
						}
						sequenceCount = 0;
					}
				}else{
					sequenceCount++;
				}
			}
			// This removes the run that reaches up to the begin row; no hidden row closed it
			// inside the loop.
			if(sequenceCount != 0){
				rowList = control.removeRow(rect.getBeginRow(), sequenceCount, mergedList);
				if (rowList != null) {
					removedList.addAll(rowList);
				}
			}
			// These become elements 2 and 3 of the undo value. pasteCells reads the merge list
			// entries as MergeArea objects to restore merged counts.
			oldData.add(removedList);
			oldData.add(mergedList);
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}
		// -----------------删列
		case REMOVE_COL: {
			// 原子命令此处无需deepClone()
			Vector oldData = backup(rect, false);
			// This mirrors REMOVE_ROW along columns: it walks from the right and removes runs of
			// visible columns, keeping hidden ones.
			newValue = oldData;
			undoAtom.setType(INSERT_COL);

			List colList;
			ArrayList removedList = new ArrayList();
			ArrayList mergedList = new ArrayList();
			int sequenceCount = 0;
			for (int col = rect.getEndCol(); col >= rect.getBeginCol(); col--) {
				boolean hiden = !parser.isColVisible(col);
				if(hiden){
					if(sequenceCount != 0){
						colList = control.removeColumn(col + 1, sequenceCount, mergedList);
						if (colList != null) {
							removedList.addAll(colList);
						}
						sequenceCount = 0;
					}
				}else{
					sequenceCount++;
				}
			}
			if(sequenceCount != 0){
				colList = control.removeColumn(rect.getBeginCol(), sequenceCount, mergedList);
				if (colList != null) {
					removedList.addAll(colList);
				}
			}
			oldData.add(removedList);
			oldData.add(mergedList);
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}

		// 新增行
		case ADD_ROW: {
			undoAtom.setType(REMOVE_ROW);
			int rowCount = 0;
			if(value != null && value instanceof Vector){
				Vector vec = (Vector) value;
				Vector rowCellList = (Vector) vec.get(0);
				for(int i=0; i<rowCellList.size();i++){
					RowCell rowCell = (RowCell) rowCellList.get(i);
					if(rowCell.isVisible()){
						rowCount++;
					}
				}
			}else{
				for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
					if(parser.isRowVisible(row)){
						rowCount++;
					}
				}
			}
			// Unlike INSERT_ROW, this uses a strict comparison and inserts after the begin row.
			// For example, begin row 4 of 10 rows inserts at row 5, while begin row 10 appends.
			if (rect.getBeginRow() < control.dataList.getRowCount()) {
				control.insertRow(rect.getBeginRow() + 1, rowCount);
				
			} else {
				control.addRow(rowCount);
			}
			// The rectangle moves down one row so the pasted content, and the undo removal, start
			// at the first new row. This also replaces this command's own rect.
			rect = new CellRect(rect.getBeginRow() + 1, rect.getBeginCol(), rect.getRowCount(), rect.getColCount());
			undoAtom.setRect(rect);
			if (value != null) {
				if(value instanceof ArrayList){
					applyRowCells(rect, (ArrayList) value);
				}else{
					pasteCells(rect, (Vector) value, true);
				}
			}
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}
		case ADD_COL: {
			undoAtom.setType(REMOVE_COL);
			// The begin column is ignored: columns are always appended after the last one, and the
			// rectangle spans every row. For example, 6 columns and a count of 2 gives columns
			// 7..8 from row 1 to the row count.
			rect = new CellRect(1, control.dataList.getColCount() + 1,
					control.dataList.getRowCount(), rect.getColCount());
			undoAtom.setRect(rect);
			control.addColumn(rect.getColCount());
			if (value != null) {
				if(value instanceof ArrayList){
					applyColCells(rect, (ArrayList) value);
				}else{
					pasteCells(rect, (Vector) value, false);
				}
			}
			break;
		}

		case ADD_SUBROW: {
			undoAtom.setType(REMOVE_ROW);
			// One row is appended when the begin row is past the end; otherwise one row is
			// inserted at the begin row.
			if (rect.getBeginRow() > control.dataList.getRowCount()) {
				control.addRow(1);
				
			} else {
				control.insertRow(rect.getBeginRow(), 1);
				
			}
			if (value != null) {
				if(value instanceof ArrayList){
					ArrayList list = (ArrayList) value;
					RowCell rowCell = (RowCell) list.get(0);
					// The comparison runs after the row was added, so it sees the new count. For
					// example, 10 rows and begin row 11 becomes 11 rows, and the header is set at
					// row 11. Only the first list element is used, cloned so the template isn't
					// shared.
					control.dataList.setRowCell(rect.getBeginRow()
							+ (rect.getBeginRow() > control.dataList.getRowCount() ? 1 : 0), (RowCell) rowCell.deepClone()
							);
				}else{
					pasteCells(rect, (Vector) value, true);
				}
			} 
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}
		case INSERT_GROUP: {
			undoAtom.setType(REMOVE_ROW);
			// This always inserts a single row at the begin row, with no append branch. The first
			// list element is cloned as its header.
			control.insertRow(rect.getBeginRow(), 1);
			if (value != null) {
				if(value instanceof ArrayList){
					ArrayList list = (ArrayList) value;
					RowCell rowCell = (RowCell) list.get(0);
					control.dataList.setRowCell(rect.getBeginRow(), (RowCell) rowCell.deepClone()
							);
				}else{
					pasteCells(rect, (Vector) value, true);
				}
			} 
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			break;
		}
		

		// 设置参数列表
		case SET_PARAM: {
			undoAtom.setType(SET_PARAM);
			// The old list becomes the undo value, so running the undo swaps the lists back.
			newValue = control.dataList.getParamList();
			control.dataList.setParamList((ParamList) value);
			break;
		}
		// -----------------移动矩形块
		case MOVE_RECT: {
			// value holds the moved cells, their source rect and optionally the cells to put back
			// at the source; rect is the destination.
			CellSelection selection = (CellSelection) value;
			CellSelection undoSel = new CellSelection(selection.matrix, rect,
					selection.srcCellSet);
			// This snapshots the destination cells, so the undo move can restore what the moved
			// block covered.
			Matrix oldMoveCells = GMDwx.getMatrixCells(control.dataList, rect);
			undoSel.oldData = oldMoveCells;
			newValue = undoSel;
			// 先删后加
			undoAtom.setRect(selection.rect);
			// Offsets are destination minus source. For example, source at (2,3) and destination
			// at (5,1) give rowOffset 3 and colOffset -2.
			int rowOffset = rect.getBeginRow() - selection.rect.getBeginRow();
			int colOffset = rect.getBeginCol() - selection.rect.getBeginCol();
			// First the source area is refilled, either from oldData when this run is itself an
			// undo, or with new empty cells. The destination loop runs afterwards, so where the
			// areas overlap the moved cells win.
			for (int row = 0; row < rect.getRowCount(); row++)
				for (int col = 0; col < rect.getColCount(); col++) {
					NormalCell nullCell;
					if(selection.oldData != null){
						nullCell = (NormalCell) selection.oldData.get(row,col);
					}else{
						nullCell = new NormalCell(control.dataList, selection.rect.getBeginRow() + row,
								selection.rect.getBeginCol() + col);
					}
					
					control.dataList
					.setCell(selection.rect.getBeginRow() + row,
							selection.rect.getBeginCol() + col, nullCell);
				}
			// 再加后减
			for (int row = 0; row < rect.getRowCount(); row++)
				for (int col = 0; col < rect.getColCount(); col++) {
					// Each moved cell is adjusted by the offsets and gets its new row and column
					// before it is stored. A null entry clears that destination position.
					NormalCell selCell = (NormalCell) selection.matrix.get(row,
							col);
					if (selCell == null) {
						control.dataList.setCell(
								rect.getBeginRow() + row,
								rect.getBeginCol() + col,
								null);
					} else {
						control.dataList.adjustCell(selCell, rowOffset, colOffset);
						selCell.setRow(rect.getBeginRow() + row);
						selCell.setCol(rect.getBeginCol() + col);

						control.dataList.setCell(
								rect.getBeginRow() + row,
								rect.getBeginCol() + col, selCell);
					}
				}
			// 重设块函数引用
			if (rowOffset >= 0) {
				if (colOffset >= 0) {
					for (int row = rect.getRowCount() - 1; row >= 0; row--)
						for (int col = rect.getColCount() - 1; col >= 0; col--) {
							adjustRef(selection.rect, rect, row, col);
						}
				} else {
					for (int row = rect.getRowCount() - 1; row >= 0; row--)
						for (int col = 0; col < rect.getColCount(); col++) {
							adjustRef(selection.rect, rect, row, col);
						}
				}
			} else {
				if (colOffset >= 0) {
					for (int row = 0; row < rect.getRowCount(); row++)
						for (int col = rect.getColCount() - 1; col >= 0; col--) {
							adjustRef(selection.rect, rect, row, col);
						}
				} else {
					for (int row = 0; row < rect.getRowCount(); row++)
						for (int col = 0; col < rect.getColCount(); col++) {
							adjustRef(selection.rect, rect, row, col);
						}
				}
			}
			break;
		}

		// -----------设置块
		
		case SET_RECTCELLS: {
			Object oldData = null;

			// A Matrix value is written cell by cell into rect after a deep snapshot for undo.
			// Hidden rows and columns are skipped, so they keep their current cells while matrix
			// positions still match rect offsets.
			if (value instanceof Matrix) {
				Matrix cells = (Matrix) value;
				oldData = copyCells(control.dataList, rect); // 深clone
				// 下面进行单元格设置
				for (int row = 0; row < rect.getRowCount(); row++) {
					boolean hidenRow = !parser.isRowVisible(rect.getBeginRow() + row);
					if(hidenRow){
						continue;
					}
					for (int col = 0; col < rect.getColCount(); col++) {
						boolean hidenCol = !parser.isColVisible(rect.getBeginCol() + col);
						if(hidenCol){
							continue;
						}
						NormalCell newCell = (NormalCell) cells.get(row, col);
						control.dataList.setCell(
								rect.getBeginRow() + row,
								rect.getBeginCol() + col, newCell);
					}
				}
			} else{
				// A CellSelection value comes from undoing a paste. Its rect replaces this one,
				// and its dense matrix is spread over the visible cells only.
				CellSelection selection = (CellSelection) value;
				Matrix selCells = copyVisibleCells(control.dataList, selection.rect);
				rect = selection.rect;
				Matrix newCells = selection.matrix;
				BaseReport dwx = control.dataList;
				CellSelection undoSel = new CellSelection(selCells, rect,
						selection.srcCellSet);
				ArrayList headerList = new ArrayList();
				// Headers are written back only when the editor's current select state equals the
				// one saved in the selection. The old headers are kept so this set can be undone
				// in turn.
				if(GVDwx.dwxEditor.selectState == selection.selectState){
					if(GVDwx.dwxEditor.selectState == 3){//粘贴在行上
						ArrayList list = selection.rowHeaderList;
						if(list != null){
							for(int i=0; i<list.size(); i++){
								Object obj = list.get(i);
								if(obj instanceof RowCell){
									RowCell rowHeader = (RowCell) obj;
									int row = rowHeader.getRow();
									RowCell old = (RowCell) dwx.getRowCell(row);
									headerList.add(old);//包括合并情况，以及可见性
									dwx.setRowCell(row, rowHeader);//包括合并情况，以及可见性
								}
							}
						}
						undoSel.rowHeaderList = headerList;
					}else if(GVDwx.dwxEditor.selectState == 4){
						ArrayList list = selection.colHeaderList;
						if(list != null){
							for(int i=0; i<list.size(); i++){
								Object obj = list.get(i);
								if(obj instanceof ColCell){
									ColCell colHeader = (ColCell) obj;
									int col = colHeader.getCol();
									ColCell old = (ColCell) dwx.getColCell(col);
									headerList.add(old);
									dwx.setColCell(col, colHeader);
								}
							}
						}
						undoSel.colHeaderList = headerList;
					}
				}
				
				oldData = undoSel;
				// 下面进行单元格设置
				int row = 0;
				for (int a = 0; a < rect.getRowCount(); a++) {
					boolean hidenRow = !parser.isRowVisible(rect.getBeginRow() + row);
					while(hidenRow){
						row++;
						hidenRow = !parser.isRowVisible(rect.getBeginRow() + row);
					}
					int col = 0;
					for (int b = 0; b < rect.getColCount(); b++) {
						boolean hidenCol = !parser.isColVisible(rect.getBeginCol() + col);
						while(hidenCol){
							col++;
							hidenCol = !parser.isColVisible(rect.getBeginCol() + col);
						}
						NormalCell newCell = (NormalCell) newCells.get(a, b);
						control.dataList.setCell(
								rect.getBeginRow() + row,
								rect.getBeginCol() + col, newCell);
						col++;
					}
					row++;
				}
			}

			newValue = oldData;

			break;
		}
		// 粘贴到单选区或选区
		case PASTE_SELECTION: {
			// With no selected area nothing changes, and the undo command gets a null value.
			Area area = control.getSelectedArea(0);
			if (area == null) {
				break;
			}
			CellSelection selection = (CellSelection) value;
			// 如果是选择区域只有单个单元格,自动扩充到选择区域
			// 如果不是单个单元格，则重复填充，重复方式为从源区域起始边循环
			if( (area.getEndRow() == area.getBeginRow() && area.getBeginCol() == area.getEndCol()) ||
					(GVDwx.dwxEditor.selectState == selection.selectState && (
					(GVDwx.dwxEditor.selectState == 3 && GVDwx.dwxEditor.selectedRows.size() == 1) ||
					(GVDwx.dwxEditor.selectState == 4 && GVDwx.dwxEditor.selectedCols.size() == 1)))){
				area = new Area(rect.getBeginRow(), rect.getBeginCol(), rect.getBeginRow() + rect.getRowCount() - 1, rect.getBeginCol() + rect.getColCount() - 1);
			}
			BaseReport dwx = control.dataList;
			// 备份旧数据进行重做undo,undo是execute(),所以也是此处备份
			// 1、对合并格的处理,2、进行可见性处理
			int rowCount = 0;
			int colCount = 0;
			for(int row = area.getBeginRow(); row <= area.getEndRow(); row++){
				if(parser.isRowVisible(row)){
					rowCount ++;
				}
			}
			for(int col = area.getBeginCol(); col <= area.getEndCol(); col++){
				if(parser.isColVisible(col)){
					colCount ++;
				}
			}
			CellRect selRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(), rowCount, colCount);
			Matrix selCells = copyVisibleCells(control.dataList, selRect);
			// a and b count visible target rows and columns. Indexing the source modulo its size
			// tiles it over a larger area: a 2-row source over 5 visible rows uses source rows
			// 0,1,0,1,0.
			int a = -1, b = -1;
			// 粘贴内容
			for (int row = area.getBeginRow(); row <= area.getEndRow(); row++){
				if(parser.isRowVisible(row)){
					a++;
					b = -1;
					for(int col = area.getBeginCol(); col <= area.getEndCol(); col++){
						if(parser.isColVisible(col)){
							b++;
							NormalCell cell = (NormalCell) selection.matrix
							.get(a % rect.getRowCount(), b % rect.getColCount());
							if (cell == null) {
								dwx.setCell(row,
										col, null);
							} else {
								
								// A clone of the source cell is shifted by the distance from
								// source to target. Copy-value pastes the exported value;
								// otherwise the shifted expression is used. Source merge spans are
								// reapplied at the target through the editor.
								NormalCell newCell = (NormalCell) cell.deepClone();
								NormalCell dwxCell = (NormalCell) dwx.getCell(row, col);
								control.dataList.adjustCell(newCell, row - cell.getRow(), col -cell.getCol());
								String expString;
								if (selection.isCopyValue()) {
									expString = Variant.toExportString(cell.getValue());
								} else {
									expString = newCell.getExpString();
								}
								dwxCell.setExpString(expString);
								if (newCell.getRowMergedCount() > 1 || newCell.getColMergedCount() > 1){ // 自动合并
									Vector mergeRects = new Vector();
									mergeRects.add(new CellRect(dwxCell.getRow(), dwxCell
											.getCol(), newCell.getRowMergedCount(), newCell.getColMergedCount()));
									GVDwx.dwxEditor.mergeRect(mergeRects);
								}
								// For a format paste the whole cell is copied, then its row,
								// column and cell set are put back, so the target keeps its place
								// in the list.
								if (selection.isPasteFormat()) {
									int rownum = dwxCell.getRow();
									int colnum = dwxCell.getCol();
									ICellSet cellSet = dwxCell.getCellSet();
									dwxCell.set(newCell);
									dwxCell.setRow(rownum);
									dwxCell.setCol(colnum);
									dwxCell.setCellSet(cellSet);
							}
							}
						}
					}
				}
			}
				
			// 粘贴行列标题
			ArrayList headerList = new ArrayList();
			CellSelection undoSel = new CellSelection(selCells, selRect,
					selection.srcCellSet, selection.isCopyValue());
			// Headers repeat modulo the list length over the visible lines, and each old header is
			// saved for undo. Unlike SET_RECTCELLS, the source select state is not compared here.
			if(GVDwx.dwxEditor.selectState == 3){//粘贴在行上
				ArrayList list = selection.rowHeaderList;
				if(list != null){
					b = -1;
					for(int row = area.getBeginRow(); row <= area.getEndRow(); row++){
						if(!parser.isRowVisible(row)){
							continue;
						}
						b++;
						Object obj = list.get(b % list.size());
						if(!(obj instanceof RowCell)){
							continue;
						}
						RowCell cell = (RowCell) obj;
						RowCell old = (RowCell) dwx.getRowCell(row);
						headerList.add(old);//包括合并情况，以及可见性
						RowCell rowHeader = (RowCell) cell.deepClone();
						dwx.setRowCell(row, rowHeader);//包括合并情况，以及可见性
					}
					undoSel.rowHeaderList = headerList;
				}
			}else if(GVDwx.dwxEditor.selectState == 4){
				ArrayList list = selection.colHeaderList;
				if(list != null){
					a = -1;
					for(int col = area.getBeginCol(); col <= area.getEndCol(); col++){
						if(!parser.isColVisible(col)){
							continue;
						}
						a++;
						Object obj = list.get(a % list.size());
						if(!(obj instanceof ColCell)){
							continue;
						}
						ColCell cell = (ColCell) obj;
						ColCell old = (ColCell) dwx.getColCell(col);
						headerList.add(old);//包括合并情况，以及可见性
						ColCell colHeader = (ColCell) cell.deepClone();
						dwx.setColCell(col, colHeader);//包括合并情况，以及可见性
					}
					undoSel.colHeaderList = headerList;
				}
			}
			// selRect replaces this command's rect, but the undo command keeps the rect it was
			// cloned with. On undo, SET_RECTCELLS takes its area from the selection's rect.
			rect = selRect;
			newValue = undoSel;

			// 如果是剪切状态，则重设表达式
			if (selection.isCutStatus()) {
				for(int row = 0; row < selection.rect.getRowCount(); row++){
					for(int col = 0; col < selection.rect.getColCount(); col++){
						CellLocation src = new CellLocation(selection.rect.getBeginRow() + row, selection.rect.getBeginCol() + col);
						CellLocation dest = new CellLocation(rect.getBeginRow() + row, rect.getBeginCol() + col);
						control.dataList.adjustReference(src, dest);
					}
				}
			}
			GVDwx.dwxEditor.getComponent().resetMergedAreas();
			// The undo writes the snapshot back through the CellSelection branch of SET_RECTCELLS.
			undoAtom.setType(SET_RECTCELLS);
			break;
		}
		case PASTE_STRINGSELECTION:{
			Matrix undoMatrix = GMDwx.getMatrixCells(control.dataList, rect);
			Matrix selCells = (Matrix) value;
			newValue = undoMatrix;
			Area area = control.getSelectedArea(0);
			if (area == null) {
				break;
			}
			
			// The block repeats only when both area sizes are exact multiples of its size. For
			// example, a 2x3 block over a 4x6 area repeats 2x2 times, but over a 5x6 area it is
			// pasted once.
			int rowRepeat = 1;
			int colRepeat = 1;
			int areaRowOffset = area.getEndRow() - area.getBeginRow() + 1;
			int areaColOffset = area.getEndCol() - area.getBeginCol() + 1;
			if(areaRowOffset % rect.getRowCount() == 0 && areaColOffset % rect.getColCount() == 0){
				rowRepeat = areaRowOffset / rect.getRowCount();
				colRepeat = areaColOffset / rect.getColCount();
			}
			CellRect undoRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(),
					rowRepeat * rect.getRowCount(), colRepeat * rect.getColCount());
			// The undo snapshot covers the whole repeated block, and the undo rect is set to match
			// it.
			newValue = GMDwx.getMatrixCells(control.dataList, undoRect);
			undoAtom.setRect(undoRect);
			for(int r = 0; r < rowRepeat; r++)
				for(int a = 0; a < rect.getRowCount(); a++)
					for(int c = 0; c < colRepeat; c++)
						for(int b = 0; b < rect.getColCount(); b++){
							// This local value hides the field. Each string becomes the expression
							// of the existing cell at its repeated position.
							String value = (String) selCells.get(a, b);
							CellLocation cellLocation = 
								new CellLocation(rect.getBeginRow() + a + r * rect.getRowCount(), rect.getBeginCol() + b + c * rect.getColCount());
							NormalCell cell = (NormalCell) control.dataList.getCell(cellLocation.getRow(), cellLocation.getCol());
							cell.setExpString(value);
						}
			undoAtom.setType(SET_RECTCELLS);
			break;
		}

		// -------------------报表数据列表设置----------------//
		case LIST_UPDATE_PROPERTY: {
			// The current setting becomes the undo value before the new one is installed, so
			// undoing is the same swap.
			undoAtom.setType(LIST_UPDATE_PROPERTY);
			newValue = control.dataList.getUpdateProperty();
			control.dataList.setUpdateProperty((UpdateProperty) value);
			break;
		}
		case LIST_SORT: {
			undoAtom.setType(LIST_SORT);
			newValue = control.dataList.getSortAfterRetrieve();
			// A null value clears the setting; any other value must be a String.
			control.dataList.setSortAfterRetrieve(value == null ? null : (String) value);
			break;
		}
		case LIST_MODEL_LISTENER: {
			undoAtom.setType(LIST_MODEL_LISTENER);
			newValue = control.dataList.getModelListener();
			control.dataList.setModelListener(value == null ? null : (String) value);
			break;
		}
		case LIST_RECORD_CHANGE_LISTENER: {
			undoAtom.setType(LIST_RECORD_CHANGE_LISTENER);
			newValue = control.dataList.getRecordChangeListener();
			control.dataList.setRecordChangeListener(value == null ? null : (String) value);
			break;
		}
		case LIST_SERIES_CONFIG: {
			undoAtom.setType(LIST_SERIES_CONFIG);
			newValue = control.dataList.getSeriesConfig();
			control.dataList.setSeriesConfig((ISeriesConfig) value);
			break;
		}
		case LIST_EDIT_REF: {
			undoAtom.setType(LIST_EDIT_REF);
			newValue = control.dataList.getEditRefList();
			control.dataList.setEditRefList((EditRefList) value);
			break;
		}
		case LIST_PRINT_SETUP: {
			undoAtom.setType(LIST_PRINT_SETUP);
			newValue = control.dataList.getPrintSetup();
			control.dataList.setPrintSetup((PrintSetup) value);
			break;
		}
		}
		undoAtom.setValue(newValue);
		
		return undoAtom;
	}

	/**
	 * The result is a Vector holding the headers of the rect's rows or columns, then the matrix of
	 * its cells. REMOVE_ROW and REMOVE_COL append elements 2 and 3 to it.
	 */
	private Vector backup(CellRect rect, boolean isRow){
		Vector oldData = new Vector();
		if (isRow) {
			List rowList = collectRowCells(rect.getBeginRow(), rect.getRowCount());
			oldData.add(rowList);
		} else {
			List colList = collectColCells(rect.getBeginCol(), rect.getColCount());
			oldData.add(colList);
		}
		oldData.add(GMDwx.getMatrixCells(control.dataList, rect, false));
		return oldData;
	}
	
	/**
	 * This adds what getRowCell returns for each of row_count rows from row_from, without cloning.
	 */
	private Vector collectRowCells(int row_from, int row_count) {
		Vector v = new Vector();
		for (int i = 0; i < row_count; i++) {
			v.add(control.dataList.getRowCell(i + row_from));
		}
		return v;
	}

	private Vector collectColCells(int col_from, int col_count) {
		Vector v = new Vector();
		for (int i = 0; i < col_count; i++) {
			v.add(control.dataList.getColCell(i + col_from));
		}
		return v;
	}

	/**
	 * Each cell in rect is deep-cloned into a matrix indexed from zero, with its value set from
	 * the source cell.
	 */
	private Matrix copyCells(DataList srcDataList, CellRect rect) {
		Matrix ret = new Matrix(rect.getRowCount(), rect.getColCount());
		for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
			for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
				NormalCell srcCell = (NormalCell) srcDataList.getCell(row, col);
				NormalCell destCell = (NormalCell) srcCell.deepClone();
				destCell.setValue(srcCell.getValue());
				ret.set(row - rect.getBeginRow(), col - rect.getBeginCol(), destCell);
			}
		}
		return ret;
	}
	

	// 复制可能跨行或列隐藏的矩形块
	private Matrix copyVisibleCells(DataList srcDataList, CellRect rect) {
		// Builds a dense rowCount by colCount matrix of visible cells starting at rect's begin,
		// stepping over hidden lines. For example, rect at row 2 with 2 rows and row 3 hidden
		// copies rows 2 and 4.
		Matrix ret = new Matrix(rect.getRowCount(), rect.getColCount());
		DataListParser parser = new DataListParser(srcDataList, true);
		int beginRow = rect.getBeginRow();
		// 行坐标调整
		for (int row = 0; row < rect.getRowCount(); row++) {
			while(!parser.isRowVisible(beginRow)){
				beginRow++;
			}
			int beginCol = rect.getBeginCol();
			// 列坐标调整
			for (int col = 0; col < rect.getColCount(); col++) {
				while(!parser.isColVisible(beginCol)){
					beginCol++;
				}
				NormalCell srcCell = (NormalCell) srcDataList.getCell(beginRow, beginCol);
				NormalCell destCell = (NormalCell) srcCell.deepClone();
				destCell.setValue(srcCell.getValue());
				ret.set(row, col, destCell);
				beginCol++;
			}
			beginRow++;
		}
		return ret;
	}

	/**
	 * The offsets are positions inside the rectangles. References to that spot in oldRect are
	 * rewritten to the same spot in newRect.
	 */
	private void adjustRef(CellRect oldRect, CellRect newRect, int rowOffset,
			int colOffset) {
		CellLocation src = new CellLocation(oldRect.getBeginRow() + rowOffset,
				oldRect.getBeginCol() + colOffset);
		CellLocation dest = new CellLocation(newRect.getBeginRow()
				+ rowOffset, newRect.getBeginCol() + colOffset);
		control.dataList.adjustReference(src, dest);
	}

	/**
	 * list[0] is a header template cloned for every row in rect. When more entries exist,
	 * list[1+i] is the format map for column i of rect, applied to every row's cell in that
	 * column. The list then needs one map per column.
	 */
	private void applyRowCells(CellRect rect, ArrayList list) {
		RowCell cell = (RowCell) list.get(0);
		for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
			RowCell rowCell = (RowCell) cell.deepClone();
			if (row != rect.getBeginRow())//粘贴的行如果是多个的话, 后面的行组字段都设置成了空
				rowCell.setGroupFields(null);
			control.dataList.setRowCell(row, rowCell);
		}
		if (list.size() == 1)
			return;
		for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
			int relCol = col - rect.getBeginCol();
			// Each key and value of this map is copied into a new map, then every pair is set on
			// the cell through AtomicCell.setCellProperty.
			IByteMap cmdFormats = (IByteMap) list.get(1 + relCol);
			for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
				NormalCell normalCell = (NormalCell) control.dataList.getCell(row, col);
				IByteMap oldCmdFormats = new ByteMap();
				for(int i = 0; i < cmdFormats.size(); i++){
					oldCmdFormats.put(cmdFormats.getKey(i), cmdFormats.getValue(i));
				}
				for (int f = 0; f < oldCmdFormats.size(); f++) {
					AtomicCell.setCellProperty(normalCell, oldCmdFormats.getKey(f), oldCmdFormats.getValue(f));
				}
			}
		}
	}

	/**
	 * This mirrors applyRowCells: the template is cloned for each column, and list[1+i] is the
	 * format map for row i, applied across that row. No group fields are cleared here.
	 */
	private void applyColCells(CellRect rect, ArrayList list) {
		ColCell cell = (ColCell) list.get(0);
		for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
			ColCell colCell = (ColCell) cell.deepClone();
			control.dataList.setColCell(col, colCell);
		}
		if (list.size() == 1)
			return;
		for (int row = rect.getBeginRow(); row <= rect.getEndRow(); row++) {
			int relRow = row - rect.getBeginRow();
			IByteMap cmdFormats = (IByteMap) list.get(1 + relRow);
			for (int col = rect.getBeginCol(); col <= rect.getEndCol(); col++) {
				NormalCell orderCell = (NormalCell) control.dataList.getCell(row, col);
				IByteMap oldCmdFormats = new ByteMap();
				for(int i = 0; i < cmdFormats.size(); i++){
					oldCmdFormats.put(cmdFormats.getKey(i), cmdFormats.getValue(i));
				}
				for (int f = 0; f < oldCmdFormats.size(); f++) {
					AtomicCell.setCellProperty(orderCell, oldCmdFormats.getKey(f), oldCmdFormats.getValue(f));
				}
			}
		}
	}

	// 粘贴Vector数据
	private void pasteCells(CellRect rect, Vector data, boolean isRow) {

		Vector headerCells = (Vector) data.get(0);
		if (isRow) {
			for (int i = 0; i < headerCells.size(); i++) {
				RowCell rowCell = (RowCell) headerCells.get(i);
				control.dataList.setRowCell(rect.getBeginRow() + i, rowCell);
			}
		} else {
			for (int i = 0; i < headerCells.size(); i++) {
				ColCell colCell = (ColCell) headerCells.get(i);
				control.dataList.setColCell(rect.getBeginCol() + i, colCell);
			}
		}
		Matrix matrix = (Matrix) data.get(1);
		List removedList = (List) data.get(2);
		DataListParser parser = new DataListParser(control.dataList, true);
		int matrixRow = 0;
		int matrixCol = 0;
		// Matrix rows and columns fill only visible target lines. Rows and columns are skipped
		// past hidden ones until every matrix entry is placed.
		for (int rowIdx = rect.getBeginRow(); matrixRow < matrix.getRowSize(); rowIdx++) {
			boolean hiden = !parser.isRowVisible(rowIdx);
			while(hiden){
				rowIdx++;
				hiden = !parser.isRowVisible(rowIdx);
			}
			matrixCol = 0;
			for (int colIdx = rect.getBeginCol(); matrixCol < matrix.getColSize(); colIdx++) {
				hiden = !parser.isColVisible(colIdx);
				while(hiden){
					colIdx++;
					hiden = !parser.isColVisible(colIdx);
				}
				NormalCell cell = (NormalCell) matrix.get(matrixRow, matrixCol);
				control.dataList.setCell(rowIdx, colIdx, cell);
				matrixCol++;
			}
			matrixRow++;
		}
		// Each saved merge area puts its row and column spans back on its start cell.
		ArrayList mergedList = (ArrayList) data.get(3);
		if (mergedList != null) {
			BaseReport report = control.dataList;
			for (int i = 0; i < mergedList.size(); i++) {
				MergeArea ma = (MergeArea) mergedList.get(i);
				NormalCell cell = (NormalCell) report.getCell(ma.getStartRow(), ma.getStartCol());
				cell.setRowMergedCount(ma.getRowMergedCount());
				cell.setColMergedCount(ma.getColMergedCount());
			}
		}
	}
	// 获取类型
	public byte getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setRect(CellRect rect) {
		this.rect = rect;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
