package com.valtavan.ide.msr.dialog;

import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MtxgMatrix;

/**
 * 编辑矩阵组中一个成员矩阵的对话框
 */
public interface IDialogMtx {

  /**
   * @param mtxg 成员矩阵所在的矩阵组，提供可用的维
   * @param mtx 要编辑的成员矩阵，getMtx返回编辑后的它
   */
  public void setMtx(MtxgMatrix mtxg, MTX mtx);

  public MTX getMtx();

  public void show();

  /**
   * @return 按确定关闭时为JOptionPane.OK_OPTION
   */
  public int getOption();
}
