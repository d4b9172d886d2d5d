package com.ralnetia.services.olap.outline.outline_direct;

import java.io.Serializable;

/**
 * Counts of one dimension as an outline file keeps them: its real members, all its members, its
 * type (1 standard, 2 added when it carries attribute bitmaps, 4 attribute, 0 attribute
 * calculations) and the file position of its member block.
 */
class OTLDimMap implements Serializable
{
    int m_ulMembers;
    int m_ulTotalMembers;
    int m_uiDimType;
    long m_ulfpAbsolute;

    int getMembers()
    {
        return m_ulMembers;
    }

    void setMembers(int ulMembers)
    {
        m_ulMembers = ulMembers;
    }

    int getTotalMembers()
    {
        return m_ulTotalMembers;
    }

    void setTotalMembers(int ulTotalMembers)
    {
        m_ulTotalMembers = ulTotalMembers;
    }

    void setDimType(int uiDimType)
    {
        m_uiDimType = uiDimType;
    }

    void setfpAbsolute(int ulfpAbsolute)
    {
        m_ulfpAbsolute = ulfpAbsolute;
    }
}
