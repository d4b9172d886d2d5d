package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A defined partition.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTDEFINED implements Serializable
{
}
