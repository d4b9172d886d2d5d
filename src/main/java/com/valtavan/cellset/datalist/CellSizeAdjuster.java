/*
 * Sizes a data-list cell's column or row to fit the value the cell shows. adjustColWidth and
 * adjustRowHeight branch on the cell type. A byte-array value of type 1 is measured as an image
 * through ImageIO, type 0 text with AWT font metrics, and type 6 as rich text through
 * RichTextUtil. All measuring is done in points. toPoints and fromPoints convert between points
 * and the list's unit, in which column widths and row heights are read and written. Width changes
 * are written straight to the column, while height is only returned for the caller to store.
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
 * Has only static helpers and no fields, so no set-up is needed and calls may come in any order.
 */
class CellSizeAdjuster { // 元格尺寸优化

   /**
    * Converts a length in the list's unit to points. Measure 1 treats f as millimetres (25.4 gives
    * 72), measure 2 as inches (1 gives 72), and any other measure returns f unchanged.
    */
   private static float toPoints(float f, byte measure){
      if (measure == 2) { //点-英寸
          return f*72;
      }else if(measure == 1) { //点-毫米
          return f*72/25.4f;
      }
      return f;
   }

   /**
    * Inverse of toPoints, used to store a point size back in the list's unit: 72 points becomes
    * 25.4 with measure 1 or 1 with measure 2.
    */
   private static float fromPoints(float f, byte measure){
       if (measure == 2) { //点-英寸
           return f/72;
       }else if(measure == 1) { //点-毫米
           return f*25.4f/72;
       }
       return f;
   }

   /**
    * Resizes the column only when toWidth, in points, is more than the width the cell spans now;
    * otherwise nothing is written.
    */
   private static void enlargeColWidth( NormalCell nu , float toWidth, byte measure ){
       float old = getCellWidth( nu, measure);
       if (toWidth > old) {
           IColCell cc = nu.getCellSet().getColCell( nu.getCol());
           // For a merged cell, old is the sum over all visible spanned columns, so only the
           // shortfall is added to the first column, rounded up: need 100, span 80, first column
           // 40 gives ceil(20 + 40) = 60 points.
           if( nu.isMerged()){
               float newWidth = (float)Math.ceil(toWidth-old+toPoints(cc.getWidth(), measure));
               cc.setWidth( fromPoints( newWidth, measure));
           }else{
               // An unmerged cell has its column to itself, so the column is set straight to the
               // target.
               cc.setWidth( fromPoints( toWidth, measure));
           }
       }
   }
   
   /**
    * Sums the widths of the rich-text pieces, each measured with its own font. Entries that are
    * not RichTextElement are skipped. If parsing throws, the trace is printed and the width is 0.
    */
   private static int getRichTextWidth(NormalCell nu, String text) {
       ArrayList elements = null;
        try {
            elements = RichTextUtil.getRichTextElements(text, nu.calcFontName(), 
                   nu.calcFontSize(), nu.calcForeColor(), nu.calcBold(),
                   nu.calcItalic(), nu.calcUnderline());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int eiSize = elements == null ? 0 : elements.size();
        int w=0;
        for (int ei = 0; ei < eiSize; ei++) {
            Object eObj = elements.get(ei);
            if (eObj instanceof RichTextElement) {
                RichTextElement rte = (RichTextElement)eObj;
                // A throwaway 10x10 image is made only to get a Graphics for font metrics; nothing
                // is drawn on it.
                FontMetrics fm = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).
                   getGraphics().getFontMetrics(RichTextUtil.getFont(rte));
                w += fm.stringWidth(rte.text);
            }
        }
        return w;
   }

