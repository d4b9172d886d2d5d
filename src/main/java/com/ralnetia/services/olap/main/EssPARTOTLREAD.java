package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Outline change records read from a change file.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTOTLREAD implements Serializable
{
}
