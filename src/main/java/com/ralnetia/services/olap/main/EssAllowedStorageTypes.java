package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Storage types the OLAP server allows for new applications.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssAllowedStorageTypes implements Serializable
{
}
