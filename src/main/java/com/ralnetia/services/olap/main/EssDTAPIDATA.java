/*
 * A mutable bean for one drill-through cell: its row and column position and its value as text.
 * The no-argument constructor leaves the position at 0,0 and the text null until the setters run.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A cell of drill-through data: its row, column and text.
 */
public class EssDTAPIDATA implements Serializable
{
    private int m_rowIdx;
    private int m_columnIdx;
    private String m_data;

    public EssDTAPIDATA()
    {
    }

    public int getRowIdx()
    {
        return m_rowIdx;
    }

    public void setRowIdx(int rowIdx)
    {
        m_rowIdx = rowIdx;
    }

    public int getColumnIdx()
    {
        return m_columnIdx;
    }

    public void setColumnIdx(int columnIdx)
    {
        m_columnIdx = columnIdx;
    }

    public String getData()
    {
        return m_data;
    }

    public void setData(String data)
    {
        m_data = data;
    }
}
