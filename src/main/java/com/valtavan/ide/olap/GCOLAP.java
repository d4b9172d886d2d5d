/*
 * Command constants for the OLAP IDE, extending GC. Each action pairs a String key with a short
 * id, and most ids are MENU_ANALYZE (15000) plus an offset. GMOLAP.executeCmd switches on several
 * of these ids and passes any id it does not match to the active sheet.
 */
package com.valtavan.ide.olap;

import com.valtavan.ide.common.GC;

public class GCOLAP extends GC {


  /**
   * Extension without the dot, passed to dialogSelectFile when executeCmd handles command 10.
   */
  public static final String FILE_CUB = "maj";
  
  /**
   * GMOLAP.getNewCubeName appends a running count to this, giving cross_0, cross_1 and so on.
   */
  public final static String PRE_NEWCUBE="cross_";//创建新CUB时文件名前缀

  public static final short MENU_ANALYZE = 15000; //分析菜单的Command常量
  public static final short POPMENU_DM = 10000; //DM编辑器用到的右键Command常量
  /**
   * 文件
   */
  public static final String CLOSEFILE="file.closefile";
  public static final String CLOSESHEET="file.closesheet";
  /**
   * These give 15011 and 15013.
   */
  public static final short iCLOSEFILE=MENU_ANALYZE+11;
  public static final short iCLOSESHEET=MENU_ANALYZE+13;
  
  public static final String PRINT="file.print";
  public static final String EXPORT="file.export";
  public static final String EXPORT_EXCEL="file.export.excel";
  public static final String EXPORT_PDF="file.export.pdf";
  public static final String EXPORT_WORD="file.export.word";
  /**
   * The export ids run consecutively from 15051 to 15055, with the generic export at 15052 and
   * Excel, PDF and Word after it.
   */
  public static final short iPRINT=MENU_ANALYZE+51;
  public static final short iEXPORT=MENU_ANALYZE+52;
  public static final short iEXPORT_EXCEL=MENU_ANALYZE+53;
  public static final short iEXPORT_PDF=MENU_ANALYZE+54;
  public static final short iEXPORT_WORD=MENU_ANALYZE+55;

  /**
   * 编辑
   */
  public static final String EDIT="edit";
  public static final String UNDO="edit.undo";
  public static final String REDO="edit.redo";
  /**
   * These give 15101 and 15102. The tool ids below continue at 15103 and 15104, which executeCmd
   * opens as DialogMatrixFilter with false and true.
   */
  public static final short iUNDO=MENU_ANALYZE+101;
  public static final short iREDO=MENU_ANALYZE+102;
  

  public static final String TOOL = "tool";  
  public static final String MTX_FILTER="tool.mtxfilter";
  public static final String MTX_EXTRACTOR="tool.mtxextractor";
  public static final short iMTX_FILTER=MENU_ANALYZE+103;
  public static final short iMTX_EXTRACTOR=MENU_ANALYZE+104;
  /**
   * 环境
   */
  public static final String ENV = "env";
  public static final String LOAD_DEX = "env.loaddex";
  /**
   * This is 15221, for which executeCmd loads a chosen dex file into global parameters. The view
   * id 15222 opens DialogViewEnv.
   */
  public static final short iLOAD_DEX = MENU_ANALYZE + 221;
  public static final String VIEW_ENV = "env.view";
  public static final short iVIEW_ENV = MENU_ANALYZE + 222; // 查看环境


  /**
   * 分析
   */
  public static final String SPACE_LOCAL = "space.local";
  public static final String SPACE_CLOSE = "space.close";
  public static final String SPACE_EDITOR = "space.editor";

  /**
   * These give 15507, 15509 and 15513. executeCmd handles all three, and the close id does nothing
   * there.
   */
  public static final short iSPACE_LOCAL = MENU_ANALYZE + 507; // 载入空间
  public static final short iSPACE_CLOSE = MENU_ANALYZE + 509; // 关闭空间
  public static final short iSPACE_EDITOR = MENU_ANALYZE + 513; // 空间管理器 
  
  public static final String SLICE = "edit.slice";
  public static final String DRILL_MATRIX = "edit.drillmatrix";
  
  public static final String DRILL_DATA="edit.drilldata";
  public static final String DRILL_ANALYZE="edit.drillanalyze";
  public static final String ANALYZE_MATRIX="edit.matrixdefine";
  public static final String DIM_PROPERTY="edit.dimproperty";
  public static final String CUBE_GRAPH="edit.cubegraph";
  
  public static final String GROUP_SELECT="edit.groupselect";
  public static final String GROUP_SORT="edit.groupsort";
  public static final String GROUP_FILTER="edit.groupfilter";
  public static final String GROUP_CALCCOL="edit.groupcalccol";
  public static final String GROUP_HIDECOL="edit.grouphidecol";
  
  /**
   * The drill, property and graph ids fill 15152 to 15160. None of them is a GCOLAP case in
   * executeCmd, so they reach the active sheet.
   */
  public static final short iSLICE = MENU_ANALYZE + 152; // 切片

  public static final short iDRILL_MATRIX = MENU_ANALYZE + 160; // 复杂钻取
  public static final short iDRILL_DATA=MENU_ANALYZE + 153;
  public static final short iDRILL_ANALYZE =MENU_ANALYZE + 154;
  public static final short iDIM_PROPERTY=MENU_ANALYZE + 155;
  /**
   * Adding 1552 gives 16552, which lies above the 16000 of iNEW_XAR.
   */
  public static final short iANALYZE_MATRIX=MENU_ANALYZE + 1552;
  public static final short iCUBE_GRAPH=MENU_ANALYZE + 159;
  public static final String NEW_XAR="newxar";
  
  /**
   * This is an absolute value, not an offset. executeCmd opens DialogMatrixDefine on a new
   * BaseConfig for it.
   */
  public static final short iNEW_XAR=16000; 
}
