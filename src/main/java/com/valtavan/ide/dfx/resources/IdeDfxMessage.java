/*
 * Stateless access to the ideDfxMessage bundle, for a given locale or for the default one
 * MessageManager chooses.
 */
package com.valtavan.ide.dfx.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

/**
 * 程序网格编辑及其值表的消息资源
 */
public class IdeDfxMessage {
	private IdeDfxMessage() {
	}

	public static MessageManager get(Locale locale) {
		return MessageManager.getManager("com.valtavan.ide.dfx.resources.ideDfxMessage", locale);
	}

	public static MessageManager get() {
		return MessageManager.getManager("com.valtavan.ide.dfx.resources.ideDfxMessage");
	}
}
