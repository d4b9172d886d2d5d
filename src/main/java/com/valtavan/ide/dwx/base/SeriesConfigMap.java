/*
 * Maps between series-source kinds, their byte codes and their labels. codeSeriesTypes and
 * dispSeriesTypes build parallel lists for a chooser, led by an empty entry. getDialogSeries turns
 * a chosen code into a configuration dialog, and getSeriesConfigType turns an existing config
 * object back into a code.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.cellset.series.CellSetSeriesConfig;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.cellset.series.OuterSeriesConfig;
import com.valtavan.cellset.series.ProcSeriesConfig;
import com.valtavan.ide.dwx.dialog.DialogSeriesCellSet;
import com.valtavan.ide.dwx.dialog.DialogSeriesProc;
import com.valtavan.ide.dwx.dialog.DialogSeriesSQL;
import com.valtavan.ide.dwx.dialog.IDialogSeriesConfig;

import java.util.Vector;

public class SeriesConfigMap {
  private static final String LABEL_CELLSET = "网格序列";
  private static final String LABEL_OUTER = "外部序列";
  private static final String LABEL_PROC = "存储过程序列";
  private static final String LABEL_SQL = "SQL序列";

  /**
   * These codes are not in list order: the chooser lists -1, 0, 1, 3, 4.
   */
  public static final byte TYPE_CELLSET = 3;
  public static final byte TYPE_NUL = -1;
  public static final byte TYPE_OUTER = 4;
  public static final byte TYPE_PROC = 1;
  public static final byte TYPE_SQL = 0;
  
  public static Vector codeSeriesTypes(){
    Vector v = new Vector();
    // TYPE_NUL is listed first so that it pairs with the blank label at index 0 of
    // dispSeriesTypes.
    v.add(new Byte(TYPE_NUL));
    v.add(new Byte(TYPE_SQL));
    v.add(new Byte(TYPE_PROC));
    v.add(new Byte(TYPE_CELLSET));
    v.add(new Byte(TYPE_OUTER));
    return v;
  }
  
  public static Vector dispSeriesTypes(){
    Vector v = new Vector();
    v.add(" ");
    v.add(LABEL_SQL);
    v.add(LABEL_PROC);
    v.add(LABEL_CELLSET);
    v.add(LABEL_OUTER);
    return v;
  }
  
  /**
   * Returns a dialog only for the cell-set, SQL and procedure codes. TYPE_OUTER, TYPE_NUL and any
   * other value give null.
   */
  public static IDialogSeriesConfig getDialogSeries(byte type){
    IDialogSeriesConfig ds = null;
    switch(type){
    case TYPE_CELLSET:
      ds =  new DialogSeriesCellSet();
      break;
    case TYPE_SQL:
      ds =  new DialogSeriesSQL();
      break;
    case TYPE_PROC:
      ds =  new DialogSeriesProc();
      break;
    }
    return ds;
  }
  
  /**
   * Tests procedure, then cell set, then outer, so the first matching instanceof check wins. Any
   * other config, and null (for which instanceof is false), gives TYPE_SQL.
   */
  public static byte getSeriesConfigType(ISeriesConfig series){
    if(series instanceof ProcSeriesConfig)
      return TYPE_PROC;
    if(series instanceof CellSetSeriesConfig)
      return TYPE_CELLSET;
    if(series instanceof OuterSeriesConfig)
      return TYPE_OUTER;
    return TYPE_SQL; 
  }
}
