/*
 * Holds the state of one expanded row instance: its height, visibility and page-break flag, plus
 * the series field values for one level of a master/child expansion, linked upward through
 * masterRow. Height, visibility and page break start from the RowCell definition; calcProperties
 * then overwrites them by evaluating the engine's property expressions. Expressions that throw
 * StepException are moved into a separate page-property map and evaluated later by a call with a
 * different propType. collectSeriesValues walks the masterRow chain into a fresh map, while
 * applyToContext binds this level's values as context parameters. Level, type, notes, extend mode
 * and repeat-per-page are read and written straight through to the source RowCell, which every
 * copy made by the copy constructor shares through the same engine.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.IRowCell;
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

/**
 * 主要用于动态数据表的扩展行，与RowCellEngine配合完成行的计算，以及对其中属性的计算赋值。
 * 具有递归结构，代表一个构建数据系列时的递归层次，保存了该层次的数据系列的值，不断
 * 递归直到叶节点构成一个完整行
 */
public class ExtRowCell implements IRowCell {
	private static final long serialVersionUID = 0x4020020;

	// 行计算引擎
	private RowCellEngine rowCellEngine;
	// 是对哪一行操作的
	private int row;

	// 行高
	private float height;
	// 是否可见
	private boolean visible = true;
	// 前面是否分页
	private boolean breakPage;

	// 由清单构造数据系列时，数据系列在清单中对应的那一条成员记录的字段值
	private Object []values;
	// 本行的主扩展行，如果构造主子数据系列，所有子数据系列都有其head属性
	private ExtRowCell masterRow;

	/**
	 * 要调用readExternal函数
	 */
	public ExtRowCell() {
	}

	/**
	 * 复制源对象，除了masterRow属性
	 * @param erRow ExtRowCell 源对象
	 */
	public ExtRowCell(ExtRowCell erRow) {
		// Copies share the engine reference and the values array itself rather than copies of
		// them; masterRow stays null, so a caller that needs it must call setMasterRow.
		this.rowCellEngine = erRow.rowCellEngine;
		this.row = erRow.row;
		this.height = erRow.height;
		this.visible = erRow.visible;
		this.breakPage = erRow.breakPage;
		this.values = erRow.values;
	}

	/**
	 * 构造函数
	 * @param rRow RowCell 相关的行对象
	 */
	public ExtRowCell(SheetEngine engine, RowCell rRow) {
		// Each call builds a new engine around the definition rRow; the initial height, visibility
		// and page break come from that definition, and reset() restores them later.
		rowCellEngine = new RowCellEngine(engine, rRow);
		row = rRow.getRow();
		height = rRow.getHeight();
		visible = rRow.isVisible();
		breakPage = rRow.isBreakPage();
	}

	boolean hasValues() {
		if (values == null) return false;
		return true;
	}

