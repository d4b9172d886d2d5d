/*
 * Shows the properties of the report editor's current selection as a two-level table. Group rows
 * can be expanded or collapsed by clicking their icon column, and each is followed by its property
 * rows; hidden columns hold each row's property id and cell type. refresh rebuilds the row and
 * column groups at the top to match the editor's selectState, then copies values and expressions
 * from the given maps into visible rows, and into freshly cached lists for collapsed groups.
 * Collapsing moves a group's rows into groupCache and expanding puts them back, while expandState
 * keeps one bit per group and is loaded from and saved to the config file. Edits made in place or
 * through the dialogs opened by doubleClicked pass through setValueAt, which forwards them to
 * GVDwx.dwxEditor unless a refresh is running.
 */
package com.valtavan.ide.dwx.base;

import com.valtavan.common.IByteMap;
import com.valtavan.ide.common.ConfigFile;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.dialog.DialogCellFormat;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.dwx.AtomicCell;
import com.valtavan.ide.dwx.GVDwx;
import com.valtavan.ide.dwx.dialog.DialogExpression;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * 报表属性列表表格
 */
public class TableProperty extends JTableEx {
  /**
   * Model column indices; COL_ID and COL_CELLTYPE are hidden in the constructor and carry the
   * property id and cell type that setValueAt passes to the editor.
   */
  public static final byte COL_TYPE = 0;
  public static final byte COL_NAME = 1;
  public static final byte COL_VALUE = 2;
  public static final byte COL_EXP = 3;
  public static final byte COL_ID = 4;
  public static final byte COL_CELLTYPE = 5;

  /**
   * Stored in both hidden columns of every group row; a COL_ID equal to this is how group rows are
   * told apart from property rows throughout.
   */
  public static final byte ID_TYPE = -1;

  // 树节点类型（COL_TYPE列的值）
  private static final byte NODE_COLLAPSED = 0;       // 收起的分组
  private static final byte NODE_EXPANDED = 1;        // 展开的分组
  private static final byte NODE_CHILD = 2;           // 分组下的属性
  private static final byte NODE_LAST_COLLAPSED = 3;  // 收起的最后一个分组
  private static final byte NODE_LAST_EXPANDED = 4;   // 展开的最后一个分组
  private static final byte NODE_LAST_CHILD = 5;      // 分组下的最后一个属性

  /**
   * Group indices, returned by typeIndex and used as bit positions in expandState, e.g. OTHER_TYPE
   * 9 is bit value 512.
   */
  private final byte COLUMN_PROPERTY_TYPE = 1;
  private final byte DISPLAY_TYPE = 3;
  private final byte PARAGRAPH_TYPE = 4;
  private final byte FONT_TYPE = 5;
  private final byte HYPERLINK_TYPE = 6;
  private final byte OTHER_TYPE = 9;
  private final byte PAGING_TYPE = 7;
  private final byte ROW_PROPERTY_TYPE = 0;
  private final byte VALUE_TYPE = 2;
  private final byte WEB_TYPE = 8;
  private final String TABLE_STATEMENT_KEY = "TABLE_STATEMENT";
  /**
   * Group display names, which also serve as the keys of groupCache and the input of typeIndex and
   * createProperties.
   */
  private final String COLUMN_PROPERTY_NAME = "列属性";
  private final String DISPLAY_NAME = "显示";
  private final String PARAGRAPH_NAME = "段落";
  private final String FONT_NAME = "字体";
  private final String HYPERLINK_NAME = "超链接";
  private final String OTHER_NAME = "其他";
  private final String PAGING_NAME = "分页";
  private final String ROW_PROPERTY_NAME = "行属性";
  private final String VALUE_NAME = "值";
  private final String WEB_NAME = "WEB";

  /**
   * True while refresh writes rows; setValueAt then ignores every call, so nothing is sent back to
   * the editor.
   */
  private boolean refreshing=false;
  String[] colNames = {"", "属性名称", "值", "表达式", "PropertyID", "PropertyType"};
  /**
   * Maps a group name to the list of row arrays to reinsert when that group is expanded; filled on
   * collapse, by refresh for collapsed groups and by moveGroupRowsToCache.
   */
  private HashMap groupCache = new HashMap();

