/*
 * Runs a modal Swing dialog for editing an expression, with operator buttons, a function list,
 * constants, a variable tree, and tables for the parameters and options of the function under the
 * caret. Each caret move or keystroke in the expression pane goes to refreshFuncState, which asks
 * ParamUtil which function call encloses the caret. It then narrows the FuncManager candidates of
 * that name and fills the option and parameter tables through showFunc. Edits in those tables
 * travel back the other way: updateFuncParam and updateFuncOption rebuild the parameter or option
 * text and hand it to the EditingFuncInfo held in editingFunc. The updating and suppressParamEvent
 * flags stop the dialog's own writes to the tables and combo box from re-entering these handlers.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.IntArrayList;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GC;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.control.ParamTreeNode;
import com.valtavan.ide.common.control.ParamTreeRender;
import com.valtavan.ide.common.function.EditingFuncInfo;
import com.valtavan.ide.common.function.EditingFuncParam;
import com.valtavan.ide.common.function.EditingText;
import com.valtavan.ide.common.function.FuncInfo;
import com.valtavan.ide.common.function.FuncManager;
import com.valtavan.ide.common.function.FuncOption;
import com.valtavan.ide.common.function.FuncParam;
import com.valtavan.ide.common.function.ParamUtil;
import com.valtavan.ide.common.swing.ColorComboBox;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dwx.GMDwx;
import com.valtavan.ide.dwx.GVDwx;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Registers itself as the ActionListener of its buttons, the color combo and the active-function
 * combo, so actionPerformed dispatches on the event source.
 */
public class DialogExpression extends JDialog implements ActionListener {
  private JButton btnOk = new JButton();

  /**
   * Column indexes shared by two tables: tableParam has description 0, value 1 and the hidden
   * FuncParam object 2, while tableOption has description 0, option char 1 and the checkbox 2, so
   * COL_PARAM and COL_SELECT may both be 2.
   */
  final byte COL_CHAR = 1;
  final byte COL_DESC = 0;
  final byte COL_PARAM = 2;
  final byte COL_SELECT = 2;
  final byte COL_VALUE = 1;
  /**
   * Title of the hidden tableParam column that stores each row's FuncParam, so a row's parameter
   * definition travels with the row when rows are inserted or removed.
   */
  final String FUNCPARAM = "PARAM";
  /**
   * Separator ranks used by skipLevel, where a larger number counts as a higher level: colon 3,
   * comma 2, semicolon 1, and 0 for any other char.
   */
  private final byte SIGN_COLON = 3;
  private final byte SIGN_COMMA = 2;
  private final byte SIGN_NONE = 0;
  private final byte SIGN_SEMICOLON = 1;
  private JButton btnAnd;

  BorderLayout borderLayout4;
  private ColorComboBox colorCombo;
  private JButton btnDiv;
  // 当前编辑的函数，表达式中（光标置于函数中），参数为null时表示不在函数中
  private EditingFuncInfo editingFunc;
  
  // 与funcList对应的索引值，因为界面可能过滤了部分的函数
  private IntArrayList funcIndexes;
  private JButton btnEq;

  private FuncManager funcManager;
  GridBagLayout gridBagLayout3;
  private JButton btnGt;
  // 标记参数表更新事件的发生是否是界面程序编写改变的，若是不触发相应的事件响应
  private boolean suppressParamEvent = false;

  JButton jBAddParam;
  private JButton btnCancel;

  JButton jBDelParam;
  private JButton btnHelp;
  JComboBoxEx jCBActiveFunc;
  JScrollPane jSPDesc;
  JSplitPane jSPMain;
  JTabbedPane jTabFunc;
  JLabel label1;
  JLabel label2;
  JLabel label3;
  JListEx listConst;

  JListEx listFunc;
  private JListEx listVar;
  private JButton btnLt;
  /**
   * Result read by the caller through getOption; it becomes OK_OPTION only when the OK button is
   * pressed.
   */
  private int option;
  // 与表达式当前位置对应的可用函数集合
  private ArrayList activeFuncs;
  private JButton btnPlus;
  private MessageManager msg;
  private JButton btnMul;
  private JButton btnOr;
  private JButton btnNot;
  private JButton btnMinus;
  /**
   * Set around programmatic fills of the tables, combo box and expression text, so
   * refreshFuncState, the table setValueAt overrides and the combo handler return early instead of
   * reacting to their own writes.
   */
  private boolean updating;
  JTabbedPane tabBottom;
  JTableEx tableOption;
  JTableEx tableParam;
  JEditorPane textDesc;
  JTextPane textExp;
  JTextField textSearch;

