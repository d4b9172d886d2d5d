/*
 * Drives the static HASSessionManager with Client sessions. They are registered to get distinct
 * ids, borrowed by id, and destroyed either forced or not. Sessions left idle past the timeout
 * must end, while borrowed ones must stay. The manager's state is static and shared, so @After
 * resets the timeout and force-destroys every session still held.
 */
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssSession;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Sessions kept by the manager as the server framework uses it: registered at sign-on, borrowed
 * and returned around each call, destroyed at sign-off or after their idle time.
 */
public class HASSessionManagerTest
{
    /** A signed-on client as the manager sees it. */
    private static class Client extends ManageableSession
    {
        /**
         * Set when the manager closes the session, so the tests can see that it ended.
         */
        boolean closed;

        public ESessionType getType()
        {
            return ESessionType.JAPI;
        }

        public EssSession getSessionInfo()
        {
            return new EssSession(getStringSessionID(), "admin", "ralnetia");
        }

        protected void close()
        {
            closed = true;
        }
    }

    @After
    public void endSessions() throws EssException
    {
        // The timeout is static, so the value set by the idle test must not carry into the next
        // test.
        HASSessionManager.s_sessionTimeout = 0;
        for (ManageableSession s : HASSessionManager.getAllSessions())
            HASSessionManager.destroySession(s, true);
    }

    @Test
    public void sessionsAreFoundByTheirIdUntilSignOff() throws Exception
    {
        Client a = new Client();
        Client b = new Client();
        String sidA = HASSessionManager.registerSession(a);
        String sidB = HASSessionManager.registerSession(b);
        assertNotEquals(sidA, sidB);
        assertNotEquals(a.getSessionID(), b.getSessionID());

        // Borrowing marks the session as in use, which is why the non-forced destroy below must
        // throw.
        assertSame(a, HASSessionManager.borrowSession(sidA));
        assertTrue(Arrays.asList(HASSessionManager.getAllSessions()).containsAll(Arrays.asList(a, b)));
        try
        {
            // Another request uses it: only a forced destroy (sign-off from within the call) ends it.
            HASSessionManager.destroySession(a, false);
            fail();
        }
        catch (EssException e)
        {
        }
        // A forced destroy ends the session even while it is borrowed and closes it.
        HASSessionManager.destroySession(a, true);
        assertTrue(a.closed);
        try
        {
            // A destroyed session's id is no longer found, so borrowing it throws.
            HASSessionManager.borrowSession(sidA);
            fail();
        }
        catch (EssException e)
        {
        }
        // Returning null is expected not to throw, and b is still found afterwards.
        HASSessionManager.returnSession(null);
        assertSame(b, HASSessionManager.borrowSession(sidB));
    }

    @Test
    public void idleSessionsEndAfterTheTimeoutButBorrowedOnesStay() throws Exception
    {
        Client busy = new Client();
        Client idle = new Client();
        String sidBusy = HASSessionManager.registerSession(busy);
        HASSessionManager.registerSession(idle);
        HASSessionManager.borrowSession(sidBusy);
        // With a timeout of 1 and a sleep of 1.1 seconds, the idle session is expected to have
        // ended by the next getAllSessions call. The borrowed session stays.
        HASSessionManager.s_sessionTimeout = 1;
        Thread.sleep(1100);

        assertEquals(Arrays.asList(busy), Arrays.asList(HASSessionManager.getAllSessions()));
        assertTrue(idle.closed);
        assertFalse(busy.closed);
    }
}
