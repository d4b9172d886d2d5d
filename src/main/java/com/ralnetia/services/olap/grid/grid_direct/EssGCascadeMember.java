package com.ralnetia.services.olap.grid.grid_direct;

import com.ralnetia.services.olap.grid.EssGDataRange;

/**
 * A member cell of a cascade selection: the member's name, the level its cascade pulls members
 * from, and the cell it stands in (a 1x1 range in grid positions). EssGSSTable.writeCascadeLevels
 * sends them with the cascade request.
 */
class EssGCascadeMember
{
    private String m_memberName;
    private long m_actionLevel;
    private EssGDataRange m_mbrCoordinates;

    String getMemberName()
    {
        return m_memberName;
    }

    void setMemberName(String memberName)
    {
        m_memberName = memberName;
    }

    long getActionLevel()
    {
        return m_actionLevel;
    }

    void setActionLevel(long actionLevel)
    {
        m_actionLevel = actionLevel;
    }

    EssGDataRange getMbrCoordinates()
    {
        return m_mbrCoordinates;
    }

    void setMbrCoordinates(EssGDataRange mbrCoordinates)
    {
        m_mbrCoordinates = mbrCoordinates;
    }
}
