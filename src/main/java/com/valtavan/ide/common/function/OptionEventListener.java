/*
 * Passes action events to the option dialog's handleEvent, whereas OptionHandleActionListener
 * routes its events to handleOptionAction on the same dialog.
 */
package com.valtavan.ide.common.function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionEventListener implements ActionListener {
	DialogFuncOption option;
	
	OptionEventListener(DialogFuncOption option) {
		this.option = option;
	}

	public void actionPerformed(ActionEvent e) {
		option.handleEvent(e);
	}
}
