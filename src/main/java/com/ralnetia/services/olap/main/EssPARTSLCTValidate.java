package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Which partition definition to validate.
 * Callers hand it on whole between the OLAP server and the clients; none reads a part of it.
 */
public class EssPARTSLCTValidate implements Serializable
{
}
