/*
 * Evaluates to all the rows of a grid, either a table's own data or a sequence of Row objects.
 */
package com.valtavan.expression;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;

/**
 * 取网格的全部行
 *
 */
public class CsRows extends Node {
	private ICellSet cellSet;

	public CsRows(ICellSet cellSet) {
		this.cellSet = cellSet;
	}

	public Object calculate(Context ctx) {
		// A TableCellSet returns its table directly, with no Row objects built.
		if (cellSet instanceof TableCellSet) {
			return ((TableCellSet)cellSet).getTable();
		}

		int rowCount = cellSet.getRowCount();
		Sequence seq = new Sequence(rowCount);

		// Rows are numbered from 1, so the sequence holds Row 1 through Row rowCount in order. An
		// empty grid gives an empty sequence.
		for (int i = 1; i <= rowCount; ++i) {
			seq.add(new Row(cellSet, i));
		}

		return seq;
	}
}