  /**
   * Copied from GVDwx.dwxEditor in refresh; -1 empties the table and 2, 3 and 4 choose which of
   * the row and column groups are shown.
   */
  private byte selectState = -1;

  /**
   * Bitmask of expanded groups indexed by the *_TYPE constants; persisted under
   * TABLE_STATEMENT_KEY.
   */
  private int expandState = 0;

  public TableProperty() {
    super();
    this.setToolTipText("属性列表");
    this.setMinimumSize(new Dimension(0, 0));
    data.setColumnIdentifiers(colNames);

    selectState = -1;

    // A missing or non-numeric config value throws inside parseInt and is swallowed, leaving
    // expandState 0, so every group starts collapsed.
    try{
      if(ConfigFile.getConfigFile() != null)
        this.expandState = Integer.parseInt(ConfigFile.getConfigFile().getAttrValue(TABLE_STATEMENT_KEY));
    }catch(Throwable ex){}

    // The type column shows the expand/collapse node images and is kept narrow; the value and
    // expression columns get per-row editors.
    TableColumn tc = this.getColumn(TableProperty.COL_TYPE);
    tc.setMaxWidth(20);
    tc.setCellEditor(new JTableImageEditor());
    tc.setCellRenderer(new JTableImageRenderer());
    tc = this.getColumn(TableProperty.COL_NAME);
    tc.setCellRenderer(new PropertyNameRender());
    tc.setPreferredWidth(145); // 缺省propertyName宽度
    tc.setMaxWidth(160);

    tc = this.getColumn(TableProperty.COL_VALUE);
    tc.setCellEditor(new EachRowEditor(this));
    tc.setCellRenderer(new EachRowRenderer());
    tc = this.getColumn(TableProperty.COL_EXP);
    tc.setCellEditor(new JTextAreaEditor(this));
    tc.setCellRenderer(new PropertyExpressionRender());
    // The id and cell type columns stay in the model for lookups but are not shown.
    this.setColumnVisible(colNames[4], false);
    this.setColumnVisible(colNames[5], false);

    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.setColumnSelectionAllowed(true);
    this.setRowSelectionAllowed(true);
  }

  /**
   * Commits any in-progress cell edit through setValueAt; called before and after structural
   * changes so a pending edit is not applied to a row that has moved.
   */
  public void acceptText(){
    if(this.isEditing())
      this.getCellEditor().stopCellEditing();
  }

