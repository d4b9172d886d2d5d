/*
 * Returns the message manager for the manage resource bundle, either for a given locale or without
 * one.
 */
package com.valtavan.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class ManageMsg {
	private ManageMsg(){
	}
	
	public static MessageManager get(Locale lcl){
		return MessageManager.getManager("com.valtavan.resources.manage", lcl);
	}
	
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.resources.manage");
	}
}
