/*
 * Edits a program cellset in an internal frame: a JTable shows each cell's expression string
 * through CellModel, a JList of row numbers serves as the row header, and edits are written
 * straight back into the CellSet. Menu commands arrive in executeCmd, which first commits any open
 * cell edit and then runs, resets, inserts or deletes rows and columns, or opens the parameter and
 * constant dialogs. Running first builds a context from GMPrjx and the cellset's parameters, then
 * repaints, so calculated cells turn green and the selected cell's value goes to the shared value
 * table. Activation publishes the sheet as GVPrjx.appSheet and swaps in the program menu and tool
 * bar, while every change is reported to GVPrjx.tabGlobal.
 */
package com.valtavan.ide.dfx;

import com.valtavan.cellset.INormalCell;
import com.valtavan.cellset.datamodel.CellSet;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.common.CellLocation;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogArgument;
import com.valtavan.ide.common.dialog.DialogEditConst;
import com.valtavan.ide.dfx.dialog.DialogExpression;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.ide.prjx.IPrjxSheet;
import com.valtavan.ide.prjx.PRJX;
import com.valtavan.ide.prjx.PrjxAppMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;

import javax.swing.AbstractListModel;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 程序网格(.dfx)的编辑窗口：格子中写表达式或语句，执行时按PgmCellSet的规则逐格计算；
 * 选中格子的值显示在值表中
 */
public class SheetDfx extends JInternalFrame implements IPrjxSheet {
  /** 执行后有值的计算格的底色 */
  private static final Color CALCULATED = new Color(0xe8, 0xf4, 0xe8);

  /**
   * The model every inner class reads through 1-based rows and columns; replacing it goes through
   * setCellSet, which also rebuilds the table.
   */
  private CellSet cellSet;
  private String fileName;
  private CellModel model;
  private JTable grid;
  /**
   * Sized from cellSet like CellModel, so a row count change must refresh both, as
   * structureChanged does.
   */
  private RowHeaderModel rowHeaderModel;

