/*
 * Undoable edit of one property of a normal cell, row head or column head, chosen by a property
 * code. execute clones itself, puts the current property value from getProperty into the clone,
 * writes the new value with setProperty and returns the clone. Executing that clone restores the
 * old value and returns the matching redo. getProperty and setProperty dispatch first by the kind
 * of cell, then by code, and ignore codes that do not fit that kind.
 */
package com.valtavan.ide.olap.dm;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.ide.common.IAtomicCmd;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.RowCellEx;

/**
 * 多维编辑器中对一个单元格(或行首格、列首格)一个属性的修改；execute写入新值，
 * 返回写回旧值的命令
 */
public class AtomicCell implements IAtomicCmd {
	/** 属性代码，注释为值的类型 */
	public static final byte CELL_VALUE = 0; // 对象
	public static final byte CELL_EXP = 1; // 字符串
	public static final byte CELL_PROPERTY = 5; // CellProperty
	public static final byte CELL_LEFTBORDER = 51; // BorderDefine
	public static final byte CELL_RIGHTBORDER = 52; // BorderDefine
	public static final byte CELL_TOPBORDER = 53; // BorderDefine
	public static final byte CELL_BOTTOMBORDER = 54; // BorderDefine
	public static final byte COL_WIDTH = 100; // Float
	public static final byte ROW_HEIGHT = 101; // Float
	public static final byte COL_VISIBLE = 103; // Boolean
	public static final byte ROW_VISIBLE = 104; // Boolean

	/**
	 * Any object other than a normal cell, row head or column head makes reads return null and
	 * writes do nothing.
	 */
	private Object cell;
	private byte property;
	/**
	 * In a command built by the caller this is the new value; in a returned undo it is the old
	 * value.
	 */
	private Object value;

	/**
	 * @param cell 普通单元格、行首格或列首格
	 */
	public AtomicCell(Object cell) {
		this.cell = cell;
	}

	public void setProperty(byte property) {
		this.property = property;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The copy shares the cell and the value object; nothing is deep-copied.
	 */
	public Object clone() {
		AtomicCell ac = new AtomicCell(cell);
		ac.setProperty(property);
		ac.setValue(value);
		return ac;
	}

	/**
	 * 写入新值，返回的命令带着旧值；单元格为空或属性不适用于该单元格时不做修改
	 */
	public IAtomicCmd execute() {
		AtomicCell undo = (AtomicCell) clone();
		// With no cell, the returned command still carries the new value and nothing changes.
		if (cell == null) return undo;
		// The old value must be read before the write; in the other order the undo would hold the
		// new value.
		undo.setValue(getProperty(cell, property));
		setProperty(cell, property, value);
		return undo;
	}

	/**
	 * 单元格当前的属性值
	 * @return 属性不适用于该单元格时返回null
	 */
	public static Object getProperty(Object cell, byte property) {
		// Row heads are checked first. Only the height applies to them, plus visibility for
		// RowCellEx; any other code gives null.
		if (cell instanceof IRowCell) {
			IRowCell rc = (IRowCell) cell;
			if (property == ROW_HEIGHT) return new Float(rc.getHeight());
			if (property == ROW_VISIBLE && rc instanceof RowCellEx) return Boolean.valueOf(((RowCellEx) rc).isVisible());
			return null;
		}
		if (cell instanceof IColCell) {
			IColCell cc = (IColCell) cell;
			if (property == COL_WIDTH) return new Float(cc.getWidth());
			if (property == COL_VISIBLE && cc instanceof ColCellEx) return Boolean.valueOf(((ColCellEx) cc).isVisible());
			return null;
		}
		if (!(cell instanceof INormalCell)) return null;
		INormalCell nc = (INormalCell) cell;
		// Value and expression work on any INormalCell. The remaining codes need a NormalCell
		// because they go through its CellProperty.
		switch (property) {
		case CELL_VALUE:
			return nc.getValue();
		case CELL_EXP:
			return nc.getExpString();
		}
		if (!(nc instanceof NormalCell)) return null;
		CellProperty cp = ((NormalCell) nc).getCellProperty();
		switch (property) {
		case CELL_PROPERTY:
			return cp;
		case CELL_LEFTBORDER:
			// Each border is read as a fresh BorderDefine built from that side's style, colour and
			// width.
			return new BorderDefine(cp.getLBStyle(), cp.getLBColor(), cp.getLBWidth());
		case CELL_RIGHTBORDER:
			return new BorderDefine(cp.getRBStyle(), cp.getRBColor(), cp.getRBWidth());
		case CELL_TOPBORDER:
			return new BorderDefine(cp.getTBStyle(), cp.getTBColor(), cp.getTBWidth());
		case CELL_BOTTOMBORDER:
			return new BorderDefine(cp.getBBStyle(), cp.getBBColor(), cp.getBBWidth());
		}
		return null;
	}

	/**
	 * 写入属性值，不适用于该单元格的属性不做修改
	 */
	public static void setProperty(Object cell, byte property, Object value) {
		if (cell instanceof IRowCell) {
			IRowCell rc = (IRowCell) cell;
			// Sizes must be a Number and visibility a Boolean; the Float and Boolean made by
			// getProperty fit these casts.
			if (property == ROW_HEIGHT) rc.setHeight(((Number) value).floatValue());
			else if (property == ROW_VISIBLE && rc instanceof RowCellEx) ((RowCellEx) rc).setVisible(((Boolean) value).booleanValue());
			return;
		}
		if (cell instanceof IColCell) {
			IColCell cc = (IColCell) cell;
			if (property == COL_WIDTH) cc.setWidth(((Number) value).floatValue());
			else if (property == COL_VISIBLE && cc instanceof ColCellEx) ((ColCellEx) cc).setVisible(((Boolean) value).booleanValue());
			return;
		}
		if (!(cell instanceof INormalCell)) return;
		INormalCell nc = (INormalCell) cell;
		switch (property) {
		case CELL_VALUE:
			nc.setValue(value);
			return;
		case CELL_EXP:
			nc.setExpString((String) value);
			return;
		}
		if (!(nc instanceof NormalCell)) return;
		NormalCell normalCell = (NormalCell) nc;
		if (property == CELL_PROPERTY) {
			normalCell.setCellProperty((CellProperty) value);
			return;
		}
		// Every remaining code expects a BorderDefine; a null value leaves the cell unchanged.
		BorderDefine bd = (BorderDefine) value;
		if (bd == null) return;
		CellProperty cp = normalCell.getCellProperty();
		switch (property) {
		case CELL_LEFTBORDER:
			cp.setLBStyle(bd.getStyle());
			cp.setLBColor(bd.getColor());
			cp.setLBWidth(bd.getWidth());
			break;
		case CELL_RIGHTBORDER:
			cp.setRBStyle(bd.getStyle());
			cp.setRBColor(bd.getColor());
			cp.setRBWidth(bd.getWidth());
			break;
		case CELL_TOPBORDER:
			cp.setTBStyle(bd.getStyle());
			cp.setTBColor(bd.getColor());
			cp.setTBWidth(bd.getWidth());
			break;
		case CELL_BOTTOMBORDER:
			cp.setBBStyle(bd.getStyle());
			cp.setBBColor(bd.getColor());
			cp.setBBWidth(bd.getWidth());
			break;
		// An unknown code returns before setCellProperty, so the cell is not written.
		default:
			return;
		}
		// The property object is written back after its border fields have been changed in place.
		normalCell.setCellProperty(cp);
	}

	public String toString() {
		return "AtomicCell " + property + "=" + value;
	}
}
