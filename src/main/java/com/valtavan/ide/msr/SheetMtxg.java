/*
 * Edits a matrix group: the group's dimensions and hierarchies are in the upper panel and the
 * member matrices are in the lower one. mtxg is the group object passed in; dimension edits are
 * pushed into it as they happen. getMtxg binds each member's dimensions to the group's dimensions
 * of the same name, and fails with a RuntimeException that names the matrix and the dimension.
 * executeCmd saves first when needed, then creates empty data files for physical and table
 * matrices. It asks before overwriting a data file that already exists.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.base.PanelGDimMtxg;
import com.valtavan.ide.msr.base.PanelMtxg;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxDimension;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PhysicalMatrix;
import com.valtavan.olap.mtxg.TableMatrix;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

/**
 * 矩阵组(.mtxg)：上面是矩阵组的维及其层次，下面是成员矩阵(数据库矩阵、序表矩阵、物理矩阵)。
 * 执行时为序表矩阵和物理矩阵建立空的数据文件，之后用更新(.msrg)往里面累加数据
 */
public class SheetMtxg extends SheetMsrBase {
  private static final long serialVersionUID = 1L;

  /**
   * The group given to the constructor; setDimensions is called on it after every dimension edit
   * and in getMtxg.
   */
  private MtxgMatrix mtxg;
  /** 装入定义时不算修改 */
  private boolean loading = true;

  private PanelMtxg panelMtx = new PanelMtxg() {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }
  };

  private PanelGDimMtxg panelDim = new PanelGDimMtxg() {
    public void dataChanged() {
      if (loading) return;
      setDataChanged(true);
      // Member dialogs pick their dimensions from the group, so it follows every edit.
      mtxg.setDimensions(getDimensions());
    }

    public void dimChanged() {
      // Unlike dataChanged, a dimension change updates the group without marking the sheet as
      // changed.
      if (!loading) mtxg.setDimensions(getDimensions());
    }

    public String isUsedDim(String dimName) {
      // Whether a dimension is in use is answered by the member panel.
      return panelMtx.isUsedDim(dimName);
    }
  };

  /**
   * 新建矩阵组
   */
  public SheetMtxg() {
    this(new MtxgMatrix(), GMMsr.getNewMtxgName(), true);
  }

  /**
   * 打开矩阵组文件
   */
  public SheetMtxg(MtxgMatrix mtxg, String fileName) {
    this(mtxg, fileName, false);
  }

  private SheetMtxg(MtxgMatrix mtxg, String fileName, boolean isNew) {
    super(fileName, isNew);
    this.mtxg = mtxg;
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelDim, panelMtx);
    split.setOneTouchExpandable(true);
    split.setDividerLocation(260);
    getContentPane().add(split, BorderLayout.CENTER);
    // The dimensions are set before the member panel receives the group.
    panelDim.setDimensions(mtxg.getDimensions());
    panelMtx.setMtxg(mtxg);
    loading = false;
    addInternalFrameListener(new MtxgFrameListener(this));
  }

  protected String getFileExt() {
    return "mtxg";
  }

  protected boolean checkData() {
    try {
      // An exception from the dimension check is shown and counted as a failure.
      return panelDim.checkData();
    } catch (Throwable t) {
      GM.showException(t);
      return false;
    }
  }

  /**
   * 按界面上的维和成员矩阵组成矩阵组；成员矩阵所用的维换成矩阵组中的同名维，层次以矩阵组为准
   */
  MtxgMatrix getMtxg() {
    Dimension[] dims = panelDim.getDimensions();
    mtxg.setDimensions(dims);
    // Members are taken from the member panel's group, while the dimensions come from the
    // dimension panel.
    MtxgMatrix group = panelMtx.getMtxg();
    MTX[] mtxs = group.getMatrixs();
    for (int i = 0; mtxs != null && i < mtxs.length; i++) {
      MtxDimension[] mds = mtxs[i].getMtxDimensions();
      for (int j = 0; mds != null && j < mds.length; j++) {
        // Lookup is by name, so renaming a group dimension breaks any member that still uses the
        // old name.
        Dimension d = MtxUtil.getDimensionByName(dims, mds[j].getDimension().getName());
        if (d == null) {
          throw new RuntimeException(mm.getMessage("sheetmtxg.nodim", mtxs[i].getName(),
              mds[j].getDimension().getName()));
        }
        // The member now refers to the group's own dimension object, so its hierarchy follows the
        // group.
        mds[j].setDimension(d);
      }
    }
    return group;
  }

  protected void writeFile(String fileName) throws Exception {
    MtxgMatrix group = getMtxg();
    // The file name is set on the group before it is written.
    group.setFileName(fileName);
    group.writeFile(fileName);
  }

  protected boolean canExecute() {
    return true;
  }

  /**
   * 为序表矩阵和物理矩阵建立空的数据文件，已有的数据文件先询问是否覆盖
   */
  public void executeCmd(short id) throws Exception {
    if (id != GCMsr.iFILE_EXECUTE) return;
    // A sheet with unsaved edits, or one whose file does not yet exist, is saved first; if save
    // returns false, nothing is created.
    if (isDataChanged() || !new File(getFileName()).exists()) {
      JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("sheetmtxg.savefirst"));
      if (!save()) return;
    }
    try {
      MtxgMatrix group = getMtxg();
      group.setFileName(getFileName());
      MTX[] mtxs = group.getMatrixs();
      StringBuffer created = new StringBuffer();
      for (int i = 0; mtxs != null && i < mtxs.length; i++) {
        Object im = mtxs[i].getIMatrix();
        // Database matrices have no data file to create and are skipped.
        if (!(im instanceof PhysicalMatrix) && !(im instanceof TableMatrix)) continue;
        String dataFile = mtxs[i].getDataFileName();
        if (new File(dataFile).exists()) {
          int option = JOptionPane.showConfirmDialog(GV.appFrame,
              mm.getMessage("sheetmtxg.overwrite", dataFile), mm.getMessage("public.prompt"),
              JOptionPane.YES_NO_CANCEL_OPTION);
          // Cancel or closing the dialog stops the whole run; files already created stay, and no
          // summary is shown.
          if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;
          // No keeps this existing file and moves on to the next member.
          if (option == JOptionPane.NO_OPTION) continue;
        }
        if (im instanceof PhysicalMatrix) {
          ((PhysicalMatrix) im).createEmptyMatrix(mtxs[i]);
        } else {
          ((TableMatrix) im).createEmptyMatrix(mtxs[i]);
        }
        created.append('\n').append(dataFile);
      }
      // Lists each created file on its own line, or shows the nodata message when none was
      // created.
      JOptionPane.showMessageDialog(GV.appFrame, created.length() == 0 ? mm.getMessage("sheetmtxg.nodata")
          : mm.getMessage("sheetmtxg.created") + created);
    } catch (Throwable t) {
      GM.showException(t);
    }
  }
}
