/*
 * Static helpers for the table data-source designer. calcTableExp runs a query on the active data
 * source and gets a Table back. Other helpers copy the visible part of a cell area into a Matrix,
 * measure text in a column or row, and open the filter or new-table dialogs. resetTableProperty
 * applies dictionary edit styles and column formats to a new cell set. Several helpers use the
 * global state in GV, GVPrjx and GVTsx (active data source, active sheet, menu, toolbar and
 * editor), so that state must be set before they are called.
 */
package com.valtavan.ide.tsx;

import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.cellset.series.DictSeriesConfig;
import com.valtavan.common.DBConfig;
import com.valtavan.common.Escape;
import com.valtavan.common.Matrix;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.dm.Where;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.common.dialog.DialogExpRow;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.tsx.control.CellSetParser;
import com.valtavan.ide.tsx.dialog.DialogTsxWizard;

import java.awt.Font;

import javax.swing.JOptionPane;

/**
 * 静态工具类
 */
public class GMTsx extends GMPrjx {
  
  //用当前数据源执行查询，得到表
  public static Table calcTableExp(Object oSrc, Context ctx) {
    // A null source returns null without showing any message.
    if (oSrc == null)
      return null;
    Table tDest = null;
    try {
      String sTag = null, sExp;

      if (oSrc instanceof String) {
        sExp = (String) oSrc;
      } else if (oSrc instanceof DictSeriesConfig) {
        // A DictSeriesConfig is turned into SQL using the active data source's DB info and the
        // context's session.
        sExp = ((DictSeriesConfig) oSrc).toSQL((DBConfig) GV.dsActive.getDBInfo(), ctx.getSession());
      } else {
        return null;
      }
      sTag = GV.dsActive.getName();
      // The SQL is escaped and quoted, then wrapped as a query call on the data source name, so
      // data source "ds1" gives ds1.query("...").
      sExp = sTag + ".query(" + Escape.addEscAndQuote(sExp) + ")";

      Expression ep = new Expression(ctx, sExp);
      Object oRet = ep.calculate(ctx);

      // Every failure returns null: a result that is not a Table shows a message first, and any
      // exception is shown by GM.showException.
      if (oRet == null || !(oRet instanceof Table)) {
        JOptionPane.showMessageDialog(GV.appFrame, "The sql is not valid.");
        return null;
      }
      tDest = (Table) oRet;
    } catch (Exception x) {
      GM.showException(x);
      return null;
    }
    return tDest;
  }

  /**
   * 清单启用保存图标
   */
  public static void enabledSave() {
    // The editor is always marked as changed, but the save menu item and button are enabled only
    // when the active sheet is a SheetTsx.
    GVTsx.tsxEditor.setDataChanged(true, false);
    
    if (GVPrjx.appSheet instanceof  SheetTsx) {
      ((MenuTsx)GV.appMenu).setMenuEnabled(GCTsx.iFILE_SAVE, true);
      ((ToolBarTsx) GVPrjx.appTool).setButtonEnabled(GCTsx.iFILE_SAVE, true);
    }
  }

  /**
   * 执行命令
   * 
   */
  public static void executeCmd(short cmdCode) throws Exception {
    // The switch has only a default branch, so every code is passed to the active sheet.
    switch (cmdCode) {
    default:
      GVPrjx.appSheet.executeCmd(cmdCode);
      break;
    }
  }
  
  public static Matrix getMatrixCells(TableCellSet cellSet, CellRect area){
    return getMatrixCells(cellSet, area, true);
  }
  
  /**
   * Returns true only for a column past the normal field count: with 3 normal fields, column 4
   * gives true, while columns 3 and 0 give false.
   */
  public static boolean isAliasCol(Table table,int col){
    if(table==null || table.dataStruct()==null) return false;
    if(col<1) return false;
    if(col>table.dataStruct().getNormalFieldCount()) return true;
    return false;
  }
  
