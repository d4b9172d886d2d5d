/*
 * Editor sheet for a matrix-to-matrix update. Besides the destination handled by the base class,
 * it picks a source group and member, lets a dimension panel map source dimensions onto
 * destination dimensions, and fills the measure source column with titles of the source matrix's
 * measures. Source or destination changes lead to destChanged, which rebuilds the dimension panel
 * and the measure rows from the current pair. The mapping read from a file lives in loadedMap only
 * during construction. getMsrg turns the screen back into a MatrixUpdate and stores measure
 * sources as indexes.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.common.swing.JComboBoxEx;
import com.valtavan.ide.msr.base.PanelGDimUpdateMatrix;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.mtxg.MatrixUpdate;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * 矩阵更新(.msrg中的MatrixUpdate)：把源矩阵组中一个成员矩阵的数据累加到目标矩阵；
 * 目标的每一维取自源矩阵的某一维(成员按层值对应)或者取常数成员，源矩阵没用上的维可以切片，
 * 目标的每个度量取自源矩阵的一个度量
 */
public class SheetUpdateMatrix extends SheetUpdateBase {
  private static final long serialVersionUID = 1L;

  private JTextField textSrcFile = new JTextField();
  private JButton jBSrcFile = new JButton("...");
  private JComboBoxEx comboSrcMtx = new JComboBoxEx();
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * This is null when no source file is set or the file cannot be read as a MtxgMatrix.
   */
  private MtxgMatrix srcMtxg;
  /** 装入文件时的映射，源和目标矩阵都选定后交给维映射面板 */
  private MtxMapMtx loadedMap;

