package com.ralnetia.services.olap.main.main_direct;

/**
 * A run of tuples of an MDX axis that the server sends: where it starts and how many tuples it
 * holds.
 */
class _ESS_MDX_EXTENT_T
{
    int ulStartIndex;
    int ulLength;
}