   /**
    * Returns the height needed by wrapped plain text, or 0 to mean keep the row as it is: blank
    * text, no usable width, or text that fits on one line.
    */
   private static int getWrappedTextHeight( NormalCell nu, String text, byte measure){
       if (text.trim().length() == 0) {
           return 0;
       }

       float w = getCellWidth( nu , measure);

       // The indent is cut to whole points; a centred cell loses it on both sides.
       int indent = (int)toPoints(nu.calcIndent(), measure);
       if (nu.getHAlign() == 1) { //居中时缩进两边计算
           indent = indent*2;
       }
       // Usable width is the span minus indent minus 4, e.g. a 100-point span with indent 3,
       // centred, leaves 100 - 6 - 4 = 90.
       w = w-indent-4;

       if( w <= 0 ){
           return 0;
       }

       FontMetrics fm = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).
          getGraphics().getFontMetrics(getFont(nu));
       ArrayList al = StringUtils.wrapString(text, fm, w);
       // One wrapped line needs no extra height, so 0 tells adjustHeight to keep the row height.
       if (al.size() < 2) {
           return 0;
       }
       // Example: a 12-point font gives ceil(15.36) = 16 per line, so three lines need 16 * 3 + 2
       // = 50.
       int lineH = (int)Math.ceil( fm.getFont().getSize()*1.28); // 字体高度换算成行高增大约28%
       return lineH*al.size()+2;
   }
   
   /**
    * RichTextUtil lays the text out in the cell's current width and spanned height, with its
    * alignment, indent and wrap setting, and the summed height of its lines is returned.
    */
   private static int getRichTextHeight( NormalCell nu, String text, byte measure, float mergedHeight){
       int width = (int) Math.floor( getCellWidth(nu, measure));
       int height = (int) Math.floor(toPoints(mergedHeight, measure));
       int indent = (int) Math.floor(toPoints(nu.calcIndent(), measure));
       ArrayList list = RichTextUtil.getRichTextLineList(text, width, height, nu
               .getHAlign(), nu.getVAlign(), indent, nu.isTextWrap(), nu
               .calcFontName(), nu.calcFontSize(), nu.calcForeColor(), nu
               .calcBold(), nu.calcItalic(), nu.calcUnderline());
       return RichTextUtil.getTotalHeight(list);
   }

   /**
    * Turns a needed height in points into a row height in the list's unit, and toHeight 0 keeps
    * height. When the need is more than the spanned height, only this row grows by the shortfall:
    * need 50, spanned 40, row 20 gives ceil(10 + 20) = 30 points.
    */
   private static float adjustHeight( int toHeight, byte measure, float height, float mergedHeight){
       if( toHeight == 0){
           return height;
       }
       int old = (int)Math.floor( toPoints( mergedHeight, measure));
       if (toHeight > old) {
           float newHeight = (float) Math.ceil(toHeight - old
                   + toPoints( height, measure));
           return fromPoints(newHeight, measure);
       }
       return height;
   }

   /**
    * Bold and italic are separate style bits, so adding both gives BOLD | ITALIC; underline and
    * colour are left out of this font.
    */
   private static Font getFont( NormalCell nu) {
       int fontStyle = 0;
       if (nu.calcBold()) {
           fontStyle = fontStyle + Font.BOLD;
       }
       if (nu.calcItalic()) {
           fontStyle = fontStyle + Font.ITALIC;
       }
       return new Font( nu.calcFontName(), fontStyle , nu.calcFontSize());
   }

   /**
    * Width in points that the cell spans: a hidden unmerged column gives 0, and a merged cell adds
    * only the visible columns from getCol to getEndCol inclusive.
    */
   private static float getCellWidth( NormalCell nu , byte measure ){
       DataList rd = (DataList) nu.getCellSet();
       float width = 0;
       if( !nu.isMerged()){
           ColCell cc = (ColCell) rd.getColCell(nu.getCol());
           if( cc.isVisible()){
               width = cc.getWidth();
           }else{
               return 0;
           }
       }else{
           int startCol = nu.getCol();
           int endCol = nu.getEndCol();
           for (int i=startCol; i<=endCol; i++){
               ColCell cc = (ColCell) rd.getColCell(i);
               float w = cc.getWidth();
               if( cc.isVisible()){
                   width += w;
               }
           }
       }
       return toPoints(width, measure);
   }
   private static Object getNullValue(Context ctx) {
      return null;
   }

   /**
    * Types other than 0, 1 and 6, a type 1 value that is not a byte array, and null formatted text
    * all leave the width as it is.
    */
   public static void adjustColWidth(NormalCell nu) { // 根据元格显示值设置列宽
       DataList rd = (DataList) nu.getCellSet();
       byte type = nu.getType();
       byte measure = rd.getUnit();
       if( type == 1){
           Object value = nu.calcValue();
           // The pixel width of the first image in the bytes is used directly as the target in
           // points.
           if( value instanceof byte[]) {
               byte[] b = (byte[]) value;
               int iw = 0;
               Class imageReader = null;
               // If the ImageReader class loads, an ImageIO reader gives the size; otherwise the
               // bytes are decoded through ImageIcon.
               try {
                 imageReader = Class.forName("javax.imageio.ImageReader");
               } catch (Exception ex) {
               }
               if (imageReader != null) {
                 ByteArrayInputStream bais = new ByteArrayInputStream(b);
                 ImageInputStream iis = null;
                 try {
                   iis = ImageIO.createImageInputStream(bais);
                 } catch (Exception ex) {
                 }
                 if (iis != null) {
                   ImageReader reader = null;
                   try {
                     Iterator readers = ImageIO.getImageReaders(iis);
                     // With no reader for the format next() throws; that and any read error are
                     // swallowed, leaving iw at 0, which never exceeds the current width.
                     reader = (ImageReader) readers.next();
                     reader.setInput(iis);
                     iw = reader.getWidth(0);
                   } catch (Exception ex) {
                     
                   } finally {
                     // Reader disposal and stream closing run whether or not the read worked.
                     if (reader != null) {
                       reader.dispose();
                     }
                     try {
                       iis.close();
                     } catch (Exception ex2) {
                     }
                   }
                 }
               }else{
                   Image image = new ImageIcon(b).getImage();
                   iw = image.getWidth(null);
               }
               enlargeColWidth( nu, iw, measure);
           }
           return;
       }
       if( type == 0 ){
           String text = nu.getFormattedValue();
           if( text != null){
               FontMetrics fm = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).
                  getGraphics().getFontMetrics(getFont(nu));
               // Target is text width plus indent (doubled when centred) plus 4, e.g. 60 + 2 * 3 +
               // 4 = 70 points.
               int w = fm.stringWidth(text);
               int indent = (int)Math.floor(toPoints(nu.calcIndent(), measure));
               byte align = nu.getHAlign();
               if( align == 1){ //居中时缩进两边计算
                   indent = indent*2;
               }
               enlargeColWidth( nu, w+indent+4, measure);

           }
           return;
       }
       if (type == 6) {
           String text = nu.getFormattedValue();
           if( text != null){
               // Rich text is measured piece by piece, then padded the same way as plain text.
               int w = getRichTextWidth(nu,text);
               int indent = (int)Math.floor(toPoints(nu.calcIndent(), measure));
               byte align = nu.getHAlign();
               if( align == 1){ //居中时缩进两边计算
                   indent = indent*2;
               }
               enlargeColWidth( nu, w+indent+4, measure);
           }
           return;
       }
   }
   
   /**
    * height is the row's own height and mergedHeight the height the cell spans, both in the list's
    * unit. Unhandled types and null text return height unchanged.
    */
   public static float adjustRowHeight( NormalCell nu, float height, float mergedHeight) { // 根据元格显示值计算行高
       DataList rd = (DataList) nu.getCellSet();
       byte type = nu.getType();
       byte measure = rd.getUnit();
       if (type == 1) {
           Object value = nu.calcValue();
           if (value instanceof byte[]) {
               byte[] b = (byte[]) value;
               int ih = 0;
               Class imageReader = null;
               try {
                 imageReader = Class.forName("javax.imageio.ImageReader");
               } catch (Exception ex) {
               }
               if (imageReader != null) {
                 ByteArrayInputStream bais = new ByteArrayInputStream(b);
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
               }else{
                   Image image = new ImageIcon(b).getImage();
                   ih = image.getHeight(null);
               }
               // One is added to the image height; a failed read gives 1, which grows nothing
               // unless the span is under 1 point.
               return adjustHeight( ih+1, measure, height, mergedHeight);
           }
       }else if (type == 0) {
           String text = nu.getFormattedValue();
           if (text != null) {
               int toHeight = getWrappedTextHeight(nu, text, measure);
               return adjustHeight( toHeight, measure, height, mergedHeight);
           }
       }else if (type == 6) {
           String text = nu.getFormattedValue();
           if (text != null) {
               int toHeight = getRichTextHeight( nu, text, measure, mergedHeight);
               return adjustHeight( toHeight, measure, height, mergedHeight);
           }
       }
       return height;
   }
}
