/*
 * A report function that takes one argument, a field alias, and returns that field's filter value
 * from the "conditionQuery" macro. calculate evaluates the argument, and getFieldValue decodes the
 * macro with Base64Util and prints it. parseFieldValue then reads the alias from the JSON: a
 * nested object gives its values joined by commas, any other value gives its text, and a missing
 * key gives "". JSON that cannot be parsed raises ReportError.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.base4.resources.EngineMessage;
import com.ixbeto.base4.resources.MessageManager;
import com.ixbeto.base4.util.ReportError;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Function;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.common.util.Base64Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionMacroFunc extends Function {
	private static final String CONDITION_QUERY = "conditionQuery";
	/**
	 * 根据字段的别名，从conditionQuery宏变量中，取出该字段的过滤值
	 * @param ctx
	 * @param isInput
	 * @return String
	 */
	@Override
	public Object calculate(Context ctx, boolean isInput) {
		String result = "";
		String fieldValue = "";
		int paramCount = paramList.size();
		// The argument count is checked before the null context test, so a wrong count fails even
		// when there is no context.
		if (paramCount != 1) {
			throw new ReportError("参数个数不正确，应该为1个");
		}
		if (ctx == null) {
			return result;
		}
		String fieldAlias = getParamValue(ctx, isInput, 0);
		fieldValue = getFieldValue(ctx, fieldAlias);
		return fieldValue;
	}

	private String getFieldValue(Context ctx, String fieldAlias) {
		String conditionQuery = Base64Util.Base64Decode(ctx.getMacroValue(CONDITION_QUERY));// 获取道参数框输入的参数值
		System.out.println("conditionQuery>>" + conditionQuery);
		return parseFieldValue(fieldAlias, conditionQuery);
	}
	
	private String parseFieldValue(String fieldAlias, String conditionQuery){
		String fieldValue = "";
		JSONObject condition = null;
		try {
			condition = new JSONObject(conditionQuery);
			// Only top-level keys are looked up. In the string used by main, "雇员ID" sits under
			// "condition", so that call returns "".
			Object obj = condition.opt(fieldAlias);
			if(obj!=null){
				if(obj instanceof JSONObject){
					JSONObject tjo = (JSONObject) obj;
					Iterator<String> it = tjo.keys();
					while(it.hasNext()){
						// Value order follows tjo.keys(), so {"[0]":"0","[1]":"1"} can give "0,1".
						// The trailing comma is stripped below.
						fieldValue += tjo.getString(it.next()) + ",";
					}
					//去掉最后一个","
					fieldValue = removeSuffix(fieldValue, ",");
				}else{
					fieldValue = obj.toString();
				}
			}
		} catch (JSONException e) {
			throw new ReportError("通用查询JSON格式解析失败");
		}
		return fieldValue;
	}
	
	private String removeSuffix(String str, String symbol){
		if(str!=null && str.endsWith(symbol)){
			// Only one suffix is removed, so "a,b,," becomes "a,b,".
			return str.substring(0, str.length()-symbol.length());
		}
		return str;
	}

	/*
	 * 获取第一个参数表达式的值 @param ctx @param isInput @param index @return String
	 */
	private String getParamValue(Context ctx, boolean isInput, int index) {
		String paramValue = "";
		Expression param1 = (Expression) paramList.get(0);
		if (param1 == null) {
			MessageManager mm = EngineMessage.get(ctx.getLocale());
			throw new ReportError("encode:" + mm.getMessage("function.invalidParam"));
		}
		// Reads paramList element 0, and a null value gives "".
		Object result = Variant2.getValue(param1.calculate(ctx, isInput), false, isInput);
		if (result != null) {
			paramValue = result.toString();
		}
		return paramValue;
	}

	public static void main(String[] args) throws JSONException {
		String sss = "{\"query\":\"1\",\"condition\":{\"货主地区\":\"华北\",\"雇员ID\":{\"[0]\":\"0\",\"[1]\":\"1\"}}}";
		new JSONObject(sss);
		ConditionMacroFunc cmf = new ConditionMacroFunc();
		
		System.out.println(cmf.parseFieldValue("雇员ID", sss));
	}
}
