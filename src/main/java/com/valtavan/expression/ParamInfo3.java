package com.valtavan.expression;

/**
 * 形如(x1:y1:z1, x2:y2:z2, ...)的参数，每项由冒号分成三部分，省略的部分为null
 *
 */
public class ParamInfo3 extends ParamInfo2 {
	private Expression []exps3; // 各项的第三部分

	private ParamInfo3() {
	}

	/**
	 * 解析参数
	 * @param param 参数
	 * @param fn 函数名，用于出错信息
	 * @param isRequired1 第一部分是否不能省略
	 * @param isRequired2 第二部分是否不能省略
	 * @param isRequired3 第三部分是否不能省略
	 * @return ParamInfo3
	 */
	public static ParamInfo3 parse(IParam param, String fn, boolean isRequired1, boolean isRequired2, boolean isRequired3) {
		Expression [][]parts = split(param, fn, new boolean[] {isRequired1, isRequired2, isRequired3});
		ParamInfo3 pi = new ParamInfo3();
		pi.exps1 = parts[0];
		pi.exps2 = parts[1];
		pi.exps3 = parts[2];
		return pi;
	}

	/**
	 * 取各项第三部分的表达式
	 */
	public Expression[] getExpressions3() {
		return exps3;
	}

	/**
	 * 取各项第三部分的串，如字段名
	 */
	public String[] getExpressionStrs3() {
		return getStrs(exps3);
	}
}
