package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * A rectangle of grid cells: first row, first column (both from 0), row count and column count.
 * The grid operations read and adjust the fields directly.
 */
public class EssGDataRange implements Serializable
{
    public long rowStart;
    public long columnStart;
    public long numRows;
    public long numColumns;

    public EssGDataRange(long rowStart, long columnStart, long numRows, long numColumns)
    {
        this.rowStart = rowStart;
        this.columnStart = columnStart;
        this.numRows = numRows;
        this.numColumns = numColumns;
    }

    public long getStartRow()
    {
        return rowStart;
    }

    public long getStartColumn()
    {
        return columnStart;
    }

    public long getNumRows()
    {
        return numRows;
    }

    public long getNumColumns()
    {
        return numColumns;
    }

    public void setStartColumn(long columnStart)
    {
        this.columnStart = columnStart;
    }

    public void setNumRows(long numRows)
    {
        this.numRows = numRows;
    }

    public void setNumColumns(long numColumns)
    {
        this.numColumns = numColumns;
    }
}
