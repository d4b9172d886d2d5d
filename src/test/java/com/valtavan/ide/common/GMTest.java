package com.valtavan.ide.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtavan.common.Matrix;
import com.valtavan.dm.Sequence;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Clipboard text becomes a paste matrix, and column display formats are kept in the
 * configuration file, as the value table and the grid editors use them.
 */
public class GMTest {
	@Test
	public void spreadsheetTextBecomesAMatrix() {
		// A spreadsheet copy ends with a line break and may have ragged rows.
		Matrix m = GM.string2Matrix("a\tb\r\nc\r\n");
		assertEquals(2, m.getRowSize());
		assertEquals(2, m.getColSize());
		assertEquals("b", m.get(0, 1));
		assertEquals("c", m.get(1, 0));
		assertNull(m.get(1, 1));
		assertEquals("", GM.string2Matrix("\t").get(0, 1));
	}

	@Test
	public void equalMembersAreFormattedAlike() {
		// A sequence holding the same number twice shows both in the same form.
		Sequence s = new Sequence();
		s.add(new Double(1.0E7));
		s.add(new Double(1.0E7));
		assertEquals("[10000000,10000000]", GM.renderValueText(s));
	}

	@Test
	public void columnFormatsSurviveReload() throws Exception {
		GV.installDirectory = Files.createTempDirectory("ide").toFile().getPath();
		String file = GM.getAbsolutePath(ConfigFile.USER_FILE);
		ConfigFile.setFileName(file);
		GM.saveFormat("amount", "#,##0.00");
		GM.saveFormat("day", "yyyy-MM-dd");
		GM.saveFormat("amount", "0.0");
		ConfigFile.getConfigFile().save();

		ConfigFile.setFileName(file);
		assertEquals("0.0", GM.getColumnFormat("amount"));
		assertEquals("yyyy-MM-dd", GM.getColumnFormat("day"));
		GM.saveFormat("day", "");
		assertNull(GM.getColumnFormat("day"));
		assertNull(GM.getColumnFormat("other"));
	}
}
