/*
 * Shared base for the sheets that define an update accumulated into a destination matrix. It holds
 * the destination group file, the chosen member matrix, and a measure table in which each row
 * pairs a destination measure title with its source. loadDest reads the group, refills the member
 * combo and then calls the abstract destChanged, so each subclass can rebuild its mappings through
 * resetMeasures. The loading flag is shared with subclasses, so events fired while controls are
 * filled by code do not count as edits. A run goes through checkData, then getMsrg, then execute
 * on the built update.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.mtxg.DataBaseUpdate;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PhysicalMatrix;
import com.valtavan.olap.mtxg.TableMatrix;

import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 矩阵更新(.msrg)窗口的基类：选定要更新的矩阵组文件及其中的成员矩阵(序表矩阵或物理矩阵)，
 * 度量表按目标矩阵的度量逐行给出数据的来源。执行时按定义把数据累加到目标矩阵的数据文件中
 */
public abstract class SheetUpdateBase extends SheetMsrBase {
  private static final long serialVersionUID = 1L;

  /**
   * Column 0 of the measure table is the index column, so titles sit in column 1 and sources in
   * column 2; resetMeasures, checkDest and the subclasses' getMsrg all address cells through these
   * two constants.
   */
  protected final byte colMeaTitle = 1;
  protected final byte colMeaSrc = 2;

  /** 装入定义时不算修改 */
  protected boolean loading = true;
  protected JTextField textDestFile = new JTextField();
  protected JButton jBDestFile = new JButton("...");
  protected JComboBoxEx comboDestMtx = new JComboBoxEx();
  protected JButton jBRefresh = new JButton(GM.getImageIcon("/com/valtavan/ide/common/resources/m_exec.gif"));
  protected JButton jBRun = new JButton();
  /**
   * The three headers line up with columns 0, 1 and 2: index, destination measure and source
   * measure.
   */
  protected JTableEx tableMea = new JTableEx(mm.getMessage("panelmsr.index") + ","
      + mm.getMessage("sheetupdate.tarmeasure") + "," + mm.getMessage("sheetupdate.srcmeasure"));
  /** 目标矩阵组，没有选或读不出时为null */
  protected MtxgMatrix destMtxg;

  protected SheetUpdateBase(String fileName, boolean isNewFile) {
    super(fileName, isNewFile);
    jBRefresh.setToolTipText(mm.getMessage("sheetupdate.refresh"));
    jBRun.setText(mm.getMessage("menu.file.exec"));
    tableMea.setIndexCol(0);
    tableMea.setRowHeight(22);
    tableMea.setStatic(true);
    // Titles come from the destination matrix and are rebuilt by resetMeasures, so only the source
    // column can be edited.
    tableMea.setColumnEditable(colMeaTitle, false);
    tableMea.getTableHeader().setReorderingAllowed(false);
  }

  /**
   * 目标矩阵组、成员矩阵的一行，放在窗口顶部
   */
  protected JPanel getDestPanel() {
    JPanel p = new JPanel(new GridBagLayout());
    p.add(new JLabel(mm.getMessage("sheetupdate.destfile")), GM.getGBC(1, 1));
    p.add(textDestFile, GM.getGBC(1, 2, true));
    p.add(jBDestFile, GM.getGBC(1, 3));
    p.add(new JLabel(mm.getMessage("sheetupdate.destmtx")), GM.getGBC(1, 4));
    p.add(comboDestMtx, GM.getGBC(1, 5, true));
    p.add(jBRefresh, GM.getGBC(1, 6));
    p.add(jBRun, GM.getGBC(1, 7));
    return p;
  }

  /**
   * 选择目标矩阵组文件
   */
  protected void selectDestFile() {
    File f = GM.dialogSelectFile("mtxg");
    if (f == null) return;
    textDestFile.setText(f.getAbsolutePath());
    loadDest();
    setDataChanged(true);
  }

