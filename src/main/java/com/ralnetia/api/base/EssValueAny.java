package com.ralnetia.api.base;

import java.io.Serializable;

/**
 * One cell of a grid exchanged with the client API (IEssGridView.getValue; EssOrbPluginDirect's
 * getCubeViewResults and setGrid): its type as the grid route codes it (3 number, 4 blank, 7
 * missing, 10 member...) and its text.
 */
public class EssValueAny implements Serializable
{
    private final int m_type;
    private final String m_value;

    public EssValueAny(int type, String value)
    {
        m_type = type;
        m_value = value;
    }

    /**
     * @return  The number of a data cell; 0 for a missing value or a cell without a number.
     */
    public double getDouble()
    {
        try
        {
            return (m_type == 7 || m_value == null) ? 0 : Double.parseDouble(m_value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * @return  The text of the cell; "#Missing" for a missing value.
     */
    public String toString()
    {
        return (m_type == 7) ? "#Missing" : (m_value == null) ? "" : m_value;
    }
}
