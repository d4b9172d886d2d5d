/*
 * Editor sheet for an update that takes rows from a database table. A source panel chooses the
 * connection, table and where clause, a text field holds the parameter expressions, and a
 * dimension panel maps destination dimensions onto table columns. The column list kept in fields
 * feeds both the dimension panel and the measure drop-down, and it is re-read whenever the
 * connection or table changes. Destination changes go through destChanged, which rebuilds the
 * dimensions and measure rows. getMsrg assembles a DataBaseUpdate whose MsrSrcSql holds the
 * source, the parameters and the mapping.
 */
package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.dialog.DialogSQLExpFree;
import com.valtavan.ide.msr.base.PanelDbSource;
import com.valtavan.ide.msr.base.PanelGDimUpdateSql;
import com.valtavan.ide.msr.mtxg.DataBaseUpdate;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.mtxg.MsrSrcSql;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxMapTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 数据库更新(.msrg中的DataBaseUpdate)：从数据源的表中按条件取数，各维按序号、主键或常数映射到
 * 目标矩阵的成员，度量取自字段或表达式；条件中的?依次取参数表达式的值
 */
public class SheetUpdateSql extends SheetUpdateBase {
  private static final long serialVersionUID = 1L;

  private PanelDbSource panelSrc = new PanelDbSource(null);
  private JTextField textParams = new JTextField();
  private JCheckBox checkOptimize = new JCheckBox(mm.getMessage("panelgdetail.optimize"));
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * The parameter list is taken from the loaded update and written back unchanged by getMsrg;
   * nothing on this sheet edits it.
   */
  private ParamList paramList;
  /**
   * These are the column names of the chosen table, also offered to the where-clause editor; the
   * vector stays empty until refreshFields runs.
   */
  private Vector fields = new Vector();

  /**
   * Both callbacks only mark the sheet modified, and only outside loading.
   */
  private PanelGDimUpdateSql panelDim = new PanelGDimUpdateSql() {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public void dimChanged() {
      if (!loading) setDataChanged(true);
    }
  };

  /**
   * 新建数据库更新
   */
  public SheetUpdateSql() {
    this(new DataBaseUpdate(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开数据库更新文件
   */
  public SheetUpdateSql(DataBaseUpdate dbu, String fileName) {
    this(dbu, fileName, false);
  }

  private SheetUpdateSql(DataBaseUpdate dbu, String fileName, boolean isNew) {
    super(fileName, isNew);
    initUI();
    panelSrc.refreshDbNames();
    paramList = dbu.getParamList();
    checkOptimize.setSelected(dbu.isOptimizeExecute());
    textDestFile.setText(dbu.getDestFile());
    loadDest();
    // destChanged runs again only when a member was stored, and it rebuilds the measure rows into
    // which the stored expressions are copied below.
    if (dbu.getDestMtx() != null) {
      comboDestMtx.setSelectedItem(dbu.getDestMtx());
      destChanged();
    }
    MsrSrcSql mss = dbu.getMsrSrcSql();
    if (mss != null) {
      panelSrc.setSource(mss.getDBName(), mss.getTable(), mss.getWhere());
      // Fields are read before the stored mapping is applied, so the dimension panel already has
      // the table's columns.
      refreshFields();
      // Section joins the stored expressions into one text; getMsrg uses Section again to split
      // the text back into an array.
      if (mss.getParamExps() != null) textParams.setText(new Section(mss.getParamExps()).toString());
      MtxMapTable map = mss.getMapTable();
      panelDim.setMtxMapTable(map);
      String[] exps = map == null ? null : map.getMeasureExps();
      // Stored measure expressions go to rows by position and stop at the smaller of the two
      // counts, so extra expressions are dropped and extra rows stay blank.
      for (int i = 0; exps != null && i < exps.length && i < tableMea.getRowCount(); i++) {
        tableMea.data.setValueAt(exps[i], i, colMeaSrc);
      }
    }
    // Only from this point do control events count as edits.
    loading = false;
    addInternalFrameListener(new UpdateSqlFrameListener(this));
  }

  private void initUI() {
    jBDestFile.addActionListener(new SheetUpdateSqlSaveAdapter(this));
    jBRefresh.addActionListener(new SheetUpdateSqlRefreshAdapter(this));
    jBRun.addActionListener(new SheetUpdateSqlRunAdapter(this));
    checkOptimize.addActionListener(new SheetUpdateSqlExecuteAdapter(this));
    comboDestMtx.addActionListener(new SheetUpdateSqlEditAdapter(this));
    panelSrc.comboDb.addActionListener(new SheetUpdateSqlEditAdapter(this));
    panelSrc.comboTable.addActionListener(new SheetUpdateSqlEditAdapter(this));
    textParams.addKeyListener(new SheetUpdateSqlKeyAdapter(this));
    panelSrc.textWhere.addKeyListener(new UpdateSqlKeyAdapter(this));
    panelSrc.textWhere.addMouseListener(new UpdateSqlMouseAdapter(this));
    panelSrc.textWhere.setToolTipText(mm.getMessage("sheetupdatesql.wheretip"));

    // The parameter field and the optimize check box are added as one extra row of the source
    // panel.
    panelSrc.addRow("sheetupdatesql.params", textParams, checkOptimize);
    JPanel top = new JPanel(new BorderLayout());
    top.add(getDestPanel(), BorderLayout.NORTH);
    top.add(panelSrc, BorderLayout.CENTER);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), new JScrollPane(tableMea));
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);
  }

