/*
 * Internal frame that hosts a TsxEditor over one table cell set. It forwards commands to the
 * editor and keeps the project IDE's menu, tool bar and globals in step with it. The editor
 * reports back through IEditorListener callbacks, which record the selection state and re-run
 * updateMenuState. On activation the frame installs a new table-grid menu and tool bar and marks
 * itself as the global sheet. Saving only clears the change flag, and close releases the sheet
 * through the file tab before disposing the editor and the frame.
 */
package com.valtavan.ide.tsx;

import com.valtavan.cellset.datamodel.TableCellSet;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.IEditorListener;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PrjxAppMenu;
import com.valtavan.ide.tsx.control.TsxEditor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * 表网格(.tsx)的编辑窗口：用表格显示一个序表，可以排序、过滤、定义列，
 * 或从数据源重新取数
 */
public class SheetTsx extends JInternalFrame implements IEditorListener, IPrjxSheet {
  public TsxEditor tsxEditor;
  private PopupTsx popup = new PopupTsx();
  private String fileName;
  // -1 表示没有选中任何区域
  private byte selectState = -1;

  /**
   * @param name 文件名，新建的为标题
   * @param cellSet 表网格
   */
  public SheetTsx(String name, TableCellSet cellSet) {
    super(name, true, true, true, true);
    fileName = name;
    // The editor is built with a context from getContext, and this sheet registers as its listener
    // so selection and command callbacks arrive here.
    tsxEditor = new TsxEditor(cellSet, getContext());
    tsxEditor.getComponent().setTsxScrollBarListener();
    tsxEditor.addTsxListener(this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tsxEditor.getComponent(), BorderLayout.CENTER);
    addInternalFrameListener(new Listener());
    // Closing goes through appFrame.closeSheet, so the file tab can ask to save first.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * 执行命令用的上下文，其中有连接着的数据源，表达式如"ds.query(sql)"由此取数
   */
  public static Context getContext() {
    return GMPrjx.prepareParentContext();
  }

  public void executeCmd(short cmd) throws Exception {
    // Command numbers not listed here are ignored. Commands that evaluate expressions ask
    // getContext for a context on each call rather than keeping one.
    switch (cmd) {
    case GCTsx.iCUT:
      tsxEditor.cut();
      break;
    case GCTsx.iCOPY:
      tsxEditor.copy();
      break;
    case GCTsx.iPASTE:
      tsxEditor.paste();
      break;
    case GCTsx.iINSERT_ROW:
      tsxEditor.insertRow();
      break;
    case GCTsx.iADD_ROW:
      tsxEditor.appendRows();
      break;
    case GCTsx.iCLEAR:
      tsxEditor.clear();
      break;
    case GCTsx.iDELETE_ROW:
      tsxEditor.deleteRows();
      break;
    case GCTsx.iSORT:
      tsxEditor.dialogSort(getContext());
      break;
    case GCTsx.iFILTER:
      tsxEditor.dialogFilter(getContext());
      break;
    case GCTsx.iCON_DELETE:
      tsxEditor.conDelete(getContext());
      break;
    case GCTsx.iRVS:
      tsxEditor.rvs(getContext());
      break;
    case GCTsx.iCOL_DEFINE:
      tsxEditor.columnDefine(getContext());
      break;
    case GCTsx.iCOL_FORMAT:
      tsxEditor.colFormat();
      break;
    case GCTsx.iSRC_EXP:
      tsxEditor.srcExp(getContext());
      break;
    case GCTsx.iRECALC:
      tsxEditor.recalc(getContext());
      break;
    }
  }

  /**
   * 选择状态：-1未选中，1格子，2全部，3整行，4整列
   */
  private void updateMenuState() {
    // Skipped when the sheet is closed, or when the current menu is not the table-grid menu whose
    // items these command numbers enable.
    if (isClosed() || !(GV.appMenu instanceof MenuTsx)) return;
    PrjxAppMenu menu = (PrjxAppMenu) GV.appMenu;
    boolean selected = selectState != -1;
    menu.setMenuEnabled(GCTsx.iCUT, selected);
    menu.setMenuEnabled(GCTsx.iCOPY, selected);
    // Paste also needs GMTsx.canPaste to allow it.
    menu.setMenuEnabled(GCTsx.iPASTE, selected && GMTsx.canPaste());
    menu.setMenuEnabled(GCTsx.iCLEAR, selected);
    // Deleting rows needs whole rows (3) or everything (2) selected; column format needs whole
    // columns (4).
    menu.setMenuEnabled(GCTsx.iDELETE_ROW, selectState == 3 || selectState == 2);
    menu.setMenuEnabled(GCTsx.iCOL_FORMAT, selectState == 4);
    GVPrjx.tabGlobal.refreshMenu();
    GVPrjx.appTool.setBarEnabled(selected);
    // The save button follows the file tab's change flag rather than the selection.
    GVPrjx.appTool.setButtonEnabled(GCTsx.iFILE_SAVE, GVPrjx.tabGlobal.isSheetChanged(this));
  }

  public void commandExcuted() {
    refresh();
  }

  public void selectStateChanged(byte selectState, boolean keyEvent) {
    // The stored state is what the next right-click popup and the menu update use.
    this.selectState = selectState;
    GVPrjx.cmdSender = null;
    updateMenuState();
  }

  public void rightClicked(Component target, int x, int y) {
    popup.getTsxPop(selectState).show(target, x, y);
  }

  public void refresh() {
    updateMenuState();
  }

  public String getSheetTitle() {
    return fileName;
  }

  public void setSheetTitle(String title) {
    fileName = title;
    setTitle(title);
  }

  public String getFileName() {
    return fileName;
  }

  public void changeFileName(String newFileName) {
    // The live menu entry under the old title is swapped for the new name before the title
    // changes.
    GV.appMenu.removeLiveMenu(fileName);
    GV.appMenu.addLiveMenu(newFileName);
    setSheetTitle(newFileName);
  }

  /**
   * 文件由文件页写出，这里只清除修改标志
   */
  public boolean save() {
    // Clearing the change flag and then refreshing lets updateMenuState turn the save button off
    // once the file tab reports no change.
    tsxEditor.setDataChanged(false, false);
    refresh();
    return true;
  }

  public boolean saveAs() {
    return save();
  }

  /**
   * Uncommitted text in the editor is accepted before the sheet is released and disposed.
   */
  public boolean close() {
    // Pending text is accepted first so that it is in the cell set when the file tab releases the
    // sheet.
    tsxEditor.getComponent().acceptText();
    GVPrjx.tabGlobal.disposeSheet(this);
    // The global editor is cleared only if it still points at this sheet's editor, so a sheet
    // activated since then keeps its own.
    if (GVTsx.tsxEditor == tsxEditor) GVTsx.tsxEditor = null;
    tsxEditor.getComponent().dispose();
    dispose();
    return true;
  }

  public void setChanged(boolean changed) {
    tsxEditor.setDataChanged(changed, false);
  }

  public Object getCellSet() {
    return tsxEditor.getComponent().getCellSet();
  }

  public void setCellSet(Object cs) {
    try {
      // A cell set of another type fails the cast, and that error is shown like any other.
      tsxEditor.setCellSet((TableCellSet) cs);
    } catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * Activation is deferred with invokeLater. It publishes this sheet and its editor globally, then
   * swaps in the table cellset menu and tool bar.
   */
  class Listener extends InternalFrameAdapter {
    public void internalFrameActivated(InternalFrameEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // A sheet closed meanwhile (Close all) is not made active again.
          if (isClosed()) return;
          // Order matters: getTsxMenu and getTsxTool store new instances in the globals, so
          // updateMenuState in refresh then finds a MenuTsx and applies this sheet's state to the
          // new menu and tool bar.
          GVPrjx.appSheet = SheetTsx.this;
          GVTsx.tsxEditor = tsxEditor;
          ((PRJX) GV.appFrame).changeComponent(GVTsx.getTsxMenu(), GVTsx.getTsxTool(), null);
          GV.appMenu.addLiveMenu(getSheetTitle());
          GV.appMenu.resetPrivilegeMenu();
          refresh();
        }
      });
    }

    public void internalFrameClosing(InternalFrameEvent e) {
      GV.appFrame.closeSheet(SheetTsx.this);
    }
  }
}
