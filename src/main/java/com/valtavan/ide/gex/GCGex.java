/*
 * Defines the command vocabulary of the spreadsheet editor: dotted string keys, menu name then
 * item, for menus and their texts, and short numeric codes used to dispatch commands. The codes
 * are grouped in ranges by menu: 60xx file, 61xx edit, 62xx format, 63xx level, 64xx tool, 70xx
 * popup, 71xx grid and 72xx table movement. GMGex.executeCmd switches on these codes. It handles a
 * few itself and passes the rest to the active sheet. Any code used as a case label there must be
 * distinct from the others and must fit in a short.
 */
package com.valtavan.ide.gex;

import com.valtavan.ide.prjx.GCPrjx;

/**
 * Inherits GCPrjx, so that class's public static constants can also be reached as GCGex members,
 * and a field declared here with the same name hides the inherited one.
 */
public class GCGex extends GCPrjx {
  /** sheet名称-表格 给本地语言用 */
  public static final String STR_SHEET = "GExcel";

  /** 文件(菜单) */
  public static final String FILE_IMPORT = "file.import";

  /** 文本文件 */
  public static final String FILE_LOADTXT = "file.loadtxt";

  /** 数据转换为文本文件 */
  public static final String FILE_EXPORTTXT = "file.exporttxt";

  /** 计算结果转换为文本文件 */
  public static final String FILE_EXPORTTXT_VALUE = "file.exporttxtvalue";

  /** 引入Excel文件 */
  public static final String FILE_IMPORT_EXCEL = "file.importexcel";

  /** 保存为Excel文件 */
  public static final String FILE_EXPORT_EXCEL = "file.exportexcel";


  /**
   * The print setup and print keys have no doc text and pair with iFILE_PRINTSETUP and iFILE_PRINT
   * below. GMGex.executeCmd has no case for either code, so both go on to the active sheet's own
   * executeCmd.
   */
  public static final String FILE_PRINTSETUP = "file.printsetup";
  public static final String FILE_PRINT = "file.print";

  /**
   * File menu codes. The five text and Excel codes are handled directly by GMGex.executeCmd, which
   * calls the project tab's import or export routines instead of going through the sheet.
   */
  public static final short iFILE_LOADTXT = 6033;
  public static final short iFILE_EXPORTTXT = 6034;
  public static final short iFILE_EXPORTTXT_VALUE = 6035;
  public static final short iFILE_IMPORT_EXCEL = 6036;
  public static final short iFILE_EXPORT_EXCEL = 6037;
  public static final short iFILE_PRINTSETUP = 6041;
  public static final short iFILE_PRINT = 6043;

  /**
   * 编辑
   */
  public static final String EDIT = "edit";

  /** 撤消 */
  public static final String UNDO = "edit.undo";

  /** 重做 */
  public static final String REDO = "edit.redo";

  /** 复制 */
  public static final String COPY = "edit.copy";

  /** 复制表达式 */
  public static final String COPYVALUE = "edit.copyvalue";

  /** 剪切 */
  public static final String CUT = "edit.cut";

  /** 普通粘帖 */
  public static final String PASTE = "edit.paste";

  /** 完全粘帖 */
  public static final String PASTE_EXP = "edit.pasteexp";

  /** 全行粘帖 */
  public static final String PASTE_INSERT = "edit.pasteinsert";

  public static final String PASTE_EXP_INSERT = "edit.pasteexpinsert";

  /** 层次粘帖 */
  public static final String PASTE_LEVEL = "edit.pastelevel";

  public static final String PASTE_EXP_LEVEL = "edit.pasteexplevel";

  /** 插入 */
  public static final String INSERT = "edit.insert";

  /** 插入行 */
  public static final String INSERT_ROW = "edit.insertrow";

  /** 追加行 */
  public static final String ADD_ROW = "edit.addrow";

  /** 插入列 */
  public static final String INSERT_COL = "edit.insertcol";

  /** 追加列 */
  public static final String ADD_COL = "edit.addcol";

  /** 删除 */
  public static final String DELETE = "edit.delete";

  /** 清除内容 */
  public static final String CLEAR = "edit.clear";

  /** 删除行 */
  public static final String DELETE_ROW = "edit.deleterow";

  /** 删除列 */
  public static final String DELETE_COL = "edit.deletecol";

  /** 注释 */
  public static final String NOTE = "edit.note";


  /** 选取单元格 */
  public static final String EDIT_SELECT = "edit.select";

  /** 转换为表达式 */
  public static final String EDIT_TOEXP = "edit.toexp";

  /** 表达式编辑 */
  public static final String EXPRESSION = "edit.expression";

  /** 表达式文字显示开关*/
  public static final String EDIT_SWITCH = "edit.switch";


  /** 属性编辑 */
  public static final String EDIT_PROPERTY = "edit.property";

