package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Which outline changes of a partition to read.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTOTLQUERY implements Serializable
{
}
