/*
 * Edits a Param whose value is either an in-memory Table (tableMode true) or a ComputeTable that
 * describes a database query (tableMode false), using one grid per tab for normal fields, aliases,
 * data or filter/order, levels and foreign-key mappings. The constructor builds the components,
 * then loads the existing value into the grids and fills the drop-downs, with `initializing` set
 * so listeners fired during loading do nothing. Later user edits reach handlers that call the
 * abstract editChanged and refreshExpression, which rebuilds a ComputeTable from the grids to show
 * its expression. In table mode, adding or deleting fields, aliases and data rows also changes the
 * Table at once. getParam writes the result back: in table mode it applies the remaining settings
 * to the Table, otherwise it stores a freshly built ComputeTable and its expression.
 */
package com.valtavan.ide.common.control;

import com.valtavan.app.common.Section;
import com.valtavan.common.RalnetiaConfig;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.ComputeTable;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Description;
import com.valtavan.dm.Dictionary;
import com.valtavan.dm.EditRefList;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Session;
import com.valtavan.dm.Space;
import com.valtavan.dm.SpaceManager;
import com.valtavan.dm.Table;
import com.valtavan.dm.Where;
import com.valtavan.ide.common.ConfigOptions;
import com.valtavan.ide.common.DataSource;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.dialog.DialogDescription;
import com.valtavan.ide.common.dialog.DialogExpRow;
import com.valtavan.ide.common.dialog.DialogRQExpFree;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.util.Variant;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class PanelEditTable extends JPanel {
  //变量定义
  private final byte COL_INDEX = 0;
  /**
   * Column indexes of normalTable; column 0 is the row-index column set by initTable, and column
   * COL_EXP + 1 (index 5) holds each row's Description object, which the renderer, validate,
   * refreshDataTable and collectDescriptions all read.
   */
  private final byte COL_NAME = 1;
  private final byte COL_CHECK = 2;
  private final byte COL_ALIAS = 3;
  private final byte COL_EXP = 4;
  //normalTable
  private final byte TAB_NORMAL = 0;
  //aliasTabel
  private final byte TAB_ALIAS = 1;
  //filterTable orderTable
  private final byte TAB_PARAM = 2;
  //orderTable
  private final byte TAB_ORDER = 3;
  //layerTable switchTable convertTable
  private final byte TAB_LEVEL = 4;
  /**
   * Tab positions as built in initComponents: 0 normal, 1 alias, 2 data (table mode) or
   * filter/order (compute mode), 3 layer, and 4 foreign-key mapping in compute mode only; every
   * getSelectedIndex comparison in the class relies on these positions.
   */
  private final byte TAB_FK = 5;
  //resource
  private MessageManager messages = IdeCommonMessage.get();
  //data table
  private final String indexColumnTitle = messages.getMessage("paneledittable.index");
  /**
   * Appended to the message-supplied header list of normalTable; the four-argument constructor
   * hides this column, the five-argument one keeps it visible.
   */
  private final String styleColumnName = "风格";
  /**
   * Also appended to the header list; initComponents always hides it.
   */
  private final String descColumnName = "DESC";
  /**
   * Grid of normal fields: name, primary-key check box, description name and a description marker,
   * with the Description object kept in a further column.
   */
  private JTableEx normalTable = new JTableEx(messages.getMessage("paneledittable.tablenormal")
        + styleColumnName + "," + descColumnName){
    // Stretches the grid to the viewport only while its preferred width is smaller; once wider it
    // keeps its own width, so with AUTO_RESIZE_OFF a horizontal scroll bar appears. Every grid
    // below overrides this the same way.
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
    // Shows a tooltip only over the name column, taken from the caption of that field's
    // Description in the loaded Table's DataStruct; any missing link in that chain gives no
    // tooltip.
    public String getToolTipText(MouseEvent e) {
      java.awt.Point p = e.getPoint();
      int rowIndex = rowAtPoint(p);
      int colIndex = columnAtPoint(p);
      if (rowIndex >= 0 && colIndex == COL_NAME) {
        if (table == null) return null;
        String name = (String)getValueAt(rowIndex, colIndex);
        if (name == null) return null;
        DataStruct ds = table.dataStruct();
        if (ds == null) return null;
        Description desc = ds.getDescription(name);
        if (desc != null && desc.getCaption() != null) return desc.getCaption();
        return null;
      } else {
        return null;
      }
    }
  };

  /**
   * The data tab exists only in table mode and sits at position 2, where compute mode puts the
   * filter tab instead.
   */
  private final byte DATA_TAB_INDEX = 2;
  //alias table
  private JTableEx aliasTable = new JTableEx(messages.getMessage("paneledittable.tablealias")){
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
  };
  /**
   * Alias grid columns: name at 1, expression at 2. COL_NAME is also 1, so code that reads
   * aliasTable with COL_NAME reads the alias name.
   */
  final byte ALIAS_COL = 1;
  //filter table
  private JTableEx paramTable = new JTableEx(messages.getMessage("paneledittable.tableparam")){
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
  };
  //orderTable
  final byte ORDER_COL = 2;
  private JTableEx orderTable = new JTableEx(messages.getMessage("paneledittable.tableorder")){
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
  };
  //layer table
  private final byte LEVEL_COL = 1;
  private JTableEx levelTable = new JTableEx(messages.getMessage("paneledittable.tablelevel")){
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
  };
  /**
   * Used only in compute mode, to place the read-only expression text below the tabs.
   */
  private JSplitPane splitPane = new JSplitPane();
  private JTabbedPane tabbedPane = new JTabbedPane();
  //表达式TextArea
  private JTextArea expressionArea = new JTextArea();
  //data table
  private JTableEx dataTable;
  //dsCombox
  private JComboBoxEx dataSourceCombo = new JComboBoxEx();
  //namefieldCombox
  private JComboBoxEx nameFieldCombo = new JComboBoxEx();
  //tableCombox
  private JComboBoxEx tableCombo = new JComboBoxEx();
  //变量名
  private JTextField nameField = new JTextField();
  //layerSortCheck
  private JCheckBox sortCheck = new JCheckBox(messages.getMessage("paneledittable.layersort"));
  //whereField
  private JTextField whereField = new JTextField();
  //编辑条件Button
  private JButton editButton = new JButton(messages.getMessage("paneledittable.edit"));
  //向上向下按钮
  private JButton upButton;
  private JButton downButton;
  //switch convert radio
  private JRadioButton switchRadio = new JRadioButton(messages.getMessage("paneledittable.switch"));
  private JRadioButton convertRadio = new JRadioButton(messages.getMessage("paneledittable.convert"));
  /**
   * Card names that switch cardPanel between the switch grid and the convert grid.
   */
  private final String SWITCH_CARD = "switch";
  private final String CONVERT_CARD = "convert";
  private JPanel cardPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private JScrollPane switchScroll = new JScrollPane();
  private JScrollPane convertScroll = new JScrollPane();
  //switchTable
  private final byte SWITCH_COL = 2;
  private JTableEx switchTable = new JTableEx(messages.getMessage("paneledittable.tableswitch")) {
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
  } ;
  //convertTable
  private final byte CONVERT_COL = 3;
  private JTableEx convertTable = new JTableEx(messages.getMessage("paneledittable.tableconvert")){
    public boolean getScrollableTracksViewportWidth() {
      return (getPreferredSize().width < getParent().getWidth());
    }
  } ;
  /**
   * True while the constructor or refreshNameFieldCombo fills components; most handlers return at
   * once while it is set, so programmatic changes are not reported through editChanged.
   */
  private boolean initializing = false;
  private SpaceManager spaceManager;
  //创建循环序列或字段存储表表记录数据 true:table false:ComputeTable
  private boolean tableMode;
  /**
   * Names the edited variable may not take; validate(true) rejects a name found here, so it must
   * be non-null when checkData runs.
   */
  private Vector existingNames;
  private Param param;
  /**
   * Column names of the selected database table, reloaded by loadColumnNames; also the first
   * source of names for new normal rows.
   */
  private Vector columnNames;
  /**
   * The Table being edited in table mode; alterFields and applyAliases change its structure while
   * the user edits, and addRow and deleteRows change its records.
   */
  private Table table;
  //排序标志
  private final int SORT_NONE = 0;
  /**
   * Match the keys of the order drop-down built in initComponents (0 none, 1 ascending, -1
   * descending).
   */
  private final int SORT_ASC = 1;
  private final int SORT_DESC = -1;
  /**
   * Holds either a Where returned by DialogExpRow or a plain String from DialogRQExpFree or the
   * loaded ComputeTable; editWhereExpression checks which one it is.
   */
  private Object whereObject;
  /**
   * Makes the switch and convert radio buttons mutually exclusive, so buildComputeTable saves only
   * one kind of mapping.
   */
  ButtonGroup modeGroup = new ButtonGroup();

  /**
   * Construct for panel table
   * @param param  编辑的变量 值是字段存储表或单字段存储表，逻辑存储表
   * @param existingNames Vector 现有变量名列表
   */
  public PanelEditTable(Param param, Vector existingNames, SpaceManager sm, boolean tableMode) {
    // Delegates with no style list, which installs an empty description drop-down, then hides the
    // style column.
    this(param, existingNames, sm, tableMode, null);
    normalTable.setColumnVisible(styleColumnName, false);
  }

  /**
   * Constructor
   * @param param  编辑的变量
   * @param existingNames  现有变量名列表
   * @param sm SpaceManager
   * @param tableMode boolean
   * @param formStyles Vector 增加样式编辑格式
   */
  public PanelEditTable(Param param, Vector existingNames, SpaceManager sm, boolean tableMode, Vector formStyles) {
    super();
    try {
      // Set before anything is filled so that combo and table events raised while loading do not
      // call editChanged.
      initializing = true;
      this.param = param;
      this.existingNames = existingNames;
      this.spaceManager = sm;
      this.tableMode = tableMode;
      // Installs the description-name drop-down on COL_ALIAS before the rest of the grid is
      // configured.
      setDescNames(formStyles);
      // Must run before loading, because the tabs and layout depend on tableMode and the load
      // methods write into these components.
      initComponents();
      if (tableMode){
        // In table mode the Param's value must be a Table, or this cast throws and the panel stays
        // partly filled.
        table = (Table) param.getValue();
        loadFromTable();
      }else{
        loadFromComputeTable();
      }
      // Runs after loading because the name and level drop-downs are built from the rows just
      // loaded.
      initValues();
    }catch(Exception x) {
      // Errors are shown, not rethrown, so the panel can be constructed with partial content.
      GM.showException(x);
    }finally {
      initializing = false;
    }
  }

  /**
   * 应用别名字段
   * 每行代表一个别名字段
   */
  final void applyAliases(){
    if(!validate(false))return;//如果验证失败，则返回
    if(table==null)return;//如果Table值不存在，则返回
    int aliasCount=aliasTable.getRowCount();//得到别名的行数
    String[] aliasFields=null;
    String[] aliasExps=null;
    Section sour=null;
    if(table.dataStruct().getAliasNames()!=null)//如果存在别名
      table.dsc(table.dataStruct().getAliasNames(),null);
    if(aliasCount>0){//如果别名表有行数据
      String[] aliasFields2 = new String[aliasCount];
      String[] aliasExps2 = new String[aliasCount];
      for(int i=0;i <aliasCount;i++){
        aliasFields2[i]=(String)aliasTable.data.getValueAt(i,ALIAS_COL);
        aliasExps2[i] = (String)aliasTable.data.getValueAt(i, ALIAS_COL + 1);
        try {
          sour.removeSection(aliasFields2[i]);
        }catch (Exception e) {
        }
      }
      table.dsc(aliasFields2,aliasExps2);
    }
  }

  /**
   * 根据行的描述名查找字段描述，并显示
   * @param row int
   */
  private void resolveDescription(int row){
    if(!StringUtils.isValidString(normalTable.data.getValueAt(row, COL_ALIAS)))return;
    String name = (String)normalTable.data.getValueAt(row, COL_ALIAS);
    if(spaceManager == null)return;
    int count = spaceManager.count();
    for(int i=0;i<count;i++){
      Space sp = spaceManager.get(i);
      if(sp == null)continue;
      Dictionary dict = sp.getDictionary();
      if(dict == null)continue;
      Description desc = dict.get(name);
      if(desc != null){
        normalTable.data.setValueAt(desc, row, COL_EXP + 1);
        break;
      }
    }
  }

  /**
   * Copies the order grid into the ComputeTable as parallel name and direction arrays; an empty
   * grid clears the order with two nulls.
   */
  private void applyOrderBys(ComputeTable ct){
    int rowCount = 0;
    rowCount = orderTable.getRowCount();
    if(rowCount == 0){
      ct.setOrderBys(null, null);
      return;
    }
    String[] names = new String[rowCount];
    int[] order = new int[rowCount];
    for(int i=0;i<rowCount;i++){
      names[i] = (orderTable.data.getValueAt(i, 1)==null)?
                 null:
                 (String)orderTable.data.getValueAt(i, 1);
      // A row with no direction keeps the int default 0, the same as the "none" key, so names [a,
      // b] with directions [1, empty] become orders [1, 0].
      if (orderTable.data.getValueAt(i, 2) != null){
        order[i] = ((Integer)orderTable.data.getValueAt(i, 2)).intValue();
      }
    }
    ct.setOrderBys(names, order);
  }

  /**
   * Shared grid setup: one selected row, fixed row height, no column reordering, column 0 as the
   * index column and one click to start editing.
   */
  private void initTable(JTableEx table){
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setRowHeight(20);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.getTableHeader().setReorderingAllowed(false);
    table.setIndexCol(COL_INDEX);
    table.setClickCountToStart(1);
  }

  void onEditWhere(ActionEvent e) {
    if(initializing)return;
    editWhereExpression();
  }

  void onTableComboChanged(ItemEvent e) {
    if(initializing)return;
    // Commits any cell still being edited so the following refresh reads the typed value.
    normalTable.acceptText();
    aliasTable.acceptText();
    refreshColumnDropDowns();
    onDataChanged();
  }

  void onWhereKey(KeyEvent e) {
    if(initializing)return;
    // keyReleased runs after the typed character reaches the field, so the parameter rows follow
    // the current text.
    updateParams();
  }

  /**
   * Opens the where editor on a left double click; unlike the other handlers this one does not
   * check initializing.
   */
  void onWhereMouse(MouseEvent e) {
    if(e.getButton() == e.BUTTON1 && e.getClickCount() == 2){
      editWhereExpression();
    }
  }

  /**
   * True when the name appears in the name column of either the normal grid or the alias grid;
   * blank cells are skipped.
   */
  private boolean containsName(String name){
    for(int r=0;r<normalTable.getRowCount();r++){
      if(!StringUtils.isValidString(normalTable.data.getValueAt(r, COL_NAME)))continue;
      if(name.equals(normalTable.data.getValueAt(r, COL_NAME)))return true;
    }

    for(int r=0;r<aliasTable.getRowCount();r++){
      if(!StringUtils.isValidString(aliasTable.data.getValueAt(r, COL_NAME)))continue;
      if(name.equals(aliasTable.data.getValueAt(r, COL_NAME)))return true;
    }

    return false;
  }

  /**
   * 改变仓库内相应表字段集
   * @param oldName String
   * @param newName String
   * @return boolean
   */
  private boolean alterFields(String newName, String oldName){
    if(!StringUtils.isValidString(newName) && !StringUtils.isValidString(oldName))return false;
    String[] newFields = null, oldFields = null;
    int rows = normalTable.getRowCount();
    if(rows<0)return false;
    if(!StringUtils.isValidString(newName) ||
        (table != null &&
         table.dataStruct() != null &&
         table.dataStruct().getNormalFieldCount() > 0)){
      String[] fields = table.dataStruct().getNormalFieldNames();
      // Rename: both arrays are copies of the current fields and only the new one gets newName at
      // oldName's position; if oldName is not found the two arrays are identical.
      if(StringUtils.isValidString(oldName) && StringUtils.isValidString(newName)){
        newFields = new String[fields.length];
        oldFields = new String[fields.length];
        int idx = -1;
        for(int i=0;i<fields.length;i++){
          if(oldName.equals(fields[i])){
            idx = i;
            break;
          }
        }
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        System.arraycopy(fields, 0, oldFields, 0, fields.length);
        if(idx > -1){
          newFields[idx] = newName;
        }
      }else if(StringUtils.isValidString(oldName)){
        //删除字段
        newFields = new String[fields.length - 1];
        oldFields = new String[fields.length - 1];
        int idx = -1;
        for(int i=0;i<fields.length;i++){
          if(oldName.equals(fields[i])){
            idx = i;
            break;
          }
        }
        if(idx < 0)return false;
        if(idx > 0){
          //copy idx - 1
          System.arraycopy(fields, 0, newFields, 0, idx);
          System.arraycopy(fields, 0, oldFields, 0, idx);
        }
        if(idx != fields.length - 1){
          //copy fields.length - idx - 1
          System.arraycopy(fields, idx + 1, newFields, idx, fields.length - 1 - idx);
          System.arraycopy(fields, idx + 1, oldFields, idx, fields.length - 1 - idx);
        }
      }else{
        //增加字段
        oldFields = new String[fields.length + 1];
        newFields = new String[oldFields.length];
        System.arraycopy(fields, 0, oldFields, 0, fields.length);
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        newFields[fields.length] = newName;
      }
    }else{
      // Reached when a name is added and there is no Table with normal fields yet; a new one-field
      // Table replaces the field and alter is not called.
      table = new Table(new String[]{newName});
      return true;
    }
    try {
      // Failures in alter are shown and reported as false; the grid row has already been added or
      // is removed by the caller either way.
      table.alter(newFields, oldFields);
      return true;
    }catch (Exception e) {
      GM.showException(e);
    }
    return false;
  }

  /**
   * On each tab switch, commits pending edits and rebuilds the name-based drop-downs, since fields
   * or aliases may have been renamed on another tab.
   */
  void onTabChanged(ChangeEvent e) {
    if(initializing)return;
    normalTable.acceptText();
    aliasTable.acceptText();
    Vector levNames = getAllNames();
    levelTable.setColumnDropDown(LEVEL_COL, levNames, levNames);
    refreshNameFieldCombo();
    // Index 4 is the foreign-key tab in compute mode; both mapping grids get the current normal
    // field names as choices for their column 1.
    if(tabbedPane.getSelectedIndex() == TAB_LEVEL){
      int rowCount = normalTable.getRowCount();
      Vector sels = new Vector();
      for(int i=0;i<rowCount;i++){
        Object obj = normalTable.data.getValueAt(i, COL_NAME);
        if(!StringUtils.isValidString(obj))continue;
        sels.add(obj);
      }
      //加载字段到switchtable
      switchTable.setColumnDropDown(SWITCH_COL - 1, sels, sels);
      convertTable.setColumnDropDown(CONVERT_COL - 2, sels, sels, true);
    }
    // The data tab is rebuilt from the Table each time it is shown, so structure changes made on
    // other tabs appear there.
    if(tableMode && tabbedPane.getSelectedIndex() == DATA_TAB_INDEX){
      refreshDataTable();
    }
  }

  /**
   * 验证表达式
   */
  private boolean validate(boolean bCheckOther){
    normalTable.acceptText();
    aliasTable.acceptText();
    levelTable.acceptText();
    // Shared by normal and alias rows, so an alias may not reuse a normal field name; messages
    // give 1-based row numbers (i + 1).
    HashSet nameSet = new HashSet();
    //遍历普通行
    int rowCount = normalTable.getRowCount();
    if(rowCount > 0){
      for(int i=0;i<rowCount;i++){
        Object obj = normalTable.data.getValueAt(i, COL_NAME);
        if(!StringUtils.isValidString(obj)){
          tabbedPane.setSelectedIndex(0);
          if(bCheckOther) JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.emptyname", String.valueOf(i + 1)));
          return false;
        }
        if(nameSet.contains(obj)){
          //名字重复
          tabbedPane.setSelectedIndex(0);
          if(bCheckOther)JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.existname", String.valueOf(i + 1)));
          return false;
        }
        nameSet.add(obj);
      }
    }else if(bCheckOther){
      // With no normal rows, choosing OK adds one row and validation continues; cancel or closing
      // the dialog fails. In silent mode an empty grid passes.
      int dialogRet = JOptionPane.showOptionDialog(GV.appFrame,
                                               messages.getMessage("paneledittable.norow"),
                                               messages.getMessage("public.prompt"),
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null,
                                               new String[]{messages.getMessage("public.ok"), messages.getMessage("public.cancel")},
                                               messages.getMessage("public.ok"));
      switch(dialogRet){
        case 0://yes
          //add a row
          tabbedPane.setSelectedIndex(0);
          addRow();
          break;
        case 1://no
          return false;
        default:
          return false;
      }
    }
    //遍历别名行
    int aliasCount = aliasTable.getRowCount();
    if(aliasCount > 0){
      for(int i=0;i<aliasCount;i++){
        Object obj = aliasTable.data.getValueAt(i, COL_NAME);
        //需要验证名称是否重复
        if(!StringUtils.isValidString(obj)){//未输入字段名
          tabbedPane.setSelectedIndex(1);
          if(bCheckOther)JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.emptyalias", String.valueOf(i + 1)));
          return false;
        }
        if(nameSet.contains(obj)){
          tabbedPane.setSelectedIndex(1);
          if(bCheckOther)JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.existalias", String.valueOf(i + 1)));
          return false;
        }
        nameSet.add(obj);
        //验证表达式是否为空
        obj = aliasTable.data.getValueAt(i, ALIAS_COL + 1);
        if(!StringUtils.isValidString(obj)){
          tabbedPane.setSelectedIndex(1);
          if(bCheckOther)JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.emptyaliasexp", String.valueOf(i + 1)));
          return false;
        }
      }
    }

    if(bCheckOther){
      //变量名是否为空
      String name = nameField.getText();
      if(!StringUtils.isValidString(name)){
        tabbedPane.setSelectedIndex(0);
        JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("panelseries.emptyname"));
        return false;
      }
      //变量名是否重复
      if(existingNames.contains(name)){
        tabbedPane.setSelectedIndex(0);
        JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("panelvariable.existname", name));
        return false;
      }

      // Only compute mode needs a data source and valid order names.
      if(!tableMode){
        //验证数据源
        String dsName = getDataSourceName();
        if(!StringUtils.isValidString(dsName)){
          tabbedPane.setSelectedIndex(0);
          JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.emptyds"));
          return false;
        }

        //验证排序
        if(!orderTable.verifyColumnData(1, messages.getMessage("public.name"))){
          tabbedPane.setSelectedIndex(TAB_PARAM);
          return false;
        }

      }
      //验证名字字段
      Object nameField = nameFieldCombo.getSelectedItem();
      if(StringUtils.isValidString(nameField)){
        Vector allNames = getAllNames();
        if(!allNames.contains(nameField)){
          tabbedPane.setSelectedIndex(0);
          JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.errornamefield"));
          return false;
        }
      }
      //验证参数是否为空
      paramTable.acceptText();
      for(int i=0;i<paramTable.getRowCount();i++){
        if(!StringUtils.isValidString(paramTable.data.getValueAt(i, COL_NAME))){
          JOptionPane.showMessageDialog(GV.appFrame,
                                        messages.getMessage("paneledittable.emptywhereparam", String.valueOf(i + 1)));
          return false;
        }
      }
      //验证switch字段
      HashSet nameSet0 = null;
      // Only the grid of the selected mapping kind is checked; each needs unique non-blank field
      // names and a referenced sequence, and convert rows also the original field names.
      if(switchRadio.isSelected()){
        switchTable.acceptText();
        nameSet0 = new HashSet();
        for(int i=0;i<switchTable.getRowCount();i++){
          Object obj = switchTable.data.getValueAt(i, 1);
          if(!StringUtils.isValidString(obj)){//tab
            tabbedPane.setSelectedIndex(4);
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.emptyname", String.valueOf(i + 1)));
            return false;
          }
          if(nameSet0.contains(obj)){
            tabbedPane.setSelectedIndex(4);//tab
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.existname", String.valueOf(i + 1)));
            return false;
          }
          nameSet0.add(obj);
          obj = switchTable.data.getValueAt(i, 2);
          if(!StringUtils.isValidString(obj)){//参照表字段
            tabbedPane.setSelectedIndex(4);
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.emptymaintable", String.valueOf(i + 1)));
            return false;
          }
        }
      }else{
        convertTable.acceptText();
        nameSet0 = new HashSet();
        for(int i=0;i<convertTable.getRowCount();i++){
          Object obj = convertTable.data.getValueAt(i, 1);
          if(!StringUtils.isValidString(obj)){//tab
            tabbedPane.setSelectedIndex(4);
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.emptyname", String.valueOf(i + 1)));
            return false;
          }
          if(nameSet0.contains(obj)){
            tabbedPane.setSelectedIndex(4);//tab
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.existname", String.valueOf(i + 1)));
            return false;
          }
          nameSet0.add(obj);
          obj = convertTable.data.getValueAt(i, 2);
          if(!StringUtils.isValidString(obj)){//参照表字段
            tabbedPane.setSelectedIndex(4);
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.emptymaintable", String.valueOf(i + 1)));
            return false;
          }
          obj = convertTable.data.getValueAt(i, 3);
          if(!StringUtils.isValidString(obj)){//原字段名称
            tabbedPane.setSelectedIndex(4);
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.emptymapfield", String.valueOf(i + 1)));
            return false;
          }
        }
      }
      //验证style
      for(int i = 0; i < normalTable.getRowCount(); i++){
        if(normalTable.data.getValueAt(i, COL_EXP + 1) != null){
          if(!StringUtils.isValidString(normalTable.data.getValueAt(i, COL_ALIAS))){//描述名
            tabbedPane.setSelectedIndex(TAB_NORMAL);
            JOptionPane.showMessageDialog(GV.appFrame,
                                          messages.getMessage("paneledittable.emptydescname", String.valueOf(i + 1)));
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * 向表格中添加层次列表
   * @param parameter String[]
   */
  private void addLevels(String[] parameter){
    if(parameter == null)return;
    for(int i=0;i<parameter.length;i++){
      levelTable.addRow();
      levelTable.setValueAt(parameter[i], i, LEVEL_COL);
    }
  }

  /**
   * 向表格中添加别名
   * @param fields String[]
   * @param exps String[]
   */
  private void addAliases(String[] fields, String[] exps){
    if(fields == null)return;
    for(int i=0;i<fields.length;i++){
      aliasTable.addRow();
      aliasTable.data.setValueAt(fields[i], i, ALIAS_COL);
      aliasTable.data.setValueAt(exps[i], i, ALIAS_COL + 1);
    }
  }

  /**
   * Loads normal fields into an empty grid: the check box is set when the field is in primaries,
   * the description name comes from the parallel descs array, and resolveDescription then attaches
   * a matching Description.
   */
  private void addNormalFields(String[] fields, String[] primaries, String[] descs){
    if(fields == null)return;
    Section sec = null;
    if(primaries != null){
      sec = new Section(primaries);//主键
    }
    for(int i=0;i<fields.length;i++){
      normalTable.addRow();
      normalTable.data.setValueAt(fields[i], i, COL_NAME);
      //选择列
      Boolean bValue = Boolean.FALSE;
      if(sec != null){
        if(sec.containsSection(fields[i])){
          bValue = Boolean.TRUE;
        }
      }
      normalTable.data.setValueAt(bValue, i, COL_CHECK);
      if (descs != null) normalTable.data.setValueAt(descs[i], i, COL_ALIAS);
      //个性描述
      resolveDescription(i);
    }
  }

  /**
   * 区域内单字段表
   */
  private void fillParamDropDowns(){
    if(spaceManager == null)return;
    int count = spaceManager.count();
    Vector seqs = new Vector();
    Vector pSeqs = new Vector();
    for(int i=0;i<count;i++){
      Space space = spaceManager.get(i);
      if(space == null)continue;
      ParamList paramList = space.getParamList();
      if(paramList == null)continue;
      //添加单字段表
      int size = paramList.count();
      for(int j=0;j<size;j++){
        Param p = paramList.get(j);
        if(p.getValue() instanceof Sequence){
          Sequence seq = (Sequence)p.getValue();
          if(!seq.isPmt())continue;
          if(seq.dataStruct() == null)continue;
          pSeqs.add(p.getName());
          String[] primary = seq.dataStruct().getPrimary();
          if(primary == null || primary.length != 1)continue;
          //主键字段为一
          seqs.add(p.getName());
        }else if(p.getEditValue() instanceof ComputeTable){
          pSeqs.add(p.getName());
          ComputeTable seq = (ComputeTable)p.getEditValue();
          String[] primary = seq.getPrimarys();
          if(primary == null || primary.length != 1)continue;
          //主键字段为一
          seqs.add(p.getName());
        }
      }
    }
    // With no candidates the existing drop-downs are left unchanged.
    if(pSeqs.isEmpty())return;
    switchTable.setColumnDropDown(SWITCH_COL, seqs, seqs, true);
    convertTable.setColumnDropDown(CONVERT_COL - 1, pSeqs, pSeqs, true);
  }

  void onConvertDelete(ActionEvent e) {
    convertTable.deleteSelectedRows();
  }

  /**
   * 从逻辑存储表加载数据
   */
  private void loadFromTable(){
    if(table == null)return;
    DataStruct ds =null;
    //专有属性
    if((ds = table.dataStruct()) == null)return;
    addNormalFields(ds.getNormalFieldNames(), ds.getPrimary(), ds.getDesc());
    nameFieldCombo.setSelectedItem(table.getNameField());
    addAliases(ds.getAliasNames(), ds.getAliasExpStrings());
    refreshDataTable();
    addLevels(table.getLevelInfo());
  }

  /**
   * Shows the switch card and reports a change only when that grid has rows; the expression is
   * rebuilt either way, since buildComputeTable reads the selected radio.
   */
  void onSwitchSelected(ActionEvent e) {
    cardLayout.show(cardPanel, SWITCH_CARD);
    if(switchTable.getRowCount() > 0)editChanged();
    refreshExpression();
  }

  /**
   * 加载字段名到普通字段
   */
  private void loadFromComputeTable(){
    switchRadio.setSelected(true);
    //专有属性
    ComputeTable ct = (ComputeTable)param.getEditValue();
    if(ct == null)return;
    expressionArea.setText(ct.getExpression());
    //加载数据源
    if(GV.dsModel != null){
      //数据源
      Vector dsVector = GV.dsModel.listNames();
      //先校验数据源是否存在
      Object selectedDs = dataSourceCombo.getSelectedItem();
      // Replaces the data-source list, then keeps the earlier selection or falls back to the
      // active source; the stored source name chosen next takes precedence over both.
      dataSourceCombo.x_setData(dsVector, dsVector);
      if(!StringUtils.isValidString(selectedDs)){
        if(GV.dsActive != null)dataSourceCombo.setSelectedItem(GV.dsActive.getName());
      }else{
        dataSourceCombo.setSelectedItem(selectedDs);
      }
      dataSourceCombo.setSelectedItem(ct.getDbName());
      // The table list depends on the selected source and the column drop-downs depend on the
      // table, so these three steps must stay in this order; without dsModel all three combos stay
      // empty.
      refreshTableCombo();
      tableCombo.setSelectedItem(ct.getTableName());
      refreshColumnDropDowns();
    }
    whereField.setText(ct.getWhere());
    // Keeps the where text as a String until the row-expression dialog replaces it with a Where.
    whereObject = ct.getWhere();
    String[] params = ct.getParams();
    if(params != null){
      paramTable.removeAllRows();
      for(int i=0;i<params.length;i++){
        paramTable.addRow();
        paramTable.data.setValueAt(params[i], i, 1);
      }
    }
    sortCheck.setSelected(ct.isSort());
    addNormalFields(ct.getNormalNames(), ct.getPrimarys(), ct.getDescs());
    //别名
    addAliases(ct.getAliasNames(), ct.getAliasExps());
    //order by
    String[] orderNames = ct.getOrderByNames();
    int[] orders = ct.getOrders();
    if(orderNames != null){
      for(int i=0;i<orderNames.length;i++){
        orderTable.addRow();
        orderTable.data.setValueAt(orderNames[i], i, 1);
        // The orders array is read at the same index, so it must be at least as long as
        // orderNames.
        orderTable.data.setValueAt(new Integer(orders[i]), i, 2);
      }
    }
    addLevels(ct.getLevels());
    nameFieldCombo.setSelectedItem(ct.getNameField());
    //switch
    String[] fkNamesSwitch = ct.getFkNamesSwitch();
    // Switch mappings win: convert rows are loaded only when there are no switch names, matching
    // buildComputeTable, which saves only one kind.
    if(fkNamesSwitch != null && fkNamesSwitch.length > 0){
      String[] mainSeries = ct.getMainSeriesSwitch();
      for(int i=0;i<fkNamesSwitch.length;i++){
        switchTable.addRow();
        switchTable.data.setValueAt(fkNamesSwitch[i], i, 1);
        switchTable.data.setValueAt(mainSeries[i], i, 2);
      }
    }else{
      //convert
      String[] convertNames = ct.getFkNamesConvert();
      if(convertNames != null && convertNames.length > 0){
        convertRadio.setSelected(true);
        cardLayout.show(cardPanel, CONVERT_CARD);
        String[] mainSeries = ct.getMainSeriesConvert();
        String[][] oldNames = ct.getOldNamesConvert();
        for(int i=0;i<convertNames.length;i++){
          convertTable.addRow();
          convertTable.data.setValueAt(convertNames[i], i, 1);
          convertTable.data.setValueAt(mainSeries[i], i, 2);
          // The original names of a convert row are shown as one Section string; buildComputeTable
          // parses them back with new Section(String).
          convertTable.data.setValueAt(new Section(oldNames[i]).toString(), i, 3);
        }
      }
    }
  }

  void onConvertSelected(ActionEvent e) {
    cardLayout.show(cardPanel, CONVERT_CARD);
    if(convertTable.getRowCount() > 0)editChanged();
    refreshExpression();
  }

  /**
   * Reloads the table names for the current source and reselects the previous table name.
   */
  private void refreshTableCombo(){
    Vector vector = listTableNames();
    Object oldObj = tableCombo.getSelectedItem();
    tableCombo.x_setData(vector, vector);
    tableCombo.setSelectedItem(oldObj);
    repaint();
  }

  /**
   * Returns the table names of the selected data source, or an empty Vector when no source is
   * selected, dsModel is null, the source is missing or closed, or any Throwable occurs.
   */
  private Vector listTableNames(){
    String dbName = null;
    if(StringUtils.isValidString(dataSourceCombo.getSelectedItem())){
      dbName = (String)dataSourceCombo.getSelectedItem();
    }else return new Vector();
    DataSource ds = null;
    if(GV.dsModel != null){
      try {
        ds = GV.dsModel.getDataSource(dbName);
        if (ds == null || ds.isClosed())return new Vector();
        return GM.listTableNames(ds, false, null, true);
      }catch (Throwable t) {
      }
    }
    return new Vector();
  }

  /**
   * Always starts columnNames as a new empty Vector, so callers never see null after this runs.
   * The selected table is required, but the source name comes from the data-source combo; any
   * failure leaves the list empty.
   */
  private void loadColumnNames(){
    columnNames = new Vector();
    String dbName = null;
    if(StringUtils.isValidString(tableCombo.getSelectedItem())){
      dbName = (String)dataSourceCombo.getSelectedItem();
    }else return;
    DataSource ds = null;
    if(GV.dsModel != null){
      try {
        ds = GV.dsModel.getDataSource(dbName);
        if (ds == null || ds.isClosed()) return;
        String[] columns = GM.listColumnNames(
            new DBObject(ds.getDBSession()), (String)tableCombo.getSelectedItem(), null);
        for(int f = 0; f < columns.length; f++){
          columnNames.add(columns[f]);
        }
      }catch (Throwable t) {
      }
    }
  }
  /**
   * Gives the normal grid's name column, and in compute mode the order grid's name column, the
   * current database column names as choices.
   */
  private void refreshColumnDropDowns(){
    loadColumnNames();
    normalTable.setColumnDropDown(COL_NAME, columnNames, columnNames, true);
    if(!tableMode){
      orderTable.setColumnDropDown(1, columnNames, columnNames);
    }
  }

  private String getTableName(){
    if(tableCombo.getSelectedItem() == null)return null;
    return (String)tableCombo.getSelectedItem();
  }

  private String getDataSourceName(){
    if(dataSourceCombo.getSelectedItem() == null)return null;
    return (String)dataSourceCombo.getSelectedItem();
  }

  /**
   * Collects the non-blank level names in row order; returns null, not an empty array, when there
   * are none.
   */
  private String[] getLevelNames(){
    Section sec = new Section();
    for(int i=0;i<levelTable.getRowCount();i++){
      if(!StringUtils.isValidString(levelTable.data.getValueAt(i, LEVEL_COL)))continue;
      sec.addSection((String)levelTable.data.getValueAt(i, LEVEL_COL));
    }
    return sec.size() == 0?null:sec.toStringArray();
  }

  /**
   * Writes the settings that are not changed live into the Table: name field, primary keys from
   * the check boxes, levels and description names.
   */
  private void applyToTable(){
    table.setNameField(nameFieldCombo.getSelectedItem()==null?null:(String)nameFieldCombo.getSelectedItem());
    String[] primaries = getPrimaryNames();
    table.dataStruct().setPrimary(primaries);
    table.setLevelInfo(getLevelNames(),"");
    table.setDesc(getNormalNames(),getDescNames());
  }

  /**
   * A blank source selection is replaced by the first listed source, or by a fixed literal name
   * when the list is empty, before tables and columns are reloaded.
   */
  void onDataSourceChanged(ActionEvent e) {
    if(initializing)return;
    if(!StringUtils.isValidString(dataSourceCombo.getSelectedItem())){
      if (dataSourceCombo.data.getSize() > 0) {
        dataSourceCombo.setSelectedIndex(0);
      }else dataSourceCombo.setSelectedItem("ds1");
    }
    refreshTableCombo();
    refreshColumnDropDowns();
    editChanged();
    refreshExpression();
  }

  void onKeyChanged(KeyEvent e) {
    if(initializing)return;
    editChanged();
    refreshExpression();
  }

  /**
   * 仅复制
   * @param e MouseEvent
   */
  void showPopupMenu(MouseEvent e) {
    //popup menu event
    if(e.getButton() != e.BUTTON3)return;
    JPopupMenu popMenu = new JPopupMenu();
    JMenuItem copyItem = new JMenuItem(messages.getMessage("public.copy"));
    copyItem.setIcon(GM.getMenuImageIcon("copy"));
    copyItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        //copy to clipboard
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection StrSel = new StringSelection(expressionArea.getSelectedText());
        cb.setContents(StrSel,null);
      }
    });
    popMenu.add(copyItem);
    popMenu.show(e.getComponent(),e.getX(),e.getY());
  }

  /**
   * Commits pending input, clears the grid and writes one row per value into column 1; null leaves
   * the grid empty.
   */
  private void setParamValues(String[] paramValues){
    paramTable.acceptText();
    paramTable.removeAllRows();
    if(paramValues == null)return;
    for(int i=0;i<paramValues.length;i++){
      paramTable.addRow();
      paramTable.data.setValueAt(paramValues[i], i, 1);
    }
  }

  /**
   * Maps the selected tab to its grid: tab 2 is the data grid in table mode and the order grid
   * otherwise, and tab 4 is whichever mapping grid is selected. Any other index returns null.
   */
  private JTableEx getActiveTable(){
    switch(tabbedPane.getSelectedIndex()){
      case 0:
        return normalTable;
      case 1:
        return aliasTable;
      case 2:
        if(tableMode)return dataTable;
        return orderTable;
      case 3:
        return levelTable;
      case 4:{
        if(switchRadio.isSelected()){
          return switchTable;
        }else return convertTable;
      }
    }
    return null;
  }

  /**
   * 选中列1：主序列 否则不选序列
   * @return String[]
   */
  private String[] getPrimaryNames(){
    Section sec = new Section();
    for(int i=0;i<normalTable.getRowCount();i++){
      Object obj = normalTable.data.getValueAt(i, COL_CHECK);
      if(obj == null || !(Boolean)obj)continue;
      sec.addSection((String)normalTable.data.getValueAt(i, COL_NAME));
    }
    return sec.toStringArray();
  }

  /**
   * Builds a new ComputeTable from the current grid contents on every call; refreshExpression and
   * getParam both depend on this.
   */
  private ComputeTable buildComputeTable(){
    ComputeTable ct = new ComputeTable();
    ct.setDbName(getDataSourceName());
    ct.setTableName(getTableName());
    ct.setWhere(whereField.getText());
    ct.setParams(getParamValues());
    applyOrderBys(ct);
    ct.setNormalNames(getNormalNames());
    ct.setAliasNames(getAliasNames());
    ct.setAliasExps(getAliasExps());
    ct.setPrimarys(getPrimaryNames());
    ct.setDescs(getDescNames());
    ct.setLevels(getLevelNames());
    ct.setNameField((nameFieldCombo.getSelectedItem() == null) ? null : (String)nameFieldCombo.getSelectedItem());
    ct.setSort(sortCheck.isSelected());
    //FK Configs
    ct.setFkNamesSwitch(null);
    ct.setMainSeriesSwitch(null);
    ct.setFkNamesConvert(null);
    ct.setMainSeriesConvert(null);
    ct.setOldNamesConvert(null);
    if(switchRadio.isSelected()){
      int rowCount = switchTable.getRowCount();
      String[] fkNamesSwitch = new String[rowCount];
      String[] mainSeriesSwitch = new String[rowCount];
      for(int i = 0; i < rowCount; i++){
        fkNamesSwitch[i] = (switchTable.data.getValueAt(i, SWITCH_COL - 1)==null)?null:
                           (String)switchTable.data.getValueAt(i, SWITCH_COL - 1);
        mainSeriesSwitch[i] = (switchTable.data.getValueAt(i, SWITCH_COL)==null)?
                              null:
                              (String)switchTable.data.getValueAt(i, SWITCH_COL);
      }
      ct.setFkNamesSwitch(fkNamesSwitch);
      ct.setMainSeriesSwitch(mainSeriesSwitch);
      return ct;
    }
    int rowCount = convertTable.getRowCount();
    String[] fkNamesConvert = new String[rowCount];
    String[] mainSeriesConvert = new String[rowCount];
    String[][] oldNamesConvert = new String[rowCount][];
    for(int i = 0; i < rowCount; i++){
      fkNamesConvert[i] = (convertTable.data.getValueAt(i, CONVERT_COL - 2)==null)?
                          null:
                          (String)convertTable.data.getValueAt(i, CONVERT_COL - 2);
      mainSeriesConvert[i] = (convertTable.data.getValueAt(i, CONVERT_COL - 1)==null)?
                              null:
                              (String)convertTable.data.getValueAt(i, CONVERT_COL - 1);
      oldNamesConvert[i] = (convertTable.data.getValueAt(i, CONVERT_COL)==null)?
                           null:
                           new Section((String)convertTable.data.getValueAt(i, CONVERT_COL)).
                           toStringArray();
    }
    ct.setFkNamesConvert(fkNamesConvert);
    ct.setMainSeriesConvert(mainSeriesConvert);
    ct.setOldNamesConvert(oldNamesConvert);
    return ct;
  }

  /**
   * Sets each row's Description name to its description name and, in compute mode with a table and
   * field name, binds it to that table column. Rows without a Description or name are skipped; the
   * Description objects in the grid are changed in place.
   */
  final ArrayList collectDescriptions(){
    Description desc = null;
    ArrayList formats = new ArrayList();
    int rowCount = normalTable.getRowCount();
    for(int i = 0; i < rowCount; i++){
      desc = (normalTable.data.getValueAt(i, COL_EXP + 1) == null)?
                          null:
                          (Description)normalTable.data.getValueAt(i, COL_EXP + 1);
      if(desc != null && StringUtils.isValidString(normalTable.data.getValueAt(i, COL_ALIAS))){
        desc.setName((String)normalTable.data.getValueAt(i, COL_ALIAS));
        if(!tableMode && StringUtils.isValidString(tableCombo.getSelectedItem())
           && StringUtils.isValidString(normalTable.data.getValueAt(i, COL_NAME))){
          desc.setTableCols(new String[]{(String) tableCombo.getSelectedItem(),
                            (String) normalTable.data.getValueAt(i, COL_NAME)});
        }
        formats.add(desc);
      }
    }
    return formats;
  }

  /**
   * 编辑字段格式
   */
  final void editDescription(){
    int row = normalTable.getSelectedRow();
    Description desc = null;
    if(normalTable.data.getValueAt(row, COL_EXP + 1) != null)desc = (Description)normalTable.data.getValueAt(row, COL_EXP + 1);
    // 添加行列表
    EditRefList refList = null;
    if(spaceManager != null){
      int count = spaceManager.count();
      for(int i=0;i<count;i++){
        Space space = spaceManager.get(i);
        if(space == null)continue;
        if(refList == null){
          refList = space.getEditRefList();
        }else{
          EditRefList refList0 = space.getEditRefList();
          if(refList0 == null)continue;
          int count0 = refList0.count();
          for(int j=0;j<count0;j++){
            refList.add(refList0.get(j));
          }
        }
      }
    }
    DialogDescription pDesc = new DialogDescription(refList);
    pDesc.setDescription(desc);
    pDesc.show();
    if(pDesc.getOption() == 0){
      normalTable.data.setValueAt(pDesc.getDescription(), row, COL_EXP + 1);
      editChanged();
      refreshExpression();
      resetDictionary(collectDescriptions());
    }
  }

  /**
   * 表数据变化，需要重置显示格式
   */
  final void onDataChanged(){
    //格式随数据变化
    if(initializing)return;
    if(tableMode) refreshDataTable();
    refreshNameFieldCombo();
    editChanged();
    refreshExpression();
  }

  /**
   * Rebuilds the data grid from scratch: the index column, normal fields at j + 1, then read-only
   * alias columns after them. Fields [a, b] with alias [x] give columns index, a, b, x, with x at
   * 3.
   */
  private void refreshDataTable(){
    dataTable.data.setRowCount(0);
    int colCount = dataTable.getColumnCount();
    for(int i = colCount - 1; i >= 0; i--){
      dataTable.deleteColumn(dataTable.getColumn(i));
    }
    if(table == null)return;
    //专有属性
    DataStruct ds = null;
    if((ds = table.dataStruct()) == null)return;
    String[] fields = null;
    String[] aliases = null;
    if((fields = ds.getNormalFieldNames()) != null){
      dataTable.addColumn(indexColumnTitle);
      for(int i = 0; i < fields.length; i++){
        dataTable.addColumn(fields[i]);
      }
    }
    if((aliases = ds.getAliasNames()) != null){
      for(int i = 0; i < aliases.length; i++){
        dataTable.addColumn(aliases[i]);
      }
    }
    if(dataTable.getColumnCount() > 0){
      dataTable.setIndexCol(0);
    }
    //设置列不编辑
    if(aliases != null){
      for(int i = 0; i < aliases.length; i++){
        dataTable.setColumnEditable(aliases[i], false);
      }
    }
    refreshDataEditors();
    int len = 0;
    if((len = table.length()) == 0){
      return;
    }
    // Table records are 1-based, grid rows 0-based; the grid row comes from addRow.
    for(int i = 1; i <= len; i++){
      Record rec = (Record) table.get(i);
      int addInx = dataTable.addRow();
      //普通字段
      for(int j = 0; j < fields.length; j++){
        Object value = null;
        Object tovalue = null;
        try{
          value = rec.getFieldValue(fields[j]);
          Description desc = null;
          // The format comes from the Description in normalTable row j, so grid rows must stay in
          // the same order as the Table's normal fields; a value that cannot be read or formatted
          // leaves its cell empty.
          if((desc = (Description)normalTable.data.getValueAt(j, COL_EXP + 1)) != null
             && StringUtils.isValidString(desc.getFormat())){
            tovalue = Variant.format(value, desc.getFormat());
          }else {
            tovalue = Variant.toString(value);
          }
        } catch (Exception e) {
          continue;
        }
        // Record values are shown by their display name instead of their string form.
        if(tovalue instanceof Record){
          tovalue = GM.getRecordDispName((Record) tovalue, new Context());
        }
        dataTable.data.setValueAt(tovalue, addInx, j + 1);
      }
      //别名字段
      if(aliases != null){
        for(int k = 0; k < aliases.length; k++){
          Object value = null;
          try{
            value = rec.dataStruct().getAliasValue(aliases[k], rec);
          } catch (Exception e) {
          }
          // Alias values that fail or evaluate to null leave the cell empty.
          if(value != null)
            dataTable.data.setValueAt(value, addInx, k + 1 + fields.length);
        }
      }
    }
    dataTable.repaint();
  }

  /**
   * Resets the editor of every normal-field column (1 to the field count), then applies edit
   * styles from the description names; when that call returns true the rows become 28 pixels high
   * to fit the editors.
   */
  private void refreshDataEditors(){
    if(table == null)return;
    DataStruct ds = null;
    if((ds = table.dataStruct()) == null)return;
    for(int i = 1; i <= ds.getNormalFieldCount(); i++){
      dataTable.setColumnDefaultEditor(i);
    }
    Context ctx = createContext();
    if(GM.setEditStyle(ds.getNormalFieldNames(), getDescNames(), dataTable,
                       ctx, ctx.getSemantics(), true)){
      dataTable.setRowHeight(28);
    }
    dataTable.repaint();
  }

  /**
   * Builds an evaluation Context: each open data source, except those whose DB info is a
   * RalnetiaConfig, is registered by name with its session, and a new Session carries the
   * SpaceManager.
   */
  private Context createContext(){
    Context ctx = new Context();
    try{
      //设置数据源映射
      for(int i = 0; i < GV.dsModel.size(); i++){
        DataSource data = (DataSource) GV.dsModel.getElementAt(i);
        if (data != null && !data.isClosed() && !(data.getDBInfo() instanceof RalnetiaConfig))
          ctx.setDBSession(data.getName(), data.getDBSession());
      }
    }catch (Throwable e) {
      GM.showException(e);
    }
    Session session = new Session();
    session.setSpaceManager(spaceManager);
    ctx.setSession(session);
    return ctx;
  }

  /**
   * 查找未使用的列
   * @return String
   */
  private String findUnusedColumnName(){
    if(columnNames == null)return null;
    for(int i=0;i<columnNames.size();i++){
      String colName = (String)columnNames.get(i);
      if(containsName(colName))continue;
      return colName;
    }
    return null;
  }

  /**
   * One entry per normal row, null for empty names, so it stays parallel with getDescNames and
   * getPrimaryNames' source rows.
   */
  private String[] getNormalNames(){
    int rowCount = normalTable.getRowCount();
    String[] names = new String[rowCount];
    for(int i=0;i<rowCount;i++){
      names[i]=(normalTable.data.getValueAt(i, COL_NAME)==null)?
               null:
               (String)normalTable.data.getValueAt(i, COL_NAME);
    }
    return names;

  }

  void onTableSelectAction(ActionEvent e) {
    if(initializing)return;
    editChanged();
    refreshExpression();
    refreshTableCombo();
  }

  /**
   * 刷新名称选择列表
   */
  private void refreshNameFieldCombo(){
    Object oldField = nameFieldCombo.getSelectedItem();
    Vector fields = getAllNames();
    boolean oldInitializing = initializing;
    // Set for the duration so the combo's own action events do not reach onNameFieldAction, which
    // would report a change and reload the column drop-downs.
    if(!oldInitializing)initializing = true;
    if(!fields.isEmpty())fields.insertElementAt("", 0);
    nameFieldCombo.setListData(fields);
    if(oldField == null || !fields.contains(oldField)){
      nameFieldCombo.setSelectedItem("");
    }else nameFieldCombo.setSelectedItem(oldField);
    if(!oldInitializing)initializing = oldInitializing;
  }

  /**
   * Normal names followed by alias names, blanks skipped; duplicates are kept, since validate
   * reports them instead.
   */
  final Vector getAllNames(){
    int rowCount = normalTable.getRowCount();
    Vector names = new Vector();
    Object value = null;
    for(int i=0;i<rowCount;i++){
      value = normalTable.data.getValueAt(i, COL_NAME);
      if(!StringUtils.isValidString(value))continue;
      names.add(value);
    }
    int aliasRowCount = aliasTable.getRowCount();
    for(int i = 0; i < aliasRowCount; i++){
      value = aliasTable.data.getValueAt(i, COL_NAME);
      if(!StringUtils.isValidString(value))continue;
      names.add(value);
    }
    return names;
  }

  /**
   * Opens one of two where editors depending on ConfigOptions.bRowExp, giving both the current
   * database column names.
   */
  private void editWhereExpression(){
    String [] fieldNames = null;
    if (columnNames != null) {
      fieldNames = new String[columnNames.size()];
      for(int i=0; i<columnNames.size(); i++)
        fieldNames[i] = (String)columnNames.get(i);
    }
    if (ConfigOptions.bRowExp) {
      DialogExpRow dlg = new DialogExpRow();
      //设置上下文环境
      dlg.setContext(createContext());
      dlg.setColNames(fieldNames);
      dlg.setWhere(whereObject instanceof Where ? (Where)whereObject : null);
      dlg.init();
      dlg.show();

      if (dlg.getOption() == 0) {
        //记录Where
        whereObject = dlg.getWhere();
        try{
          whereField.setText(((Where) whereObject).getExpress());
          updateParams();
        }catch (Exception e) {
        }
      }
    }else{
      DialogRQExpFree dlg = new DialogRQExpFree();
      dlg.setColNames(fieldNames);
      if(whereObject instanceof Where){
        try{
          String exp = ((Where)whereObject).getExpress();
          dlg.setExpression(exp);
        }catch (Exception x) {
        }
      }else{
        dlg.setExpression(whereField.getText());
      }
      dlg.init();
      dlg.show();
      if(dlg.getOption() == 0){
        // The free dialog yields plain text, so whereObject becomes a String here.
        whereObject = dlg.getExpression();
        whereField.setText(dlg.getExpression());
        updateParams();
      }
    }
  }

  /**
   * 代表尽量保存老参数
   */
  private void updateParams(){
    String wstr = whereField.getText();
    if(!StringUtils.isValidString(wstr)){
      setParamValues((String[])null);
      return;
    }
    else{
      String[] paramValues = null;
      // Padding matters because split drops trailing empty pieces: "a=? and b=?" becomes " a=? and
      // b=? ", which splits into three pieces and so two parameters; unpadded, "a=?" would split
      // into one piece and give none.
      wstr = new StringBuffer(" ").append(wstr).append(" ").toString();
      String[] sp = wstr.split("\\?");
      if(sp != null && sp.length - 1 > 0){
        paramValues = new String[sp.length - 1];
        String paramValues0[] = getParamValues();
        if(paramValues0 != null && paramValues0.length > 0){
          System.arraycopy(paramValues0, 0,
                           paramValues, 0, Math.min(paramValues0.length, paramValues.length));
        }
      }
      setParamValues(paramValues);
    }
    // The rows are rewritten even while loading; only the change notification is skipped.
    if(initializing)return;
    editChanged();

    refreshExpression();
  }

  /**
   * Commits pending input and returns one value per row, with blanks as null; returns null instead
   * of an empty array when there are no rows.
   */
  private String[] getParamValues(){
    paramTable.acceptText();
    int rows = paramTable.getRowCount();
    String[] paramValues = null;
    if(rows > 0){
      paramValues = new String[rows];
      for(int i=0;i<rows;i++){
        paramValues[i] = StringUtils.isValidString(paramTable.data.getValueAt(i, 1)) ?
                         (String)paramTable.data.getValueAt(i, 1) :
                         null;
      }
    }
    return paramValues;
  }

  /**
   * Alias names per row, null where empty, parallel with getAliasExps.
   */
  private String[] getAliasNames(){
    int aliasCount=aliasTable.getRowCount();
    String[] names = new String[aliasCount];
    for(int i=0;i<names.length;i++){
      names[i] = (aliasTable.data.getValueAt(i, ALIAS_COL)==null)?
                 null:
                 (String)aliasTable.data.getValueAt(i, ALIAS_COL);
    }
    return names;
  }

  void onWhereAction(ActionEvent e) {
    if(initializing)return;
    editChanged();
    refreshExpression();
  }

  private String[] getAliasExps(){
    int aliasCount = aliasTable.getRowCount();
    String[] exps = new String[aliasCount];
    for(int i=0;i<exps.length;i++){
      exps[i] = (aliasTable.data.getValueAt(i, ALIAS_COL + 1)==null)?
                null:
                (String)aliasTable.data.getValueAt(i, ALIAS_COL + 1);
    }
    return exps;
  }

  void onLayerSortSelect(ActionEvent e) {
    if(initializing)return;
    editChanged();
    refreshExpression();
  }

  /**
   * One entry per normal row; blank description names become null.
   */
  private String[] getDescNames(){
    int colCount = normalTable.getRowCount();
    String[] descNames = new String[colCount];
    for(int i = 0; i < descNames.length; i++){
      descNames[i] = (normalTable.data.getValueAt(i, COL_ALIAS) == null ||
                      !StringUtils.isValidString(normalTable.data.getValueAt(i, COL_ALIAS)))?
                      null:
                     (String)normalTable.data.getValueAt(i, COL_ALIAS);
    }
    return descNames;
  }

  /**
   * A name-field change also reloads the column drop-downs.
   */
  void onNameFieldAction(ActionEvent e) {
    if(initializing)return;
    editChanged();
    refreshExpression();
    refreshColumnDropDowns();
  }

  /**
   * Compute mode only; shows the expression of a freshly built ComputeTable.
   */
  final void refreshExpression(){
    if(tableMode)return;
    expressionArea.setText(buildComputeTable().getExpression());
  }

  void onAddSwitchRow(ActionEvent e) {
    switchTable.addRow();
  }

  /**
   * Registers the listeners, then lays out the tabs according to tableMode: table mode adds a data
   * tab, compute mode adds filter and foreign-key tabs and an expression pane.
   */
  void initComponents() throws Exception{
    JPanel toPanel = null;
    //base panel
    toPanel = new JPanel(new GridBagLayout());
    //listener
    tableCombo.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onTableComboChanged(e);
      }
    });
    tabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onTabChanged(e);
      }
    });
    whereField.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        onWhereMouse(e);
      }
    });

    editButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onEditWhere(e);
      }
    });
    whereField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onWhereKey(e);
      }
    });

    nameField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onKeyChanged(e);
      }
    });
    nameFieldCombo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNameFieldAction(e);
      }
    });
    sortCheck.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onLayerSortSelect(e);
      }
    });
    tableCombo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onTableSelectAction(e);
      }
    });
    expressionArea.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
      }
    });
    switchRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSwitchSelected(e);
      }
    });
    convertRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onConvertSelected(e);
      }
    });
    toPanel.add(new JLabel(messages.getMessage("paneledittable.paramname")), GM.getGBC(1, 1));
    toPanel.add(nameField, GM.getGBC(1, 2, true));
    GridBagConstraints normalGbc;
    // Table mode has no data-source or table rows, so the normal grid starts at grid row 3 instead
    // of 5.
    if(tableMode){
      toPanel.add(new JLabel(messages.getMessage("paneledittable.namefield")), GM.getGBC(2, 1));
      toPanel.add(nameFieldCombo, GM.getGBC(2, 2, true));
      normalGbc = GM.getGBC(3, 1, true, true);
    }else{
      toPanel.add(new JLabel(messages.getMessage("paneledittable.datasource")), GM.getGBC(2, 1));
      toPanel.add(dataSourceCombo, GM.getGBC(2, 2, true));
      toPanel.add(new JLabel(messages.getMessage("paneledittable.tablename")), GM.getGBC(3, 1));
      toPanel.add(tableCombo, GM.getGBC(3, 2, true));
      toPanel.add(new JLabel(messages.getMessage("paneledittable.namefield")), GM.getGBC(4, 1));
      toPanel.add(nameFieldCombo, GM.getGBC(4, 2, true));
      normalGbc = GM.getGBC(5, 1, true, true);
    }
    normalGbc.gridwidth = 2;
    dataSourceCombo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDataSourceChanged(e);
      }
    });
    toPanel.add(new JScrollPane(normalTable), normalGbc);


    //layer panel
    JPanel layerPanel = new JPanel();
    layerPanel.setLayout(new BorderLayout());
    JPanel subPanel = new JPanel();
    FlowLayout flow = new FlowLayout();
    flow.setAlignment(FlowLayout.LEFT);
    subPanel.setLayout(flow);
    upButton = new JButton();
    downButton = new JButton();
    upButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftup.gif"));
    downButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    upButton.setPreferredSize(new Dimension(20,20));
    upButton.setMaximumSize(new Dimension(20,20));
    downButton.setPreferredSize(new Dimension(20,20));
    downButton.setMaximumSize(new Dimension(20,20));
    subPanel.add(upButton);
    subPanel.add(downButton);
    subPanel.add(sortCheck);
    // These two buttons only move the selected level row; unlike rowUp and rowDown they do not
    // call editChanged.
    upButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = levelTable.getSelectedRow();
        if(row < 0)return;
        levelTable.shiftRowUp(row);
      }
    });
    downButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = levelTable.getSelectedRow();
        if(row < 0)return;
        levelTable.shiftRowDown(row);
      }
    });
    layerPanel.add(subPanel, BorderLayout.NORTH);
    layerPanel.add(new JScrollPane(levelTable), BorderLayout.CENTER);

    //filter panel
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new GridBagLayout());
    filterPanel.add(new JLabel("Where"), GM.getGBC(1, 1));
    filterPanel.add(whereField, GM.getGBC(1, 2, true));
    filterPanel.add(editButton, GM.getGBC(1, 3));
    filterPanel.add(new JLabel(messages.getMessage("paneledittable.wherearg")), GM.getGBC(2, 1));
    GridBagConstraints paramGbc = GM.getGBC(3, 1, true, true);
    paramGbc.gridwidth = 3;
    filterPanel.add(new JScrollPane(paramTable), paramGbc);
    filterPanel.add(new JLabel(messages.getMessage("paneledittable.sort")), GM.getGBC(4, 1));
    GridBagConstraints orderGbc = GM.getGBC(5, 1, true, true);
    orderGbc.gridwidth = 3;
    filterPanel.add(new JScrollPane(orderTable), orderGbc);
    //tabbedPane
    tabbedPane.add(toPanel, messages.getMessage("paneledittable.normal"));
    tabbedPane.add(new JScrollPane(aliasTable), messages.getMessage("paneledittable.alias"));
    if (tableMode) {
      dataTable = new JTableEx(){
        // Writes edits straight into the Table: column 0 (index) is ignored, String input is
        // parsed with Variant.parse, and only normal-field columns, 1 to the field count, update
        // the record at rowIndex + 1 and the cell.
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
          if((columnIndex <= 0) || table == null)return;
          DataStruct ds = null;
          if((ds = table.dataStruct()) == null)return;
          //name
          String name = (String)this.getColumnName(columnIndex);
          int normalCols = ds.getNormalFieldCount();
          Object tovalue = value;
          if(value instanceof String){
            tovalue = Variant.parse((String)value);
          }
          //普通字段
          try {
            if(columnIndex <= normalCols){
              Record rec = (Record) table.get(rowIndex + 1);
              rec.set(name, tovalue);
              super.setValueAt(value, rowIndex, columnIndex);
            }
            //遍历所有序列与其有外键关联则改变其值
            for(int i = 0; i < spaceManager.count(); i++){
              Space space = spaceManager.get(i);
              //找表
              ParamList pl = space.getParamList();
              for(int j = 0; j < pl.count(); j++){
                Param p = pl.get(j);
                if(!(p.getValue() instanceof Sequence))continue;
                Sequence seq = (Sequence)p.getValue();
                if(seq.dataStruct() == null)continue;
                DataStruct dssd = seq.dataStruct();
                //找外键
                if(dssd.getFKCount() == 0)continue;
                for(int k = 0; k < dssd.getFKCount(); k++){
                  DataStruct.FKInfo fk = dssd.getFK(k);
                  if(ds.equals(fk.getDataStruct()
                               ) && Arrays.asList(fk.getMainSeries()).contains(name)){
                    //找主键
                    seq.setNormal(name, tovalue);
                    break;
                  }
                }
              }
            }

          }catch (Exception ex) {
            GM.showException(ex);
          }
        }
      };
      dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      dataTable.setRowHeight(20);
      dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      dataTable.getTableHeader().setReorderingAllowed(false);
      dataTable.setClickCountToStart(1);
      tabbedPane.add(new JScrollPane(dataTable), messages.getMessage("paneledittable.data"));
    }else {
      tabbedPane.add(filterPanel, messages.getMessage("paneledittable.filter"));
    }
    tabbedPane.add(layerPanel, messages.getMessage("paneledittable.layer"));
    if (!tableMode) {
      //switch panel
      JPanel fkPanel = new JPanel();
      fkPanel.setLayout(new GridBagLayout());
      fkPanel.add(new JLabel(messages.getMessage("paneledittable.maptype")),
                  GM.getGBC(1, 1));
      fkPanel.add(switchRadio, GM.getGBC(1, 2));
      fkPanel.add(convertRadio, GM.getGBC(1, 3));
      GridBagConstraints cardGbc = GM.getGBC(2, 1, true, true);
      cardGbc.gridwidth = 3;
      fkPanel.add(cardPanel, cardGbc);
      cardPanel.setLayout(cardLayout);
      switchScroll.getViewport().add(switchTable);
      convertScroll.getViewport().add(convertTable);
      cardPanel.add(SWITCH_CARD, switchScroll);
      cardPanel.add(CONVERT_CARD, convertScroll);
      tabbedPane.add(fkPanel, messages.getMessage("paneledittable.fkmap"));
    }

    // Editable so the user can type source and table names that are not listed.
    tableCombo.setEditable(true);
    dataSourceCombo.setEditable(true);

    //initTables
    //normal table
    initTable(normalTable);
    normalTable.setColumnWidth(COL_NAME, 150);
    normalTable.setColumnCheckBox(COL_CHECK);
    normalTable.setColumnWidth(COL_CHECK, 40);
    normalTable.setColumnVisible(descColumnName, false);
    //alias table
    initTable(aliasTable);
    aliasTable.setColumnWidth(ALIAS_COL, 150);
    aliasTable.setColumnWidth(ALIAS_COL + 1, 150);

    //layer table
    initTable(levelTable);

    //filter table
    initTable(paramTable);

    //orderTable
    initTable(orderTable);

    //switchTable
    initTable(switchTable);
    //convertTable
    initTable(convertTable);
    switchTable.setColumnWidth(SWITCH_COL - 1, 150);
    switchTable.setColumnWidth(SWITCH_COL, 150);
    convertTable.setColumnWidth(CONVERT_COL - 2, 150);
    convertTable.setColumnWidth(CONVERT_COL - 1, 150);
    convertTable.setColumnWidth(CONVERT_COL, 200);

    levelTable.setColumnWidth(LEVEL_COL, 150);
    paramTable.setColumnWidth(1, 200);
    orderTable.setColumnWidth(1, 200);
    //排序方式下拉列表
    Vector keys = new Vector();
    keys.add(new Integer(0));
    keys.add(new Integer(1));
    keys.add(new Integer(-1));
    Vector values = new Vector();
    values.add(messages.getMessage("paneledittable.none"));
    values.add(messages.getMessage("paneledittable.asc"));
    values.add(messages.getMessage("paneledittable.desc"));
    orderTable.setColumnDropDown(2, keys, values);
    orderTable.setColumnWidth(2,50);
    //描述编辑列，点击时打开描述编辑对话框
    DefaultCellEditor descEditor = new DefaultCellEditor(new JTextField()){
      public boolean isCellEditable(EventObject anEvent) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if(normalTable.getSelectedRow() >= 0) editDescription();
          }
        });
        return false;
      }
    };
    TableColumn enumCol = normalTable.getColumn(COL_EXP);
    enumCol.setCellEditor(descEditor);
    enumCol.setMaxWidth(40);

    enumCol.setCellRenderer(new TableCellRenderer(){
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,boolean hasFocus, int row, int column) {
        JTextField exp = new JTextField();
        exp.setHorizontalAlignment(SwingConstants.CENTER);
        exp.setForeground(Color.RED);
        // TAB_ALIAS + 4 evaluates to 5, the same column as COL_EXP + 1, so rows with a Description
        // show a blue filled marker and the others a red hollow one.
        if(normalTable.data.getValueAt(row, TAB_ALIAS + 4) != null){
          exp.setForeground(Color.BLUE);
          exp.setText("◆");
        }else{
          exp.setText("◇");
        }
        exp.setBorder(BorderFactory.createEmptyBorder());
        if(isSelected)exp.setBackground(table.getSelectionBackground());
        else exp.setBackground(table.getBackground());
        return exp;
      }
    });
    setLayout(new BorderLayout());
    // Table mode shows only the tabs; compute mode adds the read-only expression below them.
    if(tableMode)add(tabbedPane, BorderLayout.CENTER);
    else {
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerSize(7);
      splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      // Places the divider at 60% of the screen height, for example 648 pixels on a 1080-pixel
      // screen.
      double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
      int javaHeight = new Double(height*0.6).intValue();
      splitPane.setDividerLocation(javaHeight);
      splitPane.setTopComponent(tabbedPane);
      expressionArea.setLineWrap(true);
      expressionArea.setEditable(false);
      splitPane.setBottomComponent(new JScrollPane(expressionArea));
      add(splitPane, BorderLayout.CENTER);
    }

    modeGroup.add(switchRadio);
    modeGroup.add(convertRadio);

  }

  void onDeleteSwitchRows(ActionEvent e) {
    switchTable.deleteSelectedRows();
  }

  /**
   * Fills the controls that depend on loaded rows; the mapping drop-downs are needed only in
   * compute mode.
   */
  private void initValues(){
    nameField.setText(param.getName());
    refreshNameFieldCombo();
    Vector levNames = getAllNames();
    levelTable.setColumnDropDown(LEVEL_COL, levNames, levNames);
    if(!tableMode)fillParamDropDowns();
  }

  void onAddConvertRow(ActionEvent e) {
    convertTable.addRow();
  }

  /**
   * 区分编辑表和简单数据结构表
   */
  public void addRow(){
    JTableEx tmpTable = getActiveTable();//返回一个表的引用
    tmpTable.acceptText();//接受输入，清空缓存
    if(tmpTable.equals(dataTable)){
        //添加到逻辑存储表
      if(table == null)return;
      // Adds as many records as rows are selected, at least one, to both the grid and the Table,
      // then selects the new rows: 3 selected with 10 existing gives 13 rows and selects 10 to 12.
      int count = dataTable.getSelectedRowCount();
      if(count == 0) count = 1;
      for(int i=0;i<count;i++){
          dataTable.addRow();
          table.newLast();
      }
      int rows = dataTable.getRowCount();
      dataTable.setRowSelectionInterval(rows - count, rows - 1);
    }else if(tmpTable.equals(levelTable)){
      //添加层次
      int index = levelTable.addRow();
      Vector allNames = getAllNames();//选择所有用户定义的字段
      //查找未使用的名称
      Section sour = new Section();
      String name = null;
      //查找在层次序列中已使用的名称
      for(int i = levelTable.getRowCount() - 1; i >= 0; i--){
        Object fieldName = levelTable.data.getValueAt(i, LEVEL_COL);
        if(!StringUtils.isValidString(fieldName))continue;
        sour.addSection((String)fieldName);
      }
      for(int f = 0; f < allNames.size(); f++){
        if(!sour.containsSection((String)allNames.get(f))){
          name = (String)allNames.get(f);
          break;
        }
      }
      levelTable.data.setValueAt(name, index, LEVEL_COL);
    }else if(tmpTable.equals(orderTable)){
      //order by
      int index = orderTable.addRow();
      // New order rows start with direction 0 (none).
      orderTable.data.setValueAt(new Integer(0), index, 2);
    }else if(tmpTable.equals(switchTable) || tmpTable.equals(convertTable)){
      // A new mapping row gets the first normal field name not yet mapped in column 1 of the same
      // grid.
      int index = tmpTable.addRow();
      int colCount = normalTable.getRowCount();
      Vector cols = new Vector();
      for(int i = 0; i < colCount; i++){
        Object field = null;
        if(!StringUtils.isValidString(field = normalTable.data.getValueAt(i, COL_NAME)))continue;
        cols.add(field);
      }
      //查找未使用的名称
      Section sour = new Section();
      String newName = null;
      //查找在外键关联名称
      for(int i = tmpTable.getRowCount() - 1; i >= 0; i--){
        Object field = null;
        if(!StringUtils.isValidString(field = tmpTable.data.getValueAt(i, CONVERT_COL - 2)))continue;
        sour.addSection((String)field);
      }
      for(int f = 0; f < cols.size(); f++){
        if(!sour.containsSection((String)cols.get(f))){
          newName = (String)cols.get(f);
          break;
        }
      }
      tmpTable.data.setValueAt(newName, index, CONVERT_COL - 2);
    }else{
      // Remaining tabs are normal and alias; new normal names prefer an unused database column and
      // otherwise get a generated unique name.
      String newName = null;
      switch(tabbedPane.getSelectedIndex()){
        case TAB_NORMAL:
          //普通字段名
          //生成不重复字段名
          newName = findUnusedColumnName();
          if(newName == null){
            newName = GM.getTableUniqueName(normalTable, COL_NAME, "col");
          }
          break;
        case TAB_ALIAS:
          //别名
          newName = GM.getTableUniqueName(aliasTable, ALIAS_COL, "alias");
          break;
      }

      int addRow = tmpTable.addRow();
      tmpTable.data.setValueAt(newName, addRow, COL_NAME);
      if(tabbedPane.getSelectedIndex() == TAB_NORMAL){
        //改变序列的字段
        normalTable.data.setValueAt(Boolean.FALSE, addRow, COL_CHECK);
        // In table mode a new normal row also adds the field to the Table at once.
        if(tableMode)alterFields(newName, null);
        onDataChanged();//数据变换时，格式随之变换
      }else if(tabbedPane.getSelectedIndex() == TAB_ALIAS){
        //别名字段名,初始化 "exp"
        aliasTable.data.setValueAt("exp", addRow, ALIAS_COL + 1);
        if(tableMode)applyAliases();//应用别名字段
        onDataChanged();
      }
    }
    refreshExpression();
  }

  /**
   * Runs the full validation with dialogs; getParam does not validate by itself.
   */
  public boolean checkData(){
    return validate(true);
  }

  /**
   * Deletes the selected rows of the active grid; this local shadows the Table field, which is
   * reached as this.table.
   */
  public void deleteRows(){
    //多行删除
    JTableEx table = getActiveTable();
    if(table.getSelectedRowCount() == 0)return;//获得被选中的行
    if(table.equals(normalTable)){
      // The last normal row cannot be deleted.
      if(normalTable.getRowCount() == 1){
        JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("paneledittable.atleastonerow"));
        return;
      }
      //删除行
      if (tableMode) {
        //查找字段名
        //只删除选中一个普通字段
        int row = normalTable.getSelectedRow();
        String oldName = null;
        if(normalTable.data.getValueAt(row, COL_NAME) != null)
          oldName = (String) normalTable.data.getValueAt(row, COL_NAME);
        alterFields(null, oldName);
      }
      table.deleteSelectedRow();
      onDataChanged();
      return;
    }
    // The selected row indexes are captured before the grid rows are removed, because they are
    // needed to delete the matching Table records.
    int[] selRows = table.getSelectedRows();
    table.deleteSelectedRow();
    onDataChanged();
    if(table.equals(aliasTable)){
      if (tableMode) {
        applyAliases();//应用别名字段
      }
      return;
    }else if(table.equals(dataTable)){
      //删除所有选中行
      int[] r = selRows;
      // Deletes from the highest index down so earlier indexes stay valid, adding 1 for the
      // 1-based records: rows [1, 3] delete record 4, then record 2.
      for (int i = r.length - 1; i >= 0; i--) {
        this.table.delete(r[i] + 1);
      }
      onDataChanged();
      return;
    }
  }

  /**
   * Called after each reported user edit.
   */
  abstract public void editChanged();

  public Param getParam(){
    // The dictionary is refreshed first, from the descriptions renamed by collectDescriptions.
    resetDictionary(collectDescriptions());
    if (tableMode) {
      applyToTable();
      param.setValue(table);//存储表与参数的连接
    }else{
      // The expression becomes the value and the ComputeTable the edit value, which is what
      // loadFromComputeTable and fillParamDropDowns read back.
      ComputeTable ct = buildComputeTable();
      param.setValue(ct.getExpression());
      param.setEditValue(ct);
    }
    param.setName(nameField.getText());
    return param;
  }

  /**
   * Reloads the data-source list while keeping the current selection, or falls back to the active
   * source, then refreshes tables and columns; it does nothing in table mode.
   */
  public void resetDataSource(){
    if(tableMode)return;
    //加载数据源
    if (GV.dsModel != null) {
      //数据源
      Vector dsVector = GV.dsModel.listNames();
      //先校验数据源是否存在
      Object selectedDs = dataSourceCombo.getSelectedItem();
      dataSourceCombo.x_setData(dsVector, dsVector);
      if(!StringUtils.isValidString(selectedDs)){
        if(GV.dsActive != null)dataSourceCombo.setSelectedItem(GV.dsActive.getName());
      }else{
        dataSourceCombo.setSelectedItem(selectedDs);
      }
      refreshTableCombo();
      refreshColumnDropDowns();
    }
  }

  abstract public void resetDictionary(ArrayList names);

  public void rowDown(){
    JTableEx tmpTable = getActiveTable();
    int row = tmpTable.getSelectedRow();
    // The last row cannot move down.
    if(row < 0 || row == tmpTable.getRowCount() - 1)return;
    tmpTable.shiftRowDown(row);
    editChanged();
    refreshExpression();
  }

  public void rowUp(){
    JTableEx tmpTable = getActiveTable();
    tmpTable.acceptText();
    int row = tmpTable.getSelectedRow();
    // The first row cannot move up.
    if(row < 1)return;
    tmpTable.shiftRowUp(row);
    editChanged();
    refreshExpression();
  }

  public void selectAll(){
    getActiveTable().selectAll();
  }

  /**
   * A null list still installs a drop-down, only an empty one.
   */
  public void setDescNames(Vector descNames) {
    if (descNames != null)
      normalTable.setColumnDropDown(COL_ALIAS, descNames,
                                    descNames, true);
    else normalTable.setColumnDropDown(COL_ALIAS, new Vector(), new Vector(), true);
  }

  class NameFlag {
    String name;
    boolean flag;
    public NameFlag() {
    }
  }

  class FKConfig{
    String mainName;
    boolean sort;
  }
}
