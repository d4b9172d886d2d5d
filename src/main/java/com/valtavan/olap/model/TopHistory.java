/*
 * Keeps a DimensionStatus per dimension name, and the constructor snapshots each used dimension of
 * a BaseConfig. adjustConfig later writes the stored order, slice, pivot layers, top level and
 * sequence, and analyze position back onto the matching dimensions of a config.
 */
package com.valtavan.olap.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TopHistory {
	private Map statusMap = new HashMap();
	public TopHistory(BaseConfig config) {
		for(int i=0;i<config.getDimensionDefine().length;i++){
			DimensionDefine dd = config.getDimensionDefine()[i];
			if(!dd.isUsed())continue;
			DimensionStatus ds = new DimensionStatus(dd);
			this.setDimStatus(ds);
		}
	}

	
	
	/**
	 * Flag 1 sets the horizontal index and flag 2 the vertical one. Any other flag leaves both as
	 * cleared by clearAnalyzeIndex.
	 */
	private void applyAnalyzeIndex(DimensionDefine[] dds,DimensionDefine dim,DimensionStatus ds){
		if(ds.getFlag()==1){
			dim.setHAnalyzeIndex(ds.getPos());
		}else if(ds.getFlag()==2){
			dim.setVAnalyzeIndex(ds.getPos());
		}		
	}
	
	

	

	
	public boolean adjustConfig(BaseConfig config) {
		DimensionDefine dim = null;
		DimensionStatus ds;
		Iterator iter = statusMap.keySet().iterator();
		while(iter.hasNext()){
			ds =(DimensionStatus)statusMap.get(iter.next());
			dim = config.getDim(ds.getName());
			// Null order, slice or layers are written as null. Non-null values pass through
			// dup(null) or getCloneLayers rather than being handed over directly.
			dim.setHSeriesOrder(ds.getOrder()!=null?ds.getOrder().dup(null):null);
			dim.setSlicedSeries(ds.getSlice()!=null?ds.getSlice().dup(null):null);
			dim.setPivotLayers(ds.getLayers()!=null?ds.getCloneLayers():null);
			dim.setTopLevel(ds.getTopLevel());
			dim.setTopSeq(ds.getTopSeq());
			dim.refreshTopSeries();
			DimensionDefine[] dds = config.getDimensionDefine();
			clearAnalyzeIndex(dds,dim);
			applyAnalyzeIndex(dds,dim,ds);
		}
		// The result is false in every case.
		return false;
	}

	
	public DimensionStatus getDimStatus(String dimName) {
		if(statusMap.get(dimName)!=null)
			return (DimensionStatus)statusMap.get(dimName);
		else
			return null;
	}

	public Map getStatus() {
		return statusMap;
	}

	/**
	 * Only one index is reset: the horizontal one if positive, otherwise the vertical one.
	 */
	private void clearAnalyzeIndex(DimensionDefine[] dds,DimensionDefine dim){
		if(dim.getHAnalyzeIndex()>0){
			dim.setHAnalyzeIndex((byte)0);
		}else if(dim.getVAnalyzeIndex()>0){
			dim.setVAnalyzeIndex((byte)0);
		}
	}
	


	
	public void setDimStatus(DimensionStatus dimStatus) {
		// A later status with the same dimension name replaces the earlier one.
		statusMap.put(dimStatus.getName(), dimStatus);
	}

	
}
