package com.ixbeto.report4.usermodel;

/**
 * 以字节为键的属性表，单元格的表达式和自定义属性存放在其中
 */
public interface IByteMap {
	/**
	 * 设置键值，键已存在时替换其值；值为null时删除该键。返回原来的值
	 */
	public Object put(byte key, Object value);

	/**
	 * 追加键值，不检查键是否已存在
	 */
	public void add(byte key, Object value);

	/**
	 * 取键值，同一键追加过多次时取最后追加的
	 */
	public Object get(byte key);

	public boolean containsKey(byte key);

	public Object remove(byte key);

	public int size();
}
