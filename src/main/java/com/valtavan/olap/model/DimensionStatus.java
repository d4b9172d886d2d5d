/*
 * A dimension status is a snapshot of a DimensionDefine taken at construction: its name, analysis
 * direction and position, top group settings, the results of dup(null) on its order and slice
 * sequences, and new PivotLayer objects holding each layer's name and display flag. Because the
 * layers are new objects, later display changes on the definition's layers do not reach the
 * snapshot.
 */
package com.valtavan.olap.model;

import com.valtavan.dm.Sequence;

/**
 * 维定义的状态描述
 * 
 */
public class DimensionStatus {
	private PivotLayer[] layers;// 该维中所有的层的名称以及显示状态

	private byte pos; // 该维所在的位置(根据维的位置所对应的pos值)

	private int flag; // 该维对应的类别

	private int topLevel;// 该维的顶组级别

	private int topSeq;// 本组是该维的顶N组

	private Sequence slice;// 被切掉的序列

	private Sequence order;// 序列，维成员的键值排序集合

	private String name; // 是该维的名称

	/**
	 * 构造函数
	 * 
	 * @param dim
	 */
	public DimensionStatus(DimensionDefine dim) {
		byte vIndex = dim.getVAnalyzeIndex();
		byte hIndex = dim.getHAnalyzeIndex();
		setName(dim.getColName());
		// 纵向分析为2，横向分析为1，否则为0
		setFlag(vIndex > 0 ? 2 : hIndex > 0 ? 1 : 0);
		setPos(vIndex > 0 ? vIndex : hIndex);
		setTopLevel(dim.getTopLevel());
		setTopSeq(dim.getTopSeq());
		// Null sequences stay null here rather than being duplicated.
		if (dim.getHSeriesOrder() != null) {
			this.setOrder(dim.getHSeriesOrder().dup(null));
		}
		if (dim.getSlicedSeries() != null) {
			this.setSlice(dim.getSlicedSeries().dup(null));
		}
		/* 复制层的名称和显示状态 */
		PivotLayer[] pls = dim.getPivotLayers();
		if (pls != null) {
			layers = new PivotLayer[pls.length];
			for (int i = 0; i < pls.length; i++) {
				PivotLayer pl = new PivotLayer();
				pl.setName(pls[i].getName());
				pl.setDisplay(pls[i].isDisplay());
				layers[i] = pl;
			}
		}
	}

	/**
	 * 从细节中复制出来一个新的数组
	 * 
	 * @return PivotLayer[]
	 */
	public PivotLayer[] getCloneLayers() {
		// Returns fresh PivotLayer objects so callers can change names or display flags without
		// touching this snapshot; getLayers hands out the internal array instead.
		if (layers == null) {
			return null;
		}
		PivotLayer[] pls = new PivotLayer[layers.length];
		for (int i = 0; i < layers.length; i++) {
			PivotLayer pl = new PivotLayer();
			pl.setName(layers[i].getName());
			pl.setDisplay(layers[i].isDisplay());
			pls[i] = pl;
		}
		return pls;
	}

	public int getFlag() {
		return flag;
	}

	public PivotLayer[] getLayers() {
		return layers;
	}

	public String getName() {
		return name;
	}

	public Sequence getOrder() {
		return order;
	}

	public byte getPos() {
		return pos;
	}

	public Sequence getSlice() {
		return slice;
	}

	public int getTopLevel() {
		return topLevel;
	}

	public int getTopSeq() {
		return topSeq;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(Sequence order) {
		this.order = order;
	}

	public void setPos(byte pos) {
		this.pos = pos;
	}

	public void setSlice(Sequence slice) {
		this.slice = slice;
	}

	public void setTopLevel(int topLevel) {
		this.topLevel = topLevel;
	}

	public void setTopSeq(int topSeq) {
		this.topSeq = topSeq;
	}
}
