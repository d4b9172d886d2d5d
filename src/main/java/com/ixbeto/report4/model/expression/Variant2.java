/*
 * Static helpers for reading expression results: unwrapping cell values and first members,
 * comparing values and turning them into strings, delegating to the engine's Variant where it can.
 */
package com.ixbeto.report4.model.expression;

import com.ixbeto.report4.usermodel.INormalCell;
import com.valtavan.dm.Sequence;
import com.valtavan.util.Variant;

import java.util.List;

/**
 * 报表表达式的值的取用、比较和转换
 */
public class Variant2 {
	private Variant2() {
	}

	/**
	 * 取表达式结果中的值：单元格取其值；集合（List或引擎的序列）在keepSeries为false时取第一个成员，空集合为null
	 * @param value 表达式的结果
	 * @param keepSeries 是否保留集合
	 * @param isInput 是否是填报时的计算，取法相同
	 */
	public static Object getValue(Object value, boolean keepSeries, boolean isInput) {
		if (value instanceof INormalCell) {
			value = ((INormalCell) value).getValue();
		}
		if (!keepSeries) {
			if (value instanceof List) {
				List list = (List) value;
				// Recurses, so nested collections and cells inside them are unwrapped too: a list
				// holding [[5, 6], 7] yields 5.
				return list.isEmpty() ? null : getValue(list.get(0), false, isInput);
			}
			if (value instanceof Sequence) {
				Sequence seq = (Sequence) value;
				// Engine sequences are 1-based, so the first member is get(1).
				return seq.length() == 0 ? null : getValue(seq.get(1), false, isInput);
			}
		}
		return value;
	}

	/**
	 * 比较两个值，null最小，不能比较的值不抛出异常
	 * @return 小于0、0、大于0
	 */
	public static int compare2(Object o1, Object o2) {
		return Variant.compare(o1, o2, false);
	}

	/**
	 * 值的串形式，null为null
	 */
	public static String toString(Object value) {
		return value == null ? null : Variant.toString(value);
	}
}
