/*
 * Base cell of a cell set: it keeps its position, its source string and its value. A string
 * starting with '=' is evaluated as an expression, with this cell set's current cell temporarily
 * set to this cell. Subclasses own the display properties through the abstract property accessors.
 * getExpMap reads the property expression map through them, and applyExpMap edits the returned
 * property and stores it back with setCellProperty.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;

/**
 * 格子集（CellSet）的一般单元格。
 * 单元格串以'='开头时是计算表达式，其余的是常数；显示属性放在CellProperty中，由派生类保存。
 */
public abstract class NormalCell implements INormalCell {
	private static final long serialVersionUID = 33619987L;

	protected CellSet cs; // 所属的格子集
	protected int row;
	protected int col;
	protected String expStr; // 单元格串
	protected Object value; // 单元格的值

	public NormalCell() {
	}

	public NormalCell(CellSet cs, int row, int col) {
		this.cs = cs;
		this.row = row;
		this.col = col;
	}

	/**
	 * 以"A1"的形式返回单元格名
	 * @return String
	 */
	public String getCellId() {
		return CellLocation.getCellId(row, col);
	}

	public CellSet getCellSet() {
		return cs;
	}

	public void setCellSet(ICellSet cs) {
		this.cs = (CellSet)cs;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getExpString() {
		return expStr;
	}

	public void setExpString(String expStr) {
		this.expStr = expStr;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * 返回单元格的值，不引起计算；计算的时机由派生类决定
	 * @param checkDegenerate boolean
	 * @return Object
	 */
	public Object getValue(boolean checkDegenerate) {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 单元格是否是需要计算的表达式；插入删除行列时要调整这种单元格中的引用
	 * @return boolean
	 */
	public boolean isCalculableCell() {
		// A lone "=" is not calculable because the length must exceed 1; for example "=A1+1" is
		// calculable and "=" is not.
		return expStr != null && expStr.length() > 1 && expStr.charAt(0) == '=';
	}

	/**
	 * 单元格是否是带代码块的语句（如循环）
	 * @return boolean
	 */
	public boolean isCalculableBlock() {
		return false;
	}

	/**
	 * 返回单元格的计算表达式，不是计算格时返回null
	 * @return Expression
	 */
	public Expression getExpression() {
		if (!isCalculableCell()) return null;
		// A new Expression is built from the text after '=' on every call; nothing is cached here.
		return new Expression(cs, cs.getContext(), expStr.substring(1));
	}

	/**
	 * 以本单元格为当前格计算表达式，结果作为单元格的值；常数格不变
	 */
	public void calculate() {
		Expression exp = getExpression();
		if (exp == null) return;

		// The previous current cell is saved and restored in finally. Nested calculations
		// therefore leave the outer cell current again, even when the expression throws.
		INormalCell oldCurrent = cs.getCurrent();
		cs.setCurrent(this);
		try {
			value = exp.calculate(cs.getContext());
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			// The cell name is put in front of the original message, so an error in B3 reads as
			// the error.cell text for B3, then ':' and the original text.
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		} finally {
			cs.setCurrent(oldCurrent);
		}
	}

	/**
	 * 清除计算格的值，以便重算
	 */
	public void reset() {
		// Constant cells keep their value, because it is their content rather than a computed
		// result.
		if (isCalculableCell()) value = null;
	}

	/**
	 * 返回单元格属性的拷贝
	 * @return CellProperty
	 */
	public abstract CellProperty getCellProperty();

	/**
	 * 返回单元格属性
	 * @param copy 是否返回拷贝，为false时返回与相邻单元格共用的对象本身
	 * @return CellProperty
	 */
	public abstract CellProperty getCellProperty(boolean copy);

	public abstract void setCellProperty(CellProperty p);

	/**
	 * 以本单元格为当前格计算属性表达式，返回算出的属性
	 * @return CellProperty
	 */
	public abstract CellProperty calcCellProperty();

	/**
	 * 返回属性表达式表（属性 -> 表达式串）
	 * @param clone 是否返回拷贝
	 * @return ByteMap，没有时返回null
	 */
	ByteMap getExpMap(boolean clone) {
		// With no property or no map, the result is null whatever clone is.
		CellProperty p = getCellProperty();
		ByteMap map = p == null ? null : p.getExpMap();
		return (map == null || !clone) ? map : (ByteMap)map.deepClone();
	}

	/**
	 * 设置属性表达式表
	 * @param map ByteMap
	 */
	void applyExpMap(ByteMap map) {
		CellProperty p = getCellProperty();
		// A cell with no properties gets a new CellProperty, so the map can still be stored;
		// setCellProperty is called so the change reaches the cell.
		if (p == null) p = new CellProperty();
		p.setExpMap(map);
		setCellProperty(p);
	}
}
