/*
 * Renders one diagonal-header cell as PNG bytes. It reads the cell through ReportParser, fills the
 * background, draws the diagonal, places the text lines from ControlUtils.getCellText, and encodes
 * the image with ImageUtils.writePNG. Row and column are fixed at construction, and each toBytes
 * call reads the cell's current style.
 */
package com.ixbeto.report4.control;

import com.ixbeto.base4.util.ImageUtils;
import com.ixbeto.report4.usermodel.INormalCell;
import com.ixbeto.report4.util.ReportParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 斜线单元格（斜线表头）画成的图像：背景色上从左上角到右下角的斜线，
 * 文字按行分开，第一行靠右上，最后一行靠左下，中间的行居中
 */
public class LeanLine {
	private final ReportParser parser;
	private final int row;
	private final short col;

	public LeanLine(ReportParser parser, int row, short col) {
		this.parser = parser;
		this.row = row;
		this.col = col;
	}

	/**
	 * 画成PNG图像
	 * @param width 宽度，单位为磅
	 * @param height 高度，单位为磅
	 */
	public byte[] toBytes(int width, int height) {
		INormalCell cell = parser.getCell(row, col);
		// Sizes below 1 are raised to 1 because BufferedImage rejects zero or negative dimensions;
		// the given numbers are used directly as pixels.
		int w = Math.max(1, width), h = Math.max(1, height);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(cell.getBackColor()));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(cell.getDiagonalColor()));
		g.setStroke(new BasicStroke(Math.max(1f, cell.getDiagonalWidth())));
		g.drawLine(0, 0, w, h);

		// Splitting on \n means an empty cell still gives one empty line.
		String[] lines = ControlUtils.getCellText(parser.getReport(), row, col, false).split("\n");
		int style = (cell.isBold() ? Font.BOLD : 0) | (cell.isItalic() ? Font.ITALIC : 0);
		g.setFont(new Font(cell.getFontName(), style, Math.max(1, (int) cell.getFontSize())));
		g.setColor(new Color(cell.getForeColor()));
		FontMetrics fm = g.getFontMetrics();
		int n = lines.length;
		for (int i = 0; i < n; i++) {
			int tw = fm.stringWidth(lines[i]);
			// A single line goes to the top right. With several lines, the first is right-aligned
			// at the top with a 2-pixel margin, the last is left-aligned at the bottom, and middle
			// lines are centred at height h*i/(n-1) plus half the ascent. Example: h=60, n=3 and
			// ascent 10 put the middle line at y=35.
			int x = n == 1 || i == 0 ? w - tw - 2 : i == n - 1 ? 2 : (w - tw) / 2;
			int y = n == 1 || i == 0 ? fm.getAscent() + 1 : i == n - 1 ? h - fm.getDescent() - 1 : (h * i) / (n - 1) + fm.getAscent() / 2;
			g.drawString(lines[i], x, y);
		}
		g.dispose();
		return ImageUtils.writePNG(img);
	}
}
