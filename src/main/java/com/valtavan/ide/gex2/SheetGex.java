/*
 * Hosts one calculation grid in an internal frame and turns menu, toolbar and dialog choices into
 * edits on it. Many edits are built as AtomicCell or AtomicGex commands and passed together to
 * GexEditor.executeCmd. Single-property setters go through setProperty, and page breaks are set
 * directly on row and column cells; both then call markChanged. The editor calls back through
 * selectStateChanged and commandExcuted, and the stored selectState decides what updateMenus
 * enables. Each sheet keeps its own Context, page setup and view settings, and the Context's
 * parent is also set on the session's cell sets.
 */
package com.valtavan.ide.gex2;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datacalc.CalcCellSet;
import com.valtavan.cellset.datacalc.CalcColCell;
import com.valtavan.cellset.datacalc.CalcNormalCell;
import com.valtavan.cellset.datacalc.CalcRowCell;
import com.valtavan.cellset.datacalc.NormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.common.Area;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
import com.valtavan.common.Escape;
import com.valtavan.common.IByteMap;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Record;
import com.valtavan.dm.Table;
import com.valtavan.dm.print.PrintSetupCalc;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.common.dialog.DialogCellFormat;
import com.valtavan.ide.common.dialog.DialogColumnSort;
import com.valtavan.ide.common.dialog.DialogRowHeight;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.gex2.control.CellSetParser;
import com.valtavan.ide.gex2.control.ControlUtils;
import com.valtavan.ide.gex2.control.EditControl;
import com.valtavan.ide.gex2.control.GexControl;
import com.valtavan.ide.gex2.control.GexEditor;
import com.valtavan.ide.gex2.dialog.DialogCalcExpand;
import com.valtavan.ide.gex2.dialog.DialogCalcFilter;
import com.valtavan.ide.gex2.dialog.DialogCalcGroup;
import com.valtavan.ide.gex2.dialog.DialogCellAlign;
import com.valtavan.ide.gex2.dialog.DialogCellBorder;
import com.valtavan.ide.gex2.dialog.DialogConditionFormat;
import com.valtavan.ide.gex2.dialog.DialogGroupAlign;
import com.valtavan.ide.gex2.dialog.DialogGroupEnum;
import com.valtavan.ide.gex2.dialog.DialogFont;
import com.valtavan.ide.gex2.dialog.DialogSQLSrcData;
import com.valtavan.ide.gex2.dialog.DialogSpecialMerge;
import com.valtavan.ide.gex2.dialog.DialogViewSetup;
import com.valtavan.ide.gex2.print.DialogPrintSetup;
import com.valtavan.ide.gex2.print.PageBuilderCalc;
import com.valtavan.ide.gex2.print.PrintFrameCalc;
import com.valtavan.ide.gex2.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class SheetGex extends JInternalFrame implements IEditorListener, IPrjxSheet {
  /**
   * The component taken from gexEditor in the constructor. Its gex field is the grid that the
   * methods here read and change.
   */
  public GexControl gexControl = null;
  public GexEditor gexEditor = null;
  private PopupGex popupGex = null;
  private String fileName = null;
  private Context context;
  private MessageManager messageManager = IdeGexMessage.get();
  /**
   * Starts at -1 and is replaced on each selectStateChanged call. updateMenus,
   * changeSelectedLevel, breakPage and the popup menu all branch on it.
   */
  private byte selectState = -1;

  // The page setup is kept with the open sheet; the calc grid itself has no place for it.
  private PrintSetupCalc printSetup = new PrintSetupCalc();

  //显示设置：显示到的层(-1为全部)和只看主行的层
  private int viewLevel = -1;
  /**
   * Null until the view dialog first returns. viewSetup passes both fields back to the dialog, so
   * it opens with the last choice.
   */
  private int[] viewMasterLevels;

  /**
   * The sheet registers itself as the editor's listener before lastGex, when given, is loaded. The
   * frame's own close is turned off, so closing goes through Listener. resetEnv runs last and
   * gives the loaded grid a fresh Context.
   */
  public SheetGex(String title, CalcCellSet lastGex) throws Exception {
    super(title,true,true,true,true);

    fileName = title;

    gexEditor = new GexEditor(context);
    gexControl = gexEditor.getComponent();
    gexControl.setGexScrollBarListener();
    gexEditor.addGexListener(this);
    if (lastGex != null) gexEditor.setCellSet(lastGex);

    setTitle(fileName);

    popupGex = new PopupGex();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(gexEditor.getComponent(), BorderLayout.CENTER);
    addInternalFrameListener(new Listener(this));
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    resetEnv();
  }

  /**
   * One parent from GMPrjx.prepareParentContext is set on this sheet's context and on every
   * session cell set that is a CellSet. Other ICellSet kinds in the list are left as they are.
   * this.context must already exist, so initContext calls this after creating it.
   */
  private void setParentContext(){
    Context context = GMPrjx.prepareParentContext();
    this.context.setParent(context);

    //给所有的CellSet添加父Context
    List list = GVPrjx.session.getCellSetList();
    for(int i=0; i<list.size(); i++) {
      ICellSet gex = (ICellSet)list.get(i);
      if (gex instanceof CellSet) {
        ((CellSet)gex).getContext().setParent(context);
      }
    }
  }

  /**
   * Reads the border of one type over the selected rectangle. When the editor returns null, the
   * dialog keeps its own default for that type.
   */
  private void initBorder(byte borderType, DialogCellBorder dialog){
    BorderDefine border = gexEditor.getRectBorder(gexEditor.getSelectedRect(),borderType);
    if (border == null) return;
    else dialog.setInitBorder(borderType,border);
  }

  /**
   * Adds a one-column area from beginRow to endRow. The -1 markers used by the merge scans and
   * runs of one cell are rejected: (3,5) adds rows 3 to 5, while (-1,5) or (4,4) adds nothing.
   * CellRect takes row, column, row count and column count, in that order.
   */
  private void addColumnMerge(int beginRow,int endRow,int beginCol,Vector rects){
    if (beginRow <= 0|| endRow <= 0|| beginRow >= endRow)return;
    rects.add(new CellRect(beginRow,beginCol,endRow-beginRow+1,1));
  }

  /**
   * Same rule as addColumnMerge, but adds one area per column of rect. For example, rows 2 to 4
   * over columns B to D give three areas.
   */
  private void addColumnMerges(int beginRow,int endRow,CellRect rect,Vector rects){
    if (beginRow <= 0|| endRow <= 0|| beginRow >= endRow)return;
    for (int i = rect.getBeginCol();i <= rect.getEndCol();i ++){
      rects.add(new CellRect(beginRow,i,endRow - beginRow + 1,1));
    }
  }

  //在矩阵首列中查找与单元格表达式或值相同的行
  private int[] findMatchingRows(Matrix matrix, CalcNormalCell nc) {
    // Returns the matrix row indexes whose first-column entry matches nc, in ascending order.
    // Returns null rather than an empty array when nc is null or nothing matches. A cell entry
    // matches on equal non-empty expression text, else on an equal non-null value. Any other
    // entry, such as parsed clipboard text, matches when it equals nc's expression string or
    // value.
    if (nc == null) return null;

    IntArrayList rows = new IntArrayList();
    String exp = nc.getExpString();
    Object obj = cellValue(nc);
    for (int i = 0; i < matrix.getRowSize(); i++) {
      Object valueObj = matrix.get(i, 0);
      if (valueObj instanceof CalcNormalCell) {
        CalcNormalCell gnc = (CalcNormalCell)valueObj;
        String expStr = gnc.getExpString();
        Object value = cellValue(gnc);
        // Expression text is compared first. The values are compared only when the texts differ or
        // either is empty, so two cells with different formulas still match on equal results.
        if (StringUtils.isValidString(exp)
          && StringUtils.isValidString(expStr)
          && exp.equals(expStr)) {
          rows.addInt(i);
        }
        else if (obj != null && value != null
          && obj.equals(value)) {
          rows.addInt(i);
        }
      }
      else if (valueObj != null) {
        // A non-cell entry is compared with the expression string first, then with the value. An
        // entry equal to neither is skipped.
        if (valueObj.equals(exp) || valueObj.equals(obj))
          rows.addInt(i);
      }
    }

    if (rows.size() == 0) return null;
    else return rows.toIntArray();
  }

  // 计算出错的格子没有值
  private static Object cellValue(CalcNormalCell nc) {
    // The paste and group code sees null wherever the calculation threw a RuntimeException.
    // findMatchingRows never matches on a null value, and toExp turns null into a null expression.
    try {
      return nc.getValue();
    } catch (RuntimeException e) {
      return null;
    }
  }

  //初始化所有边框
  private void initAllBorders(DialogCellBorder dialog){
    // Loads seven border types into the dialog, one initBorder call each, before executeCmd asks
    // the dialog to draw its sample.
    initBorder((byte) 1,dialog);
    initBorder((byte) 2,dialog);
    initBorder((byte) 3,dialog);
    initBorder((byte) 4,dialog);
    initBorder((byte) 5,dialog);
    initBorder((byte) 6,dialog);
    initBorder((byte) 10,dialog);
  }

  // Commands that need a selected cell, row or column.
  private static final short[] CELL_CMDS = {GCGex.iINSERT_SLAVE, GCGex.iADD_SLAVE, GCGex.iADD_SLAVE_AFTERSUB, GCGex.iREMOVE_SLAVE, GCGex.iADD_CHILD, GCGex.iREMOVE_MASTER, GCGex.iINSERT_COL, GCGex.iREMOVE_COL, GCGex.iINSERT_PEERCOL, GCGex.iREMOVE_PEERCOL,
    GCGex.iINSERT_BAND, GCGex.iADD_BAND, GCGex.iREMOVE_BAND, GCGex.iFORMAT_FONT, GCGex.iFORMAT_BORDER, GCGex.iFORMAT_SECTION, GCGex.iFORMAT_DISPLAY, GCGex.iFORMAT_CONDITION, GCGex.iMERGE, GCGex.iSPLIT, GCGex.iMERGE_SUBLEVEL, GCGex.iMERGE_EMPTYVALUE, GCGex.iMERGE_SAMEVALUE, GCGex.iLEVEL_EXPAND, GCGex.iLEVEL_PASTESAME, GCGex.iLEVEL_PASTESUB, GCGex.iCALC_AREA, GCGex.iCLEAR_VALUE};

  /**
   * Rebuilds the menu, toolbar and property bar for the current selectState. It does nothing when
   * the sheet is closed or the application menu is not a MenuGex, which leaves another sheet
   * type's menu untouched.
   */
  private void updateMenus(boolean userAction){
    if (gexEditor == null) return;
    if (isClosed())return;
    if (!(GV.appMenu instanceof MenuGex))return;
    MenuGex menu = (MenuGex)GV.appMenu;

    // Everything is enabled first and then narrowed. selectState -1 means nothing is selected, 3
    // is a row selection from selectedRows, and 4 a column selection from selectedCols.
    menu.setEnable(menu.getMenuItems(), true);

    // The save item and save button follow the changed flag that the tab list keeps for this
    // sheet.
    boolean changed = GVPrjx.tabGlobal.isSheetChanged(this);
    menu.setMenuEnabled(GCPrjx.iFILE_SAVE, changed);

    menu.setMenuEnabled(GCGex.iREDO, gexEditor.canRedo());
    menu.setMenuEnabled(GCGex.iUNDO, gexEditor.canUndo());
    // Every command in CELL_CMDS only needs some selection, so each one follows selectState alone.
    for (int i = 0; i < CELL_CMDS.length; i++) {
      menu.setMenuEnabled(CELL_CMDS[i], selectState != -1);
    }
    menu.setMenuEnabled(GCGex.iROW_HEIGHT,selectState == 3);
    menu.setMenuEnabled(GCGex.iROW_ADJUST,selectState == 3);
    menu.setMenuEnabled(GCGex.iROW_HIDE,selectState == 3);
    menu.setMenuEnabled(GCGex.iROW_VISIBLE,selectState == 3);
    menu.setMenuEnabled(GCGex.iCOL_WIDTH,selectState == 4);
    menu.setMenuEnabled(GCGex.iCOL_ADJUST,selectState == 4);
    menu.setMenuEnabled(GCGex.iCOL_HIDE,selectState == 4);
    menu.setMenuEnabled(GCGex.iCOL_VISIBLE,selectState == 4);
    // Page break and level up or down need whole rows or whole columns.
    boolean isEnable = selectState == 3
      || selectState == 4;
    menu.setMenuEnabled(GCGex.iFORMAT_BREAKPAGE, isEnable);
    menu.setMenuEnabled(GCGex.iLEVEL_UP,isEnable);
    menu.setMenuEnabled(GCGex.iLEVEL_DOWN,isEnable);

    // The break-page check item shows the flag of the first selected row or column. An index
    // outside 1 to the grid's count leaves the item as it was.
    if (selectState == 3
        && !gexEditor.selectedRows.isEmpty()) {
      int startRow = ((Integer)gexEditor.selectedRows.get(0)).intValue();
      if (startRow >= 1
        && startRow <= gexControl.gex.getRowCount()) {
        CalcRowCell rc = gexControl.gex.getRowCell(startRow);
        menu.setBreakPage(rc.isBreakPage());
      }
    }
    else if (selectState == 4
      && !gexEditor.selectedCols.isEmpty()) {
      int startCol = ((Integer)gexEditor.selectedCols.get(0)).intValue();
      if (startCol >= 1
        && startCol <= gexControl.gex.getColCount()) {
        CalcColCell cc = gexControl.gex.getColCell(startCol);
        menu.setBreakPage(cc.isBreakPage());
      }
    }

    // After the tab list refreshes its part of the menu, the property bar, editor text and value
    // table are reloaded from the displayed cell. This happens only while something is selected.
    GVPrjx.tabGlobal.refreshMenu();
    if (selectState != -1) {
      CalcNormalCell nc = gexEditor.getDisplayCell();
      if(nc != null) {
        IByteMap map = gexEditor.getProperty();

        GVPrjx.toolBarProperty.refresh(selectState, map);
        ((EditControl)gexEditor.getComponent()).reloadEditorText();
        // A cell whose expression cannot be calculated shows the error in the value table.
        Object v;
        try {
          v = nc.getValue();
        } catch (RuntimeException e) {
          v = e.getMessage();
        }
        GVPrjx.tableValue.setValue(v);
      }
      ((ToolBarGex)GVPrjx.appTool).refresh(nc);
    }
    // The save, undo, redo and recalc buttons are set after the bar-wide switch, each by its own
    // test. Recalc is turned on in every case.
    ToolBarGex ptb = (ToolBarGex)GVPrjx.appTool;
    ptb.setBarEnabled(selectState != -1);
    ptb.setButtonEnabled(GCPrjx.iFILE_SAVE, changed);
    ptb.setButtonEnabled(GCGex.iUNDO, gexEditor.canUndo());
    ptb.setButtonEnabled(GCGex.iREDO, gexEditor.canRedo());
    ptb.setButtonEnabled(GCGex.iRECALC, true);

    GVPrjx.toolBarProperty.setEnabled((selectState != -1));
  }

  /**
   * Pastes by key. For each visible selected row, the cell in the first selected column is looked
   * up in the copied block's first column. The other copied columns of the matching copied row are
   * written, as expressions, to the visible columns after the selection. Rows with no match stay
   * as they are, and a null copiedMatrix pastes nothing.
   */
  private void pasteValues() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null)
    {
      JOptionPane.showMessageDialog(GV.appFrame,messageManager.getMessage("sheetgex.selecttarget"));
      return;
    }

    Matrix matrix = copiedMatrix();
    if (matrix == null) return;

    // cols includes the key column, so each matching row receives cols - 1 values.
    int cols = matrix.getColSize();

    int startCol = rect.getBeginCol();
    int endCol = rect.getEndCol();

    //判断现有的可见列是否够用
    CalcCellSet gex = gexControl.gex;
    CellSetParser parser = new CellSetParser(gex);
    int size = 0;
    // Counts the visible columns after endCol. Hidden columns are skipped when writing, so only
    // visible ones count as room for the pasted values.
    for (int i = endCol + 1; i <= gex.getColCount(); i++) {
      if (parser.isColVisible(i)) {
        size++;
      }
    }

    // Example: 3 copied columns need 2 visible columns after endCol. With only 1 there, one column
    // is added. The parser is then built again over the grown grid.
    if (cols - 1 > size) {
      AtomicGex addCols = new AtomicGex(gexControl);
      addCols.setType(AtomicGex.ADD_COL);
      addCols.setRect(new CellRect(1, 1, 1, cols - 1 - size));
      gexEditor.executeCmd(addCols);
      parser = new CellSetParser(gex);
    }

    Vector cmds = new Vector();
    int startRow = rect.getBeginRow();
    int endRow = rect.getEndRow();
    for (int i = startRow; i <= endRow; i++) {
      if (!parser.isRowVisible(i)) {
        continue;
      }

      CalcNormalCell nc = gex.getCell(i, startCol);
      int[] indexes = findMatchingRows(matrix,nc);
      if(indexes == null) {
        continue;
      }

      // Writing starts at the first visible column after endCol. Each hidden column met moves the
      // target one column further right.
      int c = endCol + 1;
      for(int j = 1; j < cols; j++){
        while(!parser.isColVisible(c)) {
          c++;
        }

        nc = gex.getCell(i,c);

        // When several copied rows match, only the last one supplies the values.
        Object value = matrix.get(indexes[indexes.length-1],j);
        Object v = null;
        // A copied cell pastes its expression text. If the text is empty, toExp turns its
        // calculated value into an expression, so 12 stays a number and text becomes a string
        // constant. Clipboard text entries are written unchanged.
        if (value instanceof CalcNormalCell) {
          v = ((CalcNormalCell) value).getExpString();

          if (!StringUtils.isValidString(v)) {
            v = toExp(cellValue((CalcNormalCell) value));
          }
        }
        else {
          v = value;
        }

        AtomicCell ac = new AtomicCell(nc);
        ac.setProperty(AtomicCell.CELL_EXP);
        ac.setValue(v);
        cmds.add(ac);
        c++;
      }
    }
    // All cell writes go to the editor in one executeCmd call, separate from the column command
    // above.
    gexEditor.executeCmd(cmds);
  }

  // 复制的格子或剪贴板上的文本，没有时为null
  private static Matrix copiedMatrix() {
    // The stored cell selection is used only while its systemClip still equals the system
    // clipboard text. If a selection exists but is stale, nothing is pasted. Plain clipboard text
    // is parsed only when there is no cell selection at all.
    if (GV.cellSelection != null) {
      return GV.cellSelection.systemClip.equals(GM.clipBoard()) ? GV.cellSelection.matrix : null;
    }
    else if (StringUtils.isValidString(GM.clipBoard())) {
      return GM.string2Matrix(GM.clipBoard());
    }
    return null;
  }

  /**
   * 粘贴为下级行：选中的各可见行在首列的格子与复制的首列相同时，其下插入相符的各行，
   * 复制的其余各列的值写到选区之后的可见列，列不够时追加；作为一步撤销
   */
  private void pasteSubRows() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null) {
      JOptionPane.showMessageDialog(GV.appFrame,messageManager.getMessage("sheetgex.selecttarget"));
      return;
    }
    Matrix matrix = copiedMatrix();
    if (matrix == null) return;

    CalcCellSet gex = gexControl.gex;
    CellSetParser parser = new CellSetParser(gex);
    // Holds one target column per copied column after the key column. A one-column copy gives an
    // empty array, so EXPAND gets rows of zero width.
    int[] targetCols = new int[matrix.getColSize() - 1];
    int n = 0;
    for (int c = rect.getEndCol() + 1; c <= gex.getColCount() && n < targetCols.length; c++) {
      if (parser.isColVisible(c)) targetCols[n++] = c;
    }
    Vector cmds = new Vector();
    // The add-column command is only queued here, so the new column numbers are worked out in
    // advance. With 6 columns and 2 missing targets, they are 7 and 8. The command sits first in
    // the vector, ahead of every EXPAND that uses those numbers.
    if (n < targetCols.length) {
      AtomicGex addCols = new AtomicGex(gexControl);
      addCols.setType(AtomicGex.ADD_COL);
      addCols.setRect(new CellRect(1, 1, 1, targetCols.length - n));
      cmds.add(addCols);
      for (int c = gex.getColCount() + 1; n < targetCols.length; c++) targetCols[n++] = c;
    }
    // Bottom-up, so the rows inserted under one key row leave the key rows above in place.
    for (int i = rect.getEndRow(); i >= rect.getBeginRow(); i--) {
      if (!parser.isRowVisible(i)) continue;
      int[] indexes = findMatchingRows(matrix, gex.getCell(i, rect.getBeginCol()));
      if (indexes == null) continue;
      // Unlike pasteValues, every matching copied row is used, and cells give their values rather
      // than their expression text. values holds one row per match, in copied order.
      Object[][] values = new Object[indexes.length][targetCols.length];
      for (int y = 0; y < indexes.length; y++) {
        for (int j = 0; j < targetCols.length; j++) {
          Object value = matrix.get(indexes[y], j + 1);
          values[y][j] = value instanceof CalcNormalCell ? cellValue((CalcNormalCell) value) : value;
        }
      }
      // STARTROW is the key row. EXPAND receives the target column numbers and the value block.
      HashMap p = new HashMap();
      p.put("STARTROW", new Integer(i));
      p.put("COLS", targetCols);
      p.put("VALUES", values);
      cmds.add(levelCmd(AtomicGex.EXPAND, p));
    }
    executeLevelCmds(cmds);
  }

  /**
   * 值在格子中的表达式：数和布尔值照写，其它的值写成串常量
   */
  static String toExp(Object v) {
    // A null value stays null rather than becoming an empty string constant.
    if (v == null) return null;
    if (v instanceof Number || v instanceof Boolean) return Variant.toString(v);
    return Escape.addEscAndQuote(Variant.toString(v));
  }

  /**
   * Each call replaces the sheet's Context with a new one, attaches it to the grid, then links it
   * to the parent. The order matters because setParentContext reads this.context.
   */
  private void initContext(){
    context = new Context();
    gexControl.gex.setContext(context);
    setParentContext();
  }

  /**
   * Row counterpart of addColumnMerge: a one-row area from beginCol to endCol, with the same
   * rejection of -1 markers and of single cells.
   */
  private void addRowMerge(int beginCol,int endCol,int beginRow,Vector rects){
    if (beginCol <= 0|| endCol <= 0|| beginCol >= endCol)return;
    rects.add(new CellRect(beginRow,beginCol,1,endCol - beginCol + 1));
  }

  /**
   * Adds one such area for each row of rect, all spanning the same columns.
   */
  private void addRowMerges(int beginCol,int endCol,CellRect rect,Vector rects){
    if (beginCol <= 0|| endCol <= 0|| beginCol >= endCol)return;
    for (int i = rect.getBeginRow();i <= rect.getEndRow();i ++){
      rects.add(new CellRect(i,beginCol,1,endCol - beginCol + 1));
    }
  }

  /**
   * Sets or clears the wait cursor on both the top-level window and this frame. While the grid has
   * no top-level ancestor, nothing changes, not even this frame's cursor.
   */
  private void setWaitCursor(boolean enable) {
    if (gexControl.getTopLevelAncestor() == null) return;

    if(enable) {
      gexControl.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(
          Cursor.WAIT_CURSOR));
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    else {
      gexControl.getTopLevelAncestor().setCursor(null);
      setCursor(null);
    }
  }

  /**
   * 计算期间挂起网格页：显示等待光标
   */
  void setSuspended(boolean suspended) {
    setWaitCursor(suspended);
  }

  //导入数据库数据
  private void importFromDatabase() {
    // The query runs only when the dialog closes with OK.
    DialogSQLSrcData dialog = new DialogSQLSrcData();
    dialog.show();
    if(dialog.getOption() != JOptionPane.OK_OPTION) {
      return;
    }

    // Any failure while loading, checked exceptions included, is shown to the user instead of
    // being passed on.
    try {
      loadFromDatabase(dialog.getSQL());
    }
    catch (Throwable ex) {
      GM.showException(ex);
    }
  }

  /**
   * 执行查询，把结果从第一个选中区域的左上格(没有选择时从A1)起写入网格：第一行为字段名，
   * 其后每行一条记录，跳过隐藏的行列；行列不够时追加，写入的格子可以撤销
   * @param sql 对当前数据源执行的查询
   */
  void loadFromDatabase(String sql) throws Exception {
    DBObject dbobj = new DBObject(GV.dsActive.getDBSession());
    Table table = dbobj.query(sql, null, null, null, context);
    // A null table ends the load before the grid is touched.
    if(table == null) {
      return;
    }

    String[] fieldNames = table.dataStruct().getAllFieldNames();

    //填充单元格
    CalcCellSet gex = gexControl.gex;
    CellSetParser parser = new CellSetParser(gex);
    int startRow = 1;
    int startCol = 1;
    CellRect selected = gexEditor.getSelectedRect();
    if(selected != null) {
      startRow = selected.getBeginRow();
      startCol = selected.getBeginCol();
    }

    //覆盖数据前提示
    int tableLength = table.length() + 1;
    boolean isCover = false;
    // The check walks only the visible cells the block would cover. It stops at the grid's edge
    // and at the first cell with expression text.
    for(int i = startRow; i <= gex.getRowCount() && i - startRow < tableLength && !isCover; i++) {
      if(parser.isRowVisible(i)) {
        for(int j = startCol; j <= gex.getColCount() && j - startCol < fieldNames.length; j++) {
          if(parser.isColVisible(j) && StringUtils.isValidString(gex.getCell(i, j).getExpString())) {
            isCover = true;
            break;
          }
        }
      }
    }
    // Asks only when a cell with an expression would be overwritten. Cancel returns before
    // anything has changed.
    if(isCover && JOptionPane.showConfirmDialog(GV.appFrame,
        messageManager.getMessage("sheetgex.querycover"),
        messageManager.getMessage("sheetgex.coverdata"),
        JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
      return;
    }

    //追加行、列
    int rows = 0;
    int cols = 0;
    // rows and cols count the visible rows and columns from the start cell to the grid's end,
    // which is the room the block already has.
    for(int i = startRow; i <= gex.getRowCount(); i++) {
      if(parser.isRowVisible(i)) {
        rows++;
      }
    }
    for(int i = startCol; i <= gex.getColCount(); i++) {
      if(parser.isColVisible(i)) {
        cols++;
      }
    }
    Vector cmds = new Vector();
    // Example: 5 fields with 3 visible columns from startCol add 2 columns at the end. Hidden
    // columns never count as room.
    if(fieldNames.length > cols) {
      AtomicGex ag = new AtomicGex(gexControl);
      ag.setType(AtomicGex.ADD_COL);
      ag.setRect(new CellRect(1, 1, 1, fieldNames.length - cols));
      cmds.add(ag);
    }
    // Each new row is a same-level row added after the last one.
    for(int r = gex.getRowCount(); rows < tableLength; r++, rows++) {
      // Example: with 6 rows, startRow 5 and a 3-record table, rows starts at 2 against a
      // tableLength of 4. Two commands are queued, anchored on rows 6 and 7.
      AtomicGex ag = new AtomicGex(gexControl);
      ag.setType(AtomicGex.ADD_SLAVE);
      ag.setRect(new CellRect(r, 1, 1, 1));
      cmds.add(ag);
    }
    // The added rows and columns must exist before cells are written, so they run as their own
    // command. The parser is then built again over the new grid.
    gexEditor.executeCmd(cmds);
    parser = new CellSetParser(gex);

    // If the start row is hidden, writing begins at the next visible row.
    while(!parser.isRowVisible(startRow)) {
      startRow++;
    }

    cmds = new Vector();
    int row = startRow;
    for(int i = 0; i <= table.length(); i++) {
      while(!parser.isRowVisible(row)) {
        row++;
      }
      // Records are numbered from 1; row 0 is the field names.
      Record record = i == 0 ? null : table.getRecord(i);
      int col = startCol;
      for(int j = 0; j < fieldNames.length; j++) {
        while(!parser.isColVisible(col)) {
          col++;
        }
        // Row 0 writes the field names. Every value passes through toExp, so numbers and booleans
        // stay literal and other values become string constants.
        Object v = i == 0 ? fieldNames[j] : record == null ? null : record.getFieldValue(fieldNames[j]);
        AtomicCell ac = new AtomicCell(gex.getCell(row, col));
        ac.setProperty(AtomicCell.CELL_EXP);
        ac.setValue(toExp(v));
        cmds.add(ac);
        col++;
      }
      row++;
    }
    // All cell writes go out in one executeCmd call, separate from the earlier step that grows the
    // grid.
    gexEditor.executeCmd(cmds);
  }

  /**
   * Opens the format dialog with the displayed cell's format, read from its source cell, and
   * applies the result only on OK. With no displayed cell it just shows a message.
   */
  private void setCellFormat() {
    CalcNormalCell nc = gexEditor.getDisplayCell();

    if(nc == null) {
      JOptionPane.showMessageDialog(this, messageManager.getMessage("sheetgex.selectcell"));
      return;
    }

    DialogCellFormat dialog = new DialogCellFormat();
    String formatText = nc.getSourceCell().getFormat();
    if(StringUtils.isValidString(formatText)) {
      dialog.setFormat(formatText);
    }
    dialog.show();
    if(dialog.getOption() != JOptionPane.OK_OPTION) {
      return;
    }

    // Every selected cell that is not ignorable receives the same format.
    if (gexEditor.setProperty((byte) 1, AtomicCell.CELL_FORMAT, dialog.getFormat())) markChanged();
  }

  /**
   * Sets the editor's changed flag and repaints only the content view. Callers here use it after
   * setProperty returns true or after changing row or column cells directly.
   */
  private void markChanged() {
    gexEditor.setDataChanged(true);
    gexControl.contentView.repaint();
  }

  /**
   * Builds merge areas from row levels inside the selection, or from column levels when the
   * dialog's isRow is false. A row at the chosen level opens a group, deeper rows extend it, and a
   * shallower row or the next row at that level closes it. Without isUp, the level row heads its
   * group: levels 1,2,2,1 on rows 2 to 5 with level 1 merge rows 2 to 4 in each selected column.
   */
  private void mergeByLevel() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null)
    {
      JOptionPane.showMessageDialog(this,messageManager.getMessage("sheetgex.selectrect"));
      return;
    }

    DialogSpecialMerge dialog = new DialogSpecialMerge((byte) 0);
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) {
      return;
    }
    int level = dialog.getLevel();
    boolean isRepeat = dialog.isUp();
    boolean isFormer = dialog.isRow();

    CalcCellSet cellSet = gexControl.getCellSet();
    Vector areas = new Vector();
    // isFormer builds areas that span rows, one per selected column. Otherwise the areas span
    // columns, one per selected row.
    if(isFormer){
      int startRow = -1;
      int endRow = -1;
      int rowLevel;
      // Upward scan: arguments go in as (endRow, startRow) because endRow is the upper row.
      // Example: rows 1 to 4 with levels 2,2,1,2 and level 1. Row 4 finds no open group, row 3
      // opens one, rows 2 and 1 extend it, and reaching the first selected row adds rows 1 to 3.
      if(isRepeat)
      {
        for(int i = rect.getEndRow(); i >= rect.getBeginRow(); i--){
          rowLevel = cellSet.getRowCell(i).getLevel();
          if(rowLevel == level)
          {
            addColumnMerges(endRow,startRow,rect,areas);
            startRow = i;
            endRow = -1;
          }
          else if(rowLevel < level)
          {
            addColumnMerges(endRow,startRow,rect,areas);
            startRow = -1;
            endRow = -1;
          }
          else if(rowLevel > level && startRow != -1)
          {
            endRow = i;
            if(i == rect.getBeginRow())
              addColumnMerges(endRow,startRow,rect,areas);
          }
        }
      }
      else{
        // Downward scan: an open group closes at the next row of the same level, at a shallower
        // row, or at the last selected row when that row is deeper. A level row with no deeper
        // rows after it gives nothing, because addColumnMerges drops single rows.
        for(int i = rect.getBeginRow(); i <= rect.getEndRow(); i++){
          rowLevel = cellSet.getRowCell(i).getLevel();
          if(rowLevel == level)
          {
            addColumnMerges(startRow,endRow,rect,areas);
            startRow = i;
            endRow = -1;
          }
          else if(rowLevel < level)
          {
            addColumnMerges(startRow,endRow,rect,areas);
            startRow = -1;
            endRow = -1;
          }
          else if(rowLevel > level && startRow != -1)
          {
            endRow = i;
            if(i == rect.getEndRow())
              addColumnMerges(startRow,endRow,rect,areas);
          }
        }
      }
    }
    else{
      int startCol = -1;
      int endCol = -1;
      int colLevel;
      // Column form of the same two scans, using column levels and addRowMerges.
      if(isRepeat)
      {
        for(int i = rect.getEndCol(); i >= rect.getBeginCol(); i--){
          colLevel = cellSet.getColCell(i).getLevel();
          if(colLevel == level)
          {
            addRowMerges(endCol,startCol,rect,areas);
            startCol = i;
            endCol = -1;
          }
          else if(colLevel < level)
          {
            addRowMerges(endCol,startCol,rect,areas);
            startCol = -1;
            endCol = -1;
          }
          else if(colLevel > level && startCol != -1)
          {
            endCol = i;
            if(i == rect.getBeginCol())
              addRowMerges(endCol,startCol,rect,areas);
          }
        }
      }
      else{
        for(int i = rect.getBeginCol(); i <= rect.getEndCol(); i++){
          colLevel = cellSet.getColCell(i).getLevel();
          if(colLevel == level)
          {
            addRowMerges(startCol,endCol,rect,areas);
            startCol = i;
            endCol = -1;
          }
          else if(colLevel < level)
          {
            addRowMerges(startCol,endCol,rect,areas);
            startCol = -1;
            endCol = -1;
          }
          else if(colLevel > level && startCol != -1){
            endCol = i;
            if(i == rect.getEndCol())
              addRowMerges(startCol,endCol,rect,areas);
          }
        }
      }

    }
    // The editor is called only when at least one area was found, so an empty result does not mark
    // the sheet changed.
    if(!areas.isEmpty())
    {
      //是否需要检查以前的合并情况
      gexEditor.mergeRect(areas);
      markChanged();
    }

  }

  /**
   * Merges runs of cells with equal expression text. Runs go down each selected column when isRow
   * is true, otherwise across each selected row. The texts are compared, not the calculated
   * values.
   */
  private void mergeSameValue() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null)
    {
      JOptionPane.showMessageDialog(this,messageManager.getMessage("sheetgex.selectrect"));
      return;
    }
    DialogSpecialMerge dialog = new DialogSpecialMerge((byte) 1);
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION)
      return;

    boolean isFormer = dialog.isRow();

    CalcCellSet cellSet = gexControl.getCellSet();
    Vector areas = new Vector();
    String formerStr = null;
    CalcNormalCell cell = null;
    int startPos = -1;
    int endPos = -1;
    if (isFormer) {
      for (int i = rect.getBeginCol(); i <= rect.getEndCol(); i++) {
        formerStr = null;
        startPos = -1;
        endPos = -1;
        // Example down a column: a, a, b, b gives rows 1 to 2 and rows 3 to 4. endPos keeps its
        // old value when a new run starts, but that value is below the new startPos, so
        // addColumnMerge rejects it while the run is one cell long.
        for (int j = rect.getBeginRow(); j <= rect.getEndRow(); j++) {
          cell = cellSet.getCell(j, i);
          if(cell == null){
            addColumnMerge(startPos, endPos, i, areas);
            startPos = -1;
            endPos = -1;
          }
          else if (formerStr == null) {
            formerStr = cell.getExpString();
            startPos = j;
          }
          else if (formerStr.equals(cell.getExpString())) {
            endPos = j;
            if (j == rect.getEndRow()) {
              addColumnMerge(startPos, endPos, i, areas);
            }
          }
          else{
            addColumnMerge(startPos, endPos, i, areas);
            formerStr = cell.getExpString();
            startPos = j;
          }
        }
      }
    }
    else {
      for (int i = rect.getBeginRow(); i <= rect.getEndRow(); i++) {
        startPos = -1;
        endPos = -1;
        formerStr = null;
        for (int j = rect.getBeginCol(); j <= rect.getEndCol(); j++) {
          cell = cellSet.getCell(i, j);
          if(cell == null){
            addRowMerge(startPos, endPos, i, areas);
            startPos = -1;
            endPos = -1;
          }
          else if (formerStr == null) {
            formerStr = cell.getExpString();
            startPos = j;
          }
          else if (formerStr.equals(cell.getExpString())) {
            endPos = j;
            if (j == rect.getEndCol()) {
              addRowMerge(startPos, endPos, i, areas);
            }
          }
          else
          {
            addRowMerge(startPos, endPos, i, areas);
            formerStr = cell.getExpString();
            startPos = j;
          }
        }
      }
    }
    if(!areas.isEmpty())
    {
      //是否需要检查以前的合并情况
      gexEditor.mergeRect(areas);
      markChanged();
    }
  }
  /**
   * Merges each non-empty cell with the empty cells beside it, per column when isRow is true,
   * otherwise per row. Without isUp, the non-empty cell is the top or left of its area and the
   * empty cells after it join. With isUp, the scan runs backward and empty cells join the
   * non-empty cell after them.
   */
  private void mergeNonEmpty() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null)
    {
      JOptionPane.showMessageDialog(this,messageManager.getMessage("sheetgex.selectrect"));
      return;
    }
    DialogSpecialMerge dialog = new DialogSpecialMerge((byte) 2);
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) {
      return;
    }
    boolean isRepeat = dialog.isUp();//是否以首单元格为准
    boolean isFormer = dialog.isRow();//是否按行合并

    CalcCellSet cellSet = gexControl.getCellSet();
    Vector areas = new Vector();
    CalcNormalCell cell = null;
    int startPos = -1;
    int endPos = -1;
    if(isFormer){
      if(isRepeat)//以首单元格为准
      {
        for(int i = rect.getBeginCol();i <= rect.getEndCol();i ++) {
          startPos = -1;
          endPos = -1;

          // Example, isUp on rows 1 to 4 holding blank, blank, x, y. Scanning from row 4, y opens
          // a run. x closes that run at one cell and opens another. Rows 2 and 1 extend it, and
          // reaching the first row adds rows 1 to 3.
          for(int j = rect.getEndRow();j >= rect.getBeginRow(); j--) {
            cell = cellSet.getCell(j, i);
            if (cell == null) {
              addColumnMerge(endPos, startPos, i, areas);
            }
            else if (! (StringUtils.isValidString(cell.getExpString()))) {
              endPos = j;
              if (j == rect.getBeginRow()) {
                addColumnMerge(endPos, startPos, i, areas);
              }
            }
            else {
              addColumnMerge(endPos, startPos, i, areas);
              startPos = j;
              endPos = -1;
            }
          }
        }
      } else{
        for(int i = rect.getBeginCol(); i <= rect.getEndCol(); i ++){
          startPos = -1;
          endPos = -1;

          // Example without isUp: x, blank, blank, y on rows 1 to 4 merges rows 1 to 3. Blank
          // cells before the first non-empty cell join nothing, because startPos is still -1.
          for(int j = rect.getBeginRow(); j <= rect.getEndRow(); j ++) {
            cell = cellSet.getCell(j, i);
            if(cell == null) {
              addColumnMerge(startPos, endPos, i, areas);
            }
            else if(!(StringUtils.isValidString(cell.getExpString()))) {
              endPos = j;
              if(j == rect.getEndRow()){
                addColumnMerge(startPos, endPos, i, areas);
              }
            }
            else{
              addColumnMerge(startPos, endPos, i, areas);
              startPos = j;
              endPos = -1;
            }
        }
      }
     }
    }
    else{
      if(isRepeat){//以首单元格为准
        for (int i = rect.getBeginRow(); i <= rect.getEndRow(); i ++){
          startPos = -1;
          endPos = -1;
          for(int j = rect.getEndCol();j >= rect.getBeginCol();j --){
            cell = cellSet.getCell(i, j);
            if(cell == null) addRowMerge(endPos,startPos,i,areas);
            else if(!(StringUtils.isValidString(cell.getExpString()))) {
              endPos = j;
              if(j == rect.getBeginCol()) addRowMerge(endPos,startPos,i,areas);
            }
            else {
              addRowMerge(endPos,startPos,i,areas);
              startPos = j;
              endPos = -1;
            }
          }
        }
      }
      else{//以尾单元格为准
        for(int i = rect.getBeginRow();i <= rect.getEndRow();i ++){
          startPos = -1;
          endPos = -1;
          for(int j = rect.getBeginCol();j <= rect.getEndCol();j ++){
            cell = cellSet.getCell(i, j);
            if(cell == null) addRowMerge(startPos,endPos,i,areas);
            else if(!(StringUtils.isValidString(cell.getExpString()))) {
              endPos = j;
              if(j == rect.getEndCol()) addRowMerge(startPos,endPos,i,areas);
            }
            else{
              addRowMerge(startPos,endPos,i,areas);
              startPos = j;
              endPos = -1;
            }
          }
        }
      }
    }
    if(!areas.isEmpty()){
      //是否需要检查以前的合并情况
      gexEditor.mergeRect(areas);
      markChanged();
    }
  }

  private void runSelectedCells(){
    // Runs on the event thread after the commands that led here; RunSelectedCellsRunnable
    // commits the pending edit first.
    Thread t = new DelayInvokeThread3(this, new RunSelectedCellsRunnable(this));
    Thread.yield();
    t.start();
  }

  //提升/降低层次
  private void changeSelectedLevel(boolean isAdd) {
    // Any other selectState leaves the levels unchanged.
    switch (selectState) {
      case 3:
        changeRowLevel(isAdd);
        break;
      case 4:
        changeColLevel(isAdd);
        break;
    }
  }

  private void changeColLevel(boolean isAdd) {
    Vector cols = gexEditor.selectedCols;
    CalcCellSet gex = gexControl.getCellSet();

    CellSetParser parser = new CellSetParser(gex);

    // isAdd lowers the stored level number by one and stops at 0; otherwise the number grows by
    // one. Example: level 2 becomes 1 with isAdd and 3 without. Hidden columns keep their level.
    Vector cmds = new Vector();
    for(int i = 0; i < cols.size(); i++) {
      int col = ((Number)cols.get(i)).intValue();
      CalcColCell cc = gex.getColCell(col);
      int level = cc.getLevel();
      if(!parser.isColVisible(col) || (isAdd && level == 0)) {
        continue;
      }
      AtomicCell ac = new AtomicCell(cc);
      ac.setProperty(AtomicCell.COL_LEVEL);
      ac.setValue(new Integer(isAdd ? level - 1 : level + 1));
      cmds.add(ac);
    }
    gexEditor.executeCmd(cmds);
    // The grid is reset after the level commands run, so values are calculated again against the
    // new levels.
    rerunCellSet();
  }

  private void changeRowLevel(boolean isAdd) {
    Vector rows = gexEditor.selectedRows;
    CalcCellSet gex = gexControl.getCellSet();

    CellSetParser parser = new CellSetParser(gex);

    // Same rule as for columns: isAdd lowers the level number, never below 0. Copies of one
    // design row share its level, so each design row is changed once.
    Vector cmds = new Vector();
    // done holds the source cells already handled. Two selected rows sharing a source cell yield
    // one command, taken from the first of them.
    Vector done = new Vector();
    for(int i = 0; i < rows.size(); i++) {
      int row = ((Number)rows.get(i)).intValue();
      CalcRowCell rc = gex.getRowCell(row);
      int level = rc.getLevel();
      if(!parser.isRowVisible(row) || (isAdd && level == 0) || done.contains(rc.getSourceCell())) {
        continue;
      }
      done.add(rc.getSourceCell());
      AtomicCell ac = new AtomicCell(rc);
      ac.setProperty(AtomicCell.ROW_LEVEL);
      ac.setValue(new Integer(isAdd ? level - 1 : level + 1));
      cmds.add(ac);
    }
    gexEditor.executeCmd(cmds);
    rerunCellSet();
  }

  // 各列的列名A、B、C……
  private String[] columnNames() {
    // One name per grid column; index 0 holds column 1's name.
    String[] names = new String[gexControl.gex.getColCount()];
    for (int i = 0; i < names.length; i++) names[i] = CellLocation.toCol(i + 1);
    return names;
  }

  private int[] columnNos() {
    // Column numbers from 1 to the count, the list the group, enum, align and expand dialogs
    // choose from.
    int[] cols = new int[gexControl.gex.getColCount()];
    for (int i = 0; i < cols.length; i++) cols[i] = i + 1;
    return cols;
  }

  // 第一个选中行的层次，对话框以它开始
  private int selectedLevel() {
    // Without a selection, the dialogs start at level 0.
    CellRect rect = gexEditor.getSelectedRect();
    return rect == null ? 0 : gexControl.gex.getRowLevel(rect.getBeginRow());
  }

  // 最后一个有表达式或值的行，空表为0
  private int getLastDataRow() {
    // Scans from the last row upward and, within each row, from the last column leftward. It
    // returns the first row with expression text or a non-null value. A grid with no such cell
    // gives 0, so levelParams then asks for rows 1 to 0.
    CalcCellSet gex = gexControl.gex;
    for (int r = gex.getRowCount(); r > 0; r--) {
      for (int c = gex.getColCount(); c > 0; c--) {
        CalcNormalCell cell = gex.getCell(r, c);
        if (StringUtils.isValidString(cell.getExpString()) || cell.getValue(false) != null) return r;
      }
    }
    return 0;
  }

  /**
   * 层次操作的参数：选中整行时为选中的行，否则为第1行到最后有数据的行
   */
  private HashMap levelParams(int level, boolean isSubDown) {
    CellRect rect = gexEditor.getSelectedRect();
    // Whole rows count only when the editor lists selected rows and a rectangle exists. A cell
    // selection, even one spanning several rows, falls back to the data range.
    boolean isRows = gexEditor.selectedRows.size() > 0 && rect != null;
    HashMap p = new HashMap();
    p.put("STARTROW", new Integer(isRows ? rect.getBeginRow() : 1));
    p.put("ENDROW", new Integer(isRows ? rect.getEndRow() : getLastDataRow()));
    p.put("LEVEL", new Integer(level));
    p.put("ISSUBDOWN", Boolean.valueOf(isSubDown));
    return p;
  }

  /**
   * Wraps the parameter map as the value of a new AtomicGex of the given type on this sheet's
   * control.
   */
  private AtomicGex levelCmd(byte type, HashMap params) {
    AtomicGex cmd = new AtomicGex(gexControl);
    cmd.setType(type);
    cmd.setValue(params);
    return cmd;
  }

  // 作为一步撤销执行，出错时提示
  private void executeLevelCmds(Vector cmds) {
    try {
      gexEditor.executeCmd(cmds);
    } catch (Throwable th) {
      GM.showException(th);
    }
    // Repaints even when a command threw, after the error has been shown.
    gexControl.repaint();
  }

  //按列排序
  private void sortColumns() {
    // The dialog offers columns by letter and starts at the first selected row's level. An empty
    // column choice cancels.
    DialogColumnSort dialog = new DialogColumnSort(columnNames());
    dialog.init(selectedLevel());
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) return;
    int[] cols = dialog.getSortColumnNos();
    if (cols.length == 0) return;

    HashMap p = levelParams(dialog.getLayer(), dialog.isSubDown());
    p.put("COLS", cols);
    p.put("ISDESC", dialog.getSortDescs());
    Vector cmds = new Vector();
    cmds.add(levelCmd(AtomicGex.SORT, p));
    executeLevelCmds(cmds);
  }

  /**
   * 筛选：按条件，或按位置(isSeq)隐藏层次行
   */
  private void filterRows(boolean isSeq) {
    DialogCalcFilter dialog = new DialogCalcFilter(true, isSeq);
    dialog.setLayer(selectedLevel());
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) return;
    Object filter = dialog.getFilter();
    // A condition filter needs non-empty expression text. A position filter goes ahead with
    // whatever the dialog gave.
    if (!isSeq && !StringUtils.isValidString(filter)) return;

    // The row range comes from levelParams. The filter then goes in as COUNT or EXP: a Double of
    // 25 becomes COUNT 0.25, and any other value is COUNT for a position filter and EXP for a
    // condition filter.
    HashMap p = levelParams(dialog.getLayer(), dialog.isSubDown());
    p.put("OPT", dialog.getOpts());
    // The dialog gives the scale in percent.
    if (filter instanceof Double) p.put("COUNT", new Double(((Double) filter).doubleValue() * 0.01));
    else p.put(isSeq ? "COUNT" : "EXP", filter);
    Vector cmds = new Vector();
    cmds.add(levelCmd(AtomicGex.FILTER, p));
    executeLevelCmds(cmds);
  }

  //选出满足条件的行(连同下级行)
  private void selectFilteredRows() {
    DialogCalcFilter dialog = new DialogCalcFilter(false, false);
    dialog.setLayer(selectedLevel());
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION || !StringUtils.isValidString(dialog.getFilter())) return;

    // The filter is compiled as an Expression over the grid and its own context, and gex.select
    // tries it on the levelParams range with the dialog's level and options.
    CalcCellSet gex = gexControl.gex;
    HashMap p = levelParams(dialog.getLayer(), dialog.isSubDown());
    int[] rows;
    try {
      rows = gex.select(new Expression(gex, gex.getContext(), (String) dialog.getFilter()),
          ((Integer) p.get("STARTROW")).intValue(), ((Integer) p.get("ENDROW")).intValue(),
          dialog.getLayer(), dialog.isSubDown(), dialog.getOpts());
    } catch (Throwable th) {
      GM.showException(th);
      return;
    }
    // The old selection is cleared only after select succeeds, so an error keeps it. Each returned
    // row becomes a full-width area and a selected row, and fireRegionSelect then reports the new
    // selection.
    gexControl.clearSelectedAreas();
    for (int i = 0; i < rows.length; i++) {
      gexControl.addSelectedArea(new Area(rows[i], 1, rows[i], gex.getColCount()), false);
      gexControl.addSelectedRow(new Integer(rows[i]));
    }
    gexControl.fireRegionSelect(false);
    gexControl.repaint();
  }

  //按相等的值分组，可先按分组列升序排序
  private void groupColumns() {
    DialogCalcGroup dialog = new DialogCalcGroup(columnNos());
    dialog.init(gexEditor.getSelectedRect(), selectedLevel());
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) return;
    int[] cols = dialog.getGroupColumns();
    // A null column list from the dialog cancels.
    if (cols == null) return;

    HashMap p = levelParams(dialog.getLayer(), dialog.isSubDown());
    p.put("COLS", cols);
    Vector cmds = new Vector();
    // One row per group only hides the repeated rows, without sorting.
    if (dialog.isOne()) p.put("ISONE", Boolean.TRUE);
    else if (dialog.isSort()) {
      // The sort map copies the parameters and gets an all-false ISDESC array, so the optional
      // sort is ascending on every group column. It is queued before GROUP in the same vector.
      HashMap sort = new HashMap(p);
      sort.put("ISDESC", new boolean[cols.length]);
      cmds.add(levelCmd(AtomicGex.SORT, sort));
    }
    cmds.add(levelCmd(AtomicGex.GROUP, p));
    executeLevelCmds(cmds);
  }

  /**
   * 按复制的格子分组：isEnum为false时按首列的值，为true时按首列的条件，末列为组名
   */
  private void groupByCopied(boolean isEnum) {
    // Uses only a cell selection copied inside the application. Clipboard text is not parsed here,
    // unlike in copiedMatrix.
    Matrix m = GV.cellSelection == null ? null : GV.cellSelection.matrix;
    if (m == null || m.getRowSize() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame,
          messageManager.getMessage(isEnum ? "sheetgex.cantgroupenum" : "sheetgex.cantgroupalign"));
      return;
    }
    Object[] values = new Object[m.getRowSize()];
    String[] exps = new String[values.length];
    String[] names = new String[values.length];
    // Each copied row gives a value and expression text from its first column and a name from its
    // last. With a single copied column, the name is the first column's expression text.
    for (int i = 0; i < values.length; i++) {
      Object first = m.get(i, 0), last = m.get(i, m.getColSize() - 1);
      values[i] = first instanceof CalcNormalCell ? cellValue((CalcNormalCell) first) : first;
      exps[i] = first instanceof CalcNormalCell ? ((CalcNormalCell) first).getExpString() : String.valueOf(first);
      names[i] = last instanceof CalcNormalCell ? ((CalcNormalCell) last).getExpString() : String.valueOf(last);
    }

    int col, layer;
    boolean isSort, isSubDown;
    String opt;
    // Align grouping names its groups by the first-column values themselves.
    Object[] groupNames = values;
    if (isEnum) {
      DialogGroupEnum dialog = new DialogGroupEnum(columnNos());
      dialog.init(gexEditor.getSelectedRect(), selectedLevel());
      dialog.show();
      if (dialog.getOption() != JOptionPane.OK_OPTION) return;
      col = dialog.getColumn();
      layer = dialog.getLayer();
      isSort = dialog.isSort();
      isSubDown = dialog.isSubDown();
      opt = dialog.getOpt();
      // A name for the other rows makes one more group, which takes the rows no condition picks.
      groupNames = names;
      String others = dialog.getEmptyGroupName();
      if (StringUtils.isValidString(others)) {
        // Example: three copied rows plus an others name give four names, with the extra one last.
        groupNames = new String[names.length + 1];
        System.arraycopy(names, 0, groupNames, 0, names.length);
        groupNames[names.length] = others;
      }
    } else {
      DialogGroupAlign dialog = new DialogGroupAlign(columnNos());
      dialog.init(gexEditor.getSelectedRect(), selectedLevel());
      dialog.show();
      if (dialog.getOption() != JOptionPane.OK_OPTION) return;
      col = dialog.getColumn();
      layer = dialog.getLayer();
      isSort = dialog.isSort();
      isSubDown = dialog.isSubDown();
      opt = dialog.getOpt();
    }

    HashMap p = levelParams(layer, isSubDown);
    Vector cmds = new Vector();
    // The optional sort is ascending on the single grouping column. It uses the same row range and
    // level and is queued ahead of GROUP.
    if (isSort) {
      HashMap sort = new HashMap(p);
      sort.put("COLS", new int[] {col});
      sort.put("ISDESC", new boolean[1]);
      cmds.add(levelCmd(AtomicGex.SORT, sort));
    }
    p.put("COL", new Integer(col));
    // Enum grouping sends the first-column expression texts as conditions; align grouping sends
    // the first-column values.
    p.put(isEnum ? "EXPS" : "VALUES", isEnum ? (Object) exps : values);
    p.put("NAMES", groupNames);
    p.put("OPT", opt);
    cmds.add(levelCmd(AtomicGex.GROUP, p));
    executeLevelCmds(cmds);
  }

  //把选中行中值为序列的格子展开成行
  private void expandData() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null) {
      JOptionPane.showMessageDialog(this, messageManager.getMessage("sheetgex.selectcell"));
      return;
    }
    DialogCalcExpand dialog = new DialogCalcExpand(columnNos());
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) return;
    int[] cols = dialog.getExpandColumns();
    if (cols == null) return;

    // Only the first selected row goes in, as STARTROW. Unlike levelParams, the map has no ENDROW
    // or level.
    HashMap p = new HashMap();
    p.put("STARTROW", new Integer(rect.getBeginRow()));
    p.put("COLS", cols);
    p.put("OPT", dialog.getOpts());
    Vector cmds = new Vector();
    cmds.add(levelCmd(AtomicGex.EXPAND, p));
    executeLevelCmds(cmds);
  }

  // The values are calculated again when they are next shown.
  private void rerunCellSet(){
    gexControl.gex.reset();
    gexControl.repaint();
  }

  /**
   * 显示设置：显示到第几层，哪些层只显示主行；先显示所有的行再按设置隐藏，作为一步撤销
   */
  private void viewSetup() {
    CalcCellSet gex = gexControl.gex;
    // maxLevel is the deepest row level in the grid, which the dialog receives with the current
    // settings.
    int maxLevel = 0;
    for (int r = 1; r <= gex.getRowCount(); r++) {
      maxLevel = Math.max(maxLevel, gex.getRowLevel(r));
    }
    DialogViewSetup dialog = new DialogViewSetup();
    dialog.setConfig(viewLevel, maxLevel, viewMasterLevels);
    dialog.show();
    // This dialog confirms with YES_OPTION, not OK_OPTION.
    if (dialog.getOption() != JOptionPane.YES_OPTION) return;

    // The choices are stored before the commands run, so the next dialog opens with them even if a
    // command fails.
    viewLevel = dialog.getViewLevel();
    viewMasterLevels = dialog.getMasterLevels();
    Vector cmds = new Vector();
    // Only rows hidden right now get a ROW_VISIBLE command. Rows already shown add nothing to the
    // vector.
    for (int r = 1; r <= gex.getRowCount(); r++) {
      CalcRowCell rc = gex.getRowCell(r);
      if (!rc.isVisible()) {
        AtomicCell ac = new AtomicCell(rc);
        ac.setProperty(AtomicCell.ROW_VISIBLE);
        ac.setValue(Boolean.TRUE);
        cmds.add(ac);
      }
    }
    cmds.add(gexEditor.getViewLevelCmd(viewLevel));
    // A null master-level list adds no command, leaving only the level limit.
    if (viewMasterLevels != null) {
      cmds.add(gexEditor.getViewMasterLevelsCmd(viewMasterLevels));
    }
    gexEditor.executeCmd(cmds);
  }

  /**
   * 选中的行(列)前分页，菜单项的选中状态表示要设置还是取消
   */
  private void breakPage() {
    boolean isBreak = true;
    // When the application menu is not a MenuGex, the flag defaults to setting a break.
    if (GV.appMenu instanceof MenuGex) {
      isBreak = ((MenuGex) GV.appMenu).isBreakPage();
    }
    // The flag is set directly on the row or column cells, not through executeCmd. Any selection
    // other than rows or columns returns before markChanged.
    if (selectState == 3) {
      for (int i = 0; i < gexEditor.selectedRows.size(); i++) {
        gexControl.gex.getRowCell(((Number) gexEditor.selectedRows.get(i)).intValue()).setBreakPage(isBreak);
      }
    } else if (selectState == 4) {
      for (int i = 0; i < gexEditor.selectedCols.size(); i++) {
        gexControl.gex.getColCell(((Number) gexEditor.selectedCols.get(i)).intValue()).setBreakPage(isBreak);
      }
    } else {
      return;
    }
    markChanged();
  }

  // 格子的一个副本，对话框在它上面修改，不改动网格
  private static CalcNormalCell detachedCopy(CalcNormalCell cell) {
    // The dialogs receive a new CalcNormalCell around a new NormalCell built from the source cell,
    // not the grid's own cell object.
    return new CalcNormalCell(new NormalCell(cell.getSourceCell()));
  }

  /**
   * 把属性值设到选中的各格子上(跳过隐藏的和被合并掉的)，作为一步撤销
   */
  private void setSelectedCells(byte[] properties, Object[] values) {
    // properties and values are paired by index. Example: the font command sets six properties, so
    // four selected cells give 24 commands, all in one executeCmd call.
    CellSetParser parser = new CellSetParser(gexControl.gex);
    Vector cells = ControlUtils.listSelectedCells(gexEditor.getSelectedRects());
    Vector cmds = new Vector();
    for (int i = 0; i < cells.size(); i++) {
      CellLocation cp = (CellLocation) cells.get(i);
      if (gexEditor.isCellIgnoreable(parser, cp)) {
        continue;
      }
      CalcNormalCell nc = gexControl.gex.getCell(cp.getRow(), cp.getCol());
      for (int p = 0; p < properties.length; p++) {
        AtomicCell ac = new AtomicCell(nc);
        ac.setProperty(properties[p]);
        ac.setValue(values[p]);
        cmds.add(ac);
      }
    }
    gexEditor.executeCmd(cmds);
  }

  public void calculate()
  {
    // Runs on the event thread after the current event. RecalcRunnable gives the sheet a fresh
    // context, loads the parameters into it and recalculates the session.
    Thread t = new DelayInvokeThread2(this, new RecalcRunnable(this));
    Thread.yield();
    t.start();
  }

  /**
   * The live menu entry is keyed by the file name, so the old name is removed before fileName
   * changes.
   */
  public void changeFileName(String newName){
    GV.appMenu.removeLiveMenu(fileName);
    GV.appMenu.addLiveMenu(newName);
    fileName = newName;
    setTitle(newName);
  }

  /**
   * Text still being typed in the cell editor is accepted before the tab list disposes the sheet.
   * The method always reports success.
   */
  public boolean close()
  {
    ((EditControl)gexEditor.getComponent()).acceptText();
    GVPrjx.tabGlobal.disposeSheet(this);
    dispose();
    return true;
  }

  public void commandExcuted()
  {
    // Runs after each editor command, on the event thread once the command's event is done.
    // With auto-calc on, RefreshAfterCalcRunnable also starts a calculation.
    Thread t = new DelayInvokeThread(this, new RefreshAfterCalcRunnable(this));
    Thread.yield();
    t.start();
  }

  public void dialogPrint(){
    // Pages are built from the grid and the sheet's printSetup. Errors while opening the print
    // frame are shown rather than thrown.
    PageBuilderCalc pb = new PageBuilderCalc(gexControl.gex, printSetup, null);
    try {
      PrintFrameCalc printFrame = new PrintFrameCalc(pb);
      printFrame.show();
    } catch(Throwable e)
    {
      GM.showException(e);
    }
  }

  public void dialogPrintProperty(){
    DialogPrintSetup dlg = new DialogPrintSetup();
    dlg.setPrintSetup(printSetup);
    dlg.show();
    if (dlg.getOption() != JOptionPane.OK_OPTION) return;

    // On OK the sheet keeps the setup object the dialog returns, and later prints use it.
    printSetup = dlg.getPrintSetup();
  }

  /**
   * Dispatches a menu or toolbar command code; codes not listed do nothing.
   */
  public void executeCmd(short cmd)
  {
    switch (cmd)
    {
    case GCGex.iFILE_PRINTSETUP :
      dialogPrintProperty();
      break;

    case GCGex.iFILE_PRINT :
      dialogPrint();
      break;

    case GCGex.iUNDO :
      gexEditor.undo();
      break;

    case GCGex.iREDO :
      gexEditor.redo();
      break;

    case GCGex.iVIEW_SETUP :
    case GCGex.iLEVEL_HIDE :
      viewSetup();
      break;

    case GCGex.iINSERT_SLAVE :
      gexEditor.insertSlave();
      break;

    case GCGex.iADD_SLAVE :
      gexEditor.addSlave();
      break;

    case GCGex.iADD_SLAVE_AFTERSUB :
      gexEditor.addSlaveAfterSub();
      break;

    case GCGex.iREMOVE_SLAVE :
      gexEditor.removeSlave();
      break;

    case GCGex.iADD_CHILD :
      gexEditor.addChild();
      break;

    case GCGex.iREMOVE_MASTER :
      gexEditor.removeMaster();
      break;

    case GCGex.iINSERT_COL :
      gexEditor.insertCol();
      break;

    case GCGex.iREMOVE_COL :
      gexEditor.removeCol();
      break;

    case GCGex.iINSERT_PEERCOL :
      gexEditor.insertPeerCol();
      break;

    case GCGex.iADD_COL :
      gexEditor.addCol();
      break;

    case GCGex.iREMOVE_PEERCOL :
      gexEditor.removePeerCol();
      break;

    case GCGex.iINSERT_BAND :
      gexEditor.insertBand();
      break;

    case GCGex.iADD_BAND :
      gexEditor.addBand();
      break;

    case GCGex.iREMOVE_BAND :
      gexEditor.removeBand();
      break;

    case GCGex.iROW_HEIGHT:
      // The dialog opens with the first selected row's height. On OK, the editor's setRowHeight
      // receives the new value.
      CellRect cellRect = gexEditor.getSelectedRect();
      int rowNo = cellRect.getBeginRow();
      float rowHeight = (gexControl.gex.getRowCell(rowNo)).getHeight();

      DialogRowHeight dialogRowHeight = new DialogRowHeight(true,rowHeight);
      dialogRowHeight.show();
      if(dialogRowHeight.getOption() == JOptionPane.OK_OPTION)
      {
        rowHeight = dialogRowHeight.getRowHeight();
        gexEditor.setRowHeight(rowHeight);
      }
      break;

    case GCGex.iROW_ADJUST:
      gexEditor.adjustRowHeight();
      break;

    case GCGex.iROW_HIDE:
      gexEditor.setRowVisible(false);
      break;

    case GCGex.iROW_VISIBLE:
      gexEditor.setRowVisible(true);
      break;

    case GCGex.iCOL_WIDTH:
      cellRect = gexEditor.getSelectedRect();
      int colNo = cellRect.getBeginCol();
      float colWidth = (gexControl.gex.getColCell(colNo)).getWidth();

      // The height dialog is reused for widths by passing false; its getRowHeight then returns the
      // width.
      DialogRowHeight dialogColWidth = new DialogRowHeight(false,colWidth);
      dialogColWidth.show();
      if(dialogColWidth.getOption() == JOptionPane.OK_OPTION)
      {
        colWidth = dialogColWidth.getRowHeight();
        gexEditor.setColumnWidth(colWidth);
      }
      break;

    case GCGex.iCOL_ADJUST:
      gexEditor.adjustColWidth();
      break;

    case GCGex.iCOL_HIDE:
      gexEditor.setColumnVisible(false);
      break;

    case GCGex.iCOL_VISIBLE:
      gexEditor.setColumnVisible(true);
      break;

    case GCGex.iFORMAT_FONT:
      // 先获得当前的单元格属性
      CalcNormalCell cell = gexEditor.getDisplayCell();
      if (cell == null) return;

      // 执行字体自定义
      DialogFont dialogFont = new DialogFont();
      // The dialog works on a detached cell. The six font values it returns are written to the
      // selected cells through setSelectedCells.
      dialogFont.setCellProperty(detachedCopy(cell));

      dialogFont.show();
      if (dialogFont.getOption() != JOptionPane.OK_OPTION)
        return;
      // 取得新的单元格属性
      CalcNormalCell font = dialogFont.getCellProperty();
      setSelectedCells(new byte[] {AtomicCell.CELL_FONTNAME, AtomicCell.CELL_FONTSIZE, AtomicCell.CELL_BOLD,
          AtomicCell.CELL_ITALIC, AtomicCell.CELL_UNDERLINE, AtomicCell.CELL_FORECOLOR},
          new Object[] {font.getFontName(), new Short(font.getFontSize()), Boolean.valueOf(font.isBold()),
          Boolean.valueOf(font.isItalic()), Boolean.valueOf(font.isUnderline()), new Integer(font.getForeColor())});
      break;

    case GCGex.iFORMAT_BORDER:
      // All border types are loaded before the sample is drawn, and only OK writes the setting
      // back.
      DialogCellBorder dialogBorder = new DialogCellBorder();
      initAllBorders(dialogBorder);
      dialogBorder.redrawDemo();
      dialogBorder.show();
      if (dialogBorder.getOption() == JOptionPane.OK_OPTION)
      {
        gexEditor.setCellBorder(dialogBorder.getBorderSetting());
      }
      break;

    case GCGex.iFORMAT_SECTION:
      // 获得当前的单元格属性
      cell = gexEditor.getDisplayCell();
      if (cell == null) return;

      // 执行对齐方式自定义
      DialogCellAlign dialogAlign = new DialogCellAlign();
      // Alignment yields horizontal, vertical and indent values, which are written the same way as
      // the font values.
      dialogAlign.setCellProperty(detachedCopy(cell));

      dialogAlign.show();
      if (dialogAlign.getOption() != JOptionPane.OK_OPTION)
        return;
      // 取得新的单元格属性
      CalcNormalCell align = dialogAlign.getCellProperty();
      setSelectedCells(new byte[] {AtomicCell.CELL_HALIGN, AtomicCell.CELL_VALIGN, AtomicCell.CELL_INDENT},
          new Object[] {new Byte(align.getHAlign()), new Byte(align.getVAlign()), new Float(align.getIndent())});
      break;

    case GCGex.iFORMAT_BREAKPAGE:
      breakPage();
      break;

    case GCGex.iFORMAT_DISPLAY:
      setCellFormat();
      break;

    case GCGex.iFORMAT_CONDITION:
      // 先获得当前的单元格属性
      cell = gexEditor.getDisplayCell();
      if (cell == null) return;

      // 执行条件格式自定义
      DialogConditionFormat dialogCondition = new DialogConditionFormat();
      // The dialog gets the source cell's expression map. On OK, setConditionFormat puts the
      // edited map on the selected cells.
      dialogCondition.setExpMap(AtomicCell.getExpMap(cell.getSourceCell()));

      dialogCondition.show();
      if (dialogCondition.getOption() != JOptionPane.OK_OPTION)
        return;
      // 取得新的单元格属性
      setConditionFormat(dialogCondition.getExpMap());
      break;

    case GCGex.iMERGE:
    case GCGex.iSPLIT:
      // Both this command and the next run the same merge: merging a merged area splits it.
      merge();
      break;

    case GCGex.iMERGE_SUBLEVEL:
      mergeByLevel();
      break;

    case GCGex.iMERGE_EMPTYVALUE:
      mergeNonEmpty();
      break;

    case GCGex.iMERGE_SAMEVALUE:
      mergeSameValue();
      break;

    case GCGex.iLEVEL_UP:
      changeSelectedLevel(true);
      break;

    case GCGex.iLEVEL_DOWN:
      changeSelectedLevel(false);
      break;

    case GCGex.iLEVEL_SORT:
      sortColumns();
      break;

    case GCGex.iLEVEL_GROUP_EQUAL:
      groupColumns();
      break;

    case GCGex.iLEVEL_GROUP_CON:
      groupByCopied(false);
      break;

    case GCGex.iLEVEL_GROUP_ENUM:
      groupByCopied(true);
      break;

    case GCGex.iLEVEL_FILTER_EXP:
      filterRows(false);
      break;

    case GCGex.iLEVEL_FILTER_SEQ:
      filterRows(true);
      break;

    case GCGex.iLEVEL_CONDEL:
      selectFilteredRows();
      break;

    case GCGex.iLEVEL_EXPAND:
      expandData();
      break;

    case GCGex.iLEVEL_TRANSPOSE:
      // Rebuilds the view of the same grid, merged areas included.
      gexControl.setCellSet(gexControl.gex);
      break;

    case GCGex.iLEVEL_PASTESAME:
      pasteValues();
      break;

    case GCGex.iLEVEL_PASTESUB:
      pasteSubRows();
      break;

    case GCGex.iCALC_AREA:
      runSelectedCells();
      break;

    case GCGex.iCLEAR_VALUE:
      gexEditor.clear(GexEditor.CLEAR_VAL);
      break;

    case GCGex.iRECALC:
      calculate();
      break;

    case GCGex.iLOAD_DB:
      importFromDatabase();
      break;
    }
  }

  public Object getCellSet() {
    return gexControl.getCellSet();
  }

  public Context getContext() {
    return context;
  }

  public String getFileName()
  {
    return fileName;
  }

  public String getSheetTitle(){
    return getFileName();
  }

  public void merge()
  {
    // markChanged follows only when the editor's merge returns true.
    if(gexEditor.merge())
      markChanged();
    return ;
  }

  public void refresh()
  {
    updateMenus(false);
  }

  public void resetEnv()
  {
    // The constructor calls this once the editor holds the grid, and each call gives the grid a
    // new Context.
    initContext();
  }

  public void rightClicked(Component comp, int x, int y)
  {
    // The popup shown depends on the current selection kind.
    popupGex.getGexPop(selectState).show(comp, x, y);
  }

  public boolean save()
  {
    // Writes nothing itself; the file tab has written the grid. It clears the changed flag and
    // fires commandExcuted, so menus refresh and auto-calc runs.
    gexEditor.setDataChanged(false);
    gexEditor.getGexListener().commandExcuted();
    return true;

  }

  /**
   * Always false; the sheet offers no save-as of its own.
   */
  public boolean saveAs()
  {
    return false;
  }

  public void selectStateChanged(byte state, boolean userAction)
  {
    // The state is stored before updateMenus reads it, and GVPrjx.cmdSender is cleared on every
    // selection change.
    selectState = state;
    GVPrjx.cmdSender = null;
    updateMenus(userAction);
  }

  public void setBackColor(Color c){
    // Colors are stored as their RGB int. Like the other single-property setters, this goes
    // through GVGex.gexEditor and marks the sheet changed only when setProperty returns true.
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_BACKCOLOR, new Integer(c.getRGB()));
    if(canSet) markChanged();
  }

  public void setBold(boolean isBold) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_BOLD, new Boolean(isBold));
    if(canSet) markChanged();
  }

  public void setCellBorder(BorderDefine borderDefine, byte direction){
    // For each selected rectangle, the editor works out the border and the commands for that
    // direction. All of them run in one call, and the sheet is marked changed even when no command
    // was produced.
    Vector rects = gexEditor.getSelectedRects();
    if(rects == null) return;
    Vector cmds = new Vector();
    for(int i = 0;i < rects.size();i ++){
      CellRect rect = (CellRect)rects.get(i);
      BorderDefine border = gexEditor.getRectSetBorder(borderDefine,rect,
        direction);

      Vector borders = gexEditor.getSetBorder(border,direction,rect);
      if (borders != null) {
        cmds.addAll(borders);
      }
    }
    gexEditor.executeCmd(cmds);
    markChanged();
  }

  public void setCellSet(Object cs){
    // A failure to load is shown, and the frame is repainted either way.
    try{
      gexEditor.setCellSet((CalcCellSet)cs);
    }catch(Exception e){
      GM.showException(e);
    }
    repaint();
  }

  public void setChanged(boolean changed)
  {
    gexEditor.setDataChanged(changed);
  }

  public void setConditionFormat(ByteMap map) {
    // The map from the condition-format dialog becomes the selected cells' expression map.
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_EXPMAP,
    map);
    if (canSet)
      markChanged();
  }

  public void setFontName(String fontName) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_FONTNAME,
      fontName);
    if (canSet)
      markChanged();
  }

  public void setFontSize(short size) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_FONTSIZE, new Short(size));
    if(canSet) markChanged();
  }

  public void setForeColor(Color c){
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_FORECOLOR, new Integer(c.getRGB()));
    if(canSet) markChanged();
  }

  public void setHalign(byte align){
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_HALIGN, new Byte(align));
    if(canSet) markChanged();
  }

  public void setItalic(boolean isItalic) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_ITALIC, new Boolean(isItalic));
    if(canSet) markChanged();
  }

  public void setSheetTitle(String title)
  {
    // Unlike changeFileName, this leaves the live menu entry under the old name.
    fileName = title;
    setTitle(title);
    repaint();
  }

  public void setUnderline(boolean isUnderline) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_UNDERLINE, new Boolean(isUnderline));
    if(canSet) markChanged();
  }

  public void setValign(byte align){
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, AtomicCell.CELL_VALIGN, new Byte(align));
    if(canSet) markChanged();
  }

  /**
   * Handles frame events for one sheet. Activation work is deferred to the event queue, closing
   * goes through the application frame, and deactivation clears the editor held in GVGex.
   */
  class Listener extends InternalFrameAdapter
  {
    SheetGex sheet;

    public Listener(SheetGex key)
    {
      sheet = key;
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
      // Runs on the event dispatch thread after the activation event has been handled.
      SwingUtilities.invokeLater(new ActivateSheetRunnable(this));
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
      // The constructor turns off the frame's own close, so closing the sheet is left to this
      // call.
      GV.appFrame.closeSheet(sheet);
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
      // The grid is repainted after the editor in GVGex is cleared.
      GVGex.gexEditor = null;
      sheet.gexControl.repaint();
    }
  }
}
