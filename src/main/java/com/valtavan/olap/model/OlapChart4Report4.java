/*
 * Chart settings made of a type string, a cedu string, and category and series dimensions. The
 * object can be cloned and read or written as a version byte followed by its fields.
 */
package com.valtavan.olap.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

public class OlapChart4Report4 {
	private CubeGraphDimension cate;
	private String cedu;
	private CubeGraphDimension series;
	private String type;
	
	/**
	 * Copies the two strings and clones both dimensions, so series and cate must be non-null.
	 */
	public Object clone() {
		OlapChart4Report4 o = new OlapChart4Report4();
		
		o.setType(type);
		o.setCedu(cedu);
		o.setSeries((CubeGraphDimension)series.clone());
		o.setCate((CubeGraphDimension) cate.clone());
		
		return o;
	}
	
	public CubeGraphDimension getCate() {
		return cate;
	}
	public String getCedu() {
		return cedu;
	}
	public CubeGraphDimension getSeries() {
		return series;
	}
	public String getType() {
		return type;
	}
	
	public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The version byte is read and discarded, so every stream is read with the same layout.
		in.readByte(); // version 1
		
		// Objects.toString with a null default keeps null as null and turns any other object into
		// its string.
		this.type = Objects.toString(in.readObject(), null);
		this.cedu = Objects.toString(in.readObject(), null);
		
		cate = new CubeGraphDimension();
		cate.read(in);
		series = new CubeGraphDimension();
		series.read(in);
	}
	public void setCate(CubeGraphDimension cate) {
		this.cate = cate;
	}
	public void setCedu(String cedu) {
		this.cedu = cedu;
	}
	public void setSeries(CubeGraphDimension series) {
		this.series = series;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * The write order must match read: version byte, type, cedu, cate, then series.
	 */
	public void write(ObjectOutputStream out) throws IOException {
		out.writeByte(1); // version 1
		out.writeObject(type);
		out.writeObject(cedu);
		cate.write(out);
		series.write(out);
	}
}
