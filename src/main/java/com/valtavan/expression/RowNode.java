/*
 * Expression node that evaluates to a Row. For an ordinary row cell it returns the same Row built
 * at construction each time. For a sheet-engine row cell it builds a new Row on every call, placed
 * relative to the engine's current cell.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.IRowCell;
import com.valtavan.cellset.datasheet.ExtNormalCell;
import com.valtavan.cellset.datasheet.ExtRowCell;
import com.valtavan.cellset.datasheet.SheetEngine;
import com.valtavan.dm.Context;

public class RowNode extends Node
{
	private Row row;
	private IRowCell rowCell;
	
	public RowNode(ICellSet cs, int row)
	{
		this.row = new Row(cs, row);
		rowCell = cs.getRowCell(row);
	}

	public Object calculate(Context ctx)
	{
		if (rowCell instanceof ExtRowCell) {
			ExtRowCell cell = (ExtRowCell)rowCell;
			SheetEngine engine = cell.getSheetEngine();
			ExtNormalCell current = (ExtNormalCell) engine.getCurrent();
			// When the engine has no current cell, the row cell's own row number is used.
			if (current == null) {
				return new Row(engine, cell.getRow());
			} else {
				int row = engine.getRow(cell, (ExtRowCell)engine.getRowCell(current.getRow()));
				return new Row(engine, row);
			}
		} else {
			return row;
		}
	}
}
