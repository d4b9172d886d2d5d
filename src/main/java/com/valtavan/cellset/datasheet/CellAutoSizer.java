/*
 * Grows a sheet's columns and rows, and refits font sizes, so that each cell's content fits.
 * perfect makes three passes over the sheet: adjustCellSize widens columns, then adjustCellHeight
 * heightens rows, then fitFontSizes refits fonts against the resulting spans. Text is measured
 * with font metrics from one shared offscreen Graphics, images from their headers, rich text
 * through RichTextUtil, and HTML by laying it out in a JEditorPane. Widths and heights are stored
 * in the sheet's unit and converted to 1/72-inch values with unitTransfer and unUnitTransfer.
 * Sub-sheet cells are perfected recursively before their size is measured, and their inner columns
 * or rows may be scaled to fit the cell.
 */
package com.valtavan.cellset.datasheet;

import com.valtavan.cellset.common.RichTextElement;
import com.valtavan.cellset.common.RichTextUtil;
import com.valtavan.common.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

class CellAutoSizer{
	/**
	 * One static Graphics backed by a 10x10 image, shared by every call and used only to obtain
	 * FontMetrics; nothing is ever drawn on it.
	 */
	private static Graphics graphics =
	  (new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB))
	.getGraphics();

	private static Graphics getGraphics() {
		return graphics;
	}

	/**
	 * Builds the style by adding flags; BOLD (1) plus ITALIC (2) gives 3, the same value as
	 * BOLD|ITALIC.
	 */
	private static Font fontOf(ExtNormalCell cell) {
		int n = 0;
		if (cell.isBold()) n += Font.BOLD;
		if (cell.isItalic()) n += Font.ITALIC;
		return new Font(cell.getFontName(), n, cell.getFontSize());
	}

	/**
	 * Only grows. A merged span spreads the shortfall evenly over its visible columns; for
	 * example, columns 3..5 with column 4 hidden, 100 wide and a need of 131 give count 2 and a
	 * step of ceil(31/2)=16 per visible column. A single column is set to exactly maxWidth.
	 * perfect calls this only when hasVisibleColumn is true, which keeps count above zero.
	 */
	private static void growColumnsTo(ExtNormalCell cell, float maxWidth) {
		float columnWidth = columnWidth(cell);
		if (maxWidth > columnWidth) {
			SheetEngine sheetEngine = cell.getSheetEngine();
			byte unit = sheetEngine.getUnit();
			int left = cell.getCol();
			int right = cell.getEndCol();
			if (right > left) {
				int count = right - left + 1;
				for (int c = left; c <= right; c++) {
					ExtColCell colCell =
					  (ExtColCell) sheetEngine.getColCell(c);
					if (!colCell.isVisible()) {
						count--;
					}
				}
				// Rounding up makes the visible columns together cover at least the shortfall.
				float deta = (float) Math.ceil((double) (maxWidth - columnWidth) / count);
				int extend =  (int) deta;
				for (int c = left; c <= right; c++) {
					ExtColCell colCell =
					  (ExtColCell) sheetEngine.getColCell(c);
					if (colCell.isVisible()) {
						float width = colCell.getWidth();
						float w = unitTransfer(width, unit);
						// Each column's current width is also rounded up to a whole 1/72 inch
						// before the step is added, so the span can end up a little wider than
						// needed.
						w = (int) Math.ceil(w);
						float newColumnWidth = unUnitTransfer(extend + w, unit);
						colCell.setWidth(newColumnWidth);
					}
				}
			} else {
				ExtColCell colCell =
				  (ExtColCell) sheetEngine.getColCell(left);
				colCell.setWidth(unUnitTransfer(maxWidth, unit));
			}
		}
	}

	/**
	 * When ImageReader can be loaded, only the header is read, through the first reader ImageIO
	 * offers. Any failure returns 0, including an unknown format, where iter.next() throws;
	 * growColumnsTo then leaves the column alone. Otherwise the whole image is decoded with
	 * ImageIcon.
	 */
	private static int imageWidth(byte[] imageRawData) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("javax.imageio.ImageReader");
		} catch (Exception ex) {
		}
		if (clazz != null) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(imageRawData);
				ImageInputStream stream = ImageIO.createImageInputStream(in);
				try {
					Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
					ImageReader reader = iter.next();
					try {
						reader.setInput(stream);
						return reader.getWidth(0);
					} finally {
						reader.dispose();
					}
				} finally {
					stream.close();
				}
			} catch (Exception ex) {
				return 0;
			}
		} else {
			Image image = new ImageIcon(imageRawData).getImage();
			return image.getWidth(null);
		}

	}

	/**
	 * Mirrors imageWidth, reading the height of image index 0 instead.
	 */
	private static int imageHeight(byte[] imageRawData) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("javax.imageio.ImageReader");
		} catch (Exception ex) {
		}
		if (clazz != null) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(imageRawData);
				ImageInputStream stream = ImageIO.createImageInputStream(in);
				try {
					Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
					ImageReader reader = iter.next();
					try {
						reader.setInput(stream);
						return reader.getHeight(0);
					} finally {
						reader.dispose();
					}
				} finally {
					stream.close();
				}
			} catch (Exception ex) {
				return 0;
			}
		} else {
			Image image = new ImageIcon(imageRawData).getImage();
			return image.getHeight(null);
		}

	}

	/**
	 * Single-line width of text in the cell's font, with no indent or padding added.
	 */
	private static int stringWidth(ExtNormalCell cell, String text) {
		FontMetrics fm = getGraphics().getFontMetrics(fontOf(cell));
		return fm.stringWidth(text);
	}

	/**
	 * Sums the visible columns of the whole sheet (1-based), converts the sum once and rounds it
	 * up, so it is never less than the exact width.
	 */
	private static float totalColumnWidth(SheetEngine sheetEngine) {
		float w = 0;
		int colCount = sheetEngine.getColCount();
		for (int i = 1; i <= colCount; i++) {
			ExtColCell colCell =
			  (ExtColCell) sheetEngine.getColCell(i);
			if (colCell.isVisible()) {
				float width = colCell.getWidth();
				w += width;
			}
		}
		byte unit = sheetEngine.getUnit();
		float result = unitTransfer(w, unit);
		result = (float) Math.ceil(result);
		return result;
	}

	private static boolean hasVisibleColumn(ExtNormalCell cell) {
		SheetEngine sheetEngine = cell.getSheetEngine();
		int left = cell.getCol();
		int right = cell.getEndCol();
		for (int c = left; c <= right; c++) {
			ExtColCell colCell =
			  (ExtColCell) sheetEngine.getColCell(c);
			if (colCell.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Row counterpart of growColumnsTo. Each visible row's height is rounded up and the same step
	 * is added, and a single row is set to exactly maxHeight.
	 */
	private static void growRowsTo(ExtNormalCell cell, float maxHeight) {
		float rowHeight = rowHeight(cell);
		if (maxHeight > rowHeight) {
			SheetEngine sheetEngine = cell.getSheetEngine();
			byte unit = sheetEngine.getUnit();
			int top = cell.getRow();
			int bottom = cell.getEndRow();
			if (bottom > top) {
				int count = bottom - top + 1;
				for (int r = top; r <= bottom; r++) {
					ExtRowCell rowCell =
					  (ExtRowCell) sheetEngine.getRowCell(r);
					if (!rowCell.isVisible()) {
						count--;
					}
				}
				float deta = (float) Math.ceil((double) (maxHeight - rowHeight) / count);
				int extend =  (int) deta;
				for (int r = top; r <= bottom; r++) {
					ExtRowCell rowCell =
					  (ExtRowCell) sheetEngine.getRowCell(r);
					if (rowCell.isVisible()) {
						float height = rowCell.getHeight();
						float h = unitTransfer(height, unit);
						h = (int) Math.ceil(h);
						float newRowHeight = unUnitTransfer(extend +h, unit);
						rowCell.setHeight(newRowHeight);
					}
				}
			} else {
				ExtRowCell rowCell =
				  (ExtRowCell) sheetEngine.getRowCell(top);
				rowCell.setHeight(unUnitTransfer(maxHeight, unit));
			}
		}
	}

	/**
	 * Returns 0, which leaves the row unchanged, when the usable width is not positive or the text
	 * wraps to fewer than two lines. Otherwise it returns lines × ceil(size×1.28) + 2; for a
	 * 12-point font on 3 lines that is 3 × 16 + 2 = 50.
	 */
	private static int wrappedTextHeight(ExtNormalCell cell, String text) {
		float width = columnWidth(cell);
		SheetEngine sheetEngine = cell.getSheetEngine();
		byte unit = sheetEngine.getUnit();
		int indent = (int) unitTransfer(cell.getIndent(), unit);
		int halign = cell.getHAlign();
		// centered text is indented on both sides
		if (halign == 1) indent *= 2;
		width -= indent;
		// The 4 matches the padding that adjustCellSize adds to single-line widths.
		width -= 4;
		if (width <= 0) return 0;
		Graphics g = getGraphics();
		FontMetrics fm = g.getFontMetrics(fontOf(cell));
		ArrayList<Object> strList = StringUtils.wrapString(text, fm, width);
		if (strList.size() < 2) {
			return 0;
		}else {
			float font = fm.getFont().getSize();
			int lineHeight = (int) Math.ceil(font * 1.28);
			int height = strList.size() * lineHeight;
			height += 2;
			return height;
		}
	}

	private static float totalRowHeight(SheetEngine sheetEngine) {
		float h = 0;
		int rowCount = sheetEngine.getRowCount();
		for (int i = 1; i <= rowCount; i++) {
			ExtRowCell rowCell =
			  (ExtRowCell) sheetEngine.getRowCell(i);
			if (rowCell.isVisible()) {
				float height = rowCell.getHeight();
				h += height;
			}
		}
		byte unit = sheetEngine.getUnit();
		float result = unitTransfer(h, unit);
		result = (float) Math.ceil(result);
		return result;
	}

	/**
	 * Width of a rich text value laid out on a single line.
	 */
	private static int richTextWidth(ExtNormalCell cell, String text) {
		// A parse failure is printed and treated as width 0. Each element is measured in its own
		// font and the widths are summed, and list entries of any other type add nothing.
		Graphics g = getGraphics();
		ArrayList<Object> al = null;
		try {
			al = RichTextUtil.getRichTextElements(text, cell.getFontName(), cell
					.getFontSize(), cell.getForeColor(), cell.isBold(), cell
					.isItalic(), cell.isUnderline());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int size = (al == null) ? 0 : al.size();
		int w = 0;
		for (int i = 0; i < size; i++) {
			Object obj = al.get(i);
			if (!(obj instanceof RichTextElement)) continue;
			RichTextElement rte = (RichTextElement) obj;
			FontMetrics fm = g.getFontMetrics(RichTextUtil.getFont(rte));
			w += fm.stringWidth(rte.text);
		}
		return w;
	}

	/**
	 * Handles only non-empty plain-text cells in mode 3. It runs after both growth passes, so the
	 * spans it reads are final. The indent is subtracted twice for centered cells, but the 4-unit
	 * padding used elsewhere is not.
	 */
	private static void fitFontSizes(SheetEngine sheetEngine) {
		int nRows = sheetEngine.getRowCount();
		int nCols = sheetEngine.getColCount();
		byte unit = sheetEngine.getUnit();
		for (int c = nCols; c > 0; c--) {
			for (int r = nRows; r > 0; r--) {
				ExtNormalCell cell = (ExtNormalCell) sheetEngine.getCell(r, c);
				if (cell != null
				  && cell.getAdjustSizeMode() == 3
				  && cell.getType() == 0) {
					String text = cell.getDispValue();
					if (text == null || text.length() == 0) continue;
					float rowHeight = rowHeight(cell);
					float columnWidth = columnWidth(cell);
					float width;
					short halign = cell.getHAlign();
					if (halign == 1) {
						width = columnWidth - (unitTransfer(
								cell.getIndent(), unit) * 2);
					} else {
						width = columnWidth - (unitTransfer(
								cell.getIndent(), unit) * 1);
					}
					boolean wrap = cell.isTextWrap();
					Font font = fontOf(cell);
					Graphics g = getGraphics();
					// The new size replaces the cell's stored font size directly, so a later run
					// of perfect starts from the refitted size.
					int fontSize = fitFontSize(text, width, rowHeight, wrap, font, g);
					cell.setFontSize((short) fontSize);
				}
			}
		}
	}

	/**
	 * 适应文字大小
	 */
	private static int fitFontSize(String text, float width, float height,
			boolean wrap, Font font, Graphics g) {
		// When wrapping, the size drops one step at a time until lines × ceil(size×1.28) + 5 fits
		// the height. For a height of 40 and 3 lines, 12 gives 53 and 8 gives 3 × 11 + 5 = 38, so
		// the result is 8. Without wrapping, text that already fits keeps its size and is never
		// enlarged. Sizes below 2 return 1.
		int fontSize = font.getSize();
		if (fontSize < 2) return 1;
		if (wrap) {
			while (true) {
				FontMetrics fm = g.getFontMetrics(font);
				ArrayList<Object> strList = StringUtils.wrapString(text, fm, width);
				int lineCount = strList.size();
				int lineHeight = (int) Math.ceil(fontSize * 1.28);
				int h = lineHeight * lineCount + 5;
				// The fontSize < 2 test ends the loop at size 1 even if the text still does not
				// fit.
				if (h <= height || fontSize < 2) return fontSize;
				fontSize--;
				font = new Font(font.getFontName(), font.getStyle(), fontSize);
			}
		} else {
			FontMetrics fm = g.getFontMetrics(font);
			int w = fm.stringWidth(text);
			if (w > width) {
				// A proportional first guess. For example, 12-point text 150 wide in a width of
				// 100 gives (int)(12×100/150) = 8.
				fontSize = (int) ((double) fontSize * width / w);
				if (fontSize < 2) {
					return 1;
				} else {
					while (true) {
						font = new Font(font.getFontName(), font.getStyle(), fontSize);
						FontMetrics fmn = g.getFontMetrics(font);
						int wn = fmn.stringWidth(text);
						// Increases until the text is too wide and returns the size just before
						// it; if the first guess is already too wide, the result is one below the
						// guess.
						if (wn > width) return fontSize - 1;
						fontSize++;
					}
				}
			} else {
				return fontSize;
			}
		}
	}

	/**
	 * Height of an HTML value rendered at the cell's width.
	 */
	private static int htmlTextHeight(ExtNormalCell cell, String text) {
		// Lays the HTML out at the span's width, with a height of 2000, and with the indent as the
		// margin on every side. The result is the bottom edge of the position before the
		// document's end offset. Any failure is printed and the floored current height is kept, so
		// growRowsTo then makes no change.
		int pw = 2000;
		HTMLEditorKit kit = new HTMLEditorKit() {
			ViewFactory ff = new SyncImageViewFactory();
			public ViewFactory getViewFactory() {
				return ff;
			}
		};

		byte unit = cell.getSheetEngine().getUnit();
		int indent = (int) unitTransfer(cell.getIndent(), unit);
		int height = (int) Math.floor(rowHeight(cell));
		int rowWidth = (int) columnWidth(cell);
		JEditorPane jep = new JEditorPane();
		jep.setEditorKit(kit);
		jep.setText(text);
		jep.setBackground(new Color(cell.getBackColor()));
		jep.setMargin(new Insets(indent, indent, indent, indent));
		// The bounds must be set before modelToView so that layout wraps at the span width.
		jep.setBounds(0,0,rowWidth, pw);
		int e = jep.getDocument().getEndPosition().getOffset();
		try {
			Rectangle ro = jep.modelToView(e-1);
			Shape sha = ro;
			if(!(sha instanceof Rectangle))
				sha = sha.getBounds();
			ro = (Rectangle)sha;

			height = (int)(ro.getY() + ro.getHeight());
		}catch(Throwable th) {
			th.printStackTrace();
		}

		return height;
	}

	/**
	 * Total height of a wrapped rich text value.
	 */
	private static int wrappedRichTextHeight(ExtNormalCell cell, String text) {
		// The floored span width is passed for both width arguments, along with the cell's
		// alignment, indent and font. The line list that comes back is summed by
		// RichTextUtil.getTotalHeight.
		ArrayList<Object> al;
		SheetEngine sheetEngine = cell.getSheetEngine();
		byte unit = sheetEngine.getUnit();
		int indent = (int)Math.floor(unitTransfer(cell.getIndent(), unit));
		al = RichTextUtil.getRichTextLineList(text, (int)Math.floor(columnWidth(cell)),
				(int)Math.floor(columnWidth(cell)), cell.getHAlign(), cell.getVAlign(),
				indent, cell.isTextWrap(), cell.getFontName(),
				cell.getFontSize(), cell.getForeColor(),
				cell.isBold(), cell.isItalic(), cell.isUnderline());
		return RichTextUtil.getTotalHeight(al);
	}

	/**
	 * Adds up the heights of the visible rows in the cell's span and converts the sum without
	 * rounding, unlike totalRowHeight.
	 */
	private static float rowHeight(ExtNormalCell cell) {
		SheetEngine sheetEngine = cell.getSheetEngine();
		byte unit = sheetEngine.getUnit();
		float h = 0;
		int top = cell.getRow();
		int bottom = cell.getEndRow();
		for (int r = top; r <= bottom; r++) {
			ExtRowCell rowCell =
			  (ExtRowCell) sheetEngine.getRowCell(r);
			if (rowCell.isVisible()) {
				float height = rowCell.getHeight();
				h += height;
			}
		}
		h = unitTransfer(h, unit);
		return h;
	}

	/**
	 * Column counterpart of rowHeight, giving the span's exact visible width.
	 */
	private static float columnWidth(ExtNormalCell cell) {
		SheetEngine sheetEngine = cell.getSheetEngine();
		byte unit = sheetEngine.getUnit();
		float w = 0;
		int left = cell.getCol();
		int right = cell.getEndCol();
		for (int c = left; c <= right; c++) {
			ExtColCell colCell =
			  (ExtColCell) sheetEngine.getColCell(c);
			if (colCell.isVisible()) {
				float width = colCell.getWidth();
				w += width;
			}
		}
		w = unitTransfer(w, unit);
		return w;
	}

	/**
	 * Only mode 1 grows columns, and wrapped text never widens them. The needed width is text
	 * width plus indent (doubled when centered) plus 4. An image's pixel width is compared
	 * directly with the 1/72-inch span width. A sub-sheet is perfected first, then either grown
	 * into, or has its visible columns scaled. For example, 200 wide inside a 150-wide cell gives
	 * a ratio of 0.75.
	 */
	private static void adjustCellSize(ExtNormalCell cell) {
		byte type = cell.getType();
		byte adjustSizeMode = cell.getAdjustSizeMode();
		// plain text
		if (type == 0) {
			if (cell.isTextWrap() || adjustSizeMode != 1) return;
			String text = cell.getDispValue();
			if (text == null || text.length() == 0) return;
			int columnWidth = stringWidth(cell, text);
			SheetEngine sheetEngine = cell.getSheetEngine();
			byte unit = sheetEngine.getUnit();
			int indent = (int) Math.floor(unitTransfer(
					cell.getIndent(), unit));
			byte halign = cell.getHAlign();
			if (halign == 1) indent *= 2;
			growColumnsTo(cell, columnWidth + indent + 4);
		}
		// rich text
		else if (type == 6) {
			if (cell.isTextWrap() || adjustSizeMode != 1) return;
			String text = cell.getDispValue();
			if (text == null || text.length() == 0) return;
			int columnWidth = richTextWidth(cell, text);
			SheetEngine sheetEngine = cell.getSheetEngine();
			byte unit = sheetEngine.getUnit();
			int indent = (int) Math.floor(unitTransfer(
					cell.getIndent(), unit));
			byte halign = cell.getHAlign();
			if (halign == 1) indent *= 2;
			growColumnsTo(cell, columnWidth + indent + 4);
		}
		// image
		else if (type == 1) {
			Object value = cell.getValue();
			if (adjustSizeMode != 1
			  || !(value instanceof byte[])) return;
			growColumnsTo(cell, imageWidth((byte[]) value));
		}
		// sub sheet
		else if (type == 3) {
			Object obj = cell.getValue();
			if (!(obj instanceof SheetEngine)) return;
			SheetEngine sheetEngine = (SheetEngine) obj;
			perfect(sheetEngine);
			float subWidth = totalColumnWidth(sheetEngine);
			if (adjustSizeMode == 1) {
				growColumnsTo(cell, subWidth);
			} else {
				float colWidth = columnWidth(cell);
				// A difference of 1 or less is ignored, so rounding noise does not rescale the
				// inner sheet.
				if (Math.abs(subWidth - colWidth) > 1) {
					int colCount = sheetEngine.getColCount();
					float deta = colWidth / subWidth;
					for (int c = 1; c <= colCount; c++) {
						ExtColCell colCell =
						  (ExtColCell) sheetEngine.getColCell(c);
						if (colCell.isVisible()) {
							float width = colCell.getWidth();
							colCell.setWidth(width * deta);
						}
					}
				}
			}
		}
	}

	/**
	 * Grows rows only in mode 1, and for text types only when wrapping is on. An image gets one
	 * extra unit and a sub-sheet two. The sub-sheet is not perfected again because the width pass
	 * already did it. In other modes the inner visible rows are scaled by the cell's height over
	 * the sub-sheet's height.
	 */
	private static void adjustCellHeight(ExtNormalCell cell) {
		byte adjustSizeMode = cell.getAdjustSizeMode();
		byte type = cell.getType();
		// plain text
		if (type == 0) {
			if (!cell.isTextWrap() || adjustSizeMode != 1) return;
			String text = cell.getDispValue();
			if (text == null || text.length() == 0) return;
			growRowsTo(cell, wrappedTextHeight(cell, text));
		}
		// rich text
		else if (type == 6) {
			if (!cell.isTextWrap() || adjustSizeMode != 1) return;
			String text = cell.getDispValue();
			if (text == null || text.length() == 0) return;
			growRowsTo(cell, wrappedRichTextHeight(cell, text));
		}
		// HTML
		else if (type == 4) {
			if (!cell.isTextWrap() || adjustSizeMode != 1) return;
			String text = cell.getDispValue();
			if (text == null || text.length() == 0) return;
			growRowsTo(cell, htmlTextHeight(cell, text));
		}
		// image
		else if (type == 1) {
			Object value = cell.getValue();
			if (adjustSizeMode != 1
			  || !(value instanceof byte[])) return;
			int h = imageHeight((byte[]) value);
			growRowsTo(cell, h + 1);
		}
		// sub sheet
		else if (type == 3) {
			Object obj = cell.getValue();
			if (!(obj instanceof SheetEngine)) return;
			SheetEngine sheetEngine = (SheetEngine) obj;
			float subHeight = totalRowHeight(sheetEngine);
			if (adjustSizeMode == 1) {
				growRowsTo(cell, subHeight + 2);
			} else {
				float rowHeight = rowHeight(cell);
				if (Math.abs(subHeight - rowHeight) > 1) {
					int rowCount = sheetEngine.getRowCount();
					float deta = rowHeight / subHeight;
					for (int r = 1; r <= rowCount; r++) {
						ExtRowCell rowCell =
						  (ExtRowCell) sheetEngine.getRowCell(r);
						if (rowCell.isVisible()) {
							float height = rowCell.getHeight();
							rowCell.setHeight(height * deta);
						}
					}
				}
			}
		}
	}

	/**
	 * Widths must come first because the wrapped heights depend on the final column widths, and
	 * fonts come last because they fit against both. Null cells are skipped, as are cells whose
	 * whole column span, or row span, is hidden.
	 */
	public static void perfect(SheetEngine sheetEngine) {
		int nRows = sheetEngine.getRowCount();
		int nCols = sheetEngine.getColCount();
		ExtNormalCell cell;
		for (int c = nCols; c > 0; c--) {
			for (int r = nRows; r > 0; r--) {
				cell = (ExtNormalCell) sheetEngine.getCell(r, c);
				if (cell != null && hasVisibleColumn(cell)) adjustCellSize(cell);
			}
		}

		for (int r = nRows; r > 0; r--) {
			for (int c = nCols; c > 0; c--) {
				cell = (ExtNormalCell) sheetEngine.getCell(r, c);
				if (cell != null && hasVisibleRow(cell)) adjustCellHeight(cell);
			}
		}

		fitFontSizes(sheetEngine);
	}

	/**
	 * Inverse of unitTransfer; 72 becomes 1 inch, or 25.4 millimetres. Any other unit code passes
	 * the value through unchanged.
	 */
	public static float unUnitTransfer(float value, byte unit) {
		// 2: inches, 1: millimetres
		if (unit == 2) {
			value /= 72;
		} else if (unit == 1) {
			value *= 25.4f;
			value /= 72;
		}
		return value;
	}

	/**
	 * Converts a sheet-unit value to 1/72-inch units; for example, 10 mm gives 10 × 72 / 25.4 ≈
	 * 28.35. Any other unit code is treated as already in these units.
	 */
	public static float unitTransfer(float value, byte unit) {
		// 2: inches, 1: millimetres
		if (unit == 2) {
			value *= 72;
		} else if (unit == 1) {
			value *= 72;
			value /= 25.4f;
		}
		return value;
	}

	/**
	 * Row counterpart of hasVisibleColumn, which perfect uses to skip cells whose rows are all
	 * hidden before the height pass.
	 */
	private static boolean hasVisibleRow(ExtNormalCell cell) {
		SheetEngine sheetEngine = cell.getSheetEngine();
		int top = cell.getRow();
		int bottom = cell.getEndRow();
		for (int r = top; r <= bottom; r++) {
			ExtRowCell rowCell =
			  (ExtRowCell) sheetEngine.getRowCell(r);
			if (rowCell.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
