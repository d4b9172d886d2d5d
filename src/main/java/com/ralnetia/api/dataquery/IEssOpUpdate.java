package com.ralnetia.api.dataquery;

/**
 * Operation that stores the data cells of the grid in the cube (after a lock).
 */
public interface IEssOpUpdate extends IEssOperation
{
}