  JTree varTree;
  private JButton btnRightParen;
  private JButton btnLeftParen;

/**
 * The constructor builds the tables first, because initComponents wraps them in scroll panes, and
 * the message manager must already be loaded for their column titles.
 */
public DialogExpression() {
    super(GV.appFrame, "表达式编辑", true);
    btnCancel = new JButton();
    listVar = new JListEx();
    btnHelp = new JButton();
    listFunc = new JListEx();
    listConst = new JListEx();
    jBAddParam = new JButton();
    jBDelParam = new JButton();
    textExp = new JTextPane();
    textDesc = new JEditorPane();
    jSPDesc = new JScrollPane(textDesc);
    jSPMain = new JSplitPane();
    tabBottom = new JTabbedPane();
    jTabFunc = new JTabbedPane();
    jCBActiveFunc = new JComboBoxEx();
    textSearch = new JTextField();
    label1 = new JLabel("参数");
    label2 = new JLabel("查找");
    label3 = new JLabel("选项");
    varTree = new JTree();
    msg = IdeDwxMessage.get();
    // Column titles come from a comma-separated message, with "PARAM" appended as the hidden
    // column that holds the FuncParam of each row.
    tableParam = new JTableEx(msg.getMessage("dialogexpression.tableparam") + "," + FUNCPARAM) {
      // 选中参数行时，在表达式中选中对应的参数值
      public void rowfocusChanged(int oldRow, int newRow) {
        if (!DialogExpression.this.suppressParamEvent && newRow >= 0) {
          DialogExpression.this.selectParamValue(newRow);
        }
      }

      // Unchanged values are dropped, so the expression is rewritten only when a cell really
      // changes, and not while showFunc is filling the table.
      public void setValueAt(Object value, int row, int col) {
        if (!isItemDataChanged(row, col, value)) {
          return;
        }
        super.setValueAt(value, row, col);
        if (DialogExpression.this.updating) {
          return;
        }
        DialogExpression.this.updateFuncParam();
      }
    };
    tableOption = new JTableEx(msg.getMessage("dialogexpression.tableoption")) {
      public void setValueAt(Object value, int row, int col) {
        if (!isItemDataChanged(row, col, value)) {
          return;
        }
        super.setValueAt(value, row, col);
        if (DialogExpression.this.updating) {
          return;
        }
        DialogExpression.this.updateFuncOption();
      }
    };
    // Starts as CANCEL_OPTION, so closing through Cancel or the window button reports a cancel.
    option = JOptionPane.CANCEL_OPTION;
    funcManager = FuncManager.getManager();
    updating = false;
    gridBagLayout3 = new GridBagLayout();
    borderLayout4 = new BorderLayout();
    colorCombo = new ColorComboBox();
    // setTexts must run after initComponents, because it retitles tabs 0 and 1 of jTabFunc and
    // tabBottom, which exist only once initComponents has added them.
    try {
      initComponents();
      initTables();
      setSize(600, 465);
      GM.setDialogDefaultButton(this, btnOk, btnCancel);
      setTexts();
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  /**
   * The operator buttons insert their symbol padded with spaces at the caret; the other branches
   * handle the "=" merge, the sub-parameter buttons, OK and Cancel, the description toggle and the
   * active-function choice.
   */
  public void actionPerformed(ActionEvent e) {
    JComponent jc = (JComponent) e.getSource();
    if (jc.equals(jBAddParam)) {
      addSubParam();
    }
    else if (jc.equals(jBDelParam)) {
      removeSubParam();
    }
    else if (jc.equals(colorCombo)) {
      insertText(String.valueOf(colorCombo.getColor().intValue()));
    }
    else if (jc.equals(btnPlus)) {
      insertText(" + ");
    }
    else if (jc.equals(btnMinus)) {
      insertText(" - ");
    }
    else if (jc.equals(btnMul)) {
      insertText(" * ");
    }
    else if (jc.equals(btnDiv)) {
      insertText(" / ");
    }
    else if (jc.equals(btnGt)) {
      insertText(" > ");
    }
    else if (jc.equals(btnLt)) {
      insertText(" < ");
    }
    else if (jc.equals(btnLeftParen)) {
      insertText(" ( ");
    }
    else if (jc.equals(btnRightParen)) {
      insertText(" ) ");
    }
    else if (jc.equals(btnAnd)) {
      insertText(" AND ");
    }
    else if (jc.equals(btnOr)) {
      insertText(" OR ");
    }
    else if (jc.equals(btnNot)) {
      insertText(" NOT ");
    }
    else if (jc.equals(btnEq)) {
      // Removes the spaces before the caret and looks at the last non-space char, so "=" can join
      // a preceding comparison: "a >  |" becomes "a >", and inserting "= " then gives "a >= ".
      String exp = textExp.getText();
      // 光标位置
      int pos = textExp.getCaretPosition();
      if (pos > 0) {
        char c = ' ';
        int i = pos - 1;
        for (i = pos - 1; i >= 0; i--) {
          c = exp.charAt(i);
          if (c != ' ') {
            break;
          }
        }
        // When the caret is at the end, only the trimmed prefix remains; otherwise the text after
        // the caret is kept, and the caret is moved to the end of the trimmed prefix so insertText
        // places "=" there.
        if (pos == exp.length()) {
          textExp.setText(exp.substring(0, i + 1));
        }
        else {
          textExp.setText(exp.substring(0, i + 1) + exp.substring(pos));
          textExp.setCaretPosition(i + 1);
        }
        // If every char before the caret was a space, the loop ends with c still a space, so the
        // padded " = " is used.
        if (c == '>' || c == '<' || c == '=') {
          insertText("= ");
        }
        else {
          insertText(" = ");
        }
      }
      else {
        insertText(" = ");
      }
    }
    else if (jc.equals(btnOk)) {
      option = JOptionPane.OK_OPTION;
      close();
    }
    else if (jc.equals(btnCancel)) {
      close();
    }
    else if (jc.equals(btnHelp)) {
      if (listFunc.isSelectionEmpty()) {
        return;
      }
      if (funcManager == null) {
        return;
      }
      // Toggles the description pane by adding it to or removing it from the bottom of the split
      // pane, then fills it from the function selected in the list.
      if (this.jSPDesc.isVisible()) {
        jSPMain.remove(jSPDesc);
      }
      else {
        jSPMain.add(jSPDesc, "bottom");
      }
      jSPDesc.setVisible(!jSPDesc.isVisible());
      this.invalidate();
      this.repaint();
      // The list row is mapped through funcIndexes, because the search filter may have hidden some
      // functions, so the row number can differ from the manager index.
      int index = funcIndexes.getInt(listFunc.getSelectedIndex());
      FuncInfo fi = funcManager.getFunc(index);
      this.textDesc.setText(fi.getDesc());
    }
    else if (jc.equals(jCBActiveFunc)) {
      // 当用户从可用函数中选择要使用的函数时
      if (updating) {
        return;
      }
      // In the multi-candidate case the combo rows were built from activeFuncs in the same order,
      // with "[i]" suffixes, so row i selects activeFuncs.get(i).
      int index = jCBActiveFunc.getSelectedIndex();
      if (activeFuncs == null) {
        return;
      }
      if (index > -1) {
        // 如果有可用函数
        FuncInfo fi = (FuncInfo) activeFuncs.get(index);
        showFunc(fi, editingFunc, false);
      }
    }
  }

  // 把上下文中的参数作为子节点加入父节点
  private void addParamNodes(ParamTreeNode parent, Context ctx) {
    if (ctx == null) {
      return;
    }
    ParamList list = ctx.getParamList();
    if (list == null) {
      return;
    }
    for (int i = 0; i < list.count(); i++) {
      Param p = list.get(i);
      ParamTreeNode child = new ParamTreeNode(p.getName(), p.getValue());
      parent.add(child);
    }
  }

  /**
   * Duplicates the repeatable group that contains the selected row. Example: row 0 repeatable,
   * rows 1 and 2 sub-parameters with no ';' after them, and row 1 selected: the backward scan
   * gives startRow 0 and size 2, the forward scan adds row 2 (size 3, endRow 2), and three clones
   * of rows 0 to 2 are appended.
   */
  private void addSubParam() {
    tableParam.acceptText();
    int r = tableParam.getSelectedRow();
    if (r < 0) {
      return;
    }
    int rowCount = tableParam.getRowCount();
    FuncParam fp = (FuncParam) tableParam.data.getValueAt(r, COL_PARAM);
    // 需要增加的子参数开始行位置
    int startRow = r;
    // 需要增加的子参数结束行位置
    int endRow = r;
    // 需要增加的子参数个数
    int size = 1;
    // Each step back adds one to size until the repeatable root row is found, so the group counted
    // runs from the root down to the selected row.
    if (fp.isSubParam()) {
      // 如果选中的参数是子参数，则向前查找根参数
      for (int i = r - 1; i >= 0; i--) {
        size++;
        fp = (FuncParam) tableParam.data.getValueAt(i, COL_PARAM);
        if (fp.isRepeatable()) {
          startRow = i;
          break;
        }
      }
    }
    // 根据分号确定何时停止向下查找
    for (int i = r + 1; i < rowCount; i++) {
      fp = (FuncParam) tableParam.data.getValueAt(i, COL_PARAM);
      if (fp.isSubParam()) {
        size++;
      }
      if (fp.getPreSign() == ';') {
        break;
      }
      endRow++;
    }
    
    // Adding and inserting rows moves the row focus, which would otherwise call selectParamValue
    // on a table that is only half rebuilt.
    suppressParamEvent = true; // 阻止表参数更新事件被触发
    
    // If the group ends on the last row, the clones are appended; otherwise they are inserted just
    // after endRow, in the same order, so each later insert goes one row further down.
    if (endRow == rowCount - 1) {
      for (int i = 0; i < size; i++) {
        int r1 = tableParam.addRow();
        fp = (FuncParam) tableParam.data.getValueAt(startRow + i, COL_PARAM);
        tableParam.data.setValueAt(fp.getDesc(), r1, COL_DESC);
        tableParam.data.setValueAt(fp.deepClone(), r1, COL_PARAM);
      }
    }
    else {
      for (int i = 0; i < size; i++) {
        fp = (FuncParam) tableParam.data.getValueAt(startRow + i, COL_PARAM);
        tableParam.insertRow(endRow + i + 1, new Object[] {fp.getDesc(),
                             null, fp.deepClone()});
      }
    }
    
    suppressParamEvent = false; // 恢复事件响应
    
    updateFuncParam();
    updateParamButtons();
  }

  // 把文字插入到表达式光标位置处
  private void insertText(String text, boolean backCaret) {
    // With empty text, only focus returns to the editor and nothing is inserted.
    if (!StringUtils.isValidString(text)) {
      textExp.requestFocus();
      return;
    }

    String exp = textExp.getText();
    int pos = textExp.getCaretPosition();

    // 把选择的文字去掉
    String select = textExp.getSelectedText();
    int length = 0;
    if (select != null && !select.equals("")) {
      length = select.length();
    }

    // The selection may lie after the caret or before it, depending on which way it was made; both
    // cases are checked so that the selected text is replaced, and pos moves back when the
    // selection lay before the caret.
    if (pos + length <= exp.length()
        && exp.substring(pos, pos + length).equals(select)) {
      exp = exp.substring(0, pos) + exp.substring(pos + length);
    }
    else if (pos - length >= 0
             && exp.substring(pos - length, pos).equals(select)) {
      exp = exp.substring(0, pos - length) + exp.substring(pos);
      pos = pos - length;
    }

    if (pos == 0) {
      exp = text + exp;
    }
    else if (pos >= exp.length()) {
      exp = exp + text;
    }
    else {
      exp = exp.substring(0, pos) + text + exp.substring(pos);
    }
    textExp.setText(exp);
    textExp.requestFocus();
    // backCaret leaves the caret one char before the end of the inserted text, so for "sum()" it
    // lands between the parentheses.
    if (backCaret) {
      textExp.setCaretPosition(pos + text.length() - 1);
    }
    else {
      textExp.setCaretPosition(pos + text.length());
    }
    // Editing the text can move the caret into another function call, so the parameter panel is
    // rebuilt after every insert.
    refreshFuncState();
  }

  // 把文字插入到表达式编辑器中当前光标位置处
  private void insertText(String text) {
    insertText(text, false);
    return;
  }

  // 刷新函数参数面板等的状态
  // 当表达式光标或表达式文字变化时需要调用
  private void refreshFuncState() {
    // The add and remove buttons start disabled here and are enabled again only through
    // updateParamButtons, after a function has been shown.
    if (updating) return;
    // 让添加子参数和删除子参数按钮无效，待按照条件确定是否应该有效
    jBAddParam.setEnabled(false);
    jBDelParam.setEnabled(false);

    // The selected parameter row is read before the tables are cleared, and is passed to showFunc
    // so the same row is selected again after the rebuild.
    int row = tableParam.getSelectedRow();

    // 清除函数参数表和函数选项表
    tableOption.acceptText();
    tableParam.acceptText();
    tableOption.data.setRowCount(0);
    tableParam.data.setRowCount(0);
    // Finds the function call enclosing the caret, using the editor's data list and the parent
    // context; null means the caret is not inside a call.
    editingFunc = ParamUtil.getEditingFunc(textExp,
        GVDwx.dwxEditor.getComponent().dataList, GMDwx.prepareParentContext());
    activeFuncs = null;

    // setListData fires an action event on the combo, and updating makes actionPerformed ignore
    // it.
    updating = true;
    jCBActiveFunc.setListData("");
    updating = false;

    // 如果没有在函数中，则直接退出
    if (editingFunc == null) {
      // Reinserting the whole text in the normal style clears earlier highlight styles; the caret
      // is saved and restored because replacing the document content moves it.
      int caret = textExp.getCaretPosition();
      StyledDocument doc = textExp.getStyledDocument();
      // 把表达式文字恢复为正常字型
      try {
        String text = textExp.getText();
        doc.remove(0, doc.getLength());
        doc.insertString(0, text, doc.getStyle(EditingText.STYLE_NORMAL));
      }
      catch (Exception x) {}
      textExp.setCaretPosition(caret);
      return;
    }
    // 以下重建参数样式，并重建函数选项
    String name = editingFunc.getFuncName();
    // 以全名从函数管理器中得到最可能的匹配函数集合
    ArrayList funcs = funcManager.getFunc(name);
    if (funcs == null) {
      return;
    }
    activeFuncs = new ArrayList();
    // 过滤函数，对同名函数按照参数定义只留下匹配的
    FuncInfo fi;

    // Keeps the same-named candidates whose parameter definition accepts the current parameter
    // string; a candidate whose matching throws is treated as not matching.
    for (int i = 0; i < funcs.size(); i++) {
      fi = null;
      try {
        fi = ParamUtil.matchFuncInfoParams( (FuncInfo) funcs.get(i),
            editingFunc.getFuncParam().getParamString());
      }
      catch (Throwable e) {
      }
      if (fi != null) {
        activeFuncs.add(fi);
      }
    }

    if (activeFuncs.isEmpty()) {
      // 如果一个函数都不加入，则说明与参数不匹配
      return;
    }
    // The candidates are narrowed in stages, first by options and then by major type, and the
    // stage that leaves exactly one candidate picks it as the match.
    int size = activeFuncs.size();
    FuncInfo matchedFi = null;
    // 根据选项和参数过滤，把同名函数都保留，根据情况进行丢弃
    if (size == 1) {
      // 如果只有一个匹配的函数，则应该使用该函数
      matchedFi = (FuncInfo) activeFuncs.get(0);
    }
    else if (size > 1) {
      // If several candidates match the options, they replace activeFuncs; if none do, activeFuncs
      // is kept so the user can still choose from the combo.
      ArrayList optFuncs = new ArrayList();
      for (int i = 0; i < size; i++) {
        // 考查选项与函数的匹配程度
        fi = (FuncInfo) activeFuncs.get(i);
        if (optionsMatch(fi, editingFunc)) {
          optFuncs.add(fi);
        }
      }
      size = optFuncs.size();
      if (size == 1) {
        // 如果只有一个匹配的函数，则应该使用该函数
        matchedFi = (FuncInfo) optFuncs.get(0);
      }
      else {
        // 如果有多个，则更新函数范围
        if (size > 0) {
          activeFuncs = optFuncs;
        }
        // 如果所有的都去掉了，则不退出，后面可以在可用函数下拉列表中进行选择
        ArrayList paramFuncs = new ArrayList();
        // 再次考查参数是否与函数的定义匹配
        for (int i = 0; i < activeFuncs.size(); i++) {
          // The second stage uses majorTypeMatches on whichever set survived the option stage, and
          // again replaces activeFuncs only when at least one candidate remains.
          fi = (FuncInfo) activeFuncs.get(i);
          if (majorTypeMatches(fi, editingFunc)) {
            paramFuncs.add(fi);
          }
        }
        size = paramFuncs.size();
        if (size == 1) {
          // 如果只有一个匹配的函数，则应该使用该函数
          matchedFi = (FuncInfo) paramFuncs.get(0);
        }
        else {
          // 如果所有的都去掉了，则不退出，后面可以在可用函数下拉列表中进行选择
          if (size > 0) {
            activeFuncs = paramFuncs;
          }
        }
      }
    }
    // 如果最后找到一个确定的匹配函数，则使用该函数
    if (matchedFi != null) {
      // A single match shows its name alone in the combo and fills the tables; with several
      // candidates the tables stay empty until the user picks one from the combo.
      updating = true;
      jCBActiveFunc.setListData(displayName(matchedFi));
      updating = false;
      showFunc(matchedFi, editingFunc, false, row);
    }
    else {
      if (!activeFuncs.isEmpty()) {
        // 把所有保留下来的同名函数加入到下拉列表框中
        Vector allFuncNames = new Vector();
        // The "[i]" suffix keeps same-named overloads apart in the combo and records their
        // position in activeFuncs.
        for (int i = 0; i < activeFuncs.size(); i++) {
          fi = (FuncInfo) activeFuncs.get(i);
          String dispName = displayName(fi);
          dispName = dispName + "[" + i + "]";
          allFuncNames.add(dispName);
        }
        updating = true;
        jCBActiveFunc.setListData(allFuncNames);
        updating = false;
        return;
      }
    }
  }

  /**
   * Saves the window size before disposing; the Cancel button, the window close button and OK all
   * pass through here, and only OK changes option first.
   */
  private void close() {
    GM.setWindowDimension(this);
    // 关闭窗口
    dispose();
  }

  /**
   * Literal values inserted for the constants list, paired by position with the localized labels
   * from boolLocalizedValues in initTables.
   */
  private Vector boolValues() {
    Vector v = new Vector();
    v.add("true");
    v.add("false");
    return v;
  }

  // 根据函数参数类型判断是否与当前主值类型匹配
  private boolean majorTypeMatches(FuncInfo fi, EditingFuncInfo efi) {
    // A candidate matches when its major type equals that of the edited call, or when the edited
    // call reports major type 102, which accepts every candidate.
    return efi.getMajorType() == 102 ||
        efi.getMajorType() == fi.getMajorType();
  }

  // 判断函数定义中是否含有表达式中存在的所有函数选项
  private boolean optionsMatch(FuncInfo fi, EditingFuncInfo efi) {
    // Collects the option chars that the candidate defines as one-char strings, then checks every
    // char written after the function name against them.
    String opts = efi.getFuncOption();
    ArrayList options = fi.getOptions();
    Vector allOpts = new Vector();
    if (options != null) {
      for (int i = 0; i < options.size(); i++) {
        FuncOption fo = (FuncOption) options.get(i);
        allOpts.add(String.valueOf(fo.getOptionChar()));
      }
    }

    // An empty option string matches every candidate. Example: "ab" matches options {a,b,c}, but
    // "ax" does not.
    for (int i = 0; i < opts.length(); i++) {
      if (!allOpts.contains(opts.substring(i, i + 1))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Row and column are passed in the order (row, col) but stored as gridy and gridx; the cell
   * fills both ways, with zero weights unless the caller sets them.
   */
  private GridBagConstraints createGBC(int rowIndex,
                                       int colIndex,
                                       int rowSpan,
                                       int colSpan) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = colIndex;
    gbc.gridy = rowIndex;
    gbc.gridwidth = colSpan;
    gbc.gridheight = rowSpan;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(3, 5, 3, 5);
    gbc.fill = GridBagConstraints.BOTH;
    return gbc;
  }

  /**
   * Removes the whole repeatable group around the selected row: up to the nearest repeatable row
   * above it, the selected row included, and down through the following sub-parameter rows.
   */
  private void removeSubParam() {
    tableParam.acceptText();
    int r = tableParam.getSelectedRow();
    if (r < 0) {
      return;
    }
    int rowCount = tableParam.getRowCount();
    FuncParam fp = null;

    // 需要删除的子参数开始行位置
    int beginRow = r;
    // 需要删除的子参数结束行位置
    int endRow = r;
    // The scan starts at r itself, so if the selected row is the repeatable root, the group starts
    // there.
    for (int i = r; i >= 0; i--) {
      fp = (FuncParam) tableParam.data.getValueAt(i, COL_PARAM);
      if (fp.isRepeatable()) {
        beginRow = i;
        break;
      }
    }
    // The downward scan stops at the first row that is not a sub-parameter, so the next repeatable
    // group is not touched.
    for (int i = r + 1; i < rowCount; i++) {
      fp = (FuncParam) tableParam.data.getValueAt(i, COL_PARAM);
      if (!fp.isSubParam()) {
        break;
      }
      endRow = i;
    }
    // Rows are removed from the bottom up, so the indexes of the rows not yet removed stay valid.
    for (int i = endRow; i >= beginRow; i--) {
      tableParam.data.removeRow(i);
    }
    updateFuncParam();
    updateParamButtons();
  }

  private Vector boolLocalizedValues() {
    Vector v = new Vector();
    v.add(msg.getMessage("dialogexpression.true"));
    v.add(msg.getMessage("dialogexpression.false"));
    return v;
  }

  // 根据当前函数或光标处的参数值，使参数表下方的按钮状态正确
  private void updateParamButtons() {
    // Both buttons are enabled only when the selected row is a repeatable root or a sub-parameter.
    int r = tableParam.getSelectedRow();
    if (r < 0) {
      jBAddParam.setEnabled(false);
      jBDelParam.setEnabled(false);
      return;
    }
    FuncParam fp = (FuncParam) tableParam.data.getValueAt(r, COL_PARAM);
    if (fp != null) {
      jBAddParam.setEnabled(fp.isRepeatable() || fp.isSubParam());
      jBDelParam.setEnabled(fp.isRepeatable() || fp.isSubParam());
    }
  }

  // 创建可用函数列表
  private Vector buildFuncList() {
    // Rebuilds funcIndexes at the same time as the names, so list row i maps to manager index i
    // until textSearch_keyReleased filters both lists together.
    Vector v = new Vector();
    if (funcManager == null) {
      return v;
    }

    int count = funcManager.size();
    funcIndexes = new IntArrayList();

    for (int i = 0; i < count; i++) {
      FuncInfo fi = funcManager.getFunc(i);
      v.add(displayName(fi));
      funcIndexes.addInt(i);
    }
    return v;
  }

  // 得到要显示的函数名
  private String displayName(FuncInfo fi) {
    // Major type 1 gets the prefix "DB." and 2 gets "File."; buildFuncText strips this prefix
    // again before inserting the name.
    byte majorType = fi.getMajorType();
    String dispName = fi.getName();
    switch (majorType) {
      case 1:
        return "DB." + dispName;
      case 2:
        return "File." + dispName;
      default:
        return dispName;
    }
  }

  // 返回表达式编辑器中字段的表达式
  public String getExp() {
    // The pane holds the expression without its leading "="; it is added back for non-empty text,
    // so setExp("=a+b") followed by getExp() gives "=a+b", while an empty pane gives "".
    String exp = textExp.getText();
    if (StringUtils.isValidString(exp)) {
      exp = "=" + exp;
    }
    return exp;
  }

  // 生成函数插入函数编辑器时应有的文字
  private String buildFuncText(String funcName) {
    // Drops everything up to the first dot, so "DB.query" becomes "query", then appends the option
    // string and "()".
    int index = funcName.indexOf(".");
    if (index > -1) {
      funcName = funcName.substring(index + 1);
    }
    return funcName + getOptionString() + "()";
  }

  private String getOptionString() {
    tableOption.acceptText();
    String opt = "@";
    for (int i = 0; i < tableOption.getRowCount(); i++) {
      if (StringUtils.isValidString(tableOption.data.getValueAt(i,
          COL_CHAR))) {
        opt = opt + tableOption.data.getValueAt(i, COL_CHAR);
      }
    }
    if (opt.length() < 2) {
      return "";
    }
    else {
      return opt;
    }
  }

  // 返回函数编辑器的当前返回值
  public int getOption() {
    // OK_OPTION after OK, otherwise the initial CANCEL_OPTION.
    return option;
  }

  /**
   * Maps a separator char to its rank; a space or any other char gives SIGN_NONE.
   */
  private byte signLevel(char preSign) {
    switch (preSign) {
      case ',':
        return SIGN_COMMA;
      case ';':
        return SIGN_SEMICOLON;
      case ':':
        return SIGN_COLON;
      default:
        return SIGN_NONE;
    }
  }

  // 使用参数表中的参数和表达式符生成函数参数串
  private String buildParamString(int start, int end) {
    // Joins the values of rows start to end, each preceded by its separator. Example: rows x
    // (space), empty (','), y (','): row 1 is not skipped, because a later row has a value, so the
    // result is "x,,y" and the empty position is kept.
    StringBuffer params = new StringBuffer();
    FuncParam oldFp = null; // 如果发现参数重复则生成逗号分隔
    for (int i = start; i <= end; i++) {
      FuncParam fp = (FuncParam) tableParam.data.getValueAt(i, COL_PARAM);
      if (fp != null) {
        Object value = tableParam.data.getValueAt(i, COL_VALUE);
        char preSign = fp.getPreSign();
        // An empty row may be skipped together with the empty rows below it; skipLevel returns the
        // last row to skip, and the loop's increment then moves past it.
        if (!StringUtils.isValidString(value)) {
          int ignore = skipLevel(preSign, i, end);
          if (ignore > 0) {
            i = ignore;
            continue;
          }
        }
        // A repeatable parameter that repeats the previous repeatable definition, such as a clone
        // made by addSubParam, is joined with a comma whatever separator it declares.
        if (fp.isRepeatable()) {
          if (oldFp != null && sameParam(oldFp, fp)) {
            preSign = ',';
          }
          oldFp = fp;
        }
        if (preSign != ' ') {
          params.append(preSign);
        }
        if (StringUtils.isValidString(value)) {
          params.append(value);
        }
      }
    }
    return params.toString();
  }

  /**
   * Configures the tables, the constant and function lists, the text styles of the expression pane
   * and the variable tree; it runs after initComponents has added the tables to the layout.
   */
  private void initTables() {
    // 初始化表
    jBAddParam.setEnabled(false);
    jBDelParam.setEnabled(false);
    // Hides the column with the FuncParam objects; the code still reads and writes it through the
    // data model by index COL_PARAM.
    tableParam.setColumnVisible(FUNCPARAM, false);
    tableParam.setRowHeight(20);
    tableOption.setRowHeight(20);
    TableColumn tc = tableOption.getColumn(COL_CHAR);
    tc.setMaxWidth(40);
    tc.setPreferredWidth(40);
    tableOption.setColumnCheckBox(COL_SELECT);
    tc = tableOption.getColumn(COL_SELECT);
    tc.setMaxWidth(40);
    tc.setPreferredWidth(40);
    tableOption.setColumnEditable(COL_DESC, false);
    tableOption.setColumnEditable(COL_CHAR, false);
    tableParam.setColumnEditable(COL_DESC, false);
    DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
    dtcr.setBackground(Color.lightGray);
    TableColumn col = tableOption.getColumn(COL_DESC);
    col.setCellRenderer(dtcr);
    col = tableOption.getColumn(COL_CHAR);
    col.setCellRenderer(dtcr);
    col = tableParam.getColumn(COL_DESC);
    col.setCellRenderer(dtcr);

    // 显示所有可用函数列表
    listFunc.setListData(buildFuncList());

    // Pairs the values "true" and "false" with their localized labels in the same order.
    listConst.x_setData(boolValues(), boolLocalizedValues());

    textExp.setFont(GC.font);
    textDesc.setFont(GC.font);

    listFunc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listVar.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listConst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.
        DEFAULT_STYLE);
    Style s;
    StyledDocument doc = textExp.getStyledDocument();
    // The normal, highlight and selected styles are registered on the expression document under
    // EditingText's style names; refreshFuncState restores the normal style by name.
    Style normal = doc.addStyle(EditingText.STYLE_NORMAL, def);
    StyleConstants.setFontFamily(normal, GC.font.getFontName());
    StyleConstants.setFontSize(normal, GC.font.getSize());

    s = doc.addStyle(EditingText.STYLE_HIGHLIGHT, normal);
    // 蓝底白字
    StyleConstants.setForeground(s, Color.white);
    StyleConstants.setBackground(s, Color.blue);

    s = doc.addStyle(EditingText.STYLE_SELECTED, normal);
    StyleConstants.setBackground(s, Color.cyan);

    ParamTreeNode root = new ParamTreeNode(msg.getMessage("dialogexpression.var"));

    DefaultTreeModel treeModel = new DefaultTreeModel(root);
    varTree.setModel(treeModel);
    varTree.setCellRenderer(new ParamTreeRender());

    varTree.addMouseListener(new MouseAdapter() {
  // 在变量树上双击会把变量填入表达式中
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
          return;
        }
        if (e.getClickCount() < 2) {
          // 不是一次双击
          return;
        }
        TreePath path = varTree.getSelectionPath();
        if (path == null) {
          return;
        }
        ParamTreeNode selectedNode = (ParamTreeNode) path.getLastPathComponent();
        if (selectedNode != null) {
          // 不能是根节点
          if (selectedNode.getType() != 0) {
            // A double click with the left button on any node other than the root inserts that
            // node's name at the caret.
            String name = selectedNode.getName();
            insertText(name);
          }
        }
      }
    });
  }

  /**
   * Sets a fixed size for the operator buttons and routes their clicks to actionPerformed.
   */
  private void styleButton(JButton button) {
    button.setMargin(new Insets(2, 2, 2, 2));
    button.setPreferredSize(new Dimension(38, 25));
    button.addActionListener(this);
  }

  /**
   * Fixes the sub-parameter buttons at 20 by 20 and routes their clicks to actionPerformed.
   */
  private void sizeSmallButton(JButton button) {
    Dimension d = new Dimension(20, 20);
    button.setPreferredSize(d);
    button.setMaximumSize(d);
    button.addActionListener(this);
  }

  // 生成函数参数串时根据参数值跳过子参数的处理
  // 如果应该跳过，则返回应该跳过到的行号，否则返回负数
  private int skipLevel(char preSign, int start, int end) {
    // With no separator only the row itself is skipped. Example: empty rows ';' at 1 and ',' at 2,
    // with end 2: from row 1, row 2 has rank 2 > 1, so the method returns 1; then from row 2 the
    // loop is empty and it returns end, so both rows are dropped.
    byte level = signLevel(preSign);
    switch (level) {
      case SIGN_NONE: // 如果没有分隔符则只跳一行
        return start;
      default: {
        byte activeLevel = level; // 当前的最大层次
        for (int i = start + 1; i <= end; i++) {
          Object value = tableParam.data.getValueAt(i, COL_VALUE);
          FuncParam fp = (FuncParam) tableParam.data.getValueAt(i, COL_PARAM);
          byte tempLevel = signLevel(fp.getPreSign());
          // A row with a higher-ranked separator starts another part, so skipping stops just
          // before it.
          if (tempLevel > level) {
            // 遇到更高层次的分隔符，跳到其前一行为止
            return i - 1;
          }
          if (StringUtils.isValidString(value)) {
            // 子参数中有些参数有值则不该跳过
            return -1;
          }
          // Ranks may only fall while skipping; a rise back toward the starting rank means a
          // sibling part follows, and then nothing is skipped.
          if (tempLevel != activeLevel) {
            if (tempLevel >= activeLevel) {
              // 如果层次回升则认为是同一层次的分号，而不是子参数
              return -1;
            }
            else {
              activeLevel = tempLevel; // 当前最大层次的分号
            }
          }
        }
        // Every row to the end was empty and below the starting rank, so all of them are skipped.
        return end;
      }
    }
  }

  // 判断两个参数是否等效
  private boolean sameParam(FuncParam fp1, FuncParam fp2) {
    // Two definitions count as equal when their description, filter type, options, separator and
    // the identifier-only, repeatable and sub-parameter flags all agree; a null on either side
    // gives false.
    if (fp1 == null || fp2 == null) {
      return false;
    }
    if (fp1.getDesc() == null && fp2.getDesc() != null) {
      return false;
    }
    if (fp1.getOptions() == null && fp2.getOptions() != null) {
      return false;
    }
    boolean isSame = true;
    try {
      isSame = fp1.getDesc().equals(fp2.getDesc()) &&
          fp1.getFilterType() ==
          fp2.getFilterType() &&
          (fp1.getOptions() == null ? fp2.getOptions() == null :
           fp1.getOptions().equals(fp2.getOptions())) &&
          fp1.getPreSign() ==
          fp2.getPreSign() &&
          fp1.isIdentifierOnly() ==
          fp2.isIdentifierOnly() &&
          fp1.isRepeatable() ==
          fp2.isRepeatable() &&
          fp1.isSubParam() == fp2.isSubParam();
    }
    catch (Exception e) {
    }
    return isSame;
  }

  /**
   * Builds the layout: OK, Cancel and the help button on the right, and a vertical split with the
   * expression, operators, parameter and option tabs and function tabs on top, and the hidden
   * description pane below.
   */
  private void initComponents() throws Exception {
    btnOk.setMnemonic('O');
    btnOk.setText("确定(O)");
    btnOk.addActionListener(this);
    btnCancel.setMnemonic('C');
    btnCancel.setText("取消(C)");
    btnCancel.addActionListener(this);
    JPanel panelRight = new JPanel();
    panelRight.setLayout(new VerticalFlowLayout());

    // The combo is registered here, and its programmatic refills are ignored through the updating
    // flag.
    jCBActiveFunc.addActionListener(this);
    textSearch.addKeyListener(new
                              DialogExpression_textSearch_keyAdapter(this));

    // 放入空白面板作为按钮之间的间隔
    JPanel panelEmpty = new JPanel();
    panelEmpty.setPreferredSize(new Dimension(1, 160));
    btnHelp.setText("函数说明");
    btnHelp.addActionListener(this);

    panelRight.add(btnOk, null);
    panelRight.add(btnCancel, null);
    panelRight.add(panelEmpty, null);
    panelRight.add(btnHelp, null);
    getContentPane().add(panelRight, "East");

    JPanel panelMain = new JPanel();
    panelMain.setLayout(new GridBagLayout());

    JScrollPane jSPExp = new JScrollPane(textExp,
                                         ScrollPaneConstants.
                                         VERTICAL_SCROLLBAR_AS_NEEDED,
                                         ScrollPaneConstants.
                                         HORIZONTAL_SCROLLBAR_NEVER);
    jSPExp.getViewport().add(textExp);

    colorCombo.addActionListener(this);

    JPanel panelButton = new JPanel();
    // Three rows of eight cells; the twelve operator buttons fill the first row and part of the
    // second.
    panelButton.setLayout(new GridLayout(3, 8, 4, 8));

    btnPlus = new JButton("+");
    styleButton(btnPlus);
    btnMinus = new JButton("-");
    styleButton(btnMinus);
    btnMul = new JButton("*");
    styleButton(btnMul);
    btnDiv = new JButton("/");
    styleButton(btnDiv);
    btnGt = new JButton(">");
    styleButton(btnGt);
    btnLt = new JButton("<");
    styleButton(btnLt);
    btnLeftParen = new JButton("(");
    styleButton(btnLeftParen);
    btnRightParen = new JButton(")");
    styleButton(btnRightParen);
    btnAnd = new JButton("AND");
    styleButton(btnAnd);
    btnOr = new JButton("OR");
    styleButton(btnOr);
    btnNot = new JButton("NOT");
    styleButton(btnNot);
    btnEq = new JButton("=");
    styleButton(btnEq);

    panelButton.add(btnPlus);
    panelButton.add(btnMinus);
    panelButton.add(btnMul);
    panelButton.add(btnDiv);
    panelButton.add(btnGt);
    panelButton.add(btnLt);
    panelButton.add(btnLeftParen);
    panelButton.add(btnRightParen);
    panelButton.add(btnAnd);
    panelButton.add(btnOr);
    panelButton.add(btnNot);
    panelButton.add(btnEq);
    
    JPanel panelOp = new JPanel();
    panelOp.setLayout(new GridBagLayout());

    JPanel panelActiveFunc = new JPanel();
    panelActiveFunc.setLayout(new GridBagLayout());
    Dimension d1 = new Dimension(140, 25);
    jCBActiveFunc.setPreferredSize(d1);
    jCBActiveFunc.setMaximumSize(d1);
    jCBActiveFunc.setMinimumSize(d1);
    panelActiveFunc.add(new JLabel(msg.getMessage("dialogexpression.activefunc")),
                        GM.getGBC(1, 1, false, false, 3));
    panelActiveFunc.add(jCBActiveFunc,
                        GM.getGBC(1, 2, true, false, 3));

    panelOp.add(panelButton, GM.getGBC(1, 1, true, true, 3));
    JPanel colorPanel = new JPanel(new GridBagLayout());
    JLabel colorLabel = new JLabel("颜色输入");
    colorPanel.add(colorLabel, GM.getGBC(1, 1, false, false, 3));
    colorPanel.add(colorCombo, GM.getGBC(1, 2, true, false, 3));
    d1 = new Dimension(1, 25);
    colorCombo.setMinimumSize(d1);

    panelOp.add(colorPanel, GM.getGBC(2, 1, true, false, 3));

    JPanel panelParam = new JPanel();
    panelParam.setLayout(new GridBagLayout());

    panelParam.add(label1, GM.getGBC(1, 1, true));
    panelParam.add(jBAddParam, GM.getGBC(1, 2));
    panelParam.add(jBDelParam, GM.getGBC(1, 3));

    JPanel panelFunc = new JPanel();
    panelFunc.setLayout(new GridBagLayout());

    panelFunc.add(label2, GM.getGBC(1, 1));
    panelFunc.add(textSearch, GM.getGBC(1, 2, true));

    GridBagConstraints gbc3 = GM.getGBC(2, 1, true, true);
    gbc3.gridwidth = 2;
    panelFunc.add(new JScrollPane(listFunc), gbc3);

    jTabFunc.add(panelFunc, "函数");
    jTabFunc.add(new JScrollPane(listConst), "常量");
    jBAddParam.setToolTipText("增加可重复参数");
    jBDelParam.setToolTipText("删除可重复参数");
    jBAddParam.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    jBDelParam.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));
    sizeSmallButton(jBAddParam);
    sizeSmallButton(jBDelParam);

