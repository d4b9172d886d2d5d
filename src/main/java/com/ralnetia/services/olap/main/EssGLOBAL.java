package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Global state of the OLAP server.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssGLOBAL implements Serializable
{
}
