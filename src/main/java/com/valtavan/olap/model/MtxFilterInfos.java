/*
 * Plain holder for matrix filter state: dimension names and aliases, display flags, measures with
 * their aliases, and several arrays of per-dimension sequences for the middle, filtered, full and
 * null views. Each setter stores the reference it is given, and each getter returns that same
 * reference. Nothing here copies the arrays, checks them for null, or keeps their lengths in step,
 * so callers that share an array with this object see each other's changes.
 */
package com.valtavan.olap.model;

import com.valtavan.dm.Sequence;
import com.valtavan.olap.mtxg.Measure;

import java.util.HashMap;
import java.util.Map;

public class MtxFilterInfos {
	/**
	 * These arrays appear to be indexed by dimension, but nothing in this class enforces matching
	 * lengths.
	 */
	private String []dimNames;
	/**
	 * dimsAlias is typed as HashMap while measAlias is the wider Map, and the setters accept only
	 * those types.
	 */
	private HashMap dimsAlias;
	private boolean []disps;
	private Map measAlias;
	private Measure []measures;
	private Sequence []middleHSeries;
	private Sequence []middleMap2Filter;
	private Sequence []mtxFilterHSeries;
	private Sequence []mtxFilterSlice;
	private Sequence []mtxHSeries;
	private Sequence []mtxNullHSeries;
	private Sequence []mtxNullSlice;
	
	public String[] getDimNames() {
		return dimNames;
	}
	public HashMap getDimsAlias() {
		return dimsAlias;
	}
	public boolean [] getDisps() {
		return disps;
	}
	
	public Map getMeasAlias() {
		return measAlias;
	}
	
	public Measure[] getMeasures() {
		return measures;
	}
	
	public Sequence[] getMiddleHSeries() {
		return middleHSeries;
	}
	
	public Sequence[] getMiddleMap2Filter() {
		return middleMap2Filter;
	}
	
	public Sequence[] getMtxFilterHSeries() {
		return mtxFilterHSeries;
	}
	
	public Sequence[] getMtxFilterSlice() {
		return mtxFilterSlice;
	}

	public Sequence[] getMtxHSeries() {
		return mtxHSeries;
	}
	
	public Sequence[] getMtxNullHSeries() {
		return mtxNullHSeries;
	}	
	public Sequence[] getMtxNullSlice() {
		return mtxNullSlice;
	}	
	public void setDimNames(String[] dimNames) {
		this.dimNames = dimNames;
	}
	
	public void setDimsAlias(HashMap alias) {
		dimsAlias = alias;
	}
	public void setDisps(boolean []disps) {
		this.disps = disps;
	}
	public void setMeasAlias(Map measAlias) {
		this.measAlias = measAlias;
	}
	public void setMeasures(Measure[] measures) {
		this.measures = measures;
	}
	public void setMiddleHSeries(Sequence[] middleHSeries) {
		this.middleHSeries = middleHSeries;
	}
	
	public void setMiddleMap2Filter(Sequence[] middleMap2Filter) {
		this.middleMap2Filter = middleMap2Filter;
	}
	public void setMtxFilterHSeries(Sequence[] mtxFilterHSeries) {
		this.mtxFilterHSeries = mtxFilterHSeries;
	}

	public void setMtxFilterSlice(Sequence[] mtxFilterSlice) {
		this.mtxFilterSlice = mtxFilterSlice;
	}
	public void setMtxHSeries(Sequence[] mtxHSeries) {
		this.mtxHSeries = mtxHSeries;
	}
	public void setMtxNullHSeries(Sequence[] mtxNullHSeries) {
		this.mtxNullHSeries = mtxNullHSeries;
	}	
	public void setMtxNullSlice(Sequence[] mtxNullSlice) {
		this.mtxNullSlice = mtxNullSlice;
	}	
}
