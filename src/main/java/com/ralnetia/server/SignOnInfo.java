package com.ralnetia.server;

import java.io.Serializable;

/**
 * What a WAP browser signed on with, kept in its HTTP session: the user and the Ralnetia server,
 * then the OLAP server, application and cube it connects to.
 */
public class SignOnInfo implements Serializable
{
    public String user;
    public String password;
    public String olapServer;
    public String application;
    public String domain;
    public String edsServer;
    public String cube;
    public int portNumber;
    /** The protocol of the Ralnetia server ("http", "tcpip"). */
    public String orbType;

    /**
     * @param portNumber  The Ralnetia server's port, as text.
     */
    public SignOnInfo(String user, String password, String olapServer, String application, String domain,
                      String edsServer, String cube, String portNumber, String orbType)
    {
        this.user = user;
        this.password = password;
        this.olapServer = olapServer;
        this.application = application;
        this.domain = domain;
        this.edsServer = edsServer;
        this.cube = cube;
        this.portNumber = Integer.parseInt(portNumber);
        this.orbType = orbType;
    }
}
