package com.ralnetia.services.olap.outline.outline_direct;

import java.util.Enumeration;

/**
 * Walks a set of outline members: the children of a member, its subtree in pre- or postorder, or
 * the items of an EssOtlMbrItemList.
 */
public interface EssOtlMbrItemEnumeration extends Enumeration<EssOtlMbrItem>
{
    boolean hasMoreElements();

    EssOtlMbrItem nextElement();
}
