/*
 * Returns the MessageManager of the ideAnalyzeMessage bundle in the olap resources package, for a
 * given Locale or the default; the class has only static methods and cannot be instantiated.
 */
package com.valtavan.ide.olap.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class IdeAnalyzeMessage {

	private  IdeAnalyzeMessage(){}

	/**
	 * 获得切换本地语言消息文件的管理器对象
	 * @param local 本地语言对象
	 * @return
	 */
	public static MessageManager get(Locale local){
		return MessageManager.getManager("com.valtavan.ide.olap.resources.ideAnalyzeMessage", local);
	}

	/**
	 * 获取默认语言版本的管理器对象
	 * @return
	 */
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.ide.olap.resources.ideAnalyzeMessage");
	}
}
