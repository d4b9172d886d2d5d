package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.main.EssLRODESC;

import java.io.Serializable;

/**
 * A linked reporting object of the grid: its link type (2 cell note, 3 application file, 5
 * drill-through report...) and its description.
 */
public class EssGLinkedObject implements Serializable
{
    private int usLinkObjType;
    private EssLRODESC lro;

    public EssGLinkedObject(int usLinkObjType, EssLRODESC lro)
    {
        this.usLinkObjType = usLinkObjType;
        this.lro = lro;
    }

    public int getUsLinkObjType()
    {
        return usLinkObjType;
    }

    public EssLRODESC getLro()
    {
        return lro;
    }
}
