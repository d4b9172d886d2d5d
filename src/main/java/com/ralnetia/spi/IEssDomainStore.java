package com.ralnetia.spi;

import com.ralnetia.api.base.EssException;

import java.io.Serializable;
import java.util.Properties;

/**
 * A provider of the domain store: the tree of domains and of the users, groups, servers,
 * applications, clusters, connection pools and cube views under them. Each object is known by
 * its type, its name and the name of its parent domain.
 *
 * Object types: 1 domain, 2 OLAP server, 3 user, 4 group, 5 application, 6 enterprise server,
 * 7 role, 8 cluster, 9 connection pool, 10 cube view.
 *
 * Every object call takes a connection from openConnection; the caller commits or rolls back
 * and hands the connection back through closeConnection. A missing object is reported with
 * code 1.
 */
public interface IEssDomainStore
{
    /**
     * Opens the store. The two strings are the provider's own (a folder and a prefix for a file
     * store, a database user and password for a database store).
     */
    public void initialize(String arg1, String arg2, Properties storeProperties)
        throws EssException;

    public void terminate()
        throws EssException;

    public Object openConnection()
        throws EssException;

    public void closeConnection(Object conn)
        throws EssException;

    public void commit(Object conn)
        throws Exception;

    public void rollback(Object conn)
        throws Exception;

    public boolean isSchemaExists(Object conn)
        throws EssException;

    public void createSchema(Object conn)
        throws EssException;

    public void deleteSchema(Object conn)
        throws EssException;

    /**
     * Checks a user's password. The result starts with the domain the user signed on to,
     * followed by what the authenticator gives back.
     */
    public String[] verifyPassword(Object conn, String userName, String password, String domainName)
        throws EssException;

    public void createObject(Object conn, String objectName, int objectType, String objectPath)
        throws EssException;

    public void createObject(Object conn, String objectName, int objectType, String objectPath,
                             Serializable objectProperties)
        throws EssException;

    public void deleteObject(Object conn, String objectName, int objectType, String objectPath)
        throws EssException;

    public String[] getObjectNames(Object conn, int objectType, String objectPath)
        throws EssException;

    public boolean isObjectExists(Object conn, String objectName, int objectType, String objectPath)
        throws EssException;

    public Serializable getObjectProperties(Object conn, String objectName, int objectType, String objectPath)
        throws EssException;

    public void setObjectProperties(Object conn, String objectName, int objectType,
                                    Serializable objectProperties, String objectPath)
        throws EssException;
}
