/*
 * Static helpers for the grid editor, built on GMPrjx. They route menu command ids either to
 * global text and Excel import or export or to the current sheet, and they decide whether paste is
 * possible. They also open an expression dialog chosen by a config flag, and read cell sets for
 * styles, fitted sizes and visible-only views. Most methods read shared static state in GVGex
 * (editor, current sheet, menu, toolbar, cell selection) instead of taking it as parameters, so
 * that state must be set before they are called. The cell-set helpers build a new CellSetParser on
 * each call and use it for visibility, fonts and widths.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.common.ByteMap;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Where;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.dialog.DialogExpRow;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.gex2.control.CellSetParser;
import com.valtavan.ide.gex2.control.ControlUtils;
import com.valtavan.ide.gex2.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * <p>Description: 集算器总体管理类，此类中包含集算器的静态方法</p>
 *
 */
public class GMGex extends GMPrjx {

   /**
    * 判断是否允许粘贴
    * @return boolean
    */
   public static boolean canPaste() {
      // An internal cell selection allows paste even when the system clipboard is empty; the
      // clipboard text is only checked when there is no selection.
      if (GVGex.cellSelection != null) {
         return true;
      } else if (StringUtils.isValidString(GM.clipBoard())) {
            return true;
      }
      return false;
   }

   /**
    * 根据当前的设置启动DialogExpRow或DialogRQExpFree编辑表达式
    * @param filterExp Where | String
    * @param pmt Sequence
    * @param colNames String[]
    * @return Object
    */
   public static Object dialogRQExpFilter(Object filterExp, Sequence pmt,
                                          String[] colNames) {
      // The flag picks the editor: true opens the row-based DialogExpRow, which works on a Where
      // object; false opens the free-text DialogRQExpFree, which works on a string.
      boolean rowEditor = ConfigOptions.bRowExp;
      if (rowEditor) {
         DialogExpRow drer = new DialogExpRow();
         drer.setPmt(pmt);
         drer.setColNames(colNames);
         // A String filter is not passed to the row dialog, so in that case the dialog starts
         // without a preset Where.
         if (filterExp instanceof Where) {
            drer.setWhere( (Where) filterExp);
         }
         drer.init();
         drer.show();
         // Boolean.FALSE marks a cancel, so callers must check for it before treating the result
         // as a Where or a String.
         if (drer.getOption() != JOptionPane.OK_OPTION) {
            return Boolean.FALSE;
         }
         filterExp = drer.getWhere();
      } else {
         DialogRQExpFree dref = new DialogRQExpFree();
         // 设置表达式
         if (filterExp instanceof Where) {
            try {
               // A Where is shown by its expression text; if getExpress throws, the stack trace is
               // printed and setExpression is skipped.
               dref.setExpression( ( (Where) filterExp).getExpress());
            }
            catch (Exception ex) {
               ex.printStackTrace();
            }
         }
         else {
            // A null filter becomes an empty string before the cast; any other value that is not a
            // Where must be a String, or the cast throws ClassCastException.
            if (filterExp == null) {
               filterExp = "";
            }
            dref.setExpression( (String) filterExp);
         }
         // 设置列名
         dref.setColNames(colNames);
         dref.init();
         dref.show();
         if (dref.getOption() != JOptionPane.OK_OPTION) {
            return Boolean.FALSE;
         }
         // On OK this path returns the edited String, so the result type follows the dialog and
         // not the input: a Where passed in comes back as a String.
         filterExp = dref.getExpression();
      }
      return filterExp;
   }

   /**
    * 由其他地方来设置打开文件存盘标识
    */
   public static void enabledSave() {
      // This dereferences GVGex.gexEditor, so the editor must exist before this is called.
      GVGex.gexEditor.setDataChanged(true);
      // The save item and button (iFILE_SAVE) are enabled only when the current sheet is a
      // SheetGex; the casts rely on the menu and toolbar being MenuGex and ToolBarGex.
      if (GVGex.appSheet instanceof SheetGex) {
         ((MenuGex) GVGex.appMenu).setMenuEnabled(GCPrjx.iFILE_SAVE,
                                            true);
         ((ToolBarGex) GVGex.appTool).setButtonEnabled(GCPrjx.iFILE_SAVE, true);
      }
   }

