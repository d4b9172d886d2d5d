package com.ralnetia.api.base;

import java.io.Serializable;

/**
 * One cell of a grid exchanged with the client API (EssOrbPluginDirect.getCubeViewResults and
 * setGrid). No value member is read yet by any caller.
 */
public class EssValueAny implements Serializable
{
}
