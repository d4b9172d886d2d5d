/*
 * Performs undoable edits on the calc cell set held by a GexControl, and produces the command that
 * reverses each edit. Each instance carries a command type, a parameter value and a target
 * rectangle. execute() runs the edit through the cell set and returns a new command. For an
 * action, that command holds the UndoHandler the cell set returned. For an undo, it calls undo()
 * on that handler and gives back the action type. Running each returned command in turn therefore
 * alternates between undo and redo. Sort, filter, group and expand read their parameters from a
 * map through runLevelCmd. The private helpers capture and reapply header cells, cell matrices,
 * sizes and merge spans.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.MergeArea;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.cellset.datacalc.UndoHandler;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.Matrix;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.gex2.control.CellSetParser;
import com.valtavan.ide.gex2.control.GexControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * the Gex unit commands for undo and redo.
 */
public class AtomicGex implements IAtomicCmd{
	// ******************************** the type of undo redo command **********************************//
	public static final byte INSERT_SLAVE           = 1;
	/**
	 * Each undo code is its action code plus one. execute() relies on this for SORT through
	 * EXPAND, where it computes the reverse type as type+1 or type-1.
	 */
	public static final byte UNDO_INSERT_SLAVE      = 2;
	public static final byte ADD_SLAVE              = 3;
	public static final byte UNDO_ADD_SLAVE         = 4;
	public static final byte ADD_SLAVE_AFTERSUB     = 5;
	public static final byte UNDO_ADD_SLAVE_AFTERSUB= 6;
	public static final byte REMOVE_SLAVE           = 7;
	public static final byte UNDO_REMOVE_SLAVE      = 8;
	public static final byte ADD_CHILD              = 9;
	public static final byte UNDO_ADD_CHILD         = 10;
	public static final byte REMOVE_MASTER          = 11;
	public static final byte UNDO_REMOVE_MASTER     = 12;
	public static final byte INSERT_COL             = 13;
	public static final byte UNDO_INSERT_COL        = 14;
	public static final byte ADD_COL                = 15;
	public static final byte UNDO_ADD_COL           = 16;
	public static final byte REMOVE_COL             = 17;
	public static final byte UNDO_REMOVE_COL        = 18;
	public static final byte INSERT_PEERCOL         = 19;
	public static final byte UNDO_INSERT_PEERCOL    = 20;
	public static final byte REMOVE_PEERCOL         = 21;
	public static final byte UNDO_REMOVE_PEERCOL    = 22;
	public static final byte INSERT_BAND            = 23;
	public static final byte UNDO_INSERT_BAND       = 24;
	public static final byte ADD_BAND               = 25;
	public static final byte UNDO_ADD_BAND          = 26;
	public static final byte REMOVE_BAND            = 27;
	public static final byte UNDO_REMOVE_BAND       = 28;
	public static final byte VIEW_LEVEL             = 29;
	public static final byte UNDO_VIEW_LEVEL        = 30;
	public static final byte VIEW_MASTER_LEVELS     = 31;
	public static final byte UNDO_VIEW_MASTER_LEVELS= 32;
	// 层次操作：value是参数表（见runLevelCmd），撤销命令的value是{UndoHandler, 参数表}
	public static final byte SORT                   = 33;
	public static final byte UNDO_SORT              = 34;
	public static final byte FILTER                 = 35;
	public static final byte UNDO_FILTER            = 36;
	public static final byte GROUP                  = 37;
	public static final byte UNDO_GROUP             = 38;
	public static final byte EXPAND                 = 39;
	public static final byte UNDO_EXPAND            = 40;
	
	// ******************************* end of the type of command **********************************//
	byte type;           // type of command 
	/**
	 * Most actions ignore this and read rect. VIEW_LEVEL, VIEW_MASTER_LEVELS and the level
	 * operations read their parameters here. Undo commands expect what the matching action's
	 * execute() stored here, and cast it without checks.
	 */
	Object value;        // command execute parameter
	/**
	 * Clones share this object by reference, so a redo after an undo acts on the same rows and
	 * columns.
	 */
	public CellRect rect;
	
