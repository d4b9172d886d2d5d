/*
 * Extends the SQL data source with parameter expression strings, which DataBaseUpdate evaluates
 * and passes along with the query's own parameters. Serialization writes the superclass data
 * first, then a version byte and the array.
 */
package com.valtavan.ide.msr.mtxg;

import com.valtavan.olap.mtxg.MtxSrcSql;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 数据源表，用于访问SQL
 *
 */
public class MsrSrcSql
        extends MtxSrcSql
        implements Externalizable {
  private String[] paramExps;
  private static final long serialVersionUID = 1L;

  public MsrSrcSql() {
  }

  public String[] getParamExps() {
    return paramExps;
  }

  public void readExternal(ObjectInput in) throws IOException,
                                                  ClassNotFoundException {
    // Superclass data comes first, so this order must match writeExternal.
    super.readExternal(in);
    in.readByte();
    paramExps = (String[]) in.readObject();
  }

  public void setParamExps(String[] exps) {
    this.paramExps = exps;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeByte(1);
    out.writeObject(paramExps);
  }
}
