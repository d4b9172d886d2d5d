package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Header of a partition definition file.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTHDR implements Serializable
{
}
