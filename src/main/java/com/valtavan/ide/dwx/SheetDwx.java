/*
 * Hosts one editable data-list sheet inside the project IDE as an internal frame that wraps a
 * DwxEditor and its DwxControl. Menu and toolbar actions arrive as short command codes in
 * executeCmd. Each one either calls an editor operation directly or opens a dialog whose OK result
 * is wrapped as AtomicDwx or AtomicCell commands and handed to the editor's executeCmd. Selection
 * changes reported by the editor update selectState, which drives updateMenuState, the popup
 * choice and the property toolbar. Activation publishes this sheet and its editor through the
 * GVPrjx.appSheet and GVDwx.dwxEditor globals, and the cell-style setters act through that global
 * editor. Preview follows a fixed chain: commit pending text, build a context, collect parameters,
 * clone the list, check drop-down references, then build a ListModel and open a browser sheet.
 */
package com.valtavan.ide.dwx;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.common.PrintSetup;
import com.valtavan.cellset.datalist.ColCell;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.NormalCell;
import com.valtavan.cellset.datalist.RowCell;
import com.valtavan.common.IByteMap;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.SpaceManager;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.ControlUtilsBase;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.common.dialog.DialogArgument;
import com.valtavan.ide.common.dialog.DialogEditConst;
import com.valtavan.ide.common.dialog.DialogInputArgument;
import com.valtavan.ide.common.dialog.DialogSelectColumns;
import com.valtavan.ide.common.swing.BorderDefine;
import com.valtavan.ide.dwx.control.edit.DwxControl;
import com.valtavan.ide.dwx.control.edit.DwxEditor;
import com.valtavan.ide.dwx.control.edit.EditControl;
import com.valtavan.ide.dwx.dialog.DialogCellProperty;
import com.valtavan.ide.dwx.dialog.DialogColProperty;
import com.valtavan.ide.dwx.dialog.DialogDwxProperty;
import com.valtavan.ide.dwx.dialog.DialogEditRef;
import com.valtavan.ide.dwx.dialog.DialogPrintSetup;
import com.valtavan.ide.dwx.dialog.DialogRowProperty;
import com.valtavan.ide.dwx.dialog.DialogSearch;
import com.valtavan.ide.dwx.dialog.DialogSeriesConfig;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PrjxAppMenu;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The constructor registers this sheet with its editor as the listener, so editor callbacks such
 * as selectStateChanged, rightClicked and commandExcuted arrive here.
 */
public class SheetDwx extends JInternalFrame implements IEditorListener, IPrjxSheet{

  /**
   * Set in the constructor to the editor's component, so dwxControl and dwxEditor.getComponent()
   * refer to the same control; other classes read both public fields directly.
   */
  public DwxControl dwxControl = null;
  public DwxEditor dwxEditor = null;
  /**
   * Holds the context menus; rightClicked picks one of them by selectState.
   */
  private PopupDwx popup = null;
  /**
   * Serves as the frame title and as the key for the application's live menu entry, so renames
   * must go through changeFileName to keep the two in step.
   */
  private String fileName = null;
  // -1 表示没有选中任何区域
  private byte selectState = -1;

