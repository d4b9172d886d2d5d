// Stand-in for the outside chart engine (chart renderer) that the project calls: an element that a
// draw command (plot(196608 + element id, ...)) puts on the chart.
package com.valtavan.chartengine.chartElement;

import com.valtavan.chartengine.ParamInfoList;

public interface IChartElement {
	/** the element number: below 101 an axis, else a graph element */
	int getElementId();

	ParamInfoList getParamInfoList();
}
