/*
 * Old-format database data source that adds SQL parameter expressions to the inherited database,
 * table, condition and mapping. It can convert itself to the new-format source, and it serializes
 * those expressions after the parent's fields.
 */
package com.valtavan.ide.msr.model;

import com.valtavan.olap.mtx.MtxSrcSql;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 旧格式的数据库数据源：数据库、表、条件、映射，以及计算SQL参数值的表达式
 */
public class MsrSrcSql extends MtxSrcSql implements Externalizable {
  /** 计算SQL参数值的表达式，依次对应条件中的?，null表示没有 */
  private String[] paramExps;
  private static final long serialVersionUID = 1L;

  public MsrSrcSql() {
  }

  public String[] getParamExps() {
    return paramExps;
  }

  public void setParamExps(String[] exps) {
    this.paramExps = exps;
  }

  /**
   * 转成新格式的数据源，映射随之转换
   */
  public com.valtavan.ide.msr.mtxg.MsrSrcSql convert2MtxgMsr() {
    com.valtavan.ide.msr.mtxg.MsrSrcSql mss = new com.valtavan.ide.msr.mtxg.MsrSrcSql();
    mss.setDBName(getDBName());
    mss.setTable(getTable());
    mss.setWhere(getWhere());
    // The mapping is converted to the new-format mapping class, not passed through unchanged.
    mss.setMapTable(getMapTable().convert2MtxgMap());
    mss.setParamExps(paramExps);
    return mss;
  }

  /**
   * 先是父类的字段，后是本类的版本号和参数表达式，与writeExternal一致
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // Reads and ignores the version byte that writeExternal writes as 1; the read order must match
    // the write order exactly.
    in.readByte();
    paramExps = (String[]) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    // Version byte 1 sits between the parent's fields and the expressions, and readExternal skips
    // it, so any layout change needs a matching change there.
    out.writeByte(1);
    out.writeObject(paramExps);
  }
}
