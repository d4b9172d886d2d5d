/*
 * Adds one matrix of a source matrix-group file into a named matrix of a destination file. The
 * execute method loads both main matrices. It picks source measures through the 1-based indexes of
 * mtxMapMtx and pairs each with the destination measure at the same position to copy its calc
 * settings. It then derives field names and calls MatrixUtil.plus with the mapping's dimension
 * indexes and position series. The five fields are serialized in source-then-destination order.
 */
package com.valtavan.ide.msr.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxMapMtx;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 矩阵更新Bean
 *
 */
public class MatrixUpdate
        extends MSRG implements Externalizable {
  private String destFile;
  private String destMtx;
  private MtxMapMtx mtxMapMtx;
  private static final long serialVersionUID = 1L;
  private String srcFile;
  private String srcMtx;

  public MatrixUpdate() {
  }

  public String getDestFile() {
    return destFile;
  }

  public String getDestMtx() {
    return destMtx;
  }

  /**
   * The indexes are 1-based: index 1 picks measures[0], and an index of 0 or past the end throws
   * ArrayIndexOutOfBoundsException. The result follows the index order, and duplicate indexes are
   * kept.
   */
  private Measure[] selectMeasures(Measure[] measures, int[] meaIndexes) {
    Measure[] meas = new Measure[meaIndexes.length];
    for (int i = 0; i < meaIndexes.length; i++) {
      meas[i] = measures[meaIndexes[i] - 1];
    }
    return meas;
  }

  public MtxMapMtx getMtxMapMtx() {
    return mtxMapMtx;
  }

  public String getSrcFile() {
    return srcFile;
  }

  public String getSrcMtx() {
    return srcMtx;
  }

  /**
   * Reads the fields in the order writeExternal writes them, after discarding the version byte.
   */
  public void readExternal(ObjectInput in) throws IOException,
      IOException, ClassNotFoundException {
    in.readByte();
    srcFile = (String)in.readObject();
    srcMtx = (String)in.readObject();
    mtxMapMtx = (MtxMapMtx)in.readObject();
    destFile = (String)in.readObject();
    destMtx = (String)in.readObject();
  }

  public void setDestFile(String fileName) {
    this.destFile = fileName;
  }

  public void setDestMtx(String mtxName) {
    this.destMtx = mtxName;
  }

  public void setMtxMapMtx(MtxMapMtx map) {
    mtxMapMtx = map;
  }

  public void setSrcFile(String srcFile) {
    this.srcFile = srcFile;
  }

  public void setSrcMtx(String srcMtx) {
    this.srcMtx = srcMtx;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1);
    out.writeObject(srcFile);
    out.writeObject(srcMtx);
    out.writeObject(mtxMapMtx);
    out.writeObject(destFile);
    out.writeObject(destMtx);
  }

  public boolean execute(Context context) throws Throwable {
    MtxgMatrix srcMtxg = (MtxgMatrix) MTXG.readFile(srcFile);
    MTX sMtx = srcMtxg.getMtxByName(srcMtx);
    INumericMatrix srcMatrix = sMtx.getIMatrix().getMainMatrix(sMtx,context);
    boolean srcIsQ = srcMatrix instanceof QueueMatrix;

    MtxgMatrix destMtxg = (MtxgMatrix) MTXG.readFile(destFile);
    MTX dMtx = destMtxg.getMtxByName(destMtx);
    INumericMatrix destMatrix = dMtx.getIMatrix().getMainMatrix(dMtx,context);
    boolean destIsQ = destMatrix instanceof QueueMatrix;

    Measure[] destMeasures = dMtx.getMeasures();
    int[] srcMeaIndexes = mtxMapMtx.getSrcMeasureIndexes();
    Measure[] srcMeasures = selectMeasures(sMtx.getMeasures(), srcMeaIndexes);
    // Cloning keeps setCalcs from changing the source measures. The i-th selected source measure
    // takes the calcs of the i-th destination measure, so the destination needs at least as many
    // measures as were selected.
    Measure[] userMeasures = new Measure[srcMeasures.length];
    for (int i = 0; i < srcMeasures.length; i++) {
      userMeasures[i] = (Measure)srcMeasures[i].clone();
      userMeasures[i].setCalcs(destMeasures[i].getCalcs());
    }

    String[] fields = null;

    // A queue destination accepts only a queue source, and its field names are simply the measure
    // titles.
    if (destIsQ) {
      if (!srcIsQ) {
        throw new Exception("更新目标为序表矩阵时，源矩阵[" + srcFile +
                            "]也必须为序表矩阵。");
      }
      fields = new String[userMeasures.length];
      for (int i = 0; i < userMeasures.length; i++) {
        fields[i] = userMeasures[i].getTitle();
      }
    }
    else {
      // For a non-queue destination, title suffixes are appended only when the source is not a
      // queue matrix.
      boolean isAppendSuffix = !srcIsQ;
      fields = MtxUtil.splitMeasureTitles(userMeasures,
                                                  isAppendSuffix, srcMeasures);
    }
    MatrixUtil.plus(destMatrix, srcMatrix,
                                mtxMapMtx.getSrcDimIndexes(),
                                mtxMapMtx.getPosSeries(),
                                fields, "");
    return true;
  }
}
