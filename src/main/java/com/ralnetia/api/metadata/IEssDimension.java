package com.ralnetia.api.metadata;

/**
 * A dimension of a cube.
 */
public interface IEssDimension
{
    String getName();
}
