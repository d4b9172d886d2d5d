/*
 * Answers layout and display questions about a cell set by row and column: colors, fonts,
 * alignment, display text, merged areas, spans and pixel sizes. Nearly every style query goes
 * through getCellProperty, which reads the cell's calculated property, so callers see computed
 * styles rather than stored ones. Merge queries build an Area from the queried cell's merge
 * counts, and span, size and first-cell checks are derived from that Area and from row and column
 * visibility. Row 0 and column 0 are treated as headers and are never merged. Sizes come in two
 * forms: unscaled and truncated, or scaled, rounded up and padded by one pixel.
 */
package com.valtavan.ide.gex.control;

import com.valtavan.app.common.AppUtil;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.cellset.datamodel.TypeFormat;
import com.valtavan.common.Area;
import com.valtavan.ide.common.GM;
import com.valtavan.util.Variant;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;

public class CellSetParser
{
   /**
    * Shared by every parser and replaced by each constructor; it is returned for absent cells, so
    * its properties are what empty cells show.
    */
   private static CalcNormalCell defaultCell;

   private CellSet cellSet;

   /**
    * Static, so toggling it switches the display text of every parser at once; true shows the
    * expression, false shows the formatted value.
    */
   private static boolean useExpString = true;

   public CellSetParser(CellSet cellSet)
   {
      this.cellSet = cellSet;
      defaultCell = new CalcNormalCell();
   }

   public Color getBackColor(int row, int col)
   {
      int c = getCellProperty(row, col).getBackColor();
      return AppUtil.getColor(c);
   }

   /**
    * An absent cell yields the shared default cell, or with create set a fresh cell that is only
    * returned and not placed into the cell set.
    */
   public CalcNormalCell getCell(int row, int col, boolean create)
   {
      CalcNormalCell cell = (CalcNormalCell) cellSet.getCell(row, col);
      if (cell == null)
      {
         if (create)
         {
            cell = new CalcNormalCell();
            return cell;
         }
         return defaultCell;
      }
      return cell;
   }

   public CalcNormalCell getCell(int row, int col)
   {
      return getCell(row, col, false);
   }

   public CellProperty getCellProperty(int row, int col)
   {
      CalcNormalCell cell = getCell(row, col);
      // falls back to the stored property when calculating it fails
      CellProperty cp = cell.getCellProperty();
      // Any exception from the calculation is swallowed here, so style getters never throw on a
      // bad style expression.
      try
      {
         cp = cell.calcCellProperty();
      }
      catch (Exception x)
      {
      }
      return cp;
   }

   public CellSet getCellSet()
   {
      return cellSet;
   }

   public int getColCount()
   {
      return cellSet.getColCount();
   }

   /**
    * Without hidden columns, the span counts only visible columns; e.g. a merge over columns 2..5
    * with column 4 hidden gives 4 - 1 = 3.
    */
   public int getColSpan(int row, int col, boolean includeHideCol)
   {
      if (row == 0 || col == 0)
      {
         return 1;
      }

      if (!isMerged(row, col))
      {
         return 1;
      }

      Area area = getMergedArea(row, col);
      int startCol = area.getBeginCol();
      int endCol = area.getEndCol();
      int colspan = endCol - startCol + 1;
      if (includeHideCol)
      {
         return colspan;
      }

      for (int i = startCol; i <= endCol; i++)
      {
         if (!isColVisible(i))
         {
            colspan--;
         }
      }
      return colspan;
   }

   /**
    * The factor f is fixed at 1, so this is the plain rounded-up width with no extra pixel, e.g.
    * 40.3 gives 41; hidden columns give 0.
    */
   public int getColWidth(int col)
   {
      if (!isColVisible(col))
      {
         return 0;
      }
      ColCell cell = (ColCell) cellSet.getColCell(col);
      float width = cell.getWidth();
      float f = 1;
      int w = (int) Math.ceil(width * f);
      if (f != 1.0)
      {
         w++;
      }
      return w;
   }

   /**
    * Visibility is not checked here; a width of 40 at scale 1.5 gives ceil(60) = 60, plus the
    * one-pixel pad for a non-unit scale, so 61.
    */
   public int getColWidth(int col, float scale)
   {
      ColCell cell = (ColCell) cellSet.getColCell(col);
      float width = cell.getWidth();
      width = scaleValue(width);
      int w = (int) Math.ceil(width * scale);
      if (scale != 1.0)
      {
         w++;
      }
      return w;
   }

   public String getDispText(int row, int col)
   {
      NormalCell nc = getCell(row, col);
      // While expression mode is on, the raw expression is shown and value formatting is skipped
      // entirely.
      if ( useExpString )
		  return nc.getExpString();
      String text = "";
      Object o = nc.getValue();
      // Only numbers, strings and dates go through the cell's type format; any other value,
      // including null, is rendered by GM.
      if (o != null
            && (o instanceof Number || o instanceof String || o instanceof Date))
      {
         String format = getFormat(row, col);
         if (format == null)
         {
            text = o.toString();
         }
         else
         {
            text = Variant.format(o, format);
         }
         return text;
      }
      return GM.renderValueText(nc.getValue());
   }

