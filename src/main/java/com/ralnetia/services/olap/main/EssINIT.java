package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Initialization record passed to EssOlapMainService.Init / EssMAPIDir.Init. The direct route
 * needs no setting from it, so it holds none.
 */
public class EssINIT implements Serializable
{
}
