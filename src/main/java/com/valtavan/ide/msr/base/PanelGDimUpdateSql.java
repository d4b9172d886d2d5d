/*
 * A Swing panel that edits how each dimension of a matrix update maps onto source fields. Each row
 * of its table holds a dimension name, a map type (byte 1, 2 or 3, shown as index, key or
 * constant), the mapped field and a hidden layer value. setDimensions and then setMtxMapTable fill
 * the rows from model objects, and getDimensions and getMtxMapTable read them back. checkData
 * validates the rows before a save, and subclasses hear every edit through dataChanged and every
 * row change through dimChanged. The shared loading flag keeps bulk fills from firing these
 * callbacks.
 */
package com.valtavan.ide.msr.base;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.app.common.Section;
import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JComboBoxExEditor;
import com.valtavan.ide.common.swing.JComboBoxExRenderer;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.common.swing.JTextAreaEditor;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.dialog.DialogGMapConst;
import com.valtavan.ide.msr.dialog.DialogMapKey;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MtxMapConst;
import com.valtavan.olap.mtxg.MtxMapIndex;
import com.valtavan.olap.mtxg.MtxMapKey;
import com.valtavan.olap.mtxg.MtxMapTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// SQL数据更新模式
public abstract class PanelGDimUpdateSql extends JPanel {
  // 列
  private final byte colLayer, colIndex, colField, colType,
      colName;
  /**
   * defaultDimName is the base from which new rows get their names; the titles are also used to
   * find columns by header and to name a column in validation messages.
   */
  private final String defaultDimName,layerTitle,fieldTitle,typeTitle,nameTitle;
  // 映射类型名称
  private final String mapIndexName, mapKeyName, mapConstName;
  /**
   * cardLayout switches cardPanel between the expression, constant-sequence and simple-field
   * cards, which are keyed by the expCard, constCard and simpleCard strings.
   */
  private CardLayout cardLayout;
  /**
   * Source field names offered by the index-type dropdown and the key dialog; setColumns replaces
   * it.
   */
  private Vector fieldList;
  private JButton calcButton, clearButton;
  // 维管理界面
  private JButton addButton, deleteButton, downButton, upButton;
  private JComboBoxEx simpleFieldBox;
  private JScrollPane tableScroll;
  private JLabel dimLabel;
  private MessageManager messages = IdeMsrMessage.get();
  private JPanel toolPanel, cardPanel;
  /**
   * True while the table or combo is being filled in code; the setValueAt overrides and several
   * handlers then skip their change handling.
   */
  private boolean loading;
  /**
   * Shows a layer that is a Sequence; edits made here are written back into the selected dimension
   * row's layer.
   */
  private JTableValue constTable;
  private JTableEx dimTable;
  private JTextArea expArea;

  // 面板
  private final String expCard, constCard, simpleCard;

