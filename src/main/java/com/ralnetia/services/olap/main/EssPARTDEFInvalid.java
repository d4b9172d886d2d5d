package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A fault the validation of a partition definition found.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTDEFInvalid implements Serializable
{
}
