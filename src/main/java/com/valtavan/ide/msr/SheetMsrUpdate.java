/*
 * Base class for old-format update windows that feed a physical matrix from a table or a database.
 * It holds the tabbed definition: tab 0 is the dimension mapping and tab 1 is the measure table.
 * Subclasses place `tabDefine` in their own layout. setMapTable loads the target file name, the
 * parameter list and the map; loadTarget reads the target .mtx file to rebuild the dimension and
 * measure rows. getMapTable and newMatrix turn the UI state back into a map and a matrix.
 */
package com.valtavan.ide.msr;

import com.valtavan.dm.ParamList;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.msr.base.PanelDimTable;
import com.valtavan.ide.msr.model.MsrUpdateMatrix;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.MtxMapTable;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * 旧格式的更新(.msr中的MsrUpdateMatrix)按表或数据库更新物理矩阵(.mtx)时的窗口基类：
 * 维表给出每一维的映射，度量表给出每个度量的表达式
 */
public abstract class SheetMsrUpdate extends SheetMsrOld {
  private static final long serialVersionUID = 1L;

  protected JTabbedPane tabDefine = new JTabbedPane();
  /**
   * Edits reported by the dimension panel while loading is true are ignored.
   */
  protected PanelDimTable panelDim = new PanelDimTable(GCMsr.TYPE_MSR_UPDATE) {
    public void dataChanged() {
      if (!loading) setDataChanged(true);
    }

    public void dimChanged() {
      if (!loading) setDataChanged(true);
    }
  };
  /**
   * Not shown in the UI; it is taken from the loaded matrix and copied unchanged into every matrix
   * built by newMatrix, and stays null until setMapTable runs.
   */
  private ParamList paramList;

  protected SheetMsrUpdate(String fileName, boolean isNewFile) {
    super(fileName, isNewFile);
    tabDefine.add(mm.getMessage("sheetmsr.dimension"), panelDim);
    tabDefine.add(mm.getMessage("sheetmsr.measure"), new JScrollPane(tableMea));
  }

  /**
   * 装入更新的目标矩阵和映射
   */
  protected void setMapTable(MsrUpdateMatrix matrix, MtxMapTable map) {
    paramList = matrix.getParamList();
    textMtxFile.setText(matrix.getUpdateMtxFile());
    // The map's measure expressions become the measure sources; with no map, loadTarget falls back
    // to the sources already in the table.
    loadTarget(map == null ? null : map.getMeasureExps());
    // Applied after loadTarget has put the target's dimensions on the panel.
    panelDim.setMtxMapTable(map);
  }

  /**
   * 按目标矩阵重排维和度量
   * @param srcs 度量的来源，null时保留表中同位置的
   */
  protected void loadTarget(String[] srcs) {
    // A null argument keeps the current sources, so rereading the target after a file change keeps
    // what the user typed.
    if (srcs == null) srcs = getMeasureSrcs();
    MTX mtx = readMtx(textMtxFile.getText());
    // When readMtx gives null, both the dimension panel and the measure rows are given null.
    panelDim.setDimensions(mtx == null ? null : mtx.getDimensions());
    resetMeasures(mtx == null ? null : mtx.getMeasures(), srcs);
  }

  /**
   * 源的字段作为序号映射和度量的候选
   */
  protected void setColumns(Vector fields) {
    panelDim.setColumns(fields);
    // The same field list is passed twice to the measure source column's drop-down.
    tableMea.setColumnDropDown(colMeaSrc, fields, fields, true);
  }

  /**
   * @return 维的映射和度量的表达式
   */
  protected MtxMapTable getMapTable() {
    MtxMapTable map = new MtxMapTable();
    panelDim.getMtxMapTable(map);
    map.setMeasureExps(getMeasureSrcs());
    return map;
  }

  /**
   * Checks the target file first, then the dimension tab, then the measure tab, and selects the
   * tab that failed. An exception from the dimension check is shown and counted as a failure.
   */
  protected boolean checkMap() {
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
    if (!checkMeasureSrcs()) {
      tabDefine.setSelectedIndex(1);
      return false;
    }
    return true;
  }

  /**
   * @return 目标矩阵和参数已填好的更新
   */
  protected MsrUpdateMatrix newMatrix() {
    MsrUpdateMatrix m = new MsrUpdateMatrix();
    // The target file name is trimmed; the parameter list is shared, not rebuilt.
    m.setUpdateMtxFile(textMtxFile.getText().trim());
    m.setParamList(paramList);
    return m;
  }
}