  /**
   * 读目标矩阵组，成员矩阵列表中只有能更新的序表矩阵和物理矩阵
   */
  protected void loadDest() {
    // The previous selection is kept so that re-reading the same file leaves the same member
    // selected, as long as that member still exists.
    Object old = comboDestMtx.getSelectedItem();
    destMtxg = null;
    Vector names = new Vector();
    String file = textDestFile.getText();
    if (StringUtils.isValidString(file)) {
      try {
        MTXG g = MTXG.readFile(file.trim());
        // A group that is not a MtxgMatrix is reported through the catch below, which leaves
        // destMtxg null and the combo empty.
        if (!(g instanceof MtxgMatrix)) {
          throw new Exception(mm.getMessage("sheetupdate.notmtxg", file));
        }
        destMtxg = (MtxgMatrix) g;
        MTX[] mtxs = destMtxg.getMatrixs();
        for (int i = 0; mtxs != null && i < mtxs.length; i++) {
          Object im = mtxs[i].getIMatrix();
          // Only members backed by a physical or table matrix are offered, so the combo can be
          // empty even when the file reads without error.
          if (im instanceof PhysicalMatrix || im instanceof TableMatrix) names.add(mtxs[i].getName());
        }
      } catch (Throwable t) {
        GM.showException(t);
      }
    }
    // Refilling the combo can fire its action listeners, and raising loading makes them return
    // early. The earlier value is restored afterwards, so a call made during construction stays in
    // loading mode.
    boolean wasLoading = loading;
    loading = true;
    comboDestMtx.x_setData(names, names);
    if (old != null && names.contains(old)) comboDestMtx.setSelectedItem(old);
    loading = wasLoading;
    // destChanged is called once, after the combo has settled, whether or not the file could be
    // read, so subclass mappings always follow the current list.
    destChanged();
  }

  /**
   * @return 选中的目标成员矩阵，没有时为null
   */
  protected MTX getDestMtx() {
    Object name = comboDestMtx.getSelectedItem();
    // The result is null when no group was read or nothing is selected; a failed lookup by name
    // also yields null rather than an exception.
    if (destMtxg == null || !StringUtils.isValidString(name)) return null;
    try {
      return destMtxg.getMtxByName((String) name);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 目标矩阵变了：按它的维和度量重排映射
   */
  protected abstract void destChanged();

  /**
   * 度量表按目标矩阵的度量重排，同名度量保留原来的来源
   */
  protected void resetMeasures(Measure[] meas) {
    tableMea.acceptText();
    // Sources are remembered by measure title, not by row, so each surviving title keeps its
    // source; with duplicate titles, the later row's source wins. Example: rows Sales→amt and
    // Cost→c, with new measures Cost and Qty, give Cost→c and Qty with no source.
    java.util.HashMap old = new java.util.HashMap();
    for (int i = 0; i < tableMea.getRowCount(); i++) {
      old.put(tableMea.data.getValueAt(i, colMeaTitle), tableMea.data.getValueAt(i, colMeaSrc));
    }
    tableMea.removeAllRows();
    for (int i = 0; meas != null && i < meas.length; i++) {
      int r = tableMea.addRow();
      tableMea.data.setValueAt(meas[i].getTitle(), r, colMeaTitle);
      tableMea.data.setValueAt(old.get(meas[i].getTitle()), r, colMeaSrc);
    }
  }

  /**
   * 目标矩阵和每个度量的来源都要有
   */
  protected boolean checkDest() {
    // The check fails first on a missing destination, then on the first row with an empty source,
    // and it selects that row so the user can see which measure lacks a source.
    if (getDestMtx() == null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdate.nodest"));
      return false;
    }
    tableMea.acceptText();
    for (int i = 0; i < tableMea.getRowCount(); i++) {
      if (!StringUtils.isValidString(tableMea.data.getValueAt(i, colMeaSrc))) {
        tableMea.selectRow(i);
        JOptionPane.showMessageDialog(GV.appFrame,
            mm.getMessage("sheetupdate.nosrcmeasure", tableMea.data.getValueAt(i, colMeaTitle)));
        return false;
      }
    }
    return true;
  }

  /**
   * @return 按界面上的定义组成的更新
   */
  abstract MSRG getMsrg();

  protected void writeFile(String fileName) throws Exception {
    GMMsr.writeMsr(fileName, getMsrg());
  }

  protected boolean canExecute() {
    return true;
  }

  public void executeCmd(short id) throws Exception {
    if (id == GCMsr.iFILE_EXECUTE) run();
  }

  /**
   * 执行更新：数据库更新在后台线程中运行，另有进度窗口；其它的完成后提示
   */
  protected void run() {
    // A false result from the subclass's checkData stops the run before any update is built or
    // executed.
    if (!checkData()) return;
    try {
      MSRG msrg = getMsrg();
      // The existence test skips sheets that have not yet been written to disk.
      if (msrg instanceof DataBaseUpdate && new File(getFileName()).exists()) {
        // A saved update can resume an interrupted run of the same file.
        ((DataBaseUpdate) msrg).setMsrFile(getFileName());
      }
      boolean done = msrg.execute(GMMsr.prepareParentContext());
      // The completion message is shown only when execute returns true, and only for update kinds
      // other than a database update.
      if (done && !(msrg instanceof DataBaseUpdate)) {
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdate.finished",
            comboDestMtx.getSelectedItem()));
      }
    } catch (Throwable t) {
      // Errors from building or executing the update are shown to the user instead of being passed
      // up to executeCmd.
      GM.showException(t);
    }
  }
}
