/*
 * Paints a block of a cell set and keeps four 2-D arrays of cell x, y, width and height. Painting,
 * the editor box, the active-cell frame, the copy outline and mouse lookup all read these arrays.
 * layoutCells rebuilds them from visible rows, visible columns and merged areas before each paint
 * and before the editor box is placed. An editable panel floats a JTextArea over the active cell:
 * Enter or Tab submit its text to the owning DMControl as cell input, and Escape reloads the
 * stored expression. Without a DMControl, as in printing, selection, active cell and copy outline
 * are not drawn.
 */
package com.valtavan.ide.olap.dm.control;

import com.valtavan.cellset.INormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.CellLocation;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.olap.model.CellSetEx;
import com.valtavan.olap.model.CubeCell;
import com.valtavan.olap.model.TempletConfig;
import com.valtavan.util.Variant;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 多维编辑控件的内容面板：画出格子集中startRow到endRow行、startCol到endCol列的单元格，
 * 记下各格的位置供鼠标定位；可编辑的普通表格在活动格上放一个编辑框，
 * 分析结果(多维分析、分组分析)只显示不编辑。打印时不带控件单独使用。
 */
public class ContentPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 编辑区在窗口中的显示方式：单个编辑区，只画滚动窗口中看得见的部分 */
	public static final int SINGLE_EDITOR = 1;

	/**
	 * A translucent blue is laid over selected cells so their content stays visible.
	 */
	private static final Color SELECTED_COLOR = new Color(49, 106, 197, 60);
	/**
	 * A dashed 2-pixel line with 4-pixel dashes and gaps, used for the copy outline.
	 */
	private static final Stroke COPY_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 1, new float[] {4}, 0);

	/** 显示的表格 */
	CellSetEx cellSet;
	CellSetParser parser;

	/**
	 * The inclusive range of rows and columns this panel shows; layout places the first of them at
	 * pixel 1.
	 */
	int startRow, endRow, startCol, endCol;

	/** 在合并区域中移动时记住的行列，移出区域后回到原来的行或列 */
	int rememberedRow = 0, rememberedCol = 0;

	/** 各单元格的位置和大小，下标为行列号；合并区域只有左上格有大小，没有画出的为0 */
	int[][] cellX, cellY, cellW, cellH;

	private boolean onlyDrawCellInWin;
	private boolean editable;
	private int displayWindowType;
	private JScrollPane jsp;
	/** 所在的控件，打印时为null */
	DMControl control;

	private JTextArea editor;
	/**
	 * The text last loaded or submitted; submitEditor fires only when the box differs from it, so
	 * an unchanged box causes no command.
	 */
	private String lastText = "";

	/**
	 * @param cs 显示的表格
	 * @param isEditing 是否为编辑状态，编辑状态总是画出整个表格
	 * @param isOnlyDrawCellInWin 是否只画滚动窗口中看得见的单元格
	 * @param jsp 所在的滚动窗口，是DMControl时显示它的选择区域；打印时为null
	 * @param isEditable 是否可以输入单元格的内容
	 * @param applet 网页中的小程序，桌面上为null
	 * @param appmap 小程序的映射名，桌面上为null
	 * @param mouseOnLinkColor 鼠标所在链接的颜色，桌面上为null
	 * @param displayWindowType 显示方式，SINGLE_EDITOR
	 * @param isMainPanel 是否为控件的主内容面板
	 */
	public ContentPanel(CellSetEx cs, int startRow, int endRow, int startCol, int endCol,
			boolean isEditing, boolean isOnlyDrawCellInWin, JScrollPane jsp, boolean isEditable,
			Object applet, String appmap, Color mouseOnLinkColor, int displayWindowType,
			boolean isMainPanel) {
		this(cs, startRow, endRow, startCol, endCol, isEditing, isOnlyDrawCellInWin, jsp, isEditable,
				applet, appmap, mouseOnLinkColor, displayWindowType, isMainPanel, false);
	}

	/**
	 * @param isCube 是否为分析结果，分析结果只显示不编辑
	 */
	public ContentPanel(CellSetEx cs, int startRow, int endRow, int startCol, int endCol,
			boolean isEditing, boolean isOnlyDrawCellInWin, JScrollPane jsp, boolean isEditable,
			Object applet, String appmap, Color mouseOnLinkColor, int displayWindowType,
			boolean isMainPanel, boolean isCube) {
		this.cellSet = cs;
		this.parser = new CellSetParser(cs.getCellSet());
		this.startRow = startRow;
		this.endRow = endRow;
		this.startCol = startCol;
		this.endCol = endCol;
		// Drawing only the visible window needs a scroll pane, so the flag is dropped without one.
		this.onlyDrawCellInWin = isOnlyDrawCellInWin && jsp != null;
		this.jsp = jsp;
		if (jsp instanceof DMControl) control = (DMControl) jsp;
		// Editing needs a DMControl to report input to, so analysis results and printing panels
		// never get an editor box.
		this.editable = isEditable && !isCube && control != null;
		this.displayWindowType = displayWindowType;
		setLayout(null);
		setBackground(Color.white);
		setFocusable(true);
		// Cell positions must exist before the first paint or mouse lookup.
		layoutCells();

		if (editable) {
			editor = new JTextArea();
			// Hidden until initEditor places it on a cell that has a size.
			editor.setVisible(false);
			editor.setLineWrap(true);
			editor.setBorder(BorderFactory.createLineBorder(Color.darkGray, 1));
			editor.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					editorKeyPressed(e);
				}

				public void keyReleased(KeyEvent e) {
					// Every key release reports the box's current text as in-progress input.
					control.fireEditorInputing(editor.getText());
				}
			});
			add(editor);
		}
	}

	// 编辑框中：回车确认并下移，Alt+回车换行，Esc放弃输入
	private void editorKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			if (e.isAltDown()) {
				// Alt+Enter inserts a newline at the caret instead of submitting; the event is
				// consumed either way, so the text area does not add its own newline.
				editor.insert("\n", editor.getCaretPosition());
			} else {
				submitEditor();
				// The text is submitted before moving, so the input lands in the cell that was
				// active.
				control.scrollToArea(control.toDownCell());
			}
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Escape discards typing by reloading the cell's stored expression, and focus then
			// returns to the panel.
			reloadEditorText();
			requestFocus();
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
			submitEditor();
			control.scrollToArea(control.toRightCell());
			e.consume();
		}
	}

	/**
	 * 释放引用，之后不能再显示
	 */
	public void dispose() {
		cellSet = null;
		parser = null;
		jsp = null;
		control = null;
		editor = null;
		cellX = null;
		cellY = null;
		cellW = null;
		cellH = null;
	}

	/**
	 * 当前的编辑框，分析结果或不可编辑时为null
	 */
	public JComponent getEditor() {
		return editor;
	}

	/**
	 * 在活动格上放编辑框
	 * @param caret 光标位置，超出文字长度时放在末尾
	 * @param loadText 是否装入单元格的表达式
	 */
	public void initEditor(int caret, boolean loadText) {
		// No-op without a box or an active cell.
		if (editor == null || control.getActiveCell() == null) return;
		CellLocation pos = control.getActiveCell();
		int r = pos.getRow(), c = pos.getCol();
		if (r > cellSet.getRowCount() || c > cellSet.getColCount()) return;
		// Layout is refreshed first so the box matches current row heights, which a previous input
		// may have raised.
		layoutCells();
		// A hidden cell, or a merged cell other than the one holding the area's size, has no size
		// here, so the box is hidden.
		if (cellW[r][c] <= 0 || cellH[r][c] <= 0) {
			editor.setVisible(false);
			return;
		}
		editor.setBounds(cellX[r][c], cellY[r][c], cellW[r][c], cellH[r][c]);
		if (loadText) {
			String text = getEditText(r, c);
			editor.setText(text);
			lastText = text;
			// The caret is clamped, so caret 10 on a 4-character expression lands at 4.
			editor.setCaretPosition(Math.min(caret, text.length()));
		}
		editor.setFont(getCellFont(cellSet.getCell(r, c)));
		editor.setVisible(true);
	}

	/**
	 * 编辑框中的文字改变了时，作为活动格的输入通知控件
	 */
	public void submitEditor() {
		// An invisible box means nothing is being edited, so nothing is sent.
		if (editor == null || !editor.isVisible() || control.getActiveCell() == null) return;
		String text = editor.getText();
		if (text.equals(lastText)) return;
		// lastText is updated before firing, so a second submit of the same text does nothing.
		lastText = text;
		control.fireCellTextInput(control.getActiveCell(), text);
		repaint();
	}

	/**
	 * 重新装入活动格的表达式，光标位置不变
	 */
	public void reloadEditorText() {
		if (editor == null || control.getActiveCell() == null) return;
		CellLocation pos = control.getActiveCell();
		String text = getEditText(pos.getRow(), pos.getCol());
		// The caret is kept but clamped to the reloaded text's length.
		int caret = editor.getCaretPosition();
		editor.setText(text);
		lastText = text;
		editor.setCaretPosition(Math.min(caret, text.length()));
	}

	private String getEditText(int row, int col) {
		INormalCell nc = cellSet.getCell(row, col);
		String text = nc == null ? null : nc.getExpString();
		// Empty or missing cells edit as an empty string, never null.
		return text == null ? "" : text;
	}

	/**
	 * 第col列之前各可见列的总宽度
	 */
	public int getColOffset(int col) {
		int w = 0;
		// Columns past the set's end add nothing, so the offset of any column beyond the last
		// equals the full width.
		for (int c = 1; c < col && c <= cellSet.getColCount(); c++) {
			w += parser.getColWidth(c);
		}
		return w;
	}

	/**
	 * 第row行之前各可见行的总高度
	 */
	public int getRowOffset(int row) {
		int h = 0;
		for (int r = 1; r < row && r <= cellSet.getRowCount(); r++) {
			h += parser.getRowHeight(r);
		}
		return h;
	}

	public Dimension getPreferredSize() {
		int w = 0, h = 0;
		for (int c = startCol; c <= endCol && c <= cellSet.getColCount(); c++) {
			w += parser.getColWidth(c);
		}
		for (int r = startRow; r <= endRow && r <= cellSet.getRowCount(); r++) {
			h += parser.getRowHeight(r);
		}
		// Two extra pixels are added to the summed sizes; layoutCells starts cells at pixel 1.
		return new Dimension(w + 2, h + 2);
	}

	private ArrayList mergedAreas() {
		// Printing panels have no control, so merges then come from the cells themselves.
		return control == null ? null : control.getMergedAreas();
	}

	/**
	 * 算出各单元格的位置和大小：从1开始排，隐藏的行列不占位置，合并区域的大小放在它画出的第一个格上
	 */
	private void layoutCells() {
		// The arrays are one larger than the counts so indexes match 1-based row and column
		// numbers; they are reallocated only when the set's size changes.
		int rows = cellSet.getRowCount() + 1, cols = cellSet.getColCount() + 1;
		if (cellX == null || cellX.length != rows || cellX[0].length != cols) {
			cellX = new int[rows][cols];
			cellY = new int[rows][cols];
			cellW = new int[rows][cols];
			cellH = new int[rows][cols];
		}
		// endCol may exceed the set, so layout stops at the last real column.
		int last = Math.min(endCol, cols - 1);
		int[] colX = new int[cols], colW = new int[cols];
		int x = 1;
		for (int c = startCol; c <= last; c++) {
			colX[c] = x;
			colW[c] = parser.getColWidth(c);
			x += colW[c];
		}
		int lastRow = Math.min(endRow, rows - 1);
		int y = 1;
		ArrayList merged = mergedAreas();
		for (int r = 1; r < rows; r++) {
			for (int c = 1; c < cols; c++) {
				// Every entry is zeroed, so cells outside the shown range or covered by a merge
				// read as having no size.
				cellX[r][c] = cellY[r][c] = cellW[r][c] = cellH[r][c] = 0;
			}
		}
		for (int r = startRow; r <= lastRow; r++) {
			int rh = parser.getRowHeight(r);
			for (int c = startCol; c <= last; c++) {
				cellX[r][c] = colX[c];
				cellY[r][c] = y;
				Area area = parser.getInMergedArea(r, c, merged);
				if (area == null) {
					cellW[r][c] = colW[c];
					cellH[r][c] = rh;
				} else if (r == Math.max(area.getBeginRow(), startRow) && c == Math.max(area.getBeginCol(), startCol)) {
					int w = 0, h = 0;
					// Only the part of the area within the shown range is summed, and hidden
					// columns add 0.
					for (int cc = c; cc <= Math.min(area.getEndCol(), last); cc++) w += colW[cc];
					for (int rr = r; rr <= Math.min(area.getEndRow(), lastRow); rr++) h += parser.getRowHeight(rr);
					cellW[r][c] = w;
					cellH[r][c] = h;
				}
			}
			y += rh;
		}
	}

	protected void paintComponent(Graphics g) {
		layoutCells();
		Rectangle clip = g.getClipBounds();
		// The clip is narrowed to the scroll pane's view when only visible cells are drawn; with
		// no clip at all, the whole preferred size is cleared.
		if (onlyDrawCellInWin && displayWindowType == SINGLE_EDITOR) {
			Rectangle view = jsp.getViewport().getViewRect();
			clip = clip == null ? view : clip.intersection(view);
		}
		if (clip == null) clip = new Rectangle(getPreferredSize());
		g.setColor(Color.white);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);

		ArrayList merged = mergedAreas();
		for (int r = startRow; r <= endRow && r < cellX.length; r++) {
			for (int c = startCol; c <= endCol && c < cellX[r].length; c++) {
				int x = cellX[r][c], y = cellY[r][c], w = cellW[r][c], h = cellH[r][c];
				// Zero-size entries are skipped, so each merged area is drawn once, from the cell
				// holding its size.
				if (w <= 0 || h <= 0) continue;
				// Cells lying wholly outside the clip are not drawn.
				if (x > clip.x + clip.width || y > clip.y + clip.height || x + w < clip.x || y + h < clip.y) continue;
				Area area = parser.getInMergedArea(r, c, merged);
				// A merged area draws the content of its corner cell.
				INormalCell nc = area == null ? cellSet.getCell(r, c) : cellSet.getCell(area.getBeginRow(), area.getBeginCol());
				drawCell(g, nc, x, y, w, h);
				if (isSelected(r, c)) {
					g.setColor(SELECTED_COLOR);
					g.fillRect(x, y, w, h);
				}
			}
		}
		// The active frame and copy outline are drawn last so they sit on top of cell fills and
		// the selection tint.
		drawActiveCell(g);
		drawCopyArea(g);
	}

	private void drawCell(Graphics g, INormalCell nc, int x, int y, int w, int h) {
		Color back = Color.white, fore = Color.black;
		byte halign = 0, valign = 1;
		int indent = 0;
		boolean underline = false;
		Color right = Color.lightGray, bottom = Color.lightGray;
		String text;
		// Analysis cells take colours, alignment, indent and border colours from the cell and its
		// template; a border style of 0 keeps the light grey grid line.
		if (nc instanceof CubeCell) {
			CubeCell cc = (CubeCell) nc;
			TempletConfig t = cc.getTemplet();
			back = cc.getBackColor();
			fore = cc.getForeColor();
			halign = cc.getHAlign();
			valign = t.getVAlign();
			indent = cc.getIndent();
			underline = cc.isUnderline();
			if (t.getRbstyle() != 0) right = new Color(t.getRbcolor(), true);
			if (t.getBbstyle() != 0) bottom = new Color(t.getBbcolor(), true);
			text = cc.getDispText();
		} else if (nc == null) {
			text = null;
		} else {
			Object v = nc.getValue();
			// A plain cell shows its value when it has one, otherwise its expression text.
			text = v == null ? nc.getExpString() : Variant.toString(v);
		}
		g.setColor(back);
		g.fillRect(x, y, w, h);
		g.setColor(right);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.setColor(bottom);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		// Text is laid out inside the cell minus its 1-pixel right and bottom grid lines.
		ControlUtils.drawText(g, text, x, y, w - 1, h - 1, underline, halign, valign, getCellFont(nc), fore, indent);
	}

	private static Font getCellFont(INormalCell nc) {
		if (nc instanceof CubeCell) return ((CubeCell) nc).getTemplet().getFont();
		return GC.font;
	}

	private boolean isSelected(int row, int col) {
		if (control == null) return false;
		Vector areas = control.getSelectedAreas();
		for (int i = 0; areas != null && i < areas.size(); i++) {
			Object one = areas.get(i);
			// Selected entries may be CellRect or bare Area, and both kinds are checked.
			Area a = one instanceof CellRect ? ((CellRect) one).getArea() : (Area) one;
			if (a != null && a.contains(row, col)) return true;
		}
		return false;
	}

	// 活动格画粗框
	private void drawActiveCell(Graphics g) {
		if (control == null || control.getActiveCell() == null) return;
		CellLocation pos = control.getActiveCell();
		int r = pos.getRow(), c = pos.getCol();
		// Positions past the layout arrays, or with no width on screen, get no frame.
		if (r >= cellX.length || c >= cellX[0].length || cellW[r][c] <= 0) return;
		g.setColor(Color.darkGray);
		g.drawRect(cellX[r][c], cellY[r][c], cellW[r][c] - 1, cellH[r][c] - 1);
		// A second rectangle 1 pixel inside the first gives a 2-pixel frame.
		g.drawRect(cellX[r][c] + 1, cellY[r][c] + 1, cellW[r][c] - 3, cellH[r][c] - 3);
	}

	// 复制的区域画虚线框
	private void drawCopyArea(Graphics g) {
		if (control == null) return;
		Area a = control.getCopySourceArea();
		// The outline is drawn only when the whole area lies within the layout arrays.
		if (a == null || a.getEndRow() >= cellX.length || a.getEndCol() >= cellX[0].length) return;
		int x1 = cellX[a.getBeginRow()][a.getBeginCol()], y1 = cellY[a.getBeginRow()][a.getBeginCol()];
		// The right and bottom edges add the end cell's own column width and row height to its
		// position.
		int x2 = cellX[a.getEndRow()][a.getEndCol()] + parser.getColWidth(a.getEndCol());
		int y2 = cellY[a.getEndRow()][a.getEndCol()] + parser.getRowHeight(a.getEndRow());
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(COPY_STROKE);
		g2.setColor(Color.blue);
		g2.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
		g2.setStroke(old);
	}
}