  /** 查找 */
  public static final String SEARCH = "edit.search";

  /** 替换 */
  public static final String REPLACE = "edit.replace";


  /**
   * Edit codes, with the paste variants running from 6121 to 6127. iPASTE_NOFORMAT and
   * iPASTE_NOFORMAT_INSERT have no same-named string key in this class. GMGex.executeCmd handles
   * only iEDIT_SWITCH from this group, so every other edit code is executed by the active sheet.
   */
  public static final short iUNDO = 6101;
  public static final short iREDO = 6103;
  public static final short iCOPY = 6111;
  public static final short iCOPYVALUE = 6113;
  public static final short iCUT = 6115;
  public static final short iPASTE = 6121;
  public static final short iPASTE_NOFORMAT = 6123;
  public static final short iPASTE_INSERT = 6124;
  public static final short iPASTE_NOFORMAT_INSERT = 6125;
  public static final short iPASTE_LEVEL = 6126;
  public static final short iPASTE_EXP_LEVEL = 6127;

  /**
   * Each append code sits one above its insert partner: 6132 follows 6131 for rows and 6134
   * follows 6133 for columns.
   */
  public static final short iINSERT_ROW = 6131;
  public static final short iADD_ROW = 6132;
  public static final short iINSERT_COL = 6133;
  public static final short iADD_COL = 6134;

  public static final short iCLEAR = 6141;
  public static final short iDELETE_ROW = 6143;
  public static final short iDELETE_COL = 6145;
  public static final short iNOTE = 6146;

  /**
   * iEDIT_SWITCH is the one edit code GMGex handles itself. It flips CellSetParser's text-drawing
   * switch and repaints the open editor.
   */
  public static final short iEDIT_SELECT = 6151;
  public static final short iEDIT_TOEXP = 6153;
  public static final short iEXPRESSION = 6155;
  public static final short iEDIT_SWITCH = 6157;

  public static final short iEDIT_PROPERTY = 6161;
  public static final short iSEARCH = 6171;
  public static final short iREPLACE = 6173;

  /** 格式 */
  public static final String FORMAT = "format";

  /** 设置行列 */
  public static final String FORMAT_ROWCOL = "format.rowcol";

  /** 行高 */
  public static final String ROW_HEIGHT = "format.rowheight";

  /** 行高调整 */
  public static final String ROW_ADJUST = "format.rowadjust";

  /** 隐藏行 */
  public static final String ROW_HIDE = "format.rowhide";

  /** 显示行 */
  public static final String ROW_VISIBLE = "format.rowvisible";

  /** 表列宽 */
  public static final String COL_WIDTH = "format.colwidth";

  /** 列宽调整 */
  public static final String COL_ADJUST = "format.coladjust";

  /** 隐藏列 */
  public static final String COL_HIDE = "format.colhide";

  /** 显示列 */
  public static final String COL_VISIBLE = "format.colvisible";

  /** 字体 */
  public static final String FORMAT_FONT = "format.font";

  /** 边框 */
  public static final String FORMAT_BORDER = "format.border";

  /** 截面 */
  public static final String FORMAT_SECTION = "format.section";

  /** 分页设置 */
  public static final String FORMAT_BREAKPAGE = "format.breakpage";


  /** 列格式 */
  public static final String FORMAT_DISPLAY = "format.display";

  /** 条件格式 */
  public static final String FORMAT_CONDITION = "format.condition";

  /** 合并组·拆分组菜单 */
  public static final String FORMAT_MERGE = "format.mergemenu";

  /** 合并 */
  public static final String MERGE = "format.merge";

  /** 拆分 */
  public static final String SPLIT = "format.split";

  /** 合并子级 */
  public static final String MERGE_SUBLEVEL = "format.mergesublevel";

  /** 合并空值 */
  public static final String MERGE_EMPTYVALUE = "format.mergeemptyvalue";

  /** 合并相同值 */
  public static final String MERGE_SAMEVALUE = "format.mergesamevalue";

  /**
   * Format codes, all odd values from 6201 to 6249. GMGex.executeCmd has no case for any of them,
   * so each one is passed to the active sheet.
   */
  public static final short iROW_HEIGHT = 6201;
  public static final short iROW_ADJUST = 6203;
  public static final short iROW_HIDE = 6205;
  public static final short iROW_VISIBLE = 6207;
  public static final short iCOL_WIDTH = 6211;
  public static final short iCOL_ADJUST = 6213;
  public static final short iCOL_HIDE = 6215;
  public static final short iCOL_VISIBLE = 6217;
  public static final short iFORMAT_FONT = 6221;
  public static final short iFORMAT_BORDER = 6223;
  public static final short iFORMAT_SECTION = 6225;
  public static final short iFORMAT_BREAKPAGE = 6227;
  public static final short iFORMAT_DISPLAY = 6229;
  public static final short iFORMAT_CONDITION = 6231;
  public static final short iMERGE = 6241;
  public static final short iSPLIT = 6243;
  public static final short iMERGE_SUBLEVEL = 6245;
  public static final short iMERGE_EMPTYVALUE = 6247;
  public static final short iMERGE_SAMEVALUE = 6249;

