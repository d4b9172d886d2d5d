/*
 * Builds an analysis matrix from the MTX's data file. getMatrix sizes a new in-memory matrix for
 * the requested dimensions and measures, then adds the stored file matrix into it through the
 * per-dimension position series. The class keeps no state, so serialization writes only a version
 * byte.
 */
package com.valtavan.olap.mtx;

import com.valtavan.dm.Context;
import com.valtavan.dm.FileMatrix;
import com.valtavan.dm.INumericMatrix;
import com.valtavan.dm.MatrixUtil;
import com.valtavan.dm.NumericMatrix;
import com.valtavan.dm.Sequence;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 按物理存放方式计算另一个矩阵
 *
 */
public class MtxPhysicalMatrix implements Externalizable,IMtxMatrix{
	private static final long serialVersionUID = 1L;
	
	/*
	 * 这里建一个主库矩阵pMatrix，
	 * dposs是对主库矩阵pMatrix各维的索引到新矩阵iMatrix的索引的序列，
	 * 由dposs将pMatrix的每个元素值依次累加进iMatrix
	 * 
	 * */
	public INumericMatrix getMatrix(MTX m, Dimension[] dims, int dsn,
			int[] dss, Sequence[] dposs, Measure[] meas, Context ctx) {
		
		int dimCount = dims.length;
		// Without position series, each dimension uses its full position series.
		if(dposs == null){
			dposs = new Sequence[dimCount];	
			for(int i=0;i<dimCount;i++){
				dposs[i] = MtxLogicMatrix.getFullPosSeries(dims[i], ctx);
			}
		}
		
		String[] meaNames = 
			MtxUtil.splitMeasureTitles(meas,true);
		
		// Only the first dsn dimensions are sized; with dposs present, each size is the largest
		// position in that dimension's series.
		if(dss == null){
			dss = MtxUtil.getDimensionSizes(dims, dsn, dposs, ctx);	
		}
		
		INumericMatrix iMatrix = new NumericMatrix(dss,meaNames,
				MtxUtil.getMeasureOpts(meas),MtxUtil.getDecimalDigitsByMeasures(meas));
		
		int[] dimIndices = MtxUtil.getDimensionIndices(m.getDimensions(),dims);
		FileMatrix pMatrix = new FileMatrix(m.getDataFileName());
		
		// Names are built against the measures from getOrginalMeasures. A calculation type they do
		// not include gets an empty name, so the columns stay aligned with iMatrix.
		Measure[] orginalMeasures = m.getOrginalMeasures(meas);
		MatrixUtil.plus(iMatrix, pMatrix, 
				dimIndices,dposs,MtxUtil.splitMeasureTitles(meas,true,orginalMeasures),"");

		return iMatrix;
	}
	
	public INumericMatrix getMainMatrix(MTX m, Context ctx) {
		return new FileMatrix(m.getDataFileName());
	}
	

	public MtxPhysicalMatrix() {
	}
	
	public void preSetContext(Context ctx) {		
	}
	
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		in.readByte();//version
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);//version
	}	
}
