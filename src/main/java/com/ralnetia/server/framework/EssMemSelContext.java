package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.services.olap.main.EssMAPIException;

/**
 * A session's member selection: the cube's outline opened read-only for queries on an outline
 * connection of its own. Several openers of the same cube share it; it is counted so that the
 * last close closes it.
 */
public class EssMemSelContext
{
    private HASSession m_session;
    private Object m_conn;
    private long m_hOtl = 0;
    private int m_useCount = 0;
    private boolean m_spanRelSource = false;

    EssMemSelContext(HASSession session)
    {
        m_session = session;
    }

    /**
     * Queries then also reach the members kept in the cube's relational source.
     */
    public void setSpanRelSource(boolean spanRelSource)
    {
        m_spanRelSource = spanRelSource;
    }

    public void open() throws EssException
    {
        if (isOpen())
            return;
        try {
            // the query outline is opened through the data query service's connection handles
            EssOlapDataQueryService.initAPI(EssOrbPluginDirect.s_engCxt.config);
        }
        catch (EssMAPIException e) {
            throw EssOrbPluginDirect.ex_olap(null, e);
        }
        String app = m_session.getActualAppName();
        String cube = m_session.getActualCubeName();
        Object conn = EssOlapMetaDataService.openOutlineConnection(m_session.getActualOlapServerName(),
            m_session.getUserName(), m_session.getOlapPassword(), false, app, cube);
        try {
            if (m_spanRelSource)
                EssOlapMainService.spanRelationalSource(EssOlapDataQueryService.getMainContextHandle(conn), true);
            m_hOtl = EssOlapMetaDataService.openOutlineQuery(conn, app, cube, cube, true, false);
        }
        catch (Exception e) {
            EssOlapMetaDataService.closeOutlineConnection(conn, false);
            throw EssOrbPluginDirect.ex_olap(null, e);
        }
        m_conn = conn;
    }

    public boolean isOpen()
    {
        return m_conn != null;
    }

    /**
     * Closes the query outline and its connection; the use count starts again at 0.
     *
     * @param reportErrors  throw the server's refusal instead of passing it by (not when the
     *                      session is being cleaned up)
     */
    public void close(boolean reportErrors) throws EssException
    {
        if (m_conn == null)
            return;
        Object conn = m_conn;
        m_conn = null;
        m_useCount = 0;
        try {
            try {
                EssOlapMetaDataService.closeOutlineQuery(conn, m_hOtl, false);
            }
            finally {
                EssOlapMetaDataService.closeOutlineConnection(conn, false);
            }
        }
        catch (EssException e) {
            if (reportErrors)
                throw e;
        }
        finally {
            m_hOtl = 0;
        }
    }

    public Object getConnection()
    {
        return m_conn;
    }

    public long getHandle()
    {
        return m_hOtl;
    }

    public void incrementUseCount()
    {
        m_useCount++;
    }

    public void decrementUseCount()
    {
        if (m_useCount > 0)
            m_useCount--;
    }

    public int getUseCount()
    {
        return m_useCount;
    }
}
