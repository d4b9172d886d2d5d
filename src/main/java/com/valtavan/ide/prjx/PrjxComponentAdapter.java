/*
 * Resets the current property bar's text window whenever the main frame is moved or resized.
 */
package com.valtavan.ide.prjx;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PrjxComponentAdapter extends ComponentAdapter {
    private final PRJX outer;
    
	PrjxComponentAdapter(PRJX prjx) {
		super();
		outer = prjx;
	}
	
    public void componentMoved(ComponentEvent e) {
    	GVPrjx.toolBarProperty.resetTextWindow();
	}	
	
	public void componentResized(ComponentEvent e) {
		GVPrjx.toolBarProperty.resetTextWindow();
	}
}