    // The window button goes through close() like Cancel, so the size is saved and option stays
    // CANCEL_OPTION.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new DialogExpression_this_windowAdapter(this));
    textExp.addMouseListener(new DialogExpression_textExp_mouseAdapter(this));
    textExp.addKeyListener(new DialogExpression_textExp_keyAdapter(this));
    listVar.addMouseListener(new DialogExpression_listVar_mouseAdapter(this));
    listConst.addMouseListener(new DialogExpression_listConst_mouseAdapter(this));
    listFunc.addMouseListener(new DialogExpression_listFunc_mouseAdapter(this));
    tableParam.addMouseListener(new
                                DialogExpression_tableParam_mouseAdapter(this));
    tableParam.addKeyListener(new DialogExpression_tableParam_keyAdapter(this));
    listFunc.addListSelectionListener(new
        DialogExpression_listFunc_listSelectionAdapter(this));
        
    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    panel1.setLayout(new GridLayout(1, 5, 2, 0));
    panel2.setLayout(new GridLayout(1, 5, 2, 0));
    panel1.add(panelParam);
    panel1.add(label3);
    panel2.add(new JScrollPane(tableParam));
    panel2.add(new JScrollPane(tableOption));

    JPanel panelPo = new JPanel();
    panelPo.setLayout(new BorderLayout());
    panelPo.add(panel1, "North");
    panelPo.add(panel2, "Center");

