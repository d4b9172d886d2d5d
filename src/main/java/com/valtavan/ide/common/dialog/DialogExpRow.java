/*
 * Shows a modal dialog in which a condition is edited as table rows, and turns those rows into a
 * Where when OK is pressed. Each row holds bracket flags, a field, an operator, a value and a
 * logic word. Callers first set the column names, the Sequence pmt, the SpaceManager and the
 * Context, then call init, which reads them to build the drop-downs and the per-row value editors;
 * setWhere can load an existing condition. buildWhere reads the table back into WhereRow objects,
 * and getOption and getWhere give the result after the dialog closes.
 */
package com.valtavan.ide.common.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.Description;
import com.valtavan.dm.EditStyle;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Where;
import com.valtavan.dm.WhereConfig;
import com.valtavan.dm.WhereRow;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.escontrol.ESEachRowEditor;
import com.valtavan.ide.common.escontrol.ESEachRowRenderer;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JTableEx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 行式条件编辑：每行一个"字段 操作符 值"条件，可加括号和逻辑符，编辑结果为Where。
 * 设了空间管理器时值列按字段在字典中的编辑风格编辑，下拉框的序列在setContext给的上下文中计算
 */
public class DialogExpRow extends JDialog {

  /**
   * Field names for the field-name drop-down; when set, init uses them in preference to the fields
   * of pmt.
   */
  private String[] colNames;
  private Context context;
  /**
   * Also switches the output form: when non-null, logic signs become symbols, brackets are
   * resolved against its description, and buildWhere asks the Where for an expression.
   */
  private Sequence pmt;
  /**
   * Replaced only when buildWhere succeeds, so a failed OK leaves the previous value in place.
   */
  private Where where;
  /**
   * When null, init leaves the value column with the table's default editor and renderer.
   */
  private SpaceManager spaceManager;
  JButton jBAdd = new JButton();
  JButton jBCancel = new JButton();
  JButton jBDelete = new JButton();
  JButton jBOK = new JButton();

  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  
  /**
   * Each logic operator has three forms: the display text kept in the table cells, a word form and
   * a symbol form; toLogicSign and getLogicDisplay convert between them.
   */
  private final String andDisp = "而且";
  private final  String andWord = "AND";
  private final  String andSymbol = "&&";
  private final  String orDisp = "或者";
  private final  String orWord = "OR";
  private final  String orSymbol = "||";
  private final String leftBracketTitle = "左括号";
  private final String fieldNameTitle = "字段名";
  private final String calSignTitle = "操作符";
  private final String valueTitle = "值";
  private final String rightBracketTitle = "右括号";
  private final String logicSignTitle = "逻辑符";

  JTableEx tableWhere = new JTableEx(new String[] {
                                   leftBracketTitle, fieldNameTitle, calSignTitle, valueTitle, rightBracketTitle, logicSignTitle
  });
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  /**
   * Shared by the operator editor and renderer: the editor replaces it with a fresh combo on each
   * edit, and the renderer looks up display text through whichever combo is current.
   */
  private JComboBoxEx calSignCombo = new JComboBoxEx();

