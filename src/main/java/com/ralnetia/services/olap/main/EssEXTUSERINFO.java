package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A user of an external sign-on provider.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssEXTUSERINFO implements Serializable
{
}
