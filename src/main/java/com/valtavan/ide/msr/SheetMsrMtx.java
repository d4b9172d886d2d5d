/*
 * Sheet that updates a target matrix from a source matrix, mapping each target dimension and
 * choosing a source measure for each target measure. reload reads both matrix files, shows their
 * dimensions in the mapping panel in new-format form, and fills the measure table with target
 * measures and a drop-down of source measure titles. On disk, measure sources are kept as 1-based
 * indexes into the source measures; getMsrMatrix turns titles into indexes and reload turns
 * indexes back into titles. The constructor reloads with the saved map, and choosing either file
 * reloads with none.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.PanelGDimUpdateMatrix;
import com.valtavan.ide.msr.model.IMsrMatrix;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.Measure;
import com.valtavan.olap.mtx.MtxMapMtx;
import com.valtavan.olap.mtx.MtxUtil;
import com.valtavan.olap.mtxg.MtxDimension;
import com.valtavan.olap.mtxg.MtxMeasure;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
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
 * 按另一个矩阵更新物理矩阵(旧格式.msr)：目标的每一维取自源矩阵的某一维或常数成员，
 * 每个度量取自源矩阵的一个度量
 */
public class SheetMsrMtx extends SheetMsrOld {
  private static final long serialVersionUID = 1L;

  private JTextField textSrcFile = new JTextField();
  private JButton jBSrcFile = new JButton("...");
  private JButton jBSave = new JButton();
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * Last matrix read from the source field; null when the field is empty or unreadable, and
   * checkData then refuses the sheet.
   */
  private MTX srcMtx;
  private MTX tarMtx;
  /**
   * Taken from the loaded definition and written back unchanged; this sheet does not edit it.
   */
  private com.valtavan.dm.ParamList paramList;

