/*
 * Editor sheet for an update whose rows come from a table sequence: either an expression evaluated
 * in the parent context or a dfx program with optional sub-programs. Radio buttons pick the kind,
 * and refreshSrcType enables only the fields for that kind. The column list comes from actually
 * evaluating the source in refreshFields, which runs only from the fields button; it feeds the
 * dimension panel and the measure drop-down. Destination changes go through destChanged. getMsrg
 * stores only the chosen kind, so the text of the other kind is not saved.
 */
package com.valtavan.ide.msr;

import com.valtavan.app.common.Section;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.PanelGDimUpdateSql;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.mtxg.MsrSrcDfx;
import com.valtavan.ide.msr.mtxg.TableUpdate;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxMapTable;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 序表更新(.msrg中的TableUpdate)：数据取自序表表达式的值，或者dfx程序的第一个结果；
 * 各维按序号、主键或常数映射到目标矩阵的成员，度量取自字段或表达式
 */
public class SheetUpdateTable extends SheetUpdateBase {
  private static final long serialVersionUID = 1L;

  private JRadioButton radioExp = new JRadioButton(mm.getMessage("sheetupdatetable.exp"));
  private JRadioButton radioDfx = new JRadioButton(mm.getMessage("sheetupdatetable.dfx"));
  private JTextField textExp = new JTextField();
  private JTextField textDfx = new JTextField();
  private JButton jBDfx = new JButton("...");
  /**
   * This holds the sub-program list for the dfx source, which Section splits into an array; it is
   * used only when the dfx kind is chosen.
   */
  private JTextField textSubDfxs = new JTextField();
  private JButton jBFields = new JButton(mm.getMessage("sheetupdatetable.fields"));
  private JTabbedPane tabDefine = new JTabbedPane();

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
   * 新建序表更新
   */
  public SheetUpdateTable() {
    this(new TableUpdate(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开序表更新文件
   */
  public SheetUpdateTable(TableUpdate tu, String fileName) {
    this(tu, fileName, false);
  }

  private SheetUpdateTable(TableUpdate tu, String fileName, boolean isNew) {
    super(fileName, isNew);
    initUI();
    // Any definition other than a MsrSrcDfx, including null, is taken as the expression string and
    // selects the expression kind.
    Object define = tu.getTableDefine();
    if (define instanceof MsrSrcDfx) {
      MsrSrcDfx dfx = (MsrSrcDfx) define;
      radioDfx.setSelected(true);
      textDfx.setText(dfx.getDfxFile());
      if (dfx.getSubDfxs() != null) textSubDfxs.setText(new Section(dfx.getSubDfxs()).toString());
    } else {
      radioExp.setSelected(true);
      textExp.setText((String) define);
    }
    // Only the fields of the kind chosen by the stored definition are enabled.
    refreshSrcType();
    textDestFile.setText(tu.getDestFile());
    loadDest();
    if (tu.getDestMtx() != null) {
      comboDestMtx.setSelectedItem(tu.getDestMtx());
      // destChanged runs again only when a member was stored; it rebuilds the measure rows before
      // the stored expressions are copied into them by position.
      destChanged();
    }
    MtxMapTable map = tu.getMtxMapTable();
    if (map != null) {
      // refreshFields is not called on open, so the column lists stay empty until the fields
      // button is used; the panel receives only the stored mapping.
      panelDim.setMtxMapTable(map);
      String[] exps = map.getMeasureExps();
      // Copying stops at the smaller of the expression count and the row count.
      for (int i = 0; exps != null && i < exps.length && i < tableMea.getRowCount(); i++) {
        tableMea.data.setValueAt(exps[i], i, colMeaSrc);
      }
    }
    loading = false;
    addInternalFrameListener(new SheetUpdateTableFrameAdapter(this));
  }

  private void initUI() {
    // The group makes the two kinds exclusive; both radios go to handleEvent, which re-applies the
    // enabling.
    ButtonGroup group = new ButtonGroup();
    group.add(radioExp);
    group.add(radioDfx);
    radioExp.addActionListener(new UpdateTableActionListener(this));
    radioDfx.addActionListener(new UpdateTableActionListener(this));
    textExp.addKeyListener(new UpdateTableKeyTypedAdapter(this));
    textDfx.addKeyListener(new UpdateTableKeyAdapter(this));
    textSubDfxs.addKeyListener(new SheetUpdateTableKeyAdapter(this));
    // All buttons and the destination combo share one adapter class, and handleEdit dispatches on
    // the event source.
    jBDfx.addActionListener(new SheetUpdateTableEditAdapter(this));
    jBFields.addActionListener(new SheetUpdateTableEditAdapter(this));
    comboDestMtx.addActionListener(new SheetUpdateTableEditAdapter(this));
    jBDestFile.addActionListener(new SheetUpdateTableEditAdapter(this));
    jBRefresh.addActionListener(new SheetUpdateTableEditAdapter(this));
    jBRun.addActionListener(new SheetUpdateTableEditAdapter(this));
    textSubDfxs.setToolTipText(mm.getMessage("sheetupdatetable.subdfxtip"));

    JPanel src = new JPanel(new GridBagLayout());
    src.add(radioExp, GM.getGBC(1, 1));
    src.add(textExp, GM.getGBC(1, 2, true));
    src.add(jBFields, GM.getGBC(1, 3));
    src.add(radioDfx, GM.getGBC(2, 1));
    src.add(textDfx, GM.getGBC(2, 2, true));
    src.add(jBDfx, GM.getGBC(2, 3));
    src.add(new javax.swing.JLabel(mm.getMessage("sheetupdatetable.subdfx")), GM.getGBC(3, 1));
    src.add(textSubDfxs, GM.getGBC(3, 2, true));

    JPanel top = new JPanel(new BorderLayout());
    top.add(getDestPanel(), BorderLayout.NORTH);
    top.add(src, BorderLayout.CENTER);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), new JScrollPane(tableMea));
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);
  }

