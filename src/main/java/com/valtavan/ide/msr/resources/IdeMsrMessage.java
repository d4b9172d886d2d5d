/*
 * Non-instantiable accessor for the MessageManager of the ideMsrMessage resources, either for a
 * given Locale or through the no-argument overload.
 */
package com.valtavan.ide.msr.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class IdeMsrMessage {
	private IdeMsrMessage(){
	}

	public static MessageManager get(Locale l){
		return MessageManager.getManager("com.valtavan.ide.msr.resources.ideMsrMessage", l);
	}
	public static MessageManager get(){
		return MessageManager.getManager("com.valtavan.ide.msr.resources.ideMsrMessage");
	}
}