  /**
   * The first pass counts visible rows and columns to size the matrix, and the second pass fills
   * it. Hidden rows and columns are dropped, so for three area rows with the middle one hidden,
   * source row 3 lands in matrix row 1. The result is null when the area is null or nothing is
   * visible.
   */
  public static Matrix getMatrixCells(TableCellSet cellSet, CellRect area, boolean clone){
    if(area==null) return null;
    int simRc, simCc, simBr, simBc;
    simRc=0;
    CellSetParser cellSetParser = new CellSetParser(cellSet);
    for(int i=0;i<area.getRowCount();i++){
      if(!cellSetParser.isRowVisible(area.getBeginRow()+i)){ //跳过隐藏行
        continue;
      }
      simRc++;
    }
    simCc = 0;
    for(int i=0;i<area.getColCount();i++){
      int col=i+area.getBeginCol();
      if(!cellSetParser.isColVisible(col)){ //跳过隐藏列
        continue;
      }
      simCc++;
    }
    if(simRc==0 || simCc==0) return null;
    Matrix matrix = new Matrix(simRc, simCc);
    simBr=0;
    for(int i=0;i<area.getRowCount();i++){
      int r=area.getBeginRow()+i;
      if(!cellSetParser.isRowVisible(r)){ //跳过隐藏行
        continue;
      }
      simBc=0;
      for(int j=0;j<area.getColCount();j++){
        int c=j+area.getBeginCol();
          if(!cellSetParser.isColVisible(c)){ //跳过隐藏列
          continue;
        }
        CalcNormalCell cell = (CalcNormalCell)cellSet.getCell(r, c);
        // With clone true each cell is deep-cloned, otherwise the cell object itself is stored;
        // either way the value is set from the source cell.
        CalcNormalCell newCell = cell == null ? null : (clone? ((CalcNormalCell) cell.deepClone()) : cell);
        if(newCell != null){
          newCell.setValue(cell.getValue());
        }
        // Empty cells are stored as null entries so that later cells keep their positions.
        if(newCell == null){
          matrix.set(simBr, simBc, null);
        }
        else{
          matrix.set(simBr, simBc, newCell);
        }
        simBc++;
      }
      simBr++;
    }
    return matrix;
  }
  
  /** 取列中单元格表达式文本的最大宽度 */
  public static float getMaxCellWidth(TableCellSet cellSet, int col) {
    // Returns -1 for a null cell set, a column outside 1..colCount, or a column where no cell has
    // expression text.
    if (cellSet == null || cellSet.getColCount() < col || col < 1)
      return -1;
    CellSetParser cellSetParser = new CellSetParser(cellSet);
    int iRow = cellSet.getRowCount();
    float maxWidth, cellWidth;
    maxWidth = -1;

    for (int i = 1; i <= iRow; i++) {
      CalcNormalCell cell;
      if ((cell = (CalcNormalCell) cellSet.getCell(i, col)) == null) {
        continue;
      }
      String sExp = cell.getExpString();
      // The font is read per cell, so cells with different fonts are each measured with their own.
      Font font = cellSetParser.getFont(i, col);
      if(sExp == null)
        continue;
      cellWidth = ControlUtilsBase.getStringMaxWidth(sExp, font);
        if (maxWidth < cellWidth)
          maxWidth = cellWidth;
    }
    return maxWidth;
  }
  
  public static boolean canPaste(){
    // A selection held inside the application allows pasting even when the clipboard is empty.
    if(GV.cellSelection != null)
      return true;
    String sClipCont = GM.clipBoard();
    if( !StringUtils.isValidString( sClipCont ) ) return false;
    return true;
  }
  
  /**
   * Returns -1 for a null cell set, a row outside 1..rowCount, or a row where no cell has
   * expression text.
   */
  public static float getMaxCellHeight(TableCellSet cellSet, int row) {
    if (cellSet == null || cellSet.getRowCount() < row || row < 1){
      return -1;
    }
    CellSetParser cellSetParser = new CellSetParser(cellSet);
    int iCol = cellSet.getColCount();
    float maxHeight, cellHeight;
    maxHeight = -1;

    for (int i = 1; i <= iCol; i++) {
      CalcNormalCell cell;
      if ((cell = (CalcNormalCell)cellSet.getCell(row, i)) == null) {
        continue;
      }
      Font font = cellSetParser.getFont(row, i);
      String sExp = cell.getExpString();
      if(sExp == null)
        continue;
        // The height is measured against the column's width, so longer text laid out in a narrow
        // column counts as taller.
        cellHeight = ControlUtilsBase.getStringHeight(sExp, cellSetParser.getColWidth(i), font);
        if (maxHeight < cellHeight)
          maxHeight = cellHeight;
    }
    return maxHeight;
  }
  
