package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * Operation that removes the members in the ranges of the grid.
 */
public interface IEssOpRemoveOnly extends IEssOperation
{
    void addRange(int row, int column, int countRows, int countColumns) throws EssException;
}
