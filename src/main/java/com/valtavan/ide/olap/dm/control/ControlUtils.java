/*
 * Static helpers for the analysis grid, in two groups. The first sizes and merges on a CellSet:
 * text height, merged cells, and the tallest or widest content of a row or column. The second
 * serves the editing control: hit testing against layout arrays, scrolling a cell into view,
 * listing selected cells, rows and columns, growing an area to whole merges, and drawing headers
 * and wrapped text. Those editing helpers read the package-visible position arrays of ContentPanel
 * and DMControl, so their answers follow the last layout. Wrapping breaks at any character where
 * the width runs out, not at word boundaries.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.olap.dm.DMControlListener;
import com.valtavan.ide.olap.dm.DMEditor;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JViewport;

/**
 * 多维分析表格用到的计算：合并区域，按内容计算行高列宽。
 * 服务器端生成交叉表也调用，所以不依赖图形环境。
 */
public class ControlUtils extends ControlUtilsBase {

	/**
	 * 文字在给定宽度内折行后的高度
	 */
	public static float getStringHeight(String text, float width, Font font) {
		// The float width is cast to int, dropping the fraction, before the int overload measures
		// it, so 99.8 is measured as 99.
		return getStringHeight(text, (int) width, font);
	}

	/**
	 * 合并区域，一个格的区域不合并
	 * @see #mergeArea(CellSet, Area, boolean)
	 */
	public static void mergeArea(CellSet cs, Area area) {
		mergeArea(cs, area, false);
	}

	/**
	 * 合并区域：左上角的单元格（不是CubeCell时以它建一个）记下合并区域，区域内各位置都放它，
	 * 它的行列号为左上角的。区域为空时不处理。
	 * @param single 区域只有一个格时是否也记为合并
	 */
	public static void mergeArea(CellSet cs, Area area, boolean single) {
		int r1 = area.getBeginRow(), c1 = area.getBeginCol();
		int r2 = area.getEndRow(), c2 = area.getEndCol();
		// An inverted area, with its end before its begin, is ignored.
		if (r2 < r1 || c2 < c1) return;
		if (!single && r1 == r2 && c1 == c2) return;

		INormalCell first = cs.getCell(r1, c1);
		// The corner cell is reused when it is already an analysis cell; otherwise a new CubeCell
		// built from it takes its place in the set.
		CubeCell cc = first instanceof CubeCell ? (CubeCell) first : new CubeCell(first);
		cc.setMergedArea(area);
		for (int r = r1; r <= r2; r++) {
			for (int c = c1; c <= c2; c++) {
				// Every position in the area holds the same object, which is how CellSetParser
				// finds the merge from any of its cells.
				cs.setCell(r, c, cc);
			}
		}
		// Row and column are set after the loop so the shared cell reports the corner as its own
		// position.
		cc.setRow(r1);
		cc.setCol(c1);
	}

	/**
	 * 返回CellSet指定行中单元格中的数据按列宽多行显示时的最大高度
	 * @param cs CellSet
	 * @param row int 从1开始计数
	 * @param hs 未使用
	 * @return 最大高度，参数无效时返回-1
	 */
	public static float getMaxCellHeight(CellSet cs, int row, java.util.HashSet hs) {
		// -1 is also returned when no cell in the row has text.
		if (cs == null || cs.getRowCount() < row || row < 1) return -1;
		int colCount = cs.getColCount();
		INormalCell cell = null;
		String cellText;
		Font font;
		float cellHeight;
		float maxHeight = -1;
		Area mergedArea;

		for (int col = 1; col <= colCount; ++col) {
			if ( (cell = cs.getCell(row, col)) == null) continue;
			int beginCol = col;
			int endCol = col;

			if (cell instanceof CubeCell) {
				CubeCell cubeCell = (CubeCell)cell;
				// A merged area is measured only at its top-left cell, using the combined width of its
				// columns. Its other cells are skipped.
				if ((mergedArea = cubeCell.getMergedArea()) != null) {
					if (col != mergedArea.getBeginCol() ||
							row != mergedArea.getBeginRow()) continue;
					else {
						endCol = mergedArea.getEndCol();
					}
				}
				cellText = cubeCell.getDispText();
				font = cubeCell.getTemplet().getFont();
			} else {
				cellText = cell.getExpString();
				font = GC.font;
			}

			if (cellText == null) continue;

			//合并单元格的宽度
			float width = -1;
			// Sums the widths of the spanned columns; for example, merged columns 60 and 40 wide give
			// 100.
			for (int i = beginCol; i <= endCol; ++i) {
				// width starts at -1 as a nothing-added-yet mark, so the first column replaces it
				// instead of adding to it.
				if (width == -1) {
					width = cs.getColCell(i).getWidth();
				} else {
					width += cs.getColCell(i).getWidth();
				}
			}
			// Falls back to the configured analysis column width when no column was added.
			if (width == -1) {
				width = ConfigOptions.fAnalyzeColWidth;
			}
			cellHeight = ControlUtils.getStringHeight(cellText, width, font);
			// The tallest wrapped text in the row becomes the result.
			if (maxHeight < cellHeight) maxHeight = cellHeight;
		}
		return maxHeight;
	}

