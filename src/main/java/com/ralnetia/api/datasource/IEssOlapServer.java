package com.ralnetia.api.datasource;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssIterator;

/**
 * An OLAP server as a client of the middle tier sees it: logged in to by connect.
 */
public interface IEssOlapServer
{
    String getName();

    /**
     * Logs the session in to the server (the session's main login).
     */
    void connect() throws EssException;

    boolean isConnected();

    void disconnect() throws EssException;

    /**
     * @return  The applications (IEssOlapApplication).
     */
    IEssIterator getApplications() throws EssException;

    IEssOlapApplication getApplication(String name) throws EssException;

    /**
     * Whether the client keeps what it read (applications, cubes) instead of asking again.
     */
    boolean isClientCachingEnabled();

    void setClientCachingEnabled(boolean enabled);
}
