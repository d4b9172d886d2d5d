/*
 * A modal Swing dialog for editing a formula expression, with the result returned by getExp. The
 * user types into textExp or inserts operators, constants, tree names and functions from the side
 * lists. After each key release or mouse press in the text, refreshEditing asks ParamUtil for the
 * function call around the caret. It narrows that name's overloads from FuncManager by parameters,
 * then options, then major type, and showFunc fills the option and parameter tables. Edits in
 * those tables flow back into editingFunc through syncOptions and syncParams, which rebuild the
 * option letters and parameter string. The updating and updatingParams flags mute listeners while
 * the dialog changes its own widgets. Callers use setExp before showing and getOption after
 * closing to tell OK from cancel.
 */
package com.valtavan.ide.gex2.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.cellset.datacalc.CalcCellSet;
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
import com.valtavan.ide.gex2.GMGex;
import com.valtavan.ide.gex2.GVGex;
import com.valtavan.ide.gex2.resources.IdeGexMessage;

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
import java.util.List;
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
 * 表达式编辑器对话框
 */
public class DialogExpression extends JDialog implements ActionListener
{
  /**
   * Column indexes used by both tables. tableParam uses COL_DESC, COL_VALUE and the hidden
   * COL_PARAM column. tableOption uses COL_DESC, COL_VALUE (the option character) and COL_SELECT
   * (the checkbox). COL_PARAM and COL_SELECT can share index 2 because they belong to different
   * tables.
   */
  final byte COL_CHAR = 1;
  final byte COL_DESC = 0;
  final byte COL_PARAM = 2;
  final byte COL_SELECT = 2;
  final byte COL_VALUE = 1;
  /**
   * Name of the extra column appended to tableParam's header; initTables hides it, and each row
   * stores its FuncParam object there.
   */
  final String FUNCPARAM = "PARAM";
  /**
   * levelOf maps ';', ',' and ':' to these increasing values and every other sign to LEVEL_NONE;
   * findSkipEnd compares them numerically, so their order matters.
   */
  private final byte LEVEL_NONE = 0; //没有层次
  private final byte LEVEL_SEMICOLON = 1; //分号层次
  private final byte LEVEL_COMMA = 2;     //逗号层次
  
  private final byte LEVEL_COLON = 3;     //冒号层次

  private JButton btnPlus;

  BorderLayout borderLayout4;
  private ColorComboBox colorCombo;
  private CalcCellSet cellSet;
  private Context context;
  private JButton btnDiv;

  private EditingFuncInfo editingFunc; //当前编辑的函数
  private JButton btnEq;
  /**
   * Maps each row of listFunc to an index in funcManager. funcNames rebuilds it, and
   * textSearch_keyReleased prunes it in step with the filtered list so a selected row still finds
   * its function.
   */
  private IntArrayList funcIndexes;
  private FuncManager funcManager;

  GridBagLayout gridBagLayout3;
  private JButton btnGreater;

  /**
   * Set while rows are added or inserted into tableParam, so rowfocusChanged does not try to
   * select text for a row whose FuncParam is not filled in yet.
   */
  private boolean updatingParams = false;
  
  JButton jBAddParam;
  private JButton btnCancel;
  JButton jBDelParam;
  private JButton btnHelp;
  private JButton btnOk = new JButton();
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
  private JButton btnLess;
  /**
   * Dialog result; it stays CANCEL_OPTION unless btnOk sets OK_OPTION, so closing the window or
   * pressing Cancel reads as cancel.
   */
  private int option;

  /**
   * Overloads of the function at the caret that fit its current parameters; when more than one
   * remains, jCBActiveFunc lists them in this order, so a combo index is also an index here.
   */
  private ArrayList matchedFuncs;
  private JButton btnMinus;
  private MessageManager msg;
  private JButton btnMul;
  private JButton btnOr;
  private JButton btnNot;
  private JButton btnAnd;
  /**
   * True while the dialog itself changes textExp, jCBActiveFunc or the tables; refreshEditing, the
   * tables' setValueAt and the combo branch of actionPerformed return early so these changes are
   * not fed back as user edits.
   */
  private boolean updating = false;
  JTabbedPane tabBottom;
  JTableEx tableOption;
  JTableEx tableParam;
  JEditorPane textDesc;
  JTextPane textExp;
  JTextField textSearch;
  
  JTree varTree;
  

  private JButton btnRParen;
  private JButton btnLParen;
  
  /**
   * Builds every widget before initComponents lays them out. tableParam and tableOption are
   * anonymous subclasses whose setValueAt writes cell edits back into editingFunc. Errors from
   * layout or table setup go to GM.showException instead of propagating, which leaves the dialog
   * only partly built.
   */
  public DialogExpression()
  {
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
    msg = IdeGexMessage.get();
    // FUNCPARAM is appended after a comma to the localized header list, giving the extra column
    // that initTables hides.
    tableParam = new JTableEx(msg.getMessage("dialogexpression.tableparam") + "," + FUNCPARAM)
    {
      public void rowfocusChanged(int oldRow, int newRow)
      {
        // Moving the row focus highlights that parameter's text in textExp; it is skipped while
        // rows are still being filled, because their FuncParam cells may be empty.
        if (!DialogExpression.this.updatingParams && newRow >= 0)
        {
          selectParamText(newRow);
        }
      }

      public void setValueAt(Object value, int row, int col)
      {
        // A value equal to the current one is dropped, so re-setting a cell does not rebuild the
        // parameter string.
        if (!isItemDataChanged(row, col, value))
        {
          return;
        }
        super.setValueAt(value, row, col);
        // During programmatic filling the value is stored but not synced, since editingFunc
        // already matches the text.
        if (DialogExpression.this.updating)
        {
          return;
        }
        syncParams();
      }
    };
    tableOption = new JTableEx(msg.getMessage("dialogexpression.tableoption"))
    {
      public void setValueAt(Object value, int row, int col)
      {
        if (!isItemDataChanged(row, col, value))
        {
          return;
        }
        super.setValueAt(value, row, col);
        if (DialogExpression.this.updating)
        {
          return;
        }
        syncOptions();
      }
    };
    option = JOptionPane.CANCEL_OPTION;
    funcManager = FuncManager.getManager();
    gridBagLayout3 = new GridBagLayout();
    borderLayout4 = new BorderLayout();
    colorCombo = new ColorComboBox();
    try
    {
      initComponents();
      initTables();
      
      setSize(600, 465);

      GM.setDialogDefaultButton(this, btnOk, btnCancel);
      applyMessages();
    }
    catch (Exception ex)
    {
      GM.showException(ex);
    }
  }

