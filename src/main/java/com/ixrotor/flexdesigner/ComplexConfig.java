/*
 * Static helpers for the designer. They read switches through ReadConfInfo, check the session
 * user's right to edit SQL, test an expression, look for marker directories and pass through the
 * report home and special effect settings. The class keeps no state of its own.
 */
package com.ixrotor.flexdesigner;

import com.ixbeto.mis2.access.UserInfo;
import com.ixbeto.mis2.util.ReadConfInfo;
import com.ixbeto.report4.model.engine.ExtCellSet;
import com.ixbeto.report4.model.expression.Expression;
import com.ixbeto.report4.model.expression.Variant2;
import com.ixbeto.report4.usermodel.Context;
import com.ixrotor.ngr.data.DataSetModel;
import com.ixrotor.schedule.utils.PathUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class ComplexConfig {
	public static Boolean showLogo(){
		// Boolean.valueOf gives true only for "true", in any letter case, so a missing or other
		// value means false.
		String result = ReadConfInfo.getPropery("conf_showLogo");
		return Boolean.valueOf(result);
	}	
	
	public static String getDataCount(){		
		return ReadConfInfo.getPropery("conf_datacount");
		
	}
	
	public static String getShowReportClass(){
		return ReadConfInfo.getPropery("conf_showReportClass");		
	}
	
	public static boolean canEditSql(){	
		// Needs a current AMF context with a request and a session. The user is read from the
		// "sys_UserInfo" session attribute.
		AMFContext context = AMFContext.getCurrentContext();
		HttpServletRequest request = context.getRequest();
		UserInfo ui = (UserInfo) request.getSession().getAttribute("sys_UserInfo");
		return DataSetModel.canEditSql(ui);
	}
	
	public static Boolean showSourceCheckButton(){
		String result = ReadConfInfo.getPropery("conf_showDataSourceCheckButton");
		ExtCellSet ecs = ExtCellSet.get();
		String productName = ecs.getProductName();
		// True only when the product name contains the fixed text and the switch is "true". A
		// missing switch gives false.
		if (productName.indexOf("快逸") != -1 && Boolean.valueOf(result)) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断复杂表达式是否合法
	 * @param exp 复杂表达式
	 * @return 如果合法，返回1；否则，返回不合法的提示信息
	 */
	public static String judgeExpLegal(String exp){
		String result = "1";
		Context ctx=new Context();
		// Built outside the try, so an error raised while constructing the expression goes to the
		// caller. Only failures during calculation return the message.
		Expression expression=new Expression(ctx,exp);
		try{
			Variant2.getValue(expression.calculate(ctx,false),false,false);
		}catch(Exception e){
			result = "表达式书写有误!";
		}
		return result;
	}
	
	/**
	 * 根据offButtonShow和checkButtonShow文件夹是否存在，判断是否显示对应按钮
	 * @return 两个判断结果以"-_-"连接，如"true-_-false"
	 */
	public static String showFillAttributeButton() {
		String offButtonPath = PathUtils.getAppPhyPath()+ "/mis2/flexdesigner/designer/offButtonShow";
		String checkButtonPath = PathUtils.getAppPhyPath()+ "/mis2/flexdesigner/designer/checkButtonShow";
		File offButtonDir = new File(offButtonPath);
		File checkButtonDir = new File(checkButtonPath);
		String result = "";
		// isDirectory is false both for a missing path and for a plain file of that name, so only
		// a real directory turns a button on.
		if(offButtonDir.isDirectory()){
			result +="true-_-";
		}else{
			result +="false-_-";
		}
		if(checkButtonDir.isDirectory()){
			result +="true";
		}else{
			result +="false";
		}
		return result;
	}
	
	public static String getReportFileHome(){
		return Context.getMainDir();
	}
	
	public static  String getSpecialEffectXML(){
		return specialEffectUtil.getSpecialEffectXML();
	}
	
	public static  String getSpecialEffectJSON(){
		try {
			return specialEffectUtil.getSpecialEffectJSON();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers get this fixed message instead of JSON.
		return "获取特殊效果json配置出错!";
	}
}
