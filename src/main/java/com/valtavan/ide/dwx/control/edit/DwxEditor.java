/*
 * Turns edits on a spreadsheet-like grid (an EditControl over a DataList) into lists of atomic
 * commands: AtomicCell, AtomicDwx or anonymous IAtomicCmd objects. It passes them to an
 * UndoManager, mostly through undoManager.doing or executeCmd, so edits can be undone. Selection
 * lives in the public fields selectState, selectedRects, selectedRows and selectedCols, which
 * callers keep current; most builders read the first selected rectangle or these lists. Copy and
 * paste go through a shared CellSelection held in GV/GVDwx static fields plus the system clipboard
 * text. Many getX methods only build command lists, and a matching verb method runs them.
 */
package com.valtavan.ide.dwx.control.edit;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseCell;
import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.Area;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.IByteMap;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.dwx.AtomicDwx;
import com.valtavan.ide.dwx.GMDwx;
import com.valtavan.ide.dwx.GVDwx;
import com.valtavan.ide.dwx.UndoManager;
import com.valtavan.ide.dwx.dialog.DialogExpression;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

public class DwxEditor {
	/**
	 * Clear modes chosen by clear(): CLEAR replaces cells with blank cells, CLEAR_EXP drops
	 * expressions, CLEAR_VAL drops values.
	 */
	public static final byte CLEAR = 0;
	public static final byte CLEAR_EXP = 1;
	public static final byte CLEAR_VAL = 2;
	/**
	 * Hot-key codes read by shiftCells: HK_ALT_INSERT pushes cells down, HK_CTRL_INSERT pushes
	 * them right. They share byte values with other constant groups, so only pass them where a
	 * hot-key code is expected.
	 */
	public static final byte HK_ALT_INSERT = 3;
	public static final byte HK_CTRL_INSERT = 2;
	/**
	 * Paste options handled by applyPasteOption before the paste itself. PUSH_BOTTOM shifts with
	 * HK_ALT_INSERT (down) and PUSH_RIGHT with HK_CTRL_INSERT (right).
	 */
	public static final byte PASTE_OPTION_INSERT_COL = 2;
	public static final byte PASTE_OPTION_INSERT_ROW = 1;
	public static final byte PASTE_OPTION_NORMAL = 0;
	public static final byte PASTE_OPTION_PUSH_BOTTOM = 3;
	public static final byte PASTE_OPTION_PUSH_RIGHT = 4;

	private EditControl editControl;
	/**
	 * Local dirty flag; setDataChanged also passes the same value to the project tab.
	 */
	private boolean dataChanged;
	/**
	 * Holds one listener only; addGexListener replaces any earlier one instead of adding to a
	 * list.
	 */
	private IEditorListener gexListener;
	/**
	 * Warning text loaded once and shown when a merge or a paste would split an existing merged
	 * area.
	 */
	private String mergeErrorText;
	private MessageManager messages;
	/**
	 * Selection mode. 1 means cells (delete clears them), 3 means whole rows (selectedRows), 4
	 * means whole columns (selectedCols), and getProperty treats 2 as rows and columns together.
	 * It starts in cell mode.
	 */
	public byte selectState = 1;
	/**
	 * Each of these three vectors is public and read directly by the command builders.
	 * selectedRows and selectedCols hold boxed row or column numbers, and selectedRects holds
	 * CellRect objects.
	 */
	public Vector selectedCols;
	public Vector selectedRects;
	public Vector selectedRows;
	/**
	 * Every edit in this class is routed through this manager so it can be undone; it is created
	 * last in the constructor because it is given this editor.
	 */
	public UndoManager undoManager;

	public DwxEditor() {
		dataChanged = false;
		messages = IdeDwxMessage.get();
		selectedRects = new Vector();
		selectedCols = new Vector();
		selectedRows = new Vector();
		mergeErrorText = messages.getMessage("gexeditor.mergeerror");
		// The grid is built with the configured default row and column counts. Default sizes are
		// applied before the first draw, so the first paint already uses the configured row height
		// and column width.
		editControl = new EditControl(ConfigOptions.iRowCount, ConfigOptions.iColCount, true);
		applyDefaultSizes();
		editControl.draw();
		// Control events are forwarded to a DwxControlListener bound to this editor.
		DwxControlListener qcl = new DwxControlListener(this);
		editControl.addEditorListener(qcl);
		undoManager = new UndoManager(this);
	}

	/**
	 * Both accessors return the same EditControl, seen through its DwxControl type.
	 */
	public DwxControl getEditControl() {
		return editControl;
	}

	public DwxControl getComponent() {
		return editControl;
	}
	
	/**
	 * Works as a toggle for a border button. Setting 0 always yields a style-0 border. If the
	 * rectangle already has exactly settingBorder on the requested sides, a style-0 border is
	 * returned so applying it removes the line. Otherwise settingBorder is returned unchanged.
	 * Example: pressing "top = thin black" on cells whose top edges are all thin black gives a
	 * style-0 border.
	 */
	public BorderDefine getRectSetBorder(BorderDefine settingBorder, CellRect rect, byte setting) {
		BorderDefine noneBorder = new BorderDefine();
		noneBorder.setStyle((byte)0);
		if( setting == 0 ) return noneBorder;
		
		// getRectBorder returns null when the sides differ, and then the requested border is
		// applied as is.
		BorderDefine publicBorder = getRectBorder(rect, setting);
		
		if( publicBorder == null )return settingBorder;
		if(settingBorder.equals(publicBorder)) return noneBorder;
		else return settingBorder;
	}
	
	//返回指定类型的边框，是框选内已有边框的交集。返回null表示没有交集。
	public BorderDefine getRectBorder(CellRect rect, byte setting)
	{
		// Returns the border that all the requested edges share, or null as soon as one differs; a
		// null rectangle also gives null.
		if (null == rect) return null;
		
		BorderDefine border = null;
		int r , c;
		BorderDefine TB,BB,LB,RB;
		
		// Setting codes: 1 is the top edge of the first row, 2 the bottom of the last row, 3 the
		// left of the first column, 4 the right of the last column. 5 is the bottom of every row
		// except the last (inner horizontal lines), and 6 the right of every column except the
		// last. 8 needs all four outer edges equal, 9 all four sides of every cell, and 10 the
		// diagonals.
		switch(setting){
			case 1:
				border = getTBBorder(rect.getLeftTopPos());
				for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
					TB = getTBBorder(rect.getBeginRow(), c);
					if (!TB.equals(border)) return null;
				}
				break;
			case 2:
				border = getBBBorder(rect.getLeftBottomPos());										  
				for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
					BB = getBBBorder(rect.getEndRow(), c);
					if (!BB.equals(border)) return null;
				}
				break;
			case 3:
				border = getLBBorder(rect.getLeftTopPos());
				for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
					LB = getLBBorder(r, rect.getBeginCol());
					if (!LB.equals(border)) return null;
				}
				break;
			case 4:
				border = getRBBorder(rect.getRightTopPos());
				for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
					RB = getRBBorder(r, rect.getEndCol());
					if (!RB.equals(border)) return null;
				}
				break;
			case 5: 
				border = getBBBorder(rect.getLeftTopPos());
				// The strict < stops before the last row, so only lines between rows are compared.
				// Example: rows 2 to 5 check the bottoms of rows 2, 3 and 4.
				for (r = rect.getBeginRow(); r < rect.getEndRow(); r++)
					for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						BB = getBBBorder(r, c);
						if (!BB.equals(border)) return null;
					}
				break;
			case 6: 
				border = getRBBorder(rect.getLeftTopPos());
				for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++)
					for (c = rect.getBeginCol(); c < rect.getEndCol(); c++){
						RB = getRBBorder(r, c);
						if (!RB.equals(border)) return null;
					}
				break;
			case 8:
				border = getTBBorder(rect.getLeftTopPos());
				// The outer-edge check reuses the single-side results. Each side must be non-null
				// and equal to the one before it, so top, bottom, left and right all have to
				// match.
				TB = getRectBorder(rect, (byte)1);
				
				border = TB;
				if(TB == null) return null;
				
				BB = getRectBorder(rect, (byte)2);
				if(BB == null || !BB.equals(TB))return null;
				
				LB = getRectBorder(rect, (byte)3);
				if(LB == null || !LB.equals(BB))return null;
				
				RB = getRectBorder(rect, (byte)4);
				if(RB == null || !RB.equals(LB))return null;
				
				break;
			case 9:
				border = getTBBorder(rect.getLeftTopPos());
				for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++)
					for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						TB = getTBBorder(r, c);
						if (!TB.equals(border)) return null;
						
						BB = getBBBorder(r, c);
						if (!BB.equals(border)) return null;
						
						LB = getLBBorder(r, c);
						if (!LB.equals(border)) return null;
						
						RB = getRBBorder(r, c);
						if (!RB.equals(border)) return null;
					}
				break;
			case 10:
				border = getDiagonalBorder(rect.getLeftTopPos());
				for (r = rect.getBeginRow(); r <= rect.getEndRow(); r++)
					for (c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						TB = getDiagonalBorder(r, c);
						if (!TB.equals(border)) return null;
					}
				break;
			default:
				break;
		}
		// A clone is returned, so callers can change the result without touching the BorderDefine
		// built here.
		return (BorderDefine)border.clone();
	}

