/*
 * Static helpers for the OLAP IDE, extending GM. executeCmd routes command ids to dialogs, to the
 * application frame, or else to GVOLAP.appSheet. prepareParentContext builds an evaluation Context
 * from the shared state in GV and GVOLAP, and both excute and dex loading evaluate against it.
 * Other helpers turn a selected cell matrix into tab-and-newline text and back, and read field
 * names from a record. The class-level counters and the cached DSM window persist for the whole
 * session.
 */
package com.valtavan.ide.olap;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.Area;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.common.Matrix;
import com.valtavan.common.Sentence;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Env;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.dm.print.PageBuilder;
import com.valtavan.dm.print.PrintFrame;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.Console;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogAbout;
import com.valtavan.ide.common.dialog.DialogConsole;
import com.valtavan.ide.common.dialog.DialogDataSource;
import com.valtavan.ide.common.dialog.DialogMemory;
import com.valtavan.ide.dsm.DSM;
import com.valtavan.ide.olap.dialog.DialogMatrixDefine;
import com.valtavan.ide.olap.dialog.DialogMatrixFilter;
import com.valtavan.ide.olap.dialog.DialogOptionsOLAP;
import com.valtavan.ide.olap.dialog.DialogViewEnv;
import com.valtavan.ide.olap.dm.control.ControlUtils;
import com.valtavan.olap.model.BaseConfig;
import com.valtavan.olap.model.ColCellEx;
import com.valtavan.olap.model.CubeCell;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;

public class GMOLAP extends GM {
  
  /**
   * This starts at 0, so the first generated name is cross_0.
   */
  private static int newCubeCount = 0; //新建CUB时需要的
  /**
   * Created lazily on the first space-editor command and reused afterwards, so the window keeps
   * its state between openings.
   */
  private static DSM dsmWindow = null;
  private static int cubeCount=0;
  
  public GMOLAP() {
  }
  
  /**
   * Depth-first: the record's own field names come first, then the names of each field value that
   * is itself a Record. Duplicates are kept, and a null record adds nothing.
   */
  private static void collectFieldNames(Vector names, Record record) {
    if (record != null) {
      String[] fns = record.dataStruct().getAllFieldNames();
      for (int i = 0; i < fns.length; i++)
        names.add(fns[i]);

      Object[] vals = record.getAllFieldValues();
      for (int i = 0; i < vals.length; ++i) {
        if (vals[i] instanceof Record) collectFieldNames(names, (Record) vals[i]);
      }
    }
  }

  public static boolean canEdit(Object value) {
    return value instanceof Sequence || value instanceof Record;
  }

  /**
   * Any Throwable while building or showing the print frame is shown to the user rather than
   * thrown.
   */
  public static void dialogPrint(PageBuilder builder) {
    try {
      PrintFrame printFrm = new PrintFrame(builder, GV.appFrame);
      printFrm.show();
    }
    catch (Throwable t) {
      GM.showException(t);
    }
  }
  
  /**
   * Tables go to openSheetTable. Other Sequences go there only when isPurePmt is true, and
   * otherwise to openSheetSeries. Any other value is ignored.
   */
  public static void editValue(Object value) {
    if (value instanceof Table) {
      openSheetTable((Table)value);
    }
    else if (value instanceof Sequence) {
      Sequence series = (Sequence)value;
      if (series.isPurePmt()) {
        openSheetTable(series);
      } else {
        openSheetSeries(series);
      }
    }
  }

  
  /**
   * A String is parsed and calculated as an expression, and each of the two prepareParentContext
   * calls builds its own Context. Any exception, including a result that is not a Sequence, is
   * printed and its message is returned instead of a Sequence.
   */
  public static Object excute(Object obj) {
    Sequence result = null;
    try{
      if (obj instanceof String) result = (Sequence) new Expression(prepareParentContext(), obj.toString()).calculate(prepareParentContext());
      else if(obj instanceof Sequence) result=(Sequence)obj;
      
      if (result.getLevelInfo() != null) {
        result.setLevelInfo(result.getLevelInfo(), "1");
      }
      return result;
    }catch(Exception e){
      e.printStackTrace();
      return e.getMessage();
    }
  }
  
