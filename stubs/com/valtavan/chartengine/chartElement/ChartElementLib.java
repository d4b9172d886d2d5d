// Stand-in for the outside chart engine (chart renderer) that the project calls: the elements it
// can draw, two axes and five graph elements, each with its parameters (ids, titles, input types,
// defaults). Written from its callers.
package com.valtavan.chartengine.chartElement;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.dm.Sequence;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

public class ChartElementLib {
	public static final int CATEGORY_AXIS = 1, NUMERIC_AXIS = 2;
	public static final int BAR = 101, LINE = 102, PIE = 103, TEXT = 104, LEGEND = 105;

	private static final Integer BLACK = new Integer(Color.black.getRGB());

	public static ArrayList getAxisIds() {
		return new ArrayList(Arrays.asList(new Integer[] {CATEGORY_AXIS, NUMERIC_AXIS}));
	}

	public static ArrayList getAxisTitles() {
		return new ArrayList(Arrays.asList(new String[] {"枚举轴", "数值轴"}));
	}

	public static ArrayList getElementIds() {
		return new ArrayList(Arrays.asList(new Integer[] {BAR, LINE, PIE, TEXT, LEGEND}));
	}

	public static ArrayList getElementTitles() {
		return new ArrayList(Arrays.asList(new String[] {"柱图", "折线", "饼图", "文字", "图例"}));
	}

	/** null for a number that is no axis */
	public static IChartElement newAxisElement(int id) {
		ParamInfoList pil = new ParamInfoList();
		if (id != CATEGORY_AXIS && id != NUMERIC_AXIS) return null;
		pil.add(1, "name", "轴名", ParamInfo.NORMAL, id == CATEGORY_AXIS ? "x" : "y")
				.add(2, "title", "标题", ParamInfo.NORMAL, "")
				.add(3, "color", "轴线颜色", ParamInfo.COLOR, BLACK)
				.add(4, "font", "字体", ParamInfo.FONT_NAME, "Dialog")
				.add(5, "fontSize", "字号", ParamInfo.FONT_SIZE, new Integer(12));
		if (id == NUMERIC_AXIS) {
			pil.add(6, "min", "最小值", ParamInfo.NORMAL, "").add(7, "max", "最大值", ParamInfo.NORMAL, "");
		}
		return new Element(id, pil);
	}

	/** null for a number that is no graph element */
	public static IChartElement newElement(int id) {
		ParamInfoList pil = new ParamInfoList();
		switch (id) {
		case BAR:
		case LINE:
			pil.addSeries(1, "categories", "分类", ParamInfo.NORMAL)
					.addSeries(2, "values", "数值", ParamInfo.NORMAL)
					.add(3, "color", "颜色", id == BAR ? ParamInfo.CHART_COLOR : ParamInfo.COLOR,
							id == BAR ? Sequence.toSeries("1,[2," + 0xff3366cc + "]", ",", null)
									: (Object) new Integer(0xffdc3912))
					.addSeries(4, "tips", "提示", ParamInfo.NORMAL)
					.addSeries(5, "links", "链接", ParamInfo.NORMAL);
			if (id == LINE) {
				pil.add(6, "lineStyle", "线型", ParamInfo.LINE_STYLE, new Integer(3))
						.add(7, "arrow", "端点形状", ParamInfo.ARROW, new Integer(0));
			}
			break;
		case PIE:
			pil.addSeries(1, "categories", "分类", ParamInfo.NORMAL)
					.addSeries(2, "values", "数值", ParamInfo.NORMAL)
					.addSeries(3, "colors", "颜色", ParamInfo.COLOR)
					.addSeries(4, "tips", "提示", ParamInfo.NORMAL)
					.addSeries(5, "links", "链接", ParamInfo.NORMAL);
			break;
		case TEXT:
			pil.add(1, "text", "文字", ParamInfo.NORMAL, "")
					.add(2, "x", "横坐标(0-1)", ParamInfo.NORMAL, new Double(0.5))
					.add(3, "y", "纵坐标(0-1)", ParamInfo.NORMAL, new Double(0.5))
					.add(4, "color", "颜色", ParamInfo.COLOR, BLACK)
					.add(5, "font", "字体", ParamInfo.FONT_NAME, "Dialog")
					.add(6, "fontSize", "字号", ParamInfo.FONT_SIZE, new Integer(12))
					.add(7, "fontStyle", "字体样式", ParamInfo.FONT_STYLE, new Integer(0))
					.add(8, "hAlign", "水平对齐", ParamInfo.H_ALIGN, new Integer(0));
			break;
		case LEGEND:
			pil.addSeries(1, "names", "名称", ParamInfo.NORMAL)
					.addSeries(2, "colors", "颜色", ParamInfo.COLOR)
					.add(3, "icon", "图标形状", ParamInfo.LEGEND_ICON, new Integer(1))
					.add(4, "x", "横坐标(0-1)", ParamInfo.NORMAL, new Double(0.8))
					.add(5, "y", "纵坐标(0-1)", ParamInfo.NORMAL, new Double(0.1));
			break;
		default:
			return null;
		}
		return new Element(id, pil);
	}

	static class Element implements IChartElement {
		private int id;
		private ParamInfoList pil;

		Element(int id, ParamInfoList pil) {
			this.id = id;
			this.pil = pil;
		}

		public int getElementId() {
			return id;
		}

		public ParamInfoList getParamInfoList() {
			return pil;
		}
	}
}
