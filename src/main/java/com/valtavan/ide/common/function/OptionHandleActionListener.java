/*
 * Forwards action events to the option dialog's handleOptionAction, while OptionEventListener
 * sends its events to the dialog's handleEvent instead, keeping the two routes apart.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionHandleActionListener implements ActionListener {
	DialogFuncOption option;
	
	OptionHandleActionListener(DialogFuncOption option) {
		this.option = option;
	}

	public void actionPerformed(ActionEvent actionevent) {
		option.handleOptionAction(actionevent);
	}
}
