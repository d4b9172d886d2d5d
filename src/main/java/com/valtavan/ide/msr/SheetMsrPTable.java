/*
 * Sheet that updates a matrix from a table whose source is either an expression or a dfx program
 * with an optional list of sub-programs. Two radio buttons choose the source kind, and
 * refreshSrcType enables only the fields for that kind. The fields button computes the chosen
 * source and passes its field names to setColumns. The constructor picks the kind from the saved
 * source data, and getMsrMatrix stores the expression or an MsrSrcDfx, along with the map from
 * getMapTable.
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
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.ide.msr.model.MsrSrcDfx;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.olap.mtx.MtxMapTable;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * 按序表更新物理矩阵(旧格式.msr，数据源为序表表达式或dfx程序)
 */
public class SheetMsrPTable extends SheetMsrUpdate {
  private static final long serialVersionUID = 1L;

  /**
   * The two radios share a ButtonGroup, so one source kind is selected at a time.
   */
  private JRadioButton radioExp = new JRadioButton(mm.getMessage("sheetupdatetable.exp"));
  private JRadioButton radioDfx = new JRadioButton(mm.getMessage("sheetupdatetable.dfx"));
  private JTextField textExp = new JTextField();
  private JTextField textDfx = new JTextField();
  private JButton jBDfx = new JButton("...");
  private JTextField textSubDfxs = new JTextField();
  private JButton jBFields = new JButton(mm.getMessage("sheetupdatetable.fields"));

