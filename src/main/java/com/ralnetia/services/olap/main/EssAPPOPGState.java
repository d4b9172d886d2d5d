package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * State of an application as the OLAP server reports it with its application information.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssAPPOPGState implements Serializable
{
}
