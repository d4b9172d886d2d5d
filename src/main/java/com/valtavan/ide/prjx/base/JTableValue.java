/*
 * Shows one value in a Swing table and lets the user browse into it. setValue classifies the value
 * with typeOf and hands it to a show method, which builds the columns and fills the rows; sequence
 * rows are filled by an AppendDataThread. Double clicks drill into a record or a cell value and
 * push the previous value onto the undo stack, so undo and redo can move between the values
 * visited. In editable mode, cells change by drop or paste, and getValue(true) rebuilds a Table or
 * Sequence from the grid. currentValue, valueType and editable are shared by every show, edit and
 * drill method, so setValueInternal sets them before rebuilding the grid.
 */
package com.valtavan.ide.prjx.base;

import com.valtavan.app.common.Section;
import com.valtavan.cellset.datamodel.NormalCell;
import com.valtavan.cellset.datamodel.PgmCellSet;
import com.valtavan.cellset.datamodel.PgmNormalCell;
import com.valtavan.common.DBConfig;
import com.valtavan.common.DBInfo;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.common.Matrix;
import com.valtavan.common.MessageManager;
import com.valtavan.common.Sentence;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.FileObject;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;
import com.valtavan.ide.chart2.ChartDialog;
import com.valtavan.ide.common.AppendDataThread;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.DBTypeEx;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.CellRect;
import com.valtavan.ide.common.control.CellSelection;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.dialog.DialogCellFormat;
import com.valtavan.ide.common.escontrol.GeneralRenderer;
import com.valtavan.ide.common.swing.AllPurposeEditor;
import com.valtavan.ide.common.swing.AllPurposeRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dfx.resources.IdeDfxMessage;
import com.valtavan.ide.prjx.GMPrjx;
import com.valtavan.ide.prjx.GVPrjx;
import com.valtavan.util.Variant;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Stack;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The inherited model field data is written directly by the show methods and read by copy,
 * drill-down and rebuild, while drops and pastes go through setValueAt.
 */
public class JTableValue extends JTableEx {

  private MessageManager mm = IdeDfxMessage.get();

  /**
   * 成员列的名字
   */
  private final String memberColumnName = mm.getMessage("jtablevalue.menber");

