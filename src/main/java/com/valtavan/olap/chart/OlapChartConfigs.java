/*
 * Loads the chart definitions once, in the static initializer, from charts.xml beside this class,
 * and serves them by name. Each chart element becomes an OlapChartConfig whose program readProgram
 * reads from a tab-separated text resource. The legend program is read the same way and kept in a
 * public static field. If charts.xml is missing, there are no charts and legend stays null. A load
 * error is logged, and any charts stored before the failure remain.
 */
package com.valtavan.olap.chart;

import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.chartengine.params.ParamValues;
import com.valtavan.common.Logger;
import com.valtavan.dm.Sequence;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 交叉分析可用的统计图，定义在类路径的charts.xml中：
 * <pre>
 * &lt;charts legend="图例程序"&gt;
 *   &lt;chart name="柱图" program="程序" cate="分类参数名" sery="系列参数名" seryValue="系列值参数名"
 *          tips="提示参数名" link="钻取链接参数名"&gt;
 *     &lt;param name="参数名" value="参数值，写法同序列的串"/&gt;
 *   &lt;/chart&gt;
 * &lt;/charts&gt;
 * </pre>
 * 程序是文本写的程序格子集，一行为一行，单元格间以制表符分隔，与charts.xml放在一起。
 * 图例程序由各统计图的程序以legend为名调用。
 */
public class OlapChartConfigs {
	private static final String CONFIG = "charts.xml";

	/**
	 * 图例程序，计算统计图时以legend为名放到工作簿中
	 */
	public static PgmCellSet legend;

	private static LinkedHashMap configs = new LinkedHashMap();

	static {
		try {
			load();
		} catch (Exception e) {
			Logger.error("load " + CONFIG + " failed", e);
		}
	}

	private static void load() throws Exception {
		// The name is relative, so the resource is resolved in this class's package.
		InputStream is = OlapChartConfigs.class.getResourceAsStream(CONFIG);
		if (is == null) return;
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
		} finally {
			is.close();
		}
		legend = readProgram(root.getAttribute("legend"));
		NodeList charts = root.getElementsByTagName("chart");
		for (int i = 0; i < charts.getLength(); i++) {
			Element e = (Element) charts.item(i);
			ParamValues pvs = new ParamValues(null);
			NodeList params = e.getElementsByTagName("param");
			for (int k = 0; k < params.getLength(); k++) {
				Element p = (Element) params.item(k);
				Sequence s = Sequence.toSeries(p.getAttribute("value"), ",", null);
				// Each value string is parsed as a comma-separated sequence and only its first
				// member is kept; an empty sequence stores null.
				pvs.put(p.getAttribute("name"), s.length() == 0 ? null : s.get(1));
			}
			String name = e.getAttribute("name");
			String link = e.getAttribute("link");
			// A repeated chart name replaces the earlier definition but keeps its first position
			// in the LinkedHashMap. An empty or absent link attribute becomes null, which
			// getLinkParam reports as no drilling.
			configs.put(name, new OlapChartConfig(readProgram(e.getAttribute("program")), pvs,
					e.getAttribute("cate"), e.getAttribute("sery"), e.getAttribute("seryValue"),
					e.getAttribute("tips"), link.length() == 0 ? null : link));
		}
	}

	/**
	 * 读文本写的程序：一行为一行，单元格间以制表符分隔
	 */
	static PgmCellSet readProgram(String file) throws Exception {
		InputStream is = OlapChartConfigs.class.getResourceAsStream(file);
		if (is == null) throw new Exception(file + " not found");
		ArrayList rows = new ArrayList();
		int cols = 1;
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				// The -1 limit keeps trailing empty cells, so "A\tB\t" gives three cells and
				// raises cols to at least 3. cols starts at 1, so an empty resource yields a cell
				// set of 0 rows by 1 column.
				String[] cells = line.split("\t", -1);
				cols = Math.max(cols, cells.length);
				rows.add(cells);
			}
		} finally {
			br.close();
		}
		PgmCellSet pcs = new PgmCellSet(rows.size(), cols);
		for (int r = 0; r < rows.size(); r++) {
			String[] cells = (String[]) rows.get(r);
			for (int c = 0; c < cells.length; c++) {
				// Cells are indexed from 1. Empty text leaves a cell without an expression.
				if (cells[c].length() > 0) pcs.getCell(r + 1, c + 1).setExpString(cells[c]);
			}
		}
		return pcs;
	}

	/**
	 * 各统计图的名称，按定义的次序
	 */
	public static String[] getChartNames() {
		return (String[]) configs.keySet().toArray(new String[configs.size()]);
	}

	/**
	 * @return 没有这个统计图时返回null
	 */
	public static OlapChartConfig getChartConfig(String name) {
		return (OlapChartConfig) configs.get(name);
	}
}
