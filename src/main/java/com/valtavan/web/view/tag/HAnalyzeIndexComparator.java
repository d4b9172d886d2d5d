/*
 * Sorts DimensionDefine objects in ascending order of getHAnalyzeIndex, so OlapTag can list
 * horizontal-axis dimensions in their stored order.
 */
package com.valtavan.web.view.tag;

import com.valtavan.olap.model.DimensionDefine;

import java.util.Comparator;

/**
 * Orders dimensions by their horizontal analysis index.
 */
class HAnalyzeIndexComparator implements Comparator {
	OlapTag ot;
	HAnalyzeIndexComparator(OlapTag ot) {
		this.ot = ot;
	}
    public int compare(Object obj1, Object obj2) {
        DimensionDefine dim1 = (DimensionDefine) obj1;
        DimensionDefine dim2 = (DimensionDefine) obj2;
        // Subtraction sets the order: indices 1 and 3 give -2, so the first dimension sorts
        // earlier.
        return dim1.getHAnalyzeIndex() - dim2.getHAnalyzeIndex();
    }
}
