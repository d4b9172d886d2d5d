/*
 * Represents a reference to one grid cell, such as A1, and turns it into the actual cell to read
 * or write at evaluation time. calculateCell picks the cell: for extended sheets it is chosen
 * relative to the engine's current cell, and for datacalc grids it is the instance of the defining
 * cell nearest the current one. calculate, assign, move and moves all go through calculateCell
 * first. Relative moves use data-list positions for DataList cells, a built sequence of same-row
 * instances for datacalc cells, and the base Node behaviour otherwise.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datasheet.ExtColCell;
import com.valtavan.cellset.datasheet.ExtNormalCell;
import com.valtavan.cellset.datasheet.ExtRowCell;
import com.valtavan.cellset.datasheet.SheetEngine;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Sequence;

import java.util.Collection;

/**
 * 网格针对单元格的变量如A1
 *
 */
public class CSVariable extends Node {
	private INormalCell cell;
	private int row, col; // datacalc网格中引用的定义单元格的位置

	public CSVariable(INormalCell cell) {
		this.cell = cell;
		// The position is saved only for datacalc cells, because calculateCell later uses it to
		// look the defining cell up again. For every other cell type, row and col stay 0.
		if (cell instanceof CalcNormalCell) {
			// 表达式中写的是定义单元格的位置，解析时取到的是该位置上的实例
			row = cell.getRow();
			col = cell.getCol();
		}
	}

	/**
	 * The value goes into the cell resolved for the current context, which may be an instance
	 * rather than the cell given to the constructor.
	 */
	public Object assign(Object value, Context ctx) {
		INormalCell cell = calculateCell(ctx);
		cell.setValue(value);
		return value;
	}
	
	// 返回值类型：1 数据库，2 文件，101 未知
	public byte calcExpValueType(Context ctx) {
		Object value = cell.getValue();
		// A cell that holds no value yet takes its type from its expression, and a cell with
		// neither a value nor an expression reports 101.
		if (value == null) {
			Expression exp = cell.getExpression();
			if (exp == null) return 101;
			return exp.getExpValueType(ctx);
		} else if (value instanceof DBObject) {
			return 1;
		} else if (value instanceof FileObject) {
			return 2;
		} else {
			return 101;
		}
	}
	 
	public Object calculate(Context ctx) {
		INormalCell cell = calculateCell(ctx);
		// getValue(true) is the read used throughout this file for cell values.
		return cell.getValue(true);
	}
	
	public INormalCell calculateCell(Context ctx) {
		INormalCell cell = this.cell;
		
		if (cell instanceof ExtNormalCell) {
			ExtNormalCell xnCell = (ExtNormalCell)cell;
			SheetEngine engine = xnCell.getSheetEngine();
			
			ExtNormalCell current = (ExtNormalCell)engine.getCurrent();
			// When the engine has no current cell, there is nothing to be relative to, so the
			// referenced cell itself is used.
			if (current == null) {
				return xnCell;
			}
			
			ExtRowCell rCell0 = (ExtRowCell)engine.getRowCell(xnCell.getRow());
			ExtColCell cCell0 = (ExtColCell)engine.getColCell(xnCell.getCol());
	
			ExtRowCell rCell1 = (ExtRowCell)engine.getRowCell(current.getRow());
			ExtColCell cCell1 = (ExtColCell)engine.getColCell(current.getCol());
			
			// The engine combines the referenced cell's row and column headers with the current
			// cell's headers to pick the row and column of the instance to return.
			int row = engine.getRow(rCell0, rCell1);
			int col = engine.getCol(cCell0, cCell1);
			return engine.getCell(row, col);
		} else if (cell instanceof CalcNormalCell) {
			// datacalc网格：取定义单元格离当前格最近的实例
			CalcCellSet cs = ((CalcNormalCell)cell).getCalcCellSet();
			CalcNormalCell current = (CalcNormalCell)cs.getCurrent();
			// The defining cell is fetched again from the saved row and column, and the calc cell
			// set then picks the instance that goes with the current cell.
			return cs.getCell(cs.getDataCalc().getNormalCell(row, col), current);
		} else {
			return cell;
		}
	}

	/**
	 * datacalc网格中与cell同一定义行的各实例格组成的序列，当前成员为cell，[n]、{a:b}按它移动
	 */
	private static Sequence copies(CalcNormalCell cell) {
		CalcCellSet cs = cell.getCalcCellSet();
		Sequence seq = new Sequence();
		// Every row is scanned. Rows whose source row matches the cell's source row contribute
		// their cell in the same column, and the sequence's current position is set at the cell's
		// own row. For example, instances on rows 3, 5 and 7 with the cell on row 5 give three
		// members with current 2.
		for (int r = 1, rowCount = cs.getRowCount(); r <= rowCount; ++r) {
			if (cs.getCalcRowCell(r).getSourceRow() == cell.getSourceRow()) {
				seq.add(cs.getCell(r, cell.getCol()));
				if (r == cell.getRow()) seq.setCurrent(seq.length());
			}
		}
		return seq;
	}
	
	protected void getRefCells(Collection cellSets) {
		// The stored defining cell is reported, not a resolved instance.
		cellSets.add(cell);
	}

	/**
	 * 向相对的移动，把数据列作为自变量看待
	 * @param move 移动
	 * @param ctx
	 * @return 移动后单元格的值
	 */
	public Object move(Move move, Context ctx) {
		INormalCell cell = calculateCell(ctx);
		ICellSet cs = cell.getCellSet();
		if (cs instanceof DataList) {
			// The index is computed against the sequence on top of the compute stack. A result of
			// 0 or less means the move left the range, and null is returned.
			int index = move.calculateIndex((Sequence) ctx.getComputeStack().getTopObject(), ctx);
			if (index > 0) {
				return ((DataList)cs).getCellValue(cell, index);
			} else {
				return null;
			}
		} else if (cell instanceof CalcNormalCell) {
			Sequence seq = copies((CalcNormalCell)cell);
			int index = move.calculateIndex(seq, ctx);
			// Moves count from the cell's own position among its instances, so [-1] on the second
			// of three instances reads the first.
			return index > 0 ? ((INormalCell)seq.get(index)).getValue(true) : null;
		} else {
			return super.move(move, ctx);
		}
	}
	
	/**
	 * 向相对的移动，把数据列作为自变量看待，
	 * @param moves 移动范围
	 * @param ctx
	 * @return 范围内单元格的值
	 */
	public Object moves(Moves moves, Context ctx) {
		INormalCell cell = calculateCell(ctx);
		ICellSet cs = cell.getCellSet();
		if (cs instanceof DataList) {
			// A null range means nothing lies inside it, giving an empty sequence instead of an
			// error.
			int []indexRange = moves.calculateIndexRange((Sequence) ctx.getComputeStack().getTopObject(), ctx);
			if (indexRange == null) {
				return new Sequence(0);
			} else {
				return ((DataList)cs).getCellValues(cell, indexRange[0], indexRange[1]);
			}
		} else if (cell instanceof CalcNormalCell) {
			Sequence seq = copies((CalcNormalCell)cell);
			int []range = moves.calculateIndexRange(seq, ctx);
			Sequence values = new Sequence();
			// When the range is null, the loop runs from 1 to 0, adds nothing, and an empty
			// sequence is returned.
			for (int i = range == null ? 1 : range[0], last = range == null ? 0 : range[1]; i <= last; ++i) {
				values.add(((INormalCell)seq.get(i)).getValue(true));
			}
			return values;
		} else {
			return super.moves(moves, ctx);
		}
	}
}
