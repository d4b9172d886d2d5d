/*
 * Defines and runs an update of a physical matrix file from one of four sources: a table
 * expression, a dfx, a database query or another matrix file. srcType picks the branch in both
 * convert2Msrg and execute, and srcData and mapDefine must hold the types that branch casts them
 * to. convert2Msrg only builds a matching mtxg description object, while execute reads the target
 * matrix and merges the source data into it. Serialization keeps paramList, srcType, srcData,
 * mapDefine and updateMtxFile, but not the two transient settings.
 */
package com.valtavan.ide.msr.model;

import com.valtavan.common.Logger;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.GVMsr;
import com.valtavan.ide.msr.dialog.DialogExecuteUpdate;
import com.valtavan.ide.msr.mtxg.DataBaseUpdate;
import com.valtavan.ide.msr.mtxg.MSRG;
import com.valtavan.ide.msr.mtxg.MatrixUpdate;
import com.valtavan.ide.msr.mtxg.TableUpdate;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtx.Dimension;
import com.valtavan.olap.mtx.MTX;
import com.valtavan.olap.mtx.Measure;
import com.valtavan.olap.mtx.MtxLogicMatrix;
import com.valtavan.olap.mtx.MtxMapMtx;
import com.valtavan.olap.mtx.MtxMapTable;
import com.valtavan.olap.mtx.MtxPhysicalMatrix;
import com.valtavan.olap.mtx.PlusMatrixLogger;
import com.valtavan.olap.mtx.PlusMatrixThread;
import com.valtavan.olap.mtx.SqlStruct;
import com.valtavan.olap.mtxg.MtxUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * 用表、dfx、数据库或其他矩阵的数据修改物理矩阵文件
 */
public class MsrUpdateMatrix implements Externalizable, IMsrMatrix {
  /**
   * Transient, so writeExternal skips it and a deserialized instance falls back to true. Only the
   * database branch uses it, through DataBaseUpdate and MtxLogicMatrix.optExps.
   */
  private transient boolean optimizeExecute = true;

  /**
   * Cast without a check to MtxMapTable for srcType 1 and 5, and to MtxMapMtx for srcType 3, so a
   * mismatched value raises ClassCastException. The database branch takes its mapping from
   * MsrSrcSql.getMapTable instead.
   */
  private Object mapDefine;
  private ParamList paramList;
  private static final long serialVersionUID = 1L;

  /**
   * Transient and null by default; only the database branch passes it on, to DataBaseUpdate and
   * MtxLogicMatrix.getSQLString.
   */
  private transient String splitDimWhere = null;
  /**
   * Holds a String expression for srcType 1, an MsrSrcDfx for 5, an MsrSrcSql for 2 and a String
   * matrix file path for 3.
   */
  private Object srcData;

  // 1：表，2：数据库，3：矩阵，5：dfx
  private byte srcType = 0;
  /**
   * Path of the target matrix; convert2Msrg appends 'g', so "sales.mtx" becomes "sales.mtxg".
   */
  private String updateMtxFile;

  public MsrUpdateMatrix() {
  }

  public void MsrUpdateMatrix() {

  }