	/**
	 * Supplies the cell set (gex) that every edit works on.
	 */
	GexControl gexControl;
	public AtomicGex(GexControl gexControl){
		this.gexControl = gexControl;
	}

	/**
	 * Makes a shallow copy: the new command shares gexControl, value and rect. execute() starts
	 * from this copy and then overwrites its type and value.
	 */
	public Object clone(){
		AtomicGex cmd = new AtomicGex(gexControl);
		cmd.setType(type);
		cmd.setValue(value);
		cmd.setRect(rect);
		return cmd;		
	}

	private void locateCells(CellRect csr, CellRect rect, int r, int c){
		CellLocation cl = new CellLocation(csr.getBeginRow() + r, csr.getBeginCol() + c);
		CellLocation cl2 = new CellLocation(rect.getBeginRow() + r, rect.getBeginCol() + c);
		return;
	}

	/**
	 * execute the command
	 */
	public IAtomicCmd execute(){
		// The reverse command starts as a copy so it keeps the same rect. Each case below gives it
		// the opposite type, and actions also give it the handler to undo.
		AtomicGex reverseCmd = (AtomicGex)clone();
		Object oldValue = null;
		int c = 1;
		int beginRow,currentCol;
		CellSetParser csp = new CellSetParser(gexControl.gex);
		int colCount = 0;
		
		switch(type){
		case ADD_SLAVE:
			reverseCmd.setType(UNDO_ADD_SLAVE);
			// Row actions use only the first row of rect. The cell set call returns the handler
			// that the reverse command will later run.
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.insertSlaveAfterRow(beginRow);
			break;
		case ADD_SLAVE_AFTERSUB:
			reverseCmd.setType(UNDO_ADD_SLAVE_AFTERSUB);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.insertSlaveAfterSub(beginRow);
			break;
		case UNDO_ADD_SLAVE:
			((UndoHandler)value).undo();
			reverseCmd.setType(ADD_SLAVE);
			break;
		case UNDO_ADD_SLAVE_AFTERSUB:
			((UndoHandler)value).undo();
			reverseCmd.setType(ADD_SLAVE_AFTERSUB);
			break;
		case REMOVE_SLAVE:
			reverseCmd.setType(UNDO_REMOVE_SLAVE);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.removeSlave(beginRow);
			break;
		case UNDO_REMOVE_SLAVE:
			((UndoHandler)value).undo();
			reverseCmd.setType(REMOVE_SLAVE);
			break;
		case ADD_CHILD:
			reverseCmd.setType(UNDO_ADD_CHILD);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.addChild(beginRow);
			break;
		case UNDO_ADD_CHILD:
			((UndoHandler)value).undo();
			reverseCmd.setType(ADD_CHILD);
			break;
		case REMOVE_MASTER:
			reverseCmd.setType(UNDO_REMOVE_MASTER);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.removeLevel(beginRow);
			break;
		case UNDO_REMOVE_MASTER:
			((UndoHandler)value).undo();
			reverseCmd.setType(REMOVE_MASTER);
			break;
		case INSERT_SLAVE:
			reverseCmd.setType(UNDO_INSERT_SLAVE);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.insertSlaveBeforeRow(beginRow);
			break;
		case UNDO_INSERT_SLAVE:
			((UndoHandler)value).undo();
			reverseCmd.setType(INSERT_SLAVE);
			break;
		case INSERT_BAND:
			reverseCmd.setType(UNDO_INSERT_BAND);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.insertDataBeforeRow(beginRow);
			break;
		case UNDO_INSERT_BAND:
			((UndoHandler)value).undo();
			reverseCmd.setType(INSERT_BAND);
			break;
		case ADD_BAND:
			reverseCmd.setType(UNDO_ADD_BAND);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.insertDataAfterRow(beginRow);
			break;
		case UNDO_ADD_BAND:
			((UndoHandler)value).undo();
			reverseCmd.setType(ADD_BAND);
			break;
		case REMOVE_BAND:
			reverseCmd.setType(UNDO_REMOVE_BAND);
			beginRow = rect.getBeginRow();
			oldValue = gexControl.gex.removeBand(beginRow);
			break;
		case UNDO_REMOVE_BAND:
			((UndoHandler)value).undo();
			reverseCmd.setType(REMOVE_BAND);
			break;
		case INSERT_COL:
			reverseCmd.setType(UNDO_INSERT_COL);
			currentCol = rect.getBeginCol();
			// Takes the start column and the column count from rect. A rect over columns 3-5
			// passes start column 3 and count 3.
			c = rect.getColCount();
			oldValue = gexControl.gex.insertCol(currentCol, c);
			break;
		case UNDO_INSERT_COL:
			((UndoHandler)value).undo();
			reverseCmd.setType(INSERT_COL);
			break;
		case REMOVE_COL:
			reverseCmd.setType(UNDO_REMOVE_COL);
			currentCol = rect.getBeginCol();
			c = rect.getColCount();
			oldValue = gexControl.gex.removeCol(currentCol, c);
			break;
		case UNDO_REMOVE_COL:
			((UndoHandler)value).undo();
			reverseCmd.setType(REMOVE_COL);
			break;
		case ADD_COL:
			reverseCmd.setType(UNDO_ADD_COL);
			// Only the column count is passed, with no position.
			c = rect.getColCount();
			oldValue = gexControl.gex.addCol(c);
			break;
		case UNDO_ADD_COL:
			((UndoHandler)value).undo();
			reverseCmd.setType(ADD_COL);
			break;
		case INSERT_PEERCOL:
			reverseCmd.setType(UNDO_INSERT_PEERCOL);
			currentCol = rect.getBeginCol();
			colCount = rect.getColCount();
			int rowCount = rect.getRowCount();
			int[] rows = new int[rowCount];
			// Lists every row of rect explicitly, so a rect over rows 4-6 gives {4,5,6}.
			for (int i=0;i<rowCount;i++)rows[i] = rect.getBeginRow()+i;
			oldValue = gexControl.gex.insertColInRow(rows, currentCol, colCount);
			break;
		case UNDO_INSERT_PEERCOL:
			((UndoHandler)value).undo();
			reverseCmd.setType(INSERT_PEERCOL);
			break;
		case REMOVE_PEERCOL:
			reverseCmd.setType(UNDO_REMOVE_PEERCOL);
			currentCol = rect.getBeginCol();
			colCount = rect.getColCount();
			// rowCount and rows were declared in the previous case. Because the whole switch body
			// is one block scope, they can be reassigned here.
			rowCount = rect.getRowCount();
			rows = new int[rowCount];
			for (int i=0;i<rowCount;i++)rows[i] = rect.getBeginRow()+i;
			oldValue = gexControl.gex.removeColInRow(rows, currentCol, colCount);
			break;
		case UNDO_REMOVE_PEERCOL:
			((UndoHandler)value).undo();
			reverseCmd.setType(REMOVE_PEERCOL);
			break;
		case VIEW_LEVEL:
			reverseCmd.setType(UNDO_VIEW_LEVEL);
			int style = ((Integer)value).intValue();
			// A negative style hides nothing and leaves no handler to undo.
			oldValue = new Object[] {style>=0 ? gexControl.gex.hideSub(style) : null, value};
			break;
		case UNDO_VIEW_LEVEL:
			// Holds the pair built by VIEW_LEVEL: a handler, which may be null, and the original
			// Integer style. The style becomes the redo command's value.
			Object[] vl = (Object[])value;
			if (vl[0] != null) ((UndoHandler)vl[0]).undo();
			reverseCmd.setType(VIEW_LEVEL);
			oldValue = vl[1];
			break;
		case VIEW_MASTER_LEVELS:
			reverseCmd.setType(UNDO_VIEW_MASTER_LEVELS);
			int[] masterIndexs = (int[])value;
			// When value is null, oldValue stays null. The reverse UNDO_VIEW_MASTER_LEVELS then
			// finds no Vector, so it runs nothing and keeps its own type.
			if (masterIndexs != null) {
				int len = masterIndexs.length;
				// first element keeps the master levels, the rest are the undo handlers
				Vector undoCmds = new Vector();
				undoCmds.add(masterIndexs);
				for (int i=0;i<len;i++) {
					// Stores one hideSlave handler per index, in array order. For example, {2,5}
					// yields the Vector [{2,5}, h2, h5].
					undoCmds.add(gexControl.gex.hideSlave(masterIndexs[i]));
				}
				oldValue = undoCmds;
			}
			break;
		case SORT:
		case FILTER:
		case GROUP:
		case EXPAND:
			// For example, SORT 33 becomes UNDO_SORT 34.
			reverseCmd.setType((byte)(type + 1));
			// The parameter map is kept next to the handler so the undo can return it as the redo
			// value.
			oldValue = new Object[] {runLevelCmd((HashMap)value), value};
			break;
		case UNDO_SORT:
		case UNDO_FILTER:
		case UNDO_GROUP:
		case UNDO_EXPAND:
			((UndoHandler)((Object[])value)[0]).undo();
			// Maps the undo code back to its action, for example UNDO_FILTER 36 to FILTER 35. The
			// stored map becomes the redo value, so the operation reruns with the same parameters.
			reverseCmd.setType((byte)(type - 1));
			oldValue = ((Object[])value)[1];
			break;
		case UNDO_VIEW_MASTER_LEVELS:
			if (value != null && value instanceof Vector) {
				Vector cmds = (Vector)value;
				// Slot 0 holds the master indexes, so handlers start at slot 1. They are undone in
				// the same order they were hidden.
				for (int i=1;i<cmds.size();i++)
					((UndoHandler)cmds.get(i)).undo();
				oldValue = cmds.get(0);
				reverseCmd.setType(VIEW_MASTER_LEVELS);
			}
			
		}
		// For an action, oldValue is whatever the gex call returned, and the matching undo case
		// casts it to UndoHandler. Undo cases mostly leave it null, because the redone action
		// reads rect rather than value. UNDO_VIEW_LEVEL, UNDO_VIEW_MASTER_LEVELS and the level
		// undo cases hand back a value.
		reverseCmd.setValue(oldValue);
		return reverseCmd;
	}
	
