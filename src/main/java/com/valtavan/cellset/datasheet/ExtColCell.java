/*
 * Represents one column that a SheetEngine produces from a source ColCell, through a ColCellEngine
 * that links back to that source and the sheet. Width, visibility and page break start as copies
 * of the source and can be overwritten by property expressions in calcProperties. Level, type,
 * notes, extend mode and the repeat flag are read from and written to the source cell. Series
 * values loaded by loadValues either go straight into the sheet context or are merged with those
 * of the master column chain into a name-to-value map. Only readExternal and writeExternal
 * serialize the cell; the byte-record methods throw.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.StepException;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.resources.ReportMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class ExtColCell implements IColCell {
	private static final long serialVersionUID = 67239969L;
	private ColCellEngine colCellEngine;
	private int col;
	private float width;
	private boolean visible;
	private boolean breakPage;
	private Object[] values; // 存储系列值
	private ExtColCell masterCol; // 存储主列格

	public ExtColCell() {
	}

	/**
	 * Copies every field except masterCol, so the copy starts with no master column. The values
	 * array is shared, not copied.
	 */
	public ExtColCell(ExtColCell colCell) {
		colCellEngine = colCell.colCellEngine;
		col = colCell.col;
		width = colCell.width;
		visible = colCell.visible;
		breakPage = colCell.breakPage;
		values = colCell.values; // 浅复制
	}

	/**
	 * Takes width, visibility and page break from the source as starting values; series values
	 * stay null until loadValues.
	 */
	public ExtColCell(SheetEngine eSheet, ColCell sourceCell) {
		colCellEngine = new ColCellEngine(eSheet, sourceCell);
		col = sourceCell.getCol();
		width = sourceCell.getWidth();
		visible = sourceCell.isVisible();
		breakPage = sourceCell.isBreakPage();
	}

	boolean hasValues() {
		if (values == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Key 1 sets the width from any Number, key 2 sets visibility and key 3 sets the page break,
	 * both from a Boolean. A null value leaves the field unchanged, a value of the wrong type
	 * raises an RQException with a localized message, and any other key raises a RuntimeException.
	 */
	private void setProperty(byte key, Object value) {
		if (key == 1) { // 列宽
			if (value instanceof Number) {
				this.width = ((Number) value).floatValue();
			} else if (value != null) { // 值可能为null
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm
						.getMessage("cell.expTypeError", mm.getMessage("cell.width"), mm.getMessage("type.float")));
			}
		} else if (key == 2) { // 可见
			if (value instanceof Boolean) {
				this.visible = ((Boolean) value).booleanValue();
			} else if (value != null) { // 值可能为null
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm
						.getMessage("cell.expTypeError", mm.getMessage("cell.visible"), mm.getMessage("type.bool")));
			}
		} else if (key == 3) { // 分页
			if (value instanceof Boolean) {
				this.breakPage = ((Boolean) value).booleanValue();
			} else if (value != null) { // 值可能为null
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm
						.getMessage("cell.expTypeError", mm.getMessage("cell.breakpage"), mm.getMessage("type.bool")));
			}
		} else {
			throw new RuntimeException("Unknown key");
		}
	}

	void setMasterCol(ExtColCell masterCell) {
		this.masterCol = masterCell;
	}

	/**
	 * Fills the map from the top of the master chain downward, so a series name repeated at a
	 * deeper level overwrites the master's value.
	 */
	private void fillSeriesValues(Map values) {
		if (masterCol != null) {
			masterCol.fillSeriesValues(values);
		}

		ColCell sourceCol = colCellEngine.getSourceCell();
		String[] seriesNames = sourceCol.getSeriesNames();
		for (int i = 0; i < seriesNames.length; ++i) {
			values.put(seriesNames[i], this.values[i]);
		}
	}

	/**
	 * With current 0, each whole Sequence is stored. Otherwise the 1-based element current of each
	 * series is stored. For series of lengths 3 and 1 with current 2, values becomes
	 * {series[0].get(2), null}.
	 */
	void loadValues(Sequence[] series, int current) {
		if (current == 0) {
			this.values = series;
		} else {
			int size = series.length;
			values = new Object[size];

			for (int i = 0; i < size; ++i) {
				if (series[i].length() >= current) {
					values[i] = series[i].get(current);
				}
			}
		}
	}

	private Context getContext() {
		return colCellEngine.getCellSet().getContext();
	}

	/**
	 * Sets only this column's own series values as context parameters; values of master columns
	 * are not set here.
	 */
	void setContextParams() {
		if (values != null) {
			ColCell sourceCol = colCellEngine.getSourceCell();
			String[] seriesNames = sourceCol.getSeriesNames();
			Context ctx = this.getContext();
			for (int i = 0, size = seriesNames.length; i < size; ++i) {
				ctx.setParamValue(seriesNames[i], values[i]);
			}
		}
	}

	// 取用于环境变量的系列值
	Map getSeriesValues() {
		// Returns a new map holding the master chain's series values, overlaid with this column's
		// own values when it has any.
		Map contextValues = new HashMap();

		if (masterCol != null) {
			masterCol.fillSeriesValues(contextValues);
		}

		if (values != null) {
			ColCell sourceCol = colCellEngine.getSourceCell();
			String[] seriesNames = sourceCol.getSeriesNames();
			for (int i = 0; i < seriesNames.length; ++i) {
				contextValues.put(seriesNames[i], values[i]);
			}
		}

		return contextValues;
	}

	/**
	 * Phase 1 evaluates each expression in the property map and applies it. An expression that
	 * throws StepException is moved into a separate map stored as the page property map, and the
	 * sheet is flagged as having page properties. Any other phase evaluates the page property map,
	 * with no such fallback.
	 */
	public void calcProperties(byte phase) {
		if (phase == 1) {
			IByteMap propMap = this.colCellEngine.getPropMap();
			if (propMap == null) {
				return;
			}

			short count = propMap.size();
			IByteMap exps = null;
			SheetEngine sheet = this.getSheetEngine();
			Context ctx = sheet.getContext();
			// Iterating from the end lets removeEntry(i) drop the current entry without shifting
			// any entry not yet visited.
			for (int i = count - 1; i >= 0; --i) {
				byte key = propMap.getKey(i);
				Expression exp = (Expression) propMap.getValue(i);
				try {
					setProperty(key, exp.calculate(ctx));
				} catch (StepException e) {
					if (exps == null) {
						exps = new ByteMap(count);
					}

					exps.add(propMap.getKey(i), exp);
					propMap.removeEntry(i);
					sheet.setPageProps(true);
				}
			}

			if (exps != null)
				this.colCellEngine.setPagePropMap(exps);
		} else {
			IByteMap propMap = this.colCellEngine.getPagePropMap();
			if (propMap == null) {
				return;
			}

			SheetEngine sheet = this.getSheetEngine();
			Context ctx = sheet.getContext();
			for (int i = propMap.size() - 1; i >= 0; --i) {
				Expression exp = (Expression) propMap.getValue(i);
				Object value = exp.calculate(ctx);
				setProperty(propMap.getKey(i), value);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// ///////////实现IColCell接口的方法////////////////////////
	// /////////////////////////////////////////////////////////////////////////
	public Object deepClone() {
		return new ExtColCell(this);
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		throw new RQException("IRecord inteface is unimplemented!");	
	}

	public int getCol() {
		return col;
	}

	public ColCellEngine getColCellEngine() {
		return colCellEngine;
	}

	public byte getExtendMode() {
		return getSourceCell().getExtendMode();
	}

	public int getLevel() {
		return getSourceCell().getLevel();
	}

	public ExtColCell getMasterCol() {
		return masterCol;
	}

	public String getNotes() {
		return getSourceCell().getNotes();
	}

	public SheetEngine getSheetEngine() {
		return (SheetEngine) colCellEngine.getCellSet();
	}

	public ColCell getSourceCell() {
		return colCellEngine.getSourceCell();
	}

	public int getSourceCol() {
		return colCellEngine.getSourceCell().getCol();
	}

	public byte getType() {
		return getSourceCell().getType();
	}

	public float getWidth() {
		return width;
	}

	public boolean isBreakPage() {
		return breakPage;
	}

	public boolean isExtendCol() {
		return colCellEngine.isExtendCol();
	}

	public boolean isMasterCol() {
		return colCellEngine.isMasterCol();
	}

	public boolean isRepeatPerPage() {
		return getSourceCell().isRepeatPerPage();
	}

	public boolean isVisible() {
		return visible;
	}

	public void prepareCalculate() {
		colCellEngine.prepareCalculate();
	}

	/**
	 * Reads in the order writeExternal writes: version byte, engine, col, width, visible,
	 * breakPage, values, masterCol.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version
		this.colCellEngine = (ColCellEngine) in.readObject();
		this.col = in.readInt();
		this.width = in.readFloat();
		this.visible = in.readBoolean();
		this.breakPage = in.readBoolean();
		this.values = (Object[]) in.readObject();

		this.masterCol = (ExtColCell) in.readObject();
	}

	/**
	 * Restores width, visibility and page break from the source cell; col, values and masterCol
	 * keep their current values.
	 */
	public void reset() {
		ColCell cc = getSourceCell();
		width = cc.getWidth();
		visible = cc.isVisible();
		breakPage = cc.isBreakPage();
	}

	public byte[] serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");			
	}

	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}

	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * Like setLevel, setNotes, setRepeatPerPage and setType, this changes the source ColCell
	 * rather than this column.
	 */
	public void setExtendMode(byte extendMode) {
		getSourceCell().setExtendMode(extendMode);
	}

	public void setLevel(int level) {
		getSourceCell().setLevel(level);
	}

	public void setNotes(String notes) {
		getSourceCell().setNotes(notes);
	}

	public void setRepeatPerPage(boolean isRepeatPerPage) {
		getSourceCell().setRepeatPerPage(isRepeatPerPage);
	}

	public void setType(byte type) {
		getSourceCell().setType(type);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);

		out.writeObject(this.colCellEngine);
		out.writeInt(this.col);
		out.writeFloat(this.width);
		out.writeBoolean(this.visible);
		out.writeBoolean(this.breakPage);
		out.writeObject(values);
		out.writeObject(masterCol);
	}
}
