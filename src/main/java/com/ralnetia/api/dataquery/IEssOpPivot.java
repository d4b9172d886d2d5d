package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * Operation that moves the dimension of a member cell to the other axis of the grid.
 */
public interface IEssOpPivot extends IEssOperation
{
    void set(int row, int column) throws EssException;
}
