/*
 * Shows a computed ListModel in a ListControl, paged by the height of the visible area, inside an
 * internal frame. When the frame is activated it becomes the current project sheet, puts up the
 * browser menu and toolbar, and refreshes them. Menu commands arrive through executeCmd, which
 * first commits any pending cell text, then edits, reloads, sorts, filters or resets the model and
 * redraws. The changed flag decides whether Save is enabled and whether closing asks first; it is
 * set by row edits and cleared by retrieve, reset, a successful save or a new model.
 */
package com.valtavan.ide.dwx;

import com.valtavan.app.dwx.DataListParser;
import com.valtavan.cellset.datalist.DataList;
import com.valtavan.cellset.datalist.ListModel;
import com.valtavan.cellset.datalist.Page;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Record;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.dialog.DialogColumnSort;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.dwx.control.run.ListControl;
import com.valtavan.ide.dwx.control.run.ListControlListener;
import com.valtavan.ide.dwx.print.PageBuilder;
import com.valtavan.ide.dwx.print.PrintFrame;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;
import com.valtavan.ide.prjx.GCPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PrjxAppMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * 数据清单的浏览页面：计算后的清单按窗口高度分页显示，可以修改、增删记录，
 * 检索、排序、过滤，更新到数据源，以及打印
 */
public class SheetBrowser extends JInternalFrame implements IPrjxSheet {
  /** 窗口还没有大小时的分页高度 */
  private static final float DEFAULT_VIEW_HEIGHT = 500;

  private String fileName;
  private ListModel listModel;
  private ListControl control;
  /**
   * Always change this through setChanged, so that the Save menu item and button follow it.
   */
  private boolean changed = false;
  private MessageManager mm = IdeDwxMessage.get();

