package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Outline changes of a partition.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTOTLCHGFILE implements Serializable
{
}
