/*
 * Stacks visible components from top to bottom at their preferred heights, giving each the widest
 * preferred width among them. hgap pads the left and right, and vgap goes above each component and
 * below the last. The minimum size equals the preferred size.
 */
package com.valtavan.ide.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * 自上而下依次排列组件的布局；各组件取首选高度，宽度统一为其中最大的首选宽度
 */
public class VFlowLayout implements LayoutManager {
	private int hgap;
	private int vgap;

	public VFlowLayout() {
		this(5, 5);
	}

	public VFlowLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * Constraints are ignored; children are read from the container on every call.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private int maxWidth(Container parent) {
		int w = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) w = Math.max(w, c.getPreferredSize().width);
		}
		return w;
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int h = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				// Two visible components 20 and 30 pixels high with vgap 5 give 55 here, plus the
				// final gap, 60, before insets.
				if (c.isVisible()) h += vgap + c.getPreferredSize().height;
			}
			return new Dimension(in.left + in.right + maxWidth(parent) + 2 * hgap,
					in.top + in.bottom + h + vgap);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int w = maxWidth(parent);
			int y = in.top + vgap;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible()) continue;
				int h = c.getPreferredSize().height;
				// Widths use the widest preferred width, not the container's width. Hidden
				// components take no space and no gap.
				c.setBounds(in.left + hgap, y, w, h);
				y += h + vgap;
			}
		}
	}
}
