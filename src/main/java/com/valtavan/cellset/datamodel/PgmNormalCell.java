/*
 * A program cell parses its string once, in setExpString, into a kind: empty, constant, '='
 * expression, or a keyword statement (for, func, return or result). PgmCellSet reads the kind to
 * decide how to run the cell. getExpression builds the expression after '=' or after the keyword
 * on first use and caches it, and calculateExp evaluates it with this cell as the set's current
 * cell. Setting a new string drops the cached expression, the loop counter and the value.
 */
package com.valtavan.cellset.datamodel;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.expression.Expression;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.Variant;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 程序格子集的单元格。单元格串有以下几种：
 * <pre>
 * =表达式      计算格，执行到时计算，值为表达式的值
 * for 表达式   循环格，表达式为整数n时循环n次，为序列时对每个成员循环一次，为布尔值时在它为真时循环，
 *              循环格的值为当前的序号、成员或真值
 * func         子程序格，执行到时跳过，由func函数调用，调用时的参数依次放在它右边的单元格
 * return 表达式 结束子程序（在子程序外时结束整个程序），表达式的值为返回值
 * result 表达式 把表达式的值加到程序的结果中
 * 其它         常数
 * </pre>
 * 语句格的代码块是它所在行右边的单元格，加上其后在它的列及左边都为空的行（见PgmCellSet）。
 */
public class PgmNormalCell extends NormalCell {
	private static final long serialVersionUID = 33619989L;
	private static final byte VERSION = 1;

	// 单元格的种类
	static final byte KIND_EMPTY = 0;
	static final byte KIND_CONST = 1;
	static final byte KIND_EXP = 2;
	static final byte KIND_FOR = 3;
	static final byte KIND_FUNC = 4;
	static final byte KIND_RETURN = 5;
	static final byte KIND_RESULT = 6;

	/**
	 * The two arrays are parallel, and the kinds from KIND_FOR upward follow the same order;
	 * getExpression relies on this to find a keyword's length from kind - KIND_FOR.
	 */
	private static final String[] KEYWORDS = {"for", "func", "return", "result"};
	private static final byte[] KEYWORD_KINDS = {KIND_FOR, KIND_FUNC, KIND_RETURN, KIND_RESULT};

	private CellProperty cellProperty;

	private transient byte kind = KIND_EMPTY;
	private transient Expression expression; // 计算格或语句的表达式，用到时生成
	private transient int repeatSeq; // 循环格的当前循环序号，从1开始

	public PgmNormalCell() {
	}

	public PgmNormalCell(CellSet cs, int row, int col) {
		super(cs, row, col);
	}

	byte getKind() {
		return kind;
	}

	int getRepeatSeq() {
		return repeatSeq;
	}

	void setRepeatSeq(int seq) {
		repeatSeq = seq;
	}

	/**
	 * Every cached field is cleared first, so nothing derived from the old string survives.
	 */
	public void setExpString(String exp) {
		expStr = exp;
		expression = null;
		repeatSeq = 0;
		value = null;

		kind = KIND_EMPTY;
		if (exp == null || exp.length() == 0) return;
		if (exp.charAt(0) == '=') {
			kind = KIND_EXP;
			return;
		}

		for (int i = 0; i < KEYWORDS.length; ++i) {
			String key = KEYWORDS[i];
			// A keyword must be the whole string or be followed by whitespace. "for 3" and "func"
			// are statements, while "format" and "for(3)" fall through and become constants.
			if (exp.startsWith(key) && (exp.length() == key.length() ||
					Character.isWhitespace(exp.charAt(key.length())))) {
				kind = KEYWORD_KINDS[i];
				return;
			}
		}

		kind = KIND_CONST;
		// A constant gets its value from Variant.parse here, and reset never clears it.
		value = Variant.parse(exp);
	}

	/**
	 * 计算格和语句格都要计算，插入删除行列时要调整其中的引用
	 */
	public boolean isCalculableCell() {
		// This relies on the kind order: the expression kind and all statement kinds, func
		// included, count as calculable, while empty and constant cells do not.
		return kind >= KIND_EXP;
	}

