/*
 * Edits an update that takes rows from a database table and adds them into a target matrix file.
 * The source is given by a data source, a table, a where condition and optional parameter
 * expressions. The constructor wires the listeners and builds the layout. It then fills the source
 * panel and the mapping from the stored source, but only when that source is an MsrSrcSql.
 * `loading` stays true until the end of the constructor, so these fills never mark the sheet as
 * changed. checkData validates the source panel and then the mapping, and getMsrMatrix builds a
 * fresh MsrUpdateMatrix from what the panels show.
 */
package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.base.PanelDbSource;
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.ide.msr.model.MsrSrcSql;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 按数据库更新物理矩阵(旧格式.msr)：从数据源的表中按条件取数，在后台线程中累加到矩阵；
 * 中断的更新在下次启动时或再次执行时可以接着进行
 */
public class SheetMsrSql extends SheetMsrUpdate {
  private static final long serialVersionUID = 1L;

  private JTextField textParams = new JTextField();
  private JButton jBRefresh = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
  private JButton jBSave = new JButton();
  private PanelDbSource panelSrc = new PanelDbSource(jBRefresh);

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

  /**
   * Shared by both public constructors; isNew tells the base window whether the sheet was opened
   * from a file.
   */
  private SheetMsrSql(MsrUpdateMatrix matrix, String fileName, boolean isNew) {
    super(fileName, isNew);
    jBSave.setText(mm.getMessage("menu.file.save"));
    jBRefresh.setToolTipText(mm.getMessage("sheetupdate.refresh"));
    jBMtxFile.addActionListener(new SheetMsrSqlOpenAdapter(this));
    jBRun.addActionListener(new SheetMsrSqlRunAdapter(this));
    jBSave.addActionListener(new SheetMsrSqlSaveAdapter(this));
    jBRefresh.addActionListener(new SheetMsrSqlRefreshAdapter(this));
    panelSrc.comboDb.addActionListener(new SheetMsrSqlEditAdapter(this));
    panelSrc.comboTable.addActionListener(new SheetMsrSqlEditAdapter(this));
    panelSrc.textWhere.addKeyListener(new MsrSqlKeyAdapter(this));
    textParams.addKeyListener(new MsrSqlReleaseAdapter(this));

    // The parameter expressions field and the save button share one extra row at the bottom of the
    // source panel.
    panelSrc.addRow("sheetupdatesql.params", textParams, jBSave);
    JPanel top = new JPanel(new BorderLayout());
    top.add(getMtxPanel("sheetmsr.updatemtxfile"), BorderLayout.NORTH);
    top.add(panelSrc, BorderLayout.CENTER);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    // The list of database names is filled before the stored source is applied to the panel.
    panelSrc.refreshDbNames();
    // Any other kind of source data gives null here: the source panel stays empty and the mapping
    // is loaded with no map.
    MsrSrcSql mss = matrix.getSrcData() instanceof MsrSrcSql ? (MsrSrcSql) matrix.getSrcData() : null;
    if (mss != null) {
      panelSrc.setSource(mss.getDBName(), mss.getTable(), mss.getWhere());
      // The fields of the restored table become the candidates for the dimension mapping and the
      // measure sources.
      setColumns(panelSrc.getFields());
      // Parameter expressions are stored as an array and shown as one Section string; getMsrMatrix
      // splits that text back with toStringArray.
      if (mss.getParamExps() != null) textParams.setText(new Section(mss.getParamExps()).toString());
    }
    // Runs even without an SQL source, so the target matrix file name and the parameter list are
    // still taken from the matrix.
    setMapTable(matrix, mss == null ? null : mss.getMapTable());
    // From here on, every handler that checks loading records edits as changes.
    loading = false;
    addInternalFrameListener(new MsrSqlFrameListener(this));
  }

  /**
   * Reloads database names, the tables of the current database and the fields of the current
   * table, in that order, before the base refresh.
   */
  public void refreshEnv() {
    panelSrc.refreshDbNames();
    panelSrc.refreshTables();
    setColumns(panelSrc.getFields());
    super.refreshEnv();
  }

  protected boolean checkData() {
    return panelSrc.checkData() && checkMap();
  }

  /**
   * Builds a new matrix on each call from the current panel state; blank parameter text is stored
   * as null rather than as an empty array.
   */
  IMsrMatrix getMsrMatrix() {
    MsrUpdateMatrix m = newMatrix();
    MsrSrcSql mss = new MsrSrcSql();
    mss.setDBName(panelSrc.getDBName());
    mss.setTable(panelSrc.getTable());
    mss.setWhere(panelSrc.getWhere());
    String params = textParams.getText();
    mss.setParamExps(StringUtils.isValidString(params) ? new Section(params).toStringArray() : null);
    mss.setMapTable(getMapTable());
    // The SQL source is stored under source type 2.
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
    // Combo changes made while the panel fills its lists, or while the sheet is loading, are not
    // user edits and are ignored.
    if (loading || panelSrc.isRefreshing()) return;
    // Only a change of database reloads the table list; choosing a different table only rereads
    // its fields.
    if (e.getSource() == panelSrc.comboDb) panelSrc.refreshTables();
    setColumns(panelSrc.getFields());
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
    // The target is reloaded only when a file was actually chosen; passing null keeps the measure
    // sources already in the table.
    if (selectMtxFile(false)) loadTarget(null);
  }

  /**
   * 重读矩阵文件和表的字段
   */
  void handleRefresh(ActionEvent e) {
    loadTarget(null);
    setColumns(panelSrc.getFields());
  }

  void handleRun(ActionEvent e) {
    execute();
  }

  void handleSave(ActionEvent e) {
    save();
  }
}
