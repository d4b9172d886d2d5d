/*
 * Adds the results of a database query into one named matrix of a matrix-group file. The execute
 * method follows these steps in order. It loads the destination matrix and evaluates the parameter
 * expressions. It then finds the database connection and builds the dimension, measure and SQL
 * pieces. If an unfinished run is logged for msrFile, it asks whether to resume it. Finally it
 * hands everything to a PlusMatrixThread and shows a progress dialog. Only paramList, msrSrcSql,
 * destFile and destMtx are serialized, so msrFile, optimizeExecute and splitDimWhere must be set
 * again after reading.
 */
package com.valtavan.ide.msr.mtxg;

import com.valtavan.common.Logger;
import com.valtavan.common.MessageManager;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.FileMatrix2;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.ParamList;
import com.valtavan.dm.QueueMatrix;
import com.valtavan.expression.Expression;
import com.valtavan.ide.common.GM;
import com.valtavan.ide.common.GV;
import com.valtavan.ide.msr.dialog.DialogExecuteUpdate;
import com.valtavan.ide.msr.resources.IdeMsrMessage;
import com.valtavan.olap.mtxg.DataBaseMatrix;
import com.valtavan.olap.mtxg.Dimension;
import com.valtavan.olap.mtxg.MTX;
import com.valtavan.olap.mtxg.MTXG;
import com.valtavan.olap.mtxg.Measure;
import com.valtavan.olap.mtxg.MtxUtil;
import com.valtavan.olap.mtxg.MtxgMatrix;
import com.valtavan.olap.mtxg.PlusMatrixLogger;
import com.valtavan.olap.mtxg.PlusMatrixThread;
import com.valtavan.olap.mtxg.SqlStruct;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * 数据库矩阵更新Bean
 *
 */
