package com.ralnetia.api.datasource;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssIterator;
import com.ralnetia.api.base.IEssIterator;
import com.ralnetia.api.domain.EssDomain;

import java.util.Locale;

/**
 * An OLAP server of the client API: connect is the session's main login to it on the middle
 * tier, whose context handle the calls on its applications and cubes pass.
 */
public class EssOlapServer implements IEssOlapServer
{
    private final EssDomain m_domain;
    private final String m_name;
    private long m_hCtx;
    private boolean m_caching;
    private String[] m_applications;

    public EssOlapServer(EssDomain domain, String name)
    {
        m_domain = domain;
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    EssDomain getDomain()
    {
        return m_domain;
    }

    public void connect() throws EssException
    {
        // essMainLogin(server, access token, admin login, shut down, switch server, unicode, locale)
        long[] login = (long[]) m_domain.getPlugin().invoke(65537, m_name, null, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                                                            Boolean.FALSE, Locale.getDefault().toString());
        m_hCtx = login[1];
        m_applications = null;
    }

    public boolean isConnected()
    {
        return m_hCtx != 0;
    }

    /**
     * @return  The context handle of the login.
     * @exception EssException  not connected
     */
    long getContext() throws EssException
    {
        if (m_hCtx == 0)
            throw new EssException("Not connected to the OLAP server " + m_name);
        return m_hCtx;
    }

    public void disconnect() throws EssException
    {
        m_domain.getPlugin().invoke(65539, 0L, getContext(), 0);          // essMainLogout
        m_hCtx = 0;
    }

    public IEssIterator getApplications() throws EssException
    {
        String[] names = m_applications;
        if (names == null || !m_caching)
            names = (String[]) m_domain.getPlugin().invoke(65561, getContext());   // essMainListApplications
        m_applications = names;
        Object[] apps = new Object[names.length];
        for (int i = 0; i < apps.length; i++)
            apps[i] = new EssOlapApplication(this, names[i]);
        return new EssIterator(apps);
    }

    public IEssOlapApplication getApplication(String name)
    {
        return new EssOlapApplication(this, name);
    }

    public boolean isClientCachingEnabled()
    {
        return m_caching;
    }

    public void setClientCachingEnabled(boolean enabled)
    {
        m_caching = enabled;
    }
}