  /**
   * A single listener for every button, the colour combo and jCBActiveFunc, which dispatches on
   * the event source. Most branches insert text at the caret through insertText, which also
   * triggers a reparse.
   */
  public void actionPerformed(ActionEvent e)
  {
    JComponent jc = (JComponent) e.getSource();
    if(jc.equals(this.jBAddParam)){
      addRepeatParam();
    }
    else if(jc.equals(this.jBDelParam)){
      removeRepeatParam();
    }
    else if(jc.equals(this.colorCombo)){
      // The chosen colour is inserted as the decimal text of its integer value.
      insertText(String.valueOf(this.colorCombo.getColor().intValue()));
    }
    else if (jc.equals(btnPlus))
    {
      insertText(" + ");
    }
    else if (jc.equals(btnMinus))
    {
      insertText(" - ");
    }
    else if (jc.equals(btnMul))
    {
      insertText(" * ");
    }
    else if (jc.equals(btnDiv))
    {
      insertText(" / ");
    }
    else if (jc.equals(btnGreater))
    {
      insertText(" > ");
    }
    else if (jc.equals(btnLess))
    {
      insertText(" < ");
    }
    else if (jc.equals(btnLParen))
    {
      insertText(" ( ");
    }
    else if (jc.equals(btnRParen))
    {
      insertText(" ) ");
    }
    else if (jc.equals(btnAnd))
    {
      insertText(" AND ");
    }
    else if (jc.equals(btnOr))
    {
      insertText(" OR ");
    }
    else if (jc.equals(btnNot))
    {
      insertText(" NOT ");
    }
    else if (jc.equals(btnEq))
    {
      // Builds "=" so it joins a preceding comparison sign. Trailing spaces before the caret are
      // removed, and c ends as the last non-space character. For "a >  " with the caret at 5, the
      // scan stops at '>' (i=2), the text becomes "a >", and "= " is appended, giving "a >= ". If
      // only spaces precede the caret, i ends at -1 and c stays ' ', so those spaces are removed
      // and " = " goes at position 0.
      String exp = textExp.getText();
      int pos = textExp.getCaretPosition();
      if (pos > 0)
      {
        char c = ' ';
        int i = pos - 1;
        for (i = pos - 1; i >= 0; --i)
        {
          c = exp.charAt(i);
          if (c != ' ')
          {
            break;
          }
        }

        if (pos == exp.length())
        {
          textExp.setText(exp.substring(0,  i + 1));
        }
        else
        {
          textExp.setText(exp.substring(0,  i + 1) + exp.substring(pos));
          // The caret is put right after the kept text so that insertText places "=" where the
          // removed spaces were.
          textExp.setCaretPosition(i + 1);
        }

        if (c == '>' || c == '<' || c == '=')
        {
          insertText("= ");
        }
        else
        {
          insertText(" = ");
        }
      }
      else
      {
        insertText(" = ");
      }
    }
    else if (jc.equals(btnOk))
    {
      option = JOptionPane.OK_OPTION;
      closeDialog();
    }
    else if (jc.equals(btnCancel))
    {
      closeDialog();
    }
    else if (jc.equals(btnHelp))
    {
      // The help button toggles the description pane: it is removed from or re-added to the split
      // pane, its visibility flips, and it then shows the description of the selected function.
      if (listFunc.isSelectionEmpty())
      {
        return;
      }

      if (funcManager == null)
      {
        return;
      }

      if (jSPDesc.isVisible())
      {
        jSPMain.remove(jSPDesc);
      }
      else
      {
        jSPMain.add(jSPDesc, "bottom");
      }

      jSPDesc.setVisible(!jSPDesc.isVisible());
      invalidate();
      repaint();

      // funcIndexes converts the visible list row into the manager's index, because the list may
      // be filtered by textSearch.
      int index = funcIndexes.getInt(listFunc.getSelectedIndex());
      FuncInfo fi = funcManager.getFunc(index);
      textDesc.setText(fi.getDesc());
    }
    else if (jc.equals(this.jCBActiveFunc)){
      // Events fired by setListData under the updating flag are ignored, so refilling the combo
      // does not redraw the tables.
      if(updating) return;

      int index = jCBActiveFunc.getSelectedIndex();
      if(matchedFuncs == null) return;
      
      if(index > -1){
        // The combo was filled in matchedFuncs order, so the selected index picks the same
        // FuncInfo. It is shown with newFunc false, so the option checkboxes reflect the options
        // already written in the text.
        FuncInfo fi = (FuncInfo)matchedFuncs.get(index);
        showFunc(fi, this.editingFunc, false);
      }
    }
  }
  
  /**
   * Adds one child node to parent for each parameter in the context's ParamList, with that
   * parameter's name and value; a null context or list adds nothing.
   */
  private void addContextParams(ParamTreeNode parent, Context ctx){
    if(ctx == null) return;
    ParamList list = ctx.getParamList();
    if(list == null) return;
    ParamTreeNode child;
    Param p;
    for(int i = 0; i < list.count(); ++i){
      p = list.get(i);
      child = new ParamTreeNode(p.getName(), p.getValue());
      parent.add(child);
    }
    
  }
  
  /**
   * Duplicates the group of repeatable parameter rows that contains the selected row. Example: row
   * 0 is repeatable and rows 1–2 are sub-params with ',' separators. Selecting row 1 walks back to
   * startRow 0 (size 2), then forward through row 2 (size 3, endRow 2). Since endRow is the last
   * row, three rows are appended, copying rows 0–2 with deep-cloned FuncParams. When the group is
   * not at the end, the copies are inserted after endRow with a null value.
   */
  private void addRepeatParam(){
    this.tableParam.acceptText();
    int r = tableParam.getSelectedRow();
    if(r < 0) return;
    int rowCount = tableParam.getRowCount();
    FuncParam fp = (FuncParam)tableParam.data.getValueAt(r, COL_PARAM);
    //起始参数
    int startRow = r, endRow = r, size = 1;
    // A sub-param row belongs to the nearest repeatable row above it; size counts the rows from
    // there down to r.
    if(fp.isSubParam()){
      for(int i = r - 1; i >= 0; --i){
        ++size;
        fp = (FuncParam)tableParam.data.getValueAt(i, COL_PARAM);
        if(fp.isRepeatable()){
          startRow = i;
          break;
        }
      }
    }

    //结束参数
    for(int i = r + 1; i < rowCount; ++i){
      fp = (FuncParam)tableParam.data.getValueAt(i, COL_PARAM);
      if(fp.isSubParam()) ++size;
      
      if(fp.getPreSign() == ';'){
        break;
      }
      ++endRow;
    }
    
    // updatingParams mutes rowfocusChanged while rows are added, because addRow creates a row
    // before its FuncParam is set.
    this.updatingParams = true;
    if(endRow == rowCount -1){
      for(int i = 0; i < size; ++i){
        int r1 = tableParam.addRow();
        fp = (FuncParam)tableParam.data.getValueAt(startRow + i, COL_PARAM);
        tableParam.data.setValueAt(fp.getDesc(), r1, COL_DESC);
        tableParam.data.setValueAt(fp.deepClone(), r1, COL_PARAM);
      }
    }
    else{
      for(int i = 0; i < size; ++i){
        fp = (FuncParam)tableParam.data.getValueAt(startRow + i, COL_PARAM);
        tableParam.insertRow(endRow + i + 1, new Object[]{fp.getDesc(), null, fp.deepClone()});
      }
    }
    this.updatingParams = false;
    
    // Rebuilds editingFunc's parameter string from the enlarged table, then re-evaluates the add
    // and delete buttons for the current selection.
    syncParams();
    
    updateParamButtons();    
  }
  
