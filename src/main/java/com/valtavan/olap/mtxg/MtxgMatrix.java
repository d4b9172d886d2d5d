/*
 * Holds a group of member matrices (MTX) that share one group-wide set of dimensions, and answers
 * queries against them. getMatrix builds a result by adding every member that has all requested
 * dimensions and at least one requested measure into one NumericMatrix, which it creates lazily.
 * listDimensions and listMeasures both go through getResult. getResult picks one of four list
 * routines by whether dimension names and measure names were given, and the caller then turns the
 * ArrayList or array it returns into a typed array. setFileName also gives each current member a
 * reference back to this group, so it needs to run after setMatrixs. Only dimensions and matrixs
 * are serialized.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.dm.Context;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * 表示对应mtx配置文件的Mtx矩阵组
 * 主要方法：
 * getDimensions() 得到矩阵组的维度
 * getMatrixs() 得到矩阵组中的矩阵
 * getMtxByName(String) 按名称得到指定矩阵
 * getMeasures 得到矩阵组的所有度量
 * getMatrix 得到新的自定义矩阵 
 */
public class MtxgMatrix extends MTXG implements Externalizable{
	/**
	 * Group-wide dimension list; listAll returns only those that at least one member matrix
	 * contains.
	 */
	private Dimension[] dimensions; 
	/**
	 * Member matrices; null makes getResult and getMatrix return null and getMeasures return an
	 * empty array.
	 */
	private MTX[] matrixs;
	/**
	 * When set through setSpecifiedDimSize, createDestMatrix uses these sizes as they are instead
	 * of computing them; transient, so it is lost after readExternal.
	 */
	private transient int[] specifiedDimSizes = null;
	/**
	 * Transient, so after readExternal it stays null until setFileName is called.
	 */
	private transient String fileName;
	
	private static final long serialVersionUID = 1L;

	public MtxgMatrix() {
	}
	
    /**
     * 克隆度量数组
     * @param measures Measure[]
     * @return Measure[]
     */
	private Measure[] cloneMeasures(Measure[] measures){
		// Gives each plusMatrix call in getMatrix its own copies, so the caller's Measure objects
		// are not the ones passed down; a null element throws NullPointerException.
		if(measures==null) return null;
		Measure[] clone = new Measure[measures.length];
		for(int i=0;i<clone.length;i++){
			clone[i] = (Measure)measures[i].clone();
		}
    	return clone;
    }
	
	/**
	 * 按度量名称获得存储该度量的矩阵
	 * @param detailDimensions 每个明细表的离散维定义
	 * @param measureName String
	 * @return
	 */
	DetailMTX findDetailMTX(Dimension[] detailDimensions, String measureName){
		// Returns the first member, in array order, whose containsMeasure accepts the name; every
		// member is cast to DetailMTX, so a member of another type throws ClassCastException.
		if(matrixs==null) return null;
		for(int i=0;i<matrixs.length;i++){
    		DetailMTX mtx = (DetailMTX)matrixs[i];
    		if(mtx.containsMeasure(measureName)){
				return mtx;
			}
    	}
    	return null;		
	}
	
	/**
	 * 得到维度名称数组
	 * @param dims 维度对象数组
	 * @return
	 */
	private String[] getDimNames(Dimension[] dims){
		String[] names = new String[dims.length];
		for(int i=0;i<names.length;i++){
			names[i] = dims[i].getName();
		}
		return names;
	}
	
	/**
	 * 得到本矩阵组的总维度
	 * @return Dimension[]
	 */
	public Dimension[] getDimensions() {
		return dimensions;
	}

	/**
	 * 得到矩阵文件路径
	 * @return 
	 */
	public String getFileName(){
		return this.fileName;
	}
	
	/**
	 * 得到主数据矩阵
	 * @param mtxName String
	 * @param ctx Context
	 * @return INumericMatrix
	 * @throws Throwable 
	 */
	public INumericMatrix getMainMatrix(String mtxName, Context ctx) throws Throwable{
		MTX mtx = getMtxByName(mtxName);
		if(mtx==null){
			throw new Exception("没有找到名称为："+mtxName+" 的成员矩阵。");
		}
		// The member's own IMtxMatrix decides how its data is opened; PhysicalMatrix, for one,
		// opens the member's data file by name.
		return mtx.getIMatrix().getMainMatrix(mtx, ctx);
	}