	// key: 1 行高, 2 是否可见, 3 前面是否分页
	private void setProperty(byte key, Object value) {
		// A null value leaves the current setting unchanged, and a value of the wrong type throws
		// a localized RQException; for example, an Integer 20 under key 1 sets height to 20.0f.
		if (key == 1) {
			if (value instanceof Number) {
				height = ((Number) value).floatValue();
			} else if (value != null) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("cell.expTypeError",
				mm.getMessage("cell.height"),mm.getMessage("type.float")));
			}
		} else if (key == 2) {
			if (value instanceof Boolean) {
				visible = ((Boolean) value).booleanValue();
			} else if (value != null) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("cell.expTypeError",
				mm.getMessage("cell.visible"),mm.getMessage("type.bool")));
			}
		} else if (key == 3) {
			if (value instanceof Boolean) {
				breakPage = ((Boolean) value).booleanValue();
			} else if (value != null) {
				MessageManager mm = ReportMessage.get();
				throw new RQException(mm.getMessage("cell.expTypeError",
				mm.getMessage("cell.breakpage"),mm.getMessage("type.bool")));
			}
		} else {
			// Keys other than 1 to 3 throw a plain RuntimeException instead of RQException.
			throw new RuntimeException("Unknown key");
		}
	}

	/**
	 * 主扩展行的引用
	 */
	void setMasterRow(ExtRowCell head) {
		masterRow = head;
	}
  
	/**
	 * Recursion reaches the root first, so where a child level reuses a master's series name, the
	 * child's value is written later and wins in the map.
	 */
	private void fillSeriesValues(Map hseries) {
		if (masterRow != null) {
			masterRow.fillSeriesValues(hseries);
		}

		String []series = rowCellEngine.getSourceCell().getSeriesNames();
		for (int i = 0; i < series.length; i++) {
			// Names and values are paired by index, so values needs at least as many entries as
			// getSeriesNames returns.
			hseries.put(series[i], values[i]);
		}
	}

	void setValues(Sequence []values, int seq) {
		// With seq 0, the sequence array itself is stored, one Sequence per series. Otherwise seq
		// is a member position checked against length(): for sequences of lengths 3 and 5 and seq
		// 4, entry 0 stays null and entry 1 gets member 4 of the second sequence.
		if (seq == 0) {
			this.values = values;
		} else {
			int fcount = values.length;
			this.values = new Object[fcount];

			for (int i = 0; i < fcount; ++i) {
				if (values[i].length() >= seq)
					this.values[i] = values[i].get(seq);
			}
		}
	}

	private Context getContext() {
		return rowCellEngine.getCellSet().getContext();
	}

	/**
	 * 把系列字段放置在运算环境中
	 */
	void applyToContext() {
		// When values is null, the context is left untouched; otherwise each series name becomes a
		// context parameter and overwrites any earlier value of that name. Only this level is
		// bound, not the master rows.
		if (this.values != null) {
			String []series = rowCellEngine.getSourceCell().getSeriesNames();
			Context ctx = getContext();
			int fcount = series.length;
			for (int i = 0; i < fcount; ++i) {
				ctx.setParamValue(series[i], values[i]);
			}
		}
	}

	/*
	 * 本行（递归结构）递归向根收集字段值
	 * 每次调用都返回一个新的Map对象，之前得到的Map对象不会被修改。
	 */
	Map collectSeriesValues() {
		// Each call builds and returns a new map, so a map returned earlier is not changed by
		// later calls.
		Map seriesValueMap = new HashMap();
		// Master levels are written first, so this row's own values take precedence on equal
		// names.
		if (masterRow != null) {
			masterRow.fillSeriesValues(seriesValueMap);
		}

		if (values != null) {
			String []series = rowCellEngine.getSourceCell().getSeriesNames();
			for (int i = 0; i < series.length; i++) {
				seriesValueMap.put(series[i], values[i]);
			}
		}
		return seriesValueMap;
	}

	/**
	 * 计算属性值
	 * @param propType byte，1表示计算普通属性，其他值表示计算分页相关的属性
	 */
	public void calcProperties(byte propType) {
		if (propType == 1) {
			IByteMap byteMap = rowCellEngine.getPropMap();
			if (byteMap == null) return;

			Object prop;
			Expression exp;
			short size = byteMap.size();
			IByteMap pageMap = null;
			
			SheetEngine engine = getSheetEngine();
			Context ctx = engine.getContext();
			
			// The loop walks backwards so that removeEntry(i) does not shift entries it has yet to
			// visit.
			for (int i = size - 1; i >= 0; i--) {
				byte key = byteMap.getKey(i);
				exp = (Expression) byteMap.getValue(i);
				try {
					prop = exp.calculate(ctx);
					setProperty( key, prop);
				} catch (StepException se) {
					// The expression is moved out of the engine's shared property map, so later
					// propType 1 passes skip it; the sheet engine is flagged to run the
					// page-property pass.
					if (pageMap == null) {
						// 第一次出现分页相关的属性
						pageMap = new ByteMap(size);
					}
					pageMap.add(byteMap.getKey(i), exp);
					byteMap.removeEntry(i);

					// 出现分页相关的属性，需要重新计算
					engine.setPageProps(true);
				}
			}

			// The engine's page map is replaced only when this pass moved at least one entry.
			if (pageMap != null) {
				rowCellEngine.setPagePropMap(pageMap);
			}
		} else {// 计算分页相关的属性
			// In this pass a StepException is not caught and reaches the caller.
			IByteMap byteMap = rowCellEngine.getPagePropMap();
			if (byteMap == null) return;

			Object prop;
			SheetEngine engine = getSheetEngine();
			Context ctx = engine.getContext();
			
			for (int i = byteMap.size() - 1; i >= 0; i--) {
				Expression exp = (Expression) byteMap.getValue(i);
				prop = exp.calculate(ctx);
				setProperty(byteMap.getKey(i), prop);
			}
		}
	}

	public Object deepClone() {
		// The clone shares the engine and values, and has no master row.
		return new ExtRowCell( this );
	}

	public void fillRecord(byte []buf) throws IOException, ClassNotFoundException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 取行定义的扩展模式
	 * @return byte 扩展模式
	 */
	public byte getExtendMode() {
		return getSourceCell().getExtendMode();
	}

	/**
	 * 获取行高
	 * @return float 行高 
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 取层级
	 * @return int 行对象所在的层级
	 */
	public int getLevel() {
		return getSourceCell().getLevel();
	}

	/**
	 * 取主扩展行
	 */
	public ExtRowCell getMasterRow() {
		return masterRow;
	}

	public String getNotes() {
		return getSourceCell().getNotes();
	}

	/**
	 * 取实际行号
	 * @return int 对应的行
	 */
	public int getRow() {
		return row;
	}

	/**
	 * 取对应的RowCellEngine
	 * @return RowCellEngine
	 */
	public RowCellEngine getRowCellEngine() {
		return rowCellEngine;
	}

	/**
	 * 取计算引擎
	 * @return SheetEngine
	 */
	public SheetEngine getSheetEngine() {
		// The cast throws ClassCastException if the engine's cell set is not a SheetEngine.
		return (SheetEngine) rowCellEngine.getCellSet();
	}

	/**
	 * 取对应的行定义
	 * @return RowCell
	 */
	public RowCell getSourceCell() {
		return rowCellEngine.getSourceCell();
	}

	/**
	 * 取对应的RowCellEngine的源行号
	 * @return int 对应的源行号
	 */
	public int getSourceRow() {
		return rowCellEngine.getSourceCell().getRow();
	}

	/**
	 * 取行类型
	 */
	public byte getType() {
		return getSourceCell().getType();
	}

	/**
	 * 取前面是否分页
	 * @return boolean true表示前面分页，false表示前面不分页
	 */
	public boolean isBreakPage() {
		return breakPage;
	}

	/**
	 * 判断行是否扩展行
	 * @return boolean true表示扩展的行，false表示未扩展的行
	 */
	public boolean isExtendRow() {
		return rowCellEngine.isExtendRow();
	}

	/**
	 * 判断行是否主行
	 * @return boolean true表示主行，false表示非主行
	 */
	public boolean isMasterRow() {
		return rowCellEngine.isMasterRow();
	}

	/**
	 * 要否每页重复
	 * @return boolean true表示每页重复，false表示不每页重复
	 */
	public boolean isRepeatPerPage() {
		return getSourceCell().isRepeatPerPage();
	}

	/**
	 * 行是否可见
	 * @return boolean true表示行可见，false表示行不可见
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 计算前的准备，清空之前的所有计算结果
	 */
	public void prepareCalculate() {
		rowCellEngine.prepareCalculate();
	}

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		// Fields are read in the exact order writeExternal writes them; the version byte is read
		// and ignored.
		in.readByte(); // version

		rowCellEngine = (RowCellEngine) in.readObject();
		row = in.readInt();
		height = in.readFloat();
		visible = in.readBoolean();
		breakPage = in.readBoolean();
		values = (Object[])in.readObject();
		masterRow = (ExtRowCell) in.readObject();
	}

	/**
	 * 重新设置到默认（原数据集）值
	 */
	public void reset() {
		// Only the three values that setProperty can change are restored; values and masterRow are
		// kept.
		RowCell row = getSourceCell();
		// 重置行高
		height = row.getHeight();
		// 重置行是否可见
		visible = row.isVisible();
		// 重置行前面是否分页
		breakPage =row.isBreakPage();
	}

	public byte []serialize() throws IOException {
		throw new RQException("IRecord inteface is unimplemented!");
	}

	/**
	 * 设置行前面是否分页
	 * @param breakPage boolean true表示分页，false表示不分页
	 */
	public void setBreakPage(boolean breakPage) {
		this.breakPage = breakPage;
	}

	/**
	 * 设置行定义的扩展模式
	 * @param extendMode byte 扩展模式
	 */
	public void setExtendMode(byte extendMode) {
		getSourceCell().setExtendMode(extendMode);
	}

	/**
	 * 设置行高
	 * @param height float 行高
	 */
	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * 设置行对应的层级
	 * @param level int 层级
	 */
	public void setLevel(int level) {
		getSourceCell().setLevel(level);
	}

	/**
	 * 设置行备注
	 * @param notes 备注
	 */
	public void setNotes(String notes) {
		getSourceCell().setNotes(notes);
	}

	/**
	 * 设置每页是否重复
	 * @param rpp boolean true表示每页重复，false表示不每页重复
	 */
	public void setRepeatPerPage(boolean rpp) {
		getSourceCell().setRepeatPerPage(rpp);
	}

	/**
	 * 设置行号
	 * @param row int 行号
	 */
	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * 设置行类型
	 */
	public void setType(byte type) {
		getSourceCell().setType(type);
	}

	/**
	 * 设置行是否可见
	 * @param visible boolean true表示行可见，false表示行不可见
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(rowCellEngine);
		out.writeInt(row);
		out.writeFloat(height);
		out.writeBoolean(visible);
		out.writeBoolean(breakPage);
		out.writeObject(values);
		// masterRow is written as an object, so the whole master chain is serialized with this
		// row.
		out.writeObject(masterRow);
	}
}
