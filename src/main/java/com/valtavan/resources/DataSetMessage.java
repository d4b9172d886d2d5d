/*
 * Returns the message manager for the dataSetInfo resource bundle, either for a given locale or
 * without one.
 */
package com.valtavan.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class DataSetMessage {
	private DataSetMessage(){
	}
	
	public static MessageManager get(Locale lcl){
		return MessageManager.getManager("com.valtavan.resources.dataSetInfo", lcl);
	}
	
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.resources.dataSetInfo");
	}
}
