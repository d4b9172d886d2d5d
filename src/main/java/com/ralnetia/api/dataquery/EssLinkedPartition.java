package com.ralnetia.api.dataquery;

import java.util.Date;

/**
 * A linked partition found on cells by drill or link: besides the linked object it names the
 * server, application and database of the other cube and the user to connect with.
 */
public class EssLinkedPartition extends EssLinkedObject
{
    private String m_userName;
    private String m_password;
    private String m_server;
    private String m_application;
    private String m_database;
    private String[] m_areas;

    public EssLinkedPartition(int id, int type, String description, String objectName, String owner,
            Date date, String[] memberCombination, String userName, String password, String server,
            String application, String database, String[] areas)
    {
        super(id, type, description, objectName, owner, date, memberCombination);
        m_userName = userName;
        m_password = password;
        m_server = server;
        m_application = application;
        m_database = database;
        m_areas = areas;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getPassword()
    {
        return m_password;
    }

    public String getServer()
    {
        return m_server;
    }

    public String getApplication()
    {
        return m_application;
    }

    public String getDatabase()
    {
        return m_database;
    }

    public String[] getAreas()
    {
        return m_areas;
    }
}