	/**
	 * 得到自定义矩阵
	 * @param dimensions 所求的维度
	 * @param sizeLimit 控制确定矩阵大小的维度长度获取范围
	 * @param dimPoses 维度成员顺序号
	 * @param measures m 存在矩阵的所有度量
	 * @param context 
	 * @return NumericMatrix
	 * @throws Throwable 
	 */
	public INumericMatrix getMatrix(Dimension[] dimensions, int sizeLimit, Sequence[] dimPoses, 
			Measure[] measures, Context context) throws Throwable {
		INumericMatrix destMatrix = null;
    	// Returns null both when the group has no members and when no member qualifies, so callers
    	// must handle null.
    	if(matrixs==null) return null;
    	for(int i=0;i<matrixs.length;i++){
    		MTX mtx = matrixs[i];
    		// For example, with members A(time, region; sales) and B(time; cost), asking for time
    		// with sales and cost adds both A and B, while asking for region with the same
    		// measures uses only A.
    		if(mtx.containsAllDimensions(dimensions)&&mtx.containsAtLeastOne(measures)){
    			//将度量矩阵的结果累加到目标矩阵上
				if(destMatrix==null){
	    			// The target is created only for the first qualifying member; every later
	    			// member adds into the same matrix.
	    			destMatrix = createDestMatrix(dimensions, sizeLimit, dimPoses, measures, context);
				}
				// dimPoses here is the caller's argument and may still be null, because
				// createDestMatrix fills in positions only in its own local copy of the parameter.
				mtx.getIMatrix().plusMatrix(destMatrix, mtx, dimensions, dimPoses, cloneMeasures(measures), context);
    		}
    	}
    	return destMatrix;
	}
	
	/**
	 * 得到矩阵组中的所有矩阵
	 * @return
	 */
	public MTX[] getMatrixs() {
		return matrixs;
	}
	
	/**
	 * 得到矩阵的所有度量
	 * @return Measure[]
	 */
	public Measure[] getMeasures() {
		// Concatenates each member's listMeasures in member order without removing duplicates.
		ArrayList list = new ArrayList();
		Measure[] mtxMeasure;
		if(matrixs!=null){
			for(int i=0;i<matrixs.length;i++){
				mtxMeasure = matrixs[i].listMeasures();
				for(int n=0;n<mtxMeasure.length;n++){
					list.add(mtxMeasure[n]);
				}
			}
		}
		Measure[] allMeasures = new Measure[list.size()];
		for(int i=0;i<allMeasures.length;i++){
			allMeasures[i] = (Measure)list.get(i);
		}
		return allMeasures;
	}

	/**
	 * 按度量名称获取矩阵
     * @param meaName String
     * @return MTX
	 */
	private MTX getMtxByMeasureName(String meaName){
		Measure m = null;
		// Matches by title through MtxUtil.getMeasureByTitle and returns the first member found;
		// matrixs must be non-null here, which getResult checks before any caller reaches this.
		for(int i=0;i<matrixs.length;i++){
			MTX mtx = matrixs[i];
			m = MtxUtil.getMeasureByTitle(mtx.getMeasures(),meaName);
			if(m!=null){
				return mtx;
			}
		}
		return null;
	}
	
	/**
	 * 得到指定名称的矩阵
	 * @param matrixName String
	 * @return
	 * @throws Exception
	 */
	public MTX getMtxByName(String matrixName) throws Exception{
		// Comparison ignores case and the first match in array order wins; no match raises an
		// Exception instead of returning null.
		if(matrixs!=null){
			for(int i=0;i<matrixs.length;i++){
				MTX mtx = matrixs[i];
				if(mtx.getName().equalsIgnoreCase(matrixName)){
					return mtx;
				}
			}
		}
		throw new Exception("没有找到名称为："+matrixName+" 的待更新矩阵。");
	}
	
