/*
 * Calculates only the selected cells of a sheet. It first commits any open edit and gives the cell
 * set the sheet's context.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellRect;

class RunSelectedCellsRunnable implements Runnable
{
	private final SheetGex sheet;

	RunSelectedCellsRunnable(SheetGex sheet) {
		this.sheet = sheet;
	}

	public void run() {
		try {
			sheet.gexControl.contentView.submitEditor();
			sheet.setSuspended(true);
			CellRect areaGrid = sheet.gexEditor.getSelectedRect();
			// An empty selection returns early, and the finally block still clears the suspended
			// state.
			if (areaGrid == null) return;

			CalcCellSet cs = sheet.gexControl.gex;
			cs.setContext(sheet.getContext());
			
			int beginRow = areaGrid.getBeginRow();
			int beginCol = areaGrid.getBeginCol();
			int endRow = areaGrid.getEndRow();
			int endCol = areaGrid.getEndCol();
			// Bounds are inclusive, so rows 2 to 3 with columns 1 to 2 calculate four cells in the
			// order (2,1), (2,2), (3,1), (3,2).
			for (int i = beginRow; i <= endRow; i++)	{
				for (int j = beginCol; j <= endCol; j++)
					cs.getCell(i, j).calculate();
			}
			sheet.refresh();
		} catch (Exception x) {
			GM.showException(x);
		} finally {
			sheet.setSuspended(false);
		}
	}
}
