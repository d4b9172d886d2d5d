/*
 * Edits an export matrix computed from another .mtx file. loadSrc reads the source matrix and
 * gives the dimension panel its dimensions, converted to the new format. It gives the measure
 * panel the source's measure titles as candidates. srcFile remembers which text was last loaded,
 * so checkData rereads the source when the field has changed. A stored matrix keeps 1-based source
 * measure indexes: the constructor turns them into titles for display, and getMtx turns titles
 * back into indexes. Each output dimension either copies a source dimension's table or uses the
 * value from the panel as its table.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.PanelGDimExport;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.olap.mtx.Dimension;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.Measure;
import com.valtavan.olap.mtx.MtxExportMatrix;
import com.valtavan.olap.mtx.MtxMapMtx;
import com.valtavan.olap.mtx.MtxUtil;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxgMatrix;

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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * 导出矩阵(旧格式.mtx)：由另一个矩阵文件算出；每个输出维取自源矩阵的某一维，或者是新的维，
 * 其成员由源维的成员映射而来；每个度量取自源矩阵的一个度量
 */
public class SheetMtxExport extends SheetMtxBase {
  private static final long serialVersionUID = 1L;

  /**
   * Index of the measure tab in tabDefine; the dimension tab is 0.
   */
  private final byte tabMeasureIndex = 1;
  private JTextField textSrcFile = new JTextField();
  private JButton jBSrcFile = new JButton("...");
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * Null when no file is named or the last read failed.
   */
  private MTX srcMtx;
  /**
   * The untrimmed field text at the last loadSrc, whether or not the read succeeded.
   */
  private String srcFile;

  private PanelGDimExport panelDim = new PanelGDimExport() {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public boolean isUsedDim(String dimName) {
      // An old export matrix keeps no detail matrices.
      return false;
    }
  };
  /** 度量的“表达式”列是源矩阵中度量的标题 */
  private PanelGMeaSql panelMea = new PanelGMeaSql();

  /**
   * 新建导出矩阵
   */
  public SheetMtxExport() {
    this(null, GMMsr.getNewMtxName(), true);
  }

  /**
   * 打开导出矩阵文件
   */
  public SheetMtxExport(MTX mtx, String fileName) {
    this(mtx, fileName, false);
  }

  private SheetMtxExport(MTX mtx, String fileName, boolean isNew) {
    super(fileName, isNew);
    jBSrcFile.addActionListener(new MtxExportActionListener(this));
    textSrcFile.addActionListener(new SheetMtxExportActionAdapter(this));
    textSrcFile.addKeyListener(new SheetMtxExportTypeAdapter(this));
    tabDefine.addChangeListener(new MtxExportChangeListener(this));
    textSrcFile.setToolTipText(mm.getMessage("sheetexport.srctip"));

    JPanel top = new JPanel(new GridBagLayout());
    top.add(new JLabel(mm.getMessage("sheetupdatematrix.srcfile")), GM.getGBC(1, 1));
    top.add(textSrcFile, GM.getGBC(1, 2, true));
    top.add(jBSrcFile, GM.getGBC(1, 3));
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    // Only an MtxExportMatrix restores the definition; a new sheet leaves the panels empty.
    MtxExportMatrix em = mtx != null && mtx.getIMatrix() instanceof MtxExportMatrix
        ? (MtxExportMatrix) mtx.getIMatrix() : null;
    if (em != null) {
      textSrcFile.setText(em.getSrcMtxFile());
      // The source is read first, so the panels already hold the source's dimensions and measure
      // titles when the stored definition is applied.
      loadSrc();
      Dimension[] dims = mtx.getDimensions();
      // The dimension panel works with new-format dimensions, so the stored old ones are
      // converted.
      com.valtavan.olap.mtxg.Dimension[] gdims = new com.valtavan.olap.mtxg.Dimension[dims.length];
      for (int i = 0; i < dims.length; i++) {
        gdims[i] = dims[i].convert2Mtxg();
      }
      panelDim.setDimensions(gdims);
      panelDim.setMtxMapMtx(em.getMtxMapMtx());
      panelMea.setMeasures(mtx.getMeasures());
      int[] indexes = em.getMtxMapMtx() == null ? null : em.getMtxMapMtx().getSrcMeasureIndexes();
      if (indexes != null && srcMtx != null) {
        Measure[] srcMeas = srcMtx.getMeasures();
        String[] titles = new String[indexes.length];
        for (int i = 0; i < titles.length; i++) {
          // Indexes are 1-based: with 5 source measures, index 3 gives the title of srcMeas[2].
          // Zero or an index beyond the count leaves that title null.
          if (indexes[i] > 0 && indexes[i] <= srcMeas.length) titles[i] = srcMeas[indexes[i] - 1].getTitle();
        }
        MtxMapTable titleMap = new MtxMapTable();
        titleMap.setMeasureExps(titles);
        panelMea.setMtxMapTable(titleMap);
      }
    }
    loading = false;
    addInternalFrameListener(new MtxExportFrameListener(this));
  }

