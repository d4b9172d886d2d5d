/*
 * Standalone frame for editing a space: a tree on the left has one node per part (parameters, edit
 * references, dictionary), and selecting one shows that part's card on the right. Opening reads
 * the Space through SpaceUtil and fillTables copies its three parts into JTableEx tables; saving
 * rebuilds references and dictionary from the table rows before serializing, while parameters go
 * into the Space as soon as their dialogs close with OK. The changed flag is set by table edits
 * outside loading and by dialogs, and closeAll asks to save before new, open, close and quit. The
 * frame registers in GV.allFrames and, on activation, becomes GV.appFrame with its SpaceMenu as
 * GV.appMenu.
 */
package com.valtavan.ide.dsm;

import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Calendar;
import com.valtavan.dm.CheckBox;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.DropDownObject;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.InputBox;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.PasswordBox;
import com.valtavan.dm.RadioBox;
import com.valtavan.dm.SQLListRef;
import com.valtavan.dm.Space;
import com.valtavan.dm.TreeRef;
import com.valtavan.ide.common.AppFrame;
import com.valtavan.ide.common.AppMenu;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogArgument;
import com.valtavan.ide.common.dialog.DialogDDCB;
import com.valtavan.ide.common.dialog.DialogDDCalendar;
import com.valtavan.ide.common.dialog.DialogDDObject;
import com.valtavan.ide.common.dialog.DialogEditConst;
import com.valtavan.ide.common.dialog.DialogInputBox;
import com.valtavan.ide.common.dialog.DialogRadioBox;
import com.valtavan.ide.common.dialog.IDialogEditStyle;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dsm.dialog.DialogTableColumns;
import com.valtavan.ide.dsm.resources.IdeSpaceMessage;
import com.valtavan.util.SpaceUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 语义空间管理器：编辑一个空间文件(.dsm)中的参数、编辑引用和数据字典。
 * 左边的树列出空间和它的三部分，选中哪部分右边就编辑哪部分；
 * 文件由SpaceUtil读写，打开过的文件记在最近空间列表中
 */
public class DSM extends AppFrame {
  private static final long serialVersionUID = 1L;

  /** 命令号 */
  public static final short iNEW = 1, iOPEN = 3, iSAVE = 5, iSAVEAS = 7, iCLOSE = 9, iEXIT = 11,
      iADD = 21, iDELETE = 23, iUP = 25, iDOWN = 27;

  /** 右边各部分的卡片名，也是树上各部分节点的序号 */
  private static final String[] PARTS = {"params", "editrefs", "dictionary"};

  /** 编辑引用的种类，同EditRef.getType */
  private static final Byte REF_LIST = new Byte((byte) 1), REF_TREE = new Byte((byte) 2),
      REF_SQL = new Byte((byte) 3);

  /** 编辑风格的种类，同EditStyle.getEditStyleType；0为没有编辑风格 */
  private static final byte[] STYLES = {0, 1, 2, 3, 4, 5, 7};

  private MessageManager mm = IdeSpaceMessage.get();
  /**
   * The start-up file, used once: startAutoRecent nulls it, so a later call falls back to the
   * recent list.
   */
  private String autoFile;
  /**
   * When set, leaving the window ends the JVM; otherwise only this frame is disposed.
   */
  private boolean exitOnClose;
  private String fileName;
  /**
   * Null while no space is open; fileName stays null for a new space even after space is set,
   * until its first save.
   */
  private Space space;
  private boolean changed = false;
  /**
   * True only inside loadTables, so filling the tables is not counted as an edit.
   */
  private boolean loading = false;

  private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
  private DefaultTreeModel treeModel = new DefaultTreeModel(root);
  private JTree tree = new JTree(treeModel);
  private CardLayout cards = new CardLayout();
  private JPanel partPanel = new JPanel(cards);
  private JSplitPane split;
  private SpaceMenu menu;
  /**
   * Index into PARTS and into the root's children; it survives showSpace, so reopening or closing
   * a space reselects the same part.
   */
  private int currentPart = 0;

