/*
 * Checks that DsfResourceBundle fills message patterns with an argument array or a single
 * argument. It then checks that DsfSessionManager refuses with the bundle's texts when it has no
 * free slot, when a session was deleted and when an index lies past the last slot. The last test
 * checks that each id maps back to its slot while its higher bits differ between sessions.
 */
package com.brinera.dsf.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinera.dsf.api.DsfException;

import org.junit.Test;

public class DsfResourceBundleTest
{
    @Test
    public void requestLineIsFilledWithItsArguments() throws Exception
    {
        // As the request log of the OLAP server fills it.
        assertEquals("Mon TCP/IP request signOn by user admin from client-host: doPost",
                     DsfResourceBundle.sm_getString("HAS_request_msg_with_host",
                         new Object[] {"Mon", "TCP/IP", "signOn", "admin", "client-host", "doPost"}));
        // The single-argument overload fills the pattern with just the server name.
        assertEquals("The analytic server olap1 cannot report its licence details.",
                     DsfResourceBundle.sm_getString("Analytic_Server_doesnt_support_GetLicenseInfoEx", "olap1"));
    }

    @Test
    public void sessionManagerRefusesWithBundleTexts() throws Exception
    {
        // With one slot, the second createSession finds no free slot.
        DsfSessionManager mgr = new DsfSessionManager(1);
        int id = mgr.createSession("admin", "cxt");
        assertEquals("cxt", mgr.getSession(id));
        try
        {
            mgr.createSession("guest", null);
            fail("no free slot");
        }
        catch (DsfException e)
        {
            assertEquals("The limit of allowed connections is reached.", e.getMessage());
        }
        // After deletion the freed slot's old id must stay invalid, just like an id one past it.
        mgr.deleteSession(id);
        // the deleted session, and an index past the last slot
        for (int bad : new int[] {id, id + 1})
        {
            try
            {
                mgr.getSession(bad);
                fail("deleted");
            }
            catch (DsfException e)
            {
                assertEquals("Invalid session id. The client may have signed on to another run of the server than the one serving now.",
                             e.getMessage());
            }
        }
    }

    @Test
    public void sessionIdsAreNotTheirNeighboursPlusOne() throws Exception
    {
        // Slots are handed out lowest first, as getSessIndexFromSessId returning i for the i-th
        // session shows.
        DsfSessionManager mgr = new DsfSessionManager(64);
        java.util.Set<Integer> keys = new java.util.HashSet<Integer>();
        for (int i = 0; i < 64; i++)
        {
            int id = mgr.createSession("u" + i, i);
            assertEquals(i, mgr.getSessIndexFromSessId(id));
            assertEquals(i, mgr.getSession(id));
            // Shifting by 20 keeps only the bits above the low 20. Across 64 sessions at least two
            // distinct values must appear.
            keys.add(id >> 20);
        }
        assertTrue("the bits above the slot index are the same in every id", keys.size() > 1);
    }
}