  /**
   * @param caption 所浏览的数据清单的文件名
   * @param model 计算好的数据
   */
  public SheetBrowser(String caption, ListModel model) throws Exception {
    // Starts with an empty title, which is set just below. The flags make the frame resizable,
    // closable, maximizable and iconifiable.
    super("", true, true, true, true);
    fileName = caption;
    setTitle(getSheetTitle());
    getContentPane().setLayout(new BorderLayout());
    // Pages are built at the default height until the control's resize listener reports the real
    // viewport height.
    model.setViewHeight(DEFAULT_VIEW_HEIGHT);
    showModel(model);
    addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameActivated(InternalFrameEvent e) {
        // Deferred with invokeLater so the switch of menu, toolbar and live menu entry runs after
        // the activation event has been handled.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            GVPrjx.appSheet = SheetBrowser.this;
            ((PRJX) GV.appFrame).changeComponent(GVDwx.getBrowserMenu(),
                GVDwx.getBrowserTool(), null);
            GV.appMenu.addLiveMenu(getSheetTitle());
            GV.appMenu.resetPrivilegeMenu();
            refresh();
          }
        });
      }

      public void internalFrameClosing(InternalFrameEvent e) {
        // The application frame decides whether the sheet closes. Because of DO_NOTHING_ON_CLOSE,
        // the frame never closes itself.
        GV.appFrame.closeSheet(SheetBrowser.this);
      }
    });
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * 用新的网格显示数据；网格大小变了时按新的高度重新分页，从当前显示的带区开始
   */
  private void showModel(ListModel model) {
    listModel = model;
    // The old control is disposed and removed first, so only one control sits in the center.
    if (control != null) {
      control.dispose();
      getContentPane().remove(control);
    }
    control = new ListControl(listModel);
    control.addEditorListener(new ListControlListener(this));
    getContentPane().add(control, BorderLayout.CENTER);
    // The listener keeps its own control in c, but reads listModel from the field each time it
    // fires.
    final ListControl c = control;
    control.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        float h = c.getViewport().getExtentSize().height;
        // A zero height before layout is ignored, and so is a resize that keeps the same height.
        // For example, going from the default 500 to a 620-pixel viewport sets 620 and re-pages
        // from the band now at the top.
        if (h > 0 && h != listModel.getViewHeight()) {
          listModel.setViewHeight(h);
          showBand(c.getPage().getStartBandSeq());
        }
      }
    });
    validate();
  }

  public ListControl getControl() {
    return control;
  }

  /**
   * 显示从指定带区开始的一页
   */
  private void showBand(int bandSeq) {
    // Bands are numbered from 1, so a start band of 0 or less shows the first band.
    control.setPage(listModel.gotoBand(Math.max(bandSeq, 1)));
    control.draw();
    control.repaint();
  }

  /**
   * 数据整个变了(检索、排序、过滤、复原)后从第一页显示
   */
  private void showFirstPage() {
    // 焦点定到第一个格子，页从第一个带区(表头)显示；没有记录时firstFocusPage给的是原来的页
    listModel.firstFocusPage();
    control.setPage(listModel.gotoBand(1));
    control.draw();
    control.repaint();
  }

  public void executeCmd(short cmd) throws Exception {
    // Committing the cell being edited first means the command acts on the typed value.
    control.acceptText();
    switch (cmd) {
      case GCPrjx.iFILE_SAVE:
        save();
        break;
      // Print errors are shown here and not thrown; errors from the other cases propagate to the
      // caller.
      case GCDwx.iFILE_PRINT: {
        DataList dl = listModel.getDataList();
        try {
          PrintFrame pf = new PrintFrame(new PageBuilder(dl, dl.getPrintSetup(), null,
              listModel.getContext()));
          pf.show();
        } catch (Throwable x) {
          GM.showException(x);
        }
        break;
      }
      case GCDwx.iCOPY:
        copy();
        break;
      case GCDwx.iINSERT_ROW:
        listModel.insertRecord(listModel.getCurrentRecord());
        setChanged(true);
        showBand(control.getPage().getStartBandSeq());
        break;
      case GCDwx.iADD_ROW:
        listModel.insertAfterRecord(listModel.getCurrentRecord());
        setChanged(true);
        showBand(control.getPage().getStartBandSeq());
        break;
      case GCDwx.iDELETE_ROW:
      case GCDwx.iRUN_DELETE:
        // Returning here, like the dialog cancels below, skips the final refresh.
        if (listModel.isSelectionEmpty()) return;
        listModel.delete();
        setChanged(true);
        showBand(control.getPage().getStartBandSeq());
        break;
      case GCDwx.iRUN_RETRIEVE:
        listModel.retrieve();
        // Retrieving reloads the data, so earlier edits no longer count as changes.
        setChanged(false);
        showFirstPage();
        break;
      case GCDwx.iRUN_SORT: {
        DialogColumnSort dlg = new DialogColumnSort(getFieldNames());
        dlg.show();
        if (dlg.getOption() != JOptionPane.OK_OPTION) return;
        // Sorting and filtering only reorder or hide records, so they leave changed as it is.
        listModel.sort(toSortExp(dlg.getSortColumns(), dlg.getSortValues()));
        showFirstPage();
        break;
      }
      case GCDwx.iRUN_FILTER: {
        DialogRQExpFree dlg = new DialogRQExpFree();
        dlg.setColNames(getFieldNames());
        dlg.init();
        dlg.show();
        if (dlg.getOption() != JOptionPane.OK_OPTION) return;
        String exp = dlg.getExpression();
        // An empty condition shows every record again.
        listModel.filter(StringUtils.isValidString(exp) ? exp : "true");
        showFirstPage();
        break;
      }
      case GCDwx.iRUN_RESET:
        // Reset undoes the edits, so changed is cleared.
        listModel.reset();
        setChanged(false);
        showFirstPage();
        break;
      default:
        break;
    }
    refresh();
  }

  /**
   * 排序表达式：字段:次序，次序1升序、-1降序，如 dept:1,amount:-1
   */
  static String toSortExp(String[] cols, int[] values) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; cols != null && i < cols.length; i++) {
      if (!StringUtils.isValidString(cols[i])) continue;
      if (sb.length() > 0) sb.append(',');
      sb.append(cols[i]).append(':').append(values[i] < 0 ? -1 : 1);
    }
    return sb.toString();
  }

  /**
   * 数据的字段名，取自第一条记录；没有记录时为空
   */
  private String[] getFieldNames() {
    // Records are numbered from 1. An empty model gives the sort and filter dialogs no field
    // names.
    if (listModel.getRecordCount() == 0) return new String[0];
    Record r = listModel.getRecord(1);
    return r.dataStruct().getAllFieldNames();
  }

  /**
   * 把当前页中选中的记录(没有选中时为焦点所在的行)按显示的文字复制到剪贴板，并框出这些行
   */
  private void copy() {
    Page page = control.getPage();
    DataListParser parser = new DataListParser(page, false);
    int first = 0, last = 0;
    StringBuffer sb = new StringBuffer();
    // A page row is copied when it has a row id and its record is selected, or, when nothing is
    // selected, when it holds the active cell.
    for (int r = 1; r <= page.getRowCount(); r++) {
      boolean selected = page.getRowID(r) != null && listModel.isSelectedIndex(control.recordId(r));
      boolean focus = control.getActiveCell() != null && control.getActiveCell().getRow() == r;
      if (!(selected || (listModel.isSelectionEmpty() && focus))) continue;
      if (first == 0) first = r;
      last = r;
      if (sb.length() > 0) sb.append('\n');
      boolean firstCol = true;
      for (int c = 1; c <= page.getColCount(); c++) {
        // Hidden columns are left out. Tabs and newlines inside a value become spaces, so the
        // clipboard text stays one line per row and one tab between cells.
        if (!parser.isColVisible(c)) continue;
        if (!firstCol) sb.append('\t');
        firstCol = false;
        sb.append(parser.getDispValue(r, c).replace('\t', ' ').replace('\n', ' '));
      }
    }
    // When no row qualifies, the clipboard and the cell selection stay unchanged.
    if (first == 0) return;
    GM.clipBoard(sb.toString());
    // The frame spans from the first to the last copied row across all columns. For example, with
    // rows 3 and 5 copied it starts at row 3 with height 3, so row 4 is framed even though it was
    // not copied.
    control.resetCellSelection(new CellSelection(null,
        new CellRect(first, 1, last - first + 1, page.getColCount()), page));
  }

  public void rightClicked(Component target, int x, int y) {
    if (!(GV.appMenu instanceof PrjxAppMenu)) return;
    PrjxAppMenu menu = (PrjxAppMenu) GV.appMenu;
    JPopupMenu pm = new JPopupMenu();
    // A 0 entry marks a separator.
    short[] ids = {GCDwx.iCOPY, GCDwx.iINSERT_ROW, GCDwx.iADD_ROW, GCDwx.iDELETE_ROW, 0,
        GCDwx.iRUN_RETRIEVE, GCDwx.iRUN_SORT, GCDwx.iRUN_FILTER, GCDwx.iRUN_RESET};
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] == 0) pm.addSeparator();
      else if (AppMenu.menuItems.containsKey(new Short(ids[i]))) pm.add(menu.cloneMenuItem(ids[i]));
    }
    pm.show(target, x, y);
  }

  /**
   * 刷新菜单和工具条：修改过才能保存
   */
  public void refresh() {
    // Does nothing unless the browser menu is the current application menu.
    if (!(GV.appMenu instanceof MenuBrowser)) return;
    MenuBrowser menu = (MenuBrowser) GV.appMenu;
    // Everything in the browser menu's list is enabled first, then Save follows changed.
    menu.setEnable(menu.getMenuItems(), true);
    menu.setMenuEnabled(GCPrjx.iFILE_SAVE, changed);
    if (GVPrjx.appTool instanceof ToolBarBrowser) {
      GVPrjx.appTool.setBarEnabled(true);
      GVPrjx.appTool.setButtonEnabled(GCPrjx.iFILE_SAVE, changed);
    }
  }

  public String getSheetTitle() {
    return mm.getMessage("sheetbrowser.title", fileName);
  }

  public void setSheetTitle(String title) {
    setTitle(title);
  }

  /**
   * 修改过的数据丢弃前询问是否先更新到数据源
   */
  public boolean close() {
    // The pending edit is committed before changed is checked. Cancel or closing the dialog keeps
    // the sheet open, Yes keeps it open if saving fails, and No discards the changes.
    control.acceptText();
    if (changed) {
      int option = JOptionPane.showConfirmDialog(GV.appFrame,
          mm.getMessage("sheetbrowser.savechanged", fileName), getSheetTitle(),
          JOptionPane.YES_NO_CANCEL_OPTION);
      if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
      if (option == JOptionPane.YES_OPTION && !save()) return false;
    }
    control.dispose();
    dispose();
    return true;
  }

  /**
   * 按清单的更新属性把修改写回数据源
   */
  public boolean save() {
    try {
      // On failure the error is shown and changed stays true, so close keeps the sheet open.
      listModel.update(true);
      setChanged(false);
      return true;
    } catch (Throwable x) {
      GM.showException(x);
      return false;
    }
  }

  public boolean saveAs() {
    // There is no separate file to write, so Save As does the same write-back as Save.
    return save();
  }

  public String getFileName() {
    return fileName;
  }

  public void changeFileName(String newFileName) {
    // The live menu entry is found by title, so it is removed under the old title before the name
    // changes.
    GV.appMenu.removeLiveMenu(getSheetTitle());
    fileName = newFileName;
    setTitle(getSheetTitle());
    GV.appMenu.addLiveMenu(getSheetTitle());
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
    refresh();
  }

  public Object getCellSet() {
    return listModel.getDataList();
  }

  /**
   * 换成另一份计算好的数据
   */
  public void setCellSet(Object cs) {
    // Objects that are not a ListModel are ignored.
    if (!(cs instanceof ListModel)) return;
    ((ListModel) cs).setViewHeight(listModel.getViewHeight());
    showModel((ListModel) cs);
    setChanged(false);
  }
}