public class DataBaseUpdate
        extends MSRG implements Externalizable {
  private String destFile; //目标矩阵文件
  private String destMtx; //目标矩阵
  /**
   * Passed to DataBaseMatrix.optExps when execute builds the option expressions. It defaults to
   * true and is not serialized.
   */
  private transient boolean optimizeExecute = true;
  /**
   * When this is null, execute creates no progress logger and never offers to resume.
   */
  private String msrFile; //msr文件，用于判断能否继续上次未完成的更新
  private MsrSrcSql msrSrcSql; //数据源表
  private ParamList paramList; //参数
  private static final long serialVersionUID = 1L;
  /**
   * Passed unchanged to MtxUtil.getSQLString. It stays null unless the setter is called.
   */
  private transient String splitDimWhere = null;

  public DataBaseUpdate() {
  }

  public String getDestFile() {
    return destFile;
  }

  public String getDestMtx() {
    return destMtx;
  }

  public MsrSrcSql getMsrSrcSql() {
    return msrSrcSql;
  }

  public ParamList getParamList() {
    return paramList;
  }

  public boolean isOptimizeExecute() {
    return optimizeExecute;
  }

  /**
   * Reads the fields in the same order writeExternal writes them. The leading version byte is read
   * and discarded.
   */
  public void readExternal(ObjectInput in) throws IOException,
      IOException, ClassNotFoundException {
    in.readByte();
    paramList = (ParamList)in.readObject();
    msrSrcSql = (MsrSrcSql)in.readObject();
    destFile = (String)in.readObject();
    destMtx = (String)in.readObject();
  }

  public void setDestFile(String fileName) {
    this.destFile = fileName;
  }

  public void setDestMtx(String mtxName) {
    this.destMtx = mtxName;
  }

  public void setMsrFile(String file) {
    msrFile = file;
  }

  public void setMsrSrcSql(MsrSrcSql srcSql) {
    this.msrSrcSql = srcSql;
  }

  public void setOptimizeExecute(boolean optimizeExecute) {
    this.optimizeExecute = optimizeExecute;
  }

  public void setParamList(ParamList paramList) {
    this.paramList = paramList;
  }

  public void setSplitDimWhere(String dimName) {
    splitDimWhere = dimName;
  }

  /**
   * Writes version byte 1 and then the four fields. This order must match readExternal exactly.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeByte(1);
    out.writeObject(paramList);
    out.writeObject(msrSrcSql);
    out.writeObject(destFile);
    out.writeObject(destMtx);
  }

  /**
   * Returns false if the database is not connected or the user cancels the resume question.
   * Returns true once the update thread has started, without waiting for it to finish.
   */
  public boolean execute(Context context) throws Throwable {
    MtxgMatrix mtxgMatrix = (MtxgMatrix) MTXG.readFile(destFile);
    MTX mtx = mtxgMatrix.getMtxByName(destMtx);
    INumericMatrix destMatrix = mtx.getIMatrix().getMainMatrix(mtx,context);
    // Whether the destination is a queue matrix decides which measure expressions and which SQL
    // shape are built.
    boolean destIsQ = destMatrix instanceof QueueMatrix;
    // A damaged file matrix stops the update before any parameters are evaluated or any query is
    // prepared.
    if (destMatrix instanceof FileMatrix2 &&
        ( (FileMatrix2) destMatrix).isFileErrror()) {
      throw new Throwable(mtx.getDataFileName() + "已经损坏，没法继续更新。");
    }
    // Each parameter expression is evaluated once, in order, against the caller's context.
    ArrayList paramValues = new ArrayList();
    String[] params = msrSrcSql.getParamExps();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        Expression exp = new Expression(context, params[i]);
        paramValues.add(exp.calculate(context));
      }
    }

    String dbName = msrSrcSql.getDBName();
    DBObject dbo = MtxUtil.getDBObject(context, dbName);
    // Without a connection, a message is shown and false is returned, so no thread is started.
    if (dbo == null) {
      JOptionPane.showMessageDialog(GV.appFrame,
                                    IdeMsrMessage.get().getMessage(
          "msrupdatematrix.notconnect", dbName));
      return false;
    }

    Dimension[] dims = mtx.getDimensions();
    Measure[] meas = mtx.getMeasures();
    Expression[] valExps;
    if (destIsQ) {
      valExps = MtxUtil.getMeasureExpsQ(meas);
    }
    else {
      valExps = MtxUtil.getMeasureExps(meas, true);
    }
    Expression[] seqExps = DataBaseMatrix.seqExps(null, context,
        dims, null, msrSrcSql.getMapTable());
    Expression[] optExps = DataBaseMatrix.optExps(null, context,
        dims, msrSrcSql.getMapTable(), optimizeExecute);

    SqlStruct sStruct = MtxUtil.getSQLString(dims, meas, dims, meas,
                                             msrSrcSql, context,
                                             splitDimWhere, destIsQ);
    boolean canContinue = false;
    PlusMatrixLogger logger = null;
    // Resuming is possible only when the log names this same msrFile and the logged run is not
    // finished. If reading the log throws, the error is written to the log and treated as "cannot
    // continue".
    if (msrFile != null) {
      logger = new PlusMatrixLogger(GM.getAbsolutePath(
          "/designer/tmp/plus.properties"));
      try {
        canContinue = msrFile.equals(logger.getMsrFileName())
            && !logger.isPlusFinished();
      }
      catch (Throwable ex) {
        GM.writeLog(ex);
      }
    }

    boolean continueUpdate = false;
    if (canContinue) {
      MessageManager mmMsr = IdeMsrMessage.get();
      int option = JOptionPane.showOptionDialog(GV.appFrame,
                     mmMsr.getMessage("msrupdatematrix.querycontinue"),
                     mmMsr.getMessage("msrupdatematrix.updatetitle"),
                     JOptionPane.YES_NO_CANCEL_OPTION,
                     JOptionPane.QUESTION_MESSAGE,
                     null,
                     new String[] {mmMsr.getMessage("public.yes"),
                     mmMsr.getMessage("public.no"),
                     mmMsr.getMessage("public.cancel")},
                     mmMsr.getMessage("public.yes"));
      // "No" starts a fresh run, "Yes" resumes the logged run, and "Cancel" or closing the dialog
      // returns false without updating.
      switch (option) {
        case JOptionPane.NO_OPTION:
          break;

        case JOptionPane.YES_OPTION:
          continueUpdate = true;
          break;

        default:
          return false;
      }
    }

    PlusMatrixThread plusThread = new PlusMatrixThread();
    // Inserting at index i puts the SQL structure's own parameters before the evaluated user
    // values. For example, struct params [a, b] and user values [x] give [a, b, x].
    for (int i = 0; i < sStruct.params.length; i++) {
      paramValues.add(i, sStruct.params[i]);
    }
    plusThread.setCursorConfig(sStruct.sqls, paramValues.toArray(), null,
                               dbo.getDbSession(), "");
    plusThread.setPlusConfig(destMatrix, seqExps, optExps, valExps, "", context);
    // A fresh run starts a new log for msrFile; a resumed run keeps the logged positions to skip.
    if (logger != null && msrFile != null) {
      if (!continueUpdate) logger.init(msrFile);
      plusThread.setLogger(logger, continueUpdate);
    }
    Logger.info(IdeMsrMessage.get().getMessage("msrupdatematrix.threadstart"));
    plusThread.start();
    // The dialog is created after the thread has started, so it tracks a thread that is already
    // running.
    DialogExecuteUpdate dialogEU = new DialogExecuteUpdate(plusThread);
    dialogEU.run();
    dialogEU.show();
    return true;
  }
}
