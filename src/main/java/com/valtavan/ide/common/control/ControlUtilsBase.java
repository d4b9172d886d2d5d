/*
 * Geometry helpers for grid controls. checkPosition clamps a cell position into the grid; the text
 * helpers measure text with a fixed font render context, so they need no screen. Text height comes
 * from wrapping the text to a width and multiplying the number of lines by one line's height.
 * Wrapped results go into a shared map keyed by text, width and font, which keeps growing until
 * clearWrapBuffer empties it.
 */
package com.valtavan.ide.common.control;

import com.valtavan.cellset.ICellSet;
import com.valtavan.common.CellLocation;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 各网格控件共用的计算：格子位置的校正，文字折行后的宽高。
 * 服务器端的网页控件也调用，所以不依赖图形环境。
 */
public class ControlUtilsBase {
	/**
	 * Identity transform with antialiasing and fractional metrics on, so widths come out the same
	 * without any Graphics object.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true,
			true);

	/** 折行结果的缓存：文字、宽度、字体 -> 各行 */
	private static final HashMap wrapBuffer = new HashMap();

	/**
	 * 把格子位置限制在网格范围内
	 * @return 位置为null或网格为空时返回null
	 */
	public static CellLocation checkPosition(CellLocation pos, ICellSet cellSet) {
		if (pos == null || cellSet == null) return null;
		int rows = cellSet.getRowCount(), cols = cellSet.getColCount();
		// A grid with no rows or no columns has no valid cell to clamp to.
		if (rows < 1 || cols < 1) return null;
		int row = Math.min(Math.max(pos.getRow(), 1), rows);
		int col = Math.min(Math.max(pos.getCol(), 1), cols);
		// The same object comes back when it is already inside the grid. In a 5 by 5 grid, (0, 7)
		// becomes a new location (1, 5).
		if (row == pos.getRow() && col == pos.getCol()) return pos;
		return new CellLocation(row, col);
	}

	/**
	 * 文字中最宽一行的宽度，按换行符分行
	 */
	public static float getStringMaxWidth(String text, Font font) {
		// The -1 limit keeps trailing empty lines, so "ab\n" yields "ab" and an empty line of
		// width 0.
		String[] lines = text.split("\n", -1);
		float max = 0;
		for (int i = 0; i < lines.length; i++) {
			max = Math.max(max, width(lines[i], font));
		}
		return max;
	}

	/**
	 * 文字在给定宽度内折行后的高度
	 */
	public static float getStringHeight(String text, int width, Font font) {
		// One line's height is taken from the font's metrics for "A"; with three wrapped lines at
		// 16 pixels each the result is 48.
		return wrapString(text, width, font).size() * font.getLineMetrics("A", FRC).getHeight();
	}

	/**
	 * 文字按换行符和宽度分成的各行；一行至少放一个字符
	 */
	private static ArrayList wrapString(String text, int width, Font font) {
		// The font is part of the key through its string form.
		String key = text + '\0' + width + '\0' + font;
		// The lock covers only the lookup and the store, not the wrapping; two threads may wrap
		// the same key at once, and the later put replaces an equal list.
		synchronized (wrapBuffer) {
			ArrayList lines = (ArrayList) wrapBuffer.get(key);
			// The cached list itself is returned, so callers must not modify it.
			if (lines != null) return lines;
		}
		ArrayList lines = new ArrayList();
		String[] paras = text.split("\n", -1);
		for (int i = 0; i < paras.length; i++) {
			String p = paras[i];
			int start = 0;
			// Each line starts with one character and grows while the next one still fits, so a
			// character wider than the width gets a line of its own. With room for three
			// characters, "abcdefg" gives "abc", "def", "g".
			do {
				int end = start + 1;
				while (end < p.length() && width(p.substring(start, end + 1), font) <= width) end++;
				// Needed for an empty paragraph, where start + 1 exceeds its length; it yields one
				// empty line.
				end = Math.min(end, p.length());
				lines.add(p.substring(start, end));
				start = end;
			} while (start < p.length());
		}
		synchronized (wrapBuffer) {
			wrapBuffer.put(key, lines);
		}
		return lines;
	}

	/**
	 * 清除折行结果的缓存，字体或内容大量改变后调用
	 */
	public static void clearWrapBuffer() {
		synchronized (wrapBuffer) {
			wrapBuffer.clear();
		}
	}

	private static float width(String s, Font font) {
		return (float) font.getStringBounds(s, FRC).getWidth();
	}
}
