/*
 * Static factory for the MessageManager of the ideDMMessage resource bundle, for a given Locale or
 * the default one; the private constructor blocks instantiation.
 */
package com.valtavan.ide.olap.dm.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class IdeDMMessage {

	private  IdeDMMessage(){}

	/**
	 * 获得切换本地语言消息文件的管理器对象
	 * @param local 本地语言对象
	 * @return
	 */
	public static MessageManager get(Locale local){
		return MessageManager.getManager("com.valtavan.ide.olap.dm.resources.ideDMMessage", local);
	}

	/**
	 * 获取默认语言版本的管理器对象
	 * @return
	 */
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.ide.olap.dm.resources.ideDMMessage");
	}
}
