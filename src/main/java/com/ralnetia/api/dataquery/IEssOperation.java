package com.ralnetia.api.dataquery;

/**
 * An operation on a cube view (IEssCubeView.performOperation).
 */
public interface IEssOperation
{
}
