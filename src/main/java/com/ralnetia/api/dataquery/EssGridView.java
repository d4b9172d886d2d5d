/*
 * Holds a grid as two parallel arrays, cell texts and byte type codes, in the shape
 * performCubeViewOperation exchanges; EssCubeView sends them and replaces them whole. Setters
 * classify input into type codes. Getters wrap cells in EssValueAny or map codes to cell kinds.
 */
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssValueAny;

/**
 * The grid of a cube view as the client holds it: the text and the type of each cell, in the form
 * performCubeViewOperation takes and returns them.
 */
public class EssGridView implements IEssGridView
{
    /**
     * Both arrays share one shape; rows are taken as rectangular, so the column count is read from
     * row 0.
     */
    private String[][] m_values = new String[0][0];
    private byte[][] m_types = new byte[0][0];

    public int getCountRows()
    {
        return m_values.length;
    }

    public int getCountColumns()
    {
        return (m_values.length == 0) ? 0 : m_values[0].length;
    }

    public void setSize(int rows, int columns)
    {
        String[][] values = new String[rows][columns];
        byte[][] types = new byte[rows][columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
            {
                // Cells inside both the old and the new size are copied; growing 2x2 to 3x3 keeps
                // 4 cells and adds 5 blanks with empty text and type 4.
                boolean kept = r < getCountRows() && c < getCountColumns();
                values[r][c] = kept ? m_values[r][c] : "";
                types[r][c] = kept ? m_types[r][c] : 4;
            }
        set(types, values);
    }

    public void setValue(int row, int column, String value)
    {
        // Null becomes empty and the text is trimmed before it is classified, so "  12 " is stored
        // as "12" with type 3.
        String v = (value == null) ? "" : value.trim();
        // Member (10) is the default; blank text gives 4, "#Missing" in any case gives 7, and
        // anything Double.parseDouble accepts gives 3.
        byte type = 10;
        if (v.length() == 0)
            type = 4;
        else if (v.equalsIgnoreCase("#Missing"))
            type = 7;
        else
        {
            try
            {
                Double.parseDouble(v);
                type = 3;
            }
            catch (NumberFormatException e)
            {
                // a member name
            }
        }
        m_values[row][column] = v;
        m_types[row][column] = type;
    }

    public void setValue(int row, int column, double value)
    {
        // Stored in Java's double text form, so 5 becomes "5.0".
        m_values[row][column] = Double.toString(value);
        m_types[row][column] = 3;
    }

    public EssValueAny getValue(int row, int column)
    {
        // Builds a new wrapper on each call; changing it does not write back to the grid.
        return new EssValueAny(m_types[row][column], m_values[row][column]);
    }

    public String getStringValue(int row, int column)
    {
        return getValue(row, column).toString();
    }

    public int getCellContentType(int row, int column)
    {
        return m_types[row][column];
    }

    public IEssCell.EEssCellType getCellType(int row, int column)
    {
        // The listed codes are grouped into three kinds; any other code, including 3 and 7, counts
        // as data.
        switch (m_types[row][column])
        {
        case 0:
        case 4:
            return IEssCell.EEssCellType.BLANK;
        case 10:
        case 19:
        case 22:
        case 23:
            return IEssCell.EEssCellType.MEMBER;
        case 1:
        case 15:
        case 18:
        case 20:
            return IEssCell.EEssCellType.TEXT;
        default:
            return IEssCell.EEssCellType.DATA;
        }
    }

    /**
     * Package access; EssCubeView sends these arrays themselves, not copies.
     */
    String[][] getValues()
    {
        return m_values;
    }

    byte[][] getTypes()
    {
        return m_types;
    }

    /** Sets a cell of text (a report line). */
    void set(int row, String text)
    {
        // Writes column 0 with type 1, which getCellType reports as TEXT.
        m_values[row][0] = text;
        m_types[row][0] = 1;
    }

    /**
     * Adopts the arrays without copying; callers must pass arrays of matching shape.
     */
    void set(byte[][] types, String[][] values)
    {
        m_types = types;
        m_values = values;
    }
}