   /**
    * 执行相关命令
    * @param cmd short 命令编号，未处理的命令
    * 传递给当前页执行
    * @throws Exception
    */
   public static void executeCmd(short cmd) throws Exception {
      // The file ids iFILE_LOADTXT to iFILE_EXPORT_EXCEL are the text and Excel import and export
      // items of the file menu; any other id is handed to the current sheet.
      switch (cmd) {
         // These file cases call GVPrjx.tabGlobal instead of the current sheet.
         case GCGex.iFILE_LOADTXT:
            GVPrjx.tabGlobal.importText( (byte) 2);
            break;
         case GCGex.iFILE_EXPORTTXT:
            GVPrjx.tabGlobal.exportText();
            break;
         case GCGex.iFILE_EXPORTTXT_VALUE:
            // The same export with its boolean flag set, reached from the iFILE_EXPORTTXT_VALUE
            // item.
            GVPrjx.tabGlobal.exportText(true);
            break;
         case GCGex.iFILE_IMPORT_EXCEL:
            GVPrjx.tabGlobal.importExcel();
            break;
         case GCGex.iFILE_EXPORT_EXCEL:
            GVPrjx.tabGlobal.exportExcel();
            break;
         // Switches every grid between expressions and values.
         case 6157:
            CellSetParser.inverseTextDraw();
            // When no editor exists, only the repaint is skipped; the draw mode is still toggled.
            if (GVGex.gexEditor != null) GVGex.gexEditor.getComponent().repaint();
            break;
         // iRECALC_ALL ends here and never reaches the current sheet.
         case GCGex.iRECALC_ALL:
            return;
         default:
            // Every other id, including the edit, format, level and tool ids from MenuGex, goes to
            // the current sheet, so GVGex.appSheet must not be null here.
            GVGex.appSheet.executeCmd(cmd);
      }
   }

   /**
    * 获取单元格的ByteMap
    * @param cell Object
    * @return ByteMap
    */
   public static ByteMap getCellByteMap(Object cell) {
      // A null cell yields null; an object of any other unlisted type yields an empty map.
      if (cell == null) {
         return null;
      }
      // Each value is boxed in the wrapper that matches its getter's primitive type, for example
      // Short for font size and Float for indent, so readers must cast to that exact type.
      ByteMap map = new ByteMap();
      if (cell instanceof CalcNormalCell) {
         CalcNormalCell cp = (CalcNormalCell) cell;
         map.add(AtomicCell.CELL_BACKCOLOR, new Integer(cp.getBackColor()));
         map.add(AtomicCell.CELL_BOLD, new Boolean(cp.isBold()));
         // Each side's border packs its style, color and width into one BorderDefine.
         map.add(AtomicCell.CELL_BOTTOMBORDER, new BorderDefine(cp.getBBStyle(),
               cp.getBBColor(), cp.getBBWidth()));
         map.add(AtomicCell.CELL_FONTNAME, cp.getFontName());
         map.add(AtomicCell.CELL_FONTSIZE, new Short(cp.getFontSize()));
         map.add(AtomicCell.CELL_FORECOLOR, new Integer(cp.getForeColor()));
         map.add(AtomicCell.CELL_FORMAT, cp.getFormat());
         map.add(AtomicCell.CELL_INDENT, new Float(cp.getIndent()));
         map.add(AtomicCell.CELL_HALIGN, new Byte(cp.getHAlign()));
         map.add(AtomicCell.CELL_ITALIC, new Boolean(cp.isItalic()));
         map.add(AtomicCell.CELL_LEFTBORDER, new BorderDefine(cp.getLBStyle(),
               cp.getLBColor(), cp.getLBWidth()));
         // The merge span is stored as an int pair {row merged count, column merged count}.
         map.add(AtomicCell.CELL_MERGE, new int[] {cp.getRowMergedCount(),
                 cp.getColMergedCount()});
         map.add(AtomicCell.CELL_RIGHTBORDER, new BorderDefine(cp.getRBStyle(),
               cp.getRBColor(), cp.getRBWidth()));
         map.add(AtomicCell.CELL_TOPBORDER, new BorderDefine(cp.getTBStyle(),
               cp.getTBColor(), cp.getTBWidth()));
         map.add(AtomicCell.CELL_UNDERLINE, new Boolean(cp.isUnderline()));
      } else if (cell instanceof CalcRowCell) {
         CalcRowCell rc = (CalcRowCell) cell;
         // Row and column header cells carry only size, level and visibility, under ROW_ and COL_
         // keys.
         map.add(AtomicCell.ROW_HEIGHT, new Float(rc.getHeight()));
         map.add(AtomicCell.ROW_LEVEL, new Integer(rc.getLevel()));
         map.add(AtomicCell.ROW_VISIBLE, new Boolean(rc.isVisible()));
      } else if (cell instanceof CalcColCell) {
         CalcColCell cc = (CalcColCell) cell;
         map.add(AtomicCell.COL_WIDTH, new Float(cc.getWidth()));
         map.add(AtomicCell.COL_LEVEL, new Integer(cc.getLevel()));
         map.add(AtomicCell.COL_VISIBLE, new Boolean(cc.isVisible()));
      }
      return map;
   }