  /**
   * Inserts text and leaves the caret after it.
   */
  private void insertText(String text){
    insertText(text, false);
  }
  
  /**
   * Replaces the current selection with text and reparses. The caret can be at either end of the
   * selection, so both sides are checked. Example: in "abcdef" with "cd" selected and the caret at
   * 4, substring(4,6) is "ef", which does not match. substring(2,4) does match, so "cd" is removed
   * and pos becomes 2. With backCaret, the caret ends one character before the end of the inserted
   * text, for example between the parentheses of "name()".
   */
  private void insertText(String text, boolean backCaret)
  {
    // Text that StringUtils.isValidString rejects inserts nothing; it only returns focus to the
    // expression.
    if (!StringUtils.isValidString(text))
    {
      textExp.requestFocus();
      return;
    }

    String exp = textExp.getText();
    int pos = textExp.getCaretPosition(), length = 0;
    String select = textExp.getSelectedText();

    if (select != null && !select.equals(""))
    {
      length = select.length();
    }

    if (pos + length <= exp.length() && exp.substring(pos, pos + length).equals(select))
    {
      exp = exp.substring(0, pos) + exp.substring(pos + length);
    }
    else
    {
      if (pos - length >= 0 && exp.substring(pos - length, pos).equals(select))
      {
        exp = exp.substring(0, pos - length) + exp.substring(pos);
        pos -= length;
      }
    }

    if (pos == 0)
    {
      exp = text + exp;
    }
    else if (pos >= exp.length())
    {
      exp += text;
    }
    else
      exp = exp.substring(0, pos) + text + exp.substring(pos);

    textExp.setText(exp);
    textExp.requestFocus();
    if(backCaret){
      textExp.setCaretPosition(pos + text.length() - 1);
    }
    else{
      textExp.setCaretPosition(pos + text.length());
    }
    // Reparses so the parameter and option tables follow the changed text.
    refreshEditing();
  }

  /**
   * 刷新函数的编辑
   * 1.如果最后鼠标位置在函数参数区，则解析函数，找到合适的函数，并显示参数。
   * 2.否则，则将文本恢复为普通样式，返回。
   */
  private void refreshEditing()
  {
    if (updating)
    {
      return;
    }
    // The add and delete buttons stay off until updateParamButtons sees a repeatable or sub-param
    // row selected.
    this.jBAddParam.setEnabled(false);
    this.jBDelParam.setEnabled(false);
    // The selected parameter row is remembered before the tables are cleared, so showFunc can
    // select it again.
    int row = tableParam.getSelectedRow();
    tableOption.acceptText();
    tableParam.acceptText();
    tableOption.data.setRowCount(0);
    tableParam.data.setRowCount(0);
    // editingFunc is replaced on every refresh, so table edits always apply to the call the caret
    // is in now.
    editingFunc = ParamUtil.getEditingFunc(textExp, cellSet, GMGex.prepareParentContext());

    matchedFuncs = null;
    updating = true;
    jCBActiveFunc.setListData("");
    updating = false;
    if(editingFunc == null){
      //将表达式以普通样式重新填入textExp
      int caret = textExp.getCaretPosition();
      StyledDocument doc = textExp.getStyledDocument();
      try{
        String text = textExp.getText();
        doc.remove(0, doc.getLength());
        doc.insertString(0, text, doc.getStyle(EditingText.STYLE_NORMAL));
      }
      catch(Exception x){}
      textExp.setCaretPosition(caret);
      return;      
    }
    
    String name = editingFunc.getFuncName();
    // If the name has no overloads, the tables stay empty and matchedFuncs stays an empty list.
    ArrayList funcs = funcManager.getFunc(name);
    if(funcs == null) return;
    
    //如果根据参数只有一种选择，则显示该函数，否则，显示多个
    matchedFuncs = new ArrayList();
    FuncInfo fi;
    // Each overload is tried against the typed parameter string; anything the matcher throws
    // counts as no match.
    for(int i = 0; i < funcs.size(); ++i){
      fi = null;
      try{
        fi = ParamUtil.matchFuncInfoParams((FuncInfo)funcs.get(i), editingFunc.getFuncParam().getParamString());
      }
      catch(Throwable t){
        
      }
      
      if(fi != null) matchedFuncs.add(fi);
    }
    
    if(matchedFuncs.isEmpty()){
      return;
    }
    
    // Candidates are narrowed in stages. For example, three overloads fit the parameters, and two
    // of them accept every option letter typed. If only one accepted them it would be chosen; with
    // two, the major-type test runs on those two. One survivor is chosen, otherwise the combo
    // lists the remaining set.
    int size = matchedFuncs.size();
    FuncInfo matchedFi = null;
    if(size == 1){
      matchedFi = (FuncInfo)matchedFuncs.get(0);
    }
    else if(size > 1){ //按选项匹配
      ArrayList optFuncs = new ArrayList();
      for(int i = 0; i < size; ++i){
        fi = (FuncInfo)matchedFuncs.get(i);
        if(isOptionMatch(fi, editingFunc)){
          optFuncs.add(fi);
        }
      }
      
      size = optFuncs.size();
      if(size == 1){
        matchedFi = (FuncInfo)optFuncs.get(0);
      }
      else{ //按照主参数类型匹配
        // If no overload accepts the typed options, the major-type step runs on all parameter
        // matches instead of an empty list.
        if(size > 0) matchedFuncs = optFuncs;
        
        ArrayList paramFuncs = new ArrayList();
        for(int i = 0; i < matchedFuncs.size(); ++i){
          fi = (FuncInfo)matchedFuncs.get(i);
          if(isMajorTypeMatch(fi, editingFunc)){
            paramFuncs.add(fi);
          }
        }
        
        size = paramFuncs.size();
        if(size == 1){
          matchedFi = (FuncInfo)paramFuncs.get(0);
        }
        else if(size > 0){
          matchedFuncs = paramFuncs;
        }
      }
      
    }
    //唯一匹配时显示该函数，否则列出所有匹配的函数
    if(matchedFi != null){
      updating = true;
      jCBActiveFunc.setListData(this.displayName(matchedFi));
      updating = false;
      showFunc(matchedFi, this.editingFunc, false, row);
    }
    else if(!matchedFuncs.isEmpty()){
      Vector allFuncNames = new Vector();
      for(int i = 0; i < matchedFuncs.size(); ++i){
        fi = (FuncInfo)matchedFuncs.get(i);
        String dispName = displayName(fi);
        // The "[i]" suffix keeps equal display names apart and records each entry's index in
        // matchedFuncs.
        dispName = dispName + "[" + i + "]";
        allFuncNames.add(dispName);
      }
      updating = true;
      jCBActiveFunc.setListData(allFuncNames);
      updating = false;
      return;
    }
  }