  public PanelGDimUpdateSql() {
    mapIndexName = messages.getMessage("paneldimtable.mapindex");
    mapKeyName = messages.getMessage("paneldimtable.mapkey");
    mapConstName = messages.getMessage("paneldimtable.mapconst");

    // 初始化列变量
    colIndex = 0;
    // Column order is index 0, name 1, type 2, field 3, layer 4, which matches the header string
    // built for dimTable below.
    colName = 1;
    colType = 2;
    colField = 3;
    colLayer = 4;
    nameTitle = messages.getMessage("panelmsr.name");
    typeTitle = messages.getMessage("paneldimtable.type");
    fieldTitle = messages.getMessage("paneldimtable.field");
    layerTitle = messages.getMessage("panelmsr.layer");

    dimTable = new JTableEx(messages.getMessage("panelmsr.index") + "," + nameTitle + "," +
        typeTitle + "," +
        fieldTitle + "," + layerTitle) {

      // A value is stored only when isItemDataChanged accepts it, and dataChanged is raised only
      // outside a load. Handlers that write through dimTable.data call dataChanged themselves.
      public void setValueAt(Object aValue, int row, int column) {
        if (!this.isItemDataChanged(row, column, aValue)) {
          return;
        }
        super.setValueAt(aValue, row, column);
        if (loading) {
          return;
        } // 重新加载中，不处理
        dataChanged();
      }

    };
    tableScroll = new JScrollPane(dimTable);

    toolPanel = new JPanel();
    dimLabel = new JLabel(messages.getMessage("sheetmsr.dimension"));
    addButton = new JButton();
    deleteButton = new JButton();
    upButton = new JButton();
    downButton = new JButton();

    cardPanel = new JPanel();
    expCard = messages.getMessage("panelmsr.exp");
    constCard = messages.getMessage("panelmsr.const");
    simpleCard = messages.getMessage("panelmsr.simpledim");

    cardLayout = new CardLayout();
    expArea = new JTextArea();
    simpleFieldBox = new JComboBoxEx();

    // This override also copies the edit into the layer Sequence of the dimension row selected in
    // dimTable. That Sequence is read with get(row + 1), so table row 0 updates the Sequence's
    // first record.
    constTable = new JTableValue() {
      public void setValueAt(Object aValue, int row, int column) {
        if (!this.isItemDataChanged(row, column, aValue)) {
          return;
        }
        super.setValueAt(aValue, row, column);
        if (loading) {
          return;
        } // 重新加载中，不处理
        dataChanged();
        int r = dimTable.getSelectedRow();
        Sequence s = (Sequence) dimTable.data.getValueAt(r, colLayer);
        Record record = (Record) s.get(row + 1);
        record.set(column, aValue);
      }
    };

    defaultDimName = "d";
    calcButton = new JButton();
    clearButton = new JButton();
    // loading stays true while the listeners and initial values are set up, so no dataChanged
    // fires before construction ends.
    loading = true; // 开始加载...
    fieldList = new Vector();
    initLayout();
    initComponents();
    loading = false; // 加载结束...
  }

  // 检查是否保存
  public boolean checkData() {
    // 检查维
    if (dimTable.getRowCount() == 0) {
      JOptionPane.showMessageDialog(GV.appFrame,
          messages.getMessage("panelmsr.emptydim"));
      return false;
    }

    // 是否存在空的维名称
    if (!dimTable.verifyColumnData(colName, nameTitle)) {
      return false;
    }

    // 检查层H序列
    for (int i = 0; i < dimTable.getRowCount(); i++) {
      // Each row's layer value is turned into an H sequence and checked against the row's name.
      // The outcome of a failed check is left to GMMsr.
      Sequence h = GMMsr.calcHSeries(dimTable.data.getValueAt(i, colLayer));
      GMMsr.checkHSeries(h, (String) dimTable.data.getValueAt(i, colName));
    }

    // 检查字段映射款
    for (int i = 0; i < dimTable.getRowCount(); i++) {
      Object field = dimTable.data.getValueAt(i, colField);
      if (field == null) {
        JOptionPane.showMessageDialog(GV.appFrame,
            messages.getMessage("panelmsr.emptymapfield", (i + 1) + ""));
        return false;
      }
      // A String field must be a valid string, while a non-String value passes. For example, the
      // Integer position that the constant dialog stores is accepted, but an empty key or index
      // name is rejected with the 1-based row number.
      if (field instanceof String && !StringUtils.isValidString(field)) {
        JOptionPane.showMessageDialog(GV.appFrame,
            messages.getMessage("panelmsr.emptymapfield", (i + 1) + ""));
        return false;
      }
    }
    return true;
  }

  // 幻影 - 数据修改
  public abstract void dataChanged();

  // 幻影 - 维变化,新增，删除，上移以及下移
  public abstract void dimChanged();

