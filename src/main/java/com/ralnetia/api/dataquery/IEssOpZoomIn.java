package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

/**
 * Operation that zooms in on the members in the ranges of the grid.
 */
public interface IEssOpZoomIn extends IEssOperation
{
    /**
     * How far a zoom in goes, with its code in the zoom options.
     */
    public static enum EEssZoomInPreference
    {
        NEXT_LEVEL(1), ALL_LEVELS(2), BOTTOM_LEVEL(3), SIBLING_LEVEL(4), SAME_LEVEL(5), SAME_GENERATION(6), CALC_LEVEL(7);

        private final int m_code;

        private EEssZoomInPreference(int code)
        {
            m_code = code;
        }

        public int getCode()
        {
            return m_code;
        }
    }

    void addRange(int row, int column, int countRows, int countColumns) throws EssException;

    /**
     * @param across      Zoom across the columns rather than down the rows.
     * @param preference  How far to zoom; null for the cube view's drill level.
     */
    void setPreference(boolean across, EEssZoomInPreference preference) throws EssException;
}
