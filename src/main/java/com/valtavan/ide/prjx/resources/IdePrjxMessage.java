/*
 * Returns the message manager for the project IDE's resource bundle, either for a given locale or
 * without one.
 */
package com.valtavan.ide.prjx.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

/**
 * 工程IDE的消息资源
 */
public class IdePrjxMessage {
	private IdePrjxMessage() {
	}

	public static MessageManager get(Locale locale) {
		return MessageManager.getManager("com.valtavan.ide.prjx.resources.idePrjxMessage", locale);
	}

	public static MessageManager get() {
		return MessageManager.getManager("com.valtavan.ide.prjx.resources.idePrjxMessage");
	}
}