  /**
   * Codes returned by typeOf and kept in valueType; they pick the show method, which columns are
   * editable, how drill-down reads a row and how getValue rebuilds the edited value.
   */
  final byte TYPE_DEFAULT = 0;
  final byte TYPE_TABLE = 1;
  final byte TYPE_SERIES = 2;
  final byte TYPE_RECORD = 3;
  final byte TYPE_PMT = 4;
  final byte TYPE_SERIESPMT = 5;
  final byte TYPE_DB = 6;
  final byte TYPE_FILE = 7;
  private final int initialState = 0;
  private boolean editable;
  /**
   * Set from typeOf each time setValueInternal shows a non-null value.
   */
  private byte valueType = 0;
  private final byte defaultKind = 0;
  private final byte editKind = 1;
  /**
   * Holds the values shown before each drill-down or redo. It is cleared whenever setValue
   * replaces the value from outside.
   */
  Stack undo = new Stack(); //入栈,用以支持undo动作
  Stack redo = new Stack(); //入栈,用以支持redo动作
  private Object currentValue = null; //当前的值
  /**
   * While true, setValue calls from outside are ignored, but refresh, undo, redo and drill-down
   * still redraw because they pass privateAction as true.
   */
  private boolean locked = false; //锁定当前值对象
  private final short COPY_CMD = 11; //复制数据到剪贴板
  private final short PASTE_CMD = 13; //拷贝剪贴板中的数据
  private final short FORMAT_CMD = 17; //编辑列属性
  /**
   * Each popup item carries its command code as its component name, so parseShort turns the name
   * back into the code; a code that matches no case does nothing.
   */
  private ActionListener menuListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      JMenuItem mItem = (JMenuItem) e.getSource();
      short cmd = Short.parseShort(mItem.getName());
      switch (cmd) {
        case COPY_CMD:
          copyValue();
          break;
        case PASTE_CMD:
          pasteValue();
          break;
        case FORMAT_CMD:
          editColumnFormat();
          break;
      }
    }
  };
  /**
   * Latest row-filling thread; setValueInternal stops it before the grid is cleared so an old
   * thread cannot keep adding rows to a new value.
   */
  private AppendDataThread appendThread;

  /**
   * 默认的构造器.
   */
  public JTableValue() {
    super();
    // A drag carries the whole currentValue, not the cell under the pointer; if building the
    // transferable fails, no drag starts.
    DragGestureListener dgl = new DragGestureListener() {
      public void dragGestureRecognized(DragGestureEvent dge) {
        try {
          Transferable tf = new TransferableObject(currentValue);
          if (tf != null) {
            dge.startDrag(GM.getDndCursor(), tf);
          }
        } catch (Exception x) {
        }
      }
    };
    //建立拖动管理器
    DragSource ds = DragSource.getDefaultDragSource();
    // Only copy drags are recognized, so dragging never moves or removes the shown value.
    ds.createDefaultDragGestureRecognizer(this,
                                          DnDConstants.ACTION_COPY, dgl
        );
    DropTargetListener dtl = new DropTargetListener() {
      // Commits any cell still open in an editor, so a drop does not race with a half-typed entry.
      public void dragEnter(DropTargetDragEvent dtde) {
        acceptText();
      }

      public void dragExit(DropTargetEvent dte) {
      }

      // Moves the selection to the cell under the pointer so the user sees where a drop will land;
      // nothing happens in read-only mode or outside the cells.
      public void dragOver(DropTargetDragEvent dtde) {
        if (!editable) {
          return;
        }
        Point p = dtde.getLocation();
        int row = rowAtPoint(p);
        int col = columnAtPoint(p);
        if (row < 0 || col < 0) {
          return;
        }
        setRowSelectionInterval(row, row);
        setColumnSelectionInterval(col, col);
      }

      // A drop is taken only by an editable cell in edit mode; if reading the object flavor fails,
      // the trace is printed and the value stays null, so the cell is left as it was.
      public void drop(DropTargetDropEvent dtde) {
        if (!editable) {
          return;
        }
        Point p = dtde.getLocation();
        int row = rowAtPoint(p);
        int col = columnAtPoint(p);
        if (row < 0 || col < 0) {
          return;
        }
        if (!isCellEditable(row, col)) {
          return;
        }
        Object value = null;
        try {
          value = dtde.getTransferable().getTransferData(TransferableObject.
              objectFlavor);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (value == null) {
          return;
        }
        setValueAt(value, row, col);
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {
      }
    };
    //建立拖动目标管理器
    DropTarget dt = new DropTarget(this, dtl);
    setDropTarget(dt);
    // Base row height; applyColumnFormats raises it to 28 when setEditStyle reports true.
    setRowHeight(20);
  }

  /**
   * 分组分析, 仅对Table有效
   */
  public void analyze() {
    if (currentValue == null) {
      return;
    }
    if (!(currentValue instanceof Table)) {
      return;
    }
    Table t = (Table) currentValue;
    // Works only on a Table; any other current value, or none, makes this call do nothing.
    GMPrjx.groupAnalyze(t, null, GMPrjx.prepareParentContext());
  }

  public boolean canDrawChart() {
    // Charts need the graph feature switched on and a Sequence as the current value.
    if (!GMPrjx.isGraphEnabled()) {
      return false;
    }
    return currentValue != null && currentValue instanceof Sequence;
  }

  public boolean canDrawFlash() {
    return canDrawChart();
  }

  /**
   * 检测是否允许分组分析
   */
  public boolean canGroupAnalyze() {
    return currentValue != null && currentValue instanceof Table;
  }

  public boolean canRedo() {
    // Reports false in edit mode even when the stack has entries.
    return !redo.empty() && !editable;
  }

  /**
   * 检测是否允许"undo"操作.
   */
  public boolean canUndo() {
    return !undo.empty() && !editable;
  }

  /**
   * 恢复到原始状态
   */
  public void clear() {
    // Resets history, lock and value and empties the grid; valueType and editable keep their old
    // settings.
    undo.clear();
    redo.clear();
    locked = false;
    currentValue = null;
    clearTable();
  }

  /**
   * The popup offers this item only for table-like kinds, which makes the Sequence cast safe. The
   * selected column index picks the entry in the descriptor array. When that entry is missing or
   * not a valid string, the header name is used instead. The chosen format is saved under that
   * name before it is applied, and Cancel leaves the column unchanged.
   */
  private void editColumnFormat() {
    int col = getSelectedColumn();
    if (col < 0) {
      return;
    }
    String colName = null;
    // For a sequence of records the structure comes from the record returned by ifn(), matching
    // the columns built by showPmtOfRecord.
    DataStruct ds = valueType == TYPE_SERIESPMT
        ? ( (Record) ( (Sequence) currentValue).ifn()).dataStruct()
        : ( (Sequence) currentValue).dataStruct();
    String desc[] = ds.getDesc();
    if (desc != null && desc.length > 0) {
      colName = desc[col];
    }
    if (!StringUtils.isValidString(colName)) {
      colName = getColumnName(col);
    }
    String format = GM.getColumnFormat(colName);
    DialogCellFormat dcf = new DialogCellFormat();
    if (format != null) {
      dcf.setFormat(format);
    }
    dcf.show();
    if (dcf.getOption() != JOptionPane.OK_OPTION) {
      return;
    }
    format = dcf.getFormat();
    GM.saveFormat(colName, format); //将格式保存
    setColumnFormat(col, format); //设置格式
  }

  public boolean copyValue() {
    // Every column of each selected row is copied, even if only one cell was clicked.
    int[] rows = getSelectedRows();
    if (rows == null || rows.length == 0) {
      return false;
    }
    int cc = getColumnCount();
    Matrix matrix = new Matrix(rows.length, cc);
    // The rectangle holds the copied block's row and column counts, e.g. 2 rows of 5 columns.
    CellRect cr = new CellRect(0, 0, rows.length, (short) cc);
    for (int r = 0; r < rows.length; r++) {
      for (int c = 0; c < getColumnCount(); c++) {
        Object value = data.getValueAt(rows[r], c);
        // Each cell keeps both its object and its export text, so a paste inside the application
        // can restore objects while the system clipboard gets plain text.
        PgmNormalCell pnc = new PgmNormalCell();
        pnc.setValue(value);
        try {
          pnc.setExpString(Variant.toExportString(value));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        matrix.set(r, c, pnc);
      }
    }
    GV.cellSelection = new CellSelection(matrix, cr, new PgmCellSet());
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    boolean forEditCell = false;
    String strCS = GM.getCellSelectionString(matrix, forEditCell);
    cb.setContents(new StringSelection(strCS), null);
    // Records the text placed on the system clipboard; pasteValue compares it with the clipboard
    // to tell whether the in-application copy is still current.
    GV.cellSelection.systemClip = strCS;
    return true;
  }

  /**
   *显示选中的单元格的值
   */
  public void dispCellValue() {
    // With no selection, row or column is -1, and drillDown receives those indexes as they are.
    int r = getSelectedRow();
    int c = getSelectedColumn();
    drillDown(r, c);
  }

  /**
   *双击格子时显示子级的值(如果有的话)
   */
  public void doubleClicked(int xpos, int ypos, int row, int col,
                            MouseEvent e) {
    drillDown(row, col);
  }

  public void drawChart() {
    if (currentValue == null) {
      return;
    }
    if (! (currentValue instanceof Sequence)) {
      return;
    }
    ChartDialog cd = new ChartDialog( (Sequence) currentValue);
    cd.show();
  }

  /**
   *向下钻取
   */
  private void drillDown(int row, int col) {
    // Drill-down is off in edit mode so the grid being edited is never replaced.
    if (editable) {
      return;
    }
    Object newValue = null;
    switch (valueType) {
      case TYPE_TABLE:
      case TYPE_SERIES:
      case TYPE_PMT:
      case TYPE_SERIESPMT:
        // Grid row r is element r+1 of the sequence; for example, row 0 reads element 1 with get.
        Sequence s = (Sequence) currentValue;
        Object temp = s.get(row + 1);
        if (temp instanceof Record) {
          Record r = (Record) temp;
          // A record with the same structure as the sequence, or with either structure missing, is
          // just a row already on screen, so the break leaves the switch and the clicked cell's
          // value is used instead; a record with a different structure becomes the new value.
          if (r.dataStruct() == null || s.dataStruct() == null ||
              r.dataStruct().equals(s.dataStruct())) {
            break;
          }
          newValue = temp;
        }
    }
    if (newValue == null) {
      newValue = data.getValueAt(row, col);
      // An empty cell is not drilled into.
      if (newValue == null) {
        return;
      }
    }
    // Drilling into a value equal to the current one does nothing, so no duplicate entry reaches
    // the undo stack.
    if (newValue.equals(currentValue)) {
      return;
    }
    //--------下面是钻取到新值的处理------
    redo.clear();
    // A new drill clears the redo stack before the old value is pushed; showCurrent keeps both
    // stacks because it passes privateAction as true.
    undo.push(currentValue);
    currentValue = newValue;
    showCurrent(currentValue);
  }

  /**
   * 利用flash显示序列元素的图形表示
   */
  public void flashGraph() {
    if (currentValue == null) {
      return;
    }
    if (! (currentValue instanceof Sequence)) {
      return;
    }
    PrintWriter pw = null;
    FileOutputStream fos = null;
    try {
      // Writes the sequence text to a file named flash.txt in the source directory, then runs a
      // shell command that opens a page on localhost.
      String str = ( (Sequence) currentValue).toString();
      //将内容写到指定文件中去.
      String dir = ConfigOptions.sSourceDirectory;
      String p = System.getProperty("file.separator");
      // Adds a separator when the directory does not end with one, so the file name is not glued
      // to the last folder name.
      if (! (dir.endsWith("/") || dir.endsWith(p))) {
        dir += p;
      }
      dir = Sentence.replace(dir, "/", p, 1);
      String txtFileName = dir + "flash.txt";
      File f = new File(txtFileName);
      // The text file is marked for deletion when the JVM exits, and createNewFile leaves an
      // existing file in place for the stream to overwrite.
      f.deleteOnExit();
      f.createNewFile();
      fos = new FileOutputStream(txtFileName);
      pw = new PrintWriter(fos);
      pw.print(str);
      pw.flush();
      String htmlFilePath = "http://localhost/flash/flash.html";
      Runtime.getRuntime().exec("cmd /C start " + htmlFilePath);
    } catch (Exception x) {
      // Any failure is shown to the user and the method stops; the finally block still closes the
      // streams.
      GM.showException(x);
      return;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ex) {}
      }
      if (pw != null) {
        pw.close();
      }
    }
  }

  /**
   * @param ds Table的排列结构
   * @return 由表格内容生成的Table, 别名列除外
   */
  private Table buildEditedTable(DataStruct ds) {
    // Rebuilds the grid as a Table on the given structure and skips columns whose header is an
    // alias name. With 3 normal and 1 alias column, rowData has length 3 and takes columns in grid
    // order. The same rowData array is reused for every row.
    Table editedPmt = new Table(ds);
    Section aNames = null;
    int aCount = 0;
    if (ds.getAliasNames() != null && ds.getAliasNames().length > 0) {
      aNames = new Section(ds.getAliasNames());
      aCount = aNames.size();
    }
    Object rowData[] = new Object[getColumnCount() - aCount];
    int index;
    for (int r = 0; r < getRowCount(); r++) {
      index = 0;
      for (int c = 0; c < getColumnCount(); c++) {
        if (aNames == null || !aNames.containsSection(getColumnName(c))) {
          rowData[index] = data.getValueAt(r, c);
          index++;
        }
      }
      editedPmt.newLast(rowData);
    }
    return editedPmt;
  }

  private TableCellRenderer createHeaderRenderer() {
    // Alias column headers keep the normal header font and foreground but use a separate
    // background colour, so they stand apart from the editable columns.
    DefaultTableCellRenderer label = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int column) {
        if (table != null) {
          JTableHeader header = table.getTableHeader();
          if (header != null) {
            setForeground(header.getForeground());
            setBackground(GC.aliasColor);
            setFont(header.getFont());
          }
        }
        setText( (value == null) ? "" : value.toString());
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
      }
    };
    label.setHorizontalAlignment(SwingConstants.CENTER);
    return label;
  }

  private String pluginTypeName(int type) {
    // Codes 0, 3 and 4 map to labels; any other code returns null.
    switch (type) {
      case 0:
        return "TCPIP";
      case 3:
        return "CORBA";
      case 4:
        return "EJB";
      default:
        return null;
    }
  }

  /**
   * 获得当前的值; isValueChanged为真时根据表格内容生成编辑后的值.
   */
  public Object getValue(boolean isValueChanged) {
    if(isValueChanged) {
      // Commits a cell still in its editor so the rebuild sees the last typed value.
      acceptText();
      DataStruct ds;
      Table editedPmt;
      Sequence editedSeries;
      switch (valueType) {
        case TYPE_TABLE:
          ds = ( (Table) currentValue).dataStruct();
          return buildEditedTable(ds);
        case TYPE_SERIES:
          editedSeries = new Sequence();
          for (int r = 0; r < getRowCount(); r++) {
            // A plain sequence is read back from column 0 in row order.
            editedSeries.add(getValueAt(r, 0));
          }
          return editedSeries;
        case TYPE_RECORD:
          // The record object itself is returned, not a copy built from the grid.
          return currentValue;
        case TYPE_PMT:
        case TYPE_SERIESPMT:
          // Both pure and record-based sequences are rebuilt as a Table and then copied into a
          // plain Sequence, so the caller gets a Sequence back as before editing.
          ds = valueType == TYPE_PMT ? ( (Sequence) currentValue).dataStruct()
              : ( (Record) ( (Sequence) currentValue).ifn()).dataStruct();
          editedPmt = buildEditedTable(ds);
          editedSeries = new Sequence();
          editedSeries.addAll(editedPmt);
          return editedSeries;
        default:
          // Single-value displays return the only cell, row 0 column 0.
          return getValueAt(0, 0);
      }
    }else {
      return currentValue;
    }
  }

  public Object getValue() {
    return this.getValue(false);
  }

  /**
   * The checks run in order: Table first, so a Table never reaches the Sequence tests, and
   * isPurePmt before isPmt, so a sequence that passes both counts as TYPE_PMT. Anything unmatched,
   * including unknown types, falls to TYPE_DEFAULT.
   */
  private byte typeOf(Object value) {
    if (value instanceof Table) {
      return TYPE_TABLE;
    }
    if (value instanceof Sequence) {
      if (((Sequence) value).isPurePmt()) {
        return TYPE_PMT;
      }
      if (((Sequence) value).isPmt()) {
        return TYPE_SERIESPMT;
      }
      return TYPE_SERIES;
    }
    if (value instanceof Record) {
      return TYPE_RECORD;
    }
    if (value instanceof DBObject) {
      return TYPE_DB;
    }
    if (value instanceof FileObject) {
      return TYPE_FILE;
    }
    return TYPE_DEFAULT;
  }

  /**
   *显示数据库信息
   */
  private void showDBInfo(DBObject db) {
    // The two headers are added before the null checks, so a missing object or session leaves an
    // empty two-column grid.
    addColumn(mm.getMessage("jtablevalue.name"));
    addColumn(mm.getMessage("jtablevalue.property"));
    if(db == null||db.getDbSession() == null) return;
    DBInfo info = db.getDbSession().getInfo();
    String dbName = info.getName();
    // Each property takes one row: its label in column 0, its value in column 1.
    int row = addRow();
    data.setValueAt(mm.getMessage("jtablevalue.dbname"), row, 0);
    data.setValueAt(dbName, row, 1);
    // Ralnetia settings are checked first; the remaining DBConfig branch shows JDBC-style settings.
    if (info instanceof RalnetiaConfig) {
      RalnetiaConfig ec = (RalnetiaConfig) info;
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.serverip"), row, 0);
      data.setValueAt(ec.getServerIP(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.domain"), row, 0);
      data.setValueAt(ec.getDomain(), row, 1);
      row = addRow();
      data.setValueAt("OrbPluginType", row, 0);
      data.setValueAt(pluginTypeName(ec.getPluginType()), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.port"), row, 0);
      // The port number is turned into text by concatenation; the flags below use
      // Boolean.toString, so every value column holds text.
      data.setValueAt(ec.getPort() + "", row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.olapserver"), row, 0);
      data.setValueAt(ec.getOlapServer(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.user"), row, 0);
      data.setValueAt(ec.getUser(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.password"), row, 0);
      data.setValueAt(ec.getPassword(), row, 1);
    }
    else if (info instanceof DBConfig) {
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.dbtype"), row, 0);
      int type = info.getDBType();
      data.setValueAt(DBTypeEx.getDBName(type), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.clientcharset"), row, 0);
      data.setValueAt(info.getClientCharset(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.dbcharset"), row, 0);
      data.setValueAt(info.getDBCharset(), row, 1);
      DBConfig dc = (DBConfig) info;
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.driver"), row, 0);
      data.setValueAt(dc.getDriver(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.url"), row, 0);
      data.setValueAt(dc.getUrl(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.user"), row, 0);
      data.setValueAt(dc.getUser(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.password"), row, 0);
      data.setValueAt(dc.getPassword(), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.transcontent"), row, 0);
      data.setValueAt(Boolean.toString(info.getNeedTranContent()), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.transsentence"), row, 0);
      data.setValueAt(Boolean.toString(info.getNeedTranSentence()), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.casesentence"), row, 0);
      data.setValueAt(Boolean.toString(dc.isCaseSentence()), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.useschema"), row, 0);
      data.setValueAt(Boolean.toString(dc.isUseSchema()), row, 1);
      row = addRow();
      data.setValueAt(mm.getMessage("jtablevalue.addtilde"), row, 0);
      data.setValueAt(Boolean.toString(dc.isAddTilde()), row, 1);
    }
    //所有列均不可编辑
    for(int i=0;i<this.getColumnCount();i++) {
      this.setColumnEditable(i, false);
    }
  }

  private void showObject(Object value) {
    // A value of no special kind is shown in one column with a single row.
    addColumn(mm.getMessage("jtablefile.value"));
    showSingleValue(value);
  }

  /**
   *显示文件
   */
  private void showFile(FileObject file) {
    // Same single-row layout as showObject, under a file header.
    addColumn(mm.getMessage("jtablefile.file"));
    showSingleValue(file);
  }

  /**
   * 清除表格的所有行和列.
   */
  private void clearTable() {
    // Rows are removed first; columns are deleted from last to first so deleting one never shifts
    // the index of a column still to be deleted, and any error from deleteColumn is ignored.
    removeAllRows();
  	int colCount = getColumnCount();
  	if(colCount == 0) return;
  	for (int i = colCount - 1; i >= 0; i--) {
  		try {
  		  deleteColumn(getColumn(i));
  		}
  		catch (Throwable ex) {
  		}
  	}
  }

  /**
   *显示纯排列
   */
  private void showPmt(Sequence pmt) {
    // Columns come from the structure and rows are filled on the background thread, so formats can
    // be applied at once since they need only the columns.
    DataStruct ds = pmt.dataStruct();
    addDataStructColumns(ds);
    startAppendThread(pmt);
    applyColumnFormats(ds);
  }

  /**
   * Record表显示的内容.
   */
  private void showRecord(Record record) {
    // A record gives one row, added at once rather than by a thread; a failure is shown and the
    // columns stay.
    DataStruct ds = record.dataStruct();
    addDataStructColumns(ds);
    try {
    	AppendDataThread.addRecordRow(this, record);
    }catch(Exception ex) {
    	GM.showException(ex);
    }
    applyColumnFormats(ds);
  }

  /**
   *显示复杂序列
   */
  private void showSeries(Sequence series) {
    // One 200-pixel column gets the general editor and renderer, and elements are added by the
    // background thread.
    addColumn(memberColumnName);
    setColumnWidth(0, 200);
    startAppendThread(series);
    TableColumn tc = getColumn(0);
    tc.setCellEditor(new AllPurposeEditor(new JTextField(), this));
    tc.setCellRenderer(new AllPurposeRenderer(1));
  }

  /**
   * 显示以首个记录的结构为列的排列
   */
  private void showPmtOfRecord(Sequence pmt) {
    // Column names come from the first element's record structure, which assumes the first element
    // is a Record.
    DataStruct ds = ( (Record) pmt.ifn()).dataStruct();
    addDataStructColumns(ds);
    startAppendThread(pmt);
    applyColumnFormats(ds);
  }

  /**
   * Shared by showObject and showFile: it fills column 0 with a single row.
   */
  private void showSingleValue(Object value) {
    this.setColumnWidth(0, 200);
    int r = addRow();
    data.setValueAt(value, r, 0);
    TableColumn tc = getColumn(0);
    tc.setCellEditor(new AllPurposeEditor(new JTextField(), this));
    tc.setCellRenderer(new AllPurposeRenderer(1));
  }

  /**
   *显示table类型
   */
  private void showTable(Table table) {
    DataStruct ds = table.dataStruct();
    addDataStructColumns(ds);
    startAppendThread(table);
    applyColumnFormats(ds);
  }

  /**
   *
   * 检测单元格是否可以编辑
   */
  public boolean isCellEditable(int row, int column) {
    // For table-like kinds, normal fields are added as columns before aliases, so any column at or
    // past the normal field count is an alias and is never editable. With 3 normal fields, columns
    // 0 to 2 follow the editable flag and column 3 is locked. Every other kind goes by the
    // editable flag alone.
    switch (valueType) {
      case TYPE_TABLE:
      case TYPE_SERIESPMT:
      case TYPE_PMT:
        Sequence s = (Sequence) currentValue;
        //从字段属性中取得普通字段数, 之后的别名列不可编辑
        if (s.dataStruct() != null) {
          int count = s.dataStruct().getNormalFieldCount();
          if (column >= count) {
            return false;
          }
        }
    }
    return editable;
  }

  public boolean isDBTable() {
    return false;
  }

  /**
   * 检测当前值是否被锁.
   */
  public boolean isLocked() {
    return locked;
  }

  /**
   *鼠标按下时刷新值栏
   */
  public void mousePressed(MouseEvent e) {
    // Keeps the value bar in step with the table the user is clicking.
    refreshValueBar();
  }

  /**
   * Works only in edit mode with a cell selected; the selected cell becomes the top-left corner of
   * the pasted block.
   */
  public void pasteValue() {
    if (!editable) {
      return;
    }
    int row = getSelectedRow();
    int col = getSelectedColumn();
    if (row == -1 || col == -1) {
      return;
    }
    acceptText();
    // An in-application cell selection takes precedence while the system clipboard still holds its text.
    CellSelection cs = GV.cellSelection;
    // When the clipboard text still equals what copyValue placed there, the stored matrix is
    // pasted, so objects come back instead of their text.
    if (cs != null && cs.systemClip != null && cs.systemClip.equals(GM.clipBoard())) {
      Matrix matrix = cs.matrix;
      pasteMatrix(matrix, row, col);
      acceptText();
      return;
    }
    if (! (StringUtils.isValidString(GM.clipBoard()))) {
      return;
    }
    // Any other clipboard text is parsed into a matrix; blank or invalid text is ignored.
    Matrix matrix = GM.string2Matrix(GM.clipBoard());
    pasteMatrix(matrix, row, col);
    acceptText();
  }

  /**
   * 更新当前控件的显示
   */
  private void showCurrent(Object newValue) {
    // Redraws through setValueInternal as an internal action, so the lock is bypassed and the
    // history is kept.
    setValueInternal(newValue, editable, true);
  }

  /**
   * Callers check canRedo first, because popping an empty Stack throws EmptyStackException.
   */
  public void redo() {
    undo.push(currentValue);
    currentValue = redo.pop();
    showCurrent(currentValue);
  }

  /**
   * 更新控件
   */
  public void refresh() {
    showCurrent(currentValue);
  }

  private void refreshValueBar() {
    // Only the table registered as GVPrjx.tableValue may update the value bar.
    if (GVPrjx.tableValue != this) {
      return;
    }
    GVPrjx.valueBar.refresh();
  }

  /**
   *右键菜单
   */
  public void rightClicked(int xpos, int ypos, int row, int col,
      MouseEvent e) {
    JMenuItem mItem;
    JPopupMenu pm = new JPopupMenu();
    int selectedRow = getSelectedRow();
    int selectedCol = getSelectedColumn();
    // Copy is enabled only when both a row and a column are selected.
    boolean selectCell = selectedRow != -1 && selectedCol != -1;
    mItem = new JMenuItem(mm.getMessage("jtablevalue.copy"));
    mItem.setIcon(GM.getMenuImageIcon("copy"));
    mItem.setName(String.valueOf(COPY_CMD));
    mItem.addActionListener(menuListener);
    mItem.setEnabled(selectCell);
    pm.add(mItem);
    mItem = new JMenuItem(mm.getMessage("jtablevalue.paste"));
    mItem.setIcon(GM.getMenuImageIcon("paste"));
    mItem.setName(String.valueOf(PASTE_CMD));
    mItem.addActionListener(menuListener);
    //编辑状态才允许执行粘贴
    boolean canPaste = selectCell && editable && GMPrjx.canPaste(); //选中了单元格
    mItem.setEnabled(canPaste);
    pm.add(mItem);
    //编辑列属性
    if (selectedCol > -1) {
      // Format editing is offered only for table-like kinds, whose column structures
      // editColumnFormat can read.
      switch (valueType) {
        case TYPE_TABLE:
        case TYPE_PMT:
        case TYPE_SERIESPMT:
          mItem = new JMenuItem(mm.getMessage("jtablevalue.editformat"));
          mItem.setIcon(GM.getMenuImageIcon("blank"));
          mItem.setName(String.valueOf(FORMAT_CMD));
          mItem.addActionListener(menuListener);
          pm.addSeparator(); //分割条
          pm.add(mItem);
          break;
      }
    }
    pm.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * 注意, 格式是被覆盖的, 而不是累加!
   * @param col int
   * @param format String
   */
  private void setColumnFormat(int col, String format) {
    // Replaces the column's editor and renderer instead of merging with a previous format.
    TableColumn tc = getColumn(col);
    tc.setCellEditor(new AllPurposeEditor(new JTextField(), this));
    tc.setCellRenderer(new GeneralRenderer(format));
    repaint();
  }

  /**
   * Column i matches normal field i because addDataStructColumns adds normal fields first; a field
   * with no valid stored format keeps the default renderer.
   */
  private void applyColumnFormats(DataStruct ds) {
    String[] cols = ds.getNormalFieldNames();
    for (int i = 0; i < cols.length; i++) {
      String format = GM.getColumnFormat(cols[i]);
      if (StringUtils.isValidString(format)) {
        TableColumn tc = getColumn(i);
        tc.setCellEditor(new AllPurposeEditor(new JTextField(), this));
        tc.setCellRenderer(new GeneralRenderer(format));
      }
    }
    // A true result from setEditStyle raises the row height to 28.
    boolean hasRadio = GM.setEditStyle(ds.getNormalFieldNames(), ds.getDesc(), this,
        GMPrjx.prepareParentContext(), GVPrjx.tabGlobal.getSpaceManager(),
        ds.getNormalFieldCount());
    if (hasRadio) {
      setRowHeight(28);
    }
  }

  /**
   * 锁定或取消锁定当前值对象.
   */
  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  /**
   * Rows may grow past the grid, but columns are clipped to the existing ones. Pasting a 3 by 4
   * matrix at row 5, column 2 into a grid of 6 rows and 5 columns gives endRow 8 and endCol 5,
   * adds rows 6 and 7, writes columns 2 to 4 and drops the matrix's last column.
   */
  private void pasteMatrix(Matrix matrix, int row, int col) {
    int rowCount = matrix.getRowSize();
    int colCount = matrix.getColSize();
    int endRow = row + rowCount;
    int endCol = Math.min(col + colCount, getColumnCount());
    for (int i = row; i < endRow; i++) {
      if (i > getRowCount() - 1) {
        addRow();
      }
      for (int j = col; j < endCol; j++) {
        Object temp = matrix.get(i - row, j - col);
        if (temp == null) {
          setValueAt(null, i, j);
        }
        else if (temp instanceof NormalCell) {
          NormalCell nc = (NormalCell) temp;
          // A cell's value is preferred over its expression text; when it has neither, the target
          // cell is left unchanged.
          if (nc.getValue() != null) {
            setValueAt(nc.getValue(), i, j);
          }
          else if (StringUtils.isValidString(nc.getExpString())) {
            setValueAt(nc.getExpString(), i, j);
          }
        }
        else {
          setValueAt(temp, i, j);
        }
      }
    }
  }

  private void startAppendThread(Sequence pmt) {
    // The thread is kept so the next setValueInternal can stop it.
    appendThread = new AppendDataThread(pmt, this);
    appendThread.start();
  }

  private void addDataStructColumns(DataStruct ds) {
    // Normal fields come first and aliases after, which isCellEditable, buildEditedTable and
    // applyColumnFormats rely on.
    String nNames[] = ds.getNormalFieldNames();
    if (nNames != null) {
      for (int i = 0; i < nNames.length; i++) {
        addColumn(nNames[i]);
      }
    }
    String aNames[] = ds.getAliasNames();
    if (aNames != null) {
      for (int i = 0; i < aNames.length; i++) {
        addColumn(aNames[i]);
      }
      for (int i = 0; i < getColumnCount(); i++) {
        // Every column past the normal names gets the alias header; when there are no normal
        // names, every column does.
        if (nNames == null || i >= nNames.length) {
          TableColumn tc = getColumn(i);
          tc.setHeaderRenderer(createHeaderRenderer());
        }
      }
    }
  }

  private void setValueInternal(Object value, boolean editable,
                                boolean privateAction) {
    // Outside calls are ignored while locked; internal redraws pass privateAction as true and get
    // through.
    if (this.locked && !privateAction) {
      return; //锁定情况下，非内部动作不允许更改当前值对象
    }
    // The old filler thread is stopped before the grid is cleared, so it cannot append rows meant
    // for the previous value.
    if (appendThread != null) {
      appendThread.stopSetting();
      appendThread.stop();
    }
    // The value and editable flag are set before the show methods run, because they and
    // isCellEditable read these fields.
    currentValue = value;
    this.editable = editable;
    clearTable(); //每次显示时都要清除表格.
    // Only a value set from outside starts a fresh history; drill, undo and redo keep theirs.
    if (!privateAction) {
      undo.clear();
      redo.clear();
    }
    // The value bar is refreshed before the null return, so it also shows an empty value.
    refreshValueBar();
    if (value == null)
      return;
    valueType = typeOf(value);
    switch (valueType) {
      case TYPE_TABLE:
        showTable( (Table) value);
        break;
      case TYPE_SERIES:
        showSeries( (Sequence) value);
        break;
      case TYPE_RECORD:
        showRecord( (Record) value);
        break;
      case TYPE_PMT:
        showPmt( (Sequence) value);
        break;
      case TYPE_SERIESPMT:
        showPmtOfRecord( (Sequence) value);
        break;
      case TYPE_DB:
        showDBInfo( (DBObject) value);
        break;
      case TYPE_FILE:
        showFile( (FileObject) value);
        break;
      default:
        showObject(value);
    }
  }

	/**
	 * Entry point for callers outside this class; it is ignored while locked and resets the undo
	 * and redo history.
	 */
	public void setValue(Object value, boolean editable) {
		setValueInternal(value, editable, false);
	}

	/**
	 * Shows the value read-only.
	 */
	public void setValue(Object value) {
		setValue(value, false);
	}

	public void showTableInfo() {
	}

	/**
	 * Callers check canUndo first, because popping an empty Stack throws EmptyStackException.
	 */
	public void undo() {
		redo.push(currentValue);
		currentValue = undo.pop();
		showCurrent(currentValue);
	}
}
