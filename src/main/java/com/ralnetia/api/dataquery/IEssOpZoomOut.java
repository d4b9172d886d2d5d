package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * Operation that zooms out from the members in the ranges of the grid.
 */
public interface IEssOpZoomOut extends IEssOperation
{
    void addRange(int row, int column, int countRows, int countColumns) throws EssException;
}
