/*
 * Sorts linked-object descriptors by ascending handle; adLROSortLinkId also calls handle to order
 * objects linked to one cell.
 */
package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssLRODESC;

import java.util.Comparator;

/**
 * Orders linked objects (EssLRODESC) by their object handle.
 */
class adLROSortObjHandle implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        return Long.compare(handle((EssLRODESC) o1), handle((EssLRODESC) o2));
    }

    static long handle(EssLRODESC desc)
    {
        // A descriptor without a handle object counts as handle 0.
        return (desc.getHObject() == null) ? 0L : desc.getHObject().getHObject();
    }
}