	/**
	 * 返回CellSet中指定列内容的最大宽度
	 * @param cs CellSet
	 * @param col int 列
	 * @param colCellEx 列定义，其列名参与宽度计算
	 * @return 最大宽度，参数无效时返回-1
	 */
	public static float getMaxCellWidth(CellSet cs, int col, ColCellEx colCellEx) {
		// colCellEx must be non-null even when its column name is null.
		if (cs == null || cs.getColCount() < col || col < 1) return -1;
		int rowCount = cs.getRowCount();
		String cellText;
		Font font;
		float cellWidth;
		float maxWidth=-1;
		Area mergedArea;
		// Starts from the configured indent; a larger indent on any cell replaces it.
		int maxIndent = ConfigOptions.iAnalyzeIndent;
		//最初的宽度值
		maxWidth = colCellEx.getColName() == null ? -1 : ControlUtils.getStringMaxWidth(colCellEx.getColName(), GC.font);

		for (int row = 1; row <= rowCount; row++) {
			INormalCell cell = cs.getCell(row, col);
			if (cell == null) continue;
			if (cell instanceof CubeCell) {
				CubeCell cubeCell = (CubeCell)cell;
				// Only the top-left cell of a merged area counts, and its full text is charged to this one
				// column.
				if ((mergedArea = cubeCell.getMergedArea()) != null) {
					if (col != mergedArea.getBeginCol() ||
							row != mergedArea.getBeginRow()) continue;
				}
				cellText = cubeCell.getDispText();
				font = cubeCell.getTemplet().getFont();
				if (cubeCell.getIndent() > maxIndent) {
					maxIndent = cubeCell.getIndent();
				}
			} else {
				cellText = cell.getExpString();
				font = GC.font;
			}

			if (cellText == null) continue;

			// Adds 5 to each cell's text width; the header width starts without it.
			cellWidth = ControlUtils.getStringMaxWidth(cellText, font) + 5;
			if (maxWidth < cellWidth) {
				maxWidth = cellWidth;
			}
		}
		// The indent is added twice; for example, widest text 80 with indent 4 gives 88. With no text
		// and no header the result is -1 + 2 * indent.
		return maxWidth + maxIndent * 2;
	}

	///////////////////////////// 编辑控件用 /////////////////////////////

