// Stand-in for the outside chart engine (chart renderer) that the project calls: the parameters of
// the "edit element group" command, which shows or hides the elements of a named group.
package com.valtavan.chartengine.cellset;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;

public class EditPlot {
	private ParamInfoList pil = new ParamInfoList()
			.add(1, "name", "组名", ParamInfo.NORMAL, "")
			.add(2, "visible", "显示", ParamInfo.NORMAL, Boolean.TRUE);

	public ParamInfoList getParamInfoList() {
		return pil;
	}
}
