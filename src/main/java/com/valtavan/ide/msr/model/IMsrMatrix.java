package com.valtavan.ide.msr.model;

import com.valtavan.dm.Context;

/**
 * 旧格式(.msr)的矩阵配置
 */
public interface IMsrMatrix {

  /**
   * 按配置计算或更新矩阵
   * @return 没有执行(未连接数据库或用户取消)时返回false
   */
  public boolean execute(Context context) throws Throwable;
}