  private PanelGDimUpdateMatrix panelDim = new PanelGDimUpdateMatrix() {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }
  };

  /**
   * 新建按矩阵的更新
   */
  public SheetMsrMtx() {
    this(new MsrUpdateMatrix(), GMMsr.getNewMsrName(), true);
  }

  /**
   * 打开按矩阵的更新文件
   */
  public SheetMsrMtx(MsrUpdateMatrix matrix, String fileName) {
    this(matrix, fileName, false);
  }

  private SheetMsrMtx(MsrUpdateMatrix matrix, String fileName, boolean isNew) {
    super(fileName, isNew);
    jBSave.setText(mm.getMessage("menu.file.save"));
    jBMtxFile.addActionListener(new SheetMsrMtxEditAdapter(this));
    jBSrcFile.addActionListener(new SheetMsrMtxEditAdapter(this));
    jBRun.addActionListener(new SheetMsrMtxEditAdapter(this));
    jBSave.addActionListener(new SheetMsrMtxSaveAdapter(this));
    textSrcFile.addKeyListener(new SheetMsrMtxKeyAdapter(this));
    textMtxFile.addKeyListener(new MsrMtxKeyAdapter(this));

    JPanel src = new JPanel(new GridBagLayout());
    src.add(new JLabel(mm.getMessage("sheetupdatematrix.srcfile")), GM.getGBC(1, 1));
    src.add(textSrcFile, GM.getGBC(1, 2, true));
    src.add(jBSrcFile, GM.getGBC(1, 3));
    src.add(jBSave, GM.getGBC(1, 4));
    JPanel top = new JPanel(new BorderLayout());
    top.add(getMtxPanel("sheetmsr.updatemtxfile"), BorderLayout.NORTH);
    top.add(src, BorderLayout.CENTER);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    // The measure table inherited from SheetMsrOld sits in the second tab.
    tabDefine.add(mm.getMessage("sheetmsr.measure"), new JScrollPane(tableMea));
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    paramList = matrix.getParamList();
    textMtxFile.setText(matrix.getUpdateMtxFile());
    // The source path is shown only when the saved source data is a String.
    if (matrix.getSrcData() instanceof String) textSrcFile.setText((String) matrix.getSrcData());
    // Any other kind of map definition is treated as no mapping.
    MtxMapMtx map = matrix.getMapDefine() instanceof MtxMapMtx ? (MtxMapMtx) matrix.getMapDefine() : null;
    reload(map);
    // Set after reload, since reload restores whatever loading value it found.
    loading = false;
    addInternalFrameListener(new MsrMtxFrameListener(this));
  }

  /**
   * 旧格式的矩阵换成新格式的成员矩阵，只用于在维映射面板中显示维
   */
  private static com.valtavan.olap.mtxg.MTX toMtxg(MTX mtx) {
    // A missing matrix stays null, so the panel gets null for it.
    if (mtx == null) return null;
    com.valtavan.olap.mtxg.MTX m = new com.valtavan.olap.mtxg.MTX();
    com.valtavan.olap.mtx.Dimension[] dims = mtx.getDimensions();
    MtxDimension[] mds = new MtxDimension[dims.length];
    for (int i = 0; i < dims.length; i++) {
      mds[i] = new MtxDimension();
      // Each old dimension and measure is converted and wrapped in its new-format holder, keeping
      // the order.
      mds[i].setDimension(dims[i].convert2Mtxg());
    }
    m.setMtxDimensions(mds);
    Measure[] meas = mtx.getMeasures();
    MtxMeasure[] mms = new MtxMeasure[meas.length];
    for (int i = 0; i < meas.length; i++) {
      mms[i] = new MtxMeasure();
      mms[i].setMeasure(meas[i].convert2Mtxg());
    }
    m.setMtxMeasures(mms);
    return m;
  }

  /**
   * 重读源和目标矩阵，按映射填写维和度量
   */
  private void reload(MtxMapMtx map) {
    // readMtx has already shown any read error; a failed read leaves the field as null.
    srcMtx = readMtx(textSrcFile.getText());
    tarMtx = readMtx(textMtxFile.getText());
    // Edits made while filling the panels must not mark the sheet changed; the old value is
    // restored so loading stays true during construction.
    boolean wasLoading = loading;
    loading = true;
    panelDim.setMTX(toMtxg(srcMtx), toMtxg(tarMtx), map);
    Vector titles = new Vector();
    Measure[] srcMeas = srcMtx == null ? null : srcMtx.getMeasures();
    for (int i = 0; srcMeas != null && i < srcMeas.length; i++) {
      titles.add(srcMeas[i].getTitle());
    }
    // Source titles serve as both the shown and the stored values of the drop-down.
    tableMea.setColumnDropDown(colMeaSrc, titles, titles);
    // Without saved indexes, the sources now in the table are reused by row position. With rows
    // "a","b" and a new target of three measures, rows 1 and 2 get "a" and "b" and row 3 is empty.
    String[] srcs = getMeasureSrcs();
    int[] indexes = map == null ? null : map.getSrcMeasureIndexes();
    if (indexes != null && srcMeas != null) {
      srcs = new String[indexes.length];
      for (int i = 0; i < indexes.length; i++) {
        // Saved indexes are 1-based: index 2 gives srcMeas[1]'s title. An index of 0 or past the
        // end leaves that source empty.
        if (indexes[i] > 0 && indexes[i] <= srcMeas.length) srcs[i] = srcMeas[indexes[i] - 1].getTitle();
      }
    }
    // With no target matrix the measure table is left empty.
    resetMeasures(tarMtx == null ? null : tarMtx.getMeasures(), srcs);
    loading = wasLoading;
  }

  protected boolean checkData() {
    if (!checkMtxFile()) return false;
    if (srcMtx == null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetupdatematrix.nosrc"));
      return false;
    }
    if (!panelDim.checkData()) {
      tabDefine.setSelectedIndex(0);
      return false;
    }
    if (!checkMeasureSrcs()) {
      tabDefine.setSelectedIndex(1);
      return false;
    }
    return true;
  }

  IMsrMatrix getMsrMatrix() {
    MsrUpdateMatrix m = new MsrUpdateMatrix();
    m.setUpdateMtxFile(textMtxFile.getText().trim());
    m.setParamList(paramList);
    m.setSrcData((byte) 3, textSrcFile.getText().trim());
    MtxMapMtx map = new MtxMapMtx();
    panelDim.getMtxMapMtx(map);
    String[] srcs = getMeasureSrcs();
    // One index per table row, in row order.
    int[] indexes = new int[srcs.length];
    for (int i = 0; i < srcs.length; i++) {
      // With no source matrix every index is 0, the value reload skips.
      indexes[i] = srcMtx == null ? 0 : MtxUtil.getMeasureIndexByTitle(srcMtx.getMeasures(), srcs[i]);
    }
    map.setSrcMeasureIndexes(indexes);
    m.setMapDefine(map);
    return m;
  }

  /**
   * 按钮(选择源或目标矩阵文件、执行)和源矩阵文件名的输入
   */
  void handleEdit(Object e) {
    // Ignores events while loading.
    if (loading) return;
    if (e instanceof ActionEvent) {
      Object src = ((ActionEvent) e).getSource();
      if (src == jBRun) {
        execute();
        return;
      }
      if (src == jBSrcFile) {
        // Cancel returns here without reloading or marking the sheet changed.
        File f = GM.dialogSelectFile("mtx");
        if (f == null) return;
        textSrcFile.setText(f.getAbsolutePath());
      } else if (src == jBMtxFile && !selectMtxFile(false)) {
        return;
      }
      // A new file drops the saved measure indexes; measure sources are kept by row position.
      reload(null);
    }
    // Reached after a file choice reloads, and for any non-action event.
    setDataChanged(true);
  }

  void handleKeyTyped(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }

  void handleSave(ActionEvent e) {
    save();
  }
}
