/*
 * Holds the command keys and numeric command IDs used by the gex2 sheet editor, adding them to
 * those inherited from GCPrjx. String keys take the form group.item, with group keys such as
 * "edit", "level", "format" and "tool" declared as their own constants. Short IDs are grouped in
 * ranges by their leading digits: 60xx for file, 61xx for edit, 62xx for format, 63xx for level,
 * 64xx for tool, and 70xx to 72xx for popup, grid and dir commands. Most string keys have an
 * i-prefixed ID with the same suffix, but some, such as FILE_IMPORT, EDIT_COL, LEVEL_GROUP and
 * FORMAT_ROWCOL, have none.
 */
package com.valtavan.ide.gex2;

import com.valtavan.ide.prjx.GCPrjx;


public class GCGex extends GCPrjx
{
    /**
     * Plain text constant, distinct from the dotted command keys below.
     */
    public final static String STR_SHEET = "GExcel";

     /**
      * Their IDs are iFILE_IMPORT_EXCEL (6036) and iFILE_EXPORT_EXCEL (6037), which sit next to
      * the text file IDs in the 603x block.
      */
     public final static String FILE_IMPORT_EXCEL = "file.importexcel";
     public final static String FILE_EXPORT_EXCEL = "file.exportexcel";


    public final static String FILE_PRINTSETUP = "file.printsetup";
    public final static String FILE_PRINT = "file.print";

    public final static String FILE_LOADTXT = "file.loadtxt";
    public final static String FILE_IMPORT = "file.import";
    public final static String FILE_EXPORTTXT = "file.exporttxt";
    public final static String FILE_EXPORTTXT_VALUE = "file.exporttxtvalue";

    /**
     * EDIT, LEVEL, FORMAT and TOOL hold just the group prefix that the dotted keys in each group
     * begin with.
     */
    public final static String EDIT = "edit";
    public final static String UNDO = "edit.undo";
    public final static String REDO = "edit.redo";
    public final static String VIEW_SETUP = "edit.viewsetup";

    public final static String LEVEL = "level";
    public final static String LEVEL_UP = "level.up";
    public final static String LEVEL_DOWN = "level.down";
  public final static String LEVEL_HIDE = "level.hide";
  /**
   * LEVEL_GROUP, LEVEL_FILTER and their sub-keys share a prefix, but only the sub-keys have
   * numeric IDs.
   */
  public final static String LEVEL_GROUP="level.group";
  public final static String LEVEL_GROUP_EQUAL="level.groupequal";
  public final static String LEVEL_GROUP_CON="level.groupcon";
  public final static String LEVEL_GROUP_ENUM="level.groupenum";
  public final static String LEVEL_SORT ="level.sort";
  public final static String LEVEL_CONDEL="level.condel";
    public final static String LEVEL_FILTER = "level.filter";
    public final static String LEVEL_FILTER_EXP = "level.filterexp";
    public final static String LEVEL_FILTER_SEQ = "level.filterseq";
    public final static String LEVEL_EXPAND = "level.expand";
    public final static String LEVEL_TRANSPOSE = "level.transpose";
    public final static String LEVEL_PASTESAME = "level.pastesame";
    public final static String LEVEL_PASTESUB = "level.pastesub";

  public final static String FORMAT="format";
  public final static String ROW_HEIGHT="format.rowheight";
  public final static String COL_WIDTH="format.colwidth";
  public final static String FORMAT_FONT="format.font";
  public final static String FORMAT_BORDER = "format.border";
  /**
   * MERGE is "format.merge" while FORMAT_MERGE is "format.mergemenu"; these two keys differ only
   * by the suffix.
   */
  public final static String MERGE="format.merge";
  public final static String MERGE_SUBLEVEL="format.mergesublevel";
  public final static String SPLIT="format.split";
  public final static String MERGE_SAMEVALUE="format.mergesamevalue";
  public final static String MERGE_EMPTYVALUE="format.mergeemptyvalue";
  public final static String FORMAT_SECTION = "format.section";
  public final static String FORMAT_BREAKPAGE="format.breakpage";
  public final static String FORMAT_DISPLAY="format.display";
  public final static String FORMAT_CONDITION="format.condition";
  public final static String FORMAT_ROWCOL="format.rowcol";

  public final static String FORMAT_MERGE="format.mergemenu";
  public final static String COL_HIDE = "format.colhide";
  public final static String COL_VISIBLE = "format.colvisible";
  public final static String ROW_HIDE = "format.rowhide";
  public final static String ROW_VISIBLE = "format.rowvisible";
  public final static String ROW_ADJUST = "format.rowadjust";
  public final static String COL_ADJUST = "format.coladjust";



  public final static String TOOL="tool";
  public final static String RECALC="tool.recalc";
  public final static String RECALC_ALL="tool.recalcall";
  public final static String CALC_AREA="tool.calcarea";
  public final static String CLEAR_VALUE="tool.clearvalue";

  public final static String LOAD_DB="tool.loaddb";

    /**
     * The slave, child, column and band keys use the "edit." prefix even though they sit after the
     * tool group.
     */
    public final static String ADD_SLAVE = "edit.addslave";
    public final static String ADD_SLAVE_AFTERSUB =
            "edit.addslaveaftersub";
    public final static String INSERT_SLAVE = "edit.insertslave";
    public final static String REMOVE_SLAVE = "edit.removeslave";

    public final static String ADD_CHILD = "edit.addchild";
    public final static String REMOVE_MASTER = "edit.removemaster";

    public final static String INSERT_COL = "edit.insertcol";
    public final static String REMOVE_COL = "edit.removecol";
    public final static String ADD_COL = "edit.addcol";
    public final static String EDIT_COL = "edit.editcol";

