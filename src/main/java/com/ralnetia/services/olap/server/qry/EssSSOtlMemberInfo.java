package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.io.Serializable;

/**
 * The outline properties of a spreadsheet member together with its member handle (0 for a member
 * that has none in the outline, such as a dynamic time series member).
 */
class EssSSOtlMemberInfo implements Serializable
{
    private EssOtlMemberInfo m_info;

    long m_hMbr;

    EssSSOtlMemberInfo(EssOtlMemberInfo info, long hMbr)
    {
        m_info = info;
        m_hMbr = hMbr;
    }

    long getMemberHandle()
    {
        return m_hMbr;
    }

    String getMember()
    {
        return m_info.getMember();
    }

    long getMemNumber()
    {
        return m_info.getMemNumber();
    }

    long getDimNumber()
    {
        return m_info.getDimNumber();
    }

    short getGen()
    {
        return m_info.getGen();
    }

    int getLevel()
    {
        return m_info.getLevel();
    }

    int getCategory()
    {
        return m_info.getCategory();
    }

    int getShare()
    {
        return m_info.getShare();
    }

    long getStatus()
    {
        return m_info.getStatus();
    }
}
