/*
 * Compiles a NormalCell's stored expression strings into Expression objects for one calculation
 * run. prepareCalculate puts the value expression into expression and every other key into
 * propMap, while pagePropMap is only filled through setPagePropMap or deserialization.
 * getExpression and getPropMap return null until prepareCalculate has run on a cell that has
 * expressions. Serialization stores each expression as its text and recompiles it on read against
 * the context of the cell set read first.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.dm.Context;
import com.valtavan.expression.Expression;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An engine for a (@see NormalCell) to calculate
 *
 * 普通格计算引擎.
 */
public class NormalCellEngine implements Externalizable {
	private static final long serialVersionUID = 0x4020012;
	
	// 格计算引擎对应的CellSet
	private ICellSet cellSet;
	// 格计算引擎源格
	private NormalCell sourceCell;
	// 格计算引擎的数据表达式实例
	private Expression expression;
	// 除了数值外的属性实例 propMap
	private IByteMap propMap;
	// 分页相关的属性，要延迟计算
	private IByteMap pagePropMap;
	// 扩展模式
	private byte extendMode = 1;

	/**
	 * 要调用readExternal函数
	 */
	public NormalCellEngine() {
	}

	/**
	 * 构造函数
	 * @param cellSet		数据集
	 * @param sourceCell	源格数据
	 */
	public NormalCellEngine(ICellSet cellSet, NormalCell sourceCell) {
		this.cellSet = cellSet;
		this.sourceCell = sourceCell;
	}

	/**
	 * 取扩展模式
	 * @return byte	扩展模式
	 */
	byte getExtendMode() {
		return extendMode;
	}

	/**
	 * 设置扩展模式
	 * @param mode byte	扩展模式
	 */
	void setExtendMode(byte mode) {
		this.extendMode = mode;
	}

	public ICellSet getCellSet() {
		return cellSet;
	}

	public String getExpString() {
		return sourceCell.getExpString();
	}

	public Expression getExpression() {
		return expression;
	}

	public IByteMap getPagePropMap() {
		return pagePropMap;
	}

	public IByteMap getPropMap() {
		return propMap;
	}

	/**
	 * 取源格数据
	 * @return	源格数据
	 * @see com.valtavan.cellset.datasheet.NormalCell
	 */
	public NormalCell getSourceCell() {
		return sourceCell;
	}

	/**
	 * 计算前的准备，清空之前的所有计算结果
	 */
	public void prepareCalculate() {
		// Earlier results are cleared and extendMode goes back to 1; if the source cell has no
		// property map, all three maps stay null.
		expression = null;
		propMap = null;
		pagePropMap = null;
		extendMode = 1;

		IByteMap dm = sourceCell.getPropExpMap();
		if (dm != null) {
			short propCount = dm.size();
			IByteMap newdm = new ByteMap(propCount);

			Context ctx = cellSet.getContext();
			Expression exp;

			for (short i = 0; i < propCount; i++) {
				byte key = dm.getKey(i);
				exp = new Expression(cellSet, ctx, (String) dm.getValue(i));

				// For example, a map {1:"A1+1", 9:"c"} yields expression "A1+1" and a propMap
				// holding only key 9. A map holding only key 1 leaves propMap null because of the
				// size check below.
				if (key == NormalCell.KEY_VALUE) {
					this.expression = exp;
				} else {
					newdm.add(key, exp);
				}
			}

			//如果属性非空，则设置新的属性表达式
			if (newdm.size() > 0) {
				this.propMap = newdm;
			}
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte();// version
		cellSet = (ICellSet) in.readObject();
		sourceCell = (NormalCell) in.readObject();
		
		// The context comes from the cellSet just read, so cellSet must precede the expressions in
		// the stream.
		Context ctx = cellSet.getContext();
		String exp;
		
		exp = ( String ) in.readObject();
		if (exp != null)
			this.expression = new Expression(cellSet, ctx, exp);

		short size;
		size = in.readShort();
		// A count of 0 leaves propMap at its constructor default of null.
		if (size > 0) {
			propMap = new ByteMap(size);
			
			for (short i = 0; i < size; i++) {
				byte key = in.readByte();
				exp = ( String ) in.readObject();
				propMap.add(key, new Expression(cellSet, ctx, exp));
			}
		}

		size = in.readShort();
		if (size > 0) {
			pagePropMap = new ByteMap(size);
			
			for (short i = 0; i < size; i++) {
				byte key = in.readByte();
				exp = ( String ) in.readObject();
				pagePropMap.add(key, new Expression(cellSet, ctx, exp));
			}
		}

		// extendMode is read last, matching its position in writeExternal.
		extendMode = in.readByte();
	}

	/**
	 * @param cellSet	The cellSet to set.
	 */
	public void setCellSet(ICellSet cellSet) {
		this.cellSet = cellSet;
	}

	/**
	 * 设置数据表达式字符串
	 * @param newExp
	 */
	public void setExpString(String newExp) {
		sourceCell.setExpString(newExp);
	}

	/**
	 * @param map The pagePropMap to set.
	 */
	public void setPagePropMap(IByteMap map) {
		pagePropMap = map;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version
		out.writeObject(cellSet);
		out.writeObject(sourceCell);
		
		// A null is written as an object, so the reader's readObject returns null and builds no
		// expression.
		if (expression == null)
			out.writeObject(null);
		else
			out.writeObject(expression.toString());

		if (propMap != null) {
			short size = propMap.size();
			out.writeShort(size);
			
			for (short i = 0; i < size; i++) {
				out.writeByte(propMap.getKey(i));
				out.writeObject(((Expression)propMap.getValue(i)).toString());
			}
		} else {
			// A count of 0 stands for a null map, so an empty map comes back as null after a round
			// trip.
			out.writeShort(0);
		}

		if (pagePropMap != null) {
			short size = pagePropMap.size();
			out.writeShort(size);
			
			for (short i = 0; i < size; i++) {
				out.writeByte(pagePropMap.getKey(i));
				out.writeObject(((Expression)pagePropMap.getValue(i)).toString());
			}
		} else {
			out.writeShort(0);
		}

		out.writeByte(extendMode);
	}
}