    public final static String INSERT_PEERCOL = "edit.insertpeercol";
    public final static String REMOVE_PEERCOL = "edit.removepeercol";

    public final static String INSERT_BAND = "edit.insertband";
    public final static String REMOVE_BAND = "edit.removeband";
    public final static String ADD_BAND = "edit.addband";
    public final static String BAND = "edit.band";
    public final static String SLAVE = "edit.slave";

    /**
     * Every short ID in this class is distinct; a repeated value would make two commands share one
     * ID.
     */
    public final static short iFILE_PRINTSETUP = 6041;
    public final static short iFILE_PRINT = 6043;

    public final static short iFILE_LOADTXT = 6033;
    public final static short iFILE_EXPORTTXT = 6034;
    public final static short iFILE_EXPORTTXT_VALUE = 6035;
    public final static short iFILE_IMPORT_EXCEL = 6036;
    public final static short iFILE_EXPORT_EXCEL = 6037;

    public final static short iUNDO = 6101;
    public final static short iREDO = 6103;
    public final static short iVIEW_SETUP = 6105;

    public final static short iROW_HEIGHT = 6201;
    public final static short iCOL_WIDTH = 6211;
    public final static short iFORMAT_FONT = 6221;
    public final static short iFORMAT_BORDER = 6223;
  /**
   * In this block numeric order does not follow declaration order: iMERGE_SAMEVALUE is 6249 while
   * iMERGE_EMPTYVALUE is 6247.
   */
  public final static short iMERGE=6241;
  public final static short iSPLIT=6243;
  public final static short iMERGE_SUBLEVEL=6245;
  public final static short iMERGE_SAMEVALUE=6249;
  public final static short iMERGE_EMPTYVALUE=6247;

    /**
     * These format IDs (6225 to 6231) fall between iFORMAT_BORDER (6223) and iMERGE (6241).
     */
    public final static short iFORMAT_SECTION = 6225;
    public final static short iFORMAT_BREAKPAGE= 6227;
    public final static short iFORMAT_DISPLAY= 6229;
    public final static short iFORMAT_CONDITION = 6231;

    public final static short iROW_HIDE = 6205;
    public final static short iROW_VISIBLE = 6207;
    public final static short iCOL_HIDE = 6215;
    public final static short iCOL_VISIBLE = 6217;
    public final static short iROW_ADJUST = 6203;
    public final static short iCOL_ADJUST = 6213;


    /**
     * The level IDs fill 6301 to 6353, with the group and filter entries at 6315 to 6325.
     */
    public final static short iLEVEL_UP = 6301;
    public final static short iLEVEL_DOWN = 6303;
    public final static short iLEVEL_HIDE = 6305;

    public final static short iLEVEL_SORT = 6311;
  public final static short iLEVEL_GROUP_EQUAL = 6315;
  public final static short iLEVEL_GROUP_CON = 6317;
  public final static short iLEVEL_GROUP_ENUM = 6319;
    public final static short iLEVEL_FILTER_EXP = 6321;
    public final static short iLEVEL_FILTER_SEQ = 6323;
    public final static short iLEVEL_CONDEL = 6325;
    public final static short iLEVEL_EXPAND = 6331;
    public final static short iLEVEL_TRANSPOSE = 6341;
    public final static short iLEVEL_PASTESAME = 6351;
    public final static short iLEVEL_PASTESUB = 6353;

    /**
     * Edit structure IDs run from 6111 to 6145, below the 62xx format block.
     */
    public final static short iINSERT_SLAVE = 6111;
    public final static short iADD_SLAVE = 6113;
  public final static short iADD_SLAVE_AFTERSUB = 6115;
  public final static short iREMOVE_SLAVE = 6117;
    public final static short iADD_CHILD = 6121;
    public final static short iREMOVE_MASTER = 6123;

    public final static short iINSERT_COL = 6131;
    public final static short iREMOVE_COL = 6133;
    public final static short iADD_COL = 6137;

    /**
     * The peer column IDs are even (6136, 6138) and interleave with iADD_COL (6137), unlike the
     * odd IDs around them.
     */
    public final static short iINSERT_PEERCOL = 6136;
    public final static short iREMOVE_PEERCOL = 6138;

    public final static short iINSERT_BAND = 6141;
    public final static short iREMOVE_BAND = 6145;
    /**
     * iADD_BAND is 6143 and lies between iINSERT_BAND (6141) and iREMOVE_BAND (6145).
     */
    public final static short iADD_BAND = 6143;

    /**
     * Tool IDs span 6401 to 6413; iLOAD_DB at 6413 continues the same 64xx block.
     */
    public final static short iRECALC = 6405;
    public final static short iRECALC_ALL = 6407;
    public final static short iCALC_AREA = 6401;
    public final static short iCLEAR_VALUE = 6403;

  public final static short iLOAD_DB=6413;

    /**
     * The grid, dir and popup IDs (7001 to 7207) have no matching string keys in this class.
     */
    public final static short iGRID_SHOW = 7101;
    public final static short iGRID_UP = 7103;
    public final static short iGRID_DOWN = 7105;

    public final static short iDIR_UP = 7201;
    public final static short iDIR_DOWN = 7203;
    public final static short iDIR_EDIT = 7205;
    public final static short iDIR_PASTE = 7207;


    public final static short iPOP_UNDO = 7001;
    public final static short iPOP_REDO = 7003;
    public final static short iPOP_DRILLCELL = 7007;
    public final static short iPOP_PIN = 7005;
    public final static short iPOP_COPY = 7011;
    public final static short iPOP_FORMAT = 7013;

}
