package com.valtavan.ide.common.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

/**
 * IDE公用部分的消息资源
 */
public class IdeCommonMessage {
	private IdeCommonMessage() {
	}

	public static MessageManager get(Locale locale) {
		return MessageManager.getManager("com.valtavan.ide.common.resources.ideCommonMessage", locale);
	}

	public static MessageManager get() {
		return MessageManager.getManager("com.valtavan.ide.common.resources.ideCommonMessage");
	}
}
