/*
 * Adds the rows of a table into a named matrix of a matrix-group file. The source table comes from
 * one of two places: a MsrSrcDfx computed by running its files, or an expression string evaluated
 * to a Sequence. The dimension expressions come from DataBaseMatrix.seqExps over the mapping, and
 * the value expressions come from the mapping's measure expressions. Whichever of setMsrSrcDfx or
 * setTableExp is called last decides the source.
 */
package com.valtavan.ide.msr.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapTable;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * 序表矩阵更新Bean
 *
 */
public class TableUpdate
        extends MSRG implements Externalizable {

  private String destFile;
  private String destMtx;
  private MtxMapTable mtxMapTable;
  private static final long serialVersionUID = 1L;
  /**
   * Any value that is not a MsrSrcDfx is cast to String in execute.
   */
  private Object tableDefine; //数据源表，String为表达式，MsrSrcDfx为dfx文件

  public TableUpdate() {
  }

  public String getDestFile() {
    return destFile;
  }

  public String getDestMtx() {
    return destMtx;
  }

  public MtxMapTable getMtxMapTable() {
    return mtxMapTable;
  }

  public Object getTableDefine() {
    return tableDefine;
  }

  public void readExternal(ObjectInput in) throws IOException,
      IOException, ClassNotFoundException {
    in.readByte();
    tableDefine = in.readObject();
    mtxMapTable = (MtxMapTable)in.readObject();
    destFile = (String)in.readObject();
    destMtx = (String)in.readObject();
  }

  public void setDestFile(String fileName) {
    this.destFile = fileName;
  }

  public void setDestMtx(String mtxName) {
    this.destMtx = mtxName;
  }

  public void setMsrSrcDfx(MsrSrcDfx dfxTable) {
    tableDefine = dfxTable;
  }

  public void setMtxMapTable(MtxMapTable map) {
    mtxMapTable = map;
  }

  public void setTableExp(String tableExp) {
    tableDefine = tableExp;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1);
    out.writeObject(tableDefine);
    out.writeObject(mtxMapTable);
    out.writeObject(destFile);
    out.writeObject(destMtx);
  }

  /**
   * Without splitting, one expression is built per measure. With splitting, each measure's
   * expression is repeated once per calc type. For example, two measures with 2 and 1 calc types
   * give [e0, e0, e1]. In both cases the mapping must hold at least as many measure expressions as
   * there are measures.
   */
  private Expression[] getValueExps(Measure[] measures, boolean isSplitCalc,
                                    MtxMapTable mapTable) {
    Expression[] valExps;
    if (!isSplitCalc) {
      valExps = new Expression[measures.length];
      for (int i = 0; i < valExps.length; i++) {
        valExps[i] = new Expression(mapTable.getMeasureExps()[i]);
      }
      return valExps;
    }
    ArrayList exps = new ArrayList();
    for (int i = 0; i < measures.length; i++) {
      byte[] calcTypes = measures[i].getCalcTypes();
      for (int j = 0; j < calcTypes.length; j++) {
        exps.add(mapTable.getMeasureExps()[i]);
      }
    }
    valExps = new Expression[exps.size()];
    for (int i = 0; i < valExps.length; i++) {
      valExps[i] = new Expression( (String) exps.get(i));
    }
    return valExps;
  }

  public boolean execute(Context context) throws Throwable {
    MtxgMatrix mtxgMatrix = (MtxgMatrix) MTXG.readFile(destFile);
    MTX mtx = mtxgMatrix.getMtxByName(destMtx);
    INumericMatrix destMatrix = mtx.getIMatrix().getMainMatrix(mtx,context);
    boolean destIsQ = destMatrix instanceof QueueMatrix;
    Sequence srcTable;
    // The MsrSrcDfx path can return null, and on the expression path the result is cast to
    // Sequence as it stands.
    if (tableDefine instanceof MsrSrcDfx) {
      srcTable = ( (MsrSrcDfx) tableDefine).calcSeries(context);
    }
    else {
      Expression exp = new Expression( (String) tableDefine);
      srcTable = (Sequence) exp.calculate(context);
    }
    // Splitting per calc type is used only when the destination is not a queue matrix.
    boolean splitCalc = !destIsQ;
    MatrixUtil.plus(destMatrix, srcTable,
                                DataBaseMatrix.seqExps(null, context,
        mtx.getDimensions(), null,
        mtxMapTable),
                                null,
                                getValueExps(mtx.getMeasures(), splitCalc,
                                             mtxMapTable), "a",
                                context);
    return true;
  }
}
