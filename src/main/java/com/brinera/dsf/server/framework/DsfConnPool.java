package com.brinera.dsf.server.framework;

import com.brinera.dsf.api.DsfException;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of connections of a fixed size. All connections are opened when the pool is made.
 * A caller borrows a connection with getConnection() and gives it back with releaseConnection();
 * when all are lent, getConnection() waits until one comes back.
 * Subclasses say how a connection is opened, given back and closed.
 */
public abstract class DsfConnPool
{
    /* Member variables */
    private List m_free = new ArrayList();
    private List m_lent = new ArrayList();
    private boolean m_closed = false;

    /**
     * Opens a new connection for the pool.
     */
    protected abstract Object openConnection() throws Exception;

    /**
     * Closes a connection of the pool.
     */
    protected abstract void closeConnection(Object i_conn) throws Exception;

    /**
     * Called when a connection comes back to the pool, before it is lent again.
     */
    protected abstract void connectionReleased(Object i_conn) throws Exception;

    /**
     * Opens the given number of connections.
     *
     * @param   i_capacity  Number of connections in the pool.
     */
    protected void open(int i_capacity) throws Exception
    {
        for (int i = 0; i < i_capacity; ++i)
            m_free.add(openConnection());
    }

    /**
     * Lends a connection, waiting until one is free.
     *
     * @return  The connection.
     * @exception   DsfException   Thrown if the pool is closed.
     */
    public synchronized Object getConnection() throws Exception
    {
        while (m_free.isEmpty() && !m_closed)
            wait();
        if (m_closed)
            throw new DsfException("The connection pool is closed.");
        Object conn = m_free.remove(m_free.size() - 1);
        m_lent.add(conn);
        return conn;
    }

    /**
     * Takes back a lent connection.
     *
     * @param   i_conn  The connection.
     * @exception   DsfException   Thrown if the connection is not lent by this pool.
     */
    public synchronized void releaseConnection(Object i_conn) throws Exception
    {
        if (!m_lent.remove(i_conn))
            throw new DsfException("The connection is not lent by this pool.");
        try
        {
            connectionReleased(i_conn);
        }
        finally
        {
            m_free.add(i_conn);
            notifyAll();
        }
    }

    /**
     * Puts a new connection in the place of a lent one; the new one stays lent. If no new one
     * opens, the old one stays lent and is not closed.
     *
     * @param   i_conn          The lent connection.
     * @param   i_blowOldConn   Whether the old connection is closed.
     * @return  The new connection.
     * @exception   DsfException   Thrown if the connection is not lent by this pool.
     */
    public synchronized Object reOpenConnection(Object i_conn, boolean i_blowOldConn) throws Exception
    {
        int index = m_lent.indexOf(i_conn);
        if (index < 0)
            throw new DsfException("The connection is not lent by this pool.");
        Object conn = openConnection();
        if (i_blowOldConn)
        {
            try
            {
                closeConnection(i_conn);
            }
            catch (Exception e)
            {
                DsfLoggingService.sm_logDebug(e.getMessage());
            }
        }
        m_lent.set(index, conn);
        return conn;
    }

    /**
     * Closes every connection, lent or free. Waiting and later borrowers get an error.
     */
    public synchronized void close() throws Exception
    {
        m_closed = true;
        notifyAll();
        List all = new ArrayList(m_free);
        all.addAll(m_lent);
        m_free.clear();
        m_lent.clear();
        Exception error = null;
        for (int i = 0; i < all.size(); ++i)
        {
            try
            {
                closeConnection(all.get(i));
            }
            catch (Exception e)
            {
                error = e;
            }
        }
        if (error != null)
            throw error;
    }
}