  /**
   * Returns null when srcType matches no case, including the default 0. Each branch sets the
   * destination file and matrix name the same way and then fills in its source-specific fields.
   */
  public MSRG convert2Msrg() {
    MSRG msrg = null;
    switch (srcType) {
      case 1:
      case 5:
        TableUpdate tu = new TableUpdate();
        msrg = tu;
        tu.setDestFile(updateMtxFile + 'g');
        tu.setDestMtx(MtxUtil.extractFileName(updateMtxFile));

        if (srcType == 1) {
          tu.setTableExp((String) getSrcData());
        }
        else if (srcType == 5) {
          // Written fully qualified because it is the mtxg class, not this package's MsrSrcDfx.
          // Only the dfx file and sub-dfxs are copied across.
          com.valtavan.ide.msr.mtxg.MsrSrcDfx dfxTable = new com.valtavan.ide.msr.mtxg.MsrSrcDfx();
          MsrSrcDfx msd = (MsrSrcDfx) srcData;
          dfxTable.setDfxFile(msd.getDfxFile());
          dfxTable.setSubDfxs(msd.getSubDfxs());
          tu.setMsrSrcDfx(dfxTable);
        }

        MtxMapTable mmt = (MtxMapTable) getMapDefine();
        tu.setMtxMapTable(mmt.convert2MtxgMap());
        break;
      case 2:
        DataBaseUpdate dbu = new DataBaseUpdate();
        msrg = dbu;
        dbu.setDestFile(updateMtxFile + 'g');
        dbu.setDestMtx(MtxUtil.extractFileName(updateMtxFile));

        MsrSrcSql mss = (MsrSrcSql) srcData;
        dbu.setMsrSrcSql(mss.convert2MtxgMsr());
        // Only the database conversion carries optimizeExecute, paramList and splitDimWhere.
        dbu.setOptimizeExecute(optimizeExecute);
        dbu.setParamList(paramList);
        dbu.setSplitDimWhere(splitDimWhere);
        break;
      case 3:
        MatrixUpdate mu = new MatrixUpdate();
        msrg = mu;
        mu.setDestFile(updateMtxFile + 'g');
        mu.setDestMtx(MtxUtil.extractFileName(updateMtxFile));

        MtxMapMtx mmm = (MtxMapMtx) mapDefine;
        mu.setMtxMapMtx(mmm.convert2MtxgMap());
        // The source matrix path gets the same 'g' suffix as the destination.
        mu.setSrcFile( (String) srcData + 'g');
        mu.setSrcMtx(MtxUtil.extractFileName( (String) srcData));
        break;
    }
    return msrg;
  }

