package com.brinera.dsf.server.framework;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * A pool of JDBC connections to one database. The connections do not commit on their own:
 * the borrower commits or rolls back, or the pool commits when a connection comes back
 * if it is made so.
 */
public class DsfRdbmsConnPool extends DsfConnPool
{
    /* Member variables */
    private String m_url;
    private String m_user;
    private String m_password;
    private boolean m_commitOnRelease;
    private int m_isolation;

    /**
     * Opens the pool.
     *
     * @param   i_url               JDBC URL of the database.
     * @param   i_user              Database user.
     * @param   i_password          Password of the user.
     * @param   i_capacity          Number of connections.
     * @param   i_commitOnRelease   Whether a connection is committed when it comes back.
     * @param   i_isolation         Transaction isolation of the connections (java.sql.Connection
     *                              TRANSACTION_* value), or -1 for the driver's own.
     */
    public DsfRdbmsConnPool(String i_url, String i_user, String i_password, int i_capacity,
                            boolean i_commitOnRelease, int i_isolation) throws Exception
    {
        m_url = i_url;
        m_user = i_user;
        m_password = i_password;
        m_commitOnRelease = i_commitOnRelease;
        m_isolation = i_isolation;
        try
        {
            open(i_capacity);
        }
        catch (Exception e)
        {
            close();
            throw e;
        }
    }

    protected Object openConnection() throws Exception
    {
        Connection conn = DriverManager.getConnection(m_url, m_user, m_password);
        conn.setAutoCommit(false);
        if (m_isolation >= 0)
            conn.setTransactionIsolation(m_isolation);
        return conn;
    }

    protected void closeConnection(Object i_conn) throws Exception
    {
        ((Connection) i_conn).close();
    }

    protected void connectionReleased(Object i_conn) throws Exception
    {
        Connection conn = (Connection) i_conn;
        if (m_commitOnRelease && !conn.isClosed())
            conn.commit();
    }
}
