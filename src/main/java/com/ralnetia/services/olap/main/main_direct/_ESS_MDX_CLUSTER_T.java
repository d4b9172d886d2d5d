package com.ralnetia.services.olap.main.main_direct;

/**
 * A cluster of tuples of an MDX axis: its first tuple and size, and per dimension of the axis the
 * members (names, whether calculated, property values).
 */
class _ESS_MDX_CLUSTER_T
{
    int ulClusterBeg;
    int ulClusterSize;
    int ulNAxisDims;
    /** Members per dimension. */
    int[] dimSizes;
    /** [dimension][member] */
    String[][] mbrnames;
    /** [dimension][member] */
    boolean[][] bCalced;
    /** [dimension][member][property] */
    String[][][] propvalues;
}
