package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * Attribute bits of a grid cell. A member cell reads them as metadata attributes, every other
 * cell as data-cell attributes (EssGValue.getCellAttributes).
 */
public class CellAttributeType
{
    /**
     * The attribute bits of one cell.
     */
    public static abstract class CellAttribute implements Serializable
    {
        private final int m_value;

        CellAttribute(int value)
        {
            m_value = value;
        }

        public int getValue()
        {
            return m_value;
        }
    }

    /**
     * Attributes of a member (metadata) cell.
     */
    public static class MetaCellAttribute extends CellAttribute
    {
        private MetaCellAttribute(int value)
        {
            super(value);
        }

        public static CellAttribute createFromValue(int value)
        {
            return new MetaCellAttribute(value);
        }
    }

    /**
     * Attributes of a data cell.
     */
    public static class DataCellAttribute extends CellAttribute
    {
        private DataCellAttribute(int value)
        {
            super(value);
        }

        public static CellAttribute createFromValue(int value)
        {
            return new DataCellAttribute(value);
        }
    }
}