  /**
   * Saves the window dimensions through GM before disposing; OK, Cancel and window closing all
   * come here, and only OK changes option first.
   */
  private void closeDialog()
  {
    GM.setWindowDimension(this);
    dispose();
  }


  /**
   * The literal values inserted for the constants list; localizedBoolValues supplies their shown
   * labels in the same order for listConst.x_setData.
   */
  private Vector boolValues()
  {
    Vector v = new Vector();
    v.add("true");
    v.add("false");
    return v;
  }

  /**
   * A major type of 102 on the editing call matches every overload; any other value must equal the
   * overload's type.
   */
  private boolean isMajorTypeMatch(FuncInfo fi, EditingFuncInfo efi){
    return efi.getMajorType() == 102 || efi.getMajorType() == fi.getMajorType();
  }
  
  /**
   * True when every character of the typed option string is one of fi's option characters.
   * Example: "ac" against options a, b, c is true, and "ad" is false. An empty option string
   * matches any overload, and a non-empty one fails when fi has no options.
   */
  private boolean isOptionMatch(FuncInfo fi, EditingFuncInfo efi){
    //判断选项是否匹配
    String opts = efi.getFuncOption();
    ArrayList options = fi.getOptions();
    Vector allOpts = new Vector();
    if(options != null){ //对@的选项进行校验
      FuncOption fo;
      for(int i = 0; i < options.size(); ++i){
        fo = (FuncOption)options.get(i);
        allOpts.add(String.valueOf(fo.getOptionChar()));
      }
    }
    
    //条件：每一个opts元素都必须在allOpts中，否则立即返回false
    for(int i = 0; i < opts.length(); ++i){
      if(!allOpts.contains(opts.substring(i, i + 1))){
        return false;
      }
    }
    
    return true;
    
    
  }

  /**
   * rowIndex and colIndex map to gridy and gridx. Weights are zero, so a cell gets no extra space
   * unless the caller raises them, as done for the bottom tabs.
   */
  private GridBagConstraints gridConstraints(int rowIndex, int colIndex, int rowSpan, int colSpan)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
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
   * Removes the repeat group containing the selected row. It walks up from that row, inclusive, to
   * the nearest repeatable row, then down over consecutive sub-params. Example: row 3 is
   * repeatable and rows 4–5 are sub-params; selecting row 4 removes rows 5, 4 and 3. Deleting
   * bottom-up keeps the lower indexes valid. If no repeatable row lies above, beginRow stays at
   * the selected row.
   */
  private void removeRepeatParam(){
    this.tableParam.acceptText();
    int r = tableParam.getSelectedRow();
    if(r < 0) return;
    int rowCount = tableParam.getRowCount();
    FuncParam fp = null;
    int beginRow = r, endRow = r;
    for(int i = r; i >= 0; --i){
      fp = (FuncParam)tableParam.data.getValueAt(i, COL_PARAM);
      if(fp.isRepeatable()){
        beginRow = i;
        break;
      }
    }

    for(int i = r + 1; i < rowCount; ++i){
      fp = (FuncParam)tableParam.data.getValueAt(i, COL_PARAM);
      if(!fp.isSubParam()) break;
      
      endRow = i;
      
    }
    
    for(int i = endRow; i >= beginRow; --i){
      tableParam.data.removeRow(i);
    }
    syncParams();
    this.updateParamButtons();
  }
  
  private Vector localizedBoolValues()
  {
    Vector v = new Vector();
    v.add(msg.getMessage("dialogexpression.true"));
    v.add(msg.getMessage("dialogexpression.false"));
    return v;
  }

  /**
   * Both buttons turn on only for a repeatable or sub-param row; a row without a FuncParam leaves
   * them as they were.
   */
  private void updateParamButtons(){
    int r = tableParam.getSelectedRow();
    if(r < 0) {
      this.jBAddParam.setEnabled(false);
      this.jBDelParam.setEnabled(false);
      return;
    }
    FuncParam fp = (FuncParam)tableParam.data.getValueAt(r, COL_PARAM);
    if(fp != null){
      this.jBAddParam.setEnabled(fp.isRepeatable() || fp.isSubParam());
      this.jBDelParam.setEnabled(fp.isRepeatable() || fp.isSubParam());
    }
  }
  
  /**
   * Lists every function's display name and resets funcIndexes to the identity mapping. Any caller
   * that filters the returned list must prune funcIndexes at the same positions. Without a
   * manager, the list is empty and funcIndexes is not touched.
   */
  private Vector funcNames()
  {
    Vector v = new Vector();
    if(funcManager == null){
      return v;
    }

    int count = funcManager.size();
    funcIndexes = new IntArrayList();

    for (int i = 0; i < count; ++i)
    {
      FuncInfo fi = funcManager.getFunc(i);
      v.add(displayName(fi));
      this.funcIndexes.addInt(i);
    }

    return v;
  }

  /**
   * Major types 1 and 2 get "DB." and "File." prefixes; buildFuncText strips everything up to the
   * first '.' again before inserting.
   */
  private String displayName(FuncInfo fi){
    byte majorType = fi.getMajorType();
    String dispName = fi.getName();
    switch(majorType){
      case 1:
        return "DB." + dispName;
      case 2:
        return "File." + dispName;
      default:{
        return dispName;
      }
    }
  }

  /**
   * Adds the leading "=" that setExp strips, so a value from setExp comes back in the same form.
   * Text rejected by StringUtils.isValidString is returned without the prefix.
   */
  public String getExp()
  {
    String exp = textExp.getText();
    if(StringUtils.isValidString(exp)){
      exp = "=" + exp;
    }
    return exp;
  }
  
  /**
   * Drops any prefix up to the first '.', then adds options and empty parentheses.
   * listFunc_mouseClicked empties tableOption just before calling this, so "DB.query" becomes
   * "query()".
   */
  private String buildFuncText(String funcName)
  {
    int index = funcName.indexOf(".");
    if (index > -1)
    {
      funcName = funcName.substring(index + 1);
    }
    return funcName + buildOptionString() + "()";
  }

  /**
   * Appends the value-column character of every option row after '@'. If no row adds a character,
   * the bare "@" has length 1 and an empty string is returned.
   */
  private String buildOptionString(){
    tableOption.acceptText();
    String opt = "@";
    for(int i = 0; i < tableOption.getRowCount(); ++i){
      if(StringUtils.isValidString(tableOption.data.getValueAt(i, COL_VALUE))){
        opt +=  tableOption.data.getValueAt(i, COL_VALUE);
      }
    }
    if(opt.length() < 2) return "";
    
    return opt;
  }
  
  public int getOption(){
    return option;
  }
  
  private byte levelOf(char preSign){
    switch(preSign){
      case ';':
        return LEVEL_SEMICOLON;
        
      case ',':
        return LEVEL_COMMA;
        
      case ':':
        return this.LEVEL_COLON;
        
      default:
        return LEVEL_NONE;
    }
  }