    JScrollPane jSPVar = new JScrollPane();
    jSPVar.getViewport().add(varTree);

    tabBottom.add("参数和选项", panelPo);
    tabBottom.add("编辑辅助", jSPVar);

    // 主分隔面板
    jSPMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSPMain.setDividerLocation(0.67);
    jSPMain.setDividerSize(2);
    jSPMain.add(panelMain, "top");
    jSPMain.add(jSPDesc, "bottom");
    // The description pane starts hidden, and the help button toggles it.
    jSPDesc.setVisible(false);

    jSPExp.setPreferredSize(new Dimension(330, 200));
    jCBActiveFunc.setMaximumSize(new Dimension(100, 25));

    panelMain.add(jSPExp, createGBC(0, 0, 1, 2));
    panelMain.add(panelOp, createGBC(0, 2, 1, 1));
    GridBagConstraints gbc2 = createGBC(1, 0, 2, 2);
    gbc2.weightx = 1.0;
    gbc2.weighty = 1.0;
    panelMain.add(tabBottom, gbc2);

    JPanel panelTab = new JPanel();
    panelTab.setLayout(new BorderLayout());
    panelTab.add(panelActiveFunc, "North");
    panelTab.add(jTabFunc, "Center");

    panelMain.add(panelTab, createGBC(1, 2, 2, 1));

