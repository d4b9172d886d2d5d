/*
 * Groups a grid of drill-through cells with its row and column counts. The three values are set
 * independently, so nothing checks the counts against the array length.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * Data of a drill-through report: its size and its cells.
 */
public class EssDTAPIDATAArray implements Serializable
{
    private int m_rowCount;
    private int m_colCount;
    private EssDTAPIDATA[] m_data;

    public EssDTAPIDATAArray()
    {
    }

    /**
     * Drops the cells and the size.
     */
    public void clear()
    {
        m_rowCount = 0;
        m_colCount = 0;
        // The array is set to null, not to an empty array. After clear, getData returns null, so
        // callers must check for null before iterating.
        m_data = null;
    }

    public int getRowCount()
    {
        return m_rowCount;
    }

    public void setRowCount(int rowCount)
    {
        m_rowCount = rowCount;
    }

    public int getColCount()
    {
        return m_colCount;
    }

    public void setColCount(int colCount)
    {
        m_colCount = colCount;
    }

    public EssDTAPIDATA[] getData()
    {
        return m_data;
    }

    public void setData(EssDTAPIDATA[] data)
    {
        // Keeps the caller's array itself, so later changes to that array show through getData.
        m_data = data;
    }
}
