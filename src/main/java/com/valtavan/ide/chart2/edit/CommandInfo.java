/*
 * Models one plot command as an int id whose bits under mask 0xf0000 select the command and whose
 * low 16 bits select a chart element. The layout command 65536 carries its data in a ChartCellSet,
 * and the other commands carry theirs in a ParamInfoList. One constructor builds default state
 * from an id, and the other parses "plot(id,...)" text, handing parameter conversion to
 * ChartTools. getExp turns the state back into such text, writing only parameters that differ from
 * their defaults.
 */
package com.valtavan.ide.chart2.edit;

import com.valtavan.chartengine.ChartTools;
import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.chartengine.SelectAxises;
import com.valtavan.chartengine.cellset.ChartCellSet;
import com.valtavan.chartengine.cellset.EditPlot;
import com.valtavan.chartengine.cellset.ElementGroup;
import com.valtavan.chartengine.cellset.PlotConfig;
import com.valtavan.chartengine.chartElement.ChartElementLib;
import com.valtavan.chartengine.chartElement.IChartElement;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.chart2.edit.box.ChartColor;
import com.valtavan.util.Variant;

import java.util.List;

/**
 * 这个类用来表示一个绘图命令
 * 
 */
public class CommandInfo {

	// 用id来表示命令, 高位为命令号, 低16位为图元号
	// 表达式形式: plot(id, 参数号, 值, ...)
	int id;
	ParamInfoList paramInfoList;
	ChartCellSet cellSet;

	/**
	 * Layout gets only a cell set and leaves paramInfoList null; the others get only a
	 * paramInfoList, and a command value matching no branch leaves both null.
	 */
	public CommandInfo(int id) {
		this.id = id;
		if ((id & 0xf0000) == 65536) {
			// 设定布局
			cellSet = new ChartCellSet(1, (short) 2);
		} else if ((id & 0xf0000) == 131072) {
			// 设定图块
			PlotConfig pc = new PlotConfig();
			paramInfoList = pc.getParamInfoList();
		} else if ((id & 0xf0000) == 196608) {
			// 绘制图元
			int eId = id & 0xffff;
			IChartElement ce = null;
			// Element numbers below 101 are built as axis elements and all others as ordinary
			// elements; if the library returns null, paramInfoList stays null.
			if (eId < 101) {
				ce = ChartElementLib.newAxisElement(eId);
			} else {
				ce = ChartElementLib.newElement(eId);
			}
			if (ce != null) {
				paramInfoList = ce.getParamInfoList();
			}
		} else if ((id & 0xf0000) == 262144) {
			// 设定图元组
			ElementGroup elementGroup = new ElementGroup();
			paramInfoList = elementGroup.getParamInfoList();
		} else if ((id & 0xf0000) == 393216) {
			// 编辑图元组
			EditPlot editPlot = new EditPlot();
			paramInfoList = editPlot.getParamInfoList();
		} else if ((id & 0xf0000) == 327680) {
			// 选定坐标轴
			SelectAxises selectAxises = new SelectAxises();
			paramInfoList = selectAxises.getParamInfoList();
		}
	}

	public CommandInfo(String exp) {
		int len = exp == null ? 0 : exp.length();
		// Text of five characters or fewer is ignored, so id stays 0 and matches no command.
		if (len < 6)
			return;
		String sub = exp.substring(0, 5);

		// 图表的表达式首先是“plot(”,最后是“)”
		if (sub.equalsIgnoreCase("plot(") && exp.charAt(len - 1) == ')') {
			sub = exp.substring(5, len - 1);
			// 获取id值
			int i = sub.indexOf(",");
			String idStr = sub;
			if (i > 0)
				// "1,..."
				idStr = sub.substring(0, sub.indexOf(","));
			// "1"
			id = Integer.parseInt(idStr);

			if (getCommandID() == 65536) {
				Sequence params = Sequence.toSeries(sub, ",", null);
				if (params.length() > 1) {
					// Sequence indexes from 1, so get(2) is the item after the id, and it is cast
					// to a Sequence.
					Sequence data = (Sequence) params.get(2);
					// 将表达式转换为ChartCellSet
					ChartCellSet cellSet = ChartTools.readCellSetSeries(ChartTools
							.toArrayList(data.toString(",", null), ",", null));
					this.cellSet = cellSet;
				}

			} else {
				// The parsed sequence still starts with the id token, followed by parameter
				// numbers and values in the order getExp writes them.
				Sequence params = parseParams(sub);
				if (getCommandID() == 131072) {
					PlotConfig pc = new PlotConfig();
					// 将图表表达式转换为ParamInfoList
					paramInfoList = ChartTools.getPlotPIL(pc, ChartTools.toArrayList(params
							.toString(",", null), ",", null));

				} else if (getCommandID() == 196608) {
					int eId = getElementID();
					IChartElement ce = null;
					if (eId < 101) {
						ce = ChartElementLib.newAxisElement(eId);
					} else {
						ce = ChartElementLib.newElement(eId);
					}
					if (ce != null) {
						paramInfoList = ChartTools.getChartElementPIL(ce, ChartTools
								.toArrayList(params.toString(",", null), ",", null));
					}

				} else if (getCommandID() == 262144) {
					ElementGroup ci = new ElementGroup();
					paramInfoList = ChartTools.getElementGroupPIL(ci, ChartTools
							.toArrayList(params.toString(",", null), ",", null));

				} else if (getCommandID() == 393216) {
					EditPlot ep = new EditPlot();
					paramInfoList = ChartTools.getEditPlotPIL(ep, ChartTools
							.toArrayList(params.toString(",", null), ",", null));

				} else if (getCommandID() == 327680) {
					SelectAxises selectAxises = new SelectAxises();
					paramInfoList = ChartTools.getSelectAxisesPIL(selectAxises,
							ChartTools.toArrayList(params.toString(",", null), ",", null));
				}
			}
		}

	}

