/*
 * Static helpers for the report editor. They turn DataList cells into property maps or
 * tab-separated text, copy a rectangle of visible cells into a Matrix, measure cell text, build
 * the commands that move a block of cells, and run dialogs that return an expression or a new
 * DataList. DataList rows and columns are numbered from 1. getMoveRectCmd depends on
 * getMatrixCells, and newDataList depends on getSeriesConfigFields. showGroupFields reads the
 * current editor from GVDwx.dwxEditor and returns false while it is unset. executeCmd passes every
 * command id except one on to the current sheet.
 */
package com.valtavan.ide.dwx;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.BaseReport;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.common.ByteMap;
import com.valtavan.common.IByteMap;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.dialog.DialogSeriesConfig;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.util.Variant;

import java.awt.Font;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * 组织报表处理过程的集算器报表界面管理类
 */

public class GMDwx extends GMPrjx {

  /**
   * Returns six Byte codes, 1 to 5 and then 7; there is no 6. Position i in this list matches
   * position i in editStyleDisps, so both lists must change together.
   */
  public static Vector editStyleCodes() {
        Vector list = new Vector();
        Byte temp = null;
        temp = new Byte((byte) 1);
        list.add(temp);
        temp = new Byte((byte) 2);
        list.add(temp);
        temp = new Byte((byte) 3);
        list.add(temp);
        temp = new Byte((byte) 4);
        list.add(temp);
        temp = new Byte((byte) 5);
        list.add(temp);
        temp = new Byte((byte) 7);
        list.add(temp);
        return list;
    }

    /**
     * Six display labels, in the same order as the codes from editStyleCodes.
     */
    public static Vector editStyleDisps() {
        Vector list = new Vector();
        list.add("编辑框");
        list.add("密码框");
        list.add("复选框");
        list.add("下拉日历");
        list.add("单选按钮");
        list.add("下拉框");
        return list;
    }
  /**
   * Command iSWAP_RIGHTTAB is handled by the frame, which swaps the right tab. Every other id goes
   * to the current GVPrjx.appSheet, which must be set by then.
   */
  public static void executeCmd(short cmdindex)throws Exception{
    switch (cmdindex) {
      case GCPrjx.iSWAP_RIGHTTAB:
        ((PRJX)GV.appFrame).swapRightTab();
        break;
      default:
        GVPrjx.appSheet.executeCmd(cmdindex);
    }
  }


    /**
     * 编辑列表达式，双击字段名插入到光标处
     * @return 取消时返回null
     */
    public static String dialogColumnExp(String exp, String[] fields) {
        DialogRQExpFree dlg = new DialogRQExpFree();
        dlg.setColNames(fields);
        dlg.setExpression(exp);
        // The field names and the starting expression are set before init and show, so the dialog
        // opens with both already filled in.
        dlg.init();
        dlg.show();
        // Any result other than OK, including closing the window, gives null, so callers can tell
        // a cancel apart from an empty expression.
        if (dlg.getOption() != JOptionPane.OK_OPTION) return null;
        return dlg.getExpression();
    }

