package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The changes made to an in-memory outline while it keeps transactions, in the order they were
 * made (see EssOtlTransactRec for the records).
 */
class EssOtlTransaction implements Serializable
{
    private LinkedList m_transList = new LinkedList();

    LinkedList getTransList()
    {
        return m_transList;
    }

    private static String name(EssOtlMbrItem item)
    {
        return (item == null || item.getMbrInfo().getGen() == 0) ? null : item.getMbrInfo().getMember();
    }

    /**
     * @param parent   Parent of the new member (the root for a new dimension).
     * @param sibling  The member it was added after, or null.
     */
    void otlCreateAddTransaction(EssOtlOutline outline, EssOtlMbrItem item, EssOtlMbrItem parent, EssOtlMbrItem sibling)
    {
        m_transList.add(new EssOtlTransactRec(1, item.getMbrInfo().getGen(), 0,
            new String[] { name(item), name(parent), name(sibling), null }));
    }

    /**
     * Recorded while the member is still in the tree.
     */
    void otlCreateDeleteTransaction(EssOtlOutline outline, EssOtlMbrItem item)
    {
        m_transList.add(new EssOtlTransactRec(2, 0, item.getMbrInfo().getGen(),
            new String[] { name(item), null }));
    }

    /**
     * Recorded after the move, so the member's generation is already the new one.
     */
    void otlCreateMoveTransaction(EssOtlOutline outline, EssOtlMbrItem item, EssOtlMbrItem oldParent, EssOtlMbrItem oldSibling,
                                  EssOtlMbrItem newParent, EssOtlMbrItem newSibling)
    {
        int oldGen = (oldParent == null) ? 1 : oldParent.getMbrInfo().getGen() + 1;
        m_transList.add(new EssOtlTransactRec(3, item.getMbrInfo().getGen(), oldGen,
            new String[] { name(item), name(oldParent), name(oldSibling), name(newParent), name(newSibling), item.getDimensionName() }));
    }

    void otlCreateRenameTransaction(EssOtlOutline outline, EssOtlMbrItem item, String szOldName)
    {
        int gen = item.getMbrInfo().getGen();
        m_transList.add(new EssOtlTransactRec(4, gen, gen, new String[] { szOldName, name(item) }));
    }

    /**
     * Names the member that takes the data of the dimension just added (the last record).
     */
    void otlTransSetAddDimension(String szMember)
    {
        ((EssOtlTransactRec) m_transList.getLast()).getMemberArray()[3] = szMember;
    }

    /**
     * Names the member that keeps the data of the dimension just deleted (the last record).
     */
    void otlTransSetDeleteDimension(String szMember)
    {
        ((EssOtlTransactRec) m_transList.getLast()).getMemberArray()[1] = szMember;
    }
}
