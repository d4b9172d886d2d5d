package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Which partitions to list.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTSLCT implements Serializable
{
}
