/*
 * Passes every key-typed event to the SheetExport it was built with, through that sheet's
 * handleKeyTyped.
 */
package com.valtavan.ide.msr;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SheetExportKeyAdapter extends KeyAdapter {
	SheetExport sheet;

	SheetExportKeyAdapter(SheetExport sheet) {
		this.sheet = sheet;
	}

	public void keyTyped(KeyEvent ke) {
		sheet.handleKeyTyped(ke);
	}
}