  protected String getFileExt() {
    return "msrg";
  }

  private void refreshSrcType() {
    boolean isExp = radioExp.isSelected();
    textExp.setEnabled(isExp);
    textDfx.setEnabled(!isExp);
    jBDfx.setEnabled(!isExp);
    textSubDfxs.setEnabled(!isExp);
  }

  /**
   * 计算数据源，取其字段作为序号映射和度量的候选
   */
  private void refreshFields() {
    try {
      Context ctx = GMMsr.prepareParentContext();
      Sequence src;
      if (radioExp.isSelected()) {
        // The expression is parsed and evaluated in the parent context, and any result that is not
        // a Sequence is reported as not a table.
        Object v = new Expression(ctx, textExp.getText()).calculate(ctx);
        if (!(v instanceof Sequence)) throw new Exception(mm.getMessage("sheetupdatetable.nottable"));
        src = (Sequence) v;
      } else {
        // For the dfx kind, the program is built from the current text fields and run to obtain
        // the sequence.
        src = getSrcDfx().calcSeries(ctx);
      }
      DataStruct ds = src == null ? null : src.dataStruct();
      // A null result, or a sequence without a data structure, is rejected in the same way.
      if (ds == null) throw new Exception(mm.getMessage("sheetupdatetable.nottable"));
      // Only the structure's normal field names are offered as columns.
      Vector fields = new Vector(Arrays.asList(ds.getNormalFieldNames()));
      panelDim.setColumns(fields);
      tableMea.setColumnDropDown(colMeaSrc, fields, fields, true);
    } catch (Throwable t) {
      // Evaluation errors are shown, and the previous column lists are left in place.
      GM.showException(t);
    }
  }

  private MsrSrcDfx getSrcDfx() {
    MsrSrcDfx dfx = new MsrSrcDfx();
    dfx.setDfxFile(textDfx.getText().trim());
    String subs = textSubDfxs.getText();
    // When there is no valid sub-program text, the list is null rather than an empty array.
    dfx.setSubDfxs(StringUtils.isValidString(subs) ? new Section(subs).toStringArray() : null);
    return dfx;
  }

  protected void destChanged() {
    MTX mtx = getDestMtx();
    boolean wasLoading = loading;
    loading = true;
    panelDim.setDimensions(mtx == null ? null : mtx.getDimensions());
    // With no destination selected, resetMeasures receives null and leaves the measure table with
    // no rows.
    resetMeasures(mtx == null ? null : mtx.getMeasures());
    loading = wasLoading;
  }

  protected boolean checkData() {
    if (!checkDest()) return false;
    // Only the text for the selected kind must be present; the sub-program field is optional.
    String src = radioExp.isSelected() ? textExp.getText() : textDfx.getText();
    if (!StringUtils.isValidString(src)) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdatetable.nosrc"));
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
    return true;
  }

  MSRG getMsrg() {
    tableMea.acceptText();
    TableUpdate tu = new TableUpdate();
    tu.setDestFile(textDestFile.getText().trim());
    tu.setDestMtx((String) comboDestMtx.getSelectedItem());
    // Only the chosen kind is stored in the update.
    if (radioExp.isSelected()) {
      tu.setTableExp(textExp.getText());
    } else {
      tu.setMsrSrcDfx(getSrcDfx());
    }
    MtxMapTable map = new MtxMapTable();
    panelDim.getMtxMapTable(map);
    String[] exps = new String[tableMea.getRowCount()];
    for (int i = 0; i < exps.length; i++) {
      exps[i] = (String) tableMea.data.getValueAt(i, colMeaSrc);
    }
    map.setMeasureExps(exps);
    tu.setMtxMapTable(map);
    return tu;
  }

  /**
   * 换了数据源的种类，或者改了表达式
   */
  void handleEvent(Object e) {
    if (loading) return;
    // Only action events, which come from the radio buttons, change which fields are enabled; key
    // events just mark the sheet modified.
    if (e instanceof ActionEvent) refreshSrcType();
    setDataChanged(true);
  }

  /**
   * 按钮和目标矩阵的选择，以及子程序的编辑
   */
  void handleEdit(Object e) {
    if (loading) return;
    if (e instanceof ActionEvent) {
      Object src = ((ActionEvent) e).getSource();
      // The run, fields, refresh and destination-file actions return without marking the sheet
      // here; selectDestFile marks it itself.
      if (src == jBRun) {
        run();
        return;
      } else if (src == jBFields) {
        refreshFields();
        return;
      } else if (src == jBRefresh) {
        loadDest();
        return;
      } else if (src == jBDestFile) {
        selectDestFile();
        return;
      } else if (src == jBDfx) {
        // Choosing a dfx file only fills in the text, and the fields are not recomputed until the
        // fields button is pressed.
        File f = GM.dialogSelectFile("dfx");
        if (f == null) return;
        textDfx.setText(f.getAbsolutePath());
      } else if (src == comboDestMtx) {
        // A new destination member rebuilds the dimensions and measure rows before the sheet is
        // marked modified.
        destChanged();
      }
    }
    setDataChanged(true);
  }

  void handleKeyTyped(KeyEvent e) {
    setDataChanged(true);
  }
}
