package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssOutlineProperties;

/**
 * The outline a session has open for browsing or editing: an outline connection of its own
 * (EssOlapMetaDataService.openOutlineConnection) and the outline opened on it, for the session's
 * actual server, application and cube. The properties set before open say which outline and how.
 */
public class EssOtlConnectionContext
{
    private HASSession m_session;
    private Object m_conn;
    private long m_hOtl = 0;
    private String m_appName;
    private String m_cubeName;

    private String m_otlName;
    private boolean m_readOnly;
    private boolean m_temp;
    private EssOutlineProperties m_props;

    EssOtlConnectionContext(HASSession session)
    {
        m_session = session;
    }

    /**
     * Says which outline the next open opens.
     *
     * @param otlName   the outline object; null for the cube's own outline
     * @param readOnly  open without locking the outline on the server
     * @param temp      make a new outline from props instead of opening a stored one
     * The other flags (as text, shared database, shared, remote) are options of the native outline
     * library; the Java route opens every outline the same way.
     */
    public void setProperties(String otlName, boolean readOnly, boolean temp, boolean asTxt, boolean sharedDb,
                              EssOutlineProperties props, boolean isShared, boolean isRemote)
    {
        m_otlName = otlName;
        m_readOnly = readOnly;
        m_temp = temp;
        m_props = props;
    }

    /**
     * Opens the outline, closing the one open before. A stored outline that is not read-only is
     * locked on the server.
     */
    public void open() throws EssException
    {
        close(true);
        m_appName = m_session.getActualAppName();
        m_cubeName = m_session.getActualCubeName();
        Object conn = EssOlapMetaDataService.openOutlineConnection(m_session.getActualOlapServerName(),
            m_session.getUserName(), m_session.getOlapPassword(), false, m_appName, m_cubeName);
        try {
            m_hOtl = EssOlapMetaDataService.openOutline(conn, m_appName, m_cubeName,
                (m_otlName != null) ? m_otlName : m_cubeName, !m_readOnly, m_readOnly, true, m_temp, m_props, false);
        }
        catch (EssException e) {
            EssOlapMetaDataService.closeOutlineConnection(conn, false);
            throw e;
        }
        m_conn = conn;
    }

    public boolean isOpen()
    {
        return m_conn != null;
    }

    /**
     * Closes the outline and its connection.
     *
     * @param unlock  release the outline's lock on the server (not when the client keeps working on it)
     */
    public void close(boolean unlock) throws EssException
    {
        if (m_conn == null)
            return;
        Object conn = m_conn;
        m_conn = null;
        try {
            EssOlapMetaDataService.closeOutline(conn, m_hOtl, m_appName, m_cubeName, unlock, false);
        }
        finally {
            m_hOtl = 0;
            EssOlapMetaDataService.closeOutlineConnection(conn, false);
        }
    }

    /**
     * @return the outline connection (null when closed)
     */
    public Object getConnection()
    {
        return m_conn;
    }

    /**
     * @return the handle of the open outline
     */
    public long getHandle()
    {
        return m_hOtl;
    }
}
