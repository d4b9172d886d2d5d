/*
 * Old-format dfx data source that adds nothing to the new-format class it extends.
 */
package com.valtavan.ide.msr.model;

/**
 * 旧格式(.msr)中的dfx数据源：主dfx文件及其用到的子dfx文件，计算与新格式的相同
 */
public class MsrSrcDfx extends com.valtavan.ide.msr.mtxg.MsrSrcDfx {
  private static final long serialVersionUID = 1L;

  public MsrSrcDfx() {
  }
}