  /**
   * Edits inside the dimension panel mark the sheet modified only outside loading, so setMTX calls
   * made during construction or a rebuild leave it unmodified.
   */
  private PanelGDimUpdateMatrix panelDim = new PanelGDimUpdateMatrix() {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }
  };

  /**
   * 新建矩阵更新
   */
  public SheetUpdateMatrix() {
    this(new MatrixUpdate(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开矩阵更新文件
   */
  public SheetUpdateMatrix(MatrixUpdate mu, String fileName) {
    this(mu, fileName, false);
  }

  private SheetUpdateMatrix(MatrixUpdate mu, String fileName, boolean isNew) {
    super(fileName, isNew);
    // initUI runs first so the combos already have listeners; those listeners return early because
    // loading is still true from the base class.
    initUI();
    loadedMap = mu.getMtxMapMtx();
    textSrcFile.setText(mu.getSrcFile());
    // The source is loaded and selected before the destination, so that once the destination is
    // chosen, destChanged can pass both matrices together with loadedMap to the dimension panel.
    loadSrc();
    if (mu.getSrcMtx() != null) comboSrcMtx.setSelectedItem(mu.getSrcMtx());
    textDestFile.setText(mu.getDestFile());
    loadDest();
    if (mu.getDestMtx() != null) comboDestMtx.setSelectedItem(mu.getDestMtx());
    // This second destChanged is needed because the one inside loadDest ran before the stored
    // destination member was selected.
    destChanged();
    // Stored measure sources are 1-based positions among the source matrix's measures, matched to
    // table rows by position; 0 or an out-of-range value leaves the row blank. Example: indexes
    // {2, 0} with source measures A and B give the first row B and the second row nothing.
    int[] meaIndexes = loadedMap == null ? null : loadedMap.getSrcMeasureIndexes();
    MTX src = getSrcMtx();
    if (meaIndexes != null && src != null) {
      Measure[] srcMeas = src.getMeasures();
      for (int i = 0; i < meaIndexes.length && i < tableMea.getRowCount(); i++) {
        if (meaIndexes[i] > 0 && meaIndexes[i] <= srcMeas.length) {
          tableMea.data.setValueAt(srcMeas[meaIndexes[i] - 1].getTitle(), i, colMeaSrc);
        }
      }
    }
    // Clearing loadedMap keeps later rebuilds from reapplying the file's mapping to another source
    // or destination, and loading is lowered only after all filling is done.
    loadedMap = null;
    loading = false;
    addInternalFrameListener(new UpdateMatrixFrameListener(this));
  }

  private void initUI() {
    jBSrcFile.addActionListener(new UpdateMatrixActionListener(this));
    comboSrcMtx.addActionListener(new UpdateMatrixSecondActionListener(this));
    // Destination selection and the run button share one adapter class, and handleEdit tells them
    // apart by the event source.
    comboDestMtx.addActionListener(new SheetUpdateMatrixEditAdapter(this));
    jBRun.addActionListener(new SheetUpdateMatrixEditAdapter(this));
    jBRefresh.addActionListener(new SheetUpdateMatrixRefreshAdapter(this));
    jBDestFile.addActionListener(new SheetUpdateMatrixSaveAdapter(this));
    textSrcFile.addKeyListener(new SheetUpdateMatrixKeyAdapter(this));
    textDestFile.addKeyListener(new SheetUpdateMatrixKeyAdapter(this));

    JPanel src = new JPanel(new GridBagLayout());
    src.add(new JLabel(mm.getMessage("sheetupdatematrix.srcfile")), GM.getGBC(1, 1));
    src.add(textSrcFile, GM.getGBC(1, 2, true));
    src.add(jBSrcFile, GM.getGBC(1, 3));
    src.add(new JLabel(mm.getMessage("sheetupdatematrix.srcmtx")), GM.getGBC(1, 4));
    src.add(comboSrcMtx, GM.getGBC(1, 5, true));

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

  /**
   * 读源矩阵组，列出其中的成员矩阵
   */
  private void loadSrc() {
    // Unlike the destination list, every member matrix is offered as a source. This method does
    // not call destChanged itself; its callers do that once both sides are ready.
    Object old = comboSrcMtx.getSelectedItem();
    srcMtxg = null;
    Vector names = new Vector();
    String file = textSrcFile.getText();
    if (StringUtils.isValidString(file)) {
      try {
        MTXG g = MTXG.readFile(file.trim());
        if (!(g instanceof MtxgMatrix)) throw new Exception(mm.getMessage("sheetupdate.notmtxg", file));
        srcMtxg = (MtxgMatrix) g;
        MTX[] mtxs = srcMtxg.getMatrixs();
        for (int i = 0; mtxs != null && i < mtxs.length; i++) {
          names.add(mtxs[i].getName());
        }
      } catch (Throwable t) {
        GM.showException(t);
      }
    }
    // The saved loading value is restored rather than cleared, so a call from the constructor
    // leaves loading on.
    boolean wasLoading = loading;
    loading = true;
    comboSrcMtx.x_setData(names, names);
    if (old != null && names.contains(old)) comboSrcMtx.setSelectedItem(old);
    loading = wasLoading;
  }

  private MTX getSrcMtx() {
    Object name = comboSrcMtx.getSelectedItem();
    if (srcMtxg == null || !StringUtils.isValidString(name)) return null;
    try {
      return srcMtxg.getMtxByName((String) name);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 源或目标矩阵变了：重排维映射，度量的来源从源矩阵的度量中选
   */
  protected void destChanged() {
    MTX src = getSrcMtx();
    MTX dest = getDestMtx();
    boolean wasLoading = loading;
    loading = true;
    // loadedMap is non-null only during construction, so an interactive change rebuilds the
    // dimension mapping without the saved one.
    panelDim.setMTX(src, dest, loadedMap);
    Vector titles = new Vector();
    Measure[] srcMeas = src == null ? null : src.getMeasures();
    for (int i = 0; srcMeas != null && i < srcMeas.length; i++) {
      titles.add(srcMeas[i].getTitle());
    }
    // The source column's drop-down lists the source matrix's measure titles and is empty when no
    // source is selected.
    tableMea.setColumnDropDown(colMeaSrc, titles, titles);
    // resetMeasures keeps each source by destination measure title, so a chosen source title stays
    // in its cell even after the source matrix changes.
    resetMeasures(dest == null ? null : dest.getMeasures());
    loading = wasLoading;
  }

  protected boolean checkData() {
    // The order of checks is source matrix, then destination and measure sources, then the
    // dimension panel; a dimension failure brings the dimension tab to the front.
    if (getSrcMtx() == null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdatematrix.nosrc"));
      return false;
    }
    if (!checkDest()) return false;
    if (!panelDim.checkData()) {
      tabDefine.setSelectedIndex(0);
      return false;
    }
    return true;
  }

  MSRG getMsrg() {
    tableMea.acceptText();
    MatrixUpdate mu = new MatrixUpdate();
    mu.setSrcFile(textSrcFile.getText().trim());
    mu.setSrcMtx((String) comboSrcMtx.getSelectedItem());
    mu.setDestFile(textDestFile.getText().trim());
    mu.setDestMtx((String) comboDestMtx.getSelectedItem());
    MtxMapMtx map = new MtxMapMtx();
    // The dimension panel writes its mapping into the new map, and the measure indexes are added
    // to it afterwards.
    panelDim.getMtxMapMtx(map);
    MTX src = getSrcMtx();
    int[] meaIndexes = new int[tableMea.getRowCount()];
    for (int i = 0; i < meaIndexes.length; i++) {
      // Each row's source title becomes an index among the source measures; with no source matrix
      // every entry is 0, which the constructor reads as no source.
      meaIndexes[i] = src == null ? 0
          : MtxUtil.getMeasureIndexByTitle(src.getMeasures(), (String) tableMea.data.getValueAt(i, colMeaSrc));
    }
    map.setSrcMeasureIndexes(meaIndexes);
    mu.setMtxMapMtx(map);
    return mu;
  }

  /**
   * 选择源矩阵组文件
   */
  void handleAction(ActionEvent e) {
    File f = GM.dialogSelectFile("mtxg");
    if (f == null) return;
    textSrcFile.setText(f.getAbsolutePath());
    // A cancelled dialog returns before anything changes; otherwise the source is re-read and the
    // mappings rebuilt before the sheet is marked modified.
    loadSrc();
    destChanged();
    setDataChanged(true);
  }

  /**
   * 选了另一个源矩阵
   */
  void handleOtherAction(ActionEvent e) {
    // The handler is ignored while combos are filled by code, so the refill inside loadSrc does
    // not trigger a rebuild.
    if (loading) return;
    destChanged();
    setDataChanged(true);
  }

  /**
   * 选了另一个目标矩阵、执行，或者改了文件名
   */
  void handleEdit(Object e) {
    if (loading) return;
    if (e instanceof ActionEvent) {
      // Running does not mark the sheet modified.
      if (((ActionEvent) e).getSource() == jBRun) {
        run();
        return;
      }
      // Any other action here comes from the destination combo; events that are not actions only
      // mark the sheet modified.
      destChanged();
    }
    setDataChanged(true);
  }

  /**
   * 按文件名重读源和目标矩阵组
   */
  void handleRefresh(ActionEvent e) {
    // Refresh re-reads both groups without marking the sheet modified, and the destChanged call
    // inside loadDest rebuilds the mappings for the refreshed pair.
    loadSrc();
    loadDest();
  }

  void handleSave(ActionEvent e) {
    selectDestFile();
  }
}
