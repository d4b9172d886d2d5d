/*
 * Describes one linked object as a mutable bean: a caller builds it with the public no-argument
 * constructor, fills each part through its setter, and readers take the parts back through the
 * getters. Every field starts at its Java default (null or 0) until it is set, and no setter
 * checks or converts what it receives.
 */
package com.ralnetia.services.olap.main;

import java.io.Serializable;

/**
 * A linked object (cell note, file, URL or linked partition): its kind and handle, the member
 * combination of its cell, the file or URL (Info), the note, its owner and last update.
 */
public class EssLRODESC implements Serializable
{
    private short m_objType;
    private EssLROHANDLE m_hObject;
    /**
     * memComb and memCount are set apart from each other, and the class keeps no link between the
     * count and the array's length.
     */
    private String[] m_memComb;
    private int m_memCount;
    private String[] m_info;
    private String m_note;
    /**
     * Has a getter but no setter, so on an object built with the public constructor it stays 0.
     */
    private int m_status;
    private short m_accessLevel;
    private String m_userName;
    private long m_updateDate;

    public EssLRODESC()
    {
    }

    public short getObjType()
    {
        return m_objType;
    }

    public void setObjType(short objType)
    {
        m_objType = objType;
    }

    public EssLROHANDLE getHObject()
    {
        return m_hObject;
    }

    public void setHObject(EssLROHANDLE hObject)
    {
        m_hObject = hObject;
    }

    public String[] getMemComb()
    {
        return m_memComb;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getMemComb; setInfo and getInfo work the same way.
     */
    public void setMemComb(String[] memComb)
    {
        m_memComb = memComb;
    }

    public int getMemCount()
    {
        return m_memCount;
    }

    public void setMemCount(int memCount)
    {
        m_memCount = memCount;
    }

    public String[] getInfo()
    {
        return m_info;
    }

    public void setInfo(String[] info)
    {
        m_info = info;
    }

    public String getNote()
    {
        return m_note;
    }

    public void setNote(String note)
    {
        m_note = note;
    }

    public int getStatus()
    {
        return m_status;
    }

    public short getAccessLevel()
    {
        return m_accessLevel;
    }

    public void setAccessLevel(short accessLevel)
    {
        m_accessLevel = accessLevel;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public void setUserName(String userName)
    {
        m_userName = userName;
    }

    public long getUpdateDate()
    {
        return m_updateDate;
    }

    public void setUpdateDate(long updateDate)
    {
        m_updateDate = updateDate;
    }
}
