// Stand-in for the outside chart engine (chart renderer) that the project calls: the parameters of
// the "select axes" command, naming the axes that later elements are drawn against.
package com.valtavan.chartengine;

public class SelectAxises {
	private ParamInfoList pil = new ParamInfoList()
			.add(1, "xAxis", "横轴", ParamInfo.NORMAL, "x")
			.add(2, "yAxis", "纵轴", ParamInfo.NORMAL, "y");

	public ParamInfoList getParamInfoList() {
		return pil;
	}
}
