// Stand-in for the XYLayout class of an outside Swing layout library that is not served:
// places each component at the point and size its XYConstraints give.
package com.borland.jbcl.layout;

import java.awt.*;
import java.util.HashMap;
import java.util.Map;

/**
 * Component positions are shifted by the container insets, and a component without XYConstraints
 * goes to 0,0 at its preferred size; preferred and minimum size both span the furthest edges of
 * the visible components, plus insets.
 */
public class XYLayout implements LayoutManager2 {
	private final Map<Component, XYConstraints> places = new HashMap<Component, XYConstraints>();

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof XYConstraints) places.put(comp, (XYConstraints) constraints);
	}

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {
		places.remove(comp);
	}

	private Rectangle bounds(Component c) {
		XYConstraints xy = places.get(c);
		Dimension d = c.getPreferredSize();
		if (xy == null) return new Rectangle(0, 0, d.width, d.height);
		return new Rectangle(xy.x, xy.y, xy.width > 0 ? xy.width : d.width, xy.height > 0 ? xy.height : d.height);
	}

	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			Rectangle r = bounds(c);
			w = Math.max(w, r.x + r.width);
			h = Math.max(h, r.y + r.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		for (Component c : parent.getComponents()) {
			Rectangle r = bounds(c);
			c.setBounds(r.x + in.left, r.y + in.top, r.width, r.height);
		}
	}

	public float getLayoutAlignmentX(Container target) { return 0.5f; }

	public float getLayoutAlignmentY(Container target) { return 0.5f; }

	public void invalidateLayout(Container target) {}
}