  /**
   * 新建按序表的更新
   */
  public SheetMsrPTable() {
    this(new MsrUpdateMatrix(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开按序表的更新文件
   */
  public SheetMsrPTable(MsrUpdateMatrix matrix, String fileName) {
    this(matrix, fileName, false);
  }

  private SheetMsrPTable(MsrUpdateMatrix matrix, String fileName, boolean isNew) {
    super(fileName, isNew);
    ButtonGroup group = new ButtonGroup();
    group.add(radioExp);
    group.add(radioDfx);
    radioExp.addActionListener(new MsrPTableActionListener(this));
    radioDfx.addActionListener(new MsrPTableActionListener(this));
    jBDfx.addActionListener(new SheetMsrPTableActionAdapter(this));
    jBFields.addActionListener(new SheetMsrPTableActionAdapter(this));
    jBMtxFile.addActionListener(new SheetMsrPTableActionAdapter(this));
    jBRun.addActionListener(new SheetMsrPTableActionAdapter(this));
    textExp.addKeyListener(new MsrPTableKeyAdapter(this));
    textDfx.addKeyListener(new MsrPTableKeyAdapter(this));
    textSubDfxs.addKeyListener(new SheetMsrPTableKeyAdapter(this));
    textSubDfxs.setToolTipText(mm.getMessage("sheetupdatetable.subdfxtip"));

    JPanel src = new JPanel(new GridBagLayout());
    src.add(radioExp, GM.getGBC(1, 1));
    src.add(textExp, GM.getGBC(1, 2, true));
    src.add(jBFields, GM.getGBC(1, 3));
    src.add(radioDfx, GM.getGBC(2, 1));
    src.add(textDfx, GM.getGBC(2, 2, true));
    src.add(jBDfx, GM.getGBC(2, 3));
    src.add(new JLabel(mm.getMessage("sheetupdatetable.subdfx")), GM.getGBC(3, 1));
    src.add(textSubDfxs, GM.getGBC(3, 2, true));
    JPanel top = new JPanel(new BorderLayout());
    top.add(getMtxPanel("sheetmsr.updatemtxfile"), BorderLayout.NORTH);
    top.add(src, BorderLayout.CENTER);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    // Only an MsrSrcDfx selects dfx mode; any other source data, null included, falls back to
    // expression mode.
    if (matrix.getSrcData() instanceof MsrSrcDfx) {
      MsrSrcDfx dfx = (MsrSrcDfx) matrix.getSrcData();
      radioDfx.setSelected(true);
      textDfx.setText(dfx.getDfxFile());
      // Sub-program names are shown as Section text; getSrcDfx parses the text back into an array.
      if (dfx.getSubDfxs() != null) textSubDfxs.setText(new Section(dfx.getSubDfxs()).toString());
    } else {
      radioExp.setSelected(true);
      if (matrix.getSrcData() instanceof String) textExp.setText((String) matrix.getSrcData());
    }
    // Must follow the radio selection so the right fields are enabled.
    refreshSrcType();
    // The saved map definition must be an MtxMapTable or null, or this cast throws.
    setMapTable(matrix, (MtxMapTable) matrix.getMapDefine());
    loading = false;
    addInternalFrameListener(new MsrPTableFrameListener(this));
  }

  private void refreshSrcType() {
    boolean isExp = radioExp.isSelected();
    textExp.setEnabled(isExp);
    // The dfx file, its chooser and the sub-program list are enabled only in dfx mode.
    textDfx.setEnabled(!isExp);
    jBDfx.setEnabled(!isExp);
    textSubDfxs.setEnabled(!isExp);
  }

  private MsrSrcDfx getSrcDfx() {
    MsrSrcDfx dfx = new MsrSrcDfx();
    dfx.setDfxFile(textDfx.getText().trim());
    String subs = textSubDfxs.getText();
    // A blank sub-program list is stored as null, which the constructor reads as no list.
    dfx.setSubDfxs(StringUtils.isValidString(subs) ? new Section(subs).toStringArray() : null);
    return dfx;
  }

  /**
   * 计算数据源，取其字段
   */
  private void refreshFields() {
    try {
      Context ctx = GMMsr.prepareParentContext();
      Sequence src;
      if (radioExp.isSelected()) {
        Object v = new Expression(ctx, textExp.getText()).calculate(ctx);
        // A non-Sequence result becomes null and is reported below as not a table.
        src = v instanceof Sequence ? (Sequence) v : null;
      } else {
        // In dfx mode the program is run through MsrSrcDfx to get the table.
        src = getSrcDfx().calcSeries(ctx);
      }
      DataStruct ds = src == null ? null : src.dataStruct();
      if (ds == null) throw new Exception(mm.getMessage("sheetupdatetable.nottable"));
      setColumns(new Vector(Arrays.asList(ds.getNormalFieldNames())));
    } catch (Throwable t) {
      GM.showException(t);
    }
  }

  protected boolean checkData() {
    // Only the field for the selected kind must be filled; the other may be blank.
    String src = radioExp.isSelected() ? textExp.getText() : textDfx.getText();
    if (!StringUtils.isValidString(src)) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdatetable.nosrc"));
      return false;
    }
    // Then the inherited mapping check decides.
    return checkMap();
  }

  IMsrMatrix getMsrMatrix() {
    MsrUpdateMatrix m = newMatrix();
    if (radioExp.isSelected()) {
      // The expression is stored as typed; the dfx path is trimmed in getSrcDfx.
      m.setSrcData((byte) 1, textExp.getText());
    } else {
      m.setSrcData((byte) 5, getSrcDfx());
    }
    m.setMapDefine(getMapTable());
    return m;
  }

  /**
   * 数据源种类、按钮(选择文件、取字段、执行)
   */
  void handleAction(ActionEvent e) {
    // Ignores events fired while loading.
    if (loading) return;
    Object src = e.getSource();
    if (src == jBRun) {
      execute();
      return;
    } else if (src == jBFields) {
      refreshFields();
      return;
    } else if (src == jBMtxFile) {
      // The target is reloaded only when a file was chosen; selectMtxFile has already marked the
      // sheet changed.
      if (selectMtxFile(false)) loadTarget(null);
      return;
    } else if (src == jBDfx) {
      File f = GM.dialogSelectFile("dfx");
      // Cancel returns without marking the sheet changed.
      if (f == null) return;
      textDfx.setText(f.getAbsolutePath());
    }
    // Reached by the radio buttons, by a chosen dfx file and by any other source; re-enables the
    // fields and marks the sheet changed.
    refreshSrcType();
    setDataChanged(true);
  }

  void handleKeyTyped(KeyEvent e) {
    // Typing in any of the source fields marks the sheet changed once loading is over.
    if (!loading) setDataChanged(true);
  }

  void handleInput(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }
}
