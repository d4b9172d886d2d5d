// Stand-in for the outside chart engine (chart renderer) that the project calls: one parameter of
// a chart command or of a parameter define file. Written from its callers.
package com.valtavan.chartengine;

public class ParamInfo {
	/** Input types, shared with the editors that pick a cell editor by them. */
	public static final int NORMAL = 1, COLOR = 3, LINE_STYLE = 4, FONT_NAME = 5, FILL_STYLE = 6,
			ARROW = 7, FONT_STYLE = 8, CHART_COLOR = 12, FONT_SIZE = 20, H_ALIGN = 21, V_ALIGN = 22,
			LEGEND_ICON = 23;

	private int paramId;
	private String name, title;
	private int inputType;
	/** a series parameter holds a sequence of members, each of inputType */
	private boolean series;
	private Object defaultValue, value;

	public ParamInfo(int paramId, String name, String title, int inputType, boolean series,
			Object defaultValue) {
		this.paramId = paramId;
		this.name = name;
		this.title = title;
		this.inputType = inputType;
		this.series = series;
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}

	public int getParamId() {
		return paramId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getInputType() {
		return inputType;
	}

	public boolean isSeries() {
		return series;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
