/*
 * A thread whose run only queues the given runnable on the Swing event thread with invokeLater.
 * The work therefore runs later on that thread, not on this one.
 */
package com.valtavan.ide.gex2;

import javax.swing.SwingUtilities;

class DelayInvokeThread extends Thread
{
	private final SheetGex sheet;
	private final Runnable delayExecute;
	
	DelayInvokeThread(SheetGex sheet, Runnable delayExecute) {
		this.sheet = sheet;
		this.delayExecute = delayExecute;
	}

	public void run(){
        try {
        	SwingUtilities.invokeLater( delayExecute);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
}
