/*
 * Serializable configuration that, when executed, writes a physical matrix definition for the
 * given dimensions and measures to mtxFile and creates its empty data file. The three fields are
 * set through the setters before execute; together with a version byte, they are what the
 * Externalizable methods write and read.
 */
package com.valtavan.ide.msr.model;

import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix;
import com.valtavan.olap.mtx.Dimension;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.Measure;
import com.valtavan.olap.mtx.MtxPhysicalMatrix;
import com.valtavan.olap.mtx.MtxUtil;

import java.io.Externalizable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * 空矩阵(旧格式)：按给出的维和度量建立物理矩阵文件(.mtx)及其空的数据文件，之后用更新往里面累加数据
 */
public class MsrEmptyMatrix implements Externalizable, IMsrMatrix {
  private Dimension[] dimensions;
  private Measure[] measures;
  private String mtxFile; // 要建立的矩阵文件
  private static final long serialVersionUID = 1L;

  /**
   * Externalizable requires a public no-argument constructor to read an instance back.
   */
  public MsrEmptyMatrix() {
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

  public String getMtxFile() {
    return mtxFile;
  }

  public void setMtxFile(String mtxFile) {
    this.mtxFile = mtxFile;
  }

  /**
   * 写物理矩阵文件，建立空的数据文件：各维的大小为其维表的长度
   * @return 数据文件
   */
  static FileMatrix createMatrix(String mtxFile, Dimension[] dims, Measure[] meas, Context ctx)
      throws Exception {
    MTX mtx = new MTX();
    mtx.setDimensions(dims);
    mtx.setMeasures(meas);
    mtx.setIMatrix(new MtxPhysicalMatrix());
    // The definition file is written and closed before anything else, because its data file name
    // is read back from it at the end.
    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(mtxFile));
    try {
      oos.writeObject(mtx);
    } finally {
      oos.close();
    }

    int[] sizes = new int[dims.length];
    for (int i = 0; i < dims.length; i++) {
      // Each size is the length of the dimension's hierarchy series in ctx; dimensions with 12 and
      // 30 members give sizes {12, 30}.
      sizes[i] = dims[i].calcHSeries(ctx).length();
    }
    return new FileMatrix(sizes, MtxUtil.splitMeasureTitles(meas, true), MtxUtil.getMeasureOpts(meas),
        MtxUtil.getDecimalDigitsByMeasures(meas), MTX.readFile(mtxFile).getDataFileName());
  }

  public boolean execute(Context context) throws Throwable {
    // The returned data file is not used here. Failures propagate as exceptions, so a normal
    // return is always true.
    createMatrix(mtxFile, dimensions, measures, context);
    return true;
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // The version byte is read and ignored; the fields follow in the order writeExternal writes
    // them.
    in.readByte(); // version
    dimensions = (Dimension[]) in.readObject();
    measures = (Measure[]) in.readObject();
    mtxFile = (String) in.readObject();
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1); // version
    out.writeObject(dimensions);
    out.writeObject(measures);
    out.writeObject(mtxFile);
  }
}