  /**
   * Puts the column group at the very top; when expanded its children go at rows 1.. with empty
   * values, which the value loop in refresh fills afterwards.
   */
  private void insertColumnGroup(){
      data.insertRow(0, createGroupRow(isExpanded(COLUMN_PROPERTY_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,COLUMN_PROPERTY_NAME));
    if(isExpanded(COLUMN_PROPERTY_TYPE))
      insertChildRowsAfter(COLUMN_PROPERTY_NAME);

  }

  /**
   * Appends the eight cell groups in a fixed order with the value group first, which
   * moveGroupRowsToCache uses as its stop marker.
   */
  private void addGroupRows(){
    data.addRow(createGroupRow(isExpanded(VALUE_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,VALUE_NAME));
    if(isExpanded(VALUE_TYPE))
      addChildRows(VALUE_NAME);

    data.addRow(createGroupRow(isExpanded(DISPLAY_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,DISPLAY_NAME));
    if(isExpanded(DISPLAY_TYPE))
      addChildRows(DISPLAY_NAME);

    data.addRow(createGroupRow(isExpanded(PARAGRAPH_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,PARAGRAPH_NAME));
    if(isExpanded(PARAGRAPH_TYPE))
      addChildRows(PARAGRAPH_NAME);

    data.addRow(createGroupRow(isExpanded(FONT_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,FONT_NAME));
    if(isExpanded(FONT_TYPE))
      addChildRows(FONT_NAME);

    data.addRow(createGroupRow(isExpanded(HYPERLINK_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,HYPERLINK_NAME));
    if(isExpanded(HYPERLINK_TYPE))
      addChildRows(HYPERLINK_NAME);

    data.addRow(createGroupRow(isExpanded(PAGING_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,PAGING_NAME));
    if(isExpanded(PAGING_TYPE))
      addChildRows(PAGING_NAME);

    data.addRow(createGroupRow(isExpanded(WEB_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,WEB_NAME));
    if(isExpanded(WEB_TYPE))
      addChildRows(WEB_NAME);

    // The final group gets the LAST node types; mouseClicked keeps that variant when toggling it.
    data.addRow(createGroupRow(isExpanded(OTHER_TYPE) ? NODE_LAST_EXPANDED:NODE_LAST_COLLAPSED,OTHER_NAME));
    if(isExpanded(OTHER_TYPE))
      addChildRows(OTHER_NAME);
  }

  /**
   * Called after insertColumnGroup when both are shown, so it pushes the column group down and
   * ends up on top.
   */
  private void insertRowGroup(){
      data.insertRow(0, createGroupRow(isExpanded(ROW_PROPERTY_TYPE) ? NODE_EXPANDED:NODE_COLLAPSED,ROW_PROPERTY_NAME));
    if(isExpanded(ROW_PROPERTY_TYPE))
      insertChildRowsAfter(ROW_PROPERTY_NAME);
  }

  /**
   * Fresh child rows appended at the end, so this only suits a group that was itself just
   * appended.
   */
  private void addChildRows(String sType){
    ArrayList list = createProperties(sType);
    for (int i = 0; i < list.size() ; i += 1){
      data.addRow((Object[])list.get(i));
    }
  }

  /**
   * Ensures the cell groups exist, strips any row or column group above them, then re-adds those
   * the current selectState needs.
   */
  private void rebuildGroups(){
    if(this.data.getRowCount() == 0)
      this.addGroupRows();
    this.moveGroupRowsToCache();
    switch(this.selectState){
      // State 2 inserts the column group first and the row group second, giving the order row
      // group, column group, then the cell groups.
      case 2:
      this.insertColumnGroup();
      this.insertRowGroup();
      break;
      case 3:
      this.insertRowGroup();
      break;
      case 4:
      this.insertColumnGroup();
      break;
      default:
      break;
    }
  }

  /**
   * doubleClicked
   *
   * @param xpos int
   * @param ypos int
   * @param row int
   * @param col int
   * @param e MouseEvent
   */
  public void doubleClicked(int xpos,int ypos,int row,int col,MouseEvent e){
    // Group rows, the icon column and cells that isCellEditable rejects get no dialog.
    byte property = ((Byte)data.getValueAt(row,TableProperty.COL_ID)).byteValue();
    if (property == ID_TYPE)
      return;
    if (col == COL_TYPE)
      return;

    if(!this.isCellEditable(row,col))
      return;

    if(col == TableProperty.COL_VALUE){
      switch (property) {
        // These ids open no dialog on a value-cell double click.
        case AtomicCell.ROW_VISIBLE:  // 行是否可见
        case AtomicCell.ROW_BREAKPAGE:  // 行后是否分页
        case AtomicCell.CELL_VISIBLE: // 可视
        case AtomicCell.CELL_BOLD: // 加粗
        case AtomicCell.CELL_ITALIC: // 斜体
        case AtomicCell.CELL_UNDERLINE: // 下划线

          break;
        // Opens the format dialog seeded with the current text and writes the result back through
        // setValueAt only on OK.
        case AtomicCell.CELL_FORMAT: // 显示格式
        DialogCellFormat dcf = new DialogCellFormat();;
        String fmt = (String)this.getValueAt(row,col);
        dcf.setFormat(fmt);
        dcf.show();
        this.acceptText();
        if(dcf.getOption() == JOptionPane.OK_OPTION){
          this.setValueAt(dcf.getFormat(), row, col);
        }
        this.acceptText();
          break;
        default:
          // Any other editable value goes to the shared text-editing dialog.
          GM.dialogEditTableText(this, row, col);
      }
    }
    else if(col == TableProperty.COL_EXP){ //处理表达式列
      String exp = (String)this.getValueAt(row, col);
      // Hyperlink expressions are not edited through the expression dialog.
      if(property == AtomicCell.CELL_LINK) // 超链接
        return;
      DialogExpression dee = new DialogExpression();
      if (exp == null) {
        exp = "";
      }
      // The dialog works on an expression with a leading '=', so one is added here and stripped
      // after; e.g. stored "A1+1" shows as "=A1+1", and a returned "=A1+2" is saved as "A1+2".
      dee.setExp("=" + exp);
      dee.show();
      this.acceptText();
      int optn = dee.getOption();
      if (optn != JOptionPane.YES_OPTION)
        return;
      exp = dee.getExp();
      // An empty result is saved as is, so substring is not called on an empty string.
      if (exp.length() > 0)
        exp = exp.substring(1);
      this.setValueAt(exp, row, col);
      this.acceptText();
    }
  }

  /**
   * Inserts a group's children starting at row, using the cached rows with their last values when
   * present and otherwise blank rows from createProperties.
   */
  private void insertChildRows(String sType, int row){
    ArrayList list = null;
    if(this.groupCache.get(sType) == null){
      list = this.createProperties(sType);
    }else{
      list = (ArrayList)this.groupCache.get(sType);
    }
    for(int i = 0; i < list.size(); i += 1){
      this.data.insertRow(row + i, (Object[])list.get(i));
    }
  }

  /***
   * createColumnProperties
   *
   * @return ArrayList
   */
  private ArrayList createColumnProperties(){
    ArrayList list = new ArrayList();
    // Each property list ends with NODE_LAST_CHILD; moveGroupRowsToCache stores a group's rows
    // into groupCache only when it reaches that row.
    list.add(createPropertyRow(NODE_CHILD, "列宽", AtomicCell.COL_WIDTH, (byte) 4));
    list.add(createPropertyRow(NODE_CHILD, "列是否可见", AtomicCell.COL_VISIBLE, (byte) 4));
    list.add(createPropertyRow(NODE_LAST_CHILD, "注释", AtomicCell.COL_NOTES, (byte) 4));
    return list;
  }

  /**
   * createDisplayProperties
   *
   * @return ArrayList
   */
  private ArrayList createDisplayProperties(){
    ArrayList list = new ArrayList();

    list.add(createPropertyRow(NODE_CHILD, "可视", AtomicCell.CELL_VISIBLE, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "能否编辑", AtomicCell.CELL_EDITABLE, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "能否获得焦点", AtomicCell.CELL_FOCUSABLE, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "前景色", AtomicCell.CELL_FORECOLOR, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "背景色", AtomicCell.CELL_BACKCOLOR, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "尺寸调整方式", AtomicCell.CELL_ADJUST, (byte) 1));
    return list;
  }

  private ArrayList createParagraphProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "自动换行", AtomicCell.CELL_TEXTWRAP, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "水平对齐", AtomicCell.CELL_HALIGN, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "纵向对齐", AtomicCell.CELL_VALIGN, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "缩进", AtomicCell.CELL_INDENT, (byte) 1));
    return list;
  }

  /**
   * createFontProperties
   *
   * @return ArrayList
   */
  private ArrayList createFontProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "字体", AtomicCell.CELL_FONTNAME, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "字大小", AtomicCell.CELL_FONTSIZE, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "加粗", AtomicCell.CELL_BOLD, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "斜体", AtomicCell.CELL_ITALIC, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "下划线", AtomicCell.CELL_UNDERLINE, (byte) 1));
    return list;
  }

  /**
   * createHyperlinkProperties
   *
   * @return ArrayList
   */
  private ArrayList createHyperlinkProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "超链接", AtomicCell.CELL_LINK, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "超链接窗口", AtomicCell.CELL_LINKWINDOW, (byte) 1));
    return list;
  }

  /**
   * createProperties
   *
   * @param sType String
   * @return ArrayList
   */
  private ArrayList createProperties(String sType){
    // Maps a group name to its freshly built property rows; a name typeIndex does not know yields
    // null.
    switch(this.typeIndex(sType)){
      case(ROW_PROPERTY_TYPE):
        return this.createRowProperties();
      case(COLUMN_PROPERTY_TYPE):
        return this.createColumnProperties();
      case(VALUE_TYPE):
        return this.createValueProperties();
      case(DISPLAY_TYPE):
        return this.createDisplayProperties();
      case(PARAGRAPH_TYPE):
        return this.createParagraphProperties();
      case(FONT_TYPE):
        return this.createFontProperties();
      case(HYPERLINK_TYPE):
        return this.createHyperlinkProperties();
      case(PAGING_TYPE):
        return this.createPagingProperties();
      case(WEB_TYPE):
        return this.createWebProperties();
      case(OTHER_TYPE):
        return this.createOtherProperties();
      default:
        return null;
    }
  }

  private ArrayList createOtherProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "注释", AtomicCell.CELL_NOTES, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "合法性检查及出错提示", AtomicCell.CELL_VALIDATION, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "单元格导出模式", AtomicCell.CELL_EXPORTMODE, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "样式名", AtomicCell.CELL_STYLE, (byte) 1));
    return list;
  }

  private ArrayList createPagingProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_LAST_CHILD, "单元格拆分", AtomicCell.CELL_SPLITTED, (byte) 1));
    return list;
  }

  /**
   * Property row layout: node type, label, empty value, empty expression, property id and cell
   * type, matching the COL_* indices.
   */
  private Object[] createPropertyRow(byte nodeType, String name, byte id, byte type){
    return new Object[]{new Byte(nodeType),name,"","",new Byte(id),new Byte(type)};
  }
  private ArrayList createRowProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "行高", AtomicCell.ROW_HEIGHT, (byte) 3));
    list.add(createPropertyRow(NODE_CHILD, "行类型", AtomicCell.ROW_TYPE, (byte) 3));
    list.add(createPropertyRow(NODE_CHILD, "行是否可见", AtomicCell.ROW_VISIBLE, (byte) 3));
    list.add(createPropertyRow(NODE_CHILD, "行后是否分页", AtomicCell.ROW_BREAKPAGE, (byte) 3));
    list.add(createPropertyRow(NODE_CHILD, "分页时是否重复", AtomicCell.ROW_REPEATPERPAGE, (byte) 3));
    list.add(createPropertyRow(NODE_LAST_CHILD,"注释", AtomicCell.ROW_NOTES, (byte) 3));
    return list;
  }

  /**
   * Reverse of the *_NAME constants; returns -1 for a name that matches no group.
   */
  private byte typeIndex(String sType){
    if(sType.equals(this.ROW_PROPERTY_NAME)){
      return ROW_PROPERTY_TYPE;
    }
    else if(sType.equals(this.COLUMN_PROPERTY_NAME)){
      return COLUMN_PROPERTY_TYPE;
    }
    else if(sType.equals(this.VALUE_NAME)){
      return VALUE_TYPE;
    }
    else if(sType.equals(this.DISPLAY_NAME)){
      return DISPLAY_TYPE;
    }
    else if(sType.equals(this.PARAGRAPH_NAME)){
      return PARAGRAPH_TYPE;
    }
    else if(sType.equals(this.FONT_NAME)){
      return FONT_TYPE;
    }
    else if(sType.equals(this.HYPERLINK_NAME)){
      return HYPERLINK_TYPE;
    }
    else if(sType.equals(this.PAGING_NAME)){
      return PAGING_TYPE;
    }
    else if(sType.equals(this.WEB_NAME)){
      return WEB_TYPE;
    }
    else if(sType.equals(this.OTHER_NAME)){
      return OTHER_TYPE;
    }
    else return -1;
  }

  /**
   * Group rows carry ID_TYPE in both hidden columns and empty value and expression cells.
   */
  private Object[] createGroupRow(byte nodeType, String sType){
    return new Object[]{new Byte(nodeType),sType,"","",new Byte(ID_TYPE),new Byte(ID_TYPE)};
  }

  private ArrayList createValueProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "值", AtomicCell.CELL_VALUE, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "缺省值", AtomicCell.CELL_DEFAULT, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "是否字段格", AtomicCell.CELL_FIELD, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "显示格式", AtomicCell.CELL_FORMAT, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "类型", AtomicCell.CELL_TYPE, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "长度限制", AtomicCell.CELL_LIMIT, (byte) 1));
    return list;
  }

  /**
   * createWebProperties
   *
   * @return ArrayList
   */
  private ArrayList createWebProperties(){
    ArrayList list = new ArrayList();
    list.add(createPropertyRow(NODE_CHILD, "JavaScript变量名", AtomicCell.CELL_VARNAME, (byte) 1));
    list.add(createPropertyRow(NODE_CHILD, "HTML事件", AtomicCell.CELL_HTMLEVENT, (byte) 1));
    list.add(createPropertyRow(NODE_LAST_CHILD, "提示文字", AtomicCell.CELL_TIP, (byte) 1));
    return list;
  }

  /**
   * Inserts children at rows 1.., so it is only correct for a group row that was just inserted at
   * row 0.
   */
  private void insertChildRowsAfter(String sType){
    ArrayList list = createProperties(sType);
    for (int i = 0; i < list.size() ; i++){
      data.insertRow(i + 1,(Object[])list.get(i));
    }
  }

  public boolean isCellEditable(int row, int column){// 实现JTable的同名函数
    // Read before the column check because every decision below depends on the row's property id.
    byte id = ((Byte)this.data.getValueAt(row,COL_ID)).byteValue();

    // Group rows are never editable; otherwise the listed ids lock only their expression column,
    // the hyperlink and validation ids lock only their value column, and every other id is
    // editable in both.
    if(column == COL_NAME) // 属性名称总是不能编辑
      return false;

    switch (id) {
      case (ID_TYPE):
        return false;
      case AtomicCell.ROW_LEVEL:
      case AtomicCell.ROW_HEIGHT://行高
      case AtomicCell.ROW_TYPE://行类型
      case AtomicCell.ROW_VISIBLE://行是否可见
      case AtomicCell.ROW_BREAKPAGE://行后是否分页
      case AtomicCell.ROW_REPEATPERPAGE://分页时是否重复
      case AtomicCell.ROW_NOTES://注释
      case AtomicCell.COL_WIDTH://列宽
      case AtomicCell.COL_VISIBLE://列是否可见
      case AtomicCell.COL_NOTES://注释
      case AtomicCell.CELL_FIELD://是否字段格
      case AtomicCell.CELL_TYPE://类型
      case AtomicCell.CELL_LIMIT://长度限制
      case AtomicCell.CELL_ADJUST://尺寸调整方式
      case AtomicCell.CELL_TEXTWRAP://自动换行
      case AtomicCell.CELL_HALIGN://水平对齐
      case AtomicCell.CELL_VALIGN://纵向对齐
      case AtomicCell.CELL_SPLITTED://单元格拆分
      case AtomicCell.CELL_STYLE://样式名
      case AtomicCell.CELL_EXPORTMODE://单元格导出模式
        // For these ids the value column falls through the break to the final true.
        if(column == this.COL_EXP)
          return false;
      break;
      case AtomicCell.CELL_LINK://超链接
      case AtomicCell.CELL_LINKWINDOW://超链接窗口
      case AtomicCell.CELL_VALIDATION://合法性检查及出错提示
        if(column == this.COL_VALUE)
          return false;
      break;
      default:
        break;
    }
    return true;
  }

  private boolean isExpanded(byte index){
    // e.g. expandState 12 (bits 2 and 3) makes the value and display groups expanded and every
    // other group collapsed.
    return (this.expandState & (1 << index)) != 0;
  }

  /**
   * mouseClicked
   *
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e){
    // Only a left click whose selected cell is in the icon column and holds a Byte toggles a
    // group.
    super.mouseClicked(e);
    int button = e.getButton();
    if(button == MouseEvent.BUTTON1){
      int row = this.getSelectedRow();
      int col = this.getSelectedColumn();
      if(col != COL_TYPE)
        return ;
      if(this.data.getValueAt(row, col) == null || !(this.data.getValueAt(row, col) instanceof Byte))
        return;

      byte oldType = ((Byte)this.data.getValueAt(row, col)).byteValue();
      byte newType = oldType;
      ArrayList list = new ArrayList();
      // The group name is the key for groupCache, typeIndex and the expand bit.
      String key = (String)this.data.getValueAt(row, COL_NAME);
      // Commits a pending edit before rows shift, so it lands on the row it was made in.
      this.acceptText();
      switch(oldType){
        case NODE_COLLAPSED:
        case NODE_LAST_COLLAPSED:
          newType = NODE_EXPANDED;
          // Expanding reinserts the children right below the group row and sets the group's bit in
          // expandState.
          this.insertChildRows(key, row + 1);
          setExpand(true, typeIndex(key));
          break;
        case NODE_EXPANDED:
          case NODE_LAST_EXPANDED:
          newType = NODE_COLLAPSED;
          // Collapsing moves every row after the group row into the cache until the next group row
          // (COL_ID equal to ID_TYPE) or the end of the table, keeping their current values.
          while (row + 1 < this.data.getRowCount() && !this.data.getValueAt(row + 1, TableProperty.COL_ID).equals(new Byte(ID_TYPE))) {
            Object[] rowData = new Object[this.data.getColumnCount()];
            for(int c = 0; c < this.data.getColumnCount(); c++)
              rowData[c] = this.data.getValueAt(row + 1, c);
            list.add(rowData);
            this.data.removeRow(row + 1);
          }
          this.groupCache.put(key, list);
          setExpand(false, typeIndex(key));
          break;
        default:
      }
      // The last group keeps its LAST variant in both directions; property rows fall to the
      // default case and keep their node type.
      if (oldType == NODE_LAST_EXPANDED)
        newType = NODE_LAST_COLLAPSED;
      else if (oldType == NODE_LAST_COLLAPSED)
        newType = NODE_LAST_EXPANDED;
      this.data.setValueAt(new Byte(newType), row, col);
      this.acceptText();
    }
  }

  public void refresh(IByteMap values, IByteMap exps){
    // With no editor or no selection the table is emptied, and the next refresh rebuilds all
    // groups from scratch.
    if(GVDwx.dwxEditor == null){
      this.removeAllRows();
      return;
    }
    this.selectState = GVDwx.dwxEditor.selectState;
    if(selectState == -1){
      this.removeAllRows();
      return;
    }
    // Rebuilding changes the row count, so rowCount is read only after it.
    this.rebuildGroups();

    // Set before acceptText so a pending edit committed here is dropped by setValueAt instead of
    // being sent to the editor.
    refreshing = true;
    int rowCount = this.getRowCount();
    this.acceptText();
    for(int i = 0; i< rowCount; i += 1){
        byte propertyType = ((Byte)this.data.getValueAt(i, this.COL_ID)).byteValue();
        if(propertyType == ID_TYPE){
            byte nodeType = ((Byte)this.data.getValueAt(i, this.COL_TYPE)).byteValue();
            // Collapsed groups have no visible children, so a fresh list filled with the current
            // values is cached for the next expand; expanded groups are updated through their
            // visible rows below.
            if(nodeType == NODE_COLLAPSED || nodeType == NODE_LAST_COLLAPSED){
                String sType = (String)this.data.getValueAt(i, this.COL_NAME);
                ArrayList list = this.createProperties(sType);
                for(int r = 0; r < list.size(); r++){
                    Object[] row = (Object[])list.get(r);
                    propertyType = ((Byte)row[this.COL_ID]).byteValue();
                    row[this.COL_VALUE] = values.get(propertyType);
                    // Cached rows keep a null expression when the map has none, while visible rows
                    // below get an empty string.
                    row[this.COL_EXP] = (exps.get(propertyType) == null)? null: (String)exps.get(propertyType);
                    list.set(r, row);
                }
                this.groupCache.put(sType, list);
            }
        }else{
            // Written through the model, which bypasses this class's setValueAt, so refreshing
            // values never reach the editor as edits.
            Object propertyValue = values.get(propertyType);
            this.data.setValueAt(propertyValue, i, COL_VALUE);
            String propertyExp = (String)exps.get(propertyType);
            if (propertyExp == null)
              propertyExp = "";
            this.data.setValueAt(propertyExp, i, COL_EXP);
        }
    }
    this.acceptText();
    refreshing = false;
  }
  /**
   * Removes rows from the top until the value group row is first, which rebuildGroups guarantees
   * exists; only the row and column groups can sit above it.
   */
  private void moveGroupRowsToCache(){
      ArrayList list = new ArrayList();
    String key = null;
    while(!this.data.getValueAt(0,COL_NAME).equals(VALUE_NAME)){
      switch(((Byte)this.data.getValueAt(0,COL_TYPE)).byteValue()){
        // An expanded group row starts a new list; its children are collected and stored under its
        // name when NODE_LAST_CHILD is reached.
        case(NODE_EXPANDED):
          list = new ArrayList();
          key = (String)this.data.getValueAt(0,COL_NAME);
          break;
        case(NODE_CHILD):
          Object[] row = new Object[this.data.getColumnCount()];
          for(int c = 0; c < this.data.getColumnCount(); c++)
            row[c] = this.data.getValueAt(0, c);
          list.add(row);
          break;
        case(NODE_LAST_CHILD):
          row = new Object[this.data.getColumnCount()];
          for(int c = 0; c < this.data.getColumnCount(); c++)
            row[c] = this.data.getValueAt(0, c);
          list.add(row);
          this.groupCache.put(key, list);
          break;
        // Collapsed group rows are simply removed, so a collapsed group's cache entry stays as it
        // was.
        default:
      }
      this.data.removeRow(0);
    }
  }

  /**
   * Writes expandState to the config file; any failure is ignored and the state stays in memory
   * only.
   */
  public void saveTableExpandStatement()
  {
    try{
      if(ConfigFile.getConfigFile() != null){
        ConfigFile.getConfigFile().setAttrValue(TABLE_STATEMENT_KEY,
             String.valueOf(this.expandState));
      }
    }catch(Throwable ex){}
  }

  /**
   * Sets or clears the group's bit; e.g. setExpand(true, VALUE_TYPE) on 0 gives 4, and
   * setExpand(false, VALUE_TYPE) then gives 0 again.
   */
  public void setExpand(boolean expand, byte index) {
    if(expand)
      this.expandState |= (1 << index);
    else
      this.expandState &= ~(1 << index);
  }

  public void setValueAt(Object aValue, int row, int column) {
      // Skipped during refresh so model updates are not sent back to the editor as edits.
      if(refreshing)
        return;

    // Unchanged values are neither stored nor forwarded.
    if (!isItemDataChanged(row, column, aValue))
      return;
    // Id and cell type come from the hidden columns of the same row before the new value is
    // stored.
    byte propertyType = ((Byte)this.data.getValueAt(row,COL_ID)).byteValue();
    byte cellType = ((Byte) this.data.getValueAt(row, COL_CELLTYPE)).byteValue();
    super.setValueAt(aValue,row, column);
    // Records this table as the source of the command before the editor is called.
    GVDwx.cmdSender = this;
    // The last argument tells the editor whether the value is an expression (true) or a plain
    // value (false); edits to other columns are only stored in the model.
    if (column == this.COL_VALUE) {
      GVDwx.dwxEditor.setProperty(cellType, propertyType, aValue, false);
    }
    else if (column == this.COL_EXP) {
      GVDwx.dwxEditor.setProperty(cellType, propertyType, aValue, true);
    }
  }
}
