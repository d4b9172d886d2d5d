package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.ide.msr.model.MsrSrcSql;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 按数据库更新物理矩阵(旧格式.msr)：从数据源的表中按条件取数，在后台线程中累加到矩阵；
 * 中断的更新在下次启动时或再次执行时可以接着进行
 */
public class SheetMsrSql extends SheetMsrUpdate {
  private static final long serialVersionUID = 1L;

  private JComboBoxEx comboDb = new JComboBoxEx();
  private JComboBoxEx comboTable = new JComboBoxEx();
  private JTextField textWhere = new JTextField();
  private JTextField textParams = new JTextField();
  private JButton jBRefresh = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
  private JButton jBSave = new JButton();

  /**
   * 新建按数据库的更新
   */
  public SheetMsrSql() {
    this(new MsrUpdateMatrix(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开按数据库的更新文件
   */
  public SheetMsrSql(MsrUpdateMatrix matrix, String fileName) {
    this(matrix, fileName, false);
  }

  private SheetMsrSql(MsrUpdateMatrix matrix, String fileName, boolean isNew) {
    super(fileName, isNew);
    comboDb.setEditable(true);
    comboTable.setEditable(true);
    jBSave.setText(mm.getMessage("menu.file.save"));
    jBRefresh.setToolTipText(mm.getMessage("sheetupdate.refresh"));
    jBMtxFile.addActionListener(new SheetMsrSqlOpenAdapter(this));
    jBRun.addActionListener(new SheetMsrSqlRunAdapter(this));
    jBSave.addActionListener(new SheetMsrSqlSaveAdapter(this));
    jBRefresh.addActionListener(new SheetMsrSqlRefreshAdapter(this));
    comboDb.addActionListener(new SheetMsrSqlEditAdapter(this));
    comboTable.addActionListener(new SheetMsrSqlEditAdapter(this));
    textWhere.addKeyListener(new MsrSqlKeyAdapter(this));
    textParams.addKeyListener(new MsrSqlReleaseAdapter(this));

    JPanel src = new JPanel(new GridBagLayout());
    src.add(new JLabel(mm.getMessage("sheetmsr.db")), GM.getGBC(1, 1));
    src.add(comboDb, GM.getGBC(1, 2, true));
    src.add(new JLabel(mm.getMessage("sheetmsr.tableview")), GM.getGBC(1, 3));
    src.add(comboTable, GM.getGBC(1, 4, true));
    src.add(jBRefresh, GM.getGBC(1, 5));
    src.add(new JLabel(mm.getMessage("sheetmsr.where")), GM.getGBC(2, 1));
    GridBagConstraints gbc = GM.getGBC(2, 2, true);
    gbc.gridwidth = 3;
    src.add(textWhere, gbc);
    src.add(new JLabel(mm.getMessage("sheetupdatesql.params")), GM.getGBC(3, 1));
    gbc = GM.getGBC(3, 2, true);
    gbc.gridwidth = 3;
    src.add(textParams, gbc);
    src.add(jBSave, GM.getGBC(3, 5));
    JPanel top = new JPanel(new BorderLayout());
    top.add(getMtxPanel("sheetmsr.updatemtxfile"), BorderLayout.NORTH);
    top.add(src, BorderLayout.CENTER);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    refreshDbNames();
    MsrSrcSql mss = matrix.getSrcData() instanceof MsrSrcSql ? (MsrSrcSql) matrix.getSrcData() : null;
    if (mss != null) {
      comboDb.setSelectedItem(mss.getDBName());
      refreshTables();
      comboTable.setSelectedItem(mss.getTable());
      refreshFields();
      textWhere.setText(mss.getWhere());
      if (mss.getParamExps() != null) textParams.setText(new Section(mss.getParamExps()).toString());
    }
    setMapTable(matrix, mss == null ? null : mss.getMapTable());
    loading = false;
    addInternalFrameListener(new MsrSqlFrameListener(this));
  }

  private void refreshDbNames() {
    if (GV.dsModel == null) return;
    boolean l = loading;
    loading = true;
    Object old = comboDb.getSelectedItem();
    Vector names = GV.dsModel.listNames();
    comboDb.x_setData(names, names);
    if (StringUtils.isValidString(old)) comboDb.setSelectedItem(old);
    else if (GV.dsActive != null) comboDb.setSelectedItem(GV.dsActive.getName());
    loading = l;
  }

  private void refreshTables() {
    boolean l = loading;
    loading = true;
    Object old = comboTable.getSelectedItem();
    Vector tables = GMMsr.getSrcTables(comboDb.getSelectedItem());
    comboTable.x_setData(tables, tables);
    comboTable.setSelectedItem(old);
    loading = l;
  }

  private void refreshFields() {
    setColumns(GMMsr.getTableFields(comboDb.getSelectedItem(), comboTable.getSelectedItem()));
  }

  public void refreshEnv() {
    refreshDbNames();
    refreshTables();
    refreshFields();
    super.refreshEnv();
  }

  protected boolean checkData() {
    if (!StringUtils.isValidString(comboDb.getSelectedItem())) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmsr.emptydb"));
      return false;
    }
    if (!StringUtils.isValidString(comboTable.getSelectedItem())) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmsr.emptytable"));
      return false;
    }
    return checkMap();
  }

  IMsrMatrix getMsrMatrix() {
    MsrUpdateMatrix m = newMatrix();
    MsrSrcSql mss = new MsrSrcSql();
    mss.setDBName((String) comboDb.getSelectedItem());
    mss.setTable((String) comboTable.getSelectedItem());
    mss.setWhere(textWhere.getText());
    String params = textParams.getText();
    mss.setParamExps(StringUtils.isValidString(params) ? new Section(params).toStringArray() : null);
    mss.setMapTable(getMapTable());
    m.setSrcData((byte) 2, mss);
    return m;
  }

  protected boolean isBackground() {
    return true;
  }

  /**
   * 选了另一个数据源或表
   */
  void handleEdit(ActionEvent e) {
    if (loading) return;
    if (e.getSource() == comboDb) refreshTables();
    refreshFields();
    setDataChanged(true);
  }

  void handleKeyReleased(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }

  void handleKeyTyped(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }

  /**
   * 选择要更新的矩阵文件
   */
  void handleOpen(ActionEvent e) {
    if (selectMtxFile(false)) loadTarget(null);
  }

  /**
   * 重读矩阵文件和表的字段
   */
  void handleRefresh(ActionEvent e) {
    loadTarget(null);
    refreshFields();
  }

  void handleRun(ActionEvent e) {
    execute();
  }

  void handleSave(ActionEvent e) {
    save();
  }
}
