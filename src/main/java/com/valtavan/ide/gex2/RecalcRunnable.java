/*
 * Recalculates a whole sheet. It commits any open cell edit, resets the environment and
 * parameters, and recalculates the session, then repaints and refreshes.
 */
package com.valtavan.ide.gex2;

import com.valtavan.ide.common.GM;

class RecalcRunnable implements Runnable
{
	private final SheetGex sheet;

	RecalcRunnable(SheetGex sheet) {
		this.sheet = sheet;
	}

	public void run() {
		try {
			sheet.gexControl.contentView.submitEditor();
			sheet.setSuspended(true);
			sheet.resetEnv();
			sheet.gexControl.gex.getDataCalc().setParamToContext();
			GVGex.session.recalculate();
			sheet.gexControl.repaint();
			sheet.refresh();
		} catch(Exception x) {
			GM.showException(x);
		} finally {
			// The finally block runs on every exit, including a failure shown by showException, so
			// the sheet does not stay suspended.
			sheet.setSuspended(false);
		}
	}
}