    // 添加子面板
    getContentPane().add(jSPMain, "Center");
  }

  void listConst_mouseClicked(MouseEvent e) {
    listDoubleClick(listConst, e);
  }

  /**
   * Only an exact double click on a non-empty selection inserts the selected item's text at the
   * caret.
   */
  private void listDoubleClick(JListEx list, MouseEvent e) {
    if (e.getClickCount() != 2) {
      return;
    }
    if (list.isSelectionEmpty()) {
      return;
    }
    insertText(list.x_SelectedItems());
  }

  /**
   * A double click inserts the selected function at the caret, with the caret left inside its
   * parentheses, and opens its parameter and option tables for editing.
   */
  void listFunc_mouseClicked(MouseEvent e) {
    if (listFunc.isSelectionEmpty()) {
      return;
    }
    if (e.getClickCount() != 2) {
      return;
    }
    tableOption.removeAllRows();
    int index = funcIndexes.getInt(listFunc.getSelectedIndex());
    FuncInfo fi = funcManager.getFunc(index);
    // The caret position is read before insertText moves it, so it marks where the inserted call
    // begins.
    int pos = textExp.getCaretPosition();
    String dispFunc = buildFuncText(listFunc.getSelectedItems());
    insertText(dispFunc, true);

    // The editing span is pos up to pos plus the inserted length, with no options and an empty
    // parameter object, since the call has just been written.
    editingFunc = new EditingFuncInfo(textExp,
                                      fi.getName(),
                                      "",
                                      new EditingFuncParam(),
                                      pos,
                                      pos + dispFunc.length());
    editingFunc.setFuncInfo(fi);

    showFunc(fi, null, true);
  }

  /**
   * A single click only updates the description pane, even while it is hidden, so the pane shows
   * the current function when it is opened.
   */
  void listFunc_valueChanged(ListSelectionEvent e) {
    if (listFunc.isSelectionEmpty()) {
      return;
    }

    if (funcManager == null) {
      return;
    }
    int index = funcIndexes.getInt(listFunc.getSelectedIndex());
    FuncInfo fi = funcManager.getFunc(index);
    textDesc.setText(fi.getDesc());
  }

  void listVar_mouseClicked(MouseEvent e) {
    listDoubleClick(listVar, e);
  }

  /**
   * Replaces the fixed labels set in initComponents with localized messages; tab indexes 0 and 1
   * follow the order the tabs were added there.
   */
  private void setTexts() {
    setTitle(msg.getMessage("dialogexpression.title"));
    btnOk.setText(msg.getMessage("button.ok"));
    btnCancel.setText(msg.getMessage("button.cancel"));
    btnHelp.setText(msg.getMessage("dialogexpression.bhelp"));
    label1.setText(msg.getMessage("dialogexpression.param"));
    label2.setText(msg.getMessage("dialogexpression.search"));
    this.jTabFunc.setTitleAt(0, msg.getMessage("dialogexpression.func"));
    this.jTabFunc.setTitleAt(1, msg.getMessage("dialogexpression.const"));
    jBAddParam.setToolTipText(msg.getMessage("dialogexpression.addparam"));
    jBDelParam.setToolTipText(msg.getMessage("dialogexpression.delparam"));
    label3.setText(msg.getMessage("dialogexpression.option"));
    tabBottom.setTitleAt(0, msg.getMessage("dialogexpression.paramopt"));
    tabBottom.setTitleAt(1, msg.getMessage("dialogexpression.editassist"));
  }

  /**
   * 选择表达式中的参数值
   * @param row int 参数值所在的行号
   */
  private void selectParamValue(int row) {
    // Selects the value of the given row inside the expression. The parameter string up to that
    // row ends where the value ends: for "x,,y" and row 2 with value "y", end is 4 and start is 3,
    // and both are offset by the start of the call's parameters.
    if (editingFunc == null) {
      return;
    }
    String params = buildParamString(0, row); // 找到表达式开头到当前参数末尾的位置

    Object val = tableParam.data.getValueAt(row, COL_VALUE);
    int length = 0;
    if (StringUtils.isValidString(val)) {
      length = ((String) val).length();
    }

    int end = params.length();
    int start = end - length;
    int preSize = editingFunc.getFuncParamStart();
    textExp.select(preSize + start, preSize + end);
    EditingFuncParam efp = editingFunc.getFuncParam();
    efp.setBoldPos(start, end);

    editingFunc.setFuncParam(efp);
  }


  /**
   * A null becomes an empty string, and one leading "=" is removed, matching the "=" that getExp
   * adds back.
   */
  public void setExp(String exp) {
    if (exp == null) {
      exp = "";
    }else {
      if (exp.startsWith("=")) {
        exp = exp.substring(1);
      }
    }

    // The text is set under updating so refreshFuncState does not run for the initial text.
    updating = true;
    textExp.setText(exp);
    updating = false;
  }

  /**
   * Fills the option and parameter tables from the definition fi. For a new function the options
   * take their default selection; otherwise they are read from efi's option string, so efi must be
   * non-null when newFunc is false.
   */
  private void showFunc(FuncInfo fi, EditingFuncInfo efi, boolean newFunc,
                        int row) {
    if (fi == null) {
      return;
    }
    if (efi != null) {
      efi.refreshEditor();
    }
    // updating is held for the whole fill, so the setValueAt overrides do not rewrite the
    // expression for each cell written.
    updating = true;
    String dispFunc = displayName(fi);
    listFunc.setSelectedValue(dispFunc, true);
    // 创建函数选项
    ArrayList options = fi.getOptions();
    tableOption.acceptText();
    tableOption.data.setRowCount(0);
    if (options != null) {
      for (int i = 0; i < options.size(); i++) {
        tableOption.addRow();
        FuncOption fo = (FuncOption) options.get(i);
        tableOption.data.setValueAt(String.valueOf(fo.getOptionChar()),
                                    i, COL_CHAR);
        tableOption.data.setValueAt(fo.getDescription(), i, COL_DESC);
        if (newFunc) {
          tableOption.data.setValueAt(new Boolean(fo.isDefaultSelect()),
                                      i, COL_SELECT);
        }
        else {
          String opts = efi.getFuncOption();
          boolean isSelected = opts.indexOf(fo.getOptionChar()) > -1;
          tableOption.data.setValueAt(new Boolean(isSelected),
                                      i, COL_SELECT);
        }
      }
    }
    // 创建参数表
    ArrayList params = fi.getParams();
    tableParam.acceptText();
    tableParam.data.setRowCount(0);
    // suppressParamEvent stops the row-focus changes caused by adding rows from selecting
    // parameter values in the expression.
    if (params != null) {
      suppressParamEvent = true;
      for (int i = 0; i < params.size(); i++) {
        tableParam.addRow();
        FuncParam fp = (FuncParam) params.get(i);
        tableParam.data.setValueAt(String.valueOf(fp.getDesc()), i, COL_DESC);
        tableParam.data.setValueAt(fp.getParamValue(), i, COL_VALUE);
        tableParam.data.setValueAt(fp, i, COL_PARAM);
      }
      suppressParamEvent = false;
    }

    // Row selection is restored only when the earlier row still exists in the rebuilt table.
    if (row >= 0 && row < tableParam.getRowCount()) {
      tableParam.setRowSelectionInterval(row, row);
    }

    // When the major value is a sequence for which isPurePmt is true, its field names are added to
    // the variable list, after any items already there.
    if (efi != null) {
      Object majorValue = efi.getMajorValue();
      if (majorValue != null && majorValue instanceof Sequence) {
        Sequence mainSeries = (Sequence) majorValue;
        if (mainSeries.isPurePmt()) {
          DataStruct ds = mainSeries.dataStruct();
          String[] colNames = ds.getAllFieldNames();
          String items = listVar.totalItems();
          if (StringUtils.isValidString(items)) {
            items += ",";
            items += new Section(colNames).toSectionString(); // 加入数据源的字段
          }else {
            items = new Section(colNames).toSectionString();
          }
          listVar.setListData(items);
        }
      }
    }
    // A new function writes its default options into the expression.
    if (newFunc) {
      // 改变函数时，更新函数选项
      updateFuncOption();
    }
    updating = false;
  }

  // 以参数表当前选中行显示函数
  private void showFunc(FuncInfo fi, EditingFuncInfo efi, boolean newFunc) {
    // Keeps the current parameter row selected across the rebuild.
    showFunc(fi, efi, newFunc, tableParam.getSelectedRow());
  }

