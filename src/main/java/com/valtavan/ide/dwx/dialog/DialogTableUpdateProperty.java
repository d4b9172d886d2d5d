/*
 * Edits how a data list is written back to a database table. The settings are the schema and
 * table, an update listener name, and one row per field with its primary-key flag, value
 * expression, data type and database function. Schemas, tables and fields are read from the JDBC
 * metadata of the context's default connection, or of the active data source when that is missing.
 * Picking a schema reloads the tables and picking a table reloads the fields. Refresh also reloads
 * the fields but keeps settings already entered for fields of the same name. setUpdateProperty
 * loads an existing TableUpdateProperty; getUpdateProperty builds a new one from the controls
 * after OK has checked that a table and a key field are set.
 */
package com.valtavan.ide.dwx.dialog;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.valtavan.cellset.datalist.FieldUpdateProperty;
import com.valtavan.cellset.datalist.TableUpdateProperty;
import com.valtavan.cellset.datalist.UpdateProperty;
import com.valtavan.common.DBSession;
import com.valtavan.common.MessageManager;
import com.valtavan.common.StringUtils;
import com.valtavan.common.Types;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.resources.IdeCommonMessage;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.dwx.resources.IdeDwxMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * 数据清单更新到数据库表的属性：模式、表、各字段(是否主键、取值表达式、类型、数据库函数)和监听类。
 * 表和字段从上下文缺省数据库连接的元数据中列出。
 */
public class DialogTableUpdateProperty extends JDialog implements IDialogUpdateProperty {
  /**
   * Column indexes into the data model of tableFields, in the order of the headers created in
   * jbInit.
   */
  private static final int COL_NAME = 0, COL_KEY = 1, COL_EXP = 2, COL_TYPE = 3, COL_FUNC = 4;

  private MessageManager mm = IdeDwxMessage.get();
  private Context context;
  JComboBox jCBSchema = new JComboBox();
  JComboBox jCBTable = new JComboBox();
  JTableEx tableFields;
  JTextField textListener = new JTextField();
  JButton jBRefresh = new JButton();
  JButton jBSwitch = new JButton();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  /** 为true时下拉框的变化来自程序 */
  private boolean loading = false;

  /**
   * Stays 2 unless OK passes validation, which sets it to 0, as in the other update dialogs.
   */
  private int option = JOptionPane.CANCEL_OPTION;

