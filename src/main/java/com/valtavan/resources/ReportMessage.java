/*
 * Returns the message manager for the reportMessage resource bundle, either for a given locale or
 * without one.
 */
package com.valtavan.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class ReportMessage {
	private ReportMessage(){
	}
	
	public static MessageManager get(Locale lcl){
		return MessageManager.getManager("com.valtavan.resources.reportMessage", lcl);
	}
	
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.resources.reportMessage");
	}
}