// 改变函数选项时，更新参数值与显示
  private void updateFuncOption() {
    // Collects the char of every checked option row, in table order, hands the string to the
    // edited function, then puts the caret at the start of its parameters.
    if (editingFunc == null) {
      return;
    }
    tableOption.acceptText();
    StringBuffer opts = new StringBuffer();
    int count = tableOption.getRowCount();
    Object select;
    for (int i = 0; i < count; i++) {
      select = tableOption.data.getValueAt(i, COL_SELECT);
      
      if (select != null && ((Boolean) select).booleanValue()) {
        opts.append(tableOption.data.getValueAt(i, COL_CHAR));
      }
    }

    editingFunc.setFuncOption(opts.toString());
    // A collapsed selection at the parameter start moves the caret there without selecting text.
    int start = editingFunc.getFuncParamStart();
    textExp.select(start, start);
  }

  /**
   * Rebuilds the parameter text from every row and replaces the edited function's parameter object
   * with a new one that carries it.
   */
  private void updateFuncParam() {
    if (editingFunc == null) {
      return;
    }
    String params = buildParamString(0, tableParam.getRowCount() - 1);

    EditingFuncParam editingFuncParam = new EditingFuncParam();
    editingFuncParam.setParamString(params);
    editingFunc.setFuncParam(editingFuncParam);
  }


  /**
   * Buttons are updated only when no cell is being edited, for example after arrow-key navigation.
   */
  void tableParam_keyReleased(KeyEvent e) {
    if (tableParam.isEditing()) {
      return;
    }
    updateParamButtons();
  }

  /**
   * Clicking anywhere refreshes the buttons and the parameter text; a click in the value column
   * also selects that value in the expression.
   */
  void tableParam_mousePressed(MouseEvent e) {
    updateParamButtons();
    updateFuncParam();

    Point p = e.getPoint();
    int col = tableParam.columnAtPoint(p);
    if (col != COL_VALUE) {
      return;
    }
    int row = tableParam.rowAtPoint(p);
    if (row < 0) {
      return;
    }
    
    selectParamValue(row);
  }

  /**
   * Any key may move the caret or change the text, so the function state is rebuilt after each key
   * release.
   */
  void textExp_keyReleased(KeyEvent e) {
    refreshFuncState();
  }

  void textExp_mousePressed(MouseEvent e) {
    refreshFuncState();
  }


  /**
   * The full list is rebuilt on every key, then names not containing the filter as a
   * case-sensitive substring are removed.
   */
  void textSearch_keyReleased(KeyEvent e) {
    if (funcManager == null) {
      return;
    }
    Vector allNames = buildFuncList();
    int count = allNames.size();
    String filter = textSearch.getText();
    // 如果搜索框空，则显示所有函数名
    if (StringUtils.isValidString(filter)) {
      // Removing from the end keeps allNames and funcIndexes aligned. Example: sum (0), DB.query
      // (1) and avg (2) with filter "q" leave only DB.query, and row 0 maps to manager index 1.
      for (int i = count - 1; i >= 0; i--) {
        if ( ((String) allNames.get(i)).indexOf(filter) <= -1) {
          allNames.remove(i);
          funcIndexes.remove(i);
        }
      }
      listFunc.setListData(allNames);
    }
    else {
      listFunc.setListData(allNames);
    }
  }

  /**
   * The window button goes through the same close path as Cancel.
   */
  void this_windowClosing(WindowEvent e) {
    close();
  }
}
