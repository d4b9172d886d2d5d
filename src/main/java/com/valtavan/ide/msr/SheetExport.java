/*
 * Editor sheet for an export matrix group. The constructor fills a dimension panel and a measure
 * panel from a MtxgExport, and getExport builds a new MtxgExport from them for writeFile. On
 * screen a measure is linked to the source group by title, while the file stores a 1-based index.
 * The constructor therefore turns stored indexes into titles, and getExport turns titles back into
 * indexes. The source group is re-read by loadSrc when its name is confirmed, when checkData finds
 * the text changed, or when the measure tab opens with no source loaded.
 */
package com.valtavan.ide.msr;

import com.valtavan.common.StringUtils;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.PanelGDimExport;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.olap.mtxg.DetailMTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgExport;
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
 * 导出矩阵(.mtxg中的MtxgExport)：由另一个矩阵组算出的矩阵。每个输出维取自源矩阵组的某一维，
 * 或者是新的维，其成员由源维的成员映射而来；每个度量取自源矩阵组的一个度量，聚合运算是自己的。
 * 文件中的明细矩阵原样保留，被它们引用的维不能删除
 */
public class SheetExport extends SheetMsrBase {
  private static final long serialVersionUID = 1L;

  /**
   * Matches the tab order in initUI, where dimensions are tab 0 and measures tab 1.
   */
  private final byte tabMeasureIndex = 1;

  private JTextField textSrcMtxg = new JTextField();
  private JButton jBSrcMtxg = new JButton("...");
  private JTabbedPane tabDefine = new JTabbedPane();
  /**
   * Null when the name is blank, the read fails, or the file is not a MtxgMatrix.
   */
  private MtxgMatrix srcMtxg;
  /**
   * The field text, untrimmed, as of the last loadSrc call. checkData compares against it to
   * detect edits.
   */
  private String srcFile;
  /**
   * Taken from the opened file and written back unchanged by getExport. They also decide which
   * dimensions count as used.
   */
  private DetailMTX[] details;
  /**
   * True until the constructor has filled the panels, so setup does not mark the sheet as changed.
   */
  private boolean loading = true;

  private PanelGDimExport panelDim = new PanelGDimExport() {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public boolean isUsedDim(String dimName) {
      // Used when any detail matrix contains the dimension. With details null, no dimension is
      // used.
      for (int i = 0; details != null && i < details.length; i++) {
        if (details[i].containsAllDimensions(new String[] {dimName})) return true;
      }
      return false;
    }
  };

  /** 度量的“表达式”列是源矩阵组中度量的标题 */
  private PanelGMeaSql panelMea = new PanelGMeaSql();

  /**
   * 新建导出矩阵
   */
  public SheetExport() {
    // A new sheet starts from an empty MtxgExport under a newly generated name.
    this(new MtxgExport(), GMMsr.getNewMtxgName(), true);
  }

  /**
   * 打开导出矩阵文件
   */
  public SheetExport(MtxgExport export, String fileName) {
    this(export, fileName, false);
  }

  private SheetExport(MtxgExport export, String fileName, boolean isNew) {
    super(fileName, isNew);
    initUI();
    details = export.getDetailMTXs();
    textSrcMtxg.setText(export.getMtxgFileName());
    loadSrc();
    panelDim.setDimensions(export.getDimensions());
    panelDim.setMtxMapMtx(export.getMtxMapMtx());
    panelMea.setMeasures(export.getMeasures());
    MtxMapMtx map = export.getMtxMapMtx();
    // Stored indexes are 1-based, so k maps to srcMeas[k-1]. For example, {2, 0} with three source
    // measures gives {title of the second, null}. A zero or out-of-range index leaves a null
    // title.
    int[] meaIndexes = map == null ? null : map.getSrcMeasureIndexes();
    // If the source could not be read, the measures' expression column is not filled.
    if (meaIndexes != null && srcMtxg != null) {
      Measure[] srcMeas = srcMtxg.getMeasures();
      String[] titles = new String[meaIndexes.length];
      for (int i = 0; i < titles.length; i++) {
        if (meaIndexes[i] > 0 && meaIndexes[i] <= srcMeas.length) titles[i] = srcMeas[meaIndexes[i] - 1].getTitle();
      }
      MtxMapTable titleMap = new MtxMapTable();
      titleMap.setMeasureExps(titles);
      panelMea.setMtxMapTable(titleMap);
    }
    // Cleared only after every setter has run, so their change events are ignored.
    loading = false;
    addInternalFrameListener(new ExportFrameListener(this));
  }

  private void initUI() {
    // Each adapter forwards its event to the matching method of this sheet.
    jBSrcMtxg.addActionListener(new SheetExport_jBSrcMtxg_actionAdapter(this));
    textSrcMtxg.addActionListener(new SheetExport_textSrcMtxg_actionAdapter(this));
    textSrcMtxg.addKeyListener(new SheetExport_textSrcMtxg_keyAdapter(this));
    textSrcMtxg.setToolTipText(mm.getMessage("sheetexport.srctip"));
    tabDefine.addChangeListener(new SheetExport_tabDefine_changeAdapter(this));

    JPanel top = new JPanel(new GridBagLayout());
    top.add(new JLabel(mm.getMessage("sheetexport.srcmtxg")), GM.getGBC(1, 1));
    top.add(textSrcMtxg, GM.getGBC(1, 2, true));
    top.add(jBSrcMtxg, GM.getGBC(1, 3));
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(tabDefine, BorderLayout.CENTER);
  }

  protected String getFileExt() {
    return "mtxg";
  }

