package com.ralnetia.services.olap.outline.outline_direct;

/**
 * A member renamed during a long-name rebuild and the name it had before, so that the rename can
 * be undone.
 */
class MbrNameChange
{
    String m_oldname;
    EssOtlMbrItem m_Mbr;

    MbrNameChange(String oldname, EssOtlMbrItem mbr)
    {
        m_oldname = oldname;
        m_Mbr = mbr;
    }
}
