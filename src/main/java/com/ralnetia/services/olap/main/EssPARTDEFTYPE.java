package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Type data of a partition definition.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTDEFTYPE implements Serializable
{
}
