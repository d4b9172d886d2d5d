package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Location aliases of a database: for each alias the host, application, database and user it
 * stands for.
 */
public class EssLocationAlias implements Serializable
{
    private short m_listCount;
    private String[] m_aliasNames;
    private String[] m_hostNames;
    private String[] m_appNames;
    private String[] m_dbNames;
    private String[] m_userNames;

    /**
     * For the wire layout (EssStructLayout), which sets the fields.
     */
    private EssLocationAlias()
    {
    }

    public EssLocationAlias(Short listCount, String[] aliasNames, String[] hostNames, String[] appNames,
                            String[] dbNames, String[] userNames)
    {
        m_listCount = (listCount == null) ? 0 : listCount.shortValue();
        m_aliasNames = aliasNames;
        m_hostNames = hostNames;
        m_appNames = appNames;
        m_dbNames = dbNames;
        m_userNames = userNames;
    }

    public short getListCount()
    {
        return m_listCount;
    }

    public String[] getAliasNames()
    {
        return m_aliasNames;
    }

    public String[] getHostNames()
    {
        return m_hostNames;
    }

    public String[] getAppNames()
    {
        return m_appNames;
    }

    public String[] getDbNames()
    {
        return m_dbNames;
    }

    public String[] getUserNames()
    {
        return m_userNames;
    }
}
