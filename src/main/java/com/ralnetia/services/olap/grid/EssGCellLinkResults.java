package com.ralnetia.services.olap.grid;

import java.io.Serializable;

/**
 * The links that a drill or link operation found on the selected cells.
 */
public class EssGCellLinkResults implements Serializable
{
    private EssGDrillData[] drillData;

    public EssGCellLinkResults(EssGDrillData[] drillData)
    {
        this.drillData = drillData;
    }

    public EssGDrillData[] getDrillData()
    {
        return drillData;
    }
}