  /**
   * 读源矩阵组，它的维和度量是可选项
   */
  private void loadSrc() {
    // Reset first, so a failed read leaves null rather than the previous group.
    srcMtxg = null;
    String file = textSrcMtxg.getText();
    // Recorded even when the read fails, so checkData does not retry unchanged text and reports
    // that there is no source instead.
    srcFile = file;
    if (StringUtils.isValidString(file)) {
      try {
        // The name is trimmed for reading, but srcFile keeps the untrimmed text.
        MTXG g = MTXG.readFile(file.trim());
        if (!(g instanceof MtxgMatrix)) throw new Exception(mm.getMessage("sheetupdate.notmtxg", file));
        srcMtxg = (MtxgMatrix) g;
      } catch (Throwable t) {
        GM.showException(t);
      }
    }
    // Passes null to the dimension panel when nothing was loaded.
    panelDim.setSrcMtxg(srcMtxg);
    Vector titles = new Vector();
    Measure[] meas = srcMtxg == null ? null : srcMtxg.getMeasures();
    for (int i = 0; meas != null && i < meas.length; i++) {
      // Duplicate titles appear once: "Sales", "Cost", "Sales" gives two choices.
      if (!titles.contains(meas[i].getTitle())) titles.add(meas[i].getTitle());
    }
    panelMea.setColumns(titles);
  }

  protected boolean checkData() {
    // Reloads only when the field was edited since the last load.
    if (!textSrcMtxg.getText().equals(srcFile)) loadSrc();
    if (srcMtxg == null) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetexport.nosrc"));
      return false;
    }
    // Each failed check switches to the tab that holds the problem.
    if (!panelDim.checkData()) {
      tabDefine.setSelectedIndex(0);
      return false;
    }
    if (!panelMea.checkData()) {
      tabDefine.setSelectedIndex(tabMeasureIndex);
      return false;
    }
    MtxMapTable titleMap = new MtxMapTable();
    panelMea.getMtxMapTable(titleMap);
    String[] titles = titleMap.getMeasureExps();
    for (int i = 0; i < titles.length; i++) {
      // A result below 1 counts as no match, so every chosen title must exist among the source
      // measures.
      if (MtxUtil.getMeasureIndexByTitle(srcMtxg.getMeasures(), titles[i]) < 1) {
        tabDefine.setSelectedIndex(tabMeasureIndex);
        JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetexport.nosrcmeasure", titles[i]));
        return false;
      }
    }
    return true;
  }

  /**
   * @return 按界面上的定义组成的导出矩阵
   */
  MtxgExport getExport() {
    // A fresh object on each call; the source file name is stored trimmed.
    MtxgExport export = new MtxgExport();
    export.setMtxgFileName(textSrcMtxg.getText().trim());
    export.setDimensions(panelDim.getDimensions());
    export.setMeasures(panelMea.getMeasures());
    MtxMapMtx map = new MtxMapMtx();
    panelDim.getMtxMapMtx(map);
    MtxMapTable titleMap = new MtxMapTable();
    panelMea.getMtxMapTable(titleMap);
    String[] titles = titleMap.getMeasureExps();
    int[] meaIndexes = new int[titles.length];
    for (int i = 0; i < titles.length; i++) {
      // Converts each title back to the 1-based index stored in the file.
      meaIndexes[i] = MtxUtil.getMeasureIndexByTitle(srcMtxg.getMeasures(), titles[i]);
    }
    map.setSrcMeasureIndexes(meaIndexes);
    export.setMtxMapMtx(map);
    // The same detail array that was read from the opened file.
    export.setDetailMTXs(details);
    return export;
  }

  protected void writeFile(String fileName) throws Exception {
    getExport().writeFile(fileName);
  }

  /**
   * 选择源矩阵组文件
   */
  void jBSrcMtxg_actionPerformed(ActionEvent e) {
    File f = GM.dialogSelectFile("mtxg");
    // A null result means the chooser was cancelled, and nothing changes.
    if (f == null) return;
    textSrcMtxg.setText(f.getAbsolutePath());
    // Reuses the Enter path, so a chosen file is loaded and the sheet is marked changed.
    textSrcMtxg_actionPerformed(e);
  }

  /**
   * 输入源矩阵组文件名后回车：重读源矩阵组
   */
  void textSrcMtxg_actionPerformed(ActionEvent e) {
    loadSrc();
    // Marks the sheet changed even when the reload failed.
    setDataChanged(true);
  }

  void textSrcMtxg_keyTyped(KeyEvent e) {
    // Typing only marks the sheet changed. The source is reloaded on Enter, Browse, checkData, or
    // opening the measure tab.
    setDataChanged(true);
  }

  void textTarMtx_keyTyped(KeyEvent e) {
    setDataChanged(true);
  }

  /**
   * 切换到度量页时，度量的候选按当前的源矩阵组
   */
  void tabDefine_stateChanged(ChangeEvent e) {
    // Loads only when no source is held, so an edited name with a group already loaded is not
    // re-read here.
    if (tabDefine.getSelectedIndex() == tabMeasureIndex && srcMtxg == null) loadSrc();
  }

  void handleAction(ActionEvent e) {
    // Any action not from the button is handled as Enter in the source field.
    if (e.getSource() == jBSrcMtxg) jBSrcMtxg_actionPerformed(e);
    else textSrcMtxg_actionPerformed(e);
  }

  void handleKeyTyped(KeyEvent e) {
    setDataChanged(true);
  }

  /**
   * 动作、按键和页签切换的共同入口
   */
  void handleEvent(Object e) {
    // Events of any other type are ignored.
    if (e instanceof ActionEvent) handleAction((ActionEvent) e);
    else if (e instanceof KeyEvent) handleKeyTyped((KeyEvent) e);
    else if (e instanceof ChangeEvent) tabDefine_stateChanged((ChangeEvent) e);
  }
}
