/*
 * Sheet for an empty-matrix definition: the matrix file row on top, with dimension and measure
 * panels on two tabs. The constructors fill the widgets from an MsrEmptyMatrix while loading is
 * true, so loading does not count as an edit. getMsrMatrix builds a fresh MsrEmptyMatrix from the
 * widgets, and SheetMsrOld uses it both to save and to execute. Button clicks and matrix-file
 * typing all pass through handleEvent.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.base.PanelDimTable;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.ide.msr.model.MsrEmptyMatrix;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;

/**
 * 空矩阵(旧格式.msr)：定义维及其层次和度量，执行时建立物理矩阵文件(.mtx)和空的数据文件
 */
public class SheetMsrEmpty extends SheetMsrOld {
  private static final long serialVersionUID = 1L;

  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * Panel edits mark the sheet changed only once loading has finished.
   */
  private PanelDimTable panelDim = new PanelDimTable(GCMsr.TYPE_MSR_EMPTY) {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public void dimChanged() {
      if (!loading) setDataChanged(true);
    }
  };
  private PanelGMeaSql panelMea = new PanelGMeaSql(false);

  /**
   * 新建空矩阵
   */
  public SheetMsrEmpty() {
    // A new definition gets a temporary name and isNew true, so its first save asks for a path.
    this(new MsrEmptyMatrix(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开空矩阵配置文件
   */
  public SheetMsrEmpty(MsrEmptyMatrix matrix, String fileName) {
    this(matrix, fileName, false);
  }

  private SheetMsrEmpty(MsrEmptyMatrix matrix, String fileName, boolean isNew) {
    super(fileName, isNew);
    // Both buttons share one listener type; handleEvent tells them apart by source.
    jBMtxFile.addActionListener(new MsrEmptyActionListener(this));
    jBRun.addActionListener(new MsrEmptyActionListener(this));
    textMtxFile.addKeyListener(new MsrEmptyKeyAdapter(this));
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(getMtxPanel("sheetmsr.newmtxfile"), BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    textMtxFile.setText(matrix.getMtxFile());
    panelDim.setDimensions(matrix.getDimensions());
    panelMea.setMeasures(matrix.getMeasures());
    // Cleared only after every widget is filled, so later edits mark the sheet changed.
    loading = false;
    addInternalFrameListener(new MsrEmptyFrameListener(this));
  }

  protected boolean checkData() {
    // Checks run in order: matrix file, dimensions (tab 0), measures (tab 1). The first failing
    // tab is selected so its message is in view.
    if (!checkMtxFile()) return false;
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
    MsrEmptyMatrix m = new MsrEmptyMatrix();
    m.setMtxFile(textMtxFile.getText().trim());
    m.setDimensions(panelDim.getDimensions());
    // The measure panel works in the new format, so its measures are converted to the old one.
    m.setMeasures(toOldMeasures(panelMea.getMeasures()));
    return m;
  }

  /**
   * 按钮(选择矩阵文件、执行)和矩阵文件名的输入
   */
  void handleEvent(Object e) {
    // Ignores events fired while widgets are being filled.
    if (loading) return;
    if (e instanceof ActionEvent) {
      Object src = ((ActionEvent) e).getSource();
      if (src == jBRun) {
        execute();
      } else if (src == jBMtxFile) {
        selectMtxFile(true);
      }
      return;
    }
    // Any non-action event, such as typing in the matrix file field, marks the sheet changed.
    setDataChanged(true);
  }
}
