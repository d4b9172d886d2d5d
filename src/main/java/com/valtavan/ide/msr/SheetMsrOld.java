/*
 * Base for old-format .msr sheets that each build or update one matrix file. It supplies the
 * shared matrix-file row with its choose and run buttons, the measure-source table, and the
 * loading flag that subclasses clear at the end of their constructors. Subclasses build their
 * definition in getMsrMatrix, which writeFile uses when saving and execute uses when running it.
 * canExecute is true, so Execute is enabled, and executeCmd routes that command to execute.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.Measure;

import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 旧格式矩阵配置(.msr)窗口的基类：配置针对一个矩阵文件(.mtx)，执行时建立或更新它。
 * 旧格式由工具菜单打开，能转换成新格式(.msrg)
 */
public abstract class SheetMsrOld extends SheetMsrBase {
  private static final long serialVersionUID = 1L;

  /**
   * Column indexes in the measure table; column 0 is the row-number column.
   */
  protected final byte colMeaTitle = 1;
  protected final byte colMeaSrc = 2;

  /** 装入定义时不算修改 */
  protected boolean loading = true;
  protected JTextField textMtxFile = new JTextField();
  protected JButton jBMtxFile = new JButton("...");
  protected JButton jBRun = new JButton();
  /** 按矩阵的度量逐行给出数据的来源 */
  protected JTableEx tableMea = new JTableEx(mm.getMessage("panelmsr.index") + ","
      + mm.getMessage("sheetupdate.tarmeasure") + "," + mm.getMessage("sheetupdate.srcmeasure"));

  protected SheetMsrOld(String fileName, boolean isNewFile) {
    super(fileName, isNewFile);
    jBRun.setText(mm.getMessage("menu.file.exec"));
    tableMea.setIndexCol(0);
    tableMea.setRowHeight(22);
    tableMea.setStatic(true);
    // Target titles come from the matrix and cannot be edited; only the source column can be.
    tableMea.setColumnEditable(colMeaTitle, false);
    tableMea.getTableHeader().setReorderingAllowed(false);
  }

  /**
   * 矩阵文件一行，放在窗口顶部
   * @param labelKey 说明文字的资源名
   */
  protected JPanel getMtxPanel(String labelKey) {
    JPanel p = new JPanel(new GridBagLayout());
    p.add(new JLabel(mm.getMessage(labelKey)), GM.getGBC(1, 1));
    p.add(textMtxFile, GM.getGBC(1, 2, true));
    p.add(jBMtxFile, GM.getGBC(1, 3));
    p.add(jBRun, GM.getGBC(1, 4));
    return p;
  }

  /**
   * 选择矩阵文件
   * @param isSave 是否是要建立的文件
   * @return 取消时返回false
   */
  protected boolean selectMtxFile(boolean isSave) {
    // A file to be built gets a save dialog with a title; an existing one gets a plain open dialog
    // filtered to "mtx".
    File f = isSave ? GM.dialogSelectFile("mtx", GV.lastDirectory, mm.getMessage("sheetmsr.saveas"), null)
        : GM.dialogSelectFile("mtx");
    if (f == null) return false;
    textMtxFile.setText(f.getAbsolutePath());
    // Choosing a file marks the sheet changed, even if the path is the same.
    setDataChanged(true);
    return true;
  }

  /**
   * 读矩阵文件，读不出时提示
   * @return 没有文件或读不出时返回null
   */
  protected MTX readMtx(String file) {
    // An empty name returns null without a message; only read failures are shown.
    if (!StringUtils.isValidString(file)) return null;
    try {
      return MTX.readFile(file.trim());
    } catch (Throwable t) {
      GM.showException(t);
      return null;
    }
  }

  /**
   * 新格式度量编辑面板得出的度量换成旧格式的
   */
  protected static Measure[] toOldMeasures(com.valtavan.olap.mtxg.Measure[] meas) {
    // Only title, calculations and decimal precision are copied; meas must not be null.
    Measure[] old = new Measure[meas.length];
    for (int i = 0; i < meas.length; i++) {
      old[i] = new Measure();
      old[i].setTitle(meas[i].getTitle());
      old[i].setCalcs(meas[i].getCalcs());
      old[i].setDecimalPrecision(meas[i].getDecimalPrecision());
    }
    return old;
  }

  /**
   * 度量表按矩阵的度量重排，同名度量保留原来的来源
   */
  protected void resetMeasures(Measure[] meas, String[] srcs) {
    // Commits any cell edit in progress before the rows are removed.
    tableMea.acceptText();
    tableMea.removeAllRows();
    for (int i = 0; meas != null && i < meas.length; i++) {
      int r = tableMea.addRow();
      tableMea.data.setValueAt(meas[i].getTitle(), r, colMeaTitle);
      // Sources are matched by row position, not by name; rows beyond srcs get no source.
      if (srcs != null && i < srcs.length) tableMea.data.setValueAt(srcs[i], r, colMeaSrc);
    }
  }

  /**
   * @return 度量表中依次的来源
   */
  protected String[] getMeasureSrcs() {
    // Commits a cell still being edited so its value is included.
    tableMea.acceptText();
    String[] srcs = new String[tableMea.getRowCount()];
    for (int i = 0; i < srcs.length; i++) {
      srcs[i] = (String) tableMea.data.getValueAt(i, colMeaSrc);
    }
    return srcs;
  }

  /**
   * 矩阵文件和每个度量的来源都要有
   */
  protected boolean checkMeasureSrcs() {
    String[] srcs = getMeasureSrcs();
    for (int i = 0; i < srcs.length; i++) {
      // The first row with no source is selected, and the message names its target measure.
      if (!StringUtils.isValidString(srcs[i])) {
        tableMea.selectRow(i);
        JOptionPane.showMessageDialog(GV.appFrame,
            mm.getMessage("sheetupdate.nosrcmeasure", tableMea.data.getValueAt(i, colMeaTitle)));
        return false;
      }
    }
    return true;
  }

  protected boolean checkMtxFile() {
    if (StringUtils.isValidString(textMtxFile.getText())) return true;
    JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmsr.nomtxfile"));
    return false;
  }

  /**
   * @return 按界面上的定义组成的配置
   */
  abstract IMsrMatrix getMsrMatrix();

  protected String getFileExt() {
    return "msr";
  }

  protected void writeFile(String fileName) throws Exception {
    GMMsr.writeMsr(fileName, getMsrMatrix());
  }

  protected boolean canExecute() {
    return true;
  }

  public void executeCmd(short id) throws Exception {
    if (id == GCMsr.iFILE_EXECUTE) execute();
  }

  /**
   * 按配置建立或更新矩阵
   */
  public void execute() {
    // Nothing runs if validation fails; checkData shows its own message.
    if (!checkData()) return;
    try {
      IMsrMatrix m = getMsrMatrix();
      boolean done = m.execute(GMMsr.prepareParentContext());
      // The finished message appears only when execute reports done and the run is not in the
      // background.
      if (done && !isBackground()) {
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdate.finished", textMtxFile.getText()));
      }
    } catch (Throwable t) {
      GM.showException(t);
    }
  }

  /**
   * @return 执行是否在后台线程中进行，有自己的进度窗口
   */
  protected boolean isBackground() {
    return false;
  }
}