	/**
	 * 执行层次操作。参数表的键：STARTROW、ENDROW、LEVEL、ISSUBDOWN，排序另有COLS、ISDESC，
	 * 筛选另有EXP（表达式串）或COUNT（个数或比例）和OPT，分组另有COLS（有ISONE时只留每组的第一行），
	 * 按给定的值或条件分组另有COL、VALUES或EXPS、NAMES、OPT，展开为STARTROW、COLS、OPT，
	 * 或STARTROW、COLS和VALUES（在其下插入这些值的行）
	 */
	private UndoHandler runLevelCmd(HashMap p) {
		CalcCellSet gex = gexControl.gex;
		// Every operation needs STARTROW. ENDROW, LEVEL and ISSUBDOWN are read only after the
		// EXPAND branches return, so an expand map may omit them.
		int sr = ((Integer)p.get("STARTROW")).intValue();
		// This is checked before the plain expand, so a VALUES key takes precedence over COLS and
		// OPT alone.
		if (type == EXPAND && p.containsKey("VALUES")) {
			return gex.insertSub(sr, (int[])p.get("COLS"), (Object[][])p.get("VALUES"), false);
		}
		if (type == EXPAND) return gex.expand(sr, (int[])p.get("COLS"), (String)p.get("OPT"));
		int er = ((Integer)p.get("ENDROW")).intValue();
		int level = ((Integer)p.get("LEVEL")).intValue();
		boolean isSubDown = ((Boolean)p.get("ISSUBDOWN")).booleanValue();
		switch (type) {
		case SORT:
			return gex.sort((int[])p.get("COLS"), (boolean[])p.get("ISDESC"), sr, er, level, isSubDown);
		case GROUP:
			// NAMES selects grouping by given values or conditions. VALUES is used when present;
			// otherwise each EXPS string is compiled into an Expression against the cell set's
			// context.
			if (p.containsKey("NAMES")) {
				Object[] tests = (Object[])p.get("VALUES");
				if (tests == null) {
					String[] exps = (String[])p.get("EXPS");
					tests = new Expression[exps.length];
					for (int i = 0; i < exps.length; i++) tests[i] = new Expression(gex, gex.getContext(), exps[i]);
				}
				return gex.align(tests, (Object[])p.get("NAMES"), ((Integer)p.get("COL")).intValue(), sr, er, level,
					isSubDown, (String)p.get("OPT"));
			}
			// ISONE is tested only by key presence, so a Boolean false value also selects
			// distinct.
			if (p.containsKey("ISONE")) return gex.distinct((int[])p.get("COLS"), sr, er, level, isSubDown);
			return gex.group((int[])p.get("COLS"), sr, er, level, isSubDown);
		default:
			// execute() calls this method only for the four level types, and EXPAND has already
			// returned, so only FILTER reaches this branch.
			String opt = (String)p.get("OPT");
			// When both COUNT and EXP are present, COUNT wins.
			if (p.containsKey("COUNT")) return gex.filter((Number)p.get("COUNT"), sr, er, level, isSubDown, opt);
			Expression exp = new Expression(gex, gex.getContext(), (String)p.get("EXP"));
			return gex.filter(exp, sr, er, level, isSubDown, opt);
		}
	}

