package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * One recorded outline change, as an outline file carries it for the restructure: its type, the
 * member's generation after and before the change, and the member names it involves.
 * <pre>
 *   1 add     member, parent, previous sibling, member that takes a new dimension's data
 *   2 delete  member, member that keeps a deleted dimension's data
 *   3 move    member, old parent, old previous sibling, new parent, new previous sibling,
 *             dimension
 *   4 rename  old name, new name
 * </pre>
 */
class EssOtlTransactRec implements Serializable
{
    private short m_sType;
    private int m_iNewGen;
    private int m_iOldGen;
    private String[] m_szMembers;

    EssOtlTransactRec(int iType, int iNewGen, int iOldGen, String[] szMembers)
    {
        m_sType = (short) iType;
        m_iNewGen = iNewGen;
        m_iOldGen = iOldGen;
        m_szMembers = szMembers;
    }

    short getTransactType()
    {
        return m_sType;
    }

    int getNewGen()
    {
        return m_iNewGen;
    }

    int getOldGen()
    {
        return m_iOldGen;
    }

    String[] getMemberArray()
    {
        return m_szMembers;
    }
}
