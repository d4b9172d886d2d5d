package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssCubeViewProperties;
import com.ralnetia.services.olap.main.Connection;

/**
 * A session's cube view: a grid connection (EssOlapDataQueryService.openConnection) to the
 * session's actual server, application and cube, and the cube view properties set on it.
 */
public class EssCubeViewConnectionContext
{
    private HASSession m_session;
    private Object m_conn;
    private EssCubeViewProperties m_props;

    EssCubeViewConnectionContext(HASSession session)
    {
        m_session = session;
    }

    /**
     * Opens the grid connection. The first open reads the grid's options as the view's
     * properties; opening again (after the server dropped the login) sets the kept properties on
     * the new connection.
     */
    public void open() throws EssException
    {
        if (isOpen())
            return;
        Connection mainConnection = m_session.getMainContext(false).getMainConnection();
        Object conn;
        try {
            conn = EssOlapDataQueryService.openConnection(m_session.getActualOlapServerName(),
                m_session.getActualAppName(), false, m_session.getActualCubeName(), m_session.getUserName(),
                m_session.getOlapPassword(), 0, 0, false, false, mainConnection);
        }
        catch (Exception e) {
            throw EssOrbPluginDirect.ex_olap(null, e);
        }
        try {
            if (m_props == null)
                m_props = m_session.getOrbPlugin().getCubeViewProperties(conn);
            else
                m_session.getOrbPlugin().setCubeViewProperties(conn, m_props, null);
        }
        catch (EssException e) {
            closeConnection(conn, false);
            throw e;
        }
        m_conn = conn;
    }

    public boolean isOpen()
    {
        return m_conn != null;
    }

    /**
     * Closes the grid connection; the view's properties go with it (a view opened later starts
     * from the grid's own options).
     *
     * @param reportErrors  throw the server's refusal instead of passing it by
     */
    public void close(boolean reportErrors) throws EssException
    {
        if (m_conn == null)
            return;
        Object conn = m_conn;
        m_conn = null;
        m_props = null;
        closeConnection(conn, reportErrors);
    }

    private static void closeConnection(Object conn, boolean reportErrors) throws EssException
    {
        try {
            EssOlapDataQueryService.closeConnection(conn);
        }
        catch (Exception e) {
            if (reportErrors)
                throw EssOrbPluginDirect.ex_olap(null, e);
        }
    }

    public Object getConnection()
    {
        return m_conn;
    }

    public EssCubeViewProperties getCubeViewProperties()
    {
        return m_props;
    }

    public void setCubeViewProperties(EssCubeViewProperties props)
    {
        m_props = props;
    }
}