  /**
   * Joins rows start..end into the text inside the parentheses, emitting each row's separator
   * (except ' ') and then its value. A repeatable row that repeats the previous repeatable
   * parameter uses ',' instead of its own sign. An empty value asks findSkipEnd whether to drop
   * it. Example: ' ' "A", ',' "", ',' "B" gives "A,,B", because a later value keeps the
   * placeholder. With a trailing empty ',' row instead, the result is just "A".
   */
  private String buildParamString(int start, int end){
    StringBuffer params = new StringBuffer();
    FuncParam oldFp = null;
    for(int i = start; i <= end; ++i){
      FuncParam fp = (FuncParam)tableParam.data.getValueAt(i, COL_PARAM);
      if(fp != null){
        Object value = tableParam.data.getValueAt(i, COL_VALUE);
        char preSign = fp.getPreSign();
        if(!StringUtils.isValidString(value)){
          //空值参数，查找需要一并跳过的参数
          int ignore = findSkipEnd(preSign, i, end);
          // A positive result skips rows through that index, separators included; -1, or 0 on the
          // first row, falls through, and the row's separator is written without a value.
          if(ignore > 0){
            i = ignore;
            continue;
          }
        }
        if(fp.isRepeatable()){ //是可重复参数
          if(oldFp != null && isSameParam(oldFp, fp)){
            preSign = ',';
          }
          oldFp = fp;
        }
        
        if(preSign != ' '){ //空白字符不输出
          params.append(preSign);
        }
        if(StringUtils.isValidString(value)){
          params.append(value);
        }
      }
    }
    
    return params.toString();
  }

  /**
   * Configures column widths, editability and grey renderers for the read-only columns. It fills
   * the function and constant lists and defines the three text styles that EditingText names. It
   * also builds the tree of cell-set names, where a double click inserts a node's name.
   */
  private void initTables()
  {
    this.jBAddParam.setEnabled(false);
    this.jBDelParam.setEnabled(false);
    tableParam.setColumnVisible(FUNCPARAM, false);
    tableParam.setRowHeight(20);
    tableOption.setRowHeight(20);

    TableColumn tc = tableOption.getColumn(COL_VALUE);
    tc.setMaxWidth(40);
    tc.setPreferredWidth(40);

    tableOption.setColumnCheckBox(COL_SELECT);
    tc = tableOption.getColumn(COL_SELECT);
    tc.setMaxWidth(40);
    tc.setPreferredWidth(40);

    tableOption.setColumnEditable(this.COL_DESC, false);
    tableOption.setColumnEditable(COL_VALUE, false);
    tableParam.setColumnEditable(COL_DESC, false);

    DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
    dtcr.setBackground(Color.lightGray);
    TableColumn col = tableOption.getColumn(COL_DESC);
    col.setCellRenderer(dtcr);
    col = tableOption.getColumn(COL_VALUE);
    col.setCellRenderer(dtcr);

    col = tableParam.getColumn(COL_DESC);
    col.setCellRenderer(dtcr);

    listFunc.setListData(funcNames());
    listConst.x_setData(boolValues(), localizedBoolValues());
    textExp.setFont(GC.font);
    textDesc.setFont(GC.font);

    listFunc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listVar.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    listConst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE); 
    StyledDocument doc = textExp.getStyledDocument();
    // STYLE_HIGHLIGHT and STYLE_SELECTED are based on this normal style, so they inherit GC.font's
    // family and size.
    Style normal = doc.addStyle(EditingText.STYLE_NORMAL, def);
    StyleConstants.setFontFamily(normal, GC.font.getFontName());
    StyleConstants.setFontSize(normal, GC.font.getSize());
    
    Style s = doc.addStyle(EditingText.STYLE_HIGHLIGHT, normal);
    StyleConstants.setForeground(s, Color.white);
    StyleConstants.setBackground(s, Color.blue);

    s = doc.addStyle(EditingText.STYLE_SELECTED, normal);
    StyleConstants.setBackground(s, Color.cyan);
    
