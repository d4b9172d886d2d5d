package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Which outline change records to apply.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTOTLSelectApply implements Serializable
{
}
