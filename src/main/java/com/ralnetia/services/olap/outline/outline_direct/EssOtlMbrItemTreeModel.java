package com.ralnetia.services.olap.outline.outline_direct;

import javax.swing.tree.DefaultTreeModel;

/**
 * The member tree of an in-memory outline. Its listener (MyTreeModelListener) keeps the sibling
 * links, the generations and the parent levels right as members are inserted and removed. While
 * events are switched off (setFireEvents(false), as when an outline is loaded with its numbers
 * already in place) inserts and removes change the tree only.
 */
public class EssOtlMbrItemTreeModel extends DefaultTreeModel
{
    private boolean m_bFireEvents = true;

    public EssOtlMbrItemTreeModel(EssOtlMbrItem root)
    {
        super(root);
        addTreeModelListener(new MyTreeModelListener());
    }

    public void setFireEvents(boolean bFireEvents)
    {
        m_bFireEvents = bFireEvents;
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children)
    {
        if (m_bFireEvents)
            super.fireTreeNodesInserted(source, path, childIndices, children);
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children)
    {
        if (m_bFireEvents)
            super.fireTreeNodesRemoved(source, path, childIndices, children);
    }
}