  // 弹出常量层映射对话框
  private void showMapConstDialog(int row) {
    // Commits any cell still being edited so that the field read below is current.
    dimTable.acceptText();
    DialogGMapConst dmc = new DialogGMapConst();
    Object temp = dimTable.data.getValueAt(row, colField);
    // The stored position may be an Integer from the dialog or a String typed into the cell. A
    // String such as "2" gives 2, while "abc" or a null field gives 0.
    int pos;
    if (temp == null) {
      pos = 0;
    }
    else if (temp instanceof Integer) {
      pos = ( (Integer) temp).intValue();
    }
    else {
      try {
        pos = Integer.parseInt( (String) temp);
      }
      catch (Exception ex) {
        pos = 0;
      }
    }
    // 弹出
    dmc.setDimension(getDimensions()[row]);
    dmc.setPos(pos);
    dmc.show();
    // 更新数据
    if (dmc.getOption() == JOptionPane.OK_OPTION) {
      pos = dmc.getPos();
      // The position is kept as an Integer, which getMtxMapTable reads through its Number branch.
      dimTable.data.setValueAt(new Integer(pos), row, colField);
      dimTable.acceptText();
      dataChanged(); // 引起刷新
    }
  }

  // 主键映射
  private void showMapKeyDialog(int row) {
    dimTable.acceptText();
    // Key mapping applies only to rows of type 2, and other types return without opening the
    // dialog.
    byte type = ( (Byte) dimTable.data.getValueAt(row, colType)).byteValue();
    if (type != 2) {
      return;
    }
    try {
      String[] srcCols = null; // 映射字段内容
      Object mapField = dimTable.data.getValueAt(row, colField);
      if (StringUtils.isValidString(mapField)) {
        // The field holds the key columns as one Section string, which is split here into the
        // dialog's starting column list.
        srcCols = new Section( (String) mapField).toStringArray();
      }
      // 层主键
      Sequence h = GMMsr.calcHSeries(dimTable.data.getValueAt(row, colLayer));
      String[] pks = null;
      if (h != null) {
        // The dialog is offered the primary key of the layer's data structure, or null when no
        // layer sequence can be computed.
        pks = h.dataStruct().getPrimary();
      }
      // 下拉组合字段
      Vector dropCols = fieldList;
      // 显示对话框
      DialogMapKey dpm = new DialogMapKey();
      dpm.setConfig(pks, srcCols, dropCols);
      dpm.show();
      // 检查返回值
      if (dpm.getOption() == JOptionPane.OK_OPTION) {
        srcCols = dpm.getColNames();
        // The chosen columns are joined back into a single Section string, the same form that
        // getMtxMapTable and setMtxMapTable use.
        dimTable.data.setValueAt(new Section(srcCols).toString(), row, colField);
        dimTable.acceptText();
        dataChanged(); // 引起刷新
      }
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  public Dimension[] getDimensions() {
    dimTable.acceptText();
    int count = dimTable.getRowCount();
    Dimension[] dims = new Dimension[count];
    for (int i = 0; i < count; i++) {
      dims[i] = new Dimension();
      dims[i].setName( (String) dimTable.data.getValueAt(i, colName));
      Object h = dimTable.data.getValueAt(i, colLayer);
      // A layer that is a Sequence is passed with kind 0. Any other value, whether an expression
      // string, a simple field item or null, is passed with kind 1.
      dims[i].setHObject( (h instanceof Sequence) ? (byte) 0 :
                         (byte) 1, h);
    }
    return dims;
  }

  /**
   * 获取维映射表
   * @param mapTable MtxMapTable
   */
  public void getMtxMapTable(MtxMapTable mapTable) {
    // A null target or an empty table leaves mapTable untouched.
    if(mapTable==null) return;
    dimTable.acceptText();
    int count = dimTable.getRowCount();
    if (count == 0) {
      return;
    }

    // The two arrays are parallel and indexed by table row. A type outside 1–3 leaves that row's
    // map null.
    byte[] dimMapTypes = new byte[count];
    Object[] dimMaps = new Object[count];
    for (int i = 0; i < count; i++) {
      // 维映射类型
      dimMapTypes[i] = ( (Byte) dimTable.data.getValueAt(i, colType)).
          byteValue();
      // 维映射对象
      Object mapField = dimTable.data.getValueAt(i, colField);
      switch (dimMapTypes[i]) {
        case 1:
          MtxMapIndex mapIndex = new MtxMapIndex();
          mapIndex.setSrcColName( (String) mapField);
          dimMaps[i] = mapIndex;
          break;
        case 2:
          MtxMapKey mapPk = new MtxMapKey();
          // Type 2 expects the field as a Section string and splits it into the source column
          // names.
          mapPk.setSrcColNames(new Section( (String) mapField).toStringArray());
          dimMaps[i] = mapPk;
          break;
        case 3:
          Object temp = dimTable.data.getValueAt(i, colField);
          // A null field leaves this dimension's map null; a blank string gives position 0; a
          // string that does not parse throws, so the update is neither saved nor run.
          int pos = 0;
          if(temp!=null){
            try {
              if (temp instanceof Number) {
                pos = ( (Number) temp).intValue();
              }
              else if (StringUtils.isValidString(temp)) {
                pos = Integer.parseInt( (String) temp);
              }

            MtxMapConst mapConst = new MtxMapConst();
            mapConst.setPosition(pos);
            dimMaps[i] = mapConst;
          }catch (Exception ex) {
            throw new RQException(ex.getMessage(), ex);
          }
          }
      }
    }
    // The types and the maps are set together, so their lengths always equal the row count.
    mapTable.setDimMapTypes(dimMapTypes);
    mapTable.setDimMaps(dimMaps);
  }

  // 初始化无关事件控件
  private void initComponents() {

    addButton.setIcon(GM.getImageIcon("/com/valtavan/ide/common/resources/b_add.gif"));
    deleteButton.setIcon(GM.getImageIcon(
        "/com/valtavan/ide/common/resources/b_delete.gif"));
    upButton.setIcon(GM.getImageIcon(
        "/com/valtavan/ide/common/resources/m_shiftup.gif"));
    downButton.setIcon(GM.getImageIcon(
        "/com/valtavan/ide/common/resources/m_shiftdown.gif"));
    calcButton.setIcon(GM.getImageIcon(
        "/com/valtavan/ide/common/resources/m_exec.gif"));
    clearButton.setIcon(GM.getImageIcon(
        "/com/valtavan/ide/common/resources/m_clear.gif"));
    //按钮相同大小
    setSquareSize(addButton);
    setSquareSize(deleteButton);
    setSquareSize(upButton);
    setSquareSize(downButton);
    setSquareSize(calcButton);
    setSquareSize(clearButton);

    addButton.setToolTipText(messages.getMessage("public.add"));
    deleteButton.setToolTipText(messages.getMessage("public.delete"));
    upButton.setToolTipText(messages.getMessage("public.up"));
    downButton.setToolTipText(messages.getMessage("public.down"));
    calcButton.setToolTipText(messages.getMessage("panelmsr.calclayer"));
    clearButton.setToolTipText(messages.getMessage("panelmsr.clearlayer"));

    // Column 0 is the row-number column.
    dimTable.setIndexCol(colIndex);
    dimTable.setRowHeight(22);
    dimTable.getTableHeader().setReorderingAllowed(false);

    // 设置类型列为下拉列表
    Vector code = new Vector(), disp = new Vector();
    // The type dropdown stores Byte codes 1, 2 and 3 and shows the index, key and constant names
    // in the same order.
    code.add(new Byte((byte) 1));
    code.add(new Byte((byte) 2));
    disp.add(mapIndexName);
    disp.add(mapKeyName);
    code.add(new Byte((byte) 3));
    disp.add(mapConstName);
    dimTable.setColumnDropDown(colType, code, disp);

    // 字段列编辑器 / 渲染器
    TableColumn col = dimTable.getColumn(colField);
    // The field column's editing and drawing depend on each row's map type, so both are delegated
    // per row.
    col.setCellEditor(new MapEachRowEditor());
    col.setCellRenderer(new MapEachRowRenderer());

    // 默认隐藏层列
    dimTable.setColumnVisible(layerTitle, false);
    constTable.setStatic(true);
    expArea.setLineWrap(true);
    expArea.setEnabled(false);

    // 工具面板
    this.setLayout(new BorderLayout());
    this.add(toolPanel, BorderLayout.CENTER);

    dimLabel.setText(messages.getMessage("panelmsr.dimmap"));

    // The add, delete, move and calculate buttons are hidden; the clear button is not hidden here.
    addButton.setVisible(false);
    deleteButton.setVisible(false);
    upButton.setVisible(false);
    downButton.setVisible(false);
    calcButton.setVisible(false);
    // Names come only from setDimensions or from the add handler, never from typing in the cell.
    dimTable.setColumnEditable(colName, false); // 不允许修改维名字段
  }

  /**
   * Setting the preferred, minimum and maximum sizes to the same 22x22 keeps GridBagLayout from
   * stretching or shrinking the button, matching the table row height of 22.
   */
  private void setSquareSize(JButton b) {
    java.awt.Dimension d = new java.awt.Dimension(22, 22);
    b.setPreferredSize(d);
    b.setMaximumSize(d);
    b.setMinimumSize(d);
  }

  // 计算区间
  void jBCalc_actionPerformed(ActionEvent e) {
    // The expression area is disabled when no row is selected and when the constant card is
    // showing, so Calc does nothing in those states.
    if (!expArea.isEnabled()) {
      return;
    }
    int row = dimTable.getSelectedRow();
    if (row < 0) {
      return;
    }
    try {
      // A null result leaves the layer unchanged. A sequence result replaces the expression in the
      // layer column and switches to the constant card.
      Sequence s = GMMsr.calcHSeries(expArea.getText());
      if (s == null) {
        return;
      }
      // 质变成常量层
      constTable.setValue(s, true);
      dimTable.data.setValueAt(s, row, colLayer);
      cardLayout.show(cardPanel, constCard);
      dataChanged();
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
  }

  // 清除值
  void jBClear_actionPerformed(ActionEvent e) {
    int row = dimTable.getSelectedRow();
    if (row < 0) {
      return;
    }
    // Clearing sets the layer back to null and returns to an empty expression card.
    dimTable.data.setValueAt(null, row, colLayer);
    cardLayout.show(cardPanel, expCard);
    expArea.setText(null);
    dataChanged();
  }

  // 增加维
  void jBDimAdd_actionPerformed(ActionEvent e) {
    int r = dimTable.addRow();
    // The new row gets a name derived from "d" that GM.getTableUniqueName picks against the name
    // column, and it starts with map type 1 (index) and an empty field.
    String newName = GM.getTableUniqueName(dimTable, colName, defaultDimName);
    dimTable.data.setValueAt(newName, r, colName);
    dimTable.data.setValueAt(new Byte((byte) 1), r, colType);
    dataChanged();
    dimChanged(); // 维变化,影响表格视图信息...
  }

  // 删除维
  void jBDimDel_actionPerformed(ActionEvent e) {
    if (dimTable.deleteSelectedRows()) {
      dataChanged();
      dimChanged();
    }
  }

  // 下移
  void jBDimDown_actionPerformed(ActionEvent e) {
    if (loading) {
      return;
    }
    int row = dimTable.getSelectedRow();
    // Nothing happens when no row is selected or when the last row is selected.
    if (row < 0 || row == dimTable.getRowCount() - 1) {
      return;
    }
    dimTable.shiftRowDown(row);
    dataChanged();
    dimChanged();
  }

  // 上移
  void jBDimUp_actionPerformed(ActionEvent e) {
    if (loading) {
      return;
    }
    int row = dimTable.getSelectedRow();
    if (row < 1) {
      return; // 第一行不允许上移
    }
    dimTable.shiftRowUp(row);
    dataChanged();
    dimChanged();
  }

  // 选择简单维字段
  void jCBField_actionPerformed(ActionEvent e) {
    if (loading) {
      return;
    }
    int row = dimTable.getSelectedRow();
    if (row < 0) {
      return;
    }

    // The chosen field item itself becomes the row's layer, so getDimensions later passes it with
    // kind 1.
    dimTable.data.setValueAt(simpleFieldBox.getSelectedItem(), row, colLayer);
    dataChanged();
  }

  // 窗口控件布局
  private void initLayout() {
    // Each adapter forwards its event to the matching handler method of this panel.
    addButton.addActionListener(new
                                PanelGDimUpdateSql_jBDimAdd_actionAdapter(this));
    deleteButton.addActionListener(new
                                   PanelGDimUpdateSql_jBDimDel_actionAdapter(this));
    toolPanel.setLayout(new GridBagLayout());
    expArea.addKeyListener(new PanelGDimUpdateSql_textExp_keyAdapter(this));
    calcButton.addActionListener(new
                                 PanelGDimUpdateSql_jBCalc_actionAdapter(this));
    clearButton.addActionListener(new
                                  PanelGDimUpdateSql_jBClear_actionAdapter(this));
    simpleFieldBox.addActionListener(new
                                     PanelGDimUpdateSql_jCBField_actionAdapter(
        this));
    upButton.addActionListener(new PanelGDimUpdateSql_jBDimUp_actionAdapter(
        this));
    downButton.addActionListener(new
                                 PanelGDimUpdateSql_jBDimDown_actionAdapter(
        this));

    // 工具面板
    toolPanel.add(dimLabel, GM.getGBC(1, 1, true));
    toolPanel.add(addButton, GM.getGBC(1, 2));
    toolPanel.add(deleteButton, GM.getGBC(1, 3));
    toolPanel.add(upButton, GM.getGBC(1, 4));
    toolPanel.add(downButton, GM.getGBC(1, 5));

    GridBagConstraints gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 5;
    toolPanel.add(tableScroll, gbc);

    cardPanel.setLayout(cardLayout);

    // 本级层面板
    JPanel panelExp = new JPanel();
    panelExp.setLayout(new GridBagLayout());
    panelExp.add(new JLabel(messages.getMessage("panelmsr.layerexp")),
                 GM.getGBC(1, 1, true));
    panelExp.add(calcButton, GM.getGBC(1, 2));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelExp.add(new JScrollPane(expArea), gbc);
    cardPanel.add(expCard, panelExp);

    // 常量层面板
    JPanel panelConst = new JPanel();
    panelConst.setLayout(new GridBagLayout());
    panelConst.add(new JLabel(messages.getMessage("panelmsr.layer")),
                   GM.getGBC(1, 1, true));
    panelConst.add(clearButton, GM.getGBC(1, 2));
    gbc = GM.getGBC(2, 1, true, true);
    gbc.gridwidth = 2;
    panelConst.add(new JScrollPane(constTable), gbc);
    cardPanel.add(constCard, panelConst);

    // 简单维面板
    JPanel panelSimple = new JPanel();
    panelSimple.setLayout(new VerticalFlowLayout());
    panelSimple.add(new JLabel(messages.getMessage(
        "paneldimtable.simplefield")));
    panelSimple.add(simpleFieldBox);
    cardPanel.add(simpleCard, panelSimple);
  }

  // 根据指定位置的维映射返回相应的渲染或编辑组件
  private Object getMapCellComponent(int row, int col, boolean getEditor) {
    TableCellEditor editor = null;
    TableCellRenderer renderer = null;

    // A read-only cell gets a disabled text-field editor or a plain renderer, whatever its map
    // type.
    if (!dimTable.isCellEditable(row, col)) {
      if (getEditor) {
        JTextField jtf = new JTextField();
        jtf.setEnabled(false);
        return new DefaultCellEditor(jtf);
      }
      else {
        return new DefaultTableCellRenderer();
      }
    }

    // 根据映射类型获取相应的组件
    byte mapType = ( (Byte) dimTable.data.getValueAt(row, colType)).byteValue();
    switch (mapType) {
      case 1: // 序列号
        // Index maps edit with a combo whose codes and shown values are both fieldList, so the
        // chosen field name itself is stored.
        Vector v = fieldList;
        JComboBoxEx combo = new JComboBoxEx();
        combo.x_setData(v, v);
        editor = new JComboBoxExEditor(combo);
        renderer = new JComboBoxExRenderer(combo);
        break;
      case 2: // 主键
        // The row is copied into a final local so the anonymous editor can capture it. A left
        // double-click then opens the key dialog for that row.
        final int editRow = row;
        editor = new JTextAreaEditor(dimTable) {
          public void mouseClicked(MouseEvent e) {
            if (e.getButton() != 1) {
              return; // 不是左键
            }
            if (e.getClickCount() != 2) {
              return; // 不是双击
            }
            showMapKeyDialog(editRow);
          }
        };
        renderer = new DefaultTableCellRenderer();
        break;
      case 3: // 常量
        // As for keys, a left double-click opens the constant-position dialog for the captured
        // row.
        final int dimIndex = row;
        editor = new JTextAreaEditor(dimTable) {
          public void mouseClicked(MouseEvent e) {
            if (e.getButton() != 1) {
              return; // 不是左键
            }
            if (e.getClickCount() != 2) {
              return; // 不是双击
            }
            showMapConstDialog(dimIndex);
          }
        };
        renderer = new DefaultTableCellRenderer();
        break;
    }
    if (getEditor) {
      return editor;
    }
    else {
      return renderer;
    }
  }

  // 设置可用字段
  public void setColumns(Vector v) {
    if (v == null) {
      return;
    }

    fieldList = v;
    // The combo is refilled under loading so its action listener does not write the layer. The
    // previous choice is then reselected if the new list still allows it.
    loading = true;
    Object temp = simpleFieldBox.getSelectedItem();
    simpleFieldBox.setListData(v);
    simpleFieldBox.setSelectedItem(temp);
    loading = false;
  }

  // 填充维信息
  public void setDimensions(Dimension[] dims) {
    dimTable.acceptText();
    // Rows are cleared even when dims is null, which leaves an empty table.
    dimTable.removeAllRows();
    if (dims == null) {
      return;
    }

    this.loading = true;
    for (int i = 0; i < dims.length; i++) {
      dimTable.addRow();
      dimTable.data.setValueAt(dims[i].getName(), i, colName);
      // Every row is reset to type 1, so setMtxMapTable has to be called afterwards to restore the
      // real map types and fields.
      dimTable.data.setValueAt(new Byte((byte) 1), i, colType);
      dimTable.data.setValueAt(dims[i].getHObject(), i, colLayer);
    }
    this.loading = false;
    if (dims.length > 0) {
      // showLayer returns early while loading is true, so it runs only after loading has been
      // cleared.
      dimTable.setRowSelectionInterval(0, 0);
      showLayer(0); //先批量处理数据，这时候不能用中间监听器来设定
    }
  }

  // 填入映射信息
  public void setMtxMapTable(MtxMapTable mapTable) {
    if (mapTable == null || mapTable.getDimMapTypes() == null ||
        mapTable.getDimMaps() == null) return;
    // Rows are filled up to the smaller of the row count and the number of map types, and any
    // extra table rows keep their current type and field.
    for (int i = 0; i < dimTable.getRowCount() && mapTable.getDimMapTypes().length > i; i++) {
      dimTable.data.setValueAt(new Byte(mapTable.getDimMapTypes()[i]), i, colType);
      Object map = mapTable.getDimMaps()[i];
      Object mapField = null;
      if (map instanceof MtxMapKey) {
        mapField = new Section(( (MtxMapKey) map).getSrcColNames()).toString();
      } else if (map instanceof MtxMapIndex) {
        mapField = ( (MtxMapIndex) map).getSrcColName();
      } else if (map instanceof MtxMapConst) {
        mapField = new Integer(((MtxMapConst) map).getPosition());
      }

      // A map of an unknown class, or a null map, leaves the field null.
      dimTable.data.setValueAt(mapField, i,colField);
    }
  }

  // 显示层
  private void showLayer(int row) {
    if (loading) {
      return;
    }
    // With no row selected, the expression card is shown empty and disabled.
    if (row < 0) {
      cardLayout.show(cardPanel, expCard);
      expArea.setText(null);
      expArea.setEnabled(false);
      return;
    }

    Object h = dimTable.data.getValueAt(row, colLayer);
    // A Sequence layer is shown in the constant table. Anything else is shown as expression text,
    // and a non-string value becomes empty text.
    if (h instanceof Sequence) {
      constTable.setValue( (Sequence) h, true);
      cardLayout.show(cardPanel, constCard);
    }
    else {
      if (StringUtils.isValidString(h)) {
        expArea.setText( (String) h);
      }
      else {
        expArea.setText("");
      }
      cardLayout.show(cardPanel, expCard);
      expArea.setEnabled(true);
    }
  }

  // 表达式编辑后更新层
  void textExp_keyReleased(KeyEvent e) {
    int row = dimTable.getSelectedRow();
    if (row < 0) {
      return;
    }
    // Each key release stores the whole expression text as the row's layer, so the layer column
    // always follows the text area.
    dimTable.data.setValueAt(expArea.getText(), row, colLayer);
    dataChanged();
  }

  // 每行的映射都有自己的编辑器与渲染器
  class MapEachRowEditor implements TableCellEditor {
    /**
     * The delegate is chosen in isCellEditable. JTable calls that method before it asks for the
     * editor component, and the other methods forward to whatever delegate was chosen last.
     */
    private TableCellEditor delegate;

    public MapEachRowEditor() {
    }

    public void addCellEditorListener(CellEditorListener l) {
      delegate.addCellEditorListener(l);
    }

    public void cancelCellEditing() {
      delegate.cancelCellEditing();
    }

    public Object getCellEditorValue() {
      return delegate.getCellEditorValue();
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected,
        int row, int column) {
      return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public boolean isCellEditable(EventObject anEvent) {
      // A mouse event picks the row and column at the clicked point; keyboard editing uses the
      // lead cell. The row's type decides the delegate.
      int row, col;
      if (anEvent instanceof MouseEvent) {
        Point p = ( (MouseEvent) anEvent).getPoint();
        row = dimTable.rowAtPoint(p);
        col = dimTable.columnAtPoint(p);
      }
      else {
        row = dimTable.getSelectionModel().getLeadSelectionIndex();
        col = dimTable.getColumnModel().getSelectionModel().getLeadSelectionIndex();
      }
      // A fresh delegate is built on each edit attempt, so a change of the row's type takes effect
      // the next time the cell is edited.
      delegate = (TableCellEditor) getMapCellComponent(row, col, true);
      return delegate.isCellEditable(anEvent);
    }

    public void removeCellEditorListener(CellEditorListener l) {
      delegate.removeCellEditorListener(l);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      return delegate.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
      return delegate.stopCellEditing();
    }
  }

  class MapEachRowRenderer implements TableCellRenderer {
    public MapEachRowRenderer() {
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
      // A new renderer is chosen on every paint from the row's current map type, so type changes
      // show without any extra refresh.
      TableCellRenderer renderer = (TableCellRenderer) getMapCellComponent(row,
          column, false);
      return renderer.getTableCellRendererComponent(table, value,
                                                    isSelected, hasFocus, row, column);
    }
  }

}