	/**
	 * Collects row header cells in order. For example, (4,3) gives rows 4, 5 and 6.
	 */
	private Vector getRowCalcCells(int beginRow, int rowCount) {
		Vector v = new Vector();
		for (int i=0;i<rowCount;i++)
			v.add(gexControl.gex.getCalcRowCell(beginRow+i));
		return v;
	}
	
	/**
	 * Works like getRowCalcCells, but for column header cells.
	 */
	private Vector getColCells(int beginCol, int colCount) {
		Vector v = new Vector();
		for (int i=0;i<colCount;i++)
			v.add(gexControl.gex.getColCell(beginCol+i));
		return v;
	}
	
	/**
	 * The cell set numbers columns from 1, but this list starts at index 0, so index i holds
	 * column i+1. applySizes reads the list back the same way.
	 */
	private ArrayList getColWidths(CalcCellSet cellSet){
		ArrayList al = new ArrayList();
		for(int c=1;c<=cellSet.getColCount();c++){
			CalcColCell cc = cellSet.getColCell(c);
			al.add(new Float(cc.getWidth()));
		}
		return al;
	}
	
	/**
	 * Slot 0 holds the header cells of cr and slot 1 holds the cell matrix from GMGex. applyCells
	 * reads these two slots, plus source cells at slot 2 and merge areas at slot 3.
	 */
	private Vector getCellsForArea(CellRect cr,boolean isRow){
		Vector v = new Vector();
		if (isRow)
			v.add(getRowCalcCells(cr.getBeginRow(), cr.getRowCount()));
		else
			v.add(getColCells(cr.getBeginCol(), cr.getColCount()));
		v.add(GMGex.getMatrixCells(gexControl.gex, cr, false));
		return v;
	}

