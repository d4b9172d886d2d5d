package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.msr.base.PanelDimTable;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.MtxLogicMatrix;
import com.valtavan.olap.mtx.MtxMapTable;
import com.valtavan.olap.mtx.MtxSrcSql;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 逻辑矩阵(旧格式.mtx，数据取自数据库)：每次计算时按维的映射和度量的表达式从数据源的表中汇总
 */
public class SheetMtxSql extends SheetMtxBase {
  private static final long serialVersionUID = 1L;

  private JComboBoxEx comboDb = new JComboBoxEx();
  private JComboBoxEx comboTable = new JComboBoxEx();
  private JTextField textWhere = new JTextField();
  private JButton jBRefresh = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
  private JTabbedPane tabDefine = new JTabbedPane();
  private PanelDimTable panelDim = new PanelDimTable(GCMsr.TYPE_MTX_SQL) {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public void dimChanged() {
      if (!loading) setDataChanged(true);
    }
  };
  private PanelGMeaSql panelMea = new PanelGMeaSql(true);

  /**
   * 新建逻辑矩阵
   */
  public SheetMtxSql() {
    this(null, GMMsr.getNewMtxName(), true);
  }

  /**
   * 打开逻辑矩阵文件
   */
  public SheetMtxSql(MTX mtx, String fileName) {
    this(mtx, fileName, false);
  }

  private SheetMtxSql(MTX mtx, String fileName, boolean isNew) {
    super(fileName, isNew);
    comboDb.setEditable(true);
    comboTable.setEditable(true);
    jBRefresh.setToolTipText(mm.getMessage("sheetupdate.refresh"));
    comboDb.addActionListener(new SheetMtxSqlActionAdapter(this));
    comboTable.addActionListener(new SheetMtxSqlActionAdapter(this));
    tabDefine.addChangeListener(new SheetMtxSqlChangeAdapter(this));
    textWhere.addKeyListener(new MtxSqlKeyAdapter(this));
    jBRefresh.addActionListener(new SheetMtxSqlRefreshAdapter(this));

    JPanel top = new JPanel(new GridBagLayout());
    top.add(new JLabel(mm.getMessage("sheetmsr.db")), GM.getGBC(1, 1));
    top.add(comboDb, GM.getGBC(1, 2, true));
    top.add(new JLabel(mm.getMessage("sheetmsr.tableview")), GM.getGBC(1, 3));
    top.add(comboTable, GM.getGBC(1, 4, true));
    top.add(jBRefresh, GM.getGBC(1, 5));
    top.add(new JLabel(mm.getMessage("sheetmsr.where")), GM.getGBC(2, 1));
    GridBagConstraints gbc = GM.getGBC(2, 2, true);
    gbc.gridwidth = 4;
    top.add(textWhere, gbc);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    refreshDbNames();
    MtxSrcSql src = mtx != null && mtx.getIMatrix() instanceof MtxLogicMatrix
        ? ((MtxLogicMatrix) mtx.getIMatrix()).getMtxSrcSql() : null;
    if (src != null) {
      comboDb.setSelectedItem(src.getDBName());
      refreshTables();
      comboTable.setSelectedItem(src.getTable());
      refreshFields();
      textWhere.setText(src.getWhere());
    }
    if (mtx != null) {
      panelDim.setDimensions(mtx.getDimensions());
      panelMea.setMeasures(mtx.getMeasures());
    }
    if (src != null && src.getMapTable() != null) {
      panelDim.setMtxMapTable(src.getMapTable());
      com.valtavan.olap.mtxg.MtxMapTable exps = new com.valtavan.olap.mtxg.MtxMapTable();
      exps.setMeasureExps(src.getMapTable().getMeasureExps());
      panelMea.setMtxMapTable(exps);
    }
    loading = false;
    addInternalFrameListener(new MtxSqlFrameListener(this));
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
    Vector fields = GMMsr.getTableFields(comboDb.getSelectedItem(), comboTable.getSelectedItem());
    panelDim.setColumns(fields);
    panelMea.setColumns(fields);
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
    try {
      if (!panelDim.checkData()) {
        tabDefine.setSelectedIndex(0);
        return false;
      }
    } catch (Throwable t) {
      tabDefine.setSelectedIndex(0);
      GM.showException(t);
      return false;
    }
    if (!panelMea.checkData()) {
      tabDefine.setSelectedIndex(1);
      return false;
    }
    return true;
  }

  MTX getMtx() {
    MTX mtx = new MTX();
    mtx.setDimensions(panelDim.getDimensions());
    mtx.setMeasures(SheetMsrOld.toOldMeasures(panelMea.getMeasures()));
    MtxSrcSql src = new MtxSrcSql();
    src.setDBName((String) comboDb.getSelectedItem());
    src.setTable((String) comboTable.getSelectedItem());
    src.setWhere(textWhere.getText());
    MtxMapTable map = new MtxMapTable();
    panelDim.getMtxMapTable(map);
    com.valtavan.olap.mtxg.MtxMapTable exps = new com.valtavan.olap.mtxg.MtxMapTable();
    panelMea.getMtxMapTable(exps);
    map.setMeasureExps(exps.getMeasureExps());
    src.setMapTable(map);
    MtxLogicMatrix lm = new MtxLogicMatrix();
    lm.setMtxSrcSql(src);
    mtx.setIMatrix(lm);
    return mtx;
  }

  /**
   * 选了另一个数据源或表，或者切换了页(字段的候选按当前的表重取)
   */
  void handleAction(Object e) {
    if (loading) return;
    if (!(e instanceof ActionEvent)) {
      refreshFields();
      return;
    }
    if (((ActionEvent) e).getSource() == comboDb) refreshTables();
    refreshFields();
    setDataChanged(true);
  }

  void handleKeyReleased(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }

  void handleRefresh(ActionEvent e) {
    refreshEnv();
  }
}
