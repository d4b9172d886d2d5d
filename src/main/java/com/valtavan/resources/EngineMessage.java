/*
 * Returns the message manager for the engineMessage resource bundle, either for a given locale or
 * without one.
 */
package com.valtavan.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class EngineMessage {
	private EngineMessage(){
	}
	
	public static MessageManager get(Locale lcl){
		return MessageManager.getManager("com.valtavan.resources.engineMessage", lcl);
	}
	
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.resources.engineMessage");
	}
}
