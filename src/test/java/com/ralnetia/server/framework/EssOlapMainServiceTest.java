/*
 * Runs the main OLAP service against a LoopbackPeer that answers as the server. The test
 * initialises an instance, logs in, lists applications and sets the active database, and checks
 * what the peer received. It then ends the instance and expects the context and instance handles
 * to be refused.
 */
package com.ralnetia.server.framework;

import com.ralnetia.services.olap.main.EssINIT;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.main_direct.EssNetRequest;
import com.ralnetia.services.olap.main.main_direct.LoopbackPeer;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The main service on handles, against a loopback peer that answers as the OLAP server.
 */
public class EssOlapMainServiceTest
{
    private final LoopbackPeer peer;

    public EssOlapMainServiceTest() throws Exception
    {
        peer = new LoopbackPeer();
        // The reply for request 12002 carries a count of two and the names Sample and Demo, which
        // ListApplications is expected to return.
        peer.replies.put(12002, p -> new Object[] { 4, (short) 2, 10, "Sample", 10, "Demo" });
    }

    @After
    public void stopPeer() throws Exception
    {
        peer.close();
    }

    @Test
    public void loginListsApplicationsAndSetsActiveUntilTheInstanceEnds() throws Exception
    {
        long hInst = EssOlapMainService.Init(new EssINIT());
        long hCtx = EssOlapMainService.Login(hInst, peer.serverName(), "admin", "password").getHCtx();

        assertArrayEquals(new String[] { "Sample", "Demo" }, EssOlapMainService.ListApplications(hCtx));
        // The peer records each request by its number; element 2 of the recorded request 10011 is
        // the database name passed to SetActive.
        assertEquals(3, EssOlapMainService.SetActive(hCtx, "Sample", "Basic"));
        assertEquals("Basic", peer.request(10011).get(2));

        // Term logs out what is still logged in under the instance; the handles then name nothing.
        EssOlapMainService.Term(hInst);
        // Request 10001 is recorded when Term logs out, and its login id is checked.
        assertEquals(77, ((EssNetRequest) peer.request(10001).get(0)).getReqLoginid());
        assertInvalid(() -> EssOlapMainService.ListApplications(hCtx));
        assertInvalid(() -> EssOlapMainService.Login(hInst, peer.serverName(), "admin", "password"));
    }

    /**
     * A functional interface that may throw the checked EssMAPIException, which a Runnable lambda
     * could not.
     */
    private interface Call
    {
        void run() throws EssMAPIException;
    }

    /**
     * Runs the call and expects EssMAPIException with error number 1100036, the number the tests
     * expect for a handle that names nothing.
     */
    private static void assertInvalid(Call call)
    {
        try
        {
            call.run();
            fail();
        }
        catch (EssMAPIException e)
        {
            assertEquals(1100036, e.getErrorNo());
        }
    }
}
