/*
 * Fits a data-list cell's size to its displayed content. adjustColWidth writes a wider column when
 * the content needs more room than the cell spans, and adjustRowHeight returns a taller row height
 * without storing it. Both choose a measuring path by cell type: byte-array images for type 1, AWT
 * font metrics for type 0 text, and RichTextUtil layout for type 6. Every measurement and
 * comparison is made in points, converted to and from the list's unit by toPoints and fromPoints.
 * Only the cell's first column is ever resized, and only the row passed in is grown.
 */
package com.valtavan.cellset.datalist;

import com.valtavan.cellset.IColCell;
import com.valtavan.cellset.common.RichTextElement;
import com.valtavan.cellset.common.RichTextUtil;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;

/**
 * Stateless holder of static helpers; nothing needs to be called first.
 */
class Perfected { // 元格尺寸优化

    /**
     * Writes a new width only when toWidth points exceeds the current span, and only on the cell's
     * first column.
     */
    private static void enlargeColWidth(NormalCell unit,
            float toWidth, byte measure) {
        float old = getCellWidth(unit, measure);
        if (toWidth > old) {
            IColCell cc = unit.getCellSet().getColCell(unit.getCol());
            // A merged span keeps its other columns and puts the whole shortfall on the first one:
            // need 90, span 70, first column 30 gives ceil(20 + 30) = 50 points.
            if (unit.isMerged()) {
                float newWidth = (float) Math.ceil(toWidth - old + toPoints(cc.getWidth(), measure));
                cc.setWidth(fromPoints(newWidth, measure));
            }
            else {
                cc.setWidth(fromPoints(toWidth, measure));
            }
        }
    }

    /**
     * Total width of the parsed rich-text pieces, each measured with the font built for it. A
     * parse exception is printed and gives 0, which leaves the column alone.
     */
    private static int getRichTextWidth(NormalCell unit, String text) {
        ArrayList elements = null;
        try {
            elements = RichTextUtil.getRichTextElements(text,
                    unit.calcFontName(), unit.calcFontSize(), unit
                            .calcForeColor(), unit.calcBold(),
                    unit.calcItalic(), unit.calcUnderline());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int eiSize = elements == null ? 0 : elements.size();
        int w = 0;
        for (int ei = 0; ei < eiSize; ei++) {
            Object eObj = elements.get(ei);
            if (eObj instanceof RichTextElement) {
                RichTextElement rte = (RichTextElement) eObj;
                // The small image only provides a Graphics to ask for FontMetrics.
                FontMetrics fm = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)
                    .getGraphics().getFontMetrics(RichTextUtil.getFont(rte));
                w += fm.stringWidth(rte.text);
            }
        }
        return w;
    }

