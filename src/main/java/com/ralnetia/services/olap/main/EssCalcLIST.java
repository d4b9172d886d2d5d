package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Calc scripts a user may run on a database.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssCalcLIST implements Serializable
{
}