	private Sequence parseParams(String str) {
		Sequence params = new Sequence();
		ArgumentTokenizer at = new ArgumentTokenizer(str, ',');
		while (at.hasMoreTokens()) {
			String mem = at.nextToken().trim();
			Object obj = Variant.parse(mem);
			// 字符串或序列表达式作为表达式保存
			if (Variant.isEquals(mem, obj) || isSeriesExp(obj)) {
				obj = new StringBuffer("=").append(mem).toString();
			}
			params.add(obj);
		}
		return params;

	}

	public ChartCellSet getChartCellSet() {
		return cellSet;
	}

	public int getCommandID() {
		return id & 0xf0000;
	}

	public int getElementID() {
		return id & 0xffff;
	}

	public String getExp() {
		StringBuffer sb = new StringBuffer();
		sb.append("plot(");
		// Every command except layout needs a non-null paramInfoList here.
		if (getCommandID() != 65536) {
			sb.append(id);
			// 根据ParamInfoList构造表达式
			// 等于缺省值或为空串的属性不写入表达式
			List params = paramInfoList.getAllParams();
			int count = params == null ? 0 : params.size();
			for (int i = 0; i < count; i++) {
				ParamInfo pi = (ParamInfo) params.get(i);
				int paramId = pi.getParamId();
				Object value = pi.getValue();
				Object defValue = pi.getDefaultValue();

				// An empty string is compared against an empty default, so it is left out whatever
				// the real default is. For example, parameter 3 with value "abc" adds ,3,"abc",
				// and with value "=x+1" it adds ,3,x+1.
				if ("".equals(value)) {
					// 空串不用写入表达式
					defValue = "";
				}

				if (!Variant.isEquals(value, defValue)) {
					if (value instanceof String) {
						if (value.toString().startsWith("=")) { // 表达式不加引号
							sb.append(
									new StringBuffer(",")
											.append(paramId)
											.append(",")
											.append(value.toString().substring(1))
											.toString());
						} else {
							sb.append(
									new StringBuffer(",")
											.append(paramId)
											.append(",\"")
											.append(value.toString())
											.append("\"")
											.toString());
						}
					} else {
						sb.append(
								new StringBuffer(",")
										.append(paramId)
										.append(",")
										.append(value.toString())
										.toString());
					}
				}
			}

		} else {
			Sequence p = new Sequence();
			p.add(new Integer(id));
			// ChartCellSet --> String
			String cellSetStr = ChartTools.writeCellSetSeries(cellSet);
			p.add(cellSetStr);
			sb.append(p.toString(",", null));

		}
		sb.append(")");
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	public ParamInfoList getParamInfoList() {
		return paramInfoList;
	}

	/**
	 * Returns false for any non-Sequence. A Sequence with no nested Sequence, including an empty
	 * one, counts as a series expression, and so does one whose members are all Sequences. A mix
	 * of nested and plain members counts only when ChartColor.parse throws on it.
	 */
	public static boolean isSeriesExp(Object value) {
		if (!(value instanceof Sequence))
			return false;
		Sequence s = (Sequence) value;
		int len = s.length();
		boolean isSerExp = false;
		for (int i = 1; i <= len; i++) {
			Object o = s.get(i);
			if (o instanceof Sequence) {
				isSerExp = true;
				break;
			}
		}
		if (isSerExp) {
			for (int i = 1; i <= len; i++) {
				Object o = s.get(i);
				if (!(o instanceof Sequence)) {
					try {
						ChartColor.parse(s);
						return false;
					} catch (Throwable e) {
						return true;
					}
				}
			}
			return true;
		} else {
			return true;
		}
	}

	public void setChartCellSet(ChartCellSet cellSet) {
		this.cellSet = cellSet;
	}

}
