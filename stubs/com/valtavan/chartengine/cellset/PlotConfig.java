// Stand-in for the outside chart engine (chart renderer) that the project calls: the parameters of
// the "set plot block" command, which chooses the block of the layout that later elements go to.
package com.valtavan.chartengine.cellset;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;

import java.awt.Color;

public class PlotConfig {
	private ParamInfoList pil = new ParamInfoList()
			.add(1, "row", "行", ParamInfo.NORMAL, new Integer(1))
			.add(2, "col", "列", ParamInfo.NORMAL, new Integer(1))
			.add(3, "title", "标题", ParamInfo.NORMAL, "")
			.add(4, "backColor", "背景色", ParamInfo.COLOR, new Integer(Color.white.getRGB()));

	public ParamInfoList getParamInfoList() {
		return pil;
	}
}
