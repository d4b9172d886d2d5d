/*
 * Holds the run-time state of one column during calculation: the owning cell set, the source
 * ColCell, and maps of compiled expressions. prepareCalculate compiles the source cell's series
 * expressions into expandExps and its property expression texts into propMap, using the cell set's
 * context. Serialization writes each expression as its text next to its key and recompiles it on
 * read against the restored cell set. expandExps is transient, so after reading it stays null
 * until prepareCalculate runs again.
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
 * 栏位的引擎类
 *
 */
public class ColCellEngine implements Externalizable {
	private static final long serialVersionUID = 67239953L;
	
	private ICellSet cellSet;//所属的单元格集
	private ColCell sourceCell;
	/**
	 * Each entry maps a property key byte from the source cell to a compiled Expression.
	 */
	private IByteMap propMap;
	/**
	 * Uses the same key-to-Expression layout as propMap and is filled only through setPagePropMap
	 * or readExternal.
	 */
	private IByteMap pagePropMap;
	private transient Expression[] expandExps;

	public ColCellEngine() {
	}

	public ColCellEngine(ICellSet cellSet, ColCell sourceCell) {
		this.cellSet = cellSet;
		this.sourceCell = sourceCell;
	}
	
	
	public ICellSet getCellSet() {
		return cellSet;
	}
	
	public Expression[] getExpandExps() {
		return expandExps;
	}
	
	public IByteMap getPagePropMap() {
		return pagePropMap;
	}

	public IByteMap getPropMap() {
		return propMap;
	}

	public ColCell getSourceCell() {
		return sourceCell;
	}

	/**
	 * 是否是扩展的栏位
	 * @return boolean
	 */
	public boolean isExtendCol() {
		// Both conditions are required. Because the source cell's extend mode defaults to -1, a
		// cell that has series expressions counts as extended until its mode is set to 0.
		return this.sourceCell.getSeriesExps() != null && this.sourceCell.getExtendMode() != 0;
	}
	
	public boolean isMasterCol(){//有头尾表达式即为主栏位
		return this.sourceCell.getSeriesExps()==null?false:true;
	}
	
	public void prepareCalculate() {
		// The context is fetched once and shared by every expression compiled below, so the cell
		// set must already provide one.
		Context ctx = cellSet.getContext();

		String[] exps;
		// When the source cell has no series expressions, expandExps is left as it was instead of
		// being cleared.
		if ((exps = sourceCell.getSeriesExps()) != null && exps.length != 0) {
			int size = exps.length;
			expandExps = new Expression[size];
			for (int i = 0; i < size; i++) {
				expandExps[i] = new Expression(cellSet, ctx, exps[i]);
			}
		}
		
		IByteMap map = sourceCell.getPropExpMap();
		// This early return leaves propMap untouched, so on a fresh engine it stays null.
		if (map == null || map.size() == 0) return;

		short size = map.size();
		propMap = new ByteMap(size);
		for (short i = 0; i < size; ++i) {
			byte key = map.getKey(i);
			// Entry i of expandExps corresponds to the same position in seriesExps; here each
			// stored text is compiled under the same key it had in the source map.
			Expression exp = new Expression(cellSet, ctx, (String)map.getValue(i));
			propMap.add(key, exp);
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // version

		// The cell set is read first because both expression maps below compile against its
		// context. The cast requires the written cell set to be a SheetEngine.
		cellSet = (SheetEngine)in.readObject();
		sourceCell = (ColCell)in.readObject();

		// A count of 0, which is written when the map was null, leaves the map null after reading.
		short size = in.readShort();
		if (size > 0) {
			Context ctx = cellSet.getContext();
			propMap = new ByteMap(size);
			for (short i = 0; i < size; ++i) {
				byte key = in.readByte();
				String exp = (String) in.readObject();
				propMap.add(key, new Expression(cellSet, ctx, exp));
			}
		}

		size = in.readShort();
		if (size > 0) {
			Context ctx = cellSet.getContext();
			pagePropMap = new ByteMap(size);
			for (short i = 0; i < size; ++i) {
				byte key = in.readByte();
				String exp = (String) in.readObject();
				pagePropMap.add(key,  new Expression(cellSet, ctx, exp));
			}
		}
	}

	public void setCellSet(ICellSet cellSet) {
		this.cellSet = cellSet;
	}
	
	public void setPagePropMap(IByteMap pagePropMap) {
		this.pagePropMap = pagePropMap;
	}

	/**
	 * Each map is written as a short count followed by key and expression-text pairs, and a null
	 * map is written as count 0. readExternal reads this layout back in the same order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1); // version

		out.writeObject(cellSet);
		out.writeObject(sourceCell);
		
		if (propMap != null) {
			short size = propMap.size();
			out.writeShort(size);
			for (short i = 0; i < size; i++) {
				out.writeByte(propMap.getKey(i));
				out.writeObject(((Expression) propMap.getValue(i)).toString());
			}
		} else {
			out.writeShort(0);
		}

		if (pagePropMap == null) {
			out.writeShort(0);
		} else {
			short size = pagePropMap.size();
			out.writeShort(size);
			for (short i = 0; i < size; i++) {
				out.writeByte(pagePropMap.getKey(i));
				out.writeObject(((Expression) pagePropMap.getValue(i)).toString());
			}
		}
	}
}
