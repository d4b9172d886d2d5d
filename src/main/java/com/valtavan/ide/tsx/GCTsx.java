/*
 * Command identifiers for the table data-source designer, each given as a dotted string key and a
 * numeric short code. String keys join a group prefix ("data", "edit", "property") to an action
 * name, and the short codes sit in the 20000 range, grouped by hundreds or tens per group. The
 * class extends GCPrjx, so the codes inherited from it are reachable through this class too.
 */
package com.valtavan.ide.tsx;

import com.valtavan.ide.prjx.GCPrjx;

/**
 * 数据源设计器命令常量定义
 *
 */
public class GCTsx extends GCPrjx {
  // 数据
  public static final String DATA = "data";
  /**
   * Each key is its group prefix plus a suffix, so RVS is "data.reverse" and FILTER is
   * "data.filter".
   */
  public static final String RVS = DATA + ".reverse";
  public static final String SORT = DATA + ".sort";
  public static final String FILTER = DATA + ".filter";
  public static final String CON_DELETE = DATA + ".condel";

  /**
   * Codes in this group are odd and spaced two apart, from 20011 to 20017.
   */
  public static final short iSORT = 20011;
  public static final short iFILTER = 20013;
  public static final short iCON_DELETE = 20015;
  public static final short iRVS = 20017;

  //编辑 
  public static final String EDIT = "edit";
  public static final String COPY = EDIT + ".copy";
  public static final String CUT = EDIT + ".cut";
  public static final String PASTE = EDIT + ".paste";
  public static final String INSERT_ROW = EDIT + ".insertrow";
  public static final String ADD_ROW = EDIT + ".addrow";
  public static final String CLEAR = EDIT + ".clear";
  public static final String DELETE_ROW = EDIT + ".deleterow";

  /**
   * Edit codes use two bands: clipboard actions at 20021–20025 and row actions at 20121–20133.
   */
  public static final short iCUT = 20021;
  public static final short iCOPY = 20023;
  public static final short iPASTE = 20025;
  public static final short iINSERT_ROW = 20121;
  public static final short iADD_ROW = 20123;
  public static final short iCLEAR = 20131;
  public static final short iDELETE_ROW = 20133;

  // 属性设置
  public static final String PROPERTY = "property";
  public static final String COL_DEFINE = PROPERTY + ".coldefine";
  public static final String COL_FORMAT = PROPERTY + ".colformat";
  public static final String SRC_EXP = PROPERTY + ".expression";
  public static final String RECALC = PROPERTY + ".recalc";

  /**
   * Property codes start at 20201; the same pattern appears in the name constants above.
   */
  public static final short iCOL_DEFINE = 20201;
  public static final short iCOL_FORMAT = 20203;
  public static final short iSRC_EXP = 20211;
  public static final short iRECALC = 20213;

}//GCTsx
