/*
 * Builds and edits the SQL text of an SQL series configuration in a modal, tabbed dialog. The
 * table, field, computed-column, condition and sort tabs each hold one part of the statement.
 * jTextPaneSql holds the whole statement, and each tab's part is rewritten into it through
 * SQLParser as the user leaves that tab. Going the other way, refreshFromSql splits the statement
 * back into the tabs when a configuration is loaded or the raw text was typed. Four table combos
 * share tableNames and tableComboModel, and four column lists share columnNames and
 * columnListModel, so picking a table refreshes the columns on every tab at once. setSeriesConfig
 * fills the dialog, the user presses OK or Cancel, and then the caller reads getOption and
 * getSeriesConfig.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.cellset.series.ISeriesConfig;
import com.valtavan.cellset.series.SQLSeriesConfig;
import com.valtavan.common.ArgumentTokenizer;
import com.valtavan.common.SQLParser;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JListEx;
import com.valtavan.ide.dwx.base.JLayeredPaneParameter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DialogSeriesSQL extends JDialog implements IDialogSeriesConfig{

  /**
   * These indexes must match the order in which jbInit adds the tabs, because TabChangeListener
   * and generateSql switch on jTabbedPaneSql's selected index.
   */
  public static final int TAB_FROM = 0;
  public static final int TAB_SELECT = 1;
  public static final int TAB_COMPUTE = 2;
  public static final int TAB_WHERE = 3;
  public static final int TAB_SORT = 4;
  public static final int TAB_SQL = 5;
  public static final int TAB_PARA = 6;
  /**
   * Stays false while the constructor and setSeriesConfig fill the controls, so that schema-combo
   * action events fired meanwhile do not reload the table list.
   */
  boolean afterInit = false;
  /**
   * Set by any key press in the SQL text and cleared by TabChangeListener, which re-parses the
   * statement into the other tabs only when this is true.
   */
  private boolean sqlEdited=false;

  BorderLayout borderLayout1;
  BorderLayout borderLayout2;
  BorderLayout borderLayout3;

  /**
   * Backing data for the column lists; it is refilled by fillColumns each time a different table
   * is chosen.
   */
  private Vector columnNames;
  private Vector tableNames;
  /**
   * Comma-separated chosen table list, taken from the SQL's clause 1 or from jListExFR.
   */
  private String fromClause ;

  private DefaultListModel columnListModel;
  private DefaultComboBoxModel tableComboModel;

  FlowLayout flowLayout1;
  private ISeriesConfig seriesConfig;
  JButton jBCancel = new JButton();
  JButton jBOK = new JButton();
  JButton jButtonCR = new JButton();
  JButton jButtonFL = new JButton();
  JButton jButtonFR = new JButton();
  JButton jButtonOL = new JButton();
  JButton jButtonOR = new JButton();
  JButton jButtonSL = new JButton();
  JButton jButtonSR = new JButton();
  JButton jButtonWAnd = new JButton();
  JButton jButtonWOr = new JButton();
  JButton jButtonWR = new JButton();
  JComboBox jCBSchema = new JComboBox();
  JComboBoxEx jComboCL = new JComboBoxEx();
  JComboBoxEx jComboOL = new JComboBoxEx();
  JComboBoxEx jComboSL = new JComboBoxEx();
  JComboBoxEx jComboWL = new JComboBoxEx();
  JLabel jLBSchema = new JLabel();
  JLabel jLabel1;
  JLabel jLabelCR = new JLabel();
  JLabel jLabelFL = new JLabel();
  JLabel jLabelFR = new JLabel();
  JLabel jLabelOR = new JLabel();
  JLabel jLabelSR = new JLabel();
  JLabel jLabelWR = new JLabel();
  /**
   * A drop onto any of these lists ignores moveData, runs the same action as the matching arrow
   * button on the lists' current selection, and always reports success.
   */
  JListEx jListExCL = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonCR_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExFL = new JListEx(){
    @Override
    public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonFL_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExFR = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonFR_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExOL = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonOL_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExOR = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonOR_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExSL = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonSL_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExSR = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonSR_actionPerformed(null);
      return true;
    }
  };
  JListEx jListExWL = new JListEx(){
    @Override
		public boolean moveDropTarget(String moveData,JComponent dropedControl){
      jButtonWR_actionPerformed(null);
      return true;
    }
  };

  JPanel jPanel1;
  JPanel jPanel2;
  JLayeredPane jPanelCompute = new JLayeredPane();
  JLayeredPane jPanelParam = new JLayeredPane();
  JLayeredPane jPanelSelect = new JLayeredPane();
  JLayeredPane jPanelSort = new JLayeredPane();
  JLayeredPane jPanelSql = new JLayeredPane();
  JLayeredPane jPanelTable = new JLayeredPane();
  JLayeredPane jPanelWhere = new JLayeredPane();
  JScrollPane jScrollPaneCL = new JScrollPane();
  JScrollPane jScrollPaneCR = new JScrollPane();
  JScrollPane jScrollPaneFL = new JScrollPane();
  JScrollPane jScrollPaneFR = new JScrollPane();
  JScrollPane jScrollPaneOL = new JScrollPane();
  JScrollPane jScrollPaneOR = new JScrollPane();
  JScrollPane jScrollPaneSL = new JScrollPane();
  JScrollPane jScrollPaneSql = new JScrollPane();
  JScrollPane jScrollPaneSR = new JScrollPane();
  JScrollPane jScrollPaneWL = new JScrollPane();

  /**
   * Stays -1 until OK or Cancel is pressed; closing the window by its frame leaves it unchanged.
   */
  protected int m_option = -1;
  JScrollPane jScrollPaneWR = new JScrollPane();
  JTextPane jTextPaneCR = new JTextPane();
  JTextPane jTextPaneSql = new JTextPane();
  JTextPane jTextPaneWR = new JTextPane();
  JTabbedPane jTabbedPaneSql = new JTabbedPane();

  private JLayeredPaneParameter paramPanel;
  /**
   * One listener instance is shared by several table combos; see TableChanged.
   */
  private TableChanged tableChanged = new TableChanged(this);
  TitledBorder titledBorder1;
  VerticalFlowLayout verticalFlowLayout1;

  /**
   * Construct
   */
  public DialogSeriesSQL() {
    super(GV.appFrame);
    tableNames = new Vector();
     tableComboModel = new DefaultComboBoxModel();
     columnNames = new  Vector();
     columnListModel = new DefaultListModel();
    paramPanel = new JLayeredPaneParameter(false);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      // The same vector and model objects are passed to every table combo and every column list,
      // so filling them once is enough for all tabs.
      jComboSL.x_setModel(tableNames, tableComboModel);
      jComboCL.x_setModel(tableNames, tableComboModel);
      jComboOL.x_setModel(tableNames, tableComboModel);
      jComboWL.x_setModel(tableNames, tableComboModel);
      jListExSL.x_setModel(columnNames, columnListModel);
      jListExCL.x_setModel(columnNames, columnListModel);
      jListExOL.x_setModel(columnNames, columnListModel);
      jListExWL.x_setModel(columnNames, columnListModel);
      jListExFL.x_setData(new Vector(), new Vector());
      jbInit();
      postInit();
      this.setSize(540, 420);

      // This runs after jbInit has registered the schema combo's action listener, but afterInit is
      // still false, so no table list is loaded here.
      GM.loadSchemas(jCBSchema);
      GM.setDialogDefaultButton(this, jBOK, jBCancel);
    }
    catch (Exception e) {
      GM.showException(e);
    }
    finally {
      // Set in finally, so the schema combo becomes active even when initialisation threw.
      afterInit = true;
    }
  }

  /**
   * A null table leaves the current columns in place. fillColumns clears both column stores
   * itself, so the extra clear here only matters for ordering.
   */
  private void refreshColumns(String table) throws Exception{
    if (null == table) return;
      columnListModel.removeAllElements();
      fillColumns(table);
  }

  /**
   * Writes the part edited on tab tabIndex back into jTextPaneSql and returns the resulting
   * statement. It is called for the tab being left.
   */
  String generateSql(int tabIndex){
    String sSql = jTextPaneSql.getText();
    Section selects;
    String sTmp;
    switch(tabIndex){

    // Nothing is rewritten for the table tab, but the text is still trimmed and stored below. The
    // parameter tab (index 6) has no case and takes the same path.
    case TAB_FROM:
      break;

    case TAB_SELECT:
    case TAB_COMPUTE:
      // Both tabs rebuild one select list. The selected fields are merged with the computed-column
      // text, and a bare "*" is dropped so it does not sit beside real columns. If both are empty,
      // the list becomes "*".
      selects = new Section(jListExSR.totalItems(), ',', false, false);
      selects.unionSection(jTextPaneCR.getText());
      selects.removeSection("*");
      sTmp = selects.toString();
      if (!StringUtils.isValidString(sTmp))
        sTmp = "*";
      sSql = SQLParser.modify(sSql, 0, sTmp);
      break;

    case TAB_WHERE:
      sTmp = jTextPaneWR.getText();
      sSql = SQLParser.modify(sSql, 2, sTmp);
      break;

    // The sort items already carry their ASC or DESC suffix, so they are written as-is into clause
    // 5, the same clause refreshFromSql reads back into jListExOR.
    case TAB_SORT:
      selects = new Section(jListExOR.totalItems(), ',', false, false);
      sTmp = selects.toString();
      sSql = SQLParser.modify(sSql, 5, sTmp);
      break;

    // Returns before the store below, so raw edits typed on the SQL tab are not trimmed or
    // rewritten.
    case TAB_SQL:
      return sSql;
    }

    jTextPaneSql.setText(sSql.trim());
    return sSql;
  }
  /**
   * Prefers the chosen fields. Otherwise it falls back to every column listed for the current
   * table, and it returns null when both lists are empty.
   */
  public String[] getFields(){
    if (StringUtils.isValidString(jListExSR.totalItems())) {
      return new Section(jListExSR.totalItems()).toStringArray();
    }
    else if (StringUtils.isValidString(jListExSL.totalItems())) {
      return new Section(jListExSL.totalItems()).toStringArray();
    }
    else {
      return null;
    }
  }

  /**
   * Returns the sorted column names, or null when there is no active data source, the source is
   * OLAP, the connection or metadata is null, or anything throws; in the last case the error is
   * shown first.
   */
  private Vector getColumnNames(String tableName,String schema){
    try{
       if (GV.dsActive == null) return null;
      if (GV.dsActive.isOLAP()) return null;
      Vector  colNames = new Vector();

      Connection con = (Connection) GV.dsActive.getDBSession().getSession();
      if(con == null) return  null;
      DatabaseMetaData dbmd = con.getMetaData();
      if(dbmd == null) return null;
      // getColumns takes catalog, schema pattern, table pattern and column pattern in that order.
      // fillColumns passes the schema as this method's first argument and the table as its second,
      // so the real schema reaches the schema pattern and the real table reaches the table
      // pattern.
      ResultSet rs  = dbmd.getColumns( con.getCatalog(), tableName, schema, null );
      try{
        while(rs.next()){
          String colName = rs.getString("COLUMN_NAME");
          colNames.addElement(colName);
        }
      }finally{
        rs.close();
      }
      GM.sort(colNames,true);
      return colNames;
    }catch(Throwable ex){
      GM.showException(ex);
      return null;
    }
  }



  public int getOption() {
    return m_option;
  }

  public String getSQL(){
    return jTextPaneSql.getText();
  }


  /**
   * Copies the dialog's state into a configuration and returns it. The object given to
   * setSeriesConfig is reused, so the caller's object is updated in place.
   */
  public ISeriesConfig getSeriesConfig() {
    paramPanel.paramTable.acceptText();
    // seriesConfig is only ever assigned an SQLSeriesConfig, here or in setSeriesConfig after an
    // instanceof check, which keeps the casts below valid.
    if (seriesConfig == null) {
      seriesConfig = new SQLSeriesConfig();
    }
    ( (SQLSeriesConfig) seriesConfig).setBeginRow(paramPanel.jTFBeginRow.
                                                  getText());
    ( (SQLSeriesConfig) seriesConfig).setEndRow(paramPanel.jTFEndRow.getText());
    ( (SQLSeriesConfig) seriesConfig).setListenerClass(StringUtils.isValidString(paramPanel.
        jTFClassListener.getText()) ? paramPanel.jTFClassListener.getText() : null);
    ( (SQLSeriesConfig) seriesConfig).clearParams();
    // Parameters are rebuilt from scratch each call. A row is skipped when its expression in
    // column 1 is blank, and its type in column 2 is expected to hold a Byte.
    for (int r = 0; r < paramPanel.paramTable.getRowCount(); r++) {
      String para = (String) paramPanel.paramTable.getValueAt(r, 1);
      if (StringUtils.isValidString(para)) {
        byte type = ( (Byte) paramPanel.paramTable.getValueAt(r, 2)).
            byteValue();
        ( (SQLSeriesConfig) seriesConfig).addParam(para, type);
      }
    }

    ( (SQLSeriesConfig) seriesConfig).setSchema(GM.getRealSchema(jCBSchema.getSelectedItem()));
    ( (SQLSeriesConfig) seriesConfig).setSQL(jTextPaneSql.getText());
    return seriesConfig;
  }


  /**
   * Buttons are added in argument order, and adding stops at the first null, so a null bt2 also
   * drops bt3.
   */
  private JPanel createButtonPanel(JButton bt1,JButton bt2,JButton bt3){
    JPanel p = new JPanel(new VerticalFlowLayout());
    p.add(bt1);
    if(bt2==null) return p;
    p.add(bt2);
    if(bt3==null) return p;
    p.add(bt3);
    return p;
  }

  /**
   * Decides whether a select item goes to the computed-column text rather than the field list.
   * "SUM(T.A)" and "T.A+1" match on an operator character, "T.A as X" matches on "as ", and "T.A"
   * fails every test because parsing it as a number throws.
   */
  private boolean isComputedColumn(String column){
    try{
      int len = column.length();
      for(int i=0;i<len;++i){
        // The match is case-sensitive, so "T.A AS X" is not caught here and counts as computed
        // only if it also contains an operator character.
        if(column.regionMatches(false,i,"as ",0,3)){
          return true;
        }
        char ch = column.charAt(i);
        if(ch == '('||ch =='+'||ch=='-'||ch=='*'||ch=='/'||ch=='\''||ch=='"'){
          return true;
        }
      }
      // A bare positive number such as "1" counts as computed, while "0" and negative numbers do
      // not. A null column throws, which is caught and gives false.
      if(Double.parseDouble(column) > 0){
        return true;
      }
    }catch(Exception e){
    }
    return false;
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    GM.setWindowDimension(this);
    this.m_option = JOptionPane.CANCEL_OPTION;
    dispose();
  }

  /**
   * m_option is set before the empty-SQL check, so it already reads OK while the dialog stays open
   * after the warning.
   */
  void jBOK_actionPerformed(ActionEvent e) {
    m_option = JOptionPane.OK_OPTION;
    // Flushes the part from the tab that is currently open, since the tab-change listener only
    // writes back when a tab is left.
    generateSql(jTabbedPaneSql.getSelectedIndex());
    String ls_sql = jTextPaneSql.getText();
    if(!StringUtils.isValidString(ls_sql)){
      JOptionPane.showMessageDialog(GV.appFrame,"请定义SQL。");
      return;
    }
    ls_sql = ls_sql.trim();
    // The check is case-sensitive, so only an upper-case leading "FROM" gets "SELECT * " put in
    // front of it.
    if(ls_sql.startsWith("FROM")){
      ls_sql = "SELECT * " + ls_sql;
      jTextPaneSql.setText(ls_sql);
    }
    GM.setWindowDimension(this);
    dispose();
  }

  void jButtonCR_actionPerformed(ActionEvent e) {
    insertItems( (String) jComboCL.x_getSelectedItem(), jListExCL,
                jTextPaneCR);
  }

  /**
   * Removing the last chosen table clears the whole statement. Otherwise only clause 1 is
   * rewritten.
   */
  void jButtonFL_actionPerformed(ActionEvent e) {
    jListExFR.removeSelectedItems();
    String sSql = jTextPaneSql.getText();
    String tmpFrom = jListExFR.totalItems();

    if(!StringUtils.isValidString(tmpFrom)){
      sSql = "";
    }else
      sSql = SQLParser.modify(sSql, 1, tmpFrom);
    jTextPaneSql.setText(sSql);
  }

  /**
   * Adds the selected available tables without a table prefix, skipping any already chosen, and
   * then rewrites clause 1.
   */
  void jButtonFR_actionPerformed(ActionEvent e) {
    insertItems(null, jListExFL, jListExFR);
    String sSql = jTextPaneSql.getText();
    String tmpFrom = jListExFR.totalItems();
    sSql = SQLParser.modify(sSql, 1, tmpFrom);
    // A statement that does not start with "select" in any case gets "SELECT * " in front. Clause
    // 1 is then written again on the prefixed text.
    if(!sSql.toLowerCase().startsWith("select")){
      sSql = "SELECT * " + sSql;
    }
    jTextPaneSql.setText(SQLParser.modify(sSql, 1, tmpFrom));
  }

  void jButtonOL_actionPerformed(ActionEvent e) {
    jListExOR.removeSelectedItems();
  }

  /**
   * New sort items start as ASC; double-clicking one in jListExOR flips its direction.
   */
  void jButtonOR_actionPerformed(ActionEvent e) {
    insertSortItems( (String) jComboOL.x_getSelectedItem(), jListExOL,
                    jListExOR);
  }

  void jButtonSL_actionPerformed(ActionEvent e) {
    jListExSR.removeSelectedItems();
  }

  void jButtonSR_actionPerformed(ActionEvent e) {
    insertItems( (String) jComboSL.x_getSelectedItem(), jListExSL,
                jListExSR);
  }

  /**
   * Appends the connective to the condition text. The next column is added after it with the >
   * button.
   */
  void jButtonWAnd_actionPerformed(ActionEvent e) {
    String where = jTextPaneWR.getText();
    jTextPaneWR.setText(where + " AND ");
  }

  void jButtonWOr_actionPerformed(ActionEvent e) {
    String where = jTextPaneWR.getText();
     jTextPaneWR.setText(where + " OR ");
  }

  /**
   * Appends the selected columns, qualified with the chosen table and padded with spaces, to the
   * free-text condition.
   */
  void jButtonWR_actionPerformed(ActionEvent e) {
    insertItems((String)jComboWL.x_getSelectedItem(), jListExWL,
                jTextPaneWR);
  }

  /**
   * Reloads the available tables only for user changes, not for those made by the constructor or
   * setSeriesConfig.
   */
  void jCBSchema_actionPerformed(ActionEvent e) {
    if (afterInit) {
      loadSchemaTables();
    }

  }

  void jTextPaneSql_keyPressed(KeyEvent e) {
    sqlEdited = true;
  }

