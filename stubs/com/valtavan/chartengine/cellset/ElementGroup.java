// Stand-in for the outside chart engine (chart renderer) that the project calls: the parameters of
// the "set element group" command; the bars drawn after it form one group, side by side or
// stacked.
package com.valtavan.chartengine.cellset;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;

public class ElementGroup {
	public static final int SIDE_BY_SIDE = 1, STACKED = 2;

	private ParamInfoList pil = new ParamInfoList()
			.add(1, "name", "组名", ParamInfo.NORMAL, "")
			.add(2, "type", "排列(1并列,2堆积)", ParamInfo.NORMAL, new Integer(SIDE_BY_SIDE));

	public ParamInfoList getParamInfoList() {
		return pil;
	}
}
