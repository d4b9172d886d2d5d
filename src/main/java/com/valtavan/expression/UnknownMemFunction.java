/*
 * Base for member functions that accept any left-side value, stored in srcObj; an integer becomes
 * a sequence unless a subclass overrides isLeftNeedIntSeries to return false.
 */
package com.valtavan.expression;

import com.valtavan.dm.Sequence;

/**
 * 左侧对象类型不定的成员函数，由函数自己判断srcObj的类型
 *
 */
public abstract class UnknownMemFunction extends MemberFunction {
	protected Object srcObj; // 成员运算左侧的对象

	/**
	 * 设置成员函数的左侧对象，左侧为整数n且需要序列时转成序列1..n
	 * @param leftObj 成员函数的左侧对象
	 */
	public void setDotLeftObject(Object leftObj) {
		if (leftObj instanceof Integer && isLeftNeedIntSeries()) {
			srcObj = toIntSeries((Integer)leftObj);
		} else {
			srcObj = leftObj;
		}
	}

	/**
	 * 左侧是否需要转换为序列
	 * @return false：不需要转化为序列，true：左侧为整数n时转化为序列1..n
	 */
	public boolean isLeftNeedIntSeries() {
		return true;
	}

	/**
	 * 整数n对应的序列1..n，n小于1时为空序列
	 */
	static Sequence toIntSeries(Integer n) {
		int end = n.intValue();
		// Any n below 1, such as 0 or -2, gives an empty sequence, and 3 gives 1..3.
		return end < 1 ? new Sequence(0) : new Sequence(1, end);
	}
}
