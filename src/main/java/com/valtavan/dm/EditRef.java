package com.valtavan.dm;

import java.io.Externalizable;

/**
 * 编辑引用，有名字，供下拉对象等编辑风格按名引用；子类负责读写自己的内容
 */
public abstract class EditRef implements Externalizable {
	private static final long serialVersionUID = 83886592L;

	private String name; // 引用名

	/**
	 * 取引用名
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置引用名
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 取类型：1列表引用，2树引用，3SQL列表引用
	 * @return byte
	 */
	public abstract byte getType();
}
