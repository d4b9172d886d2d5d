package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Address of the cell a linked object is attached to.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssCELLADDR implements Serializable
{
}