  /**
   * 新建SheetDwx
   * @param name 文件名
   * @param dList 数据列表，为空时新建一个
   * @throws Exception
   */
  public SheetDwx(String name,DataList dList) throws Exception {
    // The four true flags make the frame resizable, closable, maximizable and iconifiable; the
    // empty title is replaced by setTitle once the editor is built.
    super("", true, true, true, true);
    fileName = name;
    DataList dataList=dList;
    // A null list gets a fresh default of three rows by the configured column count, and its
    // second row is given level 1. Rows are addressed 1-based, as the loops in
    // checkDropDownEditRefs show.
    if(dataList==null){
      dataList = new DataList(3, ConfigOptions.iColCount.intValue());
      ((RowCell)dataList.getRowCell(2)).setLevel(1);
    }
    dwxEditor = new DwxEditor();
    dwxControl = dwxEditor.getComponent();
    // Hooks the control's scroll bars to their listener before the data list is attached.
    dwxControl.setGexScrollBarListener();
    // Registering this sheet before setDataList means callbacks raised while the list loads
    // already reach the sheet.
    dwxEditor.addGexListener(this);
    dwxEditor.setDataList(dataList);

    setTitle(fileName);
    popup = new PopupDwx();
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(dwxEditor.getComponent(), BorderLayout.CENTER);
    // The frame listener switches the global active sheet and editor whenever this frame gains or
    // loses focus.
    this.addInternalFrameListener(new SheetFrameListener(this,this));
    // Swing does nothing on close. The close request instead reaches internalFrameClosing, which
    // hands it to the application frame, and that path is expected to call close() to dispose the
    // sheet.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * 编辑数据列表的参数
   */
  private void dialogArgument(){
    DialogArgument dlg = new DialogArgument(getFileName());
    dlg.setParameter(dwxControl.dataList.getParamList());
    dlg.show();
    // The parameter list changes only on OK, and the change goes through the editor's command path
    // like the other list edits.
    if (dlg.getOption() == JOptionPane.OK_OPTION){
      AtomicDwx cmd = new AtomicDwx(dwxControl);
      // SET_PARAM carries the parameter list. Case iCONST uses it as well.
      cmd.setType(AtomicDwx.SET_PARAM);
      cmd.setValue(dlg.getParameter());
      dwxEditor.executeCmd(cmd);
    }
  }

  /**
   * Returns true at once when no data source is active. Otherwise it evaluates the series
   * expression of each drop-down cell's list reference in ctx and discards the result, so a
   * reference that cannot be computed is reported before preview. The first failure shows the cell
   * id and the message and returns false.
   */
  private boolean checkDropDownEditRefs(DataList dList, Context ctx) {
    if (GV.dsActive == null) return true; // 如果没有活跃数据源，就不计算了
    int rowCount = dList.getRowCount();
    int colCount = dList.getColCount();
    SpaceManager spaceManager = GVPrjx.tabGlobal.getSpaceManager();

    // When the list carries its own edit references, names are looked up only there; otherwise
    // they are looked up in the global space manager.
    EditRefList editRefList = GMDwx.getTotalEditRefList(dList); // 获取数据列表的编辑引用
    // Both loops run from 1 to the count inclusive, matching the 1-based cell addressing.
    for (int r = 1; r <= rowCount; r++) {
      for (int c = 1; c <= colCount; c++) {
        // Every cell in the grid is treated as a NormalCell.
        NormalCell cell = (NormalCell) dList.getCell(r, c);
        EditStyle es = cell.getEditStyle();
        // 7 为下拉编辑风格
        if (es != null && es.getEditStyleType() == 7) {
          try {
            String currentEditRefStr = ((DropDownObject)es).getEditRefName();
            EditRef currentEditRefObj = null;
            if (editRefList == null) {
              currentEditRefObj = spaceManager.getEditRef(currentEditRefStr);
            } else {
              currentEditRefObj = editRefList.get(currentEditRefStr);
            }
            // References that resolve to anything other than a ListRef, including null, are
            // skipped without error.
            if (currentEditRefObj instanceof ListRef) {
              ListRef edlistref = (ListRef)currentEditRefObj;
              String seriesExp = edlistref.getSeriesExp();
              Expression exp = new Expression(ctx, seriesExp);
              exp.calculate(ctx);
            }
          } catch (Exception ex) {
            String cellId = cell.getCellId();
            StringBuffer sb = new StringBuffer();
            sb.append("单元格" + cellId + "的下拉编辑引用计算出错。" + "原因如下：\r\n");
            sb.append(ex.getMessage());
            GM.showException(sb.toString());
            return false;
          }
        }
      }
    }
    return true;

  }

  /**
   * Fills ctx with parameter values and returns false only when preview should stop. An empty or
   * missing parameter list returns true. A list the user may not change copies each ARG
   * parameter's stored value, and a changeable list asks through a dialog.
   */
  private boolean inputParams(Context ctx) {
    DataList ds = dwxControl.dataList;
    ParamList param = ds.getParamList();
    if (param == null || param.count() == 0) return true;
    if (!param.isUserChangeable()) {
      for(int i = 0; i < param.count(); ++i){
        Param p = param.get(i);
        if (p.getKind() == Param.ARG)
          ctx.setParamValue(p.getName(),Variant.parse((String) p.getValue()),Param.ARG);
      }
      return true;
    }
    try {
      DialogInputArgument idlg = new DialogInputArgument(GVPrjx.tabGlobal.getSpaceManager(), ctx);
      idlg.setParam(param);
      idlg.show();
      // Cancelling the input dialog aborts the preview without touching ctx.
      if (idlg.getOption() != JOptionPane.OK_OPTION) return false;
      HashMap values = idlg.getParamValue();
      // Every value returned by the dialog is written as an ARG parameter, whatever kind it was
      // declared with.
      String[] pname = (String[]) values.keySet().toArray(new String[0]);

      for (int i = 0; i < pname.length; i++) {
        Object ov = values.get(pname[i]);
        ctx.setParamValue(pname[i], Variant.parse((String) ov), Param.ARG);
      }
      return true;
    }
    catch (Throwable ex) {
      GM.showException(ex);
    }
    return false;
  }

  // 选择状态：-1 未选中，3 选中行，4 选中列
  private void updateMenuState(boolean excute) {
    if(dwxEditor == null) return;
    if(isClosed()) return;
    if (!(GV.appMenu instanceof MenuDwx)) return;
    MenuDwx menu = (MenuDwx) GV.appMenu;
    PrjxAppMenu menuPrjx = menu;
    menu.setEnable(menu.getMenuItems(), true);
    // Save is tied to the global tab's changed flag for this sheet, not to the editor's own flag.
    menuPrjx.setMenuEnabled(GCPrjx.iFILE_SAVE, GVPrjx.tabGlobal.isSheetChanged(this));
    // In executeCmd, iREDO redoes and iUNDO undoes.
    menuPrjx.setMenuEnabled(GCDwx.iREDO, dwxEditor.canRedo());
    menuPrjx.setMenuEnabled(GCDwx.iUNDO, dwxEditor.canUndo());
    menuPrjx.setMenuEnabled(GCDwx.iCUT, selectState != -1);
    menuPrjx.setMenuEnabled(GCDwx.iCOPY, selectState != -1);
    // Paste needs both clipboard content and a selection to paste into.
    menuPrjx.setMenuEnabled(GCDwx.iPASTE, GMPrjx.canPaste() && selectState != -1);
    menuPrjx.setMenuEnabled(GCDwx.iCLEAR, selectState != -1);
    // Row-only items: iDELETE_ROW deletes and iDELETE_GROUP deletes a group. iROW_PROPERTY reads
    // the first row of the selection, so it is enabled only for a row selection.
    menuPrjx.setMenuEnabled(GCDwx.iDELETE_ROW, selectState == 3);
    menuPrjx.setMenuEnabled(GCDwx.iDELETE_GROUP, selectState == 3);
    // iDELETE_COL deletes and iCOL_PROPERTY reads the first column of the selection, so both
    // need a column selection.
    menuPrjx.setMenuEnabled(GCDwx.iDELETE_COL, selectState == 4);
    menuPrjx.setMenuEnabled(GCDwx.iROW_PROPERTY, selectState == 3);
    // Group fields depend on GMDwx.showGroupFields alone, not on the selection kind.
    menuPrjx.setMenuEnabled(GCDwx.iGROUP_FIELDS, GMDwx.showGroupFields());
    menuPrjx.setMenuEnabled(GCDwx.iCOL_PROPERTY, selectState == 4);
    menuPrjx.setMenuEnabled(GCDwx.iCELL_PROPERTY, selectState != -1);
    menuPrjx.setMenuEnabled(GCDwx.iMERGE, selectState != -1);
    menuPrjx.setMenuEnabled(GCDwx.iEXPRESSION, selectState != -1);
    GVPrjx.tabGlobal.refreshMenu();

    // The property toolbar and table are refreshed only while something is selected; with no
    // selection they are disabled and left as they were.
    GVPrjx.toolBarProperty.setEnabled(selectState != -1);
    if (selectState != -1) {
      NormalCell cell = dwxEditor.getDisplayCell();
      if (cell != null) {
        ((ToolBarProperty) GVPrjx.toolBarProperty).refresh();
        IByteMap ibm = dwxEditor.getProperty(false);
        IByteMap inbm = dwxEditor.getProperty(true);
        ((EditControl) dwxEditor.getComponent()).reloadEditorText();
        GVPrjx.tableProperty.refresh(ibm, inbm);
      }
      ((ToolBarDwx) GVPrjx.appTool).refresh(cell);
    }
    GVPrjx.appTool.setBarEnabled(selectState != -1);
    GVPrjx.appTool.setButtonEnabled(GCPrjx.iFILE_SAVE,GVPrjx.tabGlobal.isSheetChanged(this));
    GVPrjx.appTool.setButtonEnabled(GCDwx.iUNDO,dwxEditor.canUndo());
    GVPrjx.appTool.setButtonEnabled(GCDwx.iREDO,dwxEditor.canRedo());
    // The parameter tab is reset on every refresh, so edits made through iPARAM or iCONST show up
    // there.
    GVPrjx.tabParam.resetParamList(dwxEditor.getComponent().dataList.getParamList());

  }

  /**
   * Flags the list as modified and repaints the content view so style changes appear at once; the
   * style setters call it only when the editor reports a change.
   */
  private void markChanged() {
    this.dwxEditor.setDataChanged(true);
    this.dwxControl.contentView.repaint();
  }

  /**
   * The flag selects the replace variant of the search dialog for the current editor.
   */
  private void showSearch(boolean searchReplace){
    DialogSearch dlg = new DialogSearch();
    dlg.setControl(dwxEditor,searchReplace);
    dlg.show();
  }

  /**
   * On OK, the series configuration and the sort expression are applied as one batch of two
   * commands, series first, then sort.
   */
  private void showSeriesConfig(){
    DialogSeriesConfig dlg = new DialogSeriesConfig(getContext());
    dlg.setDataList(dwxControl.dataList);
    dlg.show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      Vector v = new Vector();
      AtomicDwx p = new AtomicDwx(dwxControl);
      p.setType(AtomicDwx.LIST_SERIES_CONFIG);
      p.setValue(dlg.getSeriesConfig());
      v.add(p);
      p = new AtomicDwx(dwxControl);
      p.setType(AtomicDwx.LIST_SORT);
      p.setValue(dlg.getSortExp());
      v.add(p);
      dwxEditor.executeCmd(v);
    }
  }

