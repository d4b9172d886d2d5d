// Stand-in for the outside chart engine (chart renderer) that the project calls: parameter define
// files, the default values of the parameter input types, and parameter values put into a
// context. A define file is XML:
//   <params><param id="1" name="title" title="标题" type="1" series="false" value="..."/>...</params>
// where value is written as ParamValues writes values (quoted strings, [..] for sequences).
package com.valtavan.chartengine.params;

import com.valtavan.chartengine.ParamInfo;
import com.valtavan.chartengine.ParamInfoList;
import com.valtavan.dm.Context;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;

import java.awt.Color;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PVUtil {

	public static ParamInfoList loadParamDefine(InputStream is) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
				.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("param");
		ParamInfoList pil = new ParamInfoList();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String name = e.getAttribute("name");
			String title = e.getAttribute("title");
			int type = e.hasAttribute("type") ? Integer.parseInt(e.getAttribute("type").trim()) : ParamInfo.NORMAL;
			boolean series = "true".equalsIgnoreCase(e.getAttribute("series").trim());
			Object def = e.hasAttribute("value") ? ParamValues.parseValue(e.getAttribute("value"))
					: series ? null : getDefaultValue(type);
			pil.add(new ParamInfo(Integer.parseInt(e.getAttribute("id").trim()), name,
					title.length() == 0 ? name : title, type, series, def));
		}
		return pil;
	}

	/**
	 * Puts the values into the context as parameters of their names; a value written "=exp" is
	 * calculated in the context first.
	 * @param opt not used
	 */
	public static void calculate(ParamValues pvs, Context ctx, Object opt) {
		for (Map.Entry<String, Object> e : pvs.getValues().entrySet()) {
			Object v = e.getValue();
			if (v instanceof String && ((String) v).startsWith("=")) {
				v = new Expression(ctx, ((String) v).substring(1)).calculate(ctx);
			}
			ctx.setParamValue(e.getKey(), v);
		}
	}

	/**
	 * The value a new cell of the input type starts with: colours are ARGB integers, a gradient
	 * colour is [1,[2,colour]], the other kinds are the integer codes of their lists.
	 */
	public static Object getDefaultValue(int inputType) {
		switch (inputType) {
		case ParamInfo.COLOR:
			return new Integer(Color.black.getRGB());
		case ParamInfo.CHART_COLOR:
			return Sequence.toSeries("1,[2," + Color.black.getRGB() + "]", ",", null);
		case ParamInfo.LINE_STYLE:
			return new Integer(3); // solid
		case ParamInfo.FONT_NAME:
			return "Dialog";
		case ParamInfo.FONT_SIZE:
			return new Integer(12);
		case ParamInfo.LEGEND_ICON:
			return new Integer(1); // rectangle
		case ParamInfo.FILL_STYLE:
		case ParamInfo.ARROW:
		case ParamInfo.FONT_STYLE:
		case ParamInfo.H_ALIGN:
		case ParamInfo.V_ALIGN:
			return new Integer(0); // solid, none, plain, centre, centre
		default:
			return "";
		}
	}
}