	/**
	 * Fills rect.getRowCount() matrix rows from visible rows at or after the begin row, skipping
	 * hidden rows.
	 */
	private Matrix getVisibleMatrix(CalcCellSet cellSet, CellRect rect){
		Matrix m = new Matrix(rect.getRowCount(),rect.getColCount());
		CellSetParser csp = new CellSetParser(cellSet);
		int row = rect.getBeginRow();
		for(int i=0;i<rect.getRowCount();i++){
			while(!csp.isRowVisible(row))row++;
			int col = rect.getBeginCol();
			for(int j=0;j<rect.getColCount();j++){
				if(!csp.isColVisible(col))col++;
				CalcNormalCell temp = cellSet.getCell(row, col);
				// After cloning, the copy is given the source cell's current value explicitly.
				CalcNormalCell nc = (CalcNormalCell)temp.deepClone();
				nc.setValue(temp.getValue());
				m.set(i,j,nc);
				col++;
			}
			row++;
		}
		return m;
	}
	
	/**
	 * Copies a contiguous block that includes hidden rows and columns. Matrix positions are
	 * offsets from rect's begin, so cell (5,3) in a rect starting at (4,2) lands at (1,1).
	 */
	private Matrix getMatrix(CalcCellSet cellSet, CellRect rect){
		Matrix m = new Matrix(rect.getRowCount(),rect.getColCount());
		for(int row=rect.getBeginRow();row<=rect.getEndRow();row++){
			for(int col=rect.getBeginCol();col<=rect.getEndCol();col++){
				CalcNormalCell temp = cellSet.getCell(row, col);
				CalcNormalCell nc = (CalcNormalCell)temp.deepClone();
				nc.setValue(temp.getValue());
				m.set(row-rect.getBeginRow(),col-rect.getBeginCol(),nc);
			}
		}
		return m;
	}

