/*
 * Lets the user edit a data list's own edit references as rows of a table. Each row holds a name,
 * a type chosen from list, tree or SQL, an expression or SQL text, a code column, display columns,
 * and a hidden cell with the reference object the row came from. setEditRefList fills the rows and
 * remembers the context. OK runs verify and closes only if it passes; getEditRefList then rebuilds
 * an EditRefList from the rows. join turns display-column arrays into one editable string, and
 * split turns it back.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.EditRef;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.ListRef;
import com.valtavan.dm.SQLListRef;
import com.valtavan.dm.TreeRef;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 编辑数据清单自己的编辑引用(下拉列表引用、树引用、SQL列表引用)
 */
public class DialogEditRef extends JDialog {
  /**
   * Column indexes into the table's data model. COL_REF is the hidden column and must match the
   * "REF" header hidden in jbInit.
   */
  private static final int COL_NAME = 0, COL_TYPE = 1, COL_EXP = 2, COL_CODE = 3, COL_DISP = 4,
      COL_REF = 5;
  /** 引用的种类，同EditRef.getType */
  private static final Byte REF_LIST = new Byte((byte) 1), REF_TREE = new Byte((byte) 2),
      REF_SQL = new Byte((byte) 3);

  private MessageManager mm = IdeDwxMessage.get();
  private JTableEx tableRefs;
  private JButton jBAdd = new JButton();
  private JButton jBDel = new JButton();
  private JButton jBOK = new JButton();
  private JButton jBCancel = new JButton();
  /**
   * Context that verify uses to parse list expressions. Only setEditRefList sets it, so it stays
   * null if that is never called.
   */
  private Context context;
  private int option = JOptionPane.CANCEL_OPTION;

