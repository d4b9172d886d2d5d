/*
 * Common part of every data set definition: name, data source, listener class, caching flag,
 * column titles and release mode, plus two ways to copy it. deepClone copies through Java
 * serialization, so subclass fields come along. serialize and fillRecord write and read only the
 * common fields, in a fixed order, through the record streams.
 */
package com.ixbeto.report4.usermodel;

import com.valtavan.common.ByteArrayInputRecord;
import com.valtavan.common.ByteArrayOutputRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 数据集定义的公共部分，各种数据集定义由此派生
 */
public class DataSetConfig implements ICloneable, IRecord, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String dataSourceName;
	private String listenerClass;
	private boolean cacheData;
	private String[] colTitles;
	private byte releaseMode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/** 数据集监听类 */
	public String getListenerClass() {
		return listenerClass;
	}

	public void setListenerClass(String listenerClass) {
		this.listenerClass = listenerClass;
	}

	/** 是否缓存数据 */
	public boolean getCacheData() {
		return cacheData;
	}

	public void setCacheData(boolean cacheData) {
		this.cacheData = cacheData;
	}

	/** 列标题 */
	public String[] getColTitles() {
		return colTitles;
	}

	public void setColTitles(String[] colTitles) {
		this.colTitles = colTitles;
	}

	/** 数据释放方式 */
	public byte getReleaseMode() {
		return releaseMode;
	}

	public void setReleaseMode(byte releaseMode) {
		this.releaseMode = releaseMode;
	}

	/** 生成数据集的工厂类名 */
	public String getFactoryClass() {
		// No factory class at this level; CustomDataSetConfig supplies one.
		return null;
	}

	/**
	 * 深度复制，派生类的定义一并复制
	 */
	public Object deepClone() {
		try {
			// writeObject records the runtime class, so a subclass clones as that subclass; every
			// field reachable from it must be Serializable.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			oos.close();
			return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			// Any failure in the round trip, such as a non-serializable field, surfaces as an
			// unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 写出公共部分：名称、数据源、监听类、是否缓存、列标题、释放方式
	 */
	public byte[] serialize() throws IOException {
		// The field order here must match fillRecord exactly: name, data source, listener, cache
		// flag, titles, release mode. Reordering one side alone misreads every later field.
		ByteArrayOutputRecord out = new ByteArrayOutputRecord();
		out.writeString(name);
		out.writeString(dataSourceName);
		out.writeString(listenerClass);
		out.writeBoolean(cacheData);
		out.writeStrings(colTitles);
		out.writeByte(releaseMode);
		return out.toByteArray();
	}

	public void fillRecord(byte[] buf) throws IOException, ClassNotFoundException {
		ByteArrayInputRecord in = new ByteArrayInputRecord(buf);
		name = in.readString();
		dataSourceName = in.readString();
		listenerClass = in.readString();
		cacheData = in.readBoolean();
		colTitles = in.readStrings();
		releaseMode = in.readByte();
	}
}