  /**
   * Fails with a Throwable when the target is not a physical matrix or its main file matrix
   * reports an error. Returns false only when the database is not connected or the user cancels
   * the resume prompt. For srcType 2 it returns after starting the background thread and its
   * dialog, so true does not mean the merge has finished.
   */
  public boolean execute(Context context) throws Throwable {
    MTX mtx = MTX.readFile(updateMtxFile);
    Object matrix = mtx.getIMatrix();
    if (!(matrix instanceof MtxPhysicalMatrix)) {
      throw new Throwable(IdeMsrMessage.get().getMessage("msrupdatematrix.notpmtx")); //源文件应是非逻辑矩阵
    }

    MtxPhysicalMatrix mpm = (MtxPhysicalMatrix) matrix;
    FileMatrix fMatrix = (FileMatrix)mpm.getMainMatrix(mtx, context);
    if(fMatrix.isFileErrror()) {
      throw new Throwable(IdeMsrMessage.get().getMessage("msrupdatematrix.fileerror", updateMtxFile)); //源文件出错，不能修改数据
    }

    switch (srcType) {
      case 1:
      case 5:
        Sequence srcTable;
        if(srcType == 5){
          srcTable = ((MsrSrcDfx)srcData).calcSeries(context);
        }else{
          srcTable = (Sequence) new Expression( (String) srcData).calculate(context);
        }
        // seqExps map the target dimensions through the table mapping, and valExps is built with
        // isSplitCalc true, giving one value expression per measure calc type.
        MatrixUtil.plus(fMatrix, srcTable, MtxLogicMatrix.seqExps(null, context,
            mtx.getDimensions(), null, (MtxMapTable) mapDefine),
                        null, valExps(mtx.getMeasures(), true, (MtxMapTable) mapDefine),
                        "a", context);
        break;
      case 2:
        MsrSrcSql mss = (MsrSrcSql) srcData;
        // User parameter values are computed first; the SQL struct's own params are later inserted
        // ahead of them.
        ArrayList paramValues = new ArrayList();
        String[] params = mss.getParamExps();
        if(params != null){
          for (int i = 0; i < params.length; i++) {
            Expression exp = new Expression(context, params[i]);
            paramValues.add(exp.calculate(context));
          }
        }

        String dbName = mss.getDBName();
        DBObject dbo = com.valtavan.olap.mtx.MtxUtil.getDBObject(context, dbName);
        // A missing connection is reported to the user and nothing is changed.
        if (dbo == null) {
          JOptionPane.showMessageDialog(GV.appFrame, IdeMsrMessage.get().getMessage(
              "msrupdatematrix.notconnect", dbName)); // '数据库连接{1}没有登录'
          return false;
        }

        Dimension[] dims = mtx.getDimensions();
        Measure[] meas = mtx.getMeasures();

        // Uses the library's measure expressions rather than this class's valExps, since no
        // MtxMapTable is held for this source type.
        Expression[] valExps = com.valtavan.olap.mtx.MtxUtil.getMeasureExps(meas, true);
        Expression[] seqExps = MtxLogicMatrix.seqExps(null, context, dims, null, mss.getMapTable());
        Expression[] optExps = MtxLogicMatrix.optExps(null, context, dims,
            mss.getMapTable(), optimizeExecute);

        SqlStruct sStruct = MtxLogicMatrix.getSQLString(dims, meas, dims,
            meas, mss, context, splitDimWhere);

        // The log records the msr file name and whether the last run finished, which is what
        // allows an interrupted run to resume.
        PlusMatrixLogger logger = new PlusMatrixLogger(GM.getAbsolutePath(
            "/designer/tmp/plus.properties"));

        boolean canContinue = false;
        String fileName = GVMsr.appSheet.getFileName();
        try {
          // A null file name or an unreadable log lands in the catch and leaves canContinue false,
          // so the run simply starts over.
          canContinue = fileName.equals(logger.getMsrFileName()) &&
              !logger.isPlusFinished(); // 文件与上一次计算一致，且有未计算完成的查询
        }
        catch (Throwable ex) {
          GM.writeLog(ex);
        }

        boolean continueUpdate = false;
        if(canContinue) {
          MessageManager mmMsr = IdeMsrMessage.get();
          int op = JOptionPane.showOptionDialog(GV.appFrame, //因数据库复杂运算被终止，但求出一部分结果；本次执行\n 是否接着上次计算？
                  mmMsr.getMessage("msrupdatematrix.querycontinue"),
                  mmMsr.getMessage("msrupdatematrix.updatetitle"),
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                  null, new String[]{mmMsr.getMessage("public.yes"),
                  mmMsr.getMessage("public.no"), mmMsr.getMessage("public.cancel")},
                  mmMsr.getMessage("public.yes"));
          // Yes resumes from the log and No starts over. Cancel, or closing the dialog
          // (CLOSED_OPTION), returns false before any thread is created.
          switch(op){
            case JOptionPane.YES_OPTION:
              continueUpdate = true;
              break;
            case JOptionPane.NO_OPTION:
              continueUpdate = false;
              break;
            case JOptionPane.CANCEL_OPTION:
            default:
              return false;
          }
        }

        PlusMatrixThread plusThread = new PlusMatrixThread();

        // Inserting at index i keeps the SQL params in order at the front: user values [u0,u1] and
        // SQL params [s0,s1,s2] give [s0,s1,s2,u0,u1].
        for (int i = 0; i < sStruct.params.length; ++i) {
          paramValues.add(i, sStruct.params[i]);
        }

        plusThread.setCursorConfig(sStruct.sqls, paramValues.toArray(),
                                   null, dbo.getDbSession(), "");
        plusThread.setPlusConfig(fMatrix, seqExps, optExps, valExps, "", context);
        // The log is reset for this file only after the user has chosen to start over.
        if (!continueUpdate) logger.init(fileName);
        plusThread.setLogger(logger, continueUpdate);

        Logger.info(IdeMsrMessage.get().getMessage("msrupdatematrix.threadstart")); //启动线程运行
        // The thread must be started before the dialog that is handed it runs.
        plusThread.start();

        DialogExecuteUpdate dialogEU = new DialogExecuteUpdate(plusThread);
        dialogEU.run();
        dialogEU.show();
        break;
      case 3:
        MTX srcMtx = MTX.readFile( (String) srcData);
        INumericMatrix srcMatrix = srcMtx.getMatrix(context);
        MtxMapMtx mapMtx = (MtxMapMtx) mapDefine;
        Measure[] targetMeasures = mtx.getMeasures();
        // Each selected source measure is cloned and given the calcs of the target measure at the
        // same position. The target therefore needs at least as many measures as the selected
        // indexes, or the loop goes out of bounds.
        int[] srcMeaIndexes = mapMtx.getSrcMeasureIndexes();
        Measure[] srcMeasures = com.valtavan.olap.mtx.MtxUtil.getMeasuresByIndices(srcMtx.getMeasures(), srcMeaIndexes);
        Measure[] userMeasures = new Measure[srcMeasures.length];
        for (int i = 0; i < srcMeasures.length; i++) {
          userMeasures[i] = (Measure)srcMeasures[i].clone();
          userMeasures[i].setCalcs(targetMeasures[i].getCalcs());
        }
        MatrixUtil.plus(fMatrix, srcMatrix, mapMtx.getSrcDimIndexes(), mapMtx.getPosSeries(),
                        com.valtavan.olap.mtx.MtxUtil.splitMeasureTitles(userMeasures, true, srcMeasures), "");
        break;
    }
    return true;
  }

