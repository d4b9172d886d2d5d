/*
 * Declares one callback that takes a row of values and may fail with an I/O error.
 */
package com.valtavan.dm;

import java.io.IOException;

interface LineWriter {
	
	public void writeLine(Object []values) throws IOException;

}
