/*
 * A thread that hands its runnable to SwingUtilities.invokeLater and ends. The runnable itself
 * executes afterwards on the Swing event thread.
 */
package com.valtavan.ide.gex2;

import javax.swing.SwingUtilities;

final class InvokeLaterThread2 extends Thread
{
	private final Runnable delayExecute;
	
    InvokeLaterThread2(Runnable delayExecute) {
		this.delayExecute=delayExecute;
	}

	public void run(){
        try {
        	SwingUtilities.invokeLater( delayExecute);
        } catch(Exception e) {
        	e.printStackTrace();
        }
    }
}
