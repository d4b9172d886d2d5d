package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssLRODESC;

import java.util.Comparator;

/**
 * Orders linked objects (EssLRODESC) by the cell they are linked to, i.e. its member combination
 * member by member, so that the objects of one cell come together; the objects of a cell in the
 * order of their handles.
 */
class adLROSortLinkId implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        EssLRODESC d1 = (EssLRODESC) o1;
        EssLRODESC d2 = (EssLRODESC) o2;
        String[] c1 = (d1.getMemComb() == null) ? new String[0] : d1.getMemComb();
        String[] c2 = (d2.getMemComb() == null) ? new String[0] : d2.getMemComb();
        for (int i = 0; i < c1.length && i < c2.length; i++)
        {
            int cmp = String.valueOf(c1[i]).compareTo(String.valueOf(c2[i]));
            if (cmp != 0)
                return cmp;
        }
        if (c1.length != c2.length)
            return c1.length - c2.length;
        return Long.compare(adLROSortObjHandle.handle(d1), adLROSortObjHandle.handle(d2));
    }
}
