package com.valtavan.dm;

/**
 * 整数自增器，由autoinc函数按名字放在上下文中
 */
public class IntAutoInc {
	private int value; // 下一个值
	private int step; // 步长

	/**
	 * 构造函数
	 * @param start 第一个值
	 * @param step 步长
	 */
	public IntAutoInc(int start, int step) {
		this.value = start;
		this.step = step;
	}

	/**
	 * 返回下一个值，第一次返回起始值
	 * @return int
	 */
	public synchronized int nextValue() {
		int v = value;
		value += step;
		return v;
	}
}
