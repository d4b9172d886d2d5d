package com.ralnetia.api.dataquery;

/**
 * A cell of a cube view's grid.
 */
public interface IEssCell
{
    /**
     * What a cell holds.
     */
    public static enum EEssCellType
    {
        BLANK, MEMBER, DATA, TEXT
    }
}