  /**
   * The old live menu entry is removed under the old name before the new one is added, since
   * entries are keyed by file name.
   */
  public void changeFileName(String newFileName) {
    GV.appMenu.removeLiveMenu(fileName);
    GV.appMenu.addLiveMenu(newFileName);
    fileName = newFileName;
    this.setTitle(newFileName);
  }

  /**
   * Accepts pending in-place text in the property table and the editor before the sheet is
   * released, so typed but uncommitted values are kept. Afterwards it always returns true.
   */
  public boolean close() {
    GVPrjx.tableProperty.acceptText();
    ((EditControl) dwxEditor.getComponent()).acceptText();
    GVPrjx.tabGlobal.disposeSheet(this);
    this.dispose();
    return true;
  }

  /**
   * 命令执行后的修复工作
   */
  public void commandExcuted(){
    this.refresh();
    ControlUtilsBase.clearWrapBuffer();
    dwxControl.resetMergedAreas();
    dwxControl.repaint();
  }

  /**
   * Edits the list's print setup through an AtomicDwx command and marks the sheet changed only on
   * OK.
   */
  public void dialogPrintSetup() {
    DataList dataList = dwxControl.dataList;
    PrintSetup ps = dataList.getPrintSetup();
    DialogPrintSetup dlg = new DialogPrintSetup();
    dlg.setPrintSetup(ps);
    dlg.show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      AtomicDwx cp = new AtomicDwx(dwxEditor.getComponent());
      cp.setType(AtomicDwx.LIST_PRINT_SETUP);
      cp.setValue(dlg.getPrintSetup());
      dwxEditor.executeCmd(cp);
      markChanged();
    }
  }

  /**
   * Dispatches a menu or toolbar command code; unknown codes are ignored.
   */
  public void executeCmd(short command){
    switch (command) {
      case GCDwx.iFILE_PRINTSETUP:
        dialogPrintSetup();
      break;
      case GCDwx.iFILE_PREVIEW:{
        // Commits any pending property-table edit so the preview uses the latest values.
        GVPrjx.tableProperty.acceptText();
        Context ctx = getContext();
        if (!inputParams(ctx)) return;
        // The preview works on a deep clone so that binding the context and parameters leaves the
        // edited list untouched.
        DataList dList = (DataList) dwxControl.dataList.deepClone();
        dList.setContext(ctx);
        // Parameter values already placed in ctx by inputParams are applied before the drop-down
        // check, so series expressions can refer to them.
        dList.setParamToContext();
        // 计算下拉
        if (!checkDropDownEditRefs(dList, ctx)) return;
        ListModel listModel = null;
        try {
          listModel = new ListModel(dList, ctx, true);
        } catch (Exception ex) {
          GM.showException(ex);
          return;
        }
        if (listModel == null) return;
        ((PRJX)GV.appFrame).openSheetBrowser(fileName,listModel);
      }
      break;
      case GCDwx.iUNDO:
        dwxEditor.undo();
      break;
      case GCDwx.iREDO:
        dwxEditor.redo();
      break;
      case GCDwx.iCUT:
        dwxEditor.cut();
      break;
      case GCDwx.iCOPY:
        dwxEditor.copy();
      break;
      case GCDwx.iPASTE:
        dwxEditor.paste();
      break;
      case GCDwx.iCLEAR:
        dwxEditor.clear(DwxEditor.CLEAR);
      break;
      case GCDwx.iINSERT_ROW:
        dwxEditor.insertRow(true);
      break;
      case GCDwx.iADD_ROW:
        dwxEditor.insertRow(false);
      break;
      case GCDwx.iADD_SUBROW:
        dwxEditor.addSubRow();
      break;
      case GCDwx.iDELETE_ROW:
      // Row and column deletion share one editor call, which acts on the current selection.
      case GCDwx.iDELETE_COL:
        dwxEditor.delete();
      break;
      case GCDwx.iINSERT_GROUP:
        dwxEditor.insertGroup();
      break;
      case GCDwx.iDELETE_GROUP:
        dwxEditor.deleteGroup();
      break;
      case GCDwx.iINSERT_COL:
        dwxEditor.insertCol(true);
      break;
      case GCDwx.iADD_COL:
        dwxEditor.insertCol(false);
      break;
      case GCDwx.iSEARCH:
          showSearch(false);
      break;
      case GCDwx.iREPLACE:
          showSearch(true);
      break;
      case GCDwx.iLIST_PROPERTY:{
        DialogDwxProperty dlg = new DialogDwxProperty();
        dlg.setProperty(dwxControl.dataList, getContext());
        dlg.show();
        // List properties are applied through setListProperty rather than an AtomicDwx command.
        if(dlg.getOption() == JOptionPane.OK_OPTION)
          dwxEditor.setListProperty(dlg.getProperty());
      }
      break;
      case GCDwx.iSRC_SERIES:
        showSeriesConfig();
        break;
      case GCDwx.iEDIT_REF:{
        DialogEditRef dlg = new DialogEditRef();
        dlg.setEditRefList(dwxControl.dataList.getEditRefList(), getContext());
        dlg.show();
        if(dlg.getOption() == JOptionPane.OK_OPTION){
          AtomicDwx cp = new AtomicDwx(dwxControl );
          cp.setType(AtomicDwx.LIST_EDIT_REF);
          cp.setValue(dlg.getEditRefList());
          dwxEditor.executeCmd(cp);
        }
      }
      break;
      case GCDwx.iROW_PROPERTY:{
        // Only the first row of the selection is edited, even when several rows are selected.
        CellRect cr = dwxEditor.getSelectedRect();
        int row = cr.getBeginRow();
        DialogRowProperty dlg = new DialogRowProperty();
        dlg.setProperty((RowCell)dwxControl.dataList.getRowCell(row));
        dlg.show();
        if(dlg.getOption() == JOptionPane.OK_OPTION){
          dwxEditor.setProperty(dlg.getProperty());
        }
      }
      break;
      case GCDwx.iGROUP_FIELDS:{
        CellRect cr = dwxEditor.getSelectedRect();
        int row = cr.getBeginRow();
        RowCell rowCell = (RowCell)dwxControl.dataList.getRowCell(row);
        String sFields = rowCell.getGroupFields();
        // Column names come from the series configuration of the list held by the globally active
        // editor, which the frame listener sets to this sheet's editor on activation.
        String [] sColumns = GMDwx.getSeriesConfigFields(GVDwx.dwxEditor.getComponent().dataList.getSeriesConfig(), getContext());
        DialogSelectColumns dlg = new DialogSelectColumns(sColumns);
        dlg.setTitle("选择分组字段");
        if (StringUtils.isValidString(sFields)) {
          // Stored values may be wrapped in brackets, which are stripped before parsing so the
          // dialog gets bare field names.
          if (sFields.startsWith("[") && sFields.endsWith("]")) {
            sFields = sFields.substring(1, sFields.length() - 1);
          }
          Section section = new Section(sFields);
          String [] vr = section.toStringArray();
          dlg.setColumns(vr);
        }
        dlg.show();
        if (dlg.getOption() == JOptionPane.OK_OPTION) {
          String val = null;
          if (dlg.getColumns() != null) {
            Section section = new Section(dlg.getColumns());
            val = section.toString();
            // A single selected field is stored bare, and two or more are wrapped as "[" + section
            // text + "]". If the dialog returns no columns, null is stored.
            if (dlg.getColumns().length > 1)
              val = "[" + val + "]";
          }
          // The group fields go to the row read above, whether its header or one of its cells
          // is selected.
          AtomicCell ac = new AtomicCell(rowCell);
          ac.setProperty(AtomicCell.ROW_GROUPFIELDS);
          ac.setValue(val);
          dwxEditor.executeCmd(ac);
        }
      }
      break;
      case GCDwx.iCOL_PROPERTY:{
        CellRect cr = dwxEditor.getSelectedRect();
        int col = cr.getBeginCol();
        DialogColProperty dlg = new DialogColProperty();
        dlg.setProperty((ColCell)dwxControl.dataList.getColCell(col));
        dlg.show();
        if(dlg.getOption() == JOptionPane.OK_OPTION){
          dwxEditor.setProperty(dlg.getProperty());
        }
      }
      break;
      case GCDwx.iCELL_PROPERTY:{
        // Uses the cell being displayed rather than the selection rectangle; with no such cell the
        // command does nothing.
        NormalCell currentCell = dwxEditor.getDisplayCell();
        if (currentCell == null) return;
        DialogCellProperty dlg = new DialogCellProperty();
        dlg.setProperty(currentCell);
        dlg.show();
        if (dlg.getOption() == JOptionPane.OK_OPTION) {
          // Property, border and edit-style changes are gathered into one vector and executed
          // together as a single command batch.
          Vector v = dwxEditor.getSetProperty(dlg.getProperty());
          Vector vBorder = dwxEditor.getSetCellBorder(dlg.getBorderSetting());
          v.addAll(vBorder);
          AtomicCell i = new AtomicCell(currentCell);
          // 77 为编辑风格属性
          i.setProperty(AtomicCell.CELL_EDIT_STYLE);
          i.setValue(dlg.getEditStyle());
          v.add(i);
          dwxEditor.executeCmd(v);
        }
      }
      break;
      case GCDwx.iMERGE:
        dwxEditor.merge();
      break;
      case GCDwx.iEXPRESSION:
        dwxEditor.dialogExpEditor();
      break;
      case GCDwx.iPARAM:
        dialogArgument();
      break;
      case GCDwx.iCONST:{
        DialogEditConst dlg = new DialogEditConst();
        dlg.setParamList(dwxControl.dataList.getParamList());
        dlg.show();
        if(dlg.getOption() == JOptionPane.OK_OPTION){
          AtomicDwx cp = new AtomicDwx(dwxControl);
          cp.setType(AtomicDwx.SET_PARAM);
          cp.setValue(dlg.getParamList());
          dwxEditor.executeCmd(cp);
          // Refreshes explicitly after the const edit so the parameter tab and menus update
          // without waiting for a selection change.
          refresh();
        }
      }
      break;
      default:
      break;
    }
  }

  /**
   * Gives the project layer the data list as a plain Object.
   */
  public Object getCellSet() {
    return dwxControl.getDataList();
  }

  /**
   * Builds a fresh context on each call, chained to the prepared project parent context. The
   * active data source's name, if any, becomes the default database session.
   */
  public static Context getContext(){
    Context ct = new Context();
    Context parent = GMPrjx.prepareParentContext();
    ct.setParent(parent);
    if (GV.dsActive != null)
      ct.setDefDBsessionName(GV.dsActive.getName());
    return ct;
  }


  public String getFileName(){
    return fileName;
  }

  public byte getSelectState() {
    return selectState;
  }

  public String getSheetTitle(){
    return getFileName();
  }

  /**
   * The sheet is marked changed only when the editor reports that a merge happened.
   */
  public void merge(){
    if (dwxEditor.merge())
    markChanged();
  }

  public void refresh(){
    updateMenuState(false);
  }

  public void resetEnv() {
  }

  /**
   * The popup is chosen by the current selection kind, so row, column and cell selections can
   * offer different items.
   */
  public void rightClicked(Component target, int x, int y) {
    popup.getDwxPop(selectState).show(target,x,y);
  }

  /**
   * Writes nothing itself. It clears the editor's changed flag and then calls the editor's
   * listener, set to this sheet in the constructor, so menus and toolbar reflect the saved state.
   */
  public boolean save() {
    dwxEditor.setDataChanged(false);
    dwxEditor.getGexListener().commandExcuted();

    return true;
  }

  public boolean saveAs() {
    return true;
  }

  /**
   * The new state is stored before updateMenuState runs because that method reads the field. The
   * pending command sender is cleared on each selection change.
   */
  public void selectStateChanged(byte selectState, boolean multipleSelect){
    this.selectState = selectState;
    GVPrjx.cmdSender = null;
    updateMenuState(multipleSelect);
  }


  /**
   * Like the other style setters, this acts on the globally active editor; colours are stored as
   * packed RGB integers.
   */
  public void setBackColor(Color color) {
    if (GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_BACKCOLOR, new Integer(color.getRGB()))) {
      markChanged();
    }
  }

  public void setBold(boolean bold) {
    if (GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_BOLD, new Boolean(bold)))
      markChanged();
  }

  public void setCellBorder(BorderDefine borderDefine, byte borderSettinged){
    // With no selection nothing happens. Otherwise it works out a border for each selected
    // rectangle, gathers the resulting commands and executes them in one batch.
    Vector selectedRects = dwxEditor.getSelectedRects();
    if (selectedRects == null)
       return;
    Vector vt = new Vector();
    for (int countRec = 0; countRec < selectedRects.size(); countRec++) {
      CellRect cr = (CellRect) selectedRects.get(countRec);
      BorderDefine bd = dwxEditor.getRectSetBorder(borderDefine ,cr,borderSettinged);
      Vector v = dwxEditor.getSetBorder(bd,borderSettinged,cr);
      if ( v != null)
        vt.addAll(v);
    }
    dwxEditor.executeCmd(vt);

    markChanged();
  }

  /**
   * Load errors are shown to the user rather than thrown to the caller.
   */
  public void setCellSet(Object dataList){
    DataList ds = (DataList) dataList;
    try {
      dwxEditor.setDataList(ds);
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  public void setChanged(boolean isDataChanged){
    dwxEditor.setDataChanged(isDataChanged);
  }

  /**
   * 设置字体,将当前所选择的区域的字体转化为给定字体
   * @param fontName String 字体名
   */
  public void setFontName(String fontName) {
    if (GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_FONTNAME, fontName))
      markChanged();
  }

  public void setFontSize(short fontSize) {
    if (GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_FONTSIZE, new Short(fontSize)))
      markChanged();
  }

  public void setForeColor(Color color){
    if(GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_FORECOLOR, new Integer(color.getRGB())))
      markChanged();
  }

  public void setHalign(byte align){
    if(GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_HALIGN, new Byte(align)))
      markChanged();
  }

  public void setItalic(boolean italic){
    if(GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_ITALIC, new Boolean(italic)))
      markChanged();
  }

  /**
   * Unlike changeFileName, this leaves the live menu entry under the old name.
   */
  public void setSheetTitle(String title){
    fileName = title;
    setTitle(fileName);
    repaint();
  }

  public void setUnderline(boolean underline) {
    if (GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_UNDERLINE, new Boolean(underline)))
      markChanged();
  }

  public void setValign(byte align) {
    if (GVDwx.dwxEditor.setProperty((byte) 1, AtomicCell.CELL_VALIGN, new Byte(align)))
      markChanged();
  }

  /**
   * Does the same work as SheetFrameListener but has no closed-frame check and closes through
   * GVDwx.appFrame; the constructor attaches SheetFrameListener.
   */
  class Listener extends InternalFrameAdapter{
    SheetDwx sheet;
    public Listener(SheetDwx sheet){
      this.sheet = sheet;
    }
    public void internalFrameActivated(InternalFrameEvent e){
       // The global switch is deferred to a later event so it runs after the activation event has
       // finished.
       SwingUtilities.invokeLater(new Runnable(){
         public void run(){
           GVPrjx.appSheet = sheet;
           GVDwx.dwxEditor = sheet.dwxEditor;
           sheet.dwxControl.repaint();
           ((PRJX) GVDwx.appFrame).changeComponent(GVDwx.getDwxMenu(),
               GVDwx.getDwxTool(), GVDwx.getDwxProperty());

           GV.appMenu.addLiveMenu(sheet.getSheetTitle());
           GV.appMenu.resetPrivilegeMenu();
           if (sheet.dwxControl == null) return;
           sheet.refresh();
         }
       });
     }

    public void internalFrameClosing(InternalFrameEvent e) {
      GVDwx.appFrame.closeSheet(sheet);
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
        // Clears the global editor on deactivation; the next activated sheet sets it again.
        GVDwx.dwxEditor = null;
        sheet.dwxControl.repaint();
     }

  }
}