    /**
     * Needed height for plain text wrapped to the cell width; 0 is returned for blank text, no
     * room left after indent, or a single line, and 0 means no change.
     */
    private static int getWrappedTextHeight(NormalCell unit, String text,
            byte measure) {
        if (text.trim().length() == 0) {
            return 0;
        }
        float w = getCellWidth(unit, measure);
        // The indent is converted to points and truncated to an int; with centring it is taken
        // from both sides.
        int indent = (int)toPoints(unit.calcIndent()*1.0f, measure);
        if (unit.getHAlign() == 1) { // 居中时缩进两边计算
            indent *= 2;
        }
        // Example: a 50-point span, indent 5, left-aligned, leaves 50 - 5 - 4 = 41 points to wrap
        // into.
        w = w - indent - 4;
        if (w <= 0) {
            return 0;
        }
        FontMetrics fm = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)
            .getGraphics().getFontMetrics(getFont(unit));
        ArrayList al = StringUtils.wrapString(text, fm, w);
        // Text that still fits on one line is already covered by the current height.
        if (al.size() < 2) {
            return 0;
        }
        // Example: a 10-point font gives ceil(12.8) = 13 per line, so four lines need 13 * 4 + 2 =
        // 54.
        int lineH = (int) Math.ceil(fm.getFont().getSize() * 1.28); // 字体高度换算成行高增大约28%
        return lineH * al.size() + 2;
    }

    /**
     * Height of the rich text once RichTextUtil breaks it into lines inside the cell's span, using
     * its alignment, indent, wrap flag and font settings.
     */
    private static int getRichTextHeight(NormalCell unit, String text,
            byte measure, float mergedHeight) {
        int width = (int) Math.floor(getCellWidth(unit, measure));
        int height = (int) Math.floor(toPoints(mergedHeight, measure));
        int indent = (int) Math.floor(toPoints(unit.calcIndent(), measure));
        ArrayList list = RichTextUtil.getRichTextLineList(text, width, height,
                unit.getHAlign(), unit.getVAlign(), indent, unit.isTextWrap(),
                unit.calcFontName(), unit.calcFontSize(), unit.calcForeColor(),
                unit.calcBold(), unit.calcItalic(), unit.calcUnderline());
        return RichTextUtil.getTotalHeight(list);
    }

    /**
     * Converts a needed height in points into a row height in the list's unit. 0 keeps height, and
     * so does a need no more than the spanned height.
     */
    private static float adjustHeight(int toHeight, byte measure, float height,
            float mergedHeight) {
        if (toHeight == 0) {
            return height;
        }
        // The spanned height is floored to whole points before comparing, so a 40.7-point span
        // counts as 40.
        int old = (int) Math.floor(toPoints(mergedHeight, measure));
        // Only the shortfall is added to this row: need 60, span 45, row 15 gives ceil(15 + 15) =
        // 30 points.
        if (toHeight > old) {
            float newHeight = (float) Math.ceil(toHeight - old + toPoints(height,
                    measure));
            return fromPoints(newHeight, measure);
        }
        return height;
    }

    /**
     * Types other than 0, 1 and 6, a type 1 value that is not a byte array, and null text change
     * nothing.
     */
    public static void adjustColWidth(NormalCell unit) { // 根据元格显示值设置列宽
        DataList rd = (DataList) unit.getCellSet();
        byte type = unit.getType();
        byte measure = rd.getUnit();
        if (type == 1) {
            Object value = unit.calcValue();
            // The image's pixel width becomes the target in points.
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                int iw = 0;
                Class imageReader = null;
                try {
                    // When ImageReader can be loaded, ImageIO is used; otherwise the bytes are
                    // decoded through ImageIcon.
                    imageReader = Class.forName("javax.imageio.ImageReader");
                } catch (Exception ex) {
                }
                if (imageReader != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    ImageInputStream iis = null;
                    try {
                        iis = ImageIO.createImageInputStream(bais);
                    } catch (Exception ex) {
                    }
                    if (iis != null) {
                        ImageReader reader = null;
                        try {
                            Iterator readers = ImageIO.getImageReaders(iis);
                            // Unsupported formats make next() throw; like any read error this is
                            // swallowed and iw stays 0, so the width is not raised.
                            reader = (ImageReader) readers.next();
                            reader.setInput(iis);
                            iw = reader.getWidth(0);
                        } catch (Exception ex) {

                        } finally {
                            // The reader and the stream are released whether or not the read
                            // worked.
                            if (reader != null) {
                                reader.dispose();
                            }
                            try {
                                iis.close();
                            } catch (Exception ex2) {
                            }
                        }
                    }
                } else {
                    Image image = new ImageIcon(bytes).getImage();
                    iw = image.getWidth(null);
                }
                enlargeColWidth(unit, iw, measure);
            }
        } else if (type == 0) {
            String text = unit.getFormattedValue();
            if (text != null) {
                FontMetrics fm = new BufferedImage(10, 10,BufferedImage.TYPE_INT_ARGB)
                    .getGraphics().getFontMetrics(getFont(unit));
                // Target is text width plus indent plus 4, e.g. 80 + 5 + 4 = 89 points when
                // left-aligned with indent 5.
                int w = fm.stringWidth(text);
                int indent = (int) Math.floor(toPoints(unit.calcIndent(), measure));
                byte align = unit.getHAlign();
                if (align == 1) { // 居中时缩进两边计算
                    indent *= 2;
                }
                enlargeColWidth(unit, w + indent + 4, measure);
            }
        } else if (type == 6) {
            String text = unit.getFormattedValue();
            if (text != null) {
                // Rich-text width comes from summing its pieces; padding matches the plain-text
                // case.
                int w = getRichTextWidth(unit, text);
                int indent = (int) Math.floor(toPoints(unit.calcIndent(), measure));
                byte align = unit.getHAlign();
                if (align == 1) { // 居中时缩进两边计算
                    indent *= 2;
                }
                enlargeColWidth(unit, w + indent + 4, measure);
            }
        }
    }

    /**
     * Callers pass the row's own height and the height the cell spans, and must store the returned
     * value; unhandled cases return height as given.
     */
    public static float adjustRowHeight(NormalCell unit, float height,
            float mergedHeight) { // 根据元格显示值计算行高
        DataList rd = (DataList) unit.getCellSet();
        byte type = unit.getType();
        byte measure = rd.getUnit();
        if (type == 1) {
            Object value = unit.calcValue();
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                int ih = 0;
                Class imageReader = null;
                try {
                    imageReader = Class.forName("javax.imageio.ImageReader");
                } catch (Exception ex) {
                }
                if (imageReader != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    ImageInputStream iis = null;
                    try {
                        iis = ImageIO.createImageInputStream(bais);
                    } catch (Exception ex) {
                    }
                    if (iis != null) {
                        ImageReader reader = null;
                        try {
                            Iterator readers = ImageIO.getImageReaders(iis);
                            reader = (ImageReader) readers.next();
                            reader.setInput(iis);
                            ih = reader.getHeight(0);
                        } catch (Exception ex1) {

                        } finally {
                            if (reader != null) {
                                reader.dispose();
                            }
                            try {
                                iis.close();
                            } catch (Exception ex2) {
                            }
                        }
                    }
                } else {
                    Image image = new ImageIcon(bytes).getImage();
                    ih = image.getHeight(null);
                }
                // The image height gets 1 added; a failed read yields 1, which only grows a span
                // below 1 point.
                return adjustHeight(ih + 1, measure, height, mergedHeight);
            }
        } else if (type == 0) {
            String text = unit.getFormattedValue();
            if (text != null) {
                int toHeight = getWrappedTextHeight(unit, text, measure);
                return adjustHeight(toHeight, measure, height, mergedHeight);
            }
        } else if (type == 6) {
            String text = unit.getFormattedValue();
            if (text != null) {
                // The rich-text layout is given the current spanned height along with the width.
                int toHeight = getRichTextHeight(unit, text, measure, mergedHeight);
                return adjustHeight(toHeight, measure, height, mergedHeight);
            }
        }
        return height;
    }

    /**
     * Adding BOLD and ITALIC sets both style bits; underline and colour are not part of this font.
     */
    private static Font getFont(NormalCell unit) {
        int fontStyle = 0;
        if (unit.calcBold()) {
            fontStyle += Font.BOLD;
        }
        if (unit.calcItalic()) {
            fontStyle += Font.ITALIC;
        }
        return new Font(unit.calcFontName(), fontStyle, unit.calcFontSize());
    }

    /**
     * A visible unmerged column gives its own width, a hidden one 0; a merged cell adds the
     * visible columns from getCol to getEndCol inclusive, and hidden ones add nothing.
     */
    private static float getCellWidth(NormalCell unit, byte measure) {
        DataList rd = (DataList) unit.getCellSet();
        float width = 0;
        if (!unit.isMerged()) {
            ColCell cc = (ColCell) rd.getColCell(unit.getCol());
            if (cc.isVisible()) {
                width = cc.getWidth();
                return toPoints(width, measure);
            }
            else {
                return 0;
            }
        }
        int startCol = unit.getCol();
        int endCol = unit.getEndCol();
        for (int i = startCol; i <= endCol; i++) {
            ColCell cc = (ColCell) rd.getColCell(i);
            float w = cc.getWidth();
            if (cc.isVisible()) {
                width += w;
            }
        }
        return toPoints(width, measure);
    }

    private static Object getNullValue(Context ctx) {
        return null;
    }

    /**
     * Points back to the list's unit: 72 points gives 25.4 for measure 1, 1 for measure 2, and is
     * unchanged otherwise.
     */
    private static float fromPoints(float f, byte measure) {
        if (measure == 2) { // 点-英寸
            return f / 72;
        } else if (measure == 1) { // 点-毫米
            return f * 25.4f / 72;
        }
        return f;
    }

    /**
     * The list's unit to points: measure 1 is millimetres, so 25.4 gives 72; measure 2 is inches,
     * so 1 gives 72; any other measure passes f through.
     */
    private static float toPoints(float f, byte measure) {
        if (measure == 2) { // 点-英寸
            return f * 72;
        } else if (measure == 1) { // 点-毫米
            return f * 72 / 25.4f;
        }
        return f;
    }

}
