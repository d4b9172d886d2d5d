/*
 * Sheet that defines a read-only matrix built from a table expression: matrix file and expression
 * on top, dimension and measure panels on tabs. The fields button evaluates the expression in the
 * parent context and offers the table's field names to both panels as candidates. The saved map
 * table holds the dimension mapping and the measure expressions. On load the expressions are
 * passed to the measure panel through a new-format MtxMapTable, and getMsrMatrix reverses this by
 * merging them into one old-format map.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.PanelDimTable;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.ide.msr.model.MsrTableMatrix;
import com.valtavan.olap.mtx.MtxMapTable;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 序表矩阵(旧格式.msr)：由序表表达式的值建立只读的物理矩阵文件(.mtx)；
 * 维按序号、主键映射或作为简单维取自序表的字段，度量为序表上的表达式
 */
public class SheetMsrLTable extends SheetMsrOld {
  private static final long serialVersionUID = 1L;

  private JTextField textExp = new JTextField();
  /**
   * Icon button that evaluates the expression to list its fields.
   */
  private JButton jBFields = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
  private JTabbedPane tabDefine = new JTabbedPane();
  private PanelDimTable panelDim = new PanelDimTable(GCMsr.TYPE_MSR_TABLE) {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public void dimChanged() {
      if (!loading) setDataChanged(true);
    }
  };
  private PanelGMeaSql panelMea = new PanelGMeaSql(true);

  /**
   * 新建序表矩阵
   */
  public SheetMsrLTable() {
    this(new MsrTableMatrix(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开序表矩阵配置文件
   */
  public SheetMsrLTable(MsrTableMatrix matrix, String fileName) {
    this(matrix, fileName, false);
  }

  private SheetMsrLTable(MsrTableMatrix matrix, String fileName, boolean isNew) {
    super(fileName, isNew);
    jBMtxFile.addActionListener(new SheetMsrLTableActionAdapter(this));
    jBRun.addActionListener(new SheetMsrLTableActionAdapter(this));
    jBFields.addActionListener(new SheetMsrLTableRefreshAdapter(this));
    jBFields.setToolTipText(mm.getMessage("sheetupdatetable.fields"));
    // One key adapter is shared by the expression and matrix file fields; typing marks the sheet
    // changed only after loading.
    KeyAdapter typed = new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        if (!loading) setDataChanged(true);
      }
    };
    textExp.addKeyListener(typed);
    textMtxFile.addKeyListener(typed);

    JPanel src = new JPanel(new GridBagLayout());
    src.add(new JLabel(mm.getMessage("sheetupdatetable.exp")), GM.getGBC(1, 1));
    src.add(textExp, GM.getGBC(1, 2, true));
    src.add(jBFields, GM.getGBC(1, 3));
    JPanel top = new JPanel(new BorderLayout());
    top.add(getMtxPanel("sheetmsr.newmtxfile"), BorderLayout.NORTH);
    top.add(src, BorderLayout.CENTER);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    textMtxFile.setText(matrix.getMtxFile());
    textExp.setText(matrix.getTableExp());
    panelDim.setDimensions(matrix.getDimensions());
    panelDim.setMtxMapTable(matrix.getMapTable());
    panelMea.setMeasures(matrix.getMeasures());
    // The measure panel takes a new-format map, so only the measure expressions are copied into
    // one; with no saved map this step is skipped.
    if (matrix.getMapTable() != null) {
      com.valtavan.olap.mtxg.MtxMapTable exps = new com.valtavan.olap.mtxg.MtxMapTable();
      exps.setMeasureExps(matrix.getMapTable().getMeasureExps());
      panelMea.setMtxMapTable(exps);
    }
    // Cleared after all widgets are filled so loading is not counted as an edit.
    loading = false;
    addInternalFrameListener(new SheetMsrLTableFrameAdapter(this));
  }

  protected boolean checkData() {
    if (!checkMtxFile()) return false;
    // An expression is required before the panels are checked; failing this selects no tab.
    if (!StringUtils.isValidString(textExp.getText())) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdatetable.nosrc"));
      return false;
    }
    // A failing dimension check, or one that throws, selects tab 0; a failing measure check
    // selects tab 1.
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

  IMsrMatrix getMsrMatrix() {
    MsrTableMatrix m = new MsrTableMatrix();
    m.setMtxFile(textMtxFile.getText().trim());
    // The expression is stored as typed, while the matrix file path is trimmed.
    m.setTableExp(textExp.getText());
    m.setDimensions(panelDim.getDimensions());
    m.setMeasures(toOldMeasures(panelMea.getMeasures()));
    // The dimension panel fills the old-format map. Measure expressions are gathered in a separate
    // new-format map and then copied in, mirroring the constructor.
    MtxMapTable map = new MtxMapTable();
    panelDim.getMtxMapTable(map);
    com.valtavan.olap.mtxg.MtxMapTable exps = new com.valtavan.olap.mtxg.MtxMapTable();
    panelMea.getMtxMapTable(exps);
    map.setMeasureExps(exps.getMeasureExps());
    m.setMapTable(map);
    return m;
  }

  /**
   * 选择矩阵文件或执行
   */
  void handleAction(ActionEvent e) {
    // Any source other than the run button is treated as the matrix file button, which opens a
    // save dialog. No loading check is made here.
    if (e.getSource() == jBRun) {
      execute();
    } else {
      selectMtxFile(true);
    }
  }

  /**
   * 计算序表，取其字段作为映射和度量的候选
   */
  void handleRefresh(ActionEvent e) {
    try {
      Context ctx = GMMsr.prepareParentContext();
      // The expression is evaluated in the context prepared by GMMsr; parse and evaluation errors
      // end in the catch below.
      Object v = new Expression(ctx, textExp.getText()).calculate(ctx);
      // A result that is not a Sequence, or a Sequence without a data structure, is reported as
      // not being a table.
      DataStruct ds = v instanceof Sequence ? ((Sequence) v).dataStruct() : null;
      if (ds == null) throw new Exception(mm.getMessage("sheetupdatetable.nottable"));
      // The same field list is given to both panels.
      Vector fields = new Vector(Arrays.asList(ds.getNormalFieldNames()));
      panelDim.setColumns(fields);
      panelMea.setColumns(fields);
    } catch (Throwable t) {
      GM.showException(t);
    }
  }
}