	/**
	 * 循环格和子程序格带有代码块
	 */
	public boolean isCalculableBlock() {
		return kind == KIND_FOR || kind == KIND_FUNC;
	}

	/**
	 * 返回计算格'='之后或语句关键字之后的表达式，没有时返回null
	 */
	public Expression getExpression() {
		if (expression == null && kind >= KIND_EXP) {
			// For example, "return A1*2" has kind KIND_RETURN, index 2 gives "return", and " A1*2"
			// remains. A bare "func" or "return" leaves blank text, so no expression is built and
			// calculateExp yields null.
			String exp = kind == KIND_EXP ? expStr.substring(1) : expStr.substring(KEYWORDS[kind - KIND_FOR].length());
			if (exp.trim().length() > 0) {
				expression = new Expression(cs, cs.getContext(), exp);
			}
		}
		return expression;
	}

	/**
	 * 以本单元格为当前格计算表达式
	 * @return 表达式的值，没有表达式时返回null
	 */
	Object calculateExp() {
		// The current cell is saved and restored around the evaluation, so nested evaluation
		// leaves the caller's cell current even after an error.
		INormalCell oldCurrent = cs.getCurrent();
		cs.setCurrent(this);
		try {
			Expression exp = getExpression();
			return exp == null ? null : exp.calculate(cs.getContext());
		} catch (RQException e) {
			MessageManager mm = EngineMessage.get();
			e.setMessage(mm.getMessage("error.cell", getCellId()) + ":" + e.getMessage());
			throw e;
		} finally {
			cs.setCurrent(oldCurrent);
		}
	}

	public void reset() {
		// Only computed values are cleared, and constants keep their parsed value; repeatSeq
		// returns to 0, which means not inside a loop.
		if (kind >= KIND_EXP) value = null;
		repeatSeq = 0;
	}

	public CellProperty getCellProperty() {
		return new CellProperty(cellProperty);
	}

	public CellProperty getCellProperty(boolean copy) {
		// With copy false, the stored object itself is returned, so changes made to it affect this
		// cell directly.
		return copy ? new CellProperty(cellProperty) : cellProperty;
	}

	public void setCellProperty(CellProperty p) {
		cellProperty = p;
	}

	public CellProperty calcCellProperty() {
		// With no properties a default CellProperty is returned; otherwise the property
		// expressions are computed with this cell as the current cell.
		if (cellProperty == null) return new CellProperty();

		INormalCell oldCurrent = cs.getCurrent();
		cs.setCurrent(this);
		try {
			return cellProperty.calcProperty(cs, cs.getContext());
		} finally {
			cs.setCurrent(oldCurrent);
		}
	}

	public Object deepClone() {
		// The clone keeps this cell's set, so a caller that moves it to another set, as
		// PgmCellSet.deepClone does, must call setCellSet.
		PgmNormalCell cell = new PgmNormalCell(cs, row, col);
		cell.setExpString(expStr);
		// For constant and empty cells, the current value overwrites the one setExpString just
		// parsed, which matters if setValue changed it. Computed values are not copied, so a
		// cloned computed cell starts without a value.
		if (!isCalculableCell()) cell.value = value; // 常数和被赋的值
		if (cellProperty != null) cell.cellProperty = (CellProperty)cellProperty.deepClone();
		return cell;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeInt(row);
		out.writeInt(col);
		out.writeString(expStr);
		out.writeRecord(cellProperty);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		row = in.readInt();
		col = in.readInt();
		// Going through setExpString rebuilds the kind and the constant value, because those are
		// not stored in the record.
		setExpString(in.readString());
		cellProperty = (CellProperty)in.readRecord(new CellProperty());
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION);
		// The owning cell set is written along with the cell, whereas serialize stores only the
		// position, the string and the properties.
		out.writeObject(cs);
		out.writeInt(row);
		out.writeInt(col);
		out.writeObject(expStr);
		out.writeObject(cellProperty);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本
		cs = (CellSet)in.readObject();
		row = in.readInt();
		col = in.readInt();
		setExpString((String)in.readObject());
		cellProperty = (CellProperty)in.readObject();
	}
}