	/**
	 * Heights are stored from index 0 for row 1, matching the layout of getColWidths.
	 */
	private ArrayList getRowHeights(CalcCellSet cellSet){
		ArrayList al = new ArrayList();
		for(int r=1;r<=cellSet.getRowCount();r++){
			CalcRowCell rc = cellSet.getCalcRowCell(r);
			al.add(new Float(rc.getHeight()));
		}
		return al;
	}
	
	public byte getType(){
		return type;
	}
	
	public Object getValue(){
		return value;
	}
	
	private void applyColCells(CellRect cr, ArrayList aCalcColCells){
		// Entry 0 is a column header template. A separate clone goes onto every column of cr, so
		// no two columns share one object.
		CalcColCell cc = (CalcColCell)aCalcColCells.get(0);
		for(int c = cr.getBeginCol(); c<=cr.getEndCol(); c++){
			gexControl.gex.setColCell(c, (CalcColCell)cc.deepClone());
		}
		if(aCalcColCells.size()==1)return;
		// Any further entries are property maps, one per row of cr. Entry r+1 is applied to every
		// cell in row r.
		for(int r=0;r<cr.getRowCount();r++){
			IByteMap partMap = (IByteMap)aCalcColCells.get(r+1);//获得行信息表
			for(int c=0;c<cr.getColCount();c++){
				CalcNormalCell nc = gexControl.gex.getCell(cr.getBeginRow()+r, cr.getBeginCol()+c);
				// Properties are copied into a fresh map first, then applied one at a time through
				// AtomicCell.setCellProperty.
				IByteMap ncMap = new ByteMap();
				for(int i=0;i<partMap.size();i++){
					byte p = partMap.getKey(i);
					Object v = partMap.getValue(i);
					ncMap.put(p,v);
				}
				for(int i=0;i<ncMap.size();i++){
					AtomicCell.setCellProperty(nc, ncMap.getKey(i), ncMap.getValue(i));
				}
			}
		}
	}
	/**
	 * Works like applyColCells with the axes swapped. The template goes to every row of cr, and
	 * entry c+1 holds the properties for every cell in column c.
	 */
	private void applyRowCells(CellRect cr, ArrayList aCalcRowCells){
		CalcRowCell rc = (CalcRowCell)aCalcRowCells.get(0);
		for (int r = cr.getBeginRow(); r<=cr.getEndRow(); r++)
			gexControl.gex.setRowCell(r, (CalcRowCell)rc.deepClone());
		if(aCalcRowCells.size()==1)return;
		for(int c=0;c<cr.getColCount();c++){
			IByteMap partMap = (IByteMap)aCalcRowCells.get(c+1);//获得行信息表
			for(int r=0;r<cr.getRowCount();r++){
				CalcNormalCell nc = gexControl.gex.getCell(cr.getBeginRow()+r, cr.getBeginCol()+c);
				IByteMap ncMap = new ByteMap();
				for(int i=0;i<partMap.size();i++){
					byte p = partMap.getKey(i);
					Object v = partMap.getValue(i);
					ncMap.put(p,v);
				}
				for(int i=0;i<ncMap.size();i++){
					AtomicCell.setCellProperty(nc, ncMap.getKey(i), ncMap.getValue(i));
				}
			}
		}
	}