  /**
   * Returns Boolean.FALSE when the dialog is cancelled; otherwise it returns a Where from the
   * row-expression dialog, or the expression from the free-expression dialog, depending on
   * ConfigOptions.bRowExp.
   */
  public static Object dialogRQExpFilter( Object oF, Sequence pmt, String []sCols){
    Object result;
    if(ConfigOptions.bRowExp){
      
      DialogExpRow dlgRQ = new DialogExpRow();
      dlgRQ.setPmt( pmt );
      dlgRQ.setColNames( sCols );
      
      if( oF instanceof Where ){
        dlgRQ.setWhere((Where)oF);
      }
      
      dlgRQ.init();
      dlgRQ.show();
      if( dlgRQ.getOption() != JOptionPane.OK_OPTION ){
        return Boolean.FALSE;
      }
      
      result = dlgRQ.getWhere();
     
    }
    else{
      
      DialogRQExpFree dlg = new DialogRQExpFree();
      if (oF instanceof Where) {
        try {
          // If the Where's expression cannot be read, the stack trace is printed and the dialog
          // opens without one.
          dlg.setExpression( ((Where) oF).getExpress() );
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      else {
        // A source that is not a Where is cast to String, and null becomes an empty expression.
        if(oF == null) oF = "";
        dlg.setExpression((String)oF);
      }
      dlg.setColNames( sCols );
      dlg.init();
      dlg.show();
      if (dlg.getOption() != JOptionPane.OK_OPTION) {
        return Boolean.FALSE;
      }
      
      result = dlg.getExpression();
      
    }
    
    return result;
  }
  /**
   * Counts only the visible rows (isRow) or visible columns of the area; the other dimension keeps
   * its full count. For example, rows 2–5 with row 3 hidden give rowCount 3. The four set flags
   * are copied from the area.
   */
  public static CellRect getVisibleCellRect(TableCellSet cellSet, CellRect area, boolean isRow){
    int cnt = 0;
    CellSetParser cellSetParser = new CellSetParser(cellSet);
    
    if(isRow){
      for(int r = area.getBeginRow(); r<=area.getEndRow(); r++){
        if(cellSetParser.isRowVisible(r)){
          cnt++;
        }
      }
    }
    else{
      for(int c = area.getBeginCol(); c<=area.getEndCol(); c++){
        if(cellSetParser.isColVisible(c)){
          cnt++;
        }
      }
    }
    
    CellRect rect = new CellRect();
    rect.setBottom(area.isSetBottom());
    rect.setLeft(area.isSetLeft());
    rect.setRight(area.isSetRight());
    rect.setTop(area.isSetTop());
    if(isRow){
      rect.setRowCount(cnt);
      rect.setColCount(area.getColCount());
    }
    else{
      rect.setColCount(cnt);
      rect.setRowCount(area.getRowCount());
    }
    return rect;
  }
  
  public static TableCellSet newTableCellSet() throws Exception{
    DialogTsxWizard dlg = new DialogTsxWizard(GMPrjx.prepareParentContext());
    dlg.show();
    // Returns null when the wizard is not confirmed with OK; otherwise the cell set gets its
    // column properties before it is returned.
    if(dlg.getOption()==JOptionPane.OK_OPTION){
      TableCellSet tcs = dlg.getTableCellSet();
      resetTableProperty(tcs);
      return tcs;
    }
    else{
      return null;
    }
  }

  /**
   * Field descriptions serve as lookup names, falling back to field names when the description
   * array is missing or an entry is blank. Columns are 1-based, hence j+1.
   */
  public static void resetTableProperty(TableCellSet cellSet){
    Table table = cellSet.getTable();
    DataStruct ds = table.dataStruct();
    String ss[] = ds.getDesc();
    String nn[] = ds.getAllFieldNames();
    if(ss==null) ss = nn;
    SpaceManager pm = GVPrjx.tabGlobal.getSpaceManager();
    if(pm!=null){
        Space space;
        // Every space's dictionary is checked in order, so when several spaces describe a field,
        // the last match sets the edit style.
        for(int i=0, pc=pm.count();i<pc;i++){
          space = pm.get(i);
          Description desc;
          Dictionary dict = space.getDictionary();
          if(dict!=null){
            for(int j=0;j<ss.length;j++){
              String fieldName = ss[j];
              // Each description index must also exist in the field-name array.
              if(!StringUtils.isValidString(fieldName)) fieldName=nn[j];
              if((desc = dict.get(fieldName))!=null){
                cellSet.setColEditStyle(j+1, desc.getEditStyle());
              }
            }
          }
        }
    }
    // Formats are set for every column, whether or not a dictionary matched.
    for(int j=0;j<ss.length;j++){
      String fieldName = ss[j];
      if(!StringUtils.isValidString(fieldName)) fieldName=nn[j];
      String sFormat;
      sFormat = GM.getColumnFormat(fieldName);
      cellSet.setColFormat(j+1, sFormat);
    }
  }
}//class GMTsx
