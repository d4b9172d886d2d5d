package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssValueAny;

/**
 * The grid of a cube view: what the next operation sends, and what the last one returned.
 */
public interface IEssGridView
{
    int getCountRows();

    int getCountColumns();

    /**
     * Makes the grid this size; cells it keeps keep their values, new cells are blank.
     */
    void setSize(int rows, int columns) throws EssException;

    /**
     * Sets a member or text cell; a number goes as data, "#Missing" as a missing value and an
     * empty text as a blank cell.
     */
    void setValue(int row, int column, String value) throws EssException;

    void setValue(int row, int column, double value) throws EssException;

    EssValueAny getValue(int row, int column) throws EssException;

    String getStringValue(int row, int column) throws EssException;

    /**
     * @return  The cell's type as the grid route codes it (3 number, 4 blank, 7 missing, 9 no
     *          access, 10 member...).
     */
    int getCellContentType(int row, int column) throws EssException;

    IEssCell.EEssCellType getCellType(int row, int column) throws EssException;
}
