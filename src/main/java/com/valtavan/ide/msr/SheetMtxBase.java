/*
 * Base class for windows that edit an old-format .mtx file. Subclasses build the whole MTX from
 * the UI in getMtx, and saving writes that object to the file with the mtx extension.
 */
package com.valtavan.ide.msr;

import com.valtavan.olap.mtx.MTX;

/**
 * 旧格式矩阵文件(.mtx)窗口的基类：编辑后整个矩阵写回文件
 */
public abstract class SheetMtxBase extends SheetMsrBase {
  private static final long serialVersionUID = 1L;

  /** 装入定义时不算修改 */
  protected boolean loading = true;

  protected SheetMtxBase(String fileName, boolean isNewFile) {
    super(fileName, isNewFile);
  }

  /**
   * @return 按界面上的定义组成的矩阵
   */
  abstract MTX getMtx();

  protected String getFileExt() {
    return "mtx";
  }

  protected void writeFile(String fileName) throws Exception {
    GMMsr.writeMsr(fileName, getMtx());
  }
}
