package com.valtavan.ide.gex2;

import com.valtavan.cellset.ICellSet;
import com.valtavan.cellset.datamodel.CalcCellSet;
import com.valtavan.cellset.datamodel.CalcNormalCell;
import com.valtavan.cellset.datamodel.CellProperty;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.ColCell;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.RowCell;
import com.valtavan.cellset.datamodel.TypeFormat;
import com.valtavan.common.Area;
import com.valtavan.common.ByteMap;
import com.valtavan.common.CellLocation;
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
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.common.dialog.DialogCellFormat;
import com.valtavan.ide.common.dialog.DialogColumnSort;
import com.valtavan.ide.common.dialog.DialogRowHeight;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.gex.control.CellSetParser;
import com.valtavan.ide.gex.control.EditControl;
import com.valtavan.ide.gex.control.GexControl;
import com.valtavan.ide.gex.control.GexEditor;
import com.valtavan.ide.gex.dialog.DialogCalcExpand;
import com.valtavan.ide.gex.dialog.DialogCalcFilter;
import com.valtavan.ide.gex.dialog.DialogCalcGroup;
import com.valtavan.ide.gex.dialog.DialogCellAlign;
import com.valtavan.ide.gex.dialog.DialogCellBorder;
import com.valtavan.ide.gex.dialog.DialogConditionFormat;
import com.valtavan.ide.gex.dialog.DialogFont;
import com.valtavan.ide.gex.dialog.DialogGexProperty;
import com.valtavan.ide.gex.dialog.DialogGroupAlign;
import com.valtavan.ide.gex.dialog.DialogGroupEnum;
import com.valtavan.ide.gex.dialog.DialogLevelVisible;
import com.valtavan.ide.gex.dialog.DialogOptionPaste;
import com.valtavan.ide.gex.dialog.DialogSQLSrcData;
import com.valtavan.ide.gex.dialog.DialogSearch;
import com.valtavan.ide.gex.dialog.DialogSelectLevel;
import com.valtavan.ide.gex.dialog.DialogSpecialMerge;
import com.valtavan.ide.gex.print.DialogPrintSetup;
import com.valtavan.ide.gex.print.PageBuilderCalc;
import com.valtavan.ide.gex.print.PrintFrameCalc;
import com.valtavan.ide.gex.resources.IdeGexMessage;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class SheetGex extends JInternalFrame implements IEditorListener, IPrjxSheet {
  public GexControl gexControl = null;
  public GexEditor gexEditor = null;
  private PopupGex popupGex = null;
  private String fileName = null;
  private Context context;
  private MessageManager messageManager = IdeGexMessage.get();
  private byte selectState = -1;

  //筛选界面缓存
  private Object filterValue;
  private int filterLayer;
  private boolean filterSubDown = true;
  private String filterOpts;

  public SheetGex(String title, CellSet lastGex) throws Exception {
    super(title,true,true,true,true);

    fileName = title;

    // context is still null here; resetEnv at the end creates it.
    gexEditor = new GexEditor(context);
    gexControl = gexEditor.getComponent();
    gexControl.setGexScrollBarListener();
    gexEditor.addGexListener(this);
    if (lastGex != null) gexEditor.setCellSet(lastGex);

    setTitle(fileName);

    popupGex = new PopupGex();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(gexEditor.getComponent(), BorderLayout.CENTER);
    // The same sheet serves as both owner and key.
    addInternalFrameListener(new FrameListener(this,this));
    // Closing is left to the frame listener, which asks the application frame to close the sheet.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Runs last because initContext sets the new context on gexControl.gex, so the control and any
    // lastGex must already be in place.
    resetEnv();
  }

  /**
   * Builds only the frame; the editor, control and context stay null.
   */
  public SheetGex() {
    try {
      initFrame();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void setParentContext(){
    Context context = GMPrjx.prepareParentContext();
    // Must run after this.context exists. Every CellSet in the session receives this same parent
    // instance.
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

  private String getTypeFormatText(byte typeIndex) {
    // -1 marks a cell with no type format. The list is created on demand; an index past its end
    // yields null.
    if (typeIndex == -1) return null;

    CalcCellSet gex = (CalcCellSet) gexControl.gex;
    List typeFormatList = gex.getTypeFormatList();
    if (typeFormatList == null) {
      typeFormatList = new ArrayList();
      gex.setTypeFormatList(typeFormatList);
    }

    if (typeIndex >= typeFormatList.size()) return null;

    TypeFormat typeFormat = (TypeFormat) typeFormatList.get(typeIndex);
    return typeFormat.getFormat();
  }

  private void initBorder(byte borderType, DialogCellBorder dialog){
    BorderDefine border = gexEditor.getRectBorder(gexEditor.getSelectedRect(),borderType);
    if (border == null) return;
    else dialog.setInitBorder(borderType,border);
  }

  private void addColumnMerge(int beginRow,int endRow,int beginCol,Vector rects){
    // Skips non-positive positions and single-cell runs, so only spans of two or more rows become
    // merges. Example: rows 3 to 5 in column 2 give CellRect(3, 2, 3, 1).
    if (beginRow <= 0|| endRow <= 0|| beginRow >= endRow)return;
    rects.add(new CellRect(beginRow,beginCol,endRow-beginRow+1,1));
  }

  /**
   * Adds one vertical merge per column of rect, each over the same row span.
   */
  private void addColumnMerges(int beginRow,int endRow,CellRect rect,Vector rects){
    if (beginRow <= 0|| endRow <= 0|| beginRow >= endRow)return;
    for (int i = rect.getBeginCol();i <= rect.getEndCol();i ++){
      rects.add(new CellRect(beginRow,i,endRow - beginRow + 1,1));
    }
  }

  private AtomicCell createTypeCell(NormalCell nc, byte typeIndex) {
    // Wraps the index in a cell command so the change runs through the editor's command execution.
    AtomicCell ac = new AtomicCell(nc);
    ac.setProperty((byte) 11);
    ac.setValue(new Byte(typeIndex));
    return ac;
  }

  //返回type的序号
  private byte addTypeFormat(TypeFormat typeFormat) {
    // A blank format is not stored and gives -1, the no-format index.
    if(!StringUtils.isValidString(typeFormat.getFormat())) {
      return -1;
    }

    CalcCellSet gex = (CalcCellSet) gexControl.gex;
    List typeFormatList = gex.getTypeFormatList();
    // Reuses an entry with the same type and format text, so equal formats share one index.
    for(int i = 0; i < typeFormatList.size(); i++) {
      TypeFormat tf = (TypeFormat) typeFormatList.get(i);
      if(tf.getType() == typeFormat.getType() &&
         tf.getFormat().equals(typeFormat.getFormat())) {
        return (byte) i;
      }
    }

    typeFormatList.add(typeFormat);
    // The index is returned as a byte, which holds 0 to 127 as non-negative values.
    return (byte) (typeFormatList.size() - 1);
  }

  private void collectLevels(IntArrayList rowLevels, IntArrayList colLevels) {
    // Gathers each distinct row and column level once, in the order first met. Rows and columns
    // are numbered from 1.
    CellSet gex = gexControl.gex;
    for (int i = 1; i <= gex.getRowCount(); i++) {
      if (!rowLevels.containsInt(((RowCell) gex.getRowCell(i)).getLevel()))
        rowLevels.addInt(((RowCell) gex.getRowCell(i)).getLevel());
    }
    for (int i = 1; i <= gex.getColCount(); i++) {
      if (!colLevels.containsInt(((ColCell) gex.getColCell(i)).getLevel()))
        colLevels.addInt(((ColCell) gex.getColCell(i)).getLevel());
    }
  }

  //在矩阵首列中查找与单元格表达式或值相同的行
  private int[] findMatchingRows(Matrix matrix, NormalCell nc) {
    // Returns the matrix row indexes whose first-column entry matches nc, in ascending order.
    // Returns null rather than an empty array when nc is null or nothing matches. A NormalCell
    // entry matches on equal non-empty expression text, else on an equal non-null value. Any other
    // entry, such as parsed clipboard text, matches when it equals nc's expression string or
    // value.
    if (nc == null) return null;

    IntArrayList rows = new IntArrayList();
    String exp = nc.getExpString();
    Object obj = nc.getValue();
    for (int i = 0; i < matrix.getRowSize(); i++) {
      Object valueObj = matrix.get(i, 0);
      if (valueObj instanceof NormalCell) {
        NormalCell gnc = (NormalCell)valueObj;
        String expStr = gnc.getExpString();
        Object value = gnc.getValue();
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
        if (valueObj.equals(exp) || valueObj.equals(obj))
          rows.addInt(i);
      }
    }

    if (rows.size() == 0) return null;
    else return rows.toIntArray();
  }

  //初始化所有边框
  private void initAllBorders(DialogCellBorder dialog){
    // A border type is prefilled only when the selection has one to report; otherwise the dialog
    // keeps its default.
    initBorder((byte) 1,dialog);
    initBorder((byte) 2,dialog);
    initBorder((byte) 3,dialog);
    initBorder((byte) 4,dialog);
    initBorder((byte) 5,dialog);
    initBorder((byte) 6,dialog);
    initBorder((byte) 10,dialog);
  }

  private void updateMenus(boolean userAction){
    // Does nothing before the editor exists, after close, or when a different kind of menu is
    // installed.
    if (gexEditor == null) return;
    if (isClosed())return;
    if (!(GV.appMenu instanceof MenuGex))return;
    MenuGex menu = (MenuGex)GV.appMenu;

    // Everything is enabled first and then narrowed. selectState -1 means nothing is selected, 3
    // is read as a row selection from selectedRows, and 4 as a column selection from selectedCols.
    menu.setEnable(menu.getMenuItems(), true);

    boolean changed = GVPrjx.tabGlobal.isSheetChanged(this);
    menu.setMenuEnabled((short) 2011, changed);

    menu.setMenuEnabled((short) 6103, gexEditor.canRedo());
    menu.setMenuEnabled((short) 6101, gexEditor.canUndo());
    menu.setMenuEnabled((short) 6111,selectState != -1);
    menu.setMenuEnabled((short) 6113,selectState != -1);
    menu.setMenuEnabled((short) 6115,selectState != -1);
    boolean isPasteEnable = GMGex.canPaste() && selectState != -1;
    menu.setMenuEnabled((short) 6121,isPasteEnable);
    menu.setMenuEnabled((short) 6123,isPasteEnable);
    menu.setMenuEnabled((short) 6124,isPasteEnable);
    menu.setMenuEnabled((short) 6125,isPasteEnable);
    menu.setMenuEnabled((short) 6126,isPasteEnable);
    menu.setMenuEnabled((short) 6127,isPasteEnable);
    menu.setMenuEnabled((short) 6141,selectState != -1);
    menu.setMenuEnabled((short) 6143,selectState == 3);
    menu.setMenuEnabled((short) 6145,selectState == 4);
    menu.setMenuEnabled((short) 6153,selectState != -1);
    menu.setMenuEnabled((short) 6155,selectState != -1);
    menu.setMenuEnabled((short) 6201,selectState == 3);
    menu.setMenuEnabled((short) 6203,selectState == 3);
    menu.setMenuEnabled((short) 6205,selectState == 3);
    menu.setMenuEnabled((short) 6207,selectState == 3);
    menu.setMenuEnabled((short) 6211,selectState == 4);
    menu.setMenuEnabled((short) 6213,selectState == 4);
    menu.setMenuEnabled((short) 6215,selectState == 4);
    menu.setMenuEnabled((short) 6217,selectState == 4);
    menu.setMenuEnabled((short) 6146,selectState != -1);
    menu.setMenuEnabled((short) 6221,selectState != -1);
    menu.setMenuEnabled((short) 6223,selectState != -1);
    menu.setMenuEnabled((short) 6225,selectState != -1);
    menu.setMenuEnabled((short) 6227,selectState == 3 || selectState == 4);

    if (selectState == 3
        && !gexEditor.selectedRows.isEmpty()) {
      int startRow = ((Integer)gexEditor.selectedRows.get(0)).intValue();
      // The break-page mark shows the state of the first selected row, and only for an index
      // inside the sheet.
      if (startRow >= 1
        && startRow <= gexControl.gex.getRowCount()) {
        RowCell rc = (RowCell)gexControl.gex.getRowCell(startRow);
        ((MenuGex) GV.appMenu).setBreakPage(rc.isBreakPage());
      }
    }
    else if (selectState == 4
      && !gexEditor.selectedCols.isEmpty()) {
      int startCol = ((Integer)gexEditor.selectedCols.get(0)).intValue();
      if (startCol >= 1
        && startCol <= gexControl.gex.getColCount()) {
        ColCell cc = (ColCell)gexControl.gex.getColCell(startCol);
        ((MenuGex) GV.appMenu).setBreakPage(cc.isBreakPage());
      }
    }

    menu.setMenuEnabled((short) 6229, selectState != -1);
    menu.setMenuEnabled((short) 6231, selectState != -1);
    menu.setMenuEnabled((short) 6241, selectState != -1);
    menu.setMenuEnabled((short) 6243,selectState != -1);
    menu.setMenuEnabled((short) 6245,selectState != -1);
    menu.setMenuEnabled((short) 6247,selectState != -1);
    menu.setMenuEnabled((short) 6249,selectState != -1);
    boolean isEnable = selectState == 3
      || selectState == 4;
    menu.setMenuEnabled((short) 6301,isEnable);
    menu.setMenuEnabled((short) 6303,isEnable);
    menu.setMenuEnabled((short) 6351,selectState != -1);
    menu.setMenuEnabled((short) 6353,selectState != -1);
    GVPrjx.tabGlobal.refreshMenu();
    ToolBarGex ptb;
    if (gexEditor != null && selectState != -1) {
      NormalCell nc = gexEditor.getDisplayCell();

      CellProperty cp = null;

      if(nc != null) {
        IByteMap map = gexEditor.getProperty();

        GVPrjx.toolBarProperty.refresh(selectState, map);
        ((EditControl)gexEditor.getComponent()).reloadEditorText();
        Object v = nc.getValue();
        GVPrjx.tableValue.setValue(v);
        // If the cell property cannot be computed, the toolbar is refreshed with null.
        try {
          cp = nc.calcCellProperty();
        } catch (Exception e) {
        }
      }
      ((ToolBarGex)GVPrjx.appTool).refresh(cp);
    }
    ((ToolBarGex) GVPrjx.appTool).setBarEnabled(selectState != -1);
    ptb = (ToolBarGex)GVPrjx.appTool;
    ptb.setButtonEnabled((short) 2011, changed);
    ptb.setButtonEnabled((short) 6101, gexEditor.canUndo());
    ptb.setButtonEnabled((short) 6103, gexEditor.canRedo());
    ptb.setButtonEnabled((short) 6405, true);

    GVPrjx.toolBarProperty.setEnabled((selectState != -1));
  }

  /**
   * 得到满足条件的行的行号（集合），下行/子行 由参数确定
   * @param canChange boolean 要not，is等条件的变化
   * @param isNumber boolean 增加数值换算
   */
  private int[] filterRows(boolean canChange, boolean isNumber) throws
      Exception
  {
    // Returns null when the dialog is cancelled, and an empty array when there is no filter value
    // or no row matches. Callers treat null as "change nothing" and empty as "only show all rows".
    // The dialog is prefilled from the cached fields, which are updated only after OK.
    DialogCalcFilter dialog = new DialogCalcFilter(canChange, isNumber);
    dialog.setFilter(filterValue);
    dialog.setLayer(filterLayer);
    dialog.setSubDown(filterSubDown);
    dialog.setOpts(filterOpts);
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) return null;

    CalcCellSet gex = (CalcCellSet) gexControl.gex;

    //确定filter的 起始行号
    CellRect rect = gexEditor.getSelectedRect();
    int startRow = 1;
    int endRow = 1;

    // With whole rows selected, the filter covers the selected row span. Otherwise it covers rows
    // 1 to the last row holding an expression; that row is 0 on an empty sheet, which gives an
    // empty range.
    if (gexEditor.selectedRows.size() > 0) {
      startRow = rect.getBeginRow();
      endRow = rect.getEndRow();

    }
    else {
      startRow = 1;
      endRow = getLastDataRow();
    }

    int rows[] = null;
    //获得filter的 表达式 或 值
    filterLayer = dialog.getLayer();
    filterSubDown = dialog.isSubDown();
    filterOpts = dialog.getOpts();
    filterValue = dialog.getFilter();
    if (filterValue == null) {
      return new int[0];
    }
    // In numeric mode an Integer is passed as it is and a Double is scaled by 0.01, e.g. 25.0
    // becomes 0.25. Any other type leaves rows null and yields an empty array.
    if (isNumber) {
      if (filterValue instanceof Integer) {
        rows = gex.filter(((Integer)filterValue).intValue(), filterLayer,
                          startRow, endRow, filterSubDown, filterOpts);
      }
      else if (filterValue instanceof Double) {
        rows = gex.filter(((Double)filterValue).doubleValue() * 0.01, filterLayer,
                          startRow, endRow, filterSubDown, filterOpts);
      }
    }
    else {
      if (!StringUtils.isValidString(filterValue)) {
        return new int[0];
      }
      // The expression is parsed against this sheet's context. This overload takes the row range
      // before the layer, while the numeric ones take the layer first.
      rows = gex.filter(new Expression(context, (String)filterValue),
                        startRow, endRow, filterLayer, filterSubDown,
                        filterOpts);
    }
    if (rows == null || rows.length == 0) {
      return new int[0];
    }
    // Sorted ascending so callers can rely on row order.
    Arrays.sort(rows);
    return rows;
  }

  private void selectFilteredRows(){
    int[] rows = null;
    try {
      rows = filterRows(false, false);
    }
    catch (Exception ex) {
      GM.showException(ex);
      return;
    }

    if (rows == null) return;

    // Earlier hidden rows are shown again before the matches are selected.
    showAllRows();

    if (rows.length == 0) return;

    Vector cmds = new Vector();
    Arrays.sort(rows);

    //先选择下面的行
    for (int i = rows.length - 1; i >= 0; i--) {
      AtomicGex cmd = new AtomicGex(gexControl);
      cmd.setType((byte) 3);
      //选择行号
      cmd.setRect(new CellRect(rows[i], 1, 1, gexControl.gex.getColCount()));
      cmds.add(cmd);
    }

    gexEditor.executeCmd(cmds);

  }

  private void showAllRows() {
    CalcCellSet gex = (CalcCellSet) gexControl.gex;
    IntArrayList al = new IntArrayList();
    for (int i = 1; i <= gex.getRowCount(); i++) {
      al.addInt(i);
    }

    gexEditor.setRowsVisible(al, true);
  }

  private void resetGexState() {
    // Records the command with the undo manager, then reloads the same cell set into the control
    // so the view is rebuilt.
    AtomicGex cmd = new AtomicGex(gexControl);
    cmd.setType((byte) 23);
    gexEditor.undoManager.doing(cmd);
    gexControl.setCellSet(gexControl.gex);
  }

  private void selectLevels() {
    //准备参数
    IntArrayList rowLevels = new IntArrayList();
    IntArrayList colLevels = new IntArrayList();
    collectLevels(rowLevels, colLevels);
    Vector vrowLevels = new Vector();
    vrowLevels.addAll(rowLevels);
    Vector vcolLevels = new Vector();
    vcolLevels.addAll(colLevels);
    //显示选择层对话框
    DialogSelectLevel dialog = new DialogSelectLevel();
    boolean isRow = true;
    int level = 0;
    // The dialog starts at the level of the first selected row or column, or at level 0 in row
    // mode otherwise.
    if (selectState == 3) {
      int row = ((Number) gexEditor.selectedRows.get(0)).intValue();
      level = gexControl.gex.getRowCell(row).getLevel();
    }
    else if (selectState == 4) {
      int col = ((Number) gexEditor.selectedCols.get(0)).intValue();
      level = gexControl.gex.getColCell(col).getLevel();
      isRow = false;
    }
    dialog.setConfig(isRow, level, vrowLevels, vcolLevels);
    dialog.show();

    //获取返回值
    if (dialog.getOption() != JOptionPane.OK_OPTION) return;
    isRow = dialog.isRow();
    IntArrayList levels = dialog.getLevels();
    CellSet gex = gexControl.gex;

    // Replaces the current selection with every whole row or column whose level was picked.
    gexControl.clearSelectedAreas();
    if (isRow) {
      int nCols = gex.getColCount();

      for (int i = 1; i <= gex.getRowCount(); i++)
      {
        if (levels.containsInt( ( (RowCell) gex.getRowCell(i)).getLevel()))
        {
          gexControl.addSelectedRow(new Integer(i));
          Area area = new Area(i, 1, i, nCols);
          gexControl.addSelectedArea(area, false);
        }
      }
    }
    else {
      int nRows = gex.getRowCount();

      for (int i = 1; i <= gex.getColCount(); i++)
      {
        if (levels.containsInt( ( (ColCell) gex.getColCell(i)).getLevel()))
        {
          gexControl.addSelectedCol(new Integer(i));
          Area area = new Area(1, i, nRows, i);
          gexControl.addSelectedArea(area, false);
        }
      }
    }
    gexControl.repaint();
    gexControl.fireRegionSelect(true);
    refresh();
  }

  private void setLevelVisible() {
    DialogLevelVisible dialog = new DialogLevelVisible(this);
    IntArrayList rowLevels = new IntArrayList();
    IntArrayList colLevels = new IntArrayList();
    collectLevels(rowLevels, colLevels);
    dialog.setAvailableLevels(rowLevels, colLevels);
    dialog.show();
  }

  private void pasteValues() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null)
    {
      JOptionPane.showMessageDialog(GV.appFrame,messageManager.getMessage("sheetgex.selecttarget"));
      return;
    }

    Matrix matrix = null;
    CellRect srcRect = null;
    CellSet srcGex = gexControl.getCellSet();

    // The stored cell selection is used only while its systemClip still equals the system
    // clipboard text. If a selection exists but is stale, matrix stays null and nothing is pasted.
    // Plain clipboard text is parsed only when there is no cell selection at all.
    if (GV.cellSelection != null) {
      Object sClip = GV.cellSelection.systemClip;
      if (sClip.equals(GM.clipBoard())) {
        matrix = GV.cellSelection.matrix;
        srcRect = GV.cellSelection.rect;
        srcGex = (CellSet) GV.cellSelection.srcCellSet;
      }
    }
    else if (StringUtils.isValidString(GM.clipBoard())) {
      matrix = GM.string2Matrix(GM.clipBoard());
    }

    if (matrix == null) return;

    int cols = matrix.getColSize();

    int startCol = rect.getBeginCol();
    int endCol = rect.getEndCol();

    //判断现有的可见列是否够用
    CellSet gex = gexControl.gex;
    CellSetParser parser = new CellSetParser(gex);
    int size = 0;
    // Counts the visible columns from endCol onward. Hidden columns are skipped when writing, so
    // only visible ones count as room for the pasted values.
    for (int i = endCol; i <= gex.getColCount(); i++) {
      if (parser.isColVisible(i)) {
        size++;
      }
    }

    Vector cmds = new Vector();

    if (cols > size) {
      gexEditor.appendCols(cols - size);
    }

    int startRow = rect.getBeginRow();
    int endRow = rect.getEndRow();
    for (int i = startRow; i <= endRow; i++) {
      if (!parser.isRowVisible(i)) {
        continue;
      }

      // The cell in column startCol of each visible target row is the key, looked up in the first
      // column of the matrix. Rows without a match are left untouched.
      NormalCell nc = (NormalCell) gex.getCell(i, startCol);
      int[] indexes = findMatchingRows(matrix,nc);
      if(indexes == null) {
        continue;
      }

      // Matrix column 0 is the key, so matrix columns 1 to cols-1 go to the visible columns after
      // endCol. Example: a 3-column matrix with endCol 2 and column 3 hidden writes into columns 4
      // and 5.
      int c = endCol + 1;
      for(int j = 1; j < cols; j++){
        while(!parser.isColVisible(c)) {
          c++;
        }

        nc = (NormalCell)gex.getCell(i,c);

        // When several matrix rows match, the last one supplies the values.
        Object value = matrix.get(indexes[indexes.length-1],j);
        Object v = null;
        if (value instanceof NormalCell) {
          if (srcRect != null) {
            NormalCell gnc = (NormalCell) ( (NormalCell) value).deepClone();
            // adjustCell works on a deep clone and shifts its references by the offset between the
            // target's and the source's top-left corners. The cell held in the matrix keeps its
            // original form.
            gexControl.gex.adjustCell(srcGex, gnc, startRow - srcRect.getBeginRow(),
                                         startCol - srcRect.getBeginCol());

            v = gnc.getExpString();
          }
          else {
            v =  ((NormalCell) value).getExpString();
          }

          // A source cell without an expression contributes its computed value instead.
          if (!StringUtils.isValidString(v)) {
            v =  ((NormalCell) value).getValue();
          }
        }
        else {
          v = value;
        }

        String expStr = null;
        if (v != null) {
          if (!(v instanceof String)) {
            try {
              // Non-string values become expression text through Variant.toExportString. If the
              // conversion throws, the cell is written with null.
              expStr = Variant.toExportString(v);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          } else {
            expStr = (String) v;
          }
        }
        AtomicCell ac = new AtomicCell(nc);
        ac.setProperty((byte) 1);
        ac.setValue(expStr);
        cmds.add(ac);
        c++;
      }
    }
    gexEditor.executeCmd(cmds);
  }

  private void pasteWithInsert() {
    CellRect rect = gexEditor.getSelectedRect();
    if (rect == null)
    {
      JOptionPane.showMessageDialog(GV.appFrame,messageManager.getMessage("sheetgex.selecttarget"));
      return;
    }

    CellSelection sel = GV.cellSelection;

    Matrix matrix = null;
    CellRect srcRect = null;
    CellSet srcGex = gexControl.getCellSet();

    if (sel != null) {
      Object sClip = sel.systemClip;
      if (sClip.equals(GM.clipBoard())) {
        matrix = sel.matrix;
        srcRect = sel.rect;
        srcGex = (CellSet) sel.srcCellSet;
      }
    }
    else if (StringUtils.isValidString(GM.clipBoard())) {
      matrix = GM.string2Matrix(GM.clipBoard());
    }

    if (matrix == null) return;

    int cols = matrix.getColSize();

    int startCol = rect.getBeginCol();
    int endCol = rect.getEndCol();

    //判断现有的可见列是否够用
    CellSet gex = gexControl.gex;
    CellSetParser parser = new CellSetParser(gex);
    int size = 0;
    for (int i = endCol; i <= gex.getColCount(); i++) {
      if (parser.isColVisible(i)) {
        size++;
      }
    }

    Vector cmds = new Vector();

    int maxCol = gex.getColCount();
    //列不够时追加列

    if (cols > size) {
      // Missing visible columns are added inside the same command batch as the row inserts. maxCol
      // grows by the same amount so the inserted rows span the new columns as well.
      cmds.add(gexEditor.getInsertCol(false,new CellRect(1,gexControl.gex.getColCount(),1,cols - size)));
      maxCol += (cols - size);
    }

    int startRow = rect.getBeginRow();
    int endRow = rect.getEndRow();
    Object v = null;
    HashMap map = new HashMap();
    // Target rows are walked bottom-up, so rows inserted under one key row never shift the key
    // rows still to be visited. A key row with k matches gets k new rows directly below it.
    for (int i = endRow; i >= startRow; i--) {
      if (!parser.isRowVisible(i)) {
        continue;
      }

      NormalCell nc = (NormalCell) gex.getCell(i, startCol);
      int[] indexes = findMatchingRows(matrix,nc);

      if (indexes != null) {
        // Each insert pushes the rows below it down, so the range grows by the inserted count and
        // the second pass also covers the shifted rows.
        endRow += indexes.length;
        // The key is the cell object, not its row number, because the row number changes once rows
        // above it get new rows. The second pass finds the row again through this object.
        map.put(nc,indexes);
        //添加多少行
        if (i == gex.getRowCount()) {
          // Row i+1 does not exist for the last row, so that case anchors the insert on the last
          // row and passes false.
          cmds.add(gexEditor.getInsertRow(false,new CellRect(gexControl.gex.getRowCount(),1,indexes.length,maxCol)));
        }
        else {
          cmds.add(gexEditor.getInsertRow(true,new CellRect(i+1,1,indexes.length,maxCol)));
        }
      }
    }

    gexEditor.executeCmd(cmds);

    cmds = new Vector();
    for (int i = endRow; i >= startRow; i--) {
      if (!parser.isRowVisible(i)) {
        continue;
      }

      NormalCell nc = (NormalCell) gex.getCell(i, startCol);
      Object obj = map.get(nc);
      int[] indexes = null;
      if(obj != null) indexes = (int[])obj;
      else continue;

      for (int y = 0; y < indexes.length; y++) {
        int c = endCol + 1;
        for (int j = 1; j < cols; j++) {
          while (!parser.isColVisible(c)) {
            c++;
          }

          // Matching matrix row indexes[y] goes to the y-th inserted row, i + y + 1. Example: a
          // key at row 4 with matches {0, 2} fills rows 5 and 6.
          NormalCell nc0 = (NormalCell) gex.getCell(i + y + 1, c);

          Object value = matrix.get(indexes[y], j);
          if (value instanceof NormalCell) {
            if (srcRect != null) {
              NormalCell gnc = (NormalCell) ((NormalCell) value).deepClone();
              gexControl.gex.adjustCell(srcGex, gnc, startRow - srcRect.getBeginRow(),
                                           startCol - srcRect.getBeginCol());

              v = gnc.getExpString();
            }
            else {
              v = ((NormalCell) value).getExpString();
            }

            if (!StringUtils.isValidString(v)) {
              v = ((NormalCell) value).getValue();
            }
          }
          else {
            v = value;
          }

          String expStr = null;
          if (v != null) {
            if (!(v instanceof String)) {
              expStr = Variant.toExportString(v);
            } else {
              expStr = (String) v;
            }
          }
          AtomicCell ac = new AtomicCell(nc0);
          ac.setProperty((byte) 1);
          ac.setValue(expStr);
          cmds.add(ac);

          c++;
        }
      }

      //重新设置层次
      RowCell rc = (RowCell)gex.getRowCell(i);
      // Inserted rows become children of their key row, one level deeper. Example: a key row at
      // level 1 gives new rows at level 2. Property 106 is the one changeRowLevel also writes for
      // row levels.
      int newLevel = rc.getLevel() + 1;
      for(int j = i + 1; j < i + indexes.length + 1; j++) {
        RowCell rc0 = (RowCell)gex.getRowCell(j);
        AtomicCell ac = new AtomicCell(rc0);
        ac.setProperty((byte) 106);
        ac.setValue(new Integer(newLevel));
        cmds.add(ac);
      }
    }
    gexEditor.executeCmd(cmds);
    // Hands the captured clipboard selection back to the control once both batches have run.
    gexEditor.getComponent().resetCellSelection(sel);
  }

  //展开数据
  private void expandData(){
    //获得展开行的行号
    int rowNo = -1;
    //以光标所在行为展开行
    if(selectState == 1 || selectState == 3){
    NormalCell cell = gexEditor.getDisplayCell();

    if (cell != null) {
      rowNo = cell.getRow();
      }
    }
    // Only states 1 and 3 supply a row; any other selection gets the message.
    if (rowNo == -1) {
      GM.showException("请先选择要展开的数据所在的行。");
        return;
    }

    CellSet gex = gexControl.gex;
    int colCount = gex.getColCount();
    int[] cols = new int[colCount];

    for (int i = 1; i <= colCount; i++) {
      cols[i - 1] = i;
    }

    DialogCalcExpand expandDialog = new DialogCalcExpand(cols);
    expandDialog.setTitle("展开数据行：" + rowNo);
    expandDialog.show();

    if (expandDialog.getOption() != JOptionPane.OK_OPTION)
      return;

    String opt = expandDialog.getOpts();
    int[] expandCols = expandDialog.getExpandColumns();
    try {
      // Goes through executeCmd so the expansion can be undone. Every column is offered in the
      // dialog.
      AtomicGex atomicGex = new AtomicGex(gexControl);
      atomicGex.setType((byte) 25);
      HashMap obj = new HashMap();
      obj.put("STARTROW", new Integer(rowNo));
      obj.put("COLS", expandCols);
      obj.put("OPTS", opt);
      atomicGex.setValue(obj);

      // 纳入撤销
      gexEditor.executeCmd(atomicGex);
    }
    catch (Throwable ex) {
      GM.showException(ex);
      return;
    }

  }

  private void rerunCellSet(){
    try {
      CalcCellSet gex = (CalcCellSet) gexControl.getCellSet();
      gex.rerun();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void editGexProperty(){
    DialogGexProperty dialog = new DialogGexProperty();
    CalcCellSet gex = (CalcCellSet) gexControl.gex;
    dialog.setProperty(gex.isDispLayer(),gex.isAutoCalc());
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION)return;
    gex.setIsDispLayer(dialog.isDispLayer());
    gex.setIsAutoCalc(dialog.isAutoCalc());
    // The two flags are set directly on the cell set, and the sheet is marked changed by hand.
    gexEditor.setDataChanged(true);
    repaint();
  }

  private void initContext(){
    // Each call replaces the sheet's context with a fresh one. calculate goes through resetEnv, so
    // every run starts from a new context.
    context = new Context();
    gexControl.gex.setContext(context);
    setParentContext();
  }

  private void addRowMerge(int beginCol,int endCol,int beginRow,Vector rects){
    // Horizontal counterpart: rows 2, columns 4 to 6 give CellRect(2, 4, 1, 3).
    if (beginCol <= 0|| endCol <= 0|| beginCol >= endCol)return;
    rects.add(new CellRect(beginRow,beginCol,1,endCol - beginCol + 1));
  }

  private void addRowMerges(int beginCol,int endCol,CellRect rect,Vector rects){
    // Adds one horizontal merge per row of rect, each over the same column span.
    if (beginCol <= 0|| endCol <= 0|| beginCol >= endCol)return;
    for (int i = rect.getBeginRow();i <= rect.getEndRow();i ++){
      rects.add(new CellRect(i,beginCol,1,endCol - beginCol + 1));
    }
  }

  private void setWaitCursor(boolean enable) {
    // Does nothing until the control sits in a window.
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

  //导入数据库数据
  private void importFromDatabase() {
    // Writes the query result starting at the top-left of the first selected area, or at row 1,
    // column 1. Field names go in the first visible row, then one record per visible row, skipping
    // hidden rows and columns.
    DialogSQLSrcData dialog = new DialogSQLSrcData();
    dialog.show();
    if(dialog.getOption() != JOptionPane.OK_OPTION) {
      return;
    }

    String sql = dialog.getSQL();

    try {
      //获取数据
      DBObject dbobj = new DBObject(GV.dsActive.getDBSession());
      Table table = (Table)dbobj.query(sql, null, null,
                                       null, context);

      if(table == null) {
        return;
      }

      String[] fieldNames = table.dataStruct().getAllFieldNames();

      //填充单元格
      CellSet gex = gexControl.gex;
      CellSetParser parser = new CellSetParser(gex);
      int startRow = 1;
      int startCol = 1;
      Area area = gexControl.getSelectedArea(0);
      if(area != null) {
        startRow = area.getBeginRow();
        startCol = area.getBeginCol();
      }

      //覆盖数据前提示
      int tableLength = table.length() + 1;
      boolean isCover = false;
      for(int i = startRow; i <= gex.getRowCount() && i <= tableLength; i++) {
        if(parser.isRowVisible(i)) {
          for(int j = startCol; j <= gex.getColCount() &&
              j <= fieldNames.length; j++) {
            if(parser.isColVisible(j)) {
              NormalCell cell = (NormalCell) gex.getCell(i, j);
              if(cell.getValue() != null ||
                 StringUtils.isValidString(cell.getExpString())) {
                isCover = true;
                break;
              }
            }
          }
          if(isCover) {
            break;
          }
        }
      }
      // Asks only when a cell with a value or an expression would be overwritten. Cancel returns
      // before anything has changed.
      if(isCover && JOptionPane.showConfirmDialog(GV.appFrame,
          messageManager.getMessage("sheetgex.coverdata"),
          messageManager.getMessage("sheetgex.querycover"),
          JOptionPane.OK_CANCEL_OPTION) ==
         JOptionPane.CANCEL_OPTION) {
        return;
      }

      //插入行、列
      int rows = 0;
      int cols = 0;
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
      if(fieldNames.length > cols) {
        gexEditor.appendCols(fieldNames.length - cols);
      }
      if(table.length() > rows) {
        // Adds room for the header plus every record, measured against the visible rows from
        // startRow.
        gexEditor.appendRows(table.length() + 1 - rows);
      }
      // Moves startRow to the first visible row so the header is not written into a hidden row.
      for(; ; startRow++) {
        if(parser.isRowVisible(startRow)) {
          break;
        }
      }

      int row = startRow;
      int col = startCol;

      //field name
      for(int i = 0; i < fieldNames.length; i++) {
        while(!parser.isColVisible(col)) {
          col++;
        }
        NormalCell cell1 = (NormalCell) gex.getCell(startRow, col);
        // Cells are written directly with setExpString here, not through command objects as in the
        // other edits.
        cell1.setExpString(fieldNames[i]);
        col++;
      }
      row = startRow + 1;

      //value
      for(int i = 0; i < table.length(); i++) {
        while(!parser.isRowVisible(row)) {
          row++;
        }

        // Records are numbered from 1. A null record clears its row's cells.
        Record record = table.getRecord(i + 1);
        col = startCol;
        for(int j = 0; j < fieldNames.length; j++) {
          while(!parser.isColVisible(col)) {
            col++;
          }
          NormalCell cell = (NormalCell) gex.getCell(row, col);
          if(record == null) {
            cell.setExpString(null);
          }
          else {
            Object v = record.getFieldValue(fieldNames[j]);
            String expStr = null;
            if(v != null) {
              if(!(v instanceof String)) {
                expStr = Variant.toExportString(v);
              }
              else {
                expStr = (String)v;
              }
            }
            cell.setExpString(expStr);

          }
          col++;
        }
        row++;
      }

    }
    catch (Throwable ex) {
      // Failures are only printed, and the sheet keeps whatever was written before the failure.
      ex.printStackTrace();
    }
  }
  private void setCellFormat() {
    CalcCellSet gex = (CalcCellSet) gexControl.gex;
    // Needs a current cell, whose format prefills the dialog.
    CalcNormalCell nc = (CalcNormalCell) gexEditor.getDisplayCell();

    if(nc == null) {
      JOptionPane.showMessageDialog(this, messageManager.getMessage("sheetgex.selectcell"));
      return;
    }

    DialogCellFormat dialog = new DialogCellFormat();
    String formatText = getTypeFormatText(nc.getTypeFormatIndex());
    if(StringUtils.isValidString(formatText)) {
      dialog.setFormat(formatText);
    }
    dialog.show();
    if(dialog.getOption() != JOptionPane.OK_OPTION) {
      return;
    }

    TypeFormat typeFormat = new TypeFormat(dialog.getFormatType(),
                                           dialog.getFormat());
    // Every selected cell that is not ignorable receives the same shared format index.
    byte typeFormatIndex = addTypeFormat(typeFormat);
    //设置单元格属性
    Vector cmds = new Vector();
    CellSetParser parser = new CellSetParser(gex);
    Vector rects = gexEditor.getSelectedRects();
    for(int i = 0; i < rects.size(); i++) {
      CellRect rect = (CellRect)rects.get(i);
      for(int j = rect.getBeginRow(); j <= rect.getEndRow(); j++) {
        for(int k = rect.getBeginCol(); k <= rect.getEndCol(); k++) {
          if(gexEditor.isCellIgnoreable(parser, j, k)) {
            continue;
          }

          CalcNormalCell cell = (CalcNormalCell)gex.getCalcCell(j, k);
          AtomicCell ac = createTypeCell(cell, typeFormatIndex);
          cmds.add(ac);
        }
      }
    }
    gexEditor.executeCmd(cmds);
    markChanged();
  }

  private void markChanged() {
    gexEditor.setDataChanged(true);
    gexControl.contentView.repaint();
  }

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

    CellSet cellSet = gexControl.getCellSet();
    Vector areas = new Vector();
    // A row at exactly `level` opens a run, deeper rows extend it, and a shallower row or the next
    // row at `level` closes it. Each closed run of two or more rows is merged in every column of
    // the selection. Example: top-down levels 1,2,2,1,2 with level 1 merge rows 1–3 and rows 4–5.
    if(isFormer){
      int startRow = -1;
      int endRow = -1;
      int rowLevel;
      if(isRepeat)
      {
        // With isUp the scan runs bottom-up, so the row at `level` ends its run instead of
        // starting it. Example: top-down levels 2,2,1 with level 1 merge rows 1–3.
        for(int i = rect.getEndRow(); i >= rect.getBeginRow(); i--){
          rowLevel = cellSet.getRowCell(i).getLevel();
          if(rowLevel == level)
          {
            // Scanning upward, endRow holds the smaller row number, hence the swapped arguments.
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
            // A run that reaches the edge of the selection has no closing row, so it is flushed
            // here.
            if(i == rect.getBeginRow())
              addColumnMerges(endRow,startRow,rect,areas);
          }
        }
      }
      else{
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
      if(isRepeat)
      {
        // Same rules as for rows, applied to column levels. Each run is merged across every row of
        // the selection.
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
    if(!areas.isEmpty())
    {
      //是否需要检查以前的合并情况
      gexEditor.mergeRect(areas);
      markChanged();
    }

  }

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

    CellSet cellSet = gexControl.getCellSet();
    Vector areas = new Vector();
    String formerStr = null;
    NormalCell cell = null;
    int startPos = -1;
    int endPos = -1;
    // Runs of adjacent cells with equal expression text are merged, per column when isRow is set
    // and per row otherwise. The comparison uses expression strings, not computed values. Example:
    // A,A,B,B,B down rows 1–5 merge rows 1–2 and rows 3–5.
    if (isFormer) {
      for (int i = rect.getBeginCol(); i <= rect.getEndCol(); i++) {
        formerStr = null;
        startPos = -1;
        endPos = -1;
        for (int j = rect.getBeginRow(); j <= rect.getEndRow(); j++) {
          cell = (NormalCell) ( (NormalCell) cellSet.getCell(j, i));
          if(cell == null){
            addColumnMerge(startPos, endPos, i, areas);
            startPos = -1;
            endPos = -1;
          }
          else if (formerStr == null) {
            // A cell with no expression leaves formerStr null, so the next cell opens a new run
            // instead of joining it.
            formerStr = cell.getExpString();
            startPos = j;
          }
          else if (formerStr.equals(cell.getExpString())) {
            endPos = j;
            // A run still open at the last row is flushed here, because no differing cell follows
            // it.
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
          cell = (NormalCell) ( (NormalCell) cellSet.getCell(i, j));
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

    CellSet cellSet = gexControl.getCellSet();
    Vector areas = new Vector();
    NormalCell cell = null;
    int startPos = -1;
    int endPos = -1;
    // A cell with a non-empty expression opens a run, and the empty cells that follow join it.
    // Example: top-down X, empty, empty, Y merges rows 1–3, and Y stays single.
    if(isFormer){
      if(isRepeat)//以首单元格为准
      {
        for(int i = rect.getBeginCol();i <= rect.getEndCol();i ++) {
          startPos = -1;
          endPos = -1;

          // Bottom-up variant: the non-empty cell closes its run from below. Example: two empty
          // cells above X merge rows 1–3.
          for(int j = rect.getEndRow();j >= rect.getBeginRow(); j--) {
            cell = (NormalCell)cellSet.getCell(j,i);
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

          for(int j = rect.getBeginRow(); j <= rect.getEndRow(); j ++) {
            cell = (NormalCell)cellSet.getCell(j, i);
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
            cell = (NormalCell)cellSet.getCell(i,j);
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
            cell = (NormalCell)cellSet.getCell(i,j);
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

  private byte chooseSpecialPaste(){
    // 0 means no paste. A clipboard taken from a row selection (state 3) or a column selection
    // (state 4) fixes the type to 1 or 2 without asking. Otherwise the dialog decides, and Cancel
    // returns 0.
    byte type = 0;
    if (GV.cellSelection != null) {
      Object sClip = GV.cellSelection.systemClip;
      if (sClip.equals(GM.clipBoard())) {
        switch(GV.cellSelection.selectState){
          case 3:
            type = 1;
            break;
          case 4:
            type = 2;
            break;
        }
      }
    }
    if(type == 0){
      DialogOptionPaste dialog = new DialogOptionPaste();
      dialog.show();
      if(dialog.getOption() != JOptionPane.OK_OPTION) return type;
      type = dialog.getPasteOption();
    }
    return type;
  }

  private void runSelectedCells(){
    Runnable runnable = new Runnable(){
      public void run(){
        try {
          // Runs on a separate thread. The pending cell edit is committed first so the run sees
          // it.
          gexControl.contentView.submitEditor();
          setWaitCursor(true);
          CellRect rect = gexEditor.getSelectedRect();
          if(rect == null) return;

          CellSet gex = gexControl.gex;
          // Attaches this sheet's context before any cell runs. Cells then run row by row, left to
          // right.
          gex.setContext(context);
          int startRow = rect.getBeginRow();
          int startCol = rect.getBeginCol();
          int endRow = rect.getEndRow();
          int endCol = rect.getEndCol();

          for(int i = startRow; i <= endRow; i++) {
            for(int j = startCol; j <= endCol; j++) {
              gex.runCell(i, j);
            }
          }
          refresh();
        }
        catch (Exception ex) {
          GM.showException(ex);
        }
        finally{
          // Also reached on the early return with no selection, so the cursor is always restored.
          setWaitCursor(false);
        }
      }
    };
    Thread t = new Thread(runnable);

    Thread.yield();
    t.start();
  }

  private void hideFilteredRows(boolean canChange) {
    int[] rows = null;
    try {
      // canChange is passed as isNumber, so the numeric filter is used only when canChange is
      // true. The dialog itself always receives canChange true.
      rows = filterRows(true, canChange);
    }
    catch (Exception ex) {
      GM.showException(ex);
      return;
    }

    if (rows == null) return;

    // All rows are shown first, so the result replaces any earlier filter instead of adding to it.
    // An empty result leaves every row visible.
    showAllRows();

    if (rows.length == 0) return;

    IntArrayList al = new IntArrayList();
    for (int i = 0; i < rows.length; i++) al.addInt(rows[i]);

    gexEditor.setRowsVisible(al, false);

  }
  private void initFrame() throws Exception {
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  //提升/降低层次
  private void changeSelectedLevel(boolean isAdd) {
    // Only row (3) and column (4) selections change levels; other states are ignored.
    switch (selectState) {
      case 3:
        changeRowLevel(isAdd);
        break;
      case 4:
        changeColLevel(isAdd);
        break;
    }
  }

  private int getLastDataRow() {
    CellSet gex = gexControl.gex;
    int row = gex.getRowCount();
    int col = gex.getColCount();
    NormalCell cell = null;
    // Scans from the bottom-right. A row counts only when some cell has a non-empty expression;
    // values alone do not count. Returns 0 for an empty sheet.
    for (int i = row; i > 0; i--) {
      for (int j = col; j > 0; j--) {
        cell = (NormalCell) gex.getCell(i, j);
        if (cell == null) {
          continue;
        }
        String expStr = cell.getExpString();
        if (StringUtils.isValidString(expStr)) {
          return i;
        }
      }
    }
    return 0;
  }

  private void changeColLevel(boolean isAdd) {
    Vector cols = gexEditor.selectedCols;
    CellSet gex = gexControl.getCellSet();

    CellSetParser parser = new CellSetParser(gex);

    // isAdd lowers the stored level number by one and stops at 0; otherwise the number grows by
    // one. Example: level 2 becomes 1 with isAdd and 3 without.
    HashMap nhMap = new HashMap();
    for(int i = 0; i < cols.size(); i++) {
      int col = ((Number)cols.get(i)).intValue();
      ColCell cc = (ColCell)gex.getColCell(col);
      int level = cc.getLevel();
      if(isAdd) {
        if(level != 0) {
          nhMap.put(new Integer(col), new Integer(level - 1));
        }
      }
      else {
        nhMap.put(new Integer(col), new Integer(level + 1));
      }
    }

    Vector cmds = new Vector();
    Set keys = nhMap.keySet();
    Iterator iterator = keys.iterator();
    while(iterator.hasNext()) {
      Integer key = (Integer)iterator.next();
      ColCell cc = (ColCell)gex.getColCell(key.intValue());
      // Hidden columns keep their level.
      if(!parser.isColVisible(key.intValue())) {
        continue;
      }

      AtomicCell ac = new AtomicCell(cc);
      ac.setProperty((byte) 105);
      ac.setValue(nhMap.get(key));
      cmds.add(ac);

    }
    gexEditor.executeCmd(cmds);
    // The cell set is rerun so results reflect the new levels; errors there are only printed.
    rerunCellSet();
  }

  //列排序
  private void sortColumns() {
    CellSet gex = gexControl.gex;
    int colCount = gex.getColCount();
    if (colCount == 0) return;

    String[] columns = new String[colCount];
    for (int i = 1; i <= colCount; i++) {
      columns[i - 1] = CellLocation.toCol(i);
    }

    DialogColumnSort dialog = new DialogColumnSort(columns);

    CellRect rect = gexEditor.getSelectedRect();
    // The dialog's starting layer is the level of the first selected row, or 0 without a
    // selection.
    int layer = 0;
    if (rect != null) {
      RowCell rc = (RowCell) gex.getRowCell(rect.getBeginRow());
      layer = rc.getLevel();
    }
    dialog.init(layer);
    dialog.show();
    if (dialog.getOption() != JOptionPane.OK_OPTION) return;

    //确定排序的 起始行号/结束行号
    int startRow = 1;
    int endRow = 1;
    // A whole-row selection limits the sort to its span; otherwise the sort covers rows 1 to the
    // last row with an expression.
    if (gexEditor.selectedRows.size() > 0) {
      startRow = rect.getBeginRow();
      endRow = rect.getEndRow();
    }
    else {
      startRow = 1;
      endRow = getLastDataRow();
    }

    try {
      // The sort is one command whose parameters travel in a map keyed by the names below.
      AtomicGex atomicGex = new AtomicGex(gexControl);
      atomicGex.setType((byte) 21);
      HashMap obj = new HashMap();
      obj.put("STARTROW", new Integer(startRow));
      obj.put("ENDROW", new Integer(endRow));
      obj.put("COLS", dialog.getSortColumnNos());
      obj.put("ISDESC", dialog.getSortDescs());
      obj.put("LEVEL", new Integer(dialog.getLayer()));
      obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
      atomicGex.setValue(obj);

      // 纳入撤销
      gexEditor.undoManager.doing(atomicGex);
    } catch (Throwable th) {
      GM.showException(th);
    }
    // Runs even after a failure, so the editor text is reloaded either way.
    gexControl.reloadEditorText();
  }

  private void changeRowLevel(boolean isAdd) {
    Vector rows = gexEditor.selectedRows;
    CellSet gex = gexControl.getCellSet();

    CellSetParser parser = new CellSetParser(gex);

    // Same rule as for columns: isAdd lowers the level number, never below 0.
    HashMap nhMap = new HashMap();
    for(int i = 0; i < rows.size(); i++) {
      int row = ((Number)rows.get(i)).intValue();
      RowCell rc = (RowCell)gex.getRowCell(row);
      int level = rc.getLevel();
      if(isAdd) {
        if(level != 0) {
          nhMap.put(new Integer(row), new Integer(level - 1));
        }
      }
      else {
        nhMap.put(new Integer(row), new Integer(level + 1));
      }
    }

    Vector cmds = new Vector();
    Set keys = nhMap.keySet();
    Iterator iterator = keys.iterator();
    while(iterator.hasNext()) {
      Integer key = (Integer)iterator.next();
      RowCell rc = (RowCell)gex.getRowCell(key.intValue());
      // Hidden rows keep their level.
      if(!parser.isRowVisible(key.intValue())) {
        continue;
      }

      AtomicCell ac = new AtomicCell(rc);
      ac.setProperty((byte) 106);
      ac.setValue(nhMap.get(key));
      cmds.add(ac);

    }
    gexEditor.executeCmd(cmds);
    rerunCellSet();
  }

  //分组
  private void groupColumns() {
    CellSet gex = gexControl.gex;
    int colCount = gex.getColCount();
    int[] cols = new int[colCount];

    for (int i = 1; i <= colCount; i++) {
      cols[i - 1] = i;
    }

    DialogCalcGroup dialog = new DialogCalcGroup(cols);

    CellRect rect = gexEditor.getSelectedRect();
    int layer = 0;
    if (rect != null) {
      RowCell rc = (RowCell) gex.getRowCell(rect.getBeginRow());
      layer = rc.getLevel();
    }
    dialog.init(rect, layer);
    dialog.show();

    if (dialog.getOption() != JOptionPane.OK_OPTION)
      return;

    boolean isOne = dialog.isOne();
    int[] groupColumns = dialog.getGroupColumns();

    boolean isSort = dialog.isSort();
    // The sort before grouping is always ascending on the group columns.
    boolean[] isDesc = new boolean[groupColumns.length];
    for (int i = 0; i < groupColumns.length; i++) {
      isDesc[i] = false;
    }

    //确定排序的 起始行号/结束行号
    int startRow = 1;
    int endRow = 1;
    if (gexEditor.selectedRows.size() > 0) {
      startRow = rect.getBeginRow();
      endRow = rect.getEndRow();
    }
    else {
      startRow = 1;
      endRow = getLastDataRow();
    }

    // Single-result mode stores the rows found by distinct() as one command and skips the sort.
    if (isOne) {
      int[] matchRows = null;

      try {
        CalcCellSet calcGex = (CalcCellSet) gexControl.gex;
        matchRows = calcGex.distinct(groupColumns, startRow, endRow, layer,
                                     dialog.isSubDown());

        AtomicGex atomicGex = new AtomicGex(gexControl);
        atomicGex.setType((byte) 5);
        atomicGex.setValue(matchRows);

        // 纳入撤销
        gexEditor.undoManager.doing(atomicGex);
      } catch (Throwable th) {
        GM.showException(th);
      }
      gexControl.reloadEditorText();
      return;
    }

    //多列分组,分成排序和分组命令
    Vector cmds = new Vector();
    // The optional sort and the group go to the undo manager as one list, so a single undo reverts
    // both.
    try {

      if (isSort) {
        AtomicGex atomicGex = new AtomicGex(gexControl);
        atomicGex.setType((byte) 21);
        HashMap obj = new HashMap();
        obj.put("STARTROW", new Integer(startRow));
        obj.put("ENDROW", new Integer(endRow));
        obj.put("COLS", groupColumns);
        obj.put("ISDESC", isDesc);
        obj.put("LEVEL", new Integer(dialog.getLayer()));
        obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
        atomicGex.setValue(obj);
        cmds.add(atomicGex);
      }

      AtomicGex atomicGex = new AtomicGex(gexControl);
      atomicGex.setType((byte) 31);
      HashMap obj = new HashMap();
      obj.put("STARTROW", new Integer(startRow));
      obj.put("ENDROW", new Integer(endRow));
      obj.put("COLS", groupColumns);
      obj.put("LEVEL", new Integer(dialog.getLayer()));
      obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
      atomicGex.setValue(obj);
      cmds.add(atomicGex);

      // 纳入撤销
      gexEditor.undoManager.doing(cmds);
    } catch (Throwable th) {
      GM.showException(th);
    }
    gexControl.reloadEditorText();
  }

  //选中单元格的值
  private Object[] selectedValues() {
    // Reads the first column of the copied matrix, whose entries must be NormalCells. Returns null
    // when nothing is copied, which groupAlign reports to the user.
    if (GV.cellSelection == null) return null;

    Matrix m = GV.cellSelection.matrix;
    int rowCount = m.getRowSize();
    Object[] values = new Object[rowCount];
    int col = 0;

    //拷贝
    for (int i = 0; i < rowCount; i++) {
      values[i] = ((NormalCell) m.get(i, col)).getValue();
    }

    return values;
  }

  //选中单元格的表达式值
  private String[][] selectedExpValues() {
    // Each copied row yields the expressions of its first and last columns. With a single copied
    // column, both arrays hold the same texts. groupEnum uses the first array as expressions and
    // the last as group names.
    if (GV.cellSelection == null) return null;

    Matrix m = GV.cellSelection.matrix;
    int rowCount = m.getRowSize();
    int startCol = 0;
    int endCol = m.getColSize() - 1;
    String[] expsStart = new String[rowCount];
    String[] expsEnd = new String[rowCount];

    //拷贝
    for (int i = 0; i < rowCount; i++) {
      expsStart[i] = ((NormalCell) m.get(i, startCol)).getExpString();
      expsEnd[i] = ((NormalCell) m.get(i, endCol)).getExpString();
    }

    return new String[][] {expsStart, expsEnd};
  }

  public void calculate()
  {
    // Runs on a separate thread. resetEnv gives the sheet a fresh context, parameters are loaded
    // into it, and then the whole session is recalculated.
    Runnable runnable = new Runnable() {
      public void run(){
        try{
          gexControl.contentView.submitEditor();
          setWaitCursor(true);
          resetEnv();
          gexControl.gex.setParamToContext();

          GVPrjx.session.recalculate();

          gexControl.repaint();
          SheetGex.this.refresh();
        } catch (Exception ex) {
          GM.showException(ex);
        } finally {
          setWaitCursor(false);
        }
      }
    };
    Thread t = new Thread(runnable);

    Thread.yield();
    t.start();
  }

  public void changeFileName(String newName){
    // The live menu entry moves from the old name to the new one before the name is replaced.
    GV.appMenu.removeLiveMenu(fileName);
    GV.appMenu.addLiveMenu(newName);
    fileName = newName;
    setTitle(newName);
  }

  public boolean close()
  {
    // Always succeeds. The text in the cell editor is accepted before the sheet is disposed.
    boolean closeSuccess = true;
    ((EditControl)gexEditor.getComponent()).acceptText();

    if(closeSuccess) {
      GVPrjx.tabGlobal.disposeSheet(this);
      dispose();
    }
    return closeSuccess;
  }

  public void commandExcuted()
  {
    // Runs after each editor command on its own thread. With auto-calc on, calculate starts yet
    // another thread for the run.
    Runnable runnable = new Runnable(){
      public void run(){
        if (ConfigOptions.bAutoCalc) {
          calculate();
        }
        refresh();
        gexControl.resetMergedAreas();
        gexControl.repaint();
      }
    };

    Thread t = new Thread(runnable);
    Thread.yield();
    t.start();
  }

  public void dialogPrint(){
    CalcCellSet gex = (CalcCellSet)gexControl.gex;
    PrintSetupCalc ps = gex.getPrintSetup();
    PageBuilderCalc pb = new PageBuilderCalc(gexControl.gex,ps,null);
    try {
      PrintFrameCalc printFrame = new PrintFrameCalc(pb);
      printFrame.show();
    } catch(Throwable e)
    {
      GM.showException(e);
    }
  }

  public void dialogPrintProperty(){
    CalcCellSet gex = (CalcCellSet)gexControl.gex;
    PrintSetupCalc ps = gex.getPrintSetup();
    DialogPrintSetup dlg = new DialogPrintSetup();
    dlg.setPrintSetup(ps);
    dlg.show();
    // 0 is JOptionPane.OK_OPTION.
    if (dlg.getOption() != 0) return;

    gex.setPrintSetup(dlg.getPrintSetup());
    markChanged();
  }

  public void dialogSearch(boolean isReplace){
    DialogSearch dlg = new DialogSearch();
    dlg.setControl(gexEditor,isReplace);
    dlg.show();
  }

  public void executeCmd(short cmd)
  {
    switch (cmd)
    {
    case 6041 :
      dialogPrintProperty();
      break;

    case 6043 :
      dialogPrint();
      break;

    case 6101 :
      gexEditor.undo();
      break;

    case 6103 :
      gexEditor.redo();
      break;

    case 6111 :
      gexEditor.copy();
      break;

    case 6113 :
      gexEditor.copy(false,true);
      break;

    case 6115 :
      gexEditor.cut();
      break;

    case 6121 :
      gexEditor.paste();
      break;

    case 6123:
      gexEditor.paste(false);
      break;

    case 6124:
      // A 0 from chooseSpecialPaste means the user cancelled, so nothing is pasted.
      byte type = chooseSpecialPaste();
      if(type != 0) gexEditor.paste(type);
      break;

    case 6125:
      type = chooseSpecialPaste();
      if(type != 0) gexEditor.paste(false,type);
      break;

    case 6126:
      gexEditor.levelPaste(true);
      break;

    case 6127:
      gexEditor.levelPaste(false);
      break;

    case 6131:
      gexEditor.insertRow(true);
      break;

    case 6132:
      gexEditor.insertRow(false);
      break;

    case 6133:
      gexEditor.insertCol(true);
      break;

    case 6134:
      gexEditor.insertCol(false);
      break;
    case 6141:
      gexEditor.clear((byte) 0);
      break;
    case 6143:
    case 6145:
      gexEditor.delete();
      break;

    case 6146:
      gexEditor.note();
      break;

    case 6151:
      selectLevels();
      break;

    case 6153:
      Vector rects = gexEditor.getSelectedRects();
      Vector vc = new Vector();
      for(int i=0; i<rects.size(); i++){
        CellRect cr = (CellRect)rects.get(i);
        for(int y=cr.getBeginRow(); y<=cr.getEndRow(); y++){
          for(int x=cr.getBeginCol(); x<=cr.getEndCol(); x++){
            NormalCell nc = (NormalCell)gexControl.gex.getCell(y, x);
            // Freezes each selected cell's current value as expression text. Values that cannot be
            // stringified are reported and left as they are.
            if(!Variant.canConvertToString(nc.getValue())) {
              GM.showException(GM.getCellID(nc.getRow(),nc.getCol()) + " 的值不可串化。");
              continue;
            }
            AtomicCell ac = new AtomicCell(nc);
            ac.setProperty((byte) 1);
            ac.setValue(Variant.toExportString(nc.getValue()));
            vc.add(ac);
          }
        }
      }
      gexEditor.executeCmd(vc);
      break;

    case 6155:
      gexEditor.dialogExpEditor();
      break;

    case 6161:
      editGexProperty();
      break;

    case 6171:
      dialogSearch(false);
      break;

    case 6173:
      dialogSearch(true);
      break;

    case 6201:
      CellRect cellRect = gexEditor.getSelectedRect();
      // The dialog starts from the height of the first selected row.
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

    case 6203:
      gexEditor.adjustRowHeight();
      break;

    case 6205:
      gexEditor.setRowVisible(false);
      break;

    case 6207:
      gexEditor.setRowVisible(true);
      break;

    case 6211:
      cellRect = gexEditor.getSelectedRect();
      int colNo = cellRect.getBeginCol();
      float colWidth = (gexControl.gex.getColCell(colNo)).getWidth();

      // The same dialog edits column width when given false, and getRowHeight then returns the
      // width.
      DialogRowHeight dialogColWidth = new DialogRowHeight(false,colWidth);
      dialogColWidth.show();
      if(dialogColWidth.getOption() == JOptionPane.OK_OPTION)
      {
        colWidth = dialogColWidth.getRowHeight();
        gexEditor.setColumnWidth(colWidth);
      }
      break;

    case 6213:
      gexEditor.adjustColWidth();
      break;

    case 6215:
      gexEditor.setColumnVisible(false);
      break;

    case 6217:
      gexEditor.setColumnVisible(true);
      break;

    case 6221:
      // 先获得当前的单元格属性
      NormalCell cell = gexEditor.getDisplayCell();
      if (cell == null) return;
      CellProperty prop = cell.getCellProperty();

      // 执行字体自定义
      DialogFont dialogFont = new DialogFont();
      dialogFont.setCellProperty(prop);

      dialogFont.show();
      if (dialogFont.getOption() != JOptionPane.OK_OPTION)
        return;
      // 取得新的单元格属性
      Vector cmds = new Vector();
      CellProperty prop2 = dialogFont.getCellProperty();

      Vector rects1 = gexEditor.getSelectedRects();
      for(int i=0; i<rects1.size(); i++){
        CellRect cr = (CellRect)rects1.get(i);
        for(int y=cr.getBeginRow(); y<=cr.getEndRow(); y++){
          for(int x=cr.getBeginCol(); x<=cr.getEndCol(); x++){
            // Ignorable cells are skipped. Each remaining cell receives the whole property object
            // from the dialog, which started from the current cell's property.
            CellSetParser cellParser = new CellSetParser(gexControl.gex);
            if (gexEditor.isCellIgnoreable(cellParser, y, x))
              continue;

            NormalCell nc = (NormalCell)gexControl.gex.getCell(y, x);
            AtomicCell ac = new AtomicCell(nc);
            ac.setProperty((byte) 5);
            ac.setValue(prop2);
            cmds.add(ac);
          }
        }
      }

      gexEditor.executeCmd(cmds);
      break;

    case 6223:
      DialogCellBorder dialogBorder = new DialogCellBorder();
      initAllBorders(dialogBorder);
      dialogBorder.redrawDemo();
      dialogBorder.show();
      if (dialogBorder.getOption() == JOptionPane.OK_OPTION)
      {
        gexEditor.setCellBorder(dialogBorder.getBorderSetting());
      }
      break;

    case 6225:
      // 获得当前的单元格属性
      cell = gexEditor.getDisplayCell();
      if (cell == null) return;
      prop = cell.getCellProperty();

      // 执行对齐方式自定义
      DialogCellAlign dialogAlign = new DialogCellAlign();
      dialogAlign.setCellProperty(prop);

      dialogAlign.show();
      if (dialogAlign.getOption() != JOptionPane.OK_OPTION)
        return;
      // 取得新的单元格属性
      cmds = new Vector();
      prop2 = dialogAlign.getCellProperty();
      Vector rects2 = gexEditor.getSelectedRects();
      for(int i=0; i<rects2.size(); i++){
        CellRect cr = (CellRect)rects2.get(i);
        for(int y=cr.getBeginRow(); y<=cr.getEndRow(); y++){
          for(int x=cr.getBeginCol(); x<=cr.getEndCol(); x++){
            CellSetParser cellParser = new CellSetParser(gexControl.gex);
            if (gexEditor.isCellIgnoreable(cellParser, y, x))
              continue;

            NormalCell nc = (NormalCell)gexControl.gex.getCell(y, x);
            AtomicCell ac = new AtomicCell(nc);
            ac.setProperty((byte) 5);
            ac.setValue(prop2);
            cmds.add(ac);
          }
        }
      }
      gexEditor.executeCmd(cmds);
      break;

    case 6227:
      AtomicGex acmd = new AtomicGex(gexControl);
      acmd.setRect(gexEditor.getSelectedRect());
      // Row selections use type 41 and column selections type 42; other states leave the type
      // unset.
      if(selectState == 3)acmd.setType((byte) 41);
      else if(selectState == 4)acmd.setType((byte) 42);
      gexEditor.executeCmd(acmd);
      break;

    case 6241:
      // Both this command and the next run the same merge.
      merge();
      break;

    case 6243:
      merge();
      break;

    case 6245:
      mergeByLevel();
      break;

    case 6247:
      mergeNonEmpty();
      break;

    case 6249:
      mergeSameValue();
      break;

    case 6301:
      changeSelectedLevel(true);
      break;

    case 6303:
      changeSelectedLevel(false);
      break;

    case 6305:
      setLevelVisible();
      break;
    case 6229:
      setCellFormat();
      break;
    case 6231:
      // 先获得当前的单元格属性
      cell = gexEditor.getDisplayCell();
      if (cell == null) return;
      prop = cell.getCellProperty();

      // 执行条件格式自定义
      DialogConditionFormat dialogCondition = new DialogConditionFormat();
      dialogCondition.setExpMap(prop.getExpMap());

      dialogCondition.show();
      if (dialogCondition.getOption() != JOptionPane.OK_OPTION)
        return;
      // 取得新的单元格属性
      setConditionFormat(dialogCondition.getExpMap());
      break;

    case 6311:
      sortColumns();
      break;
    case 6325:
      selectFilteredRows();
      break;
    case 6321:
      hideFilteredRows(false);
      break;
    case 6323:
      hideFilteredRows(true);
      break;
    case 6315:
      groupColumns();
      break;
    case 6317:
      groupAlign();
      break;
    case 6319:
      groupEnum();
      break;
    case 6331:
      expandData();
      break;
    case 6341:
      resetGexState();
      break;
    case 6351:
      pasteValues();
      break;
    case 6353:
      pasteWithInsert();
      break;
    case 6401:
      runSelectedCells();
      break;
    case 6403:
      gexEditor.clear((byte) 2);
      break;
    case 6405:
      calculate();
      break;
    case 6413:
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

  public byte getSelectState()
  {
    return selectState;
  }

  public String getSheetTitle(){
    return getFileName();
  }

  public void groupAlign() {
    CellSet gex = gexControl.gex;
    int colCount = gex.getColCount();

    //获得选择的列值
    Object[] values = selectedValues();
    if (values == null) {
      JOptionPane.showMessageDialog(GV.appFrame, messageManager.getMessage("sheetgex.cantgroupalign"));
      return;
    }

    //列清单
    int[] cols = new int[colCount];
    for (int i = 1; i <= colCount; i++) {
      cols[i - 1] = i;
    }

    DialogGroupAlign dialog = new DialogGroupAlign(cols);

    CellRect rect = gexEditor.getSelectedRect();
    int layer = 0;
    if (rect != null) {
      RowCell rc = (RowCell) gex.getRowCell(rect.getBeginRow());
      layer = rc.getLevel();
    }
    dialog.init(rect, layer);
    dialog.show();

    if (dialog.getOption() != JOptionPane.OK_OPTION) return;

    int col = dialog.getColumn();
    boolean isSort = dialog.isSort();

    //确定对齐的 起始行号/结束行号
    int startRow = 1;
    int endRow = 1;
    if (gexEditor.selectedRows.size() > 0) {
      startRow = rect.getBeginRow();
      endRow = rect.getEndRow();
    }
    else {
      startRow = 1;
      endRow = getLastDataRow();
    }

    //分成排序和对齐命令
    Vector cmds = new Vector();
    try {

      if (isSort) {
        AtomicGex atomicGex = new AtomicGex(gexControl);
        atomicGex.setType((byte) 21);
        HashMap obj = new HashMap();
        obj.put("STARTROW", new Integer(startRow));
        obj.put("ENDROW", new Integer(endRow));
        obj.put("COLS", new int[] {col});
        obj.put("ISDESC", new boolean[1]);
        obj.put("LEVEL", new Integer(dialog.getLayer()));
        obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
        atomicGex.setValue(obj);
        cmds.add(atomicGex);
      }

      AtomicGex atomicGex = new AtomicGex(gexControl);
      atomicGex.setType((byte) 33);
      HashMap obj = new HashMap();
      obj.put("STARTROW", new Integer(startRow));
      obj.put("ENDROW", new Integer(endRow));
      obj.put("COL", new Integer(col));
      obj.put("LEVEL", new Integer(dialog.getLayer()));
      obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
      obj.put("VALUES", values);
      obj.put("OPT", dialog.getOpt());
      atomicGex.setValue(obj);
      cmds.add(atomicGex);

      // 纳入撤销
      gexEditor.undoManager.doing(cmds);
    } catch (Throwable th) {
      GM.showException(th);
    }
    gexControl.reloadEditorText();
  }

  public void groupEnum() {
    CellSet gex = gexControl.gex;
    int colCount = gex.getColCount();

    //获得选择的单元格
    String[][] expsStartEnd = selectedExpValues();
    if (expsStartEnd == null) {
      JOptionPane.showMessageDialog(GV.appFrame,messageManager.getMessage("sheetgex.cantgroupenum"));
      return;
    }

    //列清单
    int[] cols = new int[colCount];
    for (int i = 1; i <= colCount; i++) {
      cols[i - 1] = i;
    }

    DialogGroupEnum dialog = new DialogGroupEnum(cols);

    CellRect rect = gexEditor.getSelectedRect();
    int layer = 0;
    if (rect != null) {
      RowCell rc = (RowCell) gex.getRowCell(rect.getBeginRow());
      layer = rc.getLevel();
    }
    dialog.init(rect, layer);
    dialog.show();

    if (dialog.getOption() != JOptionPane.OK_OPTION) return;

    int col = dialog.getColumn();
    boolean isSort = dialog.isSort();

    //确定分组的 起始行号/结束行号
    int startRow = 1;
    int endRow = 1;
    if (gexEditor.selectedRows.size() > 0) {
      startRow = rect.getBeginRow();
      endRow = rect.getEndRow();
    }
    else {
      startRow = 1;
      endRow = getLastDataRow();
    }

    String[] exps = expsStartEnd[0];
    String[] names = expsStartEnd[1];
    String eGroupName = dialog.getEmptyGroupName();
    // A non-empty empty-group name is appended as one extra name, so names can be one entry longer
    // than exps.
    if (StringUtils.isValidString(eGroupName)) {
      String[] tmpEnps = new String[names.length + 1];
      System.arraycopy(names, 0, tmpEnps, 0, names.length);
      tmpEnps[names.length] = eGroupName;
      names = tmpEnps;
    }

    //分成排序和分组命令
    Vector cmds = new Vector();
    try {

      if (isSort) {
        AtomicGex atomicGex = new AtomicGex(gexControl);
        atomicGex.setType((byte) 21);
        HashMap obj = new HashMap();
        obj.put("STARTROW", new Integer(startRow));
        obj.put("ENDROW", new Integer(endRow));
        obj.put("COLS", new int[] { col });
        obj.put("ISDESC", new boolean[1]);
        obj.put("LEVEL", new Integer(dialog.getLayer()));

        obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
        atomicGex.setValue(obj);
        cmds.add(atomicGex);
      }

      AtomicGex atomicGex = new AtomicGex(gexControl);
      atomicGex.setType((byte) 35);
      HashMap obj = new HashMap();
      obj.put("STARTROW", new Integer(startRow));
      obj.put("ENDROW", new Integer(endRow));
      obj.put("COL", new Integer(col));
      obj.put("LEVEL", new Integer(dialog.getLayer()));
      obj.put("ISSUBDOWN", new Boolean(dialog.isSubDown()));
      obj.put("EXPS", exps);
      obj.put("NAMES", names);
      obj.put("OPT", dialog.getOpt());
      atomicGex.setValue(obj);
      cmds.add(atomicGex);

      // 纳入撤销
      gexEditor.undoManager.doing(cmds);
    } catch (Throwable th) {
      GM.showException(th);
    }
    gexControl.reloadEditorText();
  }
  public void hideLevel(boolean isRow, int level){
    IntArrayList al = new IntArrayList();
    CellSet cellSet= gexControl.getCellSet();
    // For rows, hiding is refused unless some row outside `level` has getVisible() == 0. For
    // columns, it is refused only when every column is at `level`.
    boolean isAllInvisible = true;
    RowCell rc;
    ColCell cc;
    if(isRow){
      for(int i = 1;i <= cellSet.getRowCount();i ++){
        rc = (RowCell)cellSet.getRowCell(i);
        if(rc.getLevel() == level) continue;
        else if(rc.getVisible() == 0) {
          isAllInvisible = false;
          break;
        }
      }
      if(isAllInvisible){
        JOptionPane.showMessageDialog(this,messageManager.getMessage("sheetgex.hideallrow"));
        return;
      }
      for(int i = 1;i <= cellSet.getRowCount();i ++)
      {
        rc = (RowCell)cellSet.getRowCell(i);
        if(rc.getLevel() == level)
        {
          al.addInt(i);
        }
      }
      gexEditor.setRowsVisible(al,false);
    }
    else {
      for(int i = 1;i <= cellSet.getColCount();i ++){
        cc = (ColCell)cellSet.getColCell(i);
        if(cc.getLevel() != level){
          isAllInvisible = false;
          break;
        }
      }
      if(isAllInvisible){
        JOptionPane.showMessageDialog(this,messageManager.getMessage("sheetgex.hideallcol"));
        return;
      }
      for(int i = 1;i <= cellSet.getColCount();i ++)
      {
        cc = (ColCell)cellSet.getColCell(i);
        if(cc.getLevel() == level)
        {
          al.addInt(i);
        }
      }
      gexEditor.setColumnsVisible(al,false);
    }

  }

  public void merge()
  {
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
    initContext();
  }

  public void resetVisible(boolean isRow){
    CellSet cellSet = gexControl.getCellSet();
    IntArrayList al = new IntArrayList();
    if(isRow){
      for(int i = 1; i <= cellSet.getRowCount();i ++){
        al.addInt(i);
      }
      gexEditor.setRowsVisible(al,true);
    }
    else {
      for(int i = 1; i <= cellSet.getColCount();i ++){
        al.addInt(i);
      }
      gexEditor.setColumnsVisible(al,true);
    }
  }

  public void rightClicked(Component comp, int x, int y)
  {
    popupGex.getGexPop(selectState).show(comp, x, y);
  }

  public boolean save()
  {
    // Writes nothing itself. It clears the changed flag and fires commandExcuted, so menus refresh
    // and auto-calc runs.
    gexEditor.setDataChanged(false);
    gexEditor.getGexListener().commandExcuted();
    return true;

  }

  public boolean saveAs()
  {
    // Always reports failure.
    return false;
  }

  public void selectStateChanged(byte state, boolean userAction)
  {
    selectState = state;
    // The pending command sender is cleared on every selection change.
    GVPrjx.cmdSender = null;
    updateMenus(userAction);
  }

  public void setBackColor(Color c){
    // Uses GVGex.gexEditor, the editor of the active sheet. The frame listener sets it on
    // activation and nulls it on deactivation; the other style setters below work the same way.
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 69, new Integer(c.getRGB()));
    if(canSet) markChanged();
  }

  public void setBold(boolean isBold) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 61, new Boolean(isBold));
    if(canSet) markChanged();
  }

  public void setCellBorder(BorderDefine borderDefine, byte direction){
    Vector rects = gexEditor.getSelectedRects();
    if(rects == null) return;
    // Each selected rect computes its own border commands, and all of them run as one batch.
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
    try{
      // Exceptions from setCellSet are ignored, and the repaint still happens.
      gexEditor.setCellSet((CellSet)cs);
    }catch(Exception e){
    }
    repaint();
  }

  public void setChanged(boolean changed)
  {
    gexEditor.setDataChanged(changed);
  }

  public void setConditionFormat(ByteMap map) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 81,
    map);
    if (canSet)
      markChanged();
  }

  public void setFontName(String fontName) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 71,
      fontName);
    if (canSet)
      markChanged();
  }

  public void setFontSize(short size) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 73, new Short(size));
    if(canSet) markChanged();
  }

  public void setForeColor(Color c){
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 67, new Integer(c.getRGB()));
    if(canSet) markChanged();
  }
  public void setFormat(String formatString) {
  }
  public void setHalign(byte align){
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 77, new Byte(align));
    if(canSet) markChanged();
  }
  public void setItalic(boolean isItalic) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 63, new Boolean(isItalic));
    if(canSet) markChanged();
  }
  public void setSheetTitle(String title)
  {
    fileName = title;
    setTitle(title);
    repaint();
  }

  public void setUnderline(boolean isUnderline) {
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 65, new Boolean(isUnderline));
    if(canSet) markChanged();
  }

  public void setValign(byte align){
    boolean canSet = GVGex.gexEditor.setProperty((byte) 1, (byte) 78, new Byte(align));
    if(canSet) markChanged();
  }

  class Listener extends InternalFrameAdapter
  {
    SheetGex sheet;

    public Listener(SheetGex key)
    {
      sheet = key;
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
      SwingUtilities.invokeLater(new Runnable(){
        public void run(){
          GVGex.appSheet = sheet;
          GVGex.gexEditor = sheet.gexEditor;
          sheet.gexControl.repaint();
          ((PRJX) GV.appFrame).changeComponent(GVGex.getGexMenu(),GVGex.getGexTool(),GVGex.getGexProperty());
          GVGex.tableValue.setValue(null);
          GV.appMenu.addLiveMenu(sheet.getSheetTitle());
          GV.appMenu.resetPrivilegeMenu();
          if (sheet.gexControl == null) return;
          GVGex.valueBar.setEnabled(true);
          GVGex.valueBar.refresh();
          sheet.refresh();
        }
      });
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
      GVGex.appFrame.closeSheet(sheet);
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
      GVGex.gexEditor = null;
      sheet.gexControl.repaint();
    }
  }

  static class FrameListener extends InternalFrameAdapter
  {
    SheetGex sheet;
    private final SheetGex owner;

    public FrameListener(SheetGex owner,SheetGex key)
    {
      this.owner = owner;
      sheet = key;
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
      // invokeLater runs this on the event dispatch thread after the activation event has been
      // handled.
      SwingUtilities.invokeLater(new Runnable(){
        public void run(){
          GVGex.appSheet = sheet;
          GVGex.gexEditor = sheet.gexEditor;
          sheet.gexControl.repaint();

          boolean isEE = SwingUtilities.isEventDispatchThread();

          if(isEE){
            ( (PRJX) GV.appFrame).changeComponent(GVGex.getGexMenu(),
              GVGex.getGexTool(), GVGex.getGexProperty());
            GVGex.tableValue.setValue(null);
            GV.appMenu.addLiveMenu(sheet.getSheetTitle());
            GV.appMenu.resetPrivilegeMenu();
            if (sheet.gexControl == null) {
              return;
            }
            GVGex.valueBar.setEnabled(true);
          }
          sheet.refresh();
        }
      });
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
      // Closing is routed through the application frame because the frame itself does nothing on
      // close.
      GV.appFrame.closeSheet(sheet);
    }

    public void internalFrameDeactivated(InternalFrameEvent e)
    {
      // Until another sheet is activated, GVGex.gexEditor stays null.
      GVGex.gexEditor = null;
      sheet.gexControl.repaint();
    }
  }
}