//-------------------------------单元格加边框等零件--------------------------------
	private BorderDefine getDiagonalBorder(int rowNo, int colNo) {
		// A missing cell gives a fresh default BorderDefine instead of failing. The top, bottom,
		// left and right getters below read the cell directly, so they need a position that holds
		// a cell.
		BorderDefine bd = new BorderDefine();
		NormalCell nc = (NormalCell)editControl.dataList.getCell(rowNo , colNo );
		if( nc != null ){
			bd.setColor(nc.getDiagonalColor());
			bd.setStyle(nc.getDiagonalStyle());
			bd.setWidth(nc.getDiagonalWidth());
		}
		return bd;
	}

	private BorderDefine getDiagonalBorder(CellLocation cp) {
		return getDiagonalBorder(cp.getRow(),cp.getCol());
	}

	private BorderDefine getBBBorder(CellLocation cp) {
		return getBBBorder(cp.getRow(),cp.getCol());
	}

	private BorderDefine getBBBorder(int rowNo, int colNo) {
		BorderDefine bd = new BorderDefine();
		NormalCell nc = (NormalCell)editControl.dataList.getCell(rowNo , colNo );
		bd.setColor(nc.getBBColor());
		bd.setStyle(nc.getBBStyle());
		bd.setWidth(nc.getBBWidth());
		return bd;
	}
	
	private BorderDefine getLBBorder(CellLocation cp) {
		return getLBBorder(cp.getRow(),cp.getCol());
	}
	
	private BorderDefine getLBBorder(int rowNo, int colNo) {
		BorderDefine bd = new BorderDefine();
	
		NormalCell nc = (NormalCell)editControl.dataList.getCell(rowNo , colNo);
		bd.setColor(nc.getLBColor());
		bd.setStyle(nc.getLBStyle());
		bd.setWidth(nc.getLBWidth());
	
		return bd;
	}
	
	private BorderDefine getRBBorder(CellLocation cp) {
		return getRBBorder(cp.getRow(),cp.getCol());
	}
	
	private BorderDefine getRBBorder(int rowNo, int colNo) {
		BorderDefine bd = new BorderDefine();
		NormalCell nc = (NormalCell)editControl.dataList.getCell(rowNo , colNo );
	
		bd.setColor(nc.getRBColor());
		bd.setStyle(nc.getRBStyle());
		bd.setWidth(nc.getRBWidth());
		return bd;
	}
	
	private BorderDefine getTBBorder(CellLocation cp) {
		return getTBBorder(cp.getRow(),cp.getCol());
	}
	
	private BorderDefine getTBBorder(int rowNo, int colNo) {
		BorderDefine bd = new BorderDefine();
		NormalCell nc = (NormalCell)editControl.dataList.getCell(rowNo , colNo );
	
		bd.setColor(nc.getTBColor());
		bd.setStyle(nc.getTBStyle());
		bd.setWidth(nc.getTBWidth());
		return bd;
	}

	/**
	 * Collects either the cells or their positions for a border setting. Both lists are filled in
	 * step, so index i in one matches index i in the other.
	 */
	private Vector getRectCellsOrPositions(CellRect rect,byte setting,boolean bGetCell)
	{
		if (null == rect) return null;
		Vector cells = new Vector();
		Vector poss = new Vector();

		int RB,RE,CB,CE;
		RB = rect.getBeginRow();RE = rect.getEndRow();
		CB = rect.getBeginCol();CE = rect.getEndCol();

		// Narrows the rectangle to the cells whose edge is affected. Example: rows 2 to 5 with
		// setting 5 (inner horizontal lines) gives rows 2 to 4. Setting 2 keeps only the last row,
		// and setting 3 keeps only the first column.
		if (setting == 5) RE = rect.getEndRow() - 1;
		else if (setting == 6) CE = rect.getEndCol() - 1;
		else if (setting == 1) RE = rect.getBeginRow();
		else if (setting == 2) RB = rect.getEndRow();
		else if (setting == 3) CE = rect.getBeginCol();
		else if (setting == 4) CB = rect.getEndCol();

		
		for (int r = RB; r <= RE; r++)
			for (int c = CB; c <= CE; c++) {
				CellLocation cp = new CellLocation(r, c);
				NormalCell nc = (NormalCell)editControl.dataList.getCell(r,c);
				// An object already collected is skipped, so a cell returned for several positions
				// is listed once. Vector.contains also matches null, so outside settings 5 and 6
				// only the first empty position is kept.
				if (cells.contains(nc)) continue;
				//内部横线、竖线只取存在的单元格
				if ((setting == 5 || setting == 6) && nc == null) continue;
				cells.add(nc);
				poss.add(cp);
			}
		if (bGetCell )
			return cells;
		return poss;
	}

	private Vector getRectPositions(CellRect rect, byte setting)
		{ return getRectCellsOrPositions( rect,setting,false); }

	public Vector getRectCells(CellRect rect, byte setting)
		{ return getRectCellsOrPositions( rect,setting,true); }