  protected String getFileExt() {
    return "msrg";
  }

  /**
   * 源表的字段，作为序号映射和度量的候选
   */
  private void refreshFields() {
    // The same vector is given to the dimension panel and the measure drop-down, and it is kept
    // for the where-clause editor.
    fields = panelSrc.getFields();
    panelDim.setColumns(fields);
    tableMea.setColumnDropDown(colMeaSrc, fields, fields, true);
  }

  public void refreshEnv() {
    panelSrc.refreshDbNames();
    panelSrc.refreshTables();
    refreshFields();
    super.refreshEnv();
  }

  protected void destChanged() {
    MTX mtx = getDestMtx();
    boolean wasLoading = loading;
    loading = true;
    panelDim.setDimensions(mtx == null ? null : mtx.getDimensions());
    // The column list is re-applied from the stored vector, not re-read from the database.
    panelDim.setColumns(fields);
    resetMeasures(mtx == null ? null : mtx.getMeasures());
    loading = wasLoading;
  }

  protected boolean checkData() {
    // The order of checks is destination and measure sources, then the source panel, then the
    // dimension panel. An exception from the dimension check is shown and treated as a failure,
    // with the dimension tab selected.
    if (!checkDest()) return false;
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
    return true;
  }

  MSRG getMsrg() {
    tableMea.acceptText();
    DataBaseUpdate dbu = new DataBaseUpdate();
    dbu.setDestFile(textDestFile.getText().trim());
    dbu.setDestMtx((String) comboDestMtx.getSelectedItem());
    dbu.setParamList(paramList);
    dbu.setOptimizeExecute(checkOptimize.isSelected());
    MsrSrcSql mss = new MsrSrcSql();
    mss.setDBName(panelSrc.getDBName());
    mss.setTable(panelSrc.getTable());
    mss.setWhere(panelSrc.getWhere());
    String params = textParams.getText();
    // When StringUtils.isValidString rejects the text, null is stored instead of an array.
    mss.setParamExps(StringUtils.isValidString(params) ? new Section(params).toStringArray() : null);
    MtxMapTable map = new MtxMapTable();
    panelDim.getMtxMapTable(map);
    String[] exps = new String[tableMea.getRowCount()];
    for (int i = 0; i < exps.length; i++) {
      // writeFile saves through getMsrg without calling checkData, so empty source cells can be
      // stored as null.
      exps[i] = (String) tableMea.data.getValueAt(i, colMeaSrc);
    }
    map.setMeasureExps(exps);
    mss.setMapTable(map);
    dbu.setMsrSrcSql(mss);
    return dbu;
  }

  /**
   * 选了另一个数据源、表或目标矩阵，或者改了参数
   */
  void handleEdit(Object e) {
    // Events are ignored during loading and while the source panel reports that it is refreshing.
    if (loading || panelSrc.isRefreshing()) return;
    if (e instanceof ActionEvent) {
      Object src = ((ActionEvent) e).getSource();
      // A new connection needs a new table list and therefore new fields, while a new table needs
      // only new fields.
      if (src == panelSrc.comboDb) {
        panelSrc.refreshTables();
        refreshFields();
      } else if (src == panelSrc.comboTable) {
        refreshFields();
      } else if (src == comboDestMtx) {
        destChanged();
      }
    }
    setDataChanged(true);
  }

  void handleExecute(ActionEvent e) {
    setDataChanged(true);
  }

  void handleKeyTyped(KeyEvent e) {
    setDataChanged(true);
  }

  /**
   * 双击条件框时用条件编辑器编辑
   */
  void handleMouseClicked(MouseEvent e) {
    // Only a double click with the primary button opens the editor.
    if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2) return;
    DialogSQLExpFree dsef = new DialogSQLExpFree();
    // The editor is given column names only when the field list is not empty.
    if (!fields.isEmpty()) {
      String[] cols = new String[fields.size()];
      fields.toArray(cols);
      dsef.setColumns(cols);
    }
    dsef.setWhere(panelSrc.getWhere());
    dsef.init();
    dsef.show();
    // The where clause is replaced, and the sheet marked modified, only when the dialog ends with
    // OK.
    if (dsef.getOption() == JOptionPane.OK_OPTION) {
      panelSrc.textWhere.setText(dsef.getWhere());
      setDataChanged(true);
    }
  }

  void handleRefresh(ActionEvent e) {
    // Refresh re-reads the destination group and the table's fields but does not mark the sheet
    // modified.
    loadDest();
    refreshFields();
  }

  void handleRun(ActionEvent e) {
    run();
  }

  void handleSave(ActionEvent e) {
    selectDestFile();
  }
}
