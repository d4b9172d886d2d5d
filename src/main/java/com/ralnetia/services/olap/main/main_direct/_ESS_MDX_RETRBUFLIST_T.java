package com.ralnetia.services.olap.main.main_direct;

/**
 * A linked list of buffers of retrieved MDX cells: the values, their statuses when asked for, and
 * the number of cells.
 */
class _ESS_MDX_RETRBUFLIST_T
{
    double[] retrBuf;
    int[] retrBufStatuses;
    int ulRetrBufSize;
    _ESS_MDX_RETRBUFLIST_T nxtRetrBuf;
}
