package com.brinera.dsf.server.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/**
 * The pool as the RDBMS domain store opens and uses it (capacity, no commit on release, type -1).
 */
public class DsfRdbmsConnPoolTest
{
    @Test
    public void lendsWaitsReopensAndTakesBackH2Connections() throws Exception
    {
        DsfConnPool pool = new DsfRdbmsConnPool("jdbc:h2:mem:dsfpool", "sa", "", 1, false, -1);
        Connection conn = (Connection) pool.getConnection();
        assertFalse(conn.getAutoCommit());

        // The only connection is lent: the next borrower waits until it comes back.
        FutureTask<Object> next = new FutureTask<Object>(pool::getConnection);
        new Thread(next).start();
        try
        {
            next.get(300, TimeUnit.MILLISECONDS);
            fail("lent twice");
        }
        catch (TimeoutException expected)
        {
        }
        pool.releaseConnection(conn);
        assertSame(conn, next.get(5, TimeUnit.SECONDS));

        // A lent connection found closed is replaced, and the new one is taken back.
        conn.close();
        Connection fresh = (Connection) pool.reOpenConnection(conn, false);
        assertFalse(fresh.isClosed());
        pool.releaseConnection(fresh);
        assertSame(fresh, pool.getConnection());

        pool.close();
        assertTrue(fresh.isClosed());
    }

    @Test
    public void aConnectionNotReplacedStaysLentAndUsable() throws Exception
    {
        DsfConnPool pool = new DsfRdbmsConnPool("jdbc:h2:mem:dsfrefuse;DB_CLOSE_DELAY=-1", "sa", "", 1, false, -1);
        Connection conn = (Connection) pool.getConnection();
        // For a while the database takes no new connection with the pool's password.
        conn.createStatement().execute("ALTER USER SA SET PASSWORD 'other'");
        try
        {
            pool.reOpenConnection(conn, true);
            fail("opened with a refused password");
        }
        catch (SQLException expected)
        {
        }
        conn.createStatement().execute("ALTER USER SA SET PASSWORD ''");
        pool.releaseConnection(conn);
        assertFalse(((Connection) pool.getConnection()).isClosed());
        pool.close();
    }
}
