/*
 * Describes how a source table maps onto a matrix: a type code per dimension, a mapping object per
 * dimension, and the measure expressions. convert2MtxgMap builds the equivalent
 * com.valtavan.olap.mtxg.MtxMapTable, converting each dimension mapping through convertDimMap.
 * writeExternal and readExternal store the three arrays after a version byte, in a fixed order.
 */
package com.valtavan.olap.mtx;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MtxMapTable implements Externalizable{
	private String[] measureExps; //计算表达式数组
	private byte[] dimMapTypes; //维表映射方式数组，取值有1/2/3/4
	private Object[] dimMaps; //维表映射对象数组，每个元素根据映射类型可能是MtxMapIndex/MtxMapKey/MtxMapConst/MtxMapMtx/String
	private static final long serialVersionUID = 1L;
	
	/*
	 * 将本维表映射对象其包含的对象均转化为mtx新的维表映射对象，新生成的mtx数据源也存放在新
	 * 生成的维表映射对象中
	 * 
	 * */
	public com.valtavan.olap.mtxg.MtxMapTable convert2MtxgMap(){		
		com.valtavan.olap.mtxg.MtxMapTable mmt = new com.valtavan.olap.mtxg.MtxMapTable();
		
		// Each converted entry keeps its source index. A String (the field of a simple dimension)
		// is kept as it is; an entry of any other class becomes null.
		Object[] mtxgMaps = new Object[dimMaps == null ? 0 : dimMaps.length];
		for (int i =0;i<mtxgMaps.length;i++){
			mtxgMaps[i] = convertDimMap(dimMaps[i]);
		}
		
		mmt.setDimMaps(mtxgMaps);
		// The type and expression arrays are handed over as the same array objects, not copies.
		mmt.setDimMapTypes(getDimMapTypes());
		mmt.setMeasureExps(getMeasureExps());
		
		return mmt;
	}
	
	/**
	 * Builds the mtxg counterpart of one dimension mapping by copying its single property: the
	 * source column for an index map, the position for a constant, the column names for a key. A
	 * nested MtxMapMtx converts itself.
	 */
	private Object convertDimMap(Object dimMap){
		Object mdm = null;
		if (dimMap instanceof MtxMapIndex){
			com.valtavan.olap.mtxg.MtxMapIndex mmi = new com.valtavan.olap.mtxg.MtxMapIndex();
			mmi.setSrcColName((((MtxMapIndex)dimMap).getSrcColName()));
			mdm = mmi;
		}else if (dimMap instanceof MtxMapConst){
			com.valtavan.olap.mtxg.MtxMapConst mmc = new com.valtavan.olap.mtxg.MtxMapConst();
			mmc.setPosition(((MtxMapConst)dimMap).getPosition());
			mdm = mmc;
		}else if (dimMap instanceof MtxMapKey){
			com.valtavan.olap.mtxg.MtxMapKey mmk = new com.valtavan.olap.mtxg.MtxMapKey();			
			mmk.setSrcColNames(((MtxMapKey)dimMap).getSrcColNames());
			mdm = mmk;
		}else if (dimMap instanceof MtxMapMtx){
			mdm = ((MtxMapMtx)dimMap).convert2MtxgMap();
		}else if (dimMap instanceof String){
			mdm = dimMap;
		}
		return mdm;
	}
	
	public byte[] getDimMapTypes() {
		return dimMapTypes;
	}
	
	public Object[] getDimMaps() {
		return dimMaps;
	}
	
	public String[] getMeasureExps() {
		return measureExps;
	}

	public MtxMapTable() {
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// The version byte is read and discarded; the three objects must be read in the order
		// writeExternal wrote them.
		in.readByte();//version
		dimMapTypes = (byte[]) in.readObject();
		dimMaps = (Object[]) in.readObject();
		measureExps = (String[]) in.readObject();
	}

	public void setDimMapTypes(byte[] dimMapTypes) {
		this.dimMapTypes = dimMapTypes;
	}

	public void setDimMaps(Object[] dimMaps) {
		this.dimMaps = dimMaps;
	}

	public void setMeasureExps(String[] measureExps) {
		this.measureExps = measureExps;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(1);//version
		out.writeObject(dimMapTypes);
		out.writeObject(dimMaps);
		out.writeObject(measureExps);
	}

}
