// Stand-in for the outside chart engine (chart renderer) that the project calls. A plain renderer:
// it runs the chart commands it is given (layout, plot block, axes selection, element groups, axes,
// bars, lines, pies, texts, legends) and draws them with Java2D, onto the given graphics or into
// an image of its own, and keeps an HTML image map of the tips and links of what it drew.
package com.valtavan.chartengine;

import com.valtavan.chartengine.cellset.ChartCellSet;
import com.valtavan.chartengine.cellset.EditPlot;
import com.valtavan.chartengine.cellset.ElementGroup;
import com.valtavan.chartengine.cellset.PlotConfig;
import com.valtavan.chartengine.chartElement.ChartElementLib;
import com.valtavan.chartengine.chartElement.IChartElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChartEngine {
	/** command numbers, the high bits of a command id */
	public static final int LAYOUT = 0x10000, PLOT = 0x20000, DRAW = 0x30000, GROUP = 0x40000,
			AXES = 0x50000, EDIT_GROUP = 0x60000;

	private static final Color[] PALETTE = {new Color(0x3366cc), new Color(0xdc3912),
			new Color(0xff9900), new Color(0x109618), new Color(0x990099), new Color(0x0099c6),
			new Color(0xdd4477), new Color(0x66aa00)};

	private Graphics2D target;
	private BufferedImage image;
	private StringBuffer areas = new StringBuffer();

	/**
	 * @param g the graphics to draw on; null draws into an image of the engine's own
	 */
	public ChartEngine(Graphics2D g) {
		this.target = g;
	}

	/** the image drawn by the last drawChart, null when drawing went to given graphics */
	public BufferedImage getBufferedImage() {
		return image;
	}

	/** the area nodes of an HTML image map for the tips and links of the last chart */
	public String getUrlTipsHtml() {
		return areas.toString();
	}

	/**
	 * @param list commands (lists id, paramId, value...), lists of commands, or command text
	 */
	public void drawChart(ArrayList list, int width, int height) {
		ArrayList cmds = new ArrayList();
		collect(list, cmds);
		areas.setLength(0);
		Graphics2D g = target;
		if (g == null) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int rows = 1, cols = 1;
		Map<String, Block> blocks = new LinkedHashMap<String, Block>();
		Block cur = block(blocks, 1, 1);
		String xAxis = "x", yAxis = "y", group = null;
		Map<String, Integer> groupTypes = new HashMap<String, Integer>();
		Map<String, Boolean> shown = new HashMap<String, Boolean>();
		for (int i = 0; i < cmds.size(); i++) {
			ArrayList cmd = (ArrayList) cmds.get(i);
			int id = ((Number) cmd.get(0)).intValue();
			switch (id & 0xf0000) {
			case LAYOUT:
				if (cmd.size() > 1 && cmd.get(1) instanceof ArrayList) {
					ChartCellSet cs = ChartTools.readCellSetSeries((ArrayList) cmd.get(1));
					rows = cs.getRowCount();
					cols = cs.getColCount();
				}
				break;
			case PLOT:
				ParamInfoList pc = ChartTools.getPlotPIL(new PlotConfig(), cmd);
				cur = block(blocks, toInt(pc.getValue(1), 1), toInt(pc.getValue(2), 1));
				cur.title = String.valueOf(pc.getValue(3));
				cur.back = pc.getValue(4);
				break;
			case AXES:
				ParamInfoList sa = ChartTools.getSelectAxisesPIL(new SelectAxises(), cmd);
				xAxis = String.valueOf(sa.getValue(1));
				yAxis = String.valueOf(sa.getValue(2));
				break;
			case GROUP:
				ParamInfoList eg = ChartTools.getElementGroupPIL(new ElementGroup(), cmd);
				group = String.valueOf(eg.getValue(1));
				groupTypes.put(group, new Integer(toInt(eg.getValue(2), ElementGroup.SIDE_BY_SIDE)));
				break;
			case EDIT_GROUP:
				ParamInfoList ep = ChartTools.getEditPlotPIL(new EditPlot(), cmd);
				shown.put(String.valueOf(ep.getValue(1)), Boolean.valueOf(!Boolean.FALSE.equals(ep.getValue(2))
						&& !"false".equals(ep.getValue(2))));
				break;
			case DRAW:
				int eId = id & 0xffff;
				IChartElement ce = eId < 101 ? ChartElementLib.newAxisElement(eId) : ChartElementLib.newElement(eId);
				if (ce == null) break;
				ParamInfoList pil = ChartTools.getChartElementPIL(ce, cmd);
				if (eId < 101) {
					cur.axes.put(String.valueOf(pil.getValue(1)), new Item(eId, pil, null, null, null));
				} else {
					cur.items.add(new Item(eId, pil, xAxis, yAxis, group));
				}
				break;
			}
		}
		for (Block b : blocks.values()) {
			int r = Math.min(b.row, rows) - 1, c = Math.min(b.col, cols) - 1;
			int x0 = width * c / cols, y0 = height * r / rows;
			Rectangle rect = new Rectangle(x0, y0, width * (c + 1) / cols - x0, height * (r + 1) / rows - y0);
			ArrayList<Item> items = new ArrayList<Item>();
			for (Item it : b.items) {
				if (it.group == null || !Boolean.FALSE.equals(shown.get(it.group))) items.add(it);
			}
			drawBlock(g, b, rect, items, groupTypes);
		}
		if (target == null) g.dispose();
	}

	private static void collect(List list, ArrayList cmds) {
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (o instanceof String) {
				collect(ChartTools.parse((String) o), cmds);
			} else if (o instanceof ArrayList) {
				ArrayList l = (ArrayList) o;
				if (l.size() > 0 && l.get(0) instanceof Number) cmds.add(l);
				else collect(l, cmds);
			}
		}
	}

	private static Block block(Map<String, Block> blocks, int row, int col) {
		String key = row + "," + col;
		Block b = blocks.get(key);
		if (b == null) {
			b = new Block();
			b.row = Math.max(row, 1);
			b.col = Math.max(col, 1);
			blocks.put(key, b);
		}
		return b;
	}

	private void drawBlock(Graphics2D g, Block b, Rectangle rect, ArrayList<Item> items,
			Map<String, Integer> groupTypes) {
		g.setPaint(ChartTools.toPaint(b.back, rect, Color.white));
		g.fill(rect);
		int top = 20;
		if (b.title != null && b.title.length() > 0 && !"null".equals(b.title)) {
			g.setColor(Color.black);
			g.setFont(new Font("Dialog", Font.BOLD, 14));
			FontMetrics fm = g.getFontMetrics();
			g.drawString(b.title, rect.x + (rect.width - fm.stringWidth(b.title)) / 2, rect.y + fm.getAscent() + 4);
			top += fm.getHeight();
		}
		Rectangle plot = new Rectangle(rect.x + 55, rect.y + top, rect.width - 80, rect.height - top - 40);

		// categories per x axis and value ranges per y axis of the bars and lines
		Map<String, ArrayList> cats = new LinkedHashMap<String, ArrayList>();
		Map<String, double[]> ranges = new LinkedHashMap<String, double[]>();
		Map<String, Integer> slots = new LinkedHashMap<String, Integer>();
		Map<String, double[]> stackTops = new HashMap<String, double[]>();
		for (Item it : items) {
			if (it.id != ChartElementLib.BAR && it.id != ChartElementLib.LINE) continue;
			ArrayList cs = cats.get(it.xAxis);
			if (cs == null) cats.put(it.xAxis, cs = new ArrayList());
			for (Object c : categories(it)) if (!cs.contains(c)) cs.add(c);
		}
		for (Item it : items) {
			if (it.id != ChartElementLib.BAR && it.id != ChartElementLib.LINE) continue;
			ArrayList cs = cats.get(it.xAxis);
			double[] range = ranges.get(it.yAxis);
			if (range == null) ranges.put(it.yAxis, range = new double[] {0, 0});
			boolean stacked = it.id == ChartElementLib.BAR && isStacked(it, groupTypes);
			double[] tops = null;
			if (stacked) {
				String key = it.xAxis + "/" + it.group;
				tops = stackTops.get(key);
				if (tops == null) stackTops.put(key, tops = new double[cs.size()]);
			}
			if (it.id == ChartElementLib.BAR) {
				String slotKey = stacked ? it.xAxis + "/" + it.group : null;
				if (slotKey == null || !slots.containsKey(slotKey)) {
					Integer n = slots.get(it.xAxis);
					it.slot = n == null ? 0 : n.intValue();
					slots.put(it.xAxis, new Integer(it.slot + 1));
					if (slotKey != null) slots.put(slotKey, new Integer(it.slot));
				} else {
					it.slot = slots.get(slotKey).intValue();
				}
			}
			ArrayList vals = list(it.pil.getValue(2));
			ArrayList itCats = categories(it);
			for (int i = 0; i < vals.size(); i++) {
				double v = toDouble(vals.get(i));
				if (tops != null) {
					int ci = cs.indexOf(itCats.get(i));
					tops[ci] += v;
					v = tops[ci];
				}
				range[0] = Math.min(range[0], v);
				range[1] = Math.max(range[1], v);
			}
		}
		Map<String, double[]> scales = new HashMap<String, double[]>();
		int yIndex = 0;
		for (Map.Entry<String, double[]> e : ranges.entrySet()) {
			Item axis = b.axes.get(e.getKey());
			double[] r = e.getValue();
			if (axis != null && axis.pil.getValue(6) instanceof Number) r[0] = toDouble(axis.pil.getValue(6));
			if (axis != null && axis.pil.getValue(7) instanceof Number) r[1] = toDouble(axis.pil.getValue(7));
			if (r[1] <= r[0]) r[1] = r[0] + 1;
			scales.put(e.getKey(), r);
			drawValueAxis(g, plot, r, axis, yIndex++ == 0);
		}
		for (Map.Entry<String, ArrayList> e : cats.entrySet()) {
			drawCategoryAxis(g, plot, e.getValue(), b.axes.get(e.getKey()));
		}

		Map<String, double[]> bases = new HashMap<String, double[]>();
		for (Item it : items) {
			switch (it.id) {
			case ChartElementLib.BAR:
			case ChartElementLib.LINE:
				ArrayList cs = cats.get(it.xAxis);
				Integer n = slots.get(it.xAxis);
				double[] base = null;
				if (it.id == ChartElementLib.BAR && isStacked(it, groupTypes)) {
					String key = it.xAxis + "/" + it.group;
					base = bases.get(key);
					if (base == null) bases.put(key, base = new double[cs.size()]);
				}
				drawSeries(g, plot, it, cs, scales.get(it.yAxis), n == null ? 1 : n.intValue(), base);
				break;
			case ChartElementLib.PIE:
				drawPie(g, plot, it);
				break;
			case ChartElementLib.TEXT:
				drawText(g, rect, it);
				break;
			case ChartElementLib.LEGEND:
				drawLegend(g, rect, it);
				break;
			}
		}
	}

	private static boolean isStacked(Item it, Map<String, Integer> groupTypes) {
		Integer t = it.group == null ? null : groupTypes.get(it.group);
		return t != null && t.intValue() == ElementGroup.STACKED;
	}

	private void drawValueAxis(Graphics2D g, Rectangle p, double[] r, Item axis, boolean left) {
		setAxisStyle(g, axis);
		int x = left ? p.x : p.x + p.width;
		g.drawLine(x, p.y, x, p.y + p.height);
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i <= 5; i++) {
			double v = r[0] + (r[1] - r[0]) * i / 5;
			int y = p.y + p.height - p.height * i / 5;
			g.drawLine(x - 3, y, x + 3, y);
			String s = (v == Math.rint(v) && Math.abs(v) < 1e15) ? Long.toString((long) v)
					: String.valueOf(Math.round(v * 100) / 100.0);
			g.drawString(s, left ? x - 5 - fm.stringWidth(s) : x + 5, y + fm.getAscent() / 2);
		}
		String title = axis == null ? "" : String.valueOf(axis.pil.getValue(2));
		if (title.length() > 0) g.drawString(title, left ? p.x - 50 : x - fm.stringWidth(title), p.y - 6);
	}

	private void drawCategoryAxis(Graphics2D g, Rectangle p, ArrayList cats, Item axis) {
		setAxisStyle(g, axis);
		int y = p.y + p.height;
		g.drawLine(p.x, y, p.x + p.width, y);
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i < cats.size(); i++) {
			String s = String.valueOf(cats.get(i));
			int cx = p.x + (int) (p.width * (i + 0.5) / cats.size());
			g.drawString(s, cx - fm.stringWidth(s) / 2, y + fm.getAscent() + 4);
		}
		String title = axis == null ? "" : String.valueOf(axis.pil.getValue(2));
		if (title.length() > 0) g.drawString(title, p.x + p.width - fm.stringWidth(title), y + 2 * fm.getHeight() + 4);
	}

	private static void setAxisStyle(Graphics2D g, Item axis) {
		g.setStroke(new BasicStroke(1));
		g.setColor(axis == null ? Color.black : new Color(toInt(axis.pil.getValue(3), 0)));
		g.setFont(axis == null ? new Font("Dialog", Font.PLAIN, 12)
				: new Font(String.valueOf(axis.pil.getValue(4)), Font.PLAIN, toInt(axis.pil.getValue(5), 12)));
	}

	private void drawSeries(Graphics2D g, Rectangle p, Item it, ArrayList cats, double[] scale,
			int slotCount, double[] base) {
		ArrayList vals = list(it.pil.getValue(2)), itCats = categories(it);
		ArrayList tips = list(it.pil.getValue(4)), links = list(it.pil.getValue(5));
		double band = (double) p.width / Math.max(cats.size(), 1);
		int[] xs = new int[vals.size()], ys = new int[vals.size()];
		for (int i = 0; i < vals.size(); i++) {
			int ci = cats.indexOf(itCats.get(i));
			double v = toDouble(vals.get(i)), from = base == null ? 0 : base[ci];
			if (base != null) base[ci] += v;
			int y0 = yOf(p, scale, Math.max(from, scale[0])), y1 = yOf(p, scale, from + v);
			if (it.id == ChartElementLib.BAR) {
				double w = band * 0.7 / slotCount;
				Rectangle r = new Rectangle((int) (p.x + band * ci + band * 0.15 + w * it.slot), Math.min(y0, y1),
						Math.max((int) w, 1), Math.abs(y0 - y1));
				g.setPaint(ChartTools.toPaint(it.pil.getValue(3), r, PALETTE[0]));
				g.fill(r);
				g.setColor(Color.darkGray);
				g.setStroke(new BasicStroke(1));
				g.draw(r);
				addArea(r, tips, links, i);
			} else {
				xs[i] = (int) (p.x + band * (ci + 0.5));
				ys[i] = y1;
			}
		}
		if (it.id != ChartElementLib.LINE || vals.size() == 0) return;
		g.setColor(new Color(toInt(it.pil.getValue(3), PALETTE[1].getRGB())));
		int style = toInt(it.pil.getValue(6), 3);
		if (style != 0) {
			g.setStroke(style == 1 ? new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1,
					new float[] {8, 3, 2, 3}, 0) : style == 2 ? new BasicStroke(2, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_ROUND, 1, new float[] {6, 4}, 0) : new BasicStroke(style == 4 ? 4 : 2));
			g.drawPolyline(xs, ys, xs.length);
		}
		g.setStroke(new BasicStroke(1));
		for (int i = 0; i < xs.length; i++) {
			g.fillOval(xs[i] - 3, ys[i] - 3, 6, 6);
			addArea(new Rectangle(xs[i] - 4, ys[i] - 4, 8, 8), tips, links, i);
		}
		int n = xs.length - 1;
		if (n > 0) drawArrow(g, xs[n - 1], ys[n - 1], xs[n], ys[n], toInt(it.pil.getValue(7), 0));
	}

	/** the end mark of a line: 256 arrow, 512 open arrow, 768 circle, 1024 square, 1280 diamond */
	static void drawArrow(Graphics2D g, int x0, int y0, int x1, int y1, int type) {
		double a = Math.atan2(y1 - y0, x1 - x0);
		int s = 8;
		switch (type) {
		case 256:
		case 512:
			int[] px = {x1, (int) (x1 - s * Math.cos(a - 0.5)), (int) (x1 - s * Math.cos(a + 0.5))};
			int[] py = {y1, (int) (y1 - s * Math.sin(a - 0.5)), (int) (y1 - s * Math.sin(a + 0.5))};
			if (type == 256) g.fillPolygon(px, py, 3);
			else {
				g.drawLine(px[0], py[0], px[1], py[1]);
				g.drawLine(px[0], py[0], px[2], py[2]);
			}
			break;
		case 768:
			g.fillOval(x1 - s / 2, y1 - s / 2, s, s);
			break;
		case 1024:
			g.fillRect(x1 - s / 2, y1 - s / 2, s, s);
			break;
		case 1280:
			g.fillPolygon(new int[] {x1 - s / 2, x1, x1 + s / 2, x1}, new int[] {y1, y1 - s / 2, y1, y1 + s / 2}, 4);
			break;
		}
	}

	private void drawPie(Graphics2D g, Rectangle p, Item it) {
		ArrayList vals = list(it.pil.getValue(2)), colors = list(it.pil.getValue(3));
		ArrayList tips = list(it.pil.getValue(4)), links = list(it.pil.getValue(5));
		double sum = 0;
		for (Object v : vals) sum += Math.max(toDouble(v), 0);
		if (sum <= 0) return;
		int d = Math.min(p.width, p.height);
		Rectangle2D box = new Rectangle2D.Double(p.x + (p.width - d) / 2.0, p.y + (p.height - d) / 2.0, d, d);
		double start = 90;
		for (int i = 0; i < vals.size(); i++) {
			double ext = -360 * Math.max(toDouble(vals.get(i)), 0) / sum;
			Arc2D arc = new Arc2D.Double(box, start, ext, Arc2D.PIE);
			g.setPaint(i < colors.size() ? ChartTools.toPaint(colors.get(i), box, PALETTE[i % PALETTE.length])
					: PALETTE[i % PALETTE.length]);
			g.fill(arc);
			g.setColor(Color.white);
			g.draw(arc);
			addArea(arc, tips, links, i);
			start += ext;
		}
	}

	private static void drawText(Graphics2D g, Rectangle rect, Item it) {
		String text = String.valueOf(it.pil.getValue(1));
		g.setColor(new Color(toInt(it.pil.getValue(4), 0)));
		g.setFont(new Font(String.valueOf(it.pil.getValue(5)), toInt(it.pil.getValue(7), 0),
				toInt(it.pil.getValue(6), 12)));
		int w = g.getFontMetrics().stringWidth(text), align = toInt(it.pil.getValue(8), 0);
		int x = rect.x + (int) (rect.width * toDouble(it.pil.getValue(2)));
		if (align == 0) x -= w / 2; // centre
		else if (align == 4) x -= w; // right
		g.drawString(text, x, rect.y + (int) (rect.height * toDouble(it.pil.getValue(3))));
	}

	/** icons: 1 rectangle, 2 circle, 3 triangle, 4 diamond, 5 line */
	private static void drawLegend(Graphics2D g, Rectangle rect, Item it) {
		ArrayList names = list(it.pil.getValue(1)), colors = list(it.pil.getValue(2));
		int icon = toInt(it.pil.getValue(3), 1);
		int x = rect.x + (int) (rect.width * toDouble(it.pil.getValue(4)));
		int y = rect.y + (int) (rect.height * toDouble(it.pil.getValue(5)));
		g.setFont(new Font("Dialog", Font.PLAIN, 12));
		g.setStroke(new BasicStroke(2));
		for (int i = 0; i < names.size(); i++, y += 18) {
			g.setPaint(i < colors.size() ? ChartTools.toPaint(colors.get(i), new Rectangle(x, y, 12, 12),
					PALETTE[i % PALETTE.length]) : PALETTE[i % PALETTE.length]);
			switch (icon) {
			case 2: g.fillOval(x, y, 12, 12); break;
			case 3: g.fillPolygon(new int[] {x, x + 6, x + 12}, new int[] {y + 12, y, y + 12}, 3); break;
			case 4: g.fillPolygon(new int[] {x, x + 6, x + 12, x + 6}, new int[] {y + 6, y, y + 6, y + 12}, 4); break;
			case 5: g.drawLine(x, y + 6, x + 12, y + 6); break;
			default: g.fillRect(x, y, 12, 12);
			}
			g.setColor(Color.black);
			g.drawString(String.valueOf(names.get(i)), x + 16, y + 11);
		}
	}

	private void addArea(Shape s, ArrayList tips, ArrayList links, int i) {
		Object tip = i < tips.size() ? tips.get(i) : null, link = i < links.size() ? links.get(i) : null;
		if (tip == null && link == null) return;
		StringBuffer coords = new StringBuffer();
		String kind = "rect";
		if (s instanceof Rectangle) {
			Rectangle r = (Rectangle) s;
			coords.append(r.x).append(',').append(r.y).append(',').append(r.x + r.width).append(',').append(r.y + r.height);
		} else {
			kind = "poly";
			float[] pt = new float[6];
			for (PathIterator pi = s.getPathIterator(null, 2); !pi.isDone(); pi.next()) {
				if (pi.currentSegment(pt) == PathIterator.SEG_CLOSE) continue;
				if (coords.length() > 0) coords.append(',');
				coords.append((int) pt[0]).append(',').append((int) pt[1]);
			}
		}
		areas.append("<area shape=\"").append(kind).append("\" coords=\"").append(coords).append('"');
		if (link != null) areas.append(" href=\"").append(attr(link)).append('"');
		if (tip != null) areas.append(" title=\"").append(attr(tip)).append('"');
		areas.append(">\n");
	}

	private static String attr(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static int yOf(Rectangle p, double[] scale, double v) {
		return p.y + p.height - (int) Math.round(p.height * (v - scale[0]) / (scale[1] - scale[0]));
	}

	/** the categories of a bar or line, 1..n when none are given */
	private static ArrayList categories(Item it) {
		ArrayList cs = list(it.pil.getValue(1));
		int n = list(it.pil.getValue(2)).size();
		ArrayList result = new ArrayList();
		for (int i = 0; i < n; i++) result.add(i < cs.size() ? cs.get(i) : new Integer(i + 1));
		return result;
	}

	private static ArrayList list(Object o) {
		if (o instanceof ArrayList) return (ArrayList) o;
		ArrayList l = new ArrayList();
		if (o != null && !"".equals(o)) l.add(o);
		return l;
	}

	private static double toDouble(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : 0;
	}

	private static int toInt(Object o, int def) {
		return o instanceof Number ? ((Number) o).intValue() : def;
	}

	private static class Block {
		int row, col;
		String title;
		Object back;
		Map<String, Item> axes = new HashMap<String, Item>();
		ArrayList<Item> items = new ArrayList<Item>();
	}

	private static class Item {
		int id, slot;
		ParamInfoList pil;
		String xAxis, yAxis, group;

		Item(int id, ParamInfoList pil, String xAxis, String yAxis, String group) {
			this.id = id;
			this.pil = pil;
			this.xAxis = xAxis;
			this.yAxis = yAxis;
			this.group = group;
		}
	}
}