	/**
	 * 得到多个矩阵共有的维度
	 * @param mtxs
	 * @return
	 */
	private Dimension[] getIntersectDimensions(MTX[] mtxs){
		ArrayList list = new ArrayList();
		// Needs at least one matrix; listByMeasures calls it only with two or more. It keeps the
		// first matrix's dimensions that every other matrix contains, in the first matrix's order:
		// for A(time, region, product) and B(region, time) the result is [time, region].
		MTX mtx0 = mtxs[0];
		Dimension[] dim0 = mtx0.getDimensions();
		for(int i=0;i<dim0.length;i++){
			Dimension dim = dim0[i];
			boolean isAllSub = true;
			for(int k=1;k<mtxs.length;k++){
				MTX mtx = mtxs[k];
				if(!mtx.containsDimension(dim)){
					isAllSub = false;
					break;
				}
			}
			if(isAllSub){
				list.add(dim);
			}
		}
		Dimension[] dims = new Dimension[list.size()];
		for(int i=0;i<dims.length;i++){
			dims[i] = (Dimension)list.get(i);
		}
		return dims;
	}
	
	/**
	 * Returns an ArrayList, a Dimension[] or, from listAll, a Measure[]; listDimensions and
	 * listMeasures convert whichever comes back.
	 */
	private Object getResult(String[] dimNames, String[] meaNames, boolean isListDim){
		if(matrixs==null) return null;
		if(isEmpty(dimNames)&&isEmpty(meaNames))
			return listAll(isListDim);
		else if(isEmpty(meaNames)){
			return listByDims(dimNames, isListDim);
		} else if(isEmpty(dimNames)){
			return listByMeasures(meaNames, isListDim);
		} else{//既有维也有度量
			return listByDimsAndMeasures(dimNames, meaNames, isListDim);
		}
	}
	
	private Object listAll(boolean isListDim){
		// Lists group dimensions used by at least one member, in group order; without isListDim it
		// falls back to every member's measures.
		if(isListDim){
			ArrayList list = new ArrayList();
			Dimension[] dims = getDimensions();
			for(int i=0;i<dims.length;i++){
				boolean isUsed = false;
				for(int m=0;m<matrixs.length;m++){
					if(matrixs[m].containsDimension(dims[i])){
						isUsed = true;
						break;
					}
				}
				if(isUsed){
					list.add(dims[i]);
				}
			}
			return list;
		} else
			return getMeasures();
	}
	
	/**
	 * 列出与某些指定维度相关的度量名列表
	 * @param dimNames String[]
	 * @return
	 */
	private Object listByDims(String[] dimNames, boolean isListDim){
		MTX mtx;
		ArrayList list = new ArrayList();
		// Collects from every member that has all the named dimensions: dimensions without repeats
		// when isListDim is true, otherwise all their measures with repeats kept.
		for(int i=0;i<matrixs.length;i++){
			mtx = matrixs[i];
			if(mtx.containsAllDimensions(dimNames)){
				addAll(list, mtx.getDimensions(),mtx.getMeasures(), isListDim);
			}
		}
		return list;
	}
	
	/**
	 * 列出与某些指定度量相关的维表达式列表
	 * 如有多个矩阵存储指定度量，则列出这些矩阵交集维度
	 * 如只有一个矩阵存储，则列出该矩阵所有维度 
	 * @param meaNames String[]
	 * @return
	 */
	private Object listByMeasures(String[] meaNames, boolean isListDim){
		// Holds the distinct members that store at least one of the named measures; the branches
		// below depend on how many there are.
		ArrayList measureMapMtx = getMtxsByMeasures(meaNames);
		ArrayList list = new ArrayList();
		//如果只有一个矩阵存储度量，则返回该矩阵的维度
		if(measureMapMtx.size()==1){
			MTX mtxOfMeasure = (MTX)measureMapMtx.get(0);
			if(isListDim){
				return mtxOfMeasure.getDimensions();
			} else{
				// Measures come from every member whose dimensions intersect the single storing
				// matrix, possibly with repeats.
				MTX mtx;
				for(int i=0;i<matrixs.length;i++){
					mtx = matrixs[i];
					if(mtx.isIntersectDimension(mtxOfMeasure)){
						addAll(list, null, mtx.getMeasures(), false);
					}
				}
				return list;
			}
		}
		
		// No name matched a stored measure: the empty result has the same type that the other
		// branches return for this flag.
		if(measureMapMtx.size()==0){
			if(isListDim) return new Dimension[0];
			return list;
		}
		MTX[] mapMtxs = new MTX[measureMapMtx.size()];
		for(int i=0;i<mapMtxs.length;i++){
			mapMtxs[i] = (MTX)measureMapMtx.get(i);
		}
		//取得所有包含指定列度量矩阵的交集维度
		Dimension[] intersectDims = getIntersectDimensions(mapMtxs);
		if(isListDim){
			return intersectDims;
		} else{//列出包含交集维度列的度量名
			MTX mtx;
			for(int i=0;i<matrixs.length;i++){
				mtx = matrixs[i];
				// Measures are gathered from every member whose dimensions intersect that shared
				// set.
				if(mtx.isIntersectDimension(intersectDims)){
					addAll(list, null, mtx.getMeasures(), false);
				}
			}
			return list;
		}
	}
	