  /**
   * @param name 文件名，新建的为标题
   * @param cellSet 程序网格
   */
  public SheetDfx(String name, CellSet cellSet) {
    // The four flags make the frame resizable, closable, maximizable and iconifiable.
    super(name, true, true, true, true);
    this.fileName = name;
    this.cellSet = cellSet;
    model = new CellModel();
    grid = new JTable(model);
    rowHeaderModel = new RowHeaderModel();

    grid.setCellSelectionEnabled(true);
    grid.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    grid.getTableHeader().setReorderingAllowed(false);
    grid.setRowHeight(22);
    grid.setDefaultRenderer(Object.class, new CellRenderer());
    // One listener serves both the row and column selection models, so moving only along a row or
    // only down a column still updates the value table; adjusting events are skipped so a drag
    // reports once, when it ends.
    ListSelectionListener selected = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) showActiveValue();
      }
    };
    grid.getSelectionModel().addListSelectionListener(selected);
    grid.getColumnModel().getSelectionModel().addListSelectionListener(selected);

    JList rowHeader = new JList(rowHeaderModel);
    // The header rows share the grid's fixed height, otherwise the numbers would drift away from
    // their rows while scrolling.
    rowHeader.setFixedCellHeight(grid.getRowHeight());
    rowHeader.setFixedCellWidth(40);
    rowHeader.setBackground(UIManager.getColor("TableHeader.background"));
    rowHeader.setCellRenderer(new RowHeaderRenderer());
    JScrollPane sp = new JScrollPane(grid);
    sp.setRowHeaderView(rowHeader);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(sp, BorderLayout.CENTER);

    addInternalFrameListener(new Listener());
    // Closing goes through appFrame.closeSheet, so the file tab can ask to save first.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * 选中格子的行列，从1开始
   * @return 没有选中时返回null
   */
  public CellLocation getActiveCell() {
    // JTable indexes are 0-based and -1 with no selection; the result is shifted to CellSet's
    // 1-based positions, e.g. table row 0, column 2 becomes row 1, column 3.
    int r = grid.getSelectedRow(), c = grid.getSelectedColumn();
    if (r < 0 || c < 0) return null;
    return new CellLocation(r + 1, c + 1);
  }

  /**
   * 选中格子
   */
  public void setActiveCell(int row, int col) {
    // The inverse shift, 1-based to 0-based; with toggle and extend both false the selection is
    // replaced by this single cell.
    grid.changeSelection(row - 1, col - 1, false, false);
  }

  private int[] selectedRows() {
    return grid.getSelectedRows();
  }

  private int[] selectedCols() {
    return grid.getSelectedColumns();
  }

  /**
   * 执行命令
   */
  public void executeCmd(short cmd) throws Exception {
    // Committing the open editor first means the command sees text still being typed, e.g. a run
    // includes the expression just entered.
    if (grid.isEditing()) grid.getCellEditor().stopCellEditing();
    CellLocation active = getActiveCell();
    switch (cmd) {
    case MenuDfx.iRUN:
      run();
      break;
    case MenuDfx.iRUN_CELL:
      if (active != null) runCell(active.getRow(), active.getCol());
      break;
    case MenuDfx.iRESET:
      stop();
      break;
    case MenuDfx.iINSERT_ROW:
      if (active == null) return;
      // Inserts as many rows as are selected, before the first selected one: selecting table rows
      // 2 to 4 inserts 3 rows at cellset row 3.
      cellSet.insertRow(selectedRows()[0] + 1, selectedRows().length);
      structureChanged();
      break;
    case MenuDfx.iADD_ROW:
      // With no selection the length is 0, so Math.max still appends one row; otherwise one row
      // per selected row is added at the end.
      cellSet.addRow(Math.max(1, selectedRows().length));
      structureChanged();
      break;
    case MenuDfx.iDELETE_ROW:
      if (active == null) return;
      int[] delRows = selectedRows();
      // Deleting from the last selected row backwards keeps the earlier indexes valid; going
      // forwards, removing row 2 would shift row 5 to row 4 and the wrong row would be removed
      // next.
      for (int i = delRows.length - 1; i >= 0; i--) cellSet.removeRow(delRows[i] + 1, 1, null);
      structureChanged();
      break;
    case MenuDfx.iINSERT_COL:
      if (active == null) return;
      cellSet.insertCol(selectedCols()[0] + 1, selectedCols().length);
      structureChanged();
      break;
    case MenuDfx.iADD_COL:
      cellSet.addCol(Math.max(1, selectedCols().length));
      structureChanged();
      break;
    case MenuDfx.iDELETE_COL:
      if (active == null) return;
      int[] delCols = selectedCols();
      // Columns are removed from the right for the same reason as rows.
      for (int i = delCols.length - 1; i >= 0; i--) cellSet.removeCol(delCols[i] + 1, 1, null);
      structureChanged();
      break;
    case MenuDfx.iCLEAR:
      clearSelected();
      break;
    case MenuDfx.iEXPRESSION:
      if (active != null) editExpression(active.getRow(), active.getCol());
      break;
    case MenuDfx.iPARAM: {
      // Only OK writes the edited parameter list back and marks the sheet changed; cancelling
      // leaves the cellset untouched.
      DialogArgument dlg = new DialogArgument(fileName);
      dlg.setParameter(cellSet.getParamList());
      dlg.show();
      if (dlg.getOption() == JOptionPane.OK_OPTION) {
        cellSet.setParamList(dlg.getParameter());
        setDataChanged();
      }
      break;
    }
    case MenuDfx.iCONST: {
      DialogEditConst dlg = new DialogEditConst();
      dlg.setParamList(cellSet.getParamList());
      // Unlike the parameter dialog, the constant dialog is also handed the space manager of the
      // global tab.
      dlg.setSpaceManager(GVPrjx.tabGlobal.getSpaceManager());
      dlg.show();
      if (dlg.getOption() == JOptionPane.OK_OPTION) {
        cellSet.setParamList(dlg.getParamList());
        setDataChanged();
      }
      break;
    }
    }
  }

  /**
   * 执行用的上下文：连接着的数据源和空间，再加上网格定义的参数
   */
  private Context prepareContext() {
    // setParamToContext must follow setContext, since the cellset's own parameters are put into
    // the context it was just given.
    Context ctx = GMPrjx.prepareParentContext();
    cellSet.setContext(ctx);
    cellSet.setParamToContext();
    return ctx;
  }

  /**
   * 执行整个程序，出错时显示错误，已算出的格子保留它们的值
   */
  public void run() {
    // Row 0 selects the whole-program branch of execute.
    execute(0, 0);
  }

  /**
   * 执行一个格子，语句格连同它的代码块
   */
  public void runCell(int row, int col) {
    execute(row, col);
  }

  /**
   * A row above 0 runs that single cell, otherwise the whole program; any Throwable is shown, and
   * the finally block still repaints, so cells computed before a failure keep showing their
   * values.
   */
  private void execute(int row, int col) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      prepareContext();
      if (row > 0) cellSet.runCell(row, col);
      else cellSet.run();
    } catch (Throwable x) {
      GM.showException(x);
    } finally {
      setCursor(Cursor.getDefaultCursor());
      model.fireTableDataChanged();
      showActiveValue();
    }
  }

  /**
   * 结束执行状态：清除各格算出的值，编辑后重新执行时从头开始
   */
  public void stop() {
    // Clearing computed values also drops the green backgrounds and tool tips at the repaint.
    cellSet.reset();
    model.fireTableDataChanged();
    showActiveValue();
  }

  private void clearSelected() {
    int[] rows = selectedRows(), cols = selectedCols();
    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < cols.length; j++) {
        // Clears every cell in the cross product of selected rows and columns: rows {0,1} with
        // column {2} clear cells (1,3) and (2,3).
        cellSet.getCell(rows[i] + 1, cols[j] + 1).setExpString(null);
      }
    }
    setDataChanged();
    model.fireTableDataChanged();
  }

  private void editExpression(int row, int col) {
    INormalCell cell = cellSet.getCell(row, col);
    DialogExpression dlg = new DialogExpression();
    dlg.setExp(cell.getExpString(), cellSet);
    dlg.show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      // Going through the model's setValueAt, with indexes shifted back to 0-based, gives the same
      // unchanged check, change marking and repaint as in-place editing; a null from getExp clears
      // the cell.
      model.setValueAt(dlg.getExp(), row - 1, col - 1);
    }
  }

  /**
   * 行列增删后重建表格
   */
  private void structureChanged() {
    // The table rebuilds its columns from getColumnCount, while the row header list has its own
    // model and must be told separately.
    model.fireTableStructureChanged();
    rowHeaderModel.changed();
    setDataChanged();
  }

  private void setDataChanged() {
    GVPrjx.tabGlobal.setDataChanged(this, true);
    // Edits end the run state of every sheet when the option asks for it.
    GV.appFrame.resetRunStatus();
    // Refreshing after each change keeps menu items and tool buttons in step with the selection.
    refresh();
  }

  /**
   * 选中格子的值放到值表中显示
   */
  private void showActiveValue() {
    CellLocation active = getActiveCell();
    // The value table is written only when it exists and this sheet is the active one, so a
    // background sheet never overwrites it.
    if (active != null && GVDfx.tableValue != null && GVPrjx.appSheet == this) {
      GVDfx.tableValue.setValue(cellSet.getCell(active.getRow(), active.getCol()).getValue());
    }
    refresh();
  }

  public void refresh() {
    // Menu work is skipped once closed or while another module's menu is showing.
    if (isClosed() || !(GV.appMenu instanceof MenuDfx)) return;
    PrjxAppMenu menu = (PrjxAppMenu) GV.appMenu;
    boolean selected = getActiveCell() != null;
    // Menu items are enabled only while a cell is selected.
    menu.setEnable(menu.getMenuItems(), selected);
    GVPrjx.tabGlobal.refreshMenu();
    GVPrjx.appTool.setBarEnabled(true);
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

  /**
   * The live menu entry is removed under the old name before fileName is overwritten.
   */
  public void changeFileName(String newFileName) {
    GV.appMenu.removeLiveMenu(fileName);
    GV.appMenu.addLiveMenu(newFileName);
    setSheetTitle(newFileName);
  }

  /**
   * 文件由文件页写出，这里只接受正在编辑的格子
   */
  public boolean save() {
    if (grid.isEditing()) grid.getCellEditor().stopCellEditing();
    return true;
  }

  public boolean saveAs() {
    return save();
  }

  public boolean close() {
    // Closing cancels rather than commits a pending edit, so half-typed text is dropped before the
    // tab and the frame are disposed.
    if (grid.isEditing()) grid.getCellEditor().cancelCellEditing();
    GVPrjx.tabGlobal.disposeSheet(this);
    dispose();
    return true;
  }

  public void setChanged(boolean changed) {
    GVPrjx.tabGlobal.setDataChanged(this, changed);
  }

  public Object getCellSet() {
    // Committing the editor first hands callers the cellset with the text still being typed.
    if (grid.isEditing()) grid.getCellEditor().stopCellEditing();
    return cellSet;
  }

  public void setCellSet(Object cs) {
    // A non-CellSet argument fails with ClassCastException; a successful swap rebuilds the table
    // and marks the sheet changed.
    cellSet = (CellSet) cs;
    structureChanged();
  }

  /**
   * 格子的表达式串，编辑后写回格子
   */
  class CellModel extends AbstractTableModel {
    /**
     * Counts are read live from cellSet, so the table follows row and column changes once it is
     * notified.
     */
    public int getRowCount() {
      return cellSet.getRowCount();
    }

    public int getColumnCount() {
      return cellSet.getColCount();
    }

    public String getColumnName(int col) {
      return CellLocation.toCol(col + 1);
    }

    public Object getValueAt(int row, int col) {
      INormalCell cell = cellSet.getCell(row + 1, col + 1);
      // A missing cell shows as empty rather than failing the paint.
      return cell == null ? null : cell.getExpString();
    }

    public boolean isCellEditable(int row, int col) {
      // Cells of an execute-only cellset cannot be edited in place.
      return !cellSet.isExecuteOnly();
    }

    public void setValueAt(Object value, int row, int col) {
      // Blank text is stored as null, so an emptied cell holds no expression.
      String exp = StringUtils.isValidString(value) ? value.toString() : null;
      INormalCell cell = cellSet.getCell(row + 1, col + 1);
      String old = cell.getExpString();
      // Null equals null here, so committing "" over an empty cell, or unchanged text, returns
      // early without marking the sheet changed.
      if (exp == null ? old == null : exp.equals(old)) return;
      cell.setExpString(exp);
      fireTableCellUpdated(row, col);
      setDataChanged();
      showActiveValue();
    }
  }

  /**
   * 行首显示行号
   */
  class RowHeaderModel extends AbstractListModel {
    public int getSize() {
      return cellSet.getRowCount();
    }

    public Object getElementAt(int index) {
      return String.valueOf(index + 1);
    }

    void changed() {
      // For a cellset with no rows the range becomes 0 to 0 rather than 0 to -1.
      fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
    }
  }

  /**
   * 行号画得同列首一样
   */
  class RowHeaderRenderer implements ListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      // Borrows the column header's renderer with row and column -1, so row numbers look like the
      // column letters.
      return grid.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(grid, value,
          false, false, -1, -1);
    }
  }

  /**
   * 执行后有值的计算格显示为浅绿色，提示中是它的值
   */
  class CellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      INormalCell cell = cellSet.getCell(row + 1, col + 1);
      Object v = cell == null ? null : cell.getValue();
      // Green needs all three: a NormalCell, calculable, with a non-null value; a selected cell
      // keeps the selection colour.
      boolean calculated = cell instanceof NormalCell && ((NormalCell) cell).isCalculableCell() && v != null;
      if (!isSelected) setBackground(calculated ? CALCULATED : table.getBackground());
      // The tip is cleared otherwise, because the renderer component is reused and would carry the
      // last cell's tip.
      setToolTipText(calculated ? GM.renderValueText(v) : null);
      return this;
    }
  }

  /**
   * Activation is deferred with invokeLater. It publishes this sheet globally, then swaps in the
   * program cellset menu and tool bar.
   */
  class Listener extends InternalFrameAdapter {
    public void internalFrameActivated(InternalFrameEvent e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // A sheet closed meanwhile (Close all) is not made active again.
          if (isClosed()) return;
          // The sheet is published before showActiveValue runs, because that method writes the
          // value table only when GVPrjx.appSheet is this sheet.
          GVPrjx.appSheet = SheetDfx.this;
          ((PRJX) GV.appFrame).changeComponent(GVDfx.getDfxMenu(), GVDfx.getDfxTool(), null);
          // Adds the live menu entry under the current title, the same name changeFileName removes
          // later.
          GV.appMenu.addLiveMenu(getSheetTitle());
          GV.appMenu.resetPrivilegeMenu();
          showActiveValue();
        }
      });
    }

    public void internalFrameClosing(InternalFrameEvent e) {
      // With DO_NOTHING_ON_CLOSE the close button does nothing itself; the app frame decides
      // whether and how to close.
      GV.appFrame.closeSheet(SheetDfx.this);
    }
  }
}
