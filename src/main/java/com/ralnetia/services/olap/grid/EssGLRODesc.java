package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * Description of a linked reporting object attached to cells: link type (2 = cell note, otherwise
 * an object described by the LRO info), owner, last update in seconds since 1970, and the note
 * or the object info. A new description already holds an empty object info to fill.
 */
public class EssGLRODesc implements Serializable
{
    private short usLinkObjType;
    private String username;
    private long lastUpdate;
    private String note;
    private EssGLROInfo lroInfo = new EssGLROInfo();

    public short getUsLinkObjType()
    {
        return usLinkObjType;
    }

    public void setUsLinkObjType(short usLinkObjType)
    {
        this.usLinkObjType = usLinkObjType;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public long getLastUpdate()
    {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public EssGLROInfo getLroInfo()
    {
        return lroInfo;
    }

    public void setLroInfo(EssGLROInfo lroInfo)
    {
        this.lroInfo = lroInfo;
    }
}
