/*
 * Dialog for a table member matrix. It only supplies a new TableMatrix as the data source, which
 * carries no settings of its own.
 */
package com.valtavan.ide.msr.dialog;

import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.IMtxMatrix;
import com.valtavan.olap.mtxg.TableMatrix;

/**
 * 序表矩阵：数据文件中逐条存放记录(各维的成员序号和各度量的值)，计算时汇总，也能钻取明细
 */
public class DialogMtxTable extends DialogMtxStored {
  private static final long serialVersionUID = 1L;

  public DialogMtxTable() {
    super(IdeMsrMessage.get().getMessage("dialogmtxtable.title"));
  }

  IMtxMatrix createIMatrix() {
    return new TableMatrix();
  }
}
