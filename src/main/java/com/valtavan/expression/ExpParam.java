package com.valtavan.expression;

import com.valtavan.common.MessageManager;
import com.valtavan.common.RQException;
import com.valtavan.dm.Context;
import com.valtavan.dm.Param;
import com.valtavan.dm.ParamList;
import com.valtavan.resources.EngineMessage;
import com.valtavan.util.EnvUtil;

/**
 * 表示expParam，返回参数对应的表达式的值
 */
public class ExpParam extends Node {
	private String paramName;

	/**
	 * 构造方法
	 */
	public ExpParam(String paramName) {
		this.paramName = paramName;
	}
	
	/**
	 * expParam不是变量，不能赋值，总是抛出异常
	 * @param value Object
	 * @param ctx 计算环境
	 * @return Object
	 * @throws RQException
	 */
	public Object assign(Object value, Context ctx) {
		MessageManager mm = EngineMessage.get();
		throw new RQException(paramName + mm.getMessage("engine.paramNotVar"));
	}

	/**
	 * 返回表达式执行后的数据类型
	 * @param ctx Context
	 * @return byte
	 * @see com.valtavan.expression.Node#calcExpValueType(Context)
	 */
	public byte calcExpValueType(Context ctx) {
		return 102;
	}

	/**
	 * 返回expParam表达式的值
	 * @param ctx 计算环境
	 * @return Object
	 */
	public Object calculate(Context ctx) {
		return EnvUtil.getExpParamValue(paramName, ctx);
	}
	
	/**
	 * 判断是否包含某个名称的参数
	 * @param paramName 参数名
	 * @return true：包含，false：不包含
	 * @see com.valtavan.expression.Node#containParam(String)
	 */
	protected boolean containParam(String paramName) {
		// Matching is exact and case-sensitive via String.equals.
		return this.paramName.equals(paramName);
	}
	
	/**
	 * 获取用到的参数，参数值作为表达式继续解析
	 * @param pl 用到的参数
	 * @param plx 查找参数所用的参数列表
	 * @param realValues
	 */
	protected void getUsedParams(ParamList pl, ParamList plx, ParamList realValues) {
		// A name absent from plx adds nothing and raises no error.
		Param pe = plx.get(paramName);
		if (pe != null) {
			// The parameter value must be a String of expression text; it is parsed and its own
			// used parameters are collected recursively into pl.
			Expression exp = new Expression((String)pe.getValue());
			exp.getUsedParams(pl, plx, realValues);
		}
	}
}