//------------------属性设置命令等零件--------------------------------------
	public Vector getSetProperty(IByteMap bm) {
		// Builds commands for every key/value pair of the map under the current selectState; keys
		// that give null (no selection) add nothing.
		Vector cmds = new Vector();
		if (bm == null) return cmds;
		for (int i = 0; i < bm.size(); i++) {
			Vector temp = getSetProperty( selectState, bm.getKey(i), bm.getValue(i) );
			if(temp != null)cmds.addAll(temp);
		}
		return cmds;
	}

	public Vector getSetProperty(byte type, byte property, Object value) {
		return getSetProperty(type,property,value,false);
	}
	
	/**
	 * Returns null, not an empty list, when nothing is selected, and setProperty reads that as
	 * failure. Types 1 and 2 touch each visible, existing cell in the selected rectangles, type 3
	 * each selected row header, and type 4 each selected column header. With setExp the value is
	 * stored as an expression string, otherwise as a plain value.
	 */
	public Vector getSetProperty(byte type, byte property, Object value,boolean setExp) {
		if(isNoRectSelected()) return null;
		Vector cmds = new Vector();

		Vector cells = ControlUtils.listSelectedCells(selectedRects);
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		
		switch(type){
			case 1:
			case 2:
				for (int i = 0; i < cells.size(); i++){
					CellLocation cp = (CellLocation)cells.get(i);
					// Cells in hidden rows or columns and empty positions are skipped, so a
					// property change never reaches what the user cannot see.
					if( isCellHidden(parser, cp)) continue;
					AtomicCell ac = new AtomicCell(editControl.dataList.getCell(cp.getRow(), cp.getCol()));
					ac.setProperty(property);
					if (setExp){
						ac.setExp(value==null? null : (String)value);
					}else{
						ac.setValue(value);
					}
					
					cmds.add(ac);
					// Setting a cell's value also queues a row-height command when the new text
					// needs it, so the value and the height change are undone together.
					if( property == AtomicCell.CELL_VALUE){
						ac = DwxControlListener.getCellHeightCmd( editControl,cp.getRow(), cp.getCol(), String.valueOf(value));
						if( ac != null ) cmds.add(ac);
					}
				}
				break;
			case 3:
				for (int r = 0; r < selectedRows.size(); r++){
					RowCell cell = (RowCell)editControl.getDataList().getRowCell(((Integer)selectedRows.get(r)).intValue());
					if( cell != null ){
						AtomicCell ac = new AtomicCell(cell);
						ac.setProperty(property);
						if (setExp){
							ac.setExp(value==null? null : (String)value);
						}else{
							ac.setValue(value);
						}
						cmds.add(ac);
					}
				}
				break;
			case 4:
				for (int c = 0; c < selectedCols.size(); c++){
					ColCell cell = (ColCell)editControl.getDataList().getColCell(((Integer)selectedCols.get(c)).intValue());
					if( cell != null ){
						AtomicCell ac = new AtomicCell(cell);
						ac.setProperty(property);
						if (setExp){
							ac.setExp(value==null? null : (String)value);
						}else{
							ac.setValue(value);
						}
						cmds.add(ac);
					}
				}
				break;
			default:
				break;
		}
		return cmds;
	}

	/**
	 * A position counts as hidden when its row or its column is invisible, and also when it holds
	 * no cell, so callers can skip both cases with one check.
	 */
	private boolean isCellHidden(DataListParser parser, CellLocation cp) {
		if( !(parser.isRowVisible(cp.getRow()) &&
			  parser.isColVisible(cp.getCol())) ) return true;
		NormalCell cell = (NormalCell)editControl.getDataList().getCell(cp.getRow(), cp.getCol());
		if(cell == null) return true;
		return false;
	}
	
	//获取边框设置命令集
	public Vector getSetBorder(BorderDefine border, byte setting, CellRect rect) {
		// The short form always takes merged neighbours into account.
		return getSetBorder( border,setting,rect,true);
	}

	public Vector getBorderAtomics(BaseCell nc, byte property, BorderDefine border) {
		return getBorderAtomics(nc,property, border,true);
	}
	
	//获取设置单元格边框的动作集合，必要时先清除相邻单元格的对应边框
	public Vector getBorderAtomics(BaseCell nc, byte property, BorderDefine border, boolean careMerge) {
		// Returns the commands for one side of one cell. Neighbour edges are cleared first, so the
		// line drawn between two cells has a single owner. If the neighbour's facing edge is
		// visible and differs from the new border, it is set to style 0 with its colour and width
		// kept. An identical edge is left alone. The last command sets nc's own side.
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		Vector cmds = new Vector();
		BorderDefine emptyBd = new BorderDefine();
		emptyBd.setStyle((byte)0);
		
		int row = nc.getRow();
		int col = nc.getCol();
		
		AtomicCell ac;
		switch(property){
			case AtomicCell.CELL_LEFTBORDER:
				// Column 1 has no left neighbour; the matching guards below skip the last column,
				// row 1 and the last row.
				if(col > 1){
					BaseCell leftCell = parser.getCell(row, col - 1);
					if(leftCell != null && leftCell.getRBStyle() != 0){
						if(leftCell.getRBColor() == border.getColor() &&
							leftCell.getRBStyle() == border.getStyle() && leftCell.getRBWidth() == border.getWidth()){
						}else{
							Area area = parser.getInMergedArea(row, col - 1, editControl.getMergedAreas());
							// When the left neighbour belongs to a merged area whose right edge
							// lies on this line, the whole area's right edge is cleared. Clearing
							// only one cell would leave the rest of that edge drawn. careMerge
							// false on the inner call stops the clearing from spreading again.
							if(careMerge && area != null && area.getEndCol() == col - 1){
								cmds.addAll(getSetBorder(emptyBd, (byte)4, new CellRect(area), false));
							}else{
								ac = new AtomicCell(leftCell);
								ac.setProperty(AtomicCell.CELL_RIGHTBORDER);
								// Only the style goes to 0; colour and width are kept so that undo
								// and the border queries still see the old values.
								ac.setValue(new BorderDefine((byte)0, leftCell.getRBColor(), leftCell.getRBWidth()));
								cmds.add(ac);
							}
						}
					}
				}
				break;
			case AtomicCell.CELL_RIGHTBORDER:
				if(col < parser.getColCount()){
					BaseCell rightCell = parser.getCell(row, col + 1);
					if(rightCell != null && rightCell.getLBStyle() != 0){
						if(rightCell.getLBColor() == border.getColor() &&
								   rightCell.getLBStyle() == border.getStyle() && rightCell.getLBWidth() == border.getWidth()){
						}else{
							Area area = parser.getInMergedArea(row, col + 1, editControl.getMergedAreas());
							if(careMerge && area != null && area.getBeginCol() == col+ 1){
								cmds.addAll(getSetBorder(emptyBd, (byte)3, new CellRect(area), false));
							}else{
								ac = new AtomicCell(rightCell);
								ac.setProperty(AtomicCell.CELL_LEFTBORDER);
								ac.setValue(new BorderDefine((byte)0,rightCell.getLBColor(),rightCell.getLBWidth()));
								cmds.add(ac);
							}
						}
					}
				}
				break;
			case AtomicCell.CELL_TOPBORDER:
				if(row > 1){
					BaseCell topCell = parser.getCell(row - 1, col);
					if(topCell != null && topCell.getBBStyle() != 0){
						if(topCell.getBBColor() == border.getColor() &&
							topCell.getBBStyle() == border.getStyle() && topCell.getBBWidth() == border.getWidth()){
						}else{ 
							Area area = parser.getInMergedArea(row - 1,  col, editControl.getMergedAreas());
							if(careMerge && area != null && area.getEndRow() ==  row - 1){
								cmds.addAll(getSetBorder(emptyBd, (byte)2, new CellRect(area), false));
							}else{
								ac = new AtomicCell(topCell);
								ac.setProperty(AtomicCell.CELL_BOTTOMBORDER);
								ac.setValue(new BorderDefine((byte)0, topCell.getBBColor(), topCell.getBBWidth()));
								cmds.add(ac);
							}
						}
					}
				}
				break;
			case AtomicCell.CELL_BOTTOMBORDER:
				if(row < parser.getRowCount()){
					BaseCell bottomCell = parser.getCell(row + 1, col);
					if(bottomCell != null && bottomCell.getTBStyle() != 0){
						if(bottomCell.getTBColor() ==  border.getColor() &&
						   bottomCell.getTBStyle() == border.getStyle() && bottomCell.getTBWidth() == border.getWidth()){
						}else{
							Area area = parser.getInMergedArea(row + 1, col, editControl.getMergedAreas());
							if(careMerge && area != null && area.getBeginRow() == row+ 1){
								cmds.addAll(getSetBorder(emptyBd, (byte)1, new CellRect(area), false));
							}else{
								ac = new AtomicCell(bottomCell);
								ac.setProperty(AtomicCell.CELL_TOPBORDER);
								ac.setValue(new BorderDefine((byte)0, bottomCell.getTBColor(), bottomCell.getTBWidth()));
								cmds.add(ac);
							}
						}
					}
				}
				break;
			default:
				break;
			}
			// The own-side command is added after any neighbour clearing, so when the list runs
			// the neighbours are cleared before this side is set.
			ac = new AtomicCell(nc);
			ac.setProperty(property);
			ac.setValue(border);
			cmds.add(ac);
		return cmds;
	}

	//返回在指定区域内给单元格加边框的命令集,如果相邻单元格都有边框则先去除
	public Vector getSetBorder(BorderDefine border, byte setting, CellRect rect, boolean careMerge) {
		// Setting codes are the same as in getRectBorder. 0 and 9 set all four sides of every
		// visible cell, 1 to 6 set one side on the narrowed positions, 8 sets the four outer
		// edges, and 10 sets diagonals.
		Vector cmds = new Vector();
		// Style -11 makes this return an empty list.
		if(border.getStyle() == BorderDefine.LINE_NOTMODIFIED) return cmds;
		
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		
		Vector poss;
		CellLocation cp;
		
		switch( setting ){
		case 0:
		case 9:
			poss = getRectPositions(rect, setting);
			for( int i= 0; i< poss.size(); ++i){
				cp = (CellLocation) poss.get(i);
				// Hidden or empty positions get no border; the check runs per position because
				// hidden rows or columns can sit inside the rectangle.
				if( isCellHidden(parser, cp)) continue;
				BaseCell bc = parser.getCell(cp.getRow(), cp.getCol());
				cmds.addAll(getBorderAtomics(bc, AtomicCell.CELL_TOPBORDER,border, careMerge));
				cmds.addAll(getBorderAtomics(bc, AtomicCell.CELL_BOTTOMBORDER,border, careMerge));
				cmds.addAll(getBorderAtomics(bc, AtomicCell.CELL_LEFTBORDER,border, careMerge));
				cmds.addAll(getBorderAtomics(bc, AtomicCell.CELL_RIGHTBORDER,border, careMerge));
				
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5: 
		case 6: 
		   poss = getRectPositions(rect, setting);
		   if(poss == null)return cmds;
		  
		   // Maps the rectangle-level setting to the side written on each cell. Inner horizontal
		   // lines (5) are stored as bottom borders and inner vertical lines (6) as right borders.
		   byte setType = 0;
		   if (setting == 1) setType = AtomicCell.CELL_TOPBORDER;
		   if (setting == 2
			   || setting == 5) setType = AtomicCell.CELL_BOTTOMBORDER;
		   if (setting == 3) setType = AtomicCell.CELL_LEFTBORDER;
		   if (setting == 4
			   || setting == 6) setType = AtomicCell.CELL_RIGHTBORDER;
		   
		   for( int i= 0; i< poss.size(); ++i){
				cp = (CellLocation) poss.get(i);
				if( isCellHidden(parser, cp)) continue;
				cmds.addAll(getBorderAtomics(parser.getCell(cp.getRow(), cp.getCol()),setType, border, careMerge));
		   }
		   break;
		
		case 8:
			// The outer-edge case goes through the three-argument form, so merged neighbours are
			// always considered here whatever careMerge was passed.
			Vector cmd = getSetBorder(border, (byte)1, rect);
			cmds.addAll(cmd);
			cmd = getSetBorder(border, (byte)2, rect);
			cmds.addAll(cmd);
			cmd = getSetBorder(border, (byte)3, rect);
			cmds.addAll(cmd);
			cmd = getSetBorder(border, (byte)4, rect);
			cmds.addAll(cmd);
			break;
		case 10:
			poss = getRectPositions(rect, setting);
			for( int i= 0; i< poss.size(); ++i){
				cp = (CellLocation) poss.get(i);
				if( isCellHidden(parser, cp)) continue;
				// Diagonals are not shared with neighbours, so one command per cell is enough.
				cmds.add(getDiagonalAtomic(parser.getCell(cp.getRow(), cp.getCol()), border));
			}
			break;
		default:
			break;
		}
		return cmds;
	}

	//设置单元格斜线的命令，执行后返回恢复原斜线的命令
	private IAtomicCmd getDiagonalAtomic(final BaseCell bc, final BorderDefine border) {
		// Each execute first builds a command holding the cell's current diagonal, then applies
		// the new one and returns the saved command as the undo. Example: executing "thin" on a
		// cell without a diagonal returns a command that puts back the empty diagonal, and running
		// that returns one that puts back "thin".
		return new IAtomicCmd() {
			public IAtomicCmd execute() {
				// The old values have to be read before the setters below overwrite them.
				IAtomicCmd undo = getDiagonalAtomic(bc, new BorderDefine(bc.getDiagonalStyle(), bc.getDiagonalColor(), bc.getDiagonalWidth()));
				bc.setDiagonalStyle(border.getStyle());
				bc.setDiagonalColor(border.getColor());
				bc.setDiagonalWidth(border.getWidth());
				return undo;
			}
		};
	}
	
//>!格式刷	
	public void refreshCursor() {
		// Shows a hand cursor while the format brush is active, and the default cursor otherwise.
		// It acts on the shared GVDwx.dwxEditor and not on this instance.
		if(GVDwx.bIsBrushing){
			GVDwx.dwxEditor.getComponent().getParent().setCursor(
				Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			GVDwx.dwxEditor.getComponent().getParent().setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Both overloads pass the work to the undo manager and always report true.
	 */
	public boolean executeCmd(IAtomicCmd aCell) {
		undoManager.doing(aCell);
		return true;
	}

	public boolean executeCmd(Vector cmds) {
		undoManager.doing(cmds);
		return true;
	}

//--------undo --------------
	public boolean undo() {
		// The active cell is saved and restored around undo, so undoing an edit does not leave the
		// cursor somewhere else; redo does not do this.
		if (undoManager.canUndo()) {
			CellLocation cp = editControl.getActiveCell();
			undoManager.undo();
			editControl.setActiveCell(cp);
			return true;
		}

		return false;
	}
	
	public boolean redo(){
		if(undoManager.canRedo()){
			undoManager.redo();
			return true;
		}
		return false;
	}

	public boolean canUndo() {
		return undoManager.canUndo();
	}

	public boolean canRedo() {
		return undoManager.canRedo();
	}

	public void addGexListener(IEditorListener listener) { 
		gexListener = listener;
	}

	public IEditorListener getGexListener() {
		return gexListener;
	}

	//------------单元格填充,从剪贴板-------------
	public boolean canPaste() {
		// Paste is offered when an in-app selection exists or the system clipboard holds non-empty
		// text.
		if (GVDwx.cellSelection != null) return true;
		if (StringUtils.isValidString(GM.clipBoard())) return true;
		return false;
	}

	public boolean paste(){
		return paste(PASTE_OPTION_NORMAL);
	}

	public boolean paste(byte pasteOption){
		return paste(true, pasteOption);
	}
	
	private CellSelectListener getCellSelectListener(){
		// Relies on the first mouse listener of the content panel being a CellSelectListener; the
		// cast fails if another listener is registered first.
		return (CellSelectListener)editControl.getContentPanel().getMouseListeners()[0];
	}
	
	private boolean applyPasteOption(CellRect rect, byte option){
		return applyPasteOption(rect, option, false);
	}
	
	/**
	 * Makes room before a paste: it inserts rows or columns, or pushes existing cells down or
	 * right, over a rectangle the size of the data to be pasted. A failed push shows a message and
	 * returns false, and paste then stops. With resumeCs the selection captured on entry is stored
	 * back, so the paste that follows uses it.
	 */
	private boolean applyPasteOption(CellRect rect, byte option, boolean resumeCs){
		CellSelection cs =  GV.cellSelection;
		switch(option){
			case PASTE_OPTION_INSERT_ROW:
				insertRow(rect,true);
				break;
			case PASTE_OPTION_INSERT_COL:
				insertCol(rect,true);
				break;
			case PASTE_OPTION_PUSH_BOTTOM:
				try{
					shiftCells(HK_ALT_INSERT, rect);
				}catch(Exception x){
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.notenoughcol"));
					return false;
				}
				break;
			case PASTE_OPTION_PUSH_RIGHT:
				try{
					shiftCells(HK_CTRL_INSERT, rect);
				}catch(Exception x){
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.notenoughrow"));
					return false;
				}
				break;
			default:
				break;
		}
		if(resumeCs){
			GV.cellSelection = cs;
		}
		return true;
	}
	
	/**
	 * Paste entry point. With an option the selection shrinks to its top-left cell, which becomes
	 * the paste origin. An in-app selection is preferred while its saved clipboard text still
	 * equals the system clipboard; otherwise clipboard text is parsed into a matrix. Example: text
	 * with 3 rows and 2 columns and INSERT_ROW at row 4, column 2 gives targetArea rows 4 to 6,
	 * columns 2 to 3.
	 */
	public boolean paste(boolean pasteFormat, byte pasteOption){
		int curRow = 1, curCol = 1;
		
		if (pasteOption != PASTE_OPTION_NORMAL){
			CellRect cr = getSelectedRect();
			selectedRects.clear();
			curRow = cr.getBeginRow();
			curCol = cr.getBeginCol();
			selectedRects.add(new CellRect(curRow, curCol, 1, 1));
		}
		
		// Several rectangles give no single target origin, so the paste is refused.
		if (isMultiRectSelected()) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.multipaste"));
			return false;
		}
		
		CellRect targetArea = new CellRect(curRow, curCol, 1, 1);
		if (GV.cellSelection != null) {
			Object clip = GV.cellSelection.systemClip;
			// If another program replaced the clipboard since the copy, the strings no longer
			// match and the code falls through to the plain-text paste.
			if (clip != null && clip.equals(GM.clipBoard())) {
				if(pasteOption != PASTE_OPTION_NORMAL){
					targetArea.setRowCount(GV.cellSelection.rect.getRowCount());
					targetArea.setColCount(GV.cellSelection.rect.getColCount()); 
					
					// The in-app selection is restored after the insert or shift, and optionPaste
					// true tells pasteCellSelection not to re-mark it.
					if(applyPasteOption(targetArea, pasteOption, true))
						return pasteCellSelection(pasteFormat, true);
					else
						return false;
				}else{
					return pasteCellSelection(pasteFormat);
				}
			}
		} 
		
		if (StringUtils.isValidString(GM.clipBoard())){
			if(pasteOption != PASTE_OPTION_NORMAL){
				String data = GM.clipBoard();
				if(StringUtils.isValidString(data)){
					Matrix matrix = GM.string2Matrix(data);
					targetArea.setRowCount(matrix.getRowSize());
					targetArea.setColCount(matrix.getColSize());
					
					if(!applyPasteOption(targetArea, pasteOption))
						return false;
				}
			}
			return pasteText();
		}

		return false;
	}
	
	public boolean paste(boolean pasteFormat) {
		return paste(pasteFormat, PASTE_OPTION_NORMAL);
	}

	private boolean pasteCellSelection(boolean pasteFormat){
		return pasteCellSelection(pasteFormat, false);
	}
	
	/**
	 * Pastes the in-app selection at the top-left of the selected rectangle, resized to the source
	 * matrix. The AtomicDwx PASTE_SELECTION command is added last, after any row or column
	 * appends, and everything runs in one doing call. A paste refused over merged areas therefore
	 * returns before any command has run, including the appends.
	 */
	private boolean pasteCellSelection(boolean pasteFormat, boolean optionPaste) {
		CellSelection cs = GV.cellSelection;
		if(cs == null) return false;
		
		CellRect targetRect = getSelectedRect();
		if( targetRect == null ) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.selecttarget"));
			return false;
		}
		
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		ICellSet srcCellSet = cs.srcCellSet;
		DataListParser srcParser = new DataListParser((DataList) srcCellSet, true);
		
		targetRect.setColCount(cs.matrix.getColSize());
		targetRect.setRowCount( cs.matrix.getRowSize());
		// Counts as a cut only when the source is this same data list; a cut taken from another
		// list is pasted like a copy.
		boolean isCut = srcCellSet == editControl.getDataList() && cs.isCutStatus();
		
		Vector cmds = new Vector();
		if( !isCut ) {                                               //非剪切的时候进行的增行列
			int hideRowCount = 0;
			// Hidden rows after the target start are skipped when pasting, so they are counted to
			// see how many rows the paste really uses.
			for( int r = targetRect.getBeginRow(); r <= editControl.dataList.getRowCount(); r++ ) {
				if( !(parser.isRowVisible(r) )) hideRowCount++;
			}
	
			if( targetRect.getEndRow() + hideRowCount > editControl.dataList.getRowCount() )	//行不够粘
			{
				// Example: a list of 10 rows, a target starting at row 8 with 4 rows (end row 11)
				// and one hidden row among rows 8 to 10 gives 11 + 1 - 10 = 2 rows appended.
				int addRowCount =  targetRect.getEndRow() + hideRowCount - editControl.dataList.getRowCount();
				cmds.add(getAppendRows( addRowCount ));
			}
	
			int hideColCount = 0;
			for( int c = targetRect.getBeginCol(); c <= editControl.dataList.getColCount(); c++ ) {
					if( !(parser.isColVisible(c) )) hideColCount++;
			}
	
			if( targetRect.getEndCol() + hideColCount > editControl.dataList.getColCount() )	//列不够粘
			{
				int addColCount =  targetRect.getEndCol() + hideColCount - editControl.dataList.getColCount();
				cmds.add(getAppendCols( addColCount ));
			}
	
			// The merge check normally uses the selected area. A single selected cell, or a single
			// whole row or column matching the copied selection's mode, is replaced by the target
			// rectangle, so the check covers where the data will land.
			Area area = editControl.getSelectedArea(0);
			
			if(area.getEndRow() == area.getBeginRow() && area.getBeginCol() == area.getEndCol()){
				area = new Area(targetRect.getBeginRow(), targetRect.getBeginCol(), targetRect.getEndRow(), targetRect.getEndCol());
			}else if(selectState == cs.selectState && ((selectState == 3 && selectedRows.size() == 1)
					|| (selectState == 4 && selectedCols.size() == 1))){
				area = new Area(targetRect.getBeginRow(), targetRect.getBeginCol(), targetRect.getEndRow(), targetRect.getEndCol());
			}
	
			int rc = -1;
			
			int rows = editControl.getDataList().getRowCount();
			int cols = editControl.getDataList().getColCount();
			
			// rc and cc count only visible positions, as judged by the source parser. The modulo
			// wraps them into the matrix, so a larger area repeats the source. Example: a 2-row
			// matrix over a 5-row area reads source rows 0, 1, 0, 1, 0.
			for(int row = area.getBeginRow(); row <= area.getEndRow(); row ++){
				if (row > rows || !srcParser.isRowVisible(row)){
					continue;
				}
				rc ++;
				int cc = -1;
				for(int col = area.getBeginCol(); col <= area.getEndCol(); col++){
					if(col > cols  || !srcParser.isColVisible(col) ) {
						continue;
					}
					cc ++;
					NormalCell nc = (NormalCell)cs.matrix.get(rc % targetRect.getRowCount(), cc % targetRect.getColCount());
					// 判断单元格在粘贴到目的地时候所在的区域是否可以合并
					if(nc == null || !srcParser.isMerged(nc.getRow(), nc.getCol())  //数据源未合并
							|| parser.inMergedArea(row, col, editControl.getMergedAreas()))      // 数据目标处于合并状态
						continue;
					
					Area mergedArea = srcParser.getMergedArea(nc.getRow(), nc.getCol());
					if(mergedArea == null) continue;
					
					// The source merged area is moved by the same offset as its top-left cell.
					// Example: a 2x2 merge copied from (3,3) and landing at (6,5) is checked as
					// rows 6 to 7, columns 5 to 6.
					CellRect tmpRect = new CellRect(mergedArea);
					tmpRect.offset(row - nc.getRow(), col - nc.getCol());
					if(!canMergeRect(tmpRect)){ //源单元格如果是合并单元格则看粘贴后会不会导致合并错误
						JOptionPane.showMessageDialog(GV.appFrame, mergeErrorText, messages.getMessage("gexeditor.prompt"),
								JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
		}else{     //剪切动作
			// A cut becomes a move of the source rectangle, and the paste command follows it in
			// the same list.
			cmds = GMDwx.getMoveRectCmd(this, cs.rect, targetRect); 
			GM.clipBoard(null);
		}
		
		// The format flag is stored on the shared selection before the command is queued, so the
		// command reads it when it runs.
		cs.setPasteFormat(pasteFormat);
		AtomicDwx ar = new AtomicDwx( editControl);
		ar.setType( AtomicDwx.PASTE_SELECTION);  
		ar.setRect( targetRect);
		ar.setValue( cs);

		cmds.add( ar );
		undoManager.doing(cmds);
		
		// After a normal copy-paste the selection is marked in the control again; cut and option
		// pastes skip this step.
		if(!isCut && !optionPaste){
			editControl.resetCellSelection(cs);
		}
		return true;
	}

	/**
	 * Pastes clipboard text as a matrix at the selected rectangle's top-left. Missing rows and
	 * columns are appended at once, through their own doing calls, before the
	 * PASTE_STRINGSELECTION command runs, so they are separate undo entries from the paste.
	 */
	private boolean pasteText() {
		CellRect targetRect = getSelectedRect();
		if( targetRect == null ) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.selecttarget"));
			return false;
		}

		String data = GM.clipBoard();
		if( !StringUtils.isValidString( data )) return false;

		Matrix matrix = GM.string2Matrix( data);
		targetRect.setColCount(matrix.getColSize());
		targetRect.setRowCount( matrix.getRowSize());
		
		if( targetRect.getEndRow() > editControl.dataList.getRowCount() ){	//行不够粘
			// Example: a 5-row matrix starting at row 18 of a 20-row list ends at row 22, so 2
			// rows are appended.
			int addRowCount = targetRect.getEndRow() - editControl.dataList.getRowCount();
			appendRows(addRowCount);
		}

		if( targetRect.getEndCol() > editControl.dataList.getColCount() ){	//列不够粘
				int addColCount = targetRect.getEndCol() - editControl.dataList.getColCount();
				appendCols(addColCount);
		}

		AtomicDwx ar = new AtomicDwx( editControl);
		ar.setType( AtomicDwx.PASTE_STRINGSELECTION);
		ar.setRect( targetRect);
		ar.setValue( matrix );
		undoManager.doing(ar);
		return true;
	}

	private Matrix getRectMatrix(CellRect rect) {
		// Copies the cell contents of the rectangle into a matrix whose rows and columns match the
		// rectangle.
		return GMDwx.getMatrixCells( editControl.dataList, rect);
	}

//--------------Copy/cut/delete --------------
	private boolean copyToClipboard(boolean isCutStatus){
		// Copy and cut share this path; it needs exactly one selected rectangle.
		if (isNoRectSelected()) return false;
		if (isMultiRectSelected()) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.multicopy"));
			return false;
		}
		
		CellRect cr = getSelectedRect();
		Matrix matrix = getRectMatrix(cr);
		// The new selection remembers the source list, so a later paste can tell whether it is a
		// cut within the same list.
		GVDwx.cellSelection = new CellSelection( matrix, cr, editControl.getDataList());

		DataList dataList = editControl.dataList;
		ArrayList headers = new ArrayList();
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		// Only the headers of visible rows are kept, in order, matching the visible positions that
		// paste walks through; columns are handled the same way below.
		for(int r = cr.getBeginRow(); r <= cr.getEndRow(); r++){
			if (parser.isRowVisible(r)){
				headers.add(dataList.getRowCell(r));
			}
			GVDwx.cellSelection.rowHeaderList = headers;
		}
		headers = new ArrayList();
		for(int c = cr.getBeginCol(); c <= cr.getEndCol(); c++){
			if (parser.isColVisible(c)){
				headers.add(dataList.getColCell(c));
			}
			GVDwx.cellSelection.colHeaderList = headers;
		}
		
		// The selection mode is recorded so a later paste can compare it with the mode at the
		// target.
		GVDwx.cellSelection.setSelectState(selectState);
		if (isCutStatus){
			GVDwx.cellSelection.setCutStatus();		
		}
		// The same text is put on the system clipboard and stored as systemClip. paste treats the
		// in-app selection as current only while these two still match.
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		String strCS = GMDwx.getCellSelectionString(matrix, false);
		cb.setContents(new StringSelection(strCS),null);
		GVDwx.cellSelection.systemClip = strCS;
		
		// The control is told about the new selection so it can show it.
		editControl.resetCellSelection(GVDwx.cellSelection);
		return true;
	}
	
	public boolean copy() {
		return copyToClipboard(false);
	}

	public boolean cut() {
		if (isMultiRectSelected()) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.multicut"),
					messages.getMessage("gexeditor.prompt"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		copyToClipboard(true);
		return true;
	}

	/**
	 * In cell mode it clears contents without removing anything. In column or row mode it deletes
	 * the selection, but never every column or every row. Any other mode does nothing and returns
	 * true.
	 */
	public boolean delete() {
		if (selectState == 1) {
			clear(CLEAR);
			return true;
		} else {
			DataList dataList = editControl.dataList;
			int TOTAL_ROWS = dataList.getRowCount();
			int TOTAL_COLS = dataList.getColCount();
			if (selectState == 4) {
				if (TOTAL_COLS == selectedCols.size()) {
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.delallcol"),
							messages.getMessage("gexeditor.prompt"), JOptionPane.WARNING_MESSAGE);
					return false;
				}
				deleteSelectedCols();
			}else if (selectState == 3) {
				if (TOTAL_ROWS == selectedRows.size()) {
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.delallrow"),
							messages.getMessage("gexeditor.prompt"), JOptionPane.WARNING_MESSAGE);
					return false;
				}
				return deleteSelectedRows();
			}
			return true;
		} 
	}
	
	/**
	 * Removes every row whose level matches the level of some selected row. Each remaining row
	 * drops by the number of those levels below its own level. Example: selected rows at level 1,
	 * and a row at level 3, gives upLevel 1, so it becomes level 2. Level changes are queued
	 * before removals and everything runs in one doing call.
	 */
	public boolean deleteGroup(){
		DataList dataList = editControl.dataList;
		int rowCount = dataList.getRowCount();
		if (selectState == 3 && rowCount == selectedRows.size()) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.delallrow"),
					messages.getMessage("gexeditor.prompt"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(isNoRectSelected()){
			JOptionPane.showMessageDialog(GV.appFrame, "请选择要删除的组。");
			return false;
		}
		int count = selectedRows.size ();
		
		int[] rows = new int[count];
		IntArrayList levels = new IntArrayList();
		int level;
		for(int i = 0; i < count; i++){
			rows[i] = ((Number)selectedRows.get(i)).intValue();
			level = dataList.getRowCell(rows[i]).getLevel ();
			if(!levels.containsInt (level)){
				levels.addInt(level);
			}
		}	
	
		Arrays.sort(rows);
		count = editControl.dataList.getRowCount ();
		int cc = editControl.dataList.getColCount ();
		int tmpLevel;
		
		Vector cmds = new Vector();
		Vector delCmds = new Vector();
		// Rows are walked from the bottom up, so each REMOVE_ROW index refers to a row that
		// earlier removals have not shifted.
		for(int row = count; row >= 1; row --){
			level = editControl.dataList.getRowCell (row).getLevel ();
			if (!levels.containsInt (level)){
				int upLevel = 0;
				for(int i = 0; i < levels.size (); i++){
					tmpLevel = levels.getInt (i);
					if(level > tmpLevel){
						upLevel ++;
					}
				}
				if(upLevel > 0){
					AtomicCell ac = new AtomicCell (editControl.dataList.getRowCell (row));
					ac.setProperty (AtomicCell.ROW_LEVEL);
					ac.setValue (new Integer(level - upLevel));
					cmds.add(ac);
				}
			}else{
				AtomicDwx aqr = new AtomicDwx(editControl);
				aqr.setType(AtomicDwx.REMOVE_ROW);
				aqr.setRect(new CellRect(row,1,1,cc));
				delCmds.add (aqr);
			}
		}

		// If every row would go, nothing runs and a warning is shown instead.
		if (delCmds.size() == count) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.delallrow"),
					messages.getMessage("gexeditor.prompt"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		cmds.addAll(delCmds);		
		undoManager.doing(cmds);
		// After the change, a selection reaching past the smaller list is cleared so it does not
		// point at rows that are gone.
		Vector rects = getSelectedRects();
		for( int i=0; i< rects.size(); i++ ) {
			CellRect rect = ( CellRect ) rects.get(i);
			if( rect != null ) {
				DataList cs = editControl.getDataList();
				if( rect.getEndRow() > cs.getRowCount() || rect.getEndCol() > cs.getColCount() ) {
					editControl.clearSelectedAreas();
					return true ;
				}
			}
		}
		return true;
	}

	/**
	 * Deletes the selected rows while keeping group rules. A selected row is a group's main row
	 * when it is row 1 or the row above it has a lower level. Example: levels 1, 2, 2 make row 2 a
	 * main row. A main row is deleted only after its group fields have moved to the next
	 * same-level row that is not selected.
	 */
	private boolean deleteSelectedRows() {
		Vector cmds = new Vector();
		int count = selectedRows.size();
		int level, preLevel;
		int []rows = new int[count];
		for(int i = 0; i < count; i++){
			rows[i] = ((Number)selectedRows.get(i)).intValue();
		}
		Arrays.sort(rows);

		DataList dl = editControl.dataList;
		int rowCount = dl.getRowCount();
		boolean isMain, allSelected;
		int groupRow = 1,tmpLevel;
		
		AtomicCell ac;
		IntArrayList delRows = new IntArrayList();
		for (int i = 0; i < count; i++) {
			int row = rows[i];
			level = dl.getRowCell(row).getLevel ();

			if(row == 1){
				isMain = true;
			}else{
				preLevel = dl.getRowCell (row - 1).getLevel ();
				isMain = preLevel < level;
			}

			if (isMain) {
				// A main row that is the last row of the list is skipped and stays.
				if(row == rowCount){
					continue;
				}
				
				allSelected = true;
				// Scans below the main row. A row of a different level ends the scan with
				// allSelected still true. The first same-level row that is not selected becomes
				// groupRow, the row that takes over the group fields.
				for (int j = row + 1; j <= rowCount; j++){
					tmpLevel = dl.getRowCell (j).getLevel ();
					if (tmpLevel != level) {
						allSelected = true;
						break;
					}
					if(!containsRow(j, rows)){
						allSelected = false;
						groupRow = j;
						break;
					}
				}

				// No unselected row to take over the group was found, so the whole delete is
				// refused with a message.
				if(allSelected){
					JOptionPane.showMessageDialog(GV.appFrame, "第"+level+"层不能没有主行。");
					return false; 
				}

				// groupRow starts at 1 and keeps its value from earlier main rows, so it is only
				// meaningful after the scan above has set it.
				ac = new AtomicCell (dl.getRowCell (groupRow));
				ac.setProperty (AtomicCell.ROW_GROUPFIELDS);
				ac.setValue (((RowCell)dl.getRowCell (row)).getGroupFields () );
				cmds.add(ac);
				delRows.addInt(row);
			}else{
				delRows.addInt (row);
			}

		}

		if(delRows.isEmpty()){
			return false;
		}
		
		rows = delRows.toIntArray ();
		Arrays.sort(rows);
		
		int cc = dl.getColCount();
		// Removals run from the highest row down, so each index stays valid while earlier removals
		// run.
		for (int r = rows.length - 1; r >=0; r--) {
			AtomicDwx aqr = new AtomicDwx(editControl);
			aqr.setType(AtomicDwx.REMOVE_ROW);
			aqr.setRect(new CellRect(rows[r],1,1,cc));
			cmds.add(aqr);
		}
		
		undoManager.doing(cmds);
		Vector rects = getSelectedRects();
		for( int i=0; i< rects.size(); i++ ) {
			CellRect rect = ( CellRect ) rects.get(i);
			if( rect != null ) {
				DataList cs = editControl.getDataList();
				if( rect.getEndRow() > cs.getRowCount() || rect.getEndCol() > cs.getColCount() ) {
					editControl.clearSelectedAreas();
					return true ;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Linear search; the arrays here hold the selected rows only.
	 */
	private boolean containsRow(int row, int []rows){
		for(int i = 0; i < rows.length; i++){
			if(row == rows[i]){
				return true;
			}
		}		
		return false;
	}

	private void deleteSelectedCols() {
		// Queues one REMOVE_COL for each selected rectangle, not for each entry in selectedCols,
		// then clears a selection that ends past the new size.
		Vector cmds = new Vector();
		for (int i = 0; i < selectedRects.size(); i++) {
			CellRect rect = (CellRect) selectedRects.get(i);
			AtomicDwx aqc = new AtomicDwx(editControl);
			aqc.setType(AtomicDwx.REMOVE_COL);
			aqc.setRect(rect);
			cmds.add(aqc);
		}
		undoManager.doing(cmds);
		Vector rects = getSelectedRects();
		for( int i=0; i< rects.size(); i++ ) {
			CellRect rect = ( CellRect ) rects.get(i);
			if( rect != null ) {
				DataList cs = editControl.getDataList();
				if( rect.getEndRow() > cs.getRowCount() || rect.getEndCol() > cs.getColCount() ) {
					editControl.clearSelectedAreas();
					return;
				}
			}
		}
	}
	
	public boolean setCellBorder(HashMap setDefine){
		// All border commands for all selected rectangles run in one doing call.
		Vector cmds = getSetCellBorder(setDefine);
		undoManager.doing(cmds);
		return true;
	}
	
	//返回统一批量设置边框的命令集
	public Vector getSetCellBorder(HashMap setDefine) {
		// Reads the keys BT, BB, BL, BR, BH, BV and BD as settings 1, 2, 3, 4, 5, 6 and 10. Every
		// key must be present, because getSetBorder reads the style of each value; a side whose
		// style is LINE_NOTMODIFIED is left unchanged.
		Vector cmds = new Vector();
		for( int i=0; i<selectedRects.size(); i++ ){
			CellRect rect =(CellRect)selectedRects.get(i);
			BorderDefine bd = (BorderDefine)setDefine.get("BT");
			cmds.addAll( getSetBorder(bd,(byte)1,rect));
			bd = (BorderDefine)setDefine.get("BB");
			cmds.addAll( getSetBorder(bd,(byte)2,rect));
			bd = (BorderDefine)setDefine.get("BL");
			cmds.addAll( getSetBorder(bd,(byte)3,rect));
			bd = (BorderDefine)setDefine.get("BR");
			cmds.addAll( getSetBorder(bd,(byte)4,rect));
			bd = (BorderDefine)setDefine.get("BH");
			cmds.addAll( getSetBorder(bd,(byte)5,rect));
			bd = (BorderDefine)setDefine.get("BV");
			cmds.addAll( getSetBorder(bd,(byte)6,rect));
			bd = (BorderDefine)setDefine.get("BD");
			cmds.addAll( getSetBorder(bd,(byte)10,rect));
		}
		return cmds;
	}
	
	public void setEditingText(String txt) {
		// Assumes the content panel's editor is a text component; it replaces the text being
		// edited, not the cell value.
		JTextComponent ta = (JTextComponent) editControl.getContentPanel().getEditor();
		ta.setText(txt);
	}

	/**
	 * Each selected rectangle is cleared with its own doing call. It returns false only when
	 * nothing is selected.
	 */
	public boolean clear(byte clearType){
		if(isNoRectSelected()) return false;
		for ( int i=0; i<selectedRects.size(); i++ ){
			CellRect rect = (CellRect)selectedRects.get(i);
			switch(clearType){
			case CLEAR:
				clearRect(rect);
				break;
			case CLEAR_EXP:
				clearCellsInRect(rect,true);
				break;
			case CLEAR_VAL:
				clearCellsInRect(rect,false);
				break;
			default:
				break;
			}
		}
		
		return true;
	}
	
	private void clearCellsInRect(CellRect rect, boolean exp){
		// Queues one CELL_VALUE command per position, for every cell in the rectangle. exp true
		// clears the expression, false clears the value.
		DataList cs = editControl.dataList;
		
		Vector cmds = new Vector();
		NormalCell nc;
		AtomicCell ac;
		for ( int r=rect.getBeginRow(); r<=rect.getEndRow(); r++ ){
			for ( int c=rect.getBeginCol(); c<=rect.getEndCol(); c++ ){
				nc = (NormalCell)cs.getCell(r, c);
				
				ac = new AtomicCell( nc);
				ac.setProperty(AtomicCell.CELL_VALUE);
				if(exp) ac.setExp(null);
				else ac.setValue(null);
				cmds.add( ac );
			}
		}
		undoManager.doing( cmds);
	}

	
	//删除区域内的单元格，值和表达式都删除
	private boolean clearRect(CellRect rect) {
		// Replaces the whole rectangle with blank cells through one SET_RECTCELLS command. The
		// blank cell is bound to this list and deep-cloned per position, so no two positions share
		// a cell object.
		if (isNoRectSelected()) return false;
		AtomicDwx ad = new AtomicDwx( editControl );
		ad.setType( AtomicDwx.SET_RECTCELLS);
		ad.setRect( rect);
		NormalCell nc = new NormalCell();
		nc.setCellSet(editControl.dataList);
		ad.setValue(buildClearMatrix(rect, nc));
		undoManager.doing(ad);				
		return true;
	}
	
	private Matrix buildClearMatrix(CellRect rect,Object value){
		// A value that is not a NormalCell gives a matrix of nulls with the rectangle's size.
		Matrix matrix = new Matrix(rect.getRowCount(),rect.getColCount());
		for( int r=0; r<rect.getRowCount(); r++ )
			for( int c=0; c<rect.getColCount(); c++ ){
				if( value instanceof NormalCell ){
					NormalCell nc = (NormalCell)value;
					matrix.set(r,c,nc.deepClone());
				}else{
					matrix.set(r,c,null);
				}
			}
		
		return matrix;
	}


//-----------------添加/插入行/列-------------
	public IAtomicCmd getInsertCol(boolean insertBefore, CellRect rect ) {
		// INSERT_COL inserts before the rectangle and ADD_COL adds after it. The value holds a
		// deep clone of the column header at the rectangle's first column.
		AtomicDwx ad = new AtomicDwx(editControl);
		if( insertBefore )
			ad.setType(AtomicDwx.INSERT_COL);
		else
			ad.setType(AtomicDwx.ADD_COL);
		ad.setRect(rect);
		ArrayList oneColCells = getColCellList(rect.getBeginCol());
		ad.setValue(oneColCells);
		return ad;
	}

	/**
	 * Inserting before the first row of a group (row 1, or a row whose upper neighbour has a lower
	 * level) first sets that row's group fields to null; this command is queued before the insert.
	 * Appending after a row skips this step.
	 */
	public Vector getInsertRow(boolean insertBefore, CellRect rect ) {
		Vector cmds = new Vector();
		
		AtomicCell ac;
		if ( insertBefore ){
			int row = rect.getBeginRow();
			DataList dl = editControl.dataList;
			
			if (row == 1 || dl.getRowCell(row - 1).getLevel() < dl.getRowCell(row).getLevel() ){
				ac = new AtomicCell (dl.getRowCell(row));
				ac.setProperty (AtomicCell.ROW_GROUPFIELDS);
				ac.setValue (null);
				cmds.add(ac);
			}
		}
		AtomicDwx ad = new AtomicDwx(editControl);
		if( insertBefore )
			ad.setType(AtomicDwx.INSERT_ROW);
		else
			ad.setType(AtomicDwx.ADD_ROW);
		// The inserted rows get a deep clone of the row header at the rectangle's first row, so
		// changing the new rows does not change the original header.
		ArrayList oneRowCells = getRowCellList(rect.getBeginRow());
		ad.setValue(oneRowCells);
		ad.setRect(rect);
		cmds.add(ad);
		return cmds;
	}

	private ArrayList getRowCellList(int row) {
		ArrayList oneRowCells = new ArrayList();
		RowCell rc = (RowCell)editControl.dataList.getRowCell(row).deepClone();
		oneRowCells.add(rc);
		return oneRowCells;
	}

	private ArrayList getColCellList(int col) {
		ArrayList oneColCells = new ArrayList();
		DataList ics = editControl.dataList;
		ColCell cc = (ColCell)ics.getColCell(col).deepClone();
		oneColCells.add(cc);
		return oneColCells;
	}
	
	private void applyDefaultSize(Object ic){
		// Row headers get the configured height, column headers the configured width, and any
		// other object is left alone.
		if (ic instanceof RowCell ){
			RowCell rc = (RowCell)ic;
			rc.setHeight(ConfigOptions.fRowHeight);
		}else if(ic instanceof ColCell ){
			ColCell cc = (ColCell)ic;
			cc.setWidth(ConfigOptions.fColWidth);
		}
	}
	
	private void applyDefaultSizes(){
		int rows = editControl.dataList.getRowCount();
		int cols = editControl.dataList.getColCount();
		
		RowCell rc;
		for (int r = 1; r <= rows; r++){
			rc = (RowCell)editControl.dataList.getRowCell(r);
			applyDefaultSize(rc);
		}
		
		ColCell cc;
		for (int c = 1; c <= cols; c++){
			cc = (ColCell)editControl.dataList.getColCell(c);
			applyDefaultSize(cc);
		}
	}

	//!>--------hotkey insert---
	public void hotKeyInsert(byte key) {
		// Without an active cell nothing happens. The first selected area, if any, is the block to
		// push.
		CellLocation activeCell = editControl.getActiveCell();
		if( activeCell == null ) return;
		
		CellRect rect = null;
		if( editControl.getSelectedAreas().size() > 0 ) {
			Area a = editControl.getSelectedArea(0);
			rect = new CellRect( a );
		}
		
		shiftCells(key, rect);
	}

	/**
	 * Pushes cells out of the rectangle's way. Right (CTRL): the widest used column over the
	 * rectangle's rows sets the block. Example: rows 2 to 3, columns 3 to 4 (width 2) with columns
	 * used up to 6 moves columns 3 to 6 to start at column 5. Down (ALT) works the same way over
	 * columns. When the used cells end before the rectangle, nothing moves.
	 */
	private void shiftCells(byte key, CellRect rect){
		switch(key){
			case HK_CTRL_INSERT: {//ctrl+ins 单元格右移
				int maxUsedCol = 0;
				for(int r = rect.getBeginRow(); r <= rect.getEndRow(); r++ ){
					int usedCol = getCellSelectListener().getUsedCols(r);
					if( usedCol > maxUsedCol ) maxUsedCol = usedCol;
				}
				if(maxUsedCol >= rect.getBeginCol()){
					CellRect srcRect = new CellRect( rect.getBeginRow(), rect.getBeginCol(),
									rect.getRowCount(), maxUsedCol -rect.getBeginCol()+1);
					CellRect tarRect = new CellRect( rect.getBeginRow(), rect.getEndCol()+1,
									rect.getRowCount(), maxUsedCol -rect.getBeginCol()+1);
					getCellSelectListener().moveRect( srcRect, tarRect, false);
				}
			}break;
			
			case HK_ALT_INSERT: {//alt+ins 单元格下移
				int maxUsedRow = 0;
				for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
					int usedRow = getCellSelectListener().getUsedRows(c);
					if (usedRow > maxUsedRow) {
						maxUsedRow = usedRow;
					}
				}
				if( maxUsedRow >= rect.getBeginRow()){
					CellRect srcRect = new CellRect(rect.getBeginRow(), rect.getBeginCol(),
									maxUsedRow - rect.getBeginRow()+1, rect.getColCount());
					CellRect tarRect = new CellRect(rect.getEndRow()+1, rect.getBeginCol(),
									maxUsedRow - rect.getBeginRow()+1, rect.getColCount());
					getCellSelectListener().moveRect(srcRect, tarRect, false);
				}
			}break;
			
			default:
				break;
		}
	}
	
	//--------------selection list--------
	public Vector getSelectedRects() {
		// Returns the live vector, so changes by the caller change this editor's selection.
		return selectedRects;
	}

	public CellRect getSelectedRect()
		{
		// The first selected rectangle, or null when there is no selection.
		if( selectedRects ==null || selectedRects.isEmpty() ) return null;
		return (CellRect)selectedRects.get(0);
		}

	private boolean isNoRectSelected()
		{ return selectedRects.isEmpty(); }

	private boolean isMultiRectSelected()
		{return selectedRects.size() >1 ; }

	public void setColumnsVisible( IntArrayList columns,
		boolean visible){
		Vector cmds = new Vector();
		for (int i = 0; i < columns.size(); i++) {
			int col = columns.getInt(i);
			ColCell cell = (ColCell)editControl.getDataList().getColCell(col);
			AtomicCell ac = new AtomicCell( cell );
			ac.setProperty( AtomicCell.COL_VISIBLE);
			ac.setValue( new Boolean( visible) );
			cmds.add( ac );
		}
		executeCmd( cmds );
	}
	
	/**
	 * When showing columns, it looks at the first selected column. Columns before it are added
	 * only when none of them is hidden, and columns after it are treated the same way. The
	 * selected columns are then added as well. Example: first selected column 3 with columns 1 and
	 * 2 both visible adds 1 and 2. The list can hold the same column twice.
	 */
	public void setColumnVisible( boolean visible )
		{
		if( selectedCols == null || selectedCols.size() == 0 ) return;
		IntArrayList list = new IntArrayList();
		if( visible ){
			int col = ((Number)selectedCols.get(0)).intValue();
			if( col > 1 ){
				boolean allHideBefore = true;
				for( int i=1; i<col; i++ ){
					 ColCell cc = (ColCell)editControl.dataList.getColCell( i );
					 if(!cc.isVisible()){
						allHideBefore  = false;
						break;
					 }
				}
				if ( allHideBefore ){
					for( int i=1; i<col; i++ ){
						list.addInt( i  );
					}
				}
			}
			int endCol = editControl.dataList.getColCount();
			if( col < endCol  ){
				boolean allHideBehind = true;
				for( int i=col+1; i<=endCol; i++ ){
					 ColCell cc = (ColCell)editControl.dataList.getColCell( i );
					 if( !cc.isVisible() ){
						allHideBehind = false;
						break;
					 }
				}
				if ( allHideBehind ){
					for( int i=col+1; i<=endCol; i++ ){
						list.addInt( i  );
					}
				}
			}
		}
		
		for (int c = 0; c < selectedCols.size(); c++) {
			int col = ((Number)selectedCols.get(c)).intValue();
			list.addInt( col  );
		}
		setColumnsVisible( list, visible );
	}

	public void setRowsVisible(IntArrayList rows, boolean visible){
		Vector cmds = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			int row = rows.getInt(i);
			RowCell cell = (RowCell)editControl.getDataList().getRowCell(row);
			AtomicCell ac = new AtomicCell( cell );
			ac.setProperty( AtomicCell.ROW_VISIBLE);
			ac.setValue( new Boolean( visible) );
			cmds.add( ac );
		}
		executeCmd(cmds);
	}
	
	/**
	 * Works like setColumnVisible, but the rows before and after are added only when exactly one
	 * row is selected.
	 */
	public void setRowVisible( boolean visible ){
		if( selectedRows == null || selectedRows.size() == 0 ) return;
		IntArrayList list = new IntArrayList();
		
		if( visible && selectedRows.size()==1  ){
			int row = ((Number)selectedRows.get(0)).intValue();
			if( row > 1 ){
				boolean allHideBefore = true;
				for( int i=1; i<row; i++ ){
					 RowCell rc = (RowCell)editControl.dataList.getRowCell( i );
					 if(!rc.isVisible() ){
						allHideBefore  = false;
						break;
					 }
				}
				if ( allHideBefore ){
					for( int i=1; i<row; i++ ){
						list.addInt( i  );
					}
				}
			}
			int endRow = editControl.dataList.getRowCount();
			if( row < endRow ){
				boolean allHideBehind = true;
				for( int i=row+1; i<=endRow; i++ ){
					 RowCell rc = (RowCell)editControl.dataList.getRowCell( i );
					 if( !rc.isVisible() ){
						allHideBehind = false;
						break;
					 }
				}
				if ( allHideBehind ){
					for( int i=row+1; i<=endRow; i++ ){
						list.addInt( i  );
					}
				}
			}
		}
		
		for (int i = 0; i < selectedRows.size(); i++) {
			int row = ((Number) selectedRows.get(i)).intValue();
			list.addInt(row);
		}
		setRowsVisible(list, visible);
	}

	public void setDataChanged(boolean isDataChanged) {
		// Keeps the local flag and the project tab's flag in step.
		dataChanged = isDataChanged;
		GVPrjx.tabGlobal.setDataChanged( isDataChanged);
	}

	public boolean isDataChanged() { 
		return dataChanged;
	}

	public boolean isRectMerged(CellRect rect){
		// True when each existing cell in the rectangle is either the top-left of a merge or
		// inside a merged area. Empty positions are ignored, so a rectangle with no cells counts
		// as merged.
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		
		for (int r = 0; r < rect.getRowCount(); r++) {
			for (int c = 0; c < rect.getColCount(); c++) {
				NormalCell cell = (NormalCell) editControl.getDataList().getCell(r + rect.getBeginRow(), c + rect.getBeginCol());
				if (cell == null) continue;
				
				if (!parser.isMerged(cell.getRow(), cell.getCol())
						&& !parser.inMergedArea(cell.getRow(), cell.getCol(), editControl.getMergedAreas())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks that merging cr would not cut through an existing merged area. The top-left position
	 * must hold a cell, and any merged area touching a cell in cr must lie wholly inside cr.
	 * Example: an area covering rows 2 to 3 and columns 2 to 3 makes rows 1 to 2, columns 1 to 4
	 * fail, since 3 > 2.
	 */
	public boolean canMergeRect(CellRect cr) {
		int T = cr.getBeginRow();
		int B = cr.getEndRow();
		int L = cr.getBeginCol();
		int R = cr.getEndCol();
		
		Vector cells = getRectCells( cr, (byte)9);
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		
		for( int i = 0; i < cells.size(); i++){
			NormalCell nc = (NormalCell)cells.get(i);
			if(i == 0 && nc == null) return false;    //不能合并第一个单元格不存在的区域
			// Cells that are themselves the top-left of a merge are passed over; only cells lying
			// inside an area are checked.
			if( nc == null || parser.isMerged(nc.getRow(), nc.getCol())) continue;
			
			Area area =  parser.getInMergedArea(nc.getRow(), nc.getCol(), editControl.getMergedAreas());
			if(area != null){
				int tt = area.getBeginRow();
				int bb = area.getEndRow();
				int ll = area.getBeginCol();
				int rr = area.getEndCol();
				
				if(tt < T || bb > B || ll < L || rr > R){
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean merge(){
		Vector selectedRects = getSelectedRects();
		return mergeRect(selectedRects);
	}
	
	/**
	 * Merges or unmerges each rectangle with its own executeCmd, so earlier rectangles stay done
	 * if a later one fails. One single-cell rectangle alone returns false, while single-cell
	 * rectangles among others are skipped.
	 */
	public boolean mergeRect(Vector rects){
		if(rects == null || rects.size() == 0){
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.selectrect"));
			return false;
		}
		
		if(rects.size() == 1){
			CellRect rect = (CellRect)rects.get(0);
			if(rect.getBeginRow() == rect.getEndRow() &&
				rect.getBeginCol() == rect.getEndCol()){
				return false;
			}
		}
		
		for(int i = 0; i < rects.size(); i++){
			Vector cmds = new Vector();
			CellRect rect = (CellRect)rects.get(i);
			
			if(rect.getRowCount()!=1 || rect.getColCount()!=1){
			}else{
				continue;
			}
			
			if (!canMergeRect(rect)){
				JOptionPane.showMessageDialog(GV.appFrame, mergeErrorText, messages.getMessage("gexeditor.prompt"),
						JOptionPane.WARNING_MESSAGE);
				// Reports true when at least one earlier rectangle was already merged before this
				// one failed.
				return i > 0;
			}
			 
			NormalCell cell;
			AtomicCell cmd;
			int[] counts;
			// An area that is already merged is unmerged: every cell's span is reset to 1 by 1, so
			// the same action toggles.
			if(isRectMerged(rect)){                                 //如果区域内单元格已经合并，把其区域恢复原状
				for(int r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
					for(int c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						cell = (NormalCell)editControl.getDataList().getCell(r, c);
						cmd =new AtomicCell(cell);
						cmd.setProperty(AtomicCell.CELL_MERGE);
						counts = new int[2];
						counts[0] = 1;counts[1] = 1;
						cmd.setValue(counts);
						cmds.add(cmd);
					}
				}
			}else{
				for(int r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
					for(int c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						cell = (NormalCell)editControl.getDataList().getCell(r, c);
						cmd =new AtomicCell(cell);
						
						// The top-left cell takes the span, for example {3, 2} for 3 rows by 2
						// columns; the other cells lose their expressions.
						if( r == rect.getBeginRow() && c == rect.getBeginCol()){
							cmd.setProperty(AtomicCell.CELL_MERGE);
							counts = new int[2];
							counts[0] = rect.getRowCount();counts[1] = rect.getColCount();
							cmd.setValue(counts);
						}else{
							cmd.setProperty(AtomicCell.CELL_VALUE);
							cmd.setExp(null);
						}
						cmds.add(cmd);
					}
				}
				
				// For each outer edge of the new merged area, the cells along it are compared. If
				// they differ, every cell on that edge gets style 0 with its colour and width
				// kept, through getBorderAtomics, which also clears the neighbours' facing edges.
				DataListParser parser = new DataListParser(editControl.getDataList(), true);
				
				int row, col;
				boolean diffBorder;
				BaseCell tmpCell;
				
				row = rect.getBeginRow();
				col = rect.getBeginCol();
				BaseCell leftCell = parser.getCell(row, col);
				diffBorder = false;
				// Compares the left borders down the first column with the top-left cell's; the
				// right, top and bottom edges follow the same pattern.
				for(int r = rect.getBeginRow() + 1; r <= rect.getEndRow(); r++){
					tmpCell = (NormalCell)parser.getCell(r, col);
					if(leftCell.getLBColor() != tmpCell.getLBColor()
							|| leftCell.getLBStyle() != tmpCell.getLBStyle()
							|| leftCell.getLBWidth() != tmpCell.getLBWidth()){
						diffBorder = true;
						break;
					}
				}
				
				if(diffBorder){
					for(int r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
						tmpCell = (NormalCell)parser.getCell(r, col);
						cmds.addAll(getBorderAtomics(tmpCell, AtomicCell.CELL_LEFTBORDER,
								new BorderDefine((byte)0, tmpCell.getLBColor(), tmpCell.getLBWidth())));
					}
				}
				
				row = rect.getBeginRow();
				col = rect.getEndCol(); 
				BaseCell rightCell = parser.getCell(row, col);
				diffBorder = false;
				for(int r = rect.getBeginRow() + 1; r <= rect.getEndRow(); r++){
					tmpCell = (NormalCell)parser.getCell(r, col);
					if(rightCell.getRBColor() != tmpCell.getRBColor()
							|| rightCell.getRBStyle() != tmpCell.getRBStyle()
							|| rightCell.getRBWidth() != tmpCell.getRBWidth()){
						diffBorder = true;
						break;
					}
				}
				
				if(diffBorder){
					for(int r = rect.getBeginRow(); r <= rect.getEndRow(); r++){
						tmpCell = (NormalCell)parser.getCell(r, col);
						cmds.addAll(getBorderAtomics(tmpCell, AtomicCell.CELL_RIGHTBORDER,
								new BorderDefine((byte)0, tmpCell.getRBColor(), tmpCell.getRBWidth())));
					}
				}
				
				row = rect.getBeginRow();
				col = rect.getBeginCol(); 
				BaseCell topCell = parser.getCell(row, col);
				diffBorder = false;
				for(int c = rect.getBeginCol() + 1; c <= rect.getEndCol(); c++){
					tmpCell = (NormalCell)parser.getCell(row, c);
					if(topCell.getTBColor() != tmpCell.getTBColor()
							|| topCell.getTBStyle() != tmpCell.getTBStyle()
							|| topCell.getTBWidth() != tmpCell.getTBWidth()){
						diffBorder = true;
						break;
					}
				}
				
				if(diffBorder){
					for(int c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						tmpCell = (NormalCell)parser.getCell(row, c);
						cmds.addAll(getBorderAtomics(tmpCell, AtomicCell.CELL_TOPBORDER,
								new BorderDefine((byte)0, tmpCell.getTBColor(), tmpCell.getTBWidth())));
					}
				}
				
				row = rect.getEndRow();
				col = rect.getBeginCol(); 
				BaseCell bottomCell = parser.getCell(row, col);
				diffBorder = false;
				for(int c = rect.getBeginCol() + 1; c <= rect.getEndCol(); c++){
					tmpCell = (NormalCell)parser.getCell(row, c);
					if(bottomCell.getBBColor() != tmpCell.getBBColor()
							|| bottomCell.getBBStyle() != tmpCell.getBBStyle()
							|| bottomCell.getBBWidth() != tmpCell.getBBWidth()){
						diffBorder = true;
						break;
					}
				}
				if(diffBorder){
					for(int c = rect.getBeginCol(); c <= rect.getEndCol(); c++){
						tmpCell = (NormalCell)parser.getCell(row, c);
						cmds.addAll(getBorderAtomics(tmpCell, AtomicCell.CELL_BOTTOMBORDER,
								new BorderDefine((byte)0, tmpCell.getBBColor(), tmpCell.getBBWidth())));
					}
				}
			}
			
			executeCmd(cmds);
		}
		return true;
	}
//===========================================
	public void setColumnWidth(float newWidth) {
		// Hidden columns keep their width; the visible selected ones change in one command list.
		Vector cmds = new Vector();
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		
		for (int c = 0; c < selectedCols.size(); c++) {
			int col = ((Integer)selectedCols.get(c)).intValue();
			if (!parser.isColVisible(col)) continue;
			
			ColCell cell = (ColCell)editControl.getDataList().getColCell(col);
			AtomicCell ac = new AtomicCell(cell);
			ac.setProperty(AtomicCell.COL_WIDTH);
			ac.setValue(new Float(newWidth));
			cmds.add(ac);
		}
		executeCmd(cmds);
	}

	public void setRowHeight(float newHeight) {
		// Only visible selected rows get the new height, in one command list.
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		
		Vector cmds = new Vector();
		for (int r = 0; r < selectedRows.size(); r++) {
			int row = ((Number)selectedRows.get(r)).intValue();
			if (!parser.isRowVisible(row)) continue;
			
			RowCell cell = (RowCell)editControl.getDataList().getRowCell(row);
			AtomicCell ac = new AtomicCell(cell);
			ac.setProperty(AtomicCell.ROW_HEIGHT);
			ac.setValue(new Float(newHeight));
			cmds.add(ac);
		}
		executeCmd(cmds);
	}
	//>!行高列宽调整=========================
	public void adjustRowHeight(){
		// Fits each visible selected row to its tallest cell as measured by GMDwx; it does nothing
		// without selected rows.
		if (selectedRows == null ){
			return;
		}
		if(selectedRows.size() == 0){
			return;
		}
		
		Vector cmds = new Vector();
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		float height;
		RowCell cell;
		
		AtomicCell ac;
		for (int i = 0; i < selectedRows.size(); i++){
			int row = ((Number) selectedRows.get(i)).intValue();
			if (!parser.isRowVisible(row)) continue;
			 
			height = GMDwx.getMaxCellHeight(editControl.getDataList(),row);
			cell = (RowCell) editControl.getDataList().getRowCell(row);
			ac = new AtomicCell(cell);
			ac.setProperty(AtomicCell.ROW_HEIGHT);
			ac.setValue(new Float(height));
			cmds.add(ac);
		}
		executeCmd(cmds);
	}

	public void adjustColWidth(){
		// Fits each visible selected column to its widest cell; it does nothing without selected
		// columns.
		if (selectedCols == null ){
			return;
		}
		if(selectedCols.size() == 0){
			return;
		}
		
		Vector cmds = new Vector();
		DataListParser parser = new DataListParser(editControl.getDataList(), true);
		float width;
		ColCell cell;
		
		AtomicCell ac;
		for (int i = 0; i < selectedCols.size(); i++){
			int col = ((Number)selectedCols.get(i)).intValue();
			if (!parser.isColVisible(col)) continue;
			 
			width = GMDwx.getMaxCellWidth(editControl.getDataList(), col);
			cell = (ColCell)editControl.getDataList().getColCell(col);
			ac = new AtomicCell(cell);
			ac.setProperty(AtomicCell.COL_WIDTH);
			ac.setValue(new Float(width));
			cmds.add(ac);
		}
		executeCmd(cmds);
	}

	/**
	 * Adds a group level above the selected row's level. Example: levels 1, 2, 2, 2 with row 3
	 * selected gives subLevel 2, so rows 2 to 4 become level 3 and a new level-2 row is inserted
	 * at row 2.
	 */
	public boolean insertGroup(){
		if(isMultiRectSelected()){
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.cantinsert"));
			return false;
		}
		    
		int row;
		if(isNoRectSelected()){   //没有选择区域
			row = 1;
		}else{
			row = getSelectedRect().getBeginRow();
		}
		
		int subLevel = editControl.dataList.getRowCell(row).getLevel ();
		
		Vector cmds = new Vector();
		AtomicCell ac;
		int count = editControl.dataList.getRowCount();
		int curLevel;
		// headRow is the first row in the whole list at subLevel, searched from row 1. It is
		// always found, because the selected row itself has that level.
		int headRow = -1;
		RowCell tmpRc;
		
		for (int r = 1; r <= count; r++){
			tmpRc = (RowCell) editControl.dataList.getRowCell(r);
			curLevel = tmpRc.getLevel ();
			if(curLevel == subLevel && headRow == -1){
				headRow = r;
			}	
			// Raises every row whose level is at least subLevel.
			if(curLevel > subLevel - 1){
				ac = new AtomicCell(tmpRc);
				ac.setProperty (AtomicCell.ROW_LEVEL);
				ac.setValue (new Integer(curLevel + 1));
				cmds.add(ac);
			}
		}
		
		AtomicDwx ad = new AtomicDwx(editControl);
		ad.setType(AtomicDwx.INSERT_GROUP);
		ArrayList oneRowCells = new ArrayList();
		RowCell rc = new RowCell(headRow);
		rc.setLevel (subLevel);
		oneRowCells.add(rc);
		ad.setValue(oneRowCells);
		ad.setRect(new CellRect(headRow, 1, 1,editControl.dataList.getColCount ()));
		
		cmds.add(ad);
		undoManager.doing(cmds);
		return true;
	}

	/**
	 * Adds a row after the selected row's group: it goes before the first later row with a lower
	 * level, or after the last row. Example: levels 1, 2, 2, 1 with row 2 selected puts the new
	 * level-2 row at row 4.
	 */
	public boolean addSubRow() {
		if(isMultiRectSelected()){
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.cantinsert"));
			return false;
		}
		    
		int row;
		if(isNoRectSelected()){   //没有选择区域
			row = 1;
		}else{
			row = getSelectedRect().getBeginRow();
		}
		
		int count = editControl.dataList.getRowCount();
		int level = editControl.dataList.getRowCell(row).getLevel();
		int tmpLevel;
		int subRow = count + 1;
		RowCell rc;
		
		for (int r = row + 1; r <= count; r++){
			rc = (RowCell) editControl.dataList.getRowCell(r);
			tmpLevel = rc.getLevel ();
			if (tmpLevel < level){
				subRow = r;
				break;
			}
		}
		
		AtomicDwx ad = new AtomicDwx(editControl);
		ad.setType(AtomicDwx.ADD_SUBROW);
		
		ArrayList oneRowCells = new ArrayList();
		rc = new RowCell(row);
		rc.setLevel (level);
		oneRowCells.add(rc);
		ad.setValue(oneRowCells);
		ad.setRect(new CellRect(subRow, 1, 1,editControl.dataList.getColCount ()));
		undoManager.doing(ad);
		return true;
	}
	
	public boolean insertRow(CellRect rect, boolean insertBefore) {
		undoManager.doing(getInsertRow(insertBefore, rect));
		return true;
	}

	/**
	 * With no selection, an append adds one row at the end, and an insert goes before row 1 across
	 * all columns. More than one rectangle is refused.
	 */
	public boolean insertRow(boolean insertBefore) {
		CellRect rect;
		int cc = editControl.dataList.getColCount();
		if (isNoRectSelected()) {
			if(!insertBefore){
				appendRows(1);
				return true;
			}else{
				rect = new CellRect(1, 1, 1, cc);
			}
		}else if(isMultiRectSelected()) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.cantinsert"));
			return false;
		}else{
			rect = getSelectedRect();
		}
		return insertRow(rect, insertBefore);
	}

	/**
	 * With no selection the new column goes at column 1 over all rows; unlike rows, there is no
	 * append path.
	 */
	public boolean insertCol(boolean insertBefore) {
		CellRect rect;
		if (isNoRectSelected()) {
			rect = new CellRect(1, 1, editControl.dataList.getRowCount(), 1);
		} else if (isMultiRectSelected()) {
			JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("gexeditor.cantinsert"));
			return false;
		} else {
			rect = getSelectedRect();
		}
		return insertCol(rect, insertBefore);
	}

	public boolean insertCol(CellRect rect, boolean insertBefore) {
		undoManager.doing(getInsertCol(insertBefore, rect));
		return true;
	}

	public boolean setListProperty( IByteMap bm)
		{
		// Each map key is used directly as an AtomicDwx type, with its value as the command value,
		// and all run in one command list.
		if( bm == null ) return false;
		Vector cmds = new Vector();
		for( int i=0; i< bm.size(); i++ ){
			AtomicDwx ad = new AtomicDwx(editControl);
			ad.setType( bm.getKey(i) );
			ad.setValue( bm.getValue(i) );
			cmds.add(ad);
		}
		executeCmd( cmds );
		return true;
		}
	
	public boolean setDataList( DataList dataList ) throws Exception
		{
		// The control takes the new list and redraws at once.
		editControl.setDataList( dataList );
		editControl.draw();
		return true;
		}

	//------------- property && cell  格式 单元格类型 属性条、表达式编辑控件、单元格批量操作
	public NormalCell getDisplayCell() {
		// Returns the first existing cell of the first rectangle, scanning row by row. A getCell
		// exception counts like an empty position.
		if( isNoRectSelected() ) return null;
		CellRect cr = (CellRect)selectedRects.get(0);
		NormalCell nc = null;
		for( int r=cr.getBeginRow(); r<=cr.getEndRow(); r++ )
			for( int c=cr.getBeginCol(); c<=cr.getEndCol(); c++ ) {
				try{ nc = (NormalCell)editControl.dataList.getCell(r,c);
				}catch(Exception x){}
				if( nc != null ) return nc;
			}
		return null;
	}

	//用表达式对话框编辑所选单元格的表达式
	public void dialogExpEditor() {
		// Seeds the dialog with the expression of the first rectangle's top-left cell, which must
		// hold a cell, and applies the result to every selected cell. Each cell also gets a
		// row-height command, and all of it runs as one command list.
		if( isNoRectSelected() ) return;
		CellRect cr = (CellRect)selectedRects.get(0);
		int row = cr.getBeginRow();
		int col = cr.getBeginCol();
		NormalCell nc = (NormalCell)editControl.dataList.getCell(row, col);
		String exp = nc.getExpString();
		DialogExpression dee = new DialogExpression();
		if( exp == null ) exp = "";
		dee.setExp(exp);
		String[] colNames = null;
		ParamList paras = editControl.dataList.getParamList();
		if( paras != null ){
			colNames = new String[paras.count()];
			for( int i=0; i<paras.count(); i++ ){
				Param p = paras.get(i);
				colNames[i] = p.getName();
			}
		}
		dee.show();
		// A cancelled dialog changes nothing.
		if( dee.getOption() != JOptionPane.OK_OPTION ) return;
		exp = dee.getExp();
		// The dialog gives the expression with a leading "="; list cells hold it without.
		if( exp.startsWith("=") ) exp = exp.substring(1);
		Vector cmds = new Vector();
		Vector cells = ControlUtils.listSelectedCells(selectedRects);
		for( int i=0; i<cells.size(); i++ ){
			CellLocation cp = (CellLocation)cells.get(i);
			nc = (NormalCell)editControl.dataList.getCell(cp.getRow(), cp.getCol());
			AtomicCell ac = new AtomicCell(nc);
			ac.setProperty(AtomicCell.CELL_VALUE);
			ac.setExp(exp);
			cmds.add(ac);
			ac = DwxControlListener.getCellHeightCmd(editControl, cp.getRow(), cp.getCol(), exp);
			if( ac != null ) cmds.add(ac);
		}
		executeCmd(cmds);
	}

	// ！>== action and property process ==================
	public boolean setProperty( byte type, byte property, Object value){
		// The short form stores a value, not an expression.
		return setProperty(type,property,value,false); 
	}
		
	public boolean setProperty( byte type, byte property, Object value, boolean setExp){
		Vector cmds = getSetProperty( type, property, value,setExp);
		// Null from getSetProperty means nothing was selected, and then nothing runs.
		if (cmds == null) return false;
		undoManager.doing( cmds ); 
		return true;
	}
	
	public boolean setProperty( IByteMap bm )	{
		// Collects the commands for all map entries and runs them in one executeCmd, so they are
		// undone together.
		if (bm == null) return false;
		Vector cmds = new Vector();
		for (int i = 0; i < bm.size(); i++) {
			Vector temp = getSetProperty( selectState, bm.getKey(i), bm.getValue(i) );
			if(temp != null)cmds.addAll(temp);
		}
		executeCmd(cmds);
		return true;
	}
		
	/**
	 * Collects the properties shown for the selection mode. Mode 1 gives cell properties, 3 adds
	 * row properties, 4 adds column properties, and 2 adds both. Without a display cell the result
	 * is null, and row or column properties are then not returned either.
	 */
	public IByteMap getProperty( boolean isExp ){
		IByteMap bm = null;
		
		switch(selectState){
		case 1:
			bm = copyPropertyMap(getSelectedProperty((byte)1,isExp));
			break;
		case 2:
			bm = copyPropertyMap(getSelectedProperty((byte)1, isExp));
			if (bm != null) {
				bm.putAll(getSelectedProperty((byte)3, isExp));
				bm.putAll(getSelectedProperty((byte)4, isExp)); 
			}
			break;
		case 3:
			bm = copyPropertyMap(getSelectedProperty((byte)1,isExp));
			if(bm != null){
				bm.putAll(getSelectedProperty((byte)3,isExp));
			}
			break;
		case 4:
			bm = copyPropertyMap(getSelectedProperty((byte)1,isExp));
			if(bm != null){
				bm.putAll(getSelectedProperty((byte)4,isExp));
			}
			break;
		default:
			break;
		}
		return bm;
	}
	
	private IByteMap copyPropertyMap(IByteMap aMap){
		if (aMap == null)return null;
		return (IByteMap)aMap.deepClone(); 
	}

	public IByteMap getDisplayProperty()
		{ return (  getProperty(false) );}

	private IByteMap getSelectedProperty(byte type, boolean getExp)
		{
		IByteMap bm = new ByteMap();
		switch( type ){
		case 1:
			NormalCell nc = getDisplayCell();
			if( nc == null ) return null;
			bm.addAll(GMDwx.getCellProperties(nc,getExp));
			break;
		case 3:
			if( getExp || selectedRows.isEmpty()) break;
			RowCell rc = (RowCell)editControl.dataList.getRowCell(
				((Integer)selectedRows.get(0)).intValue() );
			bm.addAll(GMDwx.getRowProperties(rc));
			break;
		case 4:
			if( getExp || selectedCols.isEmpty()) break;
			ColCell cc = (ColCell)editControl.dataList.getColCell(
				((Integer)selectedCols.get(0)).intValue() );
			bm.addAll(GMDwx.getColProperties(cc));
			break;
		default:
			break;
		}
		return bm;
		}
	
	public void appendRows(int row)
		{
		executeCmd( getAppendRows( row ) );
		}

	/**
	 * Appends after the last row with ADD_ROW, so the group-field step in getInsertRow is skipped.
	 * The last row's header is the template for the new rows.
	 */
	public Vector getAppendRows(int row)
		{
		return getInsertRow( false, new CellRect( 
			editControl.dataList.getRowCount(), 1, row, 1 ) );
		}
	
	public void appendCols(int col) 
		{
		insertCol( new CellRect( 
			1, editControl.dataList.getColCount(), 1, col ), false );
		} 

	public IAtomicCmd getAppendCols(int col) 
		{
		return getInsertCol( false, new CellRect( 
			1, editControl.dataList.getColCount(), 1, col ) );
		}
}