  /** 层次 */
  public static final String LEVEL = "level";

  /** 上提 */
  public static final String LEVEL_UP = "level.up";

  /** 下放 */
  public static final String LEVEL_DOWN = "level.down";

  /** 隐藏 */
  public static final String LEVEL_HIDE = "level.hide";

  /** 排序 */
  public static final String LEVEL_SORT = "level.sort";

  /** 分组 */
  public static final String LEVEL_GROUP = "level.group";

  /** 分等值组 */
  public static final String LEVEL_GROUP_EQUAL = "level.groupequal";

  /** 不分组 */
  public static final String LEVEL_GROUP_CON = "level.groupcon";

  /** 按次序分组 */
  public static final String LEVEL_GROUP_ENUM = "level.groupenum";

  /** 过滤 */
  public static final String LEVEL_FILTER = "level.filter";

  /** 按表达式过滤 */
  public static final String LEVEL_FILTER_EXP = "level.filterexp";

  /** 按次序过滤 */
  public static final String LEVEL_FILTER_SEQ = "level.filterseq";

  /** 冲亏计算 */
  public static final String LEVEL_CONDEL = "level.condel";

  /**
   * The expand, transpose and two level-paste keys carry no doc text. They pair with
   * iLEVEL_EXPAND, iLEVEL_TRANSPOSE, iLEVEL_PASTESAME and iLEVEL_PASTESUB below.
   */
  public static final String LEVEL_EXPAND = "level.expand";

  public static final String LEVEL_TRANSPOSE = "level.transpose";

  public static final String LEVEL_PASTESAME = "level.pastesame";

  public static final String LEVEL_PASTESUB = "level.pastesub";

  /**
   * Level codes. The menu keys LEVEL, LEVEL_GROUP and LEVEL_FILTER have no numeric code here; only
   * the items under them do.
   */
  public static final short iLEVEL_UP = 6301;
  public static final short iLEVEL_DOWN = 6303;
  public static final short iLEVEL_HIDE = 6305;
  public static final short iLEVEL_SORT = 6311;
  public static final short iLEVEL_GROUP_EQUAL = 6315;
  public static final short iLEVEL_GROUP_CON = 6317;
  public static final short iLEVEL_GROUP_ENUM = 6319;
  public static final short iLEVEL_FILTER_EXP = 6321;
  public static final short iLEVEL_FILTER_SEQ = 6323;
  public static final short iLEVEL_CONDEL = 6325;
  public static final short iLEVEL_EXPAND = 6331;
  public static final short iLEVEL_TRANSPOSE = 6341;
  public static final short iLEVEL_PASTESAME = 6351;
  public static final short iLEVEL_PASTESUB = 6353;

  /** 工具 */
  public static final String TOOL = "tool";

  /** 入计算区 */
  public static final String CALC_AREA = "tool.calcarea";

  /** 清除计算值 */
  public static final String CLEAR_VALUE = "tool.clearvalue";

  /** 重算本页 */
  public static final String RECALC = "tool.recalc";

  /** 重算所有高级表达式 */
  public static final String RECALC_ALL = "tool.recalcall";

  /** 读数据库 */
  public static final String LOAD_DB = "tool.loaddb";

  /**
   * Tool codes. GMGex.executeCmd catches iRECALC_ALL and does nothing with it, so that code never
   * reaches the sheet, while the other four are passed on.
   */
  public static final short iCALC_AREA = 6401;
  public static final short iCLEAR_VALUE = 6403;
  public static final short iRECALC = 6405;
  public static final short iRECALC_ALL = 6407;
  public static final short iLOAD_DB = 6413;

  /**
   * The popup, grid and direction codes from here down are numeric only and have no string key in
   * this class.
   */
  public static final short iPOP_UNDO = 7001;
  public static final short iPOP_REDO = 7003;
  public static final short iPOP_PIN = 7005;
  public static final short iPOP_DRILLCELL = 7007;

  public static final short iPOP_COPY = 7011;
  public static final short iPOP_FORMAT = 7013;

  public static final short iGRID_SHOW = 7101;
  public static final short iGRID_UP = 7103;
  public static final short iGRID_DOWN = 7105;


  //Direction of moving in table
  public static final short iDIR_UP = 7201;
  public static final short iDIR_DOWN = 7203;
  public static final short iDIR_EDIT = 7205;
  public static final short iDIR_PASTE = 7207;



}
