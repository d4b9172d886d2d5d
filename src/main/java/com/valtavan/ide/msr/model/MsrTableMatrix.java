/*
 * Builds a physical matrix file from the value of a table expression. execute evaluates the
 * expression and creates an empty matrix file for the configured dimensions and measures. It then
 * adds the records into that file, using dimension expressions and measure value expressions
 * derived from the mapping. All fields are filled by setters or by readExternal and must be set
 * before execute runs.
 */
package com.valtavan.ide.msr.model;

import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.olap.mtx.Dimension;
import com.valtavan.olap.mtx.Measure;
import com.valtavan.olap.mtx.MtxLogicMatrix;
import com.valtavan.olap.mtx.MtxMapTable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 序表矩阵(旧格式)：由序表表达式的值建立物理矩阵文件(.mtx)，各维按映射取自序表的字段，
 * 度量为序表上的表达式；建好后只读，不再更新
 */
public class MsrTableMatrix implements Externalizable, IMsrMatrix {
  private Dimension[] dimensions;
  private Measure[] measures;
  private MtxMapTable mapTable; // 维的映射和度量的表达式
  private String tableExp; // 序表表达式
  private String mtxFile; // 要建立的矩阵文件
  private static final long serialVersionUID = 1L;

  public MsrTableMatrix() {
  }

  public Dimension[] getDimensions() {
    return dimensions;
  }

  public void setDimensions(Dimension[] dimensions) {
    this.dimensions = dimensions;
  }

  public Measure[] getMeasures() {
    return measures;
  }

  public void setMeasures(Measure[] measures) {
    this.measures = measures;
  }

  public MtxMapTable getMapTable() {
    return mapTable;
  }

  public void setMapTable(MtxMapTable mapTable) {
    this.mapTable = mapTable;
  }

  public String getTableExp() {
    return tableExp;
  }

  public void setTableExp(String tableExp) {
    this.tableExp = tableExp;
  }

  public String getMtxFile() {
    return mtxFile;
  }

  public void setMtxFile(String mtxFile) {
    this.mtxFile = mtxFile;
  }

  /**
   * 计算序表，建立矩阵文件，把序表的记录累加到数据文件中
   */
  public boolean execute(Context context) throws Throwable {
    // The table expression is parsed and evaluated in the given context. Any result that is not a
    // Sequence, including null, aborts with the expression text as the message.
    Object v = new Expression(context, tableExp).calculate(context);
    if (!(v instanceof Sequence)) {
      throw new Exception(tableExp);
    }
    // The file is created from the dimension and measure definitions alone; the table values are
    // only added in the next step.
    FileMatrix fMatrix = MsrEmptyMatrix.createMatrix(mtxFile, dimensions, measures, context);
    // Dimension expressions come from the mapping through MtxLogicMatrix.seqExps, and measure
    // expressions from MsrUpdateMatrix.valExps with its flag set to true. The "a" option and the
    // null arguments are passed as they stand.
    MatrixUtil.plus(fMatrix, (Sequence) v, MtxLogicMatrix.seqExps(null, context, dimensions, null, mapTable),
        null, MsrUpdateMatrix.valExps(measures, true, mapTable), "a", context);
    return true;
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // The version byte written as 1 by writeExternal is not checked. The fields follow in the same
    // order they are written.
    in.readByte(); // version
    dimensions = (Dimension[]) in.readObject();
    measures = (Measure[]) in.readObject();
    mapTable = (MtxMapTable) in.readObject();
    tableExp = (String) in.readObject();
    mtxFile = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1); // version
    out.writeObject(dimensions);
    out.writeObject(measures);
    out.writeObject(mapTable);
    out.writeObject(tableExp);
    out.writeObject(mtxFile);
  }
}
