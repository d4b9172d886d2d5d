package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A partition definition file opened for editing.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPartitionDefFileInfo implements Serializable
{
}
