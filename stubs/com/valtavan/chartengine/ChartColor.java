// Stand-in for the outside chart engine (chart renderer) that the project calls: a fill of a chart
// element, solid (type 1) or a two-colour gradient (type 2). Its list form is
// [type, [key, value]...] with key 2 the colour, 3 the two gradient colours and 4 the angle.
package com.valtavan.chartengine;

import java.awt.Color;
import java.util.ArrayList;

public class ChartColor {
	private int type = 1;
	private int color = Color.black.getRGB();
	private ArrayList colors;
	private int angle;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public ArrayList getColors() {
		return colors;
	}

	public void setColors(ArrayList colors) {
		this.colors = colors;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public ArrayList toArrayList() {
		ArrayList list = new ArrayList();
		list.add(new Integer(type));
		if (type == 2) {
			if (colors != null) list.add(prop(3, colors));
			if (angle != 0) list.add(prop(4, new Integer(angle)));
		} else {
			list.add(prop(2, new Integer(color)));
		}
		return list;
	}

	private static ArrayList prop(int key, Object value) {
		ArrayList p = new ArrayList();
		p.add(new Integer(key));
		p.add(value);
		return p;
	}

	/** reads the list form; keys it does not know are skipped */
	public static ChartColor parse(ArrayList list) {
		if (list == null || list.size() == 0) return null;
		ChartColor cc = new ChartColor();
		cc.setType(toInt(list.get(0)));
		for (int i = 1; i < list.size(); i++) {
			if (!(list.get(i) instanceof ArrayList)) continue;
			ArrayList p = (ArrayList) list.get(i);
			if (p.size() < 2) continue;
			int key = toInt(p.get(0));
			if (key == 2) cc.setColor(toInt(p.get(1)));
			else if (key == 3) cc.setColors((ArrayList) p.get(1));
			else if (key == 4) cc.setAngle(toInt(p.get(1)));
		}
		return cc;
	}

	static int toInt(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
	}
}