  private JTableEx tableParams;
  private JTableEx tableRefs;
  /**
   * The hidden last columns of tableRefs and tableDict hold the original EditRef and EditStyle
   * objects beside the visible text.
   */
  private JTableEx tableDict;
  /** 模型中参数表、引用表、字典表的列 */
  private static final int P_NAME = 0, P_KIND = 1, P_VALUE = 2;
  /**
   * Column indexes in each table's data model, in the order of the column titles passed to
   * JTableEx.
   */
  private static final int R_NAME = 0, R_TYPE = 1, R_EXP = 2, R_CODE = 3, R_DISP = 4, R_REF = 5;
  private static final int D_NAME = 0, D_CAPTION = 1, D_FORMAT = 2, D_VALIDITY = 3, D_STYLE = 4,
      D_TABLECOLS = 5, D_STYLEOBJ = 6;

  /**
   * @param fileName 启动时打开的空间文件，可为null或空串
   * @param exitOnClose 关闭窗口时是否结束程序；从其它程序打开时为false，只关闭窗口
   */
  public DSM(String fileName, boolean exitOnClose) {
    this.autoFile = fileName;
    this.exitOnClose = exitOnClose;
    menu = new SpaceMenu();
    setJMenuBar(menu);

    tableParams = new JTableEx(new String[] {mm.getMessage("dsm.name"), mm.getMessage("dsm.kind"),
        mm.getMessage("dsm.value")}) {
      // Parameter rows cannot be edited in place; they change only through the argument and
      // constant dialogs.
      public boolean isCellEditable(int row, int col) {
        return false;
      }
    };
    // The kind column offers the four Param kinds, with texts dsm.kind.0 to dsm.kind.3 in the same
    // order.
    tableParams.setColumnDropDown(P_KIND, codes(new byte[] {Param.VAR, Param.ARG, Param.EXP, Param.CONST}),
        messages("dsm.kind.", 4));
    tableRefs = new JTableEx(new String[] {mm.getMessage("dsm.name"), mm.getMessage("dsm.reftype"),
        mm.getMessage("dsm.refexp"), mm.getMessage("dsm.codecol"), mm.getMessage("dsm.dispcols"), "ref"});
    Vector refTypes = new Vector();
    refTypes.add(REF_LIST);
    refTypes.add(REF_TREE);
    refTypes.add(REF_SQL);
    tableRefs.setColumnDropDown(R_TYPE, refTypes, messages("dsm.reftype.", 3));
    // Hidden, it keeps the reference read from the file so buildRefs can reuse an SQLListRef's
    // other settings.
    tableRefs.setColumnVisible("ref", false);
    tableDict = new JTableEx(new String[] {mm.getMessage("dsm.name"), mm.getMessage("dsm.caption"),
        mm.getMessage("dsm.format"), mm.getMessage("dsm.validity"), mm.getMessage("dsm.editstyle"),
        mm.getMessage("dsm.tablecols"), "style"}) {
      public void doubleClicked(int xpos, int ypos, int row, int col, MouseEvent e) {
        // A double-click on the table-columns or style column opens the matching dialog for that
        // row.
        if (col == D_TABLECOLS) editTableCols(row);
        else if (col == D_STYLE) editStyle(row);
      }

      public boolean isCellEditable(int row, int col) {
        // The table-columns text can only be changed through its dialog.
        return col != D_TABLECOLS && super.isCellEditable(row, col);
      }
    };
    // Texts are numbered by position in STYLES, not by code: code 7 sits at position 6 and so gets
    // dsm.style.6.
    tableDict.setColumnDropDown(D_STYLE, codes(STYLES), messages("dsm.style.", STYLES.length));
    tableDict.setColumnVisible("style", false);
    // Any edit of the reference or dictionary rows marks the space changed, except while loading.
    TableModelListener edited = new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (!loading) changed = true;
      }
    };
    // Only references and dictionary are watched; parameter dialogs set changed themselves.
    tableRefs.data.addTableModelListener(edited);
    tableDict.data.addTableModelListener(edited);

    partPanel.add(paramPanel(), PARTS[0]);
    partPanel.add(new JScrollPane(tableRefs), PARTS[1]);
    partPanel.add(dictPanel(), PARTS[2]);
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        TreePath p = e.getPath();
        // A path of two nodes is a part directly under the root; clicking the root leaves the
        // current part shown, and the index matches PARTS because showSpace adds the parts in that
        // order.
        if (p.getPathCount() == 2) showPart(root.getIndex((DefaultMutableTreeNode) p.getLastPathComponent()));
      }
    });
    split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), partPanel);
    split.setDividerLocation(200);
    getContentPane().add(split, BorderLayout.CENTER);

    // Closing goes through quit, so unsaved changes are offered for saving and Cancel keeps the
    // window open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        GV.appFrame = DSM.this;
        GV.appMenu = menu;
      }

      public void windowClosing(WindowEvent e) {
        quit();
      }
    });
    GV.allFrames.add(this);
    // Builds the empty tree and title before any space is opened.
    showSpace();
  }

  private static Vector codes(byte[] bs) {
    Vector v = new Vector();
    for (int i = 0; i < bs.length; i++) v.add(new Byte(bs[i]));
    return v;
  }

  /**
   * 资源中prefix+0到prefix+(count-1)的文字
   */
  private Vector messages(String prefix, int count) {
    Vector v = new Vector();
    for (int i = 0; i < count; i++) v.add(mm.getMessage(prefix + i));
    return v;
  }

  private JPanel paramPanel() {
    JPanel p = new JPanel(new BorderLayout());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(button("dsm.arguments", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editArguments();
      }
    }));
    buttons.add(button("dsm.consts", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editConsts();
      }
    }));
    p.add(buttons, BorderLayout.NORTH);
    p.add(new JScrollPane(tableParams), BorderLayout.CENTER);
    return p;
  }

  private JPanel dictPanel() {
    JPanel p = new JPanel(new BorderLayout());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(button("dsm.stylesetting", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editStyle(tableDict.getSelectedRow());
      }
    }));
    buttons.add(button("dsm.tablecols", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editTableCols(tableDict.getSelectedRow());
      }
    }));
    p.add(buttons, BorderLayout.NORTH);
    p.add(new JScrollPane(tableDict), BorderLayout.CENTER);
    return p;
  }

  private JButton button(String key, ActionListener l) {
    JButton b = new JButton(mm.getMessage(key));
    b.addActionListener(l);
    return b;
  }

  // ---------------- 打开、保存 ----------------

  /**
   * 打开启动时给出的空间文件；没有给出并且还没有打开空间时，打开最近打开的空间
   */
  public void startAutoRecent() {
    // The start-up file is opened as automatic, so it is not put into the recent list.
    if (StringUtils.isValidString(autoFile)) {
      String f = autoFile;
      autoFile = null;
      openSpace(f, true);
    } else if (space == null) {
      Vector recent = menu.recentSpaces();
      // Only the newest recent entry is tried, and only if that file still exists.
      if (!recent.isEmpty() && new File((String) recent.get(0)).isFile()) {
        openSpace((String) recent.get(0), true);
      }
    }
  }

  /**
   * 打开空间文件，先询问是否保存当前空间
   * @param auto 自动打开的不放进最近列表
   */
  public JInternalFrame openSpace(String file, boolean auto) {
    // Cancelling the save prompt aborts; if reading then fails, the exception is shown and the
    // previous space stays loaded, since setSpace runs only after readSpace succeeds.
    if (!closeAll()) return null;
    try {
      Space s = SpaceUtil.readSpace(file);
      // The absolute path is kept, so title, recent list and later saves use the full path.
      setSpace(s, new File(file).getAbsolutePath());
      if (!auto) menu.refreshRecentSpace(fileName);
    } catch (Throwable x) {
      GM.showException(x);
    }
    // Returns null in every case; the space is shown in this frame, not in an internal frame.
    return null;
  }

  public JInternalFrame openSheetFile(String file) {
    return openSpace(file, false);
  }

  /**
   * 新建一个空的空间，保存时再选文件名
   */
  public void newSpace() {
    if (!closeAll()) return;
    // A new space has empty lists and no file name, so its first save goes to saveAs.
    setSpace(new Space(new ParamList(), new EditRefList(), new Dictionary()), null);
  }

  private void setSpace(Space s, String file) {
    space = s;
    fileName = file;
    // Cleared before loadTables; filling the tables cannot set it again while loading is true.
    changed = false;
    loadTables();
    showSpace();
  }

  /**
   * 保存到当前文件，新建的先选文件名
   * @return 取消或写出错时返回false
   */
  public boolean save() {
    if (space == null) return false;
    // A new space has no file yet, so the path is chosen first.
    if (fileName == null) return saveAs();
    return saveTo(fileName);
  }

  public boolean saveAs() {
    if (space == null) return false;
    // Only the current file's name, not its folder, is suggested.
    File f = GM.dialogSelectFile("dsm", GV.lastDirectory, mm.getMessage("dsm.saveas"),
        fileName == null ? null : new File(fileName).getName());
    if (f == null) return false;
    String path = f.getAbsolutePath();
    // The extension is checked case-insensitively: "a.DSM" is kept, "a" becomes "a.dsm".
    if (!path.toLowerCase().endsWith(".dsm")) path += ".dsm";
    // fileName changes only after a successful write, so a failed save-as keeps the old name and
    // recent list.
    if (!saveTo(path)) return false;
    fileName = path;
    menu.refreshRecentSpace(path);
    showSpace();
    return true;
  }

  private boolean saveTo(String file) {
    try {
      // The tables are rebuilt into the space before writing; on any failure the error is shown
      // and changed stays set.
      storeTables();
      SpaceUtil.serializeSe(space, file);
      changed = false;
      return true;
    } catch (Throwable x) {
      GM.showException(x);
      return false;
    }
  }

  /**
   * 空间打开或保存后是否修改过
   */
  public boolean isChanged() {
    return changed;
  }

  /**
   * 关闭当前空间，有修改时先询问是否保存
   * @return 用户取消时返回false
   */
  public boolean closeAll() {
    if (space != null && isChanged()) {
      int option = JOptionPane.showConfirmDialog(this,
          mm.getMessage("dsm.savechanged", fileName == null ? mm.getMessage("dsm.untitled") : fileName),
          mm.getMessage("dsm.title"), JOptionPane.YES_NO_CANCEL_OPTION);
      // Cancel or closing the prompt aborts; No goes on without saving; Yes aborts too if the save
      // fails or its save-as is cancelled.
      if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return false;
      if (option == JOptionPane.YES_OPTION && !save()) return false;
    }
    return true;
  }

  /**
   * 关闭编辑着的空间
   * @param sheet 编辑着的空间
   */
  public boolean closeSheet(Object sheet) {
    // Closes only when the argument is the open space itself, as iCLOSE passes; with no space open
    // this returns false.
    if (sheet == null || sheet != space || !closeAll()) return false;
    space = null;
    fileName = null;
    changed = false;
    // With space null, loadTables just empties the three tables.
    loadTables();
    showSpace();
    return true;
  }

  /**
   * 关闭窗口；单独运行时结束程序
   */
  public boolean exit() {
    // Removed from the frame list before the JVM ends or the window is disposed.
    GV.allFrames.remove(this);
    if (exitOnClose) System.exit(0);
    else dispose();
    return false;
  }

  public void quit() {
    if (closeAll()) exit();
  }

  public void changeMenuAndToolBar(JMenuBar menuBar, JToolBar toolBar) {
    // Only the menu bar is installed; the tool bar argument is not used here.
    setJMenuBar(menuBar);
  }

  // ---------------- 树和表格 ----------------

  private void showSpace() {
    // Dropped while the selected part is still on the tree, so no selection points at a removed node.
    tree.clearSelection();
    // The root's children are rebuilt from scratch for each open, save-as and close.
    root.removeAllChildren();
    String title = mm.getMessage("dsm.title");
    if (space != null) {
      // The root shows just the file name; the title below shows the full path.
      root.setUserObject(fileName == null ? mm.getMessage("dsm.untitled") : new File(fileName).getName());
      for (int i = 0; i < PARTS.length; i++) {
        root.add(new DefaultMutableTreeNode(mm.getMessage("dsm.part." + PARTS[i])));
      }
      title += " - " + (fileName == null ? mm.getMessage("dsm.untitled") : fileName);
    } else {
      root.setUserObject(mm.getMessage("dsm.nospace"));
    }
    treeModel.nodeStructureChanged(root);
    setTitle(title);
    // The parts stay hidden while no space is open, so empty tables are not shown.
    partPanel.setVisible(space != null);
    // While the parts were hidden the split gave the tree all the room; give them theirs back.
    if (space != null) split.setDividerLocation(200);
    menu.refresh();
    // Reselecting the current part fires the tree listener, which shows its card and refreshes the
    // menu.
    if (space != null) tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(currentPart)).getPath()));
  }

  private void showPart(int part) {
    currentPart = part;
    cards.show(partPanel, PARTS[part]);
    menu.refresh();
  }

  private JTableEx currentTable() {
    // The parameter part gives null, which disables add, delete, up and down there.
    return currentPart == 1 ? tableRefs : currentPart == 2 ? tableDict : null;
  }

  private void loadTables() {
    // The finally block resets the flag even when filling throws, or later edits would never mark
    // the space changed.
    loading = true;
    try {
      fillTables();
    } finally {
      loading = false;
    }
  }

  private void fillTables() {
    tableParams.removeAllRows();
    tableRefs.removeAllRows();
    tableDict.removeAllRows();
    if (space == null) return;
    loadParams();
    EditRefList refs = space.getEditRefList();
    for (int i = 0; refs != null && i < refs.count(); i++) {
      EditRef ref = refs.get(i);
      Object exp = null, code = null, disp = null;
      // List and SQL references supply expression, code column and display columns; a reference of
      // another class leaves those three columns null.
      if (ref instanceof ListRef) {
        exp = ((ListRef) ref).getSeriesExp();
        code = ((ListRef) ref).getCodeColName();
        disp = join(((ListRef) ref).getDispColNames());
      } else if (ref instanceof SQLListRef) {
        exp = ((SQLListRef) ref).getSQL();
        code = ((SQLListRef) ref).getCodeColName();
        disp = join(((SQLListRef) ref).getDispColNames());
      }
      // The type is stored as a Byte to match the drop-down codes, and the reference itself goes
      // into the hidden column.
      tableRefs.addRow(new Object[] {ref.getName(), new Byte(ref.getType()), exp, code, disp, ref});
    }
    Dictionary dict = space.getDictionary();
    for (int i = 0; dict != null && i < dict.count(); i++) {
      Description d = dict.get(i);
      EditStyle es = d.getEditStyle();
      // A description without an edit style gets type 0, meaning none.
      tableDict.addRow(new Object[] {d.getName(), d.getCaption(), d.getFormat(), d.getValidity(),
          new Byte(es == null ? 0 : es.getEditStyleType()), join(d.getTableCols()), es});
    }
  }

  private void loadParams() {
    tableParams.removeAllRows();
    ParamList pl = space.getParamList();
    for (int i = 0; pl != null && i < pl.count(); i++) {
      Param p = pl.get(i);
      tableParams.addRow(new Object[] {p.getName(), new Byte(p.getKind()), p.getValue()});
    }
  }

  private static String join(String[] names) {
    // A null array stays null.
    return names == null ? null : new Section(names).toSectionString();
  }

  private static String[] split(Object s) {
    // Blank or null text gives null rather than an empty array.
    return StringUtils.isValidString(s) ? new Section(s.toString()).toStringArray() : null;
  }

  /**
   * 表格中的编辑引用和数据字典写回空间；参数在对话框确定时已写回
   */
  private void storeTables() {
    // Pending cell edits are committed so their text is in the data models read below.
    tableRefs.acceptText();
    tableDict.acceptText();
    space.setEditRefList(buildRefs());
    space.setDictionary(buildDictionary());
  }

  private EditRefList buildRefs() {
    EditRefList refs = new EditRefList();
    for (int r = 0; r < tableRefs.getRowCount(); r++) {
      Object name = tableRefs.data.getValueAt(r, R_NAME);
      // Rows with a blank name are skipped and do not reach the space.
      if (!StringUtils.isValidString(name)) continue;
      Object type = tableRefs.data.getValueAt(r, R_TYPE);
      Object old = tableRefs.data.getValueAt(r, R_REF);
      String exp = (String) tableRefs.data.getValueAt(r, R_EXP);
      String code = (String) tableRefs.data.getValueAt(r, R_CODE);
      String[] disp = split(tableRefs.data.getValueAt(r, R_DISP));
      EditRef ref;
      // The type is compared with equals against the Byte codes; any other value, including null,
      // becomes a list reference.
      if (REF_SQL.equals(type)) {
        // The SQL parameters and schema are kept from the reference that was read.
        SQLListRef s = old instanceof SQLListRef ? (SQLListRef) old : new SQLListRef();
        s.setSQL(exp);
        s.setCodeColName(code);
        s.setDispColNames(disp);
        ref = s;
      } else if (REF_TREE.equals(type)) {
        ref = new TreeRef();
      } else {
        ListRef l = new ListRef();
        l.setSeriesExp(exp);
        l.setCodeColName(code);
        l.setDispColNames(disp);
        ref = l;
      }
      ref.setName(name.toString());
      refs.add(ref);
    }
    return refs;
  }

  private Dictionary buildDictionary() {
    Dictionary dict = new Dictionary();
    for (int r = 0; r < tableDict.getRowCount(); r++) {
      Object name = tableDict.data.getValueAt(r, D_NAME);
      if (!StringUtils.isValidString(name)) continue;
      // Each description is built fresh from its row, with its edit style chosen by styleOf.
      Description d = new Description();
      d.setName(name.toString());
      d.setCaption((String) tableDict.data.getValueAt(r, D_CAPTION));
      d.setFormat((String) tableDict.data.getValueAt(r, D_FORMAT));
      d.setValidity((String) tableDict.data.getValueAt(r, D_VALIDITY));
      d.setEditStyle(styleOf(r));
      d.setTableCols(split(tableDict.data.getValueAt(r, D_TABLECOLS)));
      dict.add(d);
    }
    return dict;
  }

  /**
   * 行的编辑风格：配置过的风格与所选种类相同时用它，否则按种类新建一个缺省的
   */
  private EditStyle styleOf(int row) {
    Object t = tableDict.data.getValueAt(row, D_STYLE);
    // A missing or non-Byte type counts as 0, meaning no style.
    byte type = t instanceof Byte ? ((Byte) t).byteValue() : 0;
    EditStyle es = (EditStyle) tableDict.data.getValueAt(row, D_STYLEOBJ);
    if (type == 0) return null;
    // A configured style is kept only while its type matches: a row switched from code 3 to 4 gets
    // a new Calendar and loses the check box settings.
    if (es != null && es.getEditStyleType() == type) return es;
    switch (type) {
    case 1:
      return new InputBox();
    case 2:
      return new PasswordBox();
    case 3:
      return new CheckBox();
    case 4:
      return new Calendar();
    case 5:
      RadioBox rb = new RadioBox();
      // A new radio box starts with empty code and display lists.
      rb.setCodes(new ArrayList());
      rb.setDispValues(new ArrayList());
      return rb;
    case 7:
      return new DropDownObject();
    }
    // Reached only for a code none of the cases handle.
    return null;
  }

  // ---------------- 编辑 ----------------

  /**
   * 参数中的参数和表达式参数在参数对话框中编辑，常量在常量对话框中编辑
   */
  void editArguments() {
    DialogArgument dlg = new DialogArgument(fileName);
    dlg.setParameter(space.getParamList());
    dlg.show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      // OK replaces the whole parameter list; the parameter table is then reloaded to show it.
      space.setParamList(dlg.getParameter());
      changed = true;
      loadParams();
    }
  }

  void editConsts() {
    DialogEditConst dlg = new DialogEditConst();
    dlg.setParamList(space.getParamList());
    dlg.show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      // Same flow as editArguments: OK replaces the list, marks the space changed and reloads the
      // table.
      space.setParamList(dlg.getParamList());
      changed = true;
      loadParams();
    }
  }

  /**
   * 配置一行的编辑风格，对话框按所选的种类打开
   */
  void editStyle(int row) {
    // No selected row (-1) leaves nothing to edit.
    if (row < 0) return;
    // Commits the style just chosen in the drop-down so the switch below reads it.
    tableDict.acceptText();
    Object t = tableDict.data.getValueAt(row, D_STYLE);
    IDialogEditStyle dlg;
    // Types 0 and 2 have no dialog here and return without change.
    switch (t instanceof Byte ? ((Byte) t).byteValue() : 0) {
    case 1:
      dlg = new DialogInputBox();
      break;
    case 3:
      dlg = new DialogDDCB(true);
      break;
    case 4:
      dlg = new DialogDDCalendar(true);
      break;
    case 5:
      dlg = new DialogRadioBox(true);
      break;
    case 7:
      // Stores the tables first so the drop-down dialog gets the references now in the table,
      // including ones not yet saved.
      storeTables();
      dlg = new DialogDDObject(space.getEditRefList());
      break;
    default:
      return;
    }
    // The dialog starts from styleOf's result: the configured style if its type still matches,
    // otherwise a new default one.
    dlg.setEditStyle(styleOf(row));
    ((JDialog) dlg).show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      // Kept in the hidden column, where buildDictionary picks it up through styleOf at save time.
      tableDict.data.setValueAt(dlg.getEditStyle(), row, D_STYLEOBJ);
      changed = true;
    }
  }

  /**
   * 一行的表字段，从活动数据源的表中选择
   */
  void editTableCols(int row) {
    if (row < 0) return;
    // Lists the tables of GV.dsActive and the columns of each; the first failure is shown and the
    // dialog is not opened.
    Vector tables = GM.listTableNames(GV.dsActive, false, null, false);
    String[] names = (String[]) tables.toArray(new String[tables.size()]);
    Vector[] cols = new Vector[names.length];
    for (int i = 0; i < names.length; i++) {
      cols[i] = new Vector();
      try {
        String[] cs = GM.listColumnNames(new DBObject(GV.dsActive.getDBSession()), names[i], null);
        for (int j = 0; j < cs.length; j++) cols[i].add(cs[j]);
      } catch (Exception x) {
        GM.showException(x);
        return;
      }
    }
    DialogTableColumns dlg = new DialogTableColumns();
    dlg.setTableCols(names, cols, tableDict.data.getValueAt(row, D_TABLECOLS));
    dlg.show();
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
      tableDict.data.setValueAt(dlg.getTableCols(), row, D_TABLECOLS);
      changed = true;
    }
  }

  private void executeCmd(short cmd) {
    // The table is resolved once from the current part; on the parameter part it is null and the
    // table commands do nothing.
    JTableEx table = currentTable();
    switch (cmd) {
    case iNEW:
      newSpace();
      break;
    case iOPEN: {
      File f = GM.dialogSelectFile("dsm");
      if (f != null) openSpace(f.getAbsolutePath(), false);
      break;
    }
    case iSAVE:
      save();
      break;
    case iSAVEAS:
      saveAs();
      break;
    case iCLOSE:
      closeSheet(space);
      break;
    case iEXIT:
      quit();
      break;
    case iADD:
      if (table == tableRefs) {
        // A new reference row gets a unique name based on "ref", the list type and no other
        // settings.
        tableRefs.addRow(new Object[] {GM.getTableUniqueName(tableRefs, R_NAME, "ref"), REF_LIST, null, null, null, null});
      } else if (table == tableDict) {
        // A new dictionary row gets a unique name based on "field" and style code 0, no style.
        tableDict.addRow(new Object[] {GM.getTableUniqueName(tableDict, D_NAME, "field"), null, null, null,
            new Byte((byte) 0), null, null});
      }
      break;
    case iDELETE:
      if (table != null) table.deleteSelectedRows();
      break;
    case iUP:
      if (table != null) table.shiftUp();
      break;
    case iDOWN:
      if (table != null) table.shiftDown();
      break;
    }
  }

  /**
   * 最近的空间由本窗口打开；表格的编辑命令只用于编辑引用和数据字典
   */
  class SpaceMenu extends AppMenu {
    private static final long serialVersionUID = 1L;
    /**
     * File items that need an open space, and the four table edit items, kept so refresh can
     * enable them.
     */
    private JMenuItem[] fileItems = new JMenuItem[3], editItems = new JMenuItem[4];

    SpaceMenu() {
      JMenu file = GM.getMenuItem(mm.getMessage("menu.file"), 'F', true);
      file.add(item(iNEW, "menu.file.new", 'N'));
      file.add(item(iOPEN, "menu.file.open", 'O'));
      file.add(fileItems[0] = item(iSAVE, "menu.file.save", 'S'));
      file.add(fileItems[1] = item(iSAVEAS, "menu.file.saveas", 'A'));
      file.add(fileItems[2] = item(iCLOSE, "menu.file.close", 'C'));
      file.addSeparator();
      // The recent-spaces submenu comes from AppMenu and opens entries through openRecent.
      file.add(getRecentSpaces());
      file.addSeparator();
      file.add(item(iEXIT, "menu.file.exit", 'X'));
      add(file);
      JMenu edit = GM.getMenuItem(mm.getMessage("menu.edit"), 'E', true);
      edit.add(editItems[0] = item(iADD, "menu.edit.add", 'A'));
      edit.add(editItems[1] = item(iDELETE, "menu.edit.delete", 'D'));
      edit.add(editItems[2] = item(iUP, "menu.edit.up", 'U'));
      edit.add(editItems[3] = item(iDOWN, "menu.edit.down", 'W'));
      add(edit);
    }

    private JMenuItem item(final short cmd, String key, char mne) {
      JMenuItem item = new JMenuItem(mm.getMessage(key));
      item.setMnemonic(mne);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // Any failure in a command is shown instead of escaping the menu event.
            executeCmd(cmd);
          } catch (Throwable x) {
            GM.showException(x);
          }
        }
      });
      return item;
    }

    void refresh() {
      // File items need an open space; edit items also need the reference or dictionary part to be
      // shown.
      for (int i = 0; i < fileItems.length; i++) fileItems[i].setEnabled(space != null);
      boolean table = space != null && currentTable() != null;
      for (int i = 0; i < editItems.length; i++) editItems[i].setEnabled(table);
    }

    Vector recentSpaces() {
      return listRecent(RECENT_SPACE);
    }

    protected void openRecent(String kind, String file) {
      // Opened with auto false, so the chosen file is recorded in the recent list again.
      openSpace(file, false);
    }
  }
}