  /**
   * 读源矩阵；维映射面板按新格式显示它的维，所以先换成只有维的矩阵组
   */
  private void loadSrc() {
    // Cleared first, so a failed or blank read leaves no stale source.
    srcMtx = null;
    String file = textSrcFile.getText();
    // Recorded before reading, so a file that fails is not reread by checkData until the text
    // changes.
    srcFile = file;
    MtxgMatrix g = null;
    if (StringUtils.isValidString(file)) {
      try {
        srcMtx = MTX.readFile(file.trim());
        Dimension[] dims = srcMtx.getDimensions();
        com.valtavan.olap.mtxg.Dimension[] gdims = new com.valtavan.olap.mtxg.Dimension[dims.length];
        for (int i = 0; i < dims.length; i++) {
          gdims[i] = dims[i].convert2Mtxg();
        }
        g = new MtxgMatrix();
        g.setDimensions(gdims);
        g.setFileName(file.trim());
      } catch (Throwable t) {
        GM.showException(t);
      }
    }
    // g stays null for a blank name or a failed read, which clears the panel's source.
    panelDim.setSrcMtxg(g);
    Vector titles = new Vector();
    Measure[] meas = srcMtx == null ? null : srcMtx.getMeasures();
    for (int i = 0; meas != null && i < meas.length; i++) {
      titles.add(meas[i].getTitle());
    }
    panelMea.setColumns(titles);
  }

  protected boolean checkData() {
    // Rereads the source if the field was edited without pressing Enter.
    if (!textSrcFile.getText().equals(srcFile)) loadSrc();
    if (srcMtx == null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetexport.nosrc"));
      return false;
    }
    if (!panelDim.checkData()) {
      tabDefine.setSelectedIndex(0);
      return false;
    }
    if (!panelMea.checkData()) {
      tabDefine.setSelectedIndex(tabMeasureIndex);
      return false;
    }
    // Each chosen title must name a source measure; an index below 1 means no measure with that
    // title was found.
    String[] titles = getSrcTitles();
    for (int i = 0; i < titles.length; i++) {
      if (MtxUtil.getMeasureIndexByTitle(srcMtx.getMeasures(), titles[i]) < 1) {
        tabDefine.setSelectedIndex(tabMeasureIndex);
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetexport.nosrcmeasure", titles[i]));
        return false;
      }
    }
    return true;
  }

  /**
   * The measure panel reports its source titles as the measure expressions of a new-format map.
   */
  private String[] getSrcTitles() {
    MtxMapTable titleMap = new MtxMapTable();
    panelMea.getMtxMapTable(titleMap);
    return titleMap.getMeasureExps();
  }

  /**
   * 输出维：取自源维的是源维的副本(改成输出的名字)，新的维的维表是算好的序列
   */
  MTX getMtx() {
    com.valtavan.olap.mtxg.Dimension[] gdims = panelDim.getDimensions();
    Dimension[] dims = new Dimension[gdims.length];
    for (int i = 0; i < gdims.length; i++) {
      dims[i] = new Dimension();
      dims[i].setName(gdims[i].getName());
      Object h = gdims[i].getHObject();
      // A String[] value marks a dimension taken from the source, with the source dimension's name
      // at element 1; that dimension's type and table are copied. Any other value is used directly
      // as the table, with type 0.
      if (h instanceof String[]) {
        Dimension src = MtxUtil.getDimensionByName(srcMtx.getDimensions(), ((String[]) h)[1]);
        dims[i].setHObject(src.getType(), src.getHObject());
      } else {
        dims[i].setHObject((byte) 0, h);
      }
    }
    MtxMapMtx map = new MtxMapMtx();
    panelDim.getMtxMapMtx(map);
    String[] titles = getSrcTitles();
    int[] indexes = new int[titles.length];
    for (int i = 0; i < titles.length; i++) {
      // Each title is turned into the 1-based index that checkData has already verified.
      indexes[i] = MtxUtil.getMeasureIndexByTitle(srcMtx.getMeasures(), titles[i]);
    }
    map.setSrcMeasureIndexes(indexes);
    MtxExportMatrix em = new MtxExportMatrix();
    em.setSrcMtxFile(textSrcFile.getText().trim());
    em.setMtxMapMtx(map);
    MTX mtx = new MTX();
    mtx.setDimensions(dims);
    mtx.setMeasures(SheetMsrOld.toOldMeasures(panelMea.getMeasures()));
    mtx.setIMatrix(em);
    return mtx;
  }

  /**
   * 选择源矩阵文件
   */
  void handleAction(ActionEvent e) {
    // A cancelled dialog returns null and changes nothing.
    File f = GM.dialogSelectFile("mtx");
    if (f == null) return;
    textSrcFile.setText(f.getAbsolutePath());
    // Passing the ActionEvent makes handleExport reread the source.
    handleExport(e);
  }

  /**
   * 源矩阵文件名回车后重读源矩阵；输入文件名时只记修改
   */
  void handleExport(Object e) {
    if (loading) return;
    // Pressing Enter in the field or choosing a file rereads the source; typing only marks the
    // sheet as changed.
    if (e instanceof ActionEvent) loadSrc();
    setDataChanged(true);
  }

  void handleInput(KeyEvent e) {
    if (!loading) setDataChanged(true);
  }

  /**
   * 切换到度量页时，没读过的源矩阵先读
   */
  void handleStateChanged(ChangeEvent e) {
    // Only reads the source when none is held, so a failed read is retried each time the measure
    // tab is opened.
    if (!loading && tabDefine.getSelectedIndex() == tabMeasureIndex && srcMtx == null) loadSrc();
  }
}
