/*
 * Checks that cell type codes resolve to the shared EssDatatype constants, so comparing types with
 * == holds. It also checks that only member-with-info cells accept extra fields, and that grid
 * options set by numeric code read back through both the typed getters and getOption.
 */
package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.grid.exception.EssInvalidOptionException;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Cell types as the grid conversions compare them (==), and grid options by the codes the cube
 * view properties are sent with.
 */
public class GridValueTypesTest
{
	@Test
	public void cellTypeCodesGiveTheSameInstance() throws Exception
	{
		// Identity is asserted, not equality: code 22 must give the MEMBERwINFO constant itself,
		// and code 24 has no type and ends in EssInvalidOptionException.
		assertSame(EssDatatype.STRINGEX, new EssGValue("Qtr1", EssDatatype.STRINGEX).getCellType());
		assertSame(EssDatatype.MEMBERwINFO, new EssGValue("East", (short) 22).getCellType());
		try {
			new EssGValue("x", (short) 24).getCellType();
			fail();
		} catch (EssInvalidOptionException expected) {
		}
	}

	@Test
	public void onlyMemberWithInfoCellsCarryFields() throws Exception
	{
		// With code 22 the member info 5 is kept; the same arguments with code 10 fail with
		// InstantiationException.
		EssGValueWithFields cell = new EssGValueWithFields(0, "East", (short) 22, 5, (short) 2);
		assertEquals(5, cell.getMbrInfo());
		try {
			new EssGValueWithFields(0, "East", (short) 10, 5, (short) 2);
			fail();
		} catch (InstantiationException expected) {
		}
	}

	@Test
	public void gridOptionsByCode() throws Exception
	{
		EssGGridOption opt = new EssGGridOption();
		opt.setOption((short) 6, Boolean.TRUE);
		opt.setOption((short) 1, Integer.valueOf(3));
		opt.setOption((short) 11, "Long Names");
		assertTrue(opt.getOptionSupressMissing());
		assertFalse(opt.getOptionSupressZeros());
		assertEquals(3, opt.getOptionDrillLevel().getValue());
		// The drill level went in as an Integer but comes back as a Short, so comparing against
		// Integer 3 would fail.
		assertEquals(Short.valueOf((short) 3), opt.getOption((short) 1));
		assertEquals("Long Names", opt.getOption((short) 11));
		try {
			// Code 12 is not an option here, so the lookup throws instead of returning null.
			opt.getOption((short) 12);
			fail();
		} catch (EssInvalidOptionException expected) {
		}
	}
}
