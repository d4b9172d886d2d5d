/*
 * Shows a matrix's optimize option and the SQL generated for it. setMtx and refreshEnv both
 * regenerate the text through refreshSql, which records any failure in sqlError. checkData reports
 * that error, and getDetail writes the checkbox back into a matrix.
 */
package com.valtavan.ide.msr.base;

import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.GMMsr;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.SqlStruct;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 数据库矩阵的明细：取数时是否按维的分组字段优化，以及按当前的维、度量和映射生成的取数SQL。
 * SQL按当前连接的数据源生成(字段名是否加引号取决于数据库)，数据源变化后refreshEnv重新生成
 */
public class PanelGDetail extends JPanel {
  private static final long serialVersionUID = 1L;

  private MessageManager mm = IdeMsrMessage.get();
  private JCheckBox checkOptimize = new JCheckBox(mm.getMessage("panelgdetail.optimize"));
  private JTextArea textSql = new JTextArea();
  private MTX mtx;
  /** 最近一次生成SQL时的错误，没有错误时为null */
  private String sqlError;

  public PanelGDetail() {
    setLayout(new BorderLayout());
    // Checked by default; setMtx overrides it only when given a matrix.
    checkOptimize.setSelected(true);
    textSql.setEditable(false);
    textSql.setLineWrap(true);
    JPanel top = new JPanel(new BorderLayout());
    top.add(checkOptimize, BorderLayout.NORTH);
    top.add(new JLabel(mm.getMessage("panelgdetail.sql")), BorderLayout.SOUTH);
    add(top, BorderLayout.NORTH);
    add(new JScrollPane(textSql), BorderLayout.CENTER);
  }

  /**
   * 显示矩阵的取数选项和SQL
   */
  public void setMtx(MTX mtx) {
    this.mtx = mtx;
    if (mtx != null) checkOptimize.setSelected(mtx.isOptimizeExecute());
    refreshSql();
  }

  /**
   * 数据源变化后重新生成SQL
   */
  public void refreshEnv() {
    refreshSql();
  }

  private void refreshSql() {
    // Cleared on each attempt, so an earlier error never outlives a later regeneration.
    sqlError = null;
    textSql.setText(null);
    // Non-database matrices, or ones missing source SQL, dimensions or measures, show no SQL and
    // no error, so checkData then passes.
    if (mtx == null || !(mtx.getIMatrix() instanceof DataBaseMatrix)) return;
    DataBaseMatrix dbm = (DataBaseMatrix) mtx.getIMatrix();
    if (dbm.getMtxSrcSql() == null || mtx.getDimensions() == null || mtx.getMeasures() == null) return;
    try {
      Context ctx = GMMsr.prepareParentContext();
      // The current dimensions and measures are passed for both pairs of arguments.
      SqlStruct ss = MtxUtil.getSQLString(mtx.getDimensions(), mtx.getMeasures(), mtx.getDimensions(),
          mtx.getMeasures(), dbm.getMtxSrcSql(), ctx, null, false);
      StringBuffer sb = new StringBuffer();
      for (Iterator it = ss.sqls.iterator(); it.hasNext();) {
        // Each statement is followed by ";" and a newline.
        sb.append(it.next()).append(";\n");
      }
      textSql.setText(sb.toString());
    } catch (Throwable t) {
      // Falls back to toString when the throwable has no message, so the stored error is never
      // null here.
      sqlError = t.getMessage() == null ? t.toString() : t.getMessage();
      textSql.setText(sqlError);
    }
  }

  /**
   * 生成SQL出错时提示并返回false
   */
  public boolean checkData() {
    if (sqlError == null) return true;
    JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("panelgdetail.sqlerror", sqlError));
    return false;
  }

  /**
   * 把取数选项写入矩阵
   */
  public void getDetail(MTX mtx) {
    // Writes to the matrix passed in, which need not be the one given to setMtx.
    mtx.setOptimizeExecute(checkOptimize.isSelected());
  }
}
