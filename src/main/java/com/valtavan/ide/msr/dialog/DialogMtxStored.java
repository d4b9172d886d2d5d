/*
 * Shared dialog for member matrices that have their own data files. A dimension tab chooses by
 * name among the group's dimensions, and a measure tab has no expressions. setMtx loads the
 * choices and the edited matrix, verify checks both tabs, and getMtx writes the chosen dimensions,
 * the measures and a data source made by the subclass back into that same MTX object. setMtx must
 * therefore receive a non-null mtx before getMtx is called, or getMtx fails on the null reference.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.base.PanelGDimSelect;
import com.valtavan.ide.msr.base.PanelGMeaSql;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.IMtxMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxDimension;
import com.valtavan.olap.mtxg.MtxMeasure;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * 数据存在自己的数据文件中的成员矩阵(序表矩阵、物理矩阵)的对话框：从矩阵组的维中选取所用的维，定义度量
 */
abstract class DialogMtxStored extends DialogMsrBase implements IDialogMtx {
  MtxgMatrix mtxg;
  MTX mtx;
  JTabbedPane tabDefine = new JTabbedPane();
  /** 打开对话框后所用的维是否改过 */
  boolean dimsChanged = false;
  /**
   * Any change the dimension panel reports sets the flag that subclasses use to detect settings
   * that are out of date.
   */
  PanelGDimSelect panelDim = new PanelGDimSelect() {
    public void dataChanged() {
      dimsChanged = true;
    }
  };
  PanelGMeaSql panelMea = new PanelGMeaSql(false);

  DialogMtxStored(String title) {
    super(title);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), panelMea);
    getContentPane().add(tabDefine, BorderLayout.CENTER);
    GM.setWindowToolSize(this);
  }

  /**
   * @return 成员矩阵的数据来源，放入矩阵前调用
   */
  abstract IMtxMatrix createIMatrix();

  public void setMtx(MtxgMatrix mtxg, MTX mtx) {
    this.mtxg = mtxg;
    this.mtx = mtx;
    Vector names = new Vector();
    Dimension[] all = mtxg.getDimensions();
    for (int i = 0; all != null && i < all.length; i++) {
      names.add(all[i].getName());
    }
    panelDim.setDimNames(names);
    // Titles of the group's other matrices are passed so the measure panel refuses duplicates.
    panelMea.setExistMeasureTitles(GMMsr.getOtherMeasureTitles(mtxg, mtx));
    // A null mtx leaves both tabs with only their choices filled.
    if (mtx == null) return;
    panelDim.setDimensions(mtx.getDimensions());
    panelMea.setMeasures(mtx.getMeasures());
  }

  /**
   * 所选的维，取自矩阵组
   */
  Dimension[] getSelectedDimensions() {
    String[] names = panelDim.getDimNames();
    Dimension[] dims = new Dimension[names.length];
    for (int i = 0; i < names.length; i++) {
      // Dimensions are looked up by name in the group, in the order chosen in the panel.
      dims[i] = MtxUtil.getDimensionByName(mtxg.getDimensions(), names[i]);
    }
    return dims;
  }

  boolean verify() {
    if (!panelDim.checkData()) {
      // The first failing tab is brought forward, checking dimensions before measures.
      tabDefine.setSelectedIndex(0);
      return false;
    }
    if (!panelMea.checkData()) {
      tabDefine.setSelectedIndex(1);
      return false;
    }
    return true;
  }

  public MTX getMtx() {
    Dimension[] dims = getSelectedDimensions();
    MtxDimension[] mds = new MtxDimension[dims.length];
    for (int i = 0; i < dims.length; i++) {
      mds[i] = new MtxDimension();
      mds[i].setDimension(dims[i]);
    }
    mtx.setMtxDimensions(mds);
    Measure[] meas = panelMea.getMeasures();
    MtxMeasure[] mms = new MtxMeasure[meas.length];
    for (int i = 0; i < meas.length; i++) {
      mms[i] = new MtxMeasure();
      mms[i].setMeasure(meas[i]);
    }
    mtx.setMtxMeasures(mms);
    // The data source is set last, after the dimensions and measures.
    mtx.setIMatrix(createIMatrix());
    return mtx;
  }
}
