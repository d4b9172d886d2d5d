package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Attribute specifications of the active database.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssATTRSPECS implements Serializable
{
}
