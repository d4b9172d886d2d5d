package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

/**
 * Storage settings of an in-memory outline.
 */
class EssOtlStore
{
    private EssOtlOutline m_outline;

    EssOtlStore(EssOtlOutline outline)
    {
        m_outline = outline;
    }

    /**
     * Chooses dense or sparse storage for the standard dimensions of an outline that configures
     * itself: the accounts and time dimensions are dense, the others sparse. When neither exists
     * the first standard dimension is dense. Attribute and attribute calculation dimensions keep
     * their setting. A dimension whose storage changes is marked changed.
     */
    void otlAutoConfigure()
    {
        EssOtlMbrItem root = m_outline.getHeadItem();
        if (root == null)
            return;
        boolean bDenseTagged = false;
        for (int i = 0; i < root.getChildCount(); i++)
        {
            short category = root.getChildAt(i).getMbrInfo().getCategory();
            bDenseTagged |= (category == 1 || category == 2);
        }
        boolean bFirst = true;
        for (int i = 0; i < root.getChildCount(); i++)
        {
            EssOtlMbrItem dim = root.getChildAt(i);
            EssOtlMemberInfo info = dim.getMbrInfo();
            short category = info.getCategory();
            if (category == 6 || category == 7)
                continue;
            boolean bDense = bDenseTagged ? (category == 1 || category == 2) : bFirst;
            bFirst = false;
            short storage = (short) (bDense ? 0 : 1);
            if (info.getStorage() != storage)
            {
                info.setStorage(storage);
                dim.setIfChanged(true);
            }
        }
    }
}
