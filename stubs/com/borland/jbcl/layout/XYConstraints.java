// Stand-in for the XYConstraints class of an outside Swing layout library that is not served:
// the place and size of one component under XYLayout; a width or height below 1 means the preferred one.
package com.borland.jbcl.layout;

public class XYConstraints {
	int x, y, width, height;

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