  /**
   * Stays CANCEL_OPTION unless OK builds a Where without error, so closing the window or pressing
   * Cancel reports cancel.
   */
  private int option = JOptionPane.CANCEL_OPTION;
  public DialogExpRow() {
    // The owner is whatever window holds focus at construction time, and application modality
    // blocks the caller until the dialog is disposed.
    super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "行式条件编辑",
          ModalityType.APPLICATION_MODAL);
    try {
      initComponents();
      this.setSize(600,400);
      GM.setDialogDefaultButton(this,jBOK, jBCancel);
    } catch (Exception e) {
      GM.showException(e);
    }
  }

  /**
   * Lists the operator codes that take a range, meaning two values. isRowBetween uses the list so
   * the value editor and renderer can treat such rows differently.
   */
  private Vector betweenSigns(){
	  Vector v = new Vector();
      v.add(WhereRow.CAL_STRING_11);
      v.add(WhereRow.CAL_STRING_12);
      v.add(WhereRow.CAL_STRING_13); 
	  v.add(WhereRow.CAL_STRING_14); 
      
      v.add(WhereRow.CAL_NUMBER_9);
      v.add(WhereRow.CAL_NUMBER_10);
      v.add(WhereRow.CAL_NUMBER_11);
      v.add(WhereRow.CAL_NUMBER_12);          
      	  
      v.add(WhereRow.CAL_DATE_9);
      v.add(WhereRow.CAL_DATE_10);
      v.add(WhereRow.CAL_DATE_11);
      v.add(WhereRow.CAL_DATE_12);
      
            
      return v;
  }

  /**
   * 根据编辑好的表格数据建立 Where 对象
   * @return Object
   * @throws Exception
   */
  private Object buildWhere() throws Exception{
    WhereConfig wc = new WhereConfig();
    int iName = tableWhere.getColumnIndex(fieldNameTitle,true);
    int iCalSign = tableWhere.getColumnIndex(calSignTitle,true);
    int iValue = tableWhere.getColumnIndex(valueTitle,true);
    int iLeft = tableWhere.getColumnIndex(leftBracketTitle,true);
    int iRight = tableWhere.getColumnIndex(rightBracketTitle,true);
    int iLogic = tableWhere.getColumnIndex(logicSignTitle,true);
    for(int i=0;i<tableWhere.getRowCount();i++){
      WhereRow wr = new WhereRow();
      Boolean hasLeft,hasRight;

      if(!StringUtils.isValidString(tableWhere.data.getValueAt(i, iName)))
        throw new Exception("第"+(i+1)+"行"+fieldNameTitle+"为空。");
      String fieldName = (String) tableWhere.data.getValueAt(i, iName);
      wr.setFieldName(fieldName);

      if(!StringUtils.isValidString(tableWhere.data.getValueAt(i, iCalSign))){
        throw new Exception("第"+(i+1)+"行"+calSignTitle+"为空。");
      }
      wr.setCalSign((String) tableWhere.data.getValueAt(i, iCalSign));

      if(!StringUtils.isValidString(tableWhere.data.getValueAt(i, iValue)))
        throw new Exception("第"+(i+1)+"行"+valueTitle+"为空。");

      String value = (String) tableWhere.data.getValueAt(i, iValue);
      String []values=value.split(",");
      if(values.length==2){
          wr.setValue1(values[0]);
          wr.setValue2(values[1]);
      }
      else{
          wr.setValue1(value);
      }
      
      // Bracket cells are check boxes holding Boolean; an unticked or never-touched cell adds no
      // bracket.
      if(tableWhere.data.getValueAt(i, iLeft)!=null){
        // Boolean类型
        hasLeft = (Boolean)tableWhere.data.getValueAt(i, iLeft);
        if(hasLeft) wr.setLeftBracket("(");
      }
      if(tableWhere.data.getValueAt(i, iRight)!=null){
        hasRight = (Boolean)tableWhere.data.getValueAt(i, iRight);
        if(hasRight) wr.setRightBracket(")");
      }

      if(StringUtils.isValidString(tableWhere.data.getValueAt(i, iLogic))){
        String dispLogic = (String) tableWhere.data.getValueAt(i, iLogic);
        // The cell holds display text, which is converted here to the symbol or word form
        // depending on pmt.
        wr.setLogicSign(toLogicSign(dispLogic));
      }

      wc.addRow(wr);
    }
    where = new Where();
    where.setConfig(wc);
    // The Where is kept in the field either way; the return value is only the expression form, and
    // jBOK ignores it.
    if(pmt!=null) return where.getExpress();
    return null;
  }

  private void closeDialog(){
    GM.setWindowDimension(this);
    this.dispose();
  }

  /**
   * 获取操作符列表
   * @param colName String
   * @param disp boolean
   * @return Vector
   */
  private Vector getCalSignList(String colName,boolean disp){
    Vector v = new Vector();
      if(disp){
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_1));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_2));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_3));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_4));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_5));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_6));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_7));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_8));        
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_9));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_10));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_11));
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_12));       
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_13)); 
        v.add(getCalSignDisplay(WhereRow.CAL_STRING_14));
      }
      else{        
        v.add(WhereRow.CAL_STRING_1);
        v.add(WhereRow.CAL_STRING_2);
        v.add(WhereRow.CAL_STRING_3);
        v.add(WhereRow.CAL_STRING_4);
        v.add(WhereRow.CAL_STRING_5);
        v.add(WhereRow.CAL_STRING_6);
        v.add(WhereRow.CAL_STRING_7);
        v.add(WhereRow.CAL_STRING_8);          
        v.add(WhereRow.CAL_STRING_9);
        v.add(WhereRow.CAL_STRING_10);
        v.add(WhereRow.CAL_STRING_11); 
        v.add(WhereRow.CAL_STRING_12); 
        v.add(WhereRow.CAL_STRING_13); 
        v.add(WhereRow.CAL_STRING_14); 
      }

    return v;
  }

  // 配置项字段类型到参数配置数据类型的映射
  private byte mapDataType(byte dataType){
    switch (dataType){
     case 9:
        return 3;
        
     case 10:
        return 1;
        
     default:
        return 2;
    }
  }

  /**
   * Returns null for null or for any text other than the two display words.
   */
  private String toLogicSign(String dispLogic){
    if(dispLogic==null) return null;
    if(dispLogic.equals(andDisp)){
      // With pmt the symbol form is produced. Without pmt, the word form is produced.
      if(pmt!=null) return andSymbol;
      return andWord;
    }
    else if(dispLogic.equals(orDisp)){
      if(pmt!=null) return orSymbol;
      return orWord;
    }

    return null;
  }

  /**
   * The checks run in order and the first match wins, so if a date or number code equals a string
   * code the string wording is returned; an unknown code gives null, and code must not be null
   * since equals is called on it.
   */
  private String getCalSignDisplay(String code){
  if(code.equals(WhereRow.CAL_STRING_1)) return "等于";
  if(code.equals(WhereRow.CAL_STRING_2)) return "不等于";
  if(code.equals(WhereRow.CAL_STRING_3)) return "大于";
  if(code.equals(WhereRow.CAL_STRING_4)) return "大于等于";
  if(code.equals(WhereRow.CAL_STRING_5)) return "小于";
  if(code.equals(WhereRow.CAL_STRING_6)) return "小于等于";
  if(code.equals(WhereRow.CAL_STRING_7)) return "为空";
  if(code.equals(WhereRow.CAL_STRING_8)) return "不为空";
  if(code.equals(WhereRow.CAL_STRING_9)) return "包含";
  if(code.equals(WhereRow.CAL_STRING_10)) return "不包含";
  if(code.equals(WhereRow.CAL_STRING_11)) return "区间之内";
  if(code.equals(WhereRow.CAL_STRING_12)) return "区间之内（含等于）";
  if(code.equals(WhereRow.CAL_STRING_13)) return "区间之外";     
  if(code.equals(WhereRow.CAL_STRING_14)) return "区间之外（含等于）";
  
  if(code.equals(WhereRow.CAL_DATE_1)) return "等于";
  if(code.equals(WhereRow.CAL_DATE_2)) return "不等于";
  if(code.equals(WhereRow.CAL_DATE_3)) return "迟于";
  if(code.equals(WhereRow.CAL_DATE_4)) return "迟于等于";
  if(code.equals(WhereRow.CAL_DATE_5)) return "早于";
  if(code.equals(WhereRow.CAL_DATE_6)) return "早于等于";
  if(code.equals(WhereRow.CAL_DATE_7)) return "为空";
  if(code.equals(WhereRow.CAL_DATE_8)) return "不为空";
  if(code.equals(WhereRow.CAL_DATE_9)) return "区间之内";
  if(code.equals(WhereRow.CAL_DATE_10)) return "区间之内（含等于）";
  if(code.equals(WhereRow.CAL_DATE_11)) return "区间之外";
  if(code.equals(WhereRow.CAL_DATE_12)) return "区间之外（含等于）";
  
  if(code.equals(WhereRow.CAL_NUMBER_1)) return "等于";
  if(code.equals(WhereRow.CAL_NUMBER_2)) return "不等于";
  if(code.equals(WhereRow.CAL_NUMBER_3)) return "大于";
  if(code.equals(WhereRow.CAL_NUMBER_4)) return "大于等于";
  if(code.equals(WhereRow.CAL_NUMBER_5)) return "小于";
  if(code.equals(WhereRow.CAL_NUMBER_6)) return "小于等于";
  if(code.equals(WhereRow.CAL_NUMBER_7)) return "为空";
  if(code.equals(WhereRow.CAL_NUMBER_8)) return "不为空";
  if(code.equals(WhereRow.CAL_NUMBER_9)) return "区间之内";
  if(code.equals(WhereRow.CAL_NUMBER_10)) return "区间之内（含等于）";
  if(code.equals(WhereRow.CAL_NUMBER_11)) return "区间之外";
  if(code.equals(WhereRow.CAL_NUMBER_12)) return "区间之外（含等于）";
  
  return null;
}


  /**
   * Accepts both the symbol and the word form so conditions loaded by setWhere display either way.
   */
  private String getLogicDisplay(String codeLogic){
    if(codeLogic==null) return null;
    if(codeLogic.equals(andSymbol)||codeLogic.equals(andWord)){
      return andDisp;
    }
    else if(codeLogic.equals(orSymbol)||codeLogic.equals(orWord)){
      return orDisp;
    }
    return null;
  }

  // 逻辑符列
  private Vector logicList(){
    Vector v = new Vector();
    v.add(andDisp);
    v.add(orDisp);
    return v;
  }

  // 获取某行的字段编辑风格
  private EditStyle getRowEditStyle(int row){
    int iName = tableWhere.getColumnIndex(fieldNameTitle,true);
    if(!StringUtils.isValidString(tableWhere.data.getValueAt(row,iName)))
      return null;
    String fieldName = (String) tableWhere.data.getValueAt(row,iName);

    if(spaceManager!=null){
      if(pmt!=null){
        String[] desc = this.pmt.dataStruct().getDesc();
        String preName = null;
        if(desc!=null&&desc.length!=0){
        	preName=desc[0];
        }
        String esName = "";
        if(StringUtils.isValidString(preName))
        	esName += preName + ".";
        esName += fieldName;

        for(int i=0;i< spaceManager.count();i++ ){
          Space space = spaceManager.get(i);
          Description description = space.getDictionary().get(esName);
          if(description!=null){
            return description.getEditStyle();
          }
        }
      }
      else
        return null;
      return null;
    }
    else
    return null;
  }

  /**
   * 获取编辑结果
   * @return int
   */
  public int getOption(){
    return option;
  }


  /**
   * 得到编辑结果
   */
  public Where getWhere() {
    return this.where;
  }

  /**
   * 初始化
   */
  public void init() {
    // Must run after the setters, because it reads colNames, pmt, spaceManager and context once to
    // configure the columns.
    tableWhere.setRowHeight(20);
    
    int iLeft = tableWhere.getColumnIndex(leftBracketTitle);
    int iName = tableWhere.getColumnIndex(fieldNameTitle);
    int iCalSign = tableWhere.getColumnIndex(calSignTitle);
    int iValue = tableWhere.getColumnIndex(valueTitle);
    int iRight = tableWhere.getColumnIndex(rightBracketTitle);
    int iLogic = tableWhere.getColumnIndex(logicSignTitle);

    tableWhere.setColumnDropDown(iLogic,logicList(),logicList());
    tableWhere.setColumnCheckBox(iLeft);
    tableWhere.setColumnCheckBox(iRight);

    // 设置列宽
    TableColumn tc = tableWhere.getColumn(iValue);
    tc.setPreferredWidth(200);
    tc = tableWhere.getColumn(iLeft);
    tc.setMaxWidth(50);
    tc = tableWhere.getColumn(iRight);
    tc.setMaxWidth(50);
    tc = tableWhere.getColumn(iLogic);
    tc.setMaxWidth(50);

    tc = tableWhere.getColumn(iCalSign);
    // The operator column stores codes, so a custom editor and renderer are needed to show and
    // pick the display wording.
    tc.setCellEditor(new CalSignEditor());
    tc.setCellRenderer(new CalSignRenderer());

    Vector v = null;
    // 列表方式显示
    if(colNames!=null)
      v = new Section(colNames).toVector();
    // 表达式方式显示
    else if(pmt!=null){
      // With pmt, the field list comes from its data structure only while ConfigOptions.bIdrField
      // is false; otherwise the field column gets no drop-down.
      if(!ConfigOptions.bIdrField)
        v = new Section(pmt.dataStruct().getAllFieldNames()).toVector();
    }
    // 设置字段名列的下拉列表
    if(v!=null)
      tableWhere.setColumnDropDown(iName,v,v);

    if(spaceManager!=null){
      // 值列编辑器设置
      tc = tableWhere.getColumn(iValue);
      // The anonymous overrides route each row's style and range check back to this dialog, so the
      // value editor follows the row's current field name and operator.
      ESEachRowEditor editor = new ESEachRowEditor(tableWhere,spaceManager){
    	  public EditStyle getRowEditStyle(int row) {
    	    return DialogExpRow.this.getRowEditStyle(row);
    	  }
    	  public boolean isRowBetweenSign(int row) {
    	    return DialogExpRow.this.isRowBetween(row);
    	  }
      };
      // Drop-down lists compute their series in the context set by setContext.
      editor.setContext(context);
      tc.setCellEditor(editor);
      ESEachRowRenderer renderer = new ESEachRowRenderer(tableWhere,spaceManager){
    	  public EditStyle getRowEditStyle(int row) {
    	    return DialogExpRow.this.getRowEditStyle(row);
    	  }
    	  public boolean isRowBetweenSign(int row) {
    	    return DialogExpRow.this.isRowBetween(row);
    	  }
        };
      renderer.setContext(context);
      tc.setCellRenderer(renderer);
    }
  }

  
  /**
   * False when the operator cell is empty; otherwise true only for the codes from betweenSigns.
   */
  private boolean isRowBetween(int row){
	  int iCalSign = tableWhere.getColumnIndex(calSignTitle,true);
	    if(!StringUtils.isValidString(tableWhere.data.getValueAt(row,iCalSign)))
	      return false;
	  
	  return betweenSigns().contains(tableWhere.data.getValueAt(row,iCalSign));
  }
  
  void jBAdd_actionPerformed(ActionEvent e) {
    tableWhere.addRow();
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  void jBDelete_actionPerformed(ActionEvent e) {
    tableWhere.deleteSelectedRows();
  }



  void jBOK_actionPerformed(ActionEvent e) {
    // Commits any cell still being edited before buildWhere reads the model; without it the last
    // typed value would be missed.
    tableWhere.acceptText();
    try{
      buildWhere();
    }
    catch(Exception ex){
      // The dialog stays open with option unchanged so the user can correct the row named in the
      // message.
      GM.showException(ex);
      return;
    }

    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  private void initComponents() throws Exception {
    jPanel2.setLayout(verticalFlowLayout1);

    jBOK.setMnemonic('O');
    jBOK.setText("确定(O)");
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBOK_actionPerformed(e);
      }
    });
    jBCancel.setMnemonic('C');
    jBCancel.setText("取消(C)");
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBCancel_actionPerformed(e);
      }
    });
    jBAdd.setMnemonic('A');
    jBAdd.setText("增加(A)");
    jBAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBAdd_actionPerformed(e);
      }
    });
    jBDelete.setMnemonic('D');
    jBDelete.setText("删除(D)");
    jBDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBDelete_actionPerformed(e);
      }
    });
    // Closing through the window frame is routed to this_windowClosing so it follows the same path
    // as Cancel.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    this.getContentPane().add(jPanel2, BorderLayout.EAST);
    jPanel2.add(jBOK, null);
    jPanel2.add(jBCancel, null);
    // An empty panel placed between OK/Cancel and Add/Delete in the vertical layout.
    jPanel2.add(jPanel3, null);
    jPanel2.add(jBAdd, null);
    jPanel2.add(jBDelete, null);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(tableWhere, null);
  }

  /**
   * 列名数组（列表显示 where 表达式方式下使用）
   * @param colNames String[]
   */
  public void setColNames(String[] colNames){
    this.colNames = colNames;
  }

  /**
   * 设置字段编辑控件管理器
   * @param sManager
   */
  public void setSpaceManager(SpaceManager sManager){
    this.spaceManager = sManager;
  }

  /**
   * 设置计算下拉框序列所用的上下文，init之前调用
   * @param context
   */
  public void setContext(Context context){
    this.context = context;
  }

  /**
   * 设置环境上下文（表达式方式下使用）
   * @param pmt
   */
  public void setPmt(Sequence pmt){
    this.pmt = pmt;
  }

  /**
   * 用已有的 Where 表达式设置 WhereEditor 中的值列表
   * @param where Where
   */
  public void setWhere(Where where) {
    if(where==null) return;
    WhereConfig wc = where.getConfig();
    if(wc==null) return;

    try{
      int iLeft = tableWhere.getColumnIndex(leftBracketTitle,true);
      int iName = tableWhere.getColumnIndex(fieldNameTitle,true);
      int iCalSign = tableWhere.getColumnIndex(calSignTitle,true);
      int iValue = tableWhere.getColumnIndex(valueTitle,true);
      int iRight = tableWhere.getColumnIndex(rightBracketTitle,true);
      int iLogic = tableWhere.getColumnIndex(logicSignTitle,true);
      for(int i=0;i<wc.getRowCount();i++){
        WhereRow wr = wc.getRow(i);

        tableWhere.addRow();

        if(wr.getLeftBracket()!=null){
          tableWhere.data.setValueAt(new Boolean(wr.getLeftBracket().equals("("))
                                     ,i,iLeft);
        }
        tableWhere.data.setValueAt(wr.getFieldName(),i,iName);
        tableWhere.data.setValueAt(wr.getCalSign(),i,iCalSign);
        
        
        String  value=wr.getValue1();
        if(StringUtils.isValidString(wr.getValue2())){
        	value+=",";
        	value+=wr.getValue2();
        }
        tableWhere.data.setValueAt(value,i,iValue);
        if(wr.getRightBracket()!=null){
          tableWhere.data.setValueAt(new Boolean(wr.getRightBracket().equals(")"))
                                     ,i,iRight);
        }
        String codeLogic = wr.getLogicSign();
        // Logic codes in either symbol or word form become display words; an unknown code leaves
        // the cell null.
        tableWhere.data.setValueAt(getLogicDisplay(codeLogic),i,iLogic);
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }

  }

  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

  class CalSignEditor extends JComboBoxExEditor{
    public CalSignEditor(){
      super(calSignCombo);
    }
    // 返回下拉框中选中的代码值
    public Object getCellEditorValue() {
      return calSignCombo.x_getSelectedItem();
    }

    /**
     * A fresh combo is built for each edit and filled with the codes and display text only when
     * the row has a field name; otherwise it is empty. Setting delegate and editorComponent makes
     * the base editor act on this new combo rather than the one given to the constructor.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected,
        int row,
        int column){
      calSignCombo = new JComboBoxEx();

      int colField = tableWhere.getColumnIndex(fieldNameTitle,true);
      if(StringUtils.isValidString(tableWhere.data.getValueAt(row, colField))){
        String name = (String)tableWhere.data.getValueAt(row, colField);
        Vector code = getCalSignList(name,false);
        Vector disp = getCalSignList(name,true);
        calSignCombo.x_setData(code, disp);
      }
      // Selects by code, since the cell value is the operator code rather than its display text.
      calSignCombo.x_setSelectedCodeItem(value);

      calSignCombo.addActionListener(this.delegate);
      this.editorComponent = calSignCombo;
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }

  /**
   * Shows the display wording for an operator code, centred, with selection colours and no border.
   */
  class CalSignRenderer extends JTextField implements TableCellRenderer {
    public CalSignRenderer() {
      this.setHorizontalAlignment(JLabel.CENTER);
    }
    /**
     * 得到此 Table 单元格为 value 的显示内容
     * @param table JTable
     * @param value Object
     * @param isSelected boolean
     * @param hasFocus boolean
     * @param row int
     * @param column int
     * @return Component
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
      Component cell = this;
      if (isSelected) {
        this.setForeground(table.getSelectionForeground());
        this.setBackground(table.getSelectionBackground());
      } else {
        this.setForeground(table.getForeground());
        this.setBackground(table.getBackground());
      }
      this.setBorder(BorderFactory.createEmptyBorder());

      String text = "";
      if (value == null)
        text = "";
      else
        text = calSignCombo.x_getDispItem(value).toString();
      this.setText(text);

    return cell;
  }
}

}
