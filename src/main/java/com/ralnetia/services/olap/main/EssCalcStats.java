package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Input statistics of a calculation.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssCalcStats implements Serializable
{
}
