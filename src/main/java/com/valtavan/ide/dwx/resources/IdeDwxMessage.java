/*
 * Gives static access to the MessageManager for the ideDwxMessage bundle, for a given locale or
 * with the manager's default, and no instances are made.
 */
package com.valtavan.ide.dwx.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class IdeDwxMessage {
	private IdeDwxMessage() {
	}

	public static MessageManager get(Locale locale) {
		return MessageManager.getManager("com.valtavan.ide.dwx.resources.ideDwxMessage", locale);
	}

	public static MessageManager get() {
		return MessageManager.getManager("com.valtavan.ide.dwx.resources.ideDwxMessage");
	}
}