	/**
	 * 列出与任何指定维度和度量组合均相关，但是与一些指定度量相关的维表达式列表
	 * 如有多个矩阵存储指定度量，则列出这些矩阵交集维度
	 * 如只有一个矩阵存储，则列出该矩阵所有维度 
	 * @param dimNames String[]
	 * @param meaNames String[]
	 */
	private Object listByDimsAndMeasures(String[] dimNames, String[] meaNames, boolean isListDim){
		ArrayList measureMapMtx = getMtxsByMeasures(meaNames);
		//如果只有一个矩阵存储度量，则返回该矩阵的维度
		if(measureMapMtx.size()==1){
			MTX mtxOfMeasure = (MTX)measureMapMtx.get(0);
			if(isListDim){
				return mtxOfMeasure.getDimensions();
			} else{
				return listByDims(dimNames, false);
			}
		}
		
		// This cast holds because listByMeasures with isListDim true returns a Dimension[] in each
		// of its branches.
		Dimension[] interDims = (Dimension[])listByMeasures(meaNames, true);
		if(isListDim){
			return interDims;
		} else{//列出包含交集维度列的度量名
			// The intersection dimensions replace dimNames as the filter, so on this path the
			// given dimension names do not affect the result.
			return listByDims(getDimNames(interDims), false);
		}
	}
	
	/**
	 * 列出与某些指定维和度量和维度相关的维表达式列表
	 * @param dimNames 维名称数组
	 * @param meaNames 度量名称数组
	 * @return Dimension[]
	 */
	public Dimension[] listDimensions(String[] dimNames, String[] meaNames) {
		// List results are copied element by element into a new array; array results pass through
		// unchanged.
		Object result = getResult(dimNames, meaNames, true);
		if(result==null) return null;
		if(result instanceof Dimension[]){
			return (Dimension[])result;
		} else{
			ArrayList list = (ArrayList)result;
			Dimension[] dims = new Dimension[list.size()];
			for(int i=0;i<dims.length;i++){
				dims[i] = (Dimension)list.get(i);
			}
			return dims;
		}
	}

	/**
	 * 列出与某些指定维度相关的度量名列表
	 * @param dimNames 维名称，如果为null或者0则列出所有
	 * @param meaNames 度量名称
	 * @return Measure[]
	 */
	public Measure[] listMeasures(String[] dimNames, String[] meaNames) {
		// A Measure[] arrives directly only from listAll through getMeasures; list results are
		// copied into a new array with duplicates included.
		Object result = getResult(dimNames, meaNames, false);
		if(result==null) return null;
		if(result instanceof Measure[]){
			return (Measure[])result;
		} else{
			ArrayList list = (ArrayList)result;
			Measure[] meas = new Measure[list.size()];
			for(int i=0;i<meas.length;i++){
				meas[i] = (Measure)list.get(i);
			}
			return meas;
		}
	}