  public Object getMapDefine() {
    return mapDefine;
  }

  public ParamList getParamList() {
    return paramList;
  }

  public Object getSrcData() {
    return srcData;
  }

  public byte getSrcType() {
    return srcType;
  }

  public String getUpdateMtxFile() {
    return updateMtxFile;
  }

  /**返回执行时是否优化速度
   * @return boolean
   */ 
  public boolean isOptimizeExecute() {
		return optimizeExecute;
	}

	/**
	 * The first byte is the version written by writeExternal and is read but ignored. The reads
	 * must keep the same order as the writes.
	 */
	public void readExternal(ObjectInput in) throws IOException,
      java.io.IOException, ClassNotFoundException {
    in.readByte();
    paramList = (ParamList) in.readObject();
    srcType = in.readByte();
    srcData = in.readObject();
    mapDefine = in.readObject();
    updateMtxFile = (String) in.readObject();
  }

  /**设置执行时是否优化速度
	 * @param isOptimizeExecute boolean
	 */
	public void setIsOptimizeExecute(boolean isOptimizeExecute) {
		this.optimizeExecute = isOptimizeExecute;
	}

	public void setMapDefine(Object map) {
    mapDefine = map;
  }

  public void setParamList(ParamList paramList) {
    this.paramList = paramList;
  }

  /**
   * Stored only in the transient field, so it is lost on serialization and must be set again
   * before execute or convert2Msrg.
   */
  public void setSplitDimWhere(String dimName) {
    splitDimWhere = dimName;
  }

  /**
   * Type and data are set together because every branch casts srcData according to srcType.
   */
  public void setSrcData(byte srcType, Object srcData) {
    this.srcType = srcType;
    this.srcData = srcData;
  }

  public void setUpdateMtxFile(String fileName) {
    updateMtxFile = fileName;
  }

  /**
   * Without split, there is one expression per measure. With split, each measure's mapped
   * expression is repeated once per calc type: measure A with two calc types and B with one give
   * [eA, eA, eB]. mapTable must supply at least measures.length expressions.
   */
  public static Expression[] valExps(Measure[] measures, boolean isSplitCalc,
																		 MtxMapTable mapTable) {
    Expression[] valExps;
    if (!isSplitCalc) {
      valExps = new Expression[measures.length];
      for (int i = 0; i < valExps.length; ++i) {
        valExps[i] = new Expression(mapTable.getMeasureExps()[i]);
      }
      return valExps;
    }

    ArrayList exps = new ArrayList();
    for (int i = 0; i < measures.length; ++i) {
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

  /**
   * Writes version byte 1 first; readExternal depends on this exact field order.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1);
    out.writeObject(paramList);
    out.writeByte(srcType);
    out.writeObject(srcData);
    out.writeObject(mapDefine);
    out.writeObject(updateMtxFile);
  }


}
