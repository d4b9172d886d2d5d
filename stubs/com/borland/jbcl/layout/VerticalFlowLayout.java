// Stand-in for the VerticalFlowLayout class of an outside Swing layout library that is not served:
// stacks the visible components top to bottom, each as wide as the container, the column
// placed at the top (0), middle (1) or bottom (2) as setAlignment says.
package com.borland.jbcl.layout;

import java.awt.*;

public class VerticalFlowLayout implements LayoutManager {
	private int alignment = 0;
	private int hgap = 5, vgap = 5;

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {}

	private Dimension size(Container parent, boolean preferred) {
		int w = 0, h = vgap;
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h += d.height + vgap;
		}
		Insets in = parent.getInsets();
		return new Dimension(w + 2 * hgap + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right - 2 * hgap;
		int free = parent.getHeight() - in.top - in.bottom - preferredLayoutSize(parent).height + in.top + in.bottom;
		int y = in.top + vgap + (free > 0 ? (alignment == 1 ? free / 2 : alignment == 2 ? free : 0) : 0);
		for (Component c : parent.getComponents()) {
			if (!c.isVisible()) continue;
			int h = c.getPreferredSize().height;
			c.setBounds(in.left + hgap, y, width, h);
			y += h + vgap;
		}
	}
}