    /**
     * Chooses the property builder by the runtime class of obj. Null, or any object that is not a
     * NormalCell, RowCell or ColCell, gives null. showExpression matters only for a NormalCell.
     */
    public static IByteMap getCellByteMap(Object obj, boolean showExpression) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof NormalCell) {
            return getCellProperties((NormalCell)obj, showExpression);
        } else if (obj instanceof RowCell) {
            return getRowProperties((RowCell)obj);
        } else if (obj instanceof ColCell) {
            return getColProperties((ColCell)obj);
        } else {
            return null;
        }
    }

    /**
     * Builds one of two maps under AtomicCell keys. In expression mode each entry holds the
     * expression text behind a property. In value mode each entry holds the current value, with
     * primitives boxed. The key sets differ: only expression mode has LINK, LINKWINDOW and
     * VALIDATION, and only value mode has FIELD, TYPE, LIMIT, ADJUST, TEXTWRAP, HALIGN, VALIGN,
     * SPLITTED, EXPORTMODE and STYLE.
     */
    public static IByteMap getCellProperties(NormalCell cell, boolean showExpression) {
        IByteMap byteMap = new ByteMap();
        if (showExpression) {
            byteMap.put(AtomicCell.CELL_VALUE, cell.getExpString());
            byteMap.put(AtomicCell.CELL_DEFAULT, cell.getDefValExp());
            byteMap.put(AtomicCell.CELL_FORMAT, cell.getFormatExp());
            byteMap.put(AtomicCell.CELL_VISIBLE, cell.getVisibleExp());
            byteMap.put(AtomicCell.CELL_FOCUSABLE, cell.getFocusableExp());
            byteMap.put(AtomicCell.CELL_BACKCOLOR, cell.getBackColorExp());
            byteMap.put(AtomicCell.CELL_FORECOLOR, cell.getForeColorExp());
            byteMap.put(AtomicCell.CELL_INDENT, cell.getIndentExp());
            byteMap.put(AtomicCell.CELL_FONTNAME, cell.getFontNameExp());
            byteMap.put(AtomicCell.CELL_FONTSIZE, cell.getFontSizeExp());
            byteMap.put(AtomicCell.CELL_BOLD, cell.getBoldExp());
            byteMap.put(AtomicCell.CELL_ITALIC, cell.getItalicExp());
            byteMap.put(AtomicCell.CELL_UNDERLINE, cell.getUnderlineExp());
            byteMap.put(AtomicCell.CELL_LINK, cell.getLinkExp());
            byteMap.put(AtomicCell.CELL_LINKWINDOW, cell.getLinkWindowExp());
            byteMap.put(AtomicCell.CELL_VARNAME, cell.getVarNameExp());
            byteMap.put(AtomicCell.CELL_HTMLEVENT, cell.getHtmlEventExp());
            byteMap.put(AtomicCell.CELL_TIP, cell.getTipExp());
            byteMap.put(AtomicCell.CELL_NOTES, cell.getNotesExp());
            byteMap.put(AtomicCell.CELL_EDITABLE, cell.getEditableExp());
            byteMap.put(AtomicCell.CELL_VALIDATION, cell.getValidityExp());
        } else {
            byteMap.put(AtomicCell.CELL_VALUE, cell.getValue(false));
            byteMap.put(AtomicCell.CELL_DEFAULT, cell.getDefValue());
            byteMap.put(AtomicCell.CELL_FIELD, new Byte(cell.getFieldCell()));
            byteMap.put(AtomicCell.CELL_FORMAT, cell.getFormat());
            byteMap.put(AtomicCell.CELL_TYPE, new Byte(cell.getType()));
            byteMap.put(AtomicCell.CELL_LIMIT, new Integer(cell.getLimit()));
            byteMap.put(AtomicCell.CELL_VISIBLE, new Boolean(cell.isVisible()));
            byteMap.put(AtomicCell.CELL_FOCUSABLE, new Byte(cell.getFocusable()));
            byteMap.put(AtomicCell.CELL_BACKCOLOR, new Integer(cell.getBackColor()));
            byteMap.put(AtomicCell.CELL_FORECOLOR, new Integer(cell.getForeColor()));
            byteMap.put(AtomicCell.CELL_ADJUST, new Byte(cell.getAdjustSizeMode()));
            byteMap.put(AtomicCell.CELL_TEXTWRAP, new Boolean(cell.isTextWrap()));
            byteMap.put(AtomicCell.CELL_HALIGN, new Byte(cell.getHAlign()));
            byteMap.put(AtomicCell.CELL_VALIGN, new Byte(cell.getVAlign()));
            byteMap.put(AtomicCell.CELL_INDENT, new Float(cell.getIndent()));
            byteMap.put(AtomicCell.CELL_FONTNAME, cell.getFontName());
            byteMap.put(AtomicCell.CELL_FONTSIZE, new Short(cell.getFontSize()));
            byteMap.put(AtomicCell.CELL_BOLD, new Boolean(cell.isBold()));
            byteMap.put(AtomicCell.CELL_ITALIC, new Boolean(cell.isItalic()));
            byteMap.put(AtomicCell.CELL_UNDERLINE, new Boolean(cell.isUnderline()));
            byteMap.put(AtomicCell.CELL_SPLITTED, new Boolean(cell.isSplitted()));
            byteMap.put(AtomicCell.CELL_VARNAME, cell.getVarName());
            byteMap.put(AtomicCell.CELL_HTMLEVENT, cell.getHTMLEvent());
            byteMap.put(AtomicCell.CELL_TIP, cell.getTip());
            byteMap.put(AtomicCell.CELL_NOTES, cell.getNotes());
            byteMap.put(AtomicCell.CELL_EDITABLE, new Byte(cell.getEditable()));
            byteMap.put(AtomicCell.CELL_EXPORTMODE, new Byte(cell.getExportMode()));
            byteMap.put(AtomicCell.CELL_STYLE, cell.getStyleName());
        }
        return byteMap;
    }

    /**
     * Joins cells with a tab within a row and puts a newline between rows, with no newline after
     * the last row. For example, a 2 by 2 matrix holding a, b, c, d gives "a\tb\nc\td". Null input
     * gives null. Each entry must be a NormalCell.
     */
    public static String getCellSelectionString(Matrix selectedCells, boolean isValue) {
        if (selectedCells == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int r = 0; r < selectedCells.getRowSize(); r++) {
            for (int col = 0; col < selectedCells.getColSize(); col++) {
                if(col!=0){
                    sb.append("\t");
                }
                NormalCell cell = (NormalCell) selectedCells.get(r, col);
                String rtnExp = null;
                if(isValue){
                // In value mode, a value that cannot be turned into a string raises an exception
                // naming the cell. The exception is shown to the user, the cell stays empty, and
                // the loop moves on to the next cell.
                try{
                if(!Variant.canConvertToString(cell.getValue()))
                  throw new Exception(GM.getCellID(cell.getRow(), cell.getCol())+" 的值不可串化。");
                    rtnExp=Variant.toExportString(cell.getValue());
                }catch(Exception e){
                    GM.showException(e);
                }
                }else{
                    rtnExp = cell.getExpString() ;
                }
                // A text that is not valid adds nothing, but its tab separator is still written,
                // so columns stay aligned. Tabs and line feeds inside the text become spaces and
                // carriage returns are dropped, so one cell can't break the grid shape.
                if (StringUtils.isValidString(rtnExp)) {
                    sb.append(rtnExp.replaceAll("\t", " ").replaceAll("\r", "").replaceAll("\n", " "));
                }
            }
            if(r!=selectedCells.getRowSize()-1){
              sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Keys 11 to 13 hold width, visibility and notes. The row map uses keys 1 to 8, so the two key
     * ranges don't overlap.
     */
    public static IByteMap getColProperties(ColCell cell) {
        IByteMap byteMap = new ByteMap();
        byteMap.put((byte) 11, new Float(cell.getWidth()));
        byteMap.put((byte) 12, new Boolean(cell.isVisible()));
        byteMap.put((byte) 13, cell.getNotes());
        return byteMap;
    }

    /**
     * Same as the three-argument form with clone set to true, so the matrix holds copies of the
     * cells, not the live ones.
     */
    public static Matrix getMatrixCells(DataList dataList, CellRect rect) {
        return getMatrixCells(dataList,rect,true);
    }
    /**
     * Copies only the visible rows and columns of rect into a smaller Matrix. It returns null when
     * rect is null or when no row or no column in it is visible. With clone false, the matrix
     * holds the list's own cells, so changing them changes the DataList.
     */
    public static Matrix getMatrixCells(DataList dataList, CellRect rect,boolean clone) {
        if (rect == null) {
            return null;
        }
        int row = 0;
        int col = 0;

        //只统计可见的行列
        DataListParser parser=new DataListParser(dataList,true);
        // The first two passes count visible rows and columns to size the Matrix. The copy loop
        // then repeats the same visibility checks to place each cell.
        for(int r=0;r<rect.getRowCount();r++){
            if(parser.isRowVisible(rect.getBeginRow()+r)){
                row++;
            }
        }

        for(int c=0;c<rect.getColCount();c++){
            if(parser.isColVisible(c+rect.getBeginCol()) ){
                col++;
            }
        }

        if (row == 0 || col == 0) {
            return null;
        }

        int beginCol = rect.getBeginCol();

        Matrix R = new Matrix(row, col);
        // rowReduce and colReduce count the hidden rows and columns skipped so far, and
        // subtracting them closes the gaps. For example, with rows 3 to 6 in rect and row 4
        // hidden, rows 3, 5 and 6 go to matrix rows 0, 1 and 2.
        int rowReduce = 0;
        int colReduce;
        for (int r = 0; r < rect.getRowCount(); r++) {
            int realRow=r+rect.getBeginRow();
            if(parser.isRowVisible(realRow))
            {

            // The column skip count starts again for each visible row, because column visibility
            // is checked again on every row.
            colReduce = 0;
            for (int c = 0; c < rect.getColCount(); c++) {
                int realCol=c+beginCol;
                if(parser.isColVisible(realCol))
                {

                NormalCell sourceCell = (NormalCell) dataList.getCell(realRow, realCol);
                NormalCell cellTemp;
                if (clone) {
                    cellTemp = (NormalCell) sourceCell.deepClone();
                } else {
                    cellTemp = sourceCell;
                }

                // Copies the source's current value onto the result. With clone false, this sets
                // the cell's value to its own value.
                cellTemp.setValue(sourceCell.getValue());

                if (cellTemp == null) {
                  R.set(r - rowReduce, c - colReduce, null);
                  continue;
                }

                R.set(r - rowReduce, c - colReduce, cellTemp);
                }else{
                    colReduce++;
                }
          }
          }else{rowReduce++;}

        }
        return R;

    }

    /**
     * Returns the tallest wrapped text height in row r. Each cell's expression string is measured
     * with that cell's font and its column's width. It returns -1 when the list is null, when r is
     * outside 1 to getRowCount, or when no cell in the row has an expression.
     */
    public static float getMaxCellHeight(DataList dataList, int r) {
        if(dataList==null||dataList.getRowCount()<r||r<1) return -1;
        DataListParser dlp=new DataListParser(dataList,true);
        int c = dataList.getColCount();
        float maxH = -1;
        for (int col = 1; col <= c; col++) {
            NormalCell cell = (NormalCell) dataList.getCell(r, col);
            if (cell == null) {
                continue;
            }

            Font font=dlp.getFont(r,col);
            String temp=null;
            temp = cell.getExpString();
            if(temp==null) continue;
            float h=ControlUtilsBase.getStringHeight(temp, dlp.getColWidth(col),font);
            if (maxH < h) {
                maxH = h;
            }
        }
        return maxH;
    }

    /**
     * Returns the widest unwrapped expression text in column c, measured with each cell's font.
     * Column width is not used, unlike getMaxCellHeight. It returns -1 when the list is null, when
     * c is outside 1 to getColCount, or when no cell has an expression.
     */
    public static float getMaxCellWidth(DataList dataList, int c) {
        if(dataList==null||dataList.getColCount()<c||c<1) return -1;
        DataListParser dlp=new DataListParser(dataList,true);
        int r = dataList.getRowCount();
        float maxW = -1;
        for (int row = 1; row <= r; row++) {
            NormalCell cell = (NormalCell) dataList.getCell(row, c);
            if (cell == null) {
                continue;
            }

            Font font=dlp.getFont(row,c);
            String temp=null;
            temp = cell.getExpString();
            if(temp==null) continue;
            float w=ControlUtilsBase.getStringMaxWidth(temp, font);
            if (maxW < w) {
                maxW = w;
            }
        }
        return maxW;
    }

    /**
     * Builds the commands for moving the block rect to endRect. Commands that add columns or rows
     * come first, when the target reaches past the list, and the MOVE_RECT atom comes last. A rect
     * with zero columns gives null.
     */
    public static Vector getMoveRectCmd(DwxEditor dwxEditor, CellRect rect, CellRect endRect) {
        if (rect.getColCount()==0) {
            return null;
        }

        Vector vectorCmd = new Vector();

        //目标位置不够容纳时追加行列
        DataList dataList=dwxEditor.getComponent().dataList;
        // The offset is how far the target reaches past the current size. For example, a 10-column
        // list with endRect ending at column 12 gives an offset of 2, so two columns are appended.
        // Zero or a negative offset adds no command.
        int offset=0;
        offset=endRect.getEndCol()-dataList.getColCount();
        if(offset>0) vectorCmd.add(dwxEditor.getAppendCols(offset));
        offset=endRect.getEndRow()-dataList.getRowCount();
        if(offset>0) vectorCmd.add(dwxEditor.getAppendRows(offset));

        // The source cells are cloned through the default getMatrixCells, so the selection carried
        // by the atom holds a copy of the block's content as it was when the command was built.
        Matrix cells=getMatrixCells(dwxEditor.getComponent().dataList, rect);
        CellSelection cs=new CellSelection(cells,rect,dwxEditor.getEditControl().dataList);
        AtomicDwx d = new AtomicDwx(dwxEditor.getComponent());
        d.setType(AtomicDwx.MOVE_RECT);
        d.setRect(endRect);
        d.setValue(cs);
        vectorCmd.add(d);
        return vectorCmd;
    }

    /**
     * Keys 1 to 8 hold level, height, type, visibility, page break, repeat per page, notes and
     * group fields, in that order.
     */
    public static IByteMap getRowProperties(RowCell cell) {
        IByteMap byteMap = new ByteMap();
        byteMap.put((byte) 1, new Integer(cell.getLevel()));
        byteMap.put((byte) 2, new Float(cell.getHeight()));
        byteMap.put((byte) 3, new Byte(cell.getType()));
        byteMap.put((byte) 4, new Boolean(cell.isVisible()));
        byteMap.put((byte) 5, new Boolean(cell.isBreakPage()));
        byteMap.put((byte) 6, new Boolean(cell.isRepeatPerPage()));
        byteMap.put((byte) 7, cell.getNotes());
        byteMap.put((byte) 8, cell.getGroupFields());
        return byteMap;
    }

    /**
     * Runs the series calculation with ctx just to read the field names of its result's data
     * structure. It returns null for a null config, for a null result or a result with no
     * structure, or when the calculation throws; the exception is printed, not passed on.
     */
    public static String[] getSeriesConfigFields(ISeriesConfig seriesConfig, Context ctx) {
        if (seriesConfig == null) {
            return null;
        }
        String str[] = null;
        try {
            Sequence ss = seriesConfig.calc(ctx, false);
            if (ss != null && ss.dataStruct() != null) {
                str = ss.dataStruct().getAllFieldNames();
            }
        }
        catch (Exception ex) {ex.printStackTrace();
        }
        return str;
    }

    /**
     * A null dataList passes a null list to the GMPrjx version instead of failing here.
     */
    public static EditRefList getTotalEditRefList(DataList dataList) {
        EditRefList editRefList = null;
        if(dataList!=null)
            editRefList = dataList.getEditRefList(); //参照关系

        return GMPrjx.getTotalEditRefList(editRefList);
    }

    /**
     * The codes 0, 1 and 2 line up by position with the top, middle and bottom labels from
     * getVAlignDisps.
     */
    public static Vector getVAlignCodes() {
      Vector list = new Vector();
      list.add(new Byte((byte) 0));
      list.add(new Byte((byte) 1));
      list.add(new Byte((byte) 2));
      return list;
    }

    public static Vector getVAlignDisps() {
      MessageManager mm = IdeDwxMessage.get();
      Vector list = new Vector();
      list.add(mm.getMessage("gmgex.top"));
      list.add(mm.getMessage("gmgex.middle"));
      list.add(mm.getMessage("gmgex.bottom"));
      return list;
    }

    /**
     * Shows the data source dialog and returns null unless the user confirms with YES_OPTION. If
     * the source's fields can be read, the list has 3 rows and one column per field, and row 2
     * holds each field name as an expression. For example, fields id and name give cell (2,1) = id
     * and cell (2,2) = name. Otherwise the list has 3 rows and the configured default column
     * count.
     */
    public static DataList newDataList() {
        DialogSeriesConfig dscNew = new DialogSeriesConfig(GMPrjx.prepareParentContext());
        dscNew.setDataList(null);
        dscNew.show();
        DataList dataList = null;
        boolean isCommit = dscNew.getOption() == JOptionPane.YES_OPTION;
        if (isCommit) {
            int initColCount = ConfigOptions.iColCount.intValue();
            ISeriesConfig seriesConfig = dscNew.getSeriesConfig();
            Context ctx = SheetDwx.getContext();
            String str[] = getSeriesConfigFields(seriesConfig, ctx);
            // 根据原数据生成结果
            if (str != null && str.length > 0) {
                dataList = new DataList(3, str.length);
                for (int i = 0; i < str.length; i++) {
                    NormalCell cn = (NormalCell) dataList.getCell(2, i + 1);
                    cn.setExpString(str[i]);
                }
            } else {
                dataList = new DataList(3, initColCount);
            }
            //设置数据源配置
            dataList.setSeriesConfig(seriesConfig);

            ((RowCell) dataList.getRowCell(2)).setLevel(1);

            String sortExp = dscNew.getSortExp();
            dataList.setSortAfterRetrieve(sortExp);

        }
        return dataList;
    }

    //是否需要显示分组字段参数
    public static boolean showGroupFields() {

        // True only when an editor, its component, the data list and a selection all exist, and
        // the first row of the selection is inside the list, has a nonzero level, and is either
        // row 1 or sits below a row with a lower level. For example, levels 0, 1, 1, 2 give true
        // for rows 2 and 4 and false for rows 1 and 3.
        if (GVDwx.dwxEditor == null) {
            return false;
        }
        if(GVDwx.dwxEditor.getComponent()==null){
            return false;
        }
        BaseReport dataList=GVDwx.dwxEditor.getComponent().dataList;

        if (dataList == null) {
            return false;
        }
        if(GVDwx.dwxEditor.getSelectedRect()==null){
            return false;
        }
        int r =GVDwx.dwxEditor.getSelectedRect().getBeginRow();
        if(r<1 || r>dataList.getRowCount() ) return false;

        int level=dataList.getRowCell(r).getLevel();
        if(level==0)
            return false;  //不是组的话返回假

        if(r==1)
            return true;

        if(dataList.getRowCell(r-1).getLevel()<level){
            //上一行级别更低时，该行为组的首行
            return true;
        }

        return false;
    }


}
