package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * One link found on a cell by drill or link: link type (1 linked partition, 2 cell note, 3 file,
 * 4 URL...), description, handle of the linked reporting object and the member combinations of
 * the cells it is attached to.
 */
public class EssGDrillData implements Serializable
{
    private short usLinkObjType;
    private String description;
    private long hLRO;
    private String[] pMbrCombos;

    public EssGDrillData(short usLinkObjType, String description, long hLRO, String[] pMbrCombos)
    {
        this.usLinkObjType = usLinkObjType;
        this.description = description;
        this.hLRO = hLRO;
        this.pMbrCombos = pMbrCombos;
    }

    public short getUsLinkObjType()
    {
        return usLinkObjType;
    }

    public String getDescription()
    {
        return description;
    }

    public long getHLRO()
    {
        return hLRO;
    }

    public String[] getPMbrCombos()
    {
        return pMbrCombos;
    }
}