	/**
	 * Restores a snapshot in the shape built by getCellsForArea. Header cells go to consecutive
	 * rows or columns from cr's start, the matrix is written into visible cells, and merge areas
	 * reset the merge spans.
	 */
	private void applyCells(CellRect cr, Vector cells,boolean isRow){
		Vector headCells = (Vector)cells.get(0);
		if(isRow){
			for (int i=0;i<headCells.size();i++)
				gexControl.gex.setRowCell(cr.getBeginRow()+i, (CalcRowCell)headCells.get(i));
		}
		else{
			for (int i=0;i<headCells.size();i++)
				gexControl.gex.setColCell(cr.getBeginCol()+i, (CalcColCell)headCells.get(i));			
		}
		Matrix areaCells = (Matrix)cells.get(1);
		List srcCells = (List)cells.get(2);
		CalcNormalCell nc;
		CellSetParser csp = new CellSetParser(gexControl.gex);
		int row,col;
		row = cr.getBeginRow();
		for(int r=0;r<areaCells.getRowSize();r++){
			boolean isRowVisible = csp.isRowVisible(row);
			// Hidden rows are skipped, so matrix row r lands on the r-th visible row at or after
			// the begin row. With begin row 4 and row 5 hidden, matrix rows 0 and 1 go to rows 4
			// and 6.
			while(!isRowVisible){
				row++;
				isRowVisible = csp.isRowVisible(row);
			}
			// The column scan restarts from cr's begin column for every row, and skips hidden
			// columns the same way.
			col = cr.getBeginCol();
			for(int c=0;c<areaCells.getColSize();c++){
				boolean isColVisible = csp.isColVisible(col);
				while(!isColVisible){
					col++;
					isColVisible = csp.isColVisible(col);
				}
				nc = (CalcNormalCell)areaCells.get(r,c);
				gexControl.gex.setCell(row,col,nc);
				col++;
			}
			row++;
		}
		if (srcCells != null) {
			for (int i=0;i<srcCells.size();i++) {
				nc = (CalcNormalCell)srcCells.get(i);
			}
		}
		// Each MergeArea sets the merge counts only on its start cell; the cells it covers are not
		// changed here.
		ArrayList areaList = (ArrayList)cells.get(3);
		if(areaList != null){
			CalcCellSet cellSet = gexControl.gex;
			for(int i=0;i<areaList.size();i++){
				MergeArea ma = (MergeArea)areaList.get(i);
				CalcNormalCell cell = cellSet.getCell(ma.getStartRow(),ma.getStartCol());
				cell.setRowMergedCount(ma.getRowMergedCount());
				cell.setColMergedCount(ma.getColMergedCount());
			}
		}
	}
	
	public void setRect(CellRect cr){
		this.rect = cr;
	}
	
	/**
	 * Slot 0 holds row heights and slot 1 holds column widths, in the layout of getRowHeights and
	 * getColWidths. Writing stops at the shorter of the saved list and the current sheet, so 10
	 * saved heights on an 8-row sheet set only rows 1-8.
	 */
	private void applySizes(CalcCellSet cellSet,ArrayList list){
		ArrayList rHs = (ArrayList)list.get(0);
		int rows = cellSet.getRowCount();
		int r=0;
		while(r<rHs.size() && r<=rows-1){
			Float rh = (Float)rHs.get(r);
			CalcRowCell rc = cellSet.getCalcRowCell(r+1);
			rc.setHeight(rh.floatValue());
			r++;
		}
		ArrayList cWs = (ArrayList)list.get(1);
		int cols = cellSet.getColCount();
		int c=0;
		while(c<cWs.size() && c<=cols-1){
			Float cw = (Float)cWs.get(c);
			CalcColCell cc = cellSet.getColCell(c+1);
			cc.setWidth(cw.floatValue());
			c++;
		}
		List cells = (List)list.get(2);
		if(cells != null){
			for(int i=0;i<cells.size();i++){
				CalcNormalCell nc = (CalcNormalCell)cells.get(i);
			}
		}
	}
	
	public void setType(byte type){
		this.type = type;
	}
	
	public void setValue(Object value){
		this.value = value;
	}
	
}
