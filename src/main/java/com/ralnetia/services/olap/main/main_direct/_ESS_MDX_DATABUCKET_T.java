package com.ralnetia.services.olap.main.main_direct;

/**
 * The cell values of an MDX result that the server sends for one run of cells.
 */
class _ESS_MDX_DATABUCKET_T
{
    /** Where the cells go in the result, and how many there are. */
    _ESS_MDX_EXTENT_T extentInfo;
    double[] cells;
}
