package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A login to the OLAP server.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssConnectInfo implements Serializable
{
}
