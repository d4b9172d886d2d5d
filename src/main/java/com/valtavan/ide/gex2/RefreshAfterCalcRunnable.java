/*
 * Refreshes a sheet after calculation, recalculating it first only when auto-calc is on, then
 * rebuilding merged areas and repainting.
 */
package com.valtavan.ide.gex2;

import com.valtavan.ide.common.ConfigOptions;

class RefreshAfterCalcRunnable implements Runnable
{
	private final SheetGex sheet;

	RefreshAfterCalcRunnable(SheetGex sheet) {
		this.sheet = sheet;
	}

	public void run() {
		if(ConfigOptions.bAutoCalc)sheet.calculate();
		sheet.refresh();
		sheet.gexControl.resetMergedAreas();
		sheet.gexControl.repaint();
	}
}
