/*
 * Abstract base for update configurations stored as a single serialized object. loadMsrg
 * deserializes one from a file, and each subclass performs its update in execute.
 */
package com.valtavan.ide.msr.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.ide.common.GM;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * 矩阵更新配置(.msrg文件)的基类：数据库更新、序表更新和矩阵更新
 * 文件内容为对象序列化的更新配置
 */
public abstract class MSRG implements Externalizable {

  /**
   * 读更新配置文件
   * @param fileName 文件路径
   * @return 读不出时提示错误并返回null
   */
  public static MSRG loadMsrg(String fileName) {
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(fileName);
      // Any failure shows the error to the user and returns null. This includes a file whose
      // object is not an MSRG, which fails on the cast.
      return (MSRG) new ObjectInputStream(fis).readObject();
    } catch (Throwable t) {
      GM.showException(t);
      return null;
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * 用配置的数据源更新目标矩阵
   * @param context 计算上下文
   * @return 没有更新(未连接数据库或用户取消)时返回false
   */
  public abstract boolean execute(Context context) throws Throwable;
}