	/**
	 * 在行首或列首的位置表中找坐标所在的行或列，位置表以行列号为下标，0号不用
	 * @param pos 各行(列)的起始坐标
	 * @param size 各行(列)的高(宽)，隐藏的为0
	 * @return 行(列)号，坐标不在任何行(列)上时返回-1
	 */
	public static int lookupHeaderIndex(int xy, int[] pos, int[] size) {
		if (pos == null || size == null) return -1;
		// The first row or column whose span holds the coordinate is returned; spans are
		// half-open, so a coordinate equal to pos plus size falls outside that one.
		for (int i = 1; i < pos.length && i < size.length; i++) {
			if (size[i] > 0 && xy >= pos[i] && xy < pos[i] + size[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 内容面板上坐标所在的单元格；合并区域只在左上格有位置，点在区域内得到左上格
	 * @return 不在任何单元格上时返回null
	 */
	public static CellLocation lookupCellPosition(int x, int y, ContentPanel panel) {
		int[][] cellX = panel.cellX, cellY = panel.cellY, cellW = panel.cellW, cellH = panel.cellH;
		if (cellX == null) return null;
		// A linear scan over every cell; a merged area matches only at the cell that layoutCells
		// gave its size.
		for (int r = 1; r < cellX.length; r++) {
			for (int c = 1; c < cellX[r].length; c++) {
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
	public static boolean scrollToVisible(JViewport viewport, DMControl control, int row, int col) {
		if (viewport == null) return false;
		Rectangle view = viewport.getViewRect();
		Point p = view.getLocation();
		// Column positions come from the control's 1-D arrays indexed by column number; a column
		// outside them leaves x unchanged.
		if (col > 0 && control.cellX != null && col < control.cellX.length) {
			int x = control.cellX[col], w = control.cellW[col];
			// A cell left of the view scrolls to its left edge; one past the right edge scrolls
			// just enough to show its right edge, but never past its left edge. A view at 0 with
			// width 300 and a cell at 280 with width 60 moves to 40.
			if (x < view.x) {
				p.x = x;
			} else if (x + w > view.x + view.width) {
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
		// Negative positions are clamped to 0.
		if (p.x < 0) p.x = 0;
		if (p.y < 0) p.y = 0;
		// Returns false without touching the viewport when the position did not change.
		if (p.equals(view.getLocation())) return false;
		viewport.setViewPosition(p);
		return true;
	}

	/**
	 * 控件所属的编辑器，由控件的DMControlListener取得
	 * @return 控件不属于编辑器时返回null
	 */
	public static DMEditor extractDMEditor(DMControl control) {
		List listeners = control.m_editorListener;
		// The first DMControlListener among the control's listeners supplies the editor.
		for (int i = 0; listeners != null && i < listeners.size(); i++) {
			if (listeners.get(i) instanceof DMControlListener) {
				return ((DMControlListener) listeners.get(i)).getEditor();
			}
		}
		return null;
	}

	/**
	 * 选中区域(CellRect)中所有单元格的位置，每个格子只列一次
	 * @return CellLocation的列表
	 */
	public static Vector listSelectedCells(Vector rects) {
		Vector cells = new Vector();
		HashSet seen = new HashSet();
		for (int i = 0; rects != null && i < rects.size(); i++) {
			CellRect rect = (CellRect) rects.get(i);
			for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
				for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
					// A row,col string key drops duplicates where rectangles overlap, keeping
					// first-seen order.
					if (seen.add(r + "," + c)) cells.add(new CellLocation(r, c));
				}
			}
		}
		return cells;
	}

	/**
	 * 选中区域(Area)所跨的列号(Short)
	 */
	public static HashSet listSelectedCols(Vector areas) {
		HashSet cols = new HashSet();
		for (int i = 0; areas != null && i < areas.size(); i++) {
			Area a = (Area) areas.get(i);
			if (a == null) continue;
			// Columns are stored as Short here and rows as Integer below, so callers must look
			// them up with the matching type.
			for (int c = a.getBeginCol(); c <= a.getEndCol(); c++) cols.add(new Short((short) c));
		}
		return cols;
	}

	/**
	 * 选中区域(Area)所跨的行号(Integer)
	 */
	public static HashSet listSelectedRows(Vector areas) {
		HashSet rows = new HashSet();
		for (int i = 0; areas != null && i < areas.size(); i++) {
			Area a = (Area) areas.get(i);
			if (a == null) continue;
			for (int r = a.getBeginRow(); r <= a.getEndRow(); r++) rows.add(new Integer(r));
		}
		return rows;
	}

	/**
	 * 规整区域的起止，并扩大到与它相交的合并区域都完整地在区域内
	 */
	public static Area adjustArea(DMControl control, Area area) {
		// Begin and end are swapped where needed, so a drag up-left gives the same area as a drag
		// down-right.
		int r1 = Math.min(area.getBeginRow(), area.getEndRow());
		int r2 = Math.max(area.getBeginRow(), area.getEndRow());
		int c1 = Math.min(area.getBeginCol(), area.getEndCol());
		int c2 = Math.max(area.getBeginCol(), area.getEndCol());
		CellSetParser parser = new CellSetParser(control.getCellSet());
		boolean changed = true;
		// Each growth can reach new merged areas at the new edges, so the scan restarts after
		// every change until a full pass finds nothing sticking out. Selecting row 2, column 3
		// inside a merge of rows 1 to 3 and columns 3 to 4 grows to that whole merge.
		while (changed) {
			changed = false;
			for (int r = r1; r <= r2 && !changed; r++) {
				for (int c = c1; c <= c2 && !changed; c++) {
					Area m = parser.getInMergedArea(r, c, control.getMergedAreas());
					if (m != null && (m.getBeginRow() < r1 || m.getEndRow() > r2 || m.getBeginCol() < c1
							|| m.getEndCol() > c2)) {
						r1 = Math.min(r1, m.getBeginRow());
						r2 = Math.max(r2, m.getEndRow());
						c1 = Math.min(c1, m.getBeginCol());
						c2 = Math.max(c2, m.getEndCol());
						changed = true;
					}
				}
			}
		}
		return new Area(r1, c1, r2, c2);
	}

	/**
	 * 画行首、列首或角上的格子
	 * @param status 0普通，1位于选中区域，2整行(列)被选中，3列头为自定的标签
	 * @param editable 不可编辑的控件不显示选中状态
	 */
	public static void drawHeader(Graphics g, int x, int y, int w, int h, String label, float scale,
			Color bkColor, int status, boolean editable) {
		Color back = bkColor;
		// A whole row or column selection gets the darker tint and a partial one the lighter;
		// non-editable controls keep bkColor.
		if (editable && status == 2) {
			back = new Color(150, 160, 190);
		} else if (editable && status == 1) {
			back = new Color(205, 210, 225);
		}
		g.setColor(back);
		g.fillRect(x, y, w, h);
		g.setColor(Color.gray);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		if (label == null) return;
		// The font size scales from 12 with a minimum of 1, and status 3 labels are bold.
		Font font = new Font("Dialog", status == 3 ? Font.BOLD : Font.PLAIN, Math.max(1, (int) (12 * scale)));
		g.setFont(font);
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics(font);
		Shape clip = g.getClip();
		// The label is centred and clipped to the cell, and the previous clip is restored
		// afterwards.
		g.clipRect(x, y, w, h);
		g.drawString(label, x + (w - fm.stringWidth(label)) / 2, y + (h - fm.getHeight()) / 2 + fm.getAscent());
		g.setClip(clip);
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
		g.setFont(font);
		g.setColor(color);
		FontMetrics fm = g.getFontMetrics(font);
		// The wrap width leaves room for the indent and a 2-pixel margin.
		List lines = wrapLines(text, w - indent - 2, fm);
		int lineH = fm.getHeight();
		int textH = lines.size() * lineH;
		int top;
		if (valign == 0) {
			top = y;
		} else if (valign == 2) {
			// Text taller than the cell gets a top above y when aligned to the bottom or centre,
			// and the clip cuts it off.
			top = y + h - textH;
		} else {
			top = y + (h - textH) / 2;
		}
		Shape oldClip = g.getClip();
		g.clipRect(x, y, w, h);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int lw = fm.stringWidth(line);
			int lx;
			if (halign == 1) {
				lx = x + (w - lw) / 2;
			} else if (halign == 2) {
				// Right alignment keeps 2 pixels plus the indent from the right edge, left
				// alignment the same from the left, and centring ignores the indent.
				lx = x + w - lw - 2 - indent;
			} else {
				lx = x + 2 + indent;
			}
			int base = top + i * lineH + fm.getAscent();
			g.drawString(line, lx, base);
			if (underline) {
				// The underline runs 1 pixel below the baseline, across the line's measured width.
				g.drawLine(lx, base + 1, lx + lw, base + 1);
			}
		}
		g.setClip(oldClip);
	}

	// 按换行符分段，每段再按宽度折成行；宽度放不下一个字符时每行一个字符
	private static List wrapLines(String text, float width, FontMetrics fm) {
		List lines = new ArrayList();
		// The -1 limit keeps trailing empty paragraphs, so text ending in a newline gets a blank
		// last line.
		String[] paras = text.split("\n", -1);
		for (int i = 0; i < paras.length; i++) {
			String para = paras[i];
			int start = 0;
			while (start < para.length()) {
				int end = start + 1;
				// A line grows one character at a time while the longer substring still fits
				// within width.
				while (end < para.length() && fm.stringWidth(para.substring(start, end + 1)) <= width) {
					end++;
				}
				lines.add(para.substring(start, end));
				start = end;
			}
			// An empty paragraph still adds an empty line, so blank lines keep their height.
			if (para.length() == 0) lines.add("");
		}
		return lines;
	}
}
