/*
 * Parameter tab whose variable selection shows the chosen value in the shared value table.
 */
package com.valtavan.ide.prjx;

import com.valtavan.ide.common.control.JTabbedParam;

class PrjxTabbedParam extends JTabbedParam {
	private final PRJX outer;
	PrjxTabbedParam(PRJX prjx) {
		super();
		outer = prjx;
	}
	
	public void selectVar(Object value) {
		GVPrjx.tableValue.setValue(value);
	}
}
