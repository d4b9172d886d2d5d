/*
 * Names one application of a server and builds cube objects for it, each of which shares the same
 * server and its login.
 */
package com.ralnetia.api.datasource;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssIterator;
import com.ralnetia.api.base.IEssIterator;

/**
 * An application of an OLAP server the client is connected to.
 */
public class EssOlapApplication implements IEssOlapApplication
{
    private final EssOlapServer m_server;
    private final String m_name;

    EssOlapApplication(EssOlapServer server, String name)
    {
        m_server = server;
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public IEssIterator getCubes() throws EssException
    {
        // getContext throws when the server is not connected, so listing cubes needs a prior
        // connect; a null list of names becomes an empty iterator.
        String[] names = (String[]) m_server.getDomain().getPlugin().invoke(65589, m_server.getContext(), m_name);   // essMainListDatabases
        Object[] cubes = new Object[(names == null) ? 0 : names.length];
        for (int i = 0; i < cubes.length; i++)
            cubes[i] = new EssCube(m_server, m_name, names[i]);
        return new EssIterator(cubes);
    }

    /**
     * Makes no server call, so neither the name nor the connection is checked here.
     */
    public IEssCube getCube(String name)
    {
        return new EssCube(m_server, m_name, name);
    }
}