   public Font getFont(int row, int col)
   {
      CellProperty cp = getCellProperty(row, col);
      int fontStyle = Font.PLAIN;
      // PLAIN is 0 and BOLD and ITALIC are distinct bits, so adding them acts as a bitwise OR.
      if (cp.isBold())
      {
         fontStyle += Font.BOLD;
      }
      if (cp.isItalic())
      {
         fontStyle += Font.ITALIC;
      }
      return new Font(cp.getFontName(), fontStyle, cp.getFontSize());
   }

   public String getFontName(int row, int col)
   {
      return getCellProperty(row, col).getFontName();
   }

   public int getFontSize(int row, int col)
   {
      return getCellProperty(row, col).getFontSize();
   }

   public Color getForeColor(int row, int col)
   {
      int c = getCellProperty(row, col).getForeColor();
      return AppUtil.getColor(c);
   }

   public String getFormat(int row, int col)
   {
      NormalCell nc = getCell(row, col);
      // A negative index means no format, and null is returned; otherwise the index selects an
      // entry in the cell set's type format list, which requires a CalcCellSet.
      byte formatIndex = ((CalcNormalCell) nc).getTypeFormatIndex();
      if (formatIndex >= 0)
      {
         TypeFormat tf = (TypeFormat) ((CalcCellSet) cellSet).getTypeFormatList()
               .get(formatIndex);
         return tf.getFormat();
      }
      return null;
   }

   public byte getHAlign(int row, int col)
   {
      return getCellProperty(row, col).getHAlign();
   }

   /**
    * Returns the first listed area containing the cell, the area's own top-left cell included;
    * coordinates below 1 or an empty list give null.
    */
   public Area getInMergedArea(int row, int col, ArrayList areas)
   {
      if (row < 1 || col < 1)
      {
         return null;
      }
      if (areas == null || areas.isEmpty())
      {
         return null;
      }
      for (int i = 0; i < areas.size(); i++)
      {
         Area area = (Area) areas.get(i);
         if (area.contains(row, col))
         {
            return area;
         }
      }
      return null;
   }

   public int getIndent(int row, int col)
   {
      return (int) getCellProperty(row, col).getIndent();
   }

   /**
    * The area starts at the queried cell and is clipped to the sheet; e.g. (3,2) with 4 merged
    * rows and 2 merged columns gives (3,2)-(6,3), with r2 cut to 5 in a five-row sheet. Unmerged
    * cells give null.
    */
   public Area getMergedArea(int row, int col)
   {
      CellProperty cp = getCellProperty(row, col);
      if (cp.isMerged())
      {
         int rows = cellSet.getRowCount();
         int cols = cellSet.getColCount();
         int r2 = cp.getRowMergedCount() + row - 1;
         int c2 = cp.getColMergedCount() + col - 1;
         if (r2 > rows)
         {
            r2 = rows;
         }
         if (c2 > cols)
         {
            c2 = cols;
         }
         Area a = new Area(row, col, r2, c2);
         return a;
      }
      return null;
   }

   public int getMergedHeight(int row, int col, boolean includeHideRow,
         float scale)
   {
      // The row span here always counts hidden rows, so the loop visits every row of the area and
      // includeHideRow decides which heights are added.
      if (isMerged(row, col))
      {
         int height = 0;
         int rowspan = getRowSpan(row, col, true);
         row = getMergedArea(row, col).getBeginRow();
         for (int i = row; i < row + rowspan; i++)
         {
            // Truncated as getRowHeight(row) is, so the area ends where the rows it covers end.
            int h = (int) (cellSet.getRowCell(i).getHeight() * scale);
            if (includeHideRow)
            {
               height += h;
            }
            else
            {
               if (isRowVisible(i))
               {
                  height += h;
               }
            }
         }
         return height;
      }
      if (col == 0)
      {
         if (!isRowVisible(row))
         {
            return 0;
         }
      }
      return getRowHeight(row);
   }

   public int getMergedHeight(int row, int col, boolean includeHideRow)
   {
      return getMergedHeight(row, col, includeHideRow, 1F);
   }

   /**
    * Each merged column is measured with getColWidth(col, scale), so every column adds its own
    * extra pixel when the scale is not 1.
    */
   public int getMergedWidth(int row, int col, boolean includeHideCol,
         float scale)
   {
      if (isMerged(row, col))
      {
         int width = 0;
         int colspan = getColSpan(row, col, true);
         col = getMergedArea(row, col).getBeginCol();
         for (int i = col; i < col + colspan; i++)
         {
            int w = getColWidth(i, scale);
            if (includeHideCol)
            {
               width += w;
            }
            else
            {
               if (isColVisible(i))
               {
                  width += w;
               }
            }
         }
         return width;
      }
      // A hidden column in the header row has no width; otherwise the unscaled width of the single
      // column is used.
      if (row == 0)
      {
         if (!isColVisible(col))
         {
            return 0;
         }
      }
      return getColWidth(col);
   }

