package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Licence options of the OLAP server as an analysis service would read them.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EsbLicense implements Serializable
{
}
