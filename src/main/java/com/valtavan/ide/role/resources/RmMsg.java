/*
 * Gets the message bundle named after this class, for a given locale or the default one, and looks
 * up single messages by key; main prints the default locale.
 */
package com.valtavan.ide.role.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

public class RmMsg {

	public static MessageManager get(Locale locale) {
		return MessageManager.getManager("com.valtavan.ide.role.resources.RmMsg",
				locale);
	}

	public static MessageManager get() {
		return MessageManager.getManager("com.valtavan.ide.role.resources.RmMsg");
	}

	public static String getMessage(String name) {
		return get().getMessage(name);
	}

	public static void main(String[] args) {
		System.out.println(Locale.getDefault());
	}
}
