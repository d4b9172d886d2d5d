/*
 * Static helpers shared by the grid control's panels and listeners. The lookups turn a mouse
 * coordinate into a header index or a cell using the position arrays the panels fill during
 * layout; scrollToVisible reads the same arrays, and adjustArea grows a selection over merged
 * areas. Text is measured with an off-screen Graphics and drawn wrapped, aligned and clipped to a
 * cell.
 */
package com.valtavan.ide.gex2.control;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.control.CellRect;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JViewport;

/**
 * 网格控件的静态工具：按坐标找行列和单元格、滚动到可见、列举选中的格子，以及文字的度量和绘制
 */
public class ControlUtils {
	/**
	 * 度量文字用的画笔，不画到屏幕上，没有显示器时也能用
	 */
	public static Graphics fg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

	/**
	 * 在行首或列首的位置表中找坐标所在的行或列，位置表以行列号为下标，0号不用
	 * @param pos 各行(列)的起始坐标
	 * @param size 各行(列)的高(宽)，隐藏的为0
	 * @return 行(列)号，坐标不在任何行(列)上时返回-1；边界上的坐标属于前一行(列)
	 */
	public static int lookupHeaderIndex(int xy, int[] pos, int[] size) {
		if (pos == null || size == null) return -1;
		// Both arrays bound the loop, so unequal lengths do not overrun.
		for (int i = 1; i < pos.length && i < size.length; i++) {
			// The upper bound is inclusive: with pos[1] 1 and size[1] 60, coordinate 61 returns 1
			// even if the next one starts at 61. Zero sizes never match.
			if (size[i] > 0 && xy >= pos[i] && xy <= pos[i] + size[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 内容面板上坐标所在的单元格；合并格只在左上格有位置，点在合并区内得到它的左上格
	 * @return 不在任何单元格上时返回null
	 */
	public static CellLocation lookupCellPosition(int x, int y, ContentPanel panel) {
		int[][] cellX = panel.cellX, cellY = panel.cellY, cellW = panel.cellW, cellH = panel.cellH;
		if (cellX == null) return null;
		for (int r = 1; r < cellX.length; r++) {
			for (int c = 1; c < cellX[r].length; c++) {
				// Ranges are half-open and checked in row-major order, and a cell with zero width
				// or height is skipped.
				if (cellW[r][c] > 0 && cellH[r][c] > 0 && x >= cellX[r][c] && x < cellX[r][c] + cellW[r][c]
						&& y >= cellY[r][c] && y < cellY[r][c] + cellH[r][c]) {
					return new CellLocation(r, c);
				}
			}
		}
		return null;
	}

	/**
	 * 滚动视口，使单元格完全可见；行为0时只横向滚动(列首)，列为0时只纵向滚动(行首)
	 * @return 视口位置是否改变了
	 */
	public static boolean scrollToVisible(JViewport viewport, GexControl control, int row, int col) {
		Rectangle view = viewport.getViewRect();
		Point p = view.getLocation();
		// Column 0, or an index past the arrays, leaves the x position alone.
		if (col > 0 && control.cellX != null && col < control.cellX.length) {
			int x = control.cellX[col], w = control.cellW[col];
			if (x < view.x) {
				p.x = x;
			} else if (x + w > view.x + view.width) {
				// min keeps the left edge in view when the column is wider than the view. With
				// view x 0, width 100 and a column at 150 with width 40, x becomes 90, the smaller
				// of 150 and 90.
				p.x = Math.min(x, x + w - view.width);
			}
		}
		if (row > 0 && control.cellY != null && row < control.cellY.length) {
			int y = control.cellY[row], h = control.cellH[row];
			if (y < view.y) {
				p.y = y;
			} else if (y + h > view.y + view.height) {
				p.y = Math.min(y, y + h - view.height);
			}
		}
		// Negative positions are clamped to the view's origin.
		if (p.x < 0) p.x = 0;
		if (p.y < 0) p.y = 0;
		if (p.equals(view.getLocation())) return false;
		viewport.setViewPosition(p);
		return true;
	}

	/**
	 * 控件所属的编辑器，由控件的GexControlListener取得
	 * @return 控件不属于编辑器时返回null
	 */
	public static GexEditor extractGexEditor(GexControl control) {
		List listeners = control.m_editorListener;
		for (int i = 0; listeners != null && i < listeners.size(); i++) {
			// Only the first GexControlListener found is used.
			if (listeners.get(i) instanceof GexControlListener) {
				return ((GexControlListener) listeners.get(i)).getEditor();
			}
		}
		return null;
	}

	/**
	 * 单元格显示或编辑用的文字：编辑时为表达式，否则为格式化后的值
	 * @return 没有内容时返回""
	 */
	public static String getCellText(CalcCellSet cellSet, int row, int col, boolean isEditing) {
		String text;
		if (isEditing) {
			text = cellSet.getCell(row, col).getExpString();
		} else {
			text = new CellSetParser(cellSet).getDispText(row, col);
		}
		// Null text from either source becomes an empty string.
		return text == null ? "" : text;
	}

	/**
	 * 选中区域(CellRect)中所有单元格的位置，每个格子只列一次
	 * @return CellLocation的列表
	 */
	public static Vector listSelectedCells(Vector rects) {
		Vector cells = new Vector();
		HashSet seen = new HashSet();
		// A null rects gives an empty result.
		for (int i = 0; rects != null && i < rects.size(); i++) {
			CellRect rect = (CellRect) rects.get(i);
			for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
				for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
					// The "r,c" key set drops cells shared by overlapping rectangles, and the
					// output keeps the order of first appearance.
					if (seen.add(r + "," + c)) cells.add(new CellLocation(r, c));
				}
			}
		}
		return cells;
	}

	/**
	 * 拖动选择行或列时，去掉选中列表中[start, end]以外的行或列
	 */
	public static void removeRowOrCols(Vector selected, int start, int end) {
		// Iterates backwards so that removing an entry does not shift entries not yet checked.
		for (int i = selected.size() - 1; i >= 0; i--) {
			int n = ((Number) selected.get(i)).intValue();
			if (n < start || n > end) selected.remove(i);
		}
	}

	/**
	 * 规整区域的起止，并扩大到与它相交的合并区域都完整地在区域内
	 */
	public static Area adjustArea(GexControl control, Area area) {
		int r1 = Math.min(area.getBeginRow(), area.getEndRow());
		int r2 = Math.max(area.getBeginRow(), area.getEndRow());
		int c1 = Math.min(area.getBeginCol(), area.getEndCol());
		int c2 = Math.max(area.getBeginCol(), area.getEndCol());
		ArrayList merged = control.getMergedAreas();
		// With no merged list the loop never runs, and only the normalized bounds are returned.
		boolean changed = merged != null;
		// Growing can bring in merged areas that did not overlap before, so passes repeat until
		// one makes no change. For (1,1)-(1,1) with merged (1,1)-(2,2) and (2,2)-(3,3), the result
		// is (1,1)-(3,3).
		while (changed) {
			changed = false;
			for (int i = 0; i < merged.size(); i++) {
				Area m = (Area) merged.get(i);
				// Merged areas that do not touch the current rectangle are ignored.
				if (m.getBeginRow() > r2 || m.getEndRow() < r1 || m.getBeginCol() > c2 || m.getEndCol() < c1) {
					continue;
				}
				if (m.getBeginRow() < r1 || m.getEndRow() > r2 || m.getBeginCol() < c1 || m.getEndCol() > c2) {
					r1 = Math.min(r1, m.getBeginRow());
					r2 = Math.max(r2, m.getEndRow());
					c1 = Math.min(c1, m.getBeginCol());
					c2 = Math.max(c2, m.getEndCol());
					changed = true;
				}
			}
		}
		return new Area(r1, c1, r2, c2);
	}

	/**
	 * 文字中最长一行的宽度
	 */
	public static int getStringMaxWidth(String text, Font font) {
		FontMetrics fm = fg.getFontMetrics(font);
		int max = 0;
		// Null counts as empty, and split with -1 keeps empty lines, so null or blank text
		// measures 0.
		String[] lines = (text == null ? "" : text).split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			max = Math.max(max, fm.stringWidth(lines[i]));
		}
		return max;
	}

	/**
	 * 文字按宽度折行后的总高度
	 */
	public static float getStringHeight(String text, float width, Font font) {
		FontMetrics fm = fg.getFontMetrics(font);
		// The height is the line count times the font height, and empty text still counts as one
		// line.
		return wrapLines(text, width, fm).size() * fm.getHeight();
	}

	// 按换行符分段，每段再按宽度折成行；宽度放不下一个字符时每行一个字符
	private static List wrapLines(String text, float width, FontMetrics fm) {
		List lines = new ArrayList();
		String[] paras = (text == null ? "" : text).split("\n", -1);
		for (int i = 0; i < paras.length; i++) {
			String para = paras[i];
			int start = 0;
			while (start < para.length()) {
				int end = start + 1;
				// Greedy fill: each line takes at least one character, then grows while the next
				// prefix fits. At 8 pixels per character and width 20, "abcde" becomes "ab", "cd"
				// and "e".
				while (end < para.length() && fm.stringWidth(para.substring(start, end + 1)) <= width) {
					end++;
				}
				lines.add(para.substring(start, end));
				start = end;
			}
			// An empty paragraph still yields one empty line, so a trailing newline adds a blank
			// line.
			if (para.length() == 0) lines.add("");
		}
		return lines;
	}

	/**
	 * 在格子里画文字：超宽时折行，按对齐方式放置，只画在格子范围内
	 * @param halign 0靠左，1居中，2靠右
	 * @param valign 0靠上，1居中，2靠下
	 * @param indent 缩进的像素，靠左时离左边、靠右时离右边
	 */
	public static void drawText(Graphics g, String text, int x, int y, int w, int h, boolean underline,
			byte halign, byte valign, Font font, Color color, int indent) {
		if (text == null || text.length() == 0 || w <= 0 || h <= 0) return;
		// The font and color stay set on g after return; only the clip is restored.
		g.setFont(font);
		g.setColor(color);
		FontMetrics fm = g.getFontMetrics(font);
		// The wrapping width leaves out the indent and a 2-pixel pad.
		List lines = wrapLines(text, w - indent - 2, fm);
		int lineH = fm.getHeight();
		int textH = lines.size() * lineH;
		int top;
		if (valign == 0) {
			top = y;
		} else if (valign == 2) {
			// There is no padding at the top or bottom, and centred text taller than the cell
			// starts above y and is cut by the clip.
			top = y + h - textH;
		} else {
			top = y + (h - textH) / 2;
		}

		Shape oldClip = g.getClip();
		// clipRect intersects with the current clip, which is put back after the loop.
		g.clipRect(x, y, w, h);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int lw = fm.stringWidth(line);
			int lx;
			if (halign == 1) {
				lx = x + (w - lw) / 2;
			} else if (halign == 2) {
				lx = x + w - lw - 2 - indent;
			} else {
				lx = x + 2 + indent;
			}
			int base = top + i * lineH + fm.getAscent();
			g.drawString(line, lx, base);
			if (underline) {
				g.drawLine(lx, base + 1, lx + lw, base + 1);
			}
		}
		g.setClip(oldClip);
	}

	/**
	 * 画行首、列首或角上的格子
	 * @param flag 0未选中，1所在区域被选中，2整行(列)被选中
	 */
	static void drawHeader(Graphics g, int x, int y, int w, int h, String label, Font font, int flag) {
		// Flag 2 gives the darkest fill, 1 a lighter tint, and any other value light gray.
		Color back = flag == 2 ? new Color(150, 160, 190) : flag == 1 ? new Color(205, 210, 225) : new Color(232, 232, 232);
		g.setColor(back);
		g.fillRect(x, y, w, h);
		g.setColor(Color.gray);
		// Using w - 1 and h - 1 keeps the outline inside the filled area.
		g.drawRect(x, y, w - 1, h - 1);
		// The corner passes null and gets no label.
		if (label != null) {
			g.setColor(Color.black);
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics(font);
			int lw = fm.stringWidth(label);
			g.drawString(label, x + (w - lw) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
		}
	}
}