  public DialogEditRef() {
    super(GV.appFrame, "", true);
    try {
      jbInit();
      setSize(620, 320);
      GM.centerWindow(this);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  public int getOption() {
    return option;
  }

  /**
   * @param ctx 检查列表表达式时用的上下文
   */
  public void setEditRefList(EditRefList refs, Context ctx) {
    this.context = ctx;
    tableRefs.removeAllRows();
    // A null list leaves the table empty. A reference that is neither a ListRef nor a SQLListRef
    // fills only the name, type and hidden cells; its expression, code and display cells stay
    // null.
    for (int i = 0; refs != null && i < refs.count(); i++) {
      EditRef ref = refs.get(i);
      Object exp = null, code = null, disp = null;
      if (ref instanceof ListRef) {
        exp = ((ListRef) ref).getSeriesExp();
        code = ((ListRef) ref).getCodeColName();
        disp = join(((ListRef) ref).getDispColNames());
      } else if (ref instanceof SQLListRef) {
        exp = ((SQLListRef) ref).getSQL();
        code = ((SQLListRef) ref).getCodeColName();
        disp = join(((SQLListRef) ref).getDispColNames());
      }
      // The type is boxed as a Byte so it compares equal to the REF_* codes offered by the type
      // drop-down.
      tableRefs.addRow(new Object[] {ref.getName(), new Byte(ref.getType()), exp, code, disp, ref});
    }
  }

  /**
   * 表格中各行组成的编辑引用，没有名字的行不算
   */
  public EditRefList getEditRefList() {
    tableRefs.acceptText();
    EditRefList refs = new EditRefList();
    for (int r = 0; r < tableRefs.getRowCount(); r++) {
      Object name = tableRefs.data.getValueAt(r, COL_NAME);
      if (!StringUtils.isValidString(name)) continue;
      Object type = tableRefs.data.getValueAt(r, COL_TYPE);
      // This is the object read in by setEditRefList, or null for rows added with the Add button.
      Object old = tableRefs.data.getValueAt(r, COL_REF);
      String exp = (String) tableRefs.data.getValueAt(r, COL_EXP);
      String code = (String) tableRefs.data.getValueAt(r, COL_CODE);
      String[] disp = split(tableRefs.data.getValueAt(r, COL_DISP));
      EditRef ref;
      if (REF_SQL.equals(type)) {
        // The SQL parameters and schema are kept from the reference that was read.
        SQLListRef s = old instanceof SQLListRef ? (SQLListRef) old : new SQLListRef();
        s.setSQL(exp);
        s.setCodeColName(code);
        s.setDispColNames(disp);
        ref = s;
      } else if (REF_TREE.equals(type)) {
        // A tree reference has no editable fields here, so the one read in is reused whole. A row
        // switched to the tree type gets a blank TreeRef.
        ref = old instanceof TreeRef ? (TreeRef) old : new TreeRef();
      } else {
        // Any type other than SQL or tree, including null, becomes a new list reference built only
        // from the row. Nothing is kept from the old object.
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

  private static String join(String[] names) {
    // A null array stays null rather than becoming an empty string.
    return names == null ? null : new Section(names).toSectionString();
  }

  private static String[] split(Object s) {
    // Empty or null text gives null, so a row without display columns yields a null array.
    return StringUtils.isValidString(s) ? new Section(s.toString()).toStringArray() : null;
  }

  /**
   * 名字不能重复，列表引用的表达式要能解析
   */
  private boolean verify() {
    // Commits any cell still being edited so that its text is checked too.
    tableRefs.acceptText();
    Vector names = new Vector();
    for (int r = 0; r < tableRefs.getRowCount(); r++) {
      Object name = tableRefs.data.getValueAt(r, COL_NAME);
      if (!StringUtils.isValidString(name)) continue;
      // Names are compared with equals in row order, so the second row using a name is the one
      // reported. Unnamed rows are skipped, as in getEditRefList.
      if (names.contains(name)) {
        JOptionPane.showMessageDialog(this, mm.getMessage("dialogeditref.samename", name));
        return false;
      }
      names.add(name);
      Object exp = tableRefs.data.getValueAt(r, COL_EXP);
      // Only list rows with a non-empty expression are parsed; SQL text and tree rows are not
      // checked. Building the Expression is the test, and any exception it throws is shown with
      // the row's name.
      if (REF_LIST.equals(tableRefs.data.getValueAt(r, COL_TYPE)) && StringUtils.isValidString(exp)) {
        try {
          new Expression(context, (String) exp);
        } catch (Exception x) {
          JOptionPane.showMessageDialog(this, name + ": " + x.getMessage());
          return false;
        }
      }
    }
    return true;
  }

  private void close(int option) {
    this.option = option;
    GM.setWindowDimension(this);
    dispose();
  }

  private void jbInit() throws Exception {
    setTitle(mm.getMessage("dialogeditref.title"));
    tableRefs = new JTableEx(new String[] {mm.getMessage("dialogeditref.name"),
        mm.getMessage("dialogeditref.type"), mm.getMessage("dialogeditref.exp"),
        mm.getMessage("dialogeditref.code"), mm.getMessage("dialogeditref.disp"), "REF"});
    Vector codes = new Vector();
    codes.add(REF_LIST);
    codes.add(REF_TREE);
    codes.add(REF_SQL);
    Vector disps = new Vector();
    disps.add(mm.getMessage("dialogeditref.list"));
    disps.add(mm.getMessage("dialogeditref.tree"));
    disps.add(mm.getMessage("dialogeditref.sql"));
    tableRefs.setColumnDropDown(COL_TYPE, codes, disps);
    // The hidden column keeps the original reference object available to getEditRefList without
    // showing it.
    tableRefs.setColumnVisible("REF", false);

    jBAdd.setText(mm.getMessage("dialogeditref.add"));
    jBAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Pending edits are committed first. The new row then defaults to the list type and is
        // selected.
        tableRefs.acceptText();
        tableRefs.selectRow(tableRefs.addRow(new Object[] {null, REF_LIST, null, null, null, null}));
      }
    });
    jBDel.setText(mm.getMessage("dialogeditref.delete"));
    jBDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tableRefs.acceptText();
        tableRefs.deleteSelectedRows();
      }
    });
    jBOK.setText(mm.getMessage("button.ok"));
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A failed check leaves the dialog open and the option unchanged.
        if (verify()) close(JOptionPane.OK_OPTION);
      }
    });
    jBCancel.setText(mm.getMessage("button.cancel"));
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close(JOptionPane.CANCEL_OPTION);
      }
    });
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(JOptionPane.CANCEL_OPTION);
      }
    });
    JPanel buttons = new JPanel(new VerticalFlowLayout());
    buttons.add(jBOK);
    buttons.add(jBCancel);
    buttons.add(jBAdd);
    buttons.add(jBDel);
    getContentPane().add(new JScrollPane(tableRefs), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.EAST);
  }
}
