/*
 * Passes key-press events to jTextPaneSql_keyPressed on the wrapped DialogSeriesSQL; key releases
 * and typed keys keep KeyAdapter's empty handlers.
 */
package com.valtavan.ide.dwx.dialog;

import java.awt.event.KeyEvent;

class DialogSeriesSQL_jTextPaneSql_keyAdapter extends java.awt.event.KeyAdapter {
	DialogSeriesSQL adaptee;
	DialogSeriesSQL_jTextPaneSql_keyAdapter(DialogSeriesSQL adaptee)
	{
		this.adaptee = adaptee;
	}
	public void keyPressed(KeyEvent e)
	{
		adaptee.jTextPaneSql_keyPressed(e);
	}
}
