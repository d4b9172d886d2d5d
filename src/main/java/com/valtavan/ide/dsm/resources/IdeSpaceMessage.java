package com.valtavan.ide.dsm.resources;

import com.valtavan.common.MessageManager;

import java.util.Locale;

/**
 * Access resource file for classes in package com.valtavan.ide.dsm.
 */
public class IdeSpaceMessage {
	
	/**
	 * Get the MessageManager for the desired Locale in this package.
	 * @param locale The given Locale
	 * @return a MessageManager
	 */
	public static MessageManager get(Locale locale){
		// Both getters use the same bundle base name.
		return MessageManager.getManager("com.valtavan.ide.dsm.resources.ideSpaceMessage",locale);
	}
	
	/**
	 * Get the default MessageManager for the locale in this package.
	 * @return a MessageManager
	 */
	public static MessageManager get() {
		// Uses the locale MessageManager picks by default instead of a given one.
		return MessageManager.getManager("com.valtavan.ide.dsm.resources.ideSpaceMessage");
	}
	
}
