/*
 * Writes the chart's categories as an XML file of map points rather than drawing into the supplied
 * buffer. Each category name carries a city id and coordinates. Each category's series become a
 * name,value list in a data attribute. The file path comes from the chart's custom parameter,
 * which may be a literal path or an expression.
 */
package com.ixrotor.custom.graph;

import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.model.expression.graph.DrawBase;
import com.ixbeto.report4.model.expression.graph.ExtGraphCategory;
import com.ixbeto.report4.model.expression.graph.ExtGraphSery;

import java.io.PrintWriter;
import java.util.List;

public class GISMapChart extends DrawBase {

	@Override
	public void draw(StringBuffer buf) {
		StringBuffer xmlBuf = new StringBuffer();
		xmlBuf.append("<xml>\n");
		// One object element is produced per category, in category order.
		for (Object cat : egp.categories) {
			ExtGraphCategory egc = (ExtGraphCategory)cat;
			appendCategory(xmlBuf, egc);
		}
		xmlBuf.append("</xml>");
		// 保存xml数据文件到指定路径
		saveXml(xmlBuf.toString());
	}
	
	private void appendCategory(StringBuffer buf, ExtGraphCategory gc) {
		String cityInfo = gc.getNameString();
		
		// Expects names like "101(12.5,30.2)", giving cityId "101", x "12.5" and y "30.2". A name
		// without the parentheses or comma throws here.
		int tmp = cityInfo.indexOf('(');
		String cityId = cityInfo.substring(0, tmp);
		String cityPos = cityInfo.substring(tmp+1, cityInfo.length()-1);
		tmp = cityPos.indexOf(',');
		String cityPosX = cityPos.substring(0, tmp);
		String cityPosY = cityPos.substring(tmp+1);
		
		// The id attribute is the category's hash code, not a value from the data.
		buf.append("<object id=\"")
			.append(gc.hashCode())
			.append("\" ")
			
			.append("cityId=\"")
			.append(escapeAttr(cityId))
			.append("\" ")

			.append("x=\"")
			.append(escapeAttr(cityPosX))
			.append("\" ")

			.append("y=\"")
			.append(escapeAttr(cityPosY))
			.append("\" ")
			
			.append("data=\"")
			.append(escapeAttr(seriesData(gc.getSeries())))
			.append("\" />\n");
	}

	private String seriesData(List series) {
		StringBuffer buf = new StringBuffer();
		for (Object sery : series) {
			ExtGraphSery egs = (ExtGraphSery)sery;
			// Each series adds "name,value;", so two series give "A,3;B,5;".
			buf.append(egs.getName()).append(",").append(egs.getValue()).append(";");
		}
		return buf.toString();
	}
	
	private static String escapeAttr(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private void saveXml(String xmlData) {
		String savePath = egp.getCustomParam();
		// With no custom parameter nothing is written.
		if(savePath == null) {
			return;
		}
		savePath = savePath.trim();
		// A leading "=" marks an expression that is evaluated in the report context to yield the
		// path.
		if(savePath.startsWith("=")) {
			String savePathExp = savePath.substring(1);
			Expression exp = new Expression(ecs, ctx, savePathExp);
			savePath = (String)Variant2.getValue(exp.calculate(ctx, false), false, false);
		}
		PrintWriter pw;
		try {
			pw = new PrintWriter(savePath, "utf-8");
			pw.print(xmlData);
			pw.flush();
			pw.close();
		} catch (Exception e) {
			// Write failures are only printed, so drawing still completes.
			e.printStackTrace();
		}
	}
}
