package com.ralnetia.api;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.RalnetiaProperties;

import org.junit.Test;

import static org.junit.Assert.*;

public class BaseTypesTest
{
	@Test
	public void essExceptionCarriesWhatItsCallersRead()
	{
		// EssDomainStoreFile: code 1 means "no such object"
		EssException notFound = new EssException("Cannot get node", 1);
		assertEquals("Cannot get node", notFound.getMessage());
		assertEquals(1, notFound.getCode());
		assertEquals("Cannot get node", notFound.getNativeMessage());

		// EssOrbPluginDirect.ex_olap: an OLAP error keeps its number and the server's message
		EssException olap = new EssException(4, "OLAP Error(1051030): Busy", 1051030, "Busy");
		assertEquals(1051030, olap.getCode());
		assertEquals("Busy", olap.getNativeMessage());
		olap.setMessage("Cannot login. " + olap.getMessage());
		assertEquals("Cannot login. OLAP Error(1051030): Busy", olap.getMessage());
	}

	@Test
	public void shippedSettingsRunDirectModeOnThisMachine() throws EssException
	{
		RalnetiaProperties p = RalnetiaProperties.getInstance();
		assertTrue(p.getBooleanValue("service.olap.direct"));
		assertEquals("localhost", p.getStringValue("server.tcpip.host"));
		assertEquals(5001, p.getIntValue("server.tcpip.port"));
		assertEquals("file", p.getDomainStoreType());
		// an unset number throws, so callers such as EssNetClient keep their defaults
		try
		{
			p.getIntValue("olap.server.noSuchSetting");
			fail();
		}
		catch (EssException expected)
		{
		}
	}
}