   /**
    * 根据单元格选定区域获得可见单元格构成的矩阵
    * @param cellSet CalcCellSet 数据源
    * @param rect CellRect 区域
    * @param cloneCell boolean true clone,false 原对象
    * @return Matrix
    */
   public static Matrix getMatrixCells(CalcCellSet cellSet, CellRect rect,
                                        boolean cloneCell) {
      // Null is returned for a null rect and also when every row or every column in it is hidden,
      // so callers must handle null for an all-hidden selection.
      if (rect == null) {
         return null;
      }

      int rowSize = 0;
      CellSetParser csp = new CellSetParser(cellSet);
      // The first pass counts visible rows and columns to size the matrix; for example, rows 3 to
      // 7 with row 5 hidden give rowSize 4.
      for (int i = 0; i < rect.getRowCount(); i++) {
         if (csp.isRowVisible(rect.getBeginRow() + i))
            rowSize++;
      }

      int colSize = 0;
      for (int j = 0; j < rect.getColCount(); j++) {
         if (csp.isColVisible(j + rect.getBeginCol()))
            colSize++;
      }
      if(rowSize==0 || colSize==0)
          return null;

      // The second pass packs visible cells densely: rs and cs advance only for visible rows and
      // columns, so once anything is hidden, matrix indices no longer match grid coordinates.
      Matrix m = new Matrix(rowSize, colSize);
      int rs = 0;
      for (int i = 0; i < rect.getRowCount(); i++) {
          int row = rect.getBeginRow() + i;
          if(!csp.isRowVisible(row)) continue;
          int cs = 0;
         for (int j = 0; j < rect.getColCount(); j++) {
            int col= j + rect.getBeginCol();
            if(!csp.isColVisible(col)) continue;
            CalcNormalCell temp = cellSet.getCell(row, col);
            // With cloneCell each entry is temp.deepClone(); without it the matrix holds the cell
            // set's own cell objects, and changes to them act on the grid.
            CalcNormalCell nc = cloneCell ? (CalcNormalCell) temp.
                                deepClone() : temp;
            // The value is copied over explicitly, so the entry carries temp's current value
            // whatever deepClone copies.
            nc.setValue(temp.getValue());
            if(nc==null) m.set(rs, cs, null);
            else m.set(rs, cs, nc);
            cs++;
         }
         rs++;
      }
      return m;
   }

   /**
    * A shorter form that always clones the cells.
    */
   public static Matrix getMatrixCells(CalcCellSet cellSet, CellRect rect) {
       return getMatrixCells(cellSet, rect, true);
   }

    /**
     * 计算单元格的合适高度(不含间距)
     *
     * @param cs CalcCellSet 数据源
     * @param row int	起始行
     * @return float	合适高度
     */
    public static float getMaxCellHeight(CalcCellSet cs, int row) {
        // Rows are 1-based: row 0, or any row past getRowCount, returns -1. The result also stays
        // -1 when no cell in the row has expression text.
        if (cs == null || cs.getRowCount() < row || row < 1) {
            return -1;
        }
        CellSetParser parser = new CellSetParser(cs);
        int cc = cs.getColCount(); //总列数
        float maxHeight = -1;
        //求最大值
        for (int col = 1; col <= cc; col++) {
            CalcNormalCell nc = cs.getCell(row,  col);
            if (nc == null) {
                continue;
            }
            Font font = parser.getFont(row, col);
            // The measured text is the expression string, not the computed value.
            String cellText = nc.getExpString();
            if (cellText == null) {
                continue;
            }
            // Each cell's text is measured wrapped to its column's width in its own font, and the
            // tallest wins; for example, heights 14, 30 and 18 give 30.
            float width = parser.getColWidth(col);
            float temp = ControlUtils.getStringHeight(cellText, width, font);
            if (maxHeight < temp) {
                maxHeight = temp;
            }
        }
        return maxHeight;
    }

