package com.ralnetia.services.olap.main.main_direct;

/**
 * A linked list of retrieval buffer bounds.
 */
class _ESS_MDX_RETRBUFBOUNDSLIST_T
{
    _ESS_MDX_RETRBUFBOUNDS_T pRetrBufBounds;
    _ESS_MDX_RETRBUFBOUNDSLIST_T nxtRetrBufBounds;
}