	/**
	 * 得到存储指定度量的所有矩阵
	 * @param meaNames
	 * @return
	 */
	private ArrayList getMtxsByMeasures(String[] meaNames){
		ArrayList list = new ArrayList();
		MTX mtx;
		// Keeps each storing member once, in the order of the first name it stores; names that no
		// member stores are skipped, so the list can be shorter than meaNames.
		for(int i=0;i<meaNames.length;i++){
			mtx = getMtxByMeasureName(meaNames[i]);
			if(mtx!=null){
				if(!list.contains(mtx))
					list.add(mtx);
			}
		}
		return list;
	}
	
	/**
	 * 为累加等操作创建目标矩阵
	 * @param dimensions 维度组
	 * @param sizeLimit 控制确定矩阵大小的维度长度获取范围
	 * @param dimPoses 维度成员顺序号
	 * @param measures 存在矩阵的所有度量
	 * @param ctx 计算上下文
	 * @return
	 */
	private INumericMatrix createDestMatrix(Dimension[] dimensions, int sizeLimit, Sequence[] dimPoses, Measure[] measures, Context ctx){
    	int dimCount = dimensions.length;
		int[] dimSizes;
		// Without given positions, each dimension gets its full position series from MtxUtil; this
		// reassigns only the local parameter.
		if(dimPoses==null){
			dimPoses = new Sequence[dimCount];
			for(int i=0;i<dimCount;i++){
				dimPoses[i] = MtxUtil.getFullPosSeries(dimensions[i],ctx);
			}
		}
		String[] meaNames = MtxUtil.splitMeasureTitles(measures, true);
		
		// Sizes from setSpecifiedDimSize take priority over ones computed from the dimensions,
		// sizeLimit and positions.
		if(specifiedDimSizes==null)
			dimSizes = MtxUtil.getDimensionSizes(dimensions, sizeLimit, dimPoses, ctx);
		else
			dimSizes = specifiedDimSizes;
		return new NumericMatrix(dimSizes, meaNames,MtxUtil.getMeasureOpts(measures), MtxUtil.getDecimalDigitsByMeasures(measures));
	}
	
	/** 
	 * Reads this matrix.
	 * @param in Data input stream.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads the version byte first, then the two arrays in the order writeExternal wrote them;
		// the byte is read but not compared.
		byte ver = in.readByte();
	    dimensions = (Dimension[])in.readObject();
	    matrixs = (MTX[])in.readObject();
	}

	/**
	 * 设置矩阵的维度
	 * @param dimensions Dimension[]
	 */
	public void setDimensions(Dimension[] dimensions) {
		this.dimensions = dimensions;
	}
	
	/**
	 * 设置矩阵文件路径
	 * @param fileName
	 */
	public void setFileName(String fileName){
		this.fileName = fileName;
		// Also links every current member back to this group through setMtxg; members passed to
		// setMatrixs later stay unlinked until this runs again.
		if(matrixs==null) return;
		for(int i=0;i<matrixs.length;i++){
			matrixs[i].setMtxg(this);
		}
	}

	/**
	 * 设置矩阵组
	 * @param matrixs MTX[]
	 */
	public void setMatrixs(MTX[] matrixs) {
		this.matrixs = matrixs;
	}
	
	/**
	 * 设置按明细情况预估的矩阵大小，而不是重新计算
	 * @param dimSizes int[]
	 */
	public void setSpecifiedDimSize(int[] dimSizes) {
		specifiedDimSizes =  dimSizes;
	}

	private void addAll(ArrayList list, Dimension[] dims, Measure[] meas,
			boolean isListDim) {
		// Dimensions are added only if not already present by equals, measures always; dims is not
		// read when isListDim is false, so callers pass null there.
		if(isListDim){
			for(int i=0;i<dims.length;i++){
				if(!list.contains(dims[i])) list.add(dims[i]);
			}
		} else{
			for(int i=0;i<meas.length;i++){
				list.add(meas[i]);
			}
		}
	}
	
	/** 
     * Writes this matrix.
     * @param out Data output stream
     * @throws IOException
     */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes the version byte, then dimensions, then matrixs; readExternal relies on this
		// order, and the transient fields are not written.
		byte ver = 1;
		out.writeByte(ver);
	    out.writeObject(dimensions);
	    out.writeObject(matrixs);
	}
}
