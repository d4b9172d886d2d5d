// Stand-in for the outside chart engine (chart renderer) that the project calls: the text form of
// chart commands and fills, and the gradient fill. Written from its callers.
package com.valtavan.chartengine;

import com.valtavan.chartengine.cellset.ChartCellSet;
import com.valtavan.chartengine.cellset.EditPlot;
import com.valtavan.chartengine.cellset.ElementGroup;
import com.valtavan.chartengine.cellset.PlotConfig;
import com.valtavan.chartengine.chartElement.IChartElement;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.Escape;
import com.valtavan.dm.Sequence;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class ChartTools {

	/**
	 * Splits text into a list: "[...]" items become sub-lists, quoted items strings, others are
	 * parsed as values (numbers, true/false, dates, else the text).
	 */
	public static ArrayList toArrayList(String str, String sep, Object opt) {
		ArrayList list = new ArrayList();
		if (str == null || str.trim().length() == 0) return list;
		char c = sep == null || sep.length() == 0 ? ',' : sep.charAt(0);
		ArgumentTokenizer at = new ArgumentTokenizer(str, c);
		while (at.hasMoreTokens()) {
			String item = at.nextToken().trim();
			int len = item.length();
			if (len > 1 && item.charAt(0) == '[' && item.charAt(len - 1) == ']') {
				list.add(toArrayList(item.substring(1, len - 1), ",", opt));
			} else if (len > 1 && item.charAt(0) == '"' && item.charAt(len - 1) == '"') {
				list.add(Escape.removeEscAndQuote(item));
			} else {
				list.add(len == 0 ? null : Variant.parse(item));
			}
		}
		return list;
	}

	/**
	 * Reads chart commands written one after another, each as plot(id,...) or [id,...], into a
	 * list of commands; a command is the list id, paramId, value, paramId, value...
	 */
	public static ArrayList parse(String commands) {
		ArrayList result = new ArrayList();
		ArgumentTokenizer at = new ArgumentTokenizer(commands, ',');
		while (at.hasMoreTokens()) {
			String item = at.nextToken().trim();
			int len = item.length();
			ArrayList cmd = null;
			if (len > 6 && item.regionMatches(true, 0, "plot(", 0, 5) && item.charAt(len - 1) == ')') {
				cmd = toArrayList(item.substring(5, len - 1), ",", null);
			} else if (len > 1 && item.charAt(0) == '[' && item.charAt(len - 1) == ']') {
				cmd = toArrayList(item.substring(1, len - 1), ",", null);
			}
			if (cmd != null && cmd.size() > 0 && cmd.get(0) instanceof Number) result.add(cmd);
		}
		return result;
	}

	/** the layout as [rows,cols] */
	public static String writeCellSetSeries(ChartCellSet cs) {
		return "[" + cs.getRowCount() + "," + cs.getColCount() + "]";
	}

	public static ChartCellSet readCellSetSeries(ArrayList list) {
		int rows = list.size() > 0 ? ChartColor.toInt(list.get(0)) : 1;
		int cols = list.size() > 1 ? ChartColor.toInt(list.get(1)) : 1;
		return new ChartCellSet(rows, (short) cols);
	}

	public static ParamInfoList getPlotPIL(PlotConfig pc, ArrayList cmd) {
		return setValues(pc.getParamInfoList(), cmd);
	}

	public static ParamInfoList getChartElementPIL(IChartElement ce, ArrayList cmd) {
		return setValues(ce.getParamInfoList(), cmd);
	}

	public static ParamInfoList getElementGroupPIL(ElementGroup eg, ArrayList cmd) {
		return setValues(eg.getParamInfoList(), cmd);
	}

	public static ParamInfoList getEditPlotPIL(EditPlot ep, ArrayList cmd) {
		return setValues(ep.getParamInfoList(), cmd);
	}

	public static ParamInfoList getSelectAxisesPIL(SelectAxises sa, ArrayList cmd) {
		return setValues(sa.getParamInfoList(), cmd);
	}

	/** cmd is id, paramId, value...; ids the list does not have are skipped */
	static ParamInfoList setValues(ParamInfoList pil, ArrayList cmd) {
		for (int i = 1; i + 1 < cmd.size(); i += 2) {
			if (!(cmd.get(i) instanceof Number)) continue;
			ParamInfo pi = pil.getParam(((Number) cmd.get(i)).intValue());
			if (pi != null) pi.setValue(cmd.get(i + 1));
		}
		return pil;
	}

	/**
	 * Fills the rectangle with a gradient from c1 to c2 running at the angle (degrees,
	 * anticlockwise from left-to-right).
	 */
	public static void fillGraidientPaint(Graphics2D g, int x, int y, int w, int h, int c1,
			int c2, int angle) {
		Paint old = g.getPaint();
		g.setPaint(gradient(new Rectangle2D.Double(x, y, w, h), c1, c2, angle));
		g.fillRect(x, y, w, h);
		g.setPaint(old);
	}

	static Paint gradient(Rectangle2D r, int c1, int c2, int angle) {
		double a = Math.toRadians(angle);
		double dx = Math.cos(a) * r.getWidth() / 2, dy = -Math.sin(a) * r.getHeight() / 2;
		return new GradientPaint((float) (r.getCenterX() - dx), (float) (r.getCenterY() - dy),
				new Color(c1), (float) (r.getCenterX() + dx), (float) (r.getCenterY() + dy),
				new Color(c2));
	}

	/**
	 * The paint of a colour value: a number is a solid colour, a list (or sequence) the list
	 * form of a ChartColor; anything else gives the default.
	 */
	static Paint toPaint(Object value, Rectangle2D r, Color def) {
		if (value instanceof Sequence) value = toArrayList(((Sequence) value).toString(), ",", null);
		if (value instanceof Number) return new Color(((Number) value).intValue());
		if (value instanceof ArrayList) {
			ChartColor cc = ChartColor.parse((ArrayList) value);
			if (cc != null && cc.getType() == 2 && cc.getColors() != null && cc.getColors().size() > 1) {
				return gradient(r, ChartColor.toInt(cc.getColors().get(0)),
						ChartColor.toInt(cc.getColors().get(1)), cc.getAngle());
			}
			if (cc != null) return new Color(cc.getColor());
		}
		return def;
	}
}
