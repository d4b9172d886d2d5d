/*
 * Holds a signed-on domain's plugin, name and credentials and turns them into middle-tier calls.
 * Server lists come back from the domain store as names, each wrapped into an EssOlapServer that
 * keeps a reference to this domain and can read the user and password from it. A cube view is
 * opened by one plugin call that carries the stored credentials, and the returned handle is
 * wrapped with the same plugin.
 */
package com.ralnetia.api.domain;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssIterator;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.dataquery.EssCubeView;
import com.ralnetia.api.dataquery.IEssCubeView;
import com.ralnetia.api.datasource.EssOlapServer;
import com.ralnetia.api.datasource.IEssOlapServer;
import com.ralnetia.api.session.EssOrbPlugin;

/**
 * The domain a client signed on to, with the session's plugin and the user's credentials (the
 * calls that log in to an OLAP server take them).
 */
public class EssDomain implements IEssDomain
{
    /**
     * Every call made here goes through this plugin, so each one carries the plugin's session id.
     */
    private final EssOrbPlugin m_plugin;
    private final String m_name;
    private final String m_user;
    private final String m_password;

    public EssDomain(EssOrbPlugin plugin, String name, String user, String password)
    {
        m_plugin = plugin;
        m_name = name;
        m_user = user;
        m_password = password;
    }

    public EssOrbPlugin getPlugin()
    {
        return m_plugin;
    }

    public String getUserName()
    {
        return m_user;
    }

    public String getPassword()
    {
        return m_password;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * No call is made: each request returns a new object for the name, whether or not such a
     * server exists.
     */
    public IEssOlapServer getOlapServer(String name)
    {
        return new EssOlapServer(this, name);
    }

    public IEssIterator getChildObjects(EEssDomainObjectType type) throws EssException
    {
        String[] names = (String[]) m_plugin.invoke(13, m_name, type.getStoreType());   // getDomainStoreObjectNames
        // A null name list gives an empty iterator, not an error; each name becomes one server
        // object, in the order returned.
        Object[] servers = new Object[(names == null) ? 0 : names.length];
        for (int i = 0; i < servers.length; i++)
            servers[i] = new EssOlapServer(this, names[i]);
        return new EssIterator(servers);
    }

    public IEssCubeView openCubeView(String name, String olapServer, String application, String cube, boolean openAsUser,
                                     boolean autoExpand, boolean useConnPool, boolean statelessUse) throws EssException
    {
        // openCubeView(server, user, password, pool view, application, cube, as user, expand, pool, stateless)
        Integer view = (Integer) m_plugin.invoke(131073, olapServer, m_user, m_password, Boolean.FALSE, application, cube,
                                                 openAsUser, autoExpand, useConnPool, statelessUse);
        // The integer the middle tier returns names the view in later calls through this same
        // plugin.
        return new EssCubeView(m_plugin, view.intValue());
    }
}
