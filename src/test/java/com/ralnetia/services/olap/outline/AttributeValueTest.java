/*
 * Checks that EssAttributeValue.getObject returns a Date, Double, String or null according to the
 * data type. Also checks that EssOtlMemberInfo.copy gives the copy its own attribute.
 */
package com.ralnetia.services.olap.outline;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Attribute values as the server hands them on (getObject by data type) and as member infos copy
 * them.
 */
public class AttributeValueTest
{
	@Test
	public void valueObjectFollowsTheDataType()
	{
		// Data type 11 turns the long 86400 into a Date of 86,400,000 ms, so the long counts
		// seconds.
		assertEquals(new Date(86400000L), new EssAttributeValue((short) 11, false, null, 0, 86400L).getObject());
		assertEquals(Double.valueOf(2.5), new EssAttributeValue((short) 8, false, null, 2.5, 0).getObject());
		assertEquals("Red", new EssAttributeValue((short) 10, false, "Red", 0, 0).getObject());
		assertNull(EssAttributeValue.NULLATTRIBUTEVALUE.getObject());
	}

	@Test
	public void memberInfoCopyHasItsOwnAttribute()
	{
		EssOtlMemberInfo info = new EssOtlMemberInfo();
		info.getAttribute().setDataType((short) 10);
		info.getAttribute().setStrData("Red");
		EssOtlMemberInfo copy = info.copy();
		// Changing the copy's string leaves the original "Red", so the two do not share an
		// attribute object.
		copy.getAttribute().setStrData("Blue");
		assertEquals("Red", info.getAttribute().getStrData());
		assertEquals((short) 10, copy.getAttribute().getDataType());
	}
}
