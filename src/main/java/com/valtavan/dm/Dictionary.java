/*
 * Keeps an ordered list of Description entries with lookup by index or by case-insensitive name,
 * and serializes itself as a version byte followed by the whole list.
 */
package com.valtavan.dm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典，字段说明的列表
 */
public class Dictionary implements Externalizable {
	private static final long serialVersionUID = 83886344L;
	private static byte VERSION = 1;

	private List descs = new ArrayList(8); // Description

	public Dictionary() {
	}

	/**
	 * 追加字段说明
	 * @param desc Description
	 */
	public void add(Description desc) {
		descs.add(desc);
	}

	/**
	 * 返回字段说明的个数
	 * @return int
	 */
	public int count() {
		return descs.size();
	}

	/**
	 * 取指定位置的字段说明
	 * @param index 从0开始
	 * @return Description
	 */
	public Description get(int index) {
		return (Description)descs.get(index);
	}

	/**
	 * 按字段名取字段说明，不区分大小写
	 * @param name 字段名
	 * @return 找不到返回null
	 */
	public Description get(String name) {
		// Null entries and entries without a name are skipped, and the first name match wins.
		for (int i = 0, size = descs.size(); i < size; ++i) {
			Description desc = (Description)descs.get(i);
			if (desc != null && desc.getName() != null && desc.getName().equalsIgnoreCase(name)) {
				return desc;
			}
		}
		return null;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The version byte is read and ignored, but it must still be consumed to keep the stream
		// aligned with writeExternal.
		in.readByte(); // 版本号
		descs = (List)in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号
		out.writeObject(descs);
	}
}
