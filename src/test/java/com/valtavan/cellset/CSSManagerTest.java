/*
 * Points CSSManager at a temporary folder with caching off, stores a red bold style named hot,
 * saves it and checks that it is read back from the file.
 */
package com.valtavan.cellset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSSManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * CSSManager keeps its path and cache flag in static state, so they are reset after each test.
	 */
	@After
	public void reset() {
		CSSManager.setPath(null);
		CSSManager.setCached(false);
	}

	// The web views change the shared style sheet and save it; without the cache the saved file
	// is read again.
	@Test
	public void savedStyleIsReadBack() {
		CSSManager.setPath(tmp.getRoot().getPath());
		CSSManager.setCached(false);
		assertNull(CSSManager.getCSS().getCellStyle("hot"));
		CellStyle style = new CellStyle();
		style.fill("color:#FF0000;font-weight:bold");
		CSSManager.getCSS().setCellStyle("hot", style);
		CSSManager.saveCSS();

		CellStyle read = CSSManager.getCSS().getCellStyle("hot");
		// The mask keeps only the RGB bits, so any higher byte in the stored color does not affect
		// the check.
		assertEquals(0xFF0000, read.getForeColor(0) & 0xFFFFFF);
		assertEquals(read.getForeColor(0), new CSSManager().getCSS(CSSManager.CSS_FILE, null).getCellStyle("hot").getForeColor(0));
	}
}