    //加入变量树
    ParamTreeNode root = new ParamTreeNode(this.msg.getMessage("dialogexpression.var")),
    gridNode = new ParamTreeNode("GExcel");
    // One child per name from the session's cell-set list, each with the name as both label and
    // value.
    List gridNames = GVGex.session.getCellSetNameList();
    if(gridNames != null){
      for(int i = 0; i < gridNames.size(); ++i){
        gridNode.add(new ParamTreeNode((String)gridNames.get(i), gridNames.get(i)));
      }
    }
    root.add(gridNode);
    DefaultTreeModel  treeModel = new DefaultTreeModel(root);
    varTree.setModel(treeModel);
    varTree.setCellRenderer(new ParamTreeRender());
    varTree.addMouseListener(new MouseAdapter(){
      public void mouseClicked(MouseEvent e){
        // Only a left double click on a node with a non-zero type inserts its name; root-like
        // nodes of type 0 are ignored.
        if(e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() < 2) return;
        TreePath path = varTree.getSelectionPath();
        if(path == null) return;
        ParamTreeNode selectedNode = (ParamTreeNode)path.getLastPathComponent();
        if(selectedNode == null || selectedNode.getType() == 0) return;
        String name = selectedNode.getName();
        insertText(name);
      }
    });
  }

  /**
   * Operator buttons share this fixed size and route their clicks to actionPerformed.
   */
  private void initSmallButton(JButton button){
    button.setMargin(new Insets(2, 2, 2, 2));
    button.setPreferredSize(new Dimension(38, 25));
    button.addActionListener(this);
  }
  
  private void initIconButton(JButton button){
    Dimension d = new Dimension(20, 20);
    button.setPreferredSize(d);
    button.setMaximumSize(d);
    button.addActionListener(this);
  }
  
  /**
   * 找到需要跳过的参数的结束的index值。
   * @param preSign char 开始参数的前缀
   * @param start 开始的参数
   * @param end 结束的参数（包括此参数）
   * @return 前缀没有层次时返回start；后续遇到有值的参数或更高的层次时返回-1；
   * 否则返回需要跳过的最后一个参数的index值。
   */
  private int findSkipEnd(char preSign, int start, int end){
    // Example: rows ' ' "A", ',' "", ',' "" with start 1 and end 2 give level 2. Row 2 has the
    // same level and an empty value, so the loop ends and returns 2, and both trailing rows are
    // skipped. Had row 2 held "B", the result would be -1 and the placeholder comma would be kept.
    byte level = this.levelOf(preSign);
    switch(level){
      case LEVEL_NONE:
        return start;
      default:
        byte activeLevel = level;
        Object value;
        FuncParam fp;
        byte tempLevel;
        for(int i = start + 1; i <= end; ++i){
          value = tableParam.data.getValueAt(i, COL_VALUE);
          fp = (FuncParam)tableParam.data.getValueAt(i, COL_PARAM);
          
          tempLevel = levelOf(fp.getPreSign());
          if(tempLevel > level){ //高于开始参数的层次，跳过到前一个参数为止
            return i - 1;
          }
          if(StringUtils.isValidString(value)){
            return -1;
          }
          
          if(tempLevel != activeLevel){
            if(tempLevel < activeLevel){ //低于有效层次，更新有效层次
              activeLevel = tempLevel;
            }
            else{
              //高于有效层次，不再跳过
              return -1;
            }
          }
        }
        
        // Every row after start was empty and none raised the level above activeLevel, so the
        // whole tail through end is skipped.
        return end;
    }
  }
  
  /**
   * Two params count as the same when description, filter type, options, separator and the
   * identifier, repeatable and sub-param flags all match. A null desc or options on fp1 while fp2
   * has one returns false early. An exception during the comparison is swallowed and leaves isSame
   * at its initial true.
   */
  private boolean isSameParam(FuncParam fp1, FuncParam fp2){
    if(fp1 == null || fp2 == null) return false;
    if(fp1.getDesc() == null && fp2.getDesc() != null){
      return false;
    }
    if(fp1.getOptions() ==  null && fp2.getOptions() != null) return false;
    boolean isSame = true;
    try{
      isSame = fp1.getDesc().equals(fp2.getDesc())
      && fp1.getFilterType() == fp2.getFilterType()
      && (fp1.getOptions().equals(fp2.getOptions()))
      && fp1.getPreSign() == fp2.getPreSign()
      && fp1.isIdentifierOnly() == fp2.isIdentifierOnly()
      && fp1.isRepeatable() == fp2.isRepeatable()
      && fp1.isSubParam() == fp2.isSubParam();
    }
    catch(Exception e){
      
    }
    
    return isSame;
  }
  
  /**
   * Lays out the dialog. OK, Cancel and the help button sit in a right-hand column. The main area
   * is a vertical split: the top holds the expression, operator buttons, parameter and option tabs
   * and the function and constant tabs, and the bottom holds the description pane, which starts
   * hidden. Listeners are attached here as well.
   */
  private void initComponents() throws Exception
  {
    
    btnOk.setMnemonic('O');
    btnOk.setText("确定(O)");
    btnOk.addActionListener(this);
    btnCancel.setMnemonic('C');
    btnCancel.setText("取消(C)");
    btnCancel.addActionListener(this);
    
    JPanel panelRight = new JPanel();
    panelRight.setLayout(new VerticalFlowLayout());
    
    this.jCBActiveFunc.addActionListener(this);
    this.textSearch.addKeyListener(new DialogExpression_textSearch_keyAdapter(this));

    JPanel panelEmpty = new JPanel();
    panelEmpty.setPreferredSize(new Dimension(1, 160));

    btnHelp.setText("函数说明");
    btnHelp.addActionListener(this);

    panelRight.add(btnOk, null);
    panelRight.add(btnCancel, null);
    panelRight.add(panelEmpty, null);
    panelRight.add(btnHelp, null);
    getContentPane().add(panelRight, BorderLayout.EAST);
    
    JPanel panelMain = new JPanel();
    panelMain.setLayout(new GridBagLayout());

    // Horizontal scrolling is disabled, so the expression pane's width bounds the text.
    JScrollPane jSPExp = new JScrollPane(textExp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jSPExp.getViewport().add(textExp);
    
    
    colorCombo.addActionListener(this);

    JPanel panelButton = new JPanel();

    // GridLayout with a non-zero row count derives the columns from the component count, so the 12
    // buttons form 3 rows of 4.
    panelButton.setLayout(new GridLayout(3, 8, 4, 8));
    this.btnPlus = new JButton("+");
    initSmallButton(btnPlus);
    btnMinus = new JButton("-");
    initSmallButton(this.btnMinus);
    btnMul = new JButton("*");
    initSmallButton(this.btnMul);
    btnDiv = new JButton("/");
    initSmallButton(this.btnDiv);
    btnGreater = new JButton(">");
    initSmallButton(btnGreater);
    btnLess = new JButton("<");
    initSmallButton(btnLess);

    btnLParen = new JButton("(");
    initSmallButton(btnLParen);
    btnRParen = new JButton(")");
    initSmallButton(btnRParen);
    btnAnd = new JButton("AND");
    initSmallButton(btnAnd);
    btnOr = new JButton("OR");
    initSmallButton(btnOr);
    btnNot = new JButton("NOT");
    initSmallButton(btnNot);
    btnEq = new JButton("=");
    initSmallButton(btnEq);

    panelButton.add(btnPlus);
    panelButton.add(btnMinus);
    panelButton.add(btnMul);
    panelButton.add(btnDiv);
    panelButton.add(btnGreater);
    panelButton.add(btnLess);
    panelButton.add(btnLParen);
    panelButton.add(btnRParen);
    panelButton.add(btnAnd);
    panelButton.add(btnOr);
    panelButton.add(btnNot);
    panelButton.add(btnEq);
    
    JPanel panelOp = new JPanel();
    panelOp.setLayout(new GridBagLayout());
    JPanel panelActiveFunc = new JPanel();

    panelActiveFunc.setLayout(new GridBagLayout());
    Dimension d1 = new Dimension(140, 25);
    this.jCBActiveFunc.setPreferredSize(d1);
    this.jCBActiveFunc.setMaximumSize(d1);
    this.jCBActiveFunc.setMinimumSize(d1);
    panelActiveFunc.add(new JLabel(this.msg.getMessage("dialogexpression.activefunc")), GM.getGBC(1, 1, false, false, 3));
    panelActiveFunc.add(this.jCBActiveFunc, GM.getGBC(1, 2, true, false, 3));
    panelOp.add(panelButton, GM.getGBC(1, 1, true, true, 3));
    
    //设置colorCombo
    JPanel colorPanel = new JPanel(new GridBagLayout());
    JLabel colorLabel = new JLabel("颜色输入");
    colorPanel.add(colorLabel, GM.getGBC(1, 1, false, false, 3));
    colorPanel.add(colorCombo,GM.getGBC(1, 2, true, false, 3));
    d1 = new Dimension(1, 25);
    colorCombo.setMinimumSize(d1);
    
    panelOp.add(colorPanel, GM.getGBC(2, 1, true, false, 3));

    //参数标签及增删按钮
    JPanel panelParam = new JPanel();
    panelParam.setLayout(new GridBagLayout());
    panelParam.add(label1, GM.getGBC(1, 1, true));
    panelParam.add(this.jBAddParam, GM.getGBC(1, 2));
    panelParam.add(this.jBDelParam, GM.getGBC(1, 3));
    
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
    this.jBAddParam.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    this.jBDelParam.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_delete.gif"));

    initIconButton(this.jBAddParam);
    initIconButton(this.jBDelParam);
    
    // Closing from the title bar does not dispose by itself; the window adapter passed this dialog
    // is attached instead.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new DialogExpression_this_windowAdapter(this));
    textExp.addMouseListener(new DialogExpression_textExp_mouseAdapter(this));
    textExp.addKeyListener(new DialogExpression_textExp_keyAdapter(this));
    listVar.addMouseListener(new DialogExpression_listVar_mouseAdapter(this));
    listConst.addMouseListener(new DialogExpression_listConst_mouseAdapter(this));
    listFunc.addMouseListener(new DialogExpression_listFunc_mouseAdapter(this));
    
    //表格
    tableParam.addMouseListener(new DialogExpression_tableParam_mouseAdapter(this));
    tableParam.addKeyListener(new DialogExpression_tableParam_keyAdapter(this));
    
    listFunc.addListSelectionListener(new DialogExpression_listFunc_listSelectionAdapter(this));
    
    //参数&选项 panel1; 参数表 & 选项表 panel2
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
    panelPo.add(panel1, BorderLayout.NORTH);
    panelPo.add(panel2, BorderLayout.CENTER);
    JScrollPane jSPVar = new JScrollPane();
    jSPVar.getViewport().add(varTree);
    tabBottom.add("参数和选项", panelPo);
    tabBottom.add("编辑辅助", jSPVar);
    
    this.jSPMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
    this.jSPMain.setDividerLocation(0.67);
    this.jSPMain.setDividerSize(2);
    this.jSPMain.add(panelMain, "top");
    // The description pane starts in the split but hidden; btnHelp removes or re-adds it when
    // toggling.
    this.jSPMain.add(jSPDesc, "bottom");
    this.jSPDesc.setVisible(false);
    
    jSPExp.setPreferredSize(new Dimension(330, 200));
    this.jCBActiveFunc.setMaximumSize(new Dimension(100, 25));
    panelMain.add(jSPExp, this.gridConstraints(0, 0, 1, 2));
    panelMain.add(panelOp, this.gridConstraints(0, 2, 1, 1));
    // Only the bottom tab area gets non-zero weights, so it takes the extra space when the dialog
    // is resized.
    GridBagConstraints gbc2 = gridConstraints(1, 0, 2, 2);
    gbc2.weightx = 1;
    gbc2.weighty = 1;
    panelMain.add(this.tabBottom, gbc2);
    JPanel panelTab = new JPanel();
    panelTab.setLayout(new BorderLayout());
    panelTab.add(panelActiveFunc, BorderLayout.NORTH);
    panelTab.add(this.jTabFunc, BorderLayout.CENTER);
    panelMain.add(panelTab, this.gridConstraints(1, 2, 2, 1));
    
    this.getContentPane().add(jSPMain, BorderLayout.CENTER);
  }

  void listConst_mouseClicked(MouseEvent e)
  {
    insertSelected(listConst, e);
  }

  /**
   * Only a double click with a selection inserts; the list's x_SelectedItems text goes in at the
   * caret.
   */
  private void insertSelected(JListEx list, MouseEvent e)
  {
    if (e.getClickCount() != 2)
    {
      return;
    }

    if(list.isSelectionEmpty())
    {
      return;
    }

    insertText(list.x_SelectedItems());
  }

  /**
   * A double click inserts "name()" with the caret between the parentheses and starts editing that
   * call. pos is read before insertion, so the new EditingFuncInfo spans pos to pos plus the
   * inserted length. It replaces whatever insertText's reparse produced. showFunc with newFunc
   * true checks the default options and writes them into the call.
   */
  void listFunc_mouseClicked(MouseEvent e)
  {
    if(listFunc.isSelectionEmpty()){
      return;
    }

    if (e.getClickCount() != 2)
    {
      return;
    }
    tableOption.removeAllRows();
    int index = funcIndexes.getInt(listFunc.getSelectedIndex());
    FuncInfo fi = funcManager.getFunc(index);
    int pos = textExp.getCaretPosition();
    String dispFunc = this.buildFuncText(listFunc.getSelectedItems());
    insertText(dispFunc, true);
    this.editingFunc = new EditingFuncInfo(textExp, fi.getName(), "", new EditingFuncParam(), pos, pos + dispFunc.length());
    editingFunc.setFuncInfo(fi);
    showFunc(fi, null, true);
  }

  /**
   * Selecting a function only updates the description text; funcIndexes maps the filtered row back
   * to the manager.
   */
  void listFunc_valueChanged(ListSelectionEvent e)
  {
    if(listFunc.isSelectionEmpty()){
      return;
    }

    if(funcManager == null) return;
    int index = funcIndexes.getInt(listFunc.getSelectedIndex());
    FuncInfo fi = funcManager.getFunc(index);
    textDesc.setText(fi.getDesc());

  }

  void listVar_mouseClicked(MouseEvent e)
  {
    insertSelected(listVar, e);
  }
  
  /**
   * Replaces the hard-coded captions with localized messages. The tab indexes 0 and 1 follow the
   * order in which initComponents added the tabs.
   */
  private void applyMessages(){
    setTitle(this.msg.getMessage("dialogexpression.title"));
    btnOk.setText(msg.getMessage("button.ok"));
    btnCancel.setText(msg.getMessage("button.cancel"));
    btnHelp.setText(msg.getMessage("dialogexpression.bhelp"));
    
    label1.setText(msg.getMessage("dialogexpression.param"));
    label2.setText(this.msg.getMessage("dialogexpression.search"));
    
    jTabFunc.setTitleAt(0, this.msg.getMessage("dialogexpression.func"));
    jTabFunc.setTitleAt(1, this.msg.getMessage("dialogexpression.const"));
    
    jBAddParam.setToolTipText(msg.getMessage("dialogexpression.addparam"));
    jBDelParam.setToolTipText(msg.getMessage("dialogexpression.delparam"));
    
    label3.setText(this.msg.getMessage("dialogexpression.option"));
    
    tabBottom.setTitleAt(0, this.msg.getMessage("dialogexpression.paramopt"));
    tabBottom.setTitleAt(1, this.msg.getMessage("dialogexpression.editassist"));
  }

  /**
   * Highlights one parameter's value in textExp. The parameter string through row ends with that
   * value, so its last length characters are the value. Example: "A,B" with row value "B" gives
   * end 3 and start 2; with a parameter start of 10, the text 12..13 is selected. These offsets
   * become the param's bold range.
   */
  private void selectParamText(int row){
    if(editingFunc == null) return;
    String params = this.buildParamString(0, row);
    Object val = tableParam.data.getValueAt(row, COL_VALUE);
    int length = 0 ;
    if(StringUtils.isValidString(val)){
      length = ((String)val).length();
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
   * Strips a leading "=" so the editor never shows it, and sets the text under updating. When the
   * context holds a parameter list, its names fill listVar.
   */
  public void setExp(String exp, CalcCellSet cellSet)
  {
    if(exp.startsWith("=")){
      exp = exp.substring(1);
    }
    updating = true;
    textExp.setText(exp);
    updating = false;
    this.cellSet = cellSet;
    this.context = context;
    if(context == null) return;
    ParamList pl = context.getParamList();
    if(pl != null){
      Param p;
      Vector v = new Vector();
      for(int i = 0; i < pl.count(); ++i){
        p = pl.get(i);
        v.add(p.getName());
      }
      listVar.setListData(v);
    }
  }

  /**
   * 显示某个函数的可用选项和参数
   * @param fi 该函数
   * @param efi 当前编辑的函数
   * @param newFunc 是否为新插入的函数，是则选项取默认值
   * @param row 要求选中的函数参数的行数
   */
  private void showFunc(FuncInfo fi, EditingFuncInfo efi,  boolean newFunc, int row){
    if(fi == null) return;
    // The editing call refreshes its editor first, and updating then mutes the table and combo
    // listeners while everything is refilled.
    if(efi != null) efi.refreshEditor();
    updating = true;
    String dispFunc = this.displayName(fi);
    listFunc.setSelectedValue(dispFunc, true);

    //更新选项
    ArrayList options = fi.getOptions();
    tableOption.acceptText();
    tableOption.data.setRowCount(0);
    
    if(options != null){
      for(int i = 0; i < options.size(); ++i){
        tableOption.addRow();
        FuncOption fo = (FuncOption)options.get(i);
        tableOption.data.setValueAt(String.valueOf(fo.getOptionChar()), i, COL_VALUE);
        tableOption.data.setValueAt(fo.getDescription(), i, COL_DESC);
        // A new function gets each option's default; otherwise an option is checked when its
        // character appears in efi's option string, so efi must not be null here.
        if(newFunc){
          tableOption.data.setValueAt(new Boolean(fo.isDefaultSelect()), i, COL_SELECT);
        }
        else{
          String opts = efi.getFuncOption();
          boolean isSelected = opts.indexOf(fo.getOptionChar()) > -1;
          tableOption.data.setValueAt(new Boolean(isSelected), i, COL_SELECT);
        }
      }
    }

    
    //添加参数
    ArrayList params = fi.getParams();
    tableParam.acceptText();
    tableParam.data.setRowCount(0);
    
    if(params != null){
      updatingParams = true;
      for(int i = 0; i < params.size(); ++i){
        tableParam.addRow();
        FuncParam fp = (FuncParam)params.get(i);
        tableParam.data.setValueAt(String.valueOf(fp.getDesc()), i, COL_DESC);
        tableParam.data.setValueAt(fp.getParamValue(), i, COL_VALUE);
        tableParam.data.setValueAt(fp, i, COL_PARAM);
      }
      updatingParams = false;
    }
    
    // The remembered row is selected again only if it still exists in the rebuilt table.
    if(row >= 0 && row < tableParam.getRowCount()){
      tableParam.setRowSelectionInterval(row, row);
    }
    
    Object majorValue;
    // When the call's major value is a Sequence for which isPurePmt is true, its field names are
    // appended to listVar's items as a section string.
    if(efi != null && (majorValue = efi.getMajorValue()) != null){
      if(majorValue instanceof  Sequence){
        Sequence mainSeries = (Sequence)majorValue;
        if(mainSeries.isPurePmt()){
          DataStruct ds = mainSeries.dataStruct();
          String[] colNames = ds.getAllFieldNames();
          String items = listVar.totalItems();
          if(StringUtils.isValidString(items)){
            items += ",";
            items += new Section(colNames).toSectionString();
          }
          else{
            items = new Section(colNames).toSectionString();
          }
          
          listVar.setListData(items);
        }
      }
      
    }
    
    // For a new function the default option checks are written into editingFunc; this still runs
    // under updating.
    if(newFunc){
      syncOptions();
    }
    updating = false;
  }
  /**
   * Keeps the currently selected parameter row across the rebuild.
   */
  private void showFunc(FuncInfo fi, EditingFuncInfo efi,  boolean newFunc){
    this.showFunc(fi, efi, newFunc, tableParam.getSelectedRow());
  }

  /**
   * Concatenates the characters of the checked option rows in table order; for example, a checked,
   * b unchecked and c checked gives "ac". The selection then collapses to the parameter start so
   * no stale highlight remains.
   */
  private void syncOptions(){
    if(editingFunc == null) return;
    tableOption.acceptText();
    StringBuffer opts = new StringBuffer();
    Object select;
    for(int i = 0,  count = tableOption.getRowCount(); i < count; ++i){
      select = tableOption.data.getValueAt(i, COL_SELECT);
      if(select != null && ((Boolean)select).booleanValue()){
        opts.append(tableOption.data.getValueAt(i, COL_VALUE));
      }
    }
    editingFunc.setFuncOption(opts.toString());
    int start = editingFunc.getFuncParamStart();
    textExp.select(start, start);
  }

  /**
   * Rebuilds the whole parameter string from every row; an empty table gives end -1 and therefore
   * an empty string.
   */
  private void syncParams(){
    if(editingFunc == null) return;
    String params = this.buildParamString(0, tableParam.getRowCount() - 1);
    EditingFuncParam editingFuncParam = new EditingFuncParam();
    editingFuncParam.setParamString(params);
    //编辑过程中，应该同时设置到function中，保证textExp的及时刷新
    editingFunc.setFuncParam(editingFuncParam); 
  }
  
  void tableParam_keyReleased(KeyEvent e)
  {
    // Key releases are ignored while a cell editor is open, because the row's value is still
    // uncommitted.
    if(tableParam.isEditing()){
      return;
    }
    
    this.updateParamButtons();
  }

  /**
   * Any press re-evaluates the buttons and re-syncs the parameter string; a press on a value cell
   * also highlights that parameter in the text.
   */
  void tableParam_mousePressed(MouseEvent e)
  {
    this.updateParamButtons();
    syncParams();
    Point p = e.getPoint();
    int col = tableParam.columnAtPoint(p);
    if(col != COL_VALUE) return;
    
    int row = tableParam.rowAtPoint(p);
    if(row < 0) return;
    selectParamText(row);
  }

  /**
   * Every key release reparses, so the tables follow the caret as well as the typed text.
   */
  void textExp_keyReleased(KeyEvent e)
  {
    refreshEditing();
  }

  void textExp_mousePressed(MouseEvent e)
  {
    refreshEditing();
  }

  /**
   * Rebuilds the full name list and funcIndexes, then removes non-matching entries from both at
   * the same positions, back to front, so the remaining indexes stay aligned. The match is a
   * case-sensitive substring test through String.indexOf.
   */
  void textSearch_keyReleased(KeyEvent e) {
    if(this.funcManager == null) return;
    Vector allNames = funcNames();
    int count = allNames.size();
    String filter = textSearch.getText();
    if(StringUtils.isValidString(filter)){
      for(int i = count - 1; i >= 0; --i){
        if(((String)allNames.get(i)).indexOf(filter) <= -1){
          allNames.remove(i);
          funcIndexes.remove(i);
        }
      }
      listFunc.setListData(allNames);
    }
    else{
      listFunc.setListData(allNames);
    }
  }

  /**
   * Leaves option unchanged, so closing the window reads as cancel.
   */
  void this_windowClosing(WindowEvent e)
  {
    closeDialog();
  }
}
