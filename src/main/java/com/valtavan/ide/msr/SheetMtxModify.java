/*
 * Renames the dimensions and measures of an existing old-format matrix and keeps everything else.
 * getMtx writes the new names into the same MTX object given to the constructor and returns it for
 * saving. The measure table has an index column 0 and a title column 1. It has one row per measure
 * in the matrix's order, so row i always belongs to measure i.
 */
package com.valtavan.ide.msr;

import com.valtavan.ide.common.swing.JTableEx;
import com.valtavan.ide.msr.base.PanelDimTable;
import com.valtavan.olap.mtx.Dimension;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.Measure;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * 物理矩阵等旧格式矩阵文件(.mtx)的修改：数据文件不变，只能改维和度量的名字
 */
public class SheetMtxModify extends SheetMtxBase {
  private static final long serialVersionUID = 1L;

  /**
   * Column of the measure table that holds the editable title.
   */
  private final byte colTitle = 1;
  private MTX mtx;
  private JTabbedPane tabDefine = new JTabbedPane();
  private PanelDimTable panelDim = new PanelDimTable(GCMsr.TYPE_MTX_MODIFY) {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public void dimChanged() {
      if (!loading) setDataChanged(true);
    }
  };
  private JTableEx tableMea = new JTableEx(mm.getMessage("panelmsr.index") + ","
      + mm.getMessage("panelgmeasql.title")) {
    // Values equal to the current cell are dropped, so only real edits mark the sheet as changed.
    public void setValueAt(Object aValue, int row, int column) {
      if (!isItemDataChanged(row, column, aValue)) return;
      super.setValueAt(aValue, row, column);
      if (!loading) setDataChanged(true);
    }
  };

  public SheetMtxModify(MTX mtx, String fileName) {
    super(fileName, false);
    this.mtx = mtx;
    tableMea.setIndexCol(0);
    tableMea.setRowHeight(22);
    tableMea.setStatic(true);
    tableMea.getTableHeader().setReorderingAllowed(false);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), new JScrollPane(tableMea));
    tabDefine.addChangeListener(new MtxModifyChangeListener(this));
    getContentPane().add(tabDefine, BorderLayout.CENTER);

    panelDim.setDimensions(mtx.getDimensions());
    Measure[] meas = mtx.getMeasures();
    for (int i = 0; meas != null && i < meas.length; i++) {
      int r = tableMea.addRow();
      // Written straight into the data model while loading is still true.
      tableMea.data.setValueAt(meas[i].getTitle(), r, colTitle);
    }
    loading = false;
    addInternalFrameListener(new MtxModifyFrameListener(this));
  }

  protected boolean checkData() {
    if (!panelDim.checkData()) {
      tabDefine.setSelectedIndex(0);
      return false;
    }
    if (!tableMea.verifyColumnData(colTitle, mm.getMessage("panelgmeasql.title"))) {
      tabDefine.setSelectedIndex(1);
      return false;
    }
    return true;
  }

  /**
   * 原来的维和度量换上新的名字，维表、运算类型和数据来源不变
   */
  MTX getMtx() {
    Dimension[] dims = mtx.getDimensions();
    Dimension[] names = panelDim.getDimensions();
    // Names are paired by position; the loop stops at the shorter array.
    for (int i = 0; i < dims.length && i < names.length; i++) {
      dims[i].setName(names[i].getName());
    }
    // Commits a cell edit that is still in progress, so its text is read below.
    tableMea.acceptText();
    Measure[] meas = mtx.getMeasures();
    for (int i = 0; meas != null && i < meas.length; i++) {
      meas[i].setTitle((String) tableMea.data.getValueAt(i, colTitle));
    }
    return mtx;
  }

  /**
   * 切换页时结束正在进行的编辑，改动随之记下
   */
  void handleStateChanged(ChangeEvent e) {
    tableMea.acceptText();
  }
}
