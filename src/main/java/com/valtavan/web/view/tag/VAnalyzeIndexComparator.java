/*
 * Sorts DimensionDefine objects in ascending order of getVAnalyzeIndex, so OlapTag can list
 * vertical-axis dimensions in their stored order.
 */
package com.valtavan.web.view.tag;

import com.valtavan.olap.model.DimensionDefine;

import java.util.Comparator;

/**
 * Orders dimensions by their vertical analysis index.
 */
class VAnalyzeIndexComparator implements Comparator {
	OlapTag ot;
	VAnalyzeIndexComparator(OlapTag ot) {
		this.ot = ot;
	}
    public int compare(Object obj1, Object obj2) {
        DimensionDefine dim1 = (DimensionDefine) obj1;
        DimensionDefine dim2 = (DimensionDefine) obj2;
        // Subtraction sets the order: indices 2 and 1 give 1, so the second dimension sorts
        // earlier.
        return dim1.getVAnalyzeIndex() - dim2.getVAnalyzeIndex();
    }
}
