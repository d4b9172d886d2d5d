/*
 * Base for member functions whose left side must be a sequence; setDotLeftObject stores it in
 * srcSeries, turning an integer into a sequence and rejecting any other value.
 */
package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Sequence;
import com.valtavan.resources.EngineMessage;

/**
 * 序列的成员函数，如A.sum()，左侧为整数n时作为序列1..n
 *
 */
public abstract class SeriesFunction extends MemberFunction {
	protected Sequence srcSeries; // 成员运算左侧的序列

	/**
	 * 设置成员函数的左侧对象
	 * @param leftObj 成员函数的左侧对象
	 * @throws RQException 左侧对象不是序列或整数时
	 */
	public void setDotLeftObject(Object leftObj) {
		if (leftObj instanceof Sequence) {
			srcSeries = (Sequence)leftObj;
		} else if (leftObj instanceof Integer) {
			// An integer n becomes 1..n, so 3 gives [1,2,3] and 0 gives an empty sequence.
			srcSeries = UnknownMemFunction.toIntSeries((Integer)leftObj);
		} else {
			MessageManager mm = EngineMessage.get();
			throw new RQException("\".\"" + mm.getMessage("dot.seriesLeft"));
		}
	}
}
