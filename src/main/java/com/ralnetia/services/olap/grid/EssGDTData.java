package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * One cell of a drill-through report: its row, its column and its text.
 */
public class EssGDTData implements Serializable
{
    private long row;
    private long column;
    private String data;

    public void setRow(long row)
    {
        this.row = row;
    }

    public void setColumn(long column)
    {
        this.column = column;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getData()
    {
        return data;
    }
}