/**
 * The frame listener attached in the constructor; it keeps the second constructor argument as its
 * sheet.
 */
class SheetFrameListener extends InternalFrameAdapter{
    SheetDwx sheet;
    public SheetFrameListener(SheetDwx sheet,SheetDwx dwx){
      this.sheet = dwx;
    }
    /**
     * After the current event, this makes the sheet and its editor the active globals, swaps in
     * the data-list menu, toolbar and property panel, and registers the title in the live menu. It
     * then refreshes menu state.
     */
    public void internalFrameActivated(InternalFrameEvent e){
       SwingUtilities.invokeLater(new Runnable(){
         public void run(){
           // A sheet closed meanwhile (Close all) is not made active again.
           if (sheet.isClosed()) return;
           GVPrjx.appSheet = sheet;
           GVDwx.dwxEditor = sheet.dwxEditor;
           sheet.dwxControl.repaint();
           ((PRJX)GV.appFrame).changeComponent(GVDwx.getDwxMenu(),GVDwx.getDwxTool(),GVDwx.getDwxProperty());
           GV.appMenu.addLiveMenu(sheet.getSheetTitle());
           GV.appMenu.resetPrivilegeMenu();
           if(sheet.dwxControl==null) return;
           sheet.refresh();
        }
      });
    }

    /**
     * Closing is handed to the application frame's closeSheet, which is why the frame's default
     * close operation does nothing.
     */
    public void internalFrameClosing(InternalFrameEvent e) {
      GV.appFrame.closeSheet(sheet);
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
      // Drops the global editor reference and repaints so the control no longer draws as the
      // active one.
      GVDwx.dwxEditor = null;
      sheet.dwxControl.repaint();
    }
  }
