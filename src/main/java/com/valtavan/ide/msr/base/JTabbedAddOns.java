/*
 * Keeps a parameter table and a tree of open spaces in step with one Session. Table edits reach
 * the session only through resetSessionParams, which rebuilds the session's parameters from the
 * rows. calcParams then evaluates each expression and writes the result to both the value column
 * and the session. Opening or closing a space changes the SpaceManager and the tree together. The
 * class also stores login details in GV globals, launches the space editor by reflection, and
 * saves or loads the parameter list as a serialized file.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Session;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.ParamTreeNode;
import com.valtavan.ide.common.control.ParamTreeRender;
import com.valtavan.ide.common.control.TransferableObject;
import com.valtavan.ide.common.dialog.DialogInputArgument;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.util.SpaceUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * MSR主窗口右侧的页签：参数页(工作簿的变量，值由表达式算出)和语义空间页(打开的空间及其参数)。
 * 参数和空间都放在一个工作簿(Session)里，GMMsr.prepareParentContext把它交给计算上下文，
 * 所以维的层次表达式可以直接引用参数名和空间参数名。两页中的参数可以拖到维度表中作为层次
 */
public class JTabbedAddOns extends JTabbedPane {
  private static final long serialVersionUID = 1L;

  /** 参数页和空间页的位置，空间打开后切换到空间页 */
  public static final int INDEX_PARAM = 0;
  public static final int INDEX_SPACE = 1;

  /**
   * Column 0 is the index column set by setIndexCol; columns 1 to 3 hold the name, expression and
   * value.
   */
  private final byte colName = 1;
  private final byte colExp = 2;
  private final byte colValue = 3;

  private MessageManager mm = IdeMsrMessage.get();
  private Session session = new Session();
  /**
   * Set from outside through setDragEnabled. Both drag recognizers check it before starting a
   * drag.
   */
  private boolean dragEnabled = false;

  private JTableEx tableParam = new JTableEx(mm.getMessage("panelmsr.index") + ","
      + mm.getMessage("panelmsr.name") + "," + mm.getMessage("panelmsr.exp") + ","
      + mm.getMessage("jtablevalue.value")) {
    public void setValueAt(Object aValue, int row, int column) {
      // Writes that leave the cell unchanged, as judged by isItemDataChanged, are dropped before
      // anything else runs.
      if (!isItemDataChanged(row, column, aValue)) return;
      super.setValueAt(aValue, row, column);
      // A renamed parameter keeps its value under the new name.
      if (column == colName) {
        resetSessionParams();
      }
    }
  };

  private ParamTreeNode spaceRoot = new ParamTreeNode(IdeMsrMessage.get().getMessage("jtabbedaddons.space"));
  private DefaultTreeModel spaceModel = new DefaultTreeModel(spaceRoot);
  private JTree spaceTree = new JTree(spaceModel);

  public JTabbedAddOns() {
    setMinimumSize(new Dimension(0, 0));
    addTab(mm.getMessage("jtabbedaddons.param"), initParamPanel());
    spaceTree.setCellRenderer(new ParamTreeRender());
    addTab(mm.getMessage("jtabbedaddons.space"), new JScrollPane(spaceTree));
    initDrag();
  }

