/*
 * Evaluates to a column object for a grid column. For extended sheets, the column is chosen
 * relative to the engine's current cell, just as CSVariable chooses cells. Otherwise a Col built
 * once in the constructor is returned.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.datasheet.ExtColCell;
import com.valtavan.cellset.datasheet.ExtNormalCell;
import com.valtavan.cellset.datasheet.SheetEngine;
import com.valtavan.dm.Context;

/**
 * 得到当前格的列数据
 *
 */
public class ColNode extends Node {
	private Col col;
	private IColCell colCell;
	
	/**
	 * 构造表格当前格的列数据
	 * @param cs 所属网格
	 * @param col 列号
	 */
	public ColNode(ICellSet cs, int col) {
		this.col = new Col(cs, col);
		// The column header cell is captured at construction, and its type decides which path
		// calculate takes.
		this.colCell = cs.getColCell(col);
	}

	public Object calculate(Context ctx) {
		if (colCell instanceof ExtColCell) {
			ExtColCell xColCell = (ExtColCell)colCell;
			SheetEngine engine = xColCell.getSheetEngine();
			
			ExtNormalCell current = (ExtNormalCell)engine.getCurrent();
			if (current == null) {
				// With no current cell, the referenced column itself is used.
				return new Col(engine, xColCell.getCol());
			}
			
			ExtColCell cCell1 = (ExtColCell)engine.getColCell(current.getCol());
			
			// The engine combines the referenced column header with the current cell's header to
			// pick the actual column number.
			int col = engine.getCol(xColCell, cCell1);
			return new Col(engine, col);
		} else {
			return col;
		}
	}
}
