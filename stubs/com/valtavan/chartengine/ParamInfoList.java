// Stand-in for the outside chart engine (chart renderer) that the project calls: the parameters
// of a chart command or of a parameter define file, in their defined order.
package com.valtavan.chartengine;

import java.util.ArrayList;
import java.util.List;

public class ParamInfoList {
	private ArrayList<ParamInfo> params = new ArrayList<ParamInfo>();

	public void add(ParamInfo pi) {
		params.add(pi);
	}

	/** adds a single-valued parameter */
	public ParamInfoList add(int id, String name, String title, int inputType, Object def) {
		add(new ParamInfo(id, name, title, inputType, false, def));
		return this;
	}

	/** adds a series parameter, empty by default */
	public ParamInfoList addSeries(int id, String name, String title, int inputType) {
		add(new ParamInfo(id, name, title, inputType, true, null));
		return this;
	}

	public List getAllParams() {
		return params;
	}

	public ParamInfo getParam(int id) {
		for (ParamInfo pi : params) {
			if (pi.getParamId() == id) return pi;
		}
		return null;
	}

	public ParamInfo getParam(String name) {
		for (ParamInfo pi : params) {
			if (pi.getName().equals(name)) return pi;
		}
		return null;
	}

	/** the value of a parameter, null when the list has no such parameter */
	public Object getValue(int id) {
		ParamInfo pi = getParam(id);
		return pi == null ? null : pi.getValue();
	}
}