  private JPanel initParamPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
    bar.add(newButton("/com/valtavan/ide/common/resources/b_add.gif", "public.add", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The name is written through the model, not the overridden setValueAt, so the session is
        // not rebuilt here. The new parameter enters the session on the next rename, delete,
        // calculation or save.
        int r = tableParam.addRow();
        tableParam.data.setValueAt(GM.getTableUniqueName(tableParam, colName, "p"), r, colName);
        tableParam.selectRow(r);
      }
    }));
    bar.add(newButton("/com/valtavan/ide/common/resources/b_delete.gif", "public.delete", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The session is rebuilt only when deleteSelectedRows reports that rows were removed.
        if (tableParam.deleteSelectedRows()) resetSessionParams();
      }
    }));
    bar.add(newButton("/com/valtavan/ide/common/resources/m_exec.gif", "jtabbedaddons.calc", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        calcParams();
      }
    }));
    tableParam.setIndexCol(0);
    tableParam.setRowHeight(22);
    tableParam.getTableHeader().setReorderingAllowed(false);
    // Values are never typed in; they come from calcParams or a loaded file.
    tableParam.setColumnEditable(colValue, false);
    panel.add(bar, BorderLayout.NORTH);
    panel.add(new JScrollPane(tableParam), BorderLayout.CENTER);
    return panel;
  }

  private JButton newButton(String icon, String tipKey, ActionListener l) {
    JButton b = new JButton(GM.getImageIcon(icon));
    b.setToolTipText(mm.getMessage(tipKey));
    Dimension d = new Dimension(22, 22);
    b.setPreferredSize(d);
    b.setMaximumSize(d);
    b.addActionListener(l);
    return b;
  }

  /**
   * 拖动参数行或空间参数时带出其名字，目标按名字计算层次
   */
  private void initDrag() {
    DragSource ds = DragSource.getDefaultDragSource();
    ds.createDefaultDragGestureRecognizer(tableParam, DnDConstants.ACTION_COPY, new DragGestureListener() {
      public void dragGestureRecognized(DragGestureEvent dge) {
        int row = tableParam.getSelectedRow();
        // No drag starts without dragEnabled, a selected row and a non-empty name.
        if (!dragEnabled || row < 0) return;
        String name = (String) tableParam.data.getValueAt(row, colName);
        if (!StringUtils.isValidString(name)) return;
        dge.startDrag(GM.getDndCursor(), new TransferableObject(new TransferHConfig(name, name)));
      }
    });
    ds.createDefaultDragGestureRecognizer(spaceTree, DnDConstants.ACTION_COPY, new DragGestureListener() {
      public void dragGestureRecognized(DragGestureEvent dge) {
        ParamTreeNode node = getSelectedNode();
        // Only parameter nodes can be dragged; space nodes and the root are skipped.
        if (!dragEnabled || node == null || !(node.getValue() instanceof Param)) return;
        String name = node.getName();
        dge.startDrag(GM.getDndCursor(), new TransferableObject(new TransferHConfig(name, name)));
      }
    });
  }

  /**
   * 按参数表重建工作簿中的参数，保留已算出的值
   */
  private void resetSessionParams() {
    // Commits a cell still being edited, so its text is read below.
    tableParam.acceptText();
    session.clearParam();
    for (int i = 0; i < tableParam.getRowCount(); i++) {
      Object name = tableParam.data.getValueAt(i, colName);
      // Rows with a blank name are left out of the session but stay in the table.
      if (!StringUtils.isValidString(name)) continue;
      // The value column is carried over, so a rebuild does not lose calculated results. The
      // expression goes in as the edit value.
      Param p = new Param((String) name, Param.VAR, tableParam.data.getValueAt(i, colValue));
      p.setEditValue(tableParam.data.getValueAt(i, colExp));
      session.addParam(p);
    }
  }

  /**
   * 依次计算各参数的表达式，后面的参数可以引用前面的
   */
  private void calcParams() {
    // Rebuilding first makes sure every named row exists in the session, so getParam below finds
    // it.
    resetSessionParams();
    Context ctx = GMMsr.prepareParentContext();
    for (int i = 0; i < tableParam.getRowCount(); i++) {
      Object exp = tableParam.data.getValueAt(i, colExp);
      Object name = tableParam.data.getValueAt(i, colName);
      // Rows lacking a name or an expression are skipped and keep their old value.
      if (!StringUtils.isValidString(exp) || !StringUtils.isValidString(name)) continue;
      try {
        Object value = new Expression(ctx, (String) exp).calculate(ctx);
        tableParam.data.setValueAt(value, i, colValue);
        // Updating the session at once is what lets a later row's expression see this result
        // through ctx.
        session.getParam((String) name).setValue(value);
      } catch (Throwable t) {
        // The first failure selects its row, shows the error and stops. Rows above keep their new
        // values; rows below are not evaluated.
        tableParam.selectRow(i);
        GM.showException(t);
        return;
      }
    }
  }

  public Session getSession() {
    return session;
  }

  /**
   * @return 工作簿中的参数
   */
  public ParamList getParamList() {
    return session.getParamList();
  }

  /**
   * @return 打开的语义空间
   */
  public SpaceManager getSpaceManager() {
    return session.getSpaceManager();
  }

  /**
   * 有活动的内部窗口时才能把参数拖到维度表中
   */
  public void setDragEnabled(boolean enabled) {
    dragEnabled = enabled;
  }

  /**
   * 打开语义空间文件，已打开的不再打开
   * @param isRefresh 为true时是重新打开，不报已打开
   */
  public void openSpace(String fileName, boolean isRefresh) {
    if (!StringUtils.isValidString(fileName)) return;
    // Spaces are keyed by file path, since each child of the root is named with the path it was
    // read from.
    for (int i = 0; i < spaceRoot.getChildCount(); i++) {
      if (fileName.equals(((ParamTreeNode) spaceRoot.getChildAt(i)).getName())) {
        // Without refresh, an already open file just brings the space tab forward.
        if (!isRefresh) {
          setSelectedIndex(INDEX_SPACE);
          return;
        }
        // On refresh, the old node and its Space are removed before the file is read again.
        removeSpace((ParamTreeNode) spaceRoot.getChildAt(i));
        break;
      }
    }
    try {
      Space space = SpaceUtil.readSpace(fileName);
      session.getSpaceManager().add(space);
      ParamTreeNode spaceNode = new ParamTreeNode(fileName, space, ParamTreeNode.TYPE_GROUP);
      ParamList pl = space.getParamList();
      // A space with no parameter list gets a node with no children.
      for (int i = 0; pl != null && i < pl.count(); i++) {
        spaceNode.add(new ParamTreeNode(pl.get(i).getName(), pl.get(i)));
      }
      spaceRoot.add(spaceNode);
      // The model must be told about the new child, or the tree will not show it.
      spaceModel.nodeStructureChanged(spaceRoot);
      spaceTree.expandPath(new TreePath(spaceNode.getPath()));
      setSelectedIndex(INDEX_SPACE);
    } catch (Throwable t) {
      GM.showException(t);
    }
  }

  /**
   * 选择语义空间文件并打开
   */
  public void openSpace(boolean isRefresh) {
    File f = GM.dialogSelectFile("dsm");
    if (f == null) return;
    openSpace(f.getAbsolutePath(), isRefresh);
    // Only a fresh open is added to the recent-space list.
    if (!isRefresh) GV.appMenu.refreshRecentSpace(f.getAbsolutePath());
  }

  private ParamTreeNode getSelectedNode() {
    TreePath tp = spaceTree.getSelectionPath();
    return tp == null ? null : (ParamTreeNode) tp.getLastPathComponent();
  }

  /**
   * @return 选中的空间节点，选中空间参数时为其所在的空间
   */
  private ParamTreeNode getSelectedSpaceNode() {
    ParamTreeNode node = getSelectedNode();
    // Selecting a parameter moves up to its space. Selecting the root leaves a node whose value is
    // not a Space, so the message below is shown.
    if (node != null && !(node.getValue() instanceof Space)) node = (ParamTreeNode) node.getParent();
    if (node == null || !(node.getValue() instanceof Space)) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("jtabbedaddons.selectspace"));
      return null;
    }
    return node;
  }

  private void removeSpace(ParamTreeNode node) {
    session.getSpaceManager().remove((Space) node.getValue());
    spaceRoot.remove(node);
    spaceModel.nodeStructureChanged(spaceRoot);
  }

  /**
   * 关闭选中的语义空间
   */
  public void closeSpace() {
    ParamTreeNode node = getSelectedSpaceNode();
    if (node != null) removeSpace(node);
  }

  /**
   * 输入选中空间的参数值
   */
  public void spaceParam() {
    ParamTreeNode node = getSelectedSpaceNode();
    if (node == null) return;
    Space space = (Space) node.getValue();
    DialogInputArgument dia = new DialogInputArgument(session.getSpaceManager(), GMMsr.prepareParentContext());
    dia.setEditable(true);
    ParamList args = new ParamList();
    // All of the space's arguments are gathered into args, which the dialog shows and edits.
    space.getAllArguments(args);
    dia.setParam(args);
    dia.show();
    if (dia.getOption() != JOptionPane.OK_OPTION) return;
    HashMap values = dia.getParamValue();
    Iterator it = values.keySet().iterator();
    // On OK, each returned value is set on the parameter of the same name in args. On cancel
    // nothing changes.
    while (it.hasNext()) {
      String name = (String) it.next();
      args.get(name).setValue(values.get(name));
    }
  }

  /**
   * 打开语义空间编辑器：空间管理程序按类名装入，与MSR在同一进程中运行
   */
  public void spaceEditor() {
    try {
      // The editor class is found by name at run time, so this code has no compile-time reference
      // to it. A missing class, or any failure below, is shown to the user.
      Class c = Class.forName("com.valtavan.ide.dsm.DSM");
      Window editor = (Window) c.getConstructor(new Class[] {String.class, boolean.class})
          .newInstance(new Object[] {"", Boolean.FALSE});
      GM.setWindowToolSize(editor);
      editor.setVisible(true);
      editor.toFront();
      // startAutoRecent is called only after the window is visible.
      c.getMethod("startAutoRecent", new Class[0]).invoke(editor, new Object[0]);
    } catch (Throwable t) {
      GM.showException(t);
    }
  }

  /**
   * 登录远程设计服务器：输入服务器地址、用户和密码，记在命令行-url、-user、-password所设的全局变量中，
   * 空间页的标题显示登录的用户和服务器
   */
  public void login() {
    // The fields start from the current globals, with null shown as empty.
    JTextField url = new JTextField(GV.auto_url == null ? "" : GV.auto_url, 24);
    JTextField user = new JTextField(GV.auto_user == null ? "" : GV.auto_user, 24);
    JPasswordField pwd = new JPasswordField(GV.auto_pwd == null ? "" : GV.auto_pwd, 24);
    JPanel p = new JPanel(new GridBagLayout());
    p.add(new JLabel(mm.getMessage("jtabbedaddons.url")), GM.getGBC(1, 1));
    p.add(url, GM.getGBC(1, 2, true));
    p.add(new JLabel(mm.getMessage("jtabbedaddons.user")), GM.getGBC(2, 1));
    p.add(user, GM.getGBC(2, 2, true));
    p.add(new JLabel(mm.getMessage("jtabbedaddons.password")), GM.getGBC(3, 1));
    p.add(pwd, GM.getGBC(3, 2, true));
    int option = JOptionPane.showConfirmDialog(GV.appFrame, p, mm.getMessage("menu.env.login"),
        JOptionPane.OK_CANCEL_OPTION);
    // Cancel or an empty URL leaves the stored login unchanged.
    if (option != JOptionPane.OK_OPTION || !StringUtils.isValidString(url.getText())) return;
    // The URL is trimmed. The user and password are stored as typed, with the password converted
    // from its char array.
    GV.auto_url = url.getText().trim();
    GV.auto_user = user.getText();
    GV.auto_pwd = new String(pwd.getPassword());
    // For user u and URL h, the title becomes the space title followed by " - u@h".
    setTitleAt(INDEX_SPACE, mm.getMessage("jtabbedaddons.space") + " - " + GV.auto_user + "@" + GV.auto_url);
  }

  /**
   * 退出远程设计服务器
   */
  public void logout() {
    GV.auto_url = null;
    GV.auto_user = null;
    GV.auto_pwd = null;
    setTitleAt(INDEX_SPACE, mm.getMessage("jtabbedaddons.space"));
  }

  /**
   * 从变量文件(.dex)装入参数：参数名、表达式和已算出的值
   */
  public void openDexFile() {
    File f = GM.dialogSelectFile("dex");
    if (f == null) return;
    ObjectInputStream in = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
      in = new ObjectInputStream(fis);
      // The file must hold one serialized ParamList. A read or cast failure happens before the
      // table is cleared, so the old rows stay.
      ParamList pl = (ParamList) in.readObject();
      tableParam.removeAllRows();
      for (int i = 0; i < pl.count(); i++) {
        Param p = pl.get(i);
        int r = tableParam.addRow();
        tableParam.data.setValueAt(p.getName(), r, colName);
        tableParam.data.setValueAt(p.getEditValue(), r, colExp);
        tableParam.data.setValueAt(p.getValue(), r, colValue);
      }
      // Loaded rows are pushed into the session, keeping their stored values.
      resetSessionParams();
      setSelectedIndex(INDEX_PARAM);
    } catch (Throwable t) {
      GM.showException(t);
    } finally {
      try {
        // Closing the object stream also closes the file stream. The file stream is closed
        // directly only when the object stream was never made. Close errors are ignored.
        if (in != null) in.close();
        else if (fis != null) fis.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * 把参数写到变量文件(.dex)
   */
  public void saveDexFile() {
    // Rebuilds the session first so the file matches the table, including a cell still being
    // edited.
    resetSessionParams();
    File f = GM.dialogSelectFile("dex", GV.lastDirectory, mm.getMessage("menu.env.savedex"), null);
    if (f == null) return;
    ObjectOutputStream out = null;
    try {
      out = new ObjectOutputStream(new FileOutputStream(f));
      // The whole ParamList is written as one object, which is the form openDexFile reads back.
      out.writeObject(session.getParamList());
    } catch (Throwable t) {
      GM.showException(t);
    } finally {
      try {
        if (out != null) out.close();
      } catch (Exception e) {
      }
    }
  }
}
