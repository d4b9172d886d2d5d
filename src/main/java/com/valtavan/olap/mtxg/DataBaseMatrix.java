/*
 * Builds a numeric matrix from database rows. getMainMatrix sizes an empty matrix from the full
 * member positions of each dimension and from the measures. plusMatrix fills it by turning
 * dimensions into mapping expressions, generating the SQL list and waiting on a PlusMatrixThread.
 * buildExps maps each dimension to an expression through the source's map table. Only the source
 * SQL definition is serialized, behind a one-byte version, while the split dimension name is
 * transient.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.common.Logger;
import com.valtavan.common.StringUtils;
import com.valtavan.dm.Context;
import com.valtavan.dm.DBObject;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;
import com.valtavan.expression.Expression;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DataBaseMatrix implements Externalizable, IMtxMatrix{
  private MtxSrcSql mtxSrcSql;
  private static final long serialVersionUID = 1L;

	//用来存储切分字段名的变量
	private transient String splitDimName = null;

	/**
	 * 根据维表获得主矩阵数据文件
	 * @param mtx MTX：计算实体的引用
	 * @param ctx Context：计算上下文
	 * @return INumericMatrix：主矩阵数据文件的引用
	 */
	public INumericMatrix getMainMatrix(MTX mtx, Context ctx)
		throws Throwable {
		// 取得所有维的所有成员的位置（按顺序）
		Dimension[] dims = mtx.getDimensions();
		int dimCount = dims.length;
		Sequence[] dimPoses = new Sequence[dimCount];
		for(int i=0;i<dimCount;i++){
			// Positions are computed in dimension order, so dimPoses[i] matches dims[i] and is
			// reused for the sizes and the append expressions.
			dimPoses[i] = MtxUtil.getFullPosSeries(dims[i], ctx);
		}
    int n = dims.length;
    // 取得各维的大小
    int[] dimSizes = MtxUtil.getDimensionSizes(dims, n, dimPoses, ctx);
    //取得度量标题
    Measure[] measures = mtx.getMeasures();
    String[] meaTitles = MtxUtil.splitMeasureTitles(measures, true);
    
    //取得汇总度量的汇总运算符
    String[] meaOpts = MtxUtil.getMeasureOpts(measures);
    //取得度量的精度
    int[] decimalDigits = MtxUtil.getDecimalDigitsByMeasures(measures);
    // The matrix starts empty with one axis per dimension; plusMatrix then adds the database rows
    // into it.
    NumericMatrix destMatrix = new NumericMatrix(dimSizes, meaTitles, meaOpts, decimalDigits);
    plusMatrix(destMatrix, mtx, mtx.getDimensions(), dimPoses, mtx.getMeasures(), ctx);
    return destMatrix;
  }

  public MtxSrcSql getMtxSrcSql(){
    return mtxSrcSql;
  }

  /**
   * 取得优化追加表达式数组，所有表达式都是数据库分组字段对应的维属性表达式
   * @param ds  int[]，矩阵字段索引组
   * @param ctx Context，计算上下文
   * @param isNeedOptimize boolean，是否优化
   * @return Expression[]，优化数组
   */
  public static Expression[] optExps(int[] ds, Context ctx, Dimension[] ld, MtxMapTable mtxMapTable, boolean isNeedOptimize) throws Throwable{
    // Returns null when optimization is off. Otherwise buildExps runs with no positions and isSeq
    // false, so a dimension without an optimization string keeps a null entry.
    if(isNeedOptimize)
      return buildExps(ds, ctx, ld, null, mtxMapTable, false);
    return null;
  }

  /**
   * 将行数据追加到目标矩阵中
   * @param destMatrix INumericMatrix，要追加的矩阵
   * @param mtx MTX，计算实体的引用
   * @param dims Dimension[]，要追加的维数组
   * @param dimPoses Sequence[]
   * @param measures Measure[]
   * @param ctx Context，计算上下文
   */
  public void plusMatrix(INumericMatrix destMatrix, MTX mtx, Dimension[] dims, Sequence[] dimPoses, Measure[] measures, Context ctx) throws Throwable{
    String dbName = mtxSrcSql.getDBName();
    DBObject dbo = MtxUtil.getDBObject(ctx, dbName);
    // Fails before any SQL is built when the source names a database that is not defined in the
    // context.
    if(dbo==null){
      throw new RuntimeException("没有定义数据库连接：" + dbName);
    }
    int[] indices = mtx.getDimensionIndexes(dims);
    MtxMapTable map = mtxSrcSql.getMapTable();
    Expression[] seqExps = seqExps(indices, ctx, dims, dimPoses, map);
    Expression[] optExps = optExps(indices, ctx, dims, map, mtx.isOptimizeExecute());

    measures = MtxUtil.resetMeasureTitles(mtx, measures);
    Expression[] valExps = MtxUtil.getMeasureExps(measures, true);

    // The SQL builder gets both the entity's full dimension and measure sets and the requested
    // ones, plus splitDimName, which is null unless setSplitDimName was called.
    SqlStruct sStruct = MtxUtil.getSQLString(mtx.getDimensions(), 
    		mtx.getMeasures(), dims, measures, mtxSrcSql, ctx, splitDimName,  false);
    PlusMatrixThread matrixThread = new PlusMatrixThread();
    // No column types and an empty cursor option are passed, and no logger is set, so the run
    // neither resumes nor records progress.
    matrixThread.setCursorConfig(sStruct.sqls, sStruct.params, null, dbo.getDbSession(), "");
    matrixThread.setPlusConfig(destMatrix, seqExps, optExps, valExps, "", ctx);
    Logger.info("矩阵计算开始");
    matrixThread.start();
    // Blocks until the worker threads report finished, which also happens on error. The error is
    // then thrown on.
    while(!matrixThread.finish()){
      Thread.currentThread().yield();
    }
    if(matrixThread.getError()!=null) throw matrixThread.getError();
  }


  public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException{
    // The version byte is read to keep the stream aligned; reads must follow the order
    // writeExternal uses.
    byte ver = oi.readByte();
    mtxSrcSql = (MtxSrcSql)oi.readObject();
    return;
  }

  /**
   * 取得普通追加表达式数组
   * @param ds  int[]，矩阵字段索引组
   * @param ctx Context，计算上下文
   * @param dimPoses Sequence[]，维位置数组
   * @return Expression[]，追加表达式数组
   */
  public static Expression[] seqExps(int[] ds, Context ctx, Dimension[] ld, Sequence[] dimPoses, MtxMapTable mtxMapTable) throws Throwable{
    return buildExps(ds, ctx, ld, dimPoses, mtxMapTable, true);
  }

  /**
   * 取得追加表达式数组
   * @param ds     int[]，矩阵字段索引组
   * @param ctx    context，计算上下文
   * @param ld     Dimension[]，维数组
   * @param dimPoses Sequence[]，维位置数组
   * @param isSeq  boolean，是否普通追加
   * @return Expression[]，表达式数组
   */
  private static Expression[] buildExps(int[] ds, Context ctx, Dimension[] ld, Sequence[] dimPoses, MtxMapTable mtxMapTable, boolean isSeq) throws Throwable{
    // Without indices, ds defaults to 1..n for n dimensions. Entries are 1-based, hence the -1
    // when indexing the map table; for three dimensions ds becomes {1,2,3} and exps[0] uses map
    // entry 0.
    if(ds==null){
      int count = ld.length;
      ds = new int[count];
      for(int i=0;i<count;i++){
        ds[i] = i+1;
      }
    }
    Dimension[] mds = ld;
    Expression[] exps = new Expression[mds.length];
    for(int i=0; i<exps.length; i++){
      Dimension d = mds[i];
      if(isSeq){
        // Without positions, the map expression is built directly; with them, dimPoses[i] goes
        // into an expression string that is then parsed.
        if(dimPoses==null){
          exps[i] = MtxUtil.getDimensionMapExp(mtxMapTable.getDimMapTypes()[ds[i]-1], 
          	mtxMapTable.getDimMaps()[ds[i]-1], d.getName(), d.calcHSeries(ctx), ctx, d.isHTableSorted(ctx), d.getPSort());
        }
        else{
          exps[i] = new Expression(ctx, MtxUtil.getDimensionMapExpStr(mtxMapTable.getDimMapTypes()[ds[i]-1], 
          	mtxMapTable.getDimMaps()[ds[i]-1], d.getName(), d.calcHSeries(ctx), ctx, dimPoses[i], d.isHTableSorted(ctx), d.getPSort()));
        }
      }
      else{
        String exp = MtxUtil.getDimensionMapOptStr(mtxMapTable.getDimMapTypes()[ds[i]-1], mtxMapTable.getDimMaps()[ds[i]-1]);
        // When the optimization string fails isValidString, exps[i] stays null.
        if(StringUtils.isValidString(exp))exps[i] = new Expression(ctx, exp);
      }
    }
    return exps;
  }

  public void setMtxSrcSql(MtxSrcSql dbm){
    this.mtxSrcSql = dbm;
  }
  
  /**
   * splitDimName is transient, so after deserialization it is null until set again; plusMatrix
   * passes it to the SQL builder.
   */
  public void setSplitDimName(String dimName){
  	splitDimName = dimName;
  }

  public void writeExternal(ObjectOutput oo) throws IOException{
    // Writes version 1 ahead of the source SQL object, and readExternal reads them back in this
    // order.
    byte ver=1;
    oo.writeByte(ver);
    oo.writeObject(mtxSrcSql);
  }
}