    /**
     * 计算单元格的合适宽度(不含间距)
     *
     * @param cs CalcCellSet 数据源
     * @param col int	起始列
     * @return float	合适宽度
     */
    public static float getMaxCellWidth(CalcCellSet cs, int col) {
        // The same 1-based guard as getMaxCellHeight, applied to columns; -1 also means that no
        // cell in the column has text.
        if (cs == null || cs.getColCount() < col || col < 1) {
            return -1;
        }
        CellSetParser parser = new CellSetParser(cs);
        int rc = cs.getRowCount(); //总行数
        float maxWidth = -1;
        //求最大值
        for (int row = 1; row <= rc; row++) {
            CalcNormalCell nc = cs.getCell(row,  col);
            if (nc == null) {
                continue;
            }
            String cellText = nc.getExpString();
            Font font = parser.getFont(row, col);
            if (cellText != null) {
                // The width comes from ControlUtils.getStringMaxWidth with no column-width limit;
                // for example, widths 40, 75 and 52 give 75.
                float temp = ControlUtils.getStringMaxWidth(cellText, font);
                if (maxWidth < temp) {
                    maxWidth = temp;
                }
            }
        }
        return maxWidth;
    }

    /**
     * 单元格的垂直对齐方式编码
     * @return Vector
     */
    public static Vector  getVAlignCodes(){
        // Codes 0, 1 and 2 pair by index with the texts from getVAlignDisps, so both lists must
        // keep the same order and length.
        Vector vAligns = new Vector();
        vAligns.add(new Byte((byte) 0));
        vAligns.add(new Byte((byte) 1));
        vAligns.add(new Byte((byte) 2));
        return vAligns;
    }

    /**
     * 单元格的垂直对齐方式显示文本
     * @return Vector
     */
    public static Vector  getVAlignDisps(){
        // A new Vector is built on each call; entry i is the display text for code i of
        // getVAlignCodes.
        MessageManager mmGex = IdeGexMessage.get();
        Vector vAligns = new Vector();
        vAligns.add(mmGex.getMessage("gmgex.top"));
        vAligns.add(mmGex.getMessage("gmgex.middle"));
        vAligns.add(mmGex.getMessage("gmgex.bottom"));
        return vAligns;
    }

    /**
     * 获取可视区域
     * @param cs CalcCellSet
     * @param rect CellRect
     * @param isRow boolean
     * @return CellRect
     */
    public static CellRect getVisibleCellRect(CalcCellSet cs,
                                              CellRect rect,
                                              boolean isRow) {
        // Counts visible rows (isRow) or visible columns over the inclusive begin-to-end range;
        // rect must not be null.
        int size = 0;
        CellSetParser csp = new CellSetParser(cs);
        if (isRow) {
            for (int r = rect.getBeginRow(); r <= rect.getEndRow(); r++) {
                if (csp.isRowVisible(r)) {
                    size++;
                }
            }
        }
        else {
            for (int c = rect.getBeginCol(); c <= rect.getEndCol(); c++) {
                if (csp.isColVisible(c)) {
                    size++;
                }
            }
        }
        // The result copies only the four set flags and the sizes, not rect's begin row or column.
        CellRect cr = new CellRect();
        cr.setBottom(rect.isSetBottom());
        cr.setLeft(rect.isSetLeft());
        cr.setRight(rect.isSetRight());
        cr.setTop(rect.isSetTop());
        // Only the chosen dimension shrinks to its visible count; for example, a 5x3 rect with one
        // hidden row and isRow true gives 4x3.
        if (isRow) {
            cr.setRowCount(size);
            cr.setColCount(rect.getColCount());
        }
        else {
            cr.setColCount(size);
            cr.setRowCount(rect.getRowCount());
        }
        return cr;
    }

}
