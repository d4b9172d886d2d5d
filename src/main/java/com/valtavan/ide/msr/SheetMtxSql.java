/*
 * Edits a logical matrix whose data comes from a database table: a source, a dimension mapping and
 * measure expressions. The constructor wires listeners, fills the database names and applies the
 * stored source only when the matrix is an MtxLogicMatrix. It then loads dimensions and measures
 * from any given matrix, and the mapping when one is stored. refreshFields keeps the field
 * candidates of both panels in step with the current table. getMtx builds a new MTX holding an
 * MtxLogicMatrix whose MtxSrcSql carries an old-format map. The measure expressions in that map
 * come from the measure panel's new-format map.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.base.PanelDbSource;
import com.valtavan.ide.msr.base.PanelDimTable;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.MtxLogicMatrix;
import com.valtavan.olap.mtx.MtxMapTable;
import com.valtavan.olap.mtx.MtxSrcSql;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

/**
 * 逻辑矩阵(旧格式.mtx，数据取自数据库)：每次计算时按维的映射和度量的表达式从数据源的表中汇总
 */
public class SheetMtxSql extends SheetMtxBase {
  private static final long serialVersionUID = 1L;

  private JButton jBRefresh = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
  private PanelDbSource panelSrc = new PanelDbSource(jBRefresh);
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * Edits reported by the dimension panel while loading is true are ignored.
   */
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
    jBRefresh.setToolTipText(mm.getMessage("sheetupdate.refresh"));
    panelSrc.comboDb.addActionListener(new SheetMtxSqlActionAdapter(this));
    panelSrc.comboTable.addActionListener(new SheetMtxSqlActionAdapter(this));
    tabDefine.addChangeListener(new SheetMtxSqlChangeAdapter(this));
    panelSrc.textWhere.addKeyListener(new MtxSqlKeyAdapter(this));
    jBRefresh.addActionListener(new SheetMtxSqlRefreshAdapter(this));

    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(panelSrc, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    panelSrc.refreshDbNames();
    // Any other kind of matrix, or none, leaves the source panel empty.
    MtxSrcSql src = mtx != null && mtx.getIMatrix() instanceof MtxLogicMatrix
        ? ((MtxLogicMatrix) mtx.getIMatrix()).getMtxSrcSql() : null;
    if (src != null) {
      panelSrc.setSource(src.getDBName(), src.getTable(), src.getWhere());
      refreshFields();
    }
    // Dimensions and measures are restored from any given matrix, even one without an SQL source.
    if (mtx != null) {
      panelDim.setDimensions(mtx.getDimensions());
      panelMea.setMeasures(mtx.getMeasures());
    }
    if (src != null && src.getMapTable() != null) {
      panelDim.setMtxMapTable(src.getMapTable());
      // The measure panel takes a new-format map, so the stored measure expressions are copied
      // into one.
      com.valtavan.olap.mtxg.MtxMapTable exps = new com.valtavan.olap.mtxg.MtxMapTable();
      exps.setMeasureExps(src.getMapTable().getMeasureExps());
      panelMea.setMtxMapTable(exps);
    }
    loading = false;
    addInternalFrameListener(new MtxSqlFrameListener(this));
  }

  private void refreshFields() {
    Vector fields = panelSrc.getFields();
    panelDim.setColumns(fields);
    panelMea.setColumns(fields);
  }

  public void refreshEnv() {
    panelSrc.refreshDbNames();
    panelSrc.refreshTables();
    refreshFields();
    super.refreshEnv();
  }

  /**
   * Checks the source, then the dimension tab, then the measure tab, and selects the tab that
   * failed. An exception from the dimension check is shown and counted as a failure.
   */
  protected boolean checkData() {
    if (!panelSrc.checkData()) return false;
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
    src.setDBName(panelSrc.getDBName());
    src.setTable(panelSrc.getTable());
    src.setWhere(panelSrc.getWhere());
    MtxMapTable map = new MtxMapTable();
    panelDim.getMtxMapTable(map);
    // The measure expressions are read through a new-format map and then copied into the
    // old-format map saved in the source.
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
    // Events fired while loading, or while the source panel fills its lists, are ignored.
    if (loading || panelSrc.isRefreshing()) return;
    // A tab change is not an ActionEvent; it only refetches the fields and does not mark the sheet
    // as changed.
    if (!(e instanceof ActionEvent)) {
      refreshFields();
      return;
    }
    // Only a change of database reloads the table list.
    if (((ActionEvent) e).getSource() == panelSrc.comboDb) panelSrc.refreshTables();
    refreshFields();
    setDataChanged(true);
  }

  void handleKeyReleased(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }

  void handleRefresh(ActionEvent e) {
    // The refresh button reloads database names, tables and fields through refreshEnv.
    refreshEnv();
  }
}
