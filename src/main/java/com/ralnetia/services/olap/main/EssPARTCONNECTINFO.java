package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * How to reach the other side of a partition.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTCONNECTINFO implements Serializable
{
}
