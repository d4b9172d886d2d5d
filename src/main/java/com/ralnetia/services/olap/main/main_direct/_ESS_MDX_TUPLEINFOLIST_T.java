package com.ralnetia.services.olap.main.main_direct;

/**
 * A linked list of the tuples of the non-empty axis, each with its cluster and the buffers of
 * cells retrieved for it.
 */
class _ESS_MDX_TUPLEINFOLIST_T
{
    _ESS_MDX_CLUSTER_T pCluster;
    _ESS_MDX_RETRBUFLIST_T pRetrBufListHead;
    _ESS_MDX_RETRBUFLIST_T pRetrBufListTail;
    _ESS_MDX_TUPLEINFOLIST_T nxtTupleInfo;
}
