/*
 * Static helpers for the prompt IDE that read and update the shared state in GVPMT and GV.
 * executeCmd maps menu command ids to dialogs and frame actions, and sends unknown ids to the
 * active sheet. prepareParentContext builds a fresh evaluation Context from the shared session,
 * the open data sources and the global parameters. excute, getPSeries and getHSeries build on that
 * Context. Other helpers open filter dialogs, measure cell text to size rows and columns, and
 * convert between tab-separated text and a Matrix. GVPMT.tabAddons must be set before any method
 * that reads its space manager.
 */
package com.valtavan.ide.prompt;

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
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Where;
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
import com.valtavan.ide.common.dialog.DialogExpRow;
import com.valtavan.ide.common.dialog.DialogMemory;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.dsm.DSM;
import com.valtavan.ide.olap.dm.control.ControlUtils;
import com.valtavan.ide.prompt.dialog.DialogOptionsPROMPT;
import com.valtavan.ide.prompt.dialog.DialogSRCData;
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
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class GMPMT extends GM {

  /**
   * Created on the first 15513 command and kept, so later calls reuse the same frame.
   */
  private static DSM dsmFrame = null;
  /**
   * Counters shared by every caller for the lifetime of the class. Because they are shorts, the
   * increment after 32767 wraps to -32768.
   */
  private static short cubeSeq = 0;
  private static short groupSeq = 0;

  /**
   * Returns false for null and for any value other than a Sequence or Record.
   */
  public static boolean canEdit(Object obj){

	  return obj instanceof Sequence||obj instanceof Record ;
  }

  /**
   * Depth-first: a record's own field names come first, then the names of any nested records found
   * in its values. Duplicates are kept. For example, fields a and b, where b holds a record with c
   * and d, give [a, b, c, d].
   */
  private static void addFieldNames(Vector fieldNamesVector,Record rec){
	  if(rec == null)return;
	  String[] fieldNames = rec.dataStruct().getAllFieldNames();
	  for(int i=0;i<fieldNames.length;i++){
		  fieldNamesVector.add(fieldNames[i]);
	  }
	  Object[]values = rec.getAllFieldValues();
	  for(int i=0;i<values.length;i++){
		  if (values[i] instanceof Record) {
			  addFieldNames(fieldNamesVector,(Record)values[i]);
		  }
	  }
  }

  /**
   * Any Throwable from building or showing the frame is reported through GM.showException and is
   * not passed to the caller.
   */
  public static void dialogPrint(PageBuilder pb) {
    try{
      PrintFrame dialog = new PrintFrame(pb, GV.appFrame);
      dialog.show();
    }catch(Throwable t){
       GM.showException(t);
    }

  }

  /**
   * ConfigOptions.bRowExp is read on each call to choose the dialog. The result is a Where in row
   * mode or an expression String in free mode. Cancel returns Boolean.FALSE, so callers tell
   * cancel apart from an empty expression by the result's type.
   */
  public static Object dialogRQExpFilter(Object filterValue, Sequence pmt, String[] colNames){
    Object retValue;
    boolean bUseRowExp = ConfigOptions.bRowExp;

    if(bUseRowExp){
      DialogExpRow dialogFilter = new DialogExpRow();
      dialogFilter.setSpaceManager(GVPMT.tabAddons.getSpaceManager());
      dialogFilter.setPmt(pmt);
      dialogFilter.setColNames(colNames);
      // An existing filter is preloaded only when it is a Where; otherwise the row dialog starts
      // empty.
      if(filterValue instanceof Where)
        dialogFilter.setWhere((Where)filterValue);
      dialogFilter.init();
      dialogFilter.show();

      if (dialogFilter.getOption() == JOptionPane.OK_OPTION)
        retValue = dialogFilter.getWhere();
      else
        retValue = Boolean.FALSE;
    }else{
      DialogRQExpFree dialogFilter = new DialogRQExpFree();

      if (filterValue instanceof Where) {
        try{
          // If reading the expression fails, the stack trace is printed and the dialog opens
          // without a preset.
          dialogFilter.setExpression(((Where)filterValue).getExpress());
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      else {
        // Null becomes an empty expression. Any other value that is not a Where must be a String,
        // or the cast below throws.
        if (filterValue == null) {
          filterValue = "";
        }
        dialogFilter.setExpression( (String) filterValue);
      }

      dialogFilter.setColNames(colNames);
      dialogFilter.init();
      dialogFilter.show();

      if (dialogFilter.getOption() == JOptionPane.OK_OPTION)
        retValue = dialogFilter.getExpression();
      else
        retValue = Boolean.FALSE;
    }

    return retValue;
  }

  /**
   * Yields cross_0, cross_1 and so on. getNewGroupName does the same with paj_ and its own
   * counter.
   */
  public static String getNewCubeName() {
    StringBuffer sb = new StringBuffer();
    sb.append("cross_");
    sb.append(cubeSeq++);
    return sb.toString();
  }

  public static String getNewGroupName() {
    StringBuffer sb = new StringBuffer();
    sb.append("paj_");
    sb.append(groupSeq++);
    return sb.toString();
  }

  public static void editValue(Object value){
  }



  /**
   * A String is parsed and evaluated as an expression. prepareParentContext is called twice here,
   * so parsing and calculation each get their own fresh context. A Sequence is passed through
   * unchanged. The caller gets the Sequence, or the exception message as a String when anything
   * fails. That includes a result that is not a Sequence and an argument of any other type, so
   * callers must check the returned type.
   */
  public static Object excute(Object exp){
    Sequence newSeq=null;
    try {
      if(exp instanceof String){
        Expression expression = new Expression(prepareParentContext(),exp.toString());
        newSeq = (Sequence)expression.calculate(prepareParentContext());
      }else if(exp instanceof Sequence){
        newSeq = (Sequence)exp;
      }

      if(newSeq.getLevelInfo()!=null){
          // Resets the sequence's own level info in place with "1", so the caller's sequence is
          // changed too.
          newSeq.setLevelInfo(newSeq.getLevelInfo(),"1");
      }

      return newSeq;

    }
    catch (Exception ex) {
      ex.printStackTrace();
      return ex.getMessage();
    }
  }


  /**
   * Command ids are fixed numbers, plus the AppFrame arrange constants. Any id not listed goes to
   * the active sheet and is silently dropped when no sheet is open. Exceptions from the sheet
   * reach the caller.
   */
  public static void executeCmd(short cmdID) throws Exception {
    String fileExt;
    File file;
    String fileName;


    switch (cmdID) {
      // File

      case 10: // open group file
        fileExt = "paj";
        file = dialogSelectFile(fileExt);

        if (file != null) {
          fileName = file.getAbsolutePath();
          GV.appFrame.openSheetFile(fileName);
        }
        break;

      case 30: // close
        GV.appFrame.closeSheet(GVPMT.appSheet);
        break;
      case 35: // close all
        GV.appFrame.closeAll();
        break;
      case 50: // exit
        GV.appFrame.quit();
        break;


      case 105: // data source
        DialogDataSource dialog = new DialogDataSource(GV.dsModel);
        dialog.show();
        // Runs after the modal data source dialog closes, so the add-on tabs pick up any sources
        // added or removed there.
        GVPMT.tabAddons.refreshDataSource();
        break;

      case 110: // options
        new DialogOptionsPROMPT().show();
        break;

      case 115: // console
        // The text area is created once and kept in GV, so console output builds up across
        // openings of the dialog.
        if (GV.consoleTextArea == null) {
          GV.consoleTextArea = new JTextArea();
        }
        Console console = new Console(GV.consoleTextArea);
        DialogConsole dConsole = new DialogConsole(GV.appFrame, GV.consoleTextArea);
        dConsole.show();
        break;

      case AppFrame.CMD_CASCADE: // arrange sheets
      case AppFrame.CMD_TILE_HORIZONTAL:
      case AppFrame.CMD_TILE_VERTICAL:
      case AppFrame.CMD_ARRANGE_ICONS:

        GV.appFrame.arrangeSheet(cmdID);
        break;
      case 305: // about

        DialogAbout dAbout = new DialogAbout();
        dAbout.show();
        break;

      case 310: // memory
        // Kept in GV after the first use, so the same memory dialog is shown each time.
        if (GV.dialogMemory == null) {
          GV.dialogMemory = new DialogMemory();
        }
        GV.dialogMemory.show();
        break;

      case 15501:
        break;
      case 15509: // close space
      	GVPMT.tabAddons.closeSpace();
      	break;
      case 15511: // refresh spaces
      	GVPMT.tabAddons.refreshSpaces();
      	break;
	    case 15513:
	    	if(dsmFrame==null){
	    		dsmFrame = new DSM("",false);
	    		GM.setWindowToolSize(dsmFrame);
	    	}
	    	dsmFrame.show();
	    	dsmFrame.toFront();
	    	dsmFrame.startAutoRecent();
	    	break;
      case 16002: // open source data
      	DialogSRCData ds = new DialogSRCData(false);
      	ds.show();
      	// On cancel the method returns at once and no sheet group is opened.
      	if(ds.getOption()!=JOptionPane.OK_OPTION)return;
      	openSheetGroup(ds.getSrcData(),null);
      	break;	
      default:
        if (GVPMT.appSheet != null) {
          GVPMT.appSheet.executeCmd(cmdID);
        }
    }
  }

  /**
   * Returns 70% of the screen in each direction. For example, 1920x1080 gives 1344x756.
   */
  public static Dimension getToolsWindowSize() {
    Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension rs = screenDimension.getSize();
    Dimension retSize = new Dimension();
    retSize.setSize(rs.getWidth() * 0.7, rs.getHeight() * 0.7);
    return retSize;
  }


  /**
   * Cells are joined with tabs and rows with newlines, with no newline after the last row. A cell
   * with no valid expression adds nothing, but its tab is still written, so columns stay aligned.
   * For example, a 2x2 matrix of A, empty, B, C gives "A\t\nB\tC". Every element must be a
   * NormalCell. A null matrix returns null.
   */
  public static String getCellSelectionString(Matrix selectVec){
    if(selectVec==null)return null;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i<selectVec.getRowSize(); i++) {
      for (int j = 0; j<selectVec.getColSize(); j++) {
        if (j != 0) {
          buf.append("\t");
        }
        NormalCell nc = (NormalCell)selectVec.get(i,j);
        String exp = nc.getExpString();
        if(StringUtils.isValidString(exp)){
          buf.append(exp);
        }
      }
      if (i != selectVec.getRowSize()-1) {
        buf.append("\n");
      }
    }


    return buf.toString();
  }

  /**
   * Rows and columns are 1-based. Returns -1 when the cell set is null, the row is out of range,
   * or no cell in the row has text. Otherwise it returns the tallest wrapped text height among the
   * row's cells.
   */
  public static float getMaxCellHeight(CellSet cs, int rowNumber, HashSet hs){
    if(cs==null || cs.getRowCount()<rowNumber || rowNumber<1)return -1;
    float retFloat = -1, floatHeight, floatWidth;
    INormalCell inc;
    String displayText;
    Font font;
    int colNumber = cs.getColCount();
    for(int i=1; i<=colNumber ; i++){
        inc = cs.getCell(rowNumber, i);
        if(inc != null){
          int widthColEndIndex = i;
          if(inc instanceof CubeCell){
            CubeCell cubeCell = (CubeCell) inc;
            Area area = cubeCell.getMergedArea();
            if(area!=null){
              // A cell covered by a merge is measured only from the merge's top-left cell, so the
              // merged text is counted once.
              if(i!=area.getBeginCol() || rowNumber!=area.getBeginRow()){
                continue;
              }
              widthColEndIndex = area.getEndCol();
            }
            displayText =  cubeCell.getDispText();
            font = cubeCell.getTemplet().getFont();
          }else {
            displayText = inc.getExpString();
            font = GC.font;
          }
          if(displayText != null){
            floatWidth = -1;
            // Adds up the widths of every column the text spans. For example, a merge over columns
            // 2 to 4 with widths 60, 40 and 50 wraps its text in 150. The -1 sentinel marks the
            // first width added.
            for(int j=i;j<=widthColEndIndex;j++){
              if(floatWidth == -1)
                floatWidth = cs.getColCell(j).getWidth();
              else
                floatWidth += cs.getColCell(j).getWidth();
            }
            // The configured width is used only when no column width was added to the total.
            if(floatWidth == -1)floatWidth = ConfigOptions.fAnalyzeColWidth;
            floatHeight = ControlUtils.getStringHeight(displayText, floatWidth, font);
            if(retFloat < floatHeight){
              retFloat = floatHeight;
            }
          }
        }
    }
    return retFloat;
  }

  /**
   * Starts from the header name's width, or -1 without a name. Each cell's widest text line plus 5
   * can raise it, and then twice the largest indent is added. The indent starts at
   * ConfigOptions.iAnalyzeIndent. For example, a header of 40, widest text 70 (75 with padding)
   * and indent 4 give 83. Returns -1 for a null cell set or a column out of range. colCell must
   * not be null for a valid column.
   */
  public static float getMaxCellWidth(CellSet cs, int colNumber, ColCellEx colCell){
      if(cs==null || cs.getColCount()<colNumber || colNumber<1)return -1;
      float retFloat = colCell.getColName()==null?-1:ControlUtils.getStringMaxWidth(colCell.getColName(), GC.font), floatWidth;
      String displayText;
      Font font;
      INormalCell inc;
      int rowNumber = cs.getRowCount();
      int indent = ConfigOptions.iAnalyzeIndent;
      for(int i=1; i<=rowNumber ; i++){
          inc = cs.getCell(i, colNumber);
          if(inc != null){
            if(inc instanceof CubeCell){
              CubeCell cubeCell = (CubeCell) inc;
              Area area = cubeCell.getMergedArea();
              // Cells covered by a merge are skipped, so only the merge's anchor cell adds its
              // width.
              if(area!=null &&(colNumber!=area.getBeginCol() || i!=area.getBeginRow())){
                continue;
              }
              displayText =  cubeCell.getDispText();
              font = cubeCell.getTemplet().getFont();
              if (cubeCell.getIndent()>indent){
                indent = cubeCell.getIndent();
              }
            }else {
                displayText = inc.getExpString();
                font = GC.font;
            }
            if(displayText != null){
              floatWidth = ControlUtils.getStringMaxWidth(displayText, font);
              floatWidth = floatWidth + 5;
              if(retFloat < floatWidth){
                retFloat = floatWidth;
              }
            }
          }
      }
      return retFloat+2*indent;
    }

  /**
   * Returns a new Context on each call. Its session is GVPMT.session itself, and it gets one DB
   * session per open data source that is not Ralnetia, plus every global parameter.
   */
  public static Context prepareParentContext() {
    Context ctx = new Context();
    ctx.setSession(GVPMT.session);
    // The shared session itself is changed here, so every context built this way sees the same
    // current space manager.
    ctx.getSession().setSpaceManager(GVPMT.tabAddons.getSpaceManager());
    try{  
      DataSource ds;
      for(int i=0;i<GV.dsModel.size();i++){
      	ds = (DataSource)GV.dsModel.getElementAt(i);
      	// Null and closed sources get no DB session.
      	if(ds==null||ds.isClosed())continue;
          //以Essbase方式连接的数据源，不作为上下文参数传入
          if (ds.getDBInfo() instanceof RalnetiaConfig) {
            continue;
          }
          ctx.setDBSession(ds.getName(), ds.getDBSession());
      }
    }catch(Throwable t){
      GM.showException(t);
    }

    ctx.setSession(GVPMT.session);

    ParamList pl = GVPMT.globalCtx.getParamList();
    Param param;
    
    // Global parameters are added in list order. A null list adds none.
    if(pl!=null){
      for(int i=0;i<pl.count();i++){
        param =  pl.get(i);
        ctx.addParam(param);
      }
    }    
    return ctx;
  }

	/**
	 * Returns null unless the application frame is a PROMPT.
	 */
	public static JInternalFrame openSheetGroup(Object srcValue, String paramFileName) {
		if (GV.appFrame instanceof PROMPT) {
			return (((PROMPT) GV.appFrame).openSheetGroup(srcValue, paramFileName));
		}else{
			return null;
		}
	}

  /**
   * CRLF and LF are both turned into CR first. The text is then split into rows on CR and into
   * cells on tabs. The matrix starts at 1x1 and grows as needed. Rows can differ in length; a
   * short row leaves its trailing cells as they were. For example, "a\tb\nc" gives a 2x2 matrix
   * with a, b in row 0 and c at (1,0). If the replacement throws, the text is split as given.
   */
  public static Matrix string2Matrix(String s){
    int colIndex = 0, rowIndex = 0;
    try{
      s = Sentence.replace(s,"\r\n","\r", 17);
      s = Sentence.replace(s,"\n","\r", 17);
    }catch(Exception x){}

    Matrix m = new Matrix(1,1);
    ArgumentTokenizer atRow = new ArgumentTokenizer(s,'\r');
    while(atRow.hasMoreTokens()){
      String rowStr = atRow.nextToken();
      ArgumentTokenizer atCol = new ArgumentTokenizer(rowStr,'\t');
      colIndex = 0;
      // A row is added only once the first one is used. Columns added for one row stay for all
      // rows.
      if (rowIndex>=m.getRowSize()){
        m.addRow();
      }
      while(atCol.hasMoreTokens()){
        if (colIndex>=m.getColSize()){
          m.addCol();
        }
        m.set(rowIndex,colIndex, atCol.nextToken());

        colIndex++;
      }
      rowIndex++;
    }
    return m;
  }

  /**
   * Returns parallel name and value vectors for sequences without level info: global parameters
   * first, then space constants of kind 3.
   */
  public static Vector[] getPSeries(){
    Vector nameVec = new Vector();
    Vector valueVec = new Vector();

    ParamList paramList = GMPMT.prepareParentContext().getParamList();
    Param param;
    for(int i=0;paramList!=null && i<paramList.count();i++){
    	param = paramList.get(i);
    	if(param.getValue() instanceof Sequence && ((Sequence)param.getValue()).getLevelInfo()==null){
    		// A value already listed, by equals, is skipped, so one sequence held by several
    		// parameters appears once, under its first name.
    		if(valueVec.contains(param.getValue())){
    			continue;
    		}
	    	nameVec.add(param.getName());
	        valueVec.add(param.getValue());
    	}
    }
    // Space constants are added after the global parameters, with no duplicate check.
    SpaceManager spaceMan=GVPMT.tabAddons.getSpaceManager();
    if(spaceMan !=null){
    	ParamList spaceParams;
    	Param constParam;
        for(int j=0;j<spaceMan.count();j++){
            Space sp=spaceMan.get(j);
            spaceParams=new ParamList();
            sp.getAllExpParams(spaceParams);
            for(int i=0;i<spaceParams.count();i++){
            }
            spaceParams=new ParamList();
            sp.getAllConsts(spaceParams);
        	for(int i=0;i<spaceParams.count();i++){
        		constParam = spaceParams.get(i);
        		if(constParam.getKind()==Param.CONST && constParam.getValue() instanceof Sequence && ((Sequence)constParam.getValue()).getLevelInfo() == null){
        			nameVec.add(constParam.getName());
        			valueVec.add(constParam.getName());
        		}
            }
        }
    	
    }
    return new Vector[]{nameVec,valueVec};
  }

  /**
   * Lists hierarchical sequences, those with level info, the same way getPSeries lists flat ones.
   * Each matched parameter's sequence has its level info reset with "1" in place. A parameter
   * whose reset throws is left out of both vectors.
   */
  public static Vector[] getHSeries(){
    Vector nameVec = new Vector();
    Vector valueVec = new Vector();
    
    ParamList paramList = GMPMT.prepareParentContext().getParamList();
    Param param;
    for (int i = 0; paramList != null && i < paramList.count(); i++) {
    	param = paramList.get(i);
    	if (param.getValue() instanceof Sequence && ((Sequence) param.getValue()).getLevelInfo()!= null) {
    		// Skips a sequence already listed, so the reset below runs at most once per distinct
    		// value.
    		if(valueVec.contains(param.getValue())){
    			continue;
    		}
    		try{
    			Sequence pmt = (Sequence) param.getValue();
    			pmt.setLevelInfo(pmt.getLevelInfo(), "1");;
        		nameVec.add(param.getName());
                valueVec.add(pmt);
    		}catch(Exception x){
    			continue;
    		}
    	}
    }
    //获取空间常量中的树形序列
    SpaceManager spaceMan=GVPMT.tabAddons.getSpaceManager();
    if(spaceMan !=null){
    	for(int j=0;j<spaceMan.count();j++){
            Space sp=spaceMan.get(j);
            ParamList expParams=new ParamList();
            Param constParam;
            sp.getAllExpParams(expParams);
        	for(int i=0;i<expParams.count();i++){
            }
        	ParamList constParams=new ParamList();
        	sp.getAllConsts(constParams);
        	for(int i=0;i<constParams.count();i++){
        		constParam = constParams.get(i);
        		if(constParam.getKind()==Param.CONST && constParam.getValue() instanceof Sequence && ((Sequence)constParam.getValue()).getLevelInfo() != null){
        			nameVec.add(constParam.getName());
                    valueVec.add(constParam.getName());
        		}
            }

        }
    	
    }
    
    return new Vector[]{nameVec,valueVec};
  }

  /**
   * Collects the field names of the sequence's ifn() result, which must be a Record or null,
   * including the names of nested records. Vector.remove takes out only the first "_r" entry. A
   * null record gives an empty vector.
   */
  public static Vector getPmtColNames(Sequence pmt){
  	Vector colVec = new Vector();
  	addFieldNames(colVec,(Record)pmt.ifn());
  	colVec.remove("_r");
  	return colVec;
  }
  

  public static Cursor getDndCursor() {
    String fileName = "/com/valtavan/ide/common/resources/dnd_cursor.gif";
    Image image = GM.getImageIcon(fileName).getImage();
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Point point = new Point(0, 0);
    // The cursor's hot spot is the image's top-left corner.
    return toolkit.createCustomCursor(image, point, "cur");
  }
  
}