  /**
   * Every branch that asks for a file returns silently when the dialog yields null. A command with
   * no matching case goes to the active sheet, or is dropped when there is none.
   */
  public static void executeCmd(short command) throws Exception {
    switch (command) {
      case 10: // 打开文件
        String fileExt = GCOLAP.FILE_CUB;
        File file = dialogSelectFile(fileExt);
        if (file == null) return;
        String fileName = file.getAbsolutePath();
        GV.appFrame.openSheetFile(fileName);
        break;
      
      case 30: // 关闭当前
        GV.appFrame.closeSheet(GVOLAP.appSheet);
        break; 
      
      case GCOLAP.iMTX_FILTER:
        (new DialogMatrixFilter(false)).show();
        break;
        
      case GCOLAP.iMTX_EXTRACTOR:
        (new DialogMatrixFilter(true)).show();
        break;
        
      case 35: // 全部关闭
        GV.appFrame.closeAll();
        break;
        
      case 50: // 退出
        GV.appFrame.quit();
        break;
      
      case GCOLAP.iVIEW_ENV:
        new DialogViewEnv().show();
        break;
        
      // The dex file loads with option f as a Sequence of records, read from 1 to length. Field 0
      // is the name and field 1 the Table, added as a VAR param to globalCtx, so the next
      // prepareParentContext copies them.
      case GCOLAP.iLOAD_DEX:
        fileExt = "dex";
        File dexFile = dialogSelectFile(fileExt);
        if (dexFile == null) return;
        String dexFileName =dexFile.getAbsolutePath();
        FileObject fo = new FileObject(dexFileName);
        Sequence env = (Sequence) fo.load(prepareParentContext(), "f");
        if (env == null) return;
        for (int i = 1; i <= env.length(); i++) {
          Record r = (Record) env.get(i);
          String newParamName = (String)r.getFieldValue(0);
          Table newParamValue = (Table)r.getFieldValue(1);
          GVOLAP.globalCtx.addParam(new Param(newParamName, Param.VAR, newParamValue));
        }
        break;
      
      case GCOLAP.iSPACE_LOCAL:
        fileExt = "dsm";
        File spaceFile = dialogSelectFile(fileExt);
        if (spaceFile == null) return;
        //增加数据空间：已载入的不再载入，载入后放进最近的空间
        GV.appFrame.openSpace(spaceFile.getAbsolutePath(), false);
        break;

      case GCOLAP.iSPACE_CLOSE:
          break;  
        
      case GCOLAP.iSPACE_EDITOR:
        // The first call sets the tool window size. Later calls only show the same window and
        // bring it to the front.
        if(dsmWindow==null){
          dsmWindow=new DSM("", false);
          //给个大小
          GM.setWindowToolSize(dsmWindow);
        }
        dsmWindow.show();
        dsmWindow.toFront();
        dsmWindow.startAutoRecent();
        break;
        // After the options dialog, the matrix root is reset from Env's main path plus a
        // separator, so a changed main directory takes effect.
        case 110: // 参数设置
          (new DialogOptionsOLAP()).show();
          // 分析文件中的矩阵文件名相对于主目录
          BaseConfig.setMTX_ROOT_PATH(Env.getMainPath() + File.separator);
          break;
        
        case 305: // 关于
          (new DialogAbout()).show();
          break; 
        
        case 105: // 数据源
          (new DialogDataSource(GV.dsModel)).show();
          // The add-on tabs are refreshed after the dialog, so GVOLAP.tabAddons must be set before
          // this command runs.
          GVOLAP.tabAddons.refreshDataSource();
          break;
        
        case 115: // 控制台
          // The console area is created and wired to a Console only once, and each later dialog
          // shows the same text area.
          if (GV.consoleTextArea == null) {
            GV.consoleTextArea = new JTextArea();
            new Console(GV.consoleTextArea);
          }
          (new DialogConsole(GV.appFrame,GV.consoleTextArea)).show();
          break; 
        
        case 310: // 内存
          if(GV.dialogMemory == null) GV.dialogMemory = new DialogMemory();
          GV.dialogMemory.show();
          break;
        
        // All four layout commands fall through to one call that passes the id itself on.
        case AppFrame.CMD_CASCADE: // 排列窗口
        case AppFrame.CMD_TILE_HORIZONTAL:
        case AppFrame.CMD_TILE_VERTICAL:
        case AppFrame.CMD_ARRANGE_ICONS:
          GV.appFrame.arrangeSheet(command);
          break;
        
        case GCOLAP.iNEW_XAR:
          BaseConfig cfg = new BaseConfig();
          DialogMatrixDefine dm = new DialogMatrixDefine(cfg);
          dm.show();
          break;
      default:
        if (GVOLAP.appSheet != null) GVOLAP.appSheet.executeCmd(command);
        break;
    }
  }


  
  /**
   * Columns are joined by tabs and rows by newlines. The tab is written before every non-first
   * column even when the cell text is skipped, so columns stay aligned. For a 2×2 selection a,
   * empty, b, c the result is a\t\nb\tc.
   */
  public static String getCellSelectionString(Matrix sel) {
    if (sel == null) return null;
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < sel.getRowSize(); ++i) {
      for (int j = 0; j < sel.getColSize(); ++j) {
        if (j != 0) {
          result.append("\t");
        }
        
        NormalCell cell = (NormalCell)sel.get(i, j);
        
        String text = cell.getExpString();       
        if (!StringUtils.isValidString(text)) continue;
        
        result.append(text);
      }
      
      if (i != sel.getRowSize() - 1) {
        result.append("\n");
      }
    }
    
