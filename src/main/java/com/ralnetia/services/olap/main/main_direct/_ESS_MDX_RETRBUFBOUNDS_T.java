package com.ralnetia.services.olap.main.main_direct;

/**
 * Where a buffer of retrieved MDX cells lies, per axis: the cluster, and per dimension of the
 * axis the first member and the number of members.
 */
class _ESS_MDX_RETRBUFBOUNDS_T
{
    /** [axis] */
    int[] clusterNums;
    /** [axis][dimension] */
    int[][] begMbr;
    /** [axis][dimension] */
    int[][] numMbr;
}