   public Area getPageFooter()
   {
      return null;
   }

   public Area getPageHeader()
   {
      return null;
   }

   public int getRowCount()
   {
      return cellSet.getRowCount();
   }

   /**
    * Truncated to whole pixels rather than rounded up; hidden rows give 0.
    */
   public int getRowHeight(int row)
   {
      if (isRowVisible(row))
      {
         return (int) cellSet.getRowCell(row).getHeight();
      }
      return 0;
   }

   /**
    * Same rounding as the scaled column width: height 20 at scale 1.5 gives 30, plus one, so 31.
    */
   public int getRowHeight(int row, float scale)
   {
      RowCell cell = (RowCell) cellSet.getRowCell(row);
      float height = cell.getHeight();
      height = scaleValue(height);
      int h = (int) Math.ceil(height * scale);
      if (scale != 1.0)
      {
         h++;
      }
      return h;
   }

   /**
    * Mirrors getColSpan for rows; without hidden rows, each hidden row of the merged area lowers
    * the count by one.
    */
   public int getRowSpan(int row, int col, boolean includeHideRow)
   {
      if (row == 0 || col == 0)
      {
         return 1;
      }

      if (!isMerged(row, col))
      {
         return 1;
      }

      Area area = getMergedArea(row, col);
      int startRow = area.getBeginRow();
      int endRow = area.getEndRow();
      int rowspan = endRow - startRow + 1;
      if (includeHideRow)
      {
         return rowspan;
      }

      for (int i = startRow; i <= endRow; i++)
      {
         if (!isRowVisible(i))
         {
            rowspan--;
         }
      }
      return rowspan;
   }

   public byte getVAlign(int row, int col)
   {
      return getCellProperty(row, col).getVAlign();
   }

   /**
    * Unlike getInMergedArea, this ignores each area's top-left cell, so it is true only for the
    * cells an area covers beyond its anchor.
    */
   public boolean inMergedArea(int row, int col, ArrayList areas)
   {
      if (row < 1 || col < 1)
      {
         return false;
      }
      if (areas == null || areas.isEmpty())
      {
         return false;
      }
      for (int i = 0; i < areas.size(); i++)
      {
         Area area = (Area) areas.get(i);
         if (row == area.getBeginRow() && col == area.getBeginCol())
         {
            continue;
         }

         if (area.contains(row, col))
         {
            return true;
         }
      }
      return false;
   }

   public static void inverseTextDraw()
   {
      useExpString = !useExpString;
   }

   public boolean isBold(int row, int col)
   {
      return getCellProperty(row, col).isBold();
   }

   /**
    * Only a visible flag of exactly 1 hides the column; any other value counts as visible.
    */
   public boolean isColVisible(int col)
   {
      ColCell cc = (ColCell) cellSet.getColCell(col);
      return cc.getVisible() != (byte) 1;
   }

   public boolean isItalic(int row, int col)
   {
      return getCellProperty(row, col).isItalic();
   }

   public boolean isMerged(int row, int col)
   {
      if (row == 0 || col == 0)
      {
         return false;
      }
      return getCellProperty(row, col).isMerged();
   }

   /**
    * Without hidden cells, the first visible cell in row-major order counts as first; e.g. an area
    * over rows 1..2 and columns 3..4 with column 3 hidden gives (1,4).
    */
   public boolean isMergedFirstCell(int row, int col, boolean includeHide)
   {
      if (!isMerged(row, col))
      {
         return false;
      }

      Area area = getMergedArea(row, col);
      int r1 = area.getBeginRow();
      int c1 = area.getBeginCol();
      if (includeHide)
      {
         return row == r1 && col == c1;
      }

      int r2 = area.getEndRow();
      int c2 = area.getEndCol();
      for (int r = r1; r <= r2; r++)
      {
         for (int c = c1; c <= c2; c++)
         {
            if (isRowVisible(r) && isColVisible(c))
            {
               return row == r && col == c;
            }
         }
      }
      return false;
   }

   /**
    * Any row of the area passes; only the column must equal the leftmost visible column, or the
    * area's first column when hidden ones are included.
    */
   public boolean isMergedLeftCell(int row, int col, boolean includeHide)
   {
      if (!isMerged(row, col))
      {
         return false;
      }

      Area area = getMergedArea(row, col);
      int c1 = area.getBeginCol();
      if (includeHide)
      {
         return col == c1;
      }

      int c2 = area.getEndCol();

      for (int c = c1; c <= c2; c++)
      {
         if (isColVisible(c))
         {
            return col == c;
         }
      }
      return false;
   }

   public boolean isRowVisible(int row)
   {
      RowCell rc = (RowCell) cellSet.getRowCell(row);
      return rc.getVisible() != (byte) 1;
   }

   public boolean isUnderline(int row, int col)
   {
      return getCellProperty(row, col).isUnderline();
   }

   /**
    * Returns its input unchanged, so the scaled sizes depend only on the scale argument.
    */
   private float scaleValue(float f)
   {
      return f;
   }
}