//**************************************Init Components************************************************************************
  private void jbInit() throws Exception {
    // Builds the layout and wires the listeners. Tabs are added in the order of the TAB_
    // constants.
    jButtonWR.addActionListener(new DialogSeriesSQL_jButtonWR_actionAdapter(this));
    jButtonWR.setText(">");
    jButtonWAnd.setText("and");
    jButtonWOr.setText("or");
    jButtonWAnd.addActionListener(new DialogSeriesSQL_jButtonWAnd_actionAdapter(this));
    jButtonWOr.addActionListener(new DialogSeriesSQL_jButtonWOr_actionAdapter(this));
    jLabelWR.setText("检索条件");
    jLBSchema.setText("指定模式");
    jCBSchema.addActionListener(new DialogSeriesSQL_jCBSchema_actionAdapter(this));
    borderLayout1 = new BorderLayout();
    borderLayout2 = new BorderLayout();
    jLabel1 = new JLabel();
    borderLayout3 = new BorderLayout();
    jPanel1 = new JPanel();
    verticalFlowLayout1 = new VerticalFlowLayout();
    jPanel2 = new JPanel();
    flowLayout1 = new FlowLayout();
    // Closing is handled in processWindowEvent, which saves the window size and disposes without
    // touching m_option.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    jPanel1.setLayout(verticalFlowLayout1);
    jLabel1.setText(" ");
    jPanel2.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    jTabbedPaneSql.add(jPanelTable, "数据表");
    this.setTitle("SQL编辑器");
    this.getContentPane().setLayout(borderLayout2);
    jPanelTable.setLayout(new GridBagLayout());
    jButtonFR.setText(">");
    jButtonFR.addActionListener(new DialogSeriesSQL_jButtonFR_actionAdapter(this));
    jButtonFL.setText("<");
    jButtonFL.addActionListener(new DialogSeriesSQL_jButtonFL_actionAdapter(this));
    jBOK.setText("确定(O)");
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new DialogSeriesSQL_jBOK_actionAdapter(this));
    jBCancel.setText("取消(C)");
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new DialogSeriesSQL_jBCancel_actionAdapter(this));
    jLabelFL.setText("可选表名");
    jLabelFR.setText("选中表名");
    jPanelSelect.setLayout(new GridBagLayout());
    jTabbedPaneSql.setTabPlacement(JTabbedPane.TOP);
    jPanelCompute.setLayout(new GridBagLayout());
    jPanelWhere.setLayout(new GridBagLayout());
    jPanelSort.setLayout(new GridBagLayout());
    jPanelSql.setLayout(borderLayout3);
    // Registered on jComboSL, jComboCL and jComboOL, so choosing a table in any of them refills
    // the shared column lists.
    jComboSL.addItemListener(tableChanged);
    jButtonSR.setText(">");
    jButtonSR.addActionListener(new DialogSeriesSQL_jButtonSR_actionAdapter(this));
    jButtonSL.setText("<");
    jButtonSL.addActionListener(new DialogSeriesSQL_jButtonSL_actionAdapter(this));
    jButtonCR.setText(">");
    jButtonCR.addActionListener(new DialogSeriesSQL_jButtonCR_actionAdapter(this));
    jLabelSR.setText("选中字段");
    jLabelCR.setText("计算列");
    jButtonOR.setText(">");
    jButtonOR.addActionListener(new DialogSeriesSQL_jButtonOR_actionAdapter(this));
    jButtonOL.setText("<");
    jButtonOL.addActionListener(new DialogSeriesSQL_jButtonOL_actionAdapter(this));
    jTextPaneSql.addKeyListener(new DialogSeriesSQL_jTextPaneSql_keyAdapter(this));
    jLabelOR.setText("排序字段[双击改变升降序]");
    jComboCL.addItemListener(tableChanged);
    jComboOL.addItemListener(tableChanged);
    jPanelParam.setLayout(new BorderLayout());
    jPanelParam.add(paramPanel, BorderLayout.CENTER);
    jPanelTable.add(jLabelFL, GM.getGBC(1,1, false, false, 0));
    jPanelTable.add(jLabelFR, GM.getGBC(1,3, false, false, 0));
    jPanelTable.add(jScrollPaneFL, GM.getGBC(2,1, true, true, 0));
    jPanelTable.add(createButtonPanel(jButtonFL,jButtonFR,null), GM.getGBC(2,2, false, true, 0));
    jPanelTable.add(jScrollPaneFR, GM.getGBC(2,3, true, true, 0));
    jListExFL.setDragEnabled(true);
    jListExFR.setDragEnabled(true);
    jListExSL.setDragEnabled(true);
    jListExSR.setDragEnabled(true);
    jListExOL.setDragEnabled(true);
    jScrollPaneFL.getViewport().add(jListExFL, null);
    jScrollPaneFR.getViewport().add(jListExFR, null);
    jTabbedPaneSql.add(jPanelSelect, "数据字段");
    this.getContentPane().add(jTabbedPaneSql, BorderLayout.CENTER);
    jPanelSelect.add(jComboSL, GM.getGBC(1,1, false, false, 0));
    jPanelSelect.add(jLabelSR, GM.getGBC(1,3, false, false, 0));
    jPanelSelect.add(jScrollPaneSL, GM.getGBC(2,1, true, true, 0));
    jPanelSelect.add(createButtonPanel(jButtonSL,jButtonSR,null), GM.getGBC(2,2, false, true, 0));
    jPanelSelect.add(jScrollPaneSR, GM.getGBC(2,3, true, true, 0));
    jTabbedPaneSql.add(jPanelCompute, "计算列");
    jScrollPaneSR.getViewport().add(jListExSR, null);
    jScrollPaneSL.getViewport().add(jListExSL, null);
    jPanelCompute.add(jComboCL, GM.getGBC(1,1, false, false, 0));
    jPanelCompute.add(jLabelCR, GM.getGBC(1,3, false, false, 0));
    jPanelCompute.add(jScrollPaneCL, GM.getGBC(2,1, true, true, 0));
    jPanelCompute.add(createButtonPanel(jButtonCR,null,null), GM.getGBC(2,2, false, true, 0));
    jPanelCompute.add(jScrollPaneCR, GM.getGBC(2,3, true, true, 0));
    jTabbedPaneSql.add(jPanelWhere, "检索条件");
    jScrollPaneCR.getViewport().add(jTextPaneCR, null);
    jScrollPaneCL.getViewport().add(jListExCL, null);
    jTabbedPaneSql.add(jPanelSort, "排序");
    jPanelSort.add(jComboOL, GM.getGBC(1,1, false, false, 0));
    jPanelSort.add(jLabelOR, GM.getGBC(1,3, false, false, 0));
    jPanelSort.add(jScrollPaneOL, GM.getGBC(2,1, true, true, 0));
    jPanelSort.add(createButtonPanel(jButtonOL,jButtonOR,null), GM.getGBC(2,2, false, true, 0));
    jPanelSort.add(jScrollPaneOR, GM.getGBC(2,3, true, true, 0));
    jTabbedPaneSql.add(jPanelSql, "语法");
    jPanelSql.add(jScrollPaneSql, BorderLayout.CENTER);
    jTabbedPaneSql.add(jPanelParam, "参数");
    jScrollPaneSql.getViewport().add(jTextPaneSql, null);
    jScrollPaneOR.getViewport().add(jListExOR, null);
    jScrollPaneOL.getViewport().add(jListExOL, null);
    jScrollPaneWR.getViewport().add(jTextPaneWR, null);
    this.getContentPane().add(jPanel1,  BorderLayout.EAST);
    jPanel1.add(jBOK, null);
    jPanel1.add(jBCancel, null);
    jPanel1.add(jLabel1, null);
    this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jLBSchema, null);
    jPanel2.add(jCBSchema, null);
    jPanelWhere.add(jComboWL, GM.getGBC(1,1, false, false, 0));
    jPanelWhere.add(jLabelWR, GM.getGBC(1,3, false, false, 0));
    jPanelWhere.add(jScrollPaneWL, GM.getGBC(2,1, true, true, 0));
    // The condition tab's button column stacks and, or and >, in that order.
    jPanelWhere.add(createButtonPanel(jButtonWAnd,jButtonWOr,jButtonWR), GM.getGBC(2,2, false, true, 0));
    jPanelWhere.add(jScrollPaneWR, GM.getGBC(2,3, true, true, 0));
    jScrollPaneWL.getViewport().add(jListExWL, null);
    jScrollPaneWL.setVisible(true);
    int i = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    jListExFL.setSelectionMode(i);
    jListExSL.setSelectionMode(i);
    jListExSR.setSelectionMode(i);
    jListExCL.setSelectionMode(i);
    jListExOL.setSelectionMode(i);
    jListExOR.setSelectionMode(i);
    //Listener on TabbedPane selecting changes
    jTabbedPaneSql.addChangeListener(new TabChangeListener());
    //add mouse listeners (double-click) to lists
    jListExFL.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonFR_actionPerformed(null);
        }
      }
    });
    jListExFR.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonFL_actionPerformed(null);
        }
      }
    });
    jListExWL.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonWR_actionPerformed(null);
        }
      }
    });
    jListExSL.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonSR_actionPerformed(null);
        }
      }
    });
    jListExSR.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonSL_actionPerformed(null);
        }
      }
    });
    jListExCL.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonCR_actionPerformed(null);
        }
      }
    });
    jListExOL.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          jButtonOR_actionPerformed(null);
        }
      }
    });
    jListExOR.addMouseListener(new MouseAdapter() {
      @Override
			public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          // Toggles the sort direction of the double-clicked item: "T.A ASC" becomes "T.A DESC",
          // and "T.A DESC" or a bare "T.A" becomes "...ASC". Only the first two
          // whitespace-separated tokens are kept.
          int index = jListExOR.getSelectedIndex();
          if (index < 0)
            return;
          String direction = "";
          String item = jListExOR.data.getElementAt(index).toString();
          StringTokenizer st = new StringTokenizer(item);
          if (st.hasMoreTokens())
            item = st.nextToken();
          if (st.hasMoreTokens())
            direction = st.nextToken();

          if(direction.equalsIgnoreCase("ASC"))
          {
            item += " DESC";
          }
          else
          {
            item += " ASC";
          }

          jListExOR.data.set(index, item);

        }
      }
    });

    // The table tab is shown first, which matches TabChangeListener's starting oldIndex of 0.
    this.jTabbedPaneSql.setSelectedComponent(jPanelTable);

    this.setModal(true);
  }

  void messageBox(String text) {
    JOptionPane.showMessageDialog(this, text, "提示", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Saves the window size and disposes on a frame close. m_option keeps its value, -1 unless OK or
   * Cancel ran before.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      GM.setWindowDimension(this);
      dispose();
    }
  }

  /**
   * Fills the available-tables list from the schema shown in jCBSchema and sorts it.
   */
  private void loadSchemaTables(){
    String realSchema = GM.getRealSchema(jCBSchema.getSelectedItem());
    Vector v = GM.listSchemaTables(realSchema, false);
    jListExFL.x_setData(v, v);
    this.jListExFL.x_sort(true,true);
  }

  private void postInit(){

  }

  /**
   * Copies the source list's selected values to target. When currentTable is non-null, each value
   * gets "currentTable." in front. A JListEx target receives distinct items; any other target is
   * treated as a JTextPane and has the text appended.
   */
  private void insertItems(String currentTable, JListEx source, Object target) {
    Object[] items = source.x_getSelectedValues();
    if (target instanceof JListEx) {
      //Check for duplications
      //If duplication is found we don't add that item into the list
      JListEx tarList = (JListEx) target;
      // Items are compared by their final string, so "T.A" is skipped if already present but "U.A"
      // is still added.
      for (int i = 0; i < items.length; i++) {
        if (currentTable == null) {
          if (!tarList.data.contains(items[i]))
            tarList.data.addElement(items[i]);
        } else {
          if (!tarList.data.contains(currentTable + "." +
                                     items[i]))
            tarList.data.addElement(currentTable + "." +
                                    items[i]);
        }
      }
    } else {
      JTextPane text = (JTextPane) target;
      String str = text.getText();
      String buf = new String();
      for (int i = 0; i < items.length; i++) {
        if (currentTable == null) {
          // With table T and selection A, B, this appends " T.A  T.B ". An empty selection leaves
          // buf empty and the text untouched.
          buf = buf + " " + items[i].toString() + " ";
        } else {
          buf = buf + " " + currentTable + "." + items[i].toString() +
              " ";
        }
      }
      if(buf.length() == 0) return;
      text.setText(str + buf);
      return;
    }
  }

  /**
   * Adds each selected column as "table.column ASC" unless the same column is already present with
   * either direction.
   */
  private void insertSortItems(String table, JListEx source,
                               JListEx target) {
    Object[] tables = source.x_getSelectedValues();
    for (int i = 0; i < tables.length; i++) {
      String tmpSA = table + "." + tables[i].toString() + " ASC";
      String tmpSD = table + "." + tables[i].toString() + " DESC";

      if (!target.data.contains(tmpSA) && !target.data.contains(tmpSD))
        target.data.addElement(tmpSA);
    }
  }

  /**
   * Fills the dialog from an existing configuration. A null or non-SQL configuration only loads
   * the table list and keeps the dialog empty.
   */
  public void setSeriesConfig(ISeriesConfig isc){
    try{
      // Suppresses schema-combo actions while setSelectedItem below runs; loadSchemaTables is then
      // called explicitly once.
      afterInit = false;
      if(isc == null){
        loadSchemaTables();
        return;
      }
      if(!(isc instanceof SQLSeriesConfig)){
        loadSchemaTables();
        return;
      }

      this.seriesConfig = isc;
      SQLSeriesConfig ssc = ( (SQLSeriesConfig) isc);
      this.jTextPaneSql.setText(ssc.getSQL());
      String schema = ssc.getSchema();
      if (StringUtils.isValidString(schema)) {
        this.jCBSchema.setSelectedItem(schema);
      }
      this.paramPanel.jTFClassListener.setText(ssc.getListenerClass());
      paramPanel.jTFBeginRow.setText(ssc.getBeginRow());
      paramPanel.jTFEndRow.setText(ssc.getEndRow());
      // Parameter rows are appended after any rows already in the table and are numbered from 1.
      for (int i = 0; i < ssc.getParamCount(); i++) {
        paramPanel.paramTable.addRow(new Object[] {
                                     new Integer(i + 1), ssc.getParamExp(i),
                                     new Byte(ssc.getParamType(i))});
      }
      // Errors while loading tables or parsing the SQL are shown, but the fields already copied
      // above are kept.
      try {
        loadSchemaTables();
        refreshFromSql();
      }
      catch (Exception x) {
        GM.showException(x);
      }
    }finally{
      afterInit = true;
    }
  }
  /**
   * Rebuilds the table, field, computed column, where and sort tabs
   * from the current SQL text.
   * */
  private int refreshFromSql() throws Exception {
    String tmpSql = null;
    String buff = null;
    Vector colOne = new Vector();
    Vector colTwo = new Vector();

    tmpSql = this.jTextPaneSql.getText();
    if(tmpSql == null){
      this.jTextPaneCR.setText("");
      this.jListExFR.data.removeAllElements();
      fromClause = null;
      this.jTextPaneWR.setText(null);
      this.jListExOR.data.removeAllElements();
    }
    // Clause 1 becomes the chosen tables list, and its comma-separated names feed the shared table
    // combos.
    fromClause = SQLParser.getClause(tmpSql, 1);
    this.jListExFR.setListData(fromClause);
    this.loadTables(this.fromClause);
    // Selecting the first table in these combos fires TableChanged, which refills the column
    // lists. jComboWL is not set here.
    if (this.jComboSL.getItemCount() != 0) {
      this.jComboSL.setSelectedIndex(0);
      this.jComboCL.setSelectedIndex(0);
      this.jComboOL.setSelectedIndex(0);
    }
    buff = SQLParser.getClause(tmpSql, 0);
    if(StringUtils.isValidString(buff)) {
      // Splits the select list into items, sending computed ones to the computed-column text and
      // plain ones to the chosen fields. A bare "*" goes to neither.
      ArgumentTokenizer at = new ArgumentTokenizer(buff);
      while (at.hasMoreTokens()) {
        buff = at.nextToken();
        if (isComputedColumn(buff)) {
          if (buff.equalsIgnoreCase("*"))
            continue;
          colTwo.add(buff);
        }
        else {
          colOne.add(buff);
        }
      } //while
      this.jListExSR.setListData(colOne);
      // Vector.toString gives "[SUM(A), B+1]", and stripping the brackets leaves "SUM(A), B+1". An
      // empty vector gives "[]", which becomes an empty string.
      buff = colTwo.toString();
      this.jTextPaneCR.setText(buff.substring(1, buff.length() - 1));
    }
    buff = SQLParser.getClause(tmpSql, 2);
    this.jTextPaneWR.setText(buff);
    buff = SQLParser.getClause(tmpSql, 5);
    this.jListExOR.setListData(buff);
    // Always returns 1.
    return 1;

  }

  /**
   * Refills the shared column stores for tableName in the schema shown in jCBSchema, then sorts
   * jListExSL.
   */
  private void fillColumns(String tableName) throws Exception{
    columnNames.removeAllElements();
    columnListModel.removeAllElements();
    // The schema is passed first and the table second; see getColumnNames for how these reach the
    // metadata query.
    Vector v = getColumnNames(GM.getRealSchema(jCBSchema.getSelectedItem()), tableName);
    if(v != null){
    columnNames.addAll(v);
      for (int k = 0; k < v.size(); k++) {
        this.columnListModel.addElement(v.get(k));
      }
    }
    this.jListExSL.x_sort(true,true);
  }

  /**
   * Replaces the shared table combo data with the comma-separated names in tables. Null only
   * clears it. The first table's columns are then loaded.
   */
  private void loadTables(String tables) throws Exception {
    this.tableNames.removeAllElements();
    this.tableComboModel.removeAllElements();
    if(tables == null)return;
    // With "T1,T2", tableNames becomes T1 and T2 and the columns of T1 are loaded.
    Vector v = new Section(tables, ',', false, false).sections;
    tableNames.addAll(v);
    for (int k = 0; k < v.size(); k++) {
      this.tableComboModel.addElement(v.get(k).toString());
    }
    if (this.tableNames.size() > 0) {
      refreshColumns((String)tableNames.get(0));
    }
  }

  /**
   * Writes back the edits of the tab being left, and remembers the newly selected tab as the next
   * one to leave.
   */
  class TabChangeListener implements ChangeListener {
    /**
     * Index of the tab the user is leaving; it starts at the table tab, which jbInit selects.
     */
    int oldIndex = 0;

    TabChangeListener(){}


    public void stateChanged(ChangeEvent e) {
      // Leaving the table tab rebuilds the table combos from the chosen tables list. The getClause
      // call's result is not used.
      switch (oldIndex) {
        case TAB_FROM:
          //doFromChange
          SQLParser.getClause(jTextPaneSql.getText(), 1);
          fromClause = jListExFR.totalItems();
          try{
            loadTables(fromClause);
          }catch(Exception x){
            GM.showException(x);
          }
          break;
        // Leaving the SQL tab re-parses the statement into the other tabs, but only if keys were
        // pressed there.
        case TAB_SQL:
          if(sqlEdited){
            sqlEdited = false;
            try{
              refreshFromSql();
            }catch(Exception x){
              GM.showException(x);
            }
          }
          break;
        // All other tabs, the parameter tab included, go through generateSql.
        default:
          generateSql(oldIndex);
      }
      oldIndex = jTabbedPaneSql.getSelectedIndex();
    }
  }


  /**
   * Reloads the shared columns whenever a different table is selected in a combo it is registered
   * on.
   */
  class TableChanged implements ItemListener {
    private DialogSeriesSQL executor = null;

    public TableChanged(DialogSeriesSQL executor) {
      this.executor = executor;
    }

    /**
     * Invoked when an item has been selected or deselected.
     * The code written for this method performs the operations
     * that need to occur when an item is selected (or deselected).
     */

    public void itemStateChanged(ItemEvent event) {
      int state = event.getStateChange();
      // Deselection events are ignored, so each change of table triggers a single refresh.
      if (state == ItemEvent.SELECTED && executor != null) {
        JComboBoxEx jcb = (JComboBoxEx) event.getSource();
        try {
          executor.refreshColumns( (String) jcb.x_getSelectedItem());
        } catch (Exception x) {
          GM.showException(x);
        }
      }
    }

  }
}
