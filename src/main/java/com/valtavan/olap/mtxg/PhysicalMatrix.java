/*
 * Builds and reopens the file-backed matrix that holds one member matrix's data, with the
 * precomputed (buffered) aggregate levels chosen by two settings. bufferLayer lists, for each
 * dimension, the 1-based level numbers to buffer. bufferGene lists how many dimensions with a
 * positive level sequence a combination may have. createEmptyMatrix turns these into level
 * position sequences through getLevelSeries and allowed combination numbers through
 * getValidCombinations, and passes both to FileMatrix2 with the member's data file name.
 * getMainMatrix and plusMatrix reopen that file by name.
 */
package com.valtavan.olap.mtxg;

import com.valtavan.common.IntArrayList;
import com.valtavan.common.Logger;
import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix2;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PhysicalMatrix implements Externalizable, IMtxMatrix {
	/**
	 * Null means no buffering, which makes getLevelSeries and getValidCombinations return null.
	 */
	private int[] bufferGene;
	/**
	 * Null or empty for a dimension means it is not buffered; an entry equal to the dimension's
	 * level count is its detail level and gets no separate position sequence.
	 */
	private int[][] bufferLayer;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 将预缓存顺序号转换为实际的维成员顺序号
	 * @param dimIndex 维所在位置
	 * @param totalLevelCount
	 * @param oldSeq 预缓存顺序号
	 * @return int
	 */
	private int mapBufferSeq(int dimIndex, int totalLevelCount, int oldSeq){
		// Maps a combination's sequence for one dimension to a buffered level number: 0 and
		// unbuffered dimensions pass through unchanged, otherwise sequence n gives the n-th list
		// entry. Without a detail entry, sequences beyond the list map to -1. For example, with
		// [1,2] on a 4-level dimension, 1 maps to 1, 2 to 2 and 3 to -1.
		int[] buffer = bufferLayer[dimIndex];
		if(buffer==null||buffer.length==0||oldSeq==0)
			return oldSeq;
		boolean isDetailLevelDefined = false;
		for(int n=0;n<buffer.length;n++){
			if(buffer[n]==totalLevelCount){
				isDetailLevelDefined = true;
				break;
			}
		}
		if(isDetailLevelDefined){
			return buffer[oldSeq-1];
		}
		if(oldSeq>buffer.length) return -1;
		return buffer[oldSeq-1];
	}
	
	/**
	 * 创建空矩阵（只有数据框架，没有具体数值）
	 * @param mtx 缓存矩阵
	 * @return
	 * @throws java.lang.Exception
	 */
	public boolean createEmptyMatrix(MTX mtx) throws Exception{
		long t1 = System.currentTimeMillis();
		
		Dimension[] dimensions = mtx.getDimensions();
		Sequence[] hSeries = new Sequence[dimensions.length];
		int[] dimSizes = new int[dimensions.length];
		int[] dimLevelCounts = new int[dimensions.length];
		for(int i=0;i<dimSizes.length;i++){
			// The hierarchy series from calcHSeries(null) supplies both the member count, as its
			// length, and the level count, as its level info length.
			hSeries[i] = dimensions[i].calcHSeries(null);
			dimSizes[i] = hSeries[i].length();
			dimLevelCounts[i] = hSeries[i].getLevelInfo().length;
		}
		
		Measure[] measures = mtx.getMeasures();
		String[] meaNames = MtxUtil.splitMeasureTitles(measures, true);
		String[] meaOpts = MtxUtil.getMeasureOpts(measures);
		
		Sequence[][] levelSeries = getLevelSeries(hSeries);
		
		// getValidCombinations throws when no combination qualifies, so in that case no matrix is
		// built.
		FileMatrix2 pMatrix = new FileMatrix2(dimSizes, levelSeries,
				meaNames, meaOpts, MtxUtil.getDecimalDigitsByMeasures(measures), mtx.getDataFileName(),
				getValidCombinations(dimLevelCounts));
		
		long t2 = System.currentTimeMillis();
		// Integer division turns 1999 ms into 1 second.
		Logger.info("创建矩阵数据文件："+mtx.getDataFileName()+" 耗费时间："+(t2-t1)/1000+"秒。");
		// Returns true whenever it completes; failures surface as exceptions.
		return true;
	}
	
	/**
	 * 得到预缓存层次投影数组
	 * @return the bufferGene
	 */
	public int[] getBufferGene() {
		return bufferGene;
	}

	/**
	 * 得到各维预缓存的层级
	 * @return the bufferLayer
	 */
	public int[][] getBufferLayer() {
		return bufferLayer;
	}
	
	/**
	 * 将一个维的层次转换为各层次对应的成员顺序号
	 * @param hSeries
	 * @param iDim 维所在位置
	 * @return
	 */
	private Sequence[] getLevelPositions(Sequence hSeries, int iDim){
		String[] levelInfos = hSeries.getLevelInfo();
		// Returns null when the dimension buffers nothing except its detail level.
		int levelDefineCount = getDefinedLevelCount(iDim, levelInfos.length);

		//如没有找到必须缓存的层，说明此层为无用层，返回
		if(levelDefineCount==0) return null;
		Sequence[] levelPos = new Sequence[levelDefineCount];
		int[] bufferLayerIndex = bufferLayer[iDim];
		for(int i=0;i<bufferLayerIndex.length;i++){
			if(bufferLayerIndex[i]!=levelInfos.length){
				int cengCha = bufferLayerIndex.length-levelDefineCount;
				// Non-detail entries are stored in reverse order and shifted by one when the
				// detail level is listed: for [1,2,4] on 4 levels the count is 2 and the shift 1,
				// so level 1 goes to index 1, level 2 to index 0, and level 4 is skipped. The
				// index arithmetic relies on a detail entry, if there is one, being last.
				levelPos[bufferLayerIndex.length-1-i-cengCha] = hSeries.plevel(levelInfos[bufferLayerIndex[i]-1]);
			}
		}
		return levelPos;			
	}
	
	/**
	 * 按各维层次大小和预计算层次信息得到被缓存的层次组合
	 * @param dimLevelCounts
	 * @return
	 * @throws Exception 
	 */
	private int[] getValidCombinations(int[] dimLevelCounts) throws Exception{
		if(bufferGene==null)
			return null;
		int[] levelCounts = new int[bufferLayer.length];//不缓存的维，层次数为1
		for(int i=0;i<levelCounts.length;i++){
			levelCounts[i] = getLevelCount(i, dimLevelCounts[i]);
		}
		// Combinations are numbered from 1 to this total, and each number is decoded below into
		// one sequence per dimension.
		int totalInt = FileMatrix2.createLevelCombination(levelCounts, levelCounts);
		
		//计算哪些交叉组合被缓存
		IntArrayList ial = new IntArrayList();
		for(int i=1;i<=totalInt;i++){
			int[] seqs = FileMatrix2.parseLevelCombination(levelCounts, i);
			// A combination is kept when its count of positive sequences is one of the bufferGene
			// values and no dimension maps to a level outside its list, such as -1.
			if(isBufferGeneMatch(seqs)&&checkBufferLayer(seqs, dimLevelCounts))
				ial.addInt(i);
		}
		if(ial.isEmpty()){
			// An empty set is treated as a configuration error rather than producing an empty
			// matrix.
			throw new Exception("当前缓存设置没有产生矩阵。");
		}
		return ial.toIntArray();
	}
	
	/**
	 * 计算数组里含有正数的个数
	 * @param seq
	 * @return
	 */
	private int countNonZero(int[] seq){
		int count = 0;
		for(int i=0;i<seq.length;i++){
    		// Only positive entries count; zero and negative values are skipped.
    		if(seq[i]>0) count++;
    	}
		return count;
	}

	/**
	 * 按各维明细表达式和预计算层次信息获得各维对应的预缓存层次数组
	 * @param hSeries 组成矩阵名的所有维
	 * @return
	 */
	private Sequence[][] getLevelSeries(Sequence[] hSeries){
		if(bufferGene==null)
			return null;
		Sequence[][] levelSeries = new Sequence[hSeries.length][];
		for(int i=0;i<hSeries.length;i++){
			// An entry is null for a dimension with no non-detail buffered level.
			levelSeries[i] = getLevelPositions(hSeries[i], i);
		}
		return levelSeries;
	}
	
	/**
	 * 得到主数据矩阵
	 * @param mtx MTX
	 * @param ctx Context
	 * @return FileMatrix2
	 */
	public INumericMatrix getMainMatrix(MTX mtx, Context ctx) {
		// Opens the existing data file by the member's file name; nothing is computed here.
		return new FileMatrix2(mtx.getDataFileName());
	}
	
	/**
	 * 判断按当前缓存层次计算得到的矩阵个数是否符合预缓存矩阵个数
	 * 通过投影层次后得到的预缓存组合集合，以及与初始设置是否相同作为判断标准
	 * @param seqs 当前缓存顺号数组
	 * @return boolean
	 */
	private boolean isBufferGeneMatch(int[] seqs){
		// For example, bufferGene [1,2] accepts combinations where one or two dimensions have a
		// positive sequence, and rejects those with none or three.
		int dimCount = countNonZero(seqs);
		for(int i=0;i<bufferGene.length;i++){
    		if(dimCount==bufferGene[i]){
    			return true;
    		}
    	}
		return false;
	}
	
	/**
	 * 判断该矩阵的维度成员顺序号是否在预缓存范围内
	 * 单个维度的缓存范围界定有两种，一种是明细层级表达式能够覆盖的层次数，另一种是手工指定的层级。
	 * 如果是第二种，需要判断当前维度成员的第二种层级的所属层级推算顺序号对应的成员是否包含未缓存的顺序号，
	 * 如果包含，则结果也全为null，所以这种矩阵和所有包含第一种层级顺序号维度交集的矩阵，都是属于没有缓存的部分
	 * 需要重新计算
	 * @param seqs
	 * @param dimLevelCounts
	 * @return
	 */
	private boolean checkBufferLayer(int[] seqs, int[] dimLevelCounts) {
		MAINLOOP:
    	for(int i=0;i<bufferLayer.length;i++){
    		// A sequence of 0 never restricts; an unbuffered dimension rejects any positive
    		// sequence, and a mapped level missing from the list, such as -1, rejects the whole
    		// combination.
    		int bufferSeq = mapBufferSeq(i, dimLevelCounts[i], seqs[i]);
    		if(bufferSeq==0) continue;
    		int[] buffer = bufferLayer[i];
    		if(buffer==null||buffer.length==0){
    			if(bufferSeq>0) return false;
    			else continue;
    		}
			boolean inDim = false;
			for(int n=0;n<buffer.length;n++){
				if(buffer[n]==bufferSeq){
					inDim = true;
					break;
				}
			}
			//如果预缓存层次含有当前维度成员顺序号，跳过
			if(inDim) continue MAINLOOP;
			else return false;
    	}
		return true;
	}
	
	private int getLevelCount(int dimIndex, int dimLevelCount){
		int i = dimIndex;
		//如果整个维都不预缓存，则该维只有最粗层次1层，表示全部
		if(bufferLayer[i]==null||bufferLayer[i].length==0){
			return 1;
		} else{
			int[] dimBufferLayer = bufferLayer[i];
			boolean isDetailLevelDefined = false;
			for(int n=0;n<dimBufferLayer.length;n++){
				if(dimBufferLayer[n]==dimLevelCount){
					isDetailLevelDefined = true;
					break;
				}
			}
			if(isDetailLevelDefined)
				return bufferLayer[i].length;
			else
				return bufferLayer[i].length+1;
		}
	}

	private int getDefinedLevelCount(int dimIndex, int dimLevelCount){
		int i = dimIndex;
		int[] dimBufferLayer = bufferLayer[i];
		// Number of levels that get a position sequence: 0 when unbuffered, otherwise the list
		// length, minus one when the detail level is listed; [1,2,4] on 4 levels gives 2.
		if(dimBufferLayer==null||dimBufferLayer.length==0){
			return 0;
		} else{
			boolean isDetailLevelDefined = false;
			for(int n=0;n<dimBufferLayer.length;n++){
				if(dimBufferLayer[n]==dimLevelCount){
					isDetailLevelDefined = true;
					break;
				}
			}
			if(isDetailLevelDefined)
				return bufferLayer[i].length-1;
			else
				return bufferLayer[i].length;
		}
	}

	/**
	 * 将Mtx矩阵加到目标矩阵上
	 * @param destMatrix
	 * @param mtx 缓存矩阵
	 * @param dims  mtxDims 包含在目标矩阵维度中的矩阵维度
	 * @param dimPoses 目标矩阵每维对应的有效顺序号序列
	 * @param measures
	 * @param ctx
	 */
	public void plusMatrix(INumericMatrix destMatrix, MTX mtx, Dimension[] dims, Sequence[] dimPoses,
			Measure[] measures, Context ctx){
		// Requested dimensions are located by index in mtx; measure titles are split against the
		// member's original measures before MatrixUtil.plus adds the file data into destMatrix at
		// dimPoses.
		int[] dimIndices = mtx.getDimensionIndexes(dims);
		FileMatrix2 pMatrix = new FileMatrix2(mtx.getDataFileName());
		Measure[] orginalMeasures = mtx.getOrginalMeasures(measures);
		MatrixUtil.plus(destMatrix, pMatrix, dimIndices, dimPoses, 
				MtxUtil.splitMeasureTitles(measures, true, orginalMeasures), "");
	}
	
	/** 
	 * Reads this matrix from input stream.
	 * @param in Data input stream.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads in the same order writeExternal writes; the version byte is read but not compared.
		byte ver = in.readByte();
		bufferGene = (int[])in.readObject();
		bufferLayer = (int[][])in.readObject();
	}
	
	/**
	 * 设置查询预缓存的层次投影数组
	 * @param bufferGene the bufferGene to set
	 */
	public void setBufferGene(int[] bufferGene) {
		this.bufferGene = bufferGene;
	}
	
	/**
	 * 设置各维预缓存的层级
	 * @param bufferLayer the bufferLayer to set
	 */
	public void setBufferLayer(int[][] bufferLayer) {
		this.bufferLayer = bufferLayer;
	}
	
	/** 
     * Writes this matrix to output stream.
     * @param out Data output stream
     * @throws IOException
     */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes the version byte, then bufferGene, then bufferLayer.
		byte ver = 1;
		out.writeByte(ver);
		out.writeObject(bufferGene);
		out.writeObject(bufferLayer);
	}
}