  /**
   * @param ctx 其缺省数据库连接用于列出模式、表和字段
   */
  public DialogTableUpdateProperty(Context ctx) {
    super(GV.appFrame, "", true);
    this.context = ctx;
    try {
      jbInit();
      loadSchemas();
      setSize(560, 380);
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
   * 数据库连接：上下文的缺省连接，没有时为当前活动数据源
   */
  private Connection getConnection() {
    DBSession dbs = context == null ? null : context.getDefDBsession();
    // When the context has no default session, the active data source's session is used. A session
    // that is not a JDBC Connection gives null, and callers then list nothing.
    if (dbs == null && GV.dsActive != null) dbs = GV.dsActive.getDBSession();
    Object con = dbs == null ? null : dbs.getSession();
    return con instanceof Connection ? (Connection) con : null;
  }

  private String getSchema() {
    return GM.getRealSchema(jCBSchema.getSelectedItem());
  }

  private void loadSchemas() throws Exception {
    loading = true;
    try {
      jCBSchema.removeAllItems();
      // The empty first entry is present even when there is no connection.
      jCBSchema.addItem("");
      Connection con = getConnection();
      if (con != null) {
        ResultSet rs = con.getMetaData().getSchemas();
        // Result sets are closed in finally, so a failed read does not leave them open.
        try {
          while (rs.next()) jCBSchema.addItem(rs.getString("TABLE_SCHEM"));
        } finally {
          rs.close();
        }
      }
    } finally {
      loading = false;
    }
    // Tables are loaded only after loading is cleared; loadTables sets it again for its own list.
    loadTables();
  }

  private void loadTables() throws Exception {
    loading = true;
    try {
      jCBTable.removeAllItems();
      Connection con = getConnection();
      if (con != null) {
        // Only objects of type TABLE in the connection's catalog and the chosen schema are listed.
        ResultSet rs = con.getMetaData().getTables(con.getCatalog(), getSchema(), null,
            new String[] {"TABLE"});
        try {
          while (rs.next()) jCBTable.addItem(rs.getString("TABLE_NAME"));
        } finally {
          rs.close();
        }
      }
    } finally {
      loading = false;
    }
  }

  /**
   * 按表的元数据列出字段，主键字段标为主键；已设置过的同名字段保留原设置
   */
  private void loadFields() throws Exception {
    Object table = jCBTable.getSelectedItem();
    Connection con = getConnection();
    // With no connection or no selected table, the field rows are left as they are.
    if (con == null || !StringUtils.isValidString(table)) return;
    tableFields.acceptText();
    HashMap old = new HashMap();
    for (int r = 0; r < tableFields.getRowCount(); r++) {
      // Current rows are saved by field name before the list is cleared. A field that still exists
      // keeps its key flag, expression, type and function; fields no longer in the table are
      // dropped.
      old.put(tableFields.data.getValueAt(r, COL_NAME), rowValues(r));
    }
    DatabaseMetaData md = con.getMetaData();
    ArrayList keys = new ArrayList();
    ResultSet rs = md.getPrimaryKeys(con.getCatalog(), getSchema(), table.toString());
    try {
      while (rs.next()) keys.add(rs.getString("COLUMN_NAME"));
    } finally {
      rs.close();
    }
    // The rows are cleared only after the primary keys are read, so an exception there leaves the
    // old rows in place.
    tableFields.removeAllRows();
    rs = md.getColumns(con.getCatalog(), getSchema(), table.toString(), null);
    try {
      while (rs.next()) {
        String name = rs.getString("COLUMN_NAME");
        Object[] values = (Object[]) old.get(name);
        if (values == null) {
          // A new field starts as a key only if the database lists it among the primary keys. It
          // has no expression or function and gets the default type.
          values = new Object[] {name, new Boolean(keys.contains(name)), null,
              new Byte(Types.DT_DEFAULT), null};
        }
        tableFields.addRow(values);
      }
    } finally {
      rs.close();
    }
  }

  private Object[] rowValues(int r) {
    Object[] values = new Object[tableFields.data.getColumnCount()];
    for (int c = 0; c < values.length; c++) values[c] = tableFields.data.getValueAt(r, c);
    return values;
  }

  public void setUpdateProperty(UpdateProperty prop) {
    // Any other kind of property, or null, is ignored, and the dialog keeps its current values.
    if (!(prop instanceof TableUpdateProperty)) return;
    TableUpdateProperty tup = (TableUpdateProperty) prop;
    try {
      if (StringUtils.isValidString(tup.getSchema())) {
        // The schema is selected and the tables reloaded only when the property names a schema;
        // otherwise the current schema and table list stay.
        jCBSchema.setSelectedItem(tup.getSchema());
        loadTables();
      }
      // loading blocks jCBTable_actionPerformed, which would otherwise clear the rows and reload
      // the fields from the database.
      loading = true;
      jCBTable.setSelectedItem(tup.getTableName());
      loading = false;
    } catch (Exception e) {
      GM.showException(e);
    }
    textListener.setText(tup.getUpdateListener());
    // Rows come only from the property, not from the database. Each row shows just the first
    // parameter expression and type, with DT_DEFAULT when there is no type.
    tableFields.removeAllRows();
    FieldUpdateProperty[] fields = tup.getFieldUpdateProeprties();
    for (int i = 0; fields != null && i < fields.length; i++) {
      FieldUpdateProperty f = fields[i];
      String[] exps = f.getParamExps();
      byte[] types = f.getParamTypes();
      tableFields.addRow(new Object[] {f.getFieldName(), new Boolean(f.isPrimary()),
          exps == null || exps.length == 0 ? null : exps[0],
          new Byte(types == null || types.length == 0 ? Types.DT_DEFAULT : types[0]),
          f.getDBFunction()});
    }
  }

  /**
   * 每个字段一个参数：表达式为空时按字段名从记录取值
   */
  public UpdateProperty getUpdateProperty() {
    tableFields.acceptText();
    TableUpdateProperty tup = new TableUpdateProperty();
    tup.setSchema(getSchema());
    Object table = jCBTable.getSelectedItem();
    tup.setTableName(table == null ? null : table.toString());
    // Blank listener text is stored as null; a blank function and a blank expression below are
    // handled the same way.
    tup.setUpdateListener(StringUtils.isValidString(textListener.getText()) ? textListener.getText() : null);
    // Every row becomes a field, key or not, in row order.
    FieldUpdateProperty[] fields = new FieldUpdateProperty[tableFields.getRowCount()];
    for (int r = 0; r < fields.length; r++) {
      String exp = (String) tableFields.data.getValueAt(r, COL_EXP);
      Byte type = (Byte) tableFields.data.getValueAt(r, COL_TYPE);
      String func = (String) tableFields.data.getValueAt(r, COL_FUNC);
      fields[r] = new FieldUpdateProperty((String) tableFields.data.getValueAt(r, COL_NAME),
          Boolean.TRUE.equals(tableFields.data.getValueAt(r, COL_KEY)),
          StringUtils.isValidString(func) ? func : null,
          StringUtils.isValidString(exp) ? new String[] {exp} : null,
          // Without an expression the field is read by its name, but the update reads a type.
          new byte[] {type == null ? Types.DT_DEFAULT : type.byteValue()});
    }
    tup.setFieldUpdateProperties(fields);
    return tup;
  }

  /**
   * 表和至少一个主键字段是更新所必需的
   */
  private boolean validateInput() {
    if (!StringUtils.isValidString(jCBTable.getSelectedItem())) {
      JOptionPane.showMessageDialog(this, mm.getMessage("dialogtableupdate.notable"));
      return false;
    }
    // One row whose key flag is TRUE is enough; a null flag counts as not a key.
    for (int r = 0; r < tableFields.getRowCount(); r++) {
      if (Boolean.TRUE.equals(tableFields.data.getValueAt(r, COL_KEY))) return true;
    }
    JOptionPane.showMessageDialog(this, mm.getMessage("dialogtableupdate.nokey"));
    return false;
  }

  private void closeDialog() {
    GM.setWindowDimension(this);
    dispose();
  }

  void jBOK_actionPerformed(ActionEvent e) {
    if (!validateInput()) return;
    // The option changes only after validation passes. A failed check shows a message and keeps
    // the dialog open.
    option = JOptionPane.OK_OPTION;
    closeDialog();
  }

  void jBCancel_actionPerformed(ActionEvent e) {
    closeDialog();
  }

  void this_windowClosing(WindowEvent e) {
    closeDialog();
  }

  /**
   * 重新从数据库读出字段
   */
  void jBRefresh_actionPerformed(ActionEvent e) {
    try {
      loadFields();
    } catch (Exception x) {
      GM.showException(x);
    }
  }

  /**
   * 所选字段在主键和非主键之间切换
   */
  void jBSwitch_actionPerformed(ActionEvent e) {
    tableFields.acceptText();
    int[] rows = tableFields.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      Object key = tableFields.data.getValueAt(rows[i], COL_KEY);
      // Example: TRUE becomes FALSE, while FALSE or a null flag becomes TRUE.
      tableFields.data.setValueAt(new Boolean(!Boolean.TRUE.equals(key)), rows[i], COL_KEY);
    }
  }

  void jCBSchema_actionPerformed(ActionEvent e) {
    if (loading) return;
    try {
      loadTables();
      // The field rows belong to the old schema's table, so they are cleared. New fields appear
      // only when a table is picked or Refresh is pressed.
      tableFields.removeAllRows();
    } catch (Exception x) {
      GM.showException(x);
    }
  }

  void jCBTable_actionPerformed(ActionEvent e) {
    if (loading) return;
    // Rows are cleared before loadFields, so no settings carry over from same-named fields of the
    // previous table.
    tableFields.removeAllRows();
    jBRefresh_actionPerformed(e);
  }

  private void jbInit() throws Exception {
    setTitle(mm.getMessage("dialogtableupdate.title"));
    tableFields = new JTableEx(new String[] {mm.getMessage("dialogtableupdate.field"),
        mm.getMessage("dialogtableupdate.key"), mm.getMessage("dialogtableupdate.exp"),
        mm.getMessage("dialogtableupdate.type"), mm.getMessage("dialogtableupdate.function")});
    // Field names come only from the metadata, so their column is read-only; the key column is
    // shown as a check box.
    tableFields.setColumnEditable(COL_NAME, false);
    tableFields.setColumnCheckBox(COL_KEY);
    Vector codes = new Vector(), disps = new Vector();
    MessageManager cm = IdeCommonMessage.get();
    // Type codes are the consecutive byte values from DT_DEFAULT through DT_STRING. Each is
    // labelled by the common message "datatype." plus its code.
    for (byte t = Types.DT_DEFAULT; t <= Types.DT_STRING; t++) {
      codes.add(new Byte(t));
      disps.add(cm.getMessage("datatype." + t));
    }
    tableFields.setColumnDropDown(COL_TYPE, codes, disps);

    jCBSchema.addActionListener(new DialogTableUpdateProperty_jCBSchema_actionAdapter(this));
    jCBTable.addActionListener(new DialogTableUpdateProperty_jCBTable_actionAdapter(this));
    jBRefresh.setText(mm.getMessage("dialogtableupdate.refresh"));
    jBRefresh.addActionListener(new DialogTableUpdateProperty_jBRefresh_actionAdapter(this));
    jBSwitch.setText(mm.getMessage("dialogtableupdate.switch"));
    jBSwitch.addActionListener(new DialogTableUpdateProperty_jBSwitch_actionAdapter(this));
    jBOK.setText(mm.getMessage("button.ok"));
    jBOK.setMnemonic('O');
    jBOK.addActionListener(new DialogTableUpdateProperty_jBOK_actionAdapter(this));
    jBCancel.setText(mm.getMessage("button.cancel"));
    jBCancel.setMnemonic('C');
    jBCancel.addActionListener(new DialogTableUpdateProperty_jBCancel_actionAdapter(this));
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new DialogTableUpdateProperty_this_windowAdapter(this));

    JPanel top = new JPanel(new GridBagLayout());
    top.add(new JLabel(mm.getMessage("dialogtableupdate.schema")), GM.getGBC(1, 1));
    top.add(jCBSchema, GM.getGBC(1, 2, true));
    top.add(new JLabel(mm.getMessage("dialogtableupdate.table")), GM.getGBC(1, 3));
    top.add(jCBTable, GM.getGBC(1, 4, true));
    top.add(new JLabel(mm.getMessage("dialogtableupdate.listener")), GM.getGBC(2, 1));
    GridBagConstraints gbc = GM.getGBC(2, 2, true);
    gbc.gridwidth = 3;
    top.add(textListener, gbc);
    JPanel center = new JPanel(new BorderLayout());
    center.add(top, BorderLayout.NORTH);
    center.add(new JScrollPane(tableFields), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new VerticalFlowLayout());
    buttons.add(jBOK);
    buttons.add(jBCancel);
    buttons.add(jBRefresh);
    buttons.add(jBSwitch);
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.EAST);
  }
}