    return result.toString();
  }
  
  public static Cursor getDndCursor() {
    final String fileName = "/com/valtavan/ide/common/resources/dnd_cursor.gif";
    Image image = GM.getImageIcon(fileName).getImage();
    Toolkit tk = Toolkit.getDefaultToolkit();
    // The cursor's hotspot is the image's top-left corner.
    return tk.createCustomCursor(image, new Point(0, 0), "cur");
  }
  
  /**
   * 返回CellSet指定行中单元格中的数据按列宽多行显示时的最大高度
   * @see ControlUtils#getMaxCellHeight(CellSet, int, HashSet)
   */
  public static float getMaxCellHeight(CellSet cs, int row, java.util.HashSet hs) {
    return ControlUtils.getMaxCellHeight(cs, row, hs);
  }
  
  /**
   * 返回CellSet中指定列内容的最大宽度
   * @see ControlUtils#getMaxCellWidth(CellSet, int, ColCellEx)
   */
  public static float getMaxCellWidth(CellSet cs, int col, ColCellEx colCellEx) {
    return ControlUtils.getMaxCellWidth(cs, col, colCellEx);
  }
  
  public static String getNewCubeName(){
    return new StringBuffer(GCOLAP.PRE_NEWCUBE).append(newCubeCount++).toString();
  }
  
  /**
   * Field names come from the record returned by ifn, including nested records.
   * Vector.remove(Object) then deletes only the first _r.
   */
  public static Vector getPmtColNames(Sequence pmt) {
    Vector cols = new Vector();
    collectFieldNames(cols, (Record) pmt.ifn());
    cols.remove("_r");
    return cols;
  }
  
  
  public static Dimension getToolsWindowSize() {
    Dimension appSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize()
        .getSize();
    Dimension size = new Dimension();
    // This is half the screen width and 70% of its height, so a 1920×1080 screen gives 960×756.
    size.setSize(appSize.getWidth() * 0.5, appSize.getHeight() * 0.7);
    return size;
  }

  /**
   * Returns null unless the application frame is an OLAP frame.
   */
  public static JInternalFrame openSheetCube(Object code) {
    if (GV.appFrame instanceof OLAP) {
      return ( (OLAP) GV.appFrame).openSheetCube(code);
    }
    else
      return null;
  }
  
  public static JInternalFrame openSheetSeries(Sequence series) {
    return null;
  }

  public static JInternalFrame openSheetTable(Sequence series) {
    return null;
  }

  /**
   * Builds a fresh Context on each call. It holds every open data source session whose DB info is
   * not an RalnetiaConfig, plus the global session, parameters and semantics. A data source failure
   * is shown, and the rest still runs.
   */
  public static Context prepareParentContext() {
    Context pCtx = new Context();
    
    
    // One try covers the whole loop, so a failing source stops the remaining sources from being
    // added, though the session and parameters below are still set.
    try {
      for (int i = 0; i < GV.dsModel.size(); i++) {
        DataSource ds = (DataSource) GV.dsModel.getElementAt(i);
        if (ds == null) {
          continue;
        }
        if (ds.isClosed()) {
          continue;
        }
        if (ds.getDBInfo() instanceof RalnetiaConfig) {
          continue;
        }
        pCtx.setDBSession(ds.getName(), ds.getDBSession());
      }
    }
    catch (Throwable t) {
      GM.showException(t);
    }
    
    pCtx.setSession(GVOLAP.session);
    ParamList globalPl = GVOLAP.globalCtx.getParamList();
    if (globalPl != null) {
      // Global params are added one by one from index 0 each call, so params loaded from a dex
      // file appear in every new context.
      for (int i = 0; i < globalPl.count(); i++) {
        pCtx.addParam(globalPl.get(i));
      }
    }
    // getSession returns the shared GVOLAP.session set above, so the semantics are attached to
    // that shared object on every call.
    pCtx.getSession().setSpaceManager(GVOLAP.globalCtx.getSemantics());
    return pCtx;
  }
  
  /**
   * 将一个特定格式的字符串转为一个矩阵
   * @param src String
   * @return Matrix
   */
  public static Matrix string2Matrix(String src) {
    // Both Windows and Unix line ends become \r before splitting. If replacement throws, src is
    // kept unchanged.
    try {
      src = Sentence.replace(src, "\r\n", "\r", 17);
      src = Sentence.replace(src, "\n", "\r", 17);
    } catch (Exception ex) {
    }
    // The matrix starts at 1×1 and grows one row per line and one column whenever a line has more
    // cells than any line before it. For a\tb\nc this gives a 2×2 matrix whose cell (1,1) is never
    // set.
    Matrix sheetMatrix = new Matrix(1, 1);
    int i = 0;
    int j = 0;
    ArgumentTokenizer rowsAt = new ArgumentTokenizer(src, '\r');
    while (rowsAt.hasMoreTokens()) {
      String value = rowsAt.nextToken();
      ArgumentTokenizer colAt = new ArgumentTokenizer(value, '\t');
      j = 0;
      // i rises by one per line, so a single addRow is enough to keep up.
      if (i >= sheetMatrix.getRowSize()) {
        sheetMatrix.addRow();
      }
      while (colAt.hasMoreTokens()) {
        if (j >= sheetMatrix.getColSize()) {
          sheetMatrix.addCol();
        }
        sheetMatrix.set(i, j, colAt.nextToken());
        j++;
      }
      i++;
    }
    return sheetMatrix;
  }
}
