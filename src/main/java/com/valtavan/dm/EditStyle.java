package com.valtavan.dm;

/**
 * 编辑风格，指出参数或字段的值用什么方式输入
 * 类型：1输入框，2密码框，3复选框，4日历，5单选框，6条件编辑，7下拉对象
 */
public interface EditStyle {
	/**
	 * 获得编辑风格类型
	 * @return byte
	 */
	public byte getEditStyleType();
}
